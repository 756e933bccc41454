/*
 * Robolectric tests that drive MainActivity's login page against a BackendServer on a free local
 * port. setUp starts the server through PosTestSupport, which also resets the app's process-wide
 * state, and tearDown stops it. The tests cover the launch and database creation, a cashier's
 * login reaching navigation, refusals that keep the user on the login page, a dropped second
 * launch, and activation of an inactive tenant through ActivationDialog.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltetro.cloud.pos.db.DbSQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Launch, activation and log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new backend per test, so changes made to server.data() in one test do not carry into
        // the next.
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchCreatesBothDatabasesAndShowsTheLoginPage() {
        MainActivity main = launch();
        // Both database files must exist after launch, and cloudpos.db must hold all three named
        // tables, counted through sqlite_master.
        File db = RuntimeEnvironment.getApplication().getDatabasePath("cloudpos.db");
        assertTrue(db.exists());
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("ncloudpos.db").exists());
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = sql.rawQuery("select name from sqlite_master where name in ('Items','SaleFlows','SysParms')", null);
        assertEquals(3, c.getCount());
        c.close();
        sql.close();
        assertNotNull(main.findViewById(R.id.login_button));
    }

    @Test
    public void cashierLogsInAndReachesNavigation() {
        NavigationActivity nav = loginAsCashier();
        ApplicationExt app = (ApplicationExt) nav.getApplication();
        // Values saved by saveLogin from the backend's login reply.
        assertEquals(1001, app.TenantId);
        assertTrue(app.IsCashier);
        assertEquals("2027-12-31", DbSQLite.GetSysParm("ValidDate", ""));
        // The stored password must be the encrypted form, never the typed one.
        assertNotEquals(CASHIER_PASSWORD, DbSQLite.GetSysParm("OperatorPwd", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        // login returns null when no activity starts within its wait.
        Activity next = login(launch(), TENANT, CASHIER, "bad");
        assertNull(next);
        assertTrue(dialogText(), dialogText().contains("密码"));
    }

    @Test
    public void secondLauncherStartIsDropped() {
        launch();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // A launcher intent that is not the task root finishes during create and never inflates
        // the login page.
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
        assertNull(second.get().findViewById(R.id.login_button));
    }

    @Test
    public void emptyFieldIsRefusedWithoutAsking() {
        MainActivity main = launch();
        submit(main, TENANT, CASHIER, "");
        // Gives the main looper time to show the refusal; no request thread ever starts.
        idle(500);
        assertTrue(dialogText(), dialogText().contains("请输入商户号、工号和密码"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void unknownTenantAndUnreachablePlatformShowWhyAndStay() throws Exception {
        MainActivity main = launch();
        submit(main, "T999", CASHIER, CASHIER_PASSWORD);
        assertTrue(waitFor(() -> dialogText().contains("商户[T999]不存在"), 5000));
        // With the server stopped, the same login must fail with a network error instead of
        // hanging.
        server.stop();
        idle(600);
        submit(main, TENANT, CASHIER, CASHIER_PASSWORD);
        assertTrue(waitFor(() -> dialogText().contains("网络读写错误"), 8000));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Restarts the backend so that tearDown stops a live server.
        server = startBackend();
    }

    @Test
    public void inactiveTenantIsActivatedThroughTheDialog() {
        // Flags the tenant inactive, so the login routes into the activation dialog.
        server.data().tenant.addProperty("Activated", false);
        MainActivity main = launch();
        submit(main, TENANT, CASHIER, CASHIER_PASSWORD);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActivationDialog, 5000));
        ActivationDialog dialog = (ActivationDialog) ShadowDialog.getLatestDialog();
        Spinner types = dialog.findViewById(R.id.spList);
        Spinner industries = dialog.findViewById(R.id.spInfo);
        assertEquals("餐饮版", types.getAdapter().getItem(1));
        // Choosing a type fills the industry list; the idle lets that update land before item 1 is
        // read.
        types.setSelection(1);
        idle(300);
        assertEquals("茶饮", industries.getAdapter().getItem(1));
        industries.setSelection(1);
        idle(300);
        dialog.findViewById(R.id.tvActivation).performClick();
        assertTrue(waitFor(() -> dialogText().contains("激活成功"), 5000));
        assertTrue(server.data().tenant.get("Activated").getAsBoolean());
        // The choices reach the backend: the tenant is now activated with industry 22.
        assertEquals("22", server.data().tenant.get("IndustryId").getAsString());
    }

    /**
     * The same input steps as PosTestSupport.login, without waiting for an activity to start.
     */
    private static void submit(MainActivity main, String tenant, String operator, String password) {
        ((TextView) main.findViewById(R.id.login_tenant)).setText(tenant);
        ((TextView) main.findViewById(R.id.login_operator)).setText(operator);
        ((TextView) main.findViewById(R.id.login_password)).setText(password);
        main.findViewById(R.id.login_button).performClick();
    }
}

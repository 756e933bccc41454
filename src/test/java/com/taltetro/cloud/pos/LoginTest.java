package com.taltetro.cloud.pos;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltetro.cloud.pos.db.DbSQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;

/** Jobs 1 and 3: launch and log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchCreatesBothDatabasesAndShowsTheLoginPage() {
        MainActivity main = launch();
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
        assertEquals(1001, app.TenantId);
        assertTrue(app.IsCashier);
        assertEquals("2027-12-31", DbSQLite.GetSysParm("ValidDate", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        Activity next = login(launch(), TENANT, CASHIER, "bad");
        assertNull(next);
        assertTrue(dialogText(), dialogText().contains("密码"));
    }
}

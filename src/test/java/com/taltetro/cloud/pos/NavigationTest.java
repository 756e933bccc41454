/*
 * Drives the app under Robolectric from the launcher's login page to the navigation page. It
 * checks the validity day count, the expiry warning and renewal controls, which buttons start
 * which screens for a full-grant and a limited operator, and the exit path back to login. setUp
 * starts a fresh BackendServer and reinstalls the app's static database and click-guard state;
 * tearDown stops the server, so no state crosses tests. The local click helper idles past the
 * button click guard, clicks, and returns the next intent the page started. shown searches every
 * still-showing dialog's view tree for a text.
 */
package com.taltetro.cloud.pos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.report.ActivityReport;
import com.taltetro.cloud.pos.stock.SheetQueryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.BackendServer;
import backend.Crypto;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The navigation page, the renewal link, leaving the register and the page. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Replaced in every setUp by startBackend, which also points the PlatformUrl preference at
     * this server's port.
     */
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
    public void validIntervalCountsAStartedDayAsWholeAndABadDateAsNone() {
        // Ten days ahead gives 10 and one day ahead gives 1, so the current, already started day
        // is counted whole.
        assertEquals(10, NavigationActivity.getValidInterval(LocalDate.now().plusDays(10).toString()));
        assertEquals(1, NavigationActivity.getValidInterval(LocalDate.now().plusDays(1).toString()));
        // A day-first dotted date and an empty string are not ISO dates; both must give 0 rather
        // than throw.
        assertEquals(0, NavigationActivity.getValidInterval("31.12.2027"));
        assertEquals(0, NavigationActivity.getValidInterval(""));
    }

    @Test
    public void daysLeftAndTheExpiryWarningWhenAMonthOrLessRemains() {
        String validDate = LocalDate.now().plusDays(10).toString();
        // Set on the backend's tenant data before logging in; ten days falls inside the
        // month-or-less window that raises the warning.
        server.data().tenant.addProperty("ValidDate", validDate);
        NavigationActivity nav = loginAsCashier();
        // The days-left label holds only the number, while the warning dialog embeds both the date
        // and the count.
        assertEquals("10", ((TextView) nav.findViewById(R.id.navigation_last_days_tv)).getText().toString());
        assertTrue(shown("软件有效期至" + validDate + "，还剩10天"));
    }

    @Test
    public void cashierButtonsOpenTheirScreensWithoutAnExpiryWarning() {
        NavigationActivity nav = loginAsCashier();
        // With the default tenant data no warning is showing; matching only the warning's opening
        // words rules out every variant of it.
        assertFalse(shown("软件有效期至"));
        // buttons and screens are parallel arrays: buttons[i] must start screens[i], and the three
        // stock buttons all open SheetQueryActivity, so reorder both together.
        int[] buttons = {R.id.btnSaleCash, R.id.btnSetting, R.id.btnReport, R.id.bt_order, R.id.btnPurchaseIn,
                R.id.btnPurchaseReturn, R.id.btnStockCheck};
        Class<?>[] screens = {PosMainActivity.class, MySettingActivity.class, ActivityReport.class,
                OrdersMsnPcAty.class, SheetQueryActivity.class, SheetQueryActivity.class, SheetQueryActivity.class};
        // If a button starts nothing, click returns null and start throws instead of this
        // assertion failing.
        for (int i = 0; i < buttons.length; i++)
            assertEquals(screens[i], start(click(nav, buttons[i])).getClass());
    }

    @Test
    public void perpetualValidDateHidesTheRenewalAndTheDaysLeft() {
        server.data().tenant.addProperty("ValidDate", "2199-12-31");
        NavigationActivity nav = loginAsCashier();
        assertEquals("有效期至:永久", ((TextView) nav.findViewById(R.id.tvAlways)).getText().toString());
        assertEquals(View.GONE, nav.findViewById(R.id.btnRenew).getVisibility());
        assertFalse(shown("软件有效期至"));
    }

    @Test
    public void fewGrantOperatorIsRefusedWhereItsGrantsSaySo() {
        // Operator 1002 has its own password and fewer grants, so loginAsCashier cannot be used
        // and its download wait is repeated here.
        NavigationActivity nav = (NavigationActivity) login(launch(), TENANT, "1002", "654321");
        waitFor(() -> !nav.mDownloading, 20000);
        for (int id : new int[]{R.id.btnSetting, R.id.btnPurchaseIn, R.id.btnPurchaseReturn, R.id.btnStockCheck}) {
            // Cleared per button so the assertion reads the toast this click raised, not one left
            // by the previous iteration.
            ShadowToast.reset();
            // A refused button starts no activity, so click returns null.
            assertNull(click(nav, id));
            assertEquals("您没有该操作权限", ShadowToast.getTextOfLatestToast());
        }
        // Selling stays allowed; only the intent's target class is compared, without building the
        // register.
        assertEquals(PosMainActivity.class.getName(), click(nav, R.id.btnSaleCash).getComponent().getClassName());
    }

    @Test
    public void renewOpensThePassportLoginInTheBrowser() {
        NavigationActivity nav = loginAsCashier();
        // Renewal is an ACTION_VIEW intent, so it leaves the app for a browser rather than opening
        // an in-app screen.
        Intent browser = click(nav, R.id.btnRenew);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The expected query embeds the tenant, the operator and the cashier password encrypted
        // with Crypto.APP_KEY, so changing Crypto or the test credentials changes this string.
        assertEquals("http://passport.cloudpos.example/Account/Login?LoginType=1&&TenantCode=T001&&UserAccountN=1001"
                + "&&PasswordN=" + Crypto.encrypt(CASHIER_PASSWORD, Crypto.APP_KEY) + "&&PKV=TCPOS-2.0",
                browser.getDataString());
    }

    @Test
    public void leavingTheRegisterWarnsOfSuspendedBillsAndExitReturnsToTheLoginPage() throws Exception {
        // Kept so the end of the test can check that MainActivity outlives the navigation page.
        MainActivity main = launch();
        NavigationActivity nav = (NavigationActivity) login(main, TENANT, CASHIER, CASHIER_PASSWORD);
        waitFor(() -> !nav.mDownloading, 20000);
        PosMainActivity pos = (PosMainActivity) start(click(nav, R.id.btnSaleCash));
        SaleFlow suspended = new SaleFlow();  // a bill the register's suspend button left behind
        // Written straight to the local database after the register opened, so the home button
        // finds exactly one pending sale.
        suspended.DataFlag = 1;
        suspended.BillNo = "S0001";
        suspended.ItemCode = "6921168509256";
        DbSQLite.addSaleFlow(suspended);
        // With a pending row the home icon asks first; the negative button is the one that lets
        // the register finish.
        pos.findViewById(R.id.iv_home).performClick();
        idle(300);
        assertTrue(shown("还有1笔销售数据未上传"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(600);
        assertTrue(pos.isFinishing());
        // Exit asks for shift reconciliation first; its positive button finishes only the
        // navigation page, leaving MainActivity and its login button alive.
        nav.findViewById(R.id.exit).performClick();
        idle(300);
        assertTrue(shown("退出前请先完成交班对账"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(nav.isFinishing());
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.login_button));
    }

    /** clicks a navigation button (past the click guard) and returns the activity it started, or null */
    private static Intent click(NavigationActivity nav, int id) {
        // The 600 ms wait first lets the button click guard's interval pass, so back-to-back
        // clicks are not swallowed; the 100 ms after lets posted click work run.
        idle(600);
        nav.findViewById(id).performClick();
        idle(100);
        // getNextStartedActivity removes the intent it returns, so later calls do not see this
        // start again.
        return shadowOf(nav).getNextStartedActivity();
    }

    private static boolean shown(String text) {
        // Only still-showing dialogs count, and the match is a substring of their joined texts, so
        // a message's opening words are enough.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text))
                return true;
        }
        return false;
    }
}

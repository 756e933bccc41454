/*
 * Checks the cashier shift report reached from the navigation page's exit. The backend holds one
 * cash bill from today and one card bill from yesterday for the cashier, and the query must count
 * only today's. Printing must send the report to a local socket acting as the printer, and leaving
 * must close the dialog and start MainActivity. A second test cuts the network so the report is
 * built from an offline pay flow stored on the device instead.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.taltetro.cloud.pos.MainActivity;
import com.taltetro.cloud.pos.NavigationActivity;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import backend.BackendServer;
import backend.DataStore;

import static backend.DataStore.o;
import static com.taltetro.cloud.pos.PosTestSupport.*;
import static com.taltetro.cloud.pos.stock.SheetSteps.press;
import static com.taltetro.cloud.pos.stock.SheetSteps.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The cashier's shift report from the navigation page's exit. */
@RunWith(RobolectricTestRunner.class)
public class CashierReportTest {
    private BackendServer server;
    private NavigationActivity nav;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        // cashier 1001 (operator 11): today a cash sale of 15.00, yesterday a card sale of 4.50
        for (int day = 0; day < 2; day++) {
            JsonArray pays = new JsonArray();
            // Day 0 gets payment 1 of 15.0, day 1 payment 2 of 4.5; OperDate is now minus day
            // times 86,400,000 ms, so the day 1 bill is dated a day earlier.
            pays.add(o("RowNo", 1, "PaymentId", day + 1, "PayFlag", 0, "PayAmt", day == 0 ? 15.0 : 4.5));
            server.data().bills.add(o("BillNo", "B" + day, "_OperatorId", 11, "SaleWay", 0,
                    "OperDate", DataStore.fmt(new Date(System.currentTimeMillis() - day * 86400000L), DataStore.DATETIME),
                    "SaleFlows", new JsonArray(), "PayFlows", pays));
        }
        nav = loginAsCashier();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** the navigation page's exit, "reconcile then leave", and the report's query */
    private PosSaleCashReportDialog queried() {
        // The steps must run in this order: exit offers a choice, the reconcile-and-leave button
        // shows the report dialog, and only the search button fills its fields, read after the
        // last wait.
        nav.findViewById(R.id.exit).performClick();
        idle(300);
        press("对账后退出");
        PosSaleCashReportDialog report = shown(PosSaleCashReportDialog.class);
        idle(600);
        report.findViewById(R.id.btnSearch).performClick();
        idle(1500);
        return report;
    }

    private static String text(PosSaleCashReportDialog report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    @Test
    public void shiftReportShowsTheServersTakingsPrintsThemAndLeavesToTheLogin() throws Exception {
        PosSaleCashReportDialog report = queried();
        // One trade of 15.0 shows the 4.5 bill from yesterday is left out of the shift.
        assertEquals("1", text(report, R.id.tvTradeNum));
        assertEquals("15.0", text(report, R.id.tvTradeMoney));
        assertEquals("15.0", text(report, R.id.tvAllMoney));

        // Port 0 takes any free port, which is then written as the printer port; the timeout makes
        // accept fail after ten seconds instead of hanging when nothing prints.
        try (ServerSocket printer = new ServerSocket(0)) {
            DbSQLite.SetSysParm("UsePrinter", "1");
            DbSQLite.SetSysParm("PrinterIp", "127.0.0.1");
            DbSQLite.SetSysParm("PrinterPort", String.valueOf(printer.getLocalPort()));
            printer.setSoTimeout(10000);
            idle(600);
            report.findViewById(R.id.btnPrint).performClick();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                // Reads until the client closes the connection, so the whole print job is
                // collected before it is decoded as GB2312.
                in.transferTo(got);
            }
            String printed = got.toString("GB2312");
            assertTrue(printed, printed.contains("收银对账单") && printed.contains("现金") && printed.contains("15.00"));
        }

        idle(600);
        // Leaving closes the report and makes the navigation activity start MainActivity.
        report.findViewById(R.id.btOut).performClick();
        assertFalse(report.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheReportShowsTheOfflineTakings() throws Exception {
        // An offline cash pay flow of 8.8 is stored locally, its payment id looked up by code CAS,
        // before the network is cut.
        PayFlow pay = new PayFlow();
        pay.num = "OFF1";
        pay.PaymentId = DbSQLite.queryPaymentByCode("CAS").Id;
        pay.PaymentCode = "CAS";
        pay.PaymentName = "现金";
        pay.PayAmt = 8.8;
        pay.time = String.valueOf(System.currentTimeMillis());
        NotNetDbSQLite.addNotNetPayFlow(pay);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the report shows the offline takings: one trade of 8.8 instead of
        // the backend's 15.0.
        shadowOf(cm).setActiveNetworkInfo(null);
        PosSaleCashReportDialog report = queried();
        assertEquals("1", text(report, R.id.tvTradeNum));
        assertEquals("8.8", text(report, R.id.tvTradeMoney));
    }
}

/*
 * Checks the footer totals of the four report tabs against bills placed directly into the server's
 * data. setUp stores three bills for operator 11, logs in as the cashier, opens the report
 * activity and waits for it to start. query picks a tab, fills the condition pop-up, confirms, and
 * returns that tab's footer view for the text checks. The wide-screen qualifier gives the layout
 * that holds the report list and the pager together.
 */
package com.taltetro.cloud.pos.report;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.NavigationActivity;
import com.taltetro.cloud.pos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import backend.BackendServer;
import backend.DataStore;

import static backend.DataStore.o;
import static com.taltetro.cloud.pos.PosTestSupport.*;
import static com.taltetro.cloud.pos.stock.SheetSteps.popup;
import static org.junit.Assert.*;

/** The four native reports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class ReportTest {
    private BackendServer server;
    private ActivityReport report;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        // bills the cashier 1001 (operator 11) stored: today a sale of 3 water and 2 noodles paid in cash,
        // a return of a coke paid back; yesterday a sale of one noodle paid by card
        bill("B1", 0, 0, "6921168509256", 3, 2.0, "6920152400015", 2, 4.5);
        // Worked totals: B1 is 3 * 2.0 + 2 * 4.5 = 15, B2 is -1 * 3.0 = -3, and B3 is 1 * 4.5 =
        // 4.5 from yesterday.
        bill("B2", 0, 1, "6901939621608", -1, 3.0);
        bill("B3", 1, 0, "6920152400015", 1, 4.5);
        NavigationActivity nav = loginAsCashier();
        nav.findViewById(R.id.btnReport).performClick();
        report = (ActivityReport) start(waitForStart(nav, 3000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Lines come in groups of three: item code, qty, price. The qty may be any Number, but the
     * price must be a Double or the cast throws. Each amount is qty times price and the bill's
     * money is their sum, paid by one pay flow with PaymentId 1 for today and 2 for earlier days.
     */
    private void bill(String no, int daysAgo, int saleWay, Object... lines) {
        JsonArray flows = new JsonArray();
        double money = 0;
        for (int k = 0; k < lines.length; k += 3) {
            double amount = ((Number) lines[k + 1]).doubleValue() * (Double) lines[k + 2];
            flows.add(o("RowNo", k / 3 + 1, "ItemCode", lines[k], "Qty", lines[k + 1], "Price", lines[k + 2],
                    "OriginalPrice", lines[k + 2], "Amount", amount));
            money += amount;
        }
        JsonArray pays = new JsonArray();
        pays.add(o("RowNo", 1, "PaymentId", daysAgo == 0 ? 1 : 2, "PayFlag", 0, "PayAmt", money));
        // OperDate is now minus daysAgo whole days of 86400000 ms each, so day 0 falls today and
        // day 1 yesterday.
        server.data().bills.add(o("BillNo", no, "_OperatorId", 11, "SaleWay", saleWay, "SaleMoney", money,
                "OperDate", DataStore.fmt(new Date(System.currentTimeMillis() - daysAgo * 86400000L), DataStore.DATETIME),
                "SaleFlows", flows, "PayFlows", pays));
    }

    /** opens a report tab, picks the date range (0: none) and the other conditions, confirms */
    private View query(int tab, String minQty, int dates, int... checks) {
        ((ListView) report.findViewById(R.id.report_lists)).performItemClick(null, tab, 0);
        // Lets the pager switch to the tab before its query button is used.
        idle(600);
        report.findViewById(R.id.btnQuery).performClick();
        View conditions = popup().getContentView();
        // A dates value of 0 leaves the date choice as the pop-up sets it, as the stock tab's
        // queries do.
        if (dates != 0)
            ((RadioButton) conditions.findViewById(dates)).setChecked(true);
        ((TextView) conditions.findViewById(R.id.etMinQty)).setText(minQty);
        for (int check : checks)
            ((RadioButton) conditions.findViewById(check)).setChecked(true);
        idle(600);
        // Confirming runs the query; the wait that follows lets the footer fill.
        conditions.findViewById(R.id.ok).performClick();
        idle(1500);
        // The footer is looked up inside the fragment of the chosen tab, since every tab's layout
        // has a footer with the same id.
        return ((AdapterReportFragmentPager) ((android.support.v4.view.ViewPager) report.findViewById(R.id.viewPager))
                .getAdapter()).getItem(tab).getView().findViewById(R.id.listFooter);
    }

    private static String text(View footer, int id) {
        return ((TextView) footer.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabShowsWhatTheStoredBillsAndStockGiveForToday() {
        View sales = query(0, "", R.id.rbToday);
        // Today's bills give qty 3 + 2 - 1 = 4.0 and amount 15 - 3 = 12.00.
        assertEquals("4.0", text(sales, R.id.tvSaleNum));
        assertEquals("12.00", text(sales, R.id.tvSaleAmount));
        // The pay tab nets today's pay flows: 15 paid in and 3 paid back.
        assertEquals("12.00", text(query(1, "", R.id.rbToday), R.id.tvPayAmount));
        View day = query(2, "", R.id.rbToday);
        // The day tab splits today into sales of 15.00, returns of 3.00 and a net of 12.00.
        assertEquals("15.00", text(day, R.id.tvSaleAmount));
        assertEquals("3.00", text(day, R.id.tvReturnedAmount));
        assertEquals("12.00", text(day, R.id.tvAmountSub));
        assertEquals("303.50", text(query(3, "", 0), R.id.tvStockRemain));
    }

    @Test
    public void datesSaleWayAndQuantityConditionsNarrowTheReports() {
        // Yesterday holds only B3, one noodle at 4.50.
        View sales = query(0, "", R.id.rbYesterday);
        assertEquals("1.0", text(sales, R.id.tvSaleNum));
        assertEquals("4.50", text(sales, R.id.tvSaleAmount));
        // Choosing returns keeps only B2, so the paid amount is -3.00.
        assertEquals("-3.00", text(query(1, "", R.id.rbToday, R.id.rbReBack), R.id.tvPayAmount));
        // A minimum quantity of 50 narrows the stock total from 303.50 to 180.00.
        assertEquals("180.00", text(query(3, "50", 0), R.id.tvStockRemain));
    }
}

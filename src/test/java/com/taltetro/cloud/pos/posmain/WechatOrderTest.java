/*
 * Tests the register's WeChat-mall order panel against a backend server. setUp starts the server,
 * opens the register as a cashier, opens the order panel and searches, and expects two orders to
 * be listed. The helpers read the text of every grid row and look up an order's Status in the
 * server's WeChat orders. The tests cover the finished and unfinished filters, marking an order
 * done, settling an order at the till, cancelling an order, and limiting the list by date.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;

/** The WeChat-mall order panel of the register. */
@RunWith(RobolectricTestRunner.class)
public class WechatOrderTest {
    private static final String UNPAID = "WM202612100001", PAID = "WM202612100002";
    private BackendServer server;
    private PosMainActivity pos;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        pos = openRegister(loginAsCashier());
        grid = pos.findViewById(R.id.gvWOrder);
        click(R.id.fl_order);
        search(2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** a tap on the register's panel (its click guard wants a second between taps) */
    private void click(int id) {
        pos.findViewById(id).performClick();
        // Waiting 1100 ms, more than the panel's one-second guard, keeps the next tap from being
        // ignored.
        idle(1100);
    }

    private void search(int count) {
        click(R.id.btWSearch);
        // waitFor returns whether the condition came true, so its result is asserted to turn a
        // timeout into a failure.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count, 5000));
    }

    private String shown() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            sb.append(texts(grid.getAdapter().getView(i, null, grid)));
        return sb.toString();
    }

    /**
     * Returns -1 when no order has that number; in these tests 1 follows settling or confirming an
     * order and 2 follows cancelling one.
     */
    private int status(String orderNo) {
        for (JsonObject w : server.data().wechatOrders)
            if (w.get("BillNo").getAsString().equals(orderNo))
                return w.get("Status").getAsInt();
        return -1;
    }

    @Test
    public void ordersAreListedByStateFinishedAndPaidAtTheTill() {
        // The paid order's row shows the paid label right before its order number; the unpaid one
        // only needs to be listed.
        assertTrue(shown().contains("订单号:" + UNPAID) && shown().contains("微信支付  已支付\n订单号:" + PAID));
        click(R.id.rlWFinish);
        // No order is finished yet, so the finished filter lists nothing.
        assertEquals(0, grid.getAdapter().getCount());
        click(R.id.rlWNoFinish);
        // Position 1 is the paid order; confirming the alert sets its status to 1 and leaves one
        // row in the unfinished list.
        grid.performItemClick(null, 1, 1);
        idle(600);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> status(PAID) == 1 && grid.getAdapter().getCount() == 1, 5000));
        // The remaining unpaid order is now at position 0, and tapping it loads its two lines into
        // the register.
        grid.performItemClick(null, 0, 0);
        idle(600);
        assertEquals(2, pos.mListSaleFlow.size());
        OfflineBillTest.payCash(pos, R.id.tvWSure);
        JsonObject bill = server.data().bills.get(0);
        assertEquals(UNPAID, bill.get("WechatMallSheetNo").getAsString());
        // The cash bill records the mall order number and its total of 10.5, and the order's
        // status becomes 1.
        assertEquals(10.5, bill.get("SaleMoney").getAsDouble(), 0.001);
        assertEquals(1, status(UNPAID));
        click(R.id.rlWFinish);
        // After settlement both orders are finished, so the finished filter lists two.
        search(2);
        assertTrue(shown().contains("微信支付  已支付\n订单号:" + UNPAID));
    }

    @Test
    public void cancelledOrderCannotBeSettledAndTheDatesBoundTheList() {
        grid.performItemClick(null, 0, 0);
        idle(600);
        click(R.id.tvWCancel);
        // Cancelling the chosen order sets its status to 2 and loads nothing into the register.
        assertTrue(waitFor(() -> status(UNPAID) == 2, 5000));
        assertTrue(pos.mListSaleFlow.isEmpty());
        idle(1000);
        grid.performItemClick(null, 0, 0);
        idle(600);
        // A cancelled order counts as done, so tapping it again shows the "can't settle a finished
        // order" message and loads nothing.
        assertTrue(dialogText().contains("已完成的订单无法进行结算"));
        assertTrue(pos.mListSaleFlow.isEmpty());
        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) pos.findViewById(R.id.tvWBTime)).setText("2099-01-01");
        click(R.id.btWSearch);
        assertTrue(dialogText().contains("没有查询到订单"));
        assertEquals(0, grid.getAdapter().getCount());
    }
}

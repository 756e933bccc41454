/*
 * Drives the register screen under Robolectric against a backend server, covering return by bill,
 * item lookup, hot keys and supervisor grants. Each test opens the register as a logged-in user
 * and acts through the app's own dialogs and activities. It then checks either the records on the
 * server or the register's sale-flow list. setUp starts a server before every test and tearDown
 * stops it, so each test talks to its own server instance.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

import static backend.DataStore.*;
import static com.taltetro.cloud.pos.PosTestSupport.*;
import static com.taltetro.cloud.pos.posmain.Register.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Return by bill, item lookup, hot keys, supervisor grant. */
@RunWith(RobolectricTestRunner.class)
public class RegisterServiceTest {
    /**
     * Server started in setUp; tests read what the app sent to it through server.data().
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

    /**
     * One sale line at full price, since OriginalPrice and Price are the same and DiscountType is
     * 0; Amount is price times qty, so flow(1, ..., 2, 2) gives Amount 4.
     */
    private static JSONObject flow(int row, String code, double price, double qty) throws Exception {
        return new JSONObject().put("RowNo", row).put("ItemCode", code).put("OriginalPrice", price)
                .put("Price", price).put("Qty", qty).put("Amount", price * qty).put("DiscountType", 0);
    }

    /** a cash sale committed to the stand-in the way the app commits a bill */
    static void commitSale(Activity pos, String billNo) throws Exception {
        // SaleMoney 7 is the sum of the two line amounts, 2 * 2 + 3 * 1, and the single pay flow
        // pays exactly that, so the bill balances.
        JSONObject bill = new JSONObject().put("BillNo", billNo).put("SaleWay", 0).put("SaleMoney", 7)
                .put("SaleFlows", new JSONArray().put(flow(1, "6921168509256", 2, 2)).put(flow(2, "6901939621608", 3, 1)))
                .put("PayFlows", new JSONArray().put(new JSONObject().put("RowNo", 1).put("PayFlag", 0)
                        .put("PaymentId", 1).put("PayAmt", 7)));
        // The bill goes under "Bill" on top of the common request body that getPostJson builds.
        JSONObject req = HttpHelper.getPostJson().put("Bill", bill);
        // A null reply means the commit request got no answer, which fails the test before any
        // return is tried.
        assertNotNull(HttpHelper.RequestWithReturn(pos, "client/clientbill/commit", req, new Handler(Looper.getMainLooper())));
    }

    @Test
    public void billSoldEarlierIsReturnedByBill() throws Exception {
        PosMainActivity pos = openRegister(loginAsCashier());
        moreFunc(pos, "查销售单"); // no bill sold yet: the list opens empty
        ReturnByBillDialog none = shown(ReturnByBillDialog.class);
        // Gives the empty query time to finish, so the zero count below comes from the loaded list
        // rather than from a list not yet filled.
        idle(1500);
        assertEquals(0, ((ListView) none.findViewById(R.id.lvOrderNum)).getAdapter().getCount());
        none.dismiss();
        // The sale is committed only after the empty dialog is closed, so reopening the dialog
        // loads the new bill.
        commitSale(pos, "001012601010000010001");
        moreFunc(pos, "查销售单");
        ReturnByBillDialog dialog = shown(ReturnByBillDialog.class);

        ListView flows = dialog.findViewById(R.id.lvFlow);
        // Two rows are expected because the committed bill has exactly two sale lines.
        waitFor(() -> flows.getAdapter().getCount() == 2, 5000);
        assertTrue(texts(dialog.findViewById(R.id.lvOrderNum)).contains("001012601010000010001"));
        // Row 1 is the second line, item 6901939621608 at price 3 and qty 1, which the return bill
        // is later expected to carry.
        tap(flows.getAdapter().getView(1, null, flows).findViewById(R.id.tvAdd)); // return the coke
        tap(dialog, R.id.tvReturn);
        answer(android.app.AlertDialog.BUTTON_POSITIVE); // partial return
        ChooseReturnWayDialog way = shown(ChooseReturnWayDialog.class);
        GridView ways = way.findViewById(R.id.gvReturn);
        // The bill had a single pay flow, so a single way of paying back is offered.
        assertEquals(1, ways.getAdapter().getCount()); // cash, as the bill was paid
        ways.performItemClick(null, 0, 0);
        tap(way, R.id.tvSure);
        answer(android.app.AlertDialog.BUTTON_POSITIVE);
        // The list holds the committed sale at index 0 and the return at index 1.
        waitFor(() -> server.data().bills.size() == 2, 5000);
        JsonObject ret = server.data().bills.get(1);
        assertEquals(1, i(ret, "SaleWay"));
        assertEquals("001012601010000010001", s(ret, "SourceBillNo"));
        JsonObject line = objects(ret, "SaleFlows").get(0);
        assertEquals("6901939621608", s(line, "ItemCode"));
        // The returned unit is stored as a negative quantity on a bill with SaleWay 1.
        assertEquals(-1, d(line, "Qty"), 0);
    }

    @Test
    public void itemLookupShowsStockAndHandsTheItemToTheRegister() {
        PosMainActivity pos = openRegister(loginAsCashier());
        moreFunc(pos, "商品查询");
        // Robolectric does not launch the next activity; the recorded intent is taken and the
        // search activity is built from it.
        ShadowActivity.IntentForResult req = shadowOf(pos).getNextStartedActivityForResult();
        SearchSaleActivity search = (SearchSaleActivity) start(req.intent);
        ((EditText) search.findViewById(R.id.etSearch)).setText("可乐");
        tap(search.findViewById(R.id.tvSearch));
        ListView list = search.findViewById(R.id.lvSearch);
        waitFor(() -> list.getAdapter().getCount() == 1, 5000);
        // The row for the item found by the search text must show its stock figure of 48.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("48"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Robolectric does not deliver activity results by itself, so the search's result code and
        // intent are handed back to the register here.
        shadowOf(pos).receiveResult(req.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle(300);
        assertEquals("6901939621608", pos.mListSaleFlow.get(0).ItemCode);
        assertEquals(2.5, pos.mListSaleFlow.get(0).SalePrice, 0);
    }

    @Test
    public void hotKeyStoredInSetHotkeysRunsItsAction() throws Exception {
        PosMainActivity pos = openRegister(loginAsCashier());
        moreFunc(pos, "快捷键");
        SetHotkeysDialog keys = shown(SetHotkeysDialog.class);
        GridView grid = keys.findViewById(R.id.gv_allkeys);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            // Finds the grid row for the hold-bill action ("挂单") by its label, which is followed
            // by a line break in the row's text.
            if (texts(row).startsWith("挂单\n")) {
                EditText key = row.findViewById(R.id.et_key);
                key.requestFocus();
                key.setText("=");
            }
        }
        tap(keys, R.id.tv_keysave);
        keys.dismiss();
        // Saving stores the "=" key in the local database and maps it to event code 32.
        assertEquals(32, DbSQLite.queryKeyEventByKeyVaule("="));
        scan(pos, "6921168509256");
        // Pressing "=" after a scan runs the hold-bill action: the register's list empties and one
        // sale flow is kept in the local database.
        key(pos, KeyEvent.KEYCODE_EQUALS);
        assertEquals(0, pos.mListSaleFlow.size());
        assertEquals(1, DbSQLite.querySaleFlowsNum());
    }

    @Test
    public void supervisorGrantsWhatTheCashierLacksAndAWrongPasswordIsRefused() {
        // Logs in as operator 1002 rather than the default cashier, so the action below asks for a
        // grant.
        PosMainActivity pos = openRegister(Register.nav("1002", "654321"));
        scan(pos, "6921168509256");
        RegisterEditTest.detail(pos, 0);
        tap(pos.findViewById(R.id.tvSend));
        DialogPosGrantCheck grant = shown(DialogPosGrantCheck.class);
        ((EditText) grant.findViewById(R.id.etOperator)).setText("9001");
        ((EditText) grant.findViewById(R.id.etPassword)).setText("111111");
        tap(grant, R.id.buttonGrant);
        // A wrong password is refused with a message and the line keeps its price of 2.0.
        waitFor(() -> dialogText().contains("授权密码错误"), 5000);
        assertEquals(2.0, pos.mListSaleFlow.get(0).SalePrice, 0);
        ((EditText) grant.findViewById(R.id.etPassword)).setText("888888");
        tap(grant, R.id.buttonGrant);
        // With the right password the grant dialog closes and the action runs, setting the line's
        // price to 0.
        waitFor(() -> !grant.isShowing(), 5000);
        assertEquals(0.0, pos.mListSaleFlow.get(0).SalePrice, 0);
    }
}

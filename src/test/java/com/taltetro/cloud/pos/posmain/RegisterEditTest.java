/*
 * Exercises editing the register's open bill: row plus and minus buttons, the quantity dialog,
 * price changes through the line-detail panel and its keypad, gifts, deletes, cancelling the bill,
 * choosing a salesman, suspending and recalling a bill, and return mode. The helpers rowButton,
 * keypad and detail reach rows through the sale-flow adapter and are reused by RegisterRulesTest.
 * Every test logs in and opens the register against a backend that is started fresh for that test.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.SaleFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static com.taltetro.cloud.pos.posmain.Register.*;
import static org.junit.Assert.*;

/** Edit lines, salesman, suspend and recall, return mode. */
@RunWith(RobolectricTestRunner.class)
public class RegisterEditTest {
    /**
     * Started in setUp and stopped in tearDown, so each test sees the backend's initial data.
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

    /** the row button of a sale line, as the list adapter binds it */
    static void rowButton(PosMainActivity pos, int row, int id) {
        // Binds a new row view from the adapter instead of looking for an on-screen child, so the
        // row can be tapped even if the list has not laid it out.
        ListView list = pos.findViewById(R.id.listview_saleFlow);
        tap(pos.mSaleFlowAdapter.getView(row, null, list).findViewById(id));
    }

    /** keys typed on the register's keypad into a field of the line-detail panel */
    static void keypad(PosMainActivity pos, int field, String keys) {
        // The field is focused, the keypad's confirm key is tapped, and the field is focused again
        // before typing; the characters go to whichever field holds focus.
        pos.findViewById(field).requestFocus();
        View kv = pos.findViewById(R.id.kvKey);
        tap(kv.findViewById(R.id.buttonSure));
        pos.findViewById(field).requestFocus();
        // Each character is typed by clicking the keypad key whose label is that character, so
        // keys may include only characters the keypad shows, such as digits and the point.
        for (char c : keys.toCharArray())
            byText(kv, String.valueOf(c)).performClick();
        idle(300);
    }

    static void detail(PosMainActivity pos, int row) {
        ListView list = pos.findViewById(R.id.listview_saleFlow);
        // An item click on a row opens that row in the line-detail panel, where the price,
        // quantity, gift and delete controls act on it.
        list.performItemClick(pos.mSaleFlowAdapter.getView(row, null, list), row, row);
        idle(300);
    }

    @Test
    public void linesAreEditedWithinTheDiscountLimitAndTheBillCancelled() {
        PosMainActivity pos = openRegister(loginAsCashier());
        scan(pos, "6921168509256");
        scan(pos, "6924743915824");
        rowButton(pos, 1, R.id.btnAdd1);
        assertEquals(2.0, pos.mListSaleFlow.get(1).SaleQty, 0);
        rowButton(pos, 1, R.id.btnDec1);
        assertEquals(1.0, pos.mListSaleFlow.get(1).SaleQty, 0);
        // Calls the adapter's quantity callback directly, as the row does, to open the number
        // dialog.
        pos.mSaleFlowAdapter.mSaleListener.onChangQnty(1); // the row's quantity callback
        DialogNumberInput number = shown(DialogNumberInput.class);
        // Entering 3 replaces the quantity of 1 instead of adding to it.
        tap(number, R.id.buttonNum3);
        tap(number, R.id.buttonSure);
        assertEquals(3.0, pos.mListSaleFlow.get(1).SaleQty, 0);

        detail(pos, 0);
        // The line's price is 2.0 (see the grant test), so 0.8 is 40%, under the 50% limit, and
        // 1.5 (75%) passes.
        keypad(pos, R.id.etNPrice, "0.8"); // 40% is below the cashier's DiscountLimit 50
        tap(pos.findViewById(R.id.tvSure));
        assertTrue(dialogText(), dialogText().contains("折扣不允许低于最低折扣50"));
        keypad(pos, R.id.etNPrice, "1.5");
        tap(pos.findViewById(R.id.tvSure));
        assertEquals(1.5, pos.mListSaleFlow.get(0).SalePrice, 0);

        detail(pos, 1);
        tap(pos.findViewById(R.id.tvSend));
        // Marking a line as a gift zeroes its money but keeps the line.
        assertEquals(0.0, pos.mListSaleFlow.get(1).SaleMoney, 0);
        detail(pos, 1);
        tap(pos.findViewById(R.id.tvDelete));
        assertEquals(1, pos.mListSaleFlow.size());
        // After the gift line is deleted only the 1.5 line is left, so the total is 1.5.
        assertEquals("1.5", total(pos));

        // The label is found by its text, and its parent is tapped because the parent is the
        // clickable cell.
        tap((View) byText(pos.findViewById(R.id.hsLayout), "整单取消").getParent());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, pos.mListSaleFlow.size());
    }

    @Test
    public void minusAtOneDropsTheStoredLineAndTheKeypadTakesALeadingPoint() {
        PosMainActivity pos = openRegister(loginAsCashier());
        scan(pos, "6921168509256");
        scan(pos, "6924743915824");
        detail(pos, 1);
        // Minus at quantity 1 removes the line, and the stored sale flows drop to the one line
        // that remains.
        tap(pos.findViewById(R.id.btnDec));
        ArrayList<SaleFlow> stored = new ArrayList<>();
        DbSQLite.querySaleFlows(stored);
        assertEquals(1, stored.size());
        detail(pos, 0);
        keypad(pos, R.id.etNo, ".5");
        // A leading point is completed with a zero.
        assertEquals("0.5", ((TextView) pos.findViewById(R.id.etNo)).getText().toString());
    }

    @Test
    public void operatorWithoutTheGrantGetsTheGrantCheck() {

        // Operator 1002 is not granted gifts, so the grant-check dialog opens and the price stays
        // 2.0.
        PosMainActivity pos = openRegister(Register.nav("1002", "654321"));
        scan(pos, "6921168509256");
        detail(pos, 0);
        tap(pos.findViewById(R.id.tvSend));
        assertNotNull(shown(DialogPosGrantCheck.class));
        assertEquals(2.0, pos.mListSaleFlow.get(0).SalePrice, 0);
    }

    @Test
    public void chosenSalesmanStampsTheLines() throws Exception {
        PosMainActivity pos = openRegister(loginAsCashier());
        scan(pos, "6921168509256");
        tap(pos.findViewById(R.id.tvChooseOperator));
        // The salesman dialog can appear after a delay, so the test waits up to 5 s for it.
        waitFor(() -> shown(PosMainSaleManDialog.class) != null, 5000);
        PosMainSaleManDialog dialog = shown(PosMainSaleManDialog.class);
        Spinner spinner = dialog.findViewById(R.id.spOperator);
        assertEquals(2, spinner.getCount());
        // Index 1 is the second of the two salesmen; the assertions below expect id 32, code S02.
        spinner.setSelection(1);
        idle(300);
        tap(dialog, R.id.buttonComfirm);
        SaleFlow line = pos.mListSaleFlow.get(0);
        assertEquals(32, line.SalesmanId);
        assertEquals("S02", line.SalesmanCode);
        assertTrue(((TextView) pos.findViewById(R.id.tvChooseOperator)).getText().toString().contains("吴导购"));
    }

    @Test
    public void billIsSuspendedAndRecalled() {
        PosMainActivity pos = openRegister(loginAsCashier());
        scan(pos, "6921168509256");
        scan(pos, "6901939621608");
        View fetch = (View) byText(pos.findViewById(R.id.hsLayout), "挂单").getParent();
        // With lines on the bill this button suspends it: the screen empties and one bill is
        // stored. Tapped again on the empty bill, it opens the recall dialog.
        tap(fetch);
        assertEquals(0, pos.mListSaleFlow.size());
        assertEquals("0", total(pos));
        assertEquals(1, DbSQLite.querySaleFlowsNum());
        tap(fetch);
        PosmainFetchBillDialog dialog = shown(PosmainFetchBillDialog.class);
        ListView lines = dialog.findViewById(R.id.billDetailListView);
        // Row 1 of the stored detail is the second scanned item.
        assertTrue(texts(lines.getAdapter().getView(1, null, lines)).contains("可口可乐330ml"));
        tap(dialog, R.id.fetchBillReuse);
        assertEquals(2, pos.mListSaleFlow.size());
        // 2.0 plus the cola's promotion price of 2.5 gives 4.5, and recalling removes the stored
        // bill.
        assertEquals("4.5", total(pos));
        assertEquals(0, DbSQLite.querySaleFlowsNum());
    }

    @Test
    public void returnModeMakesReturnLinesAndARefund() {
        PosMainActivity pos = openRegister(loginAsCashier());
        tap((View) byText(pos.findViewById(R.id.hsLayout), "退货").getParent());
        assertEquals(PosEnumSellWay.RETURN, pos.mBillInfo.SaleWay);
        assertEquals("退货", ((TextView) pos.findViewById(R.id.textViewSaleWay)).getText().toString());
        scan(pos, "6921168509256");
        // In return mode a scanned item gets quantity -1, so the total goes negative.
        assertEquals(-1.0, pos.mListSaleFlow.get(0).SaleQty, 0);
        assertEquals("-2", total(pos));
        tap(pos.findViewById(R.id.layout_func));
        PosPaymentDialog pay = shown(PosPaymentDialog.class);
        assertEquals("应退", ((TextView) pay.findViewById(R.id.tvTotalName)).getText().toString());
    }
}

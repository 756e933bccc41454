/*
 * Drives purchase-in and purchase-return sheets through the app's screens against a backend
 * server. newSheet goes from the navigation page to the sheet list, opens a new sheet, picks the
 * vendor and chooses items. The tests then type cells, save and approve, and check the server's
 * item stock and stored sheets. The list field keeps the sheet-list activity so a test can hand a
 * sheet's result back to it.
 */
package com.taltetro.cloud.pos.stock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taltetro.cloud.pos.NavigationActivity;
import com.taltetro.cloud.pos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.DataStore;

import com.google.gson.JsonArray;

import static backend.DataStore.d;
import static backend.DataStore.o;
import static com.taltetro.cloud.pos.PosTestSupport.*;
import static com.taltetro.cloud.pos.stock.SheetSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Purchase-in and purchase-return sheets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class PurchaseSheetTest {
    private BackendServer server;
    /**
     * Sheet-list activity last opened by newSheet or by a test.
     */
    private Activity list;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Item ids start at 1, so id n is read from index n - 1 of the server's item list.
     */
    private double stock(int itemId) {
        return d(server.data().items.get(itemId - 1), "Stock");
    }

    /** from the navigation page to a new sheet of the button's type with the vendor and the items chosen */
    private Activity newSheet(int button, String category, String items) {
        NavigationActivity nav = loginAsCashier();
        nav.findViewById(button).performClick();
        list = start(waitForStart(nav, 3000));
        idle(1000);
        list.findViewById(R.id.btnNew).performClick();
        // The new sheet's activity is launched from the list and built here from the recorded
        // intent.
        Activity sheet = start(waitForStart(list, 3000));
        idle(600);
        sheet.findViewById(R.id.btnSupNo).performClick();
        idle(600);
        // Chooses the vendor whose name contains "顺达"; the list row later shows its full name.
        pickField("顺达");
        sheet.findViewById(R.id.btnCategoryQuery).performClick();
        idle(600);
        chooseItems(category, items);
        return sheet;
    }

    private void saveAndApprove(Activity sheet) {
        sheet.findViewById(R.id.btnSave).performClick();
        idle(1500);
        // Approval runs on the saved sheet, so the save must come first, as the return test shows.
        sheet.findViewById(R.id.btnApprove).performClick();
        idle(300);
        press("确定");
        idle(1500);
    }

    @Test
    public void purchaseInIsSavedApprovedAndRaisesStock() {
        Activity sheet = newSheet(R.id.btnPurchaseIn, "食品", "6920152400015");
        ListView rows = sheet.findViewById(R.id.itemRightListView);
        typeInCell(rows, 0, R.id.tvItemQnty, "10");
        typeInCell(rows, 0, R.id.tvInPrice, "3.5");
        // 10 units at 3.5 give a subtotal of 35.00.
        assertEquals("35.00", ((TextView) sheet.findViewById(R.id.listFooterRight).findViewById(R.id.tvSubTotal)).getText());
        saveAndApprove(sheet);
        // Approval adds the 10 units received, bringing item 2's stock to 70.
        assertEquals(70, stock(2), 0.001);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.imgVerified).getVisibility());
        assertEquals(35.0, d(server.data().sheets.get(0), "Amount"), 0.001);

        sheet.onBackPressed();
        // Result code -1 is Activity.RESULT_OK; handing the sheet's result to the list makes it
        // reload and show the approved sheet.
        shadowOf(list).receiveResult(new Intent(list, PurchaseInActivity.class), -1, shadowOf(sheet).getResultIntent());
        idle(1500);
        ListView sheets = list.findViewById(R.id.lvSheetList);
        String row = texts(sheets.getAdapter().getView(0, null, sheets));
        assertTrue(row, row.contains("已审核") && row.contains("顺达食品批发") && row.contains("35.00"));
    }

    @Test
    public void returnBeyondStockWarnsAtApprovalThenLowersStock() {
        Activity sheet = newSheet(R.id.btnPurchaseReturn, "饮料", "6901939621608");
        typeInCell((ListView) sheet.findViewById(R.id.itemRightListView), 0, R.id.tvItemQnty, "50");
        sheet.findViewById(R.id.btnApprove).performClick();
        // Approving an unsaved sheet is refused with a toast asking to save first.
        assertEquals("请先保存单据再审核", ShadowToast.getTextOfLatestToast());
        idle(600);
        saveAndApprove(sheet);
        // Returning 50 against a stock of 48 brings up a warning and leaves the stock unchanged
        // until it is confirmed.
        assertTrue(dialogText(), dialogText().contains("以下商品库存不足") && dialogText().contains("可口可乐330ml 库存48.0"));
        assertEquals(48, stock(3), 0.001);
        press("确定");
        idle(1500);
        // Once confirmed, the return goes through anyway: 48 - 50 = -2, and the sheet's status
        // becomes "1".
        assertEquals(-2, stock(3), 0.001);
        assertEquals("1", server.data().sheets.get(0).get("Status").getAsString());
    }

    @Test
    public void sheetWithAZeroQuantityIsNotSavedAndASavedOneCanBeDeleted() {
        Activity sheet = newSheet(R.id.btnPurchaseIn, "饮料", "6921168509256");
        ListView rows = sheet.findViewById(R.id.itemRightListView);
        typeInCell(rows, 0, R.id.tvItemQnty, "0");
        sheet.findViewById(R.id.btnSave).performClick();
        idle(1000);
        // A zero quantity blocks the save with a toast naming the row, and nothing reaches the
        // server.
        assertEquals("第1行商品数量为0，请输入数量", ShadowToast.getTextOfLatestToast());
        assertTrue(server.data().sheets.isEmpty());
        typeInCell(rows, 0, R.id.tvItemQnty, "2");
        sheet.findViewById(R.id.btnSave).performClick();
        idle(1500);
        // 2 units stored with an amount of 2.4, that is 1.2 per unit.
        assertEquals(2.4, d(server.data().sheets.get(0), "Amount"), 0.001);
        sheet.findViewById(R.id.btnMoreFunc).performClick();
        idle(600);
        // Delete is reached through the pop-up of the more-functions button and needs a
        // confirmation.
        popup().getContentView().findViewById(R.id.btn_delete).performClick();
        press("确定");
        idle(1500);
        assertTrue(dialogText().contains("单据删除成功"));
        assertTrue(server.data().sheets.isEmpty());
    }

    @Test
    public void listShowsTheSheetsOfItsTypeThatMeetTheConditions() {
        // Three sheets go in: purchase-in with status 0 and 20, purchase-in with status 1 and 100,
        // and type RO with status 1 and 100; each number is type + "2024" + amount, such as
        // "PI2024100".
        for (Object[] f : new Object[][]{{"PI", "0", 20}, {"PI", "1", 100}, {"RO", "1", 100}})
            server.data().sheets.add(o("Id", server.data().nextId("sheets"), "Type", f[0], "SheetNo", f[0] + "2024" + f[2],
                    "Status", f[1], "OperDate", DataStore.now(), "OperId", 11, "VendorId", 1, "WorkerId", 11,
                    "Amount", f[2], "ModifiedCount", 1, "Items", new JsonArray()));
        NavigationActivity nav = loginAsCashier();
        nav.findViewById(R.id.btnPurchaseIn).performClick();
        list = start(waitForStart(nav, 3000));
        idle(1000);
        ListView sheets = list.findViewById(R.id.lvSheetList);
        // The purchase-in list shows only the two sheets of its own type.
        assertEquals(2, sheets.getAdapter().getCount());
        list.findViewById(R.id.btnQuery).performClick();
        View conditions = popup().getContentView();
        ((RadioButton) conditions.findViewById(R.id.rbStatusY)).setChecked(true);
        ((TextView) conditions.findViewById(R.id.etSheetMoneyMin)).setText("50");
        idle(600);
        conditions.findViewById(R.id.ok).performClick();
        idle(1500);
        // Asking for approved sheets of at least 50 leaves only PI2024100.
        assertEquals(1, sheets.getAdapter().getCount());
        assertTrue(texts(sheets.getAdapter().getView(0, null, sheets)).contains("PI2024100  已审核"));
    }
}

/*
 * Builds a stock-check sheet that counts item 6921168509256 at 115, saves it, and checks the
 * figures it works out against the server. One test approves the sheet and expects the stock to be
 * set to the count. The other changes the server's copy of the sheet first and expects approval to
 * be refused with the stock unchanged. setUp starts the server before each test and tearDown stops
 * it.
 */
package com.taltetro.cloud.pos.stock;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.NavigationActivity;
import com.taltetro.cloud.pos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

import static backend.DataStore.d;
import static com.taltetro.cloud.pos.PosTestSupport.*;
import static com.taltetro.cloud.pos.stock.SheetSteps.*;
import static org.junit.Assert.*;

/** Stock-check sheets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class StockCheckTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** a new stock-check sheet counting the water at 115, saved */
    private Activity countedSheet() {
        NavigationActivity nav = loginAsCashier();
        nav.findViewById(R.id.btnStockCheck).performClick();
        Activity list = start(waitForStart(nav, 3000));
        idle(1000);
        list.findViewById(R.id.btnNew).performClick();
        Activity sheet = start(waitForStart(list, 3000));
        idle(600);
        sheet.findViewById(R.id.btnCategoryQuery).performClick();
        idle(600);
        chooseItems("饮料", "6921168509256");
        idle(1000);
        // A count of 115 against a book stock of 120 gives the -5 difference checked below.
        typeInCell((ListView) sheet.findViewById(R.id.itemRightListView), 0, R.id.tvItemQnty, "115");
        sheet.findViewById(R.id.btnSave).performClick();
        idle(1500);
        return sheet;
    }

    private String footer(Activity sheet, int id) {
        return ((TextView) sheet.findViewById(R.id.listFooterRight).findViewById(id)).getText().toString();
    }

    @Test
    public void countTakesBookStockAndApprovalSetsStockToTheCount() {
        Activity sheet = countedSheet();
        assertEquals("120.00", footer(sheet, R.id.tvItemStock));
        // The difference is count minus book stock: 115 - 120 = -5.00.
        assertEquals("-5.00", footer(sheet, R.id.tvBalanceQty));
        // A cost difference of -6 over -5 units means a cost of 1.2 per unit.
        assertEquals(-6.0, d(server.data().sheets.get(0), "DiffAmtCost"), 0.001);
        sheet.findViewById(R.id.btnApprove).performClick();
        idle(300);
        press("确定");
        idle(1500);
        // The approval summary gives the cost difference of -6.0 and a sale-price difference of
        // -10.0, that is 2 per unit.
        assertTrue(dialogText(), dialogText().contains("盘点差异: 成本金额-6.0，售价金额-10.0"));
        press("确定");
        idle(1500);
        // Approval sets the stock to the count of 115 rather than adding the difference, and the
        // sheet's status becomes "1".
        assertEquals(115, d(server.data().items.get(0), "Stock"), 0.001);
        assertEquals("1", server.data().sheets.get(0).get("Status").getAsString());
    }

    @Test
    public void sheetChangedElsewhereIsNotApproved() {
        Activity sheet = countedSheet();
        // Raising ModifiedCount on the server's copy after the save makes approval fail with the
        // "changed, refresh first" message, and the stock stays at 120.
        server.data().sheets.get(0).addProperty("ModifiedCount", 5);
        sheet.findViewById(R.id.btnApprove).performClick();
        idle(300);
        press("确定");
        idle(1500);
        assertTrue(dialogText(), dialogText().contains("单据已被修改，请刷新后再审核"));
        assertEquals(120, d(server.data().items.get(0), "Stock"), 0.001);
    }
}

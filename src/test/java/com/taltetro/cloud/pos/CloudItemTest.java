/*
 * Robolectric tests of scanning a barcode the till doesn't know. With the backend's IsAutoBarcode
 * set, the till offers to create the item. scan types the code and presses Enter, then waits for
 * either a dialog naming the code or a sale line. create answers the offer, fills the create
 * dialog and confirms. Each test then checks the sale line, the backend's item list and the local
 * SQLite store.
 */
package com.taltetro.cloud.pos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.posmain.PosMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;

/** An unknown barcode at the register, looked up in the cloud or created, then sold. */
@RunWith(RobolectricTestRunner.class)
public class CloudItemTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        // Set before any login, so the till reads the setting with the rest of the back-office
        // data.
        server.data().settings.addProperty("IsAutoBarcode", "Y"); // back office: offer to create unknown barcodes
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The wait accepts either outcome: an item the backend has goes straight to a sale line, while
     * an unknown one raises a dialog with its code. The wait is not asserted; pos is returned for
     * chaining.
     */
    private static PosMainActivity scan(PosMainActivity pos, String code) {
        EditText barcode = pos.findViewById(R.id.editTextBarcoded);
        barcode.setText(code);
        // Only the Enter key-down is sent; it submits the barcode field.
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> dialogText().contains(code) || pos.mListSaleFlow.size() > 0, 5000);
        return pos;
    }

    /** answers "新增商品", fills the create dialog (null: keep what it shows) and confirms */
    private static void create(String name, String purcPrice, String salePrice) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // After the pause, the latest dialog is the create dialog that the positive answer opened.
        idle(300);
        Dialog add = ShadowDialog.getLatestDialog();
        if (name != null)
            ((EditText) add.findViewById(R.id.dialog_addsale_name_ed)).setText(name);
        if (salePrice != null)
            ((EditText) add.findViewById(R.id.dialog_addsale_out_price_ed)).setText(salePrice);
        ((EditText) add.findViewById(R.id.dialog_addsale_in_price_ed)).setText(purcPrice);
        add.findViewById(R.id.dialog_addsale_ok_btn).performClick();
    }

    @Test
    public void cloudCatalogueItemIsCreatedStoredLocallyAndSold() throws Exception {
        PosMainActivity pos = scan(openRegister(loginAsCashier()), "6925303721367");
        assertTrue(dialogText(), dialogText().contains("6925303721367"));
        // Name and sale price are left as prefilled from the cloud catalogue, so the expected name
        // and the 3.0 price come from there.
        create(null, "2.0", null);
        waitFor(() -> pos.mListSaleFlow.size() == 1, 5000);
        assertEquals("统一冰红茶500ml", pos.mListSaleFlow.get(0).ItemName);
        assertEquals(3.0, pos.mListSaleFlow.get(0).SalePrice, 0.001);
        // A created item exists both on the backend and in the till's local store.
        assertNotNull(server.data().itemByCode("6925303721367"));
        assertNotNull(DbSQLite.getItemByCode("6925303721367"));
    }

    @Test
    public void itemTheBackendHasButNotTheTillIsStoredAndSoldWithoutAsking() throws Exception {
        PosMainActivity pos = openRegister(loginAsCashier());
        // Added after the register opened, so the backend has the item but the till's local store
        // does not; the scan fetches it without a dialog.
        server.data().items.add(backend.DataStore.withDefaults("items", backend.DataStore.o("Id", 9,
                "ItemCode", "6911111111114", "ItemName", "新到酸奶", "CategoryId", 2, "SalePrice", 6.8)));
        scan(pos, "6911111111114");
        waitFor(() -> pos.mListSaleFlow.size() == 1, 5000);
        assertEquals("新到酸奶", pos.mListSaleFlow.get(0).ItemName);
        assertNotNull(DbSQLite.getItemByCode("6911111111114"));
    }

    @Test
    public void unknownBarcodeIsCreatedUnderTheNameAndPriceTheCashierGives() throws Exception {
        PosMainActivity pos = scan(openRegister(loginAsCashier()), "6900000000014");
        create("手工香皂", "5", "8.5");
        waitFor(() -> pos.mListSaleFlow.size() == 1, 5000);
        assertEquals(8.5, pos.mListSaleFlow.get(0).SalePrice, 0.001);
        assertEquals("手工香皂", backend.DataStore.s(server.data().itemByCode("6900000000014"), "ItemName"));
    }

    @Test
    public void createRefusedByTheBackendShowsWhyAndStoresNothing() throws Exception {
        PosMainActivity pos = scan(openRegister(loginAsCashier()), "6902083881405");
        // The backend rejects the purchase price of -1; its message is shown, and neither a local
        // item nor a sale line remains.
        create(null, "-1", null);
        waitFor(() -> dialogText().contains("商品价格不能为负数"), 5000);
        assertTrue(dialogText(), dialogText().contains("商品价格不能为负数"));
        assertNull(DbSQLite.getItemByCode("6902083881405"));
        assertEquals(0, pos.mListSaleFlow.size());
    }
}

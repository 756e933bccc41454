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

/** Job 45: an unknown barcode at the register, looked up in the cloud or created, then sold. */
@RunWith(RobolectricTestRunner.class)
public class CloudItemTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        server.data().settings.addProperty("IsAutoBarcode", "Y"); // back office: offer to create unknown barcodes
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PosMainActivity scanAtRegister(String code) {
        NavigationActivity nav = loginAsCashier();
        nav.findViewById(R.id.btnSaleCash).performClick();
        PosMainActivity pos = (PosMainActivity) start(waitForStart(nav, 2000));
        EditText barcode = pos.findViewById(R.id.editTextBarcoded);
        barcode.setText(code);
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> dialogText().contains(code), 5000);
        return pos;
    }

    /** answers "新增商品" and fills the create dialog's empty fields, then confirms */
    private static void create(String name, String purcPrice) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(300);
        Dialog add = ShadowDialog.getLatestDialog();
        if (name != null)
            ((EditText) add.findViewById(R.id.dialog_addsale_name_ed)).setText(name);
        ((EditText) add.findViewById(R.id.dialog_addsale_in_price_ed)).setText(purcPrice);
        add.findViewById(R.id.dialog_addsale_ok_btn).performClick();
    }

    @Test
    public void cloudCatalogueItemIsCreatedStoredLocallyAndSold() throws Exception {
        PosMainActivity pos = scanAtRegister("6925303721367");
        assertTrue(dialogText(), dialogText().contains("6925303721367"));
        create(null, "2.0");
        waitFor(() -> pos.mListSaleFlow.size() == 1, 5000);
        assertEquals("统一冰红茶500ml", pos.mListSaleFlow.get(0).ItemName);
        assertEquals(3.0, pos.mListSaleFlow.get(0).SalePrice, 0.001);
        assertNotNull(server.data().itemByCode("6925303721367"));
        assertNotNull(DbSQLite.getItemByCode("6925303721367"));
    }
}

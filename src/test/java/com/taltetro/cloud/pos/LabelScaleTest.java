package com.taltetro.cloud.pos;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltetro.cloud.pos.db.DbSQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import backend.BackendServer;

import static backend.DataStore.o;
import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 44: label printing, barcode-scale PLU download, Excel export/import of items. */
@RunWith(RobolectricTestRunner.class)
public class LabelScaleTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        // a weighed item with a 5-digit code, as a barcode scale wants (entered in the back office)
        server.data().items.add(backend.DataStore.withDefaults("items", o("Id", 7, "ItemCode", "10001",
                "ItemName", "散装大米", "UnitName", "kg", "CategoryId", 4, "SalePrice", 5.6, "MeasureFlag", "Z")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MySettingActivity settings() {
        NavigationActivity nav = loginAsCashier();
        nav.findViewById(R.id.btnSetting).performClick();
        return (MySettingActivity) start(waitForStart(nav, 2000));
    }

    /** opens the item picker from the settings, taps the category and the item */
    private static BarcodeActivity pick(BarcodeActivity page, String category, String code) {
        ViewGroup categories = page.findViewById(R.id.layout_category);
        for (int i = 0; i < categories.getChildCount(); i++)
            if (((TextView) categories.getChildAt(i)).getText().toString().equals(category))
                categories.getChildAt(i).performClick();
        GridView grid = page.findViewById(R.id.gridViewItemDisplay);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (texts(grid.getAdapter().getView(i, null, grid)).contains(code))
                grid.performItemClick(null, i, i);
        idle(100);
        return page;
    }

    @Test
    public void pluDownloadWritesTheScaleRecordsToItsPort() throws Exception {
        try (DeviceListener scale = new DeviceListener(4001)) {
            MySettingActivity set = settings();
            set.findViewById(R.id.rbBarcode).performClick();
            BarcodeActivity page = pick((BarcodeActivity) start(waitForStart(set, 2000)), "生鲜", "10001");
            page.findViewById(R.id.llKey).performClick();
            Dialog keys = ShadowDialog.getLatestDialog();
            ((EditText) keys.findViewById(R.id.et_key)).setText("1");
            keys.findViewById(R.id.tv_ok).performClick();

            page.findViewById(R.id.llSet).performClick();
            BarcodeSettingActivity scales = (BarcodeSettingActivity) start(waitForStart(page, 2000));
            scales.findViewById(R.id.ll_add).performClick();
            ((EditText) scales.findViewById(R.id.et_barip)).setText("127.0.0.1");
            ((EditText) scales.findViewById(R.id.et_barnum)).setText("1");
            scales.findViewById(R.id.tv_ok).performClick();
            GridView grid = scales.findViewById(R.id.gv_barsetting);
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            scales.findViewById(R.id.ll_save).performClick();
            assertEquals("127.0.0.1", DbSQLite.GetSysParm("BarcodeIP", ""));
            scales.findViewById(R.id.tvBack).performClick();

            page.findViewById(R.id.tvDownload).performClick();
            waitFor(() -> scale.closedConnections() > 0, 10000);
            assertTrue(scale.text(), scale.text().startsWith("!0O0105000105010101\r\n!0V0001A2110001000560"));
            waitFor(() -> dialogText().contains(page.getString(R.string.posmain_download_success)), 5000);
        }
    }

    @Test
    public void labelPrintSendsTheItemLabelToTheLabelPrinter() throws Exception {
        try (DeviceListener printer = new DeviceListener(0)) {
            MySettingActivity set = settings();
            ((RadioButton) set.findViewById(R.id.rblabelPrintSet)).setChecked(true);
            ((Spinner) set.findViewById(R.id.splabelPrint)).setSelection(1);
            idle(300);
            ((EditText) set.findViewById(R.id.etIp_label)).setText("127.0.0.1");
            ((EditText) set.findViewById(R.id.etPort_label)).setText("" + printer.port());
            set.findViewById(R.id.btnIpTest_label).performClick();
            idle(300);
            assertTrue(dialogText(), dialogText().contains(set.getString(R.string.Success)));

            set.findViewById(R.id.rblabelPrint).performClick();
            LabelPrintSettingActivity labels = (LabelPrintSettingActivity) start(waitForStart(set, 2000));
            labels.findViewById(R.id.tv_addproduct).performClick();
            BarcodeActivity page = pick((BarcodeActivity) start(waitForStart(labels, 2000)), "饮料", "6901939621608");
            page.findViewById(R.id.tvDownload).performClick();
            waitFor(() -> printer.closedConnections() > 1, 5000);
            String label = printer.text();
            assertTrue(label, label.contains("\"可口可乐330ml\""));
            assertTrue(label, label.contains("\"128\",40,1,180,3,3,\"6901939621608\""));
        }
    }

    @Test
    public void exportedItemsFileIsARealExcelSheetThatImportsBack() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device has its SD card
        MySettingActivity set = settings();
        set.findViewById(R.id.rbBarcode).performClick();
        BarcodeActivity page = pick((BarcodeActivity) start(waitForStart(set, 2000)), "生鲜", "10001");
        pick(page, "生鲜", "2000001");
        page.findViewById(R.id.llExport).performClick();
        File xls = new File(Environment.getExternalStorageDirectory(), "商品信息.xls");
        assertTrue(xls.exists());
        assertEquals(3, page.importExcel(xls.getPath()).size());
    }
}

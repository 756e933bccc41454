/*
 * Robolectric tests of label printing, PLU download to a barcode scale, and the Excel export and
 * import of items, all reached from the settings. setUp adds a weighed item with a 5-digit code to
 * the backend. The helpers walk the screens: settings and scalePage open the pages, pick selects
 * items, setKeys sets the first hot key, and chooseScale registers and ticks a scale at 127.0.0.1.
 * A DeviceListener plays the scale or printer, and the tests assert on the bytes it received.
 */
package com.taltetro.cloud.pos;

import android.app.Dialog;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendServer;

import static backend.DataStore.o;
import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;

/** Label printing, barcode-scale PLU download, Excel export/import of items. */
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
        // start and waitForStart take over the activity that the settings button launched, within
        // 2 s.
        return (MySettingActivity) start(waitForStart(nav, 2000));
    }

    /** opens the item picker from the settings, taps the category and the item */
    private static BarcodeActivity pick(BarcodeActivity page, String category, String code) {
        ViewGroup categories = page.findViewById(R.id.layout_category);
        // Clicks every child whose text equals the category; if none matches, no category is
        // selected.
        for (int i = 0; i < categories.getChildCount(); i++)
            if (((TextView) categories.getChildAt(i)).getText().toString().equals(category))
                categories.getChildAt(i).performClick();
        GridView grid = page.findViewById(R.id.gridViewItemDisplay);
        // Each item view is built with no recycled view. texts gathers its texts, and an item is
        // clicked when they contain the code as a substring.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (texts(grid.getAdapter().getView(i, null, grid)).contains(code))
                grid.performItemClick(null, i, i);
        idle(100);
        return page;
    }

    /**
     * Sets only the first hot key: key_et is filled and the key dialog is confirmed.
     */
    private static void setKeys(BarcodeActivity page, String first) {
        page.findViewById(R.id.llKey).performClick();
        Dialog keys = ShadowDialog.getLatestDialog();
        ((EditText) keys.findViewById(R.id.et_key)).setText(first);
        keys.findViewById(R.id.tv_ok).performClick();
    }

    /** adds the scale at 127.0.0.1 in the scale settings, ticks it and saves */
    private static void chooseScale(BarcodeActivity page) {
        page.findViewById(R.id.llSet).performClick();
        BarcodeSettingActivity scales = (BarcodeSettingActivity) start(waitForStart(page, 2000));
        scales.findViewById(R.id.ll_add).performClick();
        ((EditText) scales.findViewById(R.id.et_barip)).setText("127.0.0.1");
        ((EditText) scales.findViewById(R.id.et_barnum)).setText("1");
        scales.findViewById(R.id.tv_ok).performClick();
        GridView grid = scales.findViewById(R.id.gv_barsetting);
        // Ticks the first row of the grid, the scale just added, before saving.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        scales.findViewById(R.id.ll_save).performClick();
        scales.findViewById(R.id.tvBack).performClick();
    }

    private BarcodeActivity scalePage() {
        MySettingActivity set = settings();
        set.findViewById(R.id.rbBarcode).performClick();
        return (BarcodeActivity) start(waitForStart(set, 2000));
    }

    @Test
    public void pluDownloadWritesTheScaleRecordsToItsPort() throws Exception {
        // The scale's port is fixed at 4001; chooseScale only sets the scale's IP.
        try (DeviceListener scale = new DeviceListener(4001)) {
            BarcodeActivity page = pick(scalePage(), "生鲜", "10001");
            setKeys(page, "1");
            chooseScale(page);
            assertEquals("127.0.0.1", DbSQLite.GetSysParm("BarcodeIP", ""));
            page.findViewById(R.id.tvDownload).performClick();
            // The wait ends when the till closes its connection, so the whole download is in the
            // buffer before it is read.
            waitFor(() -> scale.closedConnections() > 0, 10000);
            assertTrue(scale.text(), scale.text().startsWith("!0O0105000105010101\r\n!0V0001A2110001000560"));
            waitFor(() -> dialogText().contains(page.getString(R.string.posmain_download_success)), 5000);
        }
    }

    @Test
    public void pluRecordCarriesKeyCodeCentPriceAndCodedName() throws Exception {
        server.data().items.add(backend.DataStore.withDefaults("items", o("Id", 8, "ItemCode", "10002",
                "ItemName", "米A1", "CategoryId", 4, "SalePrice", 1.15, "MeasureFlag", "Z")));
        try (DeviceListener scale = new DeviceListener(4001)) {
            // The two chained picks select both weighed items, so the listener receives two
            // records.
            BarcodeActivity page = pick(pick(scalePage(), "生鲜", "10001"), "生鲜", "10002");
            setKeys(page, "7");
            chooseScale(page);
            page.findViewById(R.id.tvDownload).performClick();
            waitFor(() -> scale.closedConnections() > 0, 10000);
            // 米 = GB2312 C3 D7 less A0 each: 35 55; A = 333; 1 = 316 + 1; the records after the first have no CR LF
            assertTrue(scale.text(), scale.text().endsWith("CDE\r\n!0V0008A2110002000115" + "0000000000" + "21"
                    + "00000000000000000000000000000000000000000000000000" + "B" + "3555" + "0333" + "0317" + "CDE"));
        }
    }

    @Test
    public void pluDownloadRefusesWithoutScaleKeyOrFiveDigitCode() throws Exception {
        try (DeviceListener scale = new DeviceListener(4001)) {
            BarcodeActivity page = pick(scalePage(), "生鲜", "10001");
            page.findViewById(R.id.tvDownload).performClick();
            idle(100);
            assertTrue(dialogText().contains("请先选择一个秤"));
            chooseScale(page);
            page.findViewById(R.id.tvDownload).performClick();
            idle(100);
            assertEquals("请先设置热键!", ShadowToast.getTextOfLatestToast());
            pick(page, "生鲜", "2000001");
            setKeys(page, "1");
            page.findViewById(R.id.tvDownload).performClick();
            idle(1000);
            assertEquals("货号必须为5位数,请检查!", ShadowToast.getTextOfLatestToast());
            assertEquals(0, scale.closedConnections());
        }
    }

    @Test
    public void labelPrintSendsTheItemLabelToTheLabelPrinter() throws Exception {
        // Port 0 gives a free port, which is then typed into the label printer settings.
        try (DeviceListener printer = new DeviceListener(0)) {
            MySettingActivity set = settings();
            ((RadioButton) set.findViewById(R.id.rblabelPrintSet)).setChecked(true);
            ((Spinner) set.findViewById(R.id.splabelPrint)).setSelection(1);
            idle(300);
            ((EditText) set.findViewById(R.id.etIp_label)).setText("127.0.0.1");
            ((EditText) set.findViewById(R.id.etPort_label)).setText("" + printer.port());
            // The printer test opens a connection of its own, which is why the label wait below
            // needs more than one closed connection.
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
            // The label must carry the item name and the barcode command with the item's code.
            assertTrue(label, label.contains("\"128\",40,1,180,3,3,\"6901939621608\""));
        }
    }

    @Test
    public void labelPrintNeedsASuccessfulPrinterTestFirst() throws Exception {
        MySettingActivity set = settings();
        ((Spinner) set.findViewById(R.id.splabelPrint)).setSelection(1);
        idle(300);
        int closedPort;
        // Opens and closes a listener only to get a port that nothing listens on, so the printer
        // test fails.
        try (DeviceListener gone = new DeviceListener(0)) {
            closedPort = gone.port();
        }
        ((EditText) set.findViewById(R.id.etIp_label)).setText("127.0.0.1");
        ((EditText) set.findViewById(R.id.etPort_label)).setText("" + closedPort);
        set.findViewById(R.id.btnIpTest_label).performClick();
        idle(300);
        assertTrue(dialogText(), dialogText().contains(set.getString(R.string.Failure)));
        // After a failed test, labelPrintType stays unset and reads as the "" default.
        assertEquals("", DbSQLite.GetSysParm("labelPrintType", ""));

        set.findViewById(R.id.rblabelPrint).performClick();
        LabelPrintSettingActivity labels = (LabelPrintSettingActivity) start(waitForStart(set, 2000));
        labels.findViewById(R.id.tv_addproduct).performClick();
        BarcodeActivity page = pick((BarcodeActivity) start(waitForStart(labels, 2000)), "饮料", "6901939621608");
        page.findViewById(R.id.tvDownload).performClick();
        idle(300);
        // Without a successful printer test, the label page refuses to print and asks for the test
        // first.
        assertTrue(dialogText(), dialogText().contains("请先到标签打印机设置界面测试打印"));
    }

    @Test
    public void exportedItemsFileIsARealExcelSheetThatImportsBack() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device has its SD card
        // Selects the weighed item 10001 and item 2000001 before exporting.
        BarcodeActivity page = pick(pick(scalePage(), "生鲜", "10001"), "生鲜", "2000001");
        page.findViewById(R.id.llExport).performClick();
        File xls = new File(Environment.getExternalStorageDirectory(), "商品信息.xls");
        assertTrue(xls.exists());
        // importExcel reads the exported file back and must return three entries.
        assertEquals(3, page.importExcel(xls.getPath()).size());
    }
}

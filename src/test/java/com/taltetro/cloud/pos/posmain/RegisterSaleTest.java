/*
 * Covers selling from the register: the categories, item grid, bill number and background threads
 * present at startup; scanning with line merging, promotion prices and unknown barcodes; category
 * buttons, grid taps and the index bar; and weighed items through the measure dialog and scale
 * labels. Each test runs against a backend started fresh in setUp. Where local system parameters
 * matter, they are set between login and opening the register.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taltetro.cloud.pos.NavigationActivity;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.util.UploadNotNetDataThread;
import com.taltetro.cloud.pos.util.WifiThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.BackendServer;
import backend.DataStore;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static com.taltetro.cloud.pos.posmain.Register.*;
import static org.junit.Assert.*;

/** Open the register and sell by barcode, by touch and by weight. */
@RunWith(RobolectricTestRunner.class)
public class RegisterSaleTest {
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
     * Checks every live thread in the JVM for an instance of the class, since the register starts
     * these threads without exposing them.
     */
    private static boolean running(Class<?> cls) {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> cls.isInstance(t) && t.isAlive());
    }

    @Test
    public void registerOpensWithCategoriesItemsBillNumberAndBackgroundThreads() throws Exception {
        PosMainActivity pos = openRegister(loginAsCashier());
        String categories = texts(pos.findViewById(R.id.layout_category));
        assertEquals("食品\n饮料\n生鲜\n服务\n", categories);
        assertTrue(texts(pos.findViewById(R.id.recycler_view)).contains("康师傅红烧牛肉面"));
        assertTrue(running(WifiThread.class));
        assertTrue(running(UploadNotNetDataThread.class));
        String today = new SimpleDateFormat("yyMMdd").format(new Date());
        // The bill number is the prefix, today's date, six digits and the first sequence number,
        // 0001.
        assertTrue(pos.getNewBillNo().matches("00101" + today + "\\d{6}0001"));
    }

    @Test
    public void scannedItemsAddLinesWithPricePromotionAndTotals() throws Exception {
        NavigationActivity nav = loginAsCashier();
        // With these settings the second scan of the same barcode raises the first line's quantity
        // to 2 instead of adding a line.
        DbSQLite.SetSysParm("autoAddGoods", "Y");
        DbSQLite.SetSysParm("IsAutoBarcode", "Y");
        PosMainActivity pos = openRegister(nav);
        scan(pos, "6921168509256");
        scan(pos, "6921168509256");
        scan(pos, "6901939621608");
        assertEquals(2, pos.mListSaleFlow.size());
        assertEquals(2.0, pos.mListSaleFlow.get(0).SaleQty, 0);
        SaleFlow coke = pos.mListSaleFlow.get(1);
        assertEquals(3.0, coke.OriginalPrice, 0);
        assertEquals(2.5, coke.SalePrice, 0);
        // 2 × 2.0 + 2.5 = 6.5, using the cola's promotion price and not its 3.0 original price.
        assertEquals("6.5", total(pos));
        scan(pos, "6925303721367");
        // An unknown barcode adds no line and opens a dialog that names the code and offers to add
        // the item.
        waitFor(() -> dialogText().contains("6925303721367"), 5000);
        assertTrue(dialogText(), dialogText().contains("新增"));
        assertEquals(2, pos.mListSaleFlow.size());
    }

    @Test
    public void categoryButtonsItemGridTapAndIndexBar() {
        PosMainActivity pos = openRegister(loginAsCashier());
        tap(byText(pos.findViewById(R.id.layout_category), "饮料"));
        ViewGroup grid = pos.findViewById(R.id.recycler_view);
        idle(300);
        // The category button filters the grid to that category's two items.
        assertEquals(2, pos.mListItemInfo.size());
        assertTrue(names(pos).contains("农夫山泉饮用天然水550ml"));
        for (int i = 0; i < grid.getChildCount(); i++)
            if (texts(grid.getChildAt(i)).contains("可口可乐"))
                tap(grid.getChildAt(i));
        assertEquals(1, pos.mListSaleFlow.size());
        assertEquals("6901939621608", pos.mListSaleFlow.get(0).ItemCode);
        View bar = pos.findViewById(R.id.indexBar);
        // The middle of the 11th of 27 equal slots on the bar, which the comment marks as K. An up
        // event there filters the grid to the item under K.
        float y = bar.getHeight() * 10.5f / 27; // K
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals("可口可乐330ml\n", names(pos));
    }

    private static String names(PosMainActivity pos) {
        StringBuilder sb = new StringBuilder();
        pos.mListItemInfo.forEach(i -> sb.append(i.ItemName).append('\n'));
        return sb.toString();
    }

    @Test
    public void weighedItemOpensMeasureDialogAndScaleLabelIsParsed() throws Exception {
        server.data().items.add(DataStore.withDefaults("items", DataStore.o("Id", 7, "ItemCode", "10001",
                "ItemName", "散装大米", "CategoryId", 4, "SalePrice", 4.9, "MeasureFlag", "Z")));
        NavigationActivity nav = loginAsCashier();
        // Sets the scale-label prefix to 28 for this test, in place of the 22 that
        // RegisterRulesTest relies on by default.
        DbSQLite.SetSysParm("balancecode", "28");
        PosMainActivity pos = openRegister(nav);
        scan(pos, "2000001");
        MeasureDailog measure = shown(MeasureDailog.class);
        assertNotNull(measure);
        ((EditText) measure.findViewById(R.id.tvInputView2)).setText("1.5");
        idle(600);
        tap(measure, R.id.buttonSure);
        SaleFlow line = pos.mListSaleFlow.get(0);
        assertEquals(1.5, line.SaleQty, 0);
        // 14.7 at quantity 1.5 means a unit price of 9.8 for the weighed item found by 2000001.
        assertEquals(14.7, line.SaleMoney, 0.001);
        // With 13m left unchanged, the 13-digit label is read as money: 9.80 / 4.9 = 2.0 kg of
        // item 10001.
        scan(pos, "2810001009805");
        line = pos.mListSaleFlow.get(1);
        assertEquals("10001", line.ItemCode);
        assertEquals(2.0, line.SaleQty, 0.001);
        assertEquals(9.8, line.SaleMoney, 0.001);
    }
}

/*
 * Pins down the register's business rules: bill numbers with their daily sequence, the choice
 * between special price and discount in promotions, the item's minimum price, the sign of return
 * lines, how scale labels are read and a default hot key. Promotions and items are added to the
 * backend's DataStore before login, and system parameters are set in the local database before the
 * register opens, so the register picks them up. Row and keypad steps reuse RegisterEditTest's
 * helpers.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.taltetro.cloud.pos.NavigationActivity;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.BackendServer;

import static backend.DataStore.o;
import static backend.DataStore.withDefaults;
import static com.taltetro.cloud.pos.PosTestSupport.*;
import static com.taltetro.cloud.pos.posmain.Register.*;
import static org.junit.Assert.*;

/** The register's rules: bill numbers, promotion prices, price floors, return signs, scale labels, keys. */
@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest {
    /**
     * Started in setUp and stopped in tearDown, so data added by one test does not reach the next.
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
     * Scans the code and returns the sale price of the last line, which is the line the scan
     * created.
     */
    private static double price(PosMainActivity pos, String code) {
        scan(pos, code);
        return pos.mListSaleFlow.get(pos.mListSaleFlow.size() - 1).SalePrice;
    }

    @Test
    public void billNumbersCountUpWithinADayAndRestartOnANewOne() throws Exception {
        PosMainActivity pos = openRegister(loginAsCashier());
        String today = new SimpleDateFormat("yyMMdd").format(new Date());
        String first = pos.getNewBillNo();
        String second = pos.getNewBillNo();
        // Layout: "00101" (5) plus yyMMdd (6) plus six more digits (RegisterSaleTest checks them
        // as \d{6}) plus a 4-digit sequence from index 17, 21 characters in all.
        assertEquals(21, second.length());
        assertTrue(second.startsWith("00101" + today));
        // Each call takes the next number, so the second call of the day ends in 0002 and becomes
        // LastBillNo.
        assertEquals("0002", second.substring(17));
        assertEquals(second, DbSQLite.GetSysParm("LastBillNo", ""));
        assertNotEquals(first, second);
        // A stored BillDate from another day makes the next number restart the sequence at 0001.
        DbSQLite.SetSysParm("BillDate", "2000-01-01");
        assertEquals("0001", pos.getNewBillNo().substring(17));
    }

    @Test
    public void specialPriceBeatsDiscountAndDiscountNeedsADiscountableItem() throws Exception {
        // Columns: Id, ModeType, ItemId, MemberCategoryId, SpecialPrice, Discount. Mode 20 rows
        // carry a special price and mode 21 rows carry a percentage discount.
        Object[][] promos = {{2, "20", 1, -1, 1.5, 0}, {3, "21", 1, -1, 0, 50}, {4, "21", 5, -1, 0, 80},
                {5, "21", 2, -1, 0, 80}, {6, "20", 6, 0, 12.0, 0}, {7, "20", 3, -2, 2.2, 0}};
        for (Object[] p : promos)
            server.data().promotions.add(o("Id", p[0], "ModeType", p[1], "ItemId", p[2], "MemberCategoryId", p[3],
                    "SpecialPrice", p[4], "Discount", p[5], "BeginDate", "2020-01-01T00:00:00",
                    "EndDate", "2099-12-31T00:00:00", "BeginTime", "0", "EndTime", "0", "Week", 127));
        // The backend item at index 1 is marked not discountable, so its 80% promotion is expected
        // to leave 6920152400015 at 4.5.
        server.data().items.get(1).addProperty("IsDiscount", "N");
        PosMainActivity pos = openRegister(loginAsCashier());
        assertEquals(1.5, price(pos, "6921168509256"), 0);   // special price, not the 50% discount
        // 6.50 × 0.80 = 5.20.
        assertEquals(5.2, price(pos, "6924743915824"), 0.001); // 80% discount
        assertEquals(4.5, price(pos, "6920152400015"), 0);   // not discountable
        // A MemberCategoryId of 0 is expected to keep the 12.0 price from a plain sale, and -2 is
        // expected to apply it, as the next two asserts show.
        assertEquals(15.0, price(pos, "800001"), 0);         // members-only special price
        assertEquals(2.2, price(pos, "6901939621608"), 0);   // non-members-only special price
    }

    @Test
    public void priceBelowTheItemsMinPriceIsRefused() {
        PosMainActivity pos = openRegister(loginAsCashier());
        scan(pos, "6924743915824"); // 6.50, MinPrice 5.00
        RegisterEditTest.detail(pos, 0);
        // 4.9 is under the item's 5.00 minimum, so the price is refused and stays 6.5. The price
        // of exactly 5 that follows is accepted.
        RegisterEditTest.keypad(pos, R.id.etNPrice, "4.9");
        tap(pos.findViewById(R.id.tvSure));
        assertTrue(dialogText().contains("售价不允许低于最低售价"));
        assertEquals(6.5, pos.mListSaleFlow.get(0).SalePrice, 0);
        RegisterEditTest.keypad(pos, R.id.etNPrice, "5");
        tap(pos.findViewById(R.id.tvSure));
        assertEquals(5.0, pos.mListSaleFlow.get(0).SalePrice, 0);
    }

    @Test
    public void returnLinesKeepTheirNegativeSign() {
        PosMainActivity pos = openRegister(loginAsCashier());
        View returnButton = (View) byText(pos.findViewById(R.id.hsLayout), "退货").getParent();
        scan(pos, "6921168509256");
        tap(returnButton);
        // Return mode cannot be entered while the bill has lines, so the line is first removed
        // with minus at quantity 1.
        assertEquals(PosEnumSellWay.SALE, pos.mBillInfo.SaleWay); // not with lines on the bill
        RegisterEditTest.rowButton(pos, 0, R.id.btnDec1);
        tap(returnButton);
        assertEquals(PosEnumSellWay.RETURN, pos.mBillInfo.SaleWay);
        scan(pos, "6921168509256");
        RegisterEditTest.rowButton(pos, 0, R.id.btnAdd1);
        // Plus on a return line moves it away from zero, from -1 to -2, and the money is -2 × 2.0
        // = -4.
        assertEquals(-2.0, pos.mListSaleFlow.get(0).SaleQty, 0);
        assertEquals(-4.0, pos.mListSaleFlow.get(0).SaleMoney, 0);
        assertEquals("-4", total(pos));
        tap(returnButton);
        // Leaving return mode clears the bill as well.
        assertEquals(PosEnumSellWay.SALE, pos.mBillInfo.SaleWay);
        assertEquals(0, pos.mListSaleFlow.size());
    }

    @Test
    public void scaleLabelsCarryWeightOrMoneyAsTheSettingsSay() throws Exception {
        server.data().items.add(withDefaults("items", o("Id", 7, "ItemCode", "10001", "ItemName", "散装大米",
                "CategoryId", 4, "SalePrice", 4.9, "MeasureFlag", "Z")));
        NavigationActivity nav = loginAsCashier();
        // The settings are written after login and before the register opens, so the register
        // reads them.
        DbSQLite.SetSysParm("13m", "N");          // 13 digits: the weight
        DbSQLite.SetSysParm("balancecodeM", "3");
        DbSQLite.SetSysParm("balancecodeW", "3");
        PosMainActivity pos = openRegister(nav);
        scan(pos, "2210001015005");               // default prefix 22, 1.500 kg
        assertEquals(1.5, pos.mListSaleFlow.get(0).SaleQty, 0.001);
        // 1.5 kg × 4.9 = 7.35.
        assertEquals(7.35, pos.mListSaleFlow.get(0).SaleMoney, 0.001);
        scan(pos, "221000119600040005");          // 18 digits: 19.600 money, 4.000 kg
        assertEquals(4.0, pos.mListSaleFlow.get(1).SaleQty, 0.001);
        assertEquals(4.9, pos.mListSaleFlow.get(1).SalePrice, 0.001);
        // The 18-digit label carries both money and weight, and the price is taken as 19.6 / 4.0 =
        // 4.9.
        assertEquals(19.6, pos.mListSaleFlow.get(1).SaleMoney, 0.001);
    }

    @Test
    public void defaultLetterHotKeyDeletesTheLineAndLeavesNoLetter() {
        PosMainActivity pos = openRegister(loginAsCashier());
        scan(pos, "6921168509256");
        scan(pos, "6901939621608");
        // U with no changed hot-key setting removes the last line (the cola), and the letter does
        // not stay in the barcode field.
        key(pos, KeyEvent.KEYCODE_U); // 删除
        assertEquals(1, pos.mListSaleFlow.size());
        assertEquals("6921168509256", pos.mListSaleFlow.get(0).ItemCode);
        assertEquals("", ((TextView) pos.findViewById(R.id.editTextBarcoded)).getText().toString());
    }
}

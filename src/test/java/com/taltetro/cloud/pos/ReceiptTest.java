/*
 * Checks the receipt and the cash drawer against a PrinterListener socket on loopback that keeps
 * every byte the app sends. setUp logs in, points the printer system parameters at the listener's
 * port and scans two items, so every test starts from the same two-line bill of 6.50. payCash
 * settles it with the 20 cash button. The tests read the captured bytes as GB2312 text and look
 * for the bill number, item names, totals, payment lines and PULSE.
 */
package com.taltetro.cloud.pos;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.posmain.PosPaymentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PaySteps.*;
import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The receipt and the cash drawer through the Wi-Fi/IP receipt printer. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {
    /**
     * Every byte here is below 128, so the default-charset String and the GB2312 decoding of
     * received bytes give the same text for contains.
     */
    private static final String PULSE = new String(new byte[]{27, 112, 0, 100, 100});
    private BackendServer server;
    private PrinterListener printer;
    private PosMainActivity pos;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        // Port 0 lets the socket take a free port; port() reads it back for the PrinterPort
        // parameter.
        printer = new PrinterListener(0);
        NavigationActivity nav = loginAsCashier();
        DbSQLite.SetSysParm("UsePrinter", "1");
        DbSQLite.SetSysParm("PrinterIp", "127.0.0.1");
        DbSQLite.SetSysParm("PrinterPort", "" + printer.port());
        // These two barcodes make the bill whose 6.50 total the receipt checks rely on.
        pos = register(nav, "6921168509256", "6920152400015");
    }

    @After
    public void tearDown() throws Exception {
        printer.close();
        server.stop();
    }

    private PosPaymentDialog payCash() {
        PosPaymentDialog pay = settle(pos);
        // Paying 20 against 6.50 leaves the 13.50 change the first test expects.
        click(pay, R.id.btn_rmb_20);
        click(pay, R.id.btnSure);
        return pay;
    }

    @Test
    public void theReceiptOfACommittedBillPrintsOnTheWifiPrinter() {
        PosPaymentDialog pay = payCash();
        assertTrue(waitFor(() -> !pay.isShowing(), 10000));
        // Runs of padding spaces are collapsed to one so the checks do not depend on column
        // widths.
        String text = printer.text().replaceAll(" +", " ");
        assertTrue(text, text.contains("NO:" + pos.mCurrentBillNo));
        assertTrue(text, text.contains("农夫山泉饮用天然水550ml"));
        assertTrue(text, text.contains("康师傅红烧牛肉面"));
        assertTrue(text, text.contains("合计：6.50"));
        assertTrue(text, text.contains("付款 现金 20.00"));
        assertTrue(text, text.contains("找零 现金 13.50"));
        assertTrue(text, text.contains(PULSE));
    }

    @Test
    public void aFailedPrintOffersAReprint() throws Exception {
        // The port is saved before closing, so the print fails now and a new listener can take the
        // same port for the reprint.
        int port = printer.port();
        printer.close();
        PosPaymentDialog pay = payCash();
        assertTrue(waitFor(() -> dialogText().contains("小票打印失败"), 10000));
        String billNo = pos.mCurrentBillNo;
        // The bill is committed despite the failed print: the sale list is already empty.
        assertTrue(pos.mListSaleFlow.isEmpty());
        printer = new PrinterListener(port);
        // The negative button of the failure dialog reprints; the new listener must then receive
        // the same bill number.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(waitFor(() -> !pay.isShowing(), 10000));
        assertTrue(printer.text().contains("NO:" + billNo));
    }

    @Test
    public void theDrawerButtonSendsThePulseThroughTheReceiptPrinter() {
        pos.findViewById(R.id.iv_open_boxcash).performClick();
        assertTrue(waitFor(() -> printer.text().contains(PULSE), 5000));
        // Equality, not containment: the drawer button sends the pulse alone, with no receipt
        // text.
        assertEquals(PULSE, printer.text());
    }

    @Test
    public void deviceDrawersUseTheirOwnDevices() {
        // For each isPosin model value the drawer button is pressed; the test expects a CASHBOX
        // broadcast and no bytes at all on the printer socket.
        for (String model : new String[]{"4", "20"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences("isPosin", Context.MODE_PRIVATE).edit().putString("isPosin", model).commit();
            pos.findViewById(R.id.iv_open_boxcash).performClick();
            idle(600);
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "android.intent.action.CASHBOX".equals(i.getAction())
                && i.getBooleanExtra("cashbox_open", false)));
        assertEquals(0, printer.bytes().length);
    }

    @Test
    public void theTotalsShowTheRoundingAndTheConfiguredColumns() throws Exception {
        // With SmallChangeType 2 the 6.50 bill is rounded to 6.00, a 0.50 cut, so change from 20
        // becomes 14.00; with xp_param 10 the item line starts with its barcode.
        DbSQLite.SetSysParm("SmallChangeType", "2");
        DbSQLite.SetSysParm("xp_param", "10");
        PosPaymentDialog pay = payCash();
        assertTrue(waitFor(() -> !pay.isShowing(), 10000));
        String text = printer.text().replaceAll(" +", " ");
        assertTrue(text, text.contains("6921168509256 农夫山泉"));
        assertTrue(text, text.contains("总数量：2 应付：6.50\n抹零：0.50 合计：6.00"));
        assertTrue(text, text.contains("找零 现金 14.00"));
    }
}

/*
 * Drives the cash settlement flow end to end under Robolectric against a local BackendServer. Each
 * test logs in, scans items onto the register and opens the payment dialog through settle. It then
 * taps or types amounts and checks the dialog's totals and change, the toast or prompt shown, and
 * the rows written to the offline tables NotNetBill, NotNetPayFlows and NotNetSaleFlows. The two
 * barcodes used are priced 2.0 and 4.5, so the full bill is 6.5.
 */
package com.taltetro.cloud.pos;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.posmain.DialogPosGrantCheck;
import com.taltetro.cloud.pos.posmain.PaymentSuccessDialog;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.posmain.PosPayBillDiscountDialog;
import com.taltetro.cloud.pos.posmain.PosPaymentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PaySteps.*;
import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;

/** Settle a bill in cash; change, rounding, bill discount grant, refunds. */
@RunWith(RobolectricTestRunner.class)
public class SettleTest {
    /**
     * setUp starts a new backend for each test and tearDown stops it, freeing its port.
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
     * Reads the change field as the dialog formats it, so a string like "13.5" rather than a
     * number.
     */
    private static String change(PosPaymentDialog pay) {
        return ((TextView) pay.findViewById(R.id.tvChgAmount)).getText().toString();
    }

    @Test
    public void cashWithAQuickAmountGivesChangeAndSavesTheBillOffline() {
        PosMainActivity pos = register(loginAsCashier(), "6921168509256", "6920152400015");
        PosPaymentDialog pay = settle(pos);
        assertEquals(6.5, pay.mTotalNeedPay, 0.001);
        // The quick 20 button pays 20 against 6.5, leaving 20 - 6.5 = 13.5 change.
        click(pay, R.id.btn_rmb_20);
        assertEquals("13.5", change(pay));
        click(pay, R.id.btnSure);
        assertTrue(waitFor(() -> !pay.isShowing(), 10000));
        Dialog done = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PaymentSuccessDialog).findFirst().get();
        assertFalse(((EditText) done.findViewById(R.id.et_scan)).getShowSoftInputOnFocus()); // a scanner types there, not a keyboard
        String billNo = pos.mCurrentBillNo;
        // Checks only the shape of the number: 21 characters, ending in the sequence 0001 for the
        // first bill.
        assertTrue(billNo, billNo.length() == 21 && billNo.endsWith("0001"));
        assertTrue(offline("select BillNo, SaleMoney from NotNetBill").contains("BillNo=" + billNo + " SaleMoney=6.5"));
        String pays = offline("select PaymentCode, PayAmt from NotNetPayFlows where Num='" + billNo + "'");
        // Cash is stored as two CAS rows: the tendered 20, and the change as -13.5, so they sum to
        // the 6.5 sold. The trailing space stops PayAmt=20 from matching a longer amount.
        assertTrue(pays, pays.contains("PaymentCode=CAS PayAmt=20 ") && pays.contains("PaymentCode=CAS PayAmt=-13.5"));
        // One sale-flow row per scanned item, two here.
        assertEquals(2, offline("select * from NotNetSaleFlows where Num='" + billNo + "'").split("\n").length);
        // After saving, both the register's in-memory lines and the SaleFlow table are empty,
        // ready for the next bill.
        assertTrue(pos.mListSaleFlow.isEmpty());
        assertEquals(0, DbSQLite.querySaleFlowsNum());
        type(pos.findViewById(R.id.editTextBarcoded), "6921168509256");
        PosPaymentDialog next = settle(pos);
        // Typing exactly 2 for the single 2.0 item pays without change and closes the dialog. The
        // next bill number then ends in 0002.
        type(next.tvInputView, "2");
        assertTrue(waitFor(() -> !next.isShowing(), 10000));
        assertTrue(pos.mCurrentBillNo, pos.mCurrentBillNo.startsWith("00101") && pos.mCurrentBillNo.endsWith("0002"));
    }

    @Test
    public void billDiscountWithoutTheGrantNeedsASupervisor() {
        // Operator 1002 lacks the bill discount grant; the test waits for its download to finish
        // before selling.
        NavigationActivity nav = (NavigationActivity) login(launch(), TENANT, "1002", "654321");
        waitFor(() -> !nav.mDownloading, 20000);
        PosPaymentDialog pay = settle(register(nav, "6921168509256", "6920152400015"));
        click(pay, R.id.btnBillDiscount);
        PosPayBillDiscountDialog discount = shown(PosPayBillDiscountDialog.class);
        // Keys 9 then 0 enter 90, a 90 percent rate, so 6.5 * 0.9 = 5.85 once granted.
        click(discount, R.id.buttonNum9);
        click(discount, R.id.buttonNum0);
        click(discount, R.id.buttonSure);
        // Without the grant the total stays at 6.5 and a prompt reports the missing permission.
        assertEquals(6.5, pay.mTotalNeedPay, 0.001);
        assertTrue(dialogText().contains("您没有整单折扣权限"));
        // The negative button of that prompt opens the grant dialog, where operator 9001
        // authorises the discount.
        answer(DialogInterface.BUTTON_NEGATIVE);
        DialogPosGrantCheck grant = shown(DialogPosGrantCheck.class);
        ((TextView) grant.findViewById(R.id.etOperator)).setText("9001");
        ((TextView) grant.findViewById(R.id.etPassword)).setText("888888");
        click(grant, R.id.buttonGrant);
        waitFor(() -> pay.mTotalNeedPay < 6.5, 5000);
        assertEquals(5.85, pay.mTotalNeedPay, 0.001);
    }

    @Test
    public void aDiscountedBillIsRoundedDownToTheJiaoAsTheSysParmSays() throws Exception {
        NavigationActivity nav = loginAsCashier();
        // Set before the register opens, so the settlement reads SmallChangeType 1, which rounds
        // the amount due down to the jiao.
        DbSQLite.SetSysParm("SmallChangeType", "1");
        PosMainActivity pos = register(nav, "6921168509256", "6920152400015");
        PosPaymentDialog pay = settle(pos);
        click(pay, R.id.btnBillDiscount);
        PosPayBillDiscountDialog discount = shown(PosPayBillDiscountDialog.class);
        click(discount, R.id.buttonNum9);
        click(discount, R.id.buttonNum0);
        click(discount, R.id.buttonSure);
        // 6.5 * 0.9 = 5.85, rounded down to 5.8.
        assertEquals(5.8, pay.mTotalNeedPay, 0.001);
        type(pay.tvInputView, "10");
        assertTrue(waitFor(() -> !pay.isShowing(), 10000));
        String pays = offline("select PaymentCode, PayFlag, PayAmt from NotNetPayFlows where Num='" + pos.mCurrentBillNo + "'");
        // The 0.05 dropped by rounding is booked as an ODD row with PayFlag 1. Change from 10 is
        // 10 - 5.8 = 4.2, stored as CAS with PayFlag 2 and a negative amount.
        assertTrue(pays, pays.contains("PaymentCode=ODD PayFlag=1 PayAmt=0.05") && pays.contains("PaymentCode=CAS PayFlag=2 PayAmt=-4.2"));
    }

    @Test
    public void changeAboveTheMaximumIsRefusedUnlessChangeIsGiven() throws Exception {
        NavigationActivity nav = loginAsCashier();
        DbSQLite.SetSysParm("IsGiveChange", "N");
        PosMainActivity pos = register(nav, "6921168509256");
        PosPaymentDialog pay = settle(pos);
        // Paying 200 for the 2.0 item would leave 198 change, above the 100.0 limit named in the
        // toast. The dialog therefore stays open and no payment row is added.
        type(pay.tvInputView, "200");
        assertTrue(pay.isShowing());
        assertEquals("找零金额不能超过100.0元", ShadowToast.getTextOfLatestToast());
        assertTrue(pos.mListPayFlow.isEmpty());
    }

    @Test
    public void aReturnIsPaidBackWithNegativeAmounts() {
        PosMainActivity pos = register(loginAsCashier());
        // tap looks for the return button by its text in the screen's view tree and reports
        // whether it clicked it.
        assertTrue(tap(pos.getWindow().getDecorView(), "退货"));
        type(pos.findViewById(R.id.editTextBarcoded), "6920152400015");
        PosPaymentDialog pay = settle(pos);
        // The dialog shows the return as a positive 4.5, while the saved bill carries SaleWay 1
        // and -4.5 in both SaleMoney and the payment row.
        assertEquals(4.5, pay.mTotalNeedPay, 0.001);
        type(pay.tvInputView, "4.5");
        assertTrue(waitFor(() -> !pay.isShowing(), 10000));
        String no = pos.mCurrentBillNo;
        assertTrue(offline("select SaleWay, SaleMoney from NotNetBill where BillNo='" + no + "'").contains("SaleWay=1 SaleMoney=-4.5"));
        assertTrue(offline("select PayAmt from NotNetPayFlows where Num='" + no + "'").contains("PayAmt=-4.5"));
    }
}

/*
 * Robolectric tests of scan-code payment. setUp starts the backend and a PayGateServer, logs in as
 * cashier and points the pay-server system parameters at the gate's port. It then rings up two
 * items, opens settlement and taps btnBankCard, which opens MorePaymenDialog. Each test picks a
 * scan payment, types a code into WxPayDialog, and checks that NotNetPayFlows gains a row only
 * after the gate or backend reports that code paid. Two tests then return the whole bill, so the
 * refund must reach the backend as a second bill.
 */
package com.taltetro.cloud.pos;

import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;

import com.taltetro.cloud.pos.alipay.AliPayWaitDialog;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.posmain.MorePaymenDialog;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.posmain.PosPaymentDialog;
import com.taltetro.cloud.pos.posmain.Register;
import com.taltetro.cloud.pos.posmain.ReturnByBillDialog;
import com.taltetro.cloud.pos.weixin.WxPayDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;
import paygate.PayGateServer;

import static backend.DataStore.objects;
import static com.taltetro.cloud.pos.PaySteps.*;
import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;

/** Scan-code payment through the pay servers; a payment is paid only when the customer confirms. */
@RunWith(RobolectricTestRunner.class)
public class ScanPayTest {
    /**
     * An 18-digit payment code; the Alipay test swaps its first two digits for "28".
     */
    private static final String CODE = "134567890123456789";
    private BackendServer server;
    private PayGateServer gate;
    private PosMainActivity pos;
    private PosPaymentDialog pay;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        // Gives every sound an empty media description, so the tip sound the pay alerts play can
        // be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo()); // the pay alerts' tip sound
        gate = PayGateServer.start(0);
        NavigationActivity nav = loginAsCashier();
        DbSQLite.SetSysParm("WxPayServer", "127.0.0.1:" + gate.getPort());
        DbSQLite.SetSysParm("SxPayServer", "http://127.0.0.1:" + gate.getPort());
        DbSQLite.SetSysParm("wx_sub_mch_id", "1900000109");
        DbSQLite.SetSysParm("SissPayCode", "SX0001");
        pos = register(nav, "6921168509256", "6920152400015");
        // Opens the payment dialog for the two items; the tests expect 6.5 as the amount paid.
        pay = settle(pos);
        click(pay, R.id.btnBankCard);
    }

    @After
    public void tearDown() {
        gate.stop();
        server.stop();
    }

    private String pays() {
        // Reads the offline payment rows of the bill being settled, in the field=value form that
        // the assertions match.
        return offline("select PaymentCode, PayAmt, PayCardNo from NotNetPayFlows where Num='" + pos.mCurrentBillNo + "'");
    }

    /** returns the uploaded bill whole by bill; the return bill must reach the backend */
    private void returnWholeBill() {
        // The bill must be uploaded first, or the return-by-bill list would not find it.
        assertTrue(waitFor(() -> !pos.checkHasDataToUpload(), 10000)); // the bill is uploaded
        Register.moreFunc(pos, "查销售单");
        ReturnByBillDialog byBill = shown(ReturnByBillDialog.class);
        // Two lines, one for each item rung up in setUp.
        waitFor(() -> ((ListView) byBill.findViewById(R.id.lvFlow)).getAdapter().getCount() == 2, 5000);
        click(byBill, R.id.tvAllReturn);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Two bills on the backend: the sale and its return.
        assertTrue(dialogText(), waitFor(() -> server.data().bills.size() == 2, 10000));
    }

    @Test
    public void aWechatCodeTheCustomerConfirmsPaysTheBill() {
        // Marked paid before scanning, so the first query already finds the customer's
        // confirmation.
        gate.setPaid(CODE);
        click(shown(MorePaymenDialog.class), R.id.btnWxpay);
        type(shown(WxPayDialog.class).findViewById(R.id.etFlow), CODE);
        assertTrue(waitFor(() -> !pay.isShowing(), 10000));
        String tradeNo = DbSQLite.GetSysParm("WxPayTradeNo", "");
        assertEquals("SUCCESS", gate.state(tradeNo));
        // The card number is the trade number followed by the gate's suffix "-42000".
        assertTrue(pays(), pays().contains("PaymentCode=WX PayAmt=6.5 PayCardNo=" + tradeNo + "-42000"));
    }

    @Test
    public void anUnconfirmedWechatPaymentIsReversedWhenTheCashierCancels() {
        // Nothing is marked paid, so the wait dialog stays up until its cancel button is shown.
        click(shown(MorePaymenDialog.class), R.id.btnWxpay);
        type(shown(WxPayDialog.class).findViewById(R.id.etFlow), CODE);
        AliPayWaitDialog wait = shown(AliPayWaitDialog.class);
        assertTrue(waitFor(() -> wait.findViewById(R.id.btnCancelPay).isShown(), 5000));
        click(wait, R.id.btnCancelPay);
        assertTrue(waitFor(() -> dialogText().contains("交易已关闭"), 5000));
        // Cancelling revokes the unconfirmed trade on the gate, and no payment row is added.
        assertEquals("REVOKED", gate.state(DbSQLite.GetSysParm("WxPayTradeNo", "")));
        assertTrue(pay.isShowing());
        assertTrue(pos.mListPayFlow.isEmpty());
    }

    @Test
    public void anSxPayCodeIsPaidOnceTheCustomerConfirmsAndTheCashierRetries() {
        GridView grid = shown(MorePaymenDialog.class).findViewById(R.id.gvPayment);
        // Picks the payment whose Code is "SXP" from the grid by clicking it.
        for (int i = 0; i < grid.getCount(); i++)
            if ("SXP".equals(((Payment) grid.getItemAtPosition(i)).Code))
                grid.performItemClick(null, i, i);
        idle(600);
        type(shown(WxPayDialog.class).findViewById(R.id.etFlow), CODE);
        assertTrue(waitFor(() -> dialogText().contains("等待用户付款"), 5000));
        // While the code is unpaid, no payment flow is recorded.
        assertTrue(pos.mListPayFlow.isEmpty());
        gate.setPaid(CODE);
        // After the gate marks the code paid, the positive button retries the query and completes
        // the payment.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> !pay.isShowing(), 10000));
        // The stored payment code is SXP_WX.
        assertTrue(pays(), pays().contains("PaymentCode=SXP_WX PayAmt=6.5 PayCardNo=00000000T001"));
        returnWholeBill(); // the trade is refunded through the pay server
    }

    @Test
    public void anAlipayCodeIsPaidThroughThePlatformOnlyOnceTheCustomerConfirms() {
        // The code keeps the rest of CODE and starts with "28".
        String code = "28" + CODE.substring(2);
        click(shown(MorePaymenDialog.class), R.id.btnAlipay);
        WxPayDialog scan = shown(WxPayDialog.class);
        type(scan.findViewById(R.id.etFlow), code);
        // The first scan is unpaid and records nothing; after the backend marks the code paid, the
        // same code is scanned again.
        assertTrue(waitFor(() -> dialogText().contains("支付未完成"), 5000));
        assertTrue(pos.mListPayFlow.isEmpty());
        server.setAlipayPaid(code);
        type(scan.findViewById(R.id.etFlow), code);
        assertTrue(waitFor(() -> !pay.isShowing(), 10000));
        assertTrue(pays(), pays().contains("PaymentCode=ZFB PayAmt=6.5 PayCardNo=" + DbSQLite.GetSysParm("AliPayTradeNo", "") + "-2088"));
        returnWholeBill(); // the paid trade is refunded through the platform
        // The return bill carries the payment negated: -6.5.
        assertEquals("-6.5", objects(server.data().bills.get(1), "PayFlows").get(0).get("PayAmt").getAsString());
    }
}

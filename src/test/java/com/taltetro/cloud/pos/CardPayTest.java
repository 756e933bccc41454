/*
 * Robolectric tests of the card payments: bank card by voucher, by a terminal app, or by a bound
 * bank service, plus value card and score. Each test starts a fresh backend, logs in as cashier,
 * rings up two barcodes and opens the payment dialog, so every test begins with the same bill.
 * memberCard drives the dialogs up to the password, committed confirms the bill and fetches it
 * from the backend, and payFlow picks one payment line out of it. Results are checked in the
 * till's lists, its offline table or the backend's data.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.posmain.MorePaymenDialog;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.posmain.PosPayBankCardDialog;
import com.taltetro.cloud.pos.posmain.PosPaymentDialog;
import com.taltetro.cloud.pos.posmain.ValueCardPayDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;
import backend.DataStore;

import static com.taltetro.cloud.pos.PaySteps.*;
import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Bank card (by voucher or a terminal app), value card and score. */
@RunWith(RobolectricTestRunner.class)
public class CardPayTest {
    /**
     * Started before and stopped after each test, so the member balances and scores each test
     * checks start from the backend's defaults.
     */
    private BackendServer server;
    private PosMainActivity pos;
    private PosPaymentDialog pay;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        // Later asserts assume these two items come to 6.50: the bank card dialog shows "6.50",
        // and the terminal app is asked for 650.
        pos = register(loginAsCashier(), "6921168509256", "6920152400015");
        pay = settle(pos);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The bank card button opens the more-payments dialog, and button picks value card or score in
     * it. The member lookup must finish before the password is typed. The dialog is returned
     * unconfirmed so each test chooses when to press tvSure.
     */
    private ValueCardPayDialog memberCard(int button, String member, String password) {
        click(pay, R.id.btnBankCard);
        click(shown(MorePaymenDialog.class), button);
        ValueCardPayDialog card = shown(ValueCardPayDialog.class);
        ((TextView) card.findViewById(R.id.etMember)).setText(member);
        click(card, R.id.tvSearch);
        // Waits up to 5 s for the lookup to set a non-zero MemberId. The result is not asserted,
        // so a failed lookup shows up only in the test's later asserts.
        waitFor(() -> pos.mBillInfo.MemberInfo.MemberId != 0, 5000);
        idle(300);
        ((TextView) card.findViewById(R.id.etPsaaword)).setText(password);
        return card;
    }

    /**
     * Confirms the bill and asserts the dialog closes within 10 s. It then takes the newest bill
     * posted to the backend and checks that its BillNo is the till's current bill.
     */
    private JsonObject committed() {
        click(pay, R.id.btnSure);
        assertTrue(waitFor(() -> !pay.isShowing(), 10000));
        // The newest bill is assumed to be last in the list; with no bill posted, get(-1) throws.
        JsonObject bill = server.data().bills.get(server.data().bills.size() - 1);
        assertEquals(pos.mCurrentBillNo, DataStore.s(bill, "BillNo"));
        return bill;
    }

    /**
     * Returns the first payment line with that PaymentId, or null; the tests look up 6 for value
     * card and 8 for score.
     */
    private static JsonObject payFlow(JsonObject bill, long paymentId) {
        for (JsonObject p : DataStore.objects(bill, "PayFlows"))
            if (DataStore.l(p, "PaymentId") == paymentId)
                return p;
        return null;
    }

    @Test
    public void aBankCardPaidOnAnExternalTerminalIsRecordedWithItsVoucher() {
        // No "isPosin" preference is set here, so the button opens the voucher dialog with the
        // amount due filled in.
        click(pay, R.id.tv_pay1);
        PosPayBankCardDialog card = shown(PosPayBankCardDialog.class);
        assertEquals("6.50", ((TextView) card.findViewById(R.id.etAmount)).getText().toString());
        ((TextView) card.findViewById(R.id.etVoucherNo)).setText("000123");
        click(card, R.id.buttonOk);
        click(pay, R.id.btnSure);
        assertTrue(waitFor(() -> !pay.isShowing(), 10000));
        // The payment is read back from the local NotNetPayFlows table by bill number, not from
        // the backend; 6.50 is stored as 6.5.
        String pays = offline("select PaymentCode, PayAmt, PayCardNo from NotNetPayFlows where Num='" + pos.mCurrentBillNo + "'");
        assertTrue(pays, pays.contains("PaymentCode=CRD PayAmt=6.5 PayCardNo=000123"));
    }

    @Test
    public void aTerminalAppIsCalledByIntentAndItsResultIsRecorded() {
        // With "isPosin" set to "15", the same button starts the terminal app by intent instead of
        // the voucher dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("isPosin", Context.MODE_PRIVATE).edit().putString("isPosin", "15").commit();
        click(pay, R.id.tv_pay1);
        ShadowActivity.IntentForResult call = shadowOf(pos).getNextStartedActivityForResult();
        assertEquals("com.jl.pay", call.intent.getAction());
        assertEquals(5916, call.requestCode);
        // The amount goes to the app in cents: 6.50 becomes 650.
        assertEquals(650, call.intent.getIntExtra("amount", 0));
        // Plays the app's successful reply back to the activity; the till turns the reply into a
        // CRD pay line whose card number is the voucher with a "JL" prefix.
        shadowOf(pos).receiveResult(call.intent, Activity.RESULT_OK, new Intent()
                .putExtra("payway", 1).putExtra("amount", 650).putExtra("voucherno", "000456").putExtra("pan", "622202"));
        idle(300);
        PayFlow flow = pos.mListPayFlow.get(0);
        assertEquals("CRD", flow.PaymentCode);
        assertEquals(6.5, flow.PayAmt, 0.001);
        assertEquals("JL000456", flow.PayCardNo);
    }

    @Test
    public void thePaxBankServiceIsBoundAndAMissingBankAppIsReported() {
        // With "10", the button binds a service instead. No bank app is installed under
        // Robolectric, so the message appears, a connection stays bound and no pay line is added.
        RuntimeEnvironment.getApplication().getSharedPreferences("isPosin", Context.MODE_PRIVATE).edit().putString("isPosin", "10").commit();
        click(pay, R.id.tv_pay1);
        assertTrue(waitFor(() -> dialogText().contains("请先安装银行卡应用"), 5000));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertTrue(pos.mListPayFlow.isEmpty());
    }

    @Test
    public void aValueCardPaysFromTheMembersBalanceOnTheServer() {
        ValueCardPayDialog card = memberCard(R.id.btnMemberCard, "880001", "123456");
        // Member 880001 starts with a balance of 350.0 in the backend data.
        assertEquals("350.0", ((TextView) card.findViewById(R.id.tvValue)).getText().toString());
        // The amount due is read before paying, so the checks below compare against that amount.
        double due = pay.mTotalNeedPay;
        click(card, R.id.tvSure);
        assertTrue(waitFor(() -> !pos.mListPayFlow.isEmpty(), 5000));
        JsonObject bill = committed();
        assertEquals(due, DataStore.d(payFlow(bill, 6), "PayAmt"), 0.001);
        // The backend balance drops by exactly the amount due: 6.50 due leaves 350 − 6.5 = 343.5.
        assertEquals(350 - due, DataStore.d(server.data().memberByCode("880001"), "Balance"), 0.001);
    }

    @Test
    public void aBalanceTooSmallIsRefused() {
        // Member 880002's balance is too small. The refusal is asserted without waiting and no pay
        // line is added.
        ValueCardPayDialog card = memberCard(R.id.btnMemberCard, "880002", "");
        click(card, R.id.tvSure);
        assertTrue(dialogText().contains("储值卡余额不足"));
        assertTrue(pos.mListPayFlow.isEmpty());
    }

    @Test
    public void scorePaysTheBillAndTheServerTakesTheScore() {
        ValueCardPayDialog card = memberCard(R.id.btnScore, "880001", "123456");
        int score = Integer.parseInt(((TextView) card.findViewById(R.id.tvPayScore)).getText().toString());
        // The score asked for is the due amount rounded up to whole units, times 100: 6.50 → 7 →
        // 700.
        assertEquals((int) Math.ceil(pay.mTotalNeedPay) * 100, score);
        click(card, R.id.tvSure);
        assertTrue(waitFor(() -> !pos.mListPayFlow.isEmpty(), 5000));
        JsonObject bill = committed();
        assertEquals(score, DataStore.i(payFlow(bill, 8), "PayScore"));
        // Remaining score = starting 800 − score paid + the score the bill earns (_Score): with
        // 700 paid, 100 + _Score.
        assertEquals(800 - score + DataStore.i(bill, "_Score"), DataStore.i(server.data().memberByCode("880001"), "RemainScore"));
    }

    @Test
    public void aWrongPayPasswordIsRefusedByTheServer() {
        ValueCardPayDialog card = memberCard(R.id.btnMemberCard, "880001", "000000");
        click(card, R.id.tvSure);
        // Password 000000 reaches the server, which rejects it with a message; the till adds no
        // pay line.
        assertTrue(waitFor(() -> dialogText().contains("会员支付密码错误"), 5000));
        assertTrue(pos.mListPayFlow.isEmpty());
    }
}

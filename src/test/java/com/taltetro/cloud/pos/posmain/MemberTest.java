/*
 * Exercises the register's member dialog against the test backend. Covered are look-up, attaching
 * and detaching members with the price changes that follow, and recharges in cash and by bank card
 * with their printed slip and local charge flow. Buying and consuming times cards, score changes,
 * registration and payment passwords are covered too, along with the refusals for unknown cards,
 * closed saving, negative scores and bad phone numbers. Each test opens the register as cashier,
 * drives dialogs by clicking views and waiting, then compares what they show with the backend's
 * member records and the app's SQLite tables.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.NavigationActivity;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.posmain.model.CardItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;

/** Members from the register's member dialog, with the stand-in's member endpoints. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land") // a POS screen
public class MemberTest {
    private BackendServer server;
    private PosMainActivity pos;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        pos = openRegister(loginAsCashier());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void scan(String code) {
        ((TextView) pos.findViewById(R.id.editTextBarcoded)).setText(code);
        pos.findViewById(R.id.ivSearch).performClick();
        idle(600);
    }

    /** the member dialog as the register opens it, with a member looked up */
    private PosMainMemberDialog member(String code) {
        pos.findViewById(R.id.tvChooseMember).performClick();
        idle(600);
        PosMainMemberDialog d = shown(PosMainMemberDialog.class);
        search(d, code);
        return d;
    }

    private static void search(Dialog d, String code) {
        ((TextView) d.findViewById(R.id.etMemberSearchBox)).setText(code);
        click(d, R.id.tvSearch, 1500);
    }

    private static void click(Dialog d, int id, long wait) {
        d.findViewById(id).performClick();
        idle(wait);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static <T extends Dialog> T shown(Class<T> cls) {
        // Walks the shown dialogs from newest to oldest and returns the first of the class still
        // showing, or null when none is, so a dismissed dialog is never returned.
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--)
            if (cls.isInstance(all.get(i)) && all.get(i).isShowing())
                return cls.cast(all.get(i));
        return null;
    }

    private SaleFlow line(int row) {
        // Reads the register's sale line list directly; row 0 is the first scanned item.
        return pos.mListSaleFlow.get(row);
    }

    private JsonObject standIn(String code) {
        // The backend's record for a member code, read after an action to see what the app sent.
        return server.data().memberByCode(code);
    }

    /** the recharge dialog full screen, the amount (and bonus) typed as the cashier taps them */
    private static RechargeDialog recharge(PosMainMemberDialog d, int amountButton, String bonus) {
        click(d, R.id.btnRecharge, 1000);
        RechargeDialog r = shown(RechargeDialog.class);
        r.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        idle(100);
        // The bonus field takes focus first. Each '2' presses buttonNum2 and every other character
        // buttonNum0, so "20" types 2 then 0 and an empty string types nothing.
        r.findViewById(R.id.tvInputView2).requestFocus();
        for (char c : bonus.toCharArray())
            r.findViewById(c == '2' ? R.id.buttonNum2 : R.id.buttonNum0).performClick();
        // Focus returns to the amount field before the preset amount button is pressed, so the
        // amount lands there and not in the bonus.
        r.findViewById(R.id.tvInputView).requestFocus();
        click(r, amountButton, 600);
        return r;
    }

    private static List<String[]> rows(String db, String sql) {
        // Opens the app's database file read-only and returns every row with each column read as a
        // string, so numbers come back as text such as "100".
        SQLiteDatabase sq = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = sq.rawQuery(sql, null);
        List<String[]> out = new java.util.ArrayList<>();
        while (c.moveToNext()) {
            String[] row = new String[c.getColumnCount()];
            for (int i = 0; i < row.length; i++)
                row[i] = c.getString(i);
            out.add(row);
        }
        c.close();
        sq.close();
        return out;
    }

    // ---------------------------------------------------------------- look-up and attach

    @Test
    public void memberFoundByPhoneIsAttachedWithItsDiscountAndDetachedAgain() {
        scan("6921168509256");
        // The phone number finds the member whose code is shown later as 880001, with a balance of
        // 350.0.
        PosMainMemberDialog d = member("13800138000");
        assertEquals("陈晓明", text(d, R.id.tvName));
        assertEquals("350.0", text(d, R.id.tvValue));
        click(d, R.id.btnUse, 600);
        assertFalse(d.isShowing());
        assertEquals(1.9, line(0).SalePrice, 1e-9); // 金卡 scheme D, 95%
        assertTrue(((TextView) pos.findViewById(R.id.tvChooseMember)).getText().toString().contains("陈晓明"));

        pos.findViewById(R.id.tvChooseMember).performClick();
        idle(600);
        d = shown(PosMainMemberDialog.class);
        assertEquals("880001", text(d, R.id.tvCode));
        click(d, R.id.btnUse, 600);
        assertEquals(0, pos.mBillInfo.MemberInfo.MemberId);
        assertEquals(2.0, line(0).SalePrice, 1e-9);
        assertEquals(PosEnumDiscountType.None, line(0).DiscountType);
    }

    // ---------------------------------------------------------------- recharge

    @Test
    public void cashRechargeRaisesTheBalancePrintsTheSlipAndKeepsTheFlow() throws Exception {
        // Bound to loopback on any free port with a backlog of 5. The listener appends every
        // connection's bytes to printed until close makes accept throw, which ends the loop.
        ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread listener = new Thread(() -> {
            try {
                while (true)
                    try (Socket s = printer.accept()) {
                        s.getInputStream().transferTo(printed);
                    }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so the blocked accept cannot keep the JVM alive.
        listener.setDaemon(true);
        listener.start();
        // Printing is switched on and pointed at the socket before the recharge, so the slip sent
        // after the recharge reaches it.
        DbSQLite.SetSysParm("UsePrinter", "1");
        DbSQLite.SetSysParm("PrinterIp", "127.0.0.1");
        DbSQLite.SetSysParm("PrinterPort", "" + printer.getLocalPort());

        PosMainMemberDialog d = member("880001");
        RechargeDialog r = recharge(d, R.id.tv100, "");
        // Paying the 100 in cash closes the recharge dialog and raises the balance from 350.0 to
        // 450.0, in the backend and in the member dialog.
        click(r, R.id.rlCash, 2500);
        assertFalse(r.isShowing());
        assertEquals(450.0, standIn("880001").get("Balance").getAsDouble(), 1e-9);
        assertEquals("450.0", text(d, R.id.tvValue));
        // The slip arrives on the listener thread, so the test waits up to 3000 ms for 1001 to
        // appear in the bytes before decoding them as GBK.
        waitFor(() -> printed.toString().contains("1001"), 3000);
        String slip = new String(printed.toByteArray(), "GBK");
        assertTrue(slip, slip.contains("会员号：880001") && slip.contains("充值金额：100.0") && slip.contains("卡内余额：450.0"));
        List<String[]> flows = rows("ncloudpos.db", "select PaymentCode, PayAmt from t_rm_charge_flow");
        assertEquals(1, flows.size());
        assertArrayEquals(new String[]{"CAS", "100"}, flows.get(0));
        printer.close();
    }

    // ---------------------------------------------------------------- times cards

    @Test
    public void timesCardIsListedBoughtAndConsumedAsAZeroPriceLine() throws Exception {
        // Barcode 800001 adds the line a times card can later cover.
        scan("800001");
        PosMainMemberDialog d = member("880001");
        click(d, R.id.bt_checkcard, 1000);
        MemberCardActivity cards = shown(MemberCardActivity.class);
        cards.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        idle(100);
        // The card list shows the member's one card: 10 uses in total, 8 usable.
        assertTrue(texts(cards.getWindow().getDecorView()).contains("美式咖啡10次卡\n现磨美式咖啡\n总次数\n10\n可用次数\n8"));

        // Opens purchase, adds one of the first listed card and pays; the backend then holds two
        // times cards for member 501 and the grid lists both.
        click(cards, R.id.card_purchase, 1500);
        ((GridView) cards.findViewById(R.id.gv_cardinfo)).getChildAt(0).findViewById(R.id.tv_cardNum_add).performClick();
        click(cards, R.id.tv_card_qian, 600);
        click(cards, R.id.tvPay, 2500);
        long held = server.data().memberTimesCards.stream()
                .filter(c -> c.get("MemberId").getAsLong() == 501).count();
        assertEquals(2, held);
        assertEquals(2, ((GridView) cards.findViewById(R.id.gv_cardinfo)).getAdapter().getCount());

        ShadowDialog.getLatestDialog().dismiss(); // "购买成功"
        click(cards, R.id.card_consume, 1000);
        assertEquals(PosEnumDiscountType.MemberCard, line(0).DiscountType);
        assertEquals(0.0, pos.mBillInfo.SaleMoney, 1e-9);
        CardItem used = DbSQLite.queryCardItemByCardID(line(0).cardID);
        assertEquals("9", used.usableNum); // the new card, the fullest, gives one
    }

    // ---------------------------------------------------------------- registration, score, password

    @Test
    public void registeredMemberScoreAndPasswordChangesShowOnTheNextLookUp() {
        PosMainMemberDialog d = member("880001");
        // Taking 300 leaves 500, so the member started with 800 points.
        click(d, R.id.btnChangeScore, 600);
        ChanScoreDialog score = shown(ChanScoreDialog.class);
        ((TextView) score.findViewById(R.id.etScoreNum)).setText("-300");
        click(score, R.id.tvSure, 2000);
        assertEquals(500, standIn("880001").get("RemainScore").getAsInt());
        assertEquals("500", text(d, R.id.tvmScore));

        // Registration in the same dialog: position 1 in the category picker is saved as
        // CategoryId 2, and the dialog then shows the new member.
        click(d, R.id.btnNewMember, 600);
        ((TextView) d.findViewById(R.id.etNName)).setText("王小二");
        ((TextView) d.findViewById(R.id.etNCode)).setText("880009");
        ((TextView) d.findViewById(R.id.etNPhone)).setText("13700137000");
        click(d, R.id.etNType, 600);
        ((ListView) shown(PosMainMemberCategoryDialog.class).findViewById(R.id.listCategory)).performItemClick(null, 1, 1);
        click(d, R.id.btnSave, 2500);
        assertEquals(2, standIn("880009").get("CategoryId").getAsLong());
        assertEquals("王小二", text(d, R.id.tvName));
        assertEquals("金卡会员", text(d, R.id.tvType));

        // Member 880002 has no payment password, so recharge first asks to set one; button1 is
        // that prompt's positive button.
        search(d, "880002");
        click(d, R.id.btnRecharge, 1000);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // set a password now
        idle(600);
        ChangePasswordDialog pwd = shown(ChangePasswordDialog.class);
        ((TextView) pwd.findViewById(R.id.etNewPassword)).setText("246810");
        ((TextView) pwd.findViewById(R.id.etNewPasswordConfirm)).setText("246810");
        click(pwd, R.id.tvSure, 2000);
        assertEquals("246810", standIn("880002").get("PayPassword").getAsString());
        // Dismissing the recharge dialog and searching again reloads the member, so the second
        // recharge press sees the saved password and opens the recharge dialog at once.
        shown(RechargeDialog.class).dismiss();
        search(d, "880002");
        click(d, R.id.btnRecharge, 1000);
        assertNotNull(shown(RechargeDialog.class)); // no "set a password?" any more
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void schemePMemberGetsTheVipPriceOnlyWhereItIsSetAlsoOnLinesScannedLater() {
        // Two lines are scanned before attaching 880002 and one after, and all are priced alike:
        // 1.8 and 4.0 from VIP prices, 6.5 unchanged, total 1.8 + 6.5 + 4.0 = 12.3.
        scan("6921168509256");
        scan("6924743915824");
        click(member("880002"), R.id.btnUse, 600);
        scan("6920152400015");
        assertEquals(1.8, line(0).SalePrice, 1e-9);
        assertEquals(6.5, line(1).SalePrice, 1e-9); // no VipPrice
        assertEquals(4.0, line(2).SalePrice, 1e-9);
        assertEquals(12.3, pos.mBillInfo.SaleMoney, 1e-9);
    }

    @Test
    public void unknownCardShowsTheStandInsMessageAndAttachesNothing() {
        scan("6921168509256");
        // Code 999999 is unknown, so the backend's message shows and no member is loaded.
        PosMainMemberDialog d = member("999999");
        assertTrue(dialogText(), dialogText().contains("会员不存在"));
        ShadowDialog.getLatestDialog().dismiss();
        click(d, R.id.btnUse, 600);
        assertTrue(d.isShowing());
        assertEquals(0, pos.mBillInfo.MemberInfo.MemberId);
        assertEquals(2.0, line(0).SalePrice, 1e-9);
    }

    @Test
    public void detachingGivesTheTimesCardUseBack() throws Exception {
        scan("800001");
        click(member("880001"), R.id.btnUse, 600);
        assertEquals(PosEnumDiscountType.MemberCard, line(0).DiscountType);
        assertEquals("7", DbSQLite.queryCardItemByCardID("9001").usableNum);
        assertEquals(0.0, pos.mBillInfo.SaleMoney, 1e-9);
        pos.findViewById(R.id.tvChooseMember).performClick();
        idle(600);
        click(shown(PosMainMemberDialog.class), R.id.btnUse, 600);
        assertEquals("8", DbSQLite.queryCardItemByCardID("9001").usableNum);
        assertEquals(PosEnumDiscountType.None, line(0).DiscountType);
        assertEquals(15.0, pos.mBillInfo.SaleMoney, 1e-9);
    }

    @Test
    public void bankCardRechargeCreditsTheBonusTooAndKeepsTheVoucher() {
        PosMainMemberDialog d = member("880001");
        // A preset of 200 plus a bonus of 20, typed as 2 then 0.
        RechargeDialog r = recharge(d, R.id.tv200, "20");
        click(r, R.id.llYhk, 600);
        PosPayBankCardDialog bank = shown(PosPayBankCardDialog.class);
        assertEquals("200.00", text(bank, R.id.etAmount));
        ((TextView) bank.findViewById(R.id.etVoucherNo)).setText("V778899");
        // The balance becomes 350 + 200 + 20 = 570, while the ledger entry records only the 200
        // paid, with the voucher. The local charge flow keeps code CRD, 200 and the voucher.
        click(bank, R.id.buttonOk, 2500);
        assertEquals(570.0, standIn("880001").get("Balance").getAsDouble(), 1e-9);
        JsonObject paid = server.data().ledger.get(0);
        assertEquals(200.0, paid.get("Amount").getAsDouble(), 1e-9);
        assertEquals("V778899", paid.get("PayCardNo").getAsString());
        List<String[]> flows = rows("ncloudpos.db", "select PaymentCode, PayAmt, PayCardNo from t_rm_charge_flow");
        assertArrayEquals(new String[]{"CRD", "200", "V778899"}, flows.get(0));
    }

    @Test
    public void rechargeIsRefusedWhenSavingIsClosedOrTheCategoryTakesNoSaving() throws Exception {
        // First refusal: member saving is switched off in the system parameters.
        DbSQLite.SetSysParm("IsMemberSavingOpen", "N");
        PosMainMemberDialog d = member("880001");
        click(d, R.id.btnRecharge, 1000);
        assertTrue(dialogText(), dialogText().contains("该会员卡不能储值消费"));
        ShadowDialog.getLatestDialog().dismiss();
        DbSQLite.SetSysParm("IsMemberSavingOpen", "Y");
        // Second refusal: saving is on again, but the second member category no longer takes
        // saving, and the search reloads the member so this is seen. Neither path opens the
        // recharge dialog or changes the 350.0 balance.
        server.data().memberCategories.get(1).addProperty("IsSaving", "N");
        search(d, "880001");
        click(d, R.id.btnRecharge, 1000);
        assertTrue(dialogText(), dialogText().contains("该会员卡不能储值"));
        assertNull(shown(RechargeDialog.class));
        assertEquals(350.0, standIn("880001").get("Balance").getAsDouble(), 1e-9);
    }

    @Test
    public void scoreCannotBeTakenBelowZero() {
        // 880002 has 60 points. Taking 61 would leave -1, so the change is refused, the score
        // dialog stays open, and backend and dialog both keep 60.
        PosMainMemberDialog d = member("880002");
        click(d, R.id.btnChangeScore, 600);
        ChanScoreDialog score = shown(ChanScoreDialog.class);
        ((TextView) score.findViewById(R.id.etScoreNum)).setText("-61");
        click(score, R.id.tvSure, 2000);
        assertTrue(dialogText(), dialogText().contains("会员可用积分不足"));
        assertTrue(score.isShowing());
        assertEquals(60, standIn("880002").get("RemainScore").getAsInt());
        assertEquals("60", text(d, R.id.tvmScore));
    }

    @Test
    public void registrationChecksThePhoneAndTheStandInRefusesATakenCode() {
        // A 7-digit phone is rejected on the field itself. With the phone cleared the save reaches
        // the backend, which refuses code 880001 as used by another member, so the member count
        // stays 2.
        PosMainMemberDialog d = member("880002");
        click(d, R.id.btnNewMember, 600);
        ((TextView) d.findViewById(R.id.etNName)).setText("赵六");
        ((TextView) d.findViewById(R.id.etNCode)).setText("880001");
        ((TextView) d.findViewById(R.id.etNPhone)).setText("1370013");
        click(d, R.id.etNType, 600);
        ((ListView) shown(PosMainMemberCategoryDialog.class).findViewById(R.id.listCategory)).performItemClick(null, 0, 0);
        click(d, R.id.btnSave, 1500);
        assertEquals("手机号码格式不正确", String.valueOf(((TextView) d.findViewById(R.id.etNPhone)).getError()));
        ((TextView) d.findViewById(R.id.etNPhone)).setText("");
        click(d, R.id.btnSave, 1500);
        assertTrue(dialogText(), dialogText().contains("已被[陈晓明]使用"));
        assertEquals(2, server.data().members.size());
    }
}

/*
 * Builds receipt text for a USB-connected ESC/POS printer and sends it through the PrinterAPI
 * instance. connectDevice opens the USB link and registers a receiver that drops the link on
 * detach and reconnects on attach in a background thread. The entry points PrintBill,
 * printCardBuy, PrintRechargeBill and PrintReport call InitBillParams to load column widths and
 * flags from DbSQLite system parameters. They then append lines through SendLineText into the
 * shared allPrintMsg buffer, send that buffer as GBK in one printString call, and cut the paper.
 * The layout helpers pad by byte length in encodingType, so a Chinese character takes two columns
 * and an ASCII character one.
 */
package com.taltetro.cloud.pos.print;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.posmain.PosEnumPayWay;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.posmain.model.MemberInfo;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.briletro.print.escpos.PrinterAPI;
import com.briletro.print.io.InterfaceAPI;
import com.briletro.print.io.USBAPI;
import com.briletro.print.io.UsbNativeAPI;
import com.briletro.print.log.Logger;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class oS2XPrinter {

    private static final int FONT_SIZE_BIG = 32;
    private static final int FONT_SIZE_NORMAL = 22;
    private static final String TAG = "LKLPrinter";

    /**
     * Application object, looked up in the content methods; the recharge slip reads its
     * OperatorCode.
     */
    private ApplicationExt mAppcts;

    private Context mContext;

    /**
     * USB interface created in connectDevice and handed to mPrinter.connect.
     */
    private InterfaceAPI io = null;
    /**
     * Taken from PrinterAPI.getInstance(), the same call the USB receiver uses to disconnect or
     * reconnect.
     */
    private PrinterAPI mPrinter = PrinterAPI.getInstance();

    /**
     * The activity is kept for registering and unregistering the USB receiver and for posting
     * toasts back to the UI thread.
     */
    public oS2XPrinter(Activity activity) {
        this.activity = activity;
        mContext = activity;
    }

    /**
     * Returns true only when mPrinter.connect returns 0, the success code also used by the
     * receiver. An existing connection is closed first so the new USBAPI starts from a
     * disconnected printer.
     */
    public boolean connectDevice() {
        if (mPrinter.isConnect()) {
            mPrinter.disconnect();
        }
        // The receiver is registered at most once per instance, so repeated connectDevice calls do
        // not stack receivers; close unregisters it.
        if (null == mUsbBroadCastReceiver) {
            IntentFilter ti = new IntentFilter();
            ti.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            ti.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            mUsbBroadCastReceiver = new UsbBroadCastReceiver();
            activity.registerReceiver(mUsbBroadCastReceiver, ti);
        }
        io = new USBAPI(activity);
        try {
            // Short pause between creating the USB interface and connecting; an interrupt is only
            // logged and the connect still runs.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int ret = mPrinter.connect(io);
        return 0 == ret;
    }

    private Activity activity;

    /**
     * Inner class so it can reach activity and the thread field of the enclosing printer.
     */
    private class UsbBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i("action", action);
            // On detach the printer is disconnected only when its current IO is USBAPI or
            // UsbNativeAPI, so a printer on another kind of interface stays connected.
            if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {
                    InterfaceAPI io = PrinterAPI.getInstance().getIO();
                    if (io instanceof USBAPI || io instanceof UsbNativeAPI) {
                        PrinterAPI.getInstance().disconnect();
                        Toast.makeText(context, "断开连接", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                // An attach while a printer is already connected is ignored, so a second device
                // does not replace the working link.
                if (PrinterAPI.getInstance().isConnect()) {
                    return;
                }
                // Connecting runs off the broadcast thread. The resulting toast is posted with
                // runOnUiThread because toasts must be shown on the UI thread. Each attach
                // overwrites the thread field, so close can interrupt only the latest one.
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        USBAPI io = new USBAPI(context);
                        int ret = PrinterAPI.getInstance().connect(io);
                        final String str = 0 == ret ? "连接成功" : "连接失败";
                        activity.runOnUiThread(() -> Toast.makeText(context, str, Toast.LENGTH_LONG).show());
                    }
                });
                thread.start();
            }
        }
    }


    private UsbBroadCastReceiver mUsbBroadCastReceiver;
    protected String initCom;
    private String bigFontCom;
    private String cutCom;
    private String outTextCom;

    /**
     * Does not use mPrinter: it broadcasts an android.intent.action.CASHBOX intent with
     * cashbox_open set to true. Any exception is printed and swallowed, so the caller gets no
     * failure signal.
     */
    public void openCashBox() {
        try {
            Intent intent = new Intent("android.intent.action.CASHBOX");
            intent.putExtra("cashbox_open", true);
            mContext.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set by InitBillParams from the first character of xp_param1; enables the member name line in
     * PrintBillEnd.
     */
    private boolean bPrintVipInfo;
    /**
     * Set from the second character of xp_param1; enables the salesperson line in
     * PrintBillContent.
     */
    private boolean bPrintAssisInfo;

    private boolean isDoubleWidth = false;
    /**
     * Used only to measure byte widths for padding. The text itself is sent to the printer as GBK.
     */
    private String encodingType = "GB2312";

    /**
     * When true, SendLineText writes to printPreview instead of allPrintMsg.
     */
    public boolean isPreview = false;
    /**
     * Amount due, supplied by the caller before printing. It is printed with a minus sign for
     * return sales.
     */
    public double needAmount = 0d;
    public StringBuilder printPreview;
    /**
     * While false, PrintBillEnd remembers the last payment with a positive ChgAmount and prints a
     * change line for it. The cash-change branch sets it back to false.
     */
    public boolean flagSaveChangeAmtData = false;
    /**
     * When true, also suppresses the remaining balance and score lines. It also skips resetting
     * the tvPayScore parameter and adds the reprint marker at the top.
     */
    public boolean showPrintAgainText = false; // 补打小票不打印内容
    protected int PrintDelay = 0;
    /**
     * Count of extra newlines appended before the cut, loaded from PrintFootLine.
     */
    private int footLine = 0;
    /**
     * Number of copies. PrintBill's loop counts it down past zero, so InitBillParams must reload
     * it before every bill.
     */
    private int printCount = 1;

    /**
     * Prints one or more copies of a sale receipt. Each copy runs head, content and end;
     * PrintBillEnd sends the buffer and cuts. The first failing section throws with a localized
     * message, and any copies already sent stay printed.
     */
    public void PrintBill(BillInfo bill, ArrayList<SaleFlow> listSaleFlow, ArrayList<PayFlow> listPayFlow)
            throws Exception {

        allPrintMsg = new StringBuffer();

        printPreview = new StringBuilder();
        // 初始化打印单据需使用变量
        bigFontCom = DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");

        // 初始化 是否只是 抹零 不算金额
        Constant.isForFree = false;

        // Must run before any layout helper, because every byte width is 0 until it loads them.
        InitBillParams();

        mPrinter.setFontStyle(0);

        // Post-decrement test: with PrintNoteCount 2 the body runs twice and leaves printCount at
        // -1; a value of 0 or less prints nothing.
        while (printCount-- > 0) {
            // Each copy starts a new buffer so the previous copy's lines are not sent again.
            allPrintMsg = new StringBuffer();
            if (!PrintBillHead())
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));

            if (!PrintBillContent(bill, listSaleFlow, listPayFlow))
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));

            if (!PrintBillEnd(bill, listSaleFlow, listPayFlow))
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
        }
    }

    /**
     * Centers the configured title and branch lines; when both parameters are empty nothing is
     * added. Returns false only if an exception is thrown.
     */
    protected boolean PrintBillHead() {
        try {
            String billtitle = DbSQLite.GetSysParm("BillPrintTitle", "");
            String billbranch = DbSQLite.GetSysParm("BillPrintBranch", "");
            if ((billtitle.length() > 0) || (billbranch.length() > 0)) {
                if (billtitle.length() > 0)
                    PrintCenterString(billtitle);

                if (billbranch.length() > 0)
                    PrintCenterString(billbranch);
            }

        } catch (Exception err) {
            Log.v("PrintHead失败！原因：", err.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Adds the operator, bill number and time, the item table and the totals block to the buffer.
     * It sums quantity and line discounts while walking the items, and picks the totals layout by
     * whether a small-change payment exists.
     */
    protected boolean PrintBillContent(BillInfo bill, ArrayList<SaleFlow> listSaleFlow,
                                       ArrayList<PayFlow> listPayFlow) {

        double totalQty = 0;
        double totalDiscount = 0;
        double smallChangeMoney = 0;

        try {
            // Reprint marker, centered across bytesOfLine.
            if (showPrintAgainText) {
                String task = mContext.getString(R.string.PrinterBaseBillAgainFlag);
                SendLineText(makeAlignCenter(task));
            }

            String print_dt = bill.OperDate;
            // Keeps at most the first 16 characters of OperDate.
            if (print_dt.length() > 16)
                print_dt = print_dt.substring(0, 16);

            String tempLine = String.format("%s %s%s", bill.OperatorCode, "NO:", bill.BillNo);
            SendLineText(tempLine);
            SendLineText(print_dt);

            // The line is emitted only when SalemanCode is non-empty, but it shows SalemanName.
            if (bPrintAssisInfo) {
                tempLine = bill.SalemanCode;
                if (tempLine != null && !"".equals(tempLine)) {
                    tempLine = mContext.getString(R.string.SaleManDialogEdinputViewLabel) + bill.SalemanName;
                    SendLineText(tempLine);
                }
            }

            // Separator of bytesOfLine dashes above and below the column headings.
            SendLineText(makeListLine());

            tempLine = makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem),
                    mContext.getString(R.string.PrinterBaseBillColumnPrice),
                    mContext.getString(R.string.PrinterBaseBillColumnQnty),
                    mContext.getString(R.string.PrinterBaseBillColumnSub));
            SendLineText(tempLine);

            SendLineText(makeListLine());

            boolean isUseShortName = DbSQLite.GetSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");

            // Discount counts only items with a positive OriginalPrice: OriginalPrice 10, SaleQty
            // 3 and SaleMoney 27 add 3 to totalDiscount.
            for (SaleFlow detail : listSaleFlow) {
                totalQty += detail.SaleQty;
                if (detail.OriginalPrice > 0)
                    totalDiscount += detail.OriginalPrice * detail.SaleQty - detail.SaleMoney;

                // Quantity drops trailing zeros (3.00 becomes "3"), while price and money keep two
                // decimals.
                String sQty = GetNumberString(detail.SaleQty, true);
                String sPrice = GetNumberString(detail.SalePrice, false);
                String sMoney = GetNumberString(detail.SaleMoney, false);
                String theItemName = isUseShortName ? DbSQLite.getItemShortName(detail.ItemId) : detail.ItemName;
                // An empty short name falls back to the full item name.
                theItemName = theItemName.isEmpty() ? detail.ItemName : theItemName; // 没有设置简称
                if (bPrintItemCode) // 打印条码
                    theItemName = detail.ItemCode + " " + theItemName;

                // A name that fits bytesOfName shares the row with its numbers. Otherwise the
                // name, cut to bytesOfLine bytes, gets its own line and the numbers follow with an
                // empty name column. With bytesOfName 14, a name of eight Chinese characters (16
                // bytes) takes two lines.
                if (bytesOfName >= theItemName.getBytes(encodingType).length) {
                    tempLine = makeListItem(theItemName, sPrice, sQty, sMoney);
                    SendLineText(tempLine);
                } else {

                    // 此商品名称过长，分两行显示
                    theItemName = subMaxLenghtString(theItemName, bytesOfLine);
                    SendLineText(theItemName);
                    tempLine = makeListItem("", sPrice, sQty, sMoney);
                    SendLineText(tempLine);
                }

                // Right-aligned original price line, printed only when enabled, positive and
                // different from the sale price.
                if (bPrintOriginalPrice && (detail.SalePrice != detail.OriginalPrice) && detail.OriginalPrice > 0) {
                    String org = mContext.getString(R.string.PrinterBaseBillOrgPrice);
                    tempLine = makeAlignRight(String.format("%s%.2f", org, detail.OriginalPrice));
                    SendLineText(tempLine);
                }
            }
            SendLineText(makeListLine());

            // Only the first small-change payment is used.
            for (PayFlow payinfo : listPayFlow) {
                if (payinfo.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    smallChangeMoney = payinfo.PayAmt;
                    break;
                }
            }

            // Without small change: an optional total discount line, then quantity and amount due
            // on one line.
            if (smallChangeMoney == 0) {
                String titlereason = "";
                String titlemoney = "";

                if (bIsPrintSumDiscount && totalDiscount > 0) {
                    titlereason = mContext.getString(R.string.PrinterBaseBillDiscount);
                    titlemoney = GetNumberString(totalDiscount, false);
                    SendLineText(makeAlignSideLeft(titlereason, titlemoney));
                }

                String task1 = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String task2 = mContext.getString(R.string.PrinterBaseBillAmount);
                String totalQty1 = GetNumberString(totalQty, true);
                String pay1 = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    pay1 = "-" + pay1;

                SendLineText(makeAlignSideLeft(String.format("%s%s", task1, totalQty1), String.format("%s%s", task2, pay1)));
            } else { // 有找零
                // With small change, the first line shows the bill's SaleMoney as the total, using
                // its absolute value plus a minus sign for returns. The amount due and the small
                // change follow.
                String task1 = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String task2 = mContext.getString(R.string.PrinterBaseBillTotalAmt);
                String totalQty1 = GetNumberString(totalQty, true);
                String beginPay = GetNumberString(Math.abs(bill.SaleMoney), false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    beginPay = "-" + beginPay;
                SendLineText(makeAlignSideLeft(task1 + totalQty1, task2 + beginPay));

                String task3 = mContext.getString(R.string.PrinterBaseBillAmount);
                String task4 = mContext.getString(R.string.PrinterBaseBillOddment);

                String pay2 = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    pay2 = "-" + pay2;

                if (bIsPrintSmallChange) {
                    // The sign is added by hand because the amount is formatted from its absolute
                    // value: -0.3 prints as "-0.30".
                    String changamout = (smallChangeMoney < 0 ? "-" : "")
                            + GetNumberString(Math.abs(smallChangeMoney), false);

                    if (bIsPrintSumDiscount && totalDiscount > 0) {
                        String titlereason = mContext.getString(R.string.PrinterBaseBillDiscount);
                        String titlemoney = GetNumberString(totalDiscount, false);

                        // Discount and small change share one line, and the amount due goes on the
                        // next.
                        SendLineText(makeAlignSideLeft(titlereason + titlemoney, task4 + changamout));
                        SendLineText(makeAlignSideLeft(task3, pay2));
                    } else
                        SendLineText(makeAlignSideLeft(task4 + changamout, task3 + pay2));
                } else {

                    if (bIsPrintSumDiscount && totalDiscount > 0) {
                        String titlereason = mContext.getString(R.string.PrinterBaseBillDiscount);
                        String titlemoney = GetNumberString(totalDiscount, false);

                        makeAlignSideLeft(titlereason + titlemoney, task3 + pay2);

                    } else
                        SendLineText(makeAlignSideLeft(task3, pay2));
                }
            }

        } catch (Exception err) {
            Log.v("PrintConten失败！", err.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Adds payment and change lines, the optional member block and footer lines, then sends the
     * whole buffer to the printer and cuts. For PrintBill this is the step that actually prints.
     * Any exception returns false before anything is sent.
     */
    protected boolean PrintBillEnd(BillInfo bill, ArrayList<SaleFlow> listSaleFlow, ArrayList<PayFlow> listPayFlow) {
        try {
            // 第一部分：付款金额
            PayFlow chgpf = null;
            // Small-change payments are skipped here because PrintBillContent already showed them.
            for (int i = 0; i < listPayFlow.size(); i++) {
                PayFlow pf = listPayFlow.get(i);
                if (pf.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                } else {
                    // A payment counts as change when PaymentId is 3 with code CAS, or PaymentId
                    // is 1 with a negative amount. Outside return sales it prints as a change line
                    // with its absolute value.
                    Boolean cond1 = pf.PaymentId == 3 && pf.PaymentCode.equalsIgnoreCase("CAS");
                    Boolean cond2 = pf.PaymentId == 1 && pf.PayAmt < 0.0;

                    Boolean isChangePay = cond1 || cond2;
                    if ((bill.SaleWay != PosEnumSellWay.RETURN) && isChangePay) {
                        String crName = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                        String pfName = pf.PaymentName;
                        String cripay = GetNumberString(Math.abs(pf.PayAmt), false);
                        SendLineText(makeFooter(crName, pfName, cripay));
                        flagSaveChangeAmtData = false;

                    } else {
                        String name = mContext.getString(R.string.PrinterBaseBillPaymentName);
                        String info = pf.PaymentName;
                        // Shows the tendered amount: PayAmt 95 with ChgAmount 5 prints 100.00.
                        String payamt = GetNumberString(pf.PayAmt + pf.ChgAmount, false);
                        SendLineText(makeFooter(name, info, payamt));
                        if (!flagSaveChangeAmtData && pf.ChgAmount > 0)
                            chgpf = pf;
                    }
                }
            }

            // The change line is named after the payment type stored under the Cash code, or left
            // blank if none is found.
            if (!flagSaveChangeAmtData && chgpf != null) {
                if (chgpf.ChgAmount > 0) {
                    String crName = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                    Payment payment = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
                    String pfName = payment == null ? "" : payment.Name;
                    String cripay = GetNumberString(chgpf.ChgAmount, false);
                    SendLineText(makeFooter(crName, pfName, cripay));
                }

            }

            // 第二部分：会员名称 会员卡号 其它余额 本次或累计积分
            String vipname = DbSQLite.GetSysParm("vipName", "");
            String vipcode = DbSQLite.GetSysParm("VipCode", "");
            String useScore = DbSQLite.GetSysParm("tvPayScore", "0"); // 缓存在本地的本次使用积累。
            // Name line is skipped when the name is null, empty or the literal string "null".
            if (bPrintVipInfo) { // 打印会员信息
                if (bill.MemberInfo.MemberName != null && !"".equals(bill.MemberInfo.MemberName)
                        && !"null".equals(bill.MemberInfo.MemberName)) {
                    SendLineText("会员姓名:" + bill.MemberInfo.MemberName);
                }
            }
            // The whole member block, including balance and points, needs a member code. The code
            // is printed with its inner characters masked.
            if (!TextUtils.isEmpty(bill.MemberInfo.MemberCode)) {
                String str = getHide(bill.MemberInfo.MemberCode);
                String tempLine = String.format("%s %s", mContext.getString(R.string.PrinterBasePrintMemberCode), str);
                SendLineText(tempLine);

                int getScore;
                String scoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");

                // 其它余额
                double thisRemain = ExtFunc.parseDouble(bill.MemberInfo.remainValue);
                // Subtracts payments with PaymentId 6 from the member's remaining value:
                // remainValue "100" with a 30 payment prints 70.0.
                for (PayFlow payFlow : listPayFlow) {
                    if (payFlow.PaymentId == 6)
                        thisRemain = thisRemain - payFlow.PayAmt;
                }
                tempLine = String.format("%s %s", mContext.getString(R.string.remainValue), ExtFunc.round(thisRemain, 2));
                if (!showPrintAgainText) // 补打时不显示
                    SendLineText(tempLine);

                // With the default "Y", points payments (PaymentId 8) are left out of totalPayAmt;
                // "N" includes them.
                String scoremode = DbSQLite.GetSysParm("IsScorePayingNoScoring", "Y");
                String ScoreType = DbSQLite.GetSysParm("ScoreType", "0"); // 积分规则
                double totalPayAmt = 0d;
                double printPayscore = 0d; // 显示积分；
                int totalScore = 0;

                // totalScore goes negative by the points spent. printPayscore keeps the payScore
                // of the last points payment.
                for (PayFlow payFlow : listPayFlow) {
                    if (payFlow.PaymentId != 8)
                        totalPayAmt += payFlow.PayAmt;
                    else {

                        // 积分支付不参与计
                        if (scoremode.equals("N"))
                            totalPayAmt += payFlow.PayAmt;

                        totalScore -= payFlow.payScore;
                        // 显示积分；
                        printPayscore = payFlow.payScore;
                    }
                }

                double scoreCardinalDouble = ExtFunc.parseDouble(scoreCardinal);
                String score = mContext.getString(R.string.score);
                // For returns, when anything was paid and ScoreCardinal is positive,
                // ReturnMoneyScore is converted to points. Under ScoreType "0" it is divided by
                // the cardinal and truncated: 250 over 10 gives 25. The printed balance uses
                // totalScore = |points spent| - 25.
                if (bill.SaleWay == PosEnumSellWay.RETURN) {
                    if (totalPayAmt != 0 && (scoreCardinalDouble > 0)) {
                        // Integer.parseInt throws on a non-integer parameter. The outer catch then
                        // fails the whole end section and nothing is sent.
                        int money = Integer.parseInt(DbSQLite.GetSysParm("ReturnMoneyScore", "0"));
                        int returnscore = money;
                        if ("0".equals(ScoreType)) {
                            double money1 = money / scoreCardinalDouble;
                            returnscore = (int) money1;// 积分系数
                        }
                        totalScore = Math.abs(totalScore) - Math.abs(returnscore);
                    }
                    if (!showPrintAgainText) {
                        SendLineText(String.format("%s %s", score, bill.MemberInfo.remainScore + totalScore));
                    }
                } else {
                    // Under ScoreType "0" earned points start as totalPayAmt over the cardinal,
                    // truncated (57.8 over 10 gives 5). The block below then replaces this value.
                    getScore = 0;
                    if ("0".equals(ScoreType)) {
                        double ddd = totalPayAmt / scoreCardinalDouble;
                        getScore = (int) ddd;// 积分系数
                    }

                    String getScoreTv = mContext.getString(R.string.getScore);
                    String usescore = mContext.getString(R.string.printuseScore);

                    double totoalScore = 0;
                    // Under ScoreType "1" the totoalScore parameter is kept as a double and
                    // getScore stays 0. Under any other type getScore is overwritten with that
                    // parameter truncated. So the earned figure always comes from totoalScore.
                    if ("1".equals(ScoreType)) {
                        totoalScore = Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                    } else {
                        getScore = (int) Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                    }
                    // Prints points used, points earned and the new balance built from
                    // remainScore, earned points and totalScore. It then resets the cached
                    // tvPayScore parameter to "0".
                    if (scoreCardinalDouble > 0) {
                        if (!showPrintAgainText) {
                            SendLineText(String.format("%s %s", usescore, printPayscore));
                            DbSQLite.SetSysParm("tvPayScore", "0");
                            SendLineText(String.format("%s %s", getScoreTv, getScore + totoalScore));
                            SendLineText(String.format("%s %s", score,
                                    bill.MemberInfo.remainScore + getScore + totalScore + totoalScore));
                        }
                    } else {
                        if (!showPrintAgainText) {
                            SendLineText(String.format("%s %s", usescore, printPayscore));
                            DbSQLite.SetSysParm("tvPayScore", "0");
                            SendLineText(String.format("%s %s", getScoreTv, getScore + totoalScore));
                            SendLineText(String.format("%s %s", score,
                                    bill.MemberInfo.remainScore + getScore + totalScore + totoalScore));
                        }
                    }
                }
            }

            // 其它信息
            String msg1 = DbSQLite.GetSysParm("BillPrintFooter1", "");
            String msg2 = DbSQLite.GetSysParm("BillPrintFooter2", "");
            String msg3 = DbSQLite.GetSysParm("BillPrintFooter3", "");
            String msg4 = DbSQLite.GetSysParm("BillPrintFooter4", "");
            String msg5 = DbSQLite.GetSysParm("BillPrintFooter5", "");
            String msg6 = DbSQLite.GetSysParm("BillPrintFooter6", "");
            String msg7 = DbSQLite.GetSysParm("BillPrintFooter7", "");
            String msg8 = DbSQLite.GetSysParm("BillPrintFooter8", "");
            // Up to four configured footer lines are printed left-aligned; empty ones are skipped.
            if (!msg1.equalsIgnoreCase(""))
                PrintLeftString(msg1);

            if (!msg2.equalsIgnoreCase(""))
                PrintLeftString(msg2);

            if (!msg3.equalsIgnoreCase(""))
                PrintLeftString(msg3);

            if (!msg4.equalsIgnoreCase(""))
                PrintLeftString(msg4);

            boolean needCutPaper = DbSQLite.GetSysParm("isneedN", "Y").equalsIgnoreCase("Y");

            // SendLineText adds its own newline, so footLine 3 feeds four newline characters
            // before the cut.
            SendLineText(GetStringWithChar("\n", footLine));
            // The whole receipt goes to the printer in one call, encoded as GBK.
            mPrinter.printString(allPrintMsg.toString(), "GBK", true);
            try {
                // Waits 100 ms after sending before issuing the cut command.
                Thread.sleep(100);
                mPrinter.cutPaper(66, 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } catch (Exception err) {
            Log.v("PrintEnd失败！", err.getMessage());
            err.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Prints a card purchase slip: the configured head, one block per card item, the foot lines,
     * then the cut. Returns false instead of throwing on failure.
     */
    public boolean printCardBuy(List<CardItem> listone, String MemberCode, String PaymentName, boolean isBuy) {
        try {
            bigFontCom = DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");
            InitBillParams();

            mPrinter.setFontStyle(0);

            if (!PrintBillHead())
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));

            // 内容
            if (!printCardBuyContent(listone, MemberCode, PaymentName, isBuy))
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));

            // 尾部
            SendLineText(GetStringWithChar("\n", footLine));
            mPrinter.printString(allPrintMsg.toString(), "GBK", true);
            try {
                Thread.sleep(100);
                mPrinter.cutPaper(66, 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            Log.v("printreport error", ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Each card item gets its own block. The block starts with a transaction number made of "TMC"
     * and the current local time as yyMMddHHmmss, then member, payment, counts, price and terminal
     * details.
     */
    private boolean printCardBuyContent(List<CardItem> listone, String MemberCode, String PaymentName, boolean isBuy) {
        try {

            mAppcts = (ApplicationExt) mContext.getApplicationContext();
            String temp_line;
            for (CardItem cardItem : listone) {
                temp_line = "交易单号：TMC"
                        + DateUtil.getLocalDateTime((new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA)));
                SendLineText(temp_line);
                temp_line = "会 员 号：" + MemberCode;
                SendLineText(temp_line);
                temp_line = "付款方式：" + PaymentName;
                SendLineText(temp_line);
                temp_line = "次卡项目：" + cardItem.CardName;
                SendLineText(temp_line);
                Double allNum = 0d;
                // allNum stays 0 unless isBuy is set, so the available count and the amount both
                // print as zero for non-purchases.
                if (isBuy)
                    allNum = Double.valueOf(cardItem.purCardNum);

                // Available uses = TotalNum × purchased quantity: TotalNum 10 and purCardNum 2
                // print "20.0".
                temp_line = "可用次数：" + String.valueOf(Double.valueOf(cardItem.TotalNum) * allNum);
                SendLineText(temp_line);

                if (isBuy)
                    temp_line = "数    量：" + cardItem.purCardNum;
                SendLineText(temp_line);
                DecimalFormat df = new DecimalFormat("###0.00");

                double money = cardItem.salePrice;
                // The price is formatted to two decimals and parsed back, so it prints in double
                // form: 12.50 prints as "12.5".
                temp_line = "单    价：" + ExtFunc.parseDouble(df.format(cardItem.salePrice));
                SendLineText(temp_line);

                // Amount = quantity × sale price with two decimals: 2 × 12.5 prints "25.00".
                temp_line = "金    额：" + df.format((allNum) * money);
                SendLineText(temp_line);

                temp_line = "收 银 员：" + DbSQLite.GetSysParm("OperatorCode", "");
                SendLineText(temp_line);
                temp_line = "门    店：" + DbSQLite.GetSysParm("BranchName", "");
                SendLineText(temp_line);
                temp_line = "机    号：" + DbSQLite.GetSysParm("ClientCode", "");
                SendLineText(temp_line);
                temp_line = "打印时间：" + DateUtil.getLocalDateTime(
                        (new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA)));

                SendLineText(temp_line);

                // Blank spacer line between card items.
                temp_line = "  ";
                SendLineText(temp_line);

            }

        } catch (Exception err) {
            Log.v("PrintHead失败！原因：", err.getMessage());
            return false;
        }
        return true;

    }

    /**
     * Splits text into chunks of bytesOfLine/2 characters, so a line made only of double-byte
     * characters still fits. With bytesOfLine 32, 40 characters give 3 chunks of 16, 16 and 8. A
     * length that is an exact multiple ends with an empty chunk. InitBillParams must have set
     * bytesOfLine to at least 2 first.
     */
    public void changePrintLineNum(String twoLine) {
        int num = twoLine.length() / (bytesOfLine / 2) + 1;
        for (int i = 0; i < num; i++) {
            String temp = "";
            if (i == num - 1) {
                temp = twoLine.substring(bytesOfLine / 2 * i, twoLine.length());
            } else {
                temp = twoLine.substring(bytesOfLine / 2 * i, bytesOfLine / 2 * (i + 1));
            }
            PrintLeftString(temp);
        }
    }

    /**
     * Prepends half of the leftover bytes as spaces. At 32 columns a title of four Chinese
     * characters (8 bytes) gets 12 spaces. Overlong text gets none.
     */
    private String makeAlignCenter(String strTitle) {
        StringBuilder temp = new StringBuilder(strTitle);
        int spaceCount = 0;
        try {
            spaceCount = (bytesOfLine - strTitle.getBytes(encodingType).length) / 2;
            while (spaceCount > 0) {
                temp.insert(0, " ");
                spaceCount = spaceCount - 1;
            }
        } catch (Exception ex) {
            Log.v("makeAlignCenter", ex.getMessage());
        }
        return temp.toString();
    }

    /**
     * Prepends enough spaces to fill bytesOfLine, so the text ends at the right edge.
     */
    private String makeAlignRight(String strTitle) {
        StringBuilder temp = new StringBuilder(strTitle);

        int spaceCount = 0;
        try {
            spaceCount = bytesOfLine - strTitle.getBytes(encodingType).length;

            while (spaceCount > 0) {
                temp.insert(0, " ");
                spaceCount = spaceCount - 1;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return temp.toString();
    }

    /**
     * Three columns: label left in bytesOfInfo, payment name left in bytesOfPayway, amount
     * right-aligned in bytesOfPay. At 32 columns that is 8 + 12 + 12. An amount "100.00" in a
     * 12-byte column gets 6 leading spaces.
     */
    private String makeFooter(String str1, String str2, String str3) {

        StringBuilder temp = new StringBuilder("");
        int tempcount;
        try {
            tempcount = bytesOfInfo - str1.getBytes(encodingType).length;
            String tempspace = GetSpaceWithNum(tempcount);
            temp.append(str1);
            temp.append(tempspace);

            if (bytesOfPayway > 0) {
                tempcount = bytesOfPayway - str2.getBytes(encodingType).length;
                tempspace = GetSpaceWithNum(tempcount);
                temp.append(str2);
                temp.append(tempspace);
            }

            if (bytesOfPay > 0) {
                tempcount = bytesOfPay - str3.getBytes(encodingType).length;
                tempspace = GetSpaceWithNum(tempcount);
                temp.append(tempspace);
                temp.append(str3);
            }

        } catch (Exception ex) {
            Log.v("makefooter", ex.getMessage());
        }

        return temp.toString();
    }

    /**
     * Drops characters from the end until the byte length fits maxlength. If none fit, the result
     * is the empty string.
     */
    private String subMaxLenghtString(String src, int maxlength) throws UnsupportedEncodingException {
        if (src.getBytes(encodingType).length <= maxlength)
            return src;

        else {
            int srclength = src.length();
            String result = "";
            while (srclength > 0) {
                result = src.substring(0, srclength);
                if (maxlength - result.getBytes(encodingType).length >= 0)
                    break;
                srclength = srclength - 1;
            }
            return result;
        }

    }

    /**
     * Builds one item row: the name left-aligned and cut to bytesOfName, the price centered, the
     * quantity centered and the subtotal right-aligned. A column whose width is 0 is left out.
     */
    private String makeListItem(String str1, String str2, String str3, String str4) {
        StringBuilder temp = new StringBuilder("");
        int tempcount;

        try {
            if (bytesOfName > 0) {
                tempcount = bytesOfName - str1.getBytes(encodingType).length;

                // A name wider than its column is trimmed character by character, then padded back
                // to exactly bytesOfName bytes.
                if (tempcount < 0) // 超出最大位数
                {
                    tempcount = str1.length();
                    String temps;
                    temps = str1;
                    while (tempcount > 0) {
                        temps = str1.substring(0, tempcount);
                        if (bytesOfName - temps.getBytes(encodingType).length >= 0)
                            break;
                        tempcount = tempcount - 1;
                    }

                    tempcount = temps.getBytes(encodingType).length;
                    temp.append(temps);
                    temp.append(GetSpaceWithNum(bytesOfName - tempcount));

                } else {
                    String tempspace = GetSpaceWithNum(tempcount);
                    temp.append(str1);
                    temp.append(tempspace);
                }
            }

            // An odd leftover goes after the price: "12.50" in 8 bytes leaves 3, giving one space,
            // the price, one space, then one more.
            if (bytesOfPrice > 0) {
                tempcount = bytesOfPrice - str2.getBytes(encodingType).length;
                String tempspace = GetSpaceWithNum(tempcount / 2);
                int res = tempcount % 2;
                temp.append(tempspace);
                temp.append(str2);
                temp.append(tempspace);
                if (res == 1)
                    temp.append(" ");
            }

            // An odd leftover goes before the quantity, pushing it toward the subtotal column.
            if (bytesOfNum > 0) {
                tempcount = bytesOfNum - str3.getBytes(encodingType).length;
                String tempspace = GetSpaceWithNum(tempcount / 2);
                int res = tempcount % 2;
                temp.append(tempspace);
                if (res == 1)
                    temp.append(" ");
                temp.append(str3);
                temp.append(tempspace);
            }

            if (bytesOfSubtotal > 0) {
                tempcount = bytesOfSubtotal - str4.getBytes(encodingType).length;
                String tempspace = GetSpaceWithNum(tempcount);
                temp.append(tempspace);
                temp.append(str4);
            }

        } catch (Exception ex) {
            Log.v("makelistitem", "转码失败");
            ex.printStackTrace();
        }

        return temp.toString();
    }

    /**
     * Repeats theStr length times; zero or a negative length gives an empty string.
     */
    private String GetStringWithChar(String theStr, int length) {
        StringBuilder temp = new StringBuilder("");
        while (length > 0) {
            temp.append(theStr);
            length = length - 1;
        }

        return temp.toString();
    }

    /**
     * Caps padding at bytesOfLine, and a negative count yields no spaces, so overlong text simply
     * runs past its column.
     */
    private String GetSpaceWithNum(int spaceNum) {
        StringBuilder temp = new StringBuilder("");
        int count = bytesOfLine;

        if (spaceNum > count)
            spaceNum = count;

        while (spaceNum > 0) {
            temp.append(" ");
            spaceNum = spaceNum - 1;
        }

        return temp.toString();
    }

    /**
     * With isCut, trailing zeros are dropped: 3.00 gives "3", 2.50 gives "2.5" and 1.25 stays
     * "1.25". Without it there are always two decimals. DecimalFormat rounds half-even.
     */
    private String GetNumberString(double theFloat, boolean isCut) {
        DecimalFormat df = new DecimalFormat("###0.00");
        String strnum = df.format(theFloat);

        if (isCut) {
            if (strnum.endsWith(".00"))
                df.applyPattern("###0");
            else if (strnum.endsWith("0"))
                df.applyPattern("###0.0");
            else
                df.applyPattern("###0.00");
        }

        return df.format(theFloat);
    }

    /**
     * Centers each heading in its column. After each column it adds one space when the running
     * byte length is below the summed widths so far (name, price, quantity, subtotal), which
     * absorbs odd leftovers from the halving.
     */
    private String makeListHead(String str1, String str2, String str3, String str4) {
        StringBuilder temp = new StringBuilder("");
        try {
            if (bytesOfName > 0) {
                int tempcount = str1.getBytes(encodingType).length;
                tempcount = (bytesOfName - tempcount) / 2;
                String tempspace = GetSpaceWithNum(tempcount);

                temp.append(tempspace);
                temp.append(str1);
                temp.append(tempspace);

                if (bytesOfName > temp.toString().getBytes(encodingType).length)
                    temp.append(" ");
            }

            if (bytesOfPrice > 0) {
                int tempcount = str2.getBytes(encodingType).length;
                tempcount = (bytesOfPrice - tempcount) / 2;
                String tempspace = GetSpaceWithNum(tempcount);

                temp.append(tempspace);
                temp.append(str2);
                temp.append(tempspace);
                if (bytesOfName + bytesOfPrice > temp.toString().getBytes(encodingType).length)
                    temp.append(" ");

            }

            if (bytesOfNum > 0) {
                int tempcount = str3.getBytes(encodingType).length;
                tempcount = (bytesOfNum - tempcount) / 2;
                String tempspace = GetSpaceWithNum(tempcount);

                temp.append(tempspace);
                temp.append(str3);
                temp.append(tempspace);
                if (bytesOfName + bytesOfNum + bytesOfPrice > temp.toString().getBytes(encodingType).length)
                    temp.append(" ");
            }

            if (bytesOfSubtotal > 0) {
                int tempcount = str4.getBytes(encodingType).length;
                tempcount = (bytesOfSubtotal - tempcount) / 2;
                String tempspace = GetSpaceWithNum(tempcount);

                temp.append(tempspace);
                temp.append(str4);
                temp.append(tempspace);

                if (bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal > temp.toString()
                        .getBytes(encodingType).length)
                    temp.append(" ");

            }
        } catch (Exception e) {
            Log.v("makeListHead", "编码转换失败");
            return null;
        }

        return temp.toString();
    }

    /**
     * Always returns true. Every line gets a trailing newline, and preview mode diverts it to
     * printPreview.
     */
    private boolean SendLineText(String strText) {
        Log.d("打印发送内容:", strText);

        if (isPreview) {
            printPreview.append(strText + "\n");
            return true;
        }

        allPrintMsg.append(strText + "\n");

        return true;
    }

    /**
     * A run of dashes exactly bytesOfLine long.
     */
    private String makeListLine() {
        StringBuilder temp = new StringBuilder("");
        int count = bytesOfLine;
        while (count > 0) {
            temp.insert(0, "-");
            count = count - 1;
        }

        return temp.toString();
    }

    private boolean PrintCenterString(String theStr) {
        String str = makeAlignCenter(theStr);

        SendLineText(str);

        return true;
    }

    private boolean PrintLeftString(String theStr) {
        SendLineText(theStr);
        return true;
    }

    /**
     * Loads the layout and flags for the next print from system parameters. A 32-column paper uses
     * item widths summing to 32, and any other value uses sets summing to 40. PrintPrice "1" adds
     * a price column by narrowing the name column.
     */
    private void InitBillParams() {

        bytesOfLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("xp_prt_len", "32"));

        // Each flag string needs at least two characters, or substring throws out of
        // InitBillParams.
        String xp_param1 = DbSQLite.GetSysParm("xp_param", "00");
        String xp_param2 = DbSQLite.GetSysParm("xp_param1", "00");

        String PrintPrice = DbSQLite.GetSysParm("PrintPrice", "0");/* 是否打印单价 商品名称 */
        if (bytesOfLine == 32) {
            if ("1".equals(PrintPrice)) {
                bytesOfName = 10;
                bytesOfNum = 6;
                bytesOfPrice = 8;
                bytesOfSubtotal = 8;
            } else {
                bytesOfName = 14;
                bytesOfNum = 8;
                bytesOfPrice = 0;
                bytesOfSubtotal = 10;
            }
            bytesOfInfo = 8;// 付款
            bytesOfPayway = 12;
            bytesOfPay = 12;
        } else {
            if ("1".equals(PrintPrice)) {
                bytesOfName = 18;
                bytesOfNum = 6;
                bytesOfPrice = 8;
                bytesOfSubtotal = 8;
            } else {
                bytesOfName = 22;
                bytesOfNum = 8;
                bytesOfPrice = 0;
                bytesOfSubtotal = 10;
            }
            bytesOfInfo = 10;
            bytesOfPayway = 20;
            bytesOfPay = 10;
        }

        if (xp_param1.substring(0, 1).equalsIgnoreCase("1"))
            bPrintItemCode = true;
        else
            bPrintItemCode = false;

        if (xp_param1.substring(1, 2).equalsIgnoreCase("1"))
            bPrintOriginalPrice = true;
        else
            bPrintOriginalPrice = false;

        if (xp_param2.substring(0, 1).equalsIgnoreCase("1"))
            bPrintVipInfo = true;
        else
            bPrintVipInfo = false;

        if (xp_param2.substring(1, 2).equalsIgnoreCase("1"))
            bPrintAssisInfo = true;
        else
            bPrintAssisInfo = false;

        PrintDelay = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintDelay", "1"));

        isDoubleWidth = DbSQLite.GetSysParm("PrintHeadDblWidth", "N").equalsIgnoreCase("Y");

        footLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintFootLine", "0"));

        ExtFunc.d("", String.format("PrintFootLine:%d", footLine));

        // Reloaded on every call because PrintBill's copy loop consumes it.
        printCount = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintNoteCount", "1"));

        bIsPrintSumDiscount = DbSQLite.GetSysParm("IsPrintSumDiscount", "N").equalsIgnoreCase("Y");
    }

    /**
     * Puts str1 at the left and str2 at the right edge: at 32 columns, 5 and 12 bytes leave 15
     * spaces between them. When they do not fit, str2 moves to the next line with no padding.
     */
    private String makeAlignSideLeft(String str1, String str2) {
        StringBuilder temp = new StringBuilder("");
        int spaceCount = 0;
        try {
            spaceCount = bytesOfLine - str1.getBytes(encodingType).length - str2.getBytes(encodingType).length;

            if (spaceCount > 0)
                temp.append(str2);
            else
                temp.append("\n" + str2);

            while (spaceCount > 0) {
                temp.insert(0, " ");
                spaceCount = spaceCount - 1;
            }

            temp.insert(0, str1);

        } catch (Exception ex) {
            Log.v("makeAlignSideLeft", ex.getMessage());
        }
        return temp.toString();
    }

    // 除首尾字符外用*遮盖
    public String getHide(String str_time) {
        // "123456" becomes "1****6"; strings of two characters or fewer are returned unchanged.
        StringBuilder sb = new StringBuilder(str_time);
        for (int i = 1; i < str_time.length() - 1; i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }

    /**
     * Disconnects and drops the printer reference, unregisters the USB receiver and interrupts the
     * latest reconnect thread.
     */
    public void close() {
        if (mPrinter != null) {
            mPrinter.disconnect();
            mPrinter = null;
            Logger.i("资源已经关闭");
        }
        if (null != mUsbBroadCastReceiver) {
            activity.unregisterReceiver(mUsbBroadCastReceiver);
        }
        if (null != thread) {
            thread.interrupt();
        }
    }

    /**
     * Column widths in encodingType bytes, all zero until InitBillParams sets them.
     */
    private int bytesOfLine = 0;
    private int bytesOfName = 0;
    private int bytesOfPrice = 0;
    private int bytesOfNum = 0;
    private int bytesOfSubtotal = 0;
    private int bytesOfInfo = 0;
    private int bytesOfPayway = 0;
    private int bytesOfPay = 0;

    private boolean bPrintItemCode = false;
    private boolean bPrintOriginalPrice = false;
    private boolean bIsPrintSmallChange = true;
    private boolean bIsPrintSumDiscount = false;

    /**
     * Lines collected for the next printString call; the print entry points send it in one piece.
     */
    private StringBuffer allPrintMsg = new StringBuffer();
    /**
     * Latest reconnect thread started by the USB attach handler; close interrupts it.
     */
    private Thread thread;

    /**
     * Prints a member recharge slip: the configured head, then content that also sends and cuts.
     * Any failure surfaces as an exception.
     */
    public void PrintRechargeBill(String message, MemberInfo member, String money, String payOn)
            throws Exception {

        allPrintMsg = new StringBuffer();
        printPreview = new StringBuilder();
        // 初始化打印单据需使用变量
        bigFontCom = DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");

        // 初始化 是否只是 抹零 不算金额
        Constant.isForFree = false;

        InitBillParams();
        mPrinter.setFontStyle(0);

        // 打印单头
        if (!PrintBillHead())
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));

        // 内容
        if (!PrintRechargeBillContent(message, member, money, payOn))
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));

    }

    private boolean PrintRechargeBillContent(String message, MemberInfo member, String money, String payOn)
            throws Exception {
        mAppcts = (ApplicationExt) mContext.getApplicationContext();
        String temp_line;
        // Maps payment codes 7, 4, 2, 1 and 5 to fixed display names; any other code prints an
        // empty name.
        if (message.equals("7")) {
            message = "微信";
        } else if (message.equals("4")) {
            message = "支付宝";
        } else if (message.equals("2")) {
            message = "银行卡";
        } else if (message.equals("1")) {
            message = "现金";
        } else if (message.equals("5")) {
            message = "收银通";
        } else {
            message = "";
        }
        temp_line = String.format("%s%s", mContext.getString(R.string.membercode), member.Code);
        SendLineText(temp_line);
        temp_line = String.format("%s%s", mContext.getString(R.string.paytype), message);
        SendLineText(temp_line);
        temp_line = String.format("%s%s", mContext.getString(R.string.rechargeM), money);
        SendLineText(temp_line);
        temp_line = String.format("%s%s", mContext.getString(R.string.payM), payOn);
        SendLineText(temp_line);
        // The member's remaining amount is rounded to two decimals before printing.
        double valueM = ExtFunc.round(ExtFunc.parseDouble(member.RemainAmt), 2);
        temp_line = String.format("%s%s", mContext.getString(R.string.valueM), valueM);
        SendLineText(temp_line);
        temp_line = String.format("%s%s", mContext.getString(R.string.rechargeS), mAppcts.OperatorCode);
        SendLineText(temp_line);
        temp_line = String.format("%s%s", mContext.getString(R.string.branch), DbSQLite.GetSysParm("BranchName", ""));
        SendLineText(temp_line);
        temp_line = String.format("%s%s", mContext.getString(R.string.mnum), DbSQLite.GetSysParm("ClientCode", ""));
        SendLineText(temp_line);
        temp_line = String.format("%s%s", mContext.getString(R.string.ptime),
                DateUtil.getLocalDateTime((new SimpleDateFormat("yyyy-MM-dd HH:mm"))));
        SendLineText(temp_line);

        SendLineText(GetStringWithChar("\n", footLine));
        // Sends the head and recharge lines together as GBK, then cuts after a 100 ms pause.
        mPrinter.printString(allPrintMsg.toString(), "GBK", true);
        try {
            Thread.sleep(100);
            mPrinter.cutPaper(66, 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;

    }

    /**
     * Prints caller-supplied lines as they are, left-aligned with no column layout, followed by
     * the foot lines and a cut. Returns false on any exception.
     */
    public boolean PrintReport(ArrayList<String> listPrintStr) {
        allPrintMsg = new StringBuffer();
        printPreview = new StringBuilder();
        try {

            InitBillParams();
            mPrinter.setFontStyle(0);

            for (String str : listPrintStr) {
                PrintLeftString(str);
            }

            SendLineText(GetStringWithChar("\n", footLine));
            mPrinter.printString(allPrintMsg.toString(), "GBK", true);
            try {
                Thread.sleep(100);
                mPrinter.cutPaper(66, 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            Log.v("printreport error", ex.getMessage());
            return false;
        }
        return true;
    }
}

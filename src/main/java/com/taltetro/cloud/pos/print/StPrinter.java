/*
 * Builds receipt text for a point-of-sale printer from configuration parameters and bill data, and
 * hands the finished lines to the device printer. Columns are laid out by counting bytes in the
 * GB2312 encoding, so a two-byte character takes two columns and an ASCII character takes one.
 * Each public entry point (sale bill, count-card purchase, recharge, report) first calls
 * InitBillParams, which resets the line buffer and column widths. It then appends lines through
 * SendLineText, either into dataList or, in preview mode, into printPreview, and finally submits
 * dataList with printer.printText. A sale bill is built as head, then content, then end, and only
 * the end step submits the collected lines. Callers set the public fields needAmount,
 * showPrintAgainText, isPreview and flagSaveChangeAmtData before printing.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.define.IPrinterDev;
import com.dralero.cpay.midsdk.dev.define.printer.PrintListener;
import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;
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
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds per-print layout state: column widths and flags are reloaded from system parameters on
 * every InitBillParams call, while the line buffer is rebuilt for each receipt or copy.
 */
public class StPrinter {
    /**
     * Set to true by InitBillParams when the second character of xp_param is "1"; nothing here
     * sets it back to false, so it stays on for the life of the instance.
     */
    private boolean bPrintOriginalPrice = false;
    private boolean bIsPrintSmallChange = true;
    private boolean bIsPrintSumDiscount = false;
    private String cutCom;
    private String outTextCom;
    private String bigFontCom;
    protected String initCom;
    protected Context mContext;
    private IPrinterDev printer;
    private ApplicationExt mAppcts;
    public boolean isPreview = false;
    /**
     * Amount printed as the bill total in PrintBillContent; it is supplied by the caller and is
     * not derived from the sale or pay flows here.
     */
    public double needAmount = 0;
    /**
     * When false, PrintBillEnd prints an extra change line for the last payment with a positive
     * ChgAmount; the change-return branch in that method also sets it to false.
     */
    public boolean flagSaveChangeAmtData = false;
    private List<PrinterDataItem> dataList;
    /**
     * Reprint mode: PrintBillContent adds a centered reprint flag, and PrintBillEnd leaves out the
     * balance and score lines.
     */
    public boolean showPrintAgainText = false;
    /**
     * Number of newlines fed before the cut; InitBillParams resets it to 0, so the trailing feed
     * built from it is empty.
     */
    private int footLine = 0;
    /**
     * Copies to print for a sale bill; PrintBill counts it down to below zero, and the next
     * InitBillParams call reloads it from PrintNoteCount.
     */
    private int printCount = 1;
    private boolean isDoubleWidth = false;
    /**
     * Every width in this class is measured with getBytes(encodingType), so changing it changes
     * how many characters fit in each column.
     */
    private String encodingType = "GB2312";
    protected int PrintDelay = 0;
    /**
     * Total printable width in bytes, read from xp_prt_len (default 32); every other column width
     * and all padding are derived from or capped by it.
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

    /**
     * Set from the first character of xp_param1; when true, PrintBillEnd prints the member name.
     */
    private boolean bPrintVipInfo;

    /**
     * Set from the second character of xp_param1; when true, PrintBillContent prints the salesman
     * line.
     */
    private boolean bPrintAssisInfo;

    /**
     * Collects every line followed by a newline while isPreview is true; nothing in this class
     * clears it.
     */
    public StringBuilder printPreview;
    private static final byte[] OPENCASHBOX = new byte[] { 0x1b, 112, 0, (byte) 200, (byte) 200 };

    /**
     * If the factory throws, the exception is only logged, and printer and printPreview stay
     * unassigned.
     */
    public StPrinter(Context ctx, DeviceFactory deviceFactory) {
        try {
            mContext = ctx;
            printer = deviceFactory.getPrinterDev();
            printPreview = new StringBuilder();

        } catch (Exception e) {
            Log.v("构造对象异常", e.getMessage());
        }

    }

    /**
     * Must run before any line is built: it creates an empty dataList and sets the column widths
     * that every layout helper reads. With width 32 and PrintPrice "1", the item columns are name
     * 10 + qty 6 + price 8 + subtotal 8 = 32. Without price they are 14 + 8 + 10 = 32, and the
     * footer columns are 8 + 12 + 12 = 32. Any other width uses item columns summing to 40 and
     * footer columns of 10 + 20 + 10 = 40.
     */
    private void InitBillParams() {
        dataList = new ArrayList<>();
        bytesOfLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("xp_prt_len", "32"));
        String xp_param = DbSQLite.GetSysParm("xp_param","00");
        String xp_param1 = DbSQLite.GetSysParm("xp_param1", "00");
        String PrintPrice = DbSQLite.GetSysParm("PrintPrice", "0");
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
            bytesOfInfo = 8;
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
        // xp_param and xp_param1 must have at least two characters, or substring throws; their
        // defaults are "00". These checks only ever turn flags on.
        if(xp_param.substring(0, 1).equalsIgnoreCase("1")){
            bPrintItemCode = true;
        }
        if(xp_param.substring(1,2).equalsIgnoreCase("1")){
            bPrintOriginalPrice = true;
        }

        if(xp_param1.substring(0, 1).equalsIgnoreCase("1")){
            bPrintVipInfo = true;
        }
        if(xp_param1.substring(1, 2).equalsIgnoreCase("1")){
            bPrintAssisInfo = true;
        }

        PrintDelay = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintDelay", "1"));
        // Comparison is case-insensitive, so "y" also enables double width.
        isDoubleWidth = DbSQLite.GetSysParm("PrintHeadDblWidth", "N").equalsIgnoreCase("Y") ? true : false;
        footLine = 0;
        ExtFunc.d("", String.format("PrintFootLine:%d", footLine));
        printCount = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintNoteCount", "1"));
        bIsPrintSumDiscount = DbSQLite.GetSysParm("IsPrintSumDiscount", "N").equalsIgnoreCase("Y") ? true : false;


    }

    /**
     * Clears Constant.isForFree, opens the cash box when any payment has PaymentId 1, then prints
     * printCount copies. Each copy runs head, content and end on a fresh dataList and throws with
     * a localized message as soon as one step returns false.
     */
    public void PrintBill(BillInfo theBill, ArrayList<SaleFlow> saleFlows, ArrayList<PayFlow> payFlows) throws Exception {
        if (saleFlows.size() == 0 && payFlows.size() == 0) {

        }

        Constant.isForFree = false;
        InitBillParams();
        Boolean payCash = false;
        for (PayFlow item : payFlows) {
            if (item.PaymentId == 1L) {
                payCash = true;
                break;
            }
		}
        if(payCash){
            openMyCashBox();
        }
        // Post-decrement: a count of 2 runs the loop twice and leaves printCount at -1, and a
        // configured count of 0 or less prints nothing.
        while (printCount-- > 0) {
            // A fresh list per copy, so each copy is submitted by PrintBillEnd as its own print
            // job.
            dataList = new ArrayList<>();

            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }

            if (!PrintBillContent(theBill, saleFlows, payFlows)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }

            if (!PrintBillEnd(theBill, saleFlows, payFlows)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
            }
        }

        return;
    }

    /**
     * Builds the head and the card lines, feeds and cuts, then submits. It returns false on any
     * exception thrown while building. Device errors arrive later through onError, which only
     * logs, so they never change the returned value.
     */
    public boolean printCardBuy(List<CardItem> cardItemList, String memberCode, String paymentName, boolean isBuy) {
        try {
            InitBillParams();
            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }

            if (!printCardBuyContent(cardItemList, memberCode, paymentName, isBuy)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }

            PrintLeftString(GetStringWithChar("\n", footLine));
            PrintCut();
            printer.printText(dataList, new PrintListener() {
                @Override
                public void onError(int i, String s) {
                    try {
                        String Info = mContext.getString(R.string.PrinterBasePrintBillFailed2);
                        throw new Exception(Info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 打印次卡购买内容
     */
    private boolean printCardBuyContent(List<CardItem> cardItems, String code, String paymentName, boolean isBuy) {
        try {
            mAppcts = (ApplicationExt) mContext.getApplicationContext();
            for (CardItem item : cardItems) {
                // The transaction number is built from the current time to the second, so items
                // printed within the same second get the same number.
                SendLineText("交易单号：TMC" + DateUtil.getLocalDateTime(new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA)));
                SendLineText("会 员 号：" + code);
                SendLineText("付款方式：" + paymentName);
                SendLineText("次卡项目：" + item.CardName);
                double cardNum = 0;
                if (isBuy) {
                    cardNum = Double.valueOf(item.purCardNum);
                }
                String line = "可用次数：" + String.valueOf(Double.valueOf(item.TotalNum).doubleValue() * cardNum);
                SendLineText(line);
                if (isBuy) {
                    line = "数    量：" + item.purCardNum;
                }
                SendLineText(line);
                // The pattern gives two fixed decimals with no grouping separator.
                DecimalFormat df = new DecimalFormat("###0.00");
                double salePrice = item.salePrice;
                SendLineText("单    价：" + ExtFunc.parseDouble(df.format(salePrice)));
                SendLineText("金    额：" + df.format(cardNum * salePrice));
                SendLineText("收 银 员：" + DbSQLite.GetSysParm("OperatorCode", ""));
                SendLineText("门    店：" + DbSQLite.GetSysParm("BranchName", ""));
                SendLineText("机    号：" + DbSQLite.GetSysParm("ClientCode", ""));
                SendLineText("打印时间：" + DateUtil.getLocalDateTime(new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA)));
                SendLineText("  ");
            }
        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Centers the configured title and branch lines, skipping either one when empty. It returns
     * false only if an exception is thrown.
     */
    protected boolean PrintBillHead() {
        try {
            String printTitle = DbSQLite.GetSysParm("BillPrintTitle", "");
            String printBranch = DbSQLite.GetSysParm("BillPrintBranch", "");

            if (printTitle.length() > 0 || printBranch.length() > 0) {
                ExtFunc.RecvSplit(bigFontCom, ",d,");
                if (printTitle.length() > 0) {
                    PrintCenterString(printTitle);
                }

                if (printBranch.length() > 0) {
                    PrintCenterString(printBranch);
                }
            }
        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 打印小票内容
     */
    protected boolean PrintBillContent(BillInfo bill, ArrayList<SaleFlow> listSaleFlow, ArrayList<PayFlow> listPayFlow) {
        try {
            if (showPrintAgainText) {
                String spFlag = mContext.getString(R.string.PrinterBaseBillAgainFlag);
                PrintCenterString(spFlag);
            }
            String operDate = bill.OperDate;
            // Keeps only the first 16 characters of the operation time.
            if (bill.OperDate.length() > 16) {
                operDate = operDate.substring(0, 16);
            }
            String pLine = String.format("%s %s%s", bill.OperatorCode, "NO:", bill.BillNo);
            PrintLeftString(pLine);
            PrintLeftString(operDate);
            if(bPrintAssisInfo) {
                String spManCode = bill.SalemanCode;
                if (null != spManCode && !"".equals(spManCode)) {
                    PrintLeftString(mContext.getString(R.string.SaleManDialogEdinputViewLabel) + bill.SalemanName);
                }
            }
            // Dash rules above and below the header frame the item list at full line width.
            PrintLeftString(makeListLine());
            String item = mContext.getString(R.string.PrinterBaseBillColumnItem);
            String price = mContext.getString(R.string.PrinterBaseBillColumnPrice);
            String qnty = mContext.getString(R.string.PrinterBaseBillColumnQnty);
            String sub = mContext.getString(R.string.PrinterBaseBillColumnSub);
            PrintLeftString(makeListHead(item, price, qnty, sub));
            PrintLeftString(makeListLine());
            // The flag is read again for every bill, so changing it takes effect on the next
            // receipt.
            boolean IsPrintItemShortName = DbSQLite.GetSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y") ? true : false;
            double totalQnty = 0;
            double totalDiscount = 0;

            for (SaleFlow listItem : listSaleFlow) {

                totalQnty += listItem.SaleQty;

                // Discount is counted only when an original price is recorded. For example,
                // original price 12, quantity 2 and sale money 20 add 12 × 2 − 20 = 4.
                if (listItem.OriginalPrice > 0) {
                    totalDiscount += (listItem.OriginalPrice * listItem.SaleQty - listItem.SaleMoney);
                }

                String num = GetNumberString(listItem.SaleQty, true);
                String prc = GetNumberString(listItem.SalePrice, false);
                String ttl = GetNumberString(listItem.SaleMoney, false);

                // If the short name lookup returns empty, the full item name is used instead.
                String name =IsPrintItemShortName?DbSQLite.getItemShortName(listItem.ItemId):listItem.ItemName;
                if(name.isEmpty()){
                    name = listItem.ItemName;
                }
                if(bPrintItemCode){
                    name=listItem.ItemCode + " " +name;
                }
                // A name that fits its column goes on the same row as the numbers. A longer name
                // gets its own row, cut to the full line width, followed by a numbers row with a
                // blank name column.
                if (bytesOfName >= name.getBytes(encodingType).length) {
                    PrintLeftString(makeListItem(name, prc, num, ttl));

                } else {
                    PrintLeftString(subMaxLenghtString(name, bytesOfLine));
                    PrintLeftString(makeListItem("", prc, num, ttl));
                }
                // The original price line is right-aligned and only added when it differs from the
                // sale price and is positive.
                if (bPrintOriginalPrice) {
                    if (listItem.SalePrice != listItem.OriginalPrice && listItem.OriginalPrice > 0) {
                        PrintLeftString(makeAlignRight(String.format("%s%.2f", mContext.getString(R.string.PrinterBaseBillOrgPrice), listItem.OriginalPrice)));
                    }
                }
            }

            PrintLeftString(makeListLine());

            double changeAmt = 0;
            // Takes the amount of the first small-change payment only; a zero result selects the
            // simpler summary below.
            for (PayFlow payFlow : listPayFlow) {
                if (payFlow.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    changeAmt = payFlow.PayAmt;
                    break;
                }
            }

            String total = mContext.getString(R.string.PrinterBaseBillAmount);
            // Without small change, one line shows total quantity and needAmount, with a leading
            // minus for returns. Because of the early return, the later summary lines are not
            // added.
            if (changeAmt == 0) {
                if (bIsPrintSumDiscount && totalDiscount > 0) {
                    String discount = mContext.getString(R.string.PrinterBaseBillDiscount);
                    PrintLeftString(makeAlignSideLeft(discount, GetNumberString(totalDiscount, false)));
                }
                String tdqtyStr = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String qty = GetNumberString(totalQnty, true);

                String amt = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    amt = "-" + amt;
                }
                PrintLeftString(makeAlignSideLeft(String.format("%s%s", tdqtyStr, qty), String.format("%s%s", total, amt)));
                return true;
            }

            String qtyStr = mContext.getString(R.string.PrinterBaseBillTotalQty);
            String qty = GetNumberString(totalQnty, true);
            String amtStr = mContext.getString(R.string.PrinterBaseBillTotalAmt);
            // The sale amount is printed as an absolute value, and the minus sign is added
            // explicitly for returns.
            String amt1 = GetNumberString(Math.abs(bill.SaleMoney), false);
            if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                amt1 = "-" + amt1;
            }
            PrintLeftString(makeAlignSideLeft(qtyStr + qty, amtStr + amt1));


            String payReal = GetNumberString(needAmount, false);
            if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                payReal = "-" + payReal;
            }
            if (bIsPrintSmallChange) {
                String change = mContext.getString(R.string.PrinterBaseBillOddment);
                // The sign is taken from changeAmt, so -0.3 prints as "-0.30".
                String chg = (changeAmt < 0 ? "-" : "") + GetNumberString(Math.abs(changeAmt), false);
                if (bIsPrintSumDiscount && totalDiscount > 0) {
                    String discount = mContext.getString(R.string.PrinterBaseBillDiscount);
                    discount += GetNumberString(totalDiscount, false);
                    PrintLeftString(makeAlignSideLeft(discount, change + chg));
                    PrintLeftString(makeAlignSideLeft(total, payReal));
                    return true;
                }
                PrintLeftString(makeAlignSideLeft(change + chg, total + payReal));
                return true;
            }

            if (bIsPrintSumDiscount && totalDiscount > 0) {
                String discount = mContext.getString(R.string.PrinterBaseBillDiscount);
                discount += GetNumberString(totalDiscount, false);
                makeAlignSideLeft(discount, total + payReal);
                return true;
            }
            PrintLeftString(makeAlignSideLeft(total, payReal));
            return true;
        } catch (Exception e) {
            Log.v("PrintConten失败！", e.getMessage());
            return false;
        }

    }

    /**
     * Prints one footer line per payment, skipping small change, then optional change, member and
     * score lines and the eight configurable footer lines. It then feeds, cuts and submits
     * dataList, which is where a sale bill actually goes to the printer.
     */
    protected boolean PrintBillEnd(BillInfo bill, ArrayList<SaleFlow> saleFlow, ArrayList<PayFlow> listPayFlow) {
        try {
            PayFlow payFlowForRmb = null;
            for (int i = 0; i < listPayFlow.size(); i++) {
                PayFlow payFlow = listPayFlow.get(i);
                // 小票找零不打印
                if (payFlow.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    continue;

                }
                // A payment counts as change when it is PaymentId 3 with code CAS, or PaymentId 1
                // with a negative amount. On non-return bills such a payment is printed as change
                // returned, using its absolute amount.
                Boolean isCurrent = payFlow.PaymentId == 3L && payFlow.PaymentCode.equalsIgnoreCase("CAS");
                Boolean isChanged = payFlow.PaymentId == 1L && payFlow.PayAmt < 0;
                Boolean isChange = isCurrent || isChanged;
                if (bill.SaleWay != PosEnumSellWay.RETURN && isChange) {
                    SendLineText(makeFooter(mContext.getString(R.string.PrinterBaseBillChangeReturn), payFlow.PaymentName, GetNumberString(Math.abs(payFlow.PayAmt), false)));
                    flagSaveChangeAmtData = false;
                } else {
                    // The tendered figure is PayAmt plus ChgAmount. For example, 92.50 due plus
                    // 7.50 change prints 100.00, and the later change line then shows 7.50.
                    String pAmt = GetNumberString(payFlow.PayAmt + payFlow.ChgAmount, false);

                    SendLineText(makeFooter(mContext.getString(R.string.PrinterBaseBillPaymentName), payFlow.PaymentName, pAmt));
                    // If several payments carry change, the last one wins.
                    if (!flagSaveChangeAmtData && payFlow.ChgAmount > 0) {
                        payFlowForRmb = payFlow;
                    }
                }
            }
            if (!flagSaveChangeAmtData && null != payFlowForRmb && payFlowForRmb.ChgAmount > 0){
                // 有找零
                String find = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                // The change line takes its label from the cash payment record, and prints a blank
                // name when that record is not found.
                Payment payment=DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
                SendLineText(makeFooter(find, (payment==null?"":payment.Name), GetNumberString(payFlowForRmb.ChgAmount, false)));
            }

            // 会员姓名
            DbSQLite.GetSysParm("vipName", "");
            DbSQLite.GetSysParm("VipCode", "");
            DbSQLite.GetSysParm("tvPayScore", "0");
            if(bPrintVipInfo) {
                // Besides null and empty, the literal text "null" is also treated as no member
                // name. bill.MemberInfo must not be null.
                if (bill.MemberInfo.MemberName != null && !"".equals(bill.MemberInfo.MemberName) && !"null".equals(bill.MemberInfo.MemberName)) {

                    PrintLeftString("会员姓名:" + bill.MemberInfo.MemberName);

                }
            }
            //会员号不为空时打印会员号、余额和积分
            if (!TextUtils.isEmpty(bill.MemberInfo.MemberCode)) {
                //打印会员号
                String hide = getHide(bill.MemberInfo.MemberCode);
                String vipCode = String.format("%s %s", mContext.getString(R.string.PrinterBasePrintMemberCode), hide);
                PrintLeftString(vipCode);
                //查询印花参数
                String cardItemPrice = DbSQLite.GetSysParm("ScoreCardinal", "0");

                // The balance shown is the member's remaining value minus every PaymentId 6 amount
                // on this bill. For example, 100 minus a 30 payment prints 70.
                double remainValue = ExtFunc.parseDouble(bill.MemberInfo.remainValue);
                String remainValueTips = mContext.getString(R.string.remainValue);
                for (PayFlow payFlow : listPayFlow) {
                    if (payFlow.PaymentId == 6L) {
                        remainValue -= payFlow.PayAmt;
                    }
                }
                String memberCodeInfo = String.format("%s %s", remainValueTips, ExtFunc.round(remainValue, 2));
                //重打小票不打印余额
                if (!showPrintAgainText) {
                    PrintLeftString(memberCodeInfo);
                }
                //积分抵扣为 N 时，积分抵扣的金额也计入积分
                String score = DbSQLite.GetSysParm("IsScorePayingNoScoring", "Y");
                //根据积分设置方式判断
                String scoreWay = DbSQLite.GetSysParm("ScoreType", "0");
                double getRate = 0;
                double totleScore = 0;
                int minus = 0;
                // Pay amounts that score points add to getRate. Score payments (PaymentId 8) add
                // to it only when IsScorePayingNoScoring is "N", and their payScore is subtracted
                // into minus and added to totleScore.
                for (PayFlow payFlow : listPayFlow) {
                    if (payFlow.PaymentId != 8L) {
                        getRate += payFlow.PayAmt;
                        continue;
                    }
                    if (score.equals("N")) {
                        getRate += payFlow.PayAmt;
                    }
                    minus -= payFlow.payScore;
                    totleScore += payFlow.payScore;
                }

                double scoreCardinal = ExtFunc.parseDouble(cardItemPrice);
                String ram = mContext.getString(R.string.score);
                // For a return, the extra points to deduct come from ReturnMoneyScore, divided by
                // ScoreCardinal when ScoreType is "0". For example, payScore 5 gives minus −5;
                // ReturnMoneyScore 20 and cardinal 10 give 2, so minus becomes 5 − 2 = 3 and the
                // printed score is remainScore + 3. A non-integer ReturnMoneyScore throws and
                // makes the method return false.
                if (bill.SaleWay == PosEnumSellWay.RETURN) {

                    if (getRate != 0 && scoreCardinal > 0) {
                        int IntgetRate = Integer.parseInt(DbSQLite.GetSysParm("ReturnMoneyScore", "0"));//退货 需要多扣的积分
                        if("0".equals(scoreWay)){
                            IntgetRate = (int) (IntgetRate / scoreCardinal);
                        }
                        minus = Math.abs(minus) - Math.abs(IntgetRate);

                    }
                    String score_Return_Bill = String.format("%s %s", ram, bill.MemberInfo.remainScore + minus);
                    if (!showPrintAgainText) {
                        PrintLeftString(score_Return_Bill);
                    }
                }else {


                    // The printed earned points come from the totoalScore parameter. For ScoreType
                    // "1" that value goes into cli and getScore stays 0; otherwise it replaces
                    // getScore.
                    double cli = 0;
                    int getScore;
                    if("0".equals(scoreWay)){
                        getScore = (int) (getRate / scoreCardinal);
                    } else {
                        getScore = 0;
                    }
                    String score_Get = mContext.getString(R.string.getScore);
                    String score_total = mContext.getString(R.string.printuseScore);
                    if("1".equals(scoreWay)){
                        cli = Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                    }else{
                        getScore = (int) Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                    }

                    // Prints used points, earned points and the new balance remainScore + getScore
                    // + minus + cli. For example, 100 − 10 used + 5 earned prints 95. It also
                    // resets the tvPayScore parameter to "0", which happens only when the bill is
                    // not a reprint.
                    if (scoreCardinal > 0) {

                        if (!showPrintAgainText) {
                            score_total = String.format("%s %s", score_total, totleScore);

                            PrintLeftString(score_total);
                            DbSQLite.SetSysParm("tvPayScore", "0");
                            score_Get = String.format("%s %s", score_Get, getScore + cli);
                            PrintLeftString(score_Get);
                            String score_Return_Bill = String.format("%s %s", ram, bill.MemberInfo.remainScore + getScore + minus + cli);
                            PrintLeftString(score_Return_Bill);
                        }
                    } else {
                        if (!showPrintAgainText) {
                            score_total = String.format("%s %s", score_total, totleScore);

                            PrintLeftString(score_total);
                            DbSQLite.SetSysParm("tvPayScore", "0");
                            score_Get = String.format("%s %s", score_Get, getScore + cli);
                            PrintLeftString(score_Get);
                            String score_Return_Bill = String.format("%s %s", ram, bill.MemberInfo.remainScore + getScore + minus + cli);
                            PrintLeftString(score_Return_Bill);
                        }
                    }
                }

            }

            // Eight configurable footer lines; empty ones are skipped, so the printed order stays
            // 1 to 8 without gaps.
            String BillPrintFooter1 = DbSQLite.GetSysParm("BillPrintFooter1", "");
            String BillPrintFooter2 = DbSQLite.GetSysParm("BillPrintFooter2", "");
            String BillPrintFooter3 = DbSQLite.GetSysParm("BillPrintFooter3", "");
            String BillPrintFooter4 = DbSQLite.GetSysParm("BillPrintFooter4", "");
            String BillPrintFooter5 = DbSQLite.GetSysParm("BillPrintFooter5", "");
            String BillPrintFooter6 = DbSQLite.GetSysParm("BillPrintFooter6", "");
            String BillPrintFooter7 = DbSQLite.GetSysParm("BillPrintFooter7", "");
            String BillPrintFooter8 = DbSQLite.GetSysParm("BillPrintFooter8", "");

            if (!BillPrintFooter1.equalsIgnoreCase("")) {
                PrintLeftString(BillPrintFooter1);
            }

            if (!BillPrintFooter2.equalsIgnoreCase("")) {
                PrintLeftString(BillPrintFooter2);
            }

            if (!BillPrintFooter3.equalsIgnoreCase("")) {
                PrintLeftString(BillPrintFooter3);
            }

            if (!BillPrintFooter4.equalsIgnoreCase("")) {
                PrintLeftString(BillPrintFooter4);
            }

            if (!BillPrintFooter5.equalsIgnoreCase("")) {
                PrintLeftString(BillPrintFooter5);
            }

            if (!BillPrintFooter6.equalsIgnoreCase("")) {
                PrintLeftString(BillPrintFooter6);
            }

            if (!BillPrintFooter7.equalsIgnoreCase("")) {
                PrintLeftString(BillPrintFooter7);
            }

            if (!BillPrintFooter8.equalsIgnoreCase("")) {
                PrintLeftString(BillPrintFooter8);
            }

            // footLine is 0 after InitBillParams, so this appends an empty line before the cut.
            PrintLeftString(GetStringWithChar("\n", footLine));
            PrintCut();
            // Submission goes through the listener: a device error only prints a stack trace and
            // does not change this method's result.
            printer.printText(dataList, new PrintListener() {
                @Override
                public void onError(int i, String s) {
                    try {
                        String Info = mContext.getString(R.string.PrinterBasePrintBillFailed2);
                        throw new Exception(Info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            Log.v("PrintEnd失败！", e.getMessage());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Keeps the first and last characters and masks the rest, so "13812345678" becomes
     * "1*********8". Strings of two characters or fewer are returned unchanged.
     */
    public String getHide(String str){

        StringBuilder sb = new StringBuilder(str);
        for(int i = 1;i<str.length()-1;i++){
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }

    /**
     * Splits text into chunks of bytesOfLine / 2 characters, assuming two bytes per character.
     * With width 32, a 20-character string prints as characters 0–16 and 16–20. A length that is
     * an exact multiple, such as 32, adds a final empty line. InitBillParams must have set a width
     * of at least 2, or the division fails.
     */
    public void changePrintLineNum(String sp) {
        int len = sp.length();
        len = len / (bytesOfLine / 2) + 1;
        for (int i = 0; i < len; i++) {
            String theStr = "";
            if (i == len - 1) {
                theStr = sp.substring((bytesOfLine / 2) * (i), sp.length());
            } else {
                theStr = sp.substring((bytesOfLine / 2) * (i), (bytesOfLine / 2) * (i + 1));
            }
            PrintLeftString(theStr);
        }
    }

    /**
     * 切纸
     */
    protected boolean PrintCut() {
        if (cutCom != null) {
            if (cutCom.equalsIgnoreCase("")) {
                return true;
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * Pads on the left by half of the unused width; "ABC" on a 32-byte line gets (32 − 3) / 2 = 14
     * spaces. Text as wide as the line or wider gets no padding.
     */
    private String makeAlignCenter(String msg) {
        StringBuilder sp = new StringBuilder(msg);
        try {
            int left = (bytesOfLine - msg.getBytes(encodingType).length) / 2;
            while (left > 0) {
                sp.insert(0, " ");
                left--;
            }
        } catch (Exception e) {
            Log.v("makeAlignCenter", e.getMessage());
        }
        return sp.toString();
    }

    /**
     * Pads on the left until the text's byte length reaches the line width.
     */
    private String makeAlignRight(String rightTxt) {
        StringBuilder sp = new StringBuilder(rightTxt);
        try {
            int left = bytesOfLine - rightTxt.getBytes(encodingType).length;
            while (left > 0) {
                sp.insert(0, " ");
                left--;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sp.toString();
    }

    /**
     * Three columns: the label left-aligned in bytesOfInfo, the payment name left-aligned in
     * bytesOfPayway, and the amount right-aligned in bytesOfPay. A value wider than its column
     * gets no padding, because GetSpaceWithNum ignores negative counts.
     */
    private String makeFooter(String info, String payway, String amt) {
        StringBuilder sp = new StringBuilder("");
        try {
            int fixedWidth = bytesOfInfo - info.getBytes(encodingType).length;
            sp.append(info);
            sp.append(GetSpaceWithNum(fixedWidth));

            if (bytesOfPayway > 0) {
                fixedWidth = bytesOfPayway - payway.getBytes(encodingType).length;
                sp.append(payway);
                sp.append(GetSpaceWithNum(fixedWidth));
            }
            if (bytesOfPay > 0) {
                fixedWidth = bytesOfPay - amt.getBytes(encodingType).length;
                sp.append(GetSpaceWithNum(fixedWidth));
                sp.append(amt);
            }

        } catch (Exception e) {
            Log.v("makefooter", e.getMessage());
        }

        return sp.toString();
    }

    /**
     * Returns the longest prefix whose encoded length fits the limit, dropping one character at a
     * time from the end. If even the first character is too wide, it returns an empty string.
     */
    private String subMaxLenghtString(String theStr, int subLenght) throws UnsupportedEncodingException {
        int len = theStr.getBytes(encodingType).length;
        if (len <= subLenght)
            return theStr;
        len = theStr.length();
        String maxLenStr = "";
        while (len > 0) {
            maxLenStr = theStr.substring(0, len);
            if ((subLenght - maxLenStr.getBytes(encodingType).length) >= 0) {
                break;
            }
            len--;
        }
        return maxLenStr;
    }

    /**
     * The name is left-aligned and cut to fit bytesOfName without splitting a two-byte character.
     * Price, quantity and subtotal are right-aligned, and a zero-width column is left out. For
     * example, on width 32 without price, "Cola" gets 10 spaces, "2" is padded to 8 bytes and
     * "7.00" to 10, filling 32 bytes.
     */
    private String makeListItem(String name, String prc, String num, String sub) {
        StringBuilder sp = new StringBuilder("");
        try {
            if (bytesOfName > 0) {
                int fixedWidth = bytesOfName - name.getBytes(encodingType).length;
                if (fixedWidth < 0) {
                    int len = name.length();
                    String maxLenStr = name;
                    while (len > 0) {
                        maxLenStr = name.substring(0, len);
                        if ((bytesOfName - maxLenStr.getBytes(encodingType).length) >= 0) {
                            break;
                        }
                        len--;
                    }
                    int rs = maxLenStr.getBytes(encodingType).length;
                    sp.append(maxLenStr);
                    sp.append(GetSpaceWithNum(bytesOfName - rs));
                } else {
                    sp.append(name);
                    sp.append(GetSpaceWithNum(fixedWidth));
                }
            }
            if (bytesOfPrice > 0) {
                int fixedWidth = bytesOfPrice - prc.getBytes(encodingType).length;
                sp.append(GetSpaceWithNum(fixedWidth));
                sp.append(prc);
            }
            if (bytesOfNum > 0) {
                int fixedWidth = bytesOfNum - num.getBytes(encodingType).length;
                sp.append(GetSpaceWithNum(fixedWidth));
                sp.append(num);
            }
            if (bytesOfSubtotal > 0) {
                int fixedWidth = bytesOfSubtotal - sub.getBytes(encodingType).length;
                sp.append(GetSpaceWithNum(fixedWidth));
                sp.append(sub);
            }

        } catch (Exception e) {
            Log.v("makelistitem", "转码失败");
            e.printStackTrace();
        }

        return sp.toString();
    }

    /**
     * Repeats the string theLen times; zero or a negative count gives an empty string.
     */
    private String GetStringWithChar(String charC, int theLen) {
        StringBuilder sp = new StringBuilder("");
        while (theLen > 0) {
            sp.append(charC);
            theLen--;
        }

        return sp.toString();
    }

    /**
     * The count is capped at the line width, and zero or a negative count gives no spaces.
     */
    private String GetSpaceWithNum(int theLen) {
        StringBuilder sp = new StringBuilder("");
        if (theLen > bytesOfLine) {
            theLen = bytesOfLine;
        }
        while (theLen > 0) {
            sp.append(" ");
            theLen--;
        }

        return sp.toString();
    }

    /**
     * Amounts always get two decimals. Quantities drop trailing zeros: 2 prints "2", 1.5 prints
     * "1.5", and 1.25 prints "1.25". The first formatting pass only picks the pattern, and
     * DecimalFormat rounds half-even.
     */
    private String GetNumberString(double theFloat, boolean isQty) {
        DecimalFormat df = new DecimalFormat("###0.00");

        String outStr = df.format(theFloat);
        if (isQty) {
            if (outStr.endsWith(".00")) {
                df.applyPattern("###0");
            } else if (outStr.endsWith("0")) {
                df.applyPattern("###0.0");
            } else {
                df.applyPattern("###0.00");
            }
        }
        outStr = df.format(theFloat);
        return outStr;
    }

    /**
     * Centers each title in its column, with (width − title bytes) / 2 spaces on each side. When
     * the running length falls one byte short of the cumulative column widths, one space is added.
     * For example, a 3-byte title in a 14-byte column gets 5 + 3 + 5 = 13 bytes plus 1 space.
     * Returns null if encoding fails.
     */
    private String makeListHead(String name, String prc, String num, String sub) {
        StringBuilder sp = new StringBuilder("");
        String fixedStr = "";
        try {
            if (bytesOfName > 0) {
                fixedStr = name;
                int fixedWidth = fixedStr.getBytes(encodingType).length;
                fixedWidth = (bytesOfName - fixedWidth) / 2;
                sp.append(GetSpaceWithNum(fixedWidth));
                sp.append(name);
                sp.append(GetSpaceWithNum(fixedWidth));
                if (bytesOfName > sp.toString().getBytes(encodingType).length) {
                    sp.append(" ");
                }
            }
            if (bytesOfPrice > 0) {
                fixedStr = prc;
                int fixedWidth = fixedStr.getBytes(encodingType).length;
                fixedWidth = (bytesOfPrice - fixedWidth) / 2;
                sp.append(GetSpaceWithNum(fixedWidth));
                sp.append(prc);
                sp.append(GetSpaceWithNum(fixedWidth));
                if (bytesOfName + bytesOfPrice > sp.toString().getBytes(encodingType).length) {
                    sp.append(" ");
                }
            }
            if (bytesOfNum > 0) {
                fixedStr = num;
                int fixedWidth = fixedStr.getBytes(encodingType).length;
                fixedWidth = (bytesOfNum - fixedWidth) / 2;
                sp.append(GetSpaceWithNum(fixedWidth));
                sp.append(num);
                sp.append(GetSpaceWithNum(fixedWidth));
                if (bytesOfName + bytesOfNum + bytesOfPrice > sp.toString().getBytes(encodingType).length) {
                    sp.append(" ");
                }
            }
            if (bytesOfSubtotal > 0) {
                fixedStr = sub;
                int fixedWidth = fixedStr.getBytes(encodingType).length;
                fixedWidth = (bytesOfSubtotal - fixedWidth) / 2;
                sp.append(GetSpaceWithNum(fixedWidth));
                sp.append(sub);
                sp.append(GetSpaceWithNum(fixedWidth));
                if (bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal > sp.toString().getBytes(encodingType).length) {
                    sp.append(" ");
                }
            }

            return sp.toString();
        } catch (Exception e) {
            Log.v("makeListHead", "编码转换失败");
            return null;
        }
    }

    /**
     * In preview mode the line goes only to printPreview and dataList is left untouched. Otherwise
     * dataList must already exist, so InitBillParams has to run first.
     */
    private boolean SendLineText(String strText) {
        Log.d("打印发送内容:", strText);

        if (isPreview) {
            printPreview.append(strText + "\n");
            return true;
        }

        PrinterDataItem dataItem = new PrinterDataItem(strText);
        dataList.add(dataItem);
        return true;
    }

    /**
     * Puts the left text at the start and the right text at the end of one line. For example,
     * "Qty:3" and "Total:12.00" on width 32 get 32 − 5 − 11 = 16 spaces between them. When both do
     * not fit, the right text moves to the next line through an embedded newline.
     */
    private String makeAlignSideLeft(String leftTxt, String rightTxt) {
        StringBuilder spStr = new StringBuilder("");
        try {

            int fixedWidth = bytesOfLine - leftTxt.getBytes(encodingType).length - rightTxt.getBytes(encodingType).length;
            if (fixedWidth > 0) {
                spStr.append(rightTxt);
            } else {
                spStr.append("\n" + rightTxt);
            }

            while (fixedWidth > 0) {
                spStr.insert(0, " ");
                fixedWidth--;
            }
            spStr.insert(0, leftTxt);
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", e.getMessage());
        }
        return spStr.toString();
    }

    /**
     * Produces exactly bytesOfLine dashes, so it is empty if called before InitBillParams.
     */
    private String makeListLine() {
        StringBuilder spStr = new StringBuilder("");
        int lineWidth = bytesOfLine;
        while (lineWidth > 0) {
            spStr.insert(0, "-");
            lineWidth--;
        }
        return spStr.toString();
    }

    /**
     * Prints caller-supplied lines as they are, then feeds, cuts and submits. The returned true
     * only means submission did not throw; device errors are appended to errMsg later by the
     * listener.
     */
    public boolean PrintReport(ArrayList<String> outPrintContent, final StringBuilder errMsg) {
        InitBillParams();
        try {
            for (String pLine : outPrintContent) {
                PrintLeftString(pLine);
            }
            PrintLeftString(GetStringWithChar("\n", footLine));
            PrintCut();
            printer.printText(dataList, new PrintListener() {
                @Override
                public void onError(int i, String s) {
                    errMsg.append("打印失败" + s);
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }

        return true;
    }

    private boolean PrintCenterString(String aString) {
        SendLineText(makeAlignCenter(aString));
        return true;
    }

    private boolean PrintLeftString(String aString) {
        SendLineText(aString);
        return true;
    }


    /**
     * Loads the head command parameter before the head step, then builds the recharge content,
     * which submits on its own. Each failed step throws with a localized message.
     */
    public void PrintRechargeBill(String paymentId, MemberInfo member, String rechargeM, String payM) throws Exception {
        bigFontCom = DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");
        Constant.isForFree = false;
        InitBillParams();
        if (!PrintBillHead()) {
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
        }
        if (!PrintRechargeBillContent(paymentId, member, rechargeM, payM)) {
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
        }
    }

    /**
     * 打印充值账单
     */
    private boolean PrintRechargeBillContent(String paymentId, MemberInfo member, String rechargeM, String payM) {
        mAppcts = (ApplicationExt) mContext.getApplicationContext();
        String payType = "";
        if (paymentId.equals("7")) {
            payType = "微信";
        } else if (paymentId.equals("4")) {
            payType = "支付宝";
        } else if (paymentId.equals("2")) {
            payType = "银行卡";
        } else if (paymentId.equals("1")) {
            try {
                openMyCashBox();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (paymentId.equals("5")) {
            payType = "收银通";
        }
        /*会员Code*/
        SendLineText(String.format("%s%s", mContext.getString(R.string.membercode), member.Code));
        /*支付类型*/
        SendLineText(String.format("%s%s", mContext.getString(R.string.paytype), payType));
        /*充值金额*/
        SendLineText(String.format("%s%s", mContext.getString(R.string.rechargeM), rechargeM));
        /*实收金额*/
        SendLineText(String.format("%s%s", mContext.getString(R.string.payM), payM));
        /*余额*/
        double _RemainAmt = ExtFunc.parseDouble(member.RemainAmt);
        _RemainAmt = ExtFunc.round(_RemainAmt, 2);
        SendLineText(String.format("%s%s", mContext.getString(R.string.valueM), _RemainAmt));
        /*操作员*/
        SendLineText(String.format("%s%s", mContext.getString(R.string.rechargeS), mAppcts.OperatorCode));
        /*门店*/
        String BranchName = DbSQLite.GetSysParm("BranchName", "");
        SendLineText(String.format("%s%s", mContext.getString(R.string.branch), BranchName));
        /*机号*/
        String ClientCode = DbSQLite.GetSysParm("ClientCode", "");
        SendLineText(String.format("%s%s", mContext.getString(R.string.mnum), ClientCode));
        /*时间*/
        String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        SendLineText(String.format("%s%s", mContext.getString(R.string.ptime), time));

        PrintLeftString(GetStringWithChar("\n", footLine));
        PrintCut();
        printer.printText(dataList, new PrintListener() {
            @Override
            public void onError(int i, String s) {
                ShowAlertMessage.ShowAlertDialog(mContext,"打印失败" + s, 1);
            }

            @Override
            public void onFinish() {

            }
        });

        return true;
    }

    public void openMyCashBox() throws Exception {
    }

}

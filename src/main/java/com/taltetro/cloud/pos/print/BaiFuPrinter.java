/*
 * Formats sales, list, timed-card purchase and member recharge receipts and prints them on a PAX
 * terminal through PrintManager. Each public print method opens the shared printManager, prints a
 * header through PrintBillHead and then content lines through SendLineText. SendLineText adds a
 * newline and encodes each line with encodingType into the printer buffer, and nothing leaves the
 * buffer until prnStart is called. Every constructor calls init, which reads column widths, copy
 * count, foot padding, charset and display flags from DbSQLite system parameters. The layout
 * helpers measure text in encoded bytes against a 32-byte line. The constructor chosen must supply
 * the data the matching print method reads: dataList for printArray, or bill and both flow lists
 * for print.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pax.api.PrintException;
import com.pax.api.PrintManager;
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
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.ExtFunc;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 百富打印
 */
public class BaiFuPrinter {

    /**
     * Supplies string resources and, in the card and recharge slips, the ApplicationExt instance.
     */
    private Context mContext;

    /**
     * Stays null until a print method calls PrintManager.getInstance, so SendLineText and every
     * section method rely on that call having run first.
     */
    PrintManager printManager;

    /**
     * Sale lines that print() passes to PrintBillContent; only the four-argument constructor sets
     * them.
     */
    private ArrayList<SaleFlow> listSaleFlow;

    /**
     * Payment lines used in three places: the oddment lookup in the totals block, the payment rows
     * in the footer, and the member balance and score sums.
     */
    private ArrayList<PayFlow> listPayFlow;

    /**
     * Strings that printArray prints verbatim, one printer line each.
     */
    private ArrayList<String> dataList;

    /**
     * Set by the card constructor; the card slip itself prints from the list passed to
     * printCardBuy.
     */
    private ArrayList<CardItem> buyCardList = new ArrayList<CardItem>();

    /**
     * Bill whose operator, number, date, sale way, amounts and member info print() renders.
     */
    private BillInfo bill;

    // ====================================
    public StringBuilder printPreview;

    public boolean isPreview = false;

    /**
     * 打印卡信息
     */
    private boolean bPrintVipInfo = false;
    /**
     * 打印导购员信息
     */
    private boolean bPrintAssisInfo = false;

    /**
     * Printed as the amount due in the totals block; callers set it before print(), because
     * nothing in this class computes it.
     */
    public double needAmount = 0D; // 应付金额

    /**
     * While false, PrintBillEnd remembers the last payment row with a positive ChgAmount and
     * prints a separate change line for it; printing a change row also sets it back to false.
     */
    public boolean flagSaveChangeAmtData = false;

    /**
     * Reprint mode: prints the centered reprint banner and hides the balance and score lines. init
     * resets it to false, so callers must set it after construction.
     */
    public boolean showPrintAgainText = false;

    /**
     * Number of blank feeds after the ticket body, read from PrintFootLine, default 3.
     */
    private int footLine = 0;

    /**
     * Copies printed by print(), which counts this field down as it goes, so a later print() on
     * the same instance starts from whatever value is left.
     */
    private int printCount = 1;

    /**
     * Used both to encode text for prnStr and to measure byte widths for alignment; init replaces
     * the UTF-8 default with the CharSet parameter or the GB2312 string resource.
     */
    private String encodingType = "UTF-8";
    protected int PrintDelay = 0;
    private ApplicationExt mAppcts;

    /**
     * Total printable width in bytes; every padding, truncation and divider helper works against
     * this value, which init sets to 32.
     */
    private int bytesOfLine = 0; // 每行字节数
    /**
     * Item column widths. With PrintPrice set to 1 they are 8+6+6+8=28 bytes; otherwise they are
     * 14+0+8+10=32 and the price column is skipped entirely.
     */
    private int bytesOfName = 0; // 商品名称字节数
    private int bytesOfPrice = 0; // 商品单价字节数
    private int bytesOfNum = 0; // 商品数量字节数
    private int bytesOfSubtotal = 0; // 商品小计字节数

    /**
     * Footer row widths: label 8, payment name 12 and amount 12, which add up to the 32-byte line.
     */
    private int bytesOfInfo = 0; // 结尾信息(找零/合计)字节数
    private int bytesOfPayway = 0; // 结尾付款方式字节数
    private int bytesOfPay = 0; // 结尾金额字节数

    private boolean bPrintItemCode = false; // 打印商品编码

    private boolean bPrintOriginalPrice = false; // 打印商品原价

    private boolean bIsPrintSmallChange = false; // 是否打印抹零

    private boolean bIsPrintSumDiscount = false;

    /**
     * Used by PrintRechargeBill and printCardBuy, which take their data as arguments.
     */
    public BaiFuPrinter(Context ctx) {
        mContext = ctx;
        init();
    }

    /**
     * Sales-ticket constructor: print() dereferences bill and both lists, so none of them may be
     * null.
     */
    public BaiFuPrinter(Context ctx, BillInfo bill, ArrayList<SaleFlow> saleFlowList,
            ArrayList<PayFlow> payFlowList) {
        this.bill = bill;
        mContext = ctx;
        listSaleFlow = saleFlowList;
        listPayFlow = payFlowList;
        init();
    }

    /**
     * Constructor for printArray, which iterates dataList and therefore needs it non-null.
     */
    public BaiFuPrinter(Context ctx, ArrayList<String> dataList) {
        mContext = ctx;
        this.dataList = dataList;
        init();
    }

    /**
     * Constructor for timed-card purchase printing; it only stores the card list.
     */
    public BaiFuPrinter(Context ctx, ArrayList<CardItem> buyCardList, boolean IsBuyCard) {
        mContext = ctx;
        this.buyCardList = buyCardList;
        init();
    }

    /**
     * xp_param and xp_param1 are read as two-character flag strings. The first pair switches item
     * code and original price; the second pair switches VIP info and assistant info. Each value
     * needs at least two characters, or substring throws out of the constructor. For example,
     * xp_param "10" enables item codes only.
     */
    private void init() {
        // "1" selects the four-column layout that includes a unit price column.
        String IsPricePrint = DbSQLite.GetSysParm("PrintPrice", "0");
        bytesOfLine = 32;

        if ("1".equals(IsPricePrint)) {
            bytesOfName = 8;
            bytesOfNum = 6;
            bytesOfPrice = 6;
            bytesOfSubtotal = 8;

        } else {
            bytesOfName = 14;
            bytesOfNum = 8;
            bytesOfPrice = 0;
            bytesOfSubtotal = 10;
        }
        bytesOfInfo = 8;
        bytesOfPay = 12;
        bytesOfPayway = 12;
        showPrintAgainText = false;
        // Falls back to the GB2312 charset name from resources when no CharSet parameter is
        // stored.
        encodingType = DbSQLite.GetSysParm("CharSet", mContext.getString(R.string.CharSetGB2312));

        printCount = ExtFunc.ParseInt(DbSQLite.GetSysParm("TicketPrintNoteCount", "1"));
        footLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintFootLine", "3"));
        String myXP_Param = DbSQLite.GetSysParm("xp_param", "00");
        String xpParam1 = DbSQLite.GetSysParm("xp_param1", "00");

        // Each flag is one character compared with "1"; any other character leaves the default
        // false.
        if (myXP_Param.substring(0, 1).equalsIgnoreCase("1")) {
            bPrintItemCode = true;
        }

        if (myXP_Param.substring(1, 2).equalsIgnoreCase("1")) {
            bPrintOriginalPrice = true;
        }

        if (xpParam1.substring(0, 1).equalsIgnoreCase("1")) {
            bPrintVipInfo = true;
        }

        if (xpParam1.substring(1, 2).equalsIgnoreCase("1")) {
            bPrintAssisInfo = true;
        }

    }

    /**
     * Prints each dataList entry as its own line at font 1,1, then starts printing. A
     * PrintException while opening the device is only logged, and the method carries on with
     * whatever printManager holds.
     */
    public Boolean printArray() throws Exception {
        // 1、打开打印机设备
        try {
            printManager = PrintManager.getInstance();
            printManager.prnInit();
        } catch (PrintException e) {
            e.printStackTrace();
        }
        // 4、设置字体大小
        printManager.prnFontSet((byte) 1, (byte) 1);
        // 6、打印字符串
        String result = "";
        for (String printdataStr : dataList) {
            // result is replaced on every pass rather than accumulated, so each entry goes to
            // prnStr separately with its own trailing newline.
            result = printdataStr + "\n";
            printManager.prnStr(result, encodingType);
        }
        // 8、开始打印，以上是将要打印的数据装载到打印缓冲区，最后开始打印
        printManager.prnStart();
        return true;
    }

    /**
     * Prints printCount copies. Each copy runs head, content and end in that order, and
     * PrintBillEnd calls prnStart, so each copy is flushed on its own. If any section returns
     * false, the loop aborts with an Exception carrying that section's failure message.
     */
    public Boolean print() throws Exception {
        // 1、打开打印机设备
        try {
            printManager = PrintManager.getInstance();
            printManager.prnInit();
        } catch (PrintException e) {
            e.printStackTrace();
        }
        // Post-decrement: with printCount 2 the body runs for 2 and then 1, and the field ends at
        // -1.
        while (printCount-- > 0) {
            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!PrintBillContent(bill, listSaleFlow, listPayFlow)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
            if (!PrintBillEnd(bill, listSaleFlow, listPayFlow)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
            }
        }
        return true;
    }

    /**
     * Prints the title and branch lines at font 6,6 when they are configured. Any exception is
     * logged and reported as false, which makes its callers throw.
     */
    protected boolean PrintBillHead() {
        try {
            String billPrintTitle = DbSQLite.GetSysParm("BillPrintTitle", "");
            String billPrintBranch = DbSQLite.GetSysParm("BillPrintBranch", "");

            if ((billPrintTitle.length() > 0) || (billPrintBranch.length() > 0)) {
                if (billPrintTitle.length() > 0) {
                    // 4、设置字体大小
                    printManager.prnFontSet((byte) 6, (byte) 6);
                    // 6、打印字符串
                    printManager.prnStr(billPrintTitle + "\n", encodingType);

                }
                if (billPrintBranch.length() > 0) {
                    printManager.prnFontSet((byte) 6, (byte) 6);
                    printManager.prnStr("" + billPrintBranch + "\n", encodingType);

                }

            }
            // Runs even when no header line is configured, so content always starts at normal size
            // whatever font the previous job left.
            printManager.prnFontSet((byte) 1, (byte) 1);

            return true;
        } catch (Exception ex) {
            Log.v("PrintHead失败！原因：", ex.getMessage());
            return false;
        }
    }

    /**
     * Prints the reprint banner, operator and bill number, date, optional saleman, column header,
     * one or two rows per item and a totals block. Total quantity and discount are summed across
     * items, where discount is original price times quantity minus sale money. The shape of the
     * totals block depends on whether the pay flows hold a small-change entry. Any exception, such
     * as a null OperDate, is logged and returned as false.
     */
    protected boolean PrintBillContent(BillInfo billInfo,
            ArrayList<SaleFlow> saleFlowList, ArrayList<PayFlow> payFlowList) {
        try {
            // 将销售流水打印到小票上

            if (showPrintAgainText) {
                String strlist = makeAlignCenter(mContext
                        .getString(R.string.PrinterBaseBillAgainFlag));
                SendLineText(strlist);
            }

            String printdate = billInfo.OperDate;
            // 如果OperDate字段包含秒，只打印到分钟
            if (printdate.length() > 16) {
                printdate = printdate.substring(0, 16);
            }

            // 打印收银员
            String str = String.format("%s %s%s", billInfo.OperatorCode, "NO:",
                    billInfo.BillNo);
            SendLineText(str);
            SendLineText(printdate);

            // The saleman line needs the flag and a non-empty code; a null SalemanName is
            // concatenated as the text "null".
            if (bPrintAssisInfo) {
                String SalemanCode = billInfo.SalemanCode;
                if ((SalemanCode != null) && !"".equals(SalemanCode)) {
                    String strName = mContext
                            .getString(R.string.SaleManDialogEdinputViewLabel)
                            + billInfo.SalemanName;
                    SendLineText(strName);
                }
            }

            String strDivide = makeListLine();

            // 打印表头,用户可以根据自己打印纸宽度来设置商品名称、单价、数量、小计的长度
            SendLineText(strDivide);
            String strhead = makeListHead(
                    mContext.getString(R.string.PrinterBaseBillColumnItem), // 商品
                    mContext.getString(R.string.PrinterBaseBillColumnPrice), // 单价
                    mContext.getString(R.string.PrinterBaseBillColumnQnty), // 数量
                    mContext.getString(R.string.PrinterBaseBillColumnSub)); // 小计
            SendLineText(strhead);
            SendLineText(strDivide);
            String billNo;

            // "Y" is compared case-insensitively, and any other stored value uses the full item
            // name.
            boolean IsPrintItemShortName = DbSQLite.GetSysParm(
                    "IsPrintItemShortName", "N").equalsIgnoreCase("Y");
            String itemName;
            double saleQty = 0;
            double disCountAmt = 0;// 折扣金额

            for (SaleFlow saleFlow : saleFlowList) {
                saleQty += saleFlow.SaleQty;// 累计卖出
                // Only items with a positive original price add to the discount. For example,
                // original 10, quantity 2 and sale money 18 add 2.
                if (saleFlow.OriginalPrice > 0) {
                    disCountAmt += saleFlow.OriginalPrice * saleFlow.SaleQty
                            - saleFlow.SaleMoney;
                }
                String strQty = GetNumberString(saleFlow.SaleQty, true);
                String strPrice = GetNumberString(saleFlow.SalePrice, false);
                String strMoney = GetNumberString(saleFlow.SaleMoney, false);

                if (IsPrintItemShortName) {
                    itemName = DbSQLite
                            .getItemShortName(saleFlow.ItemId); // 打印商品简称
                } else {
                    itemName = saleFlow.ItemName; // 打印商品名称
                }
                // A short name that comes back empty falls back to the full name; a null one would
                // throw here and fail the whole content section.
                if (itemName.isEmpty()) {
                    itemName = saleFlow.ItemName;
                }

                if (bPrintItemCode) { // 打印代码
                    itemName = saleFlow.ItemCode + " " + itemName;
                }
                // 如果商品名称过长，则另起一行显示商品信息
                if (bytesOfName >= itemName.getBytes(encodingType).length) {
                    SendLineText(makeListItem(itemName, strPrice, strQty,
                            strMoney));
                } else {
                    // 商品名称另起一行打印
                    billNo = subMaxLenghtString(itemName, bytesOfLine);
                    SendLineText(billNo);
                    // 将单价、数量、合计打印在下一行
                    SendLineText(makeListItem("", strPrice, strQty, strMoney));
                }

                // 打印原价
                if (bPrintOriginalPrice
                        && (saleFlow.SalePrice != saleFlow.OriginalPrice)
                        && (saleFlow.OriginalPrice > 0)) {
                    SendLineText(makeAlignRight(String.format(
                            "%s%.2f",
                            mContext
                                    .getString(R.string.PrinterBaseBillOrgPrice),
                            saleFlow.OriginalPrice)));
                }
            }

            double smallChange = 0;
            SendLineText(strDivide); // 合计
            // 查找抹零金额
            for (PayFlow payFlow : payFlowList) {
                if (payFlow.PaymentCode
                        .equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    smallChange = payFlow.PayAmt;
                    break;
                }
            }

            String str1 = "";
            String str2 = "";
            // Without an oddment, the block prints an optional discount row, then one row with
            // total quantity on the left and needAmount on the right, prefixed with a minus sign
            // for returns.
            if (smallChange == 0) { // 没有零头
                if (bIsPrintSumDiscount && disCountAmt > 0) {
                    str2 = GetNumberString(disCountAmt, false);
                    SendLineText(makeAlignSideLeft(mContext
                            .getString(R.string.PrinterBaseBillDiscount), str2));
                }
                // isCut drops empty decimals from the quantity, so 3.00 prints as 3.
                str = GetNumberString(saleQty, true); // 数量合计后面数量去掉.00小数点
                str1 = GetNumberString(needAmount, false);
                if (billInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    str1 = "-" + str1;
                }
                SendLineText(makeAlignSideLeft(
                        String.format(
                                "%s%s",
                                mContext.getString(R.string.PrinterBaseBillTotalQty),
                                str),
                        String.format(
                                "%s%s",
                                mContext.getString(R.string.PrinterBaseBillAmount),
                                str1)));
            } else {
                // With an oddment, its sign comes from smallChange while its magnitude is printed
                // as an absolute value. The first row pairs quantity with the bill's SaleMoney.
                // The oddment, discount and amount-due rows are then combined according to the two
                // print flags.
                String BillTotalQty = (smallChange < 0) ? "-" : "";

                str = GetNumberString(saleQty, true);
                // Taking the absolute value and then prefixing "-" for returns gives one sign
                // convention, whatever sign SaleMoney is stored with.
                str1 = GetNumberString(Math.abs(billInfo.SaleMoney), false);
                // 退货的时候金额前面显示负号
                if (billInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    str1 = "-" + str1;
                }
                SendLineText(makeAlignSideLeft(String.format("%s%s",
                        mContext.getString(R.string.PrinterBaseBillTotalQty),
                        str), String.format("%s%s",
                        mContext.getString(R.string.PrinterBaseBillTotalAmt),
                        str1)));

                // 应收金额
                str2 = GetNumberString(needAmount, false);
                if (billInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    str2 = "-" + str2;
                }
                if (bIsPrintSmallChange) {
                    str1 = GetNumberString(Math.abs(smallChange), false);
                    if (bIsPrintSumDiscount && disCountAmt > 0) {
                        str = GetNumberString(disCountAmt, false);
                        SendLineText(makeAlignSideLeft(
                                mContext.getString(R.string.PrinterBaseBillDiscount)
                                        + str,
                                String.format(
                                        "%s%s%s",
                                        mContext.getString(R.string.PrinterBaseBillOddment),
                                        BillTotalQty, str1)));
                        SendLineText(makeAlignSideLeft(
                                mContext.getString(R.string.PrinterBaseBillAmount),
                                str2));
                    } else {
                        SendLineText(makeAlignSideLeft(String.format(
                                "%s%s%s",
                                mContext.getString(R.string.PrinterBaseBillOddment),
                                BillTotalQty, str1),
                                mContext.getString(R.string.PrinterBaseBillAmount)
                                        + str2));
                    }
                } else if (bIsPrintSumDiscount && disCountAmt > 0) {
                    SendLineText(makeAlignSideLeft(
                            mContext.getString(R.string.PrinterBaseBillDiscount)
                                    + GetNumberString(disCountAmt, false),
                            mContext.getString(R.string.PrinterBaseBillAmount)
                                    + str2));
                } else {
                    SendLineText(makeAlignSideLeft(
                            mContext.getString(R.string.PrinterBaseBillAmount),
                            str2));
                }
            }
            return true;
        } catch (Exception ex) {
            Log.v("PrintConten失败！", ex.getMessage());
            return false;
        }
    }

    /**
     * Prints payment rows, a change row, member name and code with balance and score lines, up to
     * eight configured footer lines and footLine blank feeds, then calls prnStart. It must
     * therefore run last for each copy. On any exception it logs, returns false and never reaches
     * prnStart.
     */
    protected boolean PrintBillEnd(BillInfo billInfo,
            ArrayList<SaleFlow> saleFlowList, ArrayList<PayFlow> payFlowList) {
        try {
            // 打印付款方式
            int i, len;
            String str1 = "";
            // 必须打印的现金支付方式
            PayFlow flagPayFlow = null;
            len = payFlowList.size();
            for (i = 0; i < len; i++) {
                PayFlow payFlow = payFlowList.get(i);
                // 抹零不打印
                if (payFlow.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange
                        .getValue())) {
                    continue;
                }

                // 如果是现金&&实收金额为负数，那么这就是找零，要做特殊处理
                Boolean isChangeCash = ((payFlow.PaymentId == 3L) && payFlow.PaymentCode
                        .equalsIgnoreCase("CAS"));
                Boolean isChangeMoney = ((payFlow.PaymentId == 1L) && (payFlow.PayAmt < 0));
                Boolean isChangePay = (isChangeCash || isChangeMoney);
                if (billInfo.SaleWay == PosEnumSellWay.RETURN) {
                    isChangePay = false;
                }
                if (isChangePay) {
                    // 找零
                    str1 = GetNumberString(Math.abs(payFlow.PayAmt), false);
                    SendLineText(makeFooter(mContext
                            .getString(R.string.PrinterBaseBillChangeReturn),
                                    payFlow.PaymentName, str1));
                    flagSaveChangeAmtData = false;
                } else {

                    // Ordinary rows print PayAmt plus ChgAmount; for example, PayAmt 95 with
                    // ChgAmount 5 prints 100.00.
                    str1 = GetNumberString((payFlow.PayAmt + payFlow.ChgAmount), false);
                    SendLineText(makeFooter(mContext
                            .getString(R.string.PrinterBaseBillPaymentName),
                            payFlow.PaymentName, str1));
                    // Later rows with a positive ChgAmount replace earlier ones, so only the last
                    // such row drives the change line below.
                    if (!flagSaveChangeAmtData && payFlow.ChgAmount > 0) {
                        flagPayFlow = payFlow;
                    }
                }

            }

            // The change line takes its name from the payment found by the Cash code, or an empty
            // name when none is found, and its amount from the remembered ChgAmount; for example,
            // 5 prints the change label, that name and 5.00.
            if (!flagSaveChangeAmtData) {
                if ((flagPayFlow != null) && (flagPayFlow.ChgAmount > 0)) {
                    Payment lPayment = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
                    String payName = "";
                    if (lPayment == null) {
                        payName = "";
                    } else {
                        payName = lPayment.Name;
                    }

                    str1 = GetNumberString(flagPayFlow.ChgAmount, false);

                    SendLineText(makeFooter(
                            mContext.getString(R.string.PrinterBaseBillChangeReturn),
                            payName, str1));
                }
            }

            String vipName = DbSQLite.GetSysParm("vipName", "");
            String vipCode = DbSQLite.GetSysParm("VipCode", "");
            DbSQLite.GetSysParm("tvPayScore", "0");
            // The member name prints only when VIP info is enabled and the name is not null, empty
            // or the text "null". billInfo.MemberInfo is dereferenced below either way, so it must
            // be non-null.
            if (!bPrintVipInfo) {
                vipName = "";
                vipCode = "";
            } else {
                vipName = billInfo.MemberInfo.MemberName;
                // 会员名字
                if ((vipName != null) && !"".equals(vipName)
                        && !"null".equals(vipName)) {
                    SendLineText("会员姓名:" + vipName);
                }
            }
            // 打印会员卡积分信息

            if (!"".equals(billInfo.MemberInfo.MemberCode)
                    && !TextUtils.isEmpty(billInfo.MemberInfo.MemberCode)) {
                // getHide keeps only the first and last characters of the member code visible.
                vipCode = getHide(billInfo.MemberInfo.MemberCode);
                String str = String
                        .format("%s %s", mContext.getString(R.string.PrinterBasePrintMemberCode), vipCode);
                SendLineText(str);
                // 积分基数
                String ScoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");

                // 上次剩余金额
                double isRemainAmt = ExtFunc.parseDouble(billInfo.MemberInfo.remainValue);
                String LeftHead = mContext.getString(R.string.remainValue);
                for (PayFlow payFlow : payFlowList) {
                    // 余额支付
                    if (payFlow.PaymentId == 6) {
                        isRemainAmt = isRemainAmt - payFlow.PayAmt;
                    }
                }

                // 本次剩余金额
                String strInfo = String.format("%s %s", LeftHead,
                        ExtFunc.round(isRemainAmt, 2));
                // Skipped on reprints, so a reprinted ticket does not show a balance.
                if (!showPrintAgainText) {
                    SendLineText(strInfo);
                }

                String IsScorePayingNoScoring = DbSQLite.GetSysParm("IsScorePayingNoScoring", "Y");
                String ScoreType = DbSQLite.GetSysParm("ScoreType", "0");
                double totalScore = 0; // 累计消费金额
                double payScoreTotal = 0; // 积分抵现使用的积分
                int getPayScore = 0;
                int getValue = 0;

                // Payments with PaymentId 8 subtract payScore into getPayScore and add it to
                // payScoreTotal; they count toward totalScore only when IsScorePayingNoScoring is
                // N. Every other payment adds PayAmt to totalScore. For example, cash 50 plus one
                // such payment using 100 points under Y gives totalScore 50, getPayScore -100 and
                // payScoreTotal 100.
                for (PayFlow payFlow : payFlowList) {
                    if (payFlow.PaymentId == 8) {
                        // 积分抵现
                        if (IsScorePayingNoScoring.equals("N")) {
                            totalScore = totalScore + payFlow.PayAmt;
                        }

                        getPayScore = getPayScore - payFlow.payScore;
                        payScoreTotal = payScoreTotal + payFlow.payScore;
                    } else {
                        totalScore = totalScore + payFlow.PayAmt; // 累计消费金额
                    }
                }

                double doulecore = ExtFunc.parseDouble(ScoreCardinal); // 积分基数
                LeftHead = mContext.getString(R.string.score); // "剩余积分";

                // For a return with spending and a positive base, the ReturnMoneyScore parameter
                // (divided by the base when ScoreType is 0) is taken from the absolute points
                // redeemed. The remaining score is then remainScore plus getPayScore. A
                // non-integer ReturnMoneyScore makes parseInt throw, and the section returns
                // false.
                if (billInfo.SaleWay == PosEnumSellWay.RETURN) {
                    int ReturnMoneyScore = 0;

                    if ((totalScore != 0) && (doulecore > 0)) {
                        ReturnMoneyScore = Integer.parseInt(DbSQLite.GetSysParm("ReturnMoneyScore", "0"));
                        if ("0".equals(ScoreType)) {
                            // 返回积分 = 支付金额/基数
                            ReturnMoneyScore = (int) (ReturnMoneyScore / doulecore);
                        }
                        getPayScore = Math.abs(getPayScore) - Math.abs(ReturnMoneyScore);
                    }
                    strInfo = String.format("%s %s", LeftHead,
                            billInfo.MemberInfo.remainScore + getPayScore); // "剩余积分:"
                    if (!showPrintAgainText) {
                        SendLineText(strInfo);
                    }
                } else {
                    // Whatever ScoreType is, getValue ends as the totoalScore parameter truncated
                    // to an int. With ScoreType 1, value holds the fraction that was dropped, so
                    // getValue plus value equals the parameter. For example, 12.5 prints as earned
                    // 12.5 under type 1 and 12.0 under type 0.
                    double value = 0;
                    if ("0".equals(ScoreType)) {
                        getValue = (int) (totalScore / doulecore);
                    } else {
                        getValue = (int) Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                    }
                    String usePoint = mContext.getString(R.string.getScore); // "本次获取积分:";
                    String useScore = mContext.getString(R.string.printuseScore); // "本次使用积分:";
                    if ("1".equals(ScoreType)) {
                        value = Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0")) - getValue;
                    } else {
                        getValue = (int) Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                    }
                    // Both branches print points used, points earned and remaining as remainScore
                    // plus earned plus getPayScore plus value. tvPayScore is reset to 0 only when
                    // these lines are actually printed, not on reprints.
                    if (doulecore > 0) {
                        // 重打时不显示积分
                        if (!showPrintAgainText) {
                            strInfo = String.format("%s %s", useScore, payScoreTotal); // "本次使用积分:"
                            SendLineText(strInfo);
                            DbSQLite.SetSysParm("tvPayScore", "0");
                            strInfo = String.format("%s %s", usePoint, getValue + value); // "本次获取积分:"
                            SendLineText(strInfo);
                            strInfo = String.format("%s %s", LeftHead,
                                    billInfo.MemberInfo.remainScore + getValue + getPayScore + value); // "剩余积分:"
                            SendLineText(strInfo);
                        }
                    } else {
                        if (!showPrintAgainText) {
                            strInfo = String.format("%s %s", useScore, payScoreTotal);
                            SendLineText(strInfo);
                            DbSQLite.SetSysParm("tvPayScore", "0");
                            strInfo = String.format("%s %s", usePoint, getValue + value);
                            SendLineText(strInfo);
                            strInfo = String.format("%s %s", LeftHead,
                                    (billInfo.MemberInfo.remainScore + getValue + getPayScore + value));
                            SendLineText(strInfo);
                        }
                    }
                }
            }

            // 结束信息
            String footInfo1 = DbSQLite.GetSysParm("BillPrintFooter1", "");
            // The eight footer parameters are printed in order, and each one only when it is
            // non-empty.
            if (!footInfo1.equalsIgnoreCase("")) {
                PrintLeftString(footInfo1);
            }

            String footInfo2 = DbSQLite.GetSysParm("BillPrintFooter2", "");
            if (!footInfo2.equalsIgnoreCase("")) {
                PrintLeftString(footInfo2);
            }

            String footInfo3 = DbSQLite.GetSysParm("BillPrintFooter3", "");
            if (!footInfo3.equalsIgnoreCase("")) {
                PrintLeftString(footInfo3);
            }

            String footInfo4 = DbSQLite.GetSysParm("BillPrintFooter4", "");
            if (!footInfo4.equalsIgnoreCase("")) {
                PrintLeftString(footInfo4);
            }

            String footInfo5 = DbSQLite.GetSysParm("BillPrintFooter5", "");
            if (!footInfo5.equalsIgnoreCase("")) {
                PrintLeftString(footInfo5);
            }

            String footInfo6 = DbSQLite.GetSysParm("BillPrintFooter6", "");
            if (!footInfo6.equalsIgnoreCase("")) {
                PrintLeftString(footInfo6);
            }

            String footInfo7 = DbSQLite.GetSysParm("BillPrintFooter7", "");
            if (!footInfo7.equalsIgnoreCase("")) {
                PrintLeftString(footInfo7);
            }

            String footInfo8 = DbSQLite.GetSysParm("BillPrintFooter8", "");
            if (!footInfo8.equalsIgnoreCase("")) {
                PrintLeftString(footInfo8);
            }

            // Each feed sends five spaces plus an embedded newline, and SendLineText adds another,
            // so every iteration advances two lines.
            i = 0;
            while (i < footLine) {
                SendLineText("     \n");
                i++;
            }
            // 8、开始打印，以上是将要打印的数据装载到打印缓冲区，最后开始打印
            printManager.prnStart();
            return true;
        } catch (Exception ex) {
            Log.v("PrintEnd失败！", ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 打印次卡购买小票
     */
    public boolean printCardBuy(List<CardItem> cardBuyList, String MemberCode,
            String paymentName,
            boolean isBuy) {
        // Prints the header and one block per card, then footLine newlines in a single call, then
        // flushes. Any failure, including a section returning false, is logged and returned as
        // false rather than thrown.
        try {
            // 1、打开打印机设备
            try {
                printManager = PrintManager.getInstance();
                printManager.prnInit();
            } catch (PrintException e) {
                e.printStackTrace();
            }

            // 6.1、先打印表头信息
            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }
            if (!printCardBuyContent(cardBuyList, MemberCode, paymentName, isBuy)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
            // A footLine of 3 builds "\n\n\n", and SendLineText appends a fourth newline.
            SendLineText(GetStringWithChar("\n", footLine));
            // 8、开始打印，以上是将要打印的数据装载到打印缓冲区，最后开始打印
            printManager.prnStart();
            return true;
        } catch (Exception e) {
            android.util.Log.v("printreport error", e.getMessage());
            return false;
        }
    }

    /**
     * For each card, the transaction number is "TMC" plus the current time as yyMMddHHmmss, so
     * cards printed in the same second share it. Available count and amount both use totalNum,
     * which stays 0 unless isBuy is true. For example, TotalNum 10, purCardNum 2 and price 50
     * print available 20.0 and amount 100.00.
     */
    private boolean printCardBuyContent(List<CardItem> cardBuyList, String MemberCode,
            String paymentName,
            boolean isBuy) {

        try {
            mAppcts = (ApplicationExt) mContext.getApplicationContext();
            // 开始打印
            Iterator<CardItem> itItem = cardBuyList.iterator();
            CardItem cardBuyItem;
            while (itItem.hasNext()) {
                cardBuyItem = itItem.next();
                SendLineText("交易单号：TMC" + DateUtil.getLocalDateTime(new SimpleDateFormat(
                        "yyMMddHHmmss", Locale.CHINA)));
                SendLineText("会 员 号：" + MemberCode);
                SendLineText("付款方式：" + paymentName);
                SendLineText("次卡项目：" + cardBuyItem.CardName);
                double totalNum = 0;
                if (isBuy) {
                    totalNum = Double.valueOf(cardBuyItem.purCardNum);
                }
                double cardNum = Double.valueOf(cardBuyItem.TotalNum);
                SendLineText("可用次数：" + String.valueOf(cardNum * totalNum));
                if (isBuy) {
                    SendLineText("数    量：" + cardBuyItem.purCardNum);
                }
                DecimalFormat df = new DecimalFormat("###0.00");
                double cardPrice = cardBuyItem.salePrice;

                SendLineText("单    价："
                        + ExtFunc.parseDouble(df.format(cardPrice)));
                SendLineText("金    额：" + df.format(totalNum * cardPrice));
                SendLineText("收 银 员："
                        + DbSQLite.GetSysParm("OperatorCode", ""));
                SendLineText("门    店："
                        + DbSQLite.GetSysParm("BranchName", ""));
                SendLineText("机    号："
                        + DbSQLite.GetSysParm("ClientCode", ""));
                SendLineText("打印时间："
                        + DateUtil.getLocalDateTime(new SimpleDateFormat(
                                "yy-MM-dd HH:mm", Locale.CHINA)));
                // A spacer line separates consecutive card blocks.
                SendLineText("  ");
            }

            return true;
        } catch (Exception ex) {
            Log.v("PrintHead失败！原因：", ex.getMessage());
            return false;
        }
    }

    // 打印一行
    private boolean PrintLeftString(String footer) {

        String str = footer;
        SendLineText(str);
        return true;

    }

    /**
     * Adds a newline and loads the line into the printer buffer in encodingType. A PrintException
     * is only logged, so a failed line is skipped and the rest continues; nothing prints until
     * prnStart.
     */
    private void SendLineText(String strText) {
        try {
            String result = strText + "\n";
            printManager.prnStr(result, encodingType);

        } catch (PrintException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats theStr theCount times; a count of zero or less gives an empty string.
     */
    private String GetStringWithChar(String theStr, int theCount) {
        StringBuilder result = new StringBuilder("");
        while (theCount > 0) {
            result.append(theStr);
            theCount--;
        }
        return result.toString();
    }

    /**
     * 打印标题居中
     */
    private String makeAlignCenter(String data) {
        // Adds a quarter of the leftover bytes as leading spaces; with 32 bytes and a 12-byte text
        // that is (32-12)/4 = 5 spaces. Text as wide as the line or wider gets no padding. The
        // added newline plus the one SendLineText appends leaves a blank line after it.
        StringBuilder sb = new StringBuilder(data);
        // 因为data字节数是可以根据不同编码进行获取的，所以空格的数量也是根据实际可以打印的字符数量和data实际占用字节数进行计算。
        try {
            int icount = (bytesOfLine - data.getBytes(encodingType).length) / 4;
            while (icount > 0) {
                sb.insert(0, " ");
                --icount;

            }
        } catch (Exception ex) {
            Log.v("makeAlignCenter", ex.getMessage());
        }

        return sb.toString() + "\n";
    }

    // 打印左右对齐
    private String makeAlignSideLeft(String txtleft, String txtRight) {
        // Places the left text, then spaces, then the right text so that it ends at byte 32; a
        // 10-byte left and a 6-byte right text get 16 spaces. When they do not fit, the right text
        // moves to its own line without padding. On an encoding failure the result is empty,
        // because txtleft is inserted only after measuring.
        StringBuilder result = new StringBuilder("");

        try {

            int isskip = bytesOfLine - txtleft.getBytes(encodingType).length
                    - txtRight.getBytes(encodingType).length;
            if (isskip > 0) {
                result.append(txtRight);
            } else {

                result.append("\n" + txtRight);
            }
            while (isskip > 0) {
                result.insert(0, " ");
                --isskip;
            }
            result.insert(0, txtleft);
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", e.getMessage());
        }

        return result.toString();
    }

    // 隐藏编码首尾之外的字符
    public String getHide(String code) {
        // Replaces every character except the first and last with '*', so 123456 becomes 1****6;
        // codes of two characters or fewer come back unchanged.
        StringBuilder sb = new StringBuilder(code);
        int j = 1;
        while (j < code.length() - 1) {
            sb.setCharAt(j, '*');
            j += 1;
        }
        return sb.toString();
    }

    /**
     * 返回--------字符串
     */
    private String makeListLine() {
        // Builds a divider of bytesOfLine dashes, 32 with the widths init sets.
        StringBuilder strline = new StringBuilder("");
        int i = bytesOfLine;
        while (i > 0) {
            strline.insert(0, "-");
            i--;
        }
        return strline.toString();
    }

    /**
     * 返回商品、单价、数量、小计
     */
    private String makeListHead(String item, String price, String amt,
            String funds) {
        // Centers each title in its column with (width - bytes)/2 spaces on each side. One more
        // space is added when the running byte total falls short of the widths so far, which
        // covers an odd remainder. For example, in a 14-byte column a 5-byte title becomes
        // 4+5+4=13 bytes plus one space. On an encoding failure it returns null, which prints as
        // "null".
        StringBuilder strhead = new StringBuilder("");
        int outlen = 0;
        int num = 0;
        try {
            if (bytesOfName > 0) {
                outlen = item.getBytes(encodingType).length;
                num = (bytesOfName - outlen) / 2;

                strhead.append(this.GetSpaceWithNum(num));
                strhead.append(item);
                strhead.append(this.GetSpaceWithNum(num));
                // 如果字节数为奇数，后面加空格，凑字节数为偶数
                if (bytesOfName > strhead.toString().getBytes(encodingType).length) {
                    strhead.append(" ");
                }

            }

            if (bytesOfPrice > 0) {
                outlen = price.getBytes(encodingType).length;
                num = (bytesOfPrice - outlen) / 2;

                strhead.append(this.GetSpaceWithNum(num));
                strhead.append(price);
                strhead.append(this.GetSpaceWithNum(num));
                // 如果字节数为奇数，后面加空格，凑字节数为偶数
                if ((bytesOfName + bytesOfPrice) > strhead.toString().getBytes(encodingType).length) {
                    strhead.append(" ");
                }
            }

            if (bytesOfNum > 0) {
                outlen = amt.getBytes(encodingType).length;
                num = (bytesOfNum - outlen) / 2;

                strhead.append(this.GetSpaceWithNum(num));
                strhead.append(amt);
                strhead.append(this.GetSpaceWithNum(num));
                // 如果字节数为奇数，后面加空格，凑字节数为偶数
                if ((bytesOfName + bytesOfNum + bytesOfPrice) > strhead.toString().getBytes(encodingType).length) {
                    strhead.append(" ");
                }
            }

            if (bytesOfSubtotal > 0) {
                outlen = funds.getBytes(encodingType).length;
                num = (bytesOfSubtotal - outlen) / 2;

                strhead.append(this.GetSpaceWithNum(num));
                strhead.append(funds);
                strhead.append(this.GetSpaceWithNum(num));
                // 如果字节数为奇数，后面加空格，凑字节数为偶数
                if ((bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal) > strhead.toString().getBytes(encodingType).length) {
                    strhead.append(" ");
                }
            }

        } catch (Exception e) {
            Log.v("makeListHead", "编码转换失败");
            return null;
        }
        return strhead.toString();
    }

    private String GetNumberString(double theFloat, boolean isCut) {
        // Always rounds to two decimals first, using DecimalFormat's default half-even rounding.
        // With isCut, trailing zeros are dropped: 3.00 becomes 3, 2.50 becomes 2.5, and 2.25 stays
        // 2.25. Without isCut the result always has two decimals.
        DecimalFormat df = new DecimalFormat("###0.00");
        String StringNum1 = df.format(theFloat);
        if (isCut) {
            if (StringNum1.endsWith(".00")) {
                df.applyPattern("###0");
            } else if (StringNum1.endsWith("0")) {
                df.applyPattern("###0.0");
            } else {
                df.applyPattern("###0.00");
            }
        }
        return df.format(theFloat);
    }

    // 返回商品加数量
    private String makeListItem(String strItem, String price, String amt,
            String funds) {
        // Left-aligns the name and pads it, or trims characters from the end until it fits
        // bytesOfName. Price, quantity and subtotal are right-aligned in their widths. Without the
        // price column, "2" pads to 8 bytes and "6.00" to 10. A number wider than its column gets
        // no padding and pushes the row past 32 bytes.
        StringBuilder item = new StringBuilder("");
        try {
            if (bytesOfName > 0) {
                int isEmpty = bytesOfName
                        - strItem.getBytes(encodingType).length;

                if (isEmpty < 0) {
                    // 商品名称过长，则截取掉超过字节数的名称
                    String strSub = strItem;
                    // Trimming works per character rather than per byte, so a multi-byte character
                    // is never split.
                    int i = strItem.length();
                    while (i > 0) {
                        strSub = strItem.substring(0, i);
                        if ((bytesOfName - strSub.getBytes(encodingType).length) >= 0) {
                            break;
                        }
                        i = i - 1;
                    }
                    i = strSub.getBytes(encodingType).length;
                    item.append(strSub);
                    item.append(this.GetSpaceWithNum(bytesOfName - i));
                } else {
                    item.append(strItem);
                    item.append(this.GetSpaceWithNum(isEmpty));

                }
            }

            if (bytesOfPrice > 0) {
                item.append(this.GetSpaceWithNum(bytesOfPrice
                        - price.getBytes(encodingType).length));
                item.append(price);
            }

            if (bytesOfNum > 0) {
                item.append(this.GetSpaceWithNum(bytesOfNum
                        - amt.getBytes(encodingType).length));
                item.append(amt);
            }

            if (bytesOfSubtotal > 0) {
                item.append(this.GetSpaceWithNum(bytesOfSubtotal
                        - funds.getBytes(encodingType).length));
                item.append(funds);
            }

        } catch (Exception ex) {
            Log.v("makelistitem", "转码失败");
            ex.printStackTrace();

        }

        return item.toString();
    }

    // 返回num个空格
    private String GetSpaceWithNum(int num) {
        // A negative count gives an empty string, and counts above bytesOfLine are capped at it.
        // The callers rely on this when text overflows its column.
        StringBuilder result = new StringBuilder("");
        if (num > bytesOfLine) {
            num = bytesOfLine;
        }

        while (num > 0) {
            result.append(" ");
            num--;
        }
        return result.toString();
    }

    /**
     * 解析出最大字节数是指定数据，超过此截掉
     */
    private String subMaxLenghtString(String data, int lenght)
            throws UnsupportedEncodingException {
        // Drops characters from the end until the encoded length fits within lenght bytes. If not
        // even one character fits, the loop ends and returns the first character anyway.
        String strReault = data;
        if (strReault.getBytes(encodingType).length > lenght) {
            strReault = "";
            int i = data.length();
            while (i > 0) {
                strReault = data.substring(0, i);
                if ((lenght - strReault.getBytes(encodingType).length) >= 0) {
                    return strReault;
                }
                i = i - 1;
            }
        }
        return strReault;
    }

    /**
     * Releases the shared PrintManager instance through finalize; a PrintException is only logged.
     */
    public void close() {
        try {
            PrintManager.getInstance().finalize();
        } catch (PrintException e) {
            e.printStackTrace();
        }

    }

    /**
     * 打印右对齐
     */
    private String makeAlignRight(String data) {

        // Adds leading spaces equal to the line width minus the text's bytes, so the text ends at
        // byte 32; a 14-byte text gets 18 spaces. An encoding failure returns the text unpadded.
        StringBuilder sb = new StringBuilder(data);

        try {
            // 因为data字节数是可以根据不同编码进行获取的，所以空格的数量也是根据实际可以打印的字符数量和data实际占用字节数进行计算。
            int icount = bytesOfLine - data.getBytes(encodingType).length;
            while (icount > 0) {
                sb.insert(0, " ");
                --icount;

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sb.toString();

    }

    private String makeFooter(String strInfo, String payName, String payAmt) {
        // Pads the label to 8 bytes and the payment name to 12, then right-aligns the amount in 12
        // bytes. A 4-byte label, a 4-byte name and "100.00" give 4+4, 4+8 and 6+6 bytes, totalling
        // 32.
        StringBuilder strInfoBuilder = new StringBuilder("");
        try {

            int numSpace = bytesOfInfo - strInfo.getBytes(encodingType).length;
            strInfoBuilder.append(strInfo);
            strInfoBuilder.append(GetSpaceWithNum(numSpace));

            if (bytesOfPayway > 0) { // 付款方式
                numSpace = bytesOfPayway
                        - payName.getBytes(encodingType).length;
                strInfoBuilder.append(payName);
                strInfoBuilder.append(GetSpaceWithNum(numSpace));
            }

            if (bytesOfPay > 0) {
                numSpace = bytesOfPay - payAmt.getBytes(encodingType).length;
                strInfoBuilder.append(GetSpaceWithNum(numSpace));
                strInfoBuilder.append(payAmt);
            }
        } catch (Exception ex) {
            Log.v("makefooter", ex.getMessage());
        }
        return strInfoBuilder.toString();
    }

    /**
     * Prints the header and then the recharge content, which flushes with prnStart itself. A
     * PrintException from the content propagates to the caller.
     */
    public void PrintRechargeBill(String pay, MemberInfo memberInfo,
            String reachagem, String paymoney)
            throws Exception {

        try {
            printManager = PrintManager.getInstance();
            printManager.prnInit();
        } catch (PrintException e) {
            e.printStackTrace();
        }

        // 6.1、先打印表头信息
        if (!PrintBillHead()) {
            throw new Exception(
                    mContext.getString(R.string.PrinterBasePrintBillFailed2));
        }
        if (!PrintRechargeBillContent(pay, memberInfo, reachagem, paymoney)) {
            throw new Exception(
                    mContext.getString(R.string.PrinterBasePrintBillFailed3));
        }

    }

    /**
     * Maps pay codes 1, 2, 4, 5 and 7 to payment names, and any other code to an empty name; pay
     * must be non-null. Prints member code, pay type, recharge and paid amounts, and the balance
     * from RemainAmt rounded to two places. Then prints the operator from ApplicationExt, branch,
     * client code and current time, followed by footLine feeds, and flushes.
     */
    private boolean PrintRechargeBillContent(String pay, MemberInfo memberInfo,
            String reachagem,
            String paymoney) throws PrintException {

        mAppcts = (ApplicationExt) mContext.getApplicationContext();
        String payWay = "";
        if (pay.equals("7")) {
            payWay = "微信";
        } else if (pay.equals("4")) {
            payWay = "支付宝";
        } else if (pay.equals("2")) {
            payWay = "银行卡";
        } else if (pay.equals("1")) {
            payWay = "现金";
        } else if (pay.equals("5")) {
            payWay = "收银通";
        } else {
            payWay = "";
        }
        String str1 = String.format("%s%s",
                mContext.getString(R.string.membercode),
                memberInfo.Code);
        SendLineText(str1);
        str1 = String.format("%s%s", mContext.getString(R.string.paytype),
                payWay);
        SendLineText(str1);
        str1 = String.format("%s%s", mContext.getString(R.string.rechargeM),
                reachagem);
        SendLineText(str1);
        str1 = String.format("%s%s", mContext.getString(R.string.payM),
                paymoney);
        SendLineText(str1);
        double mRemAmt = ExtFunc.parseDouble(memberInfo.RemainAmt);

        mRemAmt = ExtFunc.round(mRemAmt, 2);

        str1 = String.format("%s%s", mContext.getString(R.string.valueM),
                mRemAmt);
        SendLineText(str1);
        // 充值人员
        str1 = String.format("%s%s",
                mContext.getString(R.string.rechargeS),
                mAppcts.OperatorCode);
        SendLineText(str1);
        // 门店
        String branch = DbSQLite.GetSysParm("BranchName", "");
        str1 = String.format("%s%s", mContext.getString(R.string.branch),
                branch);
        SendLineText(str1);
        // 收银机号
        String mnum = DbSQLite.GetSysParm("ClientCode", "");
        str1 = String.format("%s%s", mContext.getString(R.string.mnum),
                mnum);
        SendLineText(str1);

        // 充值时间
        String date = DateUtil.getLocalDateTime(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm"));
        str1 = String.format("%s%s", mContext.getString(R.string.ptime),
                date);
        SendLineText(str1);

        // As in PrintBillEnd, each blank feed advances two lines because SendLineText adds a
        // second newline.
        int i = 0;
        while (i < footLine) {
            SendLineText("     \n");
            i++;
        }
        // 8、开始打印，以上是将要打印的数据装载到打印缓冲区，最后开始打印
        printManager.prnStart();
        return true;

    }
}

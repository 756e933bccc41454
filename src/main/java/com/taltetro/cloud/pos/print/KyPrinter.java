/*
 * Builds receipt text and sends it line by line to a receipt printer through PrinterImpl, or into
 * the printPreview buffer when isPreview is set. The public printing methods (PrintBill,
 * printCardBuy, PrintReport, PrintRechargeBill) each call InitBillParams first, which opens the
 * device and loads column widths and flags from system parameters, then emit a head, a body and a
 * tail through SendLineText. All layout is measured in GB2312 bytes, so a Chinese character takes
 * two columns and an ASCII character one, and the make* helpers pad with spaces up to bytesOfLine.
 * Fields such as printCount, needAmount, showPrintAgainText and flagSaveChangeAmtData are shared
 * between calls, and callers set some of them before printing.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.calmero.jni.PrinterInterface;
import cn.calmero.printer.control.AccessException;
import cn.calmero.printer.control.PrinterImpl;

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

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KyPrinter {

    /**
     * Raw command that openMyCashBox writes straight to PrinterInterface, bypassing PrinterImpl
     * and the preview buffer.
     */
    private final static byte[] OPENCASHBOX = new byte[] { 0x1B, 0x70, 0x00, (byte) 0xC8, (byte) 0xC8 };
    /**
     * When true, SendLineText only appends to printPreview; InitBillParams still opens the device
     * and openMyCashBox still writes to it.
     */
    public boolean isPreview = false;
    /**
     * Amount printed as the paid total in PrintBillContent; nothing in this class computes it, so
     * the caller must set it before PrintBill.
     */
    public double needAmount = 0;
    /**
     * While false, PrintBillEnd remembers the last payment with a positive ChgAmount and prints
     * one extra change line for it after the payment rows.
     */
    public boolean flagSaveChangeAmtData = false;// 判断是否已经重新记录了找零数据
    /**
     * Reprint mode: PrintBillContent adds a centred reprint banner and PrintBillEnd leaves out the
     * stored-value, used-score, earned-score and score-balance lines.
     */
    public boolean showPrintAgainText = false;
    protected Context mContext;
    public StringBuilder printPreview;
    private ApplicationExt mAppcts;
    private String cutCom, bigFontCom, outTextCom;
    protected String initCom;
    /**
     * Count of extra newline strings sent before the cut; SendLineText appends one more, so a
     * value of 3 feeds 4 lines.
     */
    private int footLine = 0;
    /**
     * Copies left to print; reloaded by InitBillParams on every call, decremented by the PrintBill
     * loop and checked by PrintBillEnd to decide when to close the device.
     */
    private int printCount = 1;
    private boolean isDoubleWidth = false;
    PrinterImpl mPrinterImpl = new PrinterImpl();
    /**
     * Charset for every byte-width measurement; a charset the platform lacks makes getBytes throw,
     * and the layout helpers catch that and return partial text.
     */
    private String encodingType = "GB2312";
    protected int PrintDelay = 0;// 打印单据延迟
    private int bytesOfLine = 0;// 单据一行可显示的字节数(根据纸宽)
    private int bytesOfName = 0;// 行项目 商品名称长度
    private int bytesOfPrice = 0;// 行项目 商品单价长度
    private int bytesOfNum = 0;// 行项目 商品数量长度
    private int bytesOfSubtotal = 0;// 行项目 商品小计长度
    private int bytesOfInfo = 0;// 脚注 标题长度
    private int bytesOfPayway = 0;// 脚注 支付名称长度
    private int bytesOfPay = 0;// 脚注 实付金额长度
    private boolean bPrintItemCode = false;// 是否需要打印商品条码
    private boolean bPrintOriginalPrice = false;// 是否需要打印商品原价
    private boolean bIsPrintSmallChange = true;// 是否需要打印零钱 默认打印
    private boolean bIsPrintSumDiscount = false;// 是否需要打印小计折扣
    private boolean bPrintVipInfo;
    private boolean bPrintAssisInfo;

    /**
     * Only stores the context and creates the preview buffer; the device is not opened until
     * InitBillParams runs.
     */
    public KyPrinter(Context ctx) {
        try {
            mContext = ctx;
            printPreview = new StringBuilder();
        } catch (Exception exception) {
            Log.v("构造对象异常", exception.getMessage());
        }
    }

    /**
     * 初始化打印参数
     */
    private void InitBillParams() {

        // The device is opened on every printing call; an AccessException here is only printed,
        // and later writes then fail inside SendLineText.
        try {
            mPrinterImpl.open();
        } catch (AccessException e1) {
            e1.printStackTrace();
        }

        // Widths are in bytes per printed line; until this runs bytesOfLine is 0, so the layout
        // helpers produce empty or unpadded text.
        bytesOfLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("xp_prt_len", "32"));// 小票一行打印字符的字节数（默认32个字节）
        // Flag strings read by character position: for xp_param the first character enables item
        // codes and the second original prices, for xp_param1 the first enables member name and
        // the second the salesman line; each needs at least two characters or substring throws.
        String xparam = DbSQLite.GetSysParm("xp_param", "00");
        String xparam1 = DbSQLite.GetSysParm("xp_param1", "00");
        String printpri = DbSQLite.GetSysParm("PrintPrice", "0");// 是否打印单价

        // Item columns always fill the line: with 32 bytes, 10+6+8+8 or 14+8+0+10 give 32, and
        // footer columns 8+12+12 give 32; any other width uses layouts that sum to 40 (18+6+8+8,
        // 22+8+0+10 and 10+20+10) whatever the configured width.
        if (bytesOfLine == 32) {
            if ("1".equals(printpri)) {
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
            if ("1".equals(printpri)) {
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

        // These flags are only ever set to true, so once a parameter enables one it stays enabled
        // for the rest of this instance's life.
        if (xparam.substring(0, 1).equalsIgnoreCase("1")) {
            bPrintItemCode = true;
        }

        if (xparam.substring(1, 2).equalsIgnoreCase("1")) {
            bPrintOriginalPrice = true;
        }
        if (xparam1.substring(0, 1).equalsIgnoreCase("1")) {
            bPrintVipInfo = true;
        }

        if (xparam1.substring(1, 2).equalsIgnoreCase("1")) {
            bPrintAssisInfo = true;
        }

        PrintDelay = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintDelay", "1"));
        isDoubleWidth = DbSQLite.GetSysParm("PrintHeadDblWidth", "N").equalsIgnoreCase("Y");
        footLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintFootLine", "0"));
        ExtFunc.d("", String.format("PrintFootLine:%d", footLine));
        // Reloading here makes each PrintBill print the configured number of copies, even though
        // the previous call left printCount at -1.
        printCount = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintNoteCount", "1"));
        bIsPrintSumDiscount = DbSQLite.GetSysParm("IsPrintSumDiscount", "N").equalsIgnoreCase("Y");
    }

    /**
     * 打印销售单据
     *
     * @param saleInfo 销售主表信息
     * @param _sale 销售明细信息
     * @param _pay 支付记录信息
     */
    public void PrintBill(BillInfo saleInfo, ArrayList<SaleFlow> _sale, ArrayList<PayFlow> _pay) throws Exception {
        if (_sale.size() != 0) {
            _pay.size();
        }
        Constant.isForFree = false;

        // Must come before the copy loop so that widths, flags and printCount are set before any
        // line is laid out.
        InitBillParams();

        // 判断如果是现金支付
        Boolean isCash = false;
        // The drawer is opened once, before all copies, if any payment has PaymentId 1; this
        // happens even in preview mode.
        for (PayFlow pay : _pay) {
            if (pay.PaymentId == 1L) {
                isCash = true;
                break;
            }
        }
        if (isCash) {// 如果是现金支付，则直接打开钱箱
            openMyCashBox();
        }

        // 开始打印
        while (printCount-- > 0) {
            // Each stage reports failure by returning false after catching its own exception; this
            // turns that into an Exception with a localized message and skips any remaining
            // copies.
            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }

            if (!PrintBillContent(saleInfo, _sale, _pay)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }

            if (!PrintBillEnd(saleInfo, _sale, _pay)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
            }
        }
    }

    public void openMyCashBox() throws Exception {
        // Writes directly through the JNI layer, so it ignores isPreview and does not depend on
        // InitBillParams having run.
        PrinterInterface.write(OPENCASHBOX, OPENCASHBOX.length);// 调用底层，打开钱箱！！！！！
    }

    /**
     * 打印票据抬头数据
     */
    protected boolean PrintBillHead() {
        try {
            // Title and branch lines are each centred by byte width, and a line is skipped when
            // its parameter is empty.
            String title = DbSQLite.GetSysParm("BillPrintTitle", "");// 打印标题
            String branch = DbSQLite.GetSysParm("BillPrintBranch", "");// 打印分店
            if (title.length() > 0 || branch.length() > 0) {
                ExtFunc.RecvSplit(bigFontCom, ",d,");
                if (title.length() > 0) {
                    PrintCenterString(title);
                }
                if (branch.length() > 0) {
                    PrintCenterString(branch);
                }
            }
            // Returns false only when an exception is caught, which PrintBill then turns into a
            // thrown Exception.
            return true;
        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
            return false;
        }
    }

    /**
     * 打印票据小票内容
     *
     * @param saleInfo
     * @param _sale
     * @param _pay
     * @return
     */
    protected boolean PrintBillContent(BillInfo saleInfo, ArrayList<SaleFlow> _sale,
            ArrayList<PayFlow> _pay) {

        String text = "";// 信息文本

        try {
            // 再打标记
            if (showPrintAgainText) {
                // Reprint banner, centred across the line width.
                text = mContext.getString(R.string.PrinterBaseBillAgainFlag);
                text = makeAlignCenter(text);
                SendLineText(text);
            }

            // Keeps at most the first 16 characters of OperDate; shorter values print unchanged.
            String operDate =
                    (saleInfo.OperDate.length() > 16) ? saleInfo.OperDate.substring(0, 16) : saleInfo.OperDate;// 操作日期
            // Operator code, "NO:" and the bill number on one line without width checks, so long
            // values wrap at the printer.
            text = String.format("%s %s%s", saleInfo.OperatorCode, "NO:", saleInfo.BillNo);
            SendLineText(text);
            SendLineText(operDate);
            if (bPrintAssisInfo) {
                // The test uses SalemanCode but prints SalemanName, and the line is printed only
                // when the assist-info flag from xp_param1 is on.
                if (saleInfo.SalemanCode != null && !"".equals(saleInfo.SalemanCode)) {
                    text = mContext.getString(R.string.SaleManDialogEdinputViewLabel) + saleInfo.SalemanName;
                    SendLineText(text);
                }
            }
            // Column header block: a full-width dashed rule, centred column titles, then another
            // rule.
            text = makeListLine();
            SendLineText(text);
            text = makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem),
                    mContext.getString(R.string.PrinterBaseBillColumnPrice),
                    mContext.getString(R.string.PrinterBaseBillColumnQnty),
                    mContext.getString(R.string.PrinterBaseBillColumnSub));
            SendLineText(text);
            text = makeListLine();
            SendLineText(text);

            String itemName;
            double _Qty = 0;
            double _sumDiscount = 0;// 小计折扣
            boolean isPrintShortName =
                    DbSQLite.GetSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");// 是否需要打印商品简称

            for (SaleFlow _SaleFlow : _sale) {
                // Quantities are summed for the total line; lines with a positive OriginalPrice
                // add OriginalPrice × qty − SaleMoney to the discount, e.g. original 5.00, qty 2,
                // money 8.00 adds 2.00, and a line sold above its original price reduces the
                // total.
                _Qty += _SaleFlow.SaleQty;
                if (_SaleFlow.OriginalPrice > 0)
                    _sumDiscount +=
                            _SaleFlow.OriginalPrice * _SaleFlow.SaleQty - _SaleFlow.SaleMoney;

                // Quantity drops trailing zeros ("2" rather than "2.00"), while price and subtotal
                // always keep two decimals.
                String numStr = GetNumberString(_SaleFlow.SaleQty, true);
                String prcStr = GetNumberString(_SaleFlow.SalePrice, false);
                String smnStr = GetNumberString(_SaleFlow.SaleMoney, false);

                itemName = isPrintShortName ? DbSQLite.getItemShortName(_SaleFlow.ItemId) : _SaleFlow.ItemName;
                // An empty short name falls back to the full item name.
                itemName = itemName.isEmpty() ? _SaleFlow.ItemName : itemName;// 简称为空则使用商品名称
                // The code is added before the width test, so it counts toward the name column and
                // can push the name onto its own line.
                if (bPrintItemCode) {
                    itemName = _SaleFlow.ItemCode + " " + itemName;
                }

                // A name that fits its column prints on the item row; otherwise it gets a line of
                // its own cut to the full line width, followed by a row with a blank name, e.g.
                // six Chinese characters (12 bytes) against a 10-byte column take two lines.
                if (bytesOfName >= itemName.getBytes(encodingType).length) {
                    text = makeListItem(itemName, prcStr, numStr, smnStr);
                    SendLineText(text);
                } else {
                    text = subMaxLenghtString(itemName, bytesOfLine);
                    SendLineText(text);
                    text = makeListItem("", prcStr, numStr, smnStr);
                    SendLineText(text);
                }
                // 打印商品原价
                if (bPrintOriginalPrice && _SaleFlow.SalePrice != _SaleFlow.OriginalPrice
                    && _SaleFlow.OriginalPrice > 0) {
                    text = String.format("%s%.2f", mContext.getString(R.string.PrinterBaseBillOrgPrice),
                            _SaleFlow.OriginalPrice);
                    text = makeAlignRight(text);
                    SendLineText(text);
                }
            }

            double oddAmount = 0;// 零钱
            text = "";
            text = makeListLine();
            SendLineText(text);

            // Takes the amount of the first SmallChange payment; a zero result selects the short
            // summary layout below.
            for (PayFlow pay : _pay) {
                if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    oddAmount = pay.PayAmt;
                    break;
                }
            }

            String TNT = mContext.getString(R.string.PrinterBaseBillAmount);// 实付金额
            // Without odd change: an optional discount line, then total quantity on the left and
            // needAmount on the right, with a minus sign for return sales.
            if (oddAmount == 0) {
                // 打印行小计折扣
                if (bIsPrintSumDiscount && _sumDiscount > 0) {
                    text =
                            makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillDiscount),
                                    GetNumberString(_sumDiscount, false));
                    SendLineText(text);
                }

                String TNQ = mContext.getString(R.string.PrinterBaseBillTotalQty);

                String qtyStr = GetNumberString(_Qty, true);
                String ysjStr = GetNumberString(needAmount, false);

                if (saleInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    ysjStr = "-" + ysjStr;
                }

                text = makeAlignSideLeft(String.format("%s%s", TNQ, qtyStr), String.format("%s%s", TNT, ysjStr));
                SendLineText(text);

                return true;
            }

            // With odd change: the first line pairs total quantity with the absolute value of
            // SaleMoney, adding a minus sign for returns.
            String TNQ = mContext.getString(R.string.PrinterBaseBillTotalQty);
            String TNA = mContext.getString(R.string.PrinterBaseBillTotalAmt);
            double dYsj = saleInfo.SaleMoney;// 应收金额

            String qtyStr = GetNumberString(_Qty, true);
            String ysjStr = GetNumberString(Math.abs(dYsj), false);
            if (saleInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                ysjStr = "-" + ysjStr;
            }
            text = makeAlignSideLeft(TNQ + qtyStr, TNA + ysjStr);
            SendLineText(text);

            // The paid amount again comes from needAmount, not from the payment rows.
            String tnaStr = GetNumberString(needAmount, false);
            if (saleInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                tnaStr = "-" + tnaStr;
            }
            // 是否需要打印零钱
            if (bIsPrintSmallChange) {
                TNA = mContext.getString(R.string.PrinterBaseBillOddment);
                // The sign is added in front of the absolute value, e.g. -0.3 prints as "-0.30".
                String ysjStr2 = (oddAmount < 0 ? "-" : "") + GetNumberString(Math.abs(oddAmount), false);

                // With a discount to show, the discount and odd-change amounts share one line and
                // the paid amount follows on the next; otherwise odd change and paid amount share
                // a single line.
                if (bIsPrintSumDiscount && _sumDiscount > 0) {
                    ysjStr =
                            mContext.getString(R.string.PrinterBaseBillDiscount)
                                    + GetNumberString(_sumDiscount, false);
                    ysjStr2 = TNA + ysjStr2;
                    text = makeAlignSideLeft(ysjStr, ysjStr2);
                    SendLineText(text);
                    text = makeAlignSideLeft(TNT, tnaStr);
                } else {
                    text = makeAlignSideLeft(TNA + ysjStr2, TNT + tnaStr);
                }
            } else {
                if (bIsPrintSumDiscount && _sumDiscount > 0) {
                    ysjStr = mContext.getString(R.string.PrinterBaseBillDiscount)
                            + GetNumberString(_sumDiscount, false);
                    text = makeAlignSideLeft(ysjStr, TNT + tnaStr);
                    return true;
                } else {
                    text = makeAlignSideLeft(TNT, tnaStr);
                }
            }
            SendLineText(text);
            return true;
        } catch (Exception e) {
            Log.v("PrintConten失败！", e.getMessage());
        }
        return false;
    }

    /**
     * 打印票据小票结束页
     *
     * @param saleInfo
     * @param saleFlow
     * @param _pay
     * @return
     */
    protected boolean PrintBillEnd(BillInfo saleInfo, ArrayList<SaleFlow> saleFlow, ArrayList<PayFlow> _pay) {
        try {
            // Holds the last payment with a positive ChgAmount, used after the loop for a separate
            // change line.
            PayFlow changePay = null;
            for (int i = 0; i < _pay.size(); i++) {
                PayFlow pay = _pay.get(i);
                // 零钱不需要打印
                if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    continue;
                }
                // 找零
                Boolean isChange = false;
                // 现金找零支付方式
                Boolean isCashChange = (pay.PaymentId == 3L) && (pay.PaymentCode.equalsIgnoreCase("CAS"));
                // 现金
                Boolean isCash = (pay.PaymentId == 1L) && (pay.PayAmt < 0);

                isChange = isCashChange || isCash;
                // 退货单也有零钱，不需要打印，找零只有销售的时候才需要打印
                if ((saleInfo.SaleWay != PosEnumSellWay.RETURN) && isChange) {
                    SendLineText(makeFooter(mContext.getString(R.string.PrinterBaseBillChangeReturn), pay.PaymentName,
                            GetNumberString(Math.abs(pay.PayAmt), false)));
                    // 防止重复记录，如果有零钱则后续找零就不进行查询记录
                    flagSaveChangeAmtData = false;
                } else {
                    double amt = pay.PayAmt + pay.ChgAmount;// 支付金额
                    SendLineText(makeFooter(mContext.getString(R.string.PrinterBaseBillPaymentName), pay.PaymentName,
                            GetNumberString(amt, false)));
                    if (!flagSaveChangeAmtData && pay.ChgAmount > 0)
                        changePay = pay;
                }
            }

            // 进行后续找零的记录
            if (!flagSaveChangeAmtData && (changePay != null && changePay.ChgAmount > 0)) {
                Payment cashPayment = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
                SendLineText(makeFooter(mContext.getString(R.string.PrinterBaseBillChangeReturn),
                        cashPayment == null ? "" : cashPayment.Name,
                        GetNumberString(changePay.ChgAmount, false)));
            }

            DbSQLite.GetSysParm("vipName", "");
            DbSQLite.GetSysParm("VipCode", "");
            DbSQLite.GetSysParm("tvPayScore", "0");
            // The literal-first equals calls accept a null name, so the trailing null check still
            // guards it; the line needs the VIP flag from xp_param1.
            if (bPrintVipInfo && (!"".equals(saleInfo.MemberInfo.MemberName))
                    && (!"null".equals(saleInfo.MemberInfo.MemberName))
                    && saleInfo.MemberInfo.MemberName != null) {
                SendLineText("会员姓名:" + saleInfo.MemberInfo.MemberName);
            }

            // The member block depends only on a non-empty member code, not on bPrintVipInfo.
            if (!TextUtils.isEmpty(saleInfo.MemberInfo.MemberCode)) {
                // The code is masked by getHide before printing, keeping only its first and last
                // characters.
                String member = getHide(saleInfo.MemberInfo.MemberCode);
                SendLineText(String.format("%s %s", mContext.getString(R.string.PrinterBasePrintMemberCode), member));

                String scoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");// 积分基数
                // Stored value shown is the member's remaining value minus this bill's PaymentId 6
                // payments, rounded to two places, e.g. 100 minus a 30 payment gives 70.
                double remainValue = ExtFunc.parseDouble(saleInfo.MemberInfo.remainValue);
                // 打印值：付了储值，还要在打印小票中减去
                String remainValueStr = mContext.getString(R.string.remainValue);
                for (PayFlow pay : _pay) {
                    if (pay.PaymentId == 6L) {
                        remainValue -= pay.PayAmt;
                    }
                }
                remainValueStr =
                        String.format("%s %s", remainValueStr, ExtFunc.round(remainValue, 2));// 进行金额的四舍五入
                if (!showPrintAgainText) {// 再打不显示剩余值
                    SendLineText(remainValueStr);
                }

                // "N" makes score payments count toward realPay as well; any other value leaves
                // them out.
                String isScorePayingNoScoring = DbSQLite.GetSysParm("IsScorePayingNoScoring", "Y");// 是否需要积分购物不累计积分（默认要累积）
                String ScoreType = DbSQLite.GetSysParm("ScoreType", "0");// 积分类型 0金额积分 1实物积分

                double realPay = 0;
                double realPayScore = 0;
                int payScoreTotal = 0;// 抵扣的积分
                // PaymentId 8 rows add payScore to realPayScore and subtract it from
                // payScoreTotal, e.g. payScore 200 gives 200.0 and -200; other rows add PayAmt to
                // realPay.
                for (PayFlow pay : _pay) {
                    if (pay.PaymentId == 8L) {
                        if (isScorePayingNoScoring.equals("N")) {// 不积分购物要累积
                            realPay += pay.PayAmt;
                        }
                        payScoreTotal -= pay.payScore;
                        realPayScore += pay.payScore;
                    } else {
                        realPay += pay.PayAmt;
                    }
                }

                double scoreCardinalValue = ExtFunc.parseDouble(scoreCardinal);
                String thisyouhui = mContext.getString(R.string.score);
                // 本次积分
                if (saleInfo.SaleWay == PosEnumSellWay.RETURN) {// 退货单
                    // 退货单也有积分
                    if (realPay != 0 && scoreCardinalValue > 0) {// 有退货积分
                        int returnScore =
                                Integer.parseInt(DbSQLite.GetSysParm("ReturnMoneyScore", "0"));// 退货积分
                        if ("0".equals(ScoreType)) {
                            returnScore = (int) (returnScore / scoreCardinalValue);
                        }
                        payScoreTotal = Math.abs(payScoreTotal) - Math.abs(returnScore);// 消费扣减积分-退货积分
                    }
                    thisyouhui = String.format("%s %s", thisyouhui, saleInfo.MemberInfo.remainScore + payScoreTotal);
                } else {
                    int earnedScore;// 获得的积分
                    double goodsScore = 0;// 实物积分获得的积分
                    if ("0".equals(ScoreType)) {
                        earnedScore = (int) (realPay / scoreCardinalValue);// 积分基数
                    } else {
                        earnedScore = 0;
                    }
                    String curScoreStr = mContext.getString(R.string.getScore);
                    String curScoreStr2 = mContext.getString(R.string.printuseScore);// 使用的积分
                    // Type "1" takes the goods score from totoalScore and leaves earnedScore at 0;
                    // any other type sets earnedScore from totoalScore truncated to int, replacing
                    // the quotient computed just above.
                    if ("1".equals(ScoreType)) {// 实物积分
                        goodsScore = Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                    } else {
                        earnedScore = (int) Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                    }
                    if (scoreCardinalValue > 0) {
                        // Unless reprinting, prints used and earned score, writes "0" back to the
                        // tvPayScore parameter and builds the balance as remainScore + earned +
                        // payScoreTotal + goodsScore, e.g. 500 + 12 − 200 + 0 gives 312.0, printed
                        // as a double.
                        if (!showPrintAgainText) {
                            SendLineText(String.format("%s %s", curScoreStr2, realPayScore));
                            DbSQLite.SetSysParm("tvPayScore", "0");
                            SendLineText(String.format("%s %s", curScoreStr, earnedScore + goodsScore));
                            thisyouhui =
                                    String.format("%s %s", thisyouhui, (saleInfo.MemberInfo.remainScore + earnedScore
                                            + payScoreTotal + goodsScore));

                        }
                    } else {
                        if (!showPrintAgainText) {
                            SendLineText(String.format("%s %s", curScoreStr2, realPayScore));
                            DbSQLite.SetSysParm("tvPayScore", "0");
                            SendLineText(String.format("%s %s", curScoreStr, earnedScore + goodsScore));
                            thisyouhui =
                                    String.format("%s %s", thisyouhui, (saleInfo.MemberInfo.remainScore + earnedScore
                                            + payScoreTotal + goodsScore));

                        }
                    }
                }

                // On reprint thisyouhui is still only the label, and it is not printed.
                if (!showPrintAgainText) {// 再打不显示剩余积分
                    SendLineText(thisyouhui);
                }
            }

            // 脚注
            String footer1 = DbSQLite.GetSysParm("BillPrintFooter1", "");// 打印脚注1
            String footer2 = DbSQLite.GetSysParm("BillPrintFooter2", "");// 打印脚注2
            String footer3 = DbSQLite.GetSysParm("BillPrintFooter3", "");// 打印脚注3
            String footer4 = DbSQLite.GetSysParm("BillPrintFooter4", "");// 打印脚注4
            String footer5 = DbSQLite.GetSysParm("BillPrintFooter5", "");// 打印脚注5
            String footer6 = DbSQLite.GetSysParm("BillPrintFooter6", "");// 打印脚注6
            String footer7 = DbSQLite.GetSysParm("BillPrintFooter7", "");// 打印脚注7
            String footer8 = DbSQLite.GetSysParm("BillPrintFooter8", "");// 打印脚注8
            // Non-empty footers print in order 1 to 8 exactly as stored, with no wrapping or
            // alignment.
            if (!footer1.equalsIgnoreCase(""))
                PrintLeftString(footer1);
            if (!footer2.equalsIgnoreCase(""))
                PrintLeftString(footer2);
            if (!footer3.equalsIgnoreCase(""))
                PrintLeftString(footer3);
            if (!footer4.equalsIgnoreCase(""))
                PrintLeftString(footer4);
            if (!footer5.equalsIgnoreCase(""))
                PrintLeftString(footer5);
            if (!footer6.equalsIgnoreCase(""))
                PrintLeftString(footer6);
            if (!footer7.equalsIgnoreCase(""))
                PrintLeftString(footer7);
            if (!footer8.equalsIgnoreCase(""))
                PrintLeftString(footer8);

            // 进行小票页后的空行补足
            SendLineText(GetStringWithChar("\n", footLine));
            PrintCut();// 切纸命令发送

            // printCount has already been decremented by PrintBill, so this closes the device only
            // after the last copy.
            if (printCount <= 0) {
                mPrinterImpl.close();
            }

        } catch (Exception e) {
            Log.v("PrintEnd失败！", e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 打印计次卡购买单或计次卡使用单
     *
     * @param memberCode
     *            会员号
     * @param paytypeName
     *            支付名称
     * @param isbuycard
     *            是否为购买次卡
     * @return 执行结果
     */
    public boolean printCardBuy(List<CardItem> cardItems, String memberCode, String paytypeName,
            boolean isbuycard) {
        try {
            // The big-font command is loaded here before the head is printed; PrintBill does not
            // load it.
            bigFontCom = DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");// 打印大字体命令

            // 进行小票参数的初始化
            InitBillParams();
            // 检验打印头是否成功发送
            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }
            // 检验打印体是否成功发送
            if (!printCardBuyContent(cardItems, memberCode, paytypeName, isbuycard)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }

            SendLineText(GetStringWithChar("\n", footLine));
            PrintCut();// 切纸命令发送

            // Closes the device after the single copy; on any caught exception the method logs,
            // returns false and leaves the device open.
            mPrinterImpl.close();
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 打印次卡与购买单主体小票
     *
     * @param cardItems
     * @return
     */
    private boolean printCardBuyContent(List<CardItem> cardItems, String memberCode,
            String paytypeName, boolean isbuycard) {

        String text = "";
        try {
            mAppcts = (ApplicationExt) mContext.getApplicationContext();
            // Each card item gets its own block and a fresh transaction number built from the
            // current time to the second, so items printed within the same second share a number.
            for (CardItem cardItem : cardItems) {
                text =
                        "交易单号：TMC"
                                + DateUtil.getLocalDateTime(new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA));
                SendLineText(text);
                SendLineText("会 员 号：" + memberCode);
                text = "付款方式：" + paytypeName;
                SendLineText(text);
                text = "次卡项目：" + cardItem.CardName;
                SendLineText(text);
                String totalTimes = null;
                double buyCount = 0;// 购买的次数
                if (isbuycard) {
                    buyCount = Double.valueOf(cardItem.purCardNum);
                }
                // Available times are TotalNum × buyCount as a double string, e.g. 10 and 2 give
                // "20.0"; when not buying, buyCount stays 0 and the line shows 0.0.
                totalTimes =
                        String.valueOf(Double.valueOf(cardItem.TotalNum).doubleValue() * buyCount);
                text = "可用次数：" + totalTimes;
                SendLineText(text);
                if (isbuycard) {
                    text = "数    量：" + cardItem.purCardNum;
                }
                SendLineText(text);
                // Price and amount are formatted to two decimals, and the amount is buyCount ×
                // salePrice, so a use slip (buyCount 0) shows 0.00.
                DecimalFormat df = new DecimalFormat("###0.00");
                double salePrice = cardItem.salePrice;
                text = "单    价：" + ExtFunc.parseDouble(df.format(salePrice));
                SendLineText(text);
                text = "金    额：" + df.format(buyCount * salePrice);// 计算总金额
                SendLineText(text);
                text = "收 银 员：" + DbSQLite.GetSysParm("OperatorCode", "");
                SendLineText(text);
                text = "门    店：" + DbSQLite.GetSysParm("BranchName", "");
                SendLineText(text);
                text = "机    号：" + DbSQLite.GetSysParm("ClientCode", "");
                SendLineText(text);
                text =
                        "打印时间："
                                + DateUtil.getLocalDateTime(new SimpleDateFormat("yy-MM-dd HH:mm",
                                        Locale.CHINA));
                SendLineText(text);
                // Blank separator line between card blocks.
                text = "  ";
                SendLineText(text);

            }

            return true;
        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
        }

        return false;
    }

    /**
     * Splits text into chunks of bytesOfLine/2 characters (16 for a 32-byte line) and prints each
     * one. Characters are counted rather than bytes. A length that is an exact multiple leaves an
     * empty last chunk, printed as a blank line, and calling this before InitBillParams divides by
     * zero.
     */
    public void changePrintLineNum(String text) {
        int length = bytesOfLine / 2;// 根据配置，计算一行可以打印几个汉字
        int line = text.length() / length + 1;
        for (int i = 0; i < line; i++) {
            String str = "";
            if (i == line - 1) {
                str = text.substring(length * i, text.length());
            } else {
                str = text.substring(length * i, length * (i + 1));
            }
            PrintLeftString(str);
        }
    }

    /**
     * 切纸命令发送
     *
     * @return
     */
    protected boolean PrintCut() {
        if (cutCom != null && !cutCom.equalsIgnoreCase("")) {

        }
        return true;
    }

    /**
     * 文字居中显示
     *
     * @param title
     *            待显示的标题
     * @return
     */
    private String makeAlignCenter(String title) {
        StringBuilder buf = new StringBuilder(title);
        try {

            // Left padding is half the free bytes, e.g. an 8-byte title on a 32-byte line gets 12
            // spaces; titles at or over the width are left unpadded.
            int align = (bytesOfLine - title.getBytes(encodingType).length) / 2;// 获取标题居中起始位置
            while (align > 0) {
                buf.insert(0, " ");
                align--;
            }
        } catch (Exception e) {
            Log.v("makeAlignCenter", e.getMessage());
        }
        return buf.toString();
    }

    /**
     * 文字居右显示
     *
     * @param title
     *            待显示的标题
     * @return
     */
    private String makeAlignRight(String title) {
        StringBuilder buf = new StringBuilder(title);
        try {
            int align = 0;
            // Pads on the left with all free bytes so the text ends at the line edge, e.g. 12
            // bytes on a 32-byte line get 20 spaces.
            align = bytesOfLine - title.getBytes(encodingType).length;// 获取标题居右起始位置
            while (align > 0) {
                buf.insert(0, " ");
                align--;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * 制作脚标 格式(标题 | 付款方式 | 实付)
     *
     * @param info
     *            , 标题
     * @param payname
     *            , 付款方式
     * @param payamt
     *            , 实付金额
     * @return
     */
    private String makeFooter(String info, String payname, String payamt) {
        StringBuilder buf = new StringBuilder("");
        try {
            int bytesNum;
            // Label padded to bytesOfInfo, payment name padded to bytesOfPayway, and amount
            // right-aligned in bytesOfPay; an overlong part makes its count negative,
            // GetSpaceWithNum returns no spaces and later columns shift right.
            bytesNum = bytesOfInfo - info.getBytes(encodingType).length;

            buf.append(info);
            buf.append(GetSpaceWithNum(bytesNum));

            if (bytesOfPayway > 0) {
                bytesNum = bytesOfPayway - payname.getBytes(encodingType).length;

                buf.append(payname);
                buf.append(GetSpaceWithNum(bytesNum));
            }

            if (bytesOfPay > 0) {
                bytesNum = bytesOfPay - payamt.getBytes(encodingType).length;

                buf.append(GetSpaceWithNum(bytesNum));
                buf.append(payamt);
            }
        } catch (Exception e) {
            Log.v("makefooter", e.getMessage());
        }
        return buf.toString();
    }

    /**
     * 取字符串archStr的前N个字符，N等于preLength
     *
     * @param archStr
     *            :原始字符串
     * @param preLength
     *            :字符串最大长度，注意为字节长度
     * @return
     */
    private String subMaxLenghtString(String archStr, int preLength)
            throws UnsupportedEncodingException {
        String strRe = "";
        // Drops one character at a time from the end until the byte length fits, e.g. a 5-byte
        // limit turns "ab中文" (6 bytes) into "ab中" (4 bytes).
        if (archStr.getBytes(encodingType).length <= preLength) {
            strRe = archStr;
        } else {
            int lenstr = archStr.length();
            while (lenstr > 0) {
                strRe = archStr.substring(0, lenstr);
                if ((preLength - strRe.getBytes(encodingType).length) >= 0) {
                    break;
                }
                lenstr--;
            }
        }
        return strRe;
    }

    /**
     * 设置打印字符串
     */
    private String makeListItem(String goodName, String goodPrice, String goodNum, String goodSale) {
        StringBuilder buf = new StringBuilder("");
        try {
            int bytesNum;
            if (bytesOfName > 0) {
                // The name is left-aligned and padded; an overlong name is cut with the same
                // character-by-character loop as subMaxLenghtString before padding.
                bytesNum = bytesOfName - goodName.getBytes(encodingType).length;
                if (bytesNum < 0) {// 名称超长时截断
                    int len = goodName.length();
                    while (len > 0) {
                        goodName = goodName.substring(0, len);
                        if ((bytesOfName - goodName.getBytes(encodingType).length) >= 0) {
                            break;
                        }
                        len--;
                    }
                    bytesNum = goodName.getBytes(encodingType).length;
                    buf.append(goodName);
                    buf.append(GetSpaceWithNum(bytesOfName - bytesNum));
                } else {
                    buf.append(goodName);
                    buf.append(GetSpaceWithNum(bytesNum));
                }
            }

            // Price, quantity and subtotal are right-aligned in their columns and skipped when a
            // width is 0, e.g. a 32-byte line without prices pads quantity "2" with 7 spaces and
            // "10.00" with 5.
            if (bytesOfPrice > 0) {
                bytesNum = bytesOfPrice - goodPrice.getBytes(encodingType).length;

                buf.append(GetSpaceWithNum(bytesNum));
                buf.append(goodPrice);
            }
            if (bytesOfNum > 0) {
                bytesNum = bytesOfNum - goodNum.getBytes(encodingType).length;
                buf.append(GetSpaceWithNum(bytesNum));
                buf.append(goodNum);
            }
            if (bytesOfSubtotal > 0) {
                bytesNum = bytesOfSubtotal - goodSale.getBytes(encodingType).length;

                buf.append(GetSpaceWithNum(bytesNum));
                buf.append(goodSale);
            }

        } catch (Exception e) {
            Log.v("makelistitem", "转码失败");
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * 以theStr分割线重复number次
     *
     * @param theStr
     *            分割线
     * @param number
     *            重复次数
     * @return 返回number个分割线字符串
     */
    private String GetStringWithChar(String theStr, int number) {
        // Returns an empty string when number is zero or negative.
        StringBuilder buf = new StringBuilder("");
        while (number > 0) {
            buf.append(theStr);
            number--;
        }
        return buf.toString();
    }

    /**
     * 获取number个字符的空格拼接字符串
     *
     * @param number
     * @return
     */
    private String GetSpaceWithNum(int number) {
        StringBuilder buf = new StringBuilder("");
        // Count is capped at bytesOfLine, and zero or negative counts give an empty string.
        number = (number > bytesOfLine) ? bytesOfLine : number;
        while (number > 0) {
            buf.append(" ");
            number--;
        }
        return buf.toString();
    }

    /**
     * 保留钱数的俩位小数
     *
     * @param theFloat
     *            传入double类型的钱数
     * @param isConver
     *            true的话,去掉多余的小数位0
     * @return 保留俩位小数的钱数
     */
    private String GetNumberString(double theFloat, boolean isConver) {
        String theTemp;
        // Formats first with two decimals to choose the pattern: 2.0 gives "2", 2.5 gives "2.5"
        // and 2.25 stays "2.25"; DecimalFormat rounds half-even by default.
        DecimalFormat df = new DecimalFormat("###0.00");
        theTemp = df.format(theFloat);
        if (isConver) {
            // 保留钱数的小数位,如果为.00则去掉,.x0类型的保留x
            if (theTemp.endsWith(".00")) {
                df.applyPattern("###0");
            } else if (theTemp.endsWith("0")) {
                df.applyPattern("###0.0");
            } else {
                df.applyPattern("###0.00");
            }
        }
        return df.format(theFloat);
    }

    // ---------设置打印行项目头部样式--------------------

    /**
     * 设置对应打印列表的样式
     *
     * @param goodName
     *            商品名称
     * @param goodPrice
     *            商品单价
     * @param goodNum
     *            商品数量
     * @param goodSale
     *            商品小计
     * @return
     */
    private String makeListHead(String goodName, String goodPrice, String goodNum, String goodSale) {

        StringBuilder buf = new StringBuilder("");
        try {
            int bytesNum;
            // Each title is centred with half the free bytes on each side, and one space is added
            // when the running length falls short of the cumulative column width, e.g. a 3-byte
            // title in a 10-byte column gets 3+3+3 plus one.
            if (bytesOfName > 0) {
                bytesNum = bytesOfName - goodName.getBytes(encodingType).length;
                bytesNum = bytesNum / 2;// 该列居中显示
                buf.append(GetSpaceWithNum(bytesNum));
                buf.append(goodName);
                buf.append(GetSpaceWithNum(bytesNum));
                if (bytesOfName <= buf.toString().getBytes(encodingType).length) {

                } else {
                    buf.append(" ");
                }
            }

            if (bytesOfPrice > 0) {
                bytesNum = bytesOfPrice - goodPrice.getBytes(encodingType).length;
                bytesNum = bytesNum / 2;
                buf.append(GetSpaceWithNum(bytesNum));
                buf.append(goodPrice);
                buf.append(GetSpaceWithNum(bytesNum));
                if (bytesOfName + bytesOfPrice <= buf.toString().getBytes(encodingType).length) {

                } else {
                    buf.append(" ");
                }
            }
            if (bytesOfNum > 0) {
                bytesNum = bytesOfNum - goodNum.getBytes(encodingType).length;
                bytesNum = bytesNum / 2;
                buf.append(GetSpaceWithNum(bytesNum));
                buf.append(goodNum);
                buf.append(GetSpaceWithNum(bytesNum));
                if (bytesOfName + bytesOfNum + bytesOfPrice <= buf.toString().getBytes(encodingType).length) {

                } else {
                    buf.append(" ");
                }
            }
            if (bytesOfSubtotal > 0) {
                bytesNum = bytesOfSubtotal - goodSale.getBytes(encodingType).length;
                bytesNum = bytesNum / 2;
                buf.append(GetSpaceWithNum(bytesNum));
                buf.append(goodSale);
                buf.append(GetSpaceWithNum(bytesNum));
                if (bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal <= buf.toString()
                        .getBytes(encodingType).length) {

                } else {
                    buf.append(" ");
                }
            }

            return buf.toString();
        } catch (Exception e) {
            Log.v("makeListHead", "编码转换失败");
            // Returns null on an encoding failure; PrintBillContent then passes that null to
            // SendLineText.
            return null;
        }
    }

    /**
     * 发送一行文本到打印机
     *
     * @param strText
     */
    private boolean SendLineText(String strText) {
        // In preview mode every line goes only into the buffer with its own newline.
        Log.d("打印发送内容:", strText);

        if (isPreview) {
            printPreview.append(strText + "\n");
            return true;
        }

        try {
            mPrinterImpl.printerText(strText + "\n");
        } catch (AccessException e) {
            e.printStackTrace();
            // Device errors are rethrown unchecked, so callers that catch Exception turn them into
            // a false return, while PrintRechargeBill lets them propagate.
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * 取单据左右对齐字符串,左对齐，右对齐，但无法保证完全右对齐
     *
     * @param txtLeft
     *            待显示的左边标题
     * @param txtRight
     *            待显示的右边标题
     * @return
     */
    private String makeAlignSideLeft(String txtLeft, String txtRight) {
        StringBuilder buf = new StringBuilder("");
        try {

            // When both texts fit, the space count puts the right text flush with the line end,
            // e.g. 10 and 8 bytes on a 32-byte line get 14 spaces; at zero or fewer free bytes the
            // right text moves to a new line starting at column 0.
            int align = bytesOfLine - txtLeft.getBytes(encodingType).length
                    - txtRight.getBytes(encodingType).length;// 获取右对齐起始位置

            if (align > 0) {
                buf.append(txtRight);
            } else {
                buf.append("\n" + txtRight);
            }
            while (align > 0)// 插入空格将左右拼在一行
            {
                buf.insert(0, " ");
                align--;
            }

            buf.insert(0, txtLeft);// 标题置于起始
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", e.getMessage());
        }
        return buf.toString();
    }

    /**
     * 进行打印分割线的绘制
     *
     * @return
     */
    private String makeListLine() {
        StringBuilder buf = new StringBuilder("");
        // One dash per byte of line width; this is empty until InitBillParams has set the width.
        int i = bytesOfLine;
        while (i > 0) {
            buf.insert(0, "-");
            i--;
        }
        return buf.toString();
    }

    /**
     * 打印报表
     *
     * @param reportArray
     * @param errMsg
     * @return
     */
    public boolean PrintReport(ArrayList<String> reportArray, StringBuilder errMsg) {

        // Runs outside the try, so the device is opened before any line is sent; an open failure
        // is only printed there.
        InitBillParams();

        try {

            // Each string is sent as its own line with no wrapping; errMsg is never written, so a
            // failure is reported only by the false return.
            for (String text : reportArray) {
                PrintLeftString(text);
            }

            SendLineText(GetStringWithChar("\n", footLine));
            PrintCut();// 切纸命令发送

            mPrinterImpl.close();

            return true;
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }

    }

    private boolean PrintCenterString(String str) {
        // Any device error propagates from SendLineText as a RuntimeException; the return value is
        // always true.
        SendLineText(makeAlignCenter(str));
        return true;
    }

    private boolean PrintLeftString(String str) {
        SendLineText(str);
        return true;
    }

    /**
     * 部分隐藏手机，银行卡
     *
     * @param str
     * @return
     */
    public String getHide(String str) {
        // Every character except the first and the last becomes '*', e.g. "ABCDEF" becomes
        // "A****F"; strings of two characters or fewer come back unchanged.
        StringBuilder hide = new StringBuilder(str);
        for (int index = 1; index < (str.length() - 1); index++) {
            hide.setCharAt(index, '*');
        }
        return hide.toString();
    }

    /**
     * 打印会员充值小票
     *
     * @param sId 支付方式编号
     * @param minfo 会员信息
     * @param ramount 储值金额
     * @param pamount 实付金额
     */
    public void PrintRechargeBill(String sId, MemberInfo minfo, String ramount, String pamount)
            throws Exception {

        // The big-font command is loaded before InitBillParams, as in printCardBuy.
        bigFontCom = DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");// 打印大字体命令
        Constant.isForFree = false;

        // 进行小票参数的初始化
        InitBillParams();
        // 检验打印头是否成功发送
        if (!PrintBillHead()) {
            // Unlike printCardBuy, failures are thrown to the caller instead of being turned into
            // a false return.
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
        }
        // 检验打印体是否成功发送
        if (!PrintRechargeBillContent(sId, minfo, ramount, pamount)) {
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
        }

    }

    private boolean PrintRechargeBillContent(String sId, MemberInfo minfo, String ramount,
            String pamount) {

        String text = "";// 信息文本
        mAppcts = (ApplicationExt) mContext.getApplicationContext();
        String payment = "";// 支付方式
        // Maps the payment id to a fixed label; "1" opens the cash drawer and leaves the label
        // empty, and any unlisted id also prints an empty label.
        if (sId.equals("7")) {
            payment = "微信";
        } else if (sId.equals("4")) {
            payment = "支付宝";
        } else if (sId.equals("2")) {
            payment = "银行卡";
        } else if (sId.equals("1")) {
            try {
                openMyCashBox();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sId.equals("5")) {
            payment = "收银通";
        }
        // 会员卡号，储值金额，实付金额，可用余额，收银员，门店，机号，时间
        text = String.format("%s%s", mContext.getString(R.string.membercode), minfo.Code);
        SendLineText(text);
        text = String.format("%s%s", mContext.getString(R.string.paytype), payment);
        SendLineText(text);
        text = String.format("%s%s", mContext.getString(R.string.rechargeM), ramount);
        SendLineText(text);
        text = String.format("%s%s", mContext.getString(R.string.payM), pamount);
        SendLineText(text);
        // Balance comes from minfo.RemainAmt rounded to two places; no amount from this recharge
        // is added to it here.
        double remainAmount = ExtFunc.parseDouble(minfo.RemainAmt);
        // 四舍五入
        remainAmount = ExtFunc.round(remainAmount, 2);
        text = String.format("%s%s", mContext.getString(R.string.valueM), remainAmount);
        SendLineText(text);
        text = String.format("%s%s", mContext.getString(R.string.rechargeS), mAppcts.OperatorCode);
        SendLineText(text);
        String branch = DbSQLite.GetSysParm("BranchName", "");
        text = String.format("%s%s", mContext.getString(R.string.branch), branch);
        SendLineText(text);
        String machineNum = DbSQLite.GetSysParm("ClientCode", "");
        text = String.format("%s%s", mContext.getString(R.string.mnum), machineNum);
        SendLineText(text);
        // Unlike the card slip, this time format has no explicit locale, so the device default
        // applies.
        String timestr = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        text = String.format("%s%s", mContext.getString(R.string.ptime), timestr);
        SendLineText(text);

        SendLineText(GetStringWithChar("\n", footLine));
        PrintCut();// 切纸命令发送
        try {
            // Closes the device after one copy; printCount is not used for recharge slips.
            mPrinterImpl.close();
        } catch (AccessException e) {
            e.printStackTrace();
        }
        return true;
    }
}

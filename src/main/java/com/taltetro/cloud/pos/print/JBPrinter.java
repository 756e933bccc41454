/*
 * Builds point-of-sale receipts, member-card receipts, recharge slips and plain reports as
 * fixed-width text lines, and hands them to the printer through PrinterJBInterface. Each print
 * entry point first calls InitBillParams, which loads the line width, the column widths and the
 * print flags from system parameters. The head, content and footer steps then send each line
 * through SendLineText into a shared buffer, or into printPreview when isPreview is set.
 * startPrint sends the buffer in one printText call and clears it. Column widths are counted in
 * bytes of encodingType (GB2312), so a Chinese character takes two columns and an ASCII character
 * takes one.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import tools.PrinterJBInterface;

public class JBPrinter {

    private ApplicationExt mAppcts;
    /**
     * In preview mode SendLineText appends lines here with no "\n" between them, so the preview
     * text is one run of concatenated lines.
     */
    public StringBuilder printPreview;
    /**
     * When true, every line goes to printPreview instead of buffer, so startPrint then sends
     * whatever buffer already held, which is empty text if nothing was buffered earlier.
     */
    public boolean isPreview = false;
    /**
     * Set by the caller before PrintBill. PrintBillContent prints it as the payable amount, with a
     * "-" prefix for return bills.
     */
    public double needAmount = 0.00;//应付款金额
    /**
     * While false, PrintBillEnd remembers a positive ChgAmount and prints an extra change-return
     * line after the payment lines. The change-return branch for CAS or negative cash sets it to
     * false again.
     */
    public boolean flagSaveChangeAmtData = false;
    /**
     * When true, PrintBillContent prints the reprint banner first, and PrintBillEnd leaves out the
     * remaining-value and score lines and does not reset tvPayScore.
     */
    public boolean showPrintAgainText = false;

    private static final byte[] OPENCASHBOX = {0x1B, 0x70, 0x00, (byte) 0xC8, (byte) 0xC8};// 打开钱箱

    /**
     * Used for string resources and, in the card and recharge paths, for the ApplicationExt
     * instance.
     */
    protected Context mContext;
    //打印机属性串
    protected String initCom;
    /**
     * PrintCut reads this field, but no shown code assigns it, so it stays null.
     */
    private String cutCom;
    /**
     * Assigned only in PrintRechargeBill. PrintBillHead passes it to ExtFunc.RecvSplit, so on
     * other paths it is still null when the head prints.
     */
    private String bigFontCom;
    private String outTextCom;

    /**
     * InitBillParams resets this to 0, so the trailing GetStringWithChar("\n", footLine) yields ""
     * and SendLineText adds a single newline.
     */
    private int footLine = 0;
    /**
     * Reloaded by InitBillParams on every call, which is required because PrintBill's
     * post-decrement loop leaves it at -1.
     */
    private int printCount = 1;
    private boolean isDoubleWidth = false; //小票是否双倍宽度
    /**
     * Every width check calls getBytes with this charset. An UnsupportedEncodingException is
     * caught inside each formatting helper.
     */
    private String encodingType = "GB2312";

    protected int PrintDelay = 0;
    /**
     * 0 until InitBillParams runs. makeListLine, GetSpaceWithNum and changePrintLineNum all depend
     * on it, so any print path must initialise before it formats text.
     */
    private int bytesOfLine = 0;//每行字节数
    private int bytesOfName = 0;//名称字节宽度
    private int bytesOfPrice = 0;//价格字节宽度
    private int bytesOfNum = 0;//数量字节宽度
    private int bytesOfSubtotal = 0;//小计字节宽度
    private int bytesOfInfo = 0;//快捷提示字节宽度
    private int bytesOfPayway = 0;//支付方式字节宽度
    private int bytesOfPay = 0;//支付金额字节宽度
    private boolean bPrintItemCode = false; //是否打印商品编码
    private boolean bPrintOriginalPrice = false; //打印原价
    private boolean bPrintVipInfo = false; //打印会员信息
    private boolean bPrintAssisInfo = false; //打印服务员信息
    /**
     * No shown code reads a parameter into this flag, so it stays true and PrintBillContent always
     * takes its oddment branch when a small-change payment exists.
     */
    private boolean bIsPrintSmallChange = true; // 是否打印零头
    private boolean bIsPrintSumDiscount = false; // 是否打印折扣总额

    /**
     * Holds every non-preview line followed by "\n" until startPrint flushes it. It is shared by
     * all print jobs on this instance.
     */
    private StringBuffer buffer = new StringBuffer();

    /**
     * The constructor only creates the preview builder and initialises the printer interface.
     * Layout parameters are loaded later, on each print call.
     */
    public JBPrinter(Context ctx) {
        mContext=ctx;

        printPreview = new StringBuilder();

        PrinterJBInterface.initPrinter();
    }

    /**
     * 初始化每行文字长度及其他配置
     */
    private void InitBillParams(){
        //打印机每行字符数
        bytesOfLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("xp_prt_len", "32"));
        // xp_param and xp_param1 are read as two-character flag strings. A stored value shorter
        // than two characters makes substring(1,2) throw StringIndexOutOfBoundsException, and this
        // method does not catch it.
        String xpParam = DbSQLite.GetSysParm("xp_param", "00");
        String xpParam1 = DbSQLite.GetSysParm("xp_param1", "00");
        //是否打印单价
        String printPrice = DbSQLite.GetSysParm("PrintPrice", "0");
        // Width 32 selects the narrow layout and any other width selects the wide one. The item
        // columns add up to 32 on narrow paper (10+6+8+8 with price, 14+8+0+10 without) and to 40
        // on wide paper (18+6+8+8 or 22+8+0+10), whatever xp_prt_len says. The footer columns add
        // up to 8+12+12=32 on narrow paper and 10+20+10=40 on wide paper.
        if (bytesOfLine == 32) {// 58小票
            if ("1".equals(printPrice)) {
                bytesOfName = 10;
                bytesOfNum = 6;
                bytesOfPrice = 8;
                bytesOfSubtotal = 8;
            }else {
                bytesOfName = 14;
                bytesOfNum = 8;
                bytesOfPrice = 0;
                bytesOfSubtotal = 10;
            }
            bytesOfInfo = 8;
            bytesOfPayway = 12;
            bytesOfPay = 12;
        } else {//80小票
            if ("1".equals(printPrice)) {
                bytesOfName = 18;
                bytesOfNum = 6;
                bytesOfPrice = 8;
                bytesOfSubtotal = 8;
            }else {
                bytesOfName = 22;
                bytesOfNum = 8;
                bytesOfPrice = 0;
                bytesOfSubtotal = 10;
            }
            bytesOfInfo = 10;
            bytesOfPayway = 20;
            bytesOfPay = 10;
        }

        // The first character of xp_param turns on item-code prefixes and the second turns on
        // original-price lines. The first character of xp_param1 turns on the member name and the
        // second turns on the salesperson line.
        if (xpParam.substring(0,1).equalsIgnoreCase("1")) {
            bPrintItemCode = true;
        }

        if (xpParam.substring(1,2).equalsIgnoreCase("1")) {
            bPrintOriginalPrice = true;
        }

        if (xpParam1.substring(0,1).equalsIgnoreCase("1")) {
            bPrintVipInfo = true;
        }

        if (xpParam1.substring(1,2).equalsIgnoreCase("1")) {
            bPrintAssisInfo = true;
        }

        PrintDelay = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintDelay", "1"));

        //打印小票标题是否双倍宽度
        isDoubleWidth = DbSQLite.GetSysParm("PrintHeadDblWidth", "N").equalsIgnoreCase("Y");

        //额外打印空行数
        footLine = 0;
        ExtFunc.d("", String.format("PrintFootLine:%d", footLine));
        //打印份数
        printCount = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintNoteCount", "1"));
        //是否打印折扣总额
        bIsPrintSumDiscount = DbSQLite.GetSysParm("IsPrintSumDiscount", "N").equalsIgnoreCase("Y");
    }

    /**
     * 打印小票
     * @param bill 销售单
     * @param listSaleFlow 销售流水
     * @param listPayFlow 支付流水
     */
    public void PrintBill(BillInfo bill, ArrayList<SaleFlow> listSaleFlow, ArrayList<PayFlow> listPayFlow) throws Exception {
        if (listSaleFlow.size() == 0 || listPayFlow.size() == 0) {
        }

        // Clears the shared static Constant.isForFree flag before any receipt text is built.
        Constant.isForFree=false;

        // Must run before the copy loop, because it sets printCount and every column width used by
        // the three stages.
        InitBillParams();



        // A payment flow with PaymentId 1 counts as cash. Finding one opens the cash box once,
        // before the first copy, not once per copy.
        Boolean hasCashPay = false;
        for (PayFlow flow : listPayFlow) {
            if (flow.PaymentId == 1L) {
                hasCashPay = true;
                break;
            }
        }

        //有现金支付时打开钱箱
        if (hasCashPay) {
            openMyCashBox();
        }

        // Prints printCount copies. PrintBillEnd calls startPrint, so each copy is flushed on its
        // own. If a stage returns false, the exception stops the remaining copies, and lines
        // already buffered for that copy stay in buffer until the next startPrint.
        while (printCount-- > 0) {
            /* 打印小票头部 **/
            if (!PrintBillHead()) {
                throw  new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }

            /* 打印小票主题 **/
            if (!PrintBillContent(bill, listSaleFlow, listPayFlow)) {
                throw  new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }


            // 小票后面打印 **/
            if (!PrintBillEnd(bill, listSaleFlow, listPayFlow)) {
                throw  new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
            }

        }

    }

    /**
     * 打印小票头部
     * @return 是否成功
     */
    protected boolean PrintBillHead() {
        // Returns false only if reading parameters or formatting throws. When both BillPrintTitle
        // and BillPrintBranch are empty, nothing is sent and the result is still true.
        try {
            String strHead = "";

             //小票标题titile
            strHead = DbSQLite.GetSysParm("BillPrintTitle","");
            //获取分店名称
            String theBillPrintBranch = DbSQLite.GetSysParm("BillPrintBranch", "");
            if (strHead.length() > 0 || theBillPrintBranch.length() > 0) {
                // bigFontCom goes to ExtFunc.RecvSplit with ",d," as the second argument before
                // the centred title lines. The return value is not used.
                ExtFunc.RecvSplit(bigFontCom,",d,");
                if (strHead.length() > 0) {
                    PrintCenterString(strHead);
                }
                if (theBillPrintBranch.length() > 0) {
                    PrintCenterString(theBillPrintBranch);
                }
            }
            return true;
        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
            return false;
        }
    }

    /**
     *  打印小票内容
     * @param bill 销售单
     * @param listSaleFlow 销售流水
     * @param listPayFlow 支付流水
     * @return 是否成功
     */
    protected boolean PrintBillContent(BillInfo bill,ArrayList<SaleFlow> listSaleFlow,ArrayList<PayFlow> listPayFlow) {

        try {
            if(showPrintAgainText){
                SendLineText(makeAlignCenter(mContext.getString(R.string.PrinterBaseBillAgainFlag)));
            }

            String timeText = "";
            // Keeps the first 16 characters of OperDate, so a "yyyy-MM-dd HH:mm:ss" value prints
            // as "yyyy-MM-dd HH:mm". A null OperDate throws, and the method returns false.
            if (bill.OperDate.length() > 16) {
                timeText = bill.OperDate.substring(0, 16);
            }else {
                timeText = bill.OperDate;
            }

            //收银人用户代号和小票号码
            String dataLine = String.format("%s %s%s", bill.OperatorCode, "NO:", bill.BillNo);
            SendLineText(dataLine);
            SendLineText(timeText);

            // 显示服务员
            if(bPrintAssisInfo) {
                // The line is gated on SalemanCode being non-empty but prints SalemanName after
                // the resource label.
                String defLine = bill.SalemanCode;
                if(defLine!=null&&!"".equals(defLine)) {
                    defLine = mContext.getString(R.string.SaleManDialogEdinputViewLabel) + bill.SalemanName;
                    SendLineText(defLine);
                }
            }

            // The separator is bytesOfLine dashes, for example 32 on narrow paper, which matches
            // the column layout exactly.
            SendLineText(makeListLine());

            /* 打印品目明细*/
            SendLineText(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem),
                    mContext.getString(R.string.PrinterBaseBillColumnPrice),
                    mContext.getString(R.string.PrinterBaseBillColumnQnty),
                    mContext.getString(R.string.PrinterBaseBillColumnSub)));

            SendLineText(makeListLine());
            //是否打印商品简称
            boolean theIsPrintItemShortName = DbSQLite.GetSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");

            // One pass builds each item row and adds up totalQty and the discount total disSum.
            Iterator<SaleFlow> iter = listSaleFlow.iterator();
            double totalQty = 0;
            double disSum=0;
            while (iter.hasNext()) {
                SaleFlow flowTmp = iter.next();
                totalQty += flowTmp.SaleQty;

                // Discount counts only when an original price exists. For example, OriginalPrice
                // 10, SaleQty 2 and SaleMoney 18 add 10*2-18 = 2.
                if (flowTmp.OriginalPrice>0){
                    disSum+=flowTmp.OriginalPrice * flowTmp.SaleQty - flowTmp.SaleMoney;
                }

                // The quantity trims trailing zeros (2.000 becomes "2"), while the price and
                // amount always show two decimals.
                String theNum = GetNumberString(flowTmp.SaleQty, true);
                String thePrice = GetNumberString(flowTmp.SalePrice, false);
                String theAmount = GetNumberString(flowTmp.SaleMoney,false);

                String showName=flowTmp.ItemName;
                if(theIsPrintItemShortName){
                    showName = DbSQLite.getItemShortName(flowTmp.ItemId);
                }
                // An empty short name falls back to the full item name before the optional code
                // prefix is added.
                if (showName.isEmpty()){
                    showName = flowTmp.ItemName;
                }
                //是否打印商品编码
                if (bPrintItemCode) {
                    showName = flowTmp.ItemCode+" "+showName;
                }

                //如果品名过长，就拆成两行
                if (bytesOfName >= showName.getBytes(encodingType).length) {
                    SendLineText(makeListItem(showName, thePrice, theNum, theAmount));
                }else {
                    SendLineText(subMaxLenghtString(showName, bytesOfLine));
                    SendLineText(makeListItem("", thePrice, theNum, theAmount));
                }

                //打印原价
                if (bPrintOriginalPrice && flowTmp.SalePrice != flowTmp.OriginalPrice && flowTmp.OriginalPrice > 0){
                    String org_price = String.format("%s%.2f", mContext.getString(R.string.PrinterBaseBillOrgPrice), flowTmp.OriginalPrice);
                    org_price = makeAlignRight(org_price);
                    SendLineText(org_price);
                }
            }



            String theName="";
            SendLineText(makeListLine());

            // Takes the PayAmt of the first small-change payment flow. A zero or absent amount
            // selects the simple single-total layout below.
            Iterator<PayFlow> pf = listPayFlow.iterator();
            PayFlow flowPayTmp;
            double theChangeAmt = 0;
            while (pf.hasNext()) {
                flowPayTmp = pf.next();
                if (flowPayTmp.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    theChangeAmt = flowPayTmp.PayAmt;
                    break;
                }
            }

            theName = mContext.getString(R.string.PrinterBaseBillAmount);

            // With no small change, one line pairs the total quantity on the left with the payable
            // needAmount on the right, and the discount total line comes before it when enabled.
            if (theChangeAmt == 0) {

                if(bIsPrintSumDiscount && disSum > 0){
                    SendLineText(makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillDiscount),GetNumberString(disSum,false)));
                }

                String theCount= GetNumberString(totalQty, true);
                String thePayMoney = GetNumberString(needAmount,false);

                //退货单打印负数
                if(bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()){
                    thePayMoney = "-"+thePayMoney;
                }

                SendLineText(makeAlignSideLeft(String.format("%s%s",mContext.getString(R.string.PrinterBaseBillTotalQty),theCount),String.format("%s%s",theName,thePayMoney)));


            } else {
                // With small change, the bill total comes from the absolute bill.SaleMoney, gets
                // the return sign, and prints next to the total quantity. The oddment and payable
                // lines follow.
                double theBillAmt = Math.abs(bill.SaleMoney);
                String theCount = GetNumberString(totalQty, true);

                String theBillAmtstr= GetNumberString(theBillAmt, false);

                //退货单打印负数
                if(bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()){
                    theBillAmtstr = "-"+theBillAmtstr;
                }
                String theNameQty = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String theNameTotalAmt = mContext.getString(R.string.PrinterBaseBillTotalAmt);
                //编辑合计
                SendLineText(makeAlignSideLeft(theNameQty+theCount,theNameTotalAmt+theBillAmtstr));

                String theBillPayMoney = GetNumberString(needAmount,false);
                if(bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()){
                    theBillPayMoney="-"+theBillPayMoney;
                }



                if (bIsPrintSmallChange) {
                    //零头
                    String strzeroPart = mContext.getString(R.string.PrinterBaseBillOddment);
                    // The sign is kept apart from the formatted absolute value, so a change amount
                    // of -0.3 prints as "-0.30".
                    String strzeroValue = (theChangeAmt < 0 ? "-" : "") + GetNumberString(Math.abs(theChangeAmt), false);
                    //打印
                    if(bIsPrintSumDiscount && disSum > 0){
                        // With a discount to show, the discount and the oddment share one line and
                        // the payable amount gets its own. Without one, the oddment and the
                        // labelled payable amount share a line.
                        SendLineText(makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillDiscount)+GetNumberString(disSum,false),strzeroPart+strzeroValue));
                        String strsubValue =theBillPayMoney;
                        SendLineText(makeAlignSideLeft(theName,strsubValue));
                    }else{
                        String strzeroAndSubPart = strzeroPart+strzeroValue;
                        String strsubValue = theBillPayMoney;
                        SendLineText(makeAlignSideLeft(strzeroAndSubPart,theName+strsubValue));
                    }

                } else {
                    String strsubValue = theBillPayMoney;
                    if(bIsPrintSumDiscount && disSum > 0){
                        makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillDiscount)+GetNumberString(disSum,false),theName+strsubValue);
                    }else {
                        SendLineText(makeAlignSideLeft(theName, strsubValue));
                    }
                }
            }



            return true;
        } catch (Exception e) {
            Log.v("PrintConten失败！",e.getMessage());
            return false;
        }
    }

    /**
     * 打印小票尾部
     * @param bill 销售单
     * @param saleFlow 销售流水
     * @param listPayFlow 支付流水
     * @return 是否成功
     */
    protected boolean PrintBillEnd(BillInfo bill,ArrayList<SaleFlow> saleFlow,ArrayList<PayFlow> listPayFlow) {
        try {

            // Holds the last positive ChgAmount seen, for the extra change-return line after the
            // loop.
            double theRemianCardAmt = 0.00d;

            PayFlow pf = null;
            for (int i = 0; i < listPayFlow.size(); i++) {
                pf = listPayFlow.get(i);
                // Small-change flows are skipped because PrintBillContent already printed them as
                // the oddment.
                if (pf.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue()))
                    continue;

                Boolean IsCAS = false;
                // A flow is printed as returned change when it is PaymentId 3 with code CAS, or
                // cash (PaymentId 1) with a negative amount, and the bill is not a return. The
                // printed amount is the absolute PayAmt.
                if (pf.PaymentId == 3L
                        && pf.PaymentCode.equalsIgnoreCase("CAS")) {
                    IsCAS = true;
                }else{
                    IsCAS = false;
                }
                Boolean IsCash = false;
                if(pf.PaymentId == 1L && pf.PayAmt < 0){
                    IsCash = true;
                }else{
                    IsCash = false;
                }

                Boolean resule = IsCAS||IsCash;
                //非退货单且为CAS支付或负现金支付时，按找零打印
                if (bill.SaleWay != PosEnumSellWay.RETURN && resule) {
                    String tempName2 = mContext.getString(R.string.PrinterBaseBillChangeReturn);

                    String tmpPayAmt = GetNumberString(Math.abs(pf.PayAmt), false);

                    String strLine = makeFooter(tempName2, pf.PaymentName, tmpPayAmt);
                    SendLineText(strLine);
                    flagSaveChangeAmtData = false;
                } else {
                    //支付方式&支付金额
                    String tmpPayAmt = GetNumberString(pf.PayAmt + pf.ChgAmount, false);

                    //支付方式
                    String theDesc = mContext.getString(R.string.PrinterBaseBillPaymentName);

                    String strLine = makeFooter(theDesc, pf.PaymentName, tmpPayAmt);
                    SendLineText(strLine);

                    // A later flow with a positive ChgAmount overwrites an earlier one, so only
                    // the last value is printed as change.
                    if (!flagSaveChangeAmtData && pf.ChgAmount > 0) {
                        theRemianCardAmt = pf.ChgAmount;
                    }
                }

            }

            // The change line after the loop uses the cash payment's name from the database, and
            // an empty name when no cash payment is found.
            if (!flagSaveChangeAmtData && theRemianCardAmt > 0) {
                String tempName2 = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                String tempPayName = "";
                Payment thePay = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
                if (thePay != null) {
                    tempPayName = thePay.Name;
                }
                String payAmt = GetNumberString(theRemianCardAmt, false);
                String strLine = makeFooter(tempName2, tempPayName, payAmt);
                SendLineText(strLine);
            }



            String theName = DbSQLite.GetSysParm("vipName", "");
            String theCode = DbSQLite.GetSysParm("VipCode", "");
            String tvPayScore = DbSQLite.GetSysParm("tvPayScore", "0");

            // The member name needs the VIP flag and a value other than null, "" or the literal
            // "null". A null bill.MemberInfo throws here, and the method returns false.
            if (bPrintVipInfo && bill.MemberInfo.MemberName != null&& !"".equals(bill.MemberInfo.MemberName)&&!"null".equals(bill.MemberInfo.MemberName)) {
                SendLineText("会员姓名:" + bill.MemberInfo.MemberName);
            }
            // The member block depends only on a non-empty MemberCode, not on bPrintVipInfo.
            if(!TextUtils.isEmpty(bill.MemberInfo.MemberCode)){
                //会员号脱敏后打印
                String thePhone = getHide(bill.MemberInfo.MemberCode);

                // getHide masks the code, so "ABCDE" prints as "A***E".
                SendLineText(String.format("%s %s",mContext.getString(R.string.PrinterBasePrintMemberCode), thePhone));

                //积分基数
                String scoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");

                //获取会员剩余储值金额
                double rValue = ExtFunc.parseDouble(bill.MemberInfo.remainValue);

                String strRemainValue = mContext.getString(R.string.remainValue);

                //扣除本单储值支付金额
                for (PayFlow flow : listPayFlow) {
                    // Stored-value payments (PaymentId 6) in this bill are subtracted from the
                    // remaining value. For example, 100 remaining with 30 paid prints 70, rounded
                    // to two decimals.
                    if(flow.PaymentId == 6L){
                        rValue=rValue-flow.PayAmt;
                    }
                }
                String strRemainLine = String.format("%s %s", strRemainValue, ExtFunc.round(rValue, 2));
                if (!showPrintAgainText) {
                    SendLineText(strRemainLine);
                }

                // With the default "Y", score payments (PaymentId 8) are left out of the scoring
                // total. With "N" they are included. In both cases their payScore is subtracted
                // from theGetScore and added to usePayScoreSum.
                String IsScorePayingNoScoring = DbSQLite.GetSysParm("IsScorePayingNoScoring", "Y");//获取参数：不扣积分条件
                String scoreType = DbSQLite.GetSysParm("ScoreType", "0"); // 0 金额 1 商品

                //金额总计及积分支付统计
                int theGetScore = 0;
                double theTotalItemCount = 0;
                double usePayScoreSum = 0;
                for (PayFlow flow : listPayFlow) {
                    if (flow.PaymentId == 8L) {
                        if (IsScorePayingNoScoring.equals("N")) {
                            theTotalItemCount = theTotalItemCount + flow.PayAmt;
                        }
                        theGetScore = theGetScore - flow.payScore;
                        usePayScoreSum += flow.payScore;
                    } else {
                        theTotalItemCount = theTotalItemCount + flow.PayAmt;
                    }
                }

                double cardinalValue = ExtFunc.parseDouble(scoreCardinal);
                String printScore = mContext.getString(R.string.score);
                //退货单按退货积分参数扣回积分
                if (bill.SaleWay == PosEnumSellWay.RETURN) {
                    if (theTotalItemCount != 0 && cardinalValue > 0) {
                        int ReturnMoneyScore = Integer.parseInt(DbSQLite.GetSysParm("ReturnMoneyScore", "0"));
                        int mix;
                        if ("0".equals(scoreType)) {
                            mix = (int) (ReturnMoneyScore / cardinalValue);
                        } else { //如果返还积分设置的就是积分的整数 则无需换算
                            mix = ReturnMoneyScore;
                        }
                        theGetScore = Math.abs(theGetScore) - Math.abs(mix);
                    }
                    String strScoreLine = String.format("%s %s", printScore, bill.MemberInfo.remainScore + theGetScore);
                    if (!showPrintAgainText) {
                        SendLineText(strScoreLine);
                    }
                } else {
                    // For scoreType "1", the earned score is totoalScore read as a double and mix
                    // stays 0. For any other type, totoalScore is truncated to an int and replaces
                    // the quotient computed just above.
                    double totoalScoreMix = 0d;
                    int mix = 0;
                    if ("0".equals(scoreType)) {
                        mix = (int) (theTotalItemCount / cardinalValue);
                    }
                    String getScore = mContext.getString(R.string.getScore);
                    String useScore = mContext.getString(R.string.printuseScore);
                    if ("1".equals(scoreType)) {
                        totoalScoreMix = Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                    } else {
                        mix = (int) Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                    }

                    if (cardinalValue > 0) {
                        // Prints the used score, resets the tvPayScore parameter to "0", then
                        // prints the earned score and the new balance. All of this is skipped on a
                        // reprint, so tvPayScore keeps its value then.
                        if (!showPrintAgainText) {
                            SendLineText(String.format("%s %s", useScore, usePayScoreSum));
                            DbSQLite.SetSysParm("tvPayScore", "0");
                            SendLineText(String.format("%s %s", getScore, mix + totoalScoreMix));
                            SendLineText(String.format("%s %s", printScore, bill.MemberInfo.remainScore + mix + theGetScore + totoalScoreMix));
                        }
                    } else {
                        if (!showPrintAgainText) {
                            SendLineText(String.format("%s %s", useScore, usePayScoreSum));
                            DbSQLite.SetSysParm("tvPayScore", "0");
                            SendLineText(String.format("%s %s", getScore, mix + totoalScoreMix));
                            SendLineText(String.format("%s %s", printScore, bill.MemberInfo.remainScore + mix + theGetScore + totoalScoreMix));
                        }
                    }
                }
            }


            String theStr = "";

            theStr = DbSQLite.GetSysParm("BillPrintFooter1", "");
            if (!theStr.equalsIgnoreCase("")) {
                PrintLeftString(theStr);
            }
            theStr = DbSQLite.GetSysParm("BillPrintFooter2", "");
            if (!theStr.equalsIgnoreCase("")) {
                PrintLeftString(theStr);
            }
            theStr = DbSQLite.GetSysParm("BillPrintFooter3", "");
            if (!theStr.equalsIgnoreCase("")) {
                PrintLeftString(theStr);
            }
            theStr = DbSQLite.GetSysParm("BillPrintFooter4", "");
            if (!theStr.equalsIgnoreCase("")) {
                PrintLeftString(theStr);
            }
            theStr = DbSQLite.GetSysParm("BillPrintFooter5", "");
            if (!theStr.equalsIgnoreCase("")) {
                PrintLeftString(theStr);
            }
            theStr = DbSQLite.GetSysParm("BillPrintFooter6", "");
            if (!theStr.equalsIgnoreCase("")) {
                PrintLeftString(theStr);
            }
            theStr = DbSQLite.GetSysParm("BillPrintFooter7", "");
            if (!theStr.equalsIgnoreCase("")) {
                PrintLeftString(theStr);
            }
            theStr = DbSQLite.GetSysParm("BillPrintFooter8", "");
            if (!theStr.equalsIgnoreCase("")) {
                PrintLeftString(theStr);
            }

            //添加额外打印空行
            SendLineText(GetStringWithChar("\n", footLine));

            // The cut step comes before startPrint so that everything buffered for this copy is
            // sent in one call.
            PrintCut();
            startPrint();
            return true;
        } catch (Exception e) {
            Log.v("PrintEnd失败！",e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 发送打印内容
     * @param cardItemsList 次卡列表
     * @param memberCode 会员代码
     * @param paytype 支付方式名称
     * @param isBuy 是否售卖
     * @return 是否成功
     */
    public boolean printCardBuy(List<CardItem> cardItemsList, String memberCode, String paytype, boolean isBuy){
        // Follows the same head-then-content order as PrintBill but prints a single copy. A
        // failure is logged and returned as false instead of being thrown.
        try {
            InitBillParams();
            if (!PrintBillHead()) {
                throw  new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }


            if (!printCardBuyContent(cardItemsList, memberCode, paytype, isBuy)) {
                throw  new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }
            SendLineText(GetStringWithChar("\n", footLine));

            PrintCut();
            startPrint();
            return true;
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }

    }

    /**
     * 打印次卡记录单
     * @param cardItemsList 次卡售卖记录单
     * @param memberCode 会员代码
     * @param paytype 支付方式名称
     * @param isBuy 是否售卖
     * @return 是否成功
     */
    private boolean printCardBuyContent(List<CardItem> cardItemsList, String memberCode, String paytype,boolean isBuy) {
        try {
            mAppcts = (ApplicationExt) mContext.getApplicationContext();

            for (CardItem chargeCard : cardItemsList) {
                //交易单号
                SendLineText("交易单号：" + "TMC" + DateUtil.getLocalDateTime(new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA)));
                SendLineText("会 员 号：" + memberCode);
                SendLineText( "付款方式：" + paytype);
                SendLineText("次卡项目：" + chargeCard.CardName);
                double cardNum = 0d;
                // cardNum stays 0 when isBuy is false, so the available-count line shows 0.0 and
                // the amount shows 0.00.
                if (isBuy) {
                    cardNum = Double.valueOf(chargeCard.purCardNum);
                }
                // The available count is TotalNum times purCardNum as doubles, so 10 and 2 print
                // as "20.0".
                String usefulNums = "可用次数：" + String.valueOf(Double.valueOf(chargeCard.TotalNum) * cardNum);
                //可用次数
                SendLineText(usefulNums);

                //数量
                if (isBuy) {
                    usefulNums = "数    量：" + chargeCard.purCardNum;
                }
                SendLineText(usefulNums);

                DecimalFormat decimalFormat = new DecimalFormat("###0.00");//格式化设置
                double saleMoney = chargeCard.salePrice;

                //单价
                SendLineText("单    价：" + ExtFunc.parseDouble(decimalFormat.format(saleMoney)));
                //金额
                SendLineText("金    额：" + decimalFormat.format(cardNum * saleMoney));

                //收银员
                SendLineText("收 银 员：" + DbSQLite.GetSysParm("OperatorCode", ""));

                //门店
                SendLineText("门    店：" + DbSQLite.GetSysParm("BranchName", ""));

                //机号
                SendLineText("机    号：" + DbSQLite.GetSysParm("ClientCode", ""));

                //打印时间
                SendLineText("打印时间：" + DateUtil.getLocalDateTime(new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA)));
                // A two-space line separates consecutive card items.
                SendLineText("  ");
            }

            return true;
        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
            return false;
        }
    }

    //将缓冲区内容统一输出到打印机
    private void startPrint(){
        // Sends the whole buffer in one call, then empties it so the next job starts with an empty
        // buffer.
        PrinterJBInterface.printText(buffer.toString());
        buffer.setLength(0);

    }

    /**
     * Splits the text into chunks of bytesOfLine/2 characters, on the basis that each character
     * takes two bytes. With 32 and a 40-character text, s = 40/16+1 = 3 chunks: 0-16, 16-32 and
     * 32-40. A 32-character text also gives 3 chunks, the last one empty. bytesOfLine below 2, as
     * before InitBillParams, divides by zero.
     */
    public void changePrintLineNum(String printText){
        int s=printText.length()/(bytesOfLine/2)+1;

        for(int m=0;m<s;m++){
            if(s==m+1){
                PrintLeftString(printText.substring(bytesOfLine/2*m,printText.length()));
            }else{
                PrintLeftString(printText.substring(bytesOfLine/2*m,bytesOfLine/2*(m+1)));
            }
        }

    }

    /**
     * 打印切纸
     * @return 是否成功
     */
    protected boolean PrintCut() {
        if (cutCom != null && !cutCom.equalsIgnoreCase("")) {
        }
        return true;
    }

    /**
     * 文本值居中对齐
     * @param msg 打印内容
     * @return 对齐后的字符串
     */
    private String makeAlignCenter(String msg) {
        StringBuilder strLine = new StringBuilder(msg);
        try {
            // Pads only on the left by half the spare bytes. For example, 32 minus a 4-byte text
            // gives 14 spaces. A text wider than the line gets no padding.
            int theNum = (bytesOfLine - msg.getBytes(encodingType).length) / 2;
            while (theNum > 0) {
                strLine.insert(0, " ");
                theNum--;
            }
        } catch (Exception e) {
            Log.v("makeAlignCenter", e.getMessage());
        }
        return strLine.toString();
    }

    /**
     * 文本值居右对齐
     * @param msg 打印内容
     * @return 对齐后的字符串
     */
    private String makeAlignRight(String msg) {
        StringBuilder strLine = new StringBuilder(msg);
        try {
            // Pads on the left by all the spare bytes, so a 20-byte text on a 32-byte line gets 12
            // spaces.
            int theNum = bytesOfLine - msg.getBytes(encodingType).length;

            while (theNum > 0) {
                strLine.insert(0, " ");
                theNum--;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return strLine.toString();
    }

    /**
     * Builds a three-column payment row: the label left-aligned in bytesOfInfo, the payment name
     * left-aligned in bytesOfPayway, and the amount right-aligned in bytesOfPay. Text wider than
     * its column gets no padding and pushes the rest of the row right. On an encoding error, the
     * part built so far is returned.
     */
    private String makeFooter(String strName, String PayName, String PayAmt) {
        StringBuilder strLine = new StringBuilder("");
        try {
            int numLen = bytesOfInfo - strName.getBytes(encodingType).length;
            strLine.append(strName);
            strLine.append(GetSpaceWithNum(numLen));

            //支付方式
            if (bytesOfPayway > 0) {
                numLen = bytesOfPayway - PayName.getBytes(encodingType).length;
                strLine.append(PayName);
                strLine.append(GetSpaceWithNum(numLen));
            }

            //支付金额
            if (bytesOfPay > 0) {
                numLen = bytesOfPay - PayAmt.getBytes(encodingType).length;
                strLine.append(GetSpaceWithNum(numLen));
                strLine.append(PayAmt);
            }
        } catch (Exception e) {
            Log.v("makefooter", e.getMessage());
        }

        return strLine.toString();
    }

    //如果品名太长，截取到指定字节长度以内
    private String subMaxLenghtString(String strText, int intLen) throws UnsupportedEncodingException {
        if (strText.getBytes(encodingType).length <= intLen) {
            return strText;
        }

        String theString = "";
        int theLenghtStr = strText.length();
        while (theLenghtStr > 0) {
            theString = strText.substring(0, theLenghtStr);
            if (intLen - theString.getBytes(encodingType).length >= 0) {
                break;
            }
            theLenghtStr--;
        }
        return theString;
    }

    /**
     * 构造项目列表
     * @param name 名称列
     * @param price 左侧第一个值的文本值
     * @param qnty  左侧第二个值的文本值
     * @param amount 右侧金额值
     * @return  组装信息后的字符串
     */
    private String makeListItem(String name, String price, String qnty, String amount) {
        // The name is left-aligned and padded to bytesOfName, and price, quantity and amount are
        // right-aligned in their widths. On narrow paper with price, "Cola", "3.50", "2" and
        // "7.00" give 4+6, 4+4, 5+1 and 4+4 bytes, 32 in all. Columns with width 0 are skipped.
        StringBuilder strBuilder = new StringBuilder("");
        try {
            //name-->name,price,qty,amount

            int theLen = 0;//名称字符长度
            if (bytesOfName > 0) {
                //If name.length >= bytesOfName, cut off the part exceeding the bytesOfName.
                theLen = bytesOfName - name.getBytes(encodingType).length;
                // When a two-byte character would straddle the column edge, it is dropped and a
                // space fills the gap. For example, "A" plus five Chinese characters (11 bytes)
                // becomes 9 bytes plus 1 space in a 10-byte column.
                if (theLen < 0) {
                    int theLenghtStr = name.length();
                    String strName = name;
                    while (theLenghtStr > 0) {
                        strName = name.substring(0, theLenghtStr);
                        if (bytesOfName - strName.getBytes(encodingType).length >= 0) {
                            break;
                        }
                        theLenghtStr--;
                    }

                    strBuilder.append(strName);
                    int theStrLen = strName.getBytes(encodingType).length;
                    strBuilder.append(GetSpaceWithNum(bytesOfName - theStrLen));
                }
                //If name.length<bytesOfName,intert whitespace between name and price
                else {
                    strBuilder.append(name);
                    strBuilder.append(GetSpaceWithNum(theLen));
                }
            }

            //insert price
            if (bytesOfPrice > 0) {
                strBuilder.append(GetSpaceWithNum(bytesOfPrice - price.getBytes(encodingType).length));
                strBuilder.append(price);
            }
            //insert qty
            if (bytesOfNum > 0) {
                strBuilder.append(GetSpaceWithNum(bytesOfNum - qnty.getBytes(encodingType).length));
                strBuilder.append(qnty);
            }
            //insert amount
            if (bytesOfSubtotal > 0) {
                strBuilder.append(GetSpaceWithNum(bytesOfSubtotal - amount.getBytes(encodingType).length));
                strBuilder.append(amount);
            }

        } catch (Exception e) {
            Log.v("makelistitem", "转码失败");
            e.printStackTrace();
        }

        return strBuilder.toString();
    }

    /**
     * 根据输入的数字构建对应个数的指定字符串返回
     * @param theStr 希望重复的字符string
     * @param thenum 次数
     * @return 新字符串
     */
    private String GetStringWithChar(String theStr, int thenum) {
        // A count of zero or less returns "". With "\n" this gives footLine newline characters.
        StringBuilder theString = new StringBuilder("");
        while (thenum > 0) {
            theString.append(theStr);
            thenum--;
        }
        return theString.toString();
    }

    /**
     * 构建指定数量的空格字符串
     * @param iLen 空格个数，最多为每行字节数
     * @return 空格字符串
     */
    private String GetSpaceWithNum(int iLen) {
        StringBuilder strSpace = new StringBuilder("");
        // The length is capped at bytesOfLine, and zero or negative counts give "". This lets
        // callers pass width differences that may be negative.
        if (iLen > bytesOfLine) {
            iLen = bytesOfLine;
        }
        while (iLen > 0) {
            strSpace.append(" ");
            iLen--;
        }
        return strSpace.toString();
    }

    /**
     * 获取数字的文本表示，若ignore=true则去除末尾无意义0，比如240.000输出240
     * @param theFloat 待处理数字
     * @param ignore 是否去除无意义0
     * @return 文本表示
     */
    private String GetNumberString(double theFloat, boolean ignore) {
        // Formats with two decimals using DecimalFormat's default half-even rounding and the
        // default locale's symbols. With ignore set, 240.000 becomes "240", 2.50 becomes "2.5" and
        // 2.35 stays "2.35".
        DecimalFormat decimalFormat = new DecimalFormat("###0.00");

        String str = decimalFormat.format(theFloat);
        if (ignore) {
            if (str.endsWith(".00")) {
                decimalFormat.applyPattern("###0");
            } else if (str.endsWith("0")) {
                decimalFormat.applyPattern("###0.0");
            } else {
                decimalFormat.applyPattern("###0.00");
            }
        }

        return decimalFormat.format(theFloat);
    }

    //构造列表表头
    private String makeListHead(String theItem, String thePrice, String theQTY, String theAmount) {
        // Centres each column title in its width. An odd remainder is filled with one extra space
        // after checking the running byte total. For example, a 3-byte title in a 10-byte column
        // gives 3+3+3 and then 1 more space. On an encoding error it returns null.
        StringBuilder strNum = new StringBuilder("");
        try {
            int iLen = 0;
            if (bytesOfName > 0) {
                iLen = theItem.getBytes(encodingType).length;
                iLen = (bytesOfName - iLen) / 2;
                strNum.append(GetSpaceWithNum(iLen));
                strNum.append(theItem);
                strNum.append(GetSpaceWithNum(iLen));
                if (bytesOfName - strNum.toString().getBytes(encodingType).length > 0) {
                    strNum.append(" ");
                }
            }

            if (bytesOfPrice > 0) {
                iLen = thePrice.getBytes(encodingType).length;
                iLen = (bytesOfPrice - iLen) / 2;
                strNum.append(GetSpaceWithNum(iLen));
                strNum.append(thePrice);
                strNum.append(GetSpaceWithNum(iLen));

                if ((bytesOfName + bytesOfPrice) - (strNum.toString().getBytes(encodingType).length) > 0) {
                    strNum.append(" ");
                }
            }

            if (bytesOfNum > 0) {
                iLen = theQTY.getBytes(encodingType).length;
                iLen = (bytesOfNum - iLen) / 2;
                strNum.append(GetSpaceWithNum(iLen));
                strNum.append(theQTY);
                strNum.append(GetSpaceWithNum(iLen));

                if (bytesOfName + bytesOfNum + bytesOfPrice - strNum.toString().getBytes(encodingType).length > 0) {
                    strNum.append(" ");
                }
            }

            if (bytesOfSubtotal > 0) {
                iLen = theAmount.getBytes(encodingType).length;
                iLen = (bytesOfSubtotal - iLen) / 2;
                strNum.append(GetSpaceWithNum(iLen));
                strNum.append(theAmount);
                strNum.append(GetSpaceWithNum(iLen));
                if (bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal - strNum.toString().getBytes(encodingType).length > 0) {
                    strNum.append(" ");
                }
            }

        } catch (Exception e) {
            Log.v("makeListHead","编码转换失败");
            return null;
        }

        return strNum.toString();
    }

    /**
     * Every line is logged at debug level. In preview mode no "\n" is added. The method always
     * returns true.
     */
    private boolean SendLineText(String strText) {
        Log.d("打印发送内容:", strText);
        if (isPreview) {
            printPreview.append(strText);
            return true;
        }
        buffer.append(strText + "\n");
        return true;

    }

    /**
     * 文本量两侧对齐，先造右面的值，再以while减去后造好左侧的字符串
     * @param txtLeft 左侧文本
     * @param txtRight 右侧文本
     * @return 对齐后的整个文本
     */
    private String makeAlignSideLeft(String txtLeft, String txtRight) {
        // Puts txtLeft at the start and txtRight at the end of one line. For example, 32 minus 6
        // bytes minus 5 bytes leaves 21 spaces. When the spare count is zero or less, it returns
        // txtLeft, a newline and then txtRight unpadded, so a pair that fits exactly still wraps.
        StringBuilder out = new StringBuilder("");
        try {
            int theNum = bytesOfLine - txtLeft.getBytes(encodingType).length - txtRight.getBytes(encodingType).length;
            if (theNum>0){
                out.append(txtRight);
            }else {
                out.append("\n" + txtRight);
            }
            while (theNum > 0) {
                out.insert(0, " ");
                theNum--;
            }
            out.insert(0, txtLeft);
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", e.getMessage());
        }
        return out.toString();
    }

    //打印分隔线
    private String makeListLine() {
        // Returns bytesOfLine dashes, or "" before InitBillParams has run.
        StringBuilder strLine = new StringBuilder("");
        int theNum = bytesOfLine;
        while (theNum > 0) {
            strLine.insert(0, "-");
            theNum--;
        }
        return strLine.toString();
    }

    //print report use
    public boolean PrintReport(ArrayList<String> theArray, final StringBuilder strError) {
        // InitBillParams is called outside the try block, so a malformed parameter throws to the
        // caller instead of returning false. Each string is then sent unchanged.
        InitBillParams();
        try {
            for (String s : theArray) {
                PrintLeftString(s);
            }

            //添加额外打印空行
            SendLineText(GetStringWithChar("\n", footLine));

            PrintCut();
            startPrint();
            return true;
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }

    }

    /**
     * 居中打印字符串
     * @param str 打印内容
     * @return 是否成功
     */
    private boolean PrintCenterString(String str) {
        SendLineText(makeAlignCenter(str));
        return true;
    }

    private boolean PrintLeftString(String str) {
        SendLineText(str);
        return true;
    }

    /**
     * 字符串脱敏，保留首尾字符，中间替换为*
     * @param str 原始字符串
     * @return  脱敏后的字符串
     */
    public String getHide(String str) {
        // Keeps the first and the last character and masks the rest, so "1234567" becomes
        // "1*****7". Strings of one or two characters come back unchanged, and null throws
        // NullPointerException.
        StringBuilder pass =  new StringBuilder(str);
        for(int i = 1;i < str.length() - 1;i++){
            pass.setCharAt(i,'*');
        }
        return pass.toString();

    }
    public void PrintRechargeBill(String paytype,MemberInfo thevip,String czje,String sfje) throws Exception {
        // Loads the head command string from PrintHeadCom before the head prints. This is the only
        // shown assignment of bigFontCom, and its default string is passed on as stored.
        bigFontCom = DbSQLite.GetSysParm("PrintHeadCom","10,27,33,16,d,10,27,33,0");
        Constant.isForFree=false;
        // Only one copy is printed here; the printCount loaded by InitBillParams is not used.
        InitBillParams();
        /* 打印小票头部 **/
        if (!PrintBillHead()) {
            throw  new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
        }

        /* 打印小票主题 **/
        if (!PrintRechargeBillContent(paytype,thevip,czje,sfje)) {
            throw  new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
        }

    }
    private boolean PrintRechargeBillContent(String paytype,MemberInfo thevip,String czje,String sfje){
        mAppcts = (ApplicationExt) mContext.getApplicationContext();

        String paytypeName = "";
        // Maps each paytype code to a fixed label. Code "1" opens the cash box, logs any exception
        // and keeps an empty label. Unknown codes also keep an empty label, and a null paytype
        // throws NullPointerException because this method has no try block.
        if (paytype.equals("7")) {
            paytypeName = "微信";
        }else if (paytype.equals("4")){
            paytypeName = "支付宝";
        }else if (paytype.equals("2")){
            paytypeName = "银行卡";
        }else if (paytype.equals("1")){
            try {
                openMyCashBox();
            }catch (Exception e){
                e.printStackTrace();
            }

            paytypeName = "";
        }else if (paytype.equals("5")){
            paytypeName = "收银通";
        }
        SendLineText(String.format("%s%s",mContext.getString(R.string.membercode),thevip.Code));
        SendLineText(String.format("%s%s",mContext.getString(R.string.paytype),paytypeName));
        SendLineText(String.format("%s%s",mContext.getString(R.string.rechargeM),czje));
        SendLineText(String.format("%s%s",mContext.getString(R.string.payM),sfje));
        // The remaining amount is rounded to two decimals and printed with %s, so 12.5 prints as
        // "12.5".
        double repemainamt = ExtFunc.round(ExtFunc.parseDouble(thevip.RemainAmt), 2);
        SendLineText(String.format("%s%s",mContext.getString(R.string.valueM),repemainamt));
        SendLineText(String.format("%s%s",mContext.getString(R.string.rechargeS),mAppcts.OperatorCode));
        //分店名称
        String theBillPrintBranch = DbSQLite.GetSysParm("BranchName", "");
        //分店名字
        SendLineText(String.format("%s%s",mContext.getString(R.string.branch),theBillPrintBranch));
        String ClientCode = DbSQLite.GetSysParm("ClientCode","");
        //机器号
        SendLineText(String.format("%s%s",mContext.getString(R.string.mnum), ClientCode));

        // This time format has no Locale argument, so it uses the default locale.
        String timeText = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        SendLineText(String.format("%s%s",mContext.getString(R.string.ptime),timeText));
        SendLineText(GetStringWithChar("\n", footLine));
        PrintCut();
        startPrint();
        return true;
    }

    public void openMyCashBox() throws Exception {
    }

    }

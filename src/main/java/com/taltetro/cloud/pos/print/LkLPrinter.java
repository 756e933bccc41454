/*
 * Lays out POS receipts as a list of PrintItemObj text lines and hands that list to the terminal's
 * AIDL printer service in one printText call. A single shared instance holds all state: the
 * Context from initPrinter, the column widths and print flags that InitBillParams loads from
 * system parameters, and the item list that InitBillParams clears before the head, content and end
 * builders append to it. The layout helpers pad and cut text by its byte length in encodingType,
 * so a double-byte character takes two columns. When printing finishes, the listener asks the
 * casher service to cut the paper. initPrinter must run before any print, because every builder
 * reads string resources through mContext.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.velrorio.cloudpos.aidl.casher.AidlCashbox;
import com.velrorio.cloudpos.aidl.casher.AidlCasher;
import com.velrorio.cloudpos.aidl.printer.AidlPrinter;
import com.velrorio.cloudpos.aidl.printer.AidlPrinterListener;
import com.velrorio.cloudpos.aidl.printer.PrintItemObj;
import com.velrorio.cloudpos.aidl.printer.PrintItemObj.ALIGN;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.posmain.PosEnumPayWay;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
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

public class LkLPrinter {
    private static final String TAG = "LKLPrinter";

    /**
     * Point size for ordinary receipt lines; FONT_SIZE_BIG is used only for the title and branch
     * lines in PrintBillHead.
     */
    private static final int FONT_SIZE_NORMAL = 22;
    private static final int FONT_SIZE_BIG = 32;

    /**
     * Null until initPrinter runs; every mContext.getString call and the application-context
     * lookups depend on it.
     */
    private Context mContext;

    /**
     * Created eagerly, and the constructor is private, so every caller shares the same fields and
     * the same item list.
     */
    private static final LkLPrinter printer = new LkLPrinter();
    private LkLPrinter (){}
    public static LkLPrinter getInstance(){
        return printer;
    }


    /**
     * Stores the context used for string resources and for the ApplicationExt cast; call it once
     * before any print method.
     */
    public  void initPrinter(Context context) {
        mContext = context;
    }

    /**
     * Callback shape for reporting a print outcome as a flag plus a message.
     */
    public interface IprintSuccess{
        public void printSuccess(boolean ifprint,String msg);
    }
    private static IprintSuccess iprintSuccess;
    /**
     * Stores the given callback in the static field, replacing any callback set earlier.
     */
    public static void getIprintSuccess(IprintSuccess iprintSuccess){
        LkLPrinter.iprintSuccess = iprintSuccess;
    }
    /**
     * Written only by SendLineText, and only while isPreview is true; PrintBill, PrintRechargeBill
     * and PrintReport replace it with a new builder, printCardBuy does not.
     */
    public StringBuilder printPreview;
    /**
     * Affects only lines that go through SendLineText, such as the card-purchase slip; builders
     * that add PrintItemObj entries directly ignore it.
     */
    public boolean isPreview = false;
    public boolean isPrintSuccess;
    protected String initCom;
    private String bigFontCom, cutCom, outTextCom;

    /**
     * Set by the caller before PrintBill; printed as the amount due, with a leading "-" when the
     * bill's sale way is RETURN.
     */
    public double needAmount = 0;//应付金额
    /**
     * PrintBillEnd sets it to false whenever it prints a change-return line for a payment; while
     * it is false, the last payment carrying ChgAmount gets its own change line after the payment
     * list.
     */
    public boolean flagSaveChangeAmtData = false;
    /**
     * When true, PrintBillContent adds the reprint flag line and PrintBillEnd skips the balance
     * and points lines.
     */
    public boolean showPrintAgainText = false;//小票上是否显示重印小票字样

    /**
     * footLine is the number of newlines added as the final item; printCount is the number of
     * receipt copies that PrintBill builds into one list.
     */
    private int footLine=0,printCount=1;

    /**
     * Total byte columns per printed line, from xp_prt_len; the rule lines, padding limits and
     * side-aligned lines all use it.
     */
    private int bytesOfLine = 0;//每行的字节数
    /**
     * Item-table column widths in bytes, set by InitBillParams; a width of 0 drops that column
     * from makeListItem and makeListHead.
     */
    private int bytesOfName = 0;//品名占的位数
    private int bytesOfPrice = 0;//单价占的位数
    private int bytesOfNum = 0;//数量占的位数
    private int bytesOfSubtotal = 0;//小计占的位数
    /**
     * Widths of the three payment-footer columns used by makeFooter: label, payment name and
     * amount.
     */
    private int bytesOfInfo = 0;//摘要
    private int bytesOfPayway = 0;
    private int bytesOfPay = 0;

    /**
     * Flags read from the two digit positions of xp_param and xp_param1 in InitBillParams.
     */
    private boolean bPrintItemCode = false;
    private boolean bPrintOriginalPrice = false;
    private boolean bPrintVipInfo = false;


    private boolean bPrintAssisInfo = false;
    @SuppressWarnings("unused")
    private boolean isDoubleWidth = false;
    /**
     * All width measurements call getBytes with this charset, so an ASCII character counts as one
     * column and a GB2312 Chinese character as two.
     */
    private String encodingType = "GB2312";//打印编码

    protected int PrintDelay = 0;//重复打印间隔时间

    /**
     * Starts true and is not reassigned in this class, so when a small-change payment exists
     * PrintBillContent takes the branch that prints the change amount.
     */
    private boolean bIsPrintSmallChange = true;
    private boolean bIsPrintSumDiscount = false;
    /**
     * Shared print job: InitBillParams clears it, the builders append in print order, and the
     * whole list is passed to printText.
     */
    private List<PrintItemObj> list = new ArrayList<PrintItemObj>();

    /**
     * Both binders are fetched again by InitBillParams on every print; if those calls throw, the
     * exception is only printed and the fields keep their previous values.
     */
    private AidlCasher casher = null;
    private AidlPrinter aidlPrint = null;
    /**
     * Printer callback: a finished job triggers an automatic paper cut, and error codes are
     * ignored.
     */
    private AidlPrinterListener listener = new AidlPrinterListener.Stub() {

        @Override
        public void onPrintFinish() throws RemoteException {
            // Uses the casher bound by the latest InitBillParams call, so the cut follows
            // whichever job printed last.
            casher.autoCutPaper();
        }

        @Override
        public void onError(int arg0) throws RemoteException {
        }
    };
    /**
     * Collects the text of every non-preview SendLineText call, one line per newline; reset at the
     * start of PrintBill, PrintRechargeBill and PrintReport.
     */
    private StringBuffer allPrintMsg = new StringBuffer();//把所有打印内容写在一起
    /**
     * Resolves the casher and then its cashbox binder on each call, independently of
     * InitBillParams, and opens the drawer; a RemoteException is logged and swallowed, and a null
     * cashbox does nothing.
     */
    public void openCashBox() {
        try {
            AidlCashbox ac = AidlCashbox.Stub.asInterface(AidlCasher.Stub.asInterface(PosMainActivity.aidlDeviceService.getCasher()).getCashbox());
        if (ac!=null) {
            ac.open();
        }
        } catch (RemoteException e1) {
            e1.printStackTrace();
            Log.e("casherBox","casherBox:"+e1.getMessage());
        }
    }

    /**
     * Builds printCount copies of a sale receipt into the shared list and sends them as one job;
     * any builder returning false aborts with an exception that carries a localized message,
     * before printText is called.
     */
    public void PrintBill(BillInfo bill, ArrayList<SaleFlow> listSaleFlow, ArrayList<PayFlow> listPayFlow) throws Exception {
        allPrintMsg = new StringBuffer();
        printPreview = new StringBuilder();
        // Read on every bill; the default command string is passed as given.
        bigFontCom =  DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");

        Constant.isForFree = false;

        // Must come before the loop: it clears the list, rebinds the printer and loads printCount,
        // the widths and the flags that the builders read.
        InitBillParams();//判断选择的打印纸类型
        // Post-decrement test: with printCount 2 the checks are 2>0 and 1>0, so two full
        // head-content-end blocks are built, and the loop exits when 0>0 fails; a count of 0 or
        // less builds nothing and sends an empty list.
        while (printCount-- > 0) {
            if(!PrintBillHead())
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            if (!PrintBillContent(bill, listSaleFlow, listPayFlow))
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            if (!PrintBillEnd(bill, listSaleFlow, listPayFlow))
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
        }

        // Sent only after every copy is built, so the printer receives all copies in a single job.
        aidlPrint.printText(list, listener);
    }

    //打印小票头
    protected boolean PrintBillHead() {
        // Adds the BillPrintTitle and BillPrintBranch parameters as big, bold, centered lines,
        // skipping either one when it is empty; any exception is logged and turned into false so
        // the caller can abort.
        try {
            String PrintTitle = DbSQLite.GetSysParm("BillPrintTitle", "");
            String PrintBranch = DbSQLite.GetSysParm("BillPrintBranch", "");
            PrintItemObj printItemObj = null;
            if (PrintTitle.length() > 0 || PrintBranch.length() > 0) {
                if (PrintTitle.length() > 0) {
                    /**
                     * text - 待打印的文本字串 alignment - 字串打印对齐方式 fontSize -
                     * 字串打印字号
                     * bold - 字串是否需要加粗
                     */
                    printItemObj = new PrintItemObj(PrintTitle, FONT_SIZE_BIG, true, ALIGN.CENTER, true);
                    list.add(printItemObj);
                }
                if (PrintBranch.length() > 0) {
                    printItemObj = new PrintItemObj(PrintBranch,FONT_SIZE_BIG,true, ALIGN.CENTER,true);
                    list.add(printItemObj);
                }
            }
            return true;
        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
            return false;
        }
    }

    //小票内容
    @SuppressWarnings("null")
    protected boolean PrintBillContent(BillInfo bill, ArrayList<SaleFlow> listSaleFlow, ArrayList<PayFlow> listPayFlow) {
        // Adds the reprint flag, the operator and bill number, the date, an optional salesman, a
        // ruled item table and the totals lines; any exception, including an encoding failure
        // while measuring widths, is logged and makes it return false.
        try {
            // Case-insensitive, so "y" also switches item names to the short names stored in the
            // database.
            boolean ifprintShortName = DbSQLite.GetSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
            PrintItemObj printItemObj = null;
            if (showPrintAgainText){
                String saleMenText = mContext.getString(R.string.PrinterBaseBillAgainFlag);
                printItemObj = new PrintItemObj(saleMenText,FONT_SIZE_NORMAL,false, ALIGN.CENTER,false);
                list.add(printItemObj);
            }

            String operDate = "";
            // Keeps at most the first 16 characters of OperDate; shorter values print unchanged.
            if(bill.OperDate.length() > 16)
                operDate=bill.OperDate.substring(0,  16);
            else
                operDate= bill.OperDate;
            // Builds operator code, a space, "NO:" and the bill number; for example operator "001"
            // and bill "A12" give "001 NO:A12".
            String operPos =String.format("%s %s%s",bill.OperatorCode,"NO:",bill.BillNo);
            printItemObj = new PrintItemObj(operPos,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
            list.add(printItemObj);
            printItemObj = new PrintItemObj(operDate,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
            list.add(printItemObj);
            if(bPrintAssisInfo) {
                // The salesman line needs both the xp_param1 flag and a non-empty SalemanCode, but
                // it prints SalemanName.
                if(bill.SalemanCode!=null && !"".equals(bill.SalemanCode)){
                    String AssName = mContext.getString(R.string.SaleManDialogEdinputViewLabel)+ bill.SalemanName ;
                    printItemObj = new PrintItemObj(AssName,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                    list.add(printItemObj);
                }
            }
            // Rule, column titles, rule: makeListLine fills bytesOfLine with dashes, and
            // makeListHead centers each title in its column.
            printItemObj = new PrintItemObj(makeListLine(),FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
            list.add(printItemObj);
            String tempString =makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem), mContext.getString(R.string.PrinterBaseBillColumnPrice), mContext.getString(R.string.PrinterBaseBillColumnQnty), mContext.getString(R.string.PrinterBaseBillColumnSub));
            printItemObj = new PrintItemObj(tempString,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
            list.add(printItemObj);
            printItemObj = new PrintItemObj(makeListLine(),FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
            list.add(printItemObj);

            // Running totals over the items: the total quantity for the summary line and the
            // discount that is printed when IsPrintSumDiscount is on.
            double totalQty = 0;
            double disTotalAmt = 0;
            for (SaleFlow itemsaleflow : listSaleFlow) {
                totalQty+= itemsaleflow.SaleQty ;
                // Only items with a positive OriginalPrice add to the discount; for example
                // original 10, quantity 3 and SaleMoney 27 add 3.
                if(itemsaleflow.OriginalPrice>0) {
                    disTotalAmt+= itemsaleflow.OriginalPrice*itemsaleflow.SaleQty  - itemsaleflow.SaleMoney;
                }

                // itemname holds the formatted quantity, and it is passed into makeListItem's qty
                // slot; quantities drop trailing zeros, prices and money keep two decimals.
                String itemname = GetNumberString(itemsaleflow.SaleQty, true);
                String itemprice = GetNumberString(itemsaleflow.SalePrice, false);
                String itemval = GetNumberString(itemsaleflow.SaleMoney, false);
                String description="";
                if(ifprintShortName)
                    description= DbSQLite.getItemShortName(itemsaleflow.ItemId);
                else
                    description=itemsaleflow.ItemName;
                // An empty short name, or an empty lookup result, falls back to the full ItemName.
                if(description.isEmpty()){
                    description=itemsaleflow.ItemName;
                }
                if(bPrintItemCode)
                    description=itemsaleflow.ItemCode+" "+description;

                // One row when the description fits the name column; otherwise the description is
                // cut to a whole line and the price, quantity and subtotal move to a second row
                // with a blank name column.
                if(bytesOfName>=description.getBytes(encodingType).length){
                     tempString=  makeListItem(description, (itemprice), (itemname),(itemval));
                    printItemObj = new PrintItemObj(tempString,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                    list.add(printItemObj);
                }else{
                     // Cuts to bytesOfLine rather than to bytesOfName, so a long name can use the
                     // whole first row.
                     tempString = subMaxLenghtString(description,bytesOfLine);
                    printItemObj = new PrintItemObj(tempString,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                    list.add(printItemObj);
                    tempString= makeListItem("", (itemprice), (itemname),(itemval));
                    printItemObj = new PrintItemObj(tempString,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                    list.add(printItemObj);

                }
                if(bPrintOriginalPrice) {
                    // The original price prints right-aligned under the item, only when it is
                    // positive and differs from the sale price.
                    if (itemsaleflow.SalePrice != itemsaleflow.OriginalPrice && itemsaleflow.OriginalPrice > 0) {
                         tempString = mContext.getString(R.string.PrinterBaseBillOrgPrice) + String.format("%.2f", itemsaleflow.OriginalPrice);
                        printItemObj = new PrintItemObj(tempString,FONT_SIZE_NORMAL,false, ALIGN.RIGHT,false);
                        list.add(printItemObj);
                    }
                }
            }

            printItemObj = new PrintItemObj(makeListLine(),FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
            list.add(printItemObj);
            // Takes the PayAmt of the first payment whose code matches SmallChange; if there is
            // none, or its amount is zero, the simple totals layout is used.
            double smallChange=0;
            for (PayFlow pay: listPayFlow) {
                if(pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    smallChange = pay.PayAmt;
                    break;
                }
            }
            if(smallChange==0) {
                // Simple layout: an optional discount line, then total quantity on the left and
                // amount due on the right of one line.
                if (bIsPrintSumDiscount && disTotalAmt > 0) {
                    printItemObj = new PrintItemObj(makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillDiscount), GetNumberString(disTotalAmt, false)),FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                    list.add(printItemObj);
                }

                String totqty = GetNumberString(totalQty, true);
                String hjje = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    hjje = "-" + hjje;
                }
                String temp = makeAlignSideLeft(String.format("%s%s", mContext.getString(R.string.PrinterBaseBillTotalQty), totqty),
                        String.format("%s%s", mContext.getString(R.string.PrinterBaseBillAmount), hjje));
                printItemObj = new PrintItemObj(temp,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                list.add(printItemObj);
            }else{
                //小计
                String totqty = GetNumberString(totalQty, true);
                // The total uses the absolute SaleMoney, and its sign comes only from the sale
                // way, so a return shows "-" whatever sign is stored.
                String hjje = GetNumberString(Math.abs(bill.SaleMoney), false);
                if(bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    hjje="-"+hjje;
                }
                String temp = makeAlignSideLeft(String.format("%s%s",mContext.getString(R.string.PrinterBaseBillTotalQty),totqty),
                        String.format("%s%s",mContext.getString(R.string.PrinterBaseBillTotalAmt),hjje));
                printItemObj = new PrintItemObj(temp,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                list.add(printItemObj);
                //应付
                String payTitle = mContext.getString(R.string.PrinterBaseBillAmount);
                String payAmt  = GetNumberString(needAmount, false);
                if(bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
                    payAmt ="-"+payAmt;
                //找零
                if(bIsPrintSmallChange) {
                    String changeTitle = mContext.getString(R.string.PrinterBaseBillOddment);
                    // Keeps the sign of the change explicitly: -0.03 formats as "0.03" from its
                    // absolute value and then gets "-" in front.
                    String changeAmt = (smallChange < 0 ? "-" : "") + GetNumberString(Math.abs(smallChange), false);
                    // With a discount to show, the change shares a line with the discount and the
                    // amount due gets its own line; otherwise change and amount due share one
                    // line.
                    if (bIsPrintSumDiscount &&disTotalAmt>0) {
                        String  discount=mContext.getString(R.string.PrinterBaseBillDiscount);
                        String discountAmt = GetNumberString(disTotalAmt, false);
                        printItemObj = new PrintItemObj(makeAlignSideLeft(discount + discountAmt, changeTitle + changeAmt),FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                        list.add(printItemObj);
                        printItemObj = new PrintItemObj(makeAlignSideLeft(payTitle, payAmt),FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                        list.add(printItemObj);
                    } else {
                        printItemObj = new PrintItemObj(makeAlignSideLeft(changeTitle + changeAmt, payTitle + payAmt),FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                        list.add(printItemObj);
                    }
                }else{
                    if (bIsPrintSumDiscount &&disTotalAmt>0) {
                        String discountTitle=mContext.getString(R.string.PrinterBaseBillDiscount);
                        String discountAmt = GetNumberString(disTotalAmt, false);
                        makeAlignSideLeft(discountTitle + discountAmt, payTitle + payAmt);
                    } else {
                        // Amount due alone, label on the left and value on the right.
                        printItemObj = new PrintItemObj(makeAlignSideLeft(payTitle, payAmt),FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                        list.add(printItemObj);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.v("PrintConten失败！", e.getMessage());
            return false;
        }
    }



    //打印小票末尾
    protected boolean PrintBillEnd(BillInfo bill, ArrayList<SaleFlow> listSaleFlow, ArrayList<PayFlow> listPayFlow) {
        // Adds payment lines, change lines, the member block with balance and points, up to eight
        // footer lines and footLine trailing newlines; any exception, such as a non-numeric
        // parameter, is logged and makes it return false.
        try {
            PayFlow currPayFlow = null;
            PrintItemObj printItemObj = null;
            for (int i = 0; i < listPayFlow.size(); i++) {
                PayFlow payFlow = listPayFlow.get(i);
                // Small-change payments are skipped here because PrintBillContent already printed
                // them.
                if (!payFlow.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    // A payment counts as change when its PaymentId is 3 with code "CAS", or its
                    // PaymentId is 1 with a negative amount.
                    Boolean isChange=(payFlow.PaymentId==3 && payFlow.PaymentCode.equalsIgnoreCase("CAS")) || ((payFlow.PaymentId==1 && payFlow.PayAmt <0));
                    // On non-return bills a change payment prints as a change-return line with its
                    // absolute amount; on returns it falls through to the ordinary payment line.
                    if(bill.SaleWay!=PosEnumSellWay.RETURN && isChange){
                        String Title = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                        String Content = GetNumberString(Math.abs(payFlow.PayAmt), false);
                        printItemObj = new PrintItemObj(makeFooter(Title, payFlow.PaymentName, Content),FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                        list.add(printItemObj);
                        flagSaveChangeAmtData = false;
                    }else {
                        // The tendered amount is PayAmt plus ChgAmount; for example PayAmt 45 and
                        // ChgAmount 5 print "50.00".
                        String payAmt = GetNumberString(payFlow.PayAmt + payFlow.ChgAmount, false);
                        String Title = mContext.getString(R.string.PrinterBaseBillPaymentName) ;
                        printItemObj = new PrintItemObj(makeFooter(Title, payFlow.PaymentName, payAmt),FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                        list.add(printItemObj);
                        if (flagSaveChangeAmtData == false && payFlow.ChgAmount > 0) {
                            // Overwritten on each qualifying payment, so only the last payment
                            // with positive change is kept.
                            currPayFlow = payFlow;//只记录最后的一笔
                        }
                    }
                }
            }
            // Adds one change-return line for that last payment, labelled with the cash payment's
            // name, or an empty name when no cash payment is found.
            if (flagSaveChangeAmtData == false && currPayFlow != null && currPayFlow.ChgAmount > 0) {
                String Title = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                Payment payModel = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
                String cashCode = payModel == null ? "" : payModel.Name;
                String Content = GetNumberString(currPayFlow.ChgAmount, false);
                printItemObj = new PrintItemObj(makeFooter(Title, cashCode, Content),FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                list.add(printItemObj);
            }

            PrintItemObj tempS;
            String droptext = "";
            String vipName = DbSQLite.GetSysParm("vipName", "");
            String vipCode = DbSQLite.GetSysParm("VipCode", "");
            String tvPayScore = DbSQLite.GetSysParm("tvPayScore", "0");
            if(bPrintVipInfo) {
                // The name line also skips the literal text "null", besides null and empty names.
                if(bill.MemberInfo.MemberName!=null && !"".equals(bill.MemberInfo.MemberName) && !"null".equals(bill.MemberInfo.MemberName)){
                    droptext = "会员姓名:"+bill.MemberInfo.MemberName;
                    tempS = new PrintItemObj(droptext,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                    list.add(tempS);
                    droptext = "";
                }
            }

            // The whole member block depends only on a non-empty MemberCode, not on bPrintVipInfo.
            if (!TextUtils.isEmpty(bill.MemberInfo.MemberCode)) {//如果开票时会员卡号有值
                droptext = bill.MemberInfo.MemberCode;
                // The card code prints with every character except the first and the last replaced
                // by '*'.
                droptext=getHide(droptext);

                droptext = String.format("%s %s", mContext.getString(R.string.PrinterBasePrintMemberCode), droptext);
                tempS = new PrintItemObj(droptext,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                list.add(tempS);
                String scoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");
                // The balance is the parsed remainValue minus every payment with PaymentId 6,
                // rounded to two decimals; for example 100 minus a 30 payment prints 70.0.
                double remainAmt = ExtFunc.parseDouble(bill.MemberInfo.remainValue);
                String has = mContext.getString(R.string.remainValue);
                for(PayFlow payflow:listPayFlow){
                    if(payflow.PaymentId==6){
                         remainAmt = remainAmt - payflow.PayAmt;
                    }
                }
                droptext = String.format("%s %s",has,ExtFunc.round(remainAmt,2));
                if (!showPrintAgainText){
                    tempS = new PrintItemObj(droptext,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                    list.add(tempS);
                }

                String IsScorePayingNoScoring=DbSQLite.GetSysParm("IsScorePayingNoScoring", "Y");
                String scoretype = DbSQLite.GetSysParm("ScoreType", "0");
                //汇总可积分的支付金额和积分支付
                double hasCanUserPayScore=0,lastPayScore=0;
                int returnscore=0;
                int scoreMoney=0;
                double userScore=0;
                // Payments other than PaymentId 8 always count toward the points base; PaymentId 8
                // payments count only when IsScorePayingNoScoring is "N", and they reduce
                // scoreMoney by their payScore, with the last one kept in lastPayScore.
                for(PayFlow payflow:listPayFlow){
                    if (payflow.PaymentId!=8 ){
                        hasCanUserPayScore+=payflow.PayAmt;
                    }else {
                        if (IsScorePayingNoScoring.equals("N")){
                            hasCanUserPayScore+=payflow.PayAmt;
                        }
                        scoreMoney-=payflow.payScore;
                        lastPayScore = payflow.payScore;
                    }
                }
                double scoreC1 = ExtFunc.parseDouble(scoreCardinal);
                String score1 = mContext.getString(R.string.score);
                // Return receipts show only the new points balance; the reversal is applied only
                // when the points base is nonzero and ScoreCardinal is positive.
                if (bill.SaleWay == PosEnumSellWay.RETURN) {//退货小票要显示积分变化
                    if(hasCanUserPayScore!=0D && scoreC1>0){
                         // A value here that is not an integer makes parseInt throw, so
                         // PrintBillEnd returns false and PrintBill aborts.
                         returnscore = Integer.parseInt(DbSQLite.GetSysParm("ReturnMoneyScore", "0"));
                    if ("0".equals(scoretype)) {
                       // With ScoreType "0" the returned points are divided by the cardinal and
                       // truncated; for example 50 and 10 give 5.
                       returnscore = (int) (Double.valueOf(returnscore) / Double.valueOf(scoreC1));
                    }
                    //减积分
                    scoreMoney = Math.abs(scoreMoney) - Math.abs(returnscore);
                    }
                    droptext = String.format("%s %s",score1,bill.MemberInfo.remainScore+scoreMoney);
                    if(!showPrintAgainText) {
                        tempS= new PrintItemObj(droptext,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
                        list.add(tempS);
                    }
                }else
                {
                    int pointCanget=0;
                    if ("0".equals(scoretype)){
                        // Truncating division on doubles; a zero cardinal does not throw, it gives
                        // an infinite or NaN quotient before the cast.
                        pointCanget=(int) (hasCanUserPayScore / scoreC1);
                    }
                    String score4 = mContext.getString(R.string.printuseScore);
                    String score33 = mContext.getString(R.string.getScore);

                   // ScoreType "1" leaves pointCanget at 0 and takes userScore from totoalScore;
                   // any other type replaces pointCanget with the truncated totoalScore and sets
                   // userScore to 0, so the earned points shown always come from totoalScore.
                   if ("1".equals(scoretype)){
                       userScore = Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                    }else{
                        pointCanget = (int) Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                        userScore = 0;
                    }
                    // Both branches add the same three lines, points used, points earned and new
                    // balance, and both skip them on a reprint.
                    if (scoreC1>0) {
                        if(!showPrintAgainText){
                            droptext = String.format("%s %s",score4,lastPayScore);
                            tempS= new PrintItemObj(droptext,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
                            list.add(tempS);
                            //打印完毕清空tvPayScore
                            DbSQLite.SetSysParm("tvPayScore", "0");

                            droptext = String.format("%s %s", score33, pointCanget+userScore);
                            tempS= new PrintItemObj(droptext,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
                            list.add(tempS);

                            // The new balance is remainScore plus earned points plus scoreMoney
                            // plus userScore; for example 100 + 12 - 20 + 0 gives 92.
                            droptext = String.format("%s %s",score1,(bill.MemberInfo.remainScore+pointCanget+scoreMoney)+userScore);
                            tempS= new PrintItemObj(droptext,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
                            list.add(tempS);
                        }
                    }else{
                        if(!showPrintAgainText) {
                            droptext = String.format("%s %s", score4, lastPayScore);
                            tempS = new PrintItemObj(droptext, FONT_SIZE_NORMAL, false, ALIGN.LEFT, false);
                            list.add(tempS);
                            //打印完毕清空tvPayScore
                            DbSQLite.SetSysParm("tvPayScore", "0");

                            droptext = String.format("%s %s", score33, pointCanget+userScore);
                            tempS = new PrintItemObj(droptext, FONT_SIZE_NORMAL, false, ALIGN.LEFT, false);
                            list.add(tempS);

                            droptext = String.format("%s %s", score1, (bill.MemberInfo.remainScore + pointCanget + scoreMoney) + userScore);
                            tempS = new PrintItemObj(droptext, FONT_SIZE_NORMAL, false, ALIGN.LEFT, false);
                            list.add(tempS);
                        }
                    }

                }

            }

            // Footers print in order 1 to 8, and each one is skipped when empty.
            String footter1, footter2, footter3, footter4, footter5, footter6, footter7, footter8;
            footter1 = DbSQLite.GetSysParm("BillPrintFooter1", "");
            footter2 = DbSQLite.GetSysParm("BillPrintFooter2", "");
            footter3 = DbSQLite.GetSysParm("BillPrintFooter3", "");
            footter4 = DbSQLite.GetSysParm("BillPrintFooter4", "");
            footter5 = DbSQLite.GetSysParm("BillPrintFooter5", "");
            footter6 = DbSQLite.GetSysParm("BillPrintFooter6", "");
            footter7 = DbSQLite.GetSysParm("BillPrintFooter7", "");
            footter8 = DbSQLite.GetSysParm("BillPrintFooter8", "");
            if(!footter1.equalsIgnoreCase("")) {
                printItemObj = new PrintItemObj(footter1,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                list.add(printItemObj);
            }
            if(!footter2.equalsIgnoreCase("")){
                printItemObj = new PrintItemObj(footter2,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                list.add(printItemObj);
            }
            if(!footter3.equalsIgnoreCase("")){
                printItemObj = new PrintItemObj(footter3,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                list.add(printItemObj);
            }
            if(!footter4.equalsIgnoreCase("")){
                printItemObj = new PrintItemObj(footter4,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                list.add(printItemObj);
            }
            if(!footter5.equalsIgnoreCase("")){
                printItemObj = new PrintItemObj(footter5,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                list.add(printItemObj);
            }
            if(!footter6.equalsIgnoreCase("")){
                printItemObj = new PrintItemObj(footter6,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                list.add(printItemObj);
            }
            if(!footter7.equalsIgnoreCase("")){
                printItemObj = new PrintItemObj(footter7,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                list.add(printItemObj);
            }
            if(!footter8.equalsIgnoreCase("")){
                printItemObj = new PrintItemObj(footter8,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
                list.add(printItemObj);
            }
            String IsNeedPrintReportInEnd = DbSQLite.GetSysParm("isneedN", "Y");

            // Adds footLine newlines as a single item; a count of 0 adds an empty line item.
            printItemObj = new PrintItemObj(GetStringWithChar("\n", footLine),FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
            list.add(printItemObj);

            return true;
        } catch (Exception e) {
            Log.v("PrintEnd失败！", e.getMessage());
            e.printStackTrace();
            return false;
        }
    }



    public boolean printCardBuy(List<CardItem> putInCardsSumEntities,String memeberNum,
                                String paytype,boolean isBuy) {
        // Card-purchase slip: rebinds and clears the list, adds the head and one block per card,
        // then sends; unlike PrintBill, any failure is logged and reported as false instead of
        // being thrown.
        try {
            bigFontCom =  DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");
            InitBillParams();
            if (!PrintBillHead())
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            if (!printCardBuyContent(putInCardsSumEntities,memeberNum,paytype,isBuy))
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            // Goes through SendLineText, so in preview mode the trailing newlines land in
            // printPreview rather than in the list.
            SendLineText(GetStringWithChar("\n", footLine));
            aidlPrint.printText(list,listener);
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }
        return true;
    }

    @SuppressWarnings("null")
    private boolean printCardBuyContent( List<CardItem> putInCardsSumEntities,String memberNum,String paytype,boolean isBuy) {
        // Adds one block of labelled lines for each card item through SendLineText, ending with a
        // spacer line; an empty list adds nothing, and a non-numeric count or quantity makes it
        // return false.
        try {
            mAppcts = (ApplicationExt)mContext.getApplicationContext();
            for(int i = 0;i < putInCardsSumEntities.size(); i++){
                // The transaction number is "TMC" plus the current time to the second, computed
                // per card, so cards printed in the same second get the same number.
                SendLineText("交易单号："+"TMC"+DateUtil.getLocalDateTime(new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA)));
                SendLineText("会 员 号："+memberNum);
                SendLineText("付款方式："+paytype);
                SendLineText("次卡项目："+putInCardsSumEntities.get(i).CardName);
                double purCardNum = 0.00;
                // The purchase count is parsed only when isBuy is set; otherwise it stays 0, which
                // makes both the usable count and the amount zero.
                if(isBuy){
                    purCardNum = Double.valueOf(putInCardsSumEntities.get(i).purCardNum);
                }
                // The usable count is TotalNum times the purchase count as a double; for example
                // TotalNum "10" and purCardNum "2" print 20.0.
                SendLineText("可用次数："+String.valueOf((Double.valueOf(putInCardsSumEntities.get(i).TotalNum)* purCardNum)));
                if(isBuy){
                    SendLineText("数    量："+ putInCardsSumEntities.get(i).purCardNum);
                }
                DecimalFormat df = new DecimalFormat("###0.00");
                double salePrice = putInCardsSumEntities.get(i).salePrice;
                SendLineText("单    价："+ExtFunc.parseDouble(df.format(salePrice)));
                // Amount is count times unit price in the "###0.00" pattern; for example 2 × 15.5
                // prints "31.00".
                SendLineText("金    额："+ df.format((purCardNum * salePrice)));
                SendLineText("收 银 员："+DbSQLite.GetSysParm("OperatorCode", ""));
                SendLineText("门    店："+DbSQLite.GetSysParm("BranchName", ""));
                SendLineText("机    号："+DbSQLite.GetSysParm("ClientCode", ""));
                SendLineText("打印时间："+DateUtil.getLocalDateTime(new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA)));
                SendLineText("  ");

            }
            return true;
        }catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
            return false;
        }
    }

    //把1行内容按bytesofLine的长度转化为合适内容
    public void changePrintLineNum(String txt) {
        // Splits the text into chunks of bytesOfLine/2 characters, treating every character as two
        // bytes, and sends each chunk through PrintLeftString; with width 32 a 40-character text
        // becomes chunks of 16, 16 and 8.
        int cutLength = txt.length();
        // An exact multiple adds one more chunk, so a 32-character text at width 32 also sends an
        // empty line; a bytesOfLine below 2 makes the division throw ArithmeticException.
        int lineNum = cutLength / (bytesOfLine / 2) + 1;
        for (int i = 0; i < lineNum; i++) {
            String printText = "";
            if (i == lineNum - 1) {
                printText = txt.substring(bytesOfLine / 2 * i, txt.length());
            }else {
                printText = txt.substring(bytesOfLine / 2 * i, bytesOfLine / 2 * (i + 1));
            }
            PrintLeftString(printText);
        }
    }

    /**
     * Adds half of the free bytes as leading spaces, dropping any odd remainder; for example a
     * 10-byte text on a 32-byte line gets 11 spaces, and an overlong text gets none.
     */
    private String makeAlignCenter(String text) {
        StringBuilder sb = new StringBuilder(text);
        try {
            int spaceLength = (bytesOfLine - text.getBytes(encodingType).length) / 2;
            for (int i = spaceLength; i > 0; i--) {
                sb.insert(0, " ");
            }
        } catch (Exception e) {
            Log.v("makeAlignCenter", e.getMessage());
        }
        return sb.toString();
    }

    /**
     * Adds all free bytes as leading spaces so the text ends at the last column; an overlong text
     * is returned without padding.
     */
    private String makeAlignRight(String text) {
        StringBuilder sb = new StringBuilder(text);
        int spaceLength = 0;
        try {
            spaceLength = bytesOfLine - text.getBytes(encodingType).length;
            for (int i = spaceLength; i > 0; i--) {
                sb.insert(0, " ");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Builds a three-column payment line: label padded to bytesOfInfo, payment name padded to
     * bytesOfPayway, amount right-aligned in bytesOfPay; with widths 8, 12 and 12, a 4-byte label
     * gets 4 spaces after it.
     */
    private String makeFooter(String text, String payway, String payamt) {
        StringBuilder sb = new StringBuilder("");
        try {
            int spaceLength = 0;
            spaceLength = bytesOfInfo - text.getBytes(encodingType).length;
            sb.append(text);
            // A negative pad adds nothing, so overlong text pushes the later columns to the right
            // instead of being cut.
            sb.append(GetSpaceWithNum(spaceLength));
            if (bytesOfPayway > 0) {
                spaceLength = bytesOfPayway - payway.getBytes(encodingType).length;
                sb.append(payway);
                sb.append(GetSpaceWithNum(spaceLength));
            }
            if (bytesOfPay > 0) {
                spaceLength = bytesOfPay - payamt.getBytes(encodingType).length;
                sb.append(GetSpaceWithNum(spaceLength));
                sb.append(payamt);
            }
        } catch (Exception e) {
            Log.v("makefooter", e.getMessage());
        }
        return sb.toString();
    }

    /**
     * 返回指定长度的字节字符串
     */
    private String subMaxLenghtString(String content, int length) throws UnsupportedEncodingException {
        // Drops characters from the end until the byte length fits; for example a limit of 5 with
        // "AB" plus two Chinese characters (6 bytes) stops at three characters (4 bytes).
        String str = "";
        if (content.getBytes(encodingType).length > length) {
            // The loop stops at one character, so a single double-byte character with a limit of 1
            // is returned over the limit.
            for (int i = content.length(); i > 0; i--) {
                str = content.substring(0, i);
                if (length - str.getBytes(encodingType).length >= 0) {
                    break;
                }
            }
        } else {
            str = content;
        }
        return str;
    }

    /**
     * Builds one item row: name cut or padded to bytesOfName, price and quantity centered in their
     * columns, subtotal right-aligned; an encoding failure logs and returns the columns built so
     * far.
     */
    private String makeListItem(String description, String price, String qty, String subtotal) {
        StringBuilder sb = new StringBuilder("");
        try {
            int spaceLength = 0;
            if (bytesOfName > 0) {
                spaceLength = bytesOfName - description.getBytes(encodingType).length;
                if (spaceLength < 0) {
                    String newDesc = description;
                    // Same cut as subMaxLenghtString, then padded with spaces to the full name
                    // width so the next columns stay aligned.
                    for (int i = description.length(); i > 0; i--) {
                        newDesc = description.substring(0, i);
                        if (bytesOfName - newDesc.getBytes(encodingType).length >= 0) {
                            break;
                        }
                    }
                    int len = newDesc.getBytes(encodingType).length;
                    sb.append(newDesc);
                    sb.append(GetSpaceWithNum(bytesOfName - len));
                } else {
                    sb.append(description);
                    sb.append(GetSpaceWithNum(spaceLength));
                }
            }
            if (bytesOfPrice > 0) {
                spaceLength = bytesOfPrice - price.getBytes(encodingType).length;
                // Price column: half of the free bytes on each side, with any odd byte after the
                // price; width 8 and "12.50" give " 12.50  ".
                int right = spaceLength / 2;
                int left = spaceLength % 2;
                sb.append(GetSpaceWithNum(right));
                sb.append(price);
                sb.append(GetSpaceWithNum(right));
                if (left == 1)
                    sb.append(" ");
            }
            if (bytesOfNum > 0) {
                spaceLength = bytesOfNum - qty.getBytes(encodingType).length;
                // Quantity column: the odd byte goes before the value; width 6 and "2" give three
                // spaces, "2", then two spaces.
                int left = spaceLength / 2;
                int right = spaceLength % 2;
                sb.append(GetSpaceWithNum(left));
                if (right == 1)
                    sb.append(" ");
                sb.append(qty);
                sb.append(GetSpaceWithNum(left));
            }
            if (bytesOfSubtotal > 0) {
                spaceLength = bytesOfSubtotal - subtotal.getBytes(encodingType).length;
                sb.append(GetSpaceWithNum(spaceLength));
                sb.append(subtotal);
            }
        } catch (Exception e) {
            Log.v("makelistitem", "转码失败");
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Repeats the string num times; zero or a negative count gives an empty string.
     */
    private String GetStringWithChar(String ch, int num) {
        StringBuilder sb = new StringBuilder("");
        for (int i = num; i > 0; i--) {
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Clamps the count to bytesOfLine, and a negative count yields an empty string, which lets
     * callers pass unchecked width differences.
     */
    private String GetSpaceWithNum(int num) {
        StringBuilder sb = new StringBuilder("");
        if (num > bytesOfLine)
            num = bytesOfLine;
        for (int i = num; i > 0; i--) {
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Formats with two decimals; when trimDigit is set, it reformats without trailing zeros: 3.00
     * gives "3", 2.50 gives "2.5", 1.25 stays "1.25"; DecimalFormat rounds half-even by default.
     */
    private String GetNumberString(double theFloat, boolean trimDigit) {
        DecimalFormat decimalFormat = new DecimalFormat("###0.00");
        String tempS = decimalFormat.format(theFloat);
        if (trimDigit) {
            if (tempS.endsWith(".00"))
                decimalFormat.applyPattern("###0");
            else if (tempS.endsWith("0"))
                decimalFormat.applyPattern("###0.0");
            else
                decimalFormat.applyPattern("###0.00");
        }
        return decimalFormat.format(theFloat);
    }

    /**
     * Centers each title in its column; after each column it adds one space when the row is still
     * shorter than the running total of column widths, which makes up for odd padding; it returns
     * null on an encoding failure.
     */
    private String makeListHead(String description, String price, String qty, String subtotal) {
        StringBuilder sb = new StringBuilder("");
        try {
            if (bytesOfName > 0) {
                int len = description.getBytes(encodingType).length;
                int spaceLength = (bytesOfName - len) / 2;
                sb.append(GetSpaceWithNum(spaceLength));
                sb.append(description);
                sb.append(GetSpaceWithNum(spaceLength));
                if (bytesOfName > sb.toString().getBytes(encodingType).length)
                    sb.append(" ");
            }
            if (bytesOfPrice > 0) {
                int len = price.getBytes(encodingType).length;
                int spaceLength = (bytesOfPrice - len) / 2;
                sb.append(GetSpaceWithNum(spaceLength));
                sb.append(price);
                sb.append(GetSpaceWithNum(spaceLength));
                if ((bytesOfName + bytesOfPrice) > sb.toString().getBytes(encodingType).length)
                    sb.append(" ");
            }
            if (bytesOfNum > 0) {
                int len = qty.getBytes(encodingType).length;
                int spaceLength = (bytesOfNum - len) / 2;
                sb.append(GetSpaceWithNum(spaceLength));
                sb.append(qty);
                sb.append(GetSpaceWithNum(spaceLength));
                if ((bytesOfName + bytesOfNum + bytesOfPrice) > sb.toString().getBytes(encodingType).length)
                    sb.append(" ");
            }
            if (bytesOfSubtotal > 0) {
                int len = subtotal.getBytes(encodingType).length;
                int spaceLength = (bytesOfSubtotal - len) / 2;
                sb.append(GetSpaceWithNum(spaceLength));
                sb.append(subtotal);
                sb.append(GetSpaceWithNum(spaceLength));
                if ((bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal) > sb.toString().getBytes(encodingType).length)
                    sb.append(" ");
            }
        } catch (Exception e) {
            Log.v("makeListHead", "编码转换失败");
            return null;
        }
        return sb.toString();
    }

    /**
     * Always returns true; in preview mode it writes only to printPreview, otherwise it logs the
     * text to allPrintMsg and appends a normal left-aligned item.
     */
    private boolean SendLineText(String strText) {
        Log.d("打印发送内容:", strText);
        if (isPreview) {
            printPreview.append(strText + "\n");
            return true;
        }else {
            allPrintMsg.append(strText + "\n");
            final PrintItemObj printItemObj = new PrintItemObj(strText,FONT_SIZE_NORMAL,false, ALIGN.LEFT,false);
            list.add(printItemObj);
            return true;
        }
    }



    /**
     * One dash per byte column, so the rule spans exactly bytesOfLine columns.
     */
    private String makeListLine()
    {
        StringBuilder sb = new StringBuilder("");
        for (int i = bytesOfLine; i > 0; i--) {
            sb.insert(0, "-");
        }
        return sb.toString();
    }

    private boolean PrintCenterString(String strText) {
        return SendLineText(makeAlignCenter(strText));
    }
    private boolean PrintLeftString(String strText){
        return SendLineText(strText);
    }

    /**
     * Must run first for every print: it rebinds the printer and casher, clears the shared list,
     * loads the column widths from xp_prt_len and PrintPrice, and reads the flags and the copy and
     * footer counts.
     */
    private void InitBillParams() {
        try {
            aidlPrint = AidlPrinter.Stub.asInterface(PosMainActivity.aidlDeviceService.getPrinter());
            casher = AidlCasher.Stub.asInterface(PosMainActivity.aidlDeviceService.getCasher());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        list.clear();
        bytesOfLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("xp_prt_len", "32"));//每行打印字节数
        String xp_param = DbSQLite.GetSysParm("xp_param", "00");//第1位：打印货号，第2位：打印原价
        String xp_param1 = DbSQLite.GetSysParm("xp_param1", "00");//第1位：打印会员信息，第2位：打印营业员
        String PrintPrice = DbSQLite.GetSysParm("PrintPrice", "0");//打印单价，1是打印，0是不打印
        // At 32 bytes the columns sum to 32 (10+8+6+8, or 14+8+10 without price); any other line
        // width uses layouts summing to 40 (18+8+6+8, or 22+8+10) and footer widths 10+20+10.
        if (bytesOfLine == 32) {
            if ("1".equals(PrintPrice)) {
                this.bytesOfName = 10;
                this.bytesOfNum = 6;
                this.bytesOfPrice = 8;
                this.bytesOfSubtotal = 8;
            } else {
                this.bytesOfName = 14;
                this.bytesOfNum = 8;
                this.bytesOfPrice = 0;
                this.bytesOfSubtotal = 10;
            }
            this.bytesOfInfo = 8;
            this.bytesOfPayway = 12;
            this.bytesOfPay = 12;
        } else {
            if ("1".equals(PrintPrice)) {
                this.bytesOfName = 18;
                this.bytesOfNum = 6;
                this.bytesOfPrice = 8;
                this.bytesOfSubtotal = 8;
            } else {
                this.bytesOfName = 22;
                this.bytesOfNum = 8;
                this.bytesOfPrice = 0;
                this.bytesOfSubtotal = 10;
            }
            this.bytesOfInfo = 10;
            this.bytesOfPayway = 20;
            this.bytesOfPay = 10;
        }
        // Both parameters need at least two characters; a shorter value makes substring throw, and
        // the exception leaves InitBillParams uncaught.
        if(xp_param.substring(0, 1).equalsIgnoreCase("1"))
            bPrintItemCode=true;
        else
            bPrintItemCode=false;
        if(xp_param.substring(1, 2).equalsIgnoreCase("1"))
            bPrintOriginalPrice=true;
        else
            bPrintOriginalPrice=false;
        if(xp_param1.substring(0, 1).equalsIgnoreCase("1"))
            bPrintVipInfo=true;
        else
            bPrintVipInfo=false;
        if(xp_param1.substring(1, 2).equalsIgnoreCase("1"))
            bPrintAssisInfo=true;
        else
            bPrintAssisInfo=false;


        PrintDelay = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintDelay", "1"));//重复打印间隔时间
        isDoubleWidth = DbSQLite.GetSysParm("PrintHeadDblWidth", "N").equalsIgnoreCase("Y");
        String params = "PrintFootLine";
        // The count of trailing newlines is added at the end of every receipt type.
        this.footLine= ExtFunc.ParseInt(DbSQLite.GetSysParm(params, "0"));//小票最后打印的空行数
        ExtFunc.d("", String.format("%s:%d",params,footLine));
        params = "PrintNoteCount";
        // The loop in PrintBill leaves printCount negative, so reloading it here is what lets the
        // next bill print again.
        this.printCount= ExtFunc.ParseInt(DbSQLite.GetSysParm(params, "1"));//打印几联普通小票

        bIsPrintSumDiscount=DbSQLite.GetSysParm("IsPrintSumDiscount", "N").equalsIgnoreCase("Y");//是否打印合计让利
    }

    /**
     * Puts the left text at the start and the right text at the end of one line; for example on 32
     * bytes, 10 and 8 bytes of text get 14 spaces between them.
     */
    private String makeAlignSideLeft(String left,String right){
        StringBuilder sb = new StringBuilder("");
        try {
            int spaceLength = 0;
            spaceLength = bytesOfLine - left.getBytes(encodingType).length - right.getBytes(encodingType).length;
            // With no free space, even exactly zero, the right text starts a new line inside the
            // same string, flush left.
            if(spaceLength>0)
                sb.append(right);
            else
                sb.append("\n"+right);
            for (int i = spaceLength; i > 0; i--) {
                sb.insert(0, " ");
            }
            sb.insert(0, left);
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", e.getMessage());
        }
        return sb.toString();
    }

    //除首尾字符外都替换为*
    public String getHide(String s){
        // Strings of two or fewer characters come back unchanged; "123456" becomes "1****6".
        StringBuilder sb = new StringBuilder(s);
        for(int i=1;i<s.length()-1;i++){
            sb.setCharAt(i, '*');
        }
        return sb.toString();

    }


    /**
     * Set from mContext by the card and recharge builders; the recharge slip reads OperatorCode
     * from it.
     */
    private ApplicationExt mAppcts;

    /**
     * 打印充值单
     * @throws Exception
     */
    public void PrintRechargeBill( String paytype,MemberInfo info,String moneyrel,String moneypay) throws Exception {
        // Recharge slip: rebinds and clears the list, adds the head, then the content builder adds
        // its lines and sends the job itself; a failing builder throws with a localized message.
        allPrintMsg = new StringBuffer();
        printPreview = new StringBuilder();

        bigFontCom =  DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");
        Constant.isForFree = false;

        InitBillParams();//判断选择的打印纸类型

            if(!PrintBillHead())
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            if (!PrintRechargeBillContent(paytype,info,moneyrel,moneypay))
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));

    }

    /**
     * 打印充值单内容
     * @return
     * @throws Exception
     */

    private boolean PrintRechargeBillContent(String paytype,MemberInfo info,String moneyrel,String moneypay) throws Exception {
        // Adds member code, payment method, recharge and paid amounts, card value, cashier,
        // branch, terminal and time, then the trailing newlines, and sends the list; exceptions
        // propagate to PrintRechargeBill.
        mAppcts = (ApplicationExt)mContext.getApplicationContext();
        //会员卡号
        String cardNumber = String.format("%s%s",mContext.getString(R.string.membercode),info.Code);
        PrintItemObj itemObj = new PrintItemObj(cardNumber,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
        list.add(itemObj);
        //支付方式
        String payType ="";
        // Maps the payment code to a label; any code not listed leaves the label empty, so only
        // the title prints.
        if(paytype.equals("7")){
            payType="微信";
        }
        else if(paytype.equals("4")){
            payType="支付宝";
        }
        else if(paytype.equals("2")){
            payType="银行卡";
        }else if(paytype.equals("1")){
            payType="现金";
        }else if (paytype.equals("5")){
            payType="收银通";
        }
        cardNumber = String.format("%s%s",mContext.getString(R.string.paytype),payType);
        itemObj = new PrintItemObj(cardNumber,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
        list.add(itemObj);
        //充值金额
        cardNumber = String.format("%s%s",mContext.getString(R.string.rechargeM),moneyrel);
        itemObj = new PrintItemObj(cardNumber,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
        list.add(itemObj);
        //支付金额
        cardNumber = String.format("%s%s",mContext.getString(R.string.payM),moneypay);
        itemObj = new PrintItemObj(cardNumber,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
        list.add(itemObj);
        //价值
        double value = ExtFunc.parseDouble(info.RemainAmt);
        value = ExtFunc.round(value,2);
        cardNumber = String.format("%s%s",mContext.getString(R.string.valueM),value);
        itemObj = new PrintItemObj(cardNumber,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
        list.add(itemObj);
        //收银员
        cardNumber = String.format("%s%s",mContext.getString(R.string.rechargeS),mAppcts.OperatorCode);
        itemObj = new PrintItemObj(cardNumber,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
        list.add(itemObj);
        //门店
        String branch = DbSQLite.GetSysParm("BranchName", "");
        cardNumber = String.format("%s%s",mContext.getString(R.string.branch),branch);
        itemObj = new PrintItemObj(cardNumber,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
        list.add(itemObj);
        //机号
        String clientCode = DbSQLite.GetSysParm("ClientCode", "");
        cardNumber = String.format("%s%s",mContext.getString(R.string.mnum),clientCode);
        itemObj = new PrintItemObj(cardNumber,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
        list.add(itemObj);
        //打印时间
        String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        cardNumber = String.format("%s%s",mContext.getString(R.string.ptime),time);
        itemObj = new PrintItemObj(cardNumber,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
        list.add(itemObj);

        itemObj = new PrintItemObj(GetStringWithChar("\n", footLine),FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
        list.add(itemObj);

        // Sending happens here rather than in PrintRechargeBill, so a true result means printText
        // has already been called.
        aidlPrint.printText(list,listener);
        return true;
    }

    public boolean PrintReport(ArrayList<String> reportArray) {

        // Prints the given strings one per line, with no head or footers, followed by footLine
        // newlines; any exception, including an empty printer binding, is logged and returns
        // false.
        this.allPrintMsg = new StringBuffer();
        this.printPreview = new StringBuilder();
        try {
            InitBillParams();
            PrintItemObj itemObj = null;
            for (String itemsaleflow : reportArray) {
                itemObj = new PrintItemObj(itemsaleflow,FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
                list.add(itemObj);
            }
            itemObj = new PrintItemObj(GetStringWithChar("\n", footLine),FONT_SIZE_NORMAL,false,ALIGN.LEFT,false);
            list.add(itemObj);
            aidlPrint.printText(list,listener);
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }
        return true;
    }

    public void print(final String msg) {
    }

    public void printImg(Bitmap bitmap) {
    }

}

/*
 * Builds plain-text receipts line by line and sends each finished text to the terminal printer as
 * one job; the receipts are sale bills, member recharge slips and reports. One shared instance
 * holds the column widths and print flags, which InitBillParams loads from system parameters. The
 * padding helpers measure every string by its byte length in GB2312 and use those widths.
 * PrintBill runs the head, content and end sections in that order, and the end section passes the
 * accumulated allPrintMsg to print. print queues a print-and-cut step on a Printer.Progress and
 * later reports the result to the static IprintSuccess listener. initPrinter must run first,
 * because print uses the step list and the alert and label lookups use the context.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.landicorp.android.eptapi.device.CashBox;
import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.posmain.PosEnumPayWay;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;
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

/**
 * Only one instance exists, and its fields are shared by every print call. Each entry point
 * replaces allPrintMsg, so a second job started before the first is flushed takes over the buffer.
 */
public class LdPrinter {

    /**
     * When true, SendLineText appends to printPreview instead of allPrintMsg. print is still
     * called on allPrintMsg.
     */
    public boolean isPreview = false;  // 是否是预览
    /**
     * Set by the caller before PrintBill and printed as the amount due in the content section,
     * with a leading minus for return bills. Nothing in this class computes it.
     */
    public double needAmount = 0;
    /**
     * Read in PrintBillEnd. It is set to false whenever a change-type payment row prints its own
     * change line. While it is false, a payment with ChgAmount > 0 triggers an extra change line
     * after the payment list.
     */
    public boolean flagSaveChangeAmtData = false;
    /**
     * When true, a centred reprint marker heads the content, and the member balance and points
     * lines are left out.
     */
    public boolean showPrintAgainText = false;

    private static final String TAG = "LdPrinter";
    private static final LdPrinter printer = new LdPrinter();
    /**
     * Static, so the single listener registered through getIprintSuccess receives the outcome of
     * every print job.
     */
    private static IprintSuccess iprintSuccess;
    /**
     * Written in onFinish, which runs after progress.start has returned. Reading it straight after
     * print can therefore give the previous job's result.
     */
    public boolean isPrintSuccess;
    private Context mContext;
    private ApplicationExt mAppcts;
    public StringBuilder printPreview; // 打印预览的时候要用到
    private int bytesOfLine;         // 行长度（长度以打印机作为依据   58mm的是32个字节）
    private int bytesOfName;         // 品名栏中字节长度
    private int bytesOfPrice;        // 单价栏中字节长度
    private int bytesOfNum;          // 数量栏中字节长度
    private int bytesOfSubtotal;     // 小计栏中字节长度
    private int bytesOfPayway; // 付款方式中字节长度
    private int bytesOfPay;  //付款金额中字节长度
    private int bytesOfInfo; // 说明文字栏中字节长度
    private int footLine; // 小票底部需要打印的空行数
    private String bigFontCom;
    private String outTextCom;
    private String cutCom;
    protected String initCom;
    /**
     * Every column width is counted in bytes of this encoding. A Chinese character takes two bytes
     * and an ASCII character one, so 16 Chinese characters fill a 32-byte line.
     */
    private String encodingType = "GB2312";    // 指定发送命令时编码类型

    private boolean bPrintItemCode;   // 打印商品编码
    private boolean bPrintOriginalPrice; // 打印商品原价
    private boolean bIsPrintSmallChange; // 打印抹零
    private boolean bIsPrintSumDiscount; // 小票是否显示合计折扣

    /**
     * 是否打印'VIP卡'信息，小票中：vip姓名/vip卡号/积分/余额
     */
    private boolean bPrintVipInfo;
    /**
     * 是否打印'业务员名'。
     */
    private boolean bPrintAssisInfo;
    /**
     * 打印延时参数
     */
    protected int PrintDelay = 0;
    /**
     * The receipt text for the job in progress. It is replaced at the start of each entry point
     * and again for each copy inside PrintBill.
     */
    private StringBuffer allPrintMsg;

    private Printer.Progress progress;
    private List<Printer.Step> stepList;
    /**
     * The number of copies. InitBillParams overwrites it from PrintNoteCount, and the PrintBill
     * loop counts it down.
     */
    private int printCount = 1;
    private boolean isDoubleWidth = false;//打印小票标题是否是双倍宽度
    /**
     * Each openCashBox call creates a new CashBox and replaces the old reference.
     */
    private CashBox cashBox;

    public static LdPrinter getInstance() {
        return printer;
    }


    private LdPrinter() {
        allPrintMsg = new StringBuffer();
        bIsPrintSmallChange = true;
        bIsPrintSumDiscount = false;
    }

    /**
     * Must be called before any print method. print dereferences stepList, and the alert dialog
     * and string lookups use mContext.
     */
    public void initPrinter(Context context) {
        mContext = context;
        stepList = new ArrayList<>();
    }


    /**
     * 打印图片
     *
     * @param bitmap
     */
    public void printImg(final Bitmap bitmap) {

    }


    /**
     * 打印文本
     */
    public void print(final String msg) {

        // Clearing first keeps only this job's step in the list. The single step prints the whole
        // text and then cuts the paper.
        stepList.clear();
        stepList.add(new Printer.Step() {
            @Override
            public void doPrint(Printer printer) throws Exception {
                printer.printText(msg);
                printer.cutPaper();
            }
        });
        if (stepList != null) {
            // The Progress's own doPrint is empty; the printing happens in the steps added below.
            // onFinish receives 0 on success, and any other code is turned into text by
            // getDescribe.
            progress = new Printer.Progress() {
                @Override
                public void doPrint(Printer printer) throws Exception

                {
                }

                @Override
                public void onFinish(int i) {
                    // The list is cleared once the job ends, so a later print starts from an empty
                    // list.
                    stepList.clear();
                    String errorDes = "";
                    if (i == 0) {
                        Log.e("TAG", "print success");
                        isPrintSuccess = true;
                    } else {
                        isPrintSuccess = false;
                        errorDes = getDescribe(i);
                    }
                    // errorDes stays empty on success. The listener is called only if one is
                    // registered.
                    if (iprintSuccess != null)
                        iprintSuccess.printSuccess(isPrintSuccess, errorDes);
                }

                @Override
                public void onCrash() {
                    // On a crash the list is cleared but the listener is not called, so
                    // isPrintSuccess keeps its previous value.
                    stepList.clear();

                }
            };
            for (Printer.Step step : stepList) {
                progress.addStep(step);
            }
            // A RequestException from start is only logged. In that case print returns normally
            // and the listener is never called.
            try {
                progress.start();
            } catch (RequestException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opening happens asynchronously. The result arrives through the listener below, not as a
     * return value.
     */
    public void openCashBox() {
        try {
            cashBox = new CashBox("");
            cashBox.setOnBoxOpenListener(listener);
            cashBox.openBox();
        } catch (RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure opens an alert dialog on mContext that shows the mapped error text, so initPrinter
     * must have been called.
     */
    private CashBox.OnBoxOpenListener listener = new CashBox.OnBoxOpenListener() {

        @Override
        public void onBoxOpenFail(int i) {
            ShowAlertMessage.ShowAlertDialog(mContext, "cash box open fail[" + getErrorDescription(i) + "]", 0);

        }

        @Override
        public void onBoxOpened() {
            Log.e(TAG, "cash box opened");
        }

        @Override
        public void onCrash() {

        }
    };

    /**
     * Three codes have fixed messages. Any other code is echoed back, for example 5 gives "unknown
     * error [5]".
     */
    private String getErrorDescription(int errorCode) {
        String msg;
        switch (errorCode) {
            case 137:
                msg = "device is aleady opened";
                break;
            case 1:
                msg = "open error";
                break;
            case 141:
                msg = "device is not exist or disabled";
                break;
            default:
                msg = "unknown error [" + errorCode + "]";
        }
        return msg;
    }


    /**
     * 打印小票
     *
     * @param bill
     * @param listSaleFlow
     * @param listPayFlow
     * @throws Exception
     */
    public void PrintBill(BillInfo bill, ArrayList<SaleFlow> listSaleFlow, ArrayList<PayFlow> listPayFlow) throws Exception {
        // 清零
        allPrintMsg = new StringBuffer();
        // The preview buffer is reset as well, so a preview only ever holds the current bill.
        printPreview = new StringBuilder();
        if (listSaleFlow.size() != 0 && listPayFlow.size() == 0)
            ;

        // This shared flag is cleared each time a bill is printed.
        Constant.isForFree = false;

        bigFontCom = DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");

        //获取所有小票自定义样式的设定
        InitBillParams();

        // Runs once per copy, and every copy ends with its own print call, so PrintNoteCount "2"
        // sends two separate jobs. A count of 0 or less prints nothing and throws nothing.
        // InitBillParams above resets the count on every call.
        while (printCount-- > 0) {
            allPrintMsg = new StringBuffer();
            // Each section catches its own exceptions and returns false. That is turned into an
            // Exception with a localized message, and no further sections or copies run.
            if (!PrintBillHead())  //打印头部，
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));

            if (!PrintBillContent(bill, listSaleFlow, listPayFlow))  //打印内容
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));

            // The end section also sends the buffer to the printer. If it fails before reaching
            // print, this copy produces no output.
            if (!PrintBillEnd(bill, listSaleFlow, listPayFlow))  //打印底部
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
        }
    }

    /**
     * 打印小票头
     *
     * @return
     */
    protected boolean PrintBillHead() {
        // Stays false unless the body completes, so an exception while reading the parameters
        // fails the bill.
        boolean result = false;
        try {

            // Title and branch are each printed centred, and only when non-empty. With both empty
            // the header adds no lines.
            String BillTitle = DbSQLite.GetSysParm("BillPrintTitle", "");
            String BranchName = DbSQLite.GetSysParm("BillPrintBranch", "");

            if ((BillTitle.length() > 0) || (BranchName.length() > 0)) {
                if (BillTitle.length() > 0) {
                    this.PrintCenterString(BillTitle);
                }
                if (BranchName.length() > 0) {
                    this.PrintCenterString(BranchName);
                }
            }
            result = true;
        } catch (Exception ex) {
            Log.v("PrintHead失败！原因：", ex.getMessage());
        }
        return result;
    }

    /**
     * 打印小票内容
     *
     * @param bill
     * @param listSaleFlow
     * @param listPayFlow
     * @return
     */
    protected boolean PrintBillContent(BillInfo bill, ArrayList<SaleFlow> listSaleFlow,
                                       ArrayList<PayFlow> listPayFlow) {
        boolean result;

        try {
            // The reprint marker is centred above everything else in the body.
            if (showPrintAgainText) {
                String againFlag = mContext.getString(R.string.PrinterBaseBillAgainFlag);
                SendLineText(makeAlignCenter(againFlag));
            }

            String strDate; // 缺省不打印秒

            // Keeps at most the first 16 characters. A 19-character yyyy-MM-dd HH:mm:ss value is
            // cut to minutes; shorter values print unchanged.
            if(bill.OperDate.length()>16)
                strDate = bill.OperDate.substring(0, 16);
            else
                strDate = bill.OperDate;



            // 打印收银员、单号和时间
            SendLineText(String.format("%s %s%s", bill.OperatorCode, "NO:", bill.BillNo) );
            // The time gets its own line under the operator and bill number line.
            SendLineText(strDate);

            //业务员一行
            if (bPrintAssisInfo) {
                // The check is on SalemanCode, but the printed text is the label plus SalemanName.
                String custName = bill.SalemanCode;
                if (custName == null || "".equals(custName)) {
                } else {
                    String operator = mContext.getString(R.string.SaleManDialogEdinputViewLabel) + bill.SalemanName;
                    SendLineText(operator);
                }
            }

            // The column titles are framed above and below by dashed lines that fill the whole
            // width.
            SendLineText(makeListLine());// 品名，数量，单价，小计（品名一行）4列
            SendLineText(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem),
                    mContext.getString(R.string.PrinterBaseBillColumnPrice), mContext.getString(R.string.PrinterBaseBillColumnQnty),
                    mContext.getString(R.string.PrinterBaseBillColumnSub)));
            SendLineText(makeListLine());

            // sumDiscount counts only items with OriginalPrice > 0, as OriginalPrice × SaleQty −
            // SaleMoney. For example, original 10, quantity 3 and SaleMoney 27 add 3.
            double sumQty = 0;
            double sumDiscount = 0;
            //使用商品简称
            boolean isPrintShortName = DbSQLite.GetSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
            for (SaleFlow item : listSaleFlow) {
                sumQty += item.SaleQty;
                if (item.OriginalPrice > 0)
                    sumDiscount += (item.OriginalPrice * item.SaleQty - item.SaleMoney);

                // The quantity drops trailing zeros (2.00 becomes "2"). Price and amount always
                // show two decimals.
                String saleQnty = GetNumberString(item.SaleQty, true);
                String salePrice = GetNumberString(item.SalePrice, false);
                String saleMoney = GetNumberString(item.SaleMoney, false);

                String itemName;
                if (isPrintShortName) {//只有开启了打印商品简称开关，小票才使用商品简称
                    // The short name lookup runs only when IsPrintItemShortName is "Y". An empty
                    // result falls back to ItemName just below.
                    itemName = DbSQLite.getItemShortName(item.ItemId);
                } else {
                    itemName = item.ItemName;
                }
                //查询不到商品简称，则使用商品名称
                if (itemName.isEmpty()) {
                    itemName = item.ItemName;
                }

                String strText;
                // If the code plus name fits the name column, the item takes one row. Otherwise
                // the code and name are cut to the full line width on their own row, followed by a
                // numbers row with a blank name column. With bytesOfName 18, "1001 " plus 8
                // Chinese characters is 21 bytes and takes two rows.
                if (bPrintItemCode) {   // 如果需要打印商品编码
                    strText = item.ItemCode + " " + itemName;
                    if (bytesOfName >= strText.getBytes(encodingType).length) {
                        strText = makeListItem(strText, salePrice, saleQnty, saleMoney);
                        SendLineText(strText);
                    } else {
                        strText = subMaxLenghtString(strText, bytesOfLine);
                        SendLineText(strText);
                        strText = makeListItem("", salePrice, saleQnty, saleMoney);
                        SendLineText(strText);
                    } // end
                } else {   // 不需要打印商品编码
                    // makeListItem cuts an over-long name to the name column, so this branch
                    // always gives one row.
                    strText = makeListItem(itemName, salePrice, saleQnty, saleMoney);
                    SendLineText(strText);
                }   // end

                // The original price is printed right-aligned with two decimals, only when it is
                // positive and differs from the sale price.
                if (bPrintOriginalPrice) {
                    /*
                     * 商品打折打印商品原价
                     */
                    if (item.SalePrice != item.OriginalPrice && item.OriginalPrice > 0) {  // 如果折扣了的话，就打印原价信息
                        String orgprice = mContext.getString(R.string.PrinterBaseBillOrgPrice);
                        SendLineText(makeAlignRight(String.format("%s%.2f",orgprice, item.OriginalPrice)));
                    }
                }
            }

            // 小计
            SendLineText(makeListLine());

            // The first rounding (SmallChange) payment found decides which of the two summary
            // layouts below is used.
            double oddamount = 0;
            for (PayFlow item : listPayFlow) {
                if (item.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    oddamount = item.PayAmt;
                    break;
                }
            }

            String needPayName = mContext.getString(R.string.PrinterBaseBillAmount);
            String strAlignLeft;
            // With no rounding amount, the optional total discount line comes first. Then total
            // quantity and amount due share one line, placed at the left and right edges.
            if (oddamount == 0) {
                if (bIsPrintSumDiscount && sumDiscount > 0) {
                    String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                    String DiscountAmount = GetNumberString(sumDiscount, false);
                    SendLineText(makeAlignSideLeft(DiscountName, DiscountAmount));
                }

                String strSumQty = GetNumberString(sumQty, true);
                String strNeedAmount = GetNumberString(needAmount, false);

                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    strNeedAmount = "-" + strNeedAmount;
                }

                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                strAlignLeft = makeAlignSideLeft(String.format("%s%s", totalQtyName, strSumQty),
                        String.format("%s%s", needPayName, strNeedAmount));

                SendLineText(strAlignLeft);

            } else {
                // With a rounding amount, the totals line shows the absolute bill SaleMoney, with
                // a minus added for return bills, rather than needAmount.
                String billSumQty = GetNumberString(sumQty, true);
                String billSaleAmount = GetNumberString(Math.abs(bill.SaleMoney), false);

                // 如果是退货单显示负值
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    billSaleAmount = "-" + billSaleAmount;
                }

                // totalqnty,totalamt
                String totalQtyName = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String totalAmtName = mContext.getString(R.string.PrinterBaseBillTotalAmt);

                SendLineText(makeAlignSideLeft(totalQtyName + billSumQty, totalAmtName + billSaleAmount));

                String billNeedAmount = GetNumberString(needAmount, false);
                if (bill.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    billNeedAmount = "-" + billNeedAmount;
                }

                if (bIsPrintSmallChange) {

                    String oddName = mContext.getString(R.string.PrinterBaseBillOddment);
                    String oddment;
                    // The sign is inverted for printing. A rounding of 0.30 prints "-0.30", and
                    // −0.20 prints "+0.20".
                    if (oddamount < 0) {
                        oddment = "+" + GetNumberString(Math.abs(oddamount), false);
                    } else {
                        oddment = "-" + GetNumberString(Math.abs(oddamount), false);
                    }

                    // With a discount, discount and rounding share a line, and the amount due goes
                    // on the next line.
                    if (bIsPrintSumDiscount && sumDiscount > 0) {
                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                        String DiscountAmount = GetNumberString(sumDiscount, false);
                        SendLineText(makeAlignSideLeft(DiscountName + DiscountAmount, oddName + oddment));
                        SendLineText(makeAlignSideLeft(needPayName, billNeedAmount));
                    } else
                        SendLineText(makeAlignSideLeft(oddName + oddment, needPayName + billNeedAmount));
                } else {

                    // When bIsPrintSmallChange is false the rounding amount itself is not printed.
                    if (bIsPrintSumDiscount && sumDiscount > 0) {
                        String DiscountName = mContext.getString(R.string.PrinterBaseBillDiscount);
                        String DiscountAmount = GetNumberString(sumDiscount, false);
                        makeAlignSideLeft(DiscountName + DiscountAmount, needPayName + billNeedAmount);
                    } else
                        SendLineText(makeAlignSideLeft(needPayName, billNeedAmount));
                }

            }
            result = true;
        } catch (Exception ex) {
            Log.v("PrintConten失败！", ex.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * 打印小票底部信息
     *
     * @param bill
     * @param listPayFlow
     * @return
     */
    protected boolean PrintBillEnd(BillInfo bill, ArrayList<SaleFlow> saleFlow, ArrayList<PayFlow> listPayFlow) {
        // Starts true and becomes false only when an exception is caught.
        boolean result = true;
        try {
//#region 收款方式
            int i = 0;
            int payitemcount = 0;
            PayFlow chg = null;
            // Rounding rows are skipped here, since the content section already showed them.
            for (i = 0; i < listPayFlow.size(); i++) {    //拼接收款方式信息
                PayFlow pay = listPayFlow.get(i);
                if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    continue;
                }

                // 付款方式3且代码为CAS，或付款方式1且金额为负时，视为找零
                Boolean isZ = pay.PaymentId == 3 && pay.PaymentCode.equalsIgnoreCase("CAS");
                Boolean isZ1 = pay.PaymentId == 1 && pay.PayAmt < 0;
                Boolean isChange = isZ || isZ1;
                // On a non-return bill, a change-type row (PaymentId 3 with code CAS, or PaymentId
                // 1 with a negative amount) prints as a change line with its absolute amount. On
                // return bills such rows fall through to the payment branch.
                if (bill.SaleWay != PosEnumSellWay.RETURN && isChange) {  // 找零
                    String change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                    SendLineText(makeFooter(change, pay.PaymentName, GetNumberString(Math.abs(pay.PayAmt), false)));
                    flagSaveChangeAmtData = false;
                } else {
                    // Only the first payment line carries the payment label; later lines leave the
                    // info column blank.
                    payitemcount++;
                    // Tendered amount plus change is printed, so PayAmt 80 with ChgAmount 20 shows
                    // 100.00.
                    double payamt = pay.PayAmt + pay.ChgAmount;

                    String strPay = GetNumberString(payamt, false);
                    if (payitemcount == 1) {
                        String paytext = mContext.getString(R.string.PrinterBaseBillPaymentName);
                        SendLineText(makeFooter(paytext, pay.PaymentName, strPay));
                    } else {
                        SendLineText(makeFooter("", pay.PaymentName, strPay));
                    }

                    // Remembers the last payment with positive change while the flag is false. It
                    // feeds the extra change line below.
                    if (flagSaveChangeAmtData == false && pay.ChgAmount > 0) { // 当前为找零数据
                        chg = pay;
                    }
                }
            }

            // The extra change line is named after the cash payment method from the database, and
            // the name is left blank if none is found.
            if (flagSaveChangeAmtData == false && chg != null && chg.ChgAmount > 0) {  // 没有保存找零金额信息，需要额外打印找零
                String change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                Payment pm = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
                SendLineText(makeFooter(change, pm == null ? "" : pm.Name, GetNumberString(chg.ChgAmount, false)));
            }

            // Reads the first sale line, so an empty saleFlow list throws here. The catch then
            // returns false and the buffer is never printed.
            if (!TextUtils.isEmpty(saleFlow.get(0).SalesmanCode)) {
                String operator = mContext.getString(R.string.SaleManDialogEdinputViewLabel) + saleFlow.get(0).SalesmanCode;
                SendLineText(operator);
            }
            String vipName = DbSQLite.GetSysParm("vipName", "");
            String VipCode = DbSQLite.GetSysParm("VipCode", "");
            String tvPayScore = DbSQLite.GetSysParm("tvPayScore", "0");

            // The member name line needs bPrintVipInfo and a non-empty name. bill.MemberInfo must
            // be non-null for this and the block below.
            if (bPrintVipInfo) {
                if (bill.MemberInfo.MemberName != null && !"".equals(bill.MemberInfo.MemberName)) {
                    SendLineText("会员姓名:" + bill.MemberInfo.MemberName);
                }
            }

            /*
              打印会员信息
             */
            if (!TextUtils.isEmpty(bill.MemberInfo.MemberCode)) {

                // The member block runs only when MemberCode is non-empty. The card number is
                // masked by getHide before printing.
                String VipCard = bill.MemberInfo.MemberCode;
                VipCode = getHide(VipCard); //打印会员卡号

                String cardName = mContext.getString(R.string.PrinterBasePrintMemberCode);
                String strAlignLeft = String.format("%s %s", cardName, VipCode);
                SendLineText(strAlignLeft);

                // ScoreCardinal is the spend per point, used as the divisor for points earned
                // below.
                String change = DbSQLite.GetSysParm("ScoreCardinal", "0");
                // The balance is remainValue minus every PaymentId 6 payment, rounded to 2
                // decimals. For example, 200 remaining and 50 paid prints 150.0.
                double cardValue = ExtFunc.parseDouble(bill.MemberInfo.remainValue);
                String value = mContext.getString(R.string.remainValue);
                for (PayFlow item : listPayFlow) {
                    if (item.PaymentId == 6) {//会员卡 再减去支付的
                        cardValue -= item.PayAmt;
                    }
                }
                String strvalue = String.format("%s %s", value, ExtFunc.round(cardValue, 2));
                if (!showPrintAgainText)
                    SendLineText(strvalue);

                // totalScore goes down by the points spent through PaymentId 8 rows, while
                // payScore adds the same points up as a positive total.
                int totalScore = 0;//支持负数
                String IsScore = DbSQLite.GetSysParm("IsScorePayingNoScoring", "Y");
                String ScoreType = DbSQLite.GetSysParm("ScoreType", "0");
                double payMoney = 0;
                double payScore = 0;
                // Money from non-8 payments always counts toward points. PaymentId 8 amounts count
                // as well only when IsScorePayingNoScoring is "N".
                for (PayFlow item : listPayFlow) {
                    if (item.PaymentId != 8)
                        payMoney += item.PayAmt;
                    else {
                        if (IsScore.equals("N"))  //参数为N时，积分支付金额也计入计分金额
                            payMoney += item.PayAmt;

                        totalScore -= item.payScore;
                        payScore += item.payScore;
                    }
                }

                double exchange = ExtFunc.parseDouble(change);

                String score = mContext.getString(R.string.score);

                // For a return, the points the sale had earned are (int)(payMoney / exchange).
                // totalScore becomes |spent| − |earned|; with nothing spent, payMoney 95 and
                // exchange 10 it is 0 − 9 = −9, added to remainScore.
                if (bill.SaleWay == PosEnumSellWay.RETURN) { // 如果是退货的话
                    if (payMoney != 0 && exchange > 0) {
                        int strGetScore = (int) (payMoney / exchange);
                        totalScore = Math.abs(totalScore) - Math.abs(strGetScore);
                    }

                    //  ::剩余:
                    String scoreText = String.format("%s %s", score, bill.MemberInfo.remainScore + totalScore);
                    if (!showPrintAgainText)
                        SendLineText(scoreText);
                } else {
                    // On a sale, points are earned only when ScoreType is "0" and exchange > 0.
                    // The cast truncates, so 95 / 10 gives 9.
                    int strGetScore = 0;
                    if ("0".equals(ScoreType) && exchange > 0) {
                        strGetScore = (int) (payMoney / exchange);
                    }
                    //     ::获取
                    String getScore = mContext.getString(R.string.getScore);
                    double shopScore = 0;
                    //     ::使用
                    String printuseScore = mContext.getString(R.string.printuseScore);
                    String scoreText;
                    if (exchange > 0) {

                        // With ScoreType "1", the stored totoalScore parameter is shown as earned
                        // points and added to the balance. This happens only on the exchange > 0
                        // path.
                        if ("1".equals(ScoreType)) {
                            shopScore = Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                        }
                        if (!showPrintAgainText) {

                            // Printing the points used also writes "0" back to the tvPayScore
                            // parameter. On a reprint, neither the line nor the write happens.
                            scoreText = String.format("%s %s", printuseScore, payScore);
                            SendLineText(scoreText);
                            tvPayScore = "0";//打印积分支付后把积分支付值置为零
                            DbSQLite.SetSysParm("tvPayScore", tvPayScore);

                            scoreText = String.format("%s %s", getScore, strGetScore + shopScore);
                            SendLineText(scoreText);

                            // Balance = remainScore + earned + totalScore (minus points spent) +
                            // shopScore. For example, 100 + 9 − 20 + 0 = 89.
                            scoreText = String.format("%s %s", score, bill.MemberInfo.remainScore + strGetScore + (totalScore) + shopScore);
                            SendLineText(scoreText);
                        }
                    } else {
                        if (!showPrintAgainText) {
                            scoreText = String.format("%s %s", printuseScore, payScore);
                            SendLineText(scoreText);
                            tvPayScore = "0";//打印积分支付后把积分支付值置为零
                            DbSQLite.SetSysParm("tvPayScore", tvPayScore);

                            scoreText = String.format("%s %s", getScore, strGetScore + shopScore);
                            SendLineText(scoreText);

                            // Without a positive exchange rate nothing is earned, so the balance
                            // is remainScore minus the points spent.
                            scoreText = String.format("%s %s", score, bill.MemberInfo.remainScore + (totalScore));
                            SendLineText(scoreText);
                        }
                    }
                }

            }

            //#endregion

            //#region 打印小票页脚
            String footer1 = DbSQLite.GetSysParm("BillPrintFooter1", "");
            String footer2 = DbSQLite.GetSysParm("BillPrintFooter2", "");
            String footer3 = DbSQLite.GetSysParm("BillPrintFooter3", "");
            String footer4 = DbSQLite.GetSysParm("BillPrintFooter4", "");
            String footer5 = DbSQLite.GetSysParm("BillPrintFooter5", "");
            String footer6 = DbSQLite.GetSysParm("BillPrintFooter6", "");
            String footer7 = DbSQLite.GetSysParm("BillPrintFooter7", "");
            String footer8 = DbSQLite.GetSysParm("BillPrintFooter8", "");

            // The eight footer parameters are printed in order exactly as stored, with empty ones
            // skipped. No centring or cutting is applied.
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


            //#EndRegion


//#region 底部空行，准备切纸

            SendLineText(GetStringWithChar("\n", footLine));
            // footLine newlines plus SendLineText's own newline end the text. footLine 3 gives
            // four line breaks before the cut, then the whole buffer goes to the printer as one
            // job.
            print(allPrintMsg.toString());
        } catch (Exception ex) {
            Log.v("PrintEnd失败！", ex.getMessage());
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 按半行长度拆分字符串，逐行打印
     *
     * @param str
     */
    public void changePrintLineNum(String str) {

        // Splits by character count, not bytes, into chunks of bytesOfLine / 2. With width 32, a
        // 40-character string gives chunks of 16, 16 and 8; a length that is an exact multiple
        // ends with an empty line.
        int lengh = str.length();
        int x = (lengh / (bytesOfLine / 2));

        for (int i = 0; i < x + 1; i++) {
            String data;
            if (i == x)
                data = str.substring(i * (bytesOfLine / 2), str.length());
            else
                data = str.substring(i * (bytesOfLine / 2), (bytesOfLine / 2) * (i + 1));
            PrintLeftString(data);

        }
    }



    /**
     * 打印字符串居中显示
     *
     * @param str
     * @return
     */
    private String makeAlignCenter(String str) {
        // Pads only on the left, by half the spare bytes rounded down. A 10-byte text on a 32-byte
        // line gets 11 spaces; text wider than the line comes back unchanged.
        StringBuilder text = new StringBuilder(str);
        int spaceNum;
        try {
            spaceNum = (bytesOfLine - str.getBytes(encodingType).length) / 2;
            while (spaceNum > 0) {
                text.insert(0, " ");
                spaceNum--;
            }
        } catch (Exception e) {
            Log.v("makeAlignCenter", e.getMessage());
        }
        return text.toString();
    }

    /**
     * Pads on the left with every spare byte, so a 12-byte text on a 32-byte line gets 20 spaces.
     */
    private String makeAlignRight(String str) {
        StringBuilder text = new StringBuilder(str);
        try {
            int spaceNum;

            spaceNum = bytesOfLine - str.getBytes(encodingType).length;
            while (spaceNum > 0) {
                text.insert(0, " ");
                spaceNum--;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * Three columns: info left-aligned in bytesOfInfo, payment name left-aligned in bytesOfPayway,
     * and amount right-aligned in bytesOfPay. On 58mm this is 8 + 12 + 12 = 32. Over-long text is
     * not cut; it pushes the later columns right.
     */
    private String makeFooter(String info, String payway, String payamt) {
        String strTmp;
        StringBuilder text = new StringBuilder("");
        int spaceNum;

        try {
            strTmp = info;
            spaceNum = bytesOfInfo - strTmp.getBytes(encodingType).length;
            text.append(strTmp);
            text.append(GetSpaceWithNum(spaceNum));

            if (bytesOfPayway > 0) { // 打印付款方式
                strTmp = payway;
                spaceNum = bytesOfPayway - strTmp.getBytes(encodingType).length;
                text.append(strTmp);
                text.append(GetSpaceWithNum(spaceNum));
            }

            // 付款金额
            if (bytesOfPay > 0) { // 打印付款金额
                strTmp = payamt;
                spaceNum = bytesOfPay - strTmp.getBytes(encodingType).length;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
            }
        } catch (Exception e) {
            Log.v("makefooter", e.getMessage());
        }
        return text.toString();
    }

    /**
     * 字符串截取（基于字节，这样可以精确中文字符串的截取）
     *
     * @param source
     * @param length
     * @return
     * @throws UnsupportedEncodingException
     */
    private String subMaxLenghtString(String source, int length) throws UnsupportedEncodingException {

        // Returns source unchanged if it fits. Otherwise it returns the longest character prefix
        // whose byte length is at most length, so a two-byte character is never split. Twenty
        // Chinese characters against 32 bytes keep 16.
        String strTmp = "";
        // 如果字节长度超过指定长度，则截取
        if (source.getBytes(encodingType).length > length) {
            // 从最大长开始循环递减，看子字符串是否在指定长度内，这样可以得到
            // 长度内的最大的子字符串
            for (int i = source.length(); i > 0; i--) {
                strTmp = source.substring(0, i);
                if (length - strTmp.getBytes(encodingType).length >= 0) {
                    break;
                }
            }
            source = strTmp;
        }
        return source;
    }

    /**
     * 品名+价格+数量+实收
     *
     * @param name 品名
     * @param prc  单价
     * @param num  数量
     * @param sub  小计
     * @return
     */
    private String makeListItem(String name, String prc, String num, String sub) {

        // The name is left-aligned, and price, quantity and subtotal are right-aligned in their
        // columns. A zero-width column is omitted, such as price on 58mm, where 18 + 6 + 8 fills
        // 32 bytes.
        String strTmp;
        StringBuilder text = new StringBuilder("");
        int spaceNum;
        int strNum;

        try {
            // 打印品名
            if (bytesOfName > 0) {
                spaceNum = bytesOfName - name.getBytes(encodingType).length;
                // An over-long name is cut to whole characters and then padded. "A" plus 10
                // Chinese characters (21 bytes) in 18 bytes keeps "A" plus 8 (17 bytes) and one
                // space.
                if (spaceNum < 0) {
                    strTmp = name;
                    for (int i = name.length(); i > 0; i--) {
                        strTmp = name.substring(0, i);
                        if (bytesOfName - strTmp.getBytes(encodingType).length >= 0) {
                            break;
                        }
                    }

                    strNum = strTmp.getBytes(encodingType).length;
                    text.append(strTmp);
                    text.append(GetSpaceWithNum(bytesOfName - strNum));
                } else {
                    text.append(name);
                    text.append(GetSpaceWithNum(spaceNum));
                }
            }

            // 打印单价,12.00
            if (bytesOfPrice > 0) {
                // A number wider than its column gets no padding and shifts the following columns
                // to the right.
                strTmp = prc;
                spaceNum = bytesOfPrice - strTmp.getBytes(encodingType).length;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
            }

            // 打印数量,8
            if (bytesOfNum > 0) {
                strTmp = num;
                spaceNum = bytesOfNum - strTmp.getBytes(encodingType).length;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
            }

            // 打印小计,99
            if (bytesOfSubtotal > 0) {
                // 打印实收
                strTmp = sub;
                spaceNum = bytesOfSubtotal - strTmp.getBytes(encodingType).length;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
            }

        } catch (Exception e) {
            Log.v("makelistitem", "转码失败");
            e.printStackTrace();
        }

        return text.toString();
    }

    /**
     * Repeats theStr num times; zero or a negative num gives an empty string.
     */
    private String GetStringWithChar(String theStr, int num) {
        StringBuilder str = new StringBuilder("");
        while (num > 0) {
            str.append(theStr);
            num--;
        }
        return str.toString();
    }

    /**
     * A negative count gives no spaces, and the count is capped at one full line.
     */
    private String GetSpaceWithNum(int num) {
        StringBuilder str = new StringBuilder("");

        // 空格数不超过一行的总字节长度
        if (num > bytesOfLine) {
            num = bytesOfLine;
        }
        while (num > 0) {
            str.append(" ");
            num--;
        }
        return str.toString();
    }

    /**
     * 数字格式转换（isCut为true时，如 2.00返回为2，小数的最后是0就去掉）
     *
     * @param theFloat
     * @return
     */
    private String GetNumberString(double theFloat, boolean isCut) {
        // isCut picks a pattern from the two-decimal text: 2.00 gives "2", 2.50 gives "2.5", and
        // 2.25 stays "2.25". DecimalFormat rounds half-even by default, so 0.125 formats as
        // "0.12".
        String returnStr;
        DecimalFormat formater = new DecimalFormat("###0.00");
        returnStr = formater.format(theFloat);
        if (isCut) {
            if (returnStr.endsWith(".00"))
                formater.applyPattern("###0");
            else if (returnStr.endsWith("0"))
                formater.applyPattern("###0.0");
            else
                formater.applyPattern("###0.00");
        }

        return formater.format(theFloat);
    }

    /**
     * 品名+数量+单价+小计
     *
     * @param name
     * @param prc
     * @param num
     * @param sub
     * @return
     */
    private String makeListHead(String name, String prc, String num, String sub) {
        // Each title is centred with (width − bytes) / 2 spaces on both sides. When the running
        // text falls short of the running column total because of an odd remainder, one space is
        // added. A 4-byte title in 18 bytes gives 7 + 4 + 7 = 18.
        String strTmp;
        StringBuilder text = new StringBuilder("");
        int spaceNum;

        try {
            // 打印品名
            if (bytesOfName > 0) {
                strTmp = name;
                spaceNum = (bytesOfName - strTmp.getBytes(encodingType).length) / 2;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
                text.append(GetSpaceWithNum(spaceNum));
                if (bytesOfName > text.toString().getBytes(encodingType).length) {
                    text.append(" ");
                }
            }

            // 打印单价
            if (bytesOfPrice > 0) {
                strTmp = prc;
                spaceNum = (bytesOfPrice - strTmp.getBytes(encodingType).length) / 2;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
                text.append(GetSpaceWithNum(spaceNum));
                if (bytesOfName + bytesOfPrice > text.toString().getBytes(encodingType).length) {
                    text.append(" ");
                }
            }

            // 打印数量
            if (bytesOfNum > 0) {
                strTmp = num;
                spaceNum = (bytesOfNum - strTmp.getBytes(encodingType).length) / 2;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
                text.append(GetSpaceWithNum(spaceNum));
                if (bytesOfName + bytesOfNum + bytesOfPrice > text.toString().getBytes(encodingType).length) {
                    text.append(" ");
                }
            }

            // 实收
            if (bytesOfSubtotal > 0) {
                strTmp = sub;
                spaceNum = (bytesOfSubtotal - strTmp.getBytes(encodingType).length) / 2;
                text.append(GetSpaceWithNum(spaceNum));
                text.append(strTmp);
                text.append(GetSpaceWithNum(spaceNum));
                if (bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal > text.toString().getBytes(encodingType).length) {
                    text.append(" ");
                }
            }

            return text.toString();
        } catch (Exception e) {
            Log.v("makeListHead", "编码转换失败");
            // On an encoding failure the head line becomes null instead of text.
            return null;
        }
    }


    /**
     * 打印内容(加换行)
     *
     * @param strText
     * @return
     */
    private boolean SendLineText(String strText) {
        // Every call adds exactly one trailing newline and always returns true, so callers' result
        // checks never fail here.
        Log.d("打印发送内容:", strText);
        if (isPreview) {
            printPreview.append(strText + "\n");
        } else {
            allPrintMsg.append(strText + "\n");
        }

        return true;
    }


    /**
     * 生成分隔字符串，小票中用到
     *
     * @return
     */
    private String makeListLine() {
        // A dashed rule as wide as bytesOfLine, for example 32 dashes on 58mm paper.
        StringBuilder text = new StringBuilder("");
        int spaceNum = bytesOfLine;
        while (spaceNum > 0) {
            text.insert(0, "-");
            spaceNum--;
        }
        return text.toString();
    }


    /**
     * 居中打印
     *
     * @param str
     * @return
     */
    private boolean PrintCenterString(String str) {
        SendLineText(makeAlignCenter(str));

        return true;
    }

    /**
     * 左对齐且换行
     *
     * @param str
     * @return
     */
    private boolean PrintLeftString(String str) {
        // The text is passed on as is, with no alignment, cutting or wrapping.
        SendLineText(str);

        return true;
    }

    /**
     * 初始化小票格式参数
     */
    private void InitBillParams() {
        // Only a width of exactly 32 selects the narrow set without a price column; every other
        // value gets the wide set. The name width comes separately from xp_item_len, so the wide
        // defaults add up to 18 + 8 + 6 + 8 = 40 bytes.
        bytesOfLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("xp_prt_len", "32"));

        // xp_param: its first character "1" prints item codes, and the rest of the string must
        // equal "1" for original prices ("11" enables both). xp_param1 must have at least two
        // characters, because substring(1, 2) throws otherwise and InitBillParams has no catch.
        String strTmp = DbSQLite.GetSysParm("xp_param", "00");
        String strTmp1 = DbSQLite.GetSysParm("xp_param1", "00");// 开启会员类和业务员开关
        if (bytesOfLine == 32) // 58MM的打印机
        {
            bytesOfNum = 6;
            bytesOfPrice = 0;
            bytesOfSubtotal = 8;
            bytesOfInfo = 8;
            bytesOfPayway = 12;
            bytesOfPay = 12;
        }// end if
        else // 80mm打印机
        {
            bytesOfNum = 6;// 数量
            bytesOfPrice = 8;// 单价
            bytesOfSubtotal = 8;// 小计
            bytesOfInfo = 10;// 说明文字
            bytesOfPayway = 20;// 付款方式
            bytesOfPay = 10;// 付款金额
        }

        bytesOfName = ExtFunc.ParseInt(DbSQLite.GetSysParm("xp_item_len", "18"));

        /*
         *从xp_param中获取该参数。
         * 第一个字符用来获取 商品编码打印设置
         * **/
        bPrintItemCode = strTmp.substring(0, 1).equalsIgnoreCase("1");


        /*
          * 第二个字符用来获取 商品原价设置。
          * **/
        bPrintOriginalPrice = strTmp.substring(1).equalsIgnoreCase("1");

        /*
         * 第一个字符用来获取 会员卡信息设置。
         * */
        bPrintVipInfo = strTmp1.substring(0, 1).equalsIgnoreCase("1");

        /*
         *第二个字符用来获取 业务员信息设置。
         */
        bPrintAssisInfo = strTmp1.substring(1, 2).equalsIgnoreCase("1");

        /* 打印延时 */
        PrintDelay = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintDelay", "1"));

        //参数PrintHeadDblWidth，当小票标题是否是双倍宽度
        isDoubleWidth = DbSQLite.GetSysParm("PrintHeadDblWidth", "N").equalsIgnoreCase("Y");

        // The number of extra blank lines fed before the cut at the end of each receipt.
        strTmp = DbSQLite.GetSysParm("PrintFootLine", "0");  // 获取小票的底部空行数
        footLine = ExtFunc.ParseInt(strTmp);
        ExtFunc.d("", String.format("PrintFootLine:%d", footLine));

        // Sets the number of copies that the PrintBill loop counts down.
        strTmp = DbSQLite.GetSysParm("PrintNoteCount", "1");
        printCount = ExtFunc.ParseInt(strTmp);

        // Overrides the constructor default every time the parameters are loaded.
        strTmp = DbSQLite.GetSysParm("IsPrintSumDiscount", "N"); // Y表示打印
        bIsPrintSumDiscount = strTmp.equalsIgnoreCase("Y");  // 是否显示折扣金额

    }

    /**
     * Places left text at the start and right text at the end of one line. Width 32 with 10 + 8
     * bytes leaves 14 spaces between them. When they do not fit (20 + 12 leaves 0 spaces), the
     * right text starts a new line at column 0.
     */
    private String makeAlignSideLeft(String txtLeft, String txtRight) {
        StringBuilder text = new StringBuilder("");
        int spaceNum;

        try {
            spaceNum = bytesOfLine - txtLeft.getBytes(encodingType).length - txtRight.getBytes(encodingType).length;

            if (spaceNum > 0)
                text.append(txtRight);
            else
                text.append("\n" + txtRight);

            while (spaceNum > 0) {
                text.insert(0, " ");
                spaceNum--;
            }

            text.insert(0, txtLeft);
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", e.getMessage());
        }
        return text.toString();
    }


    /**
     * 获取首尾以外字符用*隐藏的字符串
     *
     * @param str
     * @return
     */
    public String getHide(String str) {
        // Keeps the first and last characters and masks the rest, so "123456" becomes "1****6".
        // Strings of two characters or fewer come back unchanged.
        StringBuilder bui = new StringBuilder(str);
        for (int i = 1; i < str.length() - 1; i++) {
            bui.setCharAt(i, '*');
        }
        return bui.toString();
    }

    /**
     * 打印充值小票
     */
    public void PrintRechargeBill(String paymentId, MemberInfo member, String recharge, String peymoney) throws Exception {
        // 清零
        allPrintMsg = new StringBuffer();
        printPreview = new StringBuilder();

        Constant.isForFree = false;

        bigFontCom = DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");

        //获取所有小票自定义样式的设定
        InitBillParams();


        //打印头部，
        if (!PrintBillHead())
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));

        //打印内容
        if (!PrintRechargeBillContent(paymentId, member, recharge, peymoney))
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));

    }

    private boolean PrintRechargeBillContent(String paymentId, MemberInfo member, String recharge, String peymoney) {
        // The application context supplies OperatorCode for the operator line.
        mAppcts = (ApplicationExt) (mContext.getApplicationContext());
        String strAlignLeft;

        String payName = "";
        // Maps the payment id to a display name. Any other id leaves the name blank.
        if (paymentId.equals("7")) {
            payName = "微信";
        } else if (paymentId.equals("4")) {
            payName = "支付宝";
        } else if (paymentId.equals("2")) {
            payName = "银行卡";
        } else if (paymentId.equals("1")) {
            payName = "现金";
        } else if (paymentId.equals("5")) {
            payName = "收银通";
        }


        strAlignLeft = String.format("%s%s", mContext.getString(R.string.membercode), member.Code);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.paytype), payName);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.rechargeM), recharge);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.payM), peymoney);
        SendLineText(strAlignLeft);

        // The balance is rounded to 2 decimals and printed with %s of a double, so 150.5 prints as
        // "150.5".
        double amt = ExtFunc.round(ExtFunc.parseDouble(member.RemainAmt), 2);
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.valueM), amt);
        SendLineText(strAlignLeft);

        strAlignLeft = String.format("%s%s", mContext.getString(R.string.rechargeS), mAppcts.OperatorCode);
        SendLineText(strAlignLeft);

        String BranchName = DbSQLite.GetSysParm("BranchName", "");
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.branch), BranchName);
        SendLineText(strAlignLeft);

        String BranchCode = DbSQLite.GetSysParm("ClientCode", "");
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.mnum), BranchCode);
        SendLineText(strAlignLeft);

        // The current local time is printed to the minute.
        String time = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        strAlignLeft = String.format("%s%s", mContext.getString(R.string.ptime), time);
        SendLineText(strAlignLeft);

        SendLineText(GetStringWithChar("\n", footLine));
        print(allPrintMsg.toString());


        // Always returns true, so PrintRechargeBill's failure branch for the content cannot be
        // reached.
        return true;
    }

    /**
     * 把构造好的报表字符串送到打印机打印
     *
     * @param reportArray 报表字符串数组
     * @param errMsg      错误返回消息
     * @return
     */
    public boolean PrintReport(ArrayList<String> reportArray, StringBuilder errMsg) {
        // 清零
        allPrintMsg = new StringBuffer();
        printPreview = new StringBuilder();
        boolean result;

        try {
            // Report rows are printed as given, followed by footLine blank lines, in one job.
            // Report printing is not affected by InitBillParams.
            for (String rowStr : reportArray) {
                PrintLeftString(rowStr);
            }
            SendLineText(GetStringWithChar("\n", footLine));
            print(allPrintMsg.toString());
            result = true;
        } catch (Exception ex) {
            Log.v("printreport error", ex.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Turns the onFinish result codes into readable Chinese text, and unknown codes get a generic
     * message. print only calls this for non-zero codes.
     */
    public String getDescribe(int statusCode) {
        String msg;
        switch (statusCode) {
            case 0:
                msg = "正常状态，无错误";
                break;
            case 176:
                msg = "切纸刀卡刀";
                break;
            case 177:
                msg = "纸仓被打开";
                break;
            case 178:
                msg = "纸仓堵纸，需清理纸仓";
                break;
            case 179:
                msg = "切纸刀故障";
                break;
            case 224:
                msg = "打印头抬起 (自助热敏打印机特有返回值)";
                break;
            case 225:
                msg = "低压保护";
                break;
            case 226:
                msg = "切纸刀不在原位 (自助热敏打印机特有返回值)";
                break;
            case 227:
                msg = "低温保护或AD出错 (自助热敏打印机特有返回值)";
                break;
            case 229:
                msg = "手座机状态正常，但通讯失败 (520针打特有返回值)";
                break;
            case 230:
                msg = "打印机电源处于打开状态";
                break;
            case 238:
                msg = "卡纸";
                break;
            case 240:
                msg = "缺纸，不能打印";
                break;
            case 242:
                msg = "硬件错误";
                break;
            case 243:
                msg = "打印头过热";
                break;
            case 244:
                msg = "纸张将要用尽，还允许打印 (单步进针打特有返回值)";
                break;
            case 245:
                msg = "缓冲模式下所操作的位置超出范围";
                break;
            case 246:
                msg = "没有找到黑标";
                break;
            case 247:
                msg = "打印机处于忙状态";
                break;
            case 248:
                msg = "黑标探测器检测到黑色信号";
                break;
            case 251:
                msg = "打印机芯故障(过快或者过慢)";
                break;
            case 252:
                msg = "自动定位没有找到对齐位置,纸张回到原来位置";
                break;
            default:
                msg = "未知错误";
        }

        return msg;
    }

    /**
     * The first argument is the success flag, and errorDes is empty when the job succeeded.
     */
    public interface IprintSuccess {
        public void printSuccess(boolean listen, String errorDes);
    }

    /**
     * Despite its name this registers the listener, replacing any earlier one for all later jobs.
     * Passing null stops notifications.
     */
    public static void getIprintSuccess(IprintSuccess listener) {
        iprintSuccess = listener;
    }
}

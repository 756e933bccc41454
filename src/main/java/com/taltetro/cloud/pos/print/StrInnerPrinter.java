/*
 * Builds plain-text POS receipts for sales bills, timed-card purchases, member recharges and
 * free-form reports, and hands them to the subclass hooks startHeadPrint, startPrint and
 * openMyCashBox. Columns are fixed widths counted in GB2312 bytes, so a Chinese character takes
 * two positions and an ASCII character one. Every public print entry point first calls
 * InitBillParams to load widths and flags from system parameters. It then writes lines through
 * SendLineText into the body buffer, or SendLineText_head into the header buffer, and finally
 * passes the buffers on and empties them. When isPreview is true, every line goes to printPreview
 * instead. Buffers and flags live on the instance, so one instance must not run two prints at the
 * same time.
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
import java.util.List;
import java.util.Locale;

public abstract class StrInnerPrinter {
    private static final byte[] OPENCASHBOX = {0x1B, 0x70, 0, (byte) 200, (byte) 200};

    /**
     * Receives every line while isPreview is true. Lines are appended with no newline between
     * them, unlike the print buffers.
     */
    public StringBuilder printPreview;  //维护打印内容sb
    public boolean isPreview = false;    //是否打印预览,默认不是
    /**
     * Not computed anywhere in this class. The caller sets it before PrintBill, and it is printed
     * as the bill total or the amount due.
     */
    public double needAmount = 0.0f;
    /**
     * While false, PrintBillEnd remembers the last non-cash payment with a positive ChgAmount and
     * prints one change line for it. PrintBillEnd only ever sets this flag back to false.
     */
    public boolean flagSaveChangeAmtData = false;
    /**
     * When true, PrintBillContent adds a centered reprint marker. PrintBillEnd then skips the card
     * balance and score lines, and leaves tvPayScore unchanged.
     */
    public boolean showPrintAgainText = false;     //是否显示“打印重印”标志

    /**
     * InitBillParams resets this to 0, so the trailing "blank lines" step sends an empty string,
     * which SendLineText turns into a single newline.
     */
    private int footLine = 0;                //小票底部换行数
    /**
     * Reloaded by InitBillParams on every print and counted down by the copy loop in PrintBill.
     */
    private int printCount = 1;              //小票打印份数
    private boolean isDoubleWidth = false;   //是否双宽度
    /**
     * Assigned only by PrintRechargeBill, from the PrintHeadCom parameter. PrintBillHead passes it
     * to ExtFunc.RecvSplit when a title or branch name is present.
     */
    private String bigFontCom;
    /**
     * Read only by PrintCut.
     */
    private String cutCom;
    private String outTextCom;
    /**
     * Every width calculation measures strings in this charset, so changing it changes how many
     * characters fit in each column.
     */
    private String encodingType = "GB2312";
    private ApplicationExt mAppcts;

    /**
     * Loaded from the PrintDelay parameter (default 1) for subclasses to use.
     */
    protected int PrintDelay = 0;      //打印延迟
    protected String initCom;           //初始化指令

    protected Context mContext;

    /**
     * Full line width. It also caps the padding GetSpaceWithNum produces and sets the length of
     * the dashed rule line. It stays 0 until InitBillParams runs.
     */
    private int bytesOfLine = 0;              //每行打印字节数
    private int bytesOfName = 0;              //商品名打印占的字节数
    private int bytesOfPrice = 0;             //单价打印占的字节数
    private int bytesOfNum = 0;               //数量打印占的字节数
    private int bytesOfSubtotal = 0;          //小计打印占的字节数
    private int bytesOfInfo = 0;              //找零，合计打印占的字节数
    private int bytesOfPayway = 0;            //付款方式打印占的字节数
    private int bytesOfPay = 0;                //付款数量打印占的字节数

    private boolean bPrintItemCode = false;       //是否打印货号前缀
    private boolean bPrintOriginalPrice = false;  //是否打印原价
    private boolean bPrintVipInfo = false;       //是否打印会员信息
    private boolean bPrintAssisInfo = false;      //是否打印导购信息
    /**
     * Body text built by SendLineText, each line ending in "\n". It is handed to startPrint and
     * then emptied at the end of every print path.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Header lines (centered title and branch) built by SendLineText_head. PrintBillHead hands it
     * to startHeadPrint, but it is cleared only when the body is flushed.
     */
    private StringBuffer printstrHead = new StringBuffer();
    /**
     * Never reassigned in this class, so the change amount is printed whenever a change payment
     * exists.
     */
    private boolean bIsPrintSmallChange = true;   //是否打印找零
    private boolean bIsPrintSumDiscount = false;  //是否打印总折扣

    public StrInnerPrinter(Context ctx) {
        mContext = ctx;
        printPreview = new StringBuilder();
    }

    //初始化打印样式
    private void InitBillParams() {
        // A width of exactly 32 selects the narrow layout, and any other value selects the wide
        // one. The narrow columns add up to 32 either way (10+8+6+8 with unit price, 14+8+10
        // without). The wide columns add up to 40 (18+8+6+8, or 22+8+10). Footer columns follow
        // the same split: 8+12+12 = 32 and 10+20+10 = 40.
        bytesOfLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("xp_prt_len", "32"));
        // xp_param and xp_param1 are read as two flag characters each, and substring needs at
        // least two characters. With a shorter value, substring throws and the print aborts.
        String ss = DbSQLite.GetSysParm("xp_param", "00");
        String cVipAssint = DbSQLite.GetSysParm("xp_param1", "00");
        // PrintPrice "1" adds a unit-price column by narrowing the name column. Otherwise
        // bytesOfPrice is 0, and makeListHead and makeListItem leave the price column out.
        String isPrintPrice = DbSQLite.GetSysParm("PrintPrice", "0");
        if (bytesOfLine == 32) {
            if ("1".equals(isPrintPrice)) {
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
            if ("1".equals(isPrintPrice)) {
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
        // These four flags are only switched on here and nothing in this class switches them off.
        // A flag that was once on stays on for this instance.
        if (ss.substring(0, 1).equalsIgnoreCase("1"))
            bPrintItemCode = true;
        if (ss.substring(1, 2).equalsIgnoreCase("1"))
            bPrintOriginalPrice = true;
        if (cVipAssint.substring(0, 1).equalsIgnoreCase("1"))
            bPrintVipInfo = true;
        if (cVipAssint.substring(1, 2).equalsIgnoreCase("1"))
            bPrintAssisInfo = true;

        PrintDelay = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintDelay", "1"));     //打印延迟

        isDoubleWidth = (DbSQLite.GetSysParm("PrintHeadDblWidth", "N").equalsIgnoreCase("Y"));
        // Fixed at zero here regardless of any parameter. The log line that follows always reports
        // 0.
        footLine = 0;               //小票底部换行数
        ExtFunc.d("", String.format("PrintFootLine:%d", footLine));
        //小票打印份数
        printCount = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintNoteCount", "1"));
        bIsPrintSumDiscount = (DbSQLite.GetSysParm("IsPrintSumDiscount", "N").equalsIgnoreCase("Y"));

    }
    //打印销售单
    public void PrintBill(BillInfo bill, ArrayList<SaleFlow> listSaleFlow, ArrayList<PayFlow> listPayFlow) throws Exception {

        Constant.isForFree = false;
        InitBillParams();

        // Any single payment with PaymentId 1 opens the cash box, once before all copies rather
        // than once per copy. It opens even when printCount is 0 or less and no copy is printed.
        Boolean suffix = false;// 有现金支付时打开钱箱
        for (PayFlow pay : listPayFlow) {
            if (pay.PaymentId == 1) {
                suffix = true;
                break;
            }
        }
        if (suffix) {
            this.openMyCashBox();
        }
        // Each pass prints one full copy: header to startHeadPrint, then body to startPrint from
        // inside PrintBillEnd. A step that returns false throws with a localized message and
        // cancels the remaining copies.
        while (printCount-- > 0) {
            //打印小票的头部
            if (!PrintBillHead())
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));        //打印小票头部失败
            //打印小票的内容
            if (!PrintBillContent(bill, listSaleFlow, listPayFlow))
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            //打印小票的尾部
            if (!PrintBillEnd(bill, listSaleFlow, listPayFlow))
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));        //打印小票尾部失败
        }
    }

    //打印小票表头
    protected boolean PrintBillHead() {
        try {
            // Both values come from system parameters. An empty title or branch is simply skipped.
            String Header = DbSQLite.GetSysParm("BillPrintTitle", "");
            String Branch = DbSQLite.GetSysParm("BillPrintBranch", "");
            if (Header.length() > 0 || Branch.length() > 0)
                ExtFunc.RecvSplit(bigFontCom, ",d,");            //调大字体
            if (Header.length() > 0)
                PrintCenterString(Header);      //打印标题
            if (Branch.length() > 0)
                PrintCenterString(Branch);      //打印分店名称

            // Called even when title and branch are both empty, in which case the hook receives
            // just "\n". An exception here, including one thrown by the subclass, is logged and
            // reported as false.
            startHeadPrint(printstrHead.toString() + "\n");

        } catch (Exception ex) {
            Log.v("PrintHead失败！原因：", ex.getMessage());
            return false;
        }
        return true;
    }

    //打印小票内容
    protected boolean PrintBillContent(BillInfo _billinfo, ArrayList<SaleFlow> _slist/*SaleFlow实体类集合，即商品信息列表*/,
                                       ArrayList<PayFlow> _plist/*PayFlow实体类集合，即支付信息列表*/) {
        try {
            if (showPrintAgainText) {
                SendLineText(makeAlignCenter(mContext.getString(R.string.PrinterBaseBillAgainFlag)));
            }

            // Keeps only the first 16 characters. For a value shaped like yyyy-MM-dd HH:mm:ss,
            // that drops the seconds.
            String str_tm = _billinfo.OperDate;
            if (_billinfo.OperDate.length() > 16)
                str_tm = _billinfo.OperDate.substring(0, 16);
            SendLineText(String.format("%s %s%s", _billinfo.OperatorCode, "NO:", _billinfo.BillNo));

            SendLineText(String.format("%s", str_tm));
            // The line is printed only when the assistant flag is on and a saleman code is
            // present, but it shows the saleman name, not the code.
            if (bPrintAssisInfo) {
                if (_billinfo.SalemanCode != null && !"".equals(_billinfo.SalemanCode)) {
                    SendLineText(mContext.getString(R.string.SaleManDialogEdinputViewLabel) + _billinfo.SalemanName);
                }
            }
            SendLineText(makeListLine());
            SendLineText(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem),
                    mContext.getString(R.string.PrinterBaseBillColumnPrice),
                    mContext.getString(R.string.PrinterBaseBillColumnQnty),
                    mContext.getString(R.string.PrinterBaseBillColumnSub)));    //价格	数量	金额
            SendLineText(makeListLine());
            // The short name comes from the database per item. An empty short name falls back to
            // ItemName.
            boolean isPrintShortName = DbSQLite.GetSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
            double totalQty = 0.0;  //商品总数
            double totalDiscount = 0.0f;
            // totalQty adds up all quantities. totalDiscount adds OriginalPrice × SaleQty −
            // SaleMoney only for items with a positive original price. For example, original price
            // 12, quantity 2 and money 20 add 4 to the discount.
            for (SaleFlow sale : _slist) {
                totalQty += sale.SaleQty;
                if (sale.OriginalPrice > 0)
                    totalDiscount += sale.OriginalPrice * sale.SaleQty - sale.SaleMoney;
                // Quantities drop trailing zeros (2.00 prints as "2"), while price and money
                // always keep two decimals.
                String shouQty_str = GetNumberString(sale.SaleQty, true);
                String shouPrice_str = GetNumberString(sale.SalePrice, false);
                String shouMoney_str = GetNumberString(sale.SaleMoney, false);
                String itemName = "";
                if (isPrintShortName) {
                    itemName = DbSQLite.getItemShortName(sale.ItemId);
                } else {
                    itemName = sale.ItemName;
                }
                if(itemName.isEmpty()){
                    itemName = sale.ItemName;
                }
                if (bPrintItemCode)
                    itemName = sale.ItemCode + " " + itemName;
                // A name that fits the name column prints on the row itself. A longer one gets a
                // line of its own, cut to the full line width, followed by a row with an empty
                // name. With a 10-byte name column, six Chinese characters (12 bytes) take the
                // two-line form.
                if (bytesOfName >= itemName.getBytes(encodingType).length) {
                    SendLineText(makeListItem(itemName, shouPrice_str, shouQty_str, shouMoney_str));     //输出行列表
                } else {
                    SendLineText(subMaxLenghtString(itemName, bytesOfLine));
                    SendLineText(makeListItem("", shouPrice_str, shouQty_str, shouMoney_str));
                }
                // The original price is printed right-aligned under the row, and only when it is
                // positive and differs from the sale price.
                if (bPrintOriginalPrice) {
                    if (sale.SalePrice != sale.OriginalPrice && sale.OriginalPrice > 0)
                        SendLineText(makeAlignRight(String.format("%s%.2f", mContext.getString(R.string.PrinterBaseBillOrgPrice), sale.OriginalPrice)));   //原价
                }

            }

            SendLineText(makeListLine());
            //取找零的金额
            double clearChange = 0f;
            for (PayFlow pay : _plist) {
                if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    clearChange = pay.PayAmt;
                    break;
                }
            }
            String totalColumnName = mContext.getString(R.string.PrinterBaseBillAmount);
            // With no change payment, the total shown is needAmount. Return bills get a "-" prefix
            // added to the formatted number.
            if (clearChange == 0) {
                if (bIsPrintSumDiscount && totalDiscount > 0) {
                    SendLineText(makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillDiscount),
                            GetNumberString(totalDiscount, false)));
                }
                String totalQty_str = GetNumberString(totalQty, true);
                String totalMoney_str = GetNumberString(needAmount, false);
                if (_billinfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    totalMoney_str = "-" + totalMoney_str;
                }
                SendLineText(makeAlignSideLeft(String.format("%s%s", mContext.getString(R.string.PrinterBaseBillTotalQty), totalQty_str),
                        String.format("%s%s", totalColumnName, totalMoney_str)));
            } else {

                // With a change payment, the total shown comes from the bill's own SaleMoney as an
                // absolute value, signed again for returns. needAmount is printed separately, next
                // to the amount label.
                String totalQty_str = GetNumberString(totalQty, true);
                String totalMoney_str = GetNumberString(Math.abs(_billinfo.SaleMoney), false);
                if (_billinfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    totalMoney_str = "-" + totalMoney_str;
                }
                SendLineText(makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillTotalQty) + totalQty_str,
                        mContext.getString(R.string.PrinterBaseBillTotalAmt) + totalMoney_str));

                String needChange_str = GetNumberString(needAmount, false);
                if (_billinfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    needChange_str = "-" + needChange_str;
                }

                if (bIsPrintSmallChange) {
                    String oddmentName = mContext.getString(R.string.PrinterBaseBillOddment);
                    // The sign is added separately from the absolute value, so a change of -3.5
                    // prints as "-3.50".
                    String smallChange_str = (clearChange < 0 ? "-" : "") + GetNumberString(Math.abs(clearChange), false);
                    if (bIsPrintSumDiscount && totalDiscount > 0) {
                        SendLineText(makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillDiscount) +
                                        GetNumberString(totalDiscount, false),
                                oddmentName + smallChange_str));
                        SendLineText(makeAlignSideLeft(totalColumnName, needChange_str));
                    } else SendLineText(makeAlignSideLeft(oddmentName + smallChange_str,
                            totalColumnName + needChange_str));
                } else {
                    if (bIsPrintSumDiscount && totalDiscount > 0) {
                        makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillDiscount) +
                                        GetNumberString(totalDiscount, false),
                                totalColumnName + needChange_str);
                    } else {
                        SendLineText(makeAlignSideLeft(totalColumnName, needChange_str));
                    }
                }
            }

        } catch (Exception e) {
            Log.v("PrintConten失败！", e.getMessage());
            return false;
        }
        return true;
    }

    //打印小票尾部
    protected boolean PrintBillEnd(BillInfo _billinfo, ArrayList<SaleFlow> slist, ArrayList<PayFlow> plist) {
        try {
            PayFlow plcursor = null;
            //计算找零/存积分前的数值
            for (int i = 0; i < plist.size(); i++) {
                PayFlow pl = plist.get(i);
                // 如果付款方式等于找零
                if (pl.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    continue;
                }

                // A row counts as cash change when it has PaymentId 3 with code CAS, or PaymentId
                // 1 with a negative amount. On non-return bills such a row prints as a
                // change-return line showing the absolute amount.
                Boolean isCash = ((pl.PaymentId == 3 && pl.PaymentCode.equalsIgnoreCase("CAS")) || (pl.PaymentId == 1 && pl.PayAmt < 0));
                Boolean isChangeType = (isCash);
                if ((_billinfo.SaleWay != PosEnumSellWay.RETURN) && isChangeType) {     //退货时不打印找零
                    SendLineText(makeFooter(mContext.getString(R.string.PrinterBaseBillChangeReturn), pl.PaymentName, GetNumberString(Math.abs(pl.PayAmt), false)));
                    flagSaveChangeAmtData = false;
                } else {
                    // Other rows print the amount tendered, meaning paid plus change. PayAmt 95
                    // with ChgAmount 5 prints 100.00. The last such row with positive change is
                    // kept for the change line below.
                    double payAmount = pl.PayAmt + pl.ChgAmount;
                    SendLineText(makeFooter(mContext.getString(R.string.PrinterBaseBillPaymentName), pl.PaymentName, GetNumberString(payAmount, false)));
                    if (!flagSaveChangeAmtData && pl.ChgAmount > 0) plcursor = pl;
                }
            }
            // At most one extra change line is printed. It is labeled with the name of the payment
            // found by the cash code, or with an empty name when that lookup returns null.
            if (!flagSaveChangeAmtData && plcursor != null && plcursor.ChgAmount > 0) {
                String cashName = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                Payment pytemp = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
                //打印找零
                SendLineText(makeFooter(cashName, pytemp == null ? "" : pytemp.Name, GetNumberString(plcursor.ChgAmount, false)));

            }


            double useScore = 0;//使用积分
            int payscore = 0;
            double eachconsumptionscore = 0;//积分支付使用的积分
            String vipName = DbSQLite.GetSysParm("vipName", "");
            String vipCode = DbSQLite.GetSysParm("VipCode", "");
            String tvPayScore = DbSQLite.GetSysParm("tvPayScore", "0");
            // The member name is printed only when the VIP flag is on and the name is neither
            // empty nor the literal text "null".
            if (bPrintVipInfo) {
                if (_billinfo.MemberInfo.MemberName != null &&
                        !"".equals(_billinfo.MemberInfo.MemberName) &&
                        !"null".equals(_billinfo.MemberInfo.MemberName)) {
                    SendLineText("会员姓名:" + _billinfo.MemberInfo.MemberName);
                }
            }

            // The whole member block depends only on a non-empty member code. The card number is
            // masked by getHide before printing.
            if (!TextUtils.isEmpty(_billinfo.MemberInfo.MemberCode)) {

                String memberCard = getHide(_billinfo.MemberInfo.MemberCode);
                SendLineText(String.format("%s %s", mContext.getString(R.string.PrinterBasePrintMemberCode), memberCard));

                String score = DbSQLite.GetSysParm("ScoreCardinal", "0");//当前
                // The printed balance is the stored remaining value minus every PaymentId 6 amount
                // on this bill, rounded to two places. A stored value of 100 with a 30 payment
                // prints 70.
                double remainDec = ExtFunc.parseDouble(_billinfo.MemberInfo.remainValue);
                String remainS = mContext.getString(R.string.remainValue);
                for (PayFlow pl : plist) {
                    if (pl.PaymentId == 6) {
                        remainDec -= pl.PayAmt;
                    }
                }
                String remainge = String.format("%s %s", remainS, ExtFunc.round(remainDec, 2));
                //显示卡剩余金额
                if (!showPrintAgainText) {
                    SendLineText(remainge);
                }

                String nameS = mContext.getString(R.string.score); //积分
                String isPayScorePayingNoScoring = DbSQLite.GetSysParm("IsScorePayingNoScoring", "Y");// 积分支付是否算积分
                String scoreType = DbSQLite.GetSysParm("ScoreType", "0"); //积分计算方式 0是按消费金额计算
                // useScore adds the amounts that earn points: every payment except PaymentId 8,
                // and PaymentId 8 too when IsScorePayingNoScoring is "N". For PaymentId 8 rows,
                // payScore is subtracted from payscore and added to eachconsumptionscore.
                for (PayFlow pl : plist) {
                    if (pl.PaymentId == 8) {//如果是积分支付
                        if (isPayScorePayingNoScoring.equals("N")) {
                            useScore += pl.PayAmt;
                        }
                        payscore = payscore - pl.payScore;
                        eachconsumptionscore += pl.payScore;

                    } else {
                        useScore += pl.PayAmt;
                    }
                }
                double num = ExtFunc.parseDouble(score);
                // On returns, the printed score is remainScore plus payscore. payscore is adjusted
                // only when useScore is non-zero and ScoreCardinal is positive.
                if (_billinfo.SaleWay == PosEnumSellWay.RETURN) {
                    //退货      退款金额  除以 当前比列
                    if (useScore != 0 && num > 0) {
                        //获取退货的积分
                        int basenum;
                        // Integer.parseInt throws on a non-integer parameter, which makes
                        // PrintBillEnd return false. When scoreType is "0", the value is divided
                        // by ScoreCardinal and truncated. For example, 250 with cardinal 10 gives
                        // 25, and a payscore of -40 then becomes 40 − 25 = 15.
                        basenum = Integer.parseInt(DbSQLite.GetSysParm("ReturnMoneyScore", "0"));
                        if ("0".equals(scoreType)) {  //按消费金额计算积分
                            basenum = (int) (basenum / num);
                        }
                        payscore = Math.abs(payscore) - Math.abs(basenum);
                    }
                    remainge = String.format("%s %s", nameS, _billinfo.MemberInfo.remainScore + payscore);
                    if (!showPrintAgainText) {
                        SendLineText(remainge);
                    }
                } else {
                    int showNum;
                    if ("0".equals(scoreType)) {  //按消费金额计算积分
                        // When scoreType is "1", earned points come from totoalScore through
                        // useScoreNum and showNum stays 0. For any other scoreType, showNum is
                        // overwritten with totoalScore further down. Either way the earned figure
                        // is totoalScore, printed as a double, so "12" prints as "12.0".
                        showNum = (int) (useScore / num);
                    } else {            //按消费次数计算积分
                        showNum = 0;
                    }
                    //获得积分
                    String useScoreString = mContext.getString(R.string.getScore);
                    //使用积分
                    String printuseScore = mContext.getString(R.string.printuseScore);
                    double useScoreNum = 0;

                    //打印积分   获得积分   累加
                    if ("1".equals(scoreType)) {
                        //按消费次数则累加获得的积分
                        useScoreNum = Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                    } else {
                        // Double.parseDouble throws on a malformed totoalScore value, which makes
                        // PrintBillEnd return false.
                        showNum = (int) Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                        useScoreNum = 0;
                    }

                    // Both branches send the same three lines (points used, points earned, points
                    // remaining) and skip them on reprints.
                    if (num > 0) {
                        if (!showPrintAgainText) {
                            //打印积分   使用积分   累加
                            SendLineText(String.format("%s %s", printuseScore, eachconsumptionscore));

                            // Writes "0" back to the tvPayScore system parameter. This side effect
                            // happens during printing, and only when it is not a reprint.
                            DbSQLite.SetSysParm("tvPayScore", "0");
                            //打印积分  获得积分
                            SendLineText(String.format("%s %s", useScoreString, showNum + useScoreNum));

                            //打印积分   剩余积分
                            SendLineText(String.format("%s %s", nameS, _billinfo.MemberInfo.remainScore + showNum + payscore + useScoreNum));
                        }
                    } else {
                        if (!showPrintAgainText) {
                            SendLineText(String.format("%s %s", printuseScore, eachconsumptionscore));
                            //打印积分  获得积分
                            DbSQLite.SetSysParm("tvPayScore", "0");
                            SendLineText(String.format("%s %s", useScoreString, showNum + useScoreNum));
                            //打印积分   剩余积分
                            SendLineText(String.format("%s %s", nameS, _billinfo.MemberInfo.remainScore + showNum + payscore + useScoreNum));
                        }
                    }
                }
            }

            // Up to eight footer lines come from system parameters. Each non-empty one is sent
            // unchanged, with no width check.
            String footer1 = DbSQLite.GetSysParm("BillPrintFooter1", "");
            String footer2 = DbSQLite.GetSysParm("BillPrintFooter2", "");
            String footer3 = DbSQLite.GetSysParm("BillPrintFooter3", "");
            String footer4 = DbSQLite.GetSysParm("BillPrintFooter4", "");
            String footer5 = DbSQLite.GetSysParm("BillPrintFooter5", "");
            String footer6 = DbSQLite.GetSysParm("BillPrintFooter6", "");
            String footer7 = DbSQLite.GetSysParm("BillPrintFooter7", "");
            String footer8 = DbSQLite.GetSysParm("BillPrintFooter8", "");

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

            // footLine is 0, so this sends an empty string, which SendLineText still ends with one
            // newline.
            SendLineText(GetStringWithChar("\n", footLine));          //发送若干空行

            // PrintCut always returns true and adds nothing to the buffer.
            PrintCut();      //打印切纸

            // The body goes to the subclass, and then both buffers are emptied so the next copy or
            // print starts fresh. In preview mode the buffer is empty and startPrint receives "".
            startPrint(buffer.toString());
            buffer.delete(0, buffer.length());
            printstrHead.delete(0, printstrHead.length());

        } catch (Exception ex) {
            Log.v("PrintEnd失败！", ex.getMessage());
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Receives the whole receipt body as a single string, with lines separated by "\n".
     */
    public abstract void startPrint(final String billText);

    /**
     * Receives the centered header lines built by PrintBillHead, plus one trailing newline.
     */
    public abstract void startHeadPrint(final String printstrHead);

    /**
     * 打印次卡购买
     *
     * @param cardItemList
     * @param memberCode   会员号
     * @param isBuy        true购买，false刷卡
     */
    public boolean printCardBuy(List<CardItem> cardItemList, String memberCode, String paymentName, boolean isBuy) {
        // Uses the same header-then-body sequence as PrintBill, but prints a single copy, never
        // opens the cash box, and returns false instead of throwing.
        try {
            InitBillParams();
            //打印小票的头部
            if (!PrintBillHead())
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));        //打印小票头部失败
            //打印小票的内容
            if (!printCardBuyContent(cardItemList, memberCode, paymentName, isBuy))
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));

            SendLineText(GetStringWithChar("\n", footLine));          //发送若干空行

            PrintCut();      //打印切纸

            startPrint(buffer.toString());
            buffer.delete(0, buffer.length());
            printstrHead.delete(0, printstrHead.length());
            return true;
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }
    }

    //打印小票内容
    private boolean printCardBuyContent(List<CardItem> cardList, String code, String paymentName, boolean isBuy) {
        try {
            mAppcts = (ApplicationExt) mContext.getApplicationContext();
            // Each card item produces its own block of lines, ending with a two-space spacer line.
            // The transaction number is rebuilt from the current time for every item.
            for (CardItem item : cardList) {
                SendLineText("交易单号：TMC"+ DateUtil.getLocalDateTime(new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA)));
                SendLineText("会 员 号：" + code);
                SendLineText("付款方式：" + paymentName);
                SendLineText("次卡项目：" + item.CardName);
                // The available count is TotalNum × purCardNum when buying, and 0 otherwise.
                // TotalNum "10" with purCardNum "2" prints "20.0".
                double purchaseQty = 0;
                if (isBuy) {
                    purchaseQty = Double.valueOf(item.purCardNum);
                }
                String countLine = "可用次数："
                        + String.valueOf(Double.valueOf(item.TotalNum).doubleValue() * purchaseQty);
                SendLineText(countLine);
                // When isBuy is false, countLine is left as it was, so the available-count line is
                // sent a second time.
                if (isBuy) {
                    countLine = "数    量：" + item.purCardNum;
                }
                SendLineText(countLine);
                DecimalFormat df = new DecimalFormat("###0.00");
                double price = item.salePrice;
                // The unit price is formatted to two places and then parsed back into a number, so
                // 12.5 prints as "12.5". The amount stays formatted, so 2 × 12.5 prints as
                // "25.00".
                SendLineText("单    价：" + ExtFunc.parseDouble(df.format(price)));
                SendLineText("金    额：" + df.format(purchaseQty * price));

                String CasName = DbSQLite.GetSysParm("OperatorCode", "");
                SendLineText("收 银 员：" + CasName);
                SendLineText("门    店：" + DbSQLite.GetSysParm("BranchName", ""));

                SendLineText("机    号：" + DbSQLite.GetSysParm("ClientCode", ""));

                SendLineText("打印时间：" + DateUtil.getLocalDateTime(new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA)));
                SendLineText("  ");
            }

            return true;
        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
            return false;
        }
    }

    //将长文本按每行半宽分段打印
    public void changePrintLineNum(String str) {
        // Chunks are bytesOfLine/2 characters long, which means full-width characters fill the
        // line. On a 32-byte line a 40-character string splits into 16, 16 and 8 characters. A
        // length that is an exact multiple, such as 32, adds a trailing empty line. bytesOfLine
        // must be at least 2, otherwise the division by zero throws.
        int strLength = 0;//将str的长度进行分段打印
        int num = 0;
        strLength = str.length();
        num = (strLength / (bytesOfLine / 2)) + 1;
        for (int i = 0; i < num; i++) {
            String printStrTemp = "";
            if (i == num - 1) {
                printStrTemp = str.substring((bytesOfLine / 2) * i, strLength);
            } else {
                printStrTemp = str.substring((bytesOfLine / 2) * i, (bytesOfLine / 2) * (i + 1));
            }
            PrintLeftString(printStrTemp);
        }
    }

    /**
     * Returns true on both paths and sends no command.
     */
    protected boolean PrintCut() {
        if (cutCom != null && cutCom.equalsIgnoreCase(""))
            return true;
        return true;
    }

    private String makeAlignCenter(String txtAlignCenter) {     //创建居中对齐打印行串

        StringBuilder sb = new StringBuilder(txtAlignCenter);
        try {
            // Left padding is half the unused width, rounded down. An 8-byte text on a 32-byte
            // line gets 12 spaces. Text wider than the line gets no padding, and an encoding
            // failure returns the text unpadded.
            int leftSpace = (bytesOfLine - txtAlignCenter.getBytes(encodingType).length) / 2;
            for (; leftSpace > 0; leftSpace--)
                sb.insert(0, " ");

        } catch (Exception ex) {
            Log.v("makeAlignCenter", ex.getMessage());
        }
        return sb.toString();
    }

    private String makeAlignRight(String txtAlignRight) {        //生成一行右对齐的行串

        StringBuilder sb = new StringBuilder(txtAlignRight);
        try {
            // Pads on the left so the text ends at the line's right edge. Text as wide as the line
            // or wider is returned unchanged.
            int leftSpace = bytesOfLine - txtAlignRight.getBytes(encodingType).length;
            for (; leftSpace > 0; leftSpace--)
                sb.insert(0, " ");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private String makeFooter(String info, String payway, String payamt) {
        StringBuilder sb = new StringBuilder("");
        try {
            // The label is left-aligned and padded to the info width, the payment name
            // left-aligned in its column, and the amount right-aligned. In the narrow layout
            // "找零"(4) + 4 spaces, "现金"(4) + 8 spaces, then 8 spaces + "5.00" make 32. Overlong
            // parts are not cut, because negative padding gives no spaces.
            int bytesbank = bytesOfInfo - info.getBytes(encodingType).length;
            sb.append(info);
            sb.append(GetSpaceWithNum(bytesbank));
            if (bytesOfPayway > 0) {
                int bytespay = bytesOfPayway - payway.getBytes(encodingType).length;
                sb.append(payway);
                sb.append(GetSpaceWithNum(bytespay));
            }
            if (bytesOfPay > 0) {
                int byteskey = bytesOfPay - payamt.getBytes(encodingType).length;
                sb.append(GetSpaceWithNum(byteskey));
                sb.append(payamt);
            }
        } catch (Exception ex) {
            Log.v("makefooter", ex.getMessage());
        }
        return sb.toString();
    }

    /**
     * Removes one character at a time from the end until the byte length fits. Twenty Chinese
     * characters (40 bytes) cut to a limit of 32 keep 16. If nothing fits, the first character
     * alone is returned.
     */
    private String subMaxLenghtString(String value, int maxlen) throws UnsupportedEncodingException {
        if (value.getBytes(encodingType).length <= maxlen)
            return value;
        String tmp = "";
        for (int i = value.length(); i > 0; i--) {
            tmp = value.substring(0, i);
            if ((maxlen - tmp.getBytes(encodingType).length) >= 0)
                break;
        }
        return tmp;
    }

    /**
     * The name is left-aligned and cut to its column by the same trim-from-the-end loop. Price,
     * quantity and subtotal are right-aligned. In the narrow priced layout, "可乐"+6 spaces, 4
     * spaces+"3.50", 5 spaces+"2" and 4 spaces+"7.00" fill exactly 32 bytes. Numbers wider than
     * their column push the row past the line width.
     */
    private String makeListItem(String name, String prc, String num, String sub) {               //生成表格行串

        StringBuilder sb = new StringBuilder("");
        try {
            if (bytesOfName > 0) {
                int leftSpace = bytesOfName - name.getBytes(encodingType).length;
                if (leftSpace < 0) {           //名称比预定的列宽，截断
                    String tmp = "";
                    for (int i = name.length(); i > 0; i--) {
                        tmp = name.substring(0, i);
                        if ((bytesOfName - tmp.getBytes(encodingType).length) >= 0)
                            break;
                    }

                    int namelen = tmp.getBytes(encodingType).length;
                    sb.append(tmp);
                    sb.append(GetSpaceWithNum(bytesOfName - namelen));

                } else {

                    sb.append(name);
                    sb.append(GetSpaceWithNum(leftSpace));

                }
            }

            if (bytesOfPrice > 0) {
                int leftSpace = bytesOfPrice - prc.getBytes(encodingType).length;
                sb.append(GetSpaceWithNum(leftSpace));
                sb.append(prc);
            }
            if (bytesOfNum > 0) {
                int leftSpace = bytesOfNum - num.getBytes(encodingType).length;
                sb.append(GetSpaceWithNum(leftSpace));
                sb.append(num);
            }
            if (bytesOfSubtotal > 0) {
                int leftSpace = bytesOfSubtotal - sub.getBytes(encodingType).length;
                sb.append(GetSpaceWithNum(leftSpace));
                sb.append(sub);
            }
        } catch (Exception ex) {
            // An encoding failure returns whatever columns were already built.
            Log.v("makelistitem", "转码失败");
            ex.printStackTrace();
        }
        return sb.toString();
    }

    private String GetStringWithChar(String onChar, int num) {      //下方换行用过
        StringBuilder tmp = new StringBuilder("");
        for (; num > 0; num--) {
            tmp.append(onChar);
        }
        return tmp.toString();
    }

    /**
     * Clamps the count to bytesOfLine. Zero or negative counts give an empty string, which is how
     * overlong values end up with no padding.
     */
    private String GetSpaceWithNum(int num) {
        StringBuilder sb = new StringBuilder("");
        if (num > bytesOfLine)
            num = bytesOfLine;
        for (; num > 0; num--) {
            sb.append(" ");

        }
        return sb.toString();
    }

    /**
     * Rounds to two decimals using DecimalFormat's default half-even mode. With isCut, trailing
     * zeros are dropped: 2.00 → "2", 2.50 → "2.5", 2.25 → "2.25".
     */
    private String GetNumberString(double theFloat, boolean isCut) {
        DecimalFormat df = new DecimalFormat("###0.00");
        String tmp = df.format(theFloat);
        if (isCut) {
            if (tmp.endsWith(".00"))
                df.applyPattern("###0");
            else if (tmp.endsWith("0"))
                df.applyPattern("###0.0");
            else df.applyPattern("###0.00");

        }
        return df.format(theFloat);
    }

    /**
     * Centers each title in its column, using (width − length)/2 spaces on each side. An odd
     * remainder is made up by one extra space when the running length falls short of the columns
     * so far. "商品" (4 bytes) in a 10-byte column gets 3 spaces on each side. Columns with width 0
     * are left out.
     */
    private String makeListHead(String txt1, String txt2, String txt3, String txt4) {      //生成表头行
        StringBuilder sb = new StringBuilder("");
        int leftSpace;
        try {
            if (bytesOfName > 0) {
                int len1 = txt1.getBytes(encodingType).length;
                leftSpace = (bytesOfName - len1) / 2;
                sb.append(GetSpaceWithNum(leftSpace));
                sb.append(txt1);
                sb.append(GetSpaceWithNum(leftSpace));

                if (bytesOfName > sb.toString().getBytes(encodingType).length) {
                    sb.append(" ");
                }
            }
            if (bytesOfPrice > 0) {
                int len2 = txt2.getBytes(encodingType).length;
                leftSpace = (bytesOfPrice - len2) / 2;
                sb.append(GetSpaceWithNum(leftSpace));
                sb.append(txt2);
                sb.append(GetSpaceWithNum(leftSpace));
                if ((bytesOfName + bytesOfPrice) > sb.toString().getBytes(encodingType).length) {
                    sb.append(" ");
                }
            }
            if (bytesOfNum > 0) {
                int len3 = txt3.getBytes(encodingType).length;
                leftSpace = (bytesOfNum - len3) / 2;
                sb.append(GetSpaceWithNum(leftSpace));
                sb.append(txt3);
                sb.append(GetSpaceWithNum(leftSpace));
                if ((bytesOfName + bytesOfNum + bytesOfPrice) > sb.toString().getBytes(encodingType).length) {
                    sb.append(" ");
                }
            }
            if (bytesOfSubtotal > 0) {
                int len4 = txt4.getBytes(encodingType).length;
                leftSpace = (bytesOfSubtotal - len4) / 2;
                sb.append(GetSpaceWithNum(leftSpace));
                sb.append(txt4);
                sb.append(GetSpaceWithNum(leftSpace));
                if ((bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal) > sb.toString().getBytes(encodingType).length) {
                    sb.append(" ");
                }
            }
        } catch (Exception ex) {
            Log.v("makeListHead", "编码转换失败");
            // Returns null instead of a partial header when a title cannot be encoded.
            return null;
        }
        return sb.toString();
    }

    /**
     * Always returns true. Each call is logged at debug level with the full line text.
     */
    private boolean SendLineText(String strText) {

        Log.d("打印发送内容:", strText);

        if (isPreview)        //如果是预览，则只添加到成员变量printPreview
            printPreview.append(strText);
        else {         //否则加入打印缓存
            buffer.append(strText + "\n");
        }
        return true;
    }

    /**
     * Same routing as SendLineText, except that outside preview mode the line goes to the header
     * buffer. In preview mode, header and body lines mix in printPreview.
     */
    private boolean SendLineText_head(String strText) {

        Log.d("打印发送内容:", strText);

        if (isPreview)        //如果是预览，则只添加到成员变量printPreview
            printPreview.append(strText);
        else {         //否则加入表头缓存
            printstrHead.append(strText + "\n");
        }
        return true;
    }

    private String makeAlignSideLeft(String txtLeft, String txtRight) {      //生成一行，左侧文本，右侧文本
        StringBuilder sb = new StringBuilder("");
        try {
            // Both texts share one line only when at least one space remains between them. A
            // 10-byte left text and an 8-byte right text on a 32-byte line get 14 spaces. When the
            // gap is 0 or negative, the right text starts a new line at the left edge with no
            // padding.
            int spaceNum = bytesOfLine - txtLeft.getBytes(encodingType).length - txtRight.getBytes(encodingType).length;

            if (spaceNum > 0)   //一行放得下左右两侧文本
                sb.append(txtRight);
            else sb.append("\n" + txtRight);   //右侧文本较长时,适时换行

            for (; spaceNum > 0; spaceNum--) {
                sb.insert(0, " ");
            }
            sb.insert(0, txtLeft);
        } catch (Exception ex) {
            Log.v("makeAlignSideLeft", ex.getMessage());
        }
        return sb.toString();
    }

    /**
     * One dash per byte of line width, and an empty string before InitBillParams has set the
     * width.
     */
    private String makeListLine() {
        StringBuilder sb = new StringBuilder("");
        for (int i = bytesOfLine; i > 0; i--) {
            sb.insert(0, "-");
        }
        return sb.toString();
    }

    public boolean PrintReport(ArrayList<String> reportArray, final StringBuilder errMsg) {
        // Runs outside the try block, so a failure while loading parameters is thrown to the
        // caller rather than returned as false. Report lines are sent as given, with no wrapping
        // or cutting.
        InitBillParams();
        try {
            for (String str : reportArray)
                PrintLeftString(str);

            SendLineText(GetStringWithChar("\n", footLine));          //发送若干空行
            PrintCut();      //打印切纸
            startPrint(buffer.toString());
            buffer.delete(0, buffer.length());
            printstrHead.delete(0, printstrHead.length());
            return true;
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }
    }

    private boolean PrintCenterString(String strText) {
        SendLineText_head(makeAlignCenter(strText));

        return true;
    }

    private boolean PrintLeftString(String strText) {
        SendLineText(strText);

        return true;
    }

    //用于处理会员卡号打印，只保留首尾字符
    public String getHide(String str) {
        StringBuilder sb = new StringBuilder(str);
        for (int i = 1; i < str.length() - 1; i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }

    //充值打印小票
    public void PrintRechargeBill(String paymentId, MemberInfo member, String recharge, String peymoney) throws Exception {
        // Assigned before PrintBillHead runs, so the header step has a value to pass to
        // ExtFunc.RecvSplit. The body is flushed inside PrintRechargeBillContent, not by a
        // separate end step.
        bigFontCom = DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");

        Constant.isForFree = false;
        InitBillParams();

        //打印小票的头部
        if (!PrintBillHead())
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));        //打印小票头部失败
        //打印小票的内容
        if (!PrintRechargeBillContent(paymentId, member, recharge, peymoney))
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
    }

    //打印小票内容
    private boolean PrintRechargeBillContent(String payType, MemberInfo member, String recharge, String peymoney) {
        mAppcts = (ApplicationExt) mContext.getApplicationContext();
        String rechargeType = "";
        // The payment type code decides the printed channel label, and unknown codes leave it
        // blank. Code "1" leaves the label blank and opens the cash box. Errors from opening the
        // box are only printed and do not stop the receipt.
        if (payType.equals("7")) {
            rechargeType = "微信";
        } else if (payType.equals("4")) {
            rechargeType = "支付宝";
        } else if (payType.equals("2")) {
            rechargeType = "银行卡";
        } else if (payType.equals("1")) {
            rechargeType = "";
            try {
                // 打开钱箱
                this.openMyCashBox();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (payType.equals("5")) {

            rechargeType = "收银通";
        }

        SendLineText(String.format("%s%s", mContext.getString(R.string.membercode), member.Code));
        SendLineText(String.format("%s%s", mContext.getString(R.string.paytype), rechargeType));
        SendLineText(String.format("%s%s", mContext.getString(R.string.rechargeM), recharge));
        SendLineText(String.format("%s%s", mContext.getString(R.string.payM), peymoney));
        // The balance shown is the member's RemainAmt as passed in, rounded to two places. Nothing
        // is added or subtracted here.
        double remainM = ExtFunc.round(
                ExtFunc.parseDouble(member.RemainAmt), 2);
        SendLineText(String.format("%s%s", mContext.getString(R.string.valueM), remainM));
        // The operator comes from the application object, not from the OperatorCode system
        // parameter used on card receipts.
        SendLineText(String.format("%s%s", mContext.getString(R.string.rechargeS),
                mAppcts.OperatorCode));
        String branchName = DbSQLite.GetSysParm("BranchName", "");
        SendLineText(String.format("%s%s", mContext.getString(R.string.branch),
                branchName));
        String machineCode = DbSQLite.GetSysParm("ClientCode", "");
        SendLineText(String.format("%s%s", mContext.getString(R.string.mnum),
                machineCode));
        String time = DateUtil.getLocalDateTime(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm"));
        SendLineText(String.format("%s%s", mContext.getString(R.string.ptime),
                time));

        // No try block here, so an exception from the subclass or formatting goes straight up
        // through PrintRechargeBill. Otherwise the method always returns true.
        SendLineText(GetStringWithChar("\n", footLine));
        PrintCut();
        startPrint(buffer.toString());
        buffer.delete(0, buffer.length());
        printstrHead.delete(0, printstrHead.length());
        return true;
    }

    /**
     * Called by PrintBill when a PaymentId 1 payment exists, and by the recharge receipt for
     * payment type "1".
     */
    public abstract void openMyCashBox() throws Exception;
}

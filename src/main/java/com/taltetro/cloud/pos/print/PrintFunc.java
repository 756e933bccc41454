/*
 * Formats and sends point-of-sale receipts: sale bills, timed-card purchases, member recharges and
 * free-form reports. Each is built as fixed-width text lines plus comma-separated byte command
 * strings read from system parameters. Every public print path sends the init command, prints its
 * sections and ends with the cut command, and bill-type paths reload the column layout through
 * InitBillParams first. Column widths are counted in bytes of the configured charset, and the
 * layout helpers pad with spaces to the widths held in instance fields. Text goes through
 * SendLineText, which either appends to printPreview or encodes the text and hands the bytes to
 * the subclass's SendData, optionally wrapped by prefix and suffix commands.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.newland.pospp.openapi.manager.INewlandPrintCallback;
import com.newland.pospp.openapi.model.NewlandError;
import com.newland.pospp.openapi.model.PrinterScript;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.display.STDisplay;
import com.taltetro.cloud.pos.posmain.PosEnumPayWay;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.posmain.model.MemberInfo;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.SissLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base class for receipt printers; subclasses supply only the byte transport, while all layout,
 * parameter reading and section ordering live here and share the width fields below.
 */
public abstract class PrintFunc {
    /**
     * Diverts text lines into printPreview instead of the printer; SendCommand does not check this
     * flag, so init, cut and drawer commands still reach SendData while it is set.
     */
    public boolean isPreview = false;
    /**
     * Collects previewed text with no separator between lines, because SendLineText appends its
     * newline only after the preview check has returned.
     */
    public StringBuilder printPreview;
    /**
     * Amount shown as the bill's amount due in PrintBillContent; it is set by the caller and
     * printed as given, with a minus prefix added for return bills.
     */
    public double needAmount = 0;
    /**
     * While false, PrintBillEnd may print one extra change line for the last payment that carried
     * change; PrintBillEnd sets it to false after printing a change-type payment, and nothing here
     * sets it to true.
     */
    public boolean flagSaveChangeAmtData = false;
    /**
     * When true, a reprint marker is printed at the top of the bill and the member balance and
     * score lines are suppressed; the constructor resets it to false.
     */
    public boolean showPrintAgainText = false;
    protected Context mContext;
    /**
     * Command strings are comma-separated decimal byte values, turned into bytes by SendCommand;
     * in the head and text commands a "d" field marks where the text goes.
     */
    protected String initCom;
    private String bigFontCom;
    private String outTextCom;
    private String cutCom;
    private ApplicationExt mAppcts;
    /**
     * Number of newline characters fed after a receipt's last line and before the cut.
     */
    private int footLine = 0;
    /**
     * Number of bill copies PrintBill prints; the loop counts it down to zero, so InitBillParams
     * must reload it before each bill.
     */
    private int printCount = 1;
    /**
     * Makes PrintTitle count each title byte as two columns when centering.
     */
    private boolean isDoubleWidth = false;
    /**
     * Charset used both to measure text widths in bytes and to encode text for the printer, so the
     * two always agree.
     */
    private String encodingType = "GB2312";
    protected int PrintDelay = 0;//延迟打印时间
    /**
     * Printable width of one line in bytes; padding from GetSpaceWithNum is capped at this value
     * and the separator line is this many dashes.
     */
    private int bytesOfLine = 0;
    /**
     * Column widths in bytes: name, price, quantity and subtotal form item rows, while info,
     * payway and pay form payment footer rows; a width of 0 drops that column entirely.
     */
    private int bytesOfName = 0;
    private int bytesOfPrice = 0;
    private int bytesOfNum = 0;
    private int bytesOfSubtotal = 0;
    private int bytesOfInfo = 0;
    private int bytesOfPayway = 0;
    private int bytesOfPay = 0;
    private boolean bPrintItemCode = false;  /*打印商品编号*/
    private boolean bPrintOriginalPrice = false; /*打印商品原价*/
    private boolean bIsPrintSmallChange = true; /*是否打印零钱*/
    private boolean bIsPrintSumDiscount = false; /*是否打印累计优惠*/
    private boolean bPrintVipInfo; // 是否打印会员信息
    private boolean bPrintAssisInfo; // 是否打印业务员信息

    /**
     * Loads the command strings and a 40-byte layout; any exception is only logged, so fields read
     * after the failing step keep their defaults and the object is still usable.
     */
    public PrintFunc(Context ctx) {
        try {
            mContext = ctx;
            printPreview = new StringBuilder();

            // Each lookup falls back to the given default when the system parameter is absent.
            initCom = DbSQLite.GetSysParm("PrintInitCom", "27,64");
            bigFontCom = DbSQLite.GetSysParm("PrintHeadCom", "29,33,1,d,29,33,0");
            outTextCom = DbSQLite.GetSysParm("PrintTextCom", "d");
            cutCom = DbSQLite.GetSysParm("PrintCutCom", "27,105");

            String priceLength = DbSQLite.GetSysParm("PrintPrice", "0");
            bytesOfLine = 40;
            // PrintPrice "1" selects a four-column layout with prices, 18+8+6+8 = 40 bytes; any
            // other value hides the price column and widens the name, 22+0+8+10 = 40 bytes.
            if ("1".equals(priceLength)) {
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
            bytesOfPay = 20;
            bytesOfPayway = 10;

            showPrintAgainText = false;
            // The charset default comes from a string resource, so the measuring and encoding
            // charset can differ per build.
            encodingType = DbSQLite.GetSysParm("CharSet", mContext.getString(R.string.CharSetGB2312));
        } catch (Exception e) {
            Log.v("构造对象异常", e.getMessage());
        }
    }

    /**
     * Reloads the per-bill layout and options from system parameters; the print paths that call it
     * must do so before any layout helper runs, because every helper reads these fields.
     */
    private void InitBillParams() {
        bytesOfLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("xp_prt_len", "32"));
        String xp_param = DbSQLite.GetSysParm("xp_param", "00");
        String xp_param1 = DbSQLite.GetSysParm("xp_param1", "00");
        String priceLength = DbSQLite.GetSysParm("PrintPrice", "0");

        // A 32-byte line uses narrow columns: 10+8+6+8 or 14+0+8+10 item bytes and 8+12+12 footer
        // bytes, each set summing to 32. Any other width falls back to the 40-byte column set,
        // whatever xp_prt_len actually says.
        if (bytesOfLine == 32) {
            if ("1".equals(priceLength)) {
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
            if ("1".equals(priceLength)) {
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

        // Both option strings must have at least two characters, or substring throws
        // StringIndexOutOfBoundsException out of this method. These flags are only ever switched
        // on here; no shown code switches them back off.
        if (xp_param.substring(0, 1).equalsIgnoreCase("1"))
            bPrintItemCode = true;

        if (xp_param.substring(1, 2).equalsIgnoreCase("1"))
            bPrintOriginalPrice = true;


        if (xp_param1.substring(0, 1).equalsIgnoreCase("1")) {
            bPrintVipInfo = true;
        }

        if (xp_param1.substring(1, 2).equalsIgnoreCase("1")) {
            bPrintAssisInfo = true;
        }

        // Delay, header width mode, feed length, copy count and the cumulative-discount option are
        // re-read on every bill, so parameter edits take effect on the next print.
        PrintDelay = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintDelay", "1"));
        isDoubleWidth = DbSQLite.GetSysParm("PrintHeadDblWidth", "N").equalsIgnoreCase("Y");
        footLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintFootLine", "0"));
        ExtFunc.d("", String.format("PrintFootLine:%d", footLine));
        // PrintBill consumes printCount, so re-reading it here gives each bill a fresh copy count.
        printCount = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintNoteCount", "1"));
        bIsPrintSumDiscount = DbSQLite.GetSysParm("IsPrintSumDiscount", "N").equalsIgnoreCase("Y");
    }

    /**
     * Prints a sale bill: layout reload, printer init, optional cash drawer, then head, content
     * and end for each copy. The first failing stage throws an Exception carrying that stage's
     * resource message, and any remaining copies are not printed.
     */
    public void PrintBill(BillInfo billInfo, ArrayList<SaleFlow> listSaleFlow, ArrayList<PayFlow> listPayFlow)
            throws Exception {
        if (listSaleFlow.size() != 0) {
            listPayFlow.size();
        }

        // Re-reads the head command with a different default than the constructor's, so bill
        // headers use this default when the parameter is unset.
        bigFontCom = DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");
        Constant.isForFree = false;
        InitBillParams();

        if (!InitPrinter()) {
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed1));
        }

		/* 是否开钱箱 */
        if (!DbSQLite.GetSysParm("UsePrinter", "3").equals("3")) {
            openMyCashBox();
        }

        // Post-decrement means a printCount of 2 runs two passes, and 0 or a negative value prints
        // nothing, though the drawer has already been opened.
        while (printCount-- > 0) {
            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }

            if (!PrintBillContent(billInfo, listSaleFlow, listPayFlow)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }

            if (!PrintBillEnd(billInfo, listSaleFlow, listPayFlow)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
            }
        }
    }

    /**
     * Picks the drawer method from the "isPosin" preference. "3" uses the secondary display's
     * drawer, when one exists, and writes no log. Any other value may first pulse the GPIO pin
     * when the value is "12", then opens the drawer through SissTBox or the OpenCashBox command,
     * and finally writes an operation log entry.
     */
    public void openMyCashBox() throws Exception {
        SharedPreferences sharedf = mContext.getSharedPreferences("isPosin", 0);
        String sfString = sharedf.getString("isPosin", "0");
        if (sfString.equals("3")) {
            STDisplay stDisplsy2 = STDisplay.getSTDisplsy2();
            if (stDisplsy2 != null) {
                stDisplsy2.openCashBox();
            }
        } else {
            // The "12" pulse is followed by one of the normal drawer methods below, so that
            // setting gets both.
            if (sfString.equals("12")) {
                kickOutPin2();
            }

            if (SissTBox.isTBox()) {
                SissTBox.OpenDrawer();
            } else {
                String cashBoxCommand = DbSQLite.GetSysParm("OpenCashBox", "27,112,0,100,100");
                // An empty OpenCashBox parameter skips the command without error.
                if (!TextUtils.isEmpty(cashBoxCommand)) SendCommand(cashBoxCommand);
            }
            SissLog.writePosOperLog("开钱箱", null, null, 0, 0, null, "开钱箱", null);
        }
    }

    /**
     * Pulses the GPIO value file high for about 100 ms and then low. If the sleep is interrupted,
     * the second write is skipped and the value stays at "1".
     */
    public void kickOutPin2() {
        String onStr = "1";
        String offStr = "0";
        writeSysFileValue("/sys/class/gpio/gpio161/value", onStr);
        try {
            Thread.sleep(100);
            writeSysFileValue("/sys/class/gpio/gpio161/value", offStr);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //向文件写入内容
    static void writeSysFileValue(String path, String value) {
        // Writes value plus a newline, encoded with the platform default charset, replacing the
        // file's contents. Missing-file and I/O errors are printed and swallowed, so callers
        // cannot tell whether the write happened.
        File f = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(f);
            StringBuilder sb = new StringBuilder();
            sb.append(value);
            sb.append("\n");
            fos.write(sb.toString().getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the configured title and branch lines, each centered; when both are empty nothing is
     * printed. Returns false only if an exception escapes, which makes PrintBill throw its
     * head-failure message.
     */
    protected boolean PrintBillHead() {
        try {
            String title = DbSQLite.GetSysParm("BillPrintTitle", "");
            String branch = DbSQLite.GetSysParm("BillPrintBranch", "");

            if ((title.length() > 0) || (branch.length() > 0)) {
                ExtFunc.RecvSplit(bigFontCom, ",d,");
                if (title.length() > 0) {
                    PrintCenterString(title);
                }

                if (branch.length() > 0) {
                    PrintCenterString(branch);
                }
            }

            return true;
        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
            return false;
        }
    }

    /**
     * Prints the bill body: reprint marker, operator and bill number, date, optional salesperson,
     * a column-headed item table, and then the totals block. The totals block takes one of two
     * shapes depending on whether a small-change payment exists.
     */
    protected boolean PrintBillContent(BillInfo billInfo, ArrayList<SaleFlow> listSaleFlow,
                                       ArrayList<PayFlow> listPayFlow) {
        StringBuilder PrintItem;
        // Both totals accumulate over every item and feed the summary lines after the table.
        double discountAmount = 0, totalQty = 0;

        try {
            if (showPrintAgainText) {
                SendLineText(makeAlignCenter(mContext.getString(R.string.PrinterBaseBillAgainFlag)));
            }

            String strDate = billInfo.OperDate;
            // Keeps at most 16 characters, so a value shaped like "yyyy-MM-dd HH:mm:ss" prints
            // without its seconds.
            if (strDate.length() > 16) {
                strDate = strDate.substring(0, 16);
            }
            SendLineText(String.format("%s %s%s", billInfo.OperatorCode, "NO:", billInfo.BillNo));
            SendLineText(strDate);
            if (bPrintAssisInfo) {
                String SalemanCode = billInfo.SalemanCode;
                // The line is printed only when a salesperson code is present, but it shows the
                // salesperson name.
                if (SalemanCode != null && !"".equals(SalemanCode)) {
                    SendLineText(mContext.getString(R.string.SaleManDialogEdinputViewLabel) + billInfo.SalemanName);
                }
            }
            // Separator, column header, separator; the header cells are centered within the same
            // byte widths used by the item rows.
            SendLineText(makeListLine());

            SendLineText(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem), mContext.getString(R.string.PrinterBaseBillColumnPrice),
                    mContext.getString(R.string.PrinterBaseBillColumnQnty), mContext.getString(R.string.PrinterBaseBillColumnSub)));
            SendLineText(makeListLine());

            boolean IsPrintItemShortName = DbSQLite.GetSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");

            /*打印所有的商品*/
            for (SaleFlow saleFlow : listSaleFlow) {
                PrintItem = new StringBuilder();
                totalQty += saleFlow.SaleQty;

                // Only items with a positive original price add discount. For example, original
                // 10.00 × quantity 3 against money 27.00 adds 3.00.
                if (saleFlow.OriginalPrice > 0) {
                    discountAmount += saleFlow.OriginalPrice * saleFlow.SaleQty - saleFlow.SaleMoney;
                }

                // Quantities drop trailing zeros, so 3.00 prints as "3"; price and subtotal always
                // keep two decimals.
                String sGoodsQly = GetNumberString(saleFlow.SaleQty, true);
                String sGoodsPrice = GetNumberString(saleFlow.SalePrice, false);
                String sGoodsAmt = GetNumberString(saleFlow.SaleMoney, false);

                String ItemName = IsPrintItemShortName ? DbSQLite.getItemShortName(saleFlow.ItemId) : saleFlow.ItemName;
                // An empty short name falls back to the full item name.
                ItemName = ItemName.isEmpty() ? saleFlow.ItemName : ItemName;

                if (bPrintItemCode) {
                    ItemName = saleFlow.ItemCode + " " + ItemName;
                }

                // A name that fits the name column shares a row with the values. Otherwise, for a
                // 14-byte column and a 20-byte name, the name is printed on its own line cut to
                // the whole line width, followed by a row with an empty name cell and the values.
                if (bytesOfName >= ItemName.getBytes(encodingType).length) {
                    PrintItem.append(makeListItem(ItemName, sGoodsPrice, sGoodsQly, sGoodsAmt));
                    SendLineText(PrintItem.toString());
                } else {
                    ItemName = subMaxLenghtString(ItemName, bytesOfLine);
                    PrintItem.append(ItemName);
                    SendLineText(PrintItem.toString());

                    PrintItem = new StringBuilder();
                    PrintItem.append(makeListItem("", sGoodsPrice, sGoodsQly, sGoodsAmt));
                    SendLineText(PrintItem.toString());
                }

                if (bPrintOriginalPrice) // 商品原价
                {
                    // The original price line is printed only when it differs from the sale price
                    // and is positive; it is right-aligned under the item.
                    if (saleFlow.SalePrice != saleFlow.OriginalPrice && saleFlow.OriginalPrice > 0) {
                        PrintItem = new StringBuilder();
                        String info = String.format("%s%.2f", mContext.getString(R.string.PrinterBaseBillOrgPrice), saleFlow.OriginalPrice);
                        PrintItem.append(makeAlignRight(info));
                        SendLineText(PrintItem.toString());
                    }
                }
            }

            SendLineText(makeListLine());
            PrintItem = new StringBuilder();

            double smallChgAmt = 0;
            // Only the first small-change payment is used, because the loop stops at the first
            // match.
            for (PayFlow pf : listPayFlow) {
                if (pf.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    smallChgAmt = pf.PayAmt;
                    break;
                }
            }

            String strSum = mContext.getString(R.string.PrinterBaseBillAmount);
            // With no small change, the bill shows an optional discount line, then total quantity
            // on the left and amount due on the right.
            if (smallChgAmt == 0) // 没有零钱
            {
                if (bIsPrintSumDiscount && discountAmount > 0) {
                    String info = GetNumberString(discountAmount, false);

                    PrintItem.append(makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillDiscount), info));
                    SendLineText(PrintItem.toString());
                    PrintItem = new StringBuilder();
                }

                String sQtySum = GetNumberString(totalQty, true);
                String sSum = GetNumberString(needAmount, false);
                // Return bills get a minus prefix on the amount due.
                if (billInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    sSum = "-" + sSum;
                }

                PrintItem.append(makeAlignSideLeft(String.format("%s%s", mContext.getString(R.string.PrinterBaseBillTotalQty), sQtySum),
                        String.format("%s%s", strSum, sSum)));
                SendLineText(PrintItem.toString());
            } else {
                String sQtySum = GetNumberString(totalQty, true);
                // The bill total is taken as an absolute value, so its sign comes only from the
                // return-bill prefix.
                String sSumHead = GetNumberString(Math.abs(billInfo.SaleMoney), false);
                if (billInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    sSumHead = "-" + sSumHead;
                }

                String strHead = mContext.getString(R.string.PrinterBaseBillTotalQty);
                String strSumHead = mContext.getString(R.string.PrinterBaseBillTotalAmt);
                PrintItem.append(makeAlignSideLeft(strHead + sQtySum, strSumHead + sSumHead));
                SendLineText(PrintItem.toString());
                PrintItem = new StringBuilder();

                String sSum = GetNumberString(needAmount, false);
                if (billInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    sSum = "-" + sSum;
                }

                // The oddment line restores the small-change sign from smallChgAmt, so -0.30
                // prints as "-0.30".
                if (bIsPrintSmallChange) {
                    String strSumChgHead = mContext.getString(R.string.PrinterBaseBillOddment);
                    String sSumChg = GetNumberString(Math.abs(smallChgAmt), false);

                    String sSumChgHeadReal = strSumChgHead;
                    String sSumChgReal = smallChgAmt < 0 ? "-" + sSumChg : sSumChg;
                    // With a discount, the discount and the oddment share one line and the amount
                    // due moves to the next line; without one, the oddment and the amount due
                    // share a line.
                    if (bIsPrintSumDiscount && discountAmount > 0) {
                        String info = GetNumberString(discountAmount, false);

                        String discountInfo = mContext.getString(R.string.PrinterBaseBillDiscount);
                        PrintItem.append(makeAlignSideLeft(discountInfo + info, sSumChgHeadReal + sSumChgReal));
                        SendLineText(PrintItem.toString());
                        PrintItem = new StringBuilder();
                        PrintItem.append(makeAlignSideLeft(strSum, sSum));
                    } else {
                        PrintItem.append(makeAlignSideLeft(sSumChgHeadReal + sSumChgReal, strSum + sSum));
                    }
                    SendLineText(PrintItem.toString());
                } else {
                    if (bIsPrintSumDiscount && discountAmount > 0) {
                        String discountInfo = mContext.getString(R.string.PrinterBaseBillDiscount);
                        String info = GetNumberString(discountAmount, false);

                        PrintItem.append(makeAlignSideLeft(discountInfo + info, strSum + sSum));
                    } else {
                        // The amount label sits at the left edge and its value at the right edge
                        // of one line.
                        PrintItem.append(makeAlignSideLeft(strSum, sSum));
                        SendLineText(PrintItem.toString());
                    }
                }
            }

            // Any exception in the body is logged and turned into false, which PrintBill reports
            // as a content-stage failure.
            return true;
        } catch (Exception e) {
            Log.v("PrintConten失败！", e.getMessage());
            return false;
        }
    }

    /**
     * Prints the payment lines, change, member details, up to four footer lines, the feed and the
     * cut. It returns false on any exception, which makes PrintBill throw its end-stage message.
     */
    protected boolean PrintBillEnd(BillInfo billInfo, ArrayList<SaleFlow> listSaleFlow,
                                   ArrayList<PayFlow> listPayFlow) {
        try {
            // 最后显示支付和找零
            PayFlow lastPayTypy = null;
            // Small-change entries are skipped here because PrintBillContent has already printed
            // them.
            for (int j = 0; j < listPayFlow.size(); j++) {
                PayFlow pf2 = listPayFlow.get(j);
                if (pf2.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
                    continue;
                }

                // A payment counts as change either when it is PaymentId 3 with code "CAS" or when
                // it is PaymentId 1 with a negative amount.
                Boolean changePay = (pf2.PaymentId == 3 && pf2.PaymentCode.equalsIgnoreCase("CAS"));
                // 负金额的现金也按找零打印
                Boolean changePay2 = (pf2.PaymentId == 1 && pf2.PayAmt < 0);
                Boolean isChgPay = changePay || changePay2;
                // On sale bills, change-type payments print as a change-return line with the
                // absolute amount; on return bills they print as ordinary payment lines.
                if (billInfo.SaleWay != PosEnumSellWay.RETURN && isChgPay) {
                    String strSmallChgAmt = GetNumberString(Math.abs(pf2.PayAmt), false);
                    String strChgAmt = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                    SendLineText(makeFooter(strChgAmt, pf2.PaymentName, strSmallChgAmt));
                    flagSaveChangeAmtData = false;
                } else {
                    // Ordinary payments print the tendered amount, PayAmt plus ChgAmount: paying
                    // 95.00 with 5.00 change shows 100.00.
                    String sPayAmount = GetNumberString(pf2.PayAmt + pf2.ChgAmount, false);
                    String strPay = mContext.getString(R.string.PrinterBaseBillPaymentName);
                    SendLineText(makeFooter(strPay, pf2.PaymentName, sPayAmount));
                    // Remembers the last payment that carried change, so at most one separate
                    // change line is printed below.
                    if (!flagSaveChangeAmtData && pf2.ChgAmount > 0)
                        lastPayTypy = pf2;
                }
            }
            // Continuing the example, a change line of 5.00 is printed, labelled with the Cash
            // payment's name, or with a blank name when no Cash payment record is found.
            if (!flagSaveChangeAmtData && lastPayTypy != null && lastPayTypy.ChgAmount > 0) {
                String strChgAmt = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                Payment pay = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());

                String strSmallChgAmt = GetNumberString(lastPayTypy.ChgAmount, false);
                String payName = pay == null ? "" : pay.Name;
                SendLineText(makeFooter(strChgAmt, payName, strSmallChgAmt));
            }

            // 会员前打印的信息
            DbSQLite.GetSysParm("vipName", "");
            DbSQLite.GetSysParm("VipCode", "");
            DbSQLite.GetSysParm("tvPayScore", "0");

            if (bPrintVipInfo) // 是否打印会员信息
            {
                // The member name is printed only when the option is on and the name is not null,
                // not empty and not the literal text "null".
                if (billInfo.MemberInfo.MemberName != null && !"".equals(billInfo.MemberInfo.MemberName) && !"null".equals(billInfo.MemberInfo.MemberName))
                    SendLineText("会员姓名:" + billInfo.MemberInfo.MemberName);
            }
            // Member details, balance and score lines are printed only when the bill has a member
            // code.
            if (!TextUtils.isEmpty(billInfo.MemberInfo.MemberCode)) {
                // getHide keeps the first and last characters, so "12345678" prints as "1******8".
                String hideCode = getHide(billInfo.MemberInfo.MemberCode);
                String info = String.format("%s %s", mContext.getString(R.string.PrinterBasePrintMemberCode), hideCode);
                SendLineText(info);

                String memberPrecent = DbSQLite.GetSysParm("ScoreCardinal", "0");

                // The remaining stored value is reduced by every PaymentId 6 payment on this bill:
                // a balance of 100 with a 30.00 payment prints 70.0 after rounding to two places.
                double Amt_1 = ExtFunc.parseDouble(billInfo.MemberInfo.remainValue);
                String rmvStr = mContext.getString(R.string.remainValue);
                for (PayFlow pf : listPayFlow) {
                    if (pf.PaymentId == 6) {
                        Amt_1 -= pf.PayAmt;
                    }
                }
                String info2 = String.format("%s %s", rmvStr, ExtFunc.round(Amt_1, 2));
                if (!showPrintAgainText)
                    SendLineText(info2);

                int salePayScore = 0; //用积分付款
                double usedScore = 0; // 积分付款所用积分
                String scoreType = DbSQLite.GetSysParm("ScoreType", "0");
                double allPayMoneySaved = 0; // 支付金额不含积分付款（如果用积分付款，不参与积分计算的话）
                String ifCount_pays = DbSQLite.GetSysParm("IsScorePayingNoScoring", "Y");
                // PaymentId 8 payments lower salePayScore by their payScore, and usedScore keeps
                // the last such payScore. All other payments add to the scoring base, and
                // PaymentId 8 payments are added too only when IsScorePayingNoScoring is "N".
                for (PayFlow pfl : listPayFlow) {
                    if (pfl.PaymentId == 8) { //积分支付
                        if (ifCount_pays.equals("N")) {
                            allPayMoneySaved += pfl.PayAmt;
                        }
                        salePayScore -= pfl.payScore;
                        usedScore = pfl.payScore;
                    } else {
                        allPayMoneySaved += pfl.PayAmt;
                    }
                }

                // 获得积分比例
                double point_proportion = ExtFunc.parseDouble(memberPrecent);
                String Amt = mContext.getString(R.string.score);

                // Return bills: when the scoring base is non-zero and the proportion is positive,
                // the score deducted for the returned money is subtracted from the score paid
                // back. Integer.parseInt throws on non-integer ReturnMoneyScore text, and the
                // catch below turns that into false.
                if (billInfo.SaleWay == PosEnumSellWay.RETURN) {
                    if (allPayMoneySaved != 0 && point_proportion > 0) {
                        int wholepre = 0;
                        int returnMoneyScore = Integer.parseInt(DbSQLite.GetSysParm("ReturnMoneyScore", "0"));
                        if ("0".equals(scoreType)) {
                            wholepre = (int) (returnMoneyScore / point_proportion);
                        } else {
                            wholepre = returnMoneyScore;
                        }

                        // With ReturnMoneyScore 50, proportion 10, ScoreType "0" and 20 score
                        // paid, this gives 20 - 5 = 15, and the line prints remainScore + 15.
                        salePayScore = Math.abs(salePayScore) - Math.abs(wholepre);
                        String info3 = String.format("%s %s", Amt, billInfo.MemberInfo.remainScore + salePayScore);
                        if (!showPrintAgainText)
                            SendLineText(info3);
                    } else {
                        // Otherwise the printed score is remainScore plus salePayScore, which is
                        // zero or negative.
                        String info3 = String.format("%s %s", Amt, billInfo.MemberInfo.remainScore + salePayScore);

                        if (!showPrintAgainText)
                            SendLineText(info3);
                    }
                } else {
                    // For a sale, ScoreType "1" takes the earned score from totoalScore as a
                    // double into java_init and leaves wholepre at 0. Any other type ends with
                    // totoalScore truncated to an int in wholepre.
                    int wholepre = 0;
                    if ("0".equals(scoreType)) {
                        wholepre = (int) (allPayMoneySaved / point_proportion);
                    }
                    String attained = mContext.getString(R.string.getScore);
                    String used = mContext.getString(R.string.printuseScore);
                    double java_init = 0;
                    if ("1".equals(scoreType)) {
                        java_init = Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                    } else {
                        wholepre = (int) Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
                    }
                    if (point_proportion > 0) {
                        if (!showPrintAgainText) {
                            // Prints the used score, the earned score, and the new balance
                            // java_init + remainScore + wholepre + salePayScore: a balance of 200
                            // with 12 earned and 20 paid prints 192. tvPayScore is reset only when
                            // these lines are printed.
                            SendLineText(String.format("%s %s", used, usedScore));
                            DbSQLite.SetSysParm("tvPayScore", "0");
                            SendLineText(String.format("%s %s", attained, wholepre + java_init));
                            SendLineText(String.format("%s %s", Amt, java_init + billInfo.MemberInfo.remainScore + wholepre + salePayScore));
                        }
                    } else {
                        if (!showPrintAgainText) {
                            SendLineText(String.format("%s %s", used, usedScore));
                            DbSQLite.SetSysParm("tvPayScore", "0");
                            SendLineText(String.format("%s %s", attained, wholepre + java_init));
                            SendLineText(String.format("%s %s", Amt, java_init + billInfo.MemberInfo.remainScore + wholepre + salePayScore));
                        }
                    }
                }
            }
            // Footers 1 to 4 are printed left-aligned, each only when its text is non-empty.
            String footerString1 = DbSQLite.GetSysParm("BillPrintFooter1", "");
            String footerString2 = DbSQLite.GetSysParm("BillPrintFooter2", "");
            String footerString3 = DbSQLite.GetSysParm("BillPrintFooter3", "");
            String footerString4 = DbSQLite.GetSysParm("BillPrintFooter4", "");
            DbSQLite.GetSysParm("BillPrintFooter5", "");
            DbSQLite.GetSysParm("BillPrintFooter6", "");
            DbSQLite.GetSysParm("BillPrintFooter7", "");
            DbSQLite.GetSysParm("BillPrintFooter8", "");
            if (!footerString1.equalsIgnoreCase(""))
                PrintLeftString(footerString1);

            if (!footerString2.equalsIgnoreCase(""))
                PrintLeftString(footerString2);

            if (!footerString3.equalsIgnoreCase(""))
                PrintLeftString(footerString3);

            if (!footerString4.equalsIgnoreCase(""))
                PrintLeftString(footerString4);

            DbSQLite.GetSysParm("isneedN", "Y");
            // Feeds footLine newlines through SendEndLineText, which adds no newline of its own: 3
            // gives exactly "\n\n\n".
            SendEndLineText(GetStringWithChar("\n", footLine));
            PrintCut();
            // On the device model matched here, an extra cut is also requested from the
            // application's print manager in the background, after the command cut.
            if ("CPOS X5".equals(android.os.Build.MODEL)) {
                cutPaper();
            }

            return true;
        } catch (Exception e) {
            Log.v("PrintEnd失败！", e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prints a card-purchase receipt. It returns false with a message in sbRet only when init
     * fails; other failures are logged and return false with sbRet left untouched.
     */
    public boolean printCardBuy(List<CardItem> list, String memberCode, String payName, StringBuilder sbRet, boolean buyStyle) {
        try {
            bigFontCom = DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");
            InitBillParams();

            if (!InitPrinter()) {
                sbRet.append("打印失败！\n打印机初始化失败.");
                return false;
            }

            if (!PrintBillHead()) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
            }

            if (!printCardBuyContent(list, memberCode, payName, buyStyle)) {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
            }

            // SendLineText appends its own newline, so this feed is one line longer than the bill
            // feed.
            SendLineText(GetStringWithChar("\n", footLine));
            PrintCut();
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Prints one block per card item; it reads the operator, branch and client code parameters for
     * every item.
     */
    private boolean printCardBuyContent(List<CardItem> list, String memberCode, String payName, boolean buyStyle) {
        try {
            mAppcts = (ApplicationExt) mContext.getApplicationContext();
            for (CardItem cardItem : list) {
                // The transaction number is "TMC" plus the current time to the second, so items
                // printed within the same second get the same number.
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA);
                SendLineText("交易单号：TMC" + DateUtil.getLocalDateTime(sdf));
                SendLineText("会 员 号：" + memberCode);
                SendLineText("付款方式：" + payName);
                SendLineText("次卡项目：" + cardItem.CardName);

                // 次数
                double count = 0D;
                // When buyStyle is false the count stays 0, so the available count and the amount
                // print as zero, and the quantity line repeats the available-count text.
                if (buyStyle) {
                    count = Double.valueOf(cardItem.purCardNum);
                }
                // The available count is TotalNum times the purchased quantity: 10 uses × 2 cards
                // prints 20.0.
                String num = "可用次数：" + String.valueOf(Double.valueOf(cardItem.TotalNum) * count);
                SendLineText(num);

                if (buyStyle) {
                    num = "数    量：" + cardItem.purCardNum;
                }
                SendLineText(num);

                DecimalFormat d = new DecimalFormat("###0.00");
                double salePrice = cardItem.salePrice;
                SendLineText("单    价：" + ExtFunc.parseDouble(d.format(salePrice)));
                // The amount uses the two-decimal pattern: 12.5 × 2 prints "25.00".
                SendLineText("金    额：" + d.format(salePrice * count));
                SendLineText("收 银 员：" + DbSQLite.GetSysParm("OperatorCode", ""));
                SendLineText("门    店：" + DbSQLite.GetSysParm("BranchName", ""));
                SendLineText("机    号：" + DbSQLite.GetSysParm("ClientCode", ""));
                sdf = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA);
                SendLineText("打印时间：" + DateUtil.getLocalDateTime(sdf));
                SendLineText("  ");
            }
        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Splits content into chunks of bytesOfLine / 2 characters, treating each character as two
     * bytes. With 32 bytes and 20 characters, it prints characters 0–16 and then 16–20. A length
     * that is an exact multiple, such as 32 characters, adds a final empty line.
     */
    public void changePrintLineNum(String content) {
        int lineNo = (content.length() / (bytesOfLine / 2)) + 1;
        for (int i = 0; i < lineNo; i++) {
            String tmpstring = content;
            if (i == (lineNo - 1))
                tmpstring = content.substring(((bytesOfLine / 2) * i), content.length());
            else
                tmpstring = content.substring(((bytesOfLine / 2) * i), ((bytesOfLine / 2) * (i + 1)));
            PrintLeftString(tmpstring);
        }
    }

    /**
     * Sends the cut command when one is configured and always returns true, whatever SendCommand
     * reported.
     */
    protected boolean PrintCut() {
        if ((cutCom != null) && (!cutCom.equalsIgnoreCase(""))) {
            SendCommand(cutCom);
        }
        return true;
    }

    /**
     * Does nothing when the application holds no print manager. Otherwise it waits 200 ms on a new
     * thread and then submits a script containing only a cut, so the caller returns before the cut
     * happens; errors are ignored.
     */
    private void cutPaper() {
        if(ApplicationExt.iNewlandPrintManager == null){
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                PrinterScript newlandPrinterScript = new PrinterScript();


                newlandPrinterScript.addCutPaper(0);
                ApplicationExt.iNewlandPrintManager.print(newlandPrinterScript, new INewlandPrintCallback() {
                    @Override
                    public void onSuccess() {
                        //打印成功

                        Log.i("TAG", "printcut");
                    }

                    @Override
                    public void onError(final NewlandError iNewlandError) {
                        //打印失败
                    }
                });
            }
        }.start();
    }

    /**
     * Left-pads with half of the unused bytes: a 32-byte line and an 8-byte text give (32 - 8) / 2
     * = 12 spaces. An odd leftover byte is dropped, text wider than the line gets no padding, and
     * on an encoding error the text is returned unchanged.
     */
    private String makeAlignCenter(String strText) {
        StringBuilder strBuffer = new StringBuilder(strText);
        Integer iLeftTmpLen;

        try {
            iLeftTmpLen = bytesOfLine - strText.getBytes(encodingType).length;
            iLeftTmpLen = iLeftTmpLen / 2;
            while (iLeftTmpLen > 0) {
                strBuffer.insert(0, " ");
                iLeftTmpLen -= 1;
            }

        } catch (Exception e) {
            Log.v("makeAlignCenter", e.getMessage());
        }
        return strBuffer.toString();
    }

    /**
     * Pads on the left up to the full line width, so a 10-byte text on a 32-byte line gets 22
     * spaces.
     */
    private String makeAlignRight(String strText) {
        StringBuilder strBuffer = new StringBuilder(strText);
        try {
            Integer iLeftTmpLen = null;
            iLeftTmpLen = bytesOfLine - strText.getBytes(encodingType).length;

            while (iLeftTmpLen > 0) {
                strBuffer.insert(0, " ");
                iLeftTmpLen -= 1;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strBuffer.toString();
    }

    /**
     * Builds a three-column row: label padded to bytesOfInfo, payment name left-aligned in
     * bytesOfPayway, and amount right-aligned in bytesOfPay. On a 32-byte layout, a 4-byte label,
     * 6-byte name and "100.00" become 4+4, 6+6 and 6+6 bytes. Pieces wider than their column get
     * no padding and push the row wider.
     */
    private String makeFooter(String infold, String paywayold, String payamtold) {
        StringBuilder strBuffer = new StringBuilder("");

        try {
            String seatString;
            int iTmpLen = 0;

            iTmpLen = bytesOfInfo - infold.getBytes(encodingType).length;
            seatString = GetSpaceWithNum(iTmpLen);
            strBuffer.append(infold);
            strBuffer.append(seatString);

            if (bytesOfPayway > 0) {
                iTmpLen = bytesOfPayway - paywayold.getBytes(encodingType).length;
                seatString = GetSpaceWithNum(iTmpLen);
                strBuffer.append(paywayold);
                strBuffer.append(seatString);
            }

            if (bytesOfPay > 0) {
                iTmpLen = payamtold.getBytes(encodingType).length;
                seatString = GetSpaceWithNum(bytesOfPay - iTmpLen);
                strBuffer.append(seatString);
                strBuffer.append(payamtold);
            }
        } catch (Exception e) {
            Log.v("makefooter", e.getMessage());
        }
        return strBuffer.toString();
    }

    /**
     * Returns the longest prefix whose encoded length fits iMaxLen, dropping one character at a
     * time: 20 two-byte characters against 32 keep 16. When even one character is too wide, the
     * one-character prefix tried last is returned.
     */
    private String subMaxLenghtString(String text, int iMaxLen) throws UnsupportedEncodingException {
        String strRet = "";
        if (text.getBytes(encodingType).length <= iMaxLen)
            return text;

        int lengthOfText = text.length();
        while (lengthOfText > 0) {
            strRet = text.substring(0, lengthOfText);
            if (iMaxLen - strRet.getBytes(encodingType).length < 0) {
                lengthOfText--;
            } else {
                return strRet;
            }
        }

        return strRet;
    }

    /**
     * Builds an item row. The name is left-aligned in its column, cut to a fitting prefix when too
     * long; price, quantity and subtotal are right-aligned, and zero-width columns are skipped.
     * With a 14/0/8/10 layout, quantity "3" gets 7 leading spaces and "27.00" gets 5. On an
     * encoding error the partly built row is returned.
     */
    private String makeListItem(String itemNameold, String itemPriceold, String itemQuantityold, String itemSumold) {
        StringBuilder strBuffer = new StringBuilder("");

        try {
            int tmpLenght;
            String itemName = "";

            if (bytesOfName > 0) {
                tmpLenght = bytesOfName - itemNameold.getBytes(encodingType).length;
                if (tmpLenght < 0) {
                    int lengthOfText = itemNameold.length();
                    while (lengthOfText > 0) {
                        itemName = itemNameold.substring(0, lengthOfText);
                        if (bytesOfName - itemName.getBytes(encodingType).length < 0) {
                            lengthOfText--;
                        } else {
                            break;
                        }
                    }

                    tmpLenght = itemName.getBytes(encodingType).length;
                    strBuffer.append(itemName);
                    strBuffer.append(GetSpaceWithNum(bytesOfName - tmpLenght));
                } else {
                    strBuffer.append(itemNameold);
                    strBuffer.append(GetSpaceWithNum(tmpLenght));
                }
            }

            if (bytesOfPrice > 0) {
                tmpLenght = itemPriceold.getBytes(encodingType).length;
                strBuffer.append(GetSpaceWithNum(bytesOfPrice - tmpLenght));
                strBuffer.append(itemPriceold);
            }

            if (bytesOfNum > 0) {
                tmpLenght = itemQuantityold.getBytes(encodingType).length;
                strBuffer.append(GetSpaceWithNum(bytesOfNum - tmpLenght));
                strBuffer.append(itemQuantityold);
            }

            if (bytesOfSubtotal > 0) {
                tmpLenght = itemSumold.getBytes(encodingType).length;
                strBuffer.append(GetSpaceWithNum(bytesOfSubtotal - tmpLenght));
                strBuffer.append(itemSumold);
            }
        } catch (Exception e) {
            Log.v("makelistitem", "转码失败");
            e.printStackTrace();
        }

        return strBuffer.toString();
    }

    /**
     * Repeats theStr sLen times; zero or a negative count yields an empty string.
     */
    private String GetStringWithChar(String theStr, int sLen) {
        StringBuilder strTmp = new StringBuilder("");
        while (sLen > 0) {
            strTmp.append(theStr);
            sLen--;
        }
        return strTmp.toString();
    }

    /**
     * Negative sizes yield no spaces, and sizes above bytesOfLine are capped at it.
     */
    private String GetSpaceWithNum(int iSize) {
        StringBuilder rString = new StringBuilder("");
        if (iSize > bytesOfLine)
            iSize = bytesOfLine;

        while (iSize > 0) {
            rString.append(" ");
            iSize -= 1;
        }
        return rString.toString();
    }

    /**
     * Formats with two decimals and no grouping. With isCut, trailing zeros are trimmed: 3.00
     * gives "3", 2.50 gives "2.5", and 2.25 stays "2.25".
     */
    private String GetNumberString(double theFloat, boolean isCut) {
        String temsString = "";
        DecimalFormat decimalFormat = new DecimalFormat("###0.00");
        temsString = decimalFormat.format(theFloat);
        if (isCut) // 去掉0
        {
            if (temsString.endsWith(".00")) {
                decimalFormat.applyPattern("###0");
            } else {
                if (temsString.endsWith("0"))
                    decimalFormat.applyPattern("###0.0");
                else
                    decimalFormat.applyPattern("###0.00");
            }
        }
        temsString = decimalFormat.format(theFloat);
        return temsString;
    }

    /**
     * Centers each header in its column with (width - length) / 2 spaces on both sides, then adds
     * one space when the running length falls short of the running column total. An 8-byte column
     * with a 3-byte header gives 2+3+2 = 7 bytes plus 1 space. Returns null if encoding fails.
     */
    private String makeListHead(String itemNameold, String itemPriceold, String itemQuantityold,
                                String itemSumold) {
        try {
            StringBuilder strBuffer = new StringBuilder("");

            if (bytesOfName > 0) {
                int iLen = itemNameold.getBytes(encodingType).length;
                int spaceLen = (bytesOfName - iLen) / 2;
                strBuffer.append(GetSpaceWithNum(spaceLen));
                strBuffer.append(itemNameold);
                strBuffer.append(GetSpaceWithNum(spaceLen));
                if ((bytesOfName > strBuffer.toString().getBytes(encodingType).length))
                    strBuffer.append(" ");
            }

            if (bytesOfPrice > 0) {
                int iLen = itemPriceold.getBytes(encodingType).length;
                int spaceLen = (bytesOfPrice - iLen) / 2;
                strBuffer.append(GetSpaceWithNum(spaceLen));
                strBuffer.append(itemPriceold);
                strBuffer.append(GetSpaceWithNum(spaceLen));
                if ((bytesOfName + bytesOfPrice) > strBuffer.toString().getBytes(encodingType).length)
                    strBuffer.append(" ");
            }

            if (bytesOfNum > 0) {
                int iLen = itemQuantityold.getBytes(encodingType).length;
                int spaceLen = (bytesOfNum - iLen) / 2;
                strBuffer.append(GetSpaceWithNum(spaceLen));
                strBuffer.append(itemQuantityold);
                strBuffer.append(GetSpaceWithNum(spaceLen));
                if ((bytesOfName + bytesOfNum + bytesOfPrice) > strBuffer.toString().getBytes(encodingType).length)
                    strBuffer.append(" ");
            }

            if (bytesOfSubtotal > 0) {
                int iLen = itemSumold.getBytes(encodingType).length;
                int spaceLen = (bytesOfSubtotal - iLen) / 2;
                strBuffer.append(GetSpaceWithNum(spaceLen));
                strBuffer.append(itemSumold);
                strBuffer.append(GetSpaceWithNum(spaceLen));
                if ((bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal) > strBuffer.toString()
                        .getBytes(encodingType).length)
                    strBuffer.append(" ");
            }

            return strBuffer.toString();
        } catch (Exception e) {
            Log.v("makeListHead", "编码转换失败");
        }

        return null;
    }

    /**
     * Same as SendLineText but without the appended newline, so a feed string of only newlines
     * advances exactly that many lines.
     */
    private boolean SendEndLineText(String strText) {
        Log.d("打印发送内容:", strText);
        DbSQLite.GetSysParm("isneedN", "Y");
        if (isPreview) {
            printPreview.append(strText);
            return true;
        }

        try {
            byte[] sendData = strText.getBytes(encodingType);
            // An empty or "d" text command sends bare bytes. A value such as "1,2,d,3,4" splits
            // into "1,2" and "3,4", sent as commands before and after the text. Any split that
            // does not give exactly two parts also sends the text bare.
            if ((outTextCom.length() == 0)
                    || outTextCom.equalsIgnoreCase("d")) {
                SendData(sendData);
            } else {
                //将send调用分为两块，一块是正常的指令，一块是文本类型
                String[] ts = outTextCom.split(",d,");
                if (ts.length == 2) {
                    SendCommand(ts[0]);
                    SendData(sendData);
                    SendCommand(ts[1]);
                } else {
                    SendData(sendData);
                }
            }

        } catch (Exception e) {
            Log.v("发送文本指令失败原因", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Sends one line of text. It returns false only on an encoding or send exception, and most
     * callers ignore the result.
     */
    private boolean SendLineText(String strText) {
        Log.d("打印发送内容:", strText);
        DbSQLite.GetSysParm("isneedN", "Y");
        if (isPreview) {
            printPreview.append(strText);
            return true;
        }

        try {

            // The newline is added after the preview check, so previewed lines carry no line
            // break.
            strText += "\n";
            byte[] sendData = strText.getBytes(encodingType);
            if ((outTextCom.length() == 0)
                    || outTextCom.equalsIgnoreCase("d")) {
                SendData(sendData);
            } else {
                //将send调用分为两块，一块是正常的指令，一块是文本类型
                String[] ts = outTextCom.split(",d,");
                if (ts.length == 2) {
                    SendCommand(ts[0]);
                    SendData(sendData);
                    SendCommand(ts[1]);
                } else {
                    SendData(sendData);
                }
            }

        } catch (Exception e) {
            Log.v("发送文本指令失败原因", e.getMessage());
            return false;
        }

        return true;
    }

    protected boolean InitPrinter() {
        // Succeeds without sending anything when the init command is empty.
        return SendCommand(initCom);
    }

    /**
     * Turns "a,b,c" into one byte per field; values above 127 wrap through the byte cast, for
     * example 200 becomes -56 with the same bit pattern. Returns false only when parsing or
     * sending throws.
     */
    private boolean SendCommand(String cmdStr) {
        if (cmdStr.length() == 0)
            return true;

        try {
            String[] cmdStrArray = ExtFunc.RecvSplit(cmdStr, ",");
            byte[] sendcmd = new byte[cmdStrArray.length];
            for (int i = 0; i < cmdStrArray.length; i++) {
                sendcmd[i] = (byte) ExtFunc.ParseInt(cmdStrArray[i]);
            }

            Log.v("发送指令", cmdStr);
            SendData(sendcmd);
        } catch (Exception e) {
            Log.v("发送指令失败", "发送打印指令失败");
            return false;
        }
        return true;
    }

    /**
     * Puts txtLeft at the start and txtRight at the end: a 32-byte line with 10 and 8 bytes gets
     * 14 spaces between them. When the two together fill or exceed the line, txtRight moves to the
     * next line unpadded.
     */
    private String makeAlignSideLeft(String txtLeft, String txtRight) {
        StringBuilder strBuffer = new StringBuilder("");
        try {
            Integer iLeftTmpLen = null;
            iLeftTmpLen = bytesOfLine - txtLeft.getBytes(encodingType).length;
            iLeftTmpLen = iLeftTmpLen - txtRight.getBytes(encodingType).length;

            if (iLeftTmpLen > 0)
                strBuffer.append(txtRight);
            else
                strBuffer.append("\n" + txtRight);

            while (iLeftTmpLen > 0) {
                strBuffer.insert(0, " ");
                iLeftTmpLen -= 1;
            }

            strBuffer.insert(0, txtLeft);
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", e.getMessage());
        }

        return strBuffer.toString();
    }

    /**
     * Builds a separator of exactly bytesOfLine dashes.
     */
    private String makeListLine() {
        StringBuilder strBuffer = new StringBuilder("");
        Integer iLeftTmpLen = bytesOfLine;
        while (iLeftTmpLen > 0) {
            strBuffer.insert(0, "-");
            iLeftTmpLen -= 1;
        }
        return strBuffer.toString();
    }

    /**
     * Prints each string as its own line after init, then feeds and cuts. It does not reload the
     * layout, so the feed length comes from the constructor default or the last bill printed, and
     * sbRet is only written on init failure.
     */
    public boolean PrintReport(ArrayList<String> reportArray, StringBuilder sbRet) {
        try {
            if (!InitPrinter()) {
                sbRet.append("打印失败！\n打印机初始化失败.");
                return false;
            }

            for (String str : reportArray) {
                PrintLeftString(str);
            }

            SendLineText(GetStringWithChar("\n", footLine));
            PrintCut();
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Prints the title between the parts of the head command before and after ",d,". In
     * double-width mode, each byte counts as two columns, so an 8-byte title on a 32-byte line
     * gets (32 - 16) / 2 = 8 spaces. A head command without that marker prints a plain centered
     * line.
     */
    private boolean PrintTitle(String title) {
        SissLog.Log("打印标题---> " + title);

        String[] tmps = ExtFunc.RecvSplit(bigFontCom, ",d,");

        if ((tmps.length >= 2)) {
            if (isDoubleWidth) {
                StringBuilder strTmp = new StringBuilder(title);
                Integer iLeftTmpLen = null;
                try {
                    iLeftTmpLen = bytesOfLine - (title.getBytes(encodingType).length * 2);
                    iLeftTmpLen = iLeftTmpLen / 2;
                    while (iLeftTmpLen > 0) {
                        strTmp.insert(0, " ");
                        iLeftTmpLen -= 1;
                    }
                } catch (Exception e) {
                    Log.v("PrintTitle", e.getMessage());
                }

                SendCommand(tmps[0]);
                SissLog.Log(tmps[0] + " === " + tmps[1] + " --- 打印标题--->2222 " + strTmp.toString());
                SendLineText(strTmp.toString());
                SendCommand(tmps[1]);
            } else {
                SendCommand(tmps[0]);
                SendLineText(makeAlignCenter(title));
                SendCommand(tmps[1]);
            }
        } else {
            SendLineText(makeAlignCenter(title));
        }
        return true;
    }

    private boolean PrintCenterString(String theText) {
        SendLineText(makeAlignCenter(theText));
        return true;
    }

    /**
     * Sends the text without padding or wrapping, so lines wider than bytesOfLine are left to the
     * printer.
     */
    private boolean PrintLeftString(String theText) {
        SendLineText(theText);
        return true;
    }

    /**
     * Replaces every character except the first and last with '*'; strings of two characters or
     * fewer come back unchanged.
     */
    public String getHide(String checkCode) {
        StringBuilder hiddenCode = new StringBuilder(checkCode);
        for (int i = 1; i < (checkCode.length() - 1); i++) {
            hiddenCode.setCharAt(i, '*');
        }
        checkCode = hiddenCode.toString();
        return checkCode;
    }

    /**
     * Prints a recharge slip: layout reload, init, head and content, throwing at the first failed
     * stage. It opens no drawer and prints one copy whatever printCount says.
     */
    public void PrintRechargeBill(String paytype, MemberInfo memberinfo, String recharge,
                                  String peymoney) throws Exception {
        bigFontCom = DbSQLite.GetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");
        Constant.isForFree = false;
        InitBillParams();

        if (!InitPrinter()) {
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed1));
        }

        if (!PrintBillHead()) {
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
        }

        if (!PrintRechargeBillContent(paytype, memberinfo, recharge, peymoney)) {
            throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
        }
    }

    /**
     * Maps the payment type code to a label, with unknown codes giving an empty label, and prints
     * member code, type, recharge, paid amount, balance, operator, branch, client and time. It
     * then feeds and cuts; exceptions are not caught here and propagate to PrintRechargeBill's
     * caller.
     */
    private boolean PrintRechargeBillContent(String strpaytype, MemberInfo memberinfo,
                                             String rechargeamount, String peymoney) {
        mAppcts = (ApplicationExt) mContext.getApplicationContext();
        String rechargeType = strpaytype;
        String paytypeString = rechargeType.equals("7") ? "微信"
                : rechargeType.equals("4") ? "支付宝"
                : rechargeType.equals("2") ? "银行卡" : rechargeType.equals("1") ? "现金"
                : rechargeType.equals("5") ? "收银通" : "";
        String info = String.format("%s%s", mContext.getString(R.string.membercode),
                memberinfo.Code);
        String info1 = String.format("%s%s", mContext.getString(R.string.paytype), paytypeString);
        String info2 = String.format("%s%s", mContext.getString(R.string.rechargeM),
                rechargeamount);
        String info3 = String.format("%s%s", mContext.getString(R.string.payM), peymoney);
        String info4 = String.format("%s%s", mContext.getString(R.string.rechargeS),
                mAppcts.OperatorCode);
        double vamout = 0;
        // The member's remaining amount is parsed and rounded to two places before printing.
        vamout = ExtFunc.round(ExtFunc.parseDouble(memberinfo.RemainAmt), 2);
        String info5 = String.format("%s%s", mContext.getString(R.string.valueM), vamout);
        String getBranchName = DbSQLite.GetSysParm("BranchName", "");
        String info6 = String.format("%s%s", mContext.getString(R.string.branch),
                getBranchName);
        String getClientCode = DbSQLite.GetSysParm("ClientCode", "");
        String info7 = String.format("%s%s", mContext.getString(R.string.mnum), getClientCode);
        // No locale is given, so the time text follows the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = DateUtil.getLocalDateTime(sdf);
        String info8 = String.format("%s%s", mContext.getString(R.string.ptime), time);
        SendLineText(info);
        SendLineText(info1);
        SendLineText(info2);
        SendLineText(info3);
        // The balance line is printed before the operator line, so the output order differs from
        // the numbering of the info variables.
        SendLineText(info5);
        SendLineText(info4);
        SendLineText(info6);
        SendLineText(info7);
        SendLineText(info8);
        SendLineText(GetStringWithChar("\n", footLine));

        PrintCut();

        return true;
    }


    /**
     * Subclass transport for every byte sent, both command bytes from SendCommand and encoded text
     * from the line senders; it returns nothing, so only an exception signals a failure.
     */
    protected abstract void SendData(byte[] sendBuf);

    protected abstract boolean ConnectPrinter();

    protected abstract void ClosePrinter();
}

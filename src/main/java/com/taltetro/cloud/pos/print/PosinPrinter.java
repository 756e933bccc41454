/*
 * Formats and prints sales receipts, timed-card purchase slips, member recharge slips and plain
 * text reports on a printer obtained through the device SDK. The constructor sets up the SDK,
 * creates the printer and loads layout widths and content switches from system parameters through
 * DbSQLite, and the print paths then read those fields. A sales receipt runs PrintBillHead,
 * PrintBillContent and PrintBillEnd in that order, and each of them reports failure by returning
 * false. The layout helpers measure text by its GB2312 byte count, so a two-byte Chinese character
 * takes two columns. PrintBill, PrintRechargeBill and a successful printCardBuy or PrintReport
 * close the printer and set the field to null, so after a completed job this instance cannot print
 * again.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quarovel.device.SDK;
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PosinPrinter {

	private Context mContext;
	private ApplicationExt mAppcts;

	private static String TAG = "PosinPrinter";
	/**
	 * Created in the constructor and left null if SDK setup failed. Each finished print job closes
	 * it and sets it back to null, after which print calls on this instance fail.
	 */
	public com.quarovel.device.Printer printer = null;
	/**
	 * Number of copies PrintBill prints. Its loop counts this field down, so a value of 2 prints
	 * two complete receipts.
	 */
	private int printCount = 1;		//打印小票张数
	/**
	 * Amount due shown in the receipt totals. PrintBillContent prints it but does not compute it,
	 * so the caller must set it before PrintBill.
	 */
	public double needAmount = 0;
	/**
	 * Read in PrintBillEnd to decide whether change from a non-cash payment is printed.
	 * PrintBillEnd itself only sets it to false.
	 */
	public boolean flagSaveChangeAmtData = false;	//是否保存过找零数据
	/**
	 * When true, PrintBillContent prints a reprint banner. PrintBillEnd then leaves out the
	 * balance line, the remaining-score lines and the used and gained score lines of normal bills;
	 * the gained-score line of return bills still prints.
	 */
	public boolean showPrintAgainText = false;	//是否显示 ---补打印---
	private boolean bIsPrintSmallChange = false;
	/**
	 * Number of blank lines fed after the footers, read from the PrintFootLine parameter.
	 */
	private int footLine = 0;
	private boolean bPrintItemCode = false;
	private boolean bPrintOriginalPrice = false;
	private boolean bIsPrintSumDiscount = false;	//是否打印整单优惠
	private boolean bPrintVipInfo = false;
	private boolean bPrintAssisInfo = false;

	/**
	 * Printable width counted in encoded bytes, not characters, and every padding helper measures
	 * against it. It ends as 32 in compressed mode and 40 otherwise.
	 */
	private int bytesOfLine = 0;	//每行字符数
	/**
	 * Charset used for all width measurement. In it an ASCII character counts as one byte and a
	 * Chinese character as two.
	 */
	private String encodingType = "GB2312";
	/**
	 * Column widths for item rows, where a width of 0 drops that column. In normal mode name,
	 * number, price and subtotal add up to the line width: 18+6+8+8 or 22+8+0+10, both 40.
	 */
	private int bytesOfName = 0;
	private int bytesOfPrice = 0;
	private int bytesOfNum = 0;
	private int bytesOfSubtotal = 0;
	/**
	 * Column widths used by makeFormHead and makeFormItem, set only in normal mode. The project
	 * column takes what count and total leave: 40-12-16 = 12.
	 */
	private int bytesOfProject=0;
	private int bytesOfInfo=0;
	private int bytesOfCount=0;
	private int bytesOfTotal=0;

	public String BillNo;		//小票打印的单号
	public String OperatorCode = "";
	public String OperDate = "";
	public String MemberCode = "";
	/**
	 * Widths of the payment-way and amount columns used by makeFooter and makeLeftFooter.
	 */
	private int bytesOfPayway = 0;
	private int bytesOfPay = 0;
	protected int PrintDelay = 0;
	private boolean isDoubleWidth = false;
	public boolean bRePrint = false;

	/**
	 * CMD_CUT is written after most printed lines to end them. CMD_BiG and CMD_SMALL bracket the
	 * title in PrintBillHead.
	 */
	final byte[] CMD_CUT = {0xA};
	final byte[] CMD_BiG = {0x1D, 0x21, 0x01};
	final byte[] CMD_SMALL = {0x1D, 0x21, 0x00};

	public PosinPrinter(Context context){
		mContext=context;
		mAppcts = (ApplicationExt)context.getApplicationContext();
		// SDK.init must run before Printer.newInstance. Any Throwable, including a malformed
		// parameter in InitBillParams, is caught and leaves printer null, so later print calls
		// fail on the null printer.
		try {
			if (printer == null) {
				SDK.init(mAppcts);
				printer = com.quarovel.device.Printer.newInstance();
				InitBillParams();
			} else {
				printer.close();
				printer = null;
			}

		} catch (Throwable e) {
			printer = null;
			Log.v(TAG, e.getMessage());
		}
	}
	
	//初始化打印参数
	private void InitBillParams(){ 	//初始化打印参数

		// A width of 32 selects the compressed layout. Any other value, for example 48, falls into
		// the normal branch, which forces the width to 40.
		bytesOfLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("xp_prt_len", "32"));

		// xp_param and xp_param1 are read as positional flags: character 0 and character 1 each
		// switch one option on when they equal "1". Each string needs at least two characters,
		// otherwise substring throws.
		String xpParam = DbSQLite.GetSysParm("xp_param", "00");
		String xpParam1 = DbSQLite.GetSysParm("xp_param1", "00");
		String PrintPrice = DbSQLite.GetSysParm("PrintPrice", "0");
		if (bytesOfLine == 32) {	//压缩模式
			
			if ("1".equals(PrintPrice)) {	//需要打印价格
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
			
			bytesOfInfo = 8;		//除水电费外其他金额
			bytesOfPayway = 12;		//支付方式
			bytesOfPay = 12;		//实收+找零
			bytesOfName = 8;

		}else{						//普通模式

			if ("1".equals(PrintPrice)) {	//需要打印价格
				bytesOfName = 18;		//商品名称
				bytesOfNum = 6;			//数量
				bytesOfPrice = 8;		//单价
				bytesOfSubtotal = 8;	//小计
			} else {
				bytesOfName = 22;
				bytesOfNum = 8;
				bytesOfPrice = 0;
				bytesOfSubtotal = 10;
			}
			
			bytesOfLine = 40;
			bytesOfInfo = 10;		//除水电费外其他金额
			bytesOfPayway = 20;		//支付方式
			bytesOfPay = 10;			//实收
			printCount = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintNoteCount","1"));

			footLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintFootLine", "0"));
			bytesOfCount=12;
			bytesOfTotal=16;
			bytesOfProject=bytesOfLine-bytesOfCount-bytesOfTotal;

		}

		if (xpParam.substring(0,1).equalsIgnoreCase("1")) bPrintItemCode = true;
		if (xpParam.substring(1,1+1).equalsIgnoreCase("1")) bPrintOriginalPrice = true;
		if (xpParam1.substring(0,1).equalsIgnoreCase("1")) bPrintVipInfo = true;
		if (xpParam1.substring(1,1+1).equalsIgnoreCase("1")) bPrintAssisInfo = true;

		PrintDelay = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintDelay", "1"));
		// These parameters are compared with equalsIgnoreCase("Y"), so y or Y turns the option on.
		// Any other value, including the default N, leaves it off.
		isDoubleWidth = DbSQLite.GetSysParm("PrintHeadDblWidth", "N").equalsIgnoreCase("Y");
		footLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintFootLine", "0"));
		ExtFunc.d("", String.format("PrintFootLine:%d", footLine));
		printCount = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintNoteCount","1"));
		bIsPrintSumDiscount = DbSQLite.GetSysParm("IsPrintSumDiscount", "N").equalsIgnoreCase("Y");

	}

	/**
	 * 打印对账单
	 * */
	public void PrintBill(BillInfo billInfo, ArrayList<SaleFlow> listSaleFlow, ArrayList<PayFlow> listPayFlow) throws Exception {

		if((listSaleFlow.size()==0 ) && (listPayFlow.size()==0)){
		}
		// Each pass prints head, content and end of one copy. A false from any section stops the
		// job with an Exception carrying that section's localized message.
		while (printCount-- > 0) {
			if(!PrintBillHead()){
				throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
			}
			if(!PrintBillContent(billInfo,listSaleFlow,listPayFlow)){
				throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
			}
			if(!PrintBillEnd(billInfo,listPayFlow)){
				throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
			}
		}
		// Closing and clearing the printer ends this instance's use, so the next receipt needs a
		// new PosinPrinter.
		printer.close();
		printer=null;
	}

	/**
	 * 打印对账单头
	 * */
	protected boolean PrintBillHead(){

		// Any exception, such as a printer I/O error, is logged and turned into false, which
		// PrintBill converts into an Exception.
		try {
			String BillPrintTitle = DbSQLite.GetSysParm("BillPrintTitle", "");
			String BillPrintBranch=DbSQLite.GetSysParm("BillPrintBranch", "");
			printer.print(String.format("\n"));
			// An empty BillPrintTitle or BillPrintBranch parameter skips that line. The title is
			// written between CMD_BiG and CMD_SMALL, so only the title is affected by those
			// sequences.
			if (BillPrintTitle.length() != 0) {
				printer.write(CMD_BiG);
				printer.print(makeAlignCenter(BillPrintTitle));
				printer.write(CMD_SMALL);
				printer.print(String.format(""));
				printer.write(CMD_CUT);
			}
			if(BillPrintBranch.length() != 0) {
				PrintCenterString(BillPrintBranch);
			}
			printer.print(String.format(""));
			printer.write(CMD_CUT);

			return true;
		}catch (Exception ex){
			Log.v("PrintHead失败！原因：" , ex.getMessage());
			return false;
		}
	}

	/**
	 * 打印对账单内容
	 * */
	protected boolean PrintBillContent(BillInfo billInfo, ArrayList<SaleFlow> listSaleFlow, ArrayList<PayFlow> listPayFlow){

		try {
			if (showPrintAgainText) {
				String BillAgainFlagStr = mContext.getString(R.string.PrinterBaseBillAgainFlag);
				printer.print(makeAlignCenter(BillAgainFlagStr));
				printer.write(CMD_CUT);
			}
			String billNo = mContext.getString(R.string.FetchBillNoValue) + ":" + billInfo.BillNo;
			printer.print(billNo);
			printer.write(CMD_CUT);

			// Keeps at most the first 16 characters of OperDate; shorter values print unchanged.
			String billDate=billInfo.OperDate.length()>16?billInfo.OperDate.substring(0,16):billInfo.OperDate;
			String operator = mContext.getString(R.string.rpOperator) + billInfo.OperatorCode;
			printer.print(operator);
			printer.write(CMD_CUT);
			String billTime = mContext.getString(R.string.billtime) + billDate;
			 printer.print(billTime);
			 printer.write(CMD_CUT);

			// The salesperson line needs the assistant flag from xp_param1 and a non-empty
			// SalemanCode, but it prints SalemanName.
			if (bPrintAssisInfo && billInfo.SalemanCode != null && !"".equals(billInfo.SalemanCode))
			{
				String saleman = mContext.getString(R.string.SaleManDialogEdinputViewLabel) + billInfo.SalemanName;
                printer.print(saleman);
				 printer.write(CMD_CUT);
			}

			printer.print(makeListLine());
			String colItem = mContext.getString(R.string.PrinterBaseBillColumnItem);
			String colPrice = mContext.getString(R.string.PrinterBaseBillColumnPrice);
			String colQnty = mContext.getString(R.string.PrinterBaseBillColumnQnty);
			String colSub = mContext.getString(R.string.PrinterBaseBillColumnSub);
			printer.print(makeListHead(colItem, colPrice, colQnty, colSub));
			printer.print(makeListLine());

			boolean isPrintItemShortName = DbSQLite.GetSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
			double totalQty = 0;
			double totalDiscount = 0;
			// totalQty sums every quantity. totalDiscount only counts items with a positive
			// OriginalPrice: quantity 2 at original 5.00 sold for 8.00 adds 2.00, and a negative
			// difference lowers the total.
			for (SaleFlow saleFlow : listSaleFlow) {
				totalQty += saleFlow.SaleQty;
				if (saleFlow.OriginalPrice > 0) {
					totalDiscount += saleFlow.SaleQty*saleFlow.OriginalPrice - saleFlow.SaleMoney;
				}
				String qnty = GetNumberString(saleFlow.SaleQty,true);
				String prc = GetNumberString(saleFlow.SalePrice,false);
				String subTotal = GetNumberString(saleFlow.SaleMoney,false);
				// With IsPrintItemShortName on, the short name from the database is used, and an
				// empty short name falls back to ItemName. The item code prefix is added after
				// that choice.
				String printItemName = isPrintItemShortName ? DbSQLite.getItemShortName(saleFlow.ItemId) : saleFlow.ItemName;
				if (printItemName.isEmpty()) printItemName = saleFlow.ItemName;
				if (bPrintItemCode) printItemName = saleFlow.ItemCode + " " + printItemName;
				// Widths are compared in GB2312 bytes. With bytesOfName 18, a name of ten Chinese
				// characters is 20 bytes, so the name gets its own line, cut to bytesOfLine bytes,
				// and the numbers follow on a row with a blank name column. An encoding failure
				// ends the method with false.
				if (bytesOfName >= printItemName.getBytes(encodingType).length) {
					String funLine = makeListItem(printItemName, prc, qnty, subTotal);
					printer.print(funLine);
					printer.write(CMD_CUT);
				} else {
					String name = subMaxLenghtString(printItemName, bytesOfLine);
					printer.print(name);
					printer.write(CMD_CUT);

					String funLine = makeListItem("", prc, qnty, subTotal);
					printer.print(funLine);
					printer.write(CMD_CUT);
				}

				// The original-price line prints only when the option is on, the original price is
				// positive and it differs from the selling price by exact double comparison.
				if (bPrintOriginalPrice && saleFlow.SalePrice != saleFlow.OriginalPrice && saleFlow.OriginalPrice > 0) {
					String lblOrgPrice = mContext.getString(R.string.PrinterBaseBillOrgPrice);
					String strorgPrice = String.format("%s%.2f", lblOrgPrice, saleFlow.OriginalPrice);		//原价
					String funLine = makeAlignRight(strorgPrice);
					printer.print(funLine);
				}

			}

			printer.print(makeListLine());

			double smallChgAmt = 0;	//零头
			// Only the first small-change payment counts. Its PayAmt, which may be negative,
			// decides which of the two summary layouts below is used.
			for (PayFlow payFlow: listPayFlow) {
				if (payFlow.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
					smallChgAmt = payFlow.PayAmt;
					break;
				}
			}
			
			String lblAmount = mContext.getString(R.string.PrinterBaseBillAmount);
			// Without an oddment, the optional discount line prints first, then quantity and the
			// caller-set needAmount share one line. Return bills get a leading minus on the
			// amount.
			if (smallChgAmt == 0) {
				if (bIsPrintSumDiscount && totalDiscount > 0) {
					String lblDiscount = mContext.getString(R.string.PrinterBaseBillDiscount);
					String txt4 = GetNumberString(totalDiscount,false);	//优惠金额
					String funLine = makeAlignSideLeft(lblDiscount,txt4);
					printer.print(funLine);
				}

				String txt2 = GetNumberString(totalQty,true);		//合计数量
				String txt3 = GetNumberString(needAmount,false);	//应收金额

				if (billInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
					txt3 = "-" + txt3;
				}
				String lblTotalQty = mContext.getString(R.string.PrinterBaseBillTotalQty);
				String strTotal1 = String.format("%s%s", lblTotalQty, txt2);
				String strTotal2 = String.format("%s%s", lblAmount, txt3);
				String funLine = makeAlignSideLeft(strTotal1, strTotal2);
				printer.print(funLine);
				printer.write(CMD_CUT);

			} else {
				String txt2 = GetNumberString(totalQty,true);
				// With an oddment, the totals line uses the magnitude of the bill's SaleMoney,
				// signed only by the sale way, and the amount due follows on further lines.
				String txt3 = GetNumberString(Math.abs(billInfo.SaleMoney),false);
				if (billInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
					txt3 = "-" + txt3;
				}
				String lblTotalQty = mContext.getString(R.string.PrinterBaseBillTotalQty);
				String lblTotalAmount = mContext.getString(R.string.PrinterBaseBillTotalAmt);
				String funLine = makeAlignSideLeft(lblTotalQty + txt2, lblTotalAmount + txt3);
				printer.print(funLine);
				printer.write(CMD_CUT);

				String strShouldPay = GetNumberString(needAmount,false);
				if (billInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
					strShouldPay = "-" + strShouldPay;
				}

				// The two flags decide which of discount, oddment and amount due share a line.
				// makeAlignSideLeft pushes the second part to the line end, or onto a new line
				// when both parts do not fit.
				if (bIsPrintSmallChange) {
					String lblOddment = mContext.getString(R.string.PrinterBaseBillOddment);
					// The sign is added by hand after formatting the absolute value, so -0.5
					// prints as -0.50.
					String strOddment = (smallChgAmt < 0 ? "-" : "") + GetNumberString(Math.abs(smallChgAmt), false);
					if (bIsPrintSumDiscount && totalDiscount > 0) {
						String lblDiscount = mContext.getString(R.string.PrinterBaseBillDiscount);
						String strDiscount = GetNumberString(totalDiscount, false);
						funLine =  makeAlignSideLeft(lblDiscount + strDiscount, lblOddment + strOddment);
						printer.print(funLine);
						funLine = makeAlignSideLeft(lblAmount, strShouldPay);
						printer.print(funLine);
					} else {
						funLine = makeAlignSideLeft(lblOddment + strOddment, lblAmount + strShouldPay);
						printer.print(funLine);
					}
				} else {
					if (bIsPrintSumDiscount && totalDiscount > 0) {
						String lblDiscount = mContext.getString(R.string.PrinterBaseBillDiscount);
						String strDiscount = GetNumberString(totalDiscount, false);
						funLine = makeAlignSideLeft(lblDiscount + strDiscount, lblAmount + strShouldPay);
						printer.print(funLine);
					} else {
						funLine = makeAlignSideLeft(lblAmount, strShouldPay);
						printer.print(funLine);
					}
				}
			}
		}catch (Exception ex){
			Log.v("PrintConten失败！" , ex.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * 打印对账单尾部
	 * */
	protected boolean PrintBillEnd(BillInfo billInfo, ArrayList<PayFlow> listPayFlow){

		try {
			PayFlow zeroPayFlow = null;
			// Walks the pay flows by index. Small-change flows are skipped because
			// PrintBillContent already used them.
			for (int j=0; j<listPayFlow.size(); j++) {
				PayFlow payFlow = listPayFlow.get(j);

				if (payFlow.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue()))
					continue;

				// A flow counts as change when it has PaymentId 3 with code CAS, or PaymentId 1
				// with a negative amount. On sale bills such flows print as a change line with the
				// absolute amount; on return bills they print like ordinary payments.
				Boolean cashFlag = (payFlow.PaymentId == 3 && payFlow.PaymentCode.equalsIgnoreCase("CAS")) || (payFlow.PaymentId==1 && payFlow.PayAmt < 0);
				if( (billInfo.SaleWay != PosEnumSellWay.RETURN)
						&& cashFlag) {
					String lanChangeReturn = mContext.getString(R.string.PrinterBaseBillChangeReturn);	//找零:
					String payamt = GetNumberString(Math.abs(payFlow.PayAmt), false);
					String funLine = makeFooter(lanChangeReturn, payFlow.PaymentName, payamt );
					printer.print(funLine);
					printer.write(CMD_CUT);

					flagSaveChangeAmtData = false;
				}
				else {
					// The printed amount is tendered plus change, so PayAmt 95 with ChgAmount 5
					// shows 100.00. The payment label goes only on the row for index 0, so when
					// the first flow was skipped or printed as change, no row carries the label.
					String payamt = GetNumberString(payFlow.PayAmt+payFlow.ChgAmount,false);
					String footerStr = "";
					if (j == 0) {
						String lblPayName = mContext.getString(R.string.PrinterBaseBillPaymentName);
						footerStr = makeLeftFooter(lblPayName,payFlow.PaymentName);	//结算方式
						String funLine = makeAlignSideLeft(footerStr, payamt);
						printer.print(funLine);
					} else {
						footerStr = makeLeftFooter("",payFlow.PaymentName);
						String funLine = makeAlignSideLeft(footerStr, payamt);
						printer.print(funLine);
					}

					// Keeps the last ordinary flow that has positive change. Its change is printed
					// once after the loop.
					if (!flagSaveChangeAmtData &&payFlow.ChgAmount > 0) {
						zeroPayFlow = payFlow;
					}
				}
			}

			if(!flagSaveChangeAmtData && zeroPayFlow!=null && zeroPayFlow.ChgAmount > 0){
				String lanChangeReturn = mContext.getString(R.string.PrinterBaseBillChangeReturn);
				// The change line is named after the Cash payment record; an empty name is used if
				// no record is found.
				Payment payment = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
				String cashName = payment == null ? "" : payment.Name;
				String payamt = GetNumberString(zeroPayFlow.ChgAmount,false);
				String footerStr = makeFooter(lanChangeReturn,cashName,payamt);
				printer.print(footerStr);
				printer.write(CMD_CUT);
			}

			DbSQLite.GetSysParm("vipName", "");
			DbSQLite.GetSysParm("VipCode", "");
			DbSQLite.GetSysParm("tvPayScore", "0");

			// The literal text "null" counts as no member name. billInfo.MemberInfo must not be
			// null, otherwise the catch below fails the whole end section.
			if (bPrintVipInfo && billInfo.MemberInfo.MemberName != null && !"".equals(billInfo.MemberInfo.MemberName) && !"null".equals(billInfo.MemberInfo.MemberName)) {
				printer.print("会员姓名:" + billInfo.MemberInfo.MemberName);
				 printer.write(CMD_CUT);
			}

			if(!TextUtils.isEmpty(billInfo.MemberInfo.MemberCode)){
				// The member code is masked by getHide before printing.
				String hideCard=getHide(billInfo.MemberInfo.MemberCode);
				String card=String.format("%s %s",mContext.getString(R.string.PrinterBasePrintMemberCode),hideCard);
                printer.print(card);
				printer.write(CMD_CUT);

				String ScoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");	//积分基数(多少钱积一分)
				// The balance shown is the stored remainValue minus every PaymentId 6 payment in
				// this bill, rounded to two places. For example, 100 with a 30 payment prints 70.
				double remainValue2 = ExtFunc.parseDouble(billInfo.MemberInfo.remainValue);

				String lblremainValue = mContext.getString(R.string.remainValue);
				for (PayFlow pay : listPayFlow) {
					if(pay.PaymentId==6) remainValue2 -= pay.PayAmt;
				}
				card=String.format("%s %s",lblremainValue,ExtFunc.round(remainValue2, 2));
                if (!showPrintAgainText) {
                    printer.print(card);
                    printer.write(CMD_CUT);
                }

				String isScorePayingNoScoring = DbSQLite.GetSysParm("IsScorePayingNoScoring", "Y");
				String ScoreType = DbSQLite.GetSysParm("ScoreType", "0");			//积分计算方式:0(按消费金额获取积分)
				double totalAmt = 0;	//总支出金额(用于计算积分)
				int useScore = 0;	//使用(扣减)积分
				double payScore = 0;	//积分支付所用的积分
				// totalAmt sums every flow's PayAmt, including small-change and change flows.
				// PaymentId 8 flows join it only when IsScorePayingNoScoring is N; their payScore
				// is subtracted from useScore, and payScore keeps the last such value.
				for (PayFlow pay : listPayFlow) {
					if (pay.PaymentId == 8) { //积分支付
						if (isScorePayingNoScoring.equals("N")) { //积分支付加入积分计算
							totalAmt += pay.PayAmt;
						}
						useScore -= pay.payScore;
						payScore = pay.payScore;
					} else {
						totalAmt += pay.PayAmt;
					}
				}
				double scoreCardinal = ExtFunc.parseDouble(ScoreCardinal);
				String lblScore = mContext.getString(R.string.score);
				// For a return with a non-zero total and a positive ScoreCardinal,
				// ReturnMoneyScore is taken from the points used, after being divided by the base
				// when ScoreType is 0. Used 50, ReturnMoneyScore 200 and base 10 give 50 - 20 =
				// 30. A non-integer ReturnMoneyScore makes parseInt throw, which fails the end
				// section.
				if (billInfo.SaleWay == PosEnumSellWay.RETURN) {	//退货单
					if (totalAmt != 0 && scoreCardinal > 0) {
						int returnMoneyScore = Integer.parseInt(DbSQLite.GetSysParm("ReturnMoneyScore", "0"));	//退货金额积分
						if ("0".equals(ScoreType)) {
							returnMoneyScore = (int)(returnMoneyScore / scoreCardinal);		//计算出需要退的积分
						}
						useScore = Math.abs(useScore) - Math.abs(returnMoneyScore);
					}

					String printgetSoce = String.format("%s %s", mContext.getString(R.string.getScore), useScore);		//获得积分
					printer.print(printgetSoce);
					printer.write(CMD_CUT);

					// The remaining score for a return is the stored remainScore plus the adjusted
					// useScore.
					String printRemainScore = String.format("%s %s", lblScore, billInfo.MemberInfo.remainScore + useScore);	//剩余积分
					if (!showPrintAgainText) {
						printer.print(printRemainScore);
						printer.write(CMD_CUT);
					}

				} else {	//正常单
					// With ScoreType 1, the totoalScore parameter is added on top of getScore.
					// With any other type, getScore is replaced by that parameter truncated to
					// int, and totoalScore is 0.
					int getScore = 0;	//获得积分
					if ("0".equals(ScoreType)) {	//按消费金额获取积分
						getScore = (int)(totalAmt / scoreCardinal);
					}

					String printgetSoce = mContext.getString(R.string.getScore);
					String printuseSocre = mContext.getString(R.string.printuseScore);

					double totoalScore;	//指定获得的积分数
					if ("1".equals(ScoreType)) {		//指定获得积分数(数值一般为正数)
						totoalScore = Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
					} else {	//获取的总积分显示原来的
						getScore = (int)Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));
						totoalScore = 0;
					}

					// With a positive base, the used, gained and remaining points print and the
					// tvPayScore parameter is reset to 0, all skipped on reprint. Remaining is
					// remainScore + getScore + useScore + totoalScore, so 500 + 12 - 100 + 0
					// prints 412.
					if (scoreCardinal > 0) {	//按积分基数获取积分(多少钱积一分)
                        if (!showPrintAgainText) {
                            printuseSocre = String.format("%s %s", printuseSocre, payScore);        //使用积分
                            printer.print(printuseSocre);
                            printer.write(CMD_CUT);
                            DbSQLite.SetSysParm("tvPayScore", "0");

                            printgetSoce = String.format("%s %s", printgetSoce, getScore + totoalScore);	//获得积分
                            printer.print(printgetSoce);
                            printer.write(CMD_CUT);

                            String printRemainScore = String.format("%s %s", lblScore, billInfo.MemberInfo.remainScore + getScore + useScore + totoalScore);	//剩余积分
                            printer.print(printRemainScore);
                            printer.write(CMD_CUT);
                        }
					} else {
						String printRemainScore = String.format("%s %s", lblScore, billInfo.MemberInfo.remainScore + getScore + useScore + totoalScore);	//剩余积分
						if (!showPrintAgainText) {
							printer.print(printRemainScore);
							printer.write(CMD_CUT);
						}
					}
				}

			}

			// Eight optional footer lines, each centred. Empty parameters are skipped.
			String footer1 = DbSQLite.GetSysParm("BillPrintFooter1", "");
			String footer2 = DbSQLite.GetSysParm("BillPrintFooter2", "");
			String footer3 = DbSQLite.GetSysParm("BillPrintFooter3","");
			String footer4 = DbSQLite.GetSysParm("BillPrintFooter4", "");
			String footer5 = DbSQLite.GetSysParm("BillPrintFooter5","");
			String footer6 = DbSQLite.GetSysParm("BillPrintFooter6","");
			String footer7 = DbSQLite.GetSysParm("BillPrintFooter7", "");
			String footer8 = DbSQLite.GetSysParm("BillPrintFooter8","");
			if(!footer1.equalsIgnoreCase("")){ printer.print(makeAlignCenter(footer1)); printer.write(CMD_CUT);}
			if(!footer2.equalsIgnoreCase("")){ printer.print(makeAlignCenter(footer2)); printer.write(CMD_CUT);}
			if(!footer3.equalsIgnoreCase("")){ printer.print(makeAlignCenter(footer3)); printer.write(CMD_CUT);}
			if(!footer4.equalsIgnoreCase("")){ printer.print(makeAlignCenter(footer4)); printer.write(CMD_CUT);}
			if(!footer5.equalsIgnoreCase("")){ printer.print(makeAlignCenter(footer5)); printer.write(CMD_CUT);}
			if(!footer6.equalsIgnoreCase("")){ printer.print(makeAlignCenter(footer6)); printer.write(CMD_CUT);}
			if(!footer7.equalsIgnoreCase("")){ printer.print(makeAlignCenter(footer7)); printer.write(CMD_CUT);}
			if(!footer8.equalsIgnoreCase("")){ printer.print(makeAlignCenter(footer8)); printer.write(CMD_CUT);}
			// Feeds footLine empty lines after the footers, then cuts the paper.
			printer.print(GetStringWithChar("\n",footLine));	//走纸空出footLine行
			printer.write(CMD_CUT);
			printer.cut();

		}catch (Exception ex){
			Log.v("PrintEnd失败！" , ex.getMessage());
			ex.printStackTrace();
			return false;
		}
		return true;

	}

	//打印次卡购买小票
    public boolean printCardBuy(List<CardItem> cardItemList, 
								   String memberCode, String paymentName, boolean isBuy)
    {
        try {
			// Parameters are re-read before this slip. Unlike PrintBill, this method prints one
			// copy and returns false instead of throwing.
			InitBillParams(); //更新一下打印参数
			if(!PrintBillHead()){
				throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
			}
			if (!printCardBuyContent(cardItemList, memberCode, paymentName, isBuy)) {
				throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
			}
            SendLineText(GetStringWithChar("\n",footLine));
            printer.cut();
            printer.close();
            printer = null;
            return true;
        } catch (Exception e) {
            Log.v("printreport error", e.getMessage());
		}


        return false;
    }

    private boolean printCardBuyContent(List<CardItem> cardItemList, String memberCode,
										String paymentName, boolean isBuy)
    {
        try {
            mAppcts=(ApplicationExt)mContext.getApplicationContext();
            // Prints one block per card item. The slip number is TMC plus the current time to the
            // second, generated anew for each item.
            for (CardItem cardItem : cardItemList) {
            	SendLineText("交易单号：" + "TMC" + DateUtil.getLocalDateTime(new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA)));	//单号(交易单号)
                SendLineText("会 员 号：" + memberCode); 				//会员号
                SendLineText("付款方式：" + paymentName);				//需要显示会员的付款方式
                SendLineText("次卡项目：" + cardItem.CardName);
                // multiply is purCardNum when buying and 0 otherwise, so a non-purchase slip shows
                // 0 usable times and a 0.00 amount. Buying 2 cards of 10 uses at 15 shows 20.0
                // usable times and 30.00.
                double multiply = 0;
                if (isBuy) {
                	multiply = Double.valueOf(cardItem.purCardNum);
            	}
                String usableCountText = "可用次数：" + String.valueOf(Double.valueOf(cardItem.TotalNum) * multiply);
                SendLineText(usableCountText); //可用次数
                if (isBuy) {
                	usableCountText = "数    量：" + cardItem.purCardNum;
                }
                SendLineText(usableCountText);
                DecimalFormat decimalFormat = new DecimalFormat("###0.00");
                double salePrice = cardItem.salePrice;
                SendLineText("单    价：" + ExtFunc.parseDouble(decimalFormat.format(salePrice))); 	//销售单价
                SendLineText("金    额：" + decimalFormat.format(multiply * salePrice)); 		//小计金额
                // The cashier comes from the OperatorCode system parameter, not from the
                // application object used by the recharge slip.
                SendLineText("收 银 员：" + DbSQLite.GetSysParm("OperatorCode", "")); //需要显示收银员                
                
            	String shopName = DbSQLite.GetSysParm("BranchName", "");
            	SendLineText("门    店：" + shopName);	 	//门店名称

                SendLineText("机    号：" + DbSQLite.GetSysParm("ClientCode","")); //机号
                SendLineText("打印时间：" + DateUtil.getLocalDateTime(new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA)));
                SendLineText("  ");
            }
            return true;
        } catch (Exception ex) {
            Log.v("PrintHead失败！原因：" , ex.getMessage());
        }
        return false;
    }
    
	/**
	 * Errors are only logged, so one failed line does not stop the rest of a slip.
	 */
	private void SendLineText(String strAlignLeft) {
        try {
            printer.print(strAlignLeft);
            printer.write(CMD_CUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	//获得给定长度的字符串(根据字符长度截取前几位,截取的字符不一定等于maxLenght,但肯定不会大于maxLenght)
	private String subMaxLenghtString(String source, int maxLenght) throws UnsupportedEncodingException {
		// Removes characters from the end one at a time until the byte length fits. Cutting
		// 可口可乐330ml to 10 bytes gives 可口可乐33, which is 4×2 + 2 bytes.
		if (source.getBytes(encodingType).length <= maxLenght) return source;
		int rt = source.length();
		String rtstr = "";
		while(rt > 0) {
			rtstr = source.substring(0,rt);		//截取从第0位开始，到rt位，但不包括rt位
			if (maxLenght - rtstr.getBytes(encodingType).length >= 0) break;	//需要打印的字长不超出打印宽度时，输出此字符串。
			
			rt --;
		}
		return rtstr;
	}

	//文本靠右
	private String makeAlignRight(String str) {
		StringBuilder ah = new StringBuilder(str);
		try {
			// Pads on the left up to bytesOfLine; a string already at or over the width is
			// returned unchanged. With width 32, an 11-byte string gets 21 spaces.
			int leftspace = bytesOfLine - str.getBytes(encodingType).length;
			for (int i=leftspace; i>0; i--) ah.insert(0, " ");
		}catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return ah.toString();
	}

	//生成交款单
	private String makeFooter(String info,String payway,String payamt){
		// Builds three fixed columns: the label left-aligned in bytesOfInfo, the payment name
		// left-aligned in bytesOfPayway, and the amount right-aligned in bytesOfPay, which is
		// 10+20+10 = 40 in normal mode. Overlong text is not cut; it just gets no padding and
		// pushes later columns right.
		StringBuilder sbItem = new StringBuilder("");
		try {
			int needSpace = bytesOfInfo - info.getBytes(encodingType).length;
			sbItem.append(info);
			sbItem.append(GetSpaceWithNum(needSpace));

			if (bytesOfPayway > 0) {
				needSpace = bytesOfPayway - payway.getBytes(encodingType).length;
				sbItem.append(payway);
				sbItem.append(GetSpaceWithNum(needSpace));
			}

			if (bytesOfPay > 0){
				needSpace = bytesOfPay - payamt.getBytes(encodingType).length;
				sbItem.append(GetSpaceWithNum(needSpace));
				sbItem.append(payamt);
			}
		}catch (Exception ex){
			Log.v("makefooter",ex.getMessage());
		}
		return sbItem.toString();
	}

	/**
	 * Same first two columns as makeFooter, without the amount. PrintBillEnd then has
	 * makeAlignSideLeft put the amount at the line end.
	 */
	private String makeLeftFooter(String info,String payway){
		StringBuilder sbItem = new StringBuilder("");
		try {
			int needSpace = bytesOfInfo - info.getBytes(encodingType).length;
			sbItem.append(info);
			sbItem.append(GetSpaceWithNum(needSpace));

			if (bytesOfPayway > 0) {
				needSpace = bytesOfPayway - payway.getBytes(encodingType).length;
				sbItem.append(payway);
				sbItem.append(GetSpaceWithNum(needSpace));
			}

		}catch (Exception ex){
			Log.v("makefooter",ex.getMessage());
		}
		return sbItem.toString();
	}

	///格式化数字,值为真时,满足条件会去掉.00或者去掉多余的0
	private String GetNumberString(double theDouble, boolean needClear) {
		
		// Always formats to two decimals first. With needClear the result picks the final pattern:
		// 2.00 prints 2, 2.50 prints 2.5 and 2.25 stays 2.25. Quantities use needClear and money
		// amounts do not.
		DecimalFormat decimalFormat = new DecimalFormat("###0.00");
		String strDec = decimalFormat.format(theDouble);
		if (needClear) {
			if (strDec.endsWith(".00")) {
				decimalFormat.applyPattern("###0");
			} else if (strDec.endsWith("0")) {
				decimalFormat.applyPattern("###0.0");
			} else {
				decimalFormat.applyPattern("###0.00");
			}
		}
		
		return decimalFormat.format(theDouble);
	}

	//生成Form表头
	private String makeFormHead(String item,String countName,String total){
		// Centres each heading with half the spare width on each side, adding one space when an
		// odd spare leaves the text short. A 5-byte heading in the 12-byte project column gets
		// 3+5+3 and then one more space. It returns null on an encoding failure.
		try{
			StringBuilder sbHead = new StringBuilder("");
			if (bytesOfProject > 0){
				int itemLen = item.getBytes(encodingType).length;
				int needSpace = (bytesOfProject - itemLen) / 2;
				sbHead.append(GetSpaceWithNum(needSpace));	//项目栏前方空格
				sbHead.append(item);
				sbHead.append(GetSpaceWithNum(needSpace));	//项目栏后方空格
				if (bytesOfProject > sbHead.toString().getBytes(encodingType).length) {
					sbHead.append(" ");
				}
			}

			if (bytesOfCount > 0) {
				int countNameLen = countName.getBytes(encodingType).length;
				int needSpace = (bytesOfCount - countNameLen) / 2;
				sbHead.append(GetSpaceWithNum(needSpace));
				sbHead.append(countName);
				sbHead.append(GetSpaceWithNum(needSpace));

				if (bytesOfCount > sbHead.toString().getBytes(encodingType).length) {
					sbHead.append(" ");
				}
			}
			if(bytesOfTotal > 0){
				int totalLen = total.getBytes(encodingType).length;
				int needSpace = (bytesOfTotal - totalLen) / 2;
				sbHead.append(GetSpaceWithNum(needSpace));
				sbHead.append(total);
				sbHead.append(GetSpaceWithNum(needSpace));

				if (bytesOfTotal > sbHead.toString().getBytes(encodingType).length) {
					sbHead.append(" ");
				}
			}
			return sbHead.toString();
		} catch (Exception e) {
			Log.v("makeFormHead", "编码转换失败");
		}
		return null;
	}

	//生成列表表头
	private String makeListHead(String name, String prc, String num, String sub) {
		// Centres each heading in its column and adds one space where an odd spare leaves the
		// running length short of the columns so far. A 5-byte heading in an 18-byte name column
		// gets 6+5+6 and then one more space.
		StringBuilder sbHead = new StringBuilder("");

		try {
			if (bytesOfName > 0) {
				int nameLen = name.getBytes(encodingType).length;
				int needSpace = (bytesOfName - nameLen) / 2;
				sbHead.append(GetSpaceWithNum(needSpace));
				sbHead.append(name);
				sbHead.append(GetSpaceWithNum(needSpace));

				if (bytesOfName > sbHead.toString().getBytes(encodingType).length) {
					sbHead.append(" ");
				}
			}

			if (bytesOfPrice > 0) {
				int prcLen = prc.getBytes(encodingType).length;
				int needSpace = (bytesOfPrice - prcLen) / 2;
				sbHead.append(GetSpaceWithNum(needSpace));
				sbHead.append(prc);
				sbHead.append(GetSpaceWithNum(needSpace));

				if ((bytesOfName + bytesOfPrice) > sbHead.toString().getBytes(encodingType).length) {
					sbHead.append(" ");
				}
			}

			if (bytesOfNum > 0) {
				int numLen = num.getBytes(encodingType).length;
				// The quantity heading is shifted: three halves of its spare go before it, and one
				// half after it, or two halves when there is no price column.
				int needSpace = (bytesOfNum - numLen) / 2;
				sbHead.append(GetSpaceWithNum(needSpace * 3));
				sbHead.append(num);
				if (bytesOfPrice > 0) {
					sbHead.append(GetSpaceWithNum(needSpace));
				} else {
					sbHead.append(GetSpaceWithNum(needSpace * 2));
				}

				if ((bytesOfName + bytesOfNum + bytesOfPrice) > sbHead.toString().getBytes(encodingType).length) {
					sbHead.append(" ");
				}
			}

			if (bytesOfSubtotal > 0) {
				int subLen = sub.getBytes(encodingType).length;
				int needSpace = (bytesOfSubtotal - subLen) / 2;
				sbHead.append(GetSpaceWithNum(needSpace));
				sbHead.append(sub);
				sbHead.append(GetSpaceWithNum(needSpace));

				if ((bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal) > sbHead.toString().getBytes(encodingType).length) {
					sbHead.append(" ");
				}
			}

			return sbHead.toString();
		} catch (Exception e) {
			Log.v("makeListHead", "编码转换失败");
		}
		return null;
	}

	// 字符串对其 左右对齐
	private String makeAlignSideLeft(String txtLeft, String txtRight) {
		
		StringBuilder sbLine = new StringBuilder("");
		try {
			// The spare width is the line width minus both texts in bytes. If no spare is left,
			// zero included, the right text moves to a new line with no padding; otherwise, with
			// width 32, a 10-byte left and a 6-byte right get 16 spaces between them.
			int needSpace = bytesOfLine - txtLeft.getBytes(encodingType).length - txtRight.getBytes(encodingType).length;
			if (needSpace > 0) {
				sbLine.append(txtRight);
			} else {
				sbLine.append("\n" + txtRight);
			}
			for (int i = needSpace; i > 0; i--) sbLine.insert(0, " ");
			sbLine.insert(0, txtLeft);
	
		} catch (Exception e) {
			Log.v("makeAlignSideLeft", e.getMessage());
		}
		return sbLine.toString();
	}

	//生成Form表格
	private String makeFormItem(String item,String count,String total){
		// Cuts the project text character by character until it fits its column and pads it on the
		// right, then right-aligns the count. It returns null on an encoding failure.
		StringBuilder sbItem = new StringBuilder("");
		try{
			if(bytesOfProject>0){
				int needSpace = bytesOfProject - item.getBytes(encodingType).length;
				if (needSpace < 0) {	//超出栏宽时截取
					String strItem = item;
					int itemLen = strItem.length();
					while (itemLen > 0) {
						strItem = item.substring(0,itemLen);
						if (bytesOfProject - strItem.getBytes(encodingType).length >= 0) break;
						itemLen --;
					}

					itemLen = strItem.getBytes(encodingType).length;
					needSpace = bytesOfProject - itemLen;
					sbItem.append(strItem);
					sbItem.append(GetSpaceWithNum(needSpace));
				} else {
					sbItem.append(item);
					sbItem.append(GetSpaceWithNum(needSpace));
				}
			}

			if (bytesOfCount>0){
				int needSpace = bytesOfCount - count.getBytes(encodingType).length;
				sbItem.append(GetSpaceWithNum(needSpace));
				sbItem.append(count);
			}

			if (bytesOfTotal>0){
				int needSpace = bytesOfCount - total.getBytes(encodingType).length;
				sbItem.append(GetSpaceWithNum(needSpace));
				sbItem.append(total);
			}

		}catch(Exception ex){
			Log.v("makeFormItem","转码失败");
			ex.printStackTrace();
			return null;
		}
		
		return sbItem.toString();
	}

	//生成表格
    private String makeListItem(String name, String prc, String num, String sub) {
		
		StringBuilder sbItem = new StringBuilder("");
		
		try {
			// The name column is left-aligned; a name that is too wide is cut character by
			// character until its bytes fit, then padded. Price, number and subtotal are
			// right-aligned, so 12.50 in an 8-byte price column gets 3 leading spaces.
			if (bytesOfName > 0) {
				int needSpace = bytesOfName - name.getBytes(encodingType).length;
                if (needSpace < 0) {	//超出栏宽时截取
                	String strName = name;
                	int nameLen = strName.length();
                	while (nameLen > 0) {
                		strName = name.substring(0,nameLen);
                		if (bytesOfName - strName.getBytes(encodingType).length >= 0) break;
                		nameLen --;
                	}
                	
                	nameLen = strName.getBytes(encodingType).length;
                	needSpace = bytesOfName - nameLen;
                	sbItem.append(strName);
    				sbItem.append(GetSpaceWithNum(needSpace));
                } else {
    				sbItem.append(name);
    				sbItem.append(GetSpaceWithNum(needSpace));
                }
			}

			if (bytesOfPrice > 0) {
				int needSpace = bytesOfPrice - prc.getBytes(encodingType).length;
				sbItem.append(GetSpaceWithNum(needSpace));
				sbItem.append(prc);
			}

			if (bytesOfNum > 0) {
				int needSpace = bytesOfNum - num.getBytes(encodingType).length;
				sbItem.append(GetSpaceWithNum(needSpace));
				sbItem.append(num);
			}

			if (bytesOfSubtotal > 0) {
				int needSpace = bytesOfSubtotal - sub.getBytes(encodingType).length;
				// When there is no price column, the subtotal gets three extra leading spaces.
				sbItem.append(GetSpaceWithNum(bytesOfPrice==0?needSpace+3:needSpace));
				sbItem.append(sub);
			}
			
		} catch (Exception e) {
			Log.v("makelistitem", "转码失败");
			e.printStackTrace();
		}
		
		return sbItem.toString();
	}

	//(格式化)文本居中
	private String makeAlignCenter(String str) {
		StringBuilder ah = new StringBuilder(str);
		try {
			// Pads only on the left, by half the spare rounded down. With width 40 a 10-byte
			// string gets 15 spaces, and a string wider than the line gets none.
			int leftspace = (bytesOfLine - str.getBytes(encodingType).length) / 2;
			for (int i = leftspace; i > 0; i--)
				ah.insert(0, " ");
		} catch (Exception e) {
			Log.v("makeAlignCenter", e.getMessage());
		}

		return ah.toString();
	}

	// get num of space
    private String GetSpaceWithNum(int num) {
		StringBuilder sbSpace = new StringBuilder("");
        
        // Caps the count at bytesOfLine. Zero or negative counts give an empty string, which is
        // how the layout helpers absorb text that overflows its column.
        if (num > bytesOfLine) {
			num = bytesOfLine;
		}
        
        while (num-- > 0) {
        	sbSpace.append(" ");
		}
        
        return sbSpace.toString();
	}

	// 生成分隔线
	private String makeListLine() {
		StringBuilder ah = new StringBuilder("");
		// A dashed rule exactly bytesOfLine characters long.
		int num = bytesOfLine;

		while (num-- > 0) {
			ah.insert(0, "-");
		}
		return ah.toString();
	}

	// printer status
	boolean printerReady() {

		boolean rea = false;
		try {
			// An IOException is logged and reported as not ready.
			rea = printer.ready();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String strStatus = "";
		if (rea) {
			strStatus = "status : " + "联机";
		} else
			strStatus = "status : " + "脱机";

		Log.v(TAG, strStatus);
		return rea;
	}

	public void closePrinter() {
		// Closes the printer but keeps the reference, unlike the print methods, which also clear
		// the field.
		if (printer != null) {
			printer.close();
		}
	}

	private String GetStringWithChar(String theStr, int theNum) {

		StringBuilder sbResult = new StringBuilder("");
		// Repeats theStr theNum times; zero or negative gives an empty string, so footLine 0 feeds
		// nothing.
		while (theNum-- > 0) {
			sbResult.append(theStr);
		}

		return sbResult.toString();
	}

	private boolean PrintCenterString(String theString) {

		// An IOException is logged here rather than passed on to PrintBillHead.
		try {
			printer.print(makeAlignCenter(theString));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}

	public boolean PrintReport(ArrayList<String> printArray,
			StringBuilder errMsg) {

		try {
			// Each string prints as its own line, followed by three newlines and a cut. On failure
			// the method returns false and leaves the printer field as it is; only success closes
			// and clears it.
			for (String information : printArray) {
				printer.print(information);
				printer.write(CMD_CUT);
			}
			printer.print(GetStringWithChar("\n", 3));
			printer.cut();
		} catch (Exception e) {
			Log.v("printreport error", e.getMessage());
			return false;
		}
		printer.close();
		printer = null;
		return true;
	}

	public String getHide(String code){
		StringBuilder ah = new StringBuilder(code);
		// Keeps the first and last characters and replaces the rest with stars, so 123456 becomes
		// 1****6. Codes of two characters or fewer are unchanged.
		for (int i=1;i<code.length()-1;i++) ah.setCharAt(i, '*');
		return ah.toString();
	}


	public void PrintRechargeBill(String paymentId, MemberInfo member, String recharge, String peymoney) throws Exception {
		// Runs only the head and content steps. The content step prints its own time line, feeds
		// the paper and cuts.
		if(!PrintBillHead()){
			throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
		}
		if (!PrintRechargeBillContent(paymentId, member, recharge, peymoney)) {
			throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
		}
		printer.close();
		printer = null;
	}

	private boolean PrintRechargeBillContent(String Payid, MemberInfo memberInfo, String rechargAmt, String premtAmt) {

		String payType;
		// Maps the payment id string to a fixed label. Any other id, including a differently
		// spelled one, prints an empty label.
		if (Payid.equals("7"))
		{
			payType="微信";
		} else if (Payid.equals("4"))
		{
			payType="支付宝";
		} else if (Payid.equals("2"))
		{
			payType="银行卡";
		} else if (Payid.equals("1"))
		{
			payType="现金";
		} else if (Payid.equals("5"))
		{
			payType="收银通";
		} else
		{
			payType="";
		}

		try {
			mAppcts=(ApplicationExt)mContext.getApplicationContext();
			String member = String.format("%s%s", mContext.getString(R.string.membercode), memberInfo.Code);		//会员号
			printer.print(member);
			printer.write(CMD_CUT);

			String paytypeNo = String.format("%s%s", mContext.getString(R.string.paytype), payType);		//付款方式
			printer.print(paytypeNo);
			printer.write(CMD_CUT);

			String rechargeM = String.format("%s%s", mContext.getString(R.string.rechargeM), rechargAmt);		//充值金额
			printer.print(rechargeM);
			printer.write(CMD_CUT);

			String payM = String.format("%s%s", mContext.getString(R.string.payM), premtAmt);
			printer.print(payM);
			printer.write(CMD_CUT);

			// The balance line shows the member's RemainAmt, parsed and rounded to two decimals.
			double valueM = ExtFunc.parseDouble(memberInfo.RemainAmt);
			valueM = ExtFunc.round(valueM, 2);
			String valueMAmt = String.format("%s%s", mContext.getString(R.string.valueM), valueM);		//会员余额
			printer.print(valueMAmt);
			printer.write(CMD_CUT);

			// The operator comes from the application object, not from the system parameter used
			// on card slips.
			String operator = String.format("%s%s", mContext.getString(R.string.rechargeS), mAppcts.OperatorCode);		//操作员工
			printer.print(operator);
			printer.write(CMD_CUT);

			String shopName = DbSQLite.GetSysParm("BranchName", "");
			String branch = String.format("%s%s",mContext.getString(R.string.branch),shopName);	 	//所在店铺
			printer.print(branch);
			printer.write(CMD_CUT);

			String shopNum = DbSQLite.GetSysParm("BranchCode", "");
			String mnum = String.format("%s%s", mContext.getString(R.string.mnum),shopNum);	//店号
			printer.print(mnum);
			printer.write(CMD_CUT);

			// This format uses the default locale, while the card slip passes Locale.CHINA.
			String datetime = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
			String ptime = String.format("%s%s", mContext.getString(R.string.ptime),datetime);		//打印时间
			printer.print(ptime);

			printer.print(GetStringWithChar("\n",5));	//走纸
			printer.cut();

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}

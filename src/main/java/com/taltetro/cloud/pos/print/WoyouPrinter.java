/*
 * Builds receipt text for a point-of-sale terminal and sends it to a printer service bound over
 * AIDL, which also drives a cash drawer and a customer LCD. initPrinter binds the service, and the
 * ServiceConnection callbacks set or clear the service handle that every print, drawer and LCD
 * method checks before calling it. Each receipt entry point first reads layout settings through
 * InitBillParams, then builds lines with the make* helpers, which pad by GB2312 byte counts
 * against configured column widths. SendLineText appends each line to either the preview builder
 * or allPrintMsg, and print sends the collected text and cuts the paper. initPrinter must run
 * first, because mContext is used for strings, dialogs and unbinding.
 */
package com.taltetro.cloud.pos.print;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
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
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * One shared instance holds all layout state, so values set by InitBillParams stay in place until
 * the next receipt reads the settings again.
 */
public class WoyouPrinter {
	private Context mContext;
	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static final WoyouPrinter printer=new WoyouPrinter();
	private ApplicationExt mAppcts;
	/**
	 * Gets the lines instead of allPrintMsg while isPreview is true; nothing here creates it, so a
	 * caller must assign a StringBuilder before turning preview on, or SendLineText throws
	 * NullPointerException.
	 */
	public StringBuilder printPreview;
	public boolean isPreview = false;
	/**
	 * Payable amount the caller sets before PrintBill; it is printed with two decimals and gets a
	 * leading "-" for return sales.
	 */
	public double needAmount = 0;
	/**
	 * While false, PrintBillEnd adds its own cash-change line taken from the last payment row with
	 * ChgAmount above zero; printing a change-return row sets it back to false.
	 */
	public boolean flagSaveChangeAmtData = false;// 标记是否保存了找零数据
	/**
	 * 是否显示重打印标记
	 */
	public boolean showPrintAgainText = false;
	/**
	 * Count of extra newline strings added after the content; SendLineText adds one more, so a
	 * value of 2 ends the receipt with three line breaks.
	 */
	private int footLine = 0; // 底部空行数

	/**
	 * Number of copies; PrintBill's loop counts it down, so each receipt must read it again from
	 * PrintNoteCount.
	 */
	private int printCount = 1; // 打印联数
	/**
	 * 是否倍宽
	 */
	private boolean isDoubleWidth = false;
	/**
	 * 是否显示会员信息
	 */
	private boolean bPrintVipInfo;
	/**
	 * 是否显示辅助售货员信息
	 */
	private boolean bPrintAssisInfo;
	/**
	 * Every width calculation counts bytes in this charset, so a Chinese character takes two
	 * columns and an ASCII character one.
	 */
	private String encodingType = "GB2312";
	protected String initCom;
	private String bigFontCom; // 倍高倍宽
	protected int PrintDelay = 0;
	private String cutCom;
	private String outTextCom;

	// 订单打印参数
	private int bytesOfLine = 0; // 打印宽度
	/**
	 * Column widths for the item table; a width of 0 drops that column from makeListItem and
	 * makeListHead. bytesOfPrice, for example, stays 0 unless PrintPrice is "1".
	 */
	private int bytesOfName = 0; // 商品名称的长度
	private int bytesOfPrice = 0; // 商品单价的长度
	private int bytesOfNum = 0; // 商品数量的长度
	private int bytesOfSubtotal = 0; // 商品小计的长度
	/**
	 * These three widths lay out makeFooter's payment lines: label, payment name, then the
	 * right-aligned amount.
	 */
	private int bytesOfInfo = 0; // 交款人信息的长度
	private int bytesOfPayway = 0; // 交款方式的长度
	private int bytesOfPay = 0; // 交款金额的长度
	private boolean bPrintItemCode = false; // 打印商品代码
	private boolean bPrintOriginalPrice = false; // 打印原现价
	private boolean bIsPrintSmallChange = true;
	private boolean bIsPrintSumDiscount = false;
	/**
	 * Null until onServiceConnected runs and again after a disconnect; every method that uses it
	 * quietly does nothing while it is null.
	 */
	private IWoyouService woyouService = null;

	private WoyouPrinter() {
	}

	public static WoyouPrinter getInstance() {
		return printer;
	}

	/**
	 * Binding is asynchronous, so woyouService stays null until onServiceConnected runs, and a
	 * print attempted right after this call is skipped without error. The service is started as
	 * well as bound.
	 */
	public void initPrinter(Context context) {
		mContext = context;
		Intent intent = new Intent();
		intent.setPackage("woyou.aidlservice.jiuiv5");
		intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
		context.startService(intent);
		context.bindService(intent, connService, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Needs the context stored by initPrinter and the same connService object that was used to
	 * bind.
	 */
	public void unbindPrinter() {
		mContext.unbindService(connService);
	}

	private ServiceConnection connService = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			woyouService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the raw binder in a proxy, so later calls become remote calls that can throw
			// RemoteException.
			woyouService = IWoyouService.Stub.asInterface(service);
		}
	};

	/**
	 * Passes the flag straight to the service; a RemoteException is only printed, so callers never
	 * learn that a call failed.
	 */
	public void sendLCDCommand(int flag) {
		if (null == woyouService) {
			return;
		}
		try {
			woyouService.sendLCDCommand(flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the text with no callback, so nothing reports back on the result.
	 */
	public void sendLCDString(String string) {
		if (null == woyouService) {
			return;
		}
		try {
			woyouService.sendLCDString(string, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by print, printImg and OpenCashBox; of the result hooks, only onRunResult has a body,
	 * and it shows the service message in a dialog.
	 */
	private ICallback callback = new ICallback() {
		@Override
		public void onRunResult(boolean success, int code, String msg)
				throws RemoteException {
			// The cast needs initPrinter to have been given an Activity; any other Context throws
			// ClassCastException when the service reports a run result.
			ShowAlertMessage.showAlertDialogUIMain(msg, (Activity) mContext,0);
		}

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onReturnString(String result) throws RemoteException {

		}

		@Override
		public void onRaiseException(int code, String msg)
				throws RemoteException {

		}

		@Override
		public void onPrintResult(int code, String msg) throws RemoteException {

		}
	};

	/**
	 * Collects one receipt's lines; print empties it before sending, and its argument is already a
	 * String copy, so clearing does not change what gets printed and the next receipt starts
	 * empty.
	 */
	private StringBuffer allPrintMsg = new StringBuffer();
	/**
	 * Sends the text and then a paper cut as two remote calls; when the service is not bound, the
	 * text is dropped, but the buffer has already been emptied.
	 */
	public void print(String str) {
		allPrintMsg.setLength(0);
		if (null != woyouService) {
			try {
				woyouService.printText(str, callback);
				woyouService.cutPaper(callback);
				Log.i("PosMainMoreFuncMenu", "print show"+Thread.currentThread().getId());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prints the bitmap and cuts the paper, in the same way print handles text.
	 */
	public void printImg(Bitmap bm) {
		if (null != woyouService) {
			try {
				woyouService.printBitmap(bm, callback);
				woyouService.cutPaper(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the drawer through the service; results arrive through the shared callback.
	 */
	public void OpenCashBox() {
		if (null != woyouService) {
			try {
				woyouService.openDrawer(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 打印小票
	public void PrintBill(BillInfo pBillInfo, ArrayList<SaleFlow> pSaleFlowList,
			ArrayList<PayFlow> pPayFlowList) throws Exception {
		if (pSaleFlowList.size() != 0) {
			pPayFlowList.size();
		}

		// 读取打印小票需要的参数
		bigFontCom = DbSQLite.GetSysParm("PrintHeadCom",
				"10,27,33,16,d,10,27,33,0");
		// The shared isForFree flag is reset before every bill.
		Constant.isForFree = false;
		// Must come before the loop, since it sets printCount and every column width the stages
		// use.
		InitBillParams();
		// Each pass prints one copy, running head, content and end in turn, and PrintBillEnd sends
		// the buffer, so printCount 2 makes two separate print jobs. Because of the
		// post-decrement, 0 or a negative count prints nothing.
		while (printCount-- > 0) {
			// Any stage that returns false ends the remaining copies with a localized exception.
			if (!PrintBillHead())
				throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
			if (!PrintBillContent(pBillInfo, pSaleFlowList, pPayFlowList))
				throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
			if (!PrintBillEnd(pBillInfo, pSaleFlowList, pPayFlowList))
				throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
		}
	}

	/**
	 * Centres the configured title and branch lines and leaves out empty ones; an exception is
	 * logged and turned into false.
	 */
	protected boolean PrintBillHead() {
		try {
			// 打印标题内容
			String l_Str1 = DbSQLite.GetSysParm("BillPrintTitle", "");
			String l_Str2 = DbSQLite.GetSysParm("BillPrintBranch", "");
			if (l_Str1.length() > 0 || l_Str2.length() > 0) {
				if (l_Str1.length() > 0) {
					PrintCenterString(l_Str1);
				}
				if (l_Str2.length() > 0) {
					PrintCenterString(l_Str2);
				}
			}

		} catch (Exception ex) {
			Log.v("PrintHead失败！原因：", ex.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Writes the reprint flag, operator and bill header, the item table and the totals. The totals
	 * layout depends on whether a SmallChange payment row exists.
	 */
	protected boolean PrintBillContent(BillInfo pBillInfo,
			ArrayList<SaleFlow> pSaleFlowList, ArrayList<PayFlow> pPayFlowList) {
		try {
			String l_strTmp="";

			if (showPrintAgainText) {
				// 打印重打印标记前要先切换到中间对齐
				SendLineText(makeAlignCenter(mContext.getString(R.string.PrinterBaseBillAgainFlag)));
			}
			// Keeps at most the first 16 characters of OperDate.
			if (pBillInfo.OperDate.length() <= 16)
				l_strTmp = pBillInfo.OperDate;
			else
				l_strTmp = pBillInfo.OperDate.substring(0, 16);
			SendLineText(String.format("%s %s%s", pBillInfo.OperatorCode, "NO:", pBillInfo.BillNo));
			SendLineText(l_strTmp);
			// The salesman line checks SalemanCode but prints SalemanName.
			if (bPrintAssisInfo) {
				if (pBillInfo.SalemanCode != null
						&& !"".equals(pBillInfo.SalemanCode))
					SendLineText(mContext.getString(R.string.SaleManDialogEdinputViewLabel)+pBillInfo.SalemanName);
			}
			// Frames the column headings between two dashed lines that each span bytesOfLine.
			SendLineText(makeListLine());
			SendLineText(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem), mContext.getString(R.string.PrinterBaseBillColumnPrice),
					mContext.getString(R.string.PrinterBaseBillColumnQnty), mContext.getString(R.string.PrinterBaseBillColumnSub)));
			SendLineText(makeListLine());

			boolean printShortName = DbSQLite.GetSysParm(
					"IsPrintItemShortName", "N").equalsIgnoreCase("Y");
			// 开始打印商品明细
			Double l_BillQtyAll = 0D; // 交易数量总和
			Double l_Discount = 0D; // 优惠总金额
			for (SaleFlow l_SaleFlow : pSaleFlowList) {
				// 逐行打印消费内容
				l_BillQtyAll += l_SaleFlow.SaleQty;
				// 计算优惠总额
				if (l_SaleFlow.OriginalPrice > 0) {
					l_Discount += l_SaleFlow.OriginalPrice * l_SaleFlow.SaleQty
							- l_SaleFlow.SaleMoney;
				}
				// Quantity loses trailing zeros (3.00 becomes "3", 2.50 becomes "2.5"), while
				// price and money keep two decimals.
				String l_SaleQty = GetNumberString(l_SaleFlow.SaleQty, true);
				String l_SalePrice = GetNumberString(l_SaleFlow.SalePrice,
						false);
				String l_SaleMoney = GetNumberString(l_SaleFlow.SaleMoney,
						false);
				String l_ItemName;
				if (printShortName) {
					l_ItemName = DbSQLite.getItemShortName(l_SaleFlow.ItemId);
				} else {
					l_ItemName = l_SaleFlow.ItemName;
				}
				// An empty short name falls back to the full item name.
				if (l_ItemName.isEmpty()) {
					l_ItemName = l_SaleFlow.ItemName;
				}
				// 商品名称前面，是否打印商品编码
				if (bPrintItemCode) {
					l_ItemName = l_SaleFlow.ItemCode + " " + l_ItemName;
				}
				// The width check uses bytes, not characters. With the 14-byte name column, an
				// 8-character Chinese name (16 bytes) goes on its own line, cut to the full line
				// width, and its numbers follow on the next line under a blank name column.
				if (bytesOfName < l_ItemName.getBytes(encodingType).length) {
					// 对于全中文或字符名称较长的商品，名称占2行
					SendLineText(subMaxLenghtString(l_ItemName,bytesOfLine));
					SendLineText(makeListItem("", l_SalePrice, l_SaleQty,l_SaleMoney));
				} else {
					SendLineText(makeListItem(l_ItemName, l_SalePrice, l_SaleQty,
							l_SaleMoney)); // 明细当前处理项
				}
				// 是否打印原价：现销售价与原价不相同时打印原价
				if (bPrintOriginalPrice
						&& (l_SaleFlow.SalePrice != l_SaleFlow.OriginalPrice)
						&& (l_SaleFlow.OriginalPrice > 0)) {
					SendLineText(makeAlignRight(String
							.format("%s%.2f", mContext.getString(R.string.PrinterBaseBillOrgPrice),
									l_SaleFlow.OriginalPrice)));
				}
			}

			SendLineText(makeListLine());
			// 抹零金额
			Double l_Chang = 0.00;
			for (PayFlow l_payFlow : pPayFlowList) {
				if (l_payFlow.PaymentCode
						.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {
					l_Chang = l_payFlow.PayAmt;
					break;
				}
			}
			// With no oddment, the optional discount line comes first, then the total quantity and
			// the payable amount share one line.
			if (l_Chang == 0) {
				// 是否打印优惠总额
				if (bIsPrintSumDiscount && l_Discount > 0) {
					SendLineText(makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillDiscount),
							GetNumberString(l_Discount, false)));
				}
				String l_PrintAmount = GetNumberString(needAmount, false);
				if (pBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN
						.getValue()) {
					l_PrintAmount = "-" + l_PrintAmount;
				}
				SendLineText(makeAlignSideLeft(String.format("%s%s",
						mContext.getString(R.string.PrinterBaseBillTotalQty), GetNumberString(l_BillQtyAll, true)), String
						.format("%s%s", mContext.getString(R.string.PrinterBaseBillAmount),
								l_PrintAmount)));
			} else {
				// The total uses the magnitude of SaleMoney, and the sign comes only from SaleWay.
				double money = Math.abs(pBillInfo.SaleMoney);
				String l_PrintMoney = GetNumberString(money, false);
				if (pBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN
						.getValue()) {
					l_PrintMoney = "-" + l_PrintMoney;
				}
				SendLineText(makeAlignSideLeft(String.format("%s%s", mContext.getString(R.string.PrinterBaseBillTotalQty), GetNumberString(l_BillQtyAll, true)), String
						.format("%s%s", mContext.getString(R.string.PrinterBaseBillTotalAmt),
								l_PrintMoney)));
				String PrintNeedAmount = GetNumberString(needAmount, false);
				if (pBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN
						.getValue()) {
					PrintNeedAmount = "-" + PrintNeedAmount;
				}
				if (bIsPrintSmallChange) {
					// Oddment prints as a sign plus the magnitude, e.g. -0.3 gives "-" and "0.30".
					String PrintChange = GetNumberString(Math.abs(l_Chang),
							false);
					String l_SgnChange = l_Chang < 0 ? "-" : "";
					// 是否打印优惠总额
					if (bIsPrintSumDiscount && l_Discount > 0) {
						SendLineText(makeAlignSideLeft(
								mContext.getString(R.string.PrinterBaseBillDiscount) + GetNumberString(l_Discount, false),
								mContext.getString(R.string.PrinterBaseBillOddment) + l_SgnChange + PrintChange));
						SendLineText(makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillAmount),
								PrintNeedAmount));
					} else {
						SendLineText(makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillOddment)
								+ l_SgnChange + PrintChange, mContext.getString(R.string.PrinterBaseBillAmount)
								+ PrintNeedAmount));
					}
				} else {
					// 是否打印优惠总额
					if (bIsPrintSumDiscount && l_Discount > 0) {
						makeAlignSideLeft(
								mContext.getString(R.string.PrinterBaseBillDiscount)
										+ GetNumberString(l_Discount, false),
								mContext.getString(R.string.PrinterBaseBillAmount) + PrintNeedAmount);
					} else {
						SendLineText(makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillAmount),
								PrintNeedAmount));
					}

				}
			}
		} catch (Exception ex) {
			// Returning false here makes PrintBill throw and stop.
			Log.v("PrintConten失败！", ex.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Prints the payment rows, any change, the salesman, member balance and points, and the
	 * footers, then sends the whole buffer to the printer.
	 */
	protected boolean PrintBillEnd(BillInfo pBillInfo,
			ArrayList<SaleFlow> pSaleFlowList, ArrayList<PayFlow> pPayFlowList) {
		try {
			String l_InnerTxt;
			PayFlow pPayFlow = null;
			// 如果需要保存找零数据，则这里需要记录下来
			for (int i = 0; i < pPayFlowList.size(); i++) {
				PayFlow l_CurFlow = pPayFlowList.get(i);
				if (!l_CurFlow.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue())) {// 非找零退款的分开处理
					Boolean isChangeReturn=false;
					// A row counts as change-return if it has PaymentId 3 with code "CAS", or
					// PaymentId 1 with a negative amount. On a non-return sale it prints as a
					// change line with the magnitude, e.g. -5 gives "5.00".
					isChangeReturn = l_CurFlow.PaymentId == 3
							&& l_CurFlow.PaymentCode.equalsIgnoreCase("CAS");
					isChangeReturn = isChangeReturn
							|| l_CurFlow.PaymentId == 1 && l_CurFlow.PayAmt < 0;
					if (pBillInfo.SaleWay != PosEnumSellWay.RETURN && isChangeReturn){
							SendLineText(makeFooter(
									mContext.getString(R.string.PrinterBaseBillChangeReturn),
									l_CurFlow.PaymentName, GetNumberString(
											Math.abs(l_CurFlow.PayAmt), false)));
							flagSaveChangeAmtData=false;
					} else {
						// Other rows print PayAmt plus ChgAmount, e.g. 95 plus 5 prints "100.00".
						String l_PayAmount = GetNumberString(l_CurFlow.PayAmt
								+ l_CurFlow.ChgAmount, false);
						SendLineText(makeFooter(
								mContext.getString(R.string.PrinterBaseBillPaymentName),
								l_CurFlow.PaymentName, l_PayAmount));
						// A later row with positive change replaces an earlier one, so only the
						// last such row feeds the change line below.
						if (!flagSaveChangeAmtData && l_CurFlow.ChgAmount > 0) {
							pPayFlow = l_CurFlow;
						}
					}
				}
			}
			// 有找零时打印现金找零
			if (!flagSaveChangeAmtData) {
				double l_payMoney = 0.00;// 当前找零金额
				if (pPayFlow != null) {
					l_payMoney = pPayFlow.ChgAmount;
				}
				if (l_payMoney > 0) {
					String l_amount = GetNumberString(l_payMoney, false);
					String l_payName = "";
					Payment l_payCash = DbSQLite
							.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
					l_payName = l_payCash == null ? "" : l_payCash.Name;

					SendLineText(makeFooter(
							mContext.getString(R.string.PrinterBaseBillChangeReturn), l_payName, l_amount));
				}
			}
			String l_SaleManName = "";
			// The salesman comes from the first sale row; an empty sale list makes get(0) throw,
			// and the catch turns that into false.
			if (!TextUtils.isEmpty(pSaleFlowList.get(0).SalesmanCode)) {
				l_SaleManName = pSaleFlowList.get(0).SalesmanCode;
				SendLineText(mContext.getString(R.string.SaleManDialogEdinputViewLabel)+l_SaleManName);
			}
			DbSQLite.GetSysParm("vipName", "");
			DbSQLite.GetSysParm("VipCode", "");
			DbSQLite.GetSysParm("tvPayScore", "0");
			if (bPrintVipInfo) {
				// A member name that is null, empty or the literal text "null" is left out.
				if (pBillInfo.MemberInfo.MemberName != null
						&& !"".equals(pBillInfo.MemberInfo.MemberName)
						&& !"null".equals(pBillInfo.MemberInfo.MemberName)) {
					SendLineText("会员姓名:"+ pBillInfo.MemberInfo.MemberName);
				}
			}

			// Every balance and points line depends on a member code being present; the code is
			// masked first, e.g. "123456" becomes "1****6".
			String l_MemberCode = pBillInfo.MemberInfo.MemberCode;
			if (!TextUtils.isEmpty(l_MemberCode)) {
				l_MemberCode = getHide(l_MemberCode);
				l_InnerTxt = String.format("%s %s", mContext.getString(R.string.PrinterBasePrintMemberCode),
						l_MemberCode);
				SendLineText(l_InnerTxt);
				// 打印积分项
				String l_Cardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");
				// The remaining stored value is lowered by each payment with PaymentId 6, e.g. 100
				// with a 30 payment shows 70.
				double RemainValue = ExtFunc
						.parseDouble(pBillInfo.MemberInfo.remainValue);
				l_InnerTxt = mContext.getString(R.string.remainValue);
				for (PayFlow l_payFlow : pPayFlowList) {
					if (l_payFlow.PaymentId == 6L)
						RemainValue -= l_payFlow.PayAmt;
				}
				l_InnerTxt = String.format("%s %s", l_InnerTxt,
						ExtFunc.round(RemainValue, 2));
				// Reprints leave out balance and points lines, since those figures reflect the
				// moment of the sale.
				if (!showPrintAgainText) {
					SendLineText(l_InnerTxt);
				}
				String isPayScoreNoScoring = DbSQLite.GetSysParm(
						"IsScorePayingNoScoring", "Y");
				String ScoreType = DbSQLite.GetSysParm("ScoreType", "0");
				// Payments other than PaymentId 8 add to nonscoregoods. PaymentId 8 rows add their
				// payScore to scorepay, subtract it from npayScore, and count toward nonscoregoods
				// only when IsScorePayingNoScoring is "N". With cash 50 and a points row of 200
				// under "Y", the results are 50, 200 and -200.
				double nonscoregoods = 0, scorepay = 0;
				int npayScore = 0, noReturnScore = 0;
				for (PayFlow l_payFlow2 : pPayFlowList) {
					if (l_payFlow2.PaymentId != 8L) {
						nonscoregoods += l_payFlow2.PayAmt;
					} else {
						if (isPayScoreNoScoring.equals("N")) {
							nonscoregoods += l_payFlow2.PayAmt;
						}
						npayScore -= l_payFlow2.payScore;
						scorepay += l_payFlow2.payScore;
					}
				}
				double scoreCardinal = ExtFunc.parseDouble(l_Cardinal);
				String errXdTitle = mContext.getString(R.string.score);
				// On returns with scorable money and a positive cardinal, the returned points come
				// from ReturnMoneyScore, divided by the cardinal for ScoreType "0". For example,
				// npayScore -200, setting 100 and cardinal 10 give 10, then 200 - 10 = 190 is
				// added to remainScore. A non-integer setting makes parseInt throw into the catch.
				if (pBillInfo.SaleWay == PosEnumSellWay.RETURN) {
					if (nonscoregoods != 0 && scoreCardinal > 0) {
						noReturnScore = Integer.parseInt(DbSQLite.GetSysParm(
								"ReturnMoneyScore", "0")); // 退货时退回的积分值
						if ("0".equals(ScoreType))
							noReturnScore = (int) (noReturnScore / scoreCardinal);

						npayScore = Math.abs(npayScore) - Math.abs(noReturnScore);
						String Stemp = String.format("%s %s", errXdTitle,
								pBillInfo.MemberInfo.remainScore + npayScore);
						if (!showPrintAgainText) {
							SendLineText(Stemp);
						}
					} else {
						if (!showPrintAgainText) {
							String Stemp = String.format("%s %s", errXdTitle,
									pBillInfo.MemberInfo.remainScore
											+ npayScore);
							SendLineText(Stemp);
						}
					}
				} else {
					// scoreCardinal is reused here to hold earned points. ScoreType "1" takes
					// totoalScore into score and leaves scoreCardinal at 0; every other type ends
					// with totoalScore truncated to an int in scoreCardinal.
					if ("0".equals(ScoreType)) {
						scoreCardinal = (int) ((nonscoregoods) / (scoreCardinal));
					} else {
						scoreCardinal = 0;
					}
					String getScore = mContext.getString(R.string.getScore);
					String printuseScore = mContext.getString(R.string.printuseScore);
					double score = 0;
					if ("1".equals(ScoreType)) {
						score = Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));// 获得返回的积分数
					} else {
						scoreCardinal = (int) Double.parseDouble(DbSQLite.GetSysParm("totoalScore", "0"));// 获得返回的积分数
					}

					// Not a reprint: prints the points used, the points earned, and a balance of
					// remainScore plus earned points plus npayScore, which is negative for points
					// spent.
					if (ExtFunc.parseDouble(l_Cardinal) > 0) {
						if (!showPrintAgainText) {// 如果是重复打印则不打印此项
							SendLineText(String.format("%s %s", printuseScore,
									scorepay));
							// The stored tvPayScore setting goes back to "0" after the used-points
							// line is printed.
							DbSQLite.SetSysParm("tvPayScore", "0");
							SendLineText(String.format("%s %s", getScore,
									scoreCardinal + score));
							SendLineText(String.format("%s %s",
									errXdTitle,
									pBillInfo.MemberInfo.remainScore
											+ scoreCardinal + npayScore + score));
						}
					} else {
						if (!showPrintAgainText) {
							String Stemp = String.format("%s %s",
									printuseScore, scorepay);
							SendLineText(Stemp);
							DbSQLite.SetSysParm("tvPayScore", "0");
							Stemp = String.format("%s %s", getScore,
									scoreCardinal + score);
							SendLineText(Stemp);
							Stemp = String.format("%s %s", errXdTitle,
									pBillInfo.MemberInfo.remainScore
											+ scoreCardinal + npayScore + score);
							SendLineText(Stemp);
						}
					}
				}

			}

			// 打印页脚内容
			String l_PrintFooter1 = DbSQLite.GetSysParm("BillPrintFooter1", "");
			String l_PrintFooter2 = DbSQLite.GetSysParm("BillPrintFooter2", "");
			String l_PrintFooter3 = DbSQLite.GetSysParm("BillPrintFooter3", "");
			String l_PrintFooter4 = DbSQLite.GetSysParm("BillPrintFooter4", "");
			String l_PrintFooter5 = DbSQLite.GetSysParm("BillPrintFooter5", "");
			String l_PrintFooter6 = DbSQLite.GetSysParm("BillPrintFooter6", "");
			String l_PrintFooter7 = DbSQLite.GetSysParm("BillPrintFooter7", "");
			String l_PrintFooter8 = DbSQLite.GetSysParm("BillPrintFooter8", "");
			if (!l_PrintFooter1.equalsIgnoreCase(""))
				PrintLeftString(l_PrintFooter1);
			if (!l_PrintFooter2.equalsIgnoreCase(""))
				PrintLeftString(l_PrintFooter2);
			if (!l_PrintFooter3.equalsIgnoreCase(""))
				PrintLeftString(l_PrintFooter3);
			if (!l_PrintFooter4.equalsIgnoreCase(""))
				PrintLeftString(l_PrintFooter4);
			if (!l_PrintFooter5.equalsIgnoreCase(""))
				PrintLeftString(l_PrintFooter5);
			if (!l_PrintFooter6.equalsIgnoreCase(""))
				PrintLeftString(l_PrintFooter6);
			if (!l_PrintFooter7.equalsIgnoreCase(""))
				PrintLeftString(l_PrintFooter7);
			if (!l_PrintFooter8.equalsIgnoreCase(""))
				PrintLeftString(l_PrintFooter8);

			// Sends the text even in preview mode, where the lines went to printPreview, so print
			// then gets whatever allPrintMsg holds.
			SendLineText(GetStringWithChar("\n", footLine));
			print(allPrintMsg.toString());

		} catch (Exception ex) {
			Log.v("PrintEnd失败！", ex.getMessage());
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Prints a single copy whatever printCount says, and sends the buffer itself rather than
	 * through PrintBillEnd.
	 */
	public boolean printCardBuy(List<CardItem> list, String membercode,
			String payments, boolean iscardbuy) {
		try {
			// 读取打印小票需要的参数
			bigFontCom = DbSQLite.GetSysParm("PrintHeadCom",
					"10,27,33,16,d,10,27,33,0");
			InitBillParams();
			if (!PrintBillHead())
				throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
			if (!printCardBuyContent(list, membercode, payments, iscardbuy))
				throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
			SendLineText(GetStringWithChar("\n", footLine));
			print(allPrintMsg.toString());
		} catch (Exception ex) {
			Log.v("printreport error", ex.getMessage());
			return false;
		}
		return true;
	}

	private boolean printCardBuyContent(List<CardItem> list, String membercode,
			String payments, boolean iscardbuy) {
		try {
			mAppcts = (ApplicationExt) mContext.getApplicationContext();
			// Each card item gets its own block; the transaction number is "TMC" plus the current
			// time to the second.
			for (CardItem item : list) {
				SendLineText("交易单号："
						+"TMC" + DateUtil.getLocalDateTime(new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA)));
				SendLineText("会 员 号："+membercode);
				SendLineText("付款方式："+payments);
				SendLineText("次卡项目："+item.CardName);
				double num = 0.00;
				String times = "可用次数：";
				// Outside a card purchase, num stays 0, so the usable count and the amount both
				// print as zero.
				if (iscardbuy)
					num = Double.valueOf(item.purCardNum);				
				// Usable count is TotalNum times the purchased quantity, e.g. 10 uses times 2
				// cards gives 20.0.
				double total = Double.valueOf(item.TotalNum) * num;
				times = times + total;
				SendLineText(times);
				if (iscardbuy)
					times = "数    量：" + item.purCardNum;
				SendLineText(times);
				DecimalFormat df = new DecimalFormat("###0.00");
				double payamt = item.salePrice;
				// The unit price is formatted and then parsed back, so it prints as Java double
				// text, e.g. 12.5 rather than 12.50.
				SendLineText("单    价："+ ExtFunc.parseDouble(df.format(payamt)));
				SendLineText("金    额："+df.format(num * payamt));
				SendLineText("收 银 员："+DbSQLite.GetSysParm("OperatorCode", ""));
				SendLineText("门    店："+DbSQLite.GetSysParm("BranchName", ""));
				SendLineText("机    号："+DbSQLite.GetSysParm("ClientCode", ""));				
				SendLineText("打印时间："+DateUtil.getLocalDateTime(new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA)));
				SendLineText("  ");
			}
		} catch (Exception ex) {
			Log.v("PrintHead失败！原因：", ex.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * 查询单后续加字段打印，字符大于最大行长，换行打印
	 * */
	public void changePrintLineNum(String str) {
		// Splits the string into pieces of bytesOfLine/2 characters, assuming two bytes per
		// character. At width 32, a 40-character string gives 3 lines of 16, 16 and 8; a length
		// that divides exactly adds an empty last line. A bytesOfLine below 2 divides by zero.
		int l_CNT = str.length() / (bytesOfLine / 2) + 1;
		String l_str = "";
		for (int i = 0; i < l_CNT; i++) {
			if (i == l_CNT - 1)// 末行
				l_str = str.substring((bytesOfLine / 2) * i, str.length());
			else
				// 中间行
				l_str = str.substring((bytesOfLine / 2) * i, (bytesOfLine / 2)
						* (i + 1));
			PrintLeftString(l_str);
		}
	}

	// 生成中间对齐的字符串
	private String makeAlignCenter(String str) {
		StringBuilder l_getText = new StringBuilder(str);
		try {
			// Pads on the left by half the leftover bytes, e.g. a 10-byte title at width 32 gets
			// 11 spaces; text wider than the line gets none. If encoding fails, the text comes
			// back unpadded.
			int l_LeftSpaceSize = (bytesOfLine
					- str.getBytes(encodingType).length)
					/ 2;
			while (l_LeftSpaceSize > 0) {
				l_getText.insert(0, " ");
				l_LeftSpaceSize--;
			}
		} catch (Exception ex) {
			Log.v("makeAlignCenter", ex.getMessage());
		}
		return l_getText.toString();
	}

	// 生成右对齐的字符串
	private String makeAlignRight(String str) {
		StringBuilder l_getText = new StringBuilder(str);
		try {
			// Pads up to the full line width, e.g. 12 bytes at width 32 gets 20 leading spaces.
			int l_LeftSpaceSize = bytesOfLine
					- str.getBytes(encodingType).length;
			while (l_LeftSpaceSize > 0) {
				l_getText.insert(0, " ");
				l_LeftSpaceSize--;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return l_getText.toString();
	}

	// 生成底部的交款消息
	private String makeFooter(String info, String payway, String payamt) {
		StringBuilder l_getText = new StringBuilder("");
		try {
			// Lays out label, then payment name, each padded on the right, then the amount
			// right-aligned. The narrow table gives 8 + 12 + 12 = 32 bytes, the wide one 10 + 20 +
			// 10 = 40.
			int l_SpaceCNT = bytesOfInfo - info.getBytes(encodingType).length;
			l_getText.append(info);
			l_getText.append(GetSpaceWithNum(l_SpaceCNT));
			if (bytesOfPayway > 0) {
				l_SpaceCNT = bytesOfPayway
						- payway.getBytes(encodingType).length;
				l_getText.append(payway);
				l_getText.append(GetSpaceWithNum(l_SpaceCNT));
			}
			if (bytesOfPay > 0) {
				l_SpaceCNT = bytesOfPay - payamt.getBytes(encodingType).length;
				l_getText.append(GetSpaceWithNum(l_SpaceCNT));
				l_getText.append(payamt);
			}
		} catch (Exception e) {
			Log.v("makefooter", e.getMessage());
		}
		return l_getText.toString();
	}

	/**
	 * 按字节长度截取字符串
	 * 
	 * @param pStr
	 *            当前字符串
	 * @param pMaxLength
	 *            最大长度
	 */
	private String subMaxLenghtString(String pStr, int pMaxLength)
			throws UnsupportedEncodingException {
		String l_RetValue = pStr;
		// Removes characters from the end until the byte length fits, e.g. 20 Chinese characters
		// (40 bytes) at a 32-byte limit keeps 16.
		if (pStr.getBytes(encodingType).length > pMaxLength) {
			int l_Index = pStr.length();
			while (l_Index > 0) {
				l_RetValue = pStr.substring(0, l_Index);
				int l_SpaceCNT = pMaxLength
						- l_RetValue.getBytes(encodingType).length;
				if (l_SpaceCNT >= 0)
					break;
				l_Index--;
			}
		}
		return l_RetValue;
	}

	// 生成一项消费明细，name项目名称 prc金额 num数量 subtotal小计
	private String makeListItem(String name, String prc, String num,
			String subtotal) {
		StringBuilder l_getText = new StringBuilder("");
		try {
			int l_SpaceCNT;
			// The name is left-aligned and cut to fit its column. Price, quantity and subtotal are
			// right-aligned; a value wider than its column gets no padding and pushes the line
			// past its width, because GetSpaceWithNum returns "" for negative counts.
			if (bytesOfName > 0) {
				l_SpaceCNT = bytesOfName - name.getBytes(encodingType).length;
				if (l_SpaceCNT < 0) {
					// 名称过长时截取到不超过名称宽度
					String l_Str = name;
					int l_Index = name.length();
					while (l_Index > 0) {
						l_Str = name.substring(0, l_Index);
						if (bytesOfName - l_Str.getBytes(encodingType).length >= 0) {
							break;
						}
						l_Index--;
					}
					l_getText.append(l_Str);
					l_getText.append(GetSpaceWithNum(bytesOfName - l_Str.getBytes(encodingType).length));
				} else {
					l_getText.append(name);
					l_getText.append(GetSpaceWithNum(l_SpaceCNT));
				}
			}
			if (bytesOfPrice > 0) {
				l_SpaceCNT = bytesOfPrice - prc.getBytes(encodingType).length;
				String l_SpaceString = GetSpaceWithNum(l_SpaceCNT);
				l_getText.append(l_SpaceString);
				l_getText.append(prc);
			}
			if (bytesOfNum > 0) {
				l_SpaceCNT = bytesOfNum - num.getBytes(encodingType).length;
				String l_SpaceString = GetSpaceWithNum(l_SpaceCNT);
				l_getText.append(l_SpaceString);
				l_getText.append(num);
			}
			if (bytesOfSubtotal > 0) {
				l_SpaceCNT = bytesOfSubtotal
						- subtotal.getBytes(encodingType).length;
				String l_SpaceString = GetSpaceWithNum(l_SpaceCNT);
				l_getText.append(l_SpaceString);
				l_getText.append(subtotal);
			}
		} catch (Exception e) {
			Log.v("makelistitem", "转码失败");
			e.printStackTrace();
		}
		return l_getText.toString();
	}

	// 获取重复指定次数的字符串
	private String GetStringWithChar(String pStr, int pCount) {
		// A count of zero or less gives an empty string.
		StringBuilder l_ResultString = new StringBuilder("");
		while (pCount > 0) {
			l_ResultString.append(pStr);
			pCount--;
		}
		return l_ResultString.toString();
	}

	// 获取指定格式的空格字符串
	private String GetSpaceWithNum(int pCount) {
		StringBuilder l_ResultString = new StringBuilder("");
		// The count is capped at the line width, and a negative count gives "".
		if (pCount > bytesOfLine)
			pCount = bytesOfLine;
		while (pCount > 0) {
			l_ResultString.append(" ");
			pCount--;
		}
		return l_ResultString.toString();
	}

	// 获取指定格式的浮点字符串
	private String GetNumberString(double pNumber, boolean pIsRemove0) {
		// Formats with two decimals first, using DecimalFormat's default HALF_EVEN rounding. When
		// trimming is requested, that result picks the pattern: ".00" gives an integer, a trailing
		// 0 gives one decimal, otherwise two decimals, e.g. 3 gives "3", 2.5 gives "2.5", 1.25
		// gives "1.25".
		DecimalFormat df = new DecimalFormat("###0.00");
		String l_ResultString = df.format(pNumber);
		if (pIsRemove0) {
			// 是否要去掉小数点部分末尾的0
			if (l_ResultString.endsWith(".00"))
				df.applyPattern("###0");
			else if (l_ResultString.endsWith("0"))
				df.applyPattern("###0.0");
			else
				df.applyPattern("###0.00");
		}
		return df.format(pNumber);
	}

	// 生成明细表头，name项目名称 prc金额 num数量 subtotal小计
	private String makeListHead(String name, String prc, String num,
			String subtotal) {
		StringBuilder l_getText = new StringBuilder("");
		try {
			int l_SpaceCNT;
			if (bytesOfName > 0) {
				// Each heading is centred with half the leftover on each side. An odd leftover is
				// made up by one extra space when the running byte length is short of the running
				// column total. For example, a 3-byte heading in 14 gets 5 + 3 + 5, then 1 more.
				l_SpaceCNT = (bytesOfName - name.getBytes(encodingType).length) / 2;
				l_getText.append(GetSpaceWithNum(l_SpaceCNT));
				l_getText.append(name);
				l_getText.append(GetSpaceWithNum(l_SpaceCNT));
				if (bytesOfName > l_getText.toString().getBytes(encodingType).length)
					l_getText.append(" ");
			}

			if (bytesOfPrice > 0) {
				l_SpaceCNT = (bytesOfPrice - prc.getBytes(encodingType).length) / 2;
				l_getText.append(GetSpaceWithNum(l_SpaceCNT));
				l_getText.append(prc);
				l_getText.append(GetSpaceWithNum(l_SpaceCNT));
				if ((bytesOfName + bytesOfPrice) > l_getText.toString()
						.getBytes(encodingType).length)
					l_getText.append(" ");
			}

			if (bytesOfNum > 0) {
				l_SpaceCNT = (bytesOfNum - num.getBytes(encodingType).length) / 2;
				l_getText.append(GetSpaceWithNum(l_SpaceCNT));
				l_getText.append(num);
				l_getText.append(GetSpaceWithNum(l_SpaceCNT));
				if ((bytesOfName + bytesOfNum + bytesOfPrice) > l_getText
						.toString().getBytes(encodingType).length)
					l_getText.append(" ");
			}
			if (bytesOfSubtotal > 0) {
				l_SpaceCNT = (bytesOfSubtotal - subtotal
						.getBytes(encodingType).length) / 2;
				l_getText.append(GetSpaceWithNum(l_SpaceCNT));
				l_getText.append(subtotal);
				l_getText.append(GetSpaceWithNum(l_SpaceCNT));
				if ((bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal) > l_getText
						.toString().getBytes(encodingType).length)
					l_getText.append(" ");
			}
		} catch (Exception e) {
			Log.v("makeListHead", "编码转换失败");
			// Returns null on an encoding failure instead of a partial heading.
			return null;
		}
		return l_getText.toString();
	}

	/**
	 * Always returns true, so the false results seen by callers come only from caught exceptions.
	 */
	private boolean SendLineText(String strText) {
		Log.d("打印发送内容:", strText);
		if (isPreview) {
			printPreview.append(strText + "\n");
		} else {
			allPrintMsg.append(strText + "\n");
		}
		return true;
	}

	/**
	 * Builds a row of dashes that spans exactly bytesOfLine.
	 */
	private String makeListLine() {
		StringBuilder l_getText = new StringBuilder("");
		int l_pCount = bytesOfLine;
		while (l_pCount > 0) {
			l_getText.insert(0, "-");
			l_pCount--;
		}
		return l_getText.toString();
	}

	/***
	 * printLeftString，打印左对齐的字符串
	 * 
	 * @param str
	 *            需要发送给打印机的字符串
	 * 
	 */
	private boolean PrintLeftString(String str) {
		return SendLineText(str);
	}

	/***
	 * printCenterString，打印居中的字符串
	 * 
	 * @param str
	 *            需要发送给打印机的字符串
	 * 
	 */
	private boolean PrintCenterString(String str) {
		return SendLineText(makeAlignCenter(str));
	}

	// 读取打印小票需要的参数
	private void InitBillParams() {
		// Runs for every receipt. A width of 32 with PrintPrice "1" gives name 10, price 8,
		// quantity 6 and subtotal 8; without price it gives 14, 0, 8 and 10. Any other width uses
		// 18, 8, 6, 8 or 22, 0, 8, 10, which add up to 40.
		bytesOfLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("xp_prt_len", "32"));
		String l_Params = DbSQLite.GetSysParm("xp_param", "00"); // 扩展参数串
		String l_params1 = DbSQLite.GetSysParm("xp_param1", "00"); // 扩展参数串
		// xp_param
		// 第0位，打印商品代码标志，0=不打印、1=打印商品代码
		// 第1位，打印商品原现价标志，0=不打印、1=促销打印商品原现价,打原现价；
		// xp_param1
		// 第0位，打印会员卡信息，0=不打印、1=打印
		// 第1位，打印辅助售货员，0=不打印、1=打印
		String l_Temp = "";
		l_Temp = DbSQLite.GetSysParm("PrintPrice", "0");
		// 根据小票打印机宽度确定打印项的长度
		if (bytesOfLine == 32) {
			if ("1".equals(l_Temp)) {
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
			bytesOfInfo = 8; // 交款人信息的长度
			bytesOfPayway = 12; // 交款方式的长度
			bytesOfPay = 12; // 交款金额的长度
		} else {
			if ("1".equals(l_Temp)) {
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
			bytesOfInfo = 10; // 交款人信息的长度
			bytesOfPayway = 20; // 交款方式的长度
			bytesOfPay = 10; // 交款金额的长度
		}
		// The first character of xp_param set to "1" puts the item code in front of names.
		bPrintItemCode = l_Params.substring(0, 1).equalsIgnoreCase("1");
		// Compares everything after the first character, so only a two-character value ending in
		// "1" turns on original prices.
		bPrintOriginalPrice = l_Params.substring(1).equalsIgnoreCase("1");

		// xp_param1 needs at least two characters, or substring throws
		// StringIndexOutOfBoundsException, which this method does not catch; the default "00"
		// meets that rule.
		bPrintVipInfo = l_params1.substring(0, 1).equalsIgnoreCase("1");
		bPrintAssisInfo = l_params1.substring(1, 2).equalsIgnoreCase("1");

		// 打印延时
		PrintDelay = ExtFunc
				.ParseInt(DbSQLite.GetSysParm("PrintDelay", "1"));

		// 是否启用大字体（倍宽倍高）打印表头
		isDoubleWidth = DbSQLite.GetSysParm("PrintHeadDblWidth", "N")
				.equalsIgnoreCase("Y");
		// 底部空行数
		footLine = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintFootLine", "0"));
		ExtFunc.d("", String.format("PrintFootLine:%d", footLine));

		// 打印联数
		printCount = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrintNoteCount",
				"1"));

		bIsPrintSumDiscount = DbSQLite.GetSysParm("IsPrintSumDiscount", "N")
				.equalsIgnoreCase("Y");
	}

	// 对齐显示
	private String makeAlignSideLeft(String txtLeft, String txtRight) {
		StringBuilder l_getText = new StringBuilder("");
		try {
			// Left text, spaces, then right text fill the line, e.g. 10 and 8 bytes at width 32
			// get 14 spaces. If no space would remain, the right text moves to the next line
			// without alignment.
			int l_LeftSpaceSize = bytesOfLine
					- txtLeft.getBytes(encodingType).length
					- txtRight.getBytes(encodingType).length;
			if (l_LeftSpaceSize > 0) {
				l_getText.append(txtRight);
			}
			else {
				l_getText.append("\n" + txtRight);
			}
			while (l_LeftSpaceSize > 0) {
				l_getText.insert(0, " ");
				l_LeftSpaceSize--;
			}
			l_getText.insert(0, txtLeft);
		} catch (Exception e) {
			Log.v("makeAlignSideLeft", e.getMessage());
		}
		return l_getText.toString();
	}

	/**
	 * 打印会员卡号处理：保留首尾字符，中间用*隐藏
	 */
	public String getHide(String str) {
		// Keeps the first and last characters and stars everything between them; strings of length
		// 2 or less come back unchanged.
		StringBuilder s_original = new StringBuilder(str); // 原始字符串
		int l_length = str.length();

		for (int i = 1; i < l_length - 1; i++) {
			s_original.setCharAt(i, '*');
		}
		return s_original.toString();
	}

	// 充值小票打印 type
	// 1现金、2银行卡、4阿里支付宝、7微信
	public void PrintRechargeBill(String type, MemberInfo member,
			String remountS, String payableS) throws Exception {
		// 读取打印小票需要的参数
		bigFontCom = DbSQLite.GetSysParm("PrintHeadCom",
				"10,27,33,16,d,10,27,33,0");
		// Prints one copy; the content method itself sends the buffer to the printer.
		Constant.isForFree = false;
		InitBillParams();

		if (!PrintBillHead())
			throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
		if (!PrintRechargeBillContent(type, member, remountS, payableS))
			throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
	}

	private boolean PrintRechargeBillContent(String type, MemberInfo member,
			String remountS, String payableS) {
		mAppcts = (ApplicationExt) mContext.getApplicationContext();
		String paytype = "";// 支付类型7微信、4支付宝、2银行卡、1现金、5收银通
		// Type codes 7, 4, 2, 1 and 5 map to payment names; any other code gives an empty name.
		paytype = type.equals("7") ? "微信" 
				: (type.equals("4") ? "支付宝"
						: (type.equals("2") ? "银行卡"
								: (type.equals("1") ? "现金" 
										: (type.equals("5")) ? "收银通" : "")));

		SendLineText(String.format("%s%s", mContext.getString(R.string.membercode),
						member.Code));
		SendLineText(String.format("%s%s", mContext.getString(R.string.paytype),
				paytype));
		SendLineText(String.format("%s%s", mContext.getString(R.string.rechargeM),
				remountS));
		SendLineText(String.format("%s%s", mContext.getString(R.string.payM),
				payableS));
		double rech = ExtFunc.parseDouble(member.RemainAmt);
		double rechar = Double.valueOf(ExtFunc.round(rech, 2));
		SendLineText(String.format("%s%s", mContext.getString(R.string.valueM),
				rechar));
		SendLineText(String.format("%s%s", mContext.getString(R.string.rechargeS),
				mAppcts.OperatorCode));
		String branch = DbSQLite.GetSysParm("BranchName", "");
		SendLineText(String.format("%s%s", mContext.getString(R.string.branch), branch));
		String mnum = DbSQLite.GetSysParm("ClientCode", "");
		SendLineText(String.format("%s%s", mContext.getString(R.string.mnum), mnum));
		// This format has no explicit Locale, so it follows the device default, unlike the card
		// receipt.
		String cdate = DateUtil
				.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
		SendLineText(String.format("%s%s", mContext.getString(R.string.ptime), cdate));

		SendLineText(GetStringWithChar("\n", footLine));
		print(allPrintMsg.toString());
		return true;

	}
	/**
	 * 打印报表
	 */
	public boolean PrintReport(ArrayList<String> florderlist, StringBuilder err) {
		try {
			// Does not call InitBillParams, so footLine comes from the last receipt printed, or 0
			// before any receipt.
			for (String stemp : florderlist) {
				PrintLeftString(stemp);
			}
			SendLineText(GetStringWithChar("\n", footLine));
			print(allPrintMsg.toString());			
			return true;
		} catch (Exception ex) {
			Log.v("printreport error", ex.getMessage());
			return false;
		}
	}
}

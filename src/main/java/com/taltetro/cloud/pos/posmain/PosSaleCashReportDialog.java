/*
 * Shows a cashier shift report for a begin/end time range and can print it. onCreate binds the
 * views (initView), fills the header and listeners (initData) and, for one device setting, starts
 * a device SDK (checkSt). The search button runs onQuery on a background thread when the network
 * is up, and onNotNetQuery over local pay flows when it is not. Both rebuild mDataArray (printable
 * lines), list (per-payment adapter rows) and the shared total fields, then post to
 * myMessageHandler, which writes the summary labels. onPrint reads the "isPosin" preference to
 * choose a printer path. Leaving the shift saves the current time, and initData later uses it as
 * the default begin time.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.EnumSDKType;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.MainActivity;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.customview.MyListView;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.print.BaiFuPrinter;
import com.taltetro.cloud.pos.print.BluetoothCommunication;
import com.taltetro.cloud.pos.print.JBPrinter;
import com.taltetro.cloud.pos.print.LkLPrinter;
import com.taltetro.cloud.pos.print.Printer;
import com.taltetro.cloud.pos.print.StPrinter;
import com.taltetro.cloud.pos.print.StrInnerPrinter;
import com.taltetro.cloud.pos.print.oS2XPrinter;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.DialogDateTimePicker;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.PrinterJBInterface;

/**
 * 收银报表查询对话框
 */
public class PosSaleCashReportDialog extends Dialog {	
	/**
	 * Message codes handled by myMessageHandler. This one shows the print error text carried in
	 * msg.obj in an alert.
	 */
	private final int MSG_PRRINT_MESSAGE = 10;			// 打印信息
	/**
	 * Posted by onNotNetQuery once the offline totals and lines are built. The handler then fills
	 * the labels from the offline accumulator fields.
	 */
	private final int MSG_PRRINT_MESSAGE_NOTNET = 158;	// 无网打印信息
	private Context mContext 		= null;
	private PosMainActivity pos;
	/**
	 * Printable report lines. Each query clears and rebuilds the list, and every printer path
	 * sends it as it stands. onPrint refuses to print while it is empty, and a failed online query
	 * clears it.
	 */
	private final ArrayList<String> mDataArray = new ArrayList<String>();
	private Button btOut;
	private PosSaleCashReportListAdapter mAdapter = null;
	/**
	 * Rows behind the list adapter, one map per payment method with keys "name", "n" (count) and
	 * "m" (amount). The adapter holds this same instance, so queries clear and refill it in place
	 * and must never reassign it.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Recharge and refund totals shared by both query paths and the handler. Each query resets
	 * them to zero before summing.
	 */
	private int chargeNo = 0;//会员充值笔数
	private double chargeMo = 0.00;//充值金额
	private int RefundNo=0;//会员充值退款笔数
	private double RefundMo=0.0;//退款金额
	
    /**
     * Filled only by the offline path (getData). The handler shows the time-card layout only when
     * the count is above zero.
     */
    private int mTimeCardBuyCount = 0;//次卡购买次数
    private double mTimeCardBuyAmount = 0;//次卡购买金额

    View theTimeCardLayout;//次卡信息
    TextView theTimeCardBuyCountTextView;
    TextView theTimeCardBuyAmountTextView;
     
	private Map<String, String> map; 
	/**
	 * Offline accumulators. getData adds to Money (sale and change amounts) and lowers this.rMoney
	 * by each return amount, but does not reset them. The offline handler case zeroes both after
	 * displaying them.
	 */
	double rMoney=0.00;
	double Money=0.00;
	double cMoney=0.00;
	double mMoney=0.00;
	double allMoney2=0.00;
	/**
	 * Offline income/expense counters: x and y count entries, and xm and ym hold their amounts.
	 * getData resets all four at its start.
	 */
	int x=0;
	int y=0;
	double xm=0;
	double ym=0;
	
	/** 上一班次时间 */
	private TextView tv;
	/** 自定义界面 */
	private LinearLayout llBegin;
	private LinearLayout llEnd;
	/** 时间 */
	private Calendar calendarBegin = DateUtil.getClientCalendar();
	private Calendar calendarEnd = DateUtil.getClientCalendar();
	/** 开始 */
	TextView tvBeginTime;
	/** 结束 */
	TextView tvEndTime;
	
	
	/** 退出 */
	private TextView tvBack;

	private TextView tvStoreName;
	private TextView tvMNum;
	private TextView tvCashierName;

	private TextView tvTradeNum;
	private TextView tvTradeMoney;
    private TextView tvReturnMoney;
	private TextView tvRechargeNum;
	private TextView tvRechargeMoney;
	private TextView tvRefundNum;
	private TextView tvRefundMoney;
	private TextView tvAllMoney;
    /**
     * onQuery stores these as strings, and the handler parses them back with ExtFunc.parseDouble
     * before rounding for display.
     */
    private String tradeMoney;
    private String returnMoney;
	private String allMoney;
	private String tradeNo;
	private String rechargeMoney;

	/**
	 * Same context as mContext. It is used for preferences, alerts and printer constructors.
	 */
	private Context posMain;
	/**
	 * Set by onNotNetQuery. The offline handler case reads its size as the trade count, so that
	 * case needs a completed offline query.
	 */
	private ArrayList<PayFlow> payList;
	
	/**
	 * mMainActivity may be null. checkSt and ShengtPrint branch on that: with null, this dialog
	 * initialises its own DeviceFactory. print() dereferences pos.wPrinter, so it needs a non-null
	 * activity.
	 */
	public PosSaleCashReportDialog(Context context, int theme,PosMainActivity mMainActivity) {
		super(context, theme);		
		mContext = context;
		posMain = context;
		pos = mMainActivity;
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById there depends on it.
		this.setContentView(R.layout.dialog_checkcash);
		
		// 时间
		calendarBegin.set(Calendar.HOUR_OF_DAY, 0);
		calendarBegin.set(Calendar.MINUTE, 0);
		// initView must run first: initData sets text and listeners on the view fields that
		// initView binds.
		initView();
		initData();
		checkSt();
		this.setCanceledOnTouchOutside(false);
		MyListView lv = (MyListView) this.findViewById(R.id.lvDetail);
		lv.setDivider(null);
		// The adapter wraps the list field itself, so queries refresh the display by mutating list
		// and calling notifyDataSetChanged.
		mAdapter = new PosSaleCashReportListAdapter(this.getContext(), list);
		lv.setAdapter(mAdapter);

		lv.requestFocus();
	}
	
	/**
	 * Set only by checkSt. isFinish takes the init callback's result. ShengtPrint refuses to print
	 * until it is true, and onStop releases the SDK singleton only when it is true.
	 */
	public DeviceFactory factory;
	private Boolean isFinish = false;
	
	private void checkSt() {
		SharedPreferences sp = mContext.getSharedPreferences("isPosin",
				Context.MODE_PRIVATE);
		String issPt = sp.getString("isPosin", "0");
		
		// Only when the stored device setting is "13" and no main activity was passed does this
		// dialog initialise the SDK itself. Otherwise ShengtPrint uses the activity's factory.
		if (issPt.equals("13") && pos==null) {
			factory = DeviceFactory.getInstance();
			factory.init(mContext, EnumSDKType.CPAY_SDK, new DeviceFactory.InitCallback() {
						@Override
						public void onResult(boolean isSuccess) {
							// The callback may arrive after the dialog is shown. Until then,
							// ShengtPrint answers that the device is still initialising.
							isFinish = isSuccess;
						}
					});
		}
    }

	
	/**
	 * 
	 * TODO<初始化界面控件>
	 * 
	 */
	@SuppressWarnings("unused")
	private void initView() {
		// Only binds views; every listener is attached later in initData.
		tvBack = (TextView) this.findViewById(R.id.tvBack);
		tvStoreName = (TextView) this.findViewById(R.id.tvStoreName);
		tvMNum = (TextView) this.findViewById(R.id.tvMNum);
		tvCashierName = (TextView) this.findViewById(R.id.tvCashierName);
		
		tvTradeNum = (TextView) this.findViewById(R.id.tvTradeNum);
		tvTradeMoney = (TextView) this.findViewById(R.id.tvTradeMoney);
		tvReturnMoney = (TextView) this.findViewById(R.id.tvReturnMoney);				
		tvRechargeNum = (TextView) this.findViewById(R.id.tvRechargeNum);
		tvRechargeMoney = (TextView) this.findViewById(R.id.tvRechargeMoney);
		tvRefundNum = (TextView) this.findViewById(R.id.tvRefundNum);
		tvRefundMoney = (TextView) this.findViewById(R.id.tvRefundMoney);
		tvAllMoney = (TextView) this.findViewById(R.id.tvAllMoney);
		llEnd = (LinearLayout) this.findViewById(R.id.llEnd);
		llBegin = (LinearLayout) this.findViewById(R.id.llBegin);
        tv =(TextView) this.findViewById(R.id.tv);
        btOut = (Button) this.findViewById(R.id.btOut);

        theTimeCardLayout = this.findViewById(R.id.theTimeCardLayout);
        theTimeCardBuyCountTextView = (TextView) this.findViewById(R.id.theTimeCardBuyCountTextView);
        theTimeCardBuyAmountTextView = (TextView) this.findViewById(R.id.theTimeCardBuyAmountTextView);
	}

	/**
	 * 
	 * TODO<初始化数据>
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	private void initData() {
		// The store name, client code and cashier header come from system parameters, with an
		// empty default when a parameter is missing.
		String currenStoreName = DbSQLite.GetSysParm("BranchName", "");
		tvStoreName.setText(currenStoreName);
		String currenMNum = DbSQLite.GetSysParm("ClientCode", "");
		tvMNum.setText(mContext.getString(R.string.cmnum) + ":" + currenMNum);

		tvBeginTime = (TextView) this.findViewById(R.id.tvBeginTime);
		// A saved shift-leave time becomes the begin text. Without one, the begin text is today
		// 00:00 from calendarBegin. The saved string includes seconds, while picker text stops at
		// minutes.
		String lastOrEmpty = getLastTime();
		if (TextUtils.isEmpty(lastOrEmpty)) {
			tvBeginTime.setText(String.format("%04d-%02d-%02d %02d:%02d", calendarBegin.get(Calendar.YEAR),
					calendarBegin.get(Calendar.MONTH) + 1, calendarBegin.get(Calendar.DATE),
					calendarBegin.get(Calendar.HOUR_OF_DAY), calendarBegin.get(Calendar.MINUTE)));
		} else
			tvBeginTime.setText(lastOrEmpty);
		
		llBegin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseBegin();
			}
		});
		
		tvBeginTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				chooseBegin();
			}
		});

		tvEndTime = (TextView) this.findViewById(R.id.tvEndTime);
		// Offline, the displayed end minute is pushed 5 ahead, e.g. a clock of 14:32 shows 14:37.
		// The offline query then appends ":59", so flows up to 14:37:59 are included.
		int ye=0;
		if(ExtFunc.checkNetwork(mContext))
		{
			ye=calendarEnd.get(Calendar.MINUTE);
		}else{
			ye=calendarEnd.get(Calendar.MINUTE);
			ye += 5;
		}
		tvEndTime.setText(String.format("%04d-%02d-%02d %02d:%02d", calendarEnd.get(Calendar.YEAR),
				calendarEnd.get(Calendar.MONTH) + 1, calendarEnd.get(Calendar.DATE),
				calendarEnd.get(Calendar.HOUR_OF_DAY), ye));

		llEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseEnd();
			}
		});

		tvEndTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				chooseEnd();
			}
		});

		String currenCashierName = "[" + DbSQLite.GetSysParm("OperatorCode", "")
				+ "]" + DbSQLite.GetSysParm("OperatorName", "");
		tvCashierName.setText(currenCashierName);
		
		// The network state is checked at click time, so the same button may run either query
		// path. A fast double click is ignored.
		this.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(ButtonUtil.isFastDoubleClick()){
					return;
				}else if(ExtFunc.checkNetwork(mContext)){
					onQuery();
				}else{
					onNotNetQuery();
				}
			}
		});

		// Prints whatever the last query left in mDataArray, without querying again.
		this.findViewById(R.id.btnPrint).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				if(ButtonUtil.isFastDoubleClick()){
					return;
				}else{
					onPrint(); 
				}
			}
		});
		
		// 离开班次
		btOut.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramView)
	        {
	          // The saved "time" is what getLastTime returns next time, so it becomes the next
	          // shift's default begin. commit writes synchronously before the dialog closes and
	          // MainActivity starts.
	          SharedPreferences localSharedPreferences = PosSaleCashReportDialog.this.mContext.getSharedPreferences("lastchecktime", 0);
	          SharedPreferences.Editor localEditor = localSharedPreferences.edit();
	          try
	          {
	            String time=getCurrentTime();
	            localEditor.putString("time", time);// 保存时间
	            localEditor.commit();
	          }
	          catch (ParseException e)
	          {
	            e.printStackTrace();
	          }
	          PosSaleCashReportDialog.this.dismiss();
	          Intent localIntent = new Intent();
	          localIntent.setClass(PosSaleCashReportDialog.this.mContext, MainActivity.class);
	          PosSaleCashReportDialog.this.mContext.startActivity(localIntent);
	        }
	      });
	
		
		// 退出
		tvBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				PosSaleCashReportDialog.this.dismiss();
			}
		});

	}

	/**
	 * 
	 * TODO<异步查询>
	 * 
	 */
	private synchronized void onQuery() {		
		// Returns at once while a progress bar is showing, so no second query starts while one is
		// visible.
		if (ProgressBarUtil.progressBar != null){
			return;
		}		
		
		ProgressBarUtil.showBar(getContext(), getContext().getString(R.string.ProgressMessageWait));		
		// Hides the label above the begin time for the rest of the dialog's life.
		tv.setVisibility(View.GONE);
		new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				try {					
					// Sends the begin and end text as displayed, "yyyy-MM-dd HH:mm" for picker
					// values, to the cashier report endpoint.
					String BeginTime = tvBeginTime.getText().toString().trim();
					String EndTime = tvEndTime.getText().toString().trim();
					
					CloudUtil cloudUtil = new CloudUtil(getContext());
					// 组织参数
					JSONObject jsonRequest = new JSONObject();
					jsonRequest.put("AppName", cloudUtil.AppName());
					jsonRequest.put("PKV", cloudUtil.PKV());
					jsonRequest.put("TenantCode", cloudUtil.RequestTenantCode());
					jsonRequest.put("SessionKey", cloudUtil.RequestSessionKey());
					jsonRequest.put("BeginTime", BeginTime);
					jsonRequest.put("EndTime", EndTime);
					
					JSONObject json = HttpHelper.RequestWithReturn(getContext(),"client/clientsystem/cashierreport", jsonRequest, myMessageHandler);
					// On a null result the thread ends without touching mDataArray or list and
					// without posting 1000.
					if(json == null) {
						return;
					}
					
					// 清空结果集
					mDataArray.clear();
					JSONObject report = json.getJSONObject("Report");
					// The print width comes from xp_prt_len (default 32) with a floor of 30, so a
					// setting of 24 becomes 30. Separators and centering use this width.
					int iLen = ExtFunc.ParseInt(DbSQLite.GetSysParm("xp_prt_len", "32"));
					if (iLen <= 30) {
						iLen = 30;
					}
					StringBuilder sbLine = new StringBuilder();
					for (int i = 0; i < iLen; i++) {
						sbLine.append('-');
					}

					Resources res = getContext().getResources();
					mDataArray.add("　");
					String title = res.getString(R.string.CashReportTitle);
					byte[] bTitle = EncodingUtils.getBytes(title, "UTF-8");
					// Centering counts UTF-8 bytes, not characters. A title of 4 CJK characters is
					// 12 bytes, so width 32 gives (32-12)/2 = 10 leading spaces.
					int icc = (iLen - bTitle.length) / 2;

					for (int i = 0; i < icc; i++) {
						title = " " + title;
					}
					mDataArray.add(title);
					
					/* 分割线 */
					mDataArray.add(sbLine.toString());
					
					/* 店铺 */
					String branchLeft = res.getString(R.string.CashReportBranch);
					String branchRight = "[" + report.getString("BranchCode") + "]"
							+ report.getString("BranchName");
					String branch = branchLeft + branchRight;

					mDataArray.add(branch);
					
					/* 收银员 */
					String cashierLeft = res.getString(R.string.CashReportCashier);
					String cashierRight = "[" + report.getString("CashierCode")
							+ "]" + report.getString("CashierName");
					String cashier = cashierLeft + cashierRight;

					mDataArray.add(cashier);
					
					/* 日期 */
					String reportDateLeft = res.getString(R.string.CashReportDate);
					String reportDateRight = report.getString("ReportDate");
					String reportDate = reportDateLeft + reportDateRight;

					mDataArray.add(reportDate);
					
					/* 销售时间 */
					String timeFirstLeft = res.getString(R.string.CashReportFirstTime) ;
					String timeFirstRight = report.getString("FirstTime");
					String timeFirst = timeFirstLeft + timeFirstRight;

					mDataArray.add(timeFirst);
				
					String timeEndtLeft = res.getString(R.string.CashReportEndTime);
					String timeEndRight = report.getString("EndTime");
					
					String timeEnd = timeEndtLeft + timeEndRight;

					mDataArray.add(timeEnd);
					
					/* 交易笔数 */
					String countLeft = res.getString(R.string.CashReportCount) ;
					String countRight = String.valueOf(report.getInt("Count"));
					
					
					String countStr = countLeft + countRight;

					mDataArray.add(countStr);
				    // Kept as a string for the handler to show in the trade count label.
				    tradeNo = report.getInt("Count")+"";
					mDataArray.add(sbLine.toString());
					
					JSONArray summeries = report.getJSONArray("Summeries");
					
					int summeriesCount = summeries.length();
					
					String cappTitle = res.getString(R.string.CashReportAmount);// "  金额";
					// Resets the recharge totals, because they are fields that persist across
					// queries.
					chargeNo=0;
					chargeMo=0;
					RefundNo=0;//会员充值退款笔数
					RefundMo=0.0;//退款金额
					/* 按支付方式分类 */
					list.clear();//每次查询前移除所有数据
					// totalInAmt/Count sum Pay-flag sales, and totalMoney sums Pay-flag returns.
					// totalOutAmt/Count sum change, with recharge and refund counts folded in
					// later. totalCash tracks the cash drawer amount.
					double totalInAmt = .0;
					int totalInCount = 0;
					double totalOutAmt = .0;
					int totalOutCount = 0;
					double totalMoney = .0;
					double totalCash = .0;

					// Each summary entry adds its name line, one line per total row, and one
					// adapter map.
					for (int i = 0; i < summeriesCount; i++) {
						JSONObject paymentSumm = summeries.getJSONObject(i);
						String summPaymentCode = paymentSumm.getString("PaymentCode");
						String summName = paymentSumm.getString("PaymentName");
						
						mDataArray.add(summName);

						JSONArray totals = paymentSumm.getJSONArray("Totals");
						int totalCount = totals.length();
						/**
						 * 用于显示查询结果的
						 */
						String zf=paymentSumm.optString("PaymentName"); 
						map = new HashMap<String, String>();
						
						double ActAmount = 0;
						/**
						 * 笔数
						 */
						int ItemCount = 0;
						for (int j = 0; j < totalCount; j++) {
							JSONObject total = totals.getJSONObject(j);
							int saleWay = total.getInt("SaleWay");
							int payFlag = total.getInt("PayFlag");
							int count = total.getInt("Count");
							double amount = total.getDouble("Amount");
							
							// Change rows add to the amount below but are left out of the method's
							// row count.
							if(payFlag != PosEnumPayFlag.SmallChange.ordinal()) {
								ItemCount += count;
							}
							
							
							// A method's net ActAmount is built here. Example: a sale total of 100
							// with a change row of 5 gives 100 - 5 = 95. A refund row found
							// further down also subtracts its amount.
							if (saleWay == 0 || saleWay == 3) {// 销售加，退货减
                                if(payFlag==PosEnumPayFlag.SmallChange.ordinal()){
                                    ActAmount = ActAmount - amount;
                                }else{
                                    ActAmount = ActAmount + amount;
                                }
								}
							if (saleWay == 1) {
								ActAmount = ActAmount - amount;
							}

							// The first matching branch decides the label and totals. Any row that
							// matches no earlier branch falls to the last else and counts as a
							// recharge in chargeNo and chargeMo, time-card ways included.
							String paymentDesc = null;
							if (payFlag == PosEnumPayFlag.Pay.ordinal() && saleWay == PosEnumSellWay.SALE.getValue()) {
								paymentDesc = res.getString(R.string.CashReportSaleCount);
								totalInCount += count;
								totalInAmt += amount;
								
							} else if (payFlag == PosEnumPayFlag.Pay.ordinal() && saleWay == PosEnumSellWay.RETURN.getValue()) {
								paymentDesc = res.getString(R.string.CashReportReturnCount);
								totalOutCount += count;
								totalMoney += amount;
								
							} else if(payFlag == 0 && saleWay==PosEnumSellWay.GIFT.getValue()) {
								paymentDesc = res.getString(R.string.CashReportGiftCount);
							} else if(payFlag == PosEnumPayFlag.Odd.ordinal()) {
								if(saleWay == PosEnumSellWay.SALE.getValue()){
									paymentDesc = res.getString(R.string.CashReportSaleCount);
								}else{
									paymentDesc = res.getString(R.string.CashReportReturnCount);
								}
							}else if(payFlag == PosEnumPayFlag.SmallChange.ordinal()){
                                paymentDesc = res.getString(R.string.CashReportChangeCount);
									totalOutCount += count;
									totalOutAmt += amount;
							}else if(saleWay==PosEnumSellWay.REFUND.getValue()){
                                paymentDesc = "会员充值退款笔数:";//会员充值退款
                                // Refunds lower both the cash total and this method's net amount.
                                // RefundMo is added later to expenses and subtracted from the net
                                // income.
                                RefundNo+=count;
                                RefundMo+=amount;
                                totalCash-=amount;
                                ActAmount-=amount;
							}else {
                                if(saleWay == PosEnumSellWay.TIMECARDSAVING.getValue()) {
                                    paymentDesc = "次卡充值笔数:";
                                } else if(saleWay == PosEnumSellWay.TIMECARDREFUND.getValue()) {
                                    paymentDesc = "退次卡笔数:";
                                } else {
                                    paymentDesc = res.getString(R.string.CashReportRechargecount);//会员充值
                                }
                                chargeNo+=count;
                                chargeMo+=amount;

								// Recharges paid with payment code "CAS" count toward the cash
								// total.
								if(summPaymentCode.equalsIgnoreCase("CAS")) {
									totalCash+=amount;
								}
							}

							// Cash drawer rule: change on the cash method subtracts, cash sales
							// add and cash returns subtract. Example: a cash sale of 100 with
							// change of 5 gives totalCash 95.
							if (PosEnumPayFlag.SmallChange.ordinal() == payFlag) {//每个支付方式的找零
								if(summPaymentCode.equalsIgnoreCase(PosEnumPayWay.Cash.getValue())){
									totalCash-=amount ;
								}
                            }else if(summPaymentCode.equalsIgnoreCase(PosEnumPayWay.Cash.getValue())){//输出现金金额
								if (PosEnumSellWay.SALE.getValue() == saleWay) {
									totalCash+=amount;
								}else if(PosEnumSellWay.RETURN.getValue() == saleWay){
									totalCash-=amount;
								}
							}

							// Pads the label part to half the width in UTF-8 bytes, then adds the
							// amount. With width 32 and a 10-byte label, 6 spaces are added. When
							// the label exceeds half the width, cc is negative and no padding is
							// added.
							String itemStr = "  " + paymentDesc + String.valueOf(count);
							byte[] item = EncodingUtils.getBytes(itemStr, "UTF-8");
							int cc = iLen / 2 - item.length;

							for (int k = 0; k < cc; k++) {
								itemStr += " ";
							}
							itemStr += cappTitle;
							itemStr += String.format("%.2f", amount);
							
							mDataArray.add(itemStr);
							
						}
						
						
						map.put("name", zf);
						map.put("n", ItemCount+"");
						map.put("m", ActAmount+"");
						
						list.add(map);
					}					
					mDataArray.add(sbLine.toString());
					
					/* 收支总笔数 */
					int totalCount = totalInCount + totalOutCount + chargeNo + RefundNo;
					String totalCountLeft = res.getString(R.string.CashReportInOutTotal);
					String totalCountRight = String.valueOf(totalCount);
					String totalCountStr = totalCountLeft + totalCountRight;

					mDataArray.add(totalCountStr);
					
					// A positive recharge total goes to income. A zero or negative total goes to
					// expenses with its sign flipped, e.g. chargeMo -20 adds 20 to totalOutAmt. A
					// zero total still moves chargeNo into the expense count.
					if(chargeMo>0){
						totalInAmt+=chargeMo;
						totalInCount+=chargeNo;
					}else{
						totalOutAmt-=chargeMo;
						totalOutCount+=chargeNo;
					}
					// Only the refund count is moved here. The refund amount is added directly in
					// the expense and net lines.
					if(RefundMo>0){
						totalOutCount += RefundNo;
					}
					/* 总收入 */
					String totalInLeft = "  "+res
							.getString(R.string.CashReportTotalIncome);
					String totalInRightTmp = String.valueOf(totalInCount);
					String totalInRight = totalInRightTmp;
					// Counts shorter than four characters are padded to four, e.g. "7" becomes "7"
					// plus three spaces. Longer counts are kept whole.
					if(totalInRightTmp.length() < 4)
					totalInRight = (totalInRightTmp + "    ").substring(0, 4);
					String totalInStr = totalInLeft + totalInRight + "  "
							+ cappTitle + String.format("%.2f", totalInAmt);

					mDataArray.add(totalInStr);

					/* 总支出 */
					String totalOutLeft = "  "+res
							.getString(R.string.CashReportTotalExpenses);
					String totalOutRightTmp = String.valueOf(totalOutCount);
					String totalOutRight = totalOutRightTmp;
					if(totalOutRightTmp.length() < 4)
					totalOutRight = (totalOutRightTmp + "    ").substring(0, 4);
					// Expenses shown are change plus refunds plus returns, the returns rounded to
					// 2 places.
					String totalOutStr = totalOutLeft + totalOutRight + "  "
							+ cappTitle + String.format("%.2f", totalOutAmt+RefundMo+ExtFunc.round(totalMoney,2));

					mDataArray.add(totalOutStr);

					/* 净收入 */
					String totalAmountLeft =  "  "+res
							.getString(R.string.CashReportTotalAmount);
					// Net income is income minus returns, change and refunds.
					String totalAmountRight = String.format("%.2f", totalInAmt
							- totalMoney - totalOutAmt-RefundMo);
					String totalAmountStr = totalAmountLeft + totalAmountRight;

					mDataArray.add(totalAmountStr);

					// tradeMoney leaves recharges out of income minus change. allMoney is the
					// rounded net and returnMoney the rounded returns. The handler parses all
					// three back to numbers.
					tradeMoney = (totalInAmt -totalOutAmt) - chargeMo + "";//去除充值
					allMoney = ExtFunc.round((totalInAmt - totalOutAmt) - totalMoney - RefundMo, 2) + "";
					returnMoney = ExtFunc.round(totalMoney, 2) + "";

					mDataArray.add(" ");
					/* 现金金额 */
					String money =  "  "+res
							.getString(R.string.CashReportTotalRMBAmt);

					String moneyRight = String.format("%.2f", totalCash);
								
					String moneyStr = money + moneyRight;

					mDataArray.add(moneyStr);
					
					mDataArray.add(sbLine.toString());
					String theend = res.getString(R.string.CashReportEnd);
					byte[] gg = EncodingUtils.getBytes(theend, "UTF-8");
					// Centres the footer the same way as the title, using UTF-8 byte length.
					int hh = (iLen - gg.length) / 2;
					for (int i = 0; i < hh; i++) {
						theend = " " + theend;
					}
					mDataArray.add(theend);

					mDataArray.add("　");
					mDataArray.add("　");
					mDataArray.add("　");
					mDataArray.add("　");
					
					// Posting 1000 makes the label and adapter updates run on the handler's
					// thread, not on this worker thread.
					Message msg = new Message();
					msg.what = 1000;
					myMessageHandler.sendMessage(msg);
					
				} catch (JSONException e) {
					e.printStackTrace();					
					
					Message msg = new Message();
					msg.what = 1002;
					msg.obj = e.getMessage();					
					myMessageHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();					
					
					Message msg = new Message();
					msg.what = 1002;
					msg.obj = e.getMessage();					
					myMessageHandler.sendMessage(msg);
				} 				
			}
		}.start();
	}
	
	/**
	 * 
	 * TODO<处理异步查询消息>
	 * 
	 */
	
	@SuppressLint("HandlerLeak")
	private Handler myMessageHandler = new Handler() {
		// The handler is bound to the looper of the thread that constructs the dialog, which is
		// where all label updates run.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// Online result: refreshes the list and fills the labels from the fields onQuery
				// set. Counts get the "单" suffix.
				mAdapter.notifyDataSetChanged();

				ProgressBarUtil.dismissBar();
				tvAllMoney.setText(""+ExtFunc.round(ExtFunc.parseDouble(allMoney),2));
				tvReturnMoney.setText(""+ExtFunc.round(ExtFunc.parseDouble(returnMoney),2));
				tvTradeMoney.setText(""+ExtFunc.round(ExtFunc.parseDouble(tradeMoney),2));
				tvTradeNum.setText(tradeNo);
				tvRechargeNum.setText(""+chargeNo+"单");
				tvRechargeMoney.setText(""+ExtFunc.round(chargeMo,2));
				tvRefundNum.setText(""+RefundNo+"单");
				tvRefundMoney.setText(""+ExtFunc.round(RefundMo,2));
				break;
			case MSG_PRRINT_MESSAGE:
				ShowAlertMessage.ShowAlertDialog(getContext(), msg.obj.toString(), 1);
				break;
			case MSG_PRRINT_MESSAGE_NOTNET:
				// 断网查询
				tvAllMoney.setText(""+ExtFunc.round(( Money-rMoney+chargeMo+RefundMo+mTimeCardBuyAmount),2));
				tvReturnMoney.setText(""+ExtFunc.round(rMoney,2));
				tvTradeMoney.setText(""+ExtFunc.round(Money,2));
				tvTradeNum.setText(""+payList.size());
				tvRechargeNum.setText(""+chargeNo+"单");
				tvRechargeMoney.setText(""+ExtFunc.round(chargeMo,2));
				tvRefundNum.setText(""+RefundNo+"单");
                tvRefundMoney.setText(""+ExtFunc.round(RefundMo,2));

                if (mTimeCardBuyCount > 0) {
                    theTimeCardLayout.setVisibility(View.VISIBLE);
                    theTimeCardBuyCountTextView.setText(mTimeCardBuyCount + "次");
                    theTimeCardBuyAmountTextView.setText(ExtFunc.round(mTimeCardBuyAmount, 2) + "");
                } else {
                    theTimeCardLayout.setVisibility(View.GONE);
                }

				mAdapter.notifyDataSetChanged();
				// These must be zeroed here because getData adds to them without resetting, so a
				// second offline query would otherwise include the first one's amounts.
				Money=0.0;
				rMoney=0.0;
				break;
			case 1001:
			case 1002:
				// Clearing the lines makes onPrint refuse until a query succeeds. list is not
				// cleared, so the adapter keeps its last rows.
				mDataArray.clear();
				mAdapter.notifyDataSetChanged();

				ProgressBarUtil.dismissBar();
				ShowAlertMessage.ShowAlertDialog(getContext(), msg.obj != null ? msg.obj.toString() : "", 3);
				break;
			default:
				break;
			}
			
			// Cases without a break-out still fall through to the base Handler after the switch.
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Prints through the main activity's printer. onPrint calls it only for device settings "25",
	 * "22" and "17". A failure posts the error text as MSG_PRRINT_MESSAGE.
	 */
	private void print() {
		StringBuilder error = new StringBuilder();

		if (!pos.wPrinter.PrintReport(mDataArray, error)) {
			Message msg = new Message();
			msg.what = MSG_PRRINT_MESSAGE;
			msg.obj = error.toString();
			myMessageHandler.sendMessage(msg);
		}
	}

	/**
	 * 打印
	 * 
	 */
	private synchronized void onPrint() {
		// The "isPosin" value picks the printer route. Each listed value prints through its own
		// class and returns.
		SharedPreferences isser1 = posMain.getSharedPreferences("isPosin", 0);
		String isposin = isser1.getString("isPosin", "0");
		
		// Nothing is printed until a query has filled the lines.
		int ni=mDataArray.size();
		if(ni<=0)
		{
			ShowAlertMessage.ShowAlertDialog(mContext,  "打印数据为空",1);
			return ;
		}
		
 		final Printer printer = new Printer();
		String s =isser1.getString("isPosin", "0");
		// Setting "5" forces this Printer's type before the type checks below.
		if(s.equals("5")) printer.printerType = 6;
 		if(isposin.equals("10")){
 			BaiFuPrint();
 			return;
 		}else if(isposin.equals("13")){
 			ShengtPrint();
 			return;
 		}else if(isposin.equals("14") ){
 			JBPrint();
 			return;
 		}else if( isposin.equals("25") | isposin.equals("22")| isposin.equals("17")){
			print();
			return;
		}else if(isposin.equals("24")){
			// CommenPrint always returns true, so setting "24" also ends here.
			if (CommenPrint(ApplicationExt.landi_c7)) return;
		} else if(isposin.equals("19") || isposin.equals("21")){
			LklPrint();//lakala
			return;
		}else if(isposin.equals("28")){
			oS2XPrint();
			return;
		}
			
		// A printer type of 0 shows an alert and starts no thread.
		if (printer.getPrinterType() == 0) {
			ShowAlertMessage.ShowAlertDialog(getContext(), R.string.CashReportMessage002, 2, false);
			return;
		}		
		
		// Printing runs off the UI thread. For type 2 it connects Bluetooth if needed, then polls
		// up to 20 × 100 ms (about 2 s) until the state is 3, the value
		// ConnectBluetoothPrinterHander treats as already connected.
		new Thread() {
			public void run() {
				try {
					StringBuilder error = new StringBuilder();

					if (printer.getPrinterType() == 2) {
						if (mBluetoothPrinter == null || mBluetoothPrinter.getState() == 0) {
							ConnectBluetoothPrinterHander();
						}

						for (int i = 0; i < 20; i++) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}

							if (mBluetoothPrinter.getState() == 3) {
								break;
							}
						}
					}
					
					// Print failures reach the user through the handler, because alerts cannot be
					// shown from this thread.
					if (!printer.PrintStringArray(mContext, mBluetoothPrinter, mDataArray, error)) {
						Message msg = new Message();
						msg.what = MSG_PRRINT_MESSAGE;
						msg.obj = error.toString();						
						myMessageHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	/**
	 * Always returns true, so the caller stops after this path whatever the print result. Text
	 * collected in mErrInfo is not shown.
	 */
	private boolean CommenPrint(StrInnerPrinter CommenPrinter){
		StringBuilder mErrInfo = new StringBuilder();

		CommenPrinter.PrintReport(mDataArray, mErrInfo);
		return true;
	}

	/**
	 * Builds a printer over the current lines, prints and then closes it. Any exception is shown
	 * to the user as an alert.
	 */
	private void BaiFuPrint() {
		BaiFuPrinter mbp = new BaiFuPrinter(posMain, mDataArray);
		try {
			mbp.printArray();
			// 最后关闭
			mbp.close();
		} catch (Exception e) {
			ShowAlertMessage.ShowAlertDialog(posMain, e.toString(), 1);
		}
	}
	
	/**
	 * Errors gathered in msg are not shown. onStop closes this printer when the device setting is
	 * "14".
	 */
	private void JBPrint() {
		StringBuilder msg = new StringBuilder();
		new JBPrinter(mContext).PrintReport(mDataArray, msg);

	}
	
	/**
	 * Without a main activity, it uses the dialog's own factory and waits until its init
	 * succeeded. With one, it uses the activity's factory. A null factory in either case shows an
	 * initialisation-failed alert.
	 */
	private void ShengtPrint(){
		if(pos==null){
			if(!isFinish){
				ShowAlertMessage.ShowAlertDialog(posMain, "设备正在初始化，请稍后再试", 1);
	            return;
			}
			if (factory==null) {
	            ShowAlertMessage.ShowAlertDialog(posMain, "设备初始化失败", 1);
	            return;
	        }
				StringBuilder msg = new StringBuilder();
				new StPrinter(mContext,factory).PrintReport(mDataArray, msg);
		}else{
			if (pos.factory==null) {
	            ShowAlertMessage.ShowAlertDialog(posMain, "设备初始化失败", 1);
	            return;
	        }
				StringBuilder msg = new StringBuilder();
				new StPrinter(mContext,pos.factory).PrintReport(mDataArray, msg);
	        }
	}

	/**
	 * Uses the shared LkLPrinter instance and returns no status here.
	 */
	private void LklPrint(){
		LkLPrinter lklprinter = LkLPrinter.getInstance();
		lklprinter.PrintReport(mDataArray);
	}
	
	/**
	 * Connects before each print and shows a toast when the connection fails. Exceptions are only
	 * logged.
	 */
	private void oS2XPrint(){
		oS2XPrinter oS2XPrint = null;
		try {
			oS2XPrint = new oS2XPrinter(pos);
			boolean priStatus = oS2XPrint.connectDevice();
			if(priStatus){
				oS2XPrint.PrintReport(mDataArray);
			}else{
				Toast.makeText(posMain, "连接失败,请重试！", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 
	 *TODO<断网查询>
	 *
	 */
	private void onNotNetQuery(){
		// Runs on the UI thread without a progress bar. Begin and end text become
		// epoch-millisecond strings, with ":00" added to the begin and ":59" to the end, so
		// "10:15" to "18:30" covers 10:15:00 through 18:30:59.
		try{
			String btime = tvBeginTime.getText().toString()+":00";
			String bTime= change(btime);
			String etime = tvEndTime.getText().toString()+":59";
			String eTime= change(etime);
			// Cleared before the lookup, so an empty result also leaves print with nothing to
			// send.
			mDataArray.clear();
			
			payList = new ArrayList<PayFlow>();
			NotNetDbSQLite.queryNotNetTimePayFlows(payList, bTime, eTime);
			if(payList.size() <= 0){
				ShowAlertMessage.ShowAlertDialog(mContext, "未查到数据",1);
				return ;
			}
			// Same width rule as the online path, but the default here is 30 instead of 32. Values
			// of 30 or less become 30.
			int iLen = ExtFunc.ParseInt(DbSQLite.GetSysParm("xp_prt_len", "30"));
			if (iLen <= 30) {
				iLen = 30;
			}
			StringBuilder sbLine = new StringBuilder();
			for (int i = 0; i < iLen; i++) {
				sbLine.append('-');
			}

			Resources res = getContext().getResources();
			mDataArray.add("　");
			String title = res.getString(R.string.CashReportTitle);
			byte[] bTitle = EncodingUtils.getBytes(title, "UTF-8");
			int icc = (iLen - bTitle.length) / 2;

			for (int i = 0; i < icc; i++) {
				title = " " + title;
			}
			mDataArray.add(title);
			
			/* 分割线 */
			mDataArray.add(sbLine.toString());
			
			/* 日期 */
            SimpleDateFormat dff=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateTime=dff.format(new Date());
			String reportDateLeft = res.getString(R.string.CashReportDate);
			String reportDateRight = currentDateTime;
			String reportDate = reportDateLeft + reportDateRight;

			mDataArray.add(reportDate);
                        
			/* 销售时间 */
			String timeFirstLeft = res.getString(R.string.CashReportFirstTime);
			// The first time comes from the last element and the end time from the first, so the
			// result order of queryNotNetTimePayFlows decides which value is which. changeTime
			// reads each time as epoch milliseconds.
			String timeFirstRight = changeTime(payList.get(payList.size()-1).time);
			String timeFirst = timeFirstLeft + timeFirstRight;

			mDataArray.add(timeFirst);
			
			String timeEndtLeft = res.getString(R.string.CashReportEndTime);
			String timeEndRight = changeTime(payList.get(0).time);
			String timeEnd = timeEndtLeft + timeEndRight;

			mDataArray.add(timeEnd);
			/* 交易笔数 */
			String countLeft = res.getString(R.string.CashReportCount);
			String countRight = String.valueOf(payList.size());
			
			String count = countLeft + countRight;
			mDataArray.add(count);

			mDataArray.add(sbLine.toString());
			// getData appends the per-payment lines and totals between the two separators and
			// refills the adapter list.
			getData(payList);
			mDataArray.add(sbLine.toString());
			String intoPaywayLeft = "";
			String intoPaywayRight = "";
			String intoPayway = intoPaywayLeft + intoPaywayRight;
			if(!TextUtils.isEmpty(intoPayway)){
				mDataArray.add(intoPayway);
			}
			
			// Posted through the handler even though this runs on the UI thread, so the labels
			// update after this method returns.
			Message msg = new Message();
			msg.what = MSG_PRRINT_MESSAGE_NOTNET;
			myMessageHandler.sendMessage(msg);			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Groups flows by PaymentId in first-seen order, writes per-method lines and adapter rows,
	 * then summary lines. Cash comparisons use the Id of the payment found by the cash code.
	 */
	private void getData(ArrayList<PayFlow> payList){
		Resources res = mContext.getResources();
		
		list.clear();								
		ArrayList<Long> PaymentType = new ArrayList<Long>();
		String cappTitle = res.getString(R.string.CashReportAmount);
		
		try{
		Payment pay = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
		for(PayFlow p : payList){
			// Keeps distinct ids in first-seen order, e.g. flows with ids 2, 5, 2 give [2, 5].
			if(!PaymentType.contains(p.PaymentId))
				PaymentType.add(p.PaymentId);
		}
		// Resets the counters that persist as fields. Money and rMoney are reset only by the
		// offline handler case.
		chargeNo=0;
		chargeMo=0.00;
		RefundNo=0;
		RefundMo=0.0;

        mTimeCardBuyCount = 0;
        mTimeCardBuyAmount = 0;

		x=0;
		y=0;
		xm=0.00;
		ym=0.00;
		double posAmt = 0.00;
		// Each method makes a full pass over all flows, so the work grows with methods times
		// flows.
		for(Long id : PaymentType){
			int ItemCount=0;
			double ActAmount = 0.00;
			Map<String, String> PaymentMap = new HashMap<String, String>();
			int saleNo=0;
			int refundNo=0;
			int changeNo=0;
			double sMoney=0.00;
			double rMoney=0.00;
			double cMoney=0.00;
			String name ="";
			for(PayFlow p : payList){
				if(id.longValue() == p.PaymentId){
					name = p.PaymentName;
					ItemCount++;
					ActAmount = ActAmount+p.PayAmt;
					// Flows count toward the method's row count and amount whatever their type.
					// Only the four branches below also feed the income/expense totals.
					if(p.PayFlag == PosEnumPayFlag.Pay.ordinal() && p.saleWay == PosEnumSellWay.SALE.getValue()){
						sMoney+=p.PayAmt;
						Money+=p.PayAmt;
						saleNo++;
						x++;
						xm+=p.PayAmt;
						if(p.PaymentId == pay.Id)
							posAmt += p.PayAmt;
					}
					else if(p.PayFlag == PosEnumPayFlag.Pay.ordinal() && p.saleWay == PosEnumSellWay.RETURN.getValue()){
						// this.rMoney is the field. The unqualified rMoney is the local declared
						// above, which holds this method's positive return total for its line.
						this.rMoney -=p.PayAmt;
						rMoney+=p.PayAmt;
						refundNo++;
						y++;
						ym+=p.PayAmt;
						if(p.PaymentId == pay.Id)
							posAmt += p.PayAmt;
					}
					else if(p.PayFlag == PosEnumPayFlag.SmallChange.ordinal()){
						// Change adds to the field totals, the local change total and the expense
						// count and amount.
						this.cMoney+=p.PayAmt;
						Money+=p.PayAmt;
						cMoney+=p.PayAmt;
						changeNo++;
						y++;
						ym+=p.PayAmt;
						if(p.PaymentId == pay.Id)
							posAmt += p.PayAmt;
					}
					else if(p.PayFlag == 3){//充值金额
						//交班总笔数,总收入,总支出中都需要加上会员充值的笔数和金额
						if(p.saleWay==PosEnumSellWay.SALE.getValue()){//充值
							chargeNo++;
							chargeMo+=p.PayAmt;
						}else if(p.saleWay==PosEnumSellWay.REFUND.getValue()){//充值退款
							RefundNo++;
							RefundMo+=p.PayAmt;
						} else if (p.saleWay == PosEnumSellWay.TIMECARDSAVING.getValue()) {//次卡充值
						    mTimeCardBuyCount++;
						    mTimeCardBuyAmount+=p.PayAmt;
                        }
						if(p.PaymentCode.equalsIgnoreCase("CAS")) {
							posAmt =posAmt+p.PayAmt;
						}
						x++;
						xm+=p.PayAmt;
						sMoney+=p.PayAmt;
					}
						
				}
			}
			
			// The map uses the same keys as the online rows, so the adapter reads both paths the
			// same way.
			PaymentMap.put("name",name);
			PaymentMap.put("n",ItemCount+"");
			PaymentMap.put("m",ActAmount+"");
			
			mDataArray.add(name);
			// A method's sale, return and change lines appear only when that kind occurred.
			if(saleNo != 0){
				String saleStr =res.getString(R.string.CashReportSaleCount);
				mDataArray.add(saleStr+saleNo+"  "+cappTitle+String.format("%.2f", sMoney));
			}
			if(refundNo != 0){
				String refundStr =res.getString(R.string.CashReportReturnCount);
				mDataArray.add(refundStr+refundNo+"  "+cappTitle+String.format("%.2f", rMoney));
			}
			if(changeNo != 0){
				String changeStr =res.getString(R.string.CashReportChangeCount);
				mDataArray.add(changeStr+changeNo+"  "+cappTitle+String.format("%.2f", cMoney));
			}

			
			list.add(PaymentMap);
		}
			// The recharge, refund and time-card lines appear only when their counts are positive.
			if(chargeNo>0)
				mDataArray.add(String.format("会员充值笔数：%d 金额：%.2f",chargeNo, chargeMo));

			if(RefundNo>0)
				mDataArray.add(String.format("会员充值退款笔数：%d 金额：%.2f",RefundNo,RefundMo));

            if (mTimeCardBuyCount > 0) {
                mDataArray.add(String.format("次卡购买：%d 金额：%.2f", mTimeCardBuyCount, mTimeCardBuyAmount));//次卡购买次数
            }

			String inoutStr = res.getString(R.string.CashReportInOutTotal);
			// The summary reports x+y entries in total, xm+ym as net, and posAmt as the cash
			// amount.
			mDataArray.add(inoutStr+(x+y));//总收支笔数
			
			String allinStr = res.getString(R.string.CashReportTotalIncome);
				mDataArray.add(allinStr+x+" "+cappTitle+String.format("%.2f", xm));//总收入		
			
			String alloutStr = res.getString(R.string.CashReportTotalExpenses);
				mDataArray.add(alloutStr+y+" "+cappTitle+String.format("%.2f", ym));//总支出
			
			String AllressStr = res.getString(R.string.CashReportTotalAmount);
				mDataArray.add(AllressStr+String.format("%.2f", xm+ym));
			
			String PosStr = res.getString(R.string.CashReportTotalRMBAmt);
				mDataArray.add(PosStr+String.format("%.2f", posAmt));
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Converts "yyyy-MM-dd HH:mm:ss" to an epoch-milliseconds string. A parse failure is logged
	 * and returns "0".
	 */
	private String change(String s){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long l = 0;
		try {
			l = format.parse(s).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return String.valueOf(l);
	}
	
	private String changeTime(String longStr) {
		  // A non-numeric string throws NumberFormatException, which onNotNetQuery's catch
		  // absorbs. The output pattern has two spaces between date and time.
		  long lt = new Long(longStr);
		  Date date = new Date(lt);
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		  String dateOj = sdf.format(date);
		  return dateOj;
		 }

	/**
	 * Created by ConnectBluetoothPrinterHander and read by onPrint's worker thread to poll the
	 * connection state.
	 */
	public BluetoothCommunication mBluetoothPrinter = null;

	/**
	 * 蓝牙打印连接处理
	 */
	private final Handler mBluetoothPrinterHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					switch (msg.arg1) {
						case 0:
							Toast.makeText(mContext, mContext.getString(R.string.posmain_Message0018), Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(mContext, mContext.getString(R.string.posmain_Message0017), Toast.LENGTH_SHORT).show();
							break;
					}
					break;
				case 3:
					Toast.makeText(mContext, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * 连接蓝牙打印机
	 *
	 */
	public boolean ConnectBluetoothPrinterHander() {
		try {
			// 蓝牙打印
			int iUsePrinter = ExtFunc.ParseInt(DbSQLite.GetSysParm("UsePrinter", "0"));
			if (iUsePrinter != 2) {
				return true;
			}
			String BlueAddress = DbSQLite.GetSysParm("BluePrinterAddress", "");
			if (BlueAddress.length() == 0) {
				return true;
			}
			
			if(mBluetoothPrinter != null && mBluetoothPrinter.getState() == 3) {
				return true;
			}

			// 获取本地蓝牙适配器，即蓝牙设备
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				Message msg = mBluetoothPrinterHander.obtainMessage(3);
				Bundle bundle = new Bundle();
				bundle.putString("toast", mContext.getString(R.string.posmain_Message0015));
				msg.setData(bundle);
				mBluetoothPrinterHander.sendMessage(msg);

				return true;
			}

			// 设备是否启动
			if (!mBluetoothAdapter.isEnabled()) {
				Message msg = mBluetoothPrinterHander.obtainMessage(3);
				Bundle bundle = new Bundle();
				bundle.putString("toast", mContext.getString(R.string.posmain_Message0016));
				msg.setData(bundle);
				mBluetoothPrinterHander.sendMessage(msg);

				return true;
			}

			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(BlueAddress);
			if (device == null) {
				Message msg = mBluetoothPrinterHander.obtainMessage(3);
				Bundle bundle = new Bundle();
				bundle.putString("toast", mContext.getString(R.string.posmain_Message0019));
				msg.setData(bundle);
				mBluetoothPrinterHander.sendMessage(msg);

				return true;
			}

			mBluetoothPrinter = new BluetoothCommunication(mContext, mBluetoothPrinterHander);
			mBluetoothPrinter.setmDevice(device);
			mBluetoothPrinter.startConnect();
			return true;
		} catch (Exception e) {
			Log.v("ConnectBluetoothPrinterHander", "连接蓝牙打印机失败");
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Declares ParseException, which is why the shift-leave listener wraps the call in a
	 * try/catch.
	 */
	public String getCurrentTime() throws ParseException
	  {
	    String str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	    return str;
	  }

	/**
	 * Returns "" when no shift-leave time was ever saved, which initData treats as "use today
	 * 00:00".
	 */
	public String getLastTime()
	  {
	    SharedPreferences localSharedPreferences = this.mContext.getSharedPreferences("lastchecktime", 0);
	    String str = localSharedPreferences.getString("time", "");
	    return str;
	  }
	
	
	/**
	 *
	 * TODO<选择开始时间>
	 *
	 */
	private void chooseBegin() {
		if(ButtonUtil.isFastDoubleClick()){
			return;
		}
		
		final DialogDateTimePicker dialog = new DialogDateTimePicker(getContext(), R.style.DialogFloating, 
				calendarBegin.get(Calendar.YEAR), calendarBegin.get(Calendar.MONTH),
				calendarBegin.get(Calendar.DATE), calendarBegin.get(Calendar.HOUR_OF_DAY),
				calendarBegin.get(Calendar.MINUTE));

		dialog.mPickerListener = new DialogDateTimePicker.OnPickerListener() {
			public void onPicker(int year, int month, int day, int hour, int minute) {
				calendarBegin.set(year, month, day, hour, minute);			
				tvBeginTime.setText(String.format("%04d-%02d-%02d %02d:%02d", year,
						month + 1, day, hour, minute));
			}
		};

		dialog.show();
	}
	

	/**
	 * 
	 * TODO<选择截止时间>
	 * 
	 */
	private void chooseEnd() {
		if(ButtonUtil.isFastDoubleClick()){
			return;
		}
		
		final DialogDateTimePicker dialog = new DialogDateTimePicker(getContext(), R.style.DialogFloating, 
				calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH),
				calendarEnd.get(Calendar.DATE), calendarEnd.get(Calendar.HOUR_OF_DAY),
				calendarEnd.get(Calendar.MINUTE));

		dialog.mPickerListener = new DialogDateTimePicker.OnPickerListener() {
			public void onPicker(int year, int month, int day, int hour, int minute) {
				calendarEnd.set(year, month, day, hour, minute);						
				tvEndTime.setText(String.format("%04d-%02d-%02d %02d:%02d", year,
						month + 1, day, hour, minute));
			}
		};

		dialog.show();
	}

	/**
	 * Releases the SDK singleton only when init succeeded. For device setting "14" it also closes
	 * the JB printer.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(isFinish){
			DeviceFactory.getInstance().release();
		}
		
		SharedPreferences isser1 = mContext.getSharedPreferences("isPosin", 0);
		String isposin = isser1.getString("isPosin", "0");
		if(isposin.equals("14")){//捷保
			PrinterJBInterface.closePrinter();
		}
	}
}

/*
 * Runs a point-of-sale dialog that looks up a finished sale by bill number and returns part or all
 * of it. onQuery fetches the bill on a worker thread, and myMessageHandler fills the line, payment
 * and history views on the main thread. The return buttons call onBillReturn, which checks
 * quantities and computes mTotalNeedPay; choiseReturnWays then opens one confirmation per refund
 * method. Each confirmed refund goes through onCommit, which adds up moneyReturned and submits the
 * return bill only once that sum equals mTotalNeedPay. After the commit, the handler opens the
 * cash box, refreshes the bill and prints the return slip through the printer selected by the
 * stored "isPosin" flag.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.GCD;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.alipay.AliUtil2;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.NotNetBill;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.db.PayDetail;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.RecentBill;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.posmain.model.MemberInfo;
import com.taltetro.cloud.pos.print.BaiFuPrinter;
import com.taltetro.cloud.pos.print.LkLPrinter;
import com.taltetro.cloud.pos.print.Printer;
import com.taltetro.cloud.pos.print.StPrinter;
import com.taltetro.cloud.pos.print.StrInnerPrinter;
import com.taltetro.cloud.pos.print.WoyouPrinter;
import com.taltetro.cloud.pos.print.oS2XPrinter;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SheetOperationUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import com.taltetro.cloud.pos.util.SxPayUtil;
import com.taltetro.cloud.pos.weixin.WxUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A themed Dialog bound to the PosMainActivity that created it; it reads that activity's open sale
 * and bill number, and hands results back to it. All of its buttons route to onClick.
 */
public class ReturnByBillDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private CloudUtil mCloudUtil;
	private EditText etSearch;
	private ListView lvFlow;
	/**
	 * mArrayPayFlow holds the queried bill's payments as the server returned them;
	 * mArrayReturnPayFlow collects the refund rows that onCommit builds for the return bill.
	 */
	private ArrayList<PayFlow> mArrayPayFlow, mArrayReturnPayFlow;
	/**
	 * Negated copies of the lines being returned, rebuilt inside onCommit's worker thread and
	 * later handed to the printer by preparePrint.
	 */
	private ArrayList<SaleFlow> mArrayReturnSaleFlow;
	private ReturnByBillFlowAdapter adapter_lv;
	/**
	 * Filled by onQuery from the server response and read by every later step (member code,
	 * SaleWay, source ids, OperDate).
	 */
	private BillInfo mQueryBillInfo = new BillInfo();
	/**
	 * The return bill under construction: onCommit sets its source, member and SaleMoney, and the
	 * commit response supplies OperDate before printing.
	 */
	private BillInfo mReturnBillInfo = new BillInfo();
	private TextView tvBack, tvPrint, tvReturn, tvAllReturn, tvrMember, tvTime,
			tvBillNo;
	/**
	 * Message codes handled by myMessageHandler; MESSAGE_ALI_PAY carries an Alipay bill code in
	 * obj and starts a refund for mTotalNeedPay.
	 */
	private static final int MESSAGE_ALI_PAY = 1411101847;
	private static final int MESSAGE_PRINTER_SUCCESS = 11;
	private static final int MESSAGE_PRINTER_FAILED = 12;

	/**
	 * Refund total after ExtFunc.smallChangeRound; onCommit only submits when the running
	 * moneyReturned equals this value to two decimals.
	 */
	private double mTotalNeedPay = 0;
	/**
	 * Set by doReturn and doAllReturn. It is true only when the bill has exactly one payment with
	 * the KoolPay code and that payment's PayCardNo holds no comma.
	 */
	private boolean isKoolPay = false;

	/**
	 * Chooses the success text after printing: preparePrint sets it true after a return, and
	 * laterPrint sets it false for a reprint.
	 */
	private Boolean isneedClear = false;
	/**
	 * Set at the start of onQuery and on a recent-bill tap; the return and reprint buttons refuse
	 * to work while it is empty.
	 */
	private String currentQueryBillNo = "";
	// 取消退款时置为 true
	private Boolean isStop;
	private ApplicationExt appctx;
	/**
	 * Fallback printer used by the background branch of checkPrinterAndPrint; preparePrint and
	 * laterPrint force its printerType for flags "5" and "19".
	 */
	private Printer mPrinter = new Printer();

	/**
	 * Running sum of the signed amounts passed to onCommit, so it is negative for refunds. It is
	 * compared with the return bill's SaleMoney to decide whether a SmallChange payment must be
	 * configured.
	 */
	private double changemoney = 0;

	private PosMainActivity posMain;
	public WoyouPrinter wPrinter;

	/**
	 * Lines of the queried bill shown by adapter_lv. Each line's CurrentReturnQty holds the
	 * quantity to return, and the list is changed in place by the adapter, getReturnAmount and
	 * onQuery.
	 */
	public ArrayList<SaleFlow> mArraySaleFlow;

	/**
	 * Written by getReturnAmount with the CurrentReturnQty of the last line that has a positive
	 * quantity; onBillReturn refuses the return when it is zero or less.
	 */
	private double totlalGoodsAmount;
	private static final int MESSAGE_TotalReturnAmount = 10;

	/** 支付方式 */
	private GridView gvPay;
	/** 退款明细 */
	private ListView lvDetail;
	/**
	 * Shows the grouped payment methods from the parallel name, amount and id lists that
	 * getPayDetail fills.
	 */
	private ReturnpayAdapter gvAdapter;
	private PayDetailAdapter detailAdapter;

	/**
	 * The lists are created here, before onCreate runs, so that initView can hand the same
	 * instances to its adapters.
	 */
	public ReturnByBillDialog(int them, Context context, PosMainActivity posMain) {
		super(context, them);
		this.posMain = posMain;

		mArraySaleFlow = new ArrayList<SaleFlow>();
		mArrayPayFlow = new ArrayList<PayFlow>();
		mArrayReturnSaleFlow = new ArrayList<SaleFlow>();
		mArrayReturnPayFlow = new ArrayList<PayFlow>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除Dialog的ActionBar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_returnbybill);

		// initView must follow setContentView because every findViewById call in it needs the
		// inflated layout.
		initView();
	}

	private void initView() {
		mContext = getContext();

		// Shared WoyouPrinter instance; checkPrinterAndPrint uses it directly for flags "25", "22"
		// and "17".
		wPrinter = WoyouPrinter.getInstance();
		wPrinter.initPrinter(mContext);

		mCloudUtil = new CloudUtil(mContext);

		tvBack = (TextView) findViewById(R.id.tvBack);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		tvPrint = (TextView) findViewById(R.id.tvPrint);
		tvReturn = (TextView) findViewById(R.id.tvReturn);
		tvAllReturn = (TextView) findViewById(R.id.tvAllReturn);
		lvFlow = (ListView) findViewById(R.id.lvFlow);
		lvOrderNum = (ListView) findViewById(R.id.lvOrderNum);
		gvPay = (GridView) findViewById(R.id.gvPay);
		tvrMember = (TextView) findViewById(R.id.tvMember);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvBillNo = (TextView) findViewById(R.id.tvBillNo);

		etSearch = (EditText) findViewById(R.id.etSearch);

		// 商品信息
		adapter_lv = new ReturnByBillFlowAdapter(mContext, mArraySaleFlow, 1);
		// The adapter wraps mArraySaleFlow itself, so later clear and addAll calls followed by
		// notifyDataSetChanged redraw the lines without a new adapter.
		lvFlow.setAdapter(adapter_lv);

		// 退款明细
		lvDetail = (ListView) findViewById(R.id.lvPayDetail);
		detailAdapter = new PayDetailAdapter(mContext, listDetail);
		lvDetail.setAdapter(detailAdapter);

		appctx = (ApplicationExt) mContext.getApplicationContext();

		// 退款方式
		gvAdapter = new ReturnpayAdapter(mContext, name, amount, id);
		// name, amount and id are parallel lists: index i in each describes the same payment
		// method, and getPayDetail keeps them aligned.
		gvPay.setAdapter(gvAdapter);

		tvBack.setOnClickListener(this);
		tvPrint.setOnClickListener(this);
		tvReturn.setOnClickListener(this);
		tvAllReturn.setOnClickListener(this);
		ivSearch.setOnClickListener(this);

		// 查询事件
		etSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter or key code 160 triggers a query, and only on key down so a single press
				// does not query twice.
				if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == 160)
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Returning false on a rapid repeat lets the key event pass on instead of
					// consuming it.
					if (ButtonUtil.isFastDoubleClick()) {
						return false;
					}
					String billNo = etSearch.getText().toString().trim();
					if (TextUtils.isEmpty(billNo)) {

						return false;
					}
					// No query starts while the recent-bill list is scrolling (scrollFlag), but
					// the key is still consumed.
					if (!scrollFlag) {
						onQuery(billNo);
					}
					return true;
				}
				return false;
			}
		});

		// 最近单据
		billAdapter = new ReturnRecentAdapter1(mContext, recent);
		lvOrderNum.setAdapter(billAdapter);

		lvOrderNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows without a bill number are ignored.
				if (TextUtils.isEmpty(recent.get(position).billNo)) {
					return;
				}

				// 不保存会员信息
				try {
					// Clears the stored member name and code before loading another bill; case
					// 1410211739 of the handler writes them again after a member lookup.
					DbSQLite.SetSysParm("vipName", "");
					DbSQLite.SetSysParm("VipCode", "");
				} catch (Exception e) {
					e.printStackTrace();
				}

				currentQueryBillNo = recent.get(position).billNo;
				etSearch.setText(recent.get(position).billNo);

				// The row highlight is redrawn only when the selection actually moves.
				if (billAdapter.getCurrentRow() != position) {
					billAdapter.setCurrentRow(position);
					billAdapter.notifyDataSetChanged();
				}
				// The tapped bill is queried only when the list is not scrolling, so a tap during
				// a fling only fills the search box.
				if (!scrollFlag) {
					String billNo = recent.get(position).billNo;
					onQuery(billNo);
				}
			}
		});

		// 滚动事件
		lvOrderNum.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.e("test", "onScrollStateChanged");

				// scrollFlag is true during touch scrolling and flinging and false at rest; item
				// taps and the Enter key check it before querying.
				switch (scrollState) {

				case SCROLL_STATE_IDLE:
					// 是当屏幕停止滚动时
					scrollFlag = false;

					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					// 滚动时
					scrollFlag = true;

					break;
				case SCROLL_STATE_FLING:
					// 是当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时
					scrollFlag = true;
					break;
				}

				// 判断滚动到底部
				if (last_index == total_index) {
					if (scrollState == SCROLL_STATE_IDLE) {
						showCount++;
						getRecentBill();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// last_index counts rows up to the end of the visible window. For example, first
				// 10 with 8 visible gives 18, which equals a total of 18 at the bottom.
				last_index = firstVisibleItem + visibleItemCount;
				total_index = totalItemCount;
				Log.e("test", "onScroll");
				// With no visible children getChildAt(0) would return null, so the method stops
				// here.
				if (visibleItemCount == 0) {
					return;
				}

				View firstView = view.getChildAt(0);
				Log.d("hehe",
						"firtsview height is:" + firstView.getHeight()
								+ ",width is:" + firstView.getWidth());
			}
		});

	}

	// 测量各项后重新设置 GridView 的布局参数
	private void setGridViewHeight(GridView gridView) {
		// The method does nothing when the grid has no adapter yet.
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Each item view is built through the adapter and measured with unspecified specs
		// (measure(0, 0)).
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			listItem.getMeasuredHeight();
		}
		// Setting the grid's existing layout params back on it makes the grid lay out again with
		// the updated adapter data.
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		gridView.setLayoutParams(params);
	}

	/***
	 * 退款含现金支付时开钱箱
	 */
	private void openCashbox() {
		// Called after a successful commit. PaymentId 1 marks cash, as in addPayIcon.
		Boolean isOpenCashbox = false;
		if (mArrayPayFlow != null) {
			for (PayFlow pay : mArrayPayFlow) {
				if (pay.PaymentId == 1) {
					isOpenCashbox = true;
					break;
				}
			}
			if (isOpenCashbox) {
				posMain.totalOpenCash();
			}
		}

		// The return payments are checked separately, so posMain.totalOpenCash can run twice when
		// both the original bill and the refund contain cash.
		if (mArrayReturnPayFlow != null) {
			isOpenCashbox = false;
			for (PayFlow pay : mArrayReturnPayFlow) {
				if (pay.PaymentId == 1) {
					isOpenCashbox = true;
					break;
				}
			}
			if (isOpenCashbox) {
				posMain.totalOpenCash();
			}
		}
	}

	// 退款明细数据
	private List<PayDetail> listDetail = new ArrayList<PayDetail>();

	private void getReturnDetail() {

		// renturnBill is the RefReturnBills text from onQuery; an empty value or the text "null"
		// means no earlier returns, and only the adapter is refreshed.
		if (TextUtils.isEmpty(renturnBill) || renturnBill.equals("null")) {
			detailAdapter.notifyDataSetChanged();
			return;
		}

		try {

			// Each array element is one earlier return of this bill and becomes one PayDetail row
			// appended after the summary row added by the handler.
			JSONArray array = new JSONArray(renturnBill);

			for (int i = 0; i < array.length(); i++) {

				JSONObject object = array.getJSONObject(i);

				PayDetail detail = new PayDetail();

				detail.operator = "收银员" + object.optString("OperatorCode");
				// Minus signs are stripped so returned amounts and counts read as positive
				// numbers.
				detail.money = "退款额" + object.optString("SaleMoney").replace("-", "");
				detail.time = object.optString("OperDate");
				detail.qty = "退货数" + object.optString("ItemCount").replace("-", "");

				// PayKeyValuePair is itself a JSON object encoded as a string, mapping a payment
				// name to an amount.
				JSONObject payObject = new JSONObject(object.optString("PayKeyValuePair"));

				Iterator<String> keys = payObject.keys();

				String payInfo = "";

				// Builds "name  amount元" pairs in key order. For example, {"Cash":"-12.5"} becomes
				// "Cash  12.5元".
				while (keys.hasNext()) {

					String key = keys.next();

					payInfo = payInfo + key + "  " + payObject.getString(key).replace("-", "") + "元";
				}

				detail.detail = payInfo;

				// A JSONException on any element stops the loop: earlier rows remain in
				// listDetail, and the adapter is not notified.
				listDetail.add(detail);

			}

			detailAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * no and money are the bill's total quantity and total sale amount from getPayDetail, shown in
	 * the summary row.
	 */
	private double no = 0;
	private double money = 0;
	/**
	 * Parallel lists behind gvAdapter: payment name, summed amount and icon resource id.
	 */
	private List<String> name = new ArrayList<>();
	private List<Double> amount = new ArrayList<>();
	private List<Integer> id = new ArrayList<>();
	/**
	 * last_index and total_index are kept by onScroll so that onScrollStateChanged can tell when
	 * the bottom of the list is reached.
	 */
	private int last_index;
	private int total_index;
	/**
	 * True while the recent-bill list moves; it blocks queries from taps and the Enter key.
	 */
	private boolean scrollFlag;
	private ReturnRecentAdapter1 billAdapter;
	/**
	 * recent backs the list on screen; recentTmp is filled on the worker thread in getRecentBill
	 * and copied into recent on the main thread.
	 */
	private List<RecentBill> recent = new ArrayList<>();
	private List<RecentBill> recentTmp = new ArrayList<>();
	private ImageView ivSearch;
	private ListView lvOrderNum;
	private int choosep = -1;
	/**
	 * 1 for the partial return button and 2 for the full return button; the handler reads it after
	 * a member lookup to resume the right path.
	 */
	public int type = 0;
	/**
	 * Page multiplier for getRecentBill, which requests 30 × showCount bills.
	 */
	private int showCount = 1;

	/** 支付详情 */
	private StringBuffer getPayDetail() {
		// Totals are reset because this runs on every successful query; money and no are sums of
		// line SaleMoney and SaleQty.
		no = 0;
		money = 0;

		for (SaleFlow sale : mArraySaleFlow) {
			money += sale.SaleMoney;
			no += sale.SaleQty;
		}

		// Returns null when the bill has no payments; the grid lists then keep their previous
		// contents.
		if (mArrayPayFlow.size() == 0) {
			return null;
		} else {
			name.clear();
			id.clear();
			amount.clear();
			StringBuffer strPay = new StringBuffer();
			// Payments are grouped by PaymentName. For example, Cash 10, Card 5, Cash 3 gives name
			// [Cash, Card] and amount [13.0, 5.0].
			for (PayFlow pay : mArrayPayFlow) {
				List<String> temp = new ArrayList<String>();
				temp.addAll(name);
				// temp is a copy of the names collected before this payment, so the check tests
				// only earlier payments.
				if (name.size() == 0) {
					name.add(pay.PaymentName);
					amount.add(pay.PayAmt);
					addPayIcon(pay);// 显示对应的支付方式图标
				} else {
					if (!temp.contains(pay.PaymentName)) {
						name.add(pay.PaymentName);
						amount.add(pay.PayAmt);
						addPayIcon(pay);// 显示对应的支付方式图标
					} else {
						// A repeated name only adds its amount, with no new icon, which keeps id
						// aligned with name and amount.
						for (int i = 0; i < temp.size(); i++) {
							if (temp.get(i).equals(pay.PaymentName)) {
								double pays = amount.get(i) + pay.PayAmt;
								amount.set(i, pays);
								break;
							}
						}
					}
				}
			}

			// payInfo becomes the summary row's detail text, for example "Cash   13.0元  Card
			// 5.0元  ".
			payInfo = "";
			for (int i = 0; i < name.size(); i++) {
				payInfo = payInfo + name.get(i) + "   " + amount.get(i) + "元  ";
			}
			// Redraws the payment grid once the three parallel lists are final.
			gvAdapter.notifyDataSetChanged();
			setGridViewHeight(gvPay);

			return strPay;
		}
	}

	private void addPayIcon(PayFlow pay) {
		// Adds exactly one icon id per call, so id keeps the same length as name.
		if (pay.PaymentId == 1) {
			id.add(R.drawable.pay_cash);// 现金支付
		} else if (pay.PaymentId == 2) {
			id.add(R.drawable.pay_card);// 刷卡支付
		} else if (pay.PaymentId == 4) {
			id.add(R.drawable.pay_zfb);// 支付宝支付
		} else if (pay.PaymentId == 5) {
			id.add(R.drawable.pay_syt);// 快乐付
		} else if (pay.PaymentId == 6) {
			id.add(R.drawable.pay_value);// 储值卡支付
		} else if (pay.PaymentId == 7) {
			id.add(R.drawable.pay_wx);// 微信支付
		} else if (pay.PaymentId == 8) {
			id.add(R.drawable.pay_jf);// 积分支付
		} else if (pay.PaymentId == 3) {
			// onQuery sets PaymentId 3 on every payment with a negative amount. Such rows show the
			// cash icon when their code is "ODD" and the change icon otherwise.
			if (pay.PaymentCode.equals("ODD")) {
				id.add(R.drawable.pay_cash);// 现金支付
			} else {
				id.add(R.drawable.zhaoling);// 找零
			}

		} else {
			// Unknown methods get 0 so that the index alignment with name is kept.
			id.add(0);
		}
	}

	@Override
	public void onClick(View v) {
		// Every button of the dialog comes through here, identified by view id.
		switch (v.getId()) {

			case R.id.tvBack : {
				// tvBack only closes the dialog and leaves the loaded bill as it is.
				dismiss();
				break;
			}

			case R.id.ivSearch : {
				String billNo = etSearch.getText().toString().trim();
				if (TextUtils.isEmpty(billNo)) {
					return;
				}

				onQuery(billNo);
				break;
			}

			case R.id.tvReturn : {
				// type is recorded before the double-click check so that a later member lookup
				// resumes the right kind of return.
				type = 1;
				if (ButtonUtil.isFastDoubleClick()) {
					return;
				}

				// A bill must have been queried first; currentQueryBillNo is the marker for that.
				if (TextUtils.isEmpty(currentQueryBillNo)) {
					ShowAlertMessage.ShowAlertDialog(mContext,
							mContext.getString(R.string.searchfirst), 0);
					return;
				}
				// Hides the soft keyboard before any alert or dialog appears.
				close();
				// A return is refused while the main screen still has sale lines open, because
				// committing resets the current bill.
				if (posMain.mListSaleFlow.size() > 0) {

					ShowAlertMessage.ShowAlertDialog(mContext, posMain
							.getString(R.string.posmain_Message0012), 1);

				} else {

					// For a member bill the member is fetched first, with a progress bar showing;
					// the handler's member case then calls doReturn. A bill without a member goes
					// straight to doReturn.
					String code = mQueryBillInfo.MemberInfo.MemberCode;

					if (!TextUtils.isEmpty(code)) {
						memberInfo = new MemberInfo();
						ProgressBarUtil.showBar(mContext, mContext.getString(R.string.dosearchm));
						SheetOperationUtil sop = new SheetOperationUtil(mContext, myMessageHandler);
						// memberInfo is a fresh object for each lookup, and the handler copies its
						// fields into mQueryBillInfo.
						sop.getMemberInfo(code, "client/clientmember/memberget", memberInfo);

					} else {

						doReturn();
					}
				}
				break;
			}

			case R.id.tvAllReturn : {
				// Same steps as the partial return, but type 2 makes the member-lookup path end in
				// doAllReturn.
				type = 2;
				if (ButtonUtil.isFastDoubleClick()) {
					return;
				}

				if (TextUtils.isEmpty(currentQueryBillNo)) {
					ShowAlertMessage.ShowAlertDialog(mContext,
							mContext.getString(R.string.searchfirst), 0);
					return;
				}
				close();
				if (posMain.mListSaleFlow.size() > 0) {

					ShowAlertMessage.ShowAlertDialog(mContext, posMain
							.getString(R.string.posmain_Message0012), 1);

				} else {

					String code = mQueryBillInfo.MemberInfo.MemberCode;

					if (!TextUtils.isEmpty(code)) {
						memberInfo = new MemberInfo();
						ProgressBarUtil.showBar(mContext, mContext.getString(R.string.dosearchm));

						SheetOperationUtil sop = new SheetOperationUtil(mContext, myMessageHandler);
						sop.getMemberInfo(code, "client/clientmember/memberget", memberInfo);

					} else {

						doAllReturn();
					}
				}

				break;
			}

			// Reprints the queried sale bill; it is throttled like the other buttons.
			case R.id.tvPrint : {
				if (ButtonUtil.isFastDoubleClick()) {
					return;
				}
				laterPrint();
				break;
			}

			default :
				break;
		}
	}

	private void doAllReturn() {

		try {

			// The refund accumulators are cleared so that a retry or a second return starts from
			// zero.
			moneyReturned = 0;
			changemoney = 0;
			// The KoolPay test calls getKoolPayBillNo first, which returns "" for a bill with no
			// payments, so the size check never meets an empty list.
			isKoolPay = !getKoolPayBillNo().contains(",")
					&& mArrayPayFlow.size() == 1
					&& mArrayPayFlow.get(0).PaymentCode
							.equalsIgnoreCase(PosEnumPayWay.KoolPay.getValue());
			// true makes getReturnAmount set every line's CurrentReturnQty to its remaining
			// quantity.
			onBillReturn(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 计算退货扣除积分
	 */
	public void CountTotalScore() {
		// Works out the points to deduct for this return and stores them as the system parameter
		// ReturnMoneyScore; it runs after getReturnAmount, which has already updated SalePrice.
		int totalScore = 0;
		String scoretype = "";
		String ScoreRang = "";
		// 会员参与积分计算时
		if (!"N".equals(mQueryBillInfo.MemberInfo.IsCountScore)) {
			// Points are counted only when the bill's member has IsCountScore other than "N".
			scoretype = DbSQLite.GetSysParm("ScoreType", "0");
			ScoreRang = DbSQLite.GetSysParm("ScoreRang", "0");
			String ScoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");
			// A non-"0" ScoreType adds CurrentReturnQty × ScoreValue for lines marked isScore "Y".
			// The int compound assignment truncates each sum, so 2 × 1.5 adds 3.
			if (!"0".equals(scoretype)) {
				for (int i = 0; i < mArraySaleFlow.size(); i++) {
					SaleFlow flow = mArraySaleFlow.get(i);
					if (flow.CurrentReturnQty > 0 && "Y".equals(flow.isScore)) {
						totalScore += flow.CurrentReturnQty * flow.ScoreValue;
					}
				}
			} else {
				// ScoreType "0" divides the returned value by ScoreCardinal. For example, 4 units
				// at 12.5 give 50, and a cardinal of 10 gives 5 points; a cardinal of 0 or less
				// leaves 0.
				double cardinal = ExtFunc.parseDouble(ScoreCardinal);
				/**
				 * 累计积分金额
				 */
				double cardinalToTheSales = 0.0D;
				for (int i = 0; i < mArraySaleFlow.size(); i++) {
					SaleFlow flow = mArraySaleFlow.get(i);
					if (flow.CurrentReturnQty > 0) {
						// ScoreRang "0" counts every returned line; any other value counts only
						// lines whose isScore is "Y".
						if ("0".equals(ScoreRang)) {
							// 销售的商品计算积分
							cardinalToTheSales += flow.SalePrice
									* flow.CurrentReturnQty;
						} else {
							// 可参与积分的商品计算积分
							if ("Y".equals(flow.isScore)) {
								cardinalToTheSales += flow.SalePrice
										* flow.CurrentReturnQty;
							}
						}
					}
				}
				if (cardinal > 0) {
					totalScore = (int) (cardinalToTheSales / cardinal);
				}
			}
		}

		// With IsScorePayingNoScoring "Y", points paid by score payments (PaymentId 8) are taken
		// back out, so the stored result can be negative.
		String scorepay = DbSQLite.GetSysParm(
				"IsScorePayingNoScoring", "Y");

		/****
		 * 积分储值比
		 */
		String ScoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");

		// Each score payment subtracts (int)(PayAmt / ScoreCardinal). For example, 25 paid with a
		// cardinal of 10 subtracts 2.
		if ("Y".equals(scorepay) && mArrayPayFlow != null) {
			for (PayFlow flow : mArrayPayFlow) {
				if (flow.PaymentId == 8) {
					int cardinalToTheSales = 0;
					/****
					 * 积分兑现金比例
					 */
					double cardinal = ExtFunc.parseDouble(ScoreCardinal);
					if (cardinal > 0) {
						cardinalToTheSales = (int) (flow.PayAmt / cardinal);
					}
					totalScore = totalScore - cardinalToTheSales;
				}
			}
		}

		// Stored as text; a failed write is only logged, and the return continues.
		String moneyScore = totalScore + "";

		try {
			DbSQLite.SetSysParm("ReturnMoneyScore", moneyScore);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onBillReturn(boolean isAllReturn) throws Exception {
		// Rejects the return if any line asks for more than remains. For example, sold 3 and
		// returned 1 leaves 2, so a request of 2.5 shows an alert and stops.
		for (SaleFlow sl : mArraySaleFlow) {
			// 最大值为剩余数量
			Log.e("TAG%%",
					ExtFunc.round(sl.SaleQty, 2) - ExtFunc.round(sl.ReturnQty, 2)
							+ "");
			// Both quantities are rounded to two decimals before subtracting, so float noise such
			// as 2.9999999 does not block a valid quantity.
			double currentQty = ExtFunc.round(
					ExtFunc.round(sl.SaleQty, 2) - ExtFunc.round(sl.ReturnQty, 2),
					2);
			if (ExtFunc.round(sl.CurrentReturnQty, 2) > currentQty) {
				ShowAlertMessage.ShowAlertDialog(getContext(), getContext()
						.getString(R.string.posmain_numyomuch), 0);
				return;
			}
		}
		// Only original sales can be returned; a bill whose SaleWay is not SALE gets a toast.
		if (mQueryBillInfo.SaleWay.getValue() != PosEnumSellWay.SALE.getValue()) {
			Toast.makeText(getContext(), R.string.BillRetrunMessage003,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// getReturnAmount must run before CountTotalScore, because it fills quantities for a full
		// return and rewrites SalePrice, and both are read there.
		double returnTotalAmount = getReturnAmount(isAllReturn);
		// Points are saved to the system parameters before the amount checks below, so a refused
		// return still leaves ReturnMoneyScore updated.
		CountTotalScore();
		// Stops when no line has a positive return quantity.
		if (totlalGoodsAmount <= 0) {
			Toast.makeText(getContext(), R.string.BillRetrunMessage001,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Also stops on a zero or negative refund for a bill that has payments while nothing is
		// selected. A -1 error from getReturnAmount reaches this test too.
		if (returnTotalAmount <= 0 && (getAllMoney() != 0)
				&& (totalCurrentQty == 0)) {
			Toast.makeText(getContext(), R.string.BillRetrunMessage001,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// mTotalNeedPay is the refund after the return rounding rule, and every refund path must
		// add up to this exact value.
		mTotalNeedPay = ExtFunc.smallChangeRound(PosEnumSellWay.RETURN,
				returnTotalAmount);

		// 全部退
		if (returnTotalAmount == getAllMoney() && totalQty == totalCurrentQty) {
			// Full return: refund equals the total paid and every sold unit is returned. Because
			// totalQty counts SaleQty and not the remaining quantity, a bill with an earlier
			// return never takes this branch.
			choiseReturnWays(true);
			// 部分退
		} else {
			// Partial return: the cashier confirms the rounded amount before choosing a refund
			// method. For example, returning 10 of a 30 bill shows 10.0.
			String strMessage = getContext().getString(
					R.string.BillRetrunMessage00151, mTotalNeedPay + "");
			AlertDialog return_dialog = new AlertDialog.Builder(getContext())
					.setTitle(R.string.app_name)
					.setMessage(strMessage)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									choiseReturnWays(false);
									dialog.dismiss();
								}

							})

					.setNegativeButton(R.string.CANCEL,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int i) {
									dialogInterface.dismiss();
								}
							}).create();

			return_dialog.getWindow().setGravity(Gravity.CENTER);
			return_dialog.show();
		}
	}

	// 计算全部钱
	private double getAllMoney() {
		// 判断数组为空的处理
		if (mArrayPayFlow.size() == 0) {
			return 0;
		} else {
			double money = 0;
			for (PayFlow pay : mArrayPayFlow) {
				money = money + pay.PayAmt;
			}
			// Sum of every payment, including negative change rows, rounded to two decimals. For
			// example, cash 50 plus change -7.5 gives 42.5.
			double amount = ExtFunc.round(money, 2);
			Log.e("testmoney", "money=" + amount);
			return amount;
		}

	}

	/**
	 * totalCurrentQty is the sum of CurrentReturnQty over returned lines; totalQty is the sum of
	 * SaleQty over every line. Both are rebuilt by getReturnAmount.
	 */
	private double totalCurrentQty;// 本次总退货数量
	private double totalQty;// 销售单总数量

	// 判断计算退货的数量及总价
	private double getReturnAmount(boolean isAllReturn) {
		// The totals are fields, so they are reset on each call before the loop adds to them.
		totlalGoodsAmount = 0;
		totalCurrentQty = 0;
		totalQty = 0;
		double totalPayAmount = 0;// 本次退货的总金额

		for (int i = 0; i < mArraySaleFlow.size(); i++) {
			SaleFlow saleFlow = mArraySaleFlow.get(i);

			// A full return overwrites each line's selected quantity with its remaining quantity.
			if (isAllReturn) {
				saleFlow.CurrentReturnQty = ExtFunc.round(ExtFunc.round(
						saleFlow.SaleQty, 2)
						- ExtFunc.round(saleFlow.ReturnQty, 2), 2);
			}

			// Returns -1 as soon as one line exceeds its remaining or sold quantity; the fields
			// then hold only partial totals.
			if (ExtFunc.round(saleFlow.CurrentReturnQty, 2) > ExtFunc.round(
					ExtFunc.round(saleFlow.SaleQty, 2)
							- ExtFunc.round(saleFlow.ReturnQty, 2), 2)) {
				return -1;
			}

			if (saleFlow.CurrentReturnQty > saleFlow.SaleQty) {
				return -1;
			}

			// totalQty includes lines that are not being returned, which the full-return test in
			// onBillReturn depends on.
			totalQty += saleFlow.SaleQty;

			// Lines with nothing selected add no money and keep their price.
			if (saleFlow.CurrentReturnQty <= 0) {
				continue;
			}

			// SalePrice is rewritten as SaleMoney / SaleQty to two decimals, so line discounts
			// carry into the refund. For example, 3 units for 25.00 gives 8.33.
			saleFlow.SalePrice = ExtFunc.round(saleFlow.SaleMoney
					/ saleFlow.SaleQty, 2);

			// 会员卡退款，只新增一条退款金额为0的付款方式
			if (saleFlow.DiscountType != PosEnumDiscountType.MemberCard) {
				// Lines discounted with a member card add nothing to the refund, because that
				// return is settled by a zero-amount member card payment in onCommit.
				totalPayAmount += ExtFunc.round(saleFlow.CurrentReturnQty
						* saleFlow.SalePrice, 2);
			}

			// Plain assignment, so the field keeps the quantity of the last counted line.
			totlalGoodsAmount = saleFlow.CurrentReturnQty;
			totalCurrentQty += saleFlow.CurrentReturnQty;
		}

		// Redraws the list so the quantities filled in for a full return become visible.
		if (isAllReturn) {
			adapter_lv.notifyDataSetChanged();
		}

		return ExtFunc.round(totalPayAmount, 2);
	}

	// 选择退款方式
	private void choiseReturnWays(Boolean AllRetun) {

		// The return lists are emptied so rows from an abandoned earlier attempt are not
		// submitted.
		mArrayReturnSaleFlow.clear();
		mArrayReturnPayFlow.clear();
		Payment payment_cash = null;
		Payment payment_bank = null;
		Payment payment_zfb = null;// 支付宝
		Payment payment_wx = null;// 微信
		Payment paymentJFZF = null;
		Payment paymentSYT = null;// 快乐付
		Payment paymentChuZhi = null;
		Payment payMembertimeCard = null;// 会员卡
		Payment payment_sxp = null;
		Payment payment_sxp_ali = null;
		Payment payment_sxp_wx = null;

		// Looks up the configured Payment for each method. If one lookup throws, the later ones
		// stay null and the checks below report the method as unconfigured.
		try {
			payment_cash = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash
					.getValue());
			payment_zfb = DbSQLite.queryPaymentByCode(PosEnumPayWay.AliPay
					.getValue());
			payment_wx = DbSQLite.queryPaymentByCode(PosEnumPayWay.WxPay
					.getValue());
			payment_bank = DbSQLite.queryPaymentByCode(PosEnumPayWay.BankCard
					.getValue());
			paymentJFZF = DbSQLite
					.queryPaymentByCode(PosEnumPayWay.Score.getValue());
			paymentChuZhi = DbSQLite.queryPaymentByCode(PosEnumPayWay.ValueCard
					.getValue());
			paymentSYT = DbSQLite
					.queryPaymentByCode(PosEnumPayWay.KoolPay.getValue());
			payMembertimeCard = DbSQLite
					.queryPaymentByCode(PosEnumPayWay.MemberCard.getValue());
			payment_sxp = DbSQLite
					.queryPaymentByCode(PosEnumPayWay.SXPay.getValue());
			payment_sxp_ali = DbSQLite.queryPaymentByCode("SXP_ALI");
			payment_sxp_wx = DbSQLite.queryPaymentByCode("SXP_WX");

		} catch (Exception e) {
			e.printStackTrace();
		}

		final Payment sxpay = payment_sxp;
		final Payment sxpayALI = payment_sxp_ali;
		final Payment sxpayWX = payment_sxp_wx;

		// Partial return: one refund method is chosen for the whole amount, limited to the methods
		// the bill was paid with.
		if (!AllRetun) {
			List<Payment> choisepay = new ArrayList<Payment>();
			// 添加有支付的方式
			for (PayFlow pay : mArrayPayFlow) {
				// Each method used on the bill is offered once; a method that was used but is not
				// configured shows a toast and aborts.
				if (pay.PaymentId == 1) {// 现金

					if (!choisepay.contains(payment_cash)) {
						if (payment_cash == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message1003,
									Toast.LENGTH_LONG).show();
							return;
						}
						choisepay.add(payment_cash);
					}

				} else if (pay.PaymentId == 2) {// 银行卡

					if (!choisepay.contains(payment_bank)) {
						if (payment_bank == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message1010,
									Toast.LENGTH_LONG).show();
							return;
						}
						choisepay.add(payment_bank);
					}

				} else if (pay.PaymentId == 4) {// 支付宝

					if (!choisepay.contains(payment_zfb)) {
						if (payment_zfb == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message1027,
									Toast.LENGTH_LONG).show();
							return;
						}
						choisepay.add(payment_zfb);
					}

				} else if (pay.PaymentId == 7) {// 微信

					if (!choisepay.contains(payment_wx)) {
						if (payment_wx == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message10271,
									Toast.LENGTH_LONG).show();
							return;
						}
						choisepay.add(payment_wx);
					}

				} else if (pay.PaymentId == 8) {// 积分

					if (!choisepay.contains(paymentJFZF)) {
						if (paymentJFZF == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message51,
									Toast.LENGTH_LONG).show();
							return;
						}
						choisepay.add(paymentJFZF);
					}

				} else if (pay.PaymentId == 6) {// 储值卡

					if (!choisepay.contains(paymentChuZhi)) {
						if (paymentChuZhi == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message52,
									Toast.LENGTH_LONG).show();
							return;
						}
						choisepay.add(paymentChuZhi);
					}

				} else if (pay.PaymentId == 5) {// 快乐付

					if (!choisepay.contains(paymentSYT)) {
						if (paymentSYT == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message1030,
									Toast.LENGTH_LONG).show();
							return;
						}
						choisepay.add(paymentSYT);
					}
				} else if ((payment_sxp_wx != null && pay.PaymentId == payment_sxp_wx.Id)
						|| (payment_sxp_ali != null && pay.PaymentId == payment_sxp_ali.Id)) {

					// 闪小票
					if (!choisepay.contains(sxpay)) {
						// The SXP methods need all three configurations (SXPay, SXP_ALI, SXP_WX);
						// a single SXPay choice stands for both.
						if (payment_sxp_wx == null || payment_sxp_ali == null
								|| sxpay == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message10272,
									Toast.LENGTH_LONG).show();
							return;
						}
						choisepay.add(sxpay);
					}
				}

			}

			// If every line being returned is member-card discounted, the only method offered is
			// the member card.
			if (isOnlyCard(false)) {
				// 判断会员卡
				if (payMembertimeCard == null) {
					Toast.makeText(getContext(), R.string.pospay_Message54,
							Toast.LENGTH_LONG).show();
					return;
				}
				choisepay.clear();
				choisepay.add(payMembertimeCard);

			}

			// The chosen Payment arrives in onsure, which starts the matching refund flow and then
			// closes the chooser.
			ChooseReturnWayDialog dialog = new ChooseReturnWayDialog(
					getContext(), R.style.DialogMorePay, choisepay);
			dialog.listenner = new ChooseReturnWayDialog.onSureListenner() {

				@Override
				public void onsure(Payment paymentCash) {
					// 代表选择支付宝
					if (paymentCash.Id == 4) {
						// check(4) returns "" when the Alipay payment's amount differs from
						// mTotalNeedPay, so a partial refund there does nothing; the part before
						// "-" is the bill code.
						String zfb = check(4).split("-")[0];
						if (!zfb.equals("")) {
							onAliPayReturn(paymentCash, mTotalNeedPay, zfb);
						}
					}
					// 快乐付
					else if (paymentCash.Id == 5) {
						// KoolPay also needs an exact amount match, then asks for confirmation
						// before starting the reverse.
						String syt = check(5);
						if (!syt.equals("")) {
							String message = getContext().getString(
									R.string.BillRetrunMessage009,
									mTotalNeedPay + "");
							showKoolPay(message, syt, mTotalNeedPay);
						}
					}

					// 微信
					else if (paymentCash.Id == 7) {
						// WeChat Pay uses the same match; the code is cut at the first "-" only
						// when that dash is not the first character.
						String wx = check(7);
						int index = wx.indexOf("-");
						if (index > 0) {
							wx = wx.substring(0, index);
						}
						if (!wx.equals("")) {
							onWxPayReturn(paymentCash, mTotalNeedPay, wx);
						}
					}
					// 积分
					else if (paymentCash.Id == 8) {

						/**
						 * 积分兑现参数
						 */
						String ExchangeScoreWorthAmount = DbSQLite
								.GetSysParm("ExchangeScoreWorthAmount", "");
						String ExchangeScoreForPaying = DbSQLite
								.GetSysParm("ExchangeScoreForPaying", "");
						double scorePayAmount = ExtFunc
								.parseDouble(ExchangeScoreWorthAmount);
						double scorePayMoney = ExtFunc
								.parseDouble(ExchangeScoreForPaying);
						// Points refunded = total × ExchangeScoreForPaying /
						// ExchangeScoreWorthAmount, truncated. For example, 20 × 100 / 1 gives
						// 2000; they travel as text in payCardNo.
						int score = (int) ((mTotalNeedPay * scorePayMoney) / (scorePayAmount));

						onCommit(paymentCash, mTotalNeedPay * (-1), score + "");
					} else if (sxpay != null && paymentCash.Id == sxpay.Id) {

						// 闪小票退款
						String txnID = "";
						// The first SXP payment decides: its amount must equal the refund, or an
						// alert shows and onsure returns before the chooser is dismissed.
						for (PayFlow flow : mArrayPayFlow) {
							if (flow.PaymentId == sxpayALI.Id
									|| flow.PaymentId == sxpayWX.Id) {
								if (mTotalNeedPay == flow.PayAmt) {
									txnID = flow.PayCardNo;
									break;
								} else {
									ShowAlertMessage.ShowAlertDialog(mContext,
											mContext.getString(R.string.pospay_Message521),
											2);
									return;
								}
							}
						}

						if (!txnID.equals("")) {
							onSxPayReturn(paymentCash, mTotalNeedPay, txnID);
						}
					} else {
						// Other methods commit straight away for the negated total, with no card
						// number.
						onCommit(paymentCash, mTotalNeedPay * (-1), "");
					}
					dialog.dismiss();
				}
			};

			dialog.show();
		} else {
			// Full return: every original payment is refunded through its own method, and onCommit
			// only submits once their sum reaches mTotalNeedPay.
			double cashTotal = 0;
			for (PayFlow pay : mArrayPayFlow) {
				if (pay.PaymentCode.equalsIgnoreCase(PosEnumPayWay.Cash
						.getValue())) {
					cashTotal += pay.PayAmt;
				}
			}
			cashTotal = ExtFunc.round(cashTotal, 2);

			// A bill with no payments gets a zero-amount cash confirmation; confirming it commits
			// 0, which matches a zero total.
			if (mArrayPayFlow.size() == 0) {
				String message = getContext().getString(
						R.string.BillRetrunMessage0010, 0);
				showCashWay(payment_cash, message, 0);
			}

			// A return made only of member-card lines is offered as one member card refund, with
			// the message built from the cash total.
			if (isOnlyCard(false)) {
				String message = getContext().getString(
						R.string.BillRetrunMessage00152, cashTotal);
				// 判断会员卡
				if (payMembertimeCard == null) {
					Toast.makeText(getContext(),
							R.string.BillRetrunMessage00152, Toast.LENGTH_LONG)
							.show();
					return;
				}
				showCashWay(payMembertimeCard, message, cashTotal);
			} else {
				// Each payment below opens its own dialog, so a bill paid in cash 30 and card 20
				// shows two confirmations. Only the second one brings moneyReturned to 50 and
				// submits.
				boolean cashF = false;
				for (PayFlow pay : mArrayPayFlow) {
					if (pay.PaymentId == 1) {// 现金
						// 只显示一条现金退款
						if (cashF) {
							continue;
						}
						// Cash appears once with the summed cashTotal, because several cash rows
						// would otherwise be committed several times.
						cashF = true;

						String message = getContext().getString(
								R.string.BillRetrunMessage0010, cashTotal);
						if (payment_cash == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message1003,
									Toast.LENGTH_LONG).show();
							return;
						}
						showCashWay(payment_cash, message, cashTotal);

					} else if (pay.PaymentId == 4) {// 支付宝

						// Codes containing "st" are refused, and codes containing "JL" go to
						// JiuleiRefund; both end the loop, so later payments get no dialog.
						String zfb_string = getAliPayBillNo(pay);
						if (TextUtils.isEmpty(zfb_string)) {
							Toast.makeText(getContext(),
									R.string.BillRetrunMessage007,
									Toast.LENGTH_LONG).show();
							return;
						} else if (zfb_string.contains("st")) {
							Toast.makeText(getContext(),
									R.string.BillRetrunMessage0071,
									Toast.LENGTH_LONG).show();
							return;
						} else if (zfb_string.contains("JL")) {
							JiuleiRefund(pay.PayAmt, 2, zfb_string);
							return;
						}
						String message = getContext().getString(
								R.string.BillRetrunMessage006,
								String.valueOf(pay.PayAmt));
						if (payment_zfb == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message1027,
									Toast.LENGTH_LONG).show();
							return;
						}

						showAlipay(0, payment_zfb, message, zfb_string,
								pay.PayAmt);
					} else if (pay.PaymentId == 7) {// 微信
						String wx_string = getAliPayBillNo(pay);
						if (TextUtils.isEmpty(wx_string)) {
							Toast.makeText(getContext(),
									R.string.BillRetrunMessage007,
									Toast.LENGTH_LONG).show();
							return;
						} else if (wx_string.contains("st")) {
							Toast.makeText(getContext(),
									R.string.BillRetrunMessage0071,
									Toast.LENGTH_LONG).show();
							return;
						} else if (wx_string.contains("JL")) {
							JiuleiRefund(pay.PayAmt, 2, wx_string);
							return;
						}
						String message = getContext().getString(
								R.string.BillRetrunMessage0013,
								String.valueOf(pay.PayAmt));
						if (payment_wx == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message10271,
									Toast.LENGTH_LONG).show();
							return;
						}

						showAlipay(1, payment_wx, message, wx_string,
								pay.PayAmt);
					} else if (isKoolPay) {
						// When isKoolPay holds, any payment not matched earlier comes here; the
						// first payment's card number is reversed for this payment's amount.
						String kuaLeFu = getKoolPayBillNo();
						if (TextUtils.isEmpty(kuaLeFu)) {
							Toast.makeText(getContext(),
									R.string.BillRetrunMessage007,
									Toast.LENGTH_LONG).show();
							return;
						}
						String message = getContext().getString(
								R.string.BillRetrunMessage009,
								String.valueOf(pay.PayAmt));
						showKoolPay(message, kuaLeFu, pay.PayAmt);

					} else if (pay.PaymentId == 2) {// 银行卡
						// Bank card rows follow the same "st" and "JL" rules as Alipay, with
						// payway 1 for JiuleiRefund.
						String kuaLeFu = pay.PayCardNo;
						if (kuaLeFu.contains("st")) {
							Toast.makeText(getContext(),
									R.string.BillRetrunMessage0071,
									Toast.LENGTH_LONG).show();
							return;
						} else if (kuaLeFu.contains("JL")) {
							JiuleiRefund(pay.PayAmt, 1, kuaLeFu);
							return;
						}

						String message = getContext().getString(
								R.string.BillRetrunMessage0014,
								String.valueOf(pay.PayAmt));
						if (payment_bank == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message10271,
									Toast.LENGTH_LONG).show();
							return;
						}

						showCashWay(payment_bank, message, pay.PayAmt);
					} else if (pay.PaymentId == 8) {

						String message = getContext()
								.getString(R.string.BillRetrunMessage0011,
										String.valueOf(pay.PayAmt));
						if (paymentJFZF == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message51,
									Toast.LENGTH_LONG).show();
							return;
						}
						// Score refunds carry the original payScore; stored value card refunds
						// pass 0.
						showScorePay(paymentJFZF, message, pay.PayAmt,
								pay.payScore);

					} else if (pay.PaymentId == 6) {// 储值卡

						String message = getContext()
								.getString(R.string.BillRetrunMessage0015,
										String.valueOf(pay.PayAmt));
						if (paymentChuZhi == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message52,
									Toast.LENGTH_LONG).show();
							return;
						}
						showScorePay(paymentChuZhi, message, pay.PayAmt, 0);

					} else if (pay.PaymentId == 3) {// 找零

					} else if (payMembertimeCard != null
							&& pay.PaymentId == payMembertimeCard.Id) {// 会员卡（不做处理）

					} else if ((payment_sxp_ali != null && pay.PaymentId == payment_sxp_ali.Id)
							|| (payment_sxp_wx != null && pay.PaymentId == payment_sxp_wx.Id)) {// 闪小票

						// 闪小票退款
						String txnID = getAliPayBillNo(pay);
						if (TextUtils.isEmpty(txnID)) {
							Toast.makeText(getContext(),
									R.string.BillRetrunMessage007,
									Toast.LENGTH_LONG).show();
							return;
						}

						String message = getContext().getString(
								R.string.BillRetrunMessage00666,
								String.valueOf(pay.PayAmt));

						if (payment_sxp_ali == null || payment_sxp_wx == null) {
							Toast.makeText(getContext(),
									R.string.pospay_Message10272,
									Toast.LENGTH_LONG).show();
							return;
						}

						// A transaction id starting with "1" is refunded as SXP_ALI, and any other
						// as SXP_WX.
						if (txnID.startsWith("1")) {
							showSxpay(payment_sxp_ali, message, pay.PayCardNo,
									pay.PayAmt);
						} else {
							showSxpay(payment_sxp_wx, message, pay.PayCardNo,
									pay.PayAmt);
						}

					} else {

						String message = getContext()
								.getString(R.string.BillRetrunMessage0016,
										String.valueOf(pay.PayAmt),
										pay.PaymentName);
						try {
							Payment payment = DbSQLite
									.queryPaymentByCode(pay.PaymentCode);
							if (payment == null) {
								Toast.makeText(
										getContext(),
										getContext()
												.getString(
														R.string.pospay_Message52,
														String.valueOf(pay.PaymentName)),
										Toast.LENGTH_LONG).show();
								return;
							}
							showCashWay(payment, message, pay.PayAmt);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
			}
		}

	}

	// 闪小票退款
	private void onSxPayReturn(final Payment paymentCash, double retrunMoney,
			String retrunBillCode) {

		// The three SXP configurations are read again because the callback below commits against
		// SXP_ALI or SXP_WX.
		try {

			Payment payment_sxp = DbSQLite
					.queryPaymentByCode(PosEnumPayWay.SXPay.getValue());
			final Payment sxpayALI = DbSQLite.queryPaymentByCode("SXP_ALI");
			final Payment sxpayWX = DbSQLite.queryPaymentByCode("SXP_WX");
			// Without all three configurations it shows a toast and stops before any refund
			// request.
			if (payment_sxp == null || sxpayALI == null || sxpayWX == null) {
				Toast.makeText(getContext(), R.string.pospay_Message10272,
						Toast.LENGTH_LONG).show();
				return;
			}

			SxPayUtil sxPayUtil = new SxPayUtil(posMain);

			// The callback negates the refunded amount and picks the configuration from the
			// transaction id prefix, as choiseReturnWays does.
			sxPayUtil.mSureListener = new SxPayUtil.OnSureListener() {

				@Override
				public void onSure(double payamt, String transactionId) {
					payamt = payamt * (-1);

					if (transactionId.startsWith("1")) {

						onCommit(sxpayALI, payamt, transactionId);

					} else {

						onCommit(sxpayWX, payamt, transactionId);
					}
				}
			};

			List<SaleFlow> list = new ArrayList<SaleFlow>();
			list.clear();
			int rowNo = 0;
			// Sends only lines with a non-zero selected quantity, renumbered from 1 and negated.
			// For example, 2 at 8.33 becomes qty -2 and money -16.66.
			for (SaleFlow flow : mArraySaleFlow) {

				if (flow.CurrentReturnQty == 0) {
					continue;
				}

				rowNo++;
				SaleFlow saleFlow = new SaleFlow();

				saleFlow.Id = flow.Id;
				saleFlow.RowNo = rowNo;
				saleFlow.ItemId = flow.ItemId;
				saleFlow.ItemCode = flow.ItemCode;
				saleFlow.ItemName = flow.ItemName;
				saleFlow.Specification = flow.Specification;
				saleFlow.UnitName = flow.UnitName;
				saleFlow.OriginalPrice = flow.OriginalPrice;
				saleFlow.SalePrice = flow.SalePrice;
				saleFlow.SaleQty = flow.CurrentReturnQty * (-1);
				saleFlow.SaleMoney = ExtFunc.round(saleFlow.SaleQty
						* saleFlow.SalePrice, 2);
				saleFlow.IsDiscount = flow.IsDiscount;
				saleFlow.DiscountType = flow.DiscountType;
				saleFlow.SalesmanId = flow.SalesmanId;
				// Salesman commission is prorated. For example, 6 on qty 3 with 1 returned gives 6
				// / 3 × -1 = -2.
				if (flow.SalesmanAmt == 0) {
					saleFlow.SalesmanAmt = 0;
				} else {
					saleFlow.SalesmanAmt = ExtFunc.round(flow.SalesmanAmt
							/ flow.SaleQty * saleFlow.SaleQty, 2);
					ExtFunc.d("", "SalesmanAmt: %f", saleFlow.SalesmanAmt);
				}
				saleFlow.BrandId = flow.BrandId;
				saleFlow.CategoryId = flow.CategoryId;
				saleFlow.ColorSizeNo = flow.ColorSizeNo;
				saleFlow.ColorSizeName = flow.ColorSizeName;
				saleFlow.MinPrice = flow.MinPrice;
				list.add(saleFlow);
			}

			// The refund request uses the positive amount and the original bill's OperDate.
			sxPayUtil.refund(retrunBillCode, Math.abs(retrunMoney) + "", list,
					mQueryBillInfo.OperDate);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 支付宝退款
	private void onAliPayReturn(final Payment paymentCash, double retrunMoney,
			String retrunBillCode) {
		// Exceptions here are caught without any message, so a failure leaves the return waiting
		// for more refunds.
		try {
			Payment paymentZFB = DbSQLite
					.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
			if (paymentZFB == null) {
				Toast.makeText(getContext(), R.string.pospay_Message1027,
						Toast.LENGTH_LONG).show();
				return;
			}

			// The listener commits the Alipay configuration from the lookup above, not the
			// paymentCash argument.
			AliUtil2 aliUtil = new AliUtil2(mContext, null);

			aliUtil.mSureListener = new AliUtil2.OnSureListener() {

				@Override
				public void onSure(double payamt, String transactionId) {
					onCommit(paymentZFB, payamt * (-1), transactionId);
				}
			};

			List<SaleFlow> list = new ArrayList<SaleFlow>();
			list.clear();
			int rowNo = 0;
			// The refund lines are built the same way as in onSxPayReturn and onCommit: selected
			// lines only, negated quantity and money, prorated commission.
			for (SaleFlow flow : mArraySaleFlow) {

				if (flow.CurrentReturnQty == 0) {
					continue;
				}

				rowNo++;
				SaleFlow saleFlow = new SaleFlow();

				saleFlow.Id = flow.Id;
				saleFlow.RowNo = rowNo;
				saleFlow.ItemId = flow.ItemId;
				saleFlow.ItemCode = flow.ItemCode;
				saleFlow.ItemName = flow.ItemName;
				saleFlow.Specification = flow.Specification;
				saleFlow.UnitName = flow.UnitName;
				saleFlow.OriginalPrice = flow.OriginalPrice;
				saleFlow.SalePrice = flow.SalePrice;
				saleFlow.SaleQty = flow.CurrentReturnQty * (-1);
				saleFlow.SaleMoney = ExtFunc.round(saleFlow.SaleQty
						* saleFlow.SalePrice, 2);
				saleFlow.IsDiscount = flow.IsDiscount;
				saleFlow.DiscountType = flow.DiscountType;
				saleFlow.SalesmanId = flow.SalesmanId;
				if (flow.SalesmanAmt == 0) {
					saleFlow.SalesmanAmt = 0;
				} else {
					saleFlow.SalesmanAmt = ExtFunc.round(flow.SalesmanAmt
							/ flow.SaleQty * saleFlow.SaleQty, 2);
					ExtFunc.d("", "SalesmanAmt: %f", saleFlow.SalesmanAmt);
				}
				saleFlow.BrandId = flow.BrandId;
				saleFlow.CategoryId = flow.CategoryId;
				saleFlow.ColorSizeNo = flow.ColorSizeNo;
				saleFlow.ColorSizeName = flow.ColorSizeName;
				saleFlow.MinPrice = flow.MinPrice;
				list.add(saleFlow);
			}
			// The refund is sent with the positive amount and the queried bill number, marked as a
			// RETURN.
			aliUtil.pay(retrunBillCode, Math.abs(retrunMoney) + "",
					currentQueryBillNo, retrunBillCode, PosEnumSellWay.RETURN,
					list);
		} catch (Exception e) {

		}
	}

	// 微信退款
	private void onWxPayReturn(final Payment paymentCash, double retrunMoney,
			String retrunBillCode) {

		// paymentWx is the configuration the callback commits against; a missing one shows a toast
		// and stops.
		try {
			Payment paymentWx = DbSQLite
					.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
			if (paymentWx == null) {
				Toast.makeText(getContext(), R.string.pospay_Message1027,
						Toast.LENGTH_LONG).show();
				return;
			}
			// The refund request starts before mSureListener is set; onSure commits the negated
			// amount with the transaction id.
			WxUtil wxUtil = new WxUtil(mContext);
			wxUtil.refund(retrunBillCode, Math.abs(retrunMoney) + "",
					currentQueryBillNo);

			wxUtil.mSureListener = new WxUtil.OnSureListener() {

				@Override
				public void onSure(double payamt, String transactionId) {
					onCommit(paymentWx, payamt * (-1), transactionId);
				}
			};

		} catch (Exception e) {

		}
	}

	/**
	 * Raw RefReturnBills text of the last query, read by getReturnDetail.
	 */
	private String renturnBill = "";

	// 根据账单号进行查询
	private synchronized void onQuery(final String BillNo) {
		// The bill number is stored before validation, so the buttons treat this bill as queried
		// even if the request below fails.
		currentQueryBillNo = BillNo;
		if (TextUtils.isEmpty(BillNo.trim())) {
			Toast.makeText(mContext, R.string.BillQueryBillNoNotInput,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// A visible progress bar means another request is running, and this query is dropped. The
		// handler dismisses the bar first on every message, which is what lets chained queries
		// start.
		if (ProgressBarUtil.progressBar != null) {
			return;
		}
		ProgressBarUtil.showBar(mContext, mContext
				.getString(R.string.ProgressMessageWait));
		// Network I/O runs off the main thread; the results reach the UI through myMessageHandler.
		new Thread() {
			public void run() {
				try {

					JSONObject jsonRequest = new JSONObject();
					jsonRequest
							.put("AppName", mCloudUtil.AppName());
					jsonRequest.put("PKV", mCloudUtil.PKV());
					jsonRequest.put("TenantCode",
							mCloudUtil.RequestTenantCode());
					jsonRequest.put("SessionKey",
							mCloudUtil.RequestSessionKey());
					jsonRequest.put("BillNo", BillNo);
					// Asks the returnquery API for this bill with QueryLimit "1".
					jsonRequest.put("QueryLimit", "1");

					JSONObject jsonResponse = HttpHelper
							.RequestWithReturn(
									mContext,
									"client/clientbill/returnquery",
									jsonRequest, myMessageHandler);

					// A null response ends the thread without a message from this code.
					if (jsonResponse == null) {

						return;
					}

					SaleFlow saleFlow;
					PayFlow payFlow;
					final ArrayList<SaleFlow> listSaleFlow = new ArrayList<SaleFlow>();
					final ArrayList<PayFlow> listPayFlow = new ArrayList<PayFlow>();

					JSONObject jsonBill = jsonResponse.getJSONObject("Bill");

					// Earlier returns against this bill, kept as text for getReturnDetail.
					renturnBill = jsonResponse.optString("RefReturnBills");

					// Ids arrive as hex strings and are parsed base 16, so "1a" becomes 26; a JSON
					// null member or source id becomes 0.
					mQueryBillInfo.Id = Long.parseLong(jsonBill
							.getString("HexId"), 16);
					mQueryBillInfo.BillNo = jsonBill.getString("BillNo");
					mQueryBillInfo.SaleWay = PosEnumSellWay.getEnum(jsonBill
							.getInt("SaleWay"));

					mQueryBillInfo.SaleMoney = jsonBill.getDouble("SaleMoney");

					// 添加会员id解析
					if (jsonBill.get("HexMemberId") == JSONObject.NULL
							|| jsonBill.isNull("HexMemberId")) {
						mQueryBillInfo.MemberInfo.MemberId = 0;
					} else {
						mQueryBillInfo.MemberInfo.MemberId = Long
								.parseLong(jsonBill.getString("HexMemberId"),
										16);
						Log.d("MemberId", mQueryBillInfo.MemberInfo.MemberId
								+ "");
					}

					mQueryBillInfo.MemberInfo.MemberCode = jsonBill
							.getString("MemberCode");
					mQueryBillInfo.MemberInfo.MemberName = jsonBill
							.getString("MemberName");

					mQueryBillInfo.MemberInfo.IsCountScore = jsonBill
							.getString("IsCountScore");

					mQueryBillInfo.SalemanCode = jsonBill
							.getString("SalemanCode");

					// An empty saleman code gives an empty name; otherwise the name has the form
					// "Name[Code]".
					if (mQueryBillInfo.SalemanCode == null
							|| "".equals(mQueryBillInfo.SalemanCode)) {

						mQueryBillInfo.SalemanName = "";

					} else {
						mQueryBillInfo.SalemanName = jsonBill
								.getString("SalemanName")
								+ "["
								+ jsonBill.getString("SalemanCode") + "]";

					}
					if (jsonBill.get("SourceHexId") == JSONObject.NULL
							|| jsonBill.isNull("SourceHexId")) {
						mQueryBillInfo.SourceBillId = 0;
					} else {
						mQueryBillInfo.SourceBillId = Long.parseLong(jsonBill
								.getString("SourceHexId"), 16);
					}

					if (jsonBill.get("SourceBillNo") == JSONObject.NULL
							|| jsonBill.isNull("SourceBillNo")) {
						mQueryBillInfo.SourceBillNo = "";
					} else {
						mQueryBillInfo.SourceBillNo = jsonBill
								.getString("SourceBillNo");
					}

					mQueryBillInfo.OperatorCode = jsonBill.getString("OperatorCode");
					mQueryBillInfo.OperDate = jsonBill.getString("OperDate");

					JSONArray jsonFlows = jsonBill.getJSONArray("SaleFlows");
					int itemCount = jsonFlows.length();
					int i;
					// Every line starts with CurrentReturnQty 0, so a new query clears any earlier
					// selection.
					for (i = 0; i < itemCount; i++) {
						JSONObject jsonFlow = jsonFlows.getJSONObject(i);

						saleFlow = new SaleFlow();
						saleFlow.Id = Long.parseLong(jsonFlow.getString("HexId"), 16);
						saleFlow.RowNo = jsonFlow.getInt("RowNo");
						saleFlow.ItemId = Long.parseLong(jsonFlow
								.getString("HexItemId"), 16);
						saleFlow.ItemCode = jsonFlow.getString("ItemCode");
						saleFlow.OriginalPrice = jsonFlow
								.getDouble("OriginalPrice");
						saleFlow.SalePrice = jsonFlow.getDouble("Price");
						saleFlow.SaleQty = jsonFlow.getDouble("Qty");
						saleFlow.SaleMoney = jsonFlow.getDouble("Amount");
						// DiscountType is an index into PosEnumDiscountType.values(), so the enum
						// order must match the server's numbers.
						saleFlow.DiscountType = PosEnumDiscountType
								.values()[jsonFlow.getInt("DiscountType")];
						if (jsonFlow.get("SalesmanId") == JSONObject.NULL
								|| jsonFlow.isNull("SalesmanId")) {
							saleFlow.SalesmanId = 0;
						} else {
							saleFlow.SalesmanId = jsonFlow
									.getLong("SalesmanId");
						}

						if (jsonFlow.get("SalesmanAmt") == JSONObject.NULL
								|| jsonFlow.isNull("SalesmanAmt")) {
							saleFlow.SalesmanAmt = 0;
						} else {
							saleFlow.SalesmanAmt = jsonFlow
									.getDouble("SalesmanAmt");
						}

						// ReturnQty is the quantity already returned and bounds the remaining
						// quantity in onBillReturn.
						saleFlow.ReturnQty =  jsonFlow.isNull("ReturnQty") ? 0 : jsonFlow.getDouble("ReturnQty");

						// 增加商品名称，规格，单位
						saleFlow.ItemName = jsonFlow.getString("ItemName");
						if (jsonFlow.get("Specification") == JSONObject.NULL
								|| jsonFlow.isNull("Specification")) {
							saleFlow.Specification = "";
						} else {
							saleFlow.Specification = jsonFlow
									.getString("Specification");
						}
						saleFlow.UnitName = jsonFlow.getString("UnitName");

						saleFlow.MinPrice = jsonFlow.getDouble("MinPrice");

						saleFlow.IsDiscount = jsonFlow.getString("IsDiscount");
						saleFlow.CurrentReturnQty = 0;

						if (saleFlow.DiscountType == PosEnumDiscountType.MemberCard) {

							saleFlow.cardID = jsonFlow
									.getString("MemberTimesCardId");
						}
						saleFlow.isScore = jsonFlow.optString("IsScore");

						// ScoreValue comes from the local database by trimmed item code and feeds
						// CountTotalScore.
						saleFlow.ScoreValue = DbSQLite
								.queryScoreValue(saleFlow.ItemCode.trim());

						listSaleFlow.add(saleFlow);
					}

					// This redraw and progress-bar dismissal happen before the new lists are
					// swapped in below.
					myMessageHandler
							.sendEmptyMessage(MESSAGE_RETURN_DIALOG_DATA_CHANGE);

					if (!jsonBill.isNull("PayFlows")) {
						JSONArray jsonPays = jsonBill
								.getJSONArray("PayFlows");
						itemCount = jsonPays.length();
						for (i = 0; i < itemCount; i++) {
							JSONObject jsonPay = jsonPays.getJSONObject(i);

							payFlow = new PayFlow();

							payFlow.RowNo = jsonPay.getInt("RowNo");
							payFlow.PaymentId = jsonPay.getLong("PaymentId");
							payFlow.PaymentCode = jsonPay
									.getString("PaymentCode");
							payFlow.CurrencyId = jsonPay
									.getLong("CurrencyId");
							payFlow.CurrencyRate = jsonPay
									.getDouble("CurrencyRate");
							payFlow.PayAmt = jsonPay.getDouble("PayAmt");

							// Negative payments become PaymentId 3 so they are treated as change:
							// icons, getAllMoney and the full-return loop all act on that id.
							if (payFlow.PayAmt < 0) {
								payFlow.PaymentId = 3;
							}

							if (jsonPay.get("PayCardNo") == JSONObject.NULL
									|| jsonPay.isNull("PayCardNo")) {
								payFlow.PayCardNo = "";
							} else {
								payFlow.PayCardNo = jsonPay
										.getString("PayCardNo"); // 主要是支付宝和微信单号
							}

							payFlow.PaymentName = jsonPay
									.getString("PaymentName");
							payFlow.CurrencyName = jsonPay
									.getString("CurrencyName");
							payFlow.payScore = jsonPay.optInt("PayScore");

							listPayFlow.add(payFlow);
						}
					}

					// The lists are swapped on the main thread in one posted block, so the
					// adapters never see half-filled data.
					myMessageHandler.post(() -> {
						mArraySaleFlow.clear();
						mArraySaleFlow.addAll(listSaleFlow);
						mArrayPayFlow.clear();
						mArrayPayFlow.addAll(listPayFlow);
						adapter_lv.notifyDataSetChanged();
					});
					// Message 1000 is queued after the post above on the same looper, so its
					// handler sees the new lines and payments.
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1000, BillNo));

				} catch (JSONException e) {
					// Parse failures send 1002, whose handler clears the lines and shows the error
					// text.
					e.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1002, e
									.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1002, e
									.toString()));
				}
			}
		}.start();
	}

	/**
	 * Positive running total of refunds confirmed so far; onCommit compares it with mTotalNeedPay
	 * and clears it after a commit.
	 */
	private double moneyReturned = 0;
	/**
	 * Sent by onQuery once its lines are parsed, to redraw and dismiss the progress bar.
	 */
	private static final int MESSAGE_RETURN_DIALOG_DATA_CHANGE = 13579;

	/***
	 * 消息处理
	 */
	private Handler myMessageHandler = new Handler() {
		// The progress bar is dismissed first for every message, which clears the guard used by
		// onQuery, onCommit and getRecentBill.
		public void handleMessage(android.os.Message msg) {
			ProgressBarUtil.dismissBar();
			switch (msg.what) {
			// After printing, the main screen display is reset unless this was a reprint.
			case MESSAGE_PRINTER_SUCCESS:

				// isPrintAgain was set by checkPrinterAndPrint for this print.
				if (!isPrintAgain) {
					posMain.resetNewBillDisplay(false);
				}

				// The message differs between a finished return (isneedClear) and a reprint.
				if (isneedClear) {
					ShowAlertMessage.ShowAlertDialog(mContext,
							R.string.pospay_Message1007,
							1, true);
				} else {

					ShowAlertMessage.ShowAlertDialog(mContext,
							R.string.pospay_Message10071,
							1, true);
				}
				ProgressBarUtil.dismissBar();
				break;

			case MESSAGE_TotalReturnAmount:

				break;

			case MESSAGE_PRINTER_FAILED:

				if (!isPrintAgain) {
					posMain.resetNewBillDisplay(false);
				}

				ProgressBarUtil.dismissBar();

				break;

			// Message 1000 means a request succeeded; HttpHelper.GetCurrentWebApi tells which API
			// it was.
			case 1000:

				// Query result: rebuilds the payment grid, a summary row and the rows for earlier
				// returns, then the header texts.
				if (HttpHelper.GetCurrentWebApi().equalsIgnoreCase(
						"client/clientbill/returnquery")) {
					String member = mQueryBillInfo.MemberInfo.MemberCode;
					// Fills money, no and payInfo, which the summary row below reads.
					getPayDetail();

					// Cleared before the summary row is added, and getReturnDetail appends after
					// it, so the summary stays first.
					listDetail.clear();

					PayDetail pay = new PayDetail();

					pay.operator = "收银员" + mQueryBillInfo.OperatorCode;
					pay.time = mQueryBillInfo.OperDate;

					DecimalFormat decimalFormat = new DecimalFormat();
					decimalFormat.applyPattern("#,##0.##");// 最多保留两位小数

					if (!TextUtils.isEmpty(member)) {

						pay.member = "会员号" + member;
					}

					pay.money = "总金额" + decimalFormat.format(money);
					pay.qty = "总数量" + decimalFormat.format(no);
					pay.detail = payInfo;

					listDetail.add(pay);

					// Rows for each earlier return of this bill follow the summary.
					getReturnDetail();

					String timt = String.format("%s%s", mContext
							.getString(R.string.time),
							mQueryBillInfo.OperDate);
					tvTime.setText(timt);
					tvBillNo.setText("单号:" + mQueryBillInfo.BillNo);

					billAdapter.notifyDataSetChanged();

					adapter_lv.notifyDataSetChanged();

					ProgressBarUtil.dismissBar();

					return;
				} else if (HttpHelper.GetCurrentWebApi().equalsIgnoreCase(
						"client/clientbill/commit")) {

					// Commit result: cash box, a returned mark on the matching recent bill, then
					// preparePrint.
					openCashbox();

					// returnCount = 1 marks the bill in the recent list as having returns.
					for (RecentBill rb : recent) {
						if (mQueryBillInfo.BillNo.equals(rb.billNo)) {
							rb.returnCount = 1;
						}
					}
					billAdapter.notifyDataSetChanged();

					adapter_lv.notifyDataSetChanged();

					preparePrint();

					return;

				} else if (HttpHelper.GetCurrentWebApi().equalsIgnoreCase(
						"client/clientbill/getlastbills")) {

					// Recent bills result: recentTmp replaces the list contents on the main
					// thread.
					recent.clear();
					recent.addAll(recentTmp);

					if (!recent.isEmpty()) {
						// The newest bill is queried at once; this works because the progress bar
						// was dismissed at the top of the handler.
						onQuery(recent.get(0).billNo);
					}
					billAdapter.notifyDataSetChanged();
					billAdapter.setCurrentRow(0);
					ProgressBarUtil.dismissBar();
				}
				break;

			// Errors from this dialog's threads: the lines are cleared, and the text in obj, if
			// any, is shown.
			case 1001:
			case 1002:
				ProgressBarUtil.dismissBar();
				mArraySaleFlow.clear();
				adapter_lv.notifyDataSetChanged();
				if (msg.obj != null) {
					ShowAlertMessage.ShowAlertDialog(mContext, msg.obj
							.toString(), 3);
				}
				break;
			case MESSAGE_RETURN_DIALOG_DATA_CHANGE:

				adapter_lv.notifyDataSetChanged();

				ProgressBarUtil.dismissBar();

				break;

			// Member lookup done: the fetched memberInfo is copied into the queried bill and saved
			// as vip name and code, then the return resumes.
			case 1410211739: {

				mQueryBillInfo.MemberInfo.MemberCode = memberInfo.Code;
				mQueryBillInfo.MemberInfo.MemberName = memberInfo.Name;
				mQueryBillInfo.MemberInfo.remainScore = memberInfo.RemainScore;
				mQueryBillInfo.MemberInfo.remainValue = memberInfo.RemainAmt;

				try {
					DbSQLite.SetSysParm("vipName", posMain
							.getString(R.string.member2)
							+ memberInfo.Name);
					DbSQLite.SetSysParm("VipCode", memberInfo.Code);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// type tells which button started the lookup: 1 resumes doReturn and 2 resumes
				// doAllReturn.
				if (type == 1)
					doReturn();
				if (type == 2)
					doAllReturn();

				ProgressBarUtil.dismissBar();

			}
				break;

			// A non-null obj is the Alipay bill code to refund for mTotalNeedPay.
			case MESSAGE_ALI_PAY: {
				if (msg.obj != null) {

					try {
						final Payment paymentZfb = DbSQLite
								.queryPaymentByCode(PosEnumPayWay.AliPay
										.getValue());
						onAliPayReturn(paymentZfb, mTotalNeedPay, msg.obj
								.toString());

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				ProgressBarUtil.dismissBar();

			}
				break;

			// Unknown codes go to the default handling and also dismiss the progress bar.
			default :
				super.handleMessage(msg);

				ProgressBarUtil.dismissBar();

				break;
			}
		}

		;
	};
	/**
	 * True while printing a reprint; the print result cases skip the display reset then.
	 */
	private boolean isPrintAgain = false;
	/**
	 * Summary text from getPayDetail, for example "Cash   13.0元  ".
	 */
	String payInfo = "";

	/** 执行退货 */
	private void doReturn() {
		// Clears the accumulators, as doAllReturn does, before a new refund sequence.
		moneyReturned = 0;
		changemoney = 0;
		String kuaLeFu = getKoolPayBillNo();
		try {
			isKoolPay = !kuaLeFu.contains(",")
					&& mArrayPayFlow.size() == 1
					&& mArrayPayFlow.get(0).PaymentCode
							.equalsIgnoreCase(PosEnumPayWay.KoolPay.getValue());
			// A bill paid only by KoolPay takes the full-return path even from the partial button,
			// so every remaining quantity is refunded.
			if (isKoolPay) {
				onBillReturn(true);
			} else {
				onBillReturn(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取快乐付单号
	private String getKoolPayBillNo() {
		// Returns the first payment's card number, or "" when there are no payments.
		if (mArrayPayFlow.size() == 0) {
			return "";
		} else {

			return mArrayPayFlow.get(0).PayCardNo;
		}

	}

	/**
	 * Public entry that commits a KoolPay refund for the given amount and card number; the amount
	 * is negated like every other refund.
	 */
	public void dokoolCommit(double payAmount, final String payCardNo) {
		try {

			final Payment paymentSYT = DbSQLite
					.queryPaymentByCode(PosEnumPayWay.KoolPay.getValue());
			if (paymentSYT == null) {
				Toast.makeText(mContext, R.string.pospay_Message1030,
						Toast.LENGTH_LONG).show();
				return;
			}
			onCommit(paymentSYT, payAmount * (-1), payCardNo);

		} catch (Exception e) {

		}

	}

	// 统一打印方法
	private synchronized void checkPrinterAndPrint(final Boolean showPrintAgainText,
			final BillInfo billInfo, final ArrayList<SaleFlow> listSaleFlow,
			final ArrayList<PayFlow> listPayFlow, final double needAmount) {

		// Reprints keep the current sale on the main screen; any other print resets it first.
		if (showPrintAgainText) {
			isPrintAgain = true;
		} else {
			isPrintAgain = false;
		}

		if (!isPrintAgain) {
			posMain.resetNewBill();
		}

		SharedPreferences sp = posMain.getSharedPreferences("isPosin",
				Context.MODE_PRIVATE);
		// The stored "isPosin" flag picks the printer driver; a missing flag gives "0", which uses
		// the background branch at the end.
		String flag = sp.getString("isPosin", "0");

		// 根据不同的打印机类型选择不同的打印方法
		if (flag.equals("10")) {
			// Each driver gets the positive amount, the change-saving flag and the reprint marker
			// before printing.
			BaiFuPrinter landiPrinter = new BaiFuPrinter(mContext, billInfo,
					listSaleFlow, listPayFlow);

			landiPrinter.needAmount = Math.abs(needAmount);
			landiPrinter.flagSaveChangeAmtData = appctx.FlagSavePayChange;
			landiPrinter.showPrintAgainText = showPrintAgainText;

			try {
				landiPrinter.print();

			} catch (Exception e) {
				e.printStackTrace();
			}
			landiPrinter.close();

			myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
					MESSAGE_PRINTER_SUCCESS, ""));

			return;
		} else if (flag.equals("13")) {
			// Flag "13" needs posMain.factory; without it an alert shows, and no result message is
			// sent.
			if (posMain.factory == null) {
				ShowAlertMessage.ShowAlertDialog(posMain, "设备初始化失败",
						1);
				return;
			}

			StPrinter stPrinter = new StPrinter(mContext, posMain.factory);

			stPrinter.needAmount = Math.abs(needAmount);
			stPrinter.flagSaveChangeAmtData = appctx.FlagSavePayChange;
			stPrinter.showPrintAgainText = showPrintAgainText;

			try {
				stPrinter.PrintBill(billInfo, listSaleFlow, listPayFlow);
				myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
						MESSAGE_PRINTER_SUCCESS, ""));
			} catch (Exception e) {
				e.printStackTrace();
				ShowAlertMessage.ShowAlertDialog(posMain, "打印失败"
						+ e.toString(), 1);
			}

			return;
		} else if (flag.equals("25") | flag.equals("22") | flag.equals("17")) {

			try {
				// The flags on this branch are joined with non-short-circuit |, which gives the
				// same result as || for these boolean tests.
				wPrinter.needAmount = Math.abs(needAmount);
				wPrinter.flagSaveChangeAmtData = appctx.FlagSavePayChange;
				wPrinter.showPrintAgainText = showPrintAgainText;

				wPrinter.PrintBill(billInfo, listSaleFlow, listPayFlow);

				myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
						MESSAGE_PRINTER_SUCCESS, ""));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return;
		} else if (flag.equals("24")) {

			// When CommenPrint fails it returns false and execution falls through to the
			// background branch below, after a failure message was already sent.
			if(CommenPrint(ApplicationExt.landi_c7, showPrintAgainText, billInfo, listSaleFlow, listPayFlow, needAmount)) return;

		} else if (flag.equals("19") || flag.equals("21")) {
			// The LkLPrinter singleton reports success or failure through the handler.
			LkLPrinter lklPrinter = LkLPrinter.getInstance();
			lklPrinter.needAmount = Math.abs(needAmount);
			lklPrinter.flagSaveChangeAmtData = appctx.FlagSavePayChange;
			lklPrinter.showPrintAgainText = showPrintAgainText;

			try {
				lklPrinter.PrintBill(billInfo, listSaleFlow, listPayFlow);
				myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
						MESSAGE_PRINTER_SUCCESS, ""));

			} catch (Exception e) {
				e.printStackTrace();
				myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
						MESSAGE_PRINTER_FAILED, ""));
			}
			return;
		} else if (flag.equals("28")) {
			// Prints only after connectDevice succeeds; otherwise a toast shows and a failure
			// message is sent.
			oS2XPrinter sPrinter = new oS2XPrinter(posMain);
			sPrinter.needAmount = Math.abs(needAmount);
			sPrinter.flagSaveChangeAmtData = appctx.FlagSavePayChange;
			sPrinter.showPrintAgainText = showPrintAgainText;

			try {
				if (sPrinter.connectDevice()) {
					sPrinter.PrintBill(billInfo, listSaleFlow, listPayFlow);
					Message msg = myMessageHandler.obtainMessage();
					msg.what = MESSAGE_PRINTER_SUCCESS;
					myMessageHandler.sendMessage(msg);
				} else {
					Toast.makeText(posMain, "连接失败,请重试！", Toast.LENGTH_LONG)
							.show();
					Message msg = myMessageHandler.obtainMessage();
					msg.what = MESSAGE_PRINTER_FAILED;
					myMessageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
						MESSAGE_PRINTER_FAILED, ""));
			}
			return;
		}

		// Default branch: mPrinter prints on a worker thread and reports through the handler with
		// any failure text.
		new Thread() {
			public void run() {
				StringBuilder failureMessage = new StringBuilder();
				// For printer type 2 a Bluetooth connection starts when getState is 0.
				if (mPrinter.getPrinterType() == 2) {
					if (posMain.mBluetoothPrinter.getState() == 0) {
						posMain.ConnectBluetoothPrinterHander();
					}
					// Polls up to 20 times at 100 ms, about 2 seconds, for getState to reach 3
					// before printing anyway.
					for (int i = 0; i < 20; i++) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (posMain.mBluetoothPrinter.getState() == 3) {
							break;
						}
					}
				}

				if (mPrinter.PrintBill(mContext, posMain.mBluetoothPrinter,
						needAmount, appctx.FlagSavePayChange,
						showPrintAgainText, billInfo, listSaleFlow,
						listPayFlow, failureMessage)) {
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(MESSAGE_PRINTER_SUCCESS, failureMessage
									.toString()));
				} else {
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(MESSAGE_PRINTER_FAILED, failureMessage
									.toString()));
				}
			}
		}.start();
	}

	/**
	 * 公用打印调用方法
	 */
	private boolean CommenPrint(StrInnerPrinter printer, final Boolean showPrintAgainText,
			final BillInfo billInfo, final ArrayList<SaleFlow> listSaleFlow,
			final ArrayList<PayFlow> listPayFlow, final double needAmount){

		// Shared setup for StrInnerPrinter drivers; it returns true on success, and false after
		// sending MESSAGE_PRINTER_FAILED.
		printer.needAmount = Math.abs(needAmount);
		printer.flagSaveChangeAmtData = appctx.FlagSavePayChange;
		printer.showPrintAgainText = showPrintAgainText;

		try {
			printer.PrintBill(billInfo, listSaleFlow, listPayFlow);
			myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
					MESSAGE_PRINTER_SUCCESS, ""));

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			myMessageHandler.sendMessage(myMessageHandler.obtainMessage(
					MESSAGE_PRINTER_FAILED, ""));
			return false;
		}

	}

	// 按支付方式取原支付单号，金额不符时提示并返回空
	public String check(int type) {
		// The parameter type shadows the field type, so the field set by onClick is not touched.
		String payCardNo = "";
		for (PayFlow flow : mArrayPayFlow) {
			if (flow.PaymentId == type) {

				// The refund must equal the original payment exactly (a double compare). For
				// example, 15 against an Alipay payment of 20 shows an alert and returns "".
				if (mTotalNeedPay != flow.PayAmt) {
					ShowAlertMessage.ShowAlertDialog(mContext,
							mContext.getString(R.string.pospay_Message521),
							2);
					return "";
				}

				payCardNo = flow.PayCardNo;
				break;
			}
		}
		return payCardNo;
	}

	private void showScorePay(final Payment payment, String message,
			final double retrunMoney, final int score) {
		// On OK the score refund is committed with the points as text; onCommit turns that text
		// into a negative payScore.
		AlertDialog return_dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								onCommit(payment, retrunMoney * (-1), score
										+ "");

							}

						})

				.setNegativeButton(R.string.CANCEL,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								// Cancel only sets isStop; amounts already confirmed stay in
								// moneyReturned.
								isStop = true;
							}
						}).create();

		return_dialog.getWindow().setGravity(Gravity.CENTER);
		return_dialog.show();

	}

	// 现金和银行卡退款
	private void showCashWay(final Payment payment, String message,
			final double retrunMoney) {
		// On OK the refund for this payment is committed as a negative amount with no card number.
		AlertDialog return_dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								onCommit(payment, retrunMoney * (-1), "");

							}

						})

				.setNegativeButton(R.string.CANCEL,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								isStop = true;
							}
						}).create();

		return_dialog.getWindow().setGravity(Gravity.CENTER);
		return_dialog.show();

	}

	// 验证支付退款(支付宝 微信)
	private void showAlipay(final int zfbwx, final Payment payment_zfb,
			String string, final String retrunBillCode, final double retrunMoney) {

		// zfbwx 0 refunds through Alipay and any other value through WeChat Pay.
		ShowAlertMessage.showAlertDialogTwoBtn(mContext, string,
				1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (zfbwx == 0) {
							onAliPayReturn(payment_zfb, retrunMoney,
									retrunBillCode);
						} else {
							onWxPayReturn(payment_zfb, retrunMoney,
									retrunBillCode);
						}

						// dismiss() here resolves to this ReturnByBillDialog, so either button
						// also closes the return dialog.
						dismiss();
					}
				}, "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				}, "取消", false);

		return;
	}

	// 闪小票验证支付退款
	private void showSxpay(final Payment payment_zfb, String string,
			final String retrunBillCode, final double retrunMoney) {

		// Cancel does nothing, and the return dialog stays open.
		ShowAlertMessage.showAlertDialogTwoBtn(mContext, string,
				1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						onSxPayReturn(payment_zfb, retrunMoney, retrunBillCode);

					}
				}, "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}, "取消", false);

		return;
	}

	private void showKoolPay(String message, final String retrunBillCode,
			final double retrunMoney) {
		// OK hands the transaction id to startKoolpay; Cancel only closes the alert.
		AlertDialog kuaiyita_dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								// The reverse runs in another activity started from posMain, so
								// its result goes to posMain.
								startKoolpay(posMain, retrunBillCode);

							}

						})

				.setNegativeButton(R.string.CANCEL, null).create();

		kuaiyita_dialog.getWindow().setGravity(Gravity.CENTER);
		kuaiyita_dialog.show();

	}

	// 快乐付退款
	private void startKoolpay(Activity ac, String txnId) {

		try {
			// Request code 150521 identifies this result in posMain; if no activity can start, an
			// alert shows instead.
			Intent intent = new Intent();

			intent.setAction("cn.calmero.pos.PayExScreen");
			intent.putExtra("ex_action", "reverse");
			intent.putExtra("txnId", txnId);

			ac.startActivityForResult(intent, 150521);

		} catch (Exception ex) {
			ex.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, mContext
					.getString(R.string.posmain_Message0036),
					3);

		}

	}

	// 退货打印
	private String currentQPrintBillNo;

	// 退货成功后的准备打印
	private void preparePrint() {

		// After a commit the bill is queried again, so ReturnQty and the history show the new
		// return.
		isneedClear = true;
		// 退货成功进行刷新流水账
		onQuery(mQueryBillInfo.BillNo);

		// 退货完成后将当前交易单号作为打印单号
		this.currentQPrintBillNo = posMain.mCurrentBillNo;

		SharedPreferences sp = posMain.getSharedPreferences("isPosin",
				Context.MODE_PRIVATE);
		String flag = sp.getString("isPosin", "0");
		// Flags "5" and "19" force the fallback printer type before the test for no printer.
		if (flag.equals("5")) {
			mPrinter.printerType = 6;
		} else if (flag.equals("19")) {
			mPrinter.printerType = 8;
		}
		// With no printer, or billPrint set to "N", the main screen is reset and success is shown
		// without printing.
		if (mPrinter.getPrinterType() == 0) {
			posMain.resetNewBill();
			posMain.resetNewBillDisplay(false);

			ShowAlertMessage.ShowAlertDialog(mContext,
					R.string.pospay_Message1007,
					1, true);

			ProgressBarUtil.dismissBar();

			return;
		} else {
			// 有打印机进行打印
			if (DbSQLite.GetSysParm("billPrint", "Y")
					.equalsIgnoreCase("N")) {
				posMain.resetNewBill();
				posMain.resetNewBillDisplay(false);

				ShowAlertMessage.ShowAlertDialog(mContext,
						R.string.pospay_Message1007,
						1, true);

				ProgressBarUtil.dismissBar();

				return;
			}
			// Relabels the progress bar that the query above opened.
			ProgressBarUtil.setMessage(mContext
					.getString(R.string.pospay_Message1019));

			mReturnBillInfo.OperatorCode = appctx.OperatorCode;
			mReturnBillInfo.BillNo = currentQPrintBillNo;

			// Prints the return bill built by onCommit with mTotalNeedPay as the amount.
			checkPrinterAndPrint(false, mReturnBillInfo,
					mArrayReturnSaleFlow, mArrayReturnPayFlow, mTotalNeedPay);
		}

	}

	// 补打小票
	private void laterPrint() {
		// Reprints the original sale: isneedClear false picks the reprint message.
		isneedClear = false;
		// 未查询单据时不能补打
		if (TextUtils.isEmpty(currentQueryBillNo)) {
			ShowAlertMessage.ShowAlertDialog(mContext,
					mContext.getString(R.string.searchfirst), 0);
			return;
		}
		SharedPreferences sp = posMain.getSharedPreferences("isPosin",
				Context.MODE_PRIVATE);
		String flag = sp.getString("isPosin", "0");
		if (flag.equals("5")) {
			mPrinter.printerType = 6;
		} else if (flag.equals("19")) {
			mPrinter.printerType = 8;
		}
		// Without a printer, or with billPrint "N", only an alert explains that nothing can be
		// printed.
		if (mPrinter.getPrinterType() == 0) {
			ShowAlertMessage.ShowAlertDialog(mContext,
					R.string.BillQueryMessageNoPrinter,
					1, true);
			return;
		} else {
			if (DbSQLite.GetSysParm("billPrint", "Y")
					.equalsIgnoreCase("N")) {
				ShowAlertMessage.ShowAlertDialog(mContext,
						R.string.BillQueryMessageNoPrinter,
						1, true);
				return;
			}
			ProgressBarUtil.setMessage(mContext
					.getString(R.string.pospay_Message10191));
			mReturnBillInfo.OperatorCode = appctx.OperatorCode;
			mReturnBillInfo.BillNo = currentQueryBillNo;
			// SaleWay is forced to SALE on the queried bill, so the slip prints as a sale.
			this.mQueryBillInfo.SaleWay = PosEnumSellWay.SALE;
			// true marks a reprint, so the open sale on the main screen is not reset.
			checkPrinterAndPrint(true, mQueryBillInfo,
					mArraySaleFlow, mArrayPayFlow,
					mQueryBillInfo.SaleMoney);
		}

	}

	// 获取支付宝退款单号
	private String getAliPayBillNo(PayFlow pay) {
		// Cuts at the first "-" only when it is not the first character. For example, "ABC-2"
		// gives "ABC", while "-ABC" stays whole.
		String zfb_string = pay.PayCardNo;
		int index = zfb_string.indexOf("-");
		if (index > 0) {
			zfb_string = zfb_string.substring(0, index);
		}
		return zfb_string;
	}

	/***
	 * 执行退款
	 */
	private void onCommit(final Payment payment, final double payAmount,
			final String payCardNo) {

		// Builds one refund row; a negative amount is flagged Pay, and zero or positive is flagged
		// SmallChange.
		PayFlow payFlow = new PayFlow();
		payFlow.RowNo = 1;
		if (payAmount < 0) {
			payFlow.PayFlag = PosEnumPayFlag.Pay.ordinal();
		} else {
			payFlow.PayFlag = PosEnumPayFlag.SmallChange.ordinal();
		}
		payFlow.PaymentId = payment.Id;
		payFlow.PaymentCode = payment.Code;
		payFlow.PaymentName = payment.Name;
		payFlow.CurrencyId = payment.CurrencyId;
		payFlow.CurrencyCode = payment.CurrencyCode;
		payFlow.CurrencyName = payment.CurrencyName;
		payFlow.CurrencyRate = payment.CurrencyRate;
		payFlow.PayAmt = payAmount;
		payFlow.ChgAmount = 0;

		// 支付宝和微信单号
		payFlow.PayCardNo = payCardNo;
		// For score payments payCardNo holds the point count, stored negated. For example, "2000"
		// becomes -2000.
		if (payment.Id == 8) {
			payFlow.payScore = ExtFunc.ParseInt(payCardNo) * -1;
		}

		// True when every line being returned is member-card discounted; such refunds add no row
		// here.
		boolean isOnlyCard = false;
		isOnlyCard = isOnlyCard(isOnlyCard);
		try {
			Payment payment1 = DbSQLite.queryPaymentByCode(PosEnumPayWay.MemberCard.getValue());
			// A row for the member card configuration itself is also left out, because the thread
			// below adds its own zero row.
			if (payment1 == null) {
				if (!isOnlyCard) {
					mArrayReturnPayFlow.add(payFlow);
				}
			} else {

				if (payment.Id != payment1.Id) {

					if (!isOnlyCard) {

						mArrayReturnPayFlow.add(payFlow);

					}

				}

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		
		// changemoney sums signed amounts and moneyReturned sums positive ones. For example, -30
		// then -20 make them -50 and 50.
		changemoney = changemoney + payAmount;
		moneyReturned = moneyReturned + (-payAmount);

		// Returns until the confirmed refunds reach the rounded total. For example, with a total
		// of 50, -30 leaves 30 and waits, and -20 reaches 50 and goes on.
		if (ExtFunc.round(moneyReturned, 2) != ExtFunc.round(mTotalNeedPay, 2)) {
			return;
		}

		// A running request blocks a second submit.
		if (ProgressBarUtil.progressBar != null) {
			return;
		}

		ProgressBarUtil.showBar(mContext, getContext().getString(
				R.string.ProgressMessageWait));
		// Both server calls and the local save run on a worker thread.
		new Thread() {
			public void run() {
				try {
					mArrayReturnSaleFlow.clear();

					mReturnBillInfo.SaleWay = PosEnumSellWay.RETURN;
					mReturnBillInfo.MemberInfo = mQueryBillInfo.MemberInfo;
					mReturnBillInfo.SourceBillId = mQueryBillInfo.Id;
					mReturnBillInfo.SourceBillNo = mQueryBillInfo.BillNo;

					mReturnBillInfo.SaleMoney = 0;

					mReturnBillInfo.SalemanCode = mQueryBillInfo.SalemanCode;
					mReturnBillInfo.SalemanName = mQueryBillInfo.SalemanName;

					SaleFlow saleFlow;

					PayFlow savepayFlow = null;
					// 复制已选的商品并设定数量
					int rowNo = 0;
					// Only lines with a selected quantity become return lines, renumbered from 1,
					// with negated quantity and money.
					for (SaleFlow sl : mArraySaleFlow) {
						if (sl.CurrentReturnQty == 0) {
							continue;
						}

						rowNo++;
						saleFlow = new SaleFlow();

						saleFlow.Id = sl.Id;
						saleFlow.RowNo = rowNo;
						saleFlow.ItemId = sl.ItemId;
						saleFlow.ItemCode = sl.ItemCode;
						saleFlow.ItemName = sl.ItemName;
						saleFlow.Specification = sl.Specification;
						saleFlow.UnitName = sl.UnitName;
						saleFlow.OriginalPrice = sl.OriginalPrice;
						saleFlow.SalePrice = sl.SalePrice;
						saleFlow.SaleQty = sl.CurrentReturnQty * (-1);
						saleFlow.SaleMoney = ExtFunc.round(saleFlow.SaleQty
								* saleFlow.SalePrice, 2);
						saleFlow.IsDiscount = sl.IsDiscount;
						saleFlow.DiscountType = sl.DiscountType;
						saleFlow.SalesmanId = sl.SalesmanId;
						if (sl.SalesmanAmt == 0) {
							saleFlow.SalesmanAmt = 0;
						} else {
							// Commission is prorated to the returned quantity, so it is negative
							// too.
							saleFlow.SalesmanAmt = ExtFunc.round(
									sl.SalesmanAmt / sl.SaleQty
											* saleFlow.SaleQty, 2);
							ExtFunc.d("", "SalesmanAmt: %f",
									saleFlow.SalesmanAmt);
						}
						saleFlow.BrandId = sl.BrandId;
						saleFlow.CategoryId = sl.CategoryId;
						saleFlow.ColorSizeNo = sl.ColorSizeNo;
						saleFlow.ColorSizeName = sl.ColorSizeName;
						saleFlow.MinPrice = sl.MinPrice;

						// 会员卡退款单独处理

						if (saleFlow.DiscountType == PosEnumDiscountType.MemberCard) {

							saleFlow.cardID = sl.cardID;

							// Member-card lines add one zero-amount member card payment, RowNo 2,
							// however many such lines there are.
							if (savepayFlow == null) {
								savepayFlow = new PayFlow();

								Payment payment = DbSQLite
										.queryPaymentByCode(PosEnumPayWay.MemberCard
												.getValue());

								savepayFlow.RowNo = 2;
								savepayFlow.PayFlag = 0;
								savepayFlow.PaymentId = payment.Id;
								savepayFlow.PaymentCode = payment.Code;
								savepayFlow.PaymentName = payment.Name;
								savepayFlow.CurrencyId = payment.CurrencyId;
								savepayFlow.CurrencyName = payment.CurrencyName;
								savepayFlow.CurrencyCode = payment.CurrencyCode;
								savepayFlow.CurrencyRate = payment.CurrencyRate;

								savepayFlow.PayAmt = 0;

								mArrayReturnPayFlow.add(savepayFlow);
							}

						}

						mArrayReturnSaleFlow.add(saleFlow);

						// SaleMoney ends as the sum of the negated line amounts, for example
						// -16.66 for 2 at 8.33.
						mReturnBillInfo.SaleMoney += saleFlow.SaleMoney;
					}

					// The first request sends the return lines to the checkgetprice API; a null
					// response ends the thread.
					JSONObject jsonRequest = new JSONObject();

					JSONArray jsonSaleFlow = new JSONArray();
					// 查询单据退货价格

					rowNo = 0;
					for (SaleFlow sl : mArrayReturnSaleFlow) {
						JSONObject jsonObj = new JSONObject();

						jsonObj.put("RowNo", sl.RowNo);

						// 表示会员卡退款
						if (sl.DiscountType == PosEnumDiscountType.MemberCard) {

							jsonObj.put("MemberTimesCardId", sl.cardID);

						}

						jsonObj.put("HexItemId", Long.toHexString(sl.ItemId));
						jsonObj.put("ItemCode", sl.ItemCode);
						jsonObj.put("OriginalPrice", sl.OriginalPrice);
						jsonObj.put("Price", sl.SalePrice);
						jsonObj.put("Qty", sl.SaleQty);
						jsonObj.put("Amount", sl.SaleMoney);
						jsonObj.put("DiscountType",
								sl.DiscountType.ordinal());

						jsonObj
								.put("SalesmanId", sl.SalesmanId);
						jsonObj
								.put("SalesmanAmt", sl.SalesmanAmt);

						jsonSaleFlow.put(rowNo, jsonObj);
						rowNo++;
					}

					jsonRequest.put("AppName", mCloudUtil.AppName());
					jsonRequest.put("PKV", mCloudUtil.PKV());
					jsonRequest.put("TenantCode", mCloudUtil.RequestTenantCode());
					jsonRequest.put("SessionKey", mCloudUtil.RequestSessionKey());
					jsonRequest.put("SaleWay", PosEnumSellWay.RETURN.getValue());
					if (mQueryBillInfo.MemberInfo.MemberId != 0) {
						jsonRequest.put("HexMemberId", Long.toHexString(mQueryBillInfo.MemberInfo.MemberId));
					}

					jsonRequest.put("SaleFlows", jsonSaleFlow);

					JSONObject jsonResponse = HttpHelper.RequestWithReturn(
							getContext(),
							"client/clientbill/checkgetprice", jsonRequest,
							myMessageHandler);

					if (jsonResponse == null) {
						return;
					}

					// 存在不支持小票误差调整，则报错
					if (mReturnBillInfo.SaleMoney != changemoney) {
						// When line money and the refunds differ, for example -33.33 against -33.3
						// after rounding, a SmallChange configuration is required, or error 1001
						// is sent.
						Payment paymentSmallAmount = DbSQLite
								.queryPaymentByCode(PosEnumPayWay.SmallChange
										.getValue());
						if (paymentSmallAmount == null) {
							Message message = new Message();
							message.what = 1001;
							message.obj = getContext().getString(
									R.string.pospay_Message1004);
							myMessageHandler.sendMessage(message);
							return;
						}
					}

					jsonRequest = new JSONObject();

					JSONObject jsonBill = new JSONObject();

					JSONArray jsonSales = new JSONArray();
					JSONArray jsonPays = new JSONArray();

					int rowindex = 0;
					// A new bill number is taken from posMain and used for the commit, the log,
					// the local copy and the printout.
					posMain.mCurrentBillNo = posMain.getNewBillNo();

					// 组合提交post数据
					jsonBill.put("BillNo", posMain.mCurrentBillNo);
					jsonBill.put("ClientCode",
							DbSQLite.GetSysParm("ClientCode", ""));
					jsonBill.put("SaleWay",
							PosEnumSellWay.RETURN.getValue());

					jsonBill.put("SaleMoney",
							mReturnBillInfo.SaleMoney);

					if (mReturnBillInfo.MemberInfo.MemberId != 0) {
						jsonBill.put("HexMemberId",
								Long.toHexString(mReturnBillInfo.MemberInfo.MemberId));
					}

					jsonBill.put("SourceHexId",
							Long.toHexString(mReturnBillInfo.SourceBillId));
					jsonBill.put("SourceBillNo",
							mReturnBillInfo.SourceBillNo);

					for (SaleFlow sl : mArrayReturnSaleFlow) {
						JSONObject jsonSale = new JSONObject();

						// 表示会员卡退款
						if (sl.DiscountType == PosEnumDiscountType.MemberCard) {

							jsonSale.put("MemberTimesCardId", sl.cardID);

						}

						jsonSale.put("HexId", Long.toHexString(sl.Id));
						jsonSale.put("RowNo", ++rowindex);
						jsonSale.put("HexItemId",
								Long.toHexString(sl.ItemId));
						jsonSale.put("ItemCode", sl.ItemCode);
						jsonSale.put("OriginalPrice",
								sl.OriginalPrice);
						jsonSale.put("Price", sl.SalePrice);
						jsonSale.put("Qty", sl.SaleQty);
						jsonSale.put("Amount", sl.SaleMoney);
						jsonSale
								.put("DiscountType", sl.DiscountType
										.ordinal());

						// SalesmanId and SalesmanAmt are sent only when non-zero, and PayCardNo
						// only when non-empty.
						if (sl.SalesmanId != 0) {
							jsonSale
									.put("SalesmanId", sl.SalesmanId);
						}

						if (sl.SalesmanAmt != 0) {
							jsonSale
									.put("SalesmanAmt", sl.SalesmanAmt);
						}

						jsonSales.put(rowindex - 1, jsonSale);
					}

					jsonBill.put("SaleFlows", jsonSales);

					rowindex = 0;

					for (PayFlow pay : mArrayReturnPayFlow) {
						JSONObject jsonPay = new JSONObject();

						jsonPay.put("RowNo", pay.RowNo);

						// 增加提交支付
						jsonPay.put("PayFlag", pay.PayFlag);

						jsonPay.put("PaymentId", pay.PaymentId);

						jsonPay.put("CurrencyId",
								pay.CurrencyId);
						jsonPay.put("CurrencyRate",
								pay.CurrencyRate);
						// A zero-length card number is left out of the payment JSON.
						if (pay.PayCardNo.length() > 0) {
							jsonPay.put("PayCardNo", pay.PayCardNo);
						}
						if (pay.PaymentId == 8) {

							jsonPay.put("PayScore", pay.payScore);
						}

						jsonPay.put("PayAmt", pay.PayAmt);

						jsonPays.put(rowindex++, jsonPay);
					}

					jsonBill.put("PayFlows", jsonPays);

					jsonRequest.put("AppName", mCloudUtil.AppName());
					jsonRequest.put("PKV", mCloudUtil.PKV());
					jsonRequest.put("TenantCode", mCloudUtil.RequestTenantCode());
					jsonRequest.put("SessionKey", mCloudUtil.RequestSessionKey());
					jsonRequest.put("Bill", jsonBill);

					// Commits the return bill; its OperDate is read from the response for
					// printing.
					jsonResponse = HttpHelper.RequestWithReturn(getContext(),
							"client/clientbill/commit", jsonRequest,
							myMessageHandler);

					if (jsonResponse == null) {
						return;
					}
					mReturnBillInfo.OperDate = jsonResponse.getString("OperDate");

					SissLog.writePosOperLog("退货", posMain.mCurrentBillNo, "",
							mReturnBillInfo.SaleMoney, 0,
							posMain.mBillInfo.MemberInfo.MemberCode, "按单退货",
							"");

					// The handler sees commit as the current API and goes on to the cash box and
					// printing.
					myMessageHandler.sendEmptyMessage(1000);

					// The total is cleared before the local save, so a later return starts from
					// zero even if the save throws.
					moneyReturned = 0;
					addReturnBill2Local(payAmount);

				} catch (JSONException e) {
					e.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1002, e
									.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1002, e
									.toString()));
				}
			}
		}.start();

	}

	// 增加退款信息到本地(断网续传)
	private void addReturnBill2Local(double payAmount) throws Exception {

		// The local bill, its payments and its lines are written in one transaction; an exception
		// before the commit reaches onCommit's catch.
		NotNetDbSQLite.myBeginTransaction();

		// A copy of the return lines, so each can be tagged with the bill number.
		List<SaleFlow> saleFlow = new ArrayList<SaleFlow>(mArrayReturnSaleFlow);
		NotNetBill notNetBill = new NotNetBill();
		notNetBill.billNo = posMain.mCurrentBillNo;
		notNetBill.ClientCode = DbSQLite.GetSysParm("ClientCode", "");
		notNetBill.SaleWay = PosEnumSellWay.RETURN.getValue();
		// Stores the payAmount of the onCommit call that triggered the submit, as text.
		notNetBill.SaleMoney = payAmount + "";
		// 本地存储会员信息
		if (mReturnBillInfo.MemberInfo.MemberId != 0) {
			notNetBill.HexMemberId = Long
					.toHexString(mReturnBillInfo.MemberInfo.MemberId);

		}
		if (posMain.mBillInfo.SourceBillId > 0) {
			notNetBill.SourceHexId = posMain.mBillInfo.SourceBillId + "";
		}

		if (posMain.mBillInfo.SourceBillNo.length() > 0) {
			notNetBill.SourceBillNo = posMain.mBillInfo.SourceBillNo;
		}
		// 增加电子流水账(本地)
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		String billDate = formatter.format(curDate);
		String time = posMain.getCurrentTime();

		// Each refund row is tagged with bill number, time and RETURN before it is saved.
		for (PayFlow payFlow2 : mArrayReturnPayFlow) {

			payFlow2.num = notNetBill.billNo;
			payFlow2.time = time;
			payFlow2.saleWay = PosEnumSellWay.RETURN.getValue();
			NotNetDbSQLite.addNotNetPayFlow(payFlow2);
		}

		notNetBill.Date = billDate;
		// The local bill is written as Status 10 with Done "Y".
		notNetBill.Status = 10;
		notNetBill.Done = "Y";
		for (SaleFlow saleFlow2 : saleFlow) {
			saleFlow2.num = notNetBill.billNo;
			NotNetDbSQLite.addNotNetSaleFlow(saleFlow2);

		}
		NotNetDbSQLite.addNotNetBill(notNetBill);
		NotNetDbSQLite.myCommitTransaction();

		// resetNewBill runs on the main thread through GCD.dispatch_async_in_main_thread.
		GCD.dispatch_async_in_main_thread(() -> posMain.resetNewBill());
	}

	private boolean isOnlyCard(boolean isOnlyCard) {
		// Lines with nothing selected are skipped. The first selected line without a member card
		// discount returns false; otherwise the result is true only if a member-card line was
		// seen.
		for (SaleFlow flow : mArraySaleFlow) {

			if (flow.CurrentReturnQty == 0) {
				continue;
			}

			if (flow.DiscountType != PosEnumDiscountType.MemberCard) {

				isOnlyCard = false;
				break;
			} else {

				isOnlyCard = true;
			}
		}
		// When no line is selected, the argument comes back unchanged.
		return isOnlyCard;
	}

	void close() {
		// Hides the soft keyboard tied to the search field.
		InputMethodManager manager = (InputMethodManager) mContext.
				getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	}

	/** 查询最近单据 */
	public void getRecentBill() {

		// A request already running cancels this call.
		if (ProgressBarUtil.progressBar != null) {
			return;
		}
		ProgressBarUtil.showBar(mContext, mContext.getString(R.string.ProgressMessageWait));
		new Thread() {
			public void run() {
				try {

					// Count asks for 30 × showCount bills, for example 30 at first and 60 after
					// one scroll to the bottom.
					JSONObject jsonRequest = new JSONObject();
					jsonRequest.put("AppName",
							mCloudUtil.AppName());
					jsonRequest.put("PKV", mCloudUtil.PKV());
					jsonRequest.put("TenantCode", mCloudUtil.RequestTenantCode());
					jsonRequest.put("SessionKey", mCloudUtil.RequestSessionKey());
					// 当前需要加载数量
					jsonRequest.put("Count", 2 * 15 * showCount + "");
					jsonRequest.put("QueryLimit", "3");

					JSONObject jsonResponse = HttpHelper.RequestWithReturn(
							mContext, "client/clientbill/getlastbills",
							jsonRequest, myMessageHandler);

					if (jsonResponse == null) {
						return;
					}
					// A missing Bills array throws JSONException and ends in message 1002.
					JSONArray bills = jsonResponse.getJSONArray("Bills");

					// Results are collected in recentTmp, and the handler copies them into recent
					// on the main thread.
					recentTmp.clear();

					for (int i = 0; i < bills.length(); i++) {
						JSONObject recentObject = bills.getJSONObject(i);
						RecentBill recent = new RecentBill();

						recent.billNo = recentObject.getString("BillNo");
						recent.saleWay = recentObject.getInt("SaleWay");
						recent.date = recentObject.getString("OperDate");
						recent.returnCount = recentObject
								.getInt("HasReturnItemCount");

						recentTmp.add(recent);

					}

					// The handler matches this 1000 to getlastbills and then queries the newest
					// bill.
					myMessageHandler
							.sendMessage(myMessageHandler
									.obtainMessage(1000));

				} catch (JSONException e) {
					e.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1002, e
									.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1002, e
									.toString()));
				}
			}
		}.start();
	}

	/**
	 * 查询到的会员信息
	 */
	private MemberInfo memberInfo;

	/****
	 * 通过 com.jl.pay 发起退款
	 */
	public void JiuleiRefund(double amount, int payway, String orderNo) {
		// The amount is sent in whole cents, rounded. For example, 12.34 becomes 1234.
		Bundle bundle = new Bundle();
		bundle.putInt("amount", (int) Math.round(amount * 100));
		bundle.putInt("payway", payway);
		bundle.putInt("transactionType", 2);
		// The order number minus "JL" must parse as an integer, or NumberFormatException is thrown
		// before the activity starts.
		bundle.putInt("orgvoucherno", Integer
				.valueOf(orderNo.replace("JL", "")));

		// The refund runs in another activity started from posMain, and the request code
		// identifies its result there.
		Intent it = new Intent("com.jl.pay");
		it.putExtras(bundle);
		posMain.startActivityForResult(it, 59161);

		// posMain calls this listener on success, and the refund is committed as a negative amount
		// with the returned order number.
		posMain.Jllistenner = new PosMainActivity.JtListenner() {

			@Override
			public void sucess(Payment payment, double amount, String orderNo,
					String bankNo) {

				onCommit(payment, amount * (-1), orderNo);
			}
		};

	}

	// 清除会员信息
	public void clearData() {
		// Clears the stored vip name, assistant name and vip code, and sets tvPayScore to "0";
		// failures are only logged.
		try {
			DbSQLite.SetSysParm("vipName", "");
			DbSQLite.SetSysParm("assisName", "");
			DbSQLite.SetSysParm("VipCode", "");
			DbSQLite.SetSysParm("tvPayScore", "0");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

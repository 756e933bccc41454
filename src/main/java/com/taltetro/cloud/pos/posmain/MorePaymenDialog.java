/*
 * Shows a centered dialog that lists extra payment methods for the current bill. It hands the
 * chosen method to the owning PosPaymentDialog, then usually dismisses itself. onCreate wires the
 * grid and image buttons in initView, then loads the payment records in initData, and that order
 * matters: initData sets the adapter on the grid that initView found, and the grid click handler
 * compares taps against the payment fields that initData fills. The handlers pass remainAmt,
 * captured at construction, to the payment dialog, and several first check the activity's pay
 * flows so a method already used on the bill is refused. The quick-cash buttons only add a fixed
 * sum to the payment dialog's input text.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.data.DataPacket;

public class MorePaymenDialog extends Dialog implements View.OnClickListener {

	Context mContext;
	PosMainActivity activity;
	private ImageView btnAlipay, btnBankCard, btnMemberCard, btnWxpay;
	private ImageView btnScore, btnSYT;
	PosPaymentDialog posPay;
	/**
	 * Amount still owed, fixed when the dialog is built. Where a caller needs integer cents it is
	 * converted with Math.round rather than a cast, because products such as 19.99*100 come out
	 * just below the whole number.
	 */
	double remainAmt;
	private ImageView btn_rmb_20, btn_rmb_50, btn_rmb_100;
	private GridView gvPayment;
	/**
	 * Records for the fixed methods, looked up by pay-way code in initData. Their imgId drawables
	 * are what the grid click handler uses to tell which entry was tapped.
	 */
	private Payment paymentWx;
	private Payment paymentZFB;
	private Payment paymentBank;
	private Payment paymentValue;
	private Payment paymentScore;
	private Payment paymentSXP;
	private Payment paymentSyt;
	private MorePaymentAdapter adapter;

	/**
	 * Backing list shared by reference with the adapter; initData clears it before refilling so a
	 * second call does not duplicate entries.
	 */
	private List<Payment> list = new ArrayList<Payment>();
	CloudUtil mUtil;

	/**
	 * payment and activity must be non-null, because the pay handlers dereference posPay and
	 * activity.mBillInfo without checks.
	 */
	public MorePaymenDialog(Context context, int theme, PosPaymentDialog payment,
			double remainAmt, PosMainActivity activity) {
		super(context, theme);
		mContext = context;
		this.posPay = payment;
		this.remainAmt = remainAmt;
		this.activity = activity;
		getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_morepayment);
		getWindow().setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(true);
		// initView must come first because initData sets the adapter on the grid that initView
		// looks up.
		initView();
		initData();
	}
	/**
	 * Public entry that refuses a second score payment on the same bill; it needs initData to have
	 * run, or paymentScore is still null.
	 */
	public void newScorePay(){
		if(!(checkSamePayment(paymentScore.Id))){
			scorePay();
		}else{
			ShowAlertMessage.ShowAlertDialog(mContext,
					paymentScore.Name + "只允许操作一次!",
					0);
		}
	}
	/**
	 * Same once-per-bill guard as newScorePay, applied to the stored-value card method.
	 */
	public void newVauleCardPay(){
		if(!(checkSamePayment(paymentValue.Id))){
			valueCardPay();
		}else{
			ShowAlertMessage.ShowAlertDialog(mContext,
					paymentValue.Name + "付款只允许操作一次!",
					0);
		}
	}
	/**
	 * Same once-per-bill guard, applied to the bank card method.
	 */
	public void newBankPay(){
		if(!(checkSamePayment(paymentBank.Id))){
			bank();
		}else{
			ShowAlertMessage.ShowAlertDialog(mContext,
					paymentBank.Name + "付款只允许操作一次!",
					0);
		}
	}
	/**
	 * Looks up seven fixed methods and tags each with a drawable so its grid cell shows an image,
	 * appends every record from getAllpayment, then sorts. Any exception, such as a lookup
	 * returning null and failing on the imgId assignment, is printed; if it happens before the
	 * adapter is set, the grid stays empty.
	 */
	public void initData() {

		try {

			paymentWx = DbSQLite.queryPaymentByCode(PosEnumPayWay.WxPay
					.getValue());
			paymentWx.imgId = (R.drawable.ic_wxpay);

			paymentZFB = DbSQLite.queryPaymentByCode(PosEnumPayWay.AliPay
					.getValue());
			paymentZFB.imgId = ((R.drawable.ic_alipay));

			paymentBank = DbSQLite.queryPaymentByCode(PosEnumPayWay.BankCard
					.getValue());
			paymentBank.imgId = ((R.drawable.ic_bankpay));

			paymentValue = DbSQLite.queryPaymentByCode(PosEnumPayWay.ValueCard
					.getValue());
			paymentValue.imgId = ((R.drawable.ic_valuecard));

			paymentScore = DbSQLite.queryPaymentByCode(PosEnumPayWay.Score
					.getValue());
			paymentScore.imgId = ((R.drawable.ic_score));

			paymentSyt = DbSQLite.queryPaymentByCode(PosEnumPayWay.KoolPay
					.getValue());
			paymentSyt.imgId = ((R.drawable.ic_kool));

			paymentSXP = DbSQLite.queryPaymentByCode(PosEnumPayWay.SXPay
					.getValue());
			paymentSXP.imgId = (R.drawable.sixunpay_android);

			List<Payment> allpayment = DbSQLite.getAllpayment();
			list.clear();
			list.add(paymentWx);
			list.add(paymentZFB);
			list.add(paymentBank);
			list.add(paymentValue);
			list.add(paymentScore);
			list.add(paymentSyt);
			list.add(paymentSXP);
			list.addAll(allpayment);
			// Stable sort, so entries with equal SortNo keep insertion order and the fixed methods
			// stay ahead of database records with the same SortNo.
			Collections.sort(list, new Comparator<Payment>() {
				@Override
				public int compare(Payment lhs, Payment rhs) {
					// Ascending by SortNo: 3 against 7 gives -4, so the 3 entry comes first.
					return lhs.SortNo - rhs.SortNo;
				}
			});
			adapter = new MorePaymentAdapter(mContext, list);
			gvPayment.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	Handler handler = new Handler();
	private void initView() {
		gvPayment = (GridView) findViewById(R.id.gvPayment);
		btnWxpay = (ImageView) findViewById(R.id.btnWxpay);
		btnAlipay = (ImageView) findViewById(R.id.btnAlipay);
		btnBankCard = (ImageView) findViewById(R.id.btnBankCard);
		btnMemberCard = (ImageView) findViewById(R.id.btnMemberCard);
		btnScore = (ImageView) findViewById(R.id.btnScore);

		btnSYT = (ImageView) findViewById(R.id.btnSYT);

		btn_rmb_20 = (ImageView) findViewById(R.id.btn_rmb_20);
		btn_rmb_50 = (ImageView) findViewById(R.id.btn_rmb_50);
		btn_rmb_100 = (ImageView) findViewById(R.id.btn_rmb_100);

		btnWxpay.setOnClickListener(this);
		btnAlipay.setOnClickListener(this);
		btnBankCard.setOnClickListener(this);
		btnMemberCard.setOnClickListener(this);
		btnScore.setOnClickListener(this);
		btnSYT.setOnClickListener(this);

		// Cash buttons use rmbListenner, which skips the double-tap and network checks that
		// onClick applies.
		btn_rmb_20.setOnClickListener(rmbListenner);
		btn_rmb_50.setOnClickListener(rmbListenner);
		btn_rmb_100.setOnClickListener(rmbListenner);

		mUtil = new CloudUtil(mContext);
		// Identifies the tapped entry by matching its imgId against the fixed methods' drawables.
		// Records that match none fall through to xpay, and every tap that passes the double-tap
		// check ends by dismissing the dialog, even when a method was refused.
		gvPayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int i = list.get(position).imgId;
				//防止重复点击
				if (ButtonUtil.isFastDoubleClick()) {
					return;
				}
				// Wx and Ali are skipped silently if already on the bill, while the card and score
				// branches show an alert.
				if (i == paymentWx.imgId) {
					if(!(checkSamePayment(paymentWx.Id)))
						Wx();
				} else if (i == paymentZFB.imgId) {
					if(!(checkSamePayment(paymentZFB.Id)))
						Ali();
				} else if (i == paymentBank.imgId) {
					if(!(checkSamePayment(paymentBank.Id))){
						bank();
					}else{
						ShowAlertMessage.ShowAlertDialog(mContext,
								paymentBank.Name + "付款只允许操作一次!",
								0);
					}
				} else if (i == paymentValue.imgId) {
					if(!(checkSamePayment(paymentValue.Id))){
						valueCardPay();
					}else{
						ShowAlertMessage.ShowAlertDialog(mContext,
								paymentValue.Name + "付款只允许操作一次!",
								0);
					}
				} else if (i == paymentScore.imgId) {
					if(!(checkSamePayment(paymentScore.Id))){
						scorePay();
					}else{
						ShowAlertMessage.ShowAlertDialog(mContext,
								paymentScore.Name + "只允许操作一次!",
								0);
					}
				} else if (i == paymentSyt.imgId) {
					// Passes the remainder as a cents string: 19.99 becomes "1999".
					posPay.startKoolpay(activity, (int) Math.round(remainAmt*100) + "");
				} else if (i == paymentSXP.imgId) {
					sXPay();
				} else {
					xpay(list.get(position));
				}
				dismiss();
			}
		});

	}

	/**
	 * Handles the image buttons: ignores a fast second tap, requires a network connection, then
	 * dispatches by view id. This dialog stays open afterwards.
	 */
	@Override
	public void onClick(View v) {
		if (ButtonUtil.isFastDoubleClick()) {
			return;
		}
		if (!ExtFunc.checkNetwork(mContext)) {
			ShowAlertMessage.ShowAlertDialog(mContext,
					mContext.getString(R.string.net_work_warning),
					0);
			return;
		}
		switch (v.getId()) {
		case R.id.btnAlipay:
			Ali();
			break;
		case R.id.btnBankCard:
			bank();
			break;
		case R.id.btnMemberCard:
			valueCardPay();
			break;
		case R.id.btnScore:
			scorePay();
			break;
		case R.id.btnWxpay:
			Wx();
			break;

		default:
			break;
		}
	}

	/**
	 * Adds the button's face value to the parsed input. If the input parses as 30, the 50 button
	 * writes "80.0", because string concatenation of a double keeps the decimal part; the dialog
	 * then closes.
	 */
	private View.OnClickListener rmbListenner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			double money = ExtFunc.parseDouble(posPay.tvInputView.getText()
					.toString());
			switch (v.getId()) {
			case R.id.btn_rmb_100:
				money += 100;
				break;
			case R.id.btn_rmb_20:
				money += 20;
				break;
			case R.id.btn_rmb_50:
				money += 50;
				break;

			default:
				break;
			}
			posPay.tvInputView.setText(money + "");
			dismiss();
		}
	};

	/**
	 * Routes on the stored isPosin value, which falls back to "0". "10" passes the remainder in
	 * rounded cents, "13" passes it as a decimal string with code 0, and "15" passes mode 1. Any
	 * other value opens a manual entry dialog whose confirmation calls doBankCardPay with the
	 * entered amount, voucher number and order number.
	 */
	private void bank() {
		SharedPreferences mPre = mContext.getSharedPreferences("isPosin",
				Context.MODE_PRIVATE);
		String posIns = mPre.getString("isPosin", "0");
		if (posIns.equals("10")) {
			int price = (int) Math.round(remainAmt * 100);
			posPay.BaifuPay(price);
		} else if (posIns.equals("13")) {
			posPay.onCallPayComponent(0, remainAmt + "");
		} else if (posIns.equals("15")) {
			posPay.JiuleiPay(remainAmt, 1);
		} else  {
			PosPayBankCardDialog dialog = new PosPayBankCardDialog(activity,
					R.style.DialogFloating, remainAmt, "银行卡支付");
			dialog.mSureListener = new PosPayBankCardDialog.OnSureListener() {

				@Override
				public void onSure(double payamt, String voucherNo, String orderNo) {
					posPay.doBankCardPay(payamt, voucherNo, orderNo);
				}
			};
			dialog.show();
		}
	}

	/**
	 * Refused for return sales. Otherwise it first sends a status object to whichever secondary
	 * display isPosin selects, and values that match none skip this step. Payment then uses code
	 * 21 for "13" or mode 2 for "15"; for any other value it needs the isUserAliPayV2 parameter to
	 * be something other than N, ignoring case.
	 */
	private void Ali() {
		if (activity.mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
			ShowAlertMessage.ShowAlertDialog(activity, activity.getResources()
					.getString(R.string.returnpaynoali),
					0);
			return;
		}

		SharedPreferences mPre = mContext.getSharedPreferences("isPosin",
				Context.MODE_PRIVATE);
		String posIns = mPre.getString("isPosin", "0");
		try {
			JSONObject obj = new JSONObject();
			obj.put("status", ViceScreenActivity.DoubleScreenStatus_13);	
			if (posIns.equals("17")) {	
				DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE,obj.toString(),null);
				ApplicationExt.mDSKernel.sendData(packet);
			}
			// Non-short-circuit | evaluates all four equals calls, but gives the same result as ||
			// because equals has no side effects.
			if (posIns.equals("23") |posIns.equals("25") |posIns.equals("26") | posIns.equals("27")) {
				if (PosMainActivity.nativeViceScreenDispay != null) {
					PosMainActivity.nativeViceScreenDispay.updateData(obj);
				}
			}
			else if (posIns.equals("24")) {
				ApplicationExt.mDualScreen.sendDataBroadcast(
						Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(obj), null);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (posIns.equals("13")) {
			posPay.onCallPayComponent(21, remainAmt + "");
		} else if (posIns.equals("15")) {
			//九垒
			posPay.JiuleiPay(remainAmt, 2);
		}
		else {
			if (DbSQLite.GetSysParm("isUserAliPayV2", "")
					.equalsIgnoreCase("N")) {
				ShowAlertMessage.ShowAlertDialog(activity, activity
						.getResources().getString(R.string.alinosetmuchid),
						0);
			} else {
				posPay.showAliPay();
			}
		}
	}

	/**
	 * Same display-then-pay sequence as Ali, with a different status and code 11 for "13". For
	 * other devices it needs wx_sub_mch_id to be non-empty.
	 */
	private void Wx() {
		if (activity.mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
			ShowAlertMessage.ShowAlertDialog(activity, activity.getResources()
					.getString(R.string.returnpaynowx),
					0);
			return;
		}
		SharedPreferences mPre = mContext.getSharedPreferences("isPosin",
				Context.MODE_PRIVATE);
		String posIns = mPre.getString("isPosin", "0");
		try {
			JSONObject obj = new JSONObject();
			obj.put("status", ViceScreenActivity.DoubleScreenStatus_19);
			if (posIns.equals("17")) {	
				DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE,obj.toString(),null);
				ApplicationExt.mDSKernel.sendData(packet);
			}		
			if (posIns.equals("23") |posIns.equals("25") |posIns.equals("26") | posIns.equals("27")) {
				if (PosMainActivity.nativeViceScreenDispay != null) {
					PosMainActivity.nativeViceScreenDispay.updateData(obj);
				}
			}
			else if (posIns.equals("24")) {
				ApplicationExt.mDualScreen.sendDataBroadcast(
						Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(obj), null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (posIns.equals("13")) {
			posPay.onCallPayComponent(11, remainAmt + "");
		} else if (posIns.equals("15")) {
			posPay.JiuleiPay(remainAmt, 2);
		}
		else {
			if (DbSQLite.GetSysParm("wx_sub_mch_id", "").equals("")) {
				ShowAlertMessage.ShowAlertDialog(activity, activity
						.getResources().getString(R.string.wxnosetmuchid),
						0);
			} else {
				posPay.showWxPay();
			}
		}
	}

	/**
	 * Refused for return sales, and otherwise continues only when SissPayCode is set. Unlike Ali
	 * and Wx it ignores isPosin and updates no secondary display.
	 */
	private void sXPay() {
		if (activity.mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
			ShowAlertMessage.ShowAlertDialog(activity, activity.getResources()
					.getString(R.string.returnpaynoaliandsx),
					0);
			return;
		}
		if (DbSQLite.GetSysParm("SissPayCode", "").equals("")) {
			ShowAlertMessage.ShowAlertDialog(activity, activity.getResources()
					.getString(R.string.sxnosetmuchid), 0);
		} else {
			posPay.showSXPay();
		}
	}

	/**
	 * The "N" fallback keeps score payment off unless the parameter says otherwise. When it is on,
	 * this opens the same ValueCardPayDialog that valueCardPay uses, with mode 1 instead of 0.
	 */
	private void scorePay() {
		if (DbSQLite.GetSysParm("IsAllowScorePaying", "N").equals("N")) {
			ShowAlertMessage.ShowAlertDialog(mContext,
					mContext.getString(R.string.noallowscore),
					0);
		} else {
			ValueCardPayDialog dialog = new ValueCardPayDialog(mContext,
					R.style.DialogMorePay, activity, remainAmt, posPay, 1);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
		}
	}

	private void valueCardPay() {
		if (DbSQLite.GetSysParm("IsMemberSavingOpen", "N").equals("N")) {
			ShowAlertMessage.ShowAlertDialog(mContext, mContext.getResources()
					.getString(R.string.norecharge), 0);
		} else {
			ValueCardPayDialog dialog = new ValueCardPayDialog(mContext,
					R.style.DialogMorePay, activity, remainAmt, posPay, 0);
			dialog.show();
		}
	}

	/**
	 * Handles any payment record outside the fixed set. The manual entry dialog collects the
	 * amount, voucher number and order number; the voucher is stored in the record's meno field
	 * before doXPay runs. payment is final so the listener can capture it.
	 */
	private void xpay(final Payment payment) {
		PosPayBankCardDialog dialog = new PosPayBankCardDialog(activity,
				R.style.DialogFloating, remainAmt, payment.Name);
		dialog.mSureListener = new PosPayBankCardDialog.OnSureListener() {

			@Override
			public void onSure(double payamt, String voucherNo, String orderNo) {
				payment.meno = voucherNo;
				posPay.doXPay(payamt, payment, voucherNo, orderNo);
			}
		};
		dialog.show();
	}
    /**
     * Linear scan that returns true if any recorded pay flow already uses this payment Id, and
     * false for an empty list.
     */
    private boolean checkSamePayment(long id){
    	for(PayFlow flow:activity.mListPayFlow){
    		if(flow.PaymentId==id){
    			return true;
    		}
    	}
		return false;
    }
}

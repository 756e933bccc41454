/*
 * A full-screen dialog that takes a member recharge amount and a bonus amount from an on-screen
 * keypad, then runs the payment path chosen by the tapped tile and posts the recharge to the
 * server on a background thread. After the server accepts it, it stores a local pay flow and
 * reports back through memberQueryHandler on the main thread. Receipt printing goes through
 * checkPrinterAndPrint, which picks a printer by the stored isPosin code. The fields type, the two
 * input buffers, paymentId, rechargeMoney and sendMoney are shared by the keypad, payFirst, pay
 * and the print methods. The dialog must be created, so that onCreate has set the layout, before
 * initView is called.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.GCD;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.posmain.model.MemberInfo;
import com.taltetro.cloud.pos.print.JBPrinter;
import com.taltetro.cloud.pos.print.Printer;
import com.taltetro.cloud.pos.print.StPrinter;
import com.taltetro.cloud.pos.print.StrInnerPrinter;
import com.taltetro.cloud.pos.print.oS2XPrinter;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.weixin.WxPayDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import tools.PrinterJBInterface;

@SuppressLint("NewApi")
public class RechargeDialog extends Dialog implements OnClickListener {

	/**
	 * Always the same object as posmain. It is kept as a Context for resources, toasts and
	 * preferences.
	 */
	private Context mContext;
	
	private PosMainActivity posmain;
	
	private TextView tvWarn;
	
	/**
	 * tvInputView1 holds the recharge amount and tvInputView2 the bonus. payFirst parses them into
	 * rechargeMoney and sendMoney.
	 */
	private EditText tvInputView1;
	private EditText tvInputView2;
	/**
	 * These buffers mirror what the keypad has built in each field. addMoney and the delete icons
	 * keep them in step with the visible text.
	 */
	private StringBuffer mInputString1=new StringBuffer("");
	private StringBuffer mInputString2=new StringBuffer("");

	private ImageView ivDelete,ivDelete2;
	
	private TextView tvBack;
	
	private TextView tv100,tv200,tv300,tv500;

	private RelativeLayout rlInput1,rlInput2;
	
	/**
	 * Sets which field the keypad and preset amounts write to: 1 for recharge, 2 for bonus, set by
	 * the focus listeners. While it is still -1, onNumberClicked drops input and addMoney writes
	 * to the bonus field.
	 */
	private int type=-1;
	
	private LinearLayout llWx,llZfb,llYhk,llmore,llSYT,llkong,llsxpay;
	
	private LinearLayout rlCash;
	
	/**
	 * Set by the tapped tile and read by payFirst to choose a branch. pay sends it to the server
	 * and parses it with Integer.parseInt, so it must be numeric.
	 */
	private String paymentId="";
	
	private CloudUtil mUtil;
	
	private long memberId;

	/**
	 * Both amounts are written by payFirst and read later by pay on a worker thread and by every
	 * print method.
	 */
	double sendMoney=0;
	
	double rechargeMoney=0;
	
	/**
	 * needPrint may overwrite printerType on this instance, and the change stays for later print
	 * attempts.
	 */
	private Printer mPrinter = new Printer();

	private String back="";
	
	/**
	 * Called on the main thread from the handler once the server accepts the recharge, with the
	 * payment id that was used.
	 */
	public static interface RechargeSuccessListenner{
		
		void success(String paymentId);
	}
	
	/**
	 * When no listener is set, a plain success alert is shown instead.
	 */
	public RechargeSuccessListenner listenner;
	
	/**
	 * Saved by checkPrinterAndPrint so the retry button in the failure prompt can print the same
	 * member again.
	 */
	private MemberInfo member;

	/**
	 * Only stores its arguments. Views are looked up later in initView.
	 */
	public RechargeDialog(PosMainActivity phone,long id,int style,String back) {
		super(phone,style);
		posmain=phone;
		memberId=id;
		mContext=phone;
		this.back=back;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewById in initView only finds views after this layout is set.
		setContentView(R.layout.dialog_recharge1);
	}

	/**
	 * Looks up every view and wires the listeners. Fields start blank, type stays -1 until a field
	 * gains focus, and tile visibility depends on the isKoolpos system parameter.
	 */
	public void initView() {
		llWx=(LinearLayout) findViewById(R.id.llWx);
		llZfb=(LinearLayout) findViewById(R.id.llZfb);
		llYhk=(LinearLayout) findViewById(R.id.llYhk);
		llmore=(LinearLayout) findViewById(R.id.llmore);
		llSYT=(LinearLayout) findViewById(R.id.llSYT);
		llkong=(LinearLayout) findViewById(R.id.llkong);
		llsxpay=(LinearLayout) findViewById(R.id.llsxpay);
		rlCash=(LinearLayout) findViewById(R.id.rlCash);
		
		llWx.setOnClickListener(this);
		llZfb.setOnClickListener(this);
		llYhk.setOnClickListener(this);
		llmore.setOnClickListener(this);
		llsxpay.setOnClickListener(this);
		llSYT.setOnClickListener(this);
		rlCash.setOnClickListener(this);
		
		tvWarn=(TextView) findViewById(R.id.tvWarn);
		tvInputView2=(EditText) findViewById(R.id.tvInputView2);
		tvInputView1=(EditText) findViewById(R.id.tvInputView);
		
		ivDelete=(ImageView) findViewById(R.id.ivDelete);
		ivDelete2=(ImageView) findViewById(R.id.ivDelete2);

		ivDelete.setOnClickListener(this);
		ivDelete2.setOnClickListener(this);
		
		rlInput1=(RelativeLayout) findViewById(R.id.rl);
		rlInput2=(RelativeLayout) findViewById(R.id.rl1);

		
		tvBack=(TextView) findViewById(R.id.tvBack);
		tvBack.setText(back);
		tvBack.setOnClickListener(this);
		
		tv100=(TextView) findViewById(R.id.tv100);
		tv200=(TextView) findViewById(R.id.tv200);
		tv300=(TextView) findViewById(R.id.tv300);
		tv500=(TextView) findViewById(R.id.tv500);
		
		tv100.setOnClickListener(this);
		tv200.setOnClickListener(this);
		tv300.setOnClickListener(this);
		tv500.setOnClickListener(this);

		disableSoftKeyboard(tvInputView1);
		disableSoftKeyboard(tvInputView2);

		Button buttonNum0 = (Button)findViewById(R.id.buttonNum0);
		Button buttonNum1 = (Button)findViewById(R.id.buttonNum1);
		Button buttonNum2 = (Button)findViewById(R.id.buttonNum2);
		Button buttonNum3 = (Button)findViewById(R.id.buttonNum3);
		Button buttonNum4 = (Button)findViewById(R.id.buttonNum4);
		Button buttonNum5 = (Button)findViewById(R.id.buttonNum5);
		Button buttonNum6 = (Button)findViewById(R.id.buttonNum6);
		Button buttonNum7 = (Button)findViewById(R.id.buttonNum7);
		Button buttonNum8 = (Button)findViewById(R.id.buttonNum8);
		Button buttonNum9 = (Button)findViewById(R.id.buttonNum9);
		Button buttonDot = (Button)findViewById(R.id.buttonDot);

		Button buttonSure = (Button)findViewById(R.id.buttonSure);
		// Appends "-" only when the focused field is empty, so a minus sign can only be the first
		// character. Example: empty recharge field, then sure, 5, 0 gives "-50", the warning
		// appears and every tile except cash refuses it. With type -1 the call falls through, and
		// onNumberClicked ignores it.
		buttonSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if(type==1){
					if(!TextUtils.isEmpty(tvInputView1.getText().toString())){
						return;
					}
				}else if(type==2){
					if(!TextUtils.isEmpty(tvInputView2.getText().toString())){	
						return;
					}
				}
				
				onNumberClicked("-");
				
			}
		});
		
		// One listener serves all digit keys and the dot key, using the button label as the
		// character typed.
		View.OnClickListener clickListener=new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Button button = (Button) v;
					String str = button.getText().toString();
					onNumberClicked(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		buttonNum0.setOnClickListener(clickListener);
		buttonNum1.setOnClickListener(clickListener);
		buttonNum2.setOnClickListener(clickListener);
		buttonNum3.setOnClickListener(clickListener);
		buttonNum4.setOnClickListener(clickListener);
		buttonNum5.setOnClickListener(clickListener);
		buttonNum6.setOnClickListener(clickListener);
		buttonNum7.setOnClickListener(clickListener);
		buttonNum8.setOnClickListener(clickListener);
		buttonNum9.setOnClickListener(clickListener);
		buttonDot.setOnClickListener(clickListener);

		tvInputView1.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 if (hasFocus) {
					 rlInput1.setBackgroundResource(R.drawable.bg_kuangfocused);
					 type=1;
					}
					 else {
						 rlInput1.setBackgroundResource(R.drawable.bg_kuangnofocused);
					}
			}
		});
		
		tvInputView1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Runs on every change, including text set by the keypad or addMoney, and shows tvWarn
			// only while the parsed value is below zero.
			@Override
			public void afterTextChanged(Editable s) {
				double a = ExtFunc.parseDouble(s.toString());
				if(a<0){
					tvWarn.setVisibility(View.VISIBLE);
				}else{
					tvWarn.setVisibility(View.GONE);
				}
			}
		});
		
		tvInputView2.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 if (hasFocus) {
					 type=2;
					 rlInput2.setBackgroundResource(R.drawable.bg_kuangfocused);
				 }else {
					 rlInput2.setBackgroundResource(R.drawable.bg_kuangnofocused);
				}
				
			}
		});

		//是否是koolpos
		if(DbSQLite.GetSysParm("isKoolpos","0").equals("1")) {
			// The default is "0", so these tiles keep their layout visibility unless the parameter
			// is exactly "1".
			llWx.setVisibility(View.GONE);
			llZfb.setVisibility(View.GONE);
			llSYT.setVisibility(View.VISIBLE);
			llkong.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Appends one character to the focused field. With no dot yet, the buffer may hold up to 10
	 * characters. Once a dot exists, at most two characters may follow it and a second dot is
	 * refused. Example: "12." accepts 5 to give "12.5", then 0 to give "12.50", and later keys are
	 * ignored. setText with the buffer and change keep the cursor at the end.
	 */
	private void onNumberClicked(String str){

		if(type==1){

			int index = mInputString1.indexOf(".");
			
			if(index<0){
				if(mInputString1.length()<10){
					mInputString1.append(str);
				}
				tvInputView1.setText(mInputString1);				
				change(tvInputView1);

			}else{
				if(((index+1)==mInputString1.length())||(mInputString1.length()==(index+2))){
					if(!str.equalsIgnoreCase(".")){
						mInputString1.append(str);
						tvInputView1.setText(mInputString1);
						change(tvInputView1);
					}
				}
			}

		}
			
		if(type==2){
			
			int index = mInputString2.indexOf(".");
			
			if(index<0){
				if(mInputString2.length()<10){
					mInputString2.append(str);
				}
				tvInputView2.setText(mInputString2);
				change(tvInputView2);

			}else{
				if(((index+1)==mInputString2.length())||(mInputString2.length()==(index+2))){
					if(!str.equalsIgnoreCase(".")){
						mInputString2.append(str);
						tvInputView2.setText(mInputString2);
						change(tvInputView2);
					}
				}
			}

		}	
	}
	
	/**
	 * On API 10 and below the field gets TYPE_NULL. Otherwise the window hides the soft keyboard
	 * and setShowSoftInputOnFocus(false) is called by reflection. If that call fails, it is only
	 * logged and focusing may show the keyboard again.
	 */
	public void disableSoftKeyboard(EditText mEtInput) {
		if (Build.VERSION.SDK_INT <= 10) {
			mEtInput.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
			     Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
			     method.setAccessible(true);
			     method.invoke(mEtInput, false);
			} catch (Exception e) {
			     e.printStackTrace();
			}
		}
	}
	
	/**
	 * setText puts the cursor at the start, so this moves it to the end of the text.
	 */
	public void change(EditText e){
		CharSequence text = e.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/**
	 * The double-click guard covers every control here. The text is read before the switch because
	 * rechargeMoney still holds the value from the previous payFirst (0 at first), so the "-"
	 * check is what catches a negative amount typed now.
	 */
	@Override
	public void onClick(View v) {
		
		if (ButtonUtil.isFastDoubleClick()) {
			return;
		}

		String str=tvInputView1.getText().toString();
		
		switch (v.getId()) {
		
		case R.id.tvBack:
			this.dismiss();
			break;
		case R.id.tv100:
			
			// Adds the preset to the focused field. Both fields then get their cursor moved to the
			// end.
			addMoney(100);
			
			change(tvInputView1);
			change(tvInputView2);
			
			break;
		case R.id.tv200:
			
			addMoney(200);
			
			change(tvInputView1);
			change(tvInputView2);
			
			break;
		case R.id.tv300:
			
			addMoney(300);
			
			change(tvInputView1);
			change(tvInputView2);
			
			break;
		case R.id.tv500:
			
			addMoney(500);
			
			change(tvInputView1);
			change(tvInputView2);
			
			break;
		case R.id.llZfb:
			
			if(rechargeMoney<0 || str.contains("-")){
				return;
			}
			
			paymentId="4";
			payFirst();
			
			break;
		case R.id.llWx:
			
			if(rechargeMoney<0 || str.contains("-")){
				return;
			}
			
			paymentId="7";
			payFirst();
			break;
		case R.id.llsxpay:
			if(rechargeMoney<0 || str.contains("-")){
				return;
			}
			paymentId = "437";
			payFirst();
			break;
		case R.id.llSYT:
			
			if(rechargeMoney<0 || str.contains("-")){
				return;
			}
			paymentId="5";
			payFirst();
			break;

		// This path has no sign check, so a negative amount reaches pay, where saleWay records it
		// as a refund.
		case R.id.rlCash:

			paymentId="1";
			payFirst();
			break;

		case R.id.llYhk:

			if(rechargeMoney<0 || str.contains("-")){
				return;
			}
			paymentId="2";
			payFirst(); 
			break;
		case R.id.llmore:
			// 防止快速点击出现多次点击事件
			if (ButtonUtil.isFastDoubleClick()) {
				return;
			}
			// morePay is reached only while the network is available. It shows a toast when the
			// amount is empty and does nothing else.
			boolean isNetgood = ExtFunc.checkNetwork(posmain);
			if (!isNetgood){
				ShowAlertMessage.ShowAlertDialog(posmain, posmain.getString(R.string.notnetnotpay),
						1);
			}else {
				morePay();
			}
			break;
		case R.id.ivDelete:
			
			// Clearing both the field and its buffer makes the next keypad press start from empty.
			tvInputView1.setText(null);
			mInputString1.delete(0, mInputString1.length());
			
			break;
		case R.id.ivDelete2:

			tvInputView2.setText(null);
			mInputString2.delete(0, mInputString2.length());
			
			break;
		default:
			break;
		}
	}

	
	private void morePay(){
		
		String str=tvInputView1.getText().toString();
		if(TextUtils.isEmpty(str)){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.RechargeMoneyNoEmpty), Toast.LENGTH_SHORT).show();;
		}
		
		return;

	}
	
	
	/**
	 * Needs a non-empty recharge amount, then parses both amounts. Codes "7" and "4" need a system
	 * parameter to be set and open WxPayDialog in mode 1 or 2. "437" needs three payment records
	 * by code and opens mode 3. "5" goes to an external pay activity and "2" to the bank card
	 * dialog, and any other code calls pay directly.
	 */
	private void payFirst(){
		if (ButtonUtil.isFastDoubleClick()) {
			return;
		}
		String str=tvInputView1.getText().toString();
		if(TextUtils.isEmpty(str)){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.RechargeMoneyNoEmpty), Toast.LENGTH_SHORT).show();;
			return;
		}
		
		sendMoney = ExtFunc.parseDouble(tvInputView2.getText().toString());

		if(TextUtils.isEmpty(tvInputView1.getText().toString())){
			rechargeMoney=0;
		}else{
			rechargeMoney = ExtFunc.parseDouble(tvInputView1.getText().toString());
		}
		
		if(paymentId.equals("7")){
			if(DbSQLite.GetSysParm("wx_sub_mch_id","").equals("")){
				ShowAlertMessage.ShowAlertDialog(mContext, mContext.getResources().getString(R.string.wxnosetmuchid), 0);
			}else{
				WxPayDialog dialog = new WxPayDialog(posmain,RechargeDialog.this,R.style.MyTransparent,rechargeMoney, 1, mContext.getString(R.string.recharge));
				dialog.show();
			}
		}else if(paymentId.equals("4")){
			if(DbSQLite.GetSysParm("isUserAliPayV2", "").equals("")){
				ShowAlertMessage.ShowAlertDialog(mContext, mContext.getResources().getString(R.string.alinosetmuchid), 0);
			}else{
				WxPayDialog dialog = new WxPayDialog(posmain,RechargeDialog.this,R.style.MyTransparent,rechargeMoney, 2, mContext.getString(R.string.recharge));
				dialog.show();
			}
		}else if(paymentId.equals("437")){
			try {
				// 防止快速点击出现多次点击事件
				if (ButtonUtil.isFastDoubleClick()) {
					return ;
				}

				Payment sxpay = DbSQLite.queryPaymentByCode(PosEnumPayWay.SXPay.getValue());
				Payment sxpayzfb = DbSQLite.queryPaymentByCode("SXP_ALI");
				Payment sxpaywx = DbSQLite.queryPaymentByCode("SXP_WX");

				if (sxpay==null || sxpayzfb==null ||sxpaywx==null){
					Toast.makeText(getContext(),getContext().getString(R.string.pospay_Message10272), Toast.LENGTH_LONG).show();
					return;
				}
				WxPayDialog dialog = new WxPayDialog(posmain,RechargeDialog.this,R.style.MyTransparent,rechargeMoney, 3, mContext.getString(R.string.recharge));
				dialog.show();
			}catch (Exception e){
                e.printStackTrace();
			}
		}else if (paymentId.equals("5")){
			// Converts to whole cents, for example 50.5 becomes 5050. startKoolpay parses "5050"
			// and passes it on unchanged.
			int amount = (int)Math.round(rechargeMoney*100);
			// The callback is stored on posmain. When posmain calls onreturn, pay runs with the
			// check code and an empty flow number.
			PosMainActivity.rechargeListenner rechargeListenner = new PosMainActivity.rechargeListenner(){
				@Override
				public void onreturn(String checkcode) {
					pay(checkcode,"");
				}
			};
			posmain.listenner = rechargeListenner;
			startKoolpay(posmain,amount+"");
		}else if(paymentId.equals("2")){

			// The flow number given by the bank card dialog becomes PayCardNo in the request and
			// in the local flow.
			PosPayBankCardDialog pospaydialog = new PosPayBankCardDialog(posmain,R.style.DialogFloating, rechargeMoney, "");
			pospaydialog.mSureListener = new PosPayBankCardDialog.OnSureListener() {
				@Override
				public void onSure(double payamt, String flowNo,String number) {
					pay("",flowNo);
				}
			};
			pospaydialog.show();
		} else{
			pay("","");
		}
		
	}
	
	/**
	 * Shows a progress bar, then builds and sends the request on a new thread. If the request
	 * throws, or anything later throws, the thread ends without posting a message. UI work from
	 * this thread goes through GCD or the handler.
	 */
	public void pay(final String cardNo,final String flowNo){

		ProgressBarUtil.showBar(mContext,R.string.wait);
		mUtil = new CloudUtil(mContext);
		new Thread() {

			public void run() {
				try {

					JSONObject json = new JSONObject();

					json.put("AppName", mUtil.AppName());
					json.put("PKV", mUtil.PKV());
					json.put("TenantCode", mUtil.RequestTenantCode());
					json.put("SessionKey", mUtil.RequestSessionKey());
					json.put("PaymentId", paymentId);
					// The member id is sent as lowercase hex, for example 255 becomes "ff".
					json.put("HexMemberId", Long.toHexString(memberId));
					json.put("PayCardNo", flowNo);
					// Amounts are turned into decimal strings before encryption. For a recharge of
					// 100 and a bonus of 20, the plain texts are "100.0" and "120.0".
					json.put("RealAmount", mUtil.Encrypt("" + rechargeMoney));
					json.put("SavingRemainAmt", mUtil.Encrypt(""+ (rechargeMoney + sendMoney)));

					JSONObject result = null;
					try {
						result = HttpHelper.RequestWithReturn(mContext,
								"client/clientmember/membersaving", json,
								memberQueryHandler);
					} catch (Exception e) {
						return;
					}
					if (result != null) {

						// Only the cash code calls totalOpenCash on the main activity.
						if("1".equals(paymentId)){
							posmain.totalOpenCash();
						}

						// A payment id with no local record still ends with the success message.
						// Only the local flow is skipped, and a toast is posted to the main
						// thread.
						int paymentid=Integer.parseInt(paymentId);
						Payment payment=DbSQLite.queryPaymentByID(paymentid);
						if (payment==null){
							GCD.dispatch_async_in_main_thread(() -> {
								Toast.makeText(getContext(),"付款方式数据不完整，无法将充值记录保存到本地",Toast.LENGTH_LONG).show();
							});
						}else {
							PayFlow PayFlow = new PayFlow();
							int row=1;
							PayFlow.RowNo=row;
							// The later assignment of 3 replaces this ordinal before the flow is
							// saved.
							PayFlow.PayFlag = PosEnumPayFlag.Pay.ordinal();
							PayFlow.PaymentId=paymentid;
							PayFlow.PaymentCode=payment.Code;
							PayFlow.PaymentName=payment.Name;
							PayFlow.CurrencyId =payment.CurrencyId;
							PayFlow.CurrencyCode=payment.CurrencyCode;
							PayFlow.CurrencyName=payment.CurrencyName;
							PayFlow.CurrencyRate=payment.CurrencyRate;
							PayFlow.PayCardNo=flowNo;
							PayFlow.PayAmt=rechargeMoney;
							PayFlow.ChgAmount = 0D;
							PayFlow.num = "";
							PayFlow.PayFlag = 3;

							double m = rechargeMoney;
							// A positive amount is stored as a sale. Zero or a negative amount is
							// stored as a refund.
							PayFlow.saleWay=m>0? PosEnumSellWay.SALE.getValue(): PosEnumSellWay.REFUND.getValue();

							// Formatting and then parsing drops the milliseconds. A time of
							// 12:00:00.789 is stored as epoch milliseconds ending in 000.
							SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date currentTime = new Date();
							String date = dateFormat1.format(currentTime);
							PayFlow.time=String.valueOf(dateFormat1.parse(date).getTime());
							NotNetDbSQLite.addChargeFlow(PayFlow);
						}

						// Message 8 makes the handler close this dialog and notify the listener on
						// the main thread.
						Message msg = memberQueryHandler.obtainMessage();
						msg.what = 8;
						memberQueryHandler.sendMessage(msg);

					}
				} catch (Exception ex) {
					return;
				}
			}
		}.start();
	}

	/**
	 * Adds a preset to the focused field, or to the bonus field when type is not 1, using double
	 * arithmetic. An empty field becomes "100.0", and "50" plus 100 becomes "150.0". The buffer is
	 * then replaced with that text, so the keypad can add one more decimal digit.
	 */
	private void addMoney(double i){

		if(type==1){
			if(TextUtils.isEmpty(tvInputView1.getText().toString())){
				tvInputView1.setText(i+"");
			}else{
				double money=ExtFunc.parseDouble(tvInputView1.getText().toString());
				tvInputView1.setText((money+i)+"");
			}
			mInputString1.replace(0, mInputString1.length(), tvInputView1.getText().toString());
		}else{
			if(TextUtils.isEmpty(tvInputView2.getText().toString())){
				tvInputView2.setText(i+"");
			}else{
				double money=ExtFunc.parseDouble(tvInputView2.getText().toString());
				tvInputView2.setText((money+i)+"");
			}
			mInputString2.replace(0, mInputString2.length(), tvInputView2.getText().toString());
		}
		
	}
	
	/**
	 * The price is parsed as a double and truncated to an int before being put in the intent. The
	 * result is delivered to the given activity's onActivityResult under the request code. Any
	 * failure, such as no matching activity, shows an alert.
	 */
	public void startKoolpay(Activity posMainActivity, String price) {
		
		try {

			int payPrice = (int) Double.parseDouble(price);
			Intent intent = new Intent();
			intent.setAction("cn.calmero.pos.PayExScreen");
			intent.putExtra("ex_action", "pay");
			intent.putExtra("transAmount", payPrice + "");
			
			posMainActivity.startActivityForResult(intent, 150521);

		} catch (Exception e) {
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(getContext(), getContext().getString(R.string.posmain_Message0036),3);
		}
		
	}

	/**
	 * Codes for print results. They share the handler with code 8, which means the recharge
	 * succeeded, and with codes 1000 to 1002.
	 */
	private final int MESSAGE_PRINTER_SUCCESS = 101;
	private final int MESSAGE_PRINTER_FAILED = 102;
	/**
	 * Prints through the main activity's wPrinter on the caller's thread and posts the result to
	 * the handler.
	 */
	private void  print(){
		try {
			posmain.wPrinter.PrintRechargeBill(
					paymentId,member,""+(rechargeMoney+sendMoney),""+rechargeMoney);
			Message msg = memberQueryHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_SUCCESS;
			memberQueryHandler.sendMessage(msg);
		}catch (Exception e){
			Message msg = memberQueryHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			memberQueryHandler.sendMessage(msg);
		}
	}

	/**
	 * Same as print, but goes through lklPrinter and logs the exception.
	 */
	private void LklPrint(){
		try {
			posmain.lklPrinter.PrintRechargeBill(
					paymentId,member,""+(rechargeMoney+sendMoney),""+rechargeMoney);
			Message msg = memberQueryHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_SUCCESS;
			memberQueryHandler.sendMessage(msg);
		}catch (Exception e){
			e.printStackTrace();
			Message msg = memberQueryHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			memberQueryHandler.sendMessage(msg);
		}
	}

	/**
	 * Connects before printing. A failed connection shows a toast and posts the failure code,
	 * which leads to the retry prompt.
	 */
	private void oS2XPrint(){
		try {
			oS2XPrinter p = new oS2XPrinter(posmain);
			boolean isok = p.connectDevice();
			if (isok){
				p.PrintRechargeBill(paymentId, member, "" + (rechargeMoney + sendMoney), "" + rechargeMoney);
				Message msg = memberQueryHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_SUCCESS;
				memberQueryHandler.sendMessage(msg);
			}else{
				Toast.makeText(posmain,"连接失败,请重试！",Toast.LENGTH_LONG).show();
				Message msg = memberQueryHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_FAILED;
				memberQueryHandler.sendMessage(msg);
			}
		}catch (Exception e){
			e.printStackTrace();
			Message msg = memberQueryHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			memberQueryHandler.sendMessage(msg);
		}
	}

	/**
	 * Saves the member for retries and returns at once when needPrint finds no printer. Otherwise
	 * it picks a printer from the isPosin preference. Codes 13, 14, 25, 22, 17, 19, 21 and 28 each
	 * print through their own class and return. Code 24 returns only when printing succeeds, and
	 * other codes use the generic thread below.
	 */
	public void checkPrinterAndPrint(final MemberInfo member) {
		this.member = member;

		if (!needPrint()) {
			return;
		}

		SharedPreferences preferences = mContext.getSharedPreferences("isPosin", Context.MODE_PRIVATE);
		String isPosin = preferences.getString("isPosin", "0");

		if (isPosin.equals("13")){
			// StPrinter needs the main activity's factory, so a missing factory stops here with an
			// alert.
			if(posmain.factory==null){
				ShowAlertMessage.ShowAlertDialog(posmain,"设备初始化失败",1);
				return ;
			}

			StPrinter stprinter= new StPrinter(mContext,posmain.factory);
			try {
				stprinter.PrintRechargeBill(
						paymentId,member,""+(rechargeMoney+sendMoney),""+rechargeMoney);
				Message msg = memberQueryHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_SUCCESS;
				memberQueryHandler.sendMessage(msg);
			}catch (Exception e){
				e.printStackTrace();
				Message msg = memberQueryHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_FAILED;
				memberQueryHandler.sendMessage(msg);
			}
			return;

		}else if(isPosin.equals("14")){
			JBPrinter jbprinter = new JBPrinter(mContext);

			try {
				jbprinter.PrintRechargeBill(
						paymentId,member,""+(rechargeMoney+sendMoney),""+rechargeMoney);
				Message msg = memberQueryHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_SUCCESS;
				memberQueryHandler.sendMessage(msg);
			}catch (Exception e){
				e.printStackTrace();
				Message msg = memberQueryHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_FAILED;
				memberQueryHandler.sendMessage(msg);
			}
			return;

		}else if(isPosin.equals("25")|isPosin.equals("22") |isPosin.equals("17")){
			print();
			return;
		}else if(isPosin.equals("24")){
			// On failure CommenPrint has already posted the failure message. Execution then
			// continues into the generic print thread below.
			if (CommenPrint(ApplicationExt.landi_c7)) return;
		}else if (isPosin.equals("19")||isPosin.equals("21")){
			LklPrint();
			return;
		}else if (isPosin.equals("28")){
			oS2XPrint();
			return ;
		}

		// For printer type 2 the Bluetooth printer is connected when absent or in state 0. State 3
		// is then polled up to 20 times at 100 ms, about 2 seconds, before giving up. Error text
		// gathered in sberror goes into msg.obj for the prompt.
		new Thread() {
			@Override
			public void run() {
				Message msg = memberQueryHandler.obtainMessage();
				StringBuilder sberror = new StringBuilder();
				if (mPrinter.getPrinterType() == 2) {
					if (posmain.mBluetoothPrinter == null
							|| posmain.mBluetoothPrinter.getState() == 0) {
						posmain.ConnectBluetoothPrinterHander();
					}

					// 检查打印机是否连接
					for (int i = 0; i < 20; i++) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (posmain.mBluetoothPrinter.getState() == 3)
							break;
					}
					if (posmain.mBluetoothPrinter.getState() != 3) {
						msg.what = MESSAGE_PRINTER_FAILED;
						memberQueryHandler.sendMessage(msg);
						return;
					}
				}

				if (mPrinter.PrintRechargeBill(mContext,
						posmain.mBluetoothPrinter, paymentId, member, ""+ (rechargeMoney + sendMoney),
						""+ rechargeMoney, sberror)) {
					msg.what = MESSAGE_PRINTER_SUCCESS;
				} else {
					msg.what = MESSAGE_PRINTER_FAILED;
					msg.obj = sberror.toString();
				}

				memberQueryHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Returns true only when printing did not throw. The caller uses this to decide whether to
	 * fall through.
	 */
	private boolean CommenPrint(StrInnerPrinter landiprinter) {
		try {
			landiprinter.PrintRechargeBill(
					paymentId,member,""+(rechargeMoney+sendMoney),""+rechargeMoney);
			Message msg = memberQueryHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_SUCCESS;
			memberQueryHandler.sendMessage(msg);
			return true;
		}catch (Exception e){
			e.printStackTrace();
			Message msg = memberQueryHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			memberQueryHandler.sendMessage(msg);
			return false;
		}
	}

	/**
	 * Codes "5" and "19" force printer types 6 and 8. A type of 0 means nothing to print.
	 * Otherwise the progress message is set and true is returned.
	 */
	private boolean needPrint() {

		SharedPreferences preferences = posmain.getSharedPreferences("isPosin", Context.MODE_PRIVATE);
		
		String isPosin = preferences.getString("isPosin", "0");
		
		if(isPosin.equals("5")){
			mPrinter.printerType=6;
		}else if(isPosin.equals("19")){
			mPrinter.printerType = 8;
		}

		if (mPrinter.getPrinterType() == 0)
			return false;

		ProgressBarUtil.setMessage(posmain.getString(R.string.pospay_Message1019));
		return true;
	}

	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the dialog. Every
	 * message first dismisses the progress bar, then its code picks the follow-up.
	 */
	private final Handler memberQueryHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

			ProgressBarUtil.dismissBar(mContext);
			
			switch (msg.what) {
				case 8:

					ProgressBarUtil.dismissBar();
					
					RechargeDialog.this.dismiss();
					
					if(listenner!=null){
						listenner.success(paymentId);
					}else{
						ShowAlertMessage.ShowAlertDialog(mContext, "充值成功",0);
					}
					break;
				case MESSAGE_PRINTER_SUCCESS:
					ProgressBarUtil.dismissBar();
					break;

				case MESSAGE_PRINTER_FAILED:
					String title1 = posmain.getString(R.string.pospay_Message1008);

					String errMsg1 = "";
					// The error text is added only when obj is present and is not the literal
					// string "null".
					if (msg.obj != null
							&& !msg.obj.toString().equalsIgnoreCase("null"))
						errMsg1 = msg.obj.toString();

					String message2 = posmain.getString(R.string.posmain_Message0020);
					String promptMsg1 = title1 + "\r\n" + errMsg1 + "\r\n"
							+ message2;
					String buttonTxt0_1 = posmain.getString(R.string.posmain_Message0021);
					String buttonTxt1_1 = posmain.getString(R.string.posmain_Message0022);
					// The first button only dismisses the progress bar. The second calls
					// checkPrinterAndPrint again with the saved member.
					ShowAlertMessage.showAlertDialogTwoBtn(
							posmain,
							promptMsg1,
							0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ProgressBarUtil.dismissBar();
								}
							},
							buttonTxt0_1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
										checkPrinterAndPrint(member);
								}
							}, buttonTxt1_1, false);
					break;
				case 1000:
					ProgressBarUtil.dismissBar();
					break;
				case 1001:
				// These codes expect msg.obj to hold the text shown in the alert.
				case 1002:
					ShowAlertMessage.ShowAlertDialog(mContext,
							msg.obj.toString(), 3);
					ProgressBarUtil.dismissBar();
					break;
				default:
					break;
			}
		}
		
	};


	
	/**
	 * Closes the JB printer when the stored code is "14", the same code that makes
	 * checkPrinterAndPrint use JBPrinter.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		SharedPreferences preferences = mContext.getSharedPreferences(
				"isPosin", Context.MODE_PRIVATE);

		if (preferences.getString("isPosin", "0").equals("14")) {
			PrinterJBInterface.closePrinter();
		}
	}
}

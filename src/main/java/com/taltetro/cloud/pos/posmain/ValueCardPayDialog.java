/*
 * Shows a dialog that lets the cashier pay part of the current bill from a member's stored-value
 * balance (type 0) or with member points (type 1). The member comes from the bill or from a lookup
 * by code or phone. The lookup text is typed, read by a card reader chosen from the saved machine
 * id and reader-type parameter, or delivered by a swipe broadcast, and all reader results and
 * server replies go through memberQueryHandler on the main thread. Confirming sends a pay-check
 * request on a background thread. Only the success message from that request closes the dialog and
 * records the payment on the owning PosPaymentDialog. Readers and the broadcast receiver are
 * started in onStart and released in onStop.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.mifare.BaiFuReader;
import com.taltetro.cloud.mifare.JieBaoReader;
import com.taltetro.cloud.mifare.KoolReader;
import com.taltetro.cloud.mifare.MHReader;
import com.taltetro.cloud.mifare.NFCReader;
import com.taltetro.cloud.mifare.SwipeMemberCardService;
import com.taltetro.cloud.mifare.TBReader;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.Member;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.posmain.model.MemberInfo;
import com.taltetro.cloud.pos.print.SissTBox;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SheetOperationUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.WordReplacement;

import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.data.DataPacket;

/**
 * 储值卡支付
 */
public class ValueCardPayDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Created only when spreadertype is "0" and the machine id is "7"; reading a card with it
	 * needs nfcTag, which is set by the NFC listener installed on posMain.
	 */
	private JieBaoReader jieBaoReader;
	/**
	 * Last tag passed to the NFC listener installed in initView; it stays null until a card is
	 * presented, and both read paths check this before connecting.
	 */
	private Tag nfcTag;
	private NFCReader sumiNFCReader;

	/**
	 * Amount actually charged. It starts as the rounded remaining amount, then follows any
	 * parsable number typed into etToPay, and both pay requests and the recorded payment use it.
	 */
	private double finalPayAmt;
	/**
	 * Points needed for finalPayAmt, recomputed by refreshScore; negated in the points-success
	 * branch for return bills before it is recorded.
	 */
	private int needScore;
	private static final String TAG = ValueCardPayDialog.class.getName();
	/**
	 * Message codes posted to memberQueryHandler by the pay-check threads after a non-null server
	 * reply: one for stored value, one for points.
	 */
	private final int CHECK_VALUE_RINGT = 14;
	private final int CHECK_SCORE_RINGT = 16;
	/**
	 * Message code handled as a KoolReader event; the handler reads nEventID and nEventDataLength
	 * from the message bundle.
	 */
	private final static int KOOL_READ = 132;
	private ApplicationExt mAppcts = null;
	PosMainActivity posMain;
	private Context mContext;
	private TextView tvMemberId;
	private TextView tvPaymoneyTitle;
	private TextView tvPayScoreTitle;
	private TextView etToPayTitle;
	private TextView tvTitle;
	private TextView tvName;
	private TextView tvValue;
	private TextView tvScore;
	private TextView tvPayScore;
	private TextView tvPhone;
	private TextView tvRecharge;
	private TextView tvChangePassword;
	private TextView tvSearch;
	private TextView tvPaymoney;
	private TextView tvCancel;
	private TextView tvSure;
	private TextView tvRead;
	private EditText etMember;
	private EditText etPsaaword;
	private EditText etToPay;
	/**
	 * Upper limit for finalPayAmt when confirming. It is rounded to two decimals in initData and
	 * recomputed from the posPay totals after each successful lookup.
	 */
	private double remainAmt;
	/**
	 * Member already on the bill, taken from posMain in the constructor. Wherever an id is needed,
	 * memberInfo with a non-zero Id takes precedence over it.
	 */
	private Member member;
	/**
	 * Result of the latest lookup; onQueryMemberInfo replaces it with a new instance before each
	 * query, and the lookup fills that instance.
	 */
	private MemberInfo memberInfo;
	/**
	 * Device code read from the "isPosin" shared preference, "0" by default; it selects both the
	 * card reader and the secondary-screen channel.
	 */
	private String machineId;
	private LinearLayout llScore;

	private TBReader tbReader = null;
	Thread tboxRFCardReadThread;
	private KoolReader kyReader = null;
	private BaiFuReader bfReader = null;
	/**
	 * A non-empty value makes the next successful lookup print the recharge receipt.
	 */
	private String paymentId = ""; // 储值卡充值成功以后，储值卡支付之前
	/**
	 * Recharge dialog kept so its receipt can be printed after the refreshed lookup; cleared after
	 * printing.
	 */
	private RechargeDialog dialog = null;
	CloudUtil mUtil;

	/**
	 * 0 pays from stored value, 1 pays with points; it decides the layout in initData and the
	 * request made on confirm.
	 */
	private int type;

	public ValueCardPayDialog(Context context, int theme,
			PosMainActivity posmain, double remainAmt, PosPaymentDialog posPay,
			int type) {
		// posmain must already hold a bill with MemberInfo set, because member is read here and
		// initData reads its MemberId.
		super(context, theme);
		mContext = context;
		posMain = posmain;
		this.remainAmt = remainAmt;
		getWindow().setGravity(Gravity.CENTER);
		this.posPay = posPay;
		member = posMain.mBillInfo.MemberInfo;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_valuecardpay);
		getWindow().setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(false);
		Window win = getWindow();

		WindowManager.LayoutParams params = win.getAttributes();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		win.setAttributes(params);

		// initView has to run first: initData writes into the views it looks up, and SendSumiScore
		// needs the machineId it reads.
		initView();
		initData();

	}

	private void initData() {
		// Rounded to two decimals so the displayed amount and the default charge match, e.g.
		// 12.3456 becomes 12.35.
		remainAmt = ExtFunc.round(remainAmt, 2);
		finalPayAmt = remainAmt;
		mUtil = new CloudUtil(posMain);
		// When this parameter is N, the member code, password and amount fields cannot take focus,
		// so the member has to come from a card reader.
		String IsSavingKeyboardEnabled = DbSQLite.GetSysParm(
				"IsSavingKeyboardEnabled", "Y");// 开启储值键盘输入
		if (IsSavingKeyboardEnabled.equalsIgnoreCase("N")) {
			etMember.setEnabled(false);
			etMember.setFocusable(false);

			etPsaaword.setFocusable(false);
			etToPay.setFocusable(false);

		}

		// 储值
		if (member.MemberId != 0L) {
			if (IsSavingKeyboardEnabled.equalsIgnoreCase("Y")) {
				showMember();
			}
		} else {
			tvRecharge.setEnabled(false);
			tvChangePassword.setEnabled(false);
		}
		tvPaymoney.setText(remainAmt + "");
		// Points mode: compute the points needed for the default amount, hide recharge and show
		// the points row.
		if (type == 1) {
			refreshScore();
			tvRecharge.setVisibility(View.GONE);
			llScore.setVisibility(View.VISIBLE);
			tvTitle.setText(R.string.scorepay);

		}

		// The watcher is added after showMember, so that method's first write to etToPay does not
		// fire it; later writes from showMemberInfo and from typing do.
		etToPay.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text that is not a number is ignored, and finalPayAmt keeps its last valid
				// value.
				if (ExtFunc.isDouble(s.toString())) {
					finalPayAmt = ExtFunc.parseDouble(s.toString());
					refreshScore();
				}
			}
		});
	}

	// 副屏显示会员积分
	public void SendSumiScore(int SaleMoney) {
		// Sends the member's points to the secondary display as JSON with a status and a score.
		// The channel depends on machineId, and an id that matches no branch sends nothing.
		JSONObject param = new JSONObject();

		try {
			param.put("status", ViceScreenActivity.DoubleScreenStatus_2);
			param.put("score", "" + SaleMoney);
			android.util.Log.e(TAG, "发送param:" + param.toString());


			// Machine id 17 sends a packet through the dual-screen kernel, and id 24 sends a
			// broadcast bundle.
			if (machineId.equals("17")) {
				DataPacket dp = UPacketFactory.buildShowText(
						ApplicationExt.PACKAGE_OF_VICE, param.toString(), null);
				ApplicationExt.mDSKernel.sendData(dp);
			}
			// For these ids the display object is a static on PosMainActivity and can be null, so
			// it is checked before use.
			if ((machineId.equals("23")) | (machineId.equals("25"))
					| (machineId.equals("26")) | (machineId.equals("27"))) {
				if (PosMainActivity.nativeViceScreenDispay != null) {
					PosMainActivity.nativeViceScreenDispay.updateData(param);
				}
			}
			if ((machineId.equals("24"))) {
				ApplicationExt.mDualScreen.sendDataBroadcast(
						Constant.ACTION_landicrop1,
						DataFTUtil.jso2Bundle(param), null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 已选择储值会员之后的操作
	 */
	private void showMember() {
		// Fills the card panel from the bill's member, then locks the code field and the search
		// button so a new lookup cannot replace this member.
		tvMemberId.setText(member.MemberCode);
		tvName.setText(member.MemberName);
		tvPhone.setText(member.phone);
		tvScore.setText("" + member.remainScore);
		SendSumiScore(member.remainScore);// 副屏显示会员积分
		// A missing balance, or the literal text "null", is shown as 0; any other value is parsed
		// and shown rounded to two decimals.
		if (member.remainValue == null || member.remainValue.equals("null")) {
			tvValue.setText("0");
		} else {
			double value = ExtFunc.parseDouble(member.remainValue);
			value = ExtFunc.round(value, 2);
			tvValue.setText("" + value);
		}
		tvName.setText(member.MemberName);
		tvPhone.setText(member.phone);
		etMember.setText(member.MemberCode);
		etMember.setEnabled(false);
		tvSearch.setEnabled(false);

		// Writing the amount here also sets the default charge, which the cashier can then lower.
		etToPay.setText("" + finalPayAmt);

	}

	private void showMemberInfo() {
		// Same display as showMember but taken from a lookup result. It also enables recharge and
		// password change, which initData disabled when the bill had no member, and its write to
		// etToPay reaches the watcher, so the points are refreshed.
		tvMemberId.setText(memberInfo.Code);
		tvName.setText(memberInfo.Name);
		tvPhone.setText(memberInfo.Phone);
		tvScore.setText("" + memberInfo.RemainScore);
		SendSumiScore(memberInfo.RemainScore); // 副屏显示会员积分
		if (memberInfo.RemainAmt == null || memberInfo.RemainAmt.equals("null")) {
			tvValue.setText("0");
		} else {
			double value = ExtFunc.parseDouble(memberInfo.RemainAmt);
			value = ExtFunc.round(value, 2);
			tvValue.setText("" + value);
		}

		tvRecharge.setEnabled(true);
		tvChangePassword.setEnabled(true);
		etToPay.setText("" + finalPayAmt);

	}

	// 隐藏输入
	private void HideInputMethod() {
		// Hides the soft keyboard tied to etMember's window and clears its focus; any exception is
		// only printed.
		try {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etMember.getWindowToken(), 0);
			etMember.clearFocus();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initView() {
		tvPaymoneyTitle = (TextView) findViewById(R.id.tvPaymoneyTitle);
		tvPayScoreTitle = (TextView) findViewById(R.id.tvPayScoreTitle);
		etToPayTitle = (TextView) findViewById(R.id.etToPayTitle);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvMemberId = (TextView) findViewById(R.id.tvMemberId);
		tvName = (TextView) findViewById(R.id.tvName);
		tvScore = (TextView) findViewById(R.id.tvScore);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvValue = (TextView) findViewById(R.id.tvValue);
		tvPayScore = (TextView) findViewById(R.id.tvPayScore);
		tvRecharge = (TextView) findViewById(R.id.tvRecharge);
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		tvPaymoney = (TextView) findViewById(R.id.tvPaymoney);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvChangePassword = (TextView) findViewById(R.id.tvChangePassword);
		tvSure = (TextView) findViewById(R.id.tvSure);
		tvRead = (TextView) findViewById(R.id.tvRead);
		etMember = (EditText) findViewById(R.id.etMember);
		etPsaaword = (EditText) findViewById(R.id.etPsaaword);
		etToPay = (EditText) findViewById(R.id.etToPay);
		tvCancel.setOnClickListener(this);
		tvRecharge.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		tvRead.setOnClickListener(this);
		tvChangePassword.setOnClickListener(this);
		llScore = (LinearLayout) findViewById(R.id.llScore);
		SharedPreferences shared = mContext.getSharedPreferences("isPosin",
				Context.MODE_PRIVATE);
		machineId = shared.getString("isPosin", "0");
		// spreadertype "0" picks the reader from machineId; "1" creates an MHReader over USB
		// whatever the machine.
		String spreadertype = DbSQLite.GetSysParm("spreadertype", "0");
		if ("0".equals(spreadertype)){
			if (machineId.equals("0")) {
				// These readers report to memberQueryHandler. The TBox RF reader is opened here,
				// and its read loop is started in onStart.
				tbReader = new TBReader(mContext, memberQueryHandler);
				SissTBox.openTBoxRFCardReader();
			} else if (machineId.equals("5")) {
				mhReader = new MHReader(mContext, memberQueryHandler);
			} else if (machineId.equals("4")) {
				kyReader = new KoolReader(mContext, memberQueryHandler);
			} else if (machineId.equals("10")) {
				bfReader = new BaiFuReader(mContext, memberQueryHandler);
			}else if("7".equals(machineId)){
				jieBaoReader = new JieBaoReader(mContext);
	    		// init returning "1" means the reader is ready, and only then is the activity's
	    		// NFC callback replaced so presented tags land in nfcTag. The read itself waits
	    		// for the Read button.
	    		if(jieBaoReader.init().equals("1")){
	    			posMain.nfcListener = new PosMainActivity.memberNFCListener() {
						@Override
						public void onReadData(Tag tag) {
							nfcTag = tag;
						}
					};
	    		}
	    	}else if("22".equals(machineId)){
	    		sumiNFCReader = new NFCReader(mContext);
	    		if(sumiNFCReader.init().equals("1")){
	    			posMain.nfcListener = new PosMainActivity.memberNFCListener() {
	        			@Override
	        			public void onReadData(Tag tag) {
	        				nfcTag = tag;
	        			}
	        		};
	    		}
	    	}
		} else if ("1".equals(spreadertype)) {
			mhReader = new MHReader(mContext, memberQueryHandler);
			// A return of 0 means the USB device opened, and the reader then beeps.
			long ret = mhReader.initUsbDevice();
			if (ret == 0L) {
				mhReader.myReader.rf_beep(MHReader.fd, 20);
			}
		}
		// The search key on the soft keyboard runs the same lookup as the Search button.
		etMember.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onQueryMemberInfo();
					return true;
				}
				return false;
			}
		});

		// Click and touch only show a warning when member keyboard input is disabled; the touch
		// listener returns false, so normal handling still proceeds.
		etMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String IsMemberKeyboardEnabled = DbSQLite.GetSysParm(
						"IsMemberKeyboardEnabled", "Y");// 开启会员键盘输入
				if (IsMemberKeyboardEnabled.equalsIgnoreCase("N")) {
					Toast.makeText(
							mContext,
							"键盘输入已禁止，如需开启，请前往商户后台 零售管理-销售设置 开启",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		etMember.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				String IsMemberKeyboardEnabled = DbSQLite.GetSysParm(
						"IsMemberKeyboardEnabled", "Y");// 开启会员键盘输入
				if (IsMemberKeyboardEnabled.equalsIgnoreCase("N")) {
					Toast.makeText(
							mContext,
							"键盘输入已禁止，如需开启，请前往商户后台 零售管理-销售设置 开启",
							Toast.LENGTH_SHORT).show();
				}

				return false;
			}
		});

		etPsaaword.setTransformationMethod(new WordReplacement()); // 设置密码框显示“*”

		// Return bills relabel the points, amount and paid titles.
		if (posMain.mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
			tvPayScoreTitle.setText(posMain.getString(R.string.returnscore));
			etToPayTitle.setText(posMain.getString(R.string.dimoney));
			tvPaymoneyTitle.setText(posMain.getString(R.string.returnmoney));
		}

		// Registered here and again in onStart, which unregisters first so the receiver ends up
		// registered once; onStop unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("pos.hardware.SWIPE_CARD");
		filter.addAction("pos.hardware.OPEN_SWIPE_CARD");
		filter.addAction("pos.hardware.CLOSE_SWIPE_CARD");
		mBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		mBroadcastManager.registerReceiver(receiver, filter);
	}

	/**
	 * Only SWIPE_CARD is acted on. Its card data is posted as message 10 so the lookup runs on the
	 * handler's thread; the open and close actions are received but ignored.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Message message = new Message();
			if (action.equals("pos.hardware.SWIPE_CARD")) {
				message.what = 10;
				message.obj = SwipeMemberCardService.getReceiverData(intent);
				System.err.println("getReceiverData"
						+ SwipeMemberCardService.getReceiverData(intent));
				
				memberQueryHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Reads the stored RFRWPASS user value, which is used as the key when verifying a JieBao card.
	 */
	private String getPassword() {
		CloudUtil cloudUtil = new CloudUtil(mContext);
		String RFRWPASS = cloudUtil.GetUserData("RFRWPASS");
		return RFRWPASS;
	}

	@Override
	public void onClick(View v) {
		// Quick repeat taps are dropped so a request or dialog is not started twice.
		if (ButtonUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.tvChangePassword:
			// Each id choice in this class prefers a looked-up member with a non-zero Id and falls
			// back to the bill's member.
			long memberId;
			if (memberInfo != null && memberInfo.Id != 0) {
				memberId = memberInfo.Id;
			} else {
				memberId = member.MemberId;
			}
			new ChangePasswordDialog(posMain, R.style.DialogMorePay, memberId,
					this, 1).show();

			break;
		case R.id.tvCancel:
			// Removes the member from the bill and recomputes the payment dialog's amount due
			// before closing.
			posMain.clearMemberData(null, 1);
			// 设置为空，使用单据多支付界面的金额
			posPay.calculateNeedPayAmt();
			dismiss();
			break;
		case R.id.tvSure:

			// With no bill member, the lookup result is copied into a minimal Member so the status
			// check below can run; with neither, the tap does nothing.
			if (member == null) {
				if (memberInfo == null) {
					return;
				}
				member = new Member();
				member.Status = memberInfo.Status;
				member.MemberId = memberInfo.Id;
			}
			// A member whose Status is not "0" is refused, unless its id is 0.
			if (!"0".equals(member.Status) && member.MemberId != 0) {
				ShowAlertMessage.ShowAlertDialog(mContext,
						mContext.getString(R.string.member_warning),
						3);
				return;
			}

			// 支付金额不能大于要支付的钱
			if (finalPayAmt > remainAmt) {
				ShowAlertMessage.ShowAlertDialog(posMain,
						posMain.getString(R.string.valuetoobig),
						3);
				return;
			}

			if (type == 0) { // 储值支付
				// For a sale, the displayed balance must cover the entered amount, e.g. a balance
				// of 30 against 45 is refused. Returns skip that test and instead require saving
				// to be enabled for the shop, the device and the member.
				if (posMain.mBillInfo.SaleWay.getValue() != PosEnumSellWay.RETURN
						.getValue()) {
					if (ExtFunc.parseDouble(tvValue.getText().toString()) < ExtFunc
							.parseDouble(etToPay.getText().toString())) {
						ShowAlertMessage.ShowAlertDialog(posMain, "储值卡余额不足",
								3);
						return;
					}
				} else { // 储值退货
					String IsMemberSavingOpen = DbSQLite.GetSysParm(
							"IsMemberSavingOpen", "N");// 会员储值开通
					if (IsMemberSavingOpen.equals("N")) {
						ShowAlertMessage.ShowAlertDialog(mContext, mContext
								.getResources().getString(R.string.norecharge),
								0);
						return;
					}
					mAppcts = (ApplicationExt) posMain.getApplicationContext();
					if (mAppcts.isRecharge.equals("N")) {
						ShowAlertMessage.ShowAlertDialog(mContext, mContext
								.getResources().getString(
										R.string.noequipmentallow),
								0);
						return;
					}
					if (member.isSaving.equals("N")) {
						ShowAlertMessage.ShowAlertDialog(mContext, mContext
								.getResources().getString(
										R.string.membernocharge),
								0);
						return;
					}
				}

				confirmValue();
			} else { // 积分支付
				// Points mode needs a displayed points value other than 0; if none is displayed,
				// nothing happens.
				if (TextUtils.isEmpty(tvScore.getText().toString())) {
					return;
				}
				if (Integer.parseInt(tvScore.getText().toString()) == 0) {
					ShowAlertMessage.ShowAlertDialog(posMain,
							posMain.getString(R.string.scorenoenogh),
							3);
					return;
				}
				confirmScore();
			}
			break;
		case R.id.tvSearch:
			onQueryMemberInfo();
			break;
		case R.id.tvRead:
			// 再次读卡
			if (mhReader != null) {
				// Each reader that exists is triggered again. Only the JieBao and NFC paths read
				// here directly; the others report through memberQueryHandler.
				mhReader.operate(1, "");
			}

			if (kyReader != null) {
				kyReader.search();
			}
			if (tbReader != null) {
				tbReader.readCard();
			}
			if(jieBaoReader != null){
				boolean isVerify = jiebaoReadCard();
				if(!isVerify){
					return;
				}
				// The card number comes back as bytes. If the trimmed text is empty, the card
				// carries no number and the lookup is skipped.
				byte[] cardNumber = jieBaoReader.readCardNumber();
				if(cardNumber != null && 0 < cardNumber.length){
					String str = new String(cardNumber,0,cardNumber.length).trim();
					Log.i(TAG,"--------------str="+str+"------");
					if(TextUtils.isEmpty(str)){
						Toast.makeText(mContext, "卡号为空,请选择新增会员", Toast.LENGTH_SHORT).show();
						return;
					}
					if (!TextUtils.isEmpty(str)) {
						etMember.setText(str);
					}
					onQueryMemberInfo();
				} else {
					Toast.makeText(mContext, "卡号为空,请选择新增会员", Toast.LENGTH_SHORT).show();
					return;
				 }
			}
			if(sumiNFCReader != null){
				boolean isVerify = nfcConneted();
				if(!isVerify){
					return;
				}
				// Unlike the JieBao path, an empty number still reaches onQueryMemberInfo, which
				// then marks the field as invalid.
				String str = sumiNFCReader.readCardNumber();
				if (!TextUtils.isEmpty(str)) {
					etMember.setText(str);
				}
				onQueryMemberInfo();
			}
			break;
		case R.id.tvRecharge:
			// Recharge needs saving turned on in the system parameters and on this device, a
			// member code in the field, and a member that allows saving and has Status "0".
			String IsMemberSavingOpen = DbSQLite.GetSysParm(
					"IsMemberSavingOpen", "N");// 会员储值开通
			if (IsMemberSavingOpen.equals("N")) {
				ShowAlertMessage.ShowAlertDialog(mContext, mContext
						.getResources().getString(R.string.norecharge),
						0);
				return;
			}
			mAppcts = (ApplicationExt) posMain.getApplicationContext();
			if (mAppcts.isRecharge.equals("N")) {
				ShowAlertMessage.ShowAlertDialog(mContext, mContext
						.getResources().getString(R.string.noequipmentallow),
						0);
				return;
			}
			// With no lookup result, a MemberInfo carrying only the bill member's saving flag and
			// status is built so the checks below have values.
			if (memberInfo == null) {
				memberInfo = new MemberInfo();
				memberInfo.isSaving = member.isSaving;
				memberInfo.Status = member.Status;
			}
			if (etMember.getText().toString() == null
					|| etMember.getText().toString().equals("")) {
				ShowAlertMessage.ShowAlertDialog(mContext, mContext
						.getResources().getString(R.string.searchmemberfirst),
						0);
				return;
			}
			if (memberInfo.isSaving.equals("N")) {
				ShowAlertMessage.ShowAlertDialog(mContext, mContext
						.getResources().getString(R.string.membernocharge),
						0);
				return;
			}
			if (!memberInfo.Status.equals("0")) {
				ShowAlertMessage.ShowAlertDialog(mContext, mContext
						.getResources().getString(R.string.memberisstop),
						0);
				return;
			}
			// A missing recharge grant leads, through doRecharge, to an authorisation prompt
			// rather than a refusal.
			boolean right = ExtFunc.checkGrant(mAppcts.PosGrant,
					PosEnumOperatorGrant.recharge.getValue());
			doRecharge(right);

			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when the card connects with the current nfcTag and then passes
	 * verification with the stored password.
	 */
	private boolean jiebaoReadCard(){
		boolean isVerify = false;
		isVerify = jieBaoReader.connectedCard(nfcTag);
		if(!isVerify)return false;
  		if(nfcTag==null){
			Toast.makeText(mContext, "请先放卡", Toast.LENGTH_SHORT).show();
			return false;
		}
		String PASS = getPassword();
		if(!isVerify){
			Toast.makeText(mContext, "请勿移动卡", Toast.LENGTH_SHORT).show();
			return false;
		}
		isVerify = jieBaoReader.isVerfyCard(PASS);
		return isVerify;
	}

	/**
	 * Needs a tag and a successful connect, and shows a toast naming whichever one failed.
	 */
	private boolean nfcConneted(){
		if(nfcTag == null){
			Toast.makeText(mContext, "请先放卡", Toast.LENGTH_SHORT).show();
			return false;
		}
		boolean isVerify = false;
		isVerify = sumiNFCReader.connectedCard(nfcTag);
		if(!isVerify){
			Toast.makeText(mContext, "请勿移动卡", Toast.LENGTH_SHORT).show();
			return false;
		}
		return isVerify;
	}

	/**
	 * Opens the recharge dialog for the chosen member. Its success callback stores the payment id
	 * and runs the lookup again, so the new balance is shown and the handler prints the receipt.
	 */
	public void toRecharge() {
		long memberId;
		if (memberInfo != null && memberInfo.Id != 0) {
			memberId = memberInfo.Id;
		} else {
			memberId = member.MemberId;
		}
		dialog = new RechargeDialog(posMain, memberId, R.style.MyTransparent,
				mContext.getString(R.string.valuecardpay));
		dialog.listenner = new RechargeDialog.RechargeSuccessListenner() {
			@Override
			public void success(String payId) {
				paymentId = payId;
				onQueryMemberInfo();
			}
		};
		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		win.setAttributes(params);
		dialog.show();
		dialog.initView();
	}

	/**
	 * Without a grant, an authorisation dialog is shown, and confirming it calls this again with
	 * true; with a grant, the password check follows.
	 */
	private void doRecharge(boolean grant) {
		if (!grant) {
			ExtFunc.grantOperation(mContext, R.string.grant_title_013,
					PosEnumOperatorGrant.recharge,
					new DialogPosGrantCheck.OnSureListener() {

						@Override
						public void onSure() {
							doRecharge(true);
						}
					});
		} else {
			checkPwd();
		}
	}

	/**
	 * A member without a password is offered to set one (change-password dialog in mode 0) or, on
	 * cancel, to continue to the recharge. A member with a password goes straight to the recharge.
	 */
	private void checkPwd() {
		Boolean isHasPwd;
		long memberId;
		if (memberInfo != null && memberInfo.Id != 0) {
			isHasPwd = memberInfo.hasPwd;
			memberId = memberInfo.Id;
		} else {
			isHasPwd = member.hasPwd;
			memberId = member.MemberId;
		}

		if (!isHasPwd) {
			ShowAlertMessage.showAlertDialogTwoBtn(mContext,
					mContext.getString(R.string.nopwd),
					0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							new ChangePasswordDialog(mContext,
									R.style.DialogMorePay, memberId,
									ValueCardPayDialog.this, 0).show();
						}
					}, mContext.getString(R.string.OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							toRecharge();
						}
					}, mContext.getString(R.string.CANCEL), false);

		} else {
			toRecharge();
		}

	}

	/**
	 * The owning payment dialog: it holds the totals read back after a lookup and records the
	 * payment on success.
	 */
	PosPaymentDialog posPay;

	/**
	 * 积分支付
	 */
	private void confirmScore() {
		// Shows the wait bar, then runs the pay check off the main thread, because
		// RequestWithReturn returns its reply directly. Only a non-null reply posts
		// CHECK_SCORE_RINGT.
		ProgressBarUtil.showBar(posMain, R.string.wait);
		new Thread() {
			@Override
			public void run() {

				JSONObject jsonObject = null;
				try {
					long memberId;
					String cardNo;
					if (memberInfo != null && memberInfo.Id != 0) {
						memberId = memberInfo.Id;
						cardNo = memberInfo.Code;
					} else {
						memberId = member.MemberId;
						cardNo = member.MemberCode;
					}
					String psw = etPsaaword.getText().toString().trim();

					jsonObject = putProtocol();
					// The id is sent as hex, e.g. member 255 becomes "ff", and the password is
					// encrypted by CloudUtil before it is sent.
					jsonObject.put("HexMemberId", Long.toHexString(memberId));
					jsonObject.put("IsCheckScore", true); // 是否查积分:true查积分，false查余额
					jsonObject.put("Password", mUtil.UsrEncrypt(psw));
					jsonObject.put("PayAmount", "");
					jsonObject.put("PayScore", needScore + ""); // 支付的积分
					jsonObject.put("SaleWay",
							posMain.mBillInfo.SaleWay == PosEnumSellWay.RETURN ? "1" : "0");// 0.销售 1.退货
					jsonObject.put("PayCardNo", cardNo); // 支付的卡号
					JSONObject result = HttpHelper
							.RequestWithReturn(
									posMain,
									"client/clientmember/memberpaycheck",
									jsonObject, memberQueryHandler);
					if (result == null) {
						return;
					}

					Message message = memberQueryHandler.obtainMessage();
					message.what = CHECK_SCORE_RINGT;
					memberQueryHandler.sendMessage(message);

				} catch (JSONException e) {
					return;
				}
			}
		}.start();
	}

	/**
	 * 储值支付
	 */
	private void confirmValue() {
		// Same pay check as confirmScore but for the money amount, with PayScore 0. SaleWay maps
		// sale to "0", return to "1", gift to "2", recharge to "3" and refund to "4"; any other
		// sale way sends no SaleWay field.
		ProgressBarUtil.showBar(posMain, R.string.wait);
		new Thread() {
			@Override
			public void run() {
				JSONObject jsonObject = null;
				try {
					long memberId;

					if (memberInfo != null && memberInfo.Id != 0) {
						memberId = memberInfo.Id;
					} else {
						memberId = member.MemberId;
					}

					String psw = etPsaaword.getText().toString().trim();

					jsonObject = putProtocol();
					jsonObject.put("HexMemberId", Long.toHexString(memberId));
					jsonObject.put("IsCheckScore", false);
					jsonObject.put("Password", mUtil.UsrEncrypt(psw));
					jsonObject.put("PayAmount", finalPayAmt + "");
					jsonObject.put("PayScore", 0 + "");
					if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN
							.getValue()) {
						jsonObject.put("SaleWay", "1");// 0.销售 1.退货
					} else if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.SALE
							.getValue()) {
						jsonObject.put("SaleWay", "0");
					} else if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.GIFT
							.getValue()) {
						jsonObject.put("SaleWay", "2");
					} else if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RECHARGE
							.getValue()) {
						jsonObject.put("SaleWay", "3");
					} else if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.REFUND
							.getValue()) {
						jsonObject.put("SaleWay", "4");
					}

					JSONObject result = HttpHelper
							.RequestWithReturn(
									posMain,
									"client/clientmember/memberpaycheck",
									jsonObject, memberQueryHandler);
					// A null reply posts nothing from here, so the dialog stays open.
					if (result == null) {
						return;
					}

					Message message = memberQueryHandler.obtainMessage();
					message.what = CHECK_VALUE_RINGT;
					memberQueryHandler.sendMessage(message);

				} catch (JSONException e) {
					return;
				}
			}
		}.start();
	}

	/**
	 * Tenant and session fields sent at the start of both pay-check requests.
	 */
	private JSONObject putProtocol() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("AppName", mUtil.AppName());
		jsonObject.put("PKV", mUtil.PKV());
		jsonObject.put("TenantCode", mUtil.RequestTenantCode());
		jsonObject.put("SessionKey", mUtil.RequestSessionKey());
		return jsonObject;
	}

	/**
	 * Looks up the text in etMember as a code or phone; an empty field gets an error mark and no
	 * request. The lookup fills the new memberInfo, which the handler case 1410211739 then reads.
	 */
	private void onQueryMemberInfo() {
		String memberPhoneOrCode = etMember.getText().toString().trim();
		if (TextUtils.isEmpty(memberPhoneOrCode)) {
			etMember.setError(posMain.getResources().getString(
					R.string.ThisFieldInvilid));
			return;
		}

		etMember.setError(null);
		ProgressBarUtil.showBar(posMain, R.string.ProgressMessageWait);
		SheetOperationUtil openTableUti = new SheetOperationUtil(posMain,
				memberQueryHandler);
		memberInfo = new MemberInfo();// 赋值查询的会员信息
		openTableUti.getMemberInfo(memberPhoneOrCode,
				"client/clientmember/memberget", memberInfo);
	}

	/**
	 * Runs on the main thread and handles reader events, server replies and internal posts; the
	 * wait bar is dismissed for every message.
	 */
	private final Handler memberQueryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressBarUtil.dismissBar(posMain);
			switch (msg.what) {
			case 10:
				if (!TextUtils.isEmpty((String) msg.obj)) {
					showCardMsg((String) msg.obj);
					onQueryMemberInfo();
				}
				return;
			case CHECK_VALUE_RINGT:// 扣减储值卡确定成功
				// Stored-value check passed: close, record a ValueCard payment of finalPayAmt with
				// no points, and notify the static listener.
				ProgressBarUtil.dismissBar();
				dismiss();
				try {
					Payment payment = DbSQLite
							.queryPaymentByCode(PosEnumPayWay.ValueCard
									.getValue());
					posPay.doPayMoneyWithPayWay(payment, finalPayAmt, "", "", 0L);
					if (valuelistener != null) {
						valuelistener.cardChange(true);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case CHECK_SCORE_RINGT:// 扣减积分确定成功
				try {
					// The points text is saved as a system parameter before the dialog closes.
					DbSQLite.SetSysParm("tvPayScore", tvPayScore.getText()
							.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				ProgressBarUtil.dismissBar();
				dismiss();
				// For returns the points are recorded as negative, e.g. 300 becomes -300.
				if (posMain.mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
					needScore = -needScore;
				}
				try {
					Payment payment = DbSQLite
							.queryPaymentByCode(PosEnumPayWay.Score.getValue());
					posPay.doPayMoneyWithPayWay(payment, finalPayAmt, "", "",
							needScore);
					posMain.showMemberInfo();
					if (valuelistener != null) {
						valuelistener.cardChange(true);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;

			case 1000:
				ProgressBarUtil.dismissBar();
				break;

			// Both error codes show the message text carried in obj.
			case 1001:
			case 1002:
				ShowAlertMessage.ShowAlertDialog(posMain, msg.obj.toString(),
						3);
				break;

			// Text from a reader is put in the field, selected, and looked up.
			case 256:
				etMember.setText(msg.obj.toString());
				etMember.setSelection(0, etMember.length());// 选中
				onQueryMemberInfo();// 搜索会员
				break;
			// Lookup succeeded: the member is attached to the bill, the totals are recalculated,
			// and the payable amount is set to what is still owed. Example: need 100, paid 30,
			// cash 20.456 gives 49.544, which is shown and charged by default as 49.54.
			case 1410211739:
				posMain.UseMember(memberInfo);// 使用会员
				posPay.calculateNeedPayAmt();
				remainAmt = posPay.mTotalNeedPay - posPay.mTotalPaiedAmt
						- posPay.paiedCash;
				remainAmt = ExtFunc.round(remainAmt, 2);
				tvPaymoney.setText(remainAmt + "");
				finalPayAmt = remainAmt;
				showMemberInfo();// 显示会员储值卡信息
				// After a recharge the receipt is printed once and the dialog reference is
				// cleared, so later lookups skip printing.
				if (!TextUtils.isEmpty(paymentId)) { // 储值卡充值之后，储值支付
					if (dialog == null || memberInfo == null) {
						return;
					}
					dialog.checkPrinterAndPrint(memberInfo);
					dialog = null;
				}
				return;
			case KOOL_READ:
				if (kyReader == null) {
					return;
				}

				// An arg1 of 2 is ignored. Otherwise event id 0 with data means a card is present,
				// and it must pass verification before its number is read.
				if (msg.arg1 == 2)
					return;

				android.os.Bundle bundle = msg.getData();
				int nEventID = bundle.getInt("nEventID");
				int nEventDataLength = bundle.getInt("nEventDataLength");
				if ((nEventID == 0) && (nEventDataLength > 0)) {
					if (!kyReader.verifyCard()) {
						ShowAlertMessage.ShowAlertDialog(mContext,
								mContext.getString(R.string.pwdWrong),
								0);
						return;
					}
					String snr = kyReader.readMifare();

					if (!TextUtils.isEmpty(snr)) {
						showCardMsg(snr);
						onQueryMemberInfo();
					}
				}
				break;
			case 111:
				// A null obj shows an unsupported-card alert and no lookup runs.
				if (msg.obj == null) {
					ShowAlertMessage.ShowAlertDialog(mContext, "暂不支持此卡",
							1);
					return;
				}
				if (!TextUtils.isEmpty((String) msg.obj)) {
					showCardMsg((String) msg.obj);
					onQueryMemberInfo();
				}
				return;
			default:
				break;
			}
		}
	};
	/**
	 * Used for machine id 5, or for any machine when spreadertype is "1".
	 */
	private MHReader mhReader = null;

	/**
	 * Puts the card number in the field and selects all of it, so typing replaces it.
	 */
	private void showCardMsg(String cardNum) {
		etMember.setText(cardNum);
		etMember.setSelection(0, etMember.length());// 选中

	}

	@Override
	protected void onStop() {
		if (tbReader != null) {
			tbReader.stop();
		}
		if (kyReader != null) {
			kyReader.close();
			SwipeMemberCardService.stopHardware(mContext);
		}
		mBroadcastManager.unregisterReceiver(receiver);
		if(jieBaoReader != null){
			jieBaoReader.close();
		}
		if(sumiNFCReader != null){
			sumiNFCReader.close();
		}

		if (mhReader != null) {
			mhReader.stop();
		}

		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Unregistering first leaves a single registration after the one made in initView, so each
		// swipe is handled once.
		mBroadcastManager.unregisterReceiver(receiver);
		IntentFilter filter = new IntentFilter();
		filter.addAction("pos.hardware.SWIPE_CARD");
		filter.addAction("pos.hardware.OPEN_SWIPE_CARD");
		filter.addAction("pos.hardware.CLOSE_SWIPE_CARD");
		mBroadcastManager.registerReceiver(receiver, filter);
		// The Read button is shown for the KoolReader, and the TB, MH and BaiFu readers start
		// reading again.
		if (kyReader != null) {
			tvRead.setVisibility(View.VISIBLE);
			SwipeMemberCardService.startHardware(mContext);
		}
		if (tbReader != null) {
			tbReader.startTBoxRFCardReader();
		}

		if (mhReader != null) {
			mhReader.operate(1, "");
		}

		if (bfReader != null) {
			bfReader.searchTargetBegin();
		}
	}

	private LocalBroadcastManager mBroadcastManager;
	private MyReceiver receiver = new MyReceiver();

	/**
	 * Static, so the last listener set applies to all instances and outlives the dialog; it is
	 * called with true after either payment succeeds.
	 */
	private static Valuelistener valuelistener;

	public static void setonValueChangeListener(
			Valuelistener cardChangeListener) {
		valuelistener = cardChangeListener;
	}

	public interface Valuelistener {
		public void cardChange(boolean value);
	}

	/**
	 * Needed points equal the amount divided by ExchangeScoreWorthAmount, rounded up, times
	 * ExchangeScoreForPaying. With 10 and 100: paying 25 gives 2.5 with remainder 5, so 3 units
	 * and 300 points; paying 20 divides evenly into 2 units, giving 200 points.
	 */
	public void refreshScore() {
		String scoreExchange = DbSQLite.GetSysParm(
				"ExchangeScoreWorthAmount", ""); // 积分兑换价值金额
		String scoreToCash = DbSQLite.GetSysParm("ExchangeScoreForPaying", ""); // 积分兑换金额
		double scoreExchange1 = ExtFunc.parseDouble(scoreExchange);
		double scoreCash1 = ExtFunc.parseDouble(scoreToCash);
		double curPay = finalPayAmt;
		double mod = curPay / scoreExchange1;
		double modResult;
		if (curPay % scoreExchange1 != 0) {
			modResult = 1 + Math.floor(mod);
		} else {
			modResult = mod;
		}

		// The product is truncated to an int before it is displayed.
		needScore = (int) (modResult * scoreCash1);
		tvPayScore.setText("" + needScore);
	}
}

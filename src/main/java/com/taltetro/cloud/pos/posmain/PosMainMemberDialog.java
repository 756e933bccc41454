/*
 * Drives a point-of-sale member dialog with two panes: a lookup pane that searches a member by
 * typed or card-read code, then shows, recharges, redeems points or attaches the member to the
 * sale, and a registration pane that saves a new member and can write the code to a card.
 * `initMembershipLabels` picks one card reader from the stored machine and reader settings.
 * Readers, `SheetOperationUtil` and the broadcast receiver all report back through
 * `memberQueryHandler` by message code. The recharge checks run off the UI thread and hand each
 * outcome to `hander`. The `member` and `memberInfo` fields, plus the `isConsume` flag, decide
 * where card numbers go and which member the buttons act on.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pax.api.MagException;
import com.pax.api.MagManager;
import com.taltetro.cloud.GCD;
import com.taltetro.cloud.mifare.BaiFuReader;
import com.taltetro.cloud.mifare.JieBaoReader;
import com.taltetro.cloud.mifare.KoolReader;
import com.taltetro.cloud.mifare.LdMagCardReader;
import com.taltetro.cloud.mifare.MHReader;
import com.taltetro.cloud.mifare.NFCReader;
import com.taltetro.cloud.mifare.SwipeMemberCardService;
import com.taltetro.cloud.mifare.TBReader;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.Member;
import com.taltetro.cloud.pos.db.MemberCategory;
import com.taltetro.cloud.pos.posmain.model.MemberInfo;
import com.taltetro.cloud.pos.print.SissTBox;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.DaleSharedPreferenceUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SheetOperationUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PosMainMemberDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

	private final static String TAG = PosMainMemberDialog.class.getSimpleName();
	LocalBroadcastManager mBroadcastManager;
	/**
	 * Receives swipe broadcasts from the local manager and forwards them as message 10 to
	 * memberQueryHandler.
	 */
	private MyReceiver receiver = new MyReceiver();

	private PopupWindow window;

	private SharedPreferences share;
	/**
	 * Selects the reader in initMembershipLabels; read from the "isPosin" preference, and "0" when
	 * it is absent.
	 */
	private String machineId;
	/**
	 * 布局管理，会员信息和会员注册
	 *
	 */

	private TextView tvCardNum;  //会员卡数量

	private TextView tvName; // 会员名称
	private TextView tvCode; // 会员编号
	private TextView tvBirth; // 会员生日
	private TextView tvType; // 会员类型
	private TextView tvValue; // 会员储值
	private TextView tvScore; // 会员积分
	private TextView tvPhone; // 会员电话

	private LinearLayout tvKy; // 酷营大键盘

	private Button btnRead; // 读卡
	private Button btnNRead; // 新会员进行读卡
	private Button btnRecharge; // 会员储值
	private Button btnChangeScore; // 兑换积分


	private TextView tvTitle; // 标题
	private TextView tvBack; // 返回

	private EditText etMemberSearchBox; // 输入框

	private LinearLayout ll_memberAdd; // 会员增加
	private TextView tvSearch; // 查询
	private ImageView ivDelete;

	private Button btnUse; // 使用

	private Button btnNewMember; // 登记会员

	/**
	 * 布局管理，会员信息和会员注册
	 *
	 */

	private LinearLayout mainLayout; // 第一层布局
	private LinearLayout llNew; // 注册页面

	private EditText etNNmame; // 新会员姓名
	private EditText etNType; // 新会员类型
	private TextView etNBirth; // 新会员生日
	private EditText etNCode; // 新会员卡号
	private EditText etNPhone; // 新会员电话
	private TextView theAddVipTitle;
	private Button btnNewCard; // 重新编辑卡号

	private Button btnGenCard; // 发卡
	private Button btnClearCard; // 删除卡
	private Button btnSave; // 保存
	/**
	 * True while the registration pane is visible; tvBack uses it to choose between returning to
	 * the lookup pane and dismissing the dialog.
	 */
	Boolean isNewing = false;
	/**
	 * Set before a save so that, when the save reply (message 1000) arrives, the code is also
	 * written to the card; the handler clears it after that one write.
	 */
	Boolean isGenerateCard = false;

	private RelativeLayout layout_top;  //顶部布局
	private Button bt_checkcard; // 查看卡包

	private Context mContext;
	private ApplicationExt mAppcts;
	/**
	 * Return value of the USB reader initialisation; 0 is treated as success, both for the beep
	 * and in readCardForKey.
	 */
	private long usbInitResult;

	private TBReader tbReader = null;  //tbox
	private KoolReader kyReader = null; //酷营
	/**
	 * Set by the recharge dialog's success callback; a non-empty value makes the next member-info
	 * reply print the receipt.
	 */
	private String paymentId = ""; //支付后端流水号

	private BaiFuReader bfReader = null; //佰富
	private JieBaoReader jieBaoReader;  //捷宝
	private NFCReader sumiNFCReader; //星商NFC
	private Tag nfcTag;  //NFC card
	private MHReader mhReader = null;//美华
	private LdMagCardReader ldMagCardReader;

	private int num = 0;
	/**
	 * Written by recharge() on a worker thread just before it posts message 1, which the hander
	 * shows as an alert, so the text must be set before the post.
	 */
	private String errorMsg = "";

	/**
	 * Filled once in onCreate and shared with the category picker; a picked index maps to a
	 * category's Name and Id.
	 */
	private ArrayList<MemberCategory> mCategories = new ArrayList<MemberCategory>();

	/**
	 * The member the buttons act on; Id 0 means none is chosen, and onMemberButtomClicked,
	 * showMemberCard and the recharge button all key off that value.
	 */
	private MemberInfo memberInfo;

	/**
	 * Tells the KOOL_READ branch where a card number goes: 2 sends it to the new-member code
	 * field, any other value fills the search box and runs a query.
	 */
	private int type = 1;

	/**
	 * Message codes for card-reader work; READ equals 256, the code that memberQueryHandler
	 * handles by filling a field from msg.obj.
	 */
	protected interface WhatTBoxRFCardReaderDo {
		int WRITE = 1;
		int GENERATE = 2;
		int RECYCLE = 3;
		int ERROR_MSG = 4;
		int WAIT = 5;
		int READ = 256;

	}

	private static final int KOOL_READ = 132;

	public interface onMemberConsumeListener {
		public void onConsume(DialogInterface dialog, MemberInfo memberInfo, Boolean openScreen);
	}

	private onMemberConsumeListener llistenner;

	/**
	 * The view set-up must come before showMember, which writes into those views. Categories load
	 * first because the picker wired up in initMembershipLabels reads mCategories; if the load
	 * fails, the list stays empty. The receiver is registered with mContext, which the
	 * constructors set before onCreate runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "oncreate");
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_member);

		try {
			DbSQLite.queryMemberCategories(mCategories);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initMembershipLabels();

		IntentFilter filter = new IntentFilter();
		filter.addAction("pos.hardware.SWIPE_CARD"); // 获得结果广播地址
		filter.addAction("pos.hardware.OPEN_SWIPE_CARD");
		filter.addAction("pos.hardware.CLOSE_SWIPE_CARD");
		mBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		mBroadcastManager.registerReceiver(receiver, filter);
		showMember();

	}

	/**
	 * Shows the member passed in from the caller; with MemberId 0 it only disables recharge and
	 * leaves the lookup pane empty. A member that is already attached switches btnUse to the
	 * cancel-consume label. The stored value goes through ExtFunc.round to two places and is shown
	 * as a double, so a whole amount such as 100 appears as "100.0".
	 */
	private void showMember() {
		btnRecharge.setEnabled(member.MemberId != 0);

		if(member.MemberId == 0) return;

		changeMember(member);
		btnUse.setText(mContext.getString(R.string.MemberDialogCancelConsume));
		etMemberSearchBox.setText(member.MemberCode);
		tvCode.setText(member.MemberCode);
		tvBirth.setText(member.Birthday);
		tvName.setText(member.MemberName);
		tvType.setText(member.CategoryName);
		tvType.setTag(member.MemberCategoryId);
		tvPhone.setText(member.phone);
		tvScore.setText(String.valueOf(member.remainScore));
		tvCardNum.setText(""+member.cardNum);
		double round = ExtFunc.round(ExtFunc.parseDouble(member.remainValue), 2);
		tvValue.setText("" + round);


	}

	/**
	 * Copies the account fields that drive the buttons into memberInfo, so Id, isSaving, Status
	 * and hasPwd come from the attached member. Name, phone and category are not copied;
	 * showMember writes those to the views straight from member.
	 */
	private void changeMember(Member member) {
		memberInfo.AccountScore = member.AccountScore;
		memberInfo.Birthday = member.Birthday;
		memberInfo.Code = member.MemberCode;
		memberInfo.hasPwd = member.hasPwd;
		memberInfo.Id = member.MemberId;
		memberInfo.isSaving = member.isSaving;
		memberInfo.Status = member.Status;
		memberInfo.RemainScore = member.remainScore;
		memberInfo.cardNum = member.cardNum;

	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		ExtFunc.d(TAG,
				String.format("height:%d", params.height));
	}

	/**
	 * Does nothing until a member is loaded (Id 0). When one is, it hands memberInfo to the
	 * caller's listener with openScreen true.
	 */
	public void onMemberButtomClicked(boolean isConsume) {
		if (memberInfo.Id == 0) {
			return;
		}
		if (llistenner != null) {
			llistenner.onConsume(this, memberInfo, true);
		}
	}

    /**
     * Field initialisers run before this body, so memberQueryHandler already exists when it is
     * given to SheetOperationUtil. The member argument must not be null, because showMember reads
     * it in onCreate.
     */
    public PosMainMemberDialog(PosMainActivity posmain, Member member, onMemberConsumeListener llistenner, int them, PosPaymentDialog paydialog) {
        super(posmain, them);
        this.llistenner = llistenner;
        mContext = posmain;
		this.posmain = posmain;
		this.paydialog = paydialog;
		this.member = member;
		mAppcts = (ApplicationExt) posmain.getApplicationContext();
		util = new SheetOperationUtil(posmain, memberQueryHandler);
		memberInfo = new MemberInfo();
    }

	private boolean mIsOnlyAddVip = false;
	/**
	 * Same set-up as the other constructor. mIsOnlyAddVip makes the dialog open straight on the
	 * registration pane, and a successful save then stays on that pane.
	 */
	public PosMainMemberDialog(PosMainActivity posmain, Member member, onMemberConsumeListener llistenner, int them, PosPaymentDialog paydialog, boolean onlyAddVip) {
		super(posmain, them);
		this.llistenner = llistenner;
		mContext = posmain;
		this.posmain = posmain;
		this.paydialog = paydialog;
		this.member = member;
		mAppcts = (ApplicationExt) posmain.getApplicationContext();
		util = new SheetOperationUtil(posmain, memberQueryHandler);
		memberInfo = new MemberInfo();
		mIsOnlyAddVip = onlyAddVip;
	}

	/*********************************************************************************************/
	/********************************* 会员信息，注册，充值, 查询 ********************************/
	/*********************************************************************************************/
	PosPaymentDialog paydialog;
	Member member;
	/**
	 * Binds every view, wires the listeners and picks a card reader. mIsOnlyAddVip is read here,
	 * after construction, so the constructor's value is the one used.
	 */
	private void initMembershipLabels() {
		tvCardNum = (TextView)this.findViewById(R.id.tvCardNum);
		bt_checkcard = (Button) this.findViewById(R.id.bt_checkcard);
		layout_top = (RelativeLayout) this.findViewById(R.id.layout_top);
		ll_memberAdd = (LinearLayout) this.findViewById(R.id.ll_memberAdd);


		tvName = (TextView) this.findViewById(R.id.tvName);
		tvCode = (TextView) this.findViewById(R.id.tvCode);
		tvBirth = (TextView) this.findViewById(R.id.tvBirth);
		tvType = (TextView) this.findViewById(R.id.tvType);
		tvValue = (TextView) this.findViewById(R.id.tvValue);
		tvScore = (TextView) this.findViewById(R.id.tvmScore);
		tvPhone = (TextView) this.findViewById(R.id.tvPhone);

		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvBack = (TextView) this.findViewById(R.id.tvBack);
		mainLayout = (LinearLayout) this.findViewById(R.id.ll);

		tvKy = (LinearLayout) this.findViewById(R.id.tvKy);
		llNew = (LinearLayout) this.findViewById(R.id.llNew);

		etMemberSearchBox = (EditText) this
				.findViewById(R.id.etMemberSearchBox);

		btnNewMember = (Button) this.findViewById(R.id.btnNewMember);
		btnGenCard = (Button) this.findViewById(R.id.btnGenCard);
		btnNRead = (Button) this.findViewById(R.id.btnNRead);
		btnRecharge = (Button) this.findViewById(R.id.btnRecharge);
		btnChangeScore = (Button) this.findViewById(R.id.btnChangeScore);
		tvSearch = (TextView) this.findViewById(R.id.tvSearch);
		btnUse = (Button) this.findViewById(R.id.btnUse);
		btnNewCard = (Button) this.findViewById(R.id.btnNewCard);
		btnClearCard = (Button) this.findViewById(R.id.btnClearCard);
		btnSave = (Button) this.findViewById(R.id.btnSave);
		btnRead = (Button) this.findViewById(R.id.btnRead);
		btnRead.setOnClickListener(this);
		btnNRead.setOnClickListener(this);
		btnChangeScore.setOnClickListener(this);

		etNNmame = (EditText) this.findViewById(R.id.etNName);
		etNType = (EditText) this.findViewById(R.id.etNType);
		etNBirth = (TextView) this.findViewById(R.id.etNBirth);
		etNCode = (EditText) this.findViewById(R.id.etNCode);
		etNPhone = (EditText) this.findViewById(R.id.etNPhone);
		theAddVipTitle = (TextView) this.findViewById(R.id.theAddVipTitle);

		if (mIsOnlyAddVip) {
			onNewMember();
		}


		// The tag holds the selected category Id; 0L means none is chosen, and onUpdateMemberInfo
		// refuses to save with that value.
		etNType.setTag(0L);
		etNType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ButtonUtil.isFastDoubleClick()){
					return;
				}
				((TextView) v).setError(null);
				new PosMainMemberCategoryDialog(mContext, 0,
						new PosMainMemberCategoryDialog.OnCategorySetListener() {

							@Override
							public void onCategorySet(int whichItem) {
								// Writes the name and the Id together, so the text and the tag
								// always describe the same category.
								synchronized (etNType) {
									etNType.setText(mCategories.get(whichItem).
											Name);
									etNType.setTag(mCategories.get(
											whichItem).
											Id);
								}
							}
						}, mCategories).show();
			}
		});
		etNBirth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonUtil.isFastDoubleClick()){
					return;
				}
				ExtFunc.pickDate(v);
			}
		});

		etMemberSearchBox
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// Only the keyboard's search action starts a query; any other action is
						// left to the default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							onQueryMemberInfo();
							return true;
						}
						return false;
					}
				});
		etMemberSearchBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String IsMemberKeyboardEnabled = DbSQLite.GetSysParm(
						"IsMemberKeyboardEnabled", "Y");
				if (IsMemberKeyboardEnabled.equalsIgnoreCase("N")) {
					Toast.makeText(
							mContext,
							"键盘输入已禁止，如需开启，请前往商户后台 零售管理-销售设置 开启",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		etMemberSearchBox.requestFocusFromTouch();
		// Posted so that it runs after the view is attached and has a window token; hiding the
		// keyboard earlier would have no window to act on.
		etMemberSearchBox.post(new Runnable() {
			@Override
			public void run() {
				HideInputMethod();
			}
		});
		SharedPreferences sp = mContext.getSharedPreferences("cloudPos", Context.MODE_PRIVATE);
		// Tenant and branch are copied into the application object because searchMicroMemberByCode
		// sends them with each request.
		mAppcts.TenantId = sp.getLong("LastLoginTenant", 0);
		String branchId = DbSQLite.GetSysParm("BranchId", "0");
		mAppcts.BranchId = Long.valueOf(branchId);

		tvBack.setOnClickListener(this);
		btnNewMember.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
		btnUse.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		btnNewCard.setOnClickListener(this);
		btnGenCard.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnClearCard.setOnClickListener(this);
		ll_memberAdd.setOnClickListener(this);
		bt_checkcard.setOnClickListener(this);
		theAddVipTitle.setOnClickListener(this);
		share = mContext.getSharedPreferences("isPosin", 0);
		machineId = share.getString("isPosin", "0");
		String spreadertype = DbSQLite.GetSysParm("spreadertype", "0");
		// With spreadertype "0", the reader class follows machineId; a value matching none of the
		// branches leaves every reader null, and the read buttons then do nothing. The NFC-based
		// readers do not read on their own: they only store the Tag that the activity's listener
		// delivers, and later operations use that Tag.
		if ("0".equals(spreadertype)) {

			if (machineId.equals("0")) {
				if (SissTBox.isTBox()) {
					tbReader = new TBReader(mContext,
							memberQueryHandler);
					SissTBox.openTBoxRFCardReader();
				}
			} else if (machineId.equals("4")) {
				kyReader = new KoolReader(mContext,
						memberQueryHandler);
			} else if (machineId.equals("10")) {
				bfReader = new BaiFuReader(mContext,
						memberQueryHandler);
			} else if ("7".equals(machineId)) {
				Log.i(TAG, "----------捷宝设备-------------");
				jieBaoReader = new JieBaoReader(mContext);
				String st = jieBaoReader.init();
				if (st.equals(1 + "")) { // 初始化成功
					posmain.nfcListener = new PosMainActivity.memberNFCListener() {

						@Override
						public void onReadData(Tag tag) {
							nfcTag = tag;
						}
					};
				}
			} else if (machineId.equals("5")) {
				mhReader = new MHReader(mContext, memberQueryHandler);
			} else if(machineId.equals("19")){
				ldMagCardReader = new LdMagCardReader(mContext,memberQueryHandler);
			}else if(machineId.equals("22")){
				sumiNFCReader = new NFCReader(mContext);
				String st = sumiNFCReader.init();
				if (st.equals(1 + "")) { // 初始化成功
					posmain.nfcListener = new PosMainActivity.memberNFCListener() {

						@Override
						public void onReadData(Tag tag) {
							nfcTag = tag;
						}
					};
				}
			}
		} else if ("1".equals(spreadertype)) {
			mhReader = new MHReader(mContext, memberQueryHandler);
			usbInitResult = mhReader.initUsbDevice();
			if (usbInitResult == 0) {
				mhReader.myReader.rf_beep(MHReader.fd, 20);
			}
		}
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etMemberSearchBox.setText("");
			}
		});
		String IsMemberKeyboardEnabled = DbSQLite.GetSysParm(
				"IsMemberKeyboardEnabled", "Y");
		// When the parameter is "N", typed input is blocked and codes can only come from card
		// reads; a tap on the box shows the toast set up above.
		if (IsMemberKeyboardEnabled.equalsIgnoreCase("N")) {
			etMemberSearchBox.setEnabled(false);
		}
		// Keeps the card count the same in the view and in both member objects when the card-pack
		// screen changes it.
		MemberCardActivity.setonCardChangeListener(new MemberCardActivity.CardChangeListener() {
			@Override
			public void cardChange(int num) {
				tvCardNum.setText(""+num);
				memberInfo.cardNum = num;
				member.cardNum = num;
			}
		});
		// Lets the card-pack screen attach the current member to the sale or close this dialog.
		MemberCardActivity.setonCardConsumeListener(new MemberCardActivity.CardConsumeListener() {
			@Override
			public void cardConsume() {
				onMemberButtomClicked(isConsume);
			}

			@Override
			public void dismissDialog() {
				dismiss();
			}
		});
	}

	private boolean isConsume = true;
	private PosMainActivity posmain;
	/**
	 * Always returns true, so the key is consumed even when it is ignored. A fast repeat press
	 * does nothing, and an empty string only hides the keyboard.
	 */
	public boolean goToSearchOfKey(String toString) {
		if(ButtonUtil.isFastDoubleClick2()){
			return true;
		}
		if(toString.length()==0){
			HideInputMethod();
			return true;
		}
		searchMicroMemberByCode(toString);
		return true;
	}

	/**
	 * Runs on a worker thread. It posts the code with the tenant and branch to the server, and
	 * when the reply's Code is 0 it looks up the returned codeNo through util, whose reply goes to
	 * memberQueryHandler. A null reply or any exception ends the thread quietly.
	 */
	private void searchMicroMemberByCode(final String searchStr) {

		ProgressBarUtil.showBar(mContext,R.string.PosAddSaleDialog_query);
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = HttpHelper.getPostJson();
					json.put("QRcode", searchStr);
					json.put("TenantId", mAppcts.TenantId);
					json.put("BranchId", mAppcts.BranchId);

					JSONObject jo = HttpHelper.RequestWithReturn(
							mContext,
							"microMember/ClientMicroMember/GetMemberCode",
							json,
							myMessageHandler, "https://member.cloud-pos.example/");
					if (jo == null)
						return;
					int stateCode = jo.getInt("Code");
					if (stateCode == 0) {
						String codeNo = jo.getString("codeNo");
						util.getMemberInfo(codeNo, "client/clientmember/memberget", memberInfo);
						// Message 1000 carries the server's message text to myMessageHandler.
						Message msg = new Message();
						msg.what = 1000;
						msg.obj = jo.getString("Message");
						myMessageHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 隐藏系统键盘
	 */
	private void HideInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etMemberSearchBox.getWindowToken(),
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取密码
	 *
	 * @return
	 */
	private String getPassword() {
		CloudUtil util = new CloudUtil(mContext);
		String rawPassword = util.GetUserData("RFRWPASS");
		return rawPassword;
	}


	/**
	 * 新会员登记，无权限时先授权
	 */
	private synchronized void onMemberRegister() {
		if(!ExtFunc.checkGrant(mAppcts.PosGrant,
				PosEnumOperatorGrant.MemberRegister.getValue())) {
			ExtFunc.grantOperation(mContext,R.string.grant_title_002, PosEnumOperatorGrant.MemberRegister, new
					DialogPosGrantCheck.OnSureListener() {
				@Override
				public void onSure() {
					onNewMember();
				}
			});
			return;
		}else {
			onNewMember();
		}
	}

	/**
	 * Only swaps the panes and the back label; the form fields keep whatever they held before.
	 */
	private void onNewMember() {
		isNewing = true;
		mainLayout.setVisibility(View.GONE);
		llNew.setVisibility(View.VISIBLE);
		tvBack.setText("会员信息");
	}

	/**
	 * 
	 * @param state
	 *            request state
	 * @param recordNo
	 *            server return record no
	 */
	private void onMemberUpdateResponse(final long state, String recordNo) {

		if (mIsOnlyAddVip) {
			GCD.dispatch_async_in_main_thread(() ->
					ShowAlertMessage.showAlertDialogTwoBtn(getContext(), "新增会员成功", 0, (dialog, which) -> {
						etNCode.setText("");
						etNNmame.setText("");
						etNPhone.setText("");
						etNType.setText("");
						etNBirth.setText("");
					}, "继续", (dialog, which) -> dismiss(), "返回", false)
			);
		} else {
			mainLayout.setVisibility(View.VISIBLE);
			llNew.setVisibility(View.GONE);
			etMemberSearchBox.setText(etNCode.getText().toString());
			onQueryMemberInfo();
			isConsume = true;
			tvBack.setText("主界面");
			btnRecharge.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		onClickPerform(v);
	}
	private void onClickPerform(View v) {
		switch (v.getId()) {
			case R.id.bt_checkcard://查看卡包
				showMemberCard();
				break;
			// The search box is cleared first because the case 256 handler only fills it, and
			// queries, when it is empty.
			case R.id.btnRead:// 会员查询界面的读卡
				etMemberSearchBox.setText("");
				if (kyReader != null) {
					type = 1;
					kyReader.search();

				} else if (tbReader != null) {
					tbReader.readCard();
				} else if (jieBaoReader != null) {
					// 读卡
					boolean isVerfyCard = jiebaoReadCard();
					if(!isVerfyCard){
						Log.e(TAG, "jieBaoReader not null-----------------isVerfyCard="+  isVerfyCard);
						return;
					}

					byte[] bt = jieBaoReader.readCardNumber();
					if(bt==null || bt.length==0){
						Toast.makeText(mContext, "卡号为空,请选择新增会员",   Toast.LENGTH_SHORT).show();
						return;//不走下面
					}

					// The raw bytes are decoded with the platform's default charset and trimmed,
					// so a number padded with blanks becomes empty and is rejected.
					String cardNumer = new String(bt, 0, bt.length).trim();
					Log.i(TAG, "--------------str="+ cardNumer +"------");

					if(TextUtils.isEmpty(cardNumer)){
						Toast.makeText(mContext, "卡号为空,请选择新增会员",   Toast.LENGTH_SHORT).show();
						return ;
					}
					if (!TextUtils.isEmpty(cardNumer)) {
						etMemberSearchBox.setText(cardNumer);
					}
					onQueryMemberInfo();// 获取会员信息

				} else if (sumiNFCReader != null) {

					boolean isConnect = nfcConneted();
					if(!isConnect){
						Log.e(TAG, "sumiNFCReader not null-----------------isConnect="+  isConnect);
						return;
					}
					String cardNumber = sumiNFCReader.readCardNumber();
					if (!TextUtils.isEmpty(cardNumber)) {
						etMemberSearchBox.setText(cardNumber);
					}
					onQueryMemberInfo();// 获取会员信息

				} else if (mhReader != null) {
					mhReader.operate(1, "");
				} else if(ldMagCardReader!=null){
					ldMagCardReader.searchCard();

				}
				break;
			// Same readers as btnRead, but each number goes to the new-member code field. For
			// kyReader and the stream-based readers, the result arrives later through
			// memberQueryHandler, and type 2 or isConsume false routes it there.
			case R.id.btnNRead: { // 新会员读卡
				if (kyReader != null) {
					type = 2;
					kyReader.search();
				} else if (tbReader != null) {
					tbReader.readCard();
				} else if(sumiNFCReader!=null){

					boolean isConnect = nfcConneted();
					if(!isConnect){
						Log.e(TAG, "sumiNFCReader not null----isConnect="+  isConnect);
						return;
					}
					String cardNumeber  = sumiNFCReader.readCardNumber();
					if (!TextUtils.isEmpty(cardNumeber)) {
						etNCode.setText(cardNumeber);
					}
				} else if (jieBaoReader != null) {

					boolean isVerfyCard = jiebaoReadCard();
					if(!isVerfyCard){
						Log.e(TAG, "jieBaoReader not null----isVerfyCard="+  isVerfyCard);
						return;
					}
					byte[] bt = jieBaoReader.readCardNumber();
					if(bt==null || bt.length==0){
						Toast.makeText(mContext, "卡号为空",   Toast.LENGTH_SHORT).show();
						return;//不走下面
					}

					String cardNumer = new String(bt, 0, bt.length).trim();

					Log.i(TAG, "--------------str="+ cardNumer +"------");
					if(TextUtils.isEmpty(cardNumer)){
						Toast.makeText(mContext, "卡号为空,请选择新增会员",   Toast.LENGTH_SHORT).show();
						return;
					}

					if (!TextUtils.isEmpty(cardNumer)) {
						etNCode.setText(cardNumer);
					}

				}else if (mhReader != null) {
					mhReader.operate(1, "");
				}
				else if(ldMagCardReader!=null){
					ldMagCardReader.searchCard();

				}
				break;
			}
			case R.id.btnMemberSearch:  //查询会员
				onQueryMemberInfo();
				break;

			case R.id.btnChangeScore: // 会员积分兑换
				changeScore();
				break;
			case R.id.btnGenCard: // 发卡
				// The card is written with the code of the member shown in the lookup pane.
				// mhReader gets the code directly through operate(2, …); the other readers go
				// through generateCard.
				String cardNo = tvCode.getText().toString().trim();
				if (TextUtils.isEmpty(cardNo)) {
					ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.membernonull), 1);
					return;
				}else{
					if(mhReader !=null){
						mhReader.operate(2, cardNo);
						return;
					}else{
						isGenerateCard = true;
						generateCard(cardNo);
					}
				}
				break;
			case R.id.btnClearCard: // 清除卡
				// Every reader that is present is asked to recycle the card. A failed connection
				// on either NFC-based reader returns early, so mhReader is not reached in that
				// case.
				if (tbReader != null) {
					tbReader.recycleCard();
				}
				if (kyReader != null) {
					kyReader.recyle();
				}
				if(jieBaoReader!=null){
					boolean isConnect = jiebaoReadCard();
					if(!isConnect){
						return;//不走下面
					}
					jieBaoReader.recyle();
				}
				if(sumiNFCReader!=null){
					boolean isConnect = nfcConneted();
					if(!isConnect){
						return;
					}
					sumiNFCReader.recyle();
				}
				if (mhReader != null) {
					mhReader.operate(3, "");
				}
				break;
			// Setting isGenerateCard before the save means the reply to that save also writes
			// etNCode's code to the card.
			case R.id.btnNewCard: // 登记卡
				isGenerateCard = true;
				ShowAlertMessage.showAlertDialogTwoBtn(mContext,  mContext.getString(R.string.msavefirst),
						1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								onUpdateMemberInfo();
							}
						}, mContext.getString(R.string.OK), null, mContext.getString(R.string.CANCEL), false);

				break;
			case R.id.btnNewMember:

				isConsume = false;
				onMemberRegister(); // 会员注册
				break;
			case R.id.btnRecharge: // 会员充值
				if (ButtonUtil.isFastDoubleClick()) {
					return;
				}
				// recharge() checks the database and the member state away from the UI thread and
				// posts its result to hander, which dismisses this progress bar.
				ProgressBarUtil.showBar(mContext, "请稍等...");
				new Thread() {
					@Override
					public void run() {
						super.run();
						recharge();
					}
				}.start();
				break;
			case R.id.btnSave: // 会员信息保存
				onUpdateMemberInfo();
				break;
			case R.id.btnUse:
				// The branch is chosen by comparing the button's text with literal strings.
				// Cancel-consume detaches the member: it clears the fields, rolls back the stored
				// payment flow and refreshes the sale display, and any failure is shown in an
				// alert.
				if (btnUse.getText().toString().trim().equalsIgnoreCase("消费")) {
					onMemberButtomClicked(isConsume);
				}else if(btnUse.getText().toString().trim().equalsIgnoreCase("取消消费")){
					clearData();
					btnUse.setText(mContext
							.getString(R.string.MemberDialogConfirmConsume));
					if(posmain!=null && posmain.dlgPayment !=null && posmain.dlgPayment.isShowing()){
						posmain.dlgPayment.refreshChange();
					}
					try {
						DbSQLite.cancelPayFlow();//将数据库流水回滚
						posmain.mListPayFlow.clear();
						posmain.refreshBillSaleFlowDisplay();
					} catch (Exception e) {
						e.printStackTrace();
						ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
						return;
					}
				}
				break;
			case R.id.ll_memberAdd:
				showMemberAndScore();  //显示新增和积分兑换

				break;
			case R.id.theAddVipTitle: // 回到界面
				if(ButtonUtil.isFastDoubleClick()){
					return;
				}
				if (mIsOnlyAddVip) {
					dismiss();
				} else {
					mainLayout.setVisibility(View.VISIBLE);
					llNew.setVisibility(View.GONE);
					tvBack.setText("主界面");
					isNewing = false;
					isConsume = true;
				}
				break;
			case R.id.tvBack: // 回到界面
				if (ButtonUtil.isFastDoubleClick()) {
					return;
				}
				// On the registration pane this returns to lookup and restores isConsume, so card
				// reads feed the search box again; on the lookup pane it closes the dialog.
				if (isNewing) {
					mainLayout.setVisibility(View.VISIBLE);
					llNew.setVisibility(View.GONE);
					tvBack.setText("主界面");
					isNewing = false;
					isConsume = true;
				} else {
					dismiss();
				}
				break;
			case R.id.tvSearch: //点击查询唯一按钮
				onQueryMemberInfo();  //按钮查询
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the card pack for the loaded member and passes btnUse's current label along with it;
	 * with no member loaded, it only asks the operator to pick one.
	 */
	private void showMemberCard() {
		if(memberInfo.Id !=0) {
			MemberCardActivity dialog = new MemberCardActivity(mContext, posmain, R.style.MyTransparent, memberInfo.Code, memberInfo.Id + "", btnUse.getText().toString().trim());
			dialog.show();
		} else
			ShowAlertMessage.showAlertDialogUIMain("请先选择会员!", (Activity) mContext, 0);
	}

	/**
	 * The popup is built on first use, sized to ll_memberAdd's width and three times layout_top's
	 * height. Later calls toggle it between shown and hidden. Its two rows start registration or
	 * point redemption, and each closes the popup first.
	 */
	private void showMemberAndScore() {
		//加载布局
		View view = View.inflate(mContext, R.layout.layout_member_window,
				null);
		LinearLayout window_member = (LinearLayout) view.findViewById(R.id.tv_window_member);
		LinearLayout window_score = (LinearLayout) view.findViewById(R.id.tv_window_score);
		//初始化窗口
		if (window == null) {
			window = new PopupWindow(view,
					ll_memberAdd.getWidth(), layout_top.getHeight() * 3);
			//设置点击外部可以销毁
			window.setOutsideTouchable(true);
			//设置点击空白处销毁
			window.setBackgroundDrawable(new ColorDrawable(0));
			//显示窗口
			window.showAsDropDown(ll_memberAdd);
		} else {
			if (window.isShowing()) {
				window.dismiss();
			} else {
				window.setOutsideTouchable(true);
				window.setBackgroundDrawable(new ColorDrawable(0));
				window.showAsDropDown(ll_memberAdd);
			}
		}

		window_member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(window.isShowing()) window.dismiss();
				isConsume = false;
				onMemberRegister(); // 会员注册
			}
		});

		window_score.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(window.isShowing()) window.dismiss();
				changeScore();
			}
		});
	}

	/**
	 * Needs a Tag delivered by the NFC listener. It returns false, with a toast, when no card has
	 * been seen or the connection fails, and otherwise returns the result of verifying the card
	 * with the stored password.
	 */
	private boolean jiebaoReadCard() {
		if(nfcTag==null) {
			Toast.makeText(mContext, "请先放卡",  Toast.LENGTH_SHORT).show();
			return false;
		}
		String rawPassword = getPassword();//获取密码
		//连接卡
		boolean isConnect = jieBaoReader.connectedCard(nfcTag);
		if(!isConnect){
			Toast.makeText(mContext, "请勿移动卡",  Toast.LENGTH_SHORT).show();
			return false;
		}
		//验证卡
		return jieBaoReader.isVerfyCard(rawPassword);
	}
	/**
	 * Like jiebaoReadCard but with no password check; true only when a Tag is present and the
	 * connection succeeds.
	 */
	private boolean nfcConneted() {
		if (nfcTag == null) {
			Toast.makeText(mContext, "请先放卡", Toast.LENGTH_SHORT).show();
			return false;
		}
		boolean isConnect = sumiNFCReader.connectedCard(nfcTag);
		if (!isConnect) {
			Toast.makeText(mContext, "请勿移动卡", Toast.LENGTH_SHORT).show();
			return false;
		}
		return isConnect;
	}

	/**
	 * 会员积分兑换
	 */
	private void changeScore() {
		String memberId  = "";
		int reaminScore = 0;
		if(memberInfo != null) {
			memberId = "" + memberInfo.Id;
			reaminScore = memberInfo.RemainScore;
		} else {
			if(member.MemberId != 0) {
				memberId = ""+member.MemberId;
				reaminScore = member.remainScore;
			}
		}
		if (!TextUtils
				.isEmpty(memberId) && !memberId.equals("0")) {
			ChanScoreDialog dialog = new ChanScoreDialog(mContext, memberId, reaminScore);
			dialog.listenner = new ChanScoreDialog.changeSuccessListenner() {
				@Override
				public void change() {
					etMemberSearchBox.setText(tvCode.getText().toString());
					onQueryMemberInfo();
				}
			};
			dialog.show();
		}
	}

	/**
	 * Writes cardID through every reader that is present; an empty id only raises an alert.
	 * kyReader and jieBaoReader refuse to write when password verification fails, and the NFC
	 * reader needs a connected Tag.
	 */
	private void generateCard(String cardID) {
		if (TextUtils.isEmpty(cardID)) {
			ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.membernonull), 1);
			return;
		}
		if (tbReader != null) {
			tbReader.generateCard(cardID);
		}

		if (kyReader != null) {
			boolean isOk = kyReader.verifyCard();
			if(!isOk) {
				ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.pwdWrong), 0);
				return;
			}
			kyReader.writeMifare(cardID);
		}

		if(jieBaoReader!=null){
			//读取

			boolean isConnect = jiebaoReadCard();
			if(!isConnect) {
				return;
			}

			//连接卡
			isConnect = jieBaoReader.connectedCard(nfcTag);
			if(!isConnect){
				return;
			}

			String rawPassword = getPassword();
			//验证卡
			boolean isVerfyCard = jieBaoReader.isVerfyCard(rawPassword);
			if(!isVerfyCard){
				ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.pwdWrong), 0);
				return ;
			}

			//写卡
			jieBaoReader.generateCard(cardID);
		}

		if(sumiNFCReader!=null){
			boolean isConnect = nfcConneted();
			if(!isConnect){
				Log.e(TAG, "sumiNFCReader not null----isConnect="+  isConnect);
				return;
			}
			sumiNFCReader.generateCard(cardID);

		}
	}

	/**
	 * The fresh MemberInfo has Id 0, so the consume, card-pack and recharge paths treat the dialog
	 * as having no member. The "vipName" parameter is emptied, and the bill's member is cleared
	 * only when one is attached.
	 */
	private void clearData() {
		memberInfo = new MemberInfo();
		tvBirth.setText("");
		tvCode.setText("");
		tvName.setText("");
		tvPhone.setText("");
		tvType.setText("");
		tvScore.setText("");
		tvValue.setText("");
		tvCardNum.setText("");

		etMemberSearchBox.setText("");

		try {
			DbSQLite.SetSysParm("vipName", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(posmain.mBillInfo.MemberInfo.MemberId !=0 ) {
			posmain.clearMemberData(paydialog, 1);
		}
	}

	/**
	 *
	 *   首先检查储值功能是否可用，并判断此会员储值功能是打开的，权限判定
	 *   当所有条件全部通过时，进行密码判定
	 */
	private void recharge() {

		String isSavingOpen = DbSQLite.GetSysParm("IsMemberSavingOpen", "N");
		if(isSavingOpen.equals("N")) {
			Message msg = hander.obtainMessage();
			msg.what = 5;
			hander.sendMessage(msg);
			return;
		}

		if(mAppcts.isRecharge.equals("N")) {
			Message msg = hander.obtainMessage();
			msg.what = 6;
			hander.sendMessage(msg);
			return;
		}

		if (tvCode.getText().toString() == null
				|| tvCode.getText().toString().equals("")) {
			errorMsg = mContext.getResources().getString(R.string.searchmemberfirst);
			Message msg = hander.obtainMessage();
			msg.what = 1;
			hander.sendMessage(msg);
			return;
		}
		if (memberInfo.isSaving.equals("N")) {
			errorMsg = mContext.getResources().getString(
					R.string.membernocharge);
			Message msg = hander.obtainMessage();
			msg.what = 1;
			hander.sendMessage(msg);
			return;
		}
		if (!memberInfo.Status.equals("0")) {
			errorMsg = mContext.getResources().getString(
					R.string.memberisstop);
			Message msg = hander.obtainMessage();
			msg.what = 1;
			hander.sendMessage(msg);
			return;
		}

		if(!ExtFunc.checkGrant(mAppcts.PosGrant,
				PosEnumOperatorGrant.recharge.getValue())) {
			Message msg = hander.obtainMessage();
			msg.what = 2;
			hander.sendMessage(msg);
			return;
		}
		this.checkPwd();
	}
	/**
	 * 密码判定
	 **/
	private void checkPwd() {
		Boolean hasPaw = false;
		if(memberInfo != null) {
			hasPaw = memberInfo.hasPwd;
		}
		if (!hasPaw) {
			Message msg = hander.obtainMessage();
			msg.what = 3;
			hander.sendMessage(msg);
		} else {
			Message msg = hander.obtainMessage();
			msg.what = 4;
			hander.sendMessage(msg);
		}
	}

	private RechargeDialog dialog;
	/**
	 * Kept in a field so that, once the success callback's query returns, the message-handler code
	 * 1410211739 can print through this same dialog and then drop it.
	 */
	public void showPayDialog() {
		dialog = new RechargeDialog(posmain, memberInfo.Id, R.style.MyTransparent, mContext.getString(R.string.memberinfo));
		dialog.listenner = new RechargeDialog.RechargeSuccessListenner() {
			@Override
			public void success(String paymentId) {
				PosMainMemberDialog.this.paymentId = paymentId;
				onQueryMemberInfo();
			}
		};
		Window window = dialog.getWindow();
		WindowManager.LayoutParams attr = window.getAttributes();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setAttributes(attr);
		dialog.show();
		dialog.initView();
	}

	/**
	 * 查询会员
	 */

	private void onQueryMemberInfo() {
		String code = etMemberSearchBox.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			etMemberSearchBox.setError(
					mContext.getResources().getString(
							R.string.ThisFieldInvilid));
			return;
		} else {
			etMemberSearchBox.setError(null);
			ProgressBarUtil.showBar(mContext,
					R.string.ProgressMessageWait);
			util.getMemberInfo(code, "client/clientmember/memberget", memberInfo);
		}
	}

	/* 更新会员信息 */

	private void onUpdateMemberInfo() {
		MemberInfo memberInfo = new MemberInfo();
		boolean isOk = false;
		memberInfo.Code = etNCode.getText().toString().trim();

		memberInfo.Birthday = etNBirth.getText().toString().trim();
		memberInfo.Name = etNNmame.getText().toString().trim();
		memberInfo.Phone = etNPhone.getText().toString().trim();
		memberInfo.category.Name = etNType.getText().toString().trim();
		memberInfo.category.Id = (Long) etNType.getTag();
		isOk = true;
		if (TextUtils.isEmpty(memberInfo.Code)) {
			etNCode.requestFocus();
			etNCode.setError(mContext.getText(R.string.ThisFieldInvilid));
			isOk = false;
		} else if (memberInfo.category.Id == 0) {
			etNType.setFocusable(true);
			etNType.setFocusableInTouchMode(true);
			etNType.requestFocus();
			etNType.setError(mContext.getText(R.string.ThisFieldInvilid));
			isOk = false;
		} else if (!TextUtils.isEmpty(memberInfo.Phone)
				&& !Pattern.matches(
				"^(13[0-9]|15[0-9]|18[0-9]|14[0-9]|17[0-9])\\d{8}$",
				memberInfo.Phone)) {
			etNPhone.setFocusable(true);
			etNPhone.setFocusableInTouchMode(true);
			etNPhone.requestFocus();
			etNPhone
					.setError(mContext
							.getText(R.string.MemberDialogOnsureMessageRegisterUnvalidPhone));
			isOk = false;
		}

		if (isOk) {
			ProgressBarUtil.showBar(mContext,
					R.string.ProgressMessageWait);
			util.updateMemberInfo("client/clientmember/memberupdate", memberInfo);
		}
	}
	@Override
	public void onCancel(DialogInterface dialogInterface) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("读卡", "onstart");

		// Starts card detection each time the dialog becomes visible, so it pairs with onStop,
		// which stops it.
		startFindCard();
	}

	// 以下是读卡器控制
	public void startFindCard() {
		// The "cardtpye" preference defaults to "M1", which starts the RF readers. The other named
		// type opens the IC reader through tbReader, and only if SissTBox reports it opened.
		DaleSharedPreferenceUtil util = new DaleSharedPreferenceUtil(
				mContext);
		if ("M1".equals(util.getShare().getString("cardtpye",
				"M1"))) {
			if (tbReader != null) {
				tbReader.startTBoxRFCardReader();
			}
			if (mhReader != null) {
				mhReader.operate(1, "");
			}
		} else if ("磁条卡".equals(util.getShare().getString(
				"cardtpye", "M1")) && SissTBox.openTBoxCICardReader()) {
			tbReader.startTBoxICCardReader();
		}

		if (bfReader != null) {
			bfReader.searchTargetBegin();
		} else if (kyReader != null) {
			tvKy.setVisibility(View.VISIBLE);
			btnRead.setVisibility(View.VISIBLE);
			SwipeMemberCardService.startHardware(mContext);
		}
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		super.setOnDismissListener(listener);
		if (tbReader != null) {
			tbReader.stop();
		}

	}

	/**
	 * Releases each reader that was created. The receiver is unregistered and the swipe hardware
	 * stopped only together with kyReader. The two NFC-based readers are closed only after a Tag
	 * has been seen.
	 */
	@Override
	protected void onStop() {
		Log.e("读卡", "onstop");
		if (tbReader != null) {
			tbReader.stop();
		}
		if (kyReader != null) {
			kyReader.close();
			mBroadcastManager.unregisterReceiver(receiver);
			SwipeMemberCardService.stopHardware(mContext);
		}
		if(jieBaoReader!=null){
			if(nfcTag == null){
				return;
			}
			jieBaoReader.close();
		}
		if(sumiNFCReader !=null){
			if(nfcTag == null){
				return;
			}
			sumiNFCReader.close();
		}

		if (bfReader != null) {
			bfReader.stop();
			try {
				MagManager.getInstance().finalize();
			} catch (MagException e1) {
				e1.printStackTrace();
			}
		}
		if (mhReader != null) {
			mhReader.stop();
		}
		super.onStop();
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
			// Only the swipe-result action produces a message; the open and close actions are
			// registered but ignored here.
			if (intent.getAction().equals("pos.hardware.SWIPE_CARD")) {
				msg.what = 10;
				msg.obj = SwipeMemberCardService.getReceiverData(intent);
				System.err.println("getReceiverData" + SwipeMemberCardService.getReceiverData(intent));
				memberQueryHandler.sendMessage(msg);
			}
		}
	}

	/*** 读卡器及会员接口带回的数据进行处理 */
	private final Handler memberQueryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressBarUtil.dismissBar(mContext);
			switch (msg.what) {
				case 1:
					showCardMsg(msg);
					break;
				case 2:
					if (tbReader != null) {
						tbReader.isClose = true;
					}
					ShowAlertMessage.ShowAlertDialog(mContext,
							msg.obj.toString(), 1);
					break;

				case 3:
					if (tbReader != null) {
						tbReader.isClose = true;
					}
					ShowAlertMessage.ShowAlertDialog(mContext,
							msg.obj.toString(), 1);
					break;
				case 4:
					showCardMsg(msg);
					break;
				case 10: // 刷卡广播
					// A swipe only triggers a query while in consume mode; during registration the
					// number just fills the new-member code field.
					if (!TextUtils.isEmpty((String) msg.obj)) {
						if (isConsume) {
							showCardMsg(msg.obj.toString());
							onQueryMemberInfo();
						} else {
							etNCode.setText(msg.obj.toString());
						}
					}
					break;
				case KOOL_READ: // 酷营会员卡
					if (kyReader != null) {
						// arg1 of 2 is ignored. A card event counts only when nEventID is 0 and
						// the data is non-empty, and the card must pass verification before its
						// Mifare data is read.
						if (msg.arg1 == 2) {
							return;
						}
						Bundle b = msg.getData();
						int nEventID = b.getInt("nEventID");
						int nEventDataLength = b.getInt("nEventDataLength");

						if (nEventID == 0 && nEventDataLength > 0) {
							boolean isOk = kyReader.verifyCard();
							if (!isOk) {
								ShowAlertMessage.ShowAlertDialog(mContext,
										mContext.getString(R.string.pwdWrong),
										0);
								return;
							}

							String cardID = kyReader.readMifare();
							if (!TextUtils.isEmpty(cardID)) {
								Toast.makeText(mContext, "找到卡号：" + cardID, Toast.LENGTH_SHORT)
										.show();
								if (type == 2) {
									etNCode.setText(cardID);
									etNCode.setText(cardID);
								} else {
									showCardMsg(cardID);
									onQueryMemberInfo();
								}
							}
						}
					}

					break;
				case 111:
					// A null payload means the reader could not read the card, so the operator is
					// alerted and nothing is queried.
					if (msg.obj == null) {
						ShowAlertMessage.ShowAlertDialog(mContext, "暂不支持此卡",
								1);
						return;
					}

					Toast.makeText(mContext, "找到卡号" + msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
					if (!TextUtils.isEmpty(msg.obj.toString())) {
						showCardMsg(msg.obj.toString());
						onQueryMemberInfo();
					}
					break;
				case 256:
					// In consume mode, the number is accepted only into an empty search box, which
					// keeps an earlier entry from being overwritten.
					if (Boolean.valueOf(TextUtils.isEmpty(etMemberSearchBox.getText().toString())) && isConsume) {
						showCardMsg(msg);

						onQueryMemberInfo();
					}
					if(!isConsume){
						etNCode.setText(msg.obj.toString());
					}

					break;
				case 1410211739:
					// 收到数据，更新会员信息
					showMemberInfo();
					// A non-empty paymentId marks this reply as the refresh after a recharge. The
					// receipt is printed once through the saved dialog, and if the recharged
					// member is the one on the bill, the listener is told with openScreen false.
					if (!TextUtils.isEmpty(paymentId)) {
						if (dialog == null)
							return;
						if (memberInfo == null) return;
						dialog.checkPrinterAndPrint(memberInfo);
						dialog = null;
						//此处进行使用
						if(posmain.mBillInfo.MemberInfo != null && posmain.mBillInfo.MemberInfo.MemberId == memberInfo.Id) {
							if (llistenner != null) {
								llistenner.onConsume(PosMainMemberDialog.this, memberInfo, false);
								return;
							}
						}
					}
					break;
				case 1000:
					// This is the reply to a save. When the save came from btnNewCard, the code is
					// written to the card before the panes change.
					if (isGenerateCard) {
						generateCard(etNCode.getText().toString().trim());
						isGenerateCard = false;
					}
					onMemberUpdateResponse(msg.arg1, (String) msg.obj);
					break;
				case 1001:
				case 1002:
					ShowAlertMessage.ShowAlertDialog(mContext,
							msg.obj.toString(), 3);
					break;


				default:
					break;
			}
		};
	};

	/**
	 * Fills whichever field isConsume points at, and selects all of it so the next read or typed
	 * entry replaces it.
	 */
	private void showCardMsg(Message msg) {
		if (isConsume) {// 如果是消费，用这个的
			etMemberSearchBox.setText(msg.obj.toString());
			etMemberSearchBox.setSelection(0,etMemberSearchBox.length());
		} else {
			etNCode.setText(msg.obj.toString());
			etNCode.setSelection(0,etNCode.length());
		}
	}

	/**
	 * Always targets the search box, whatever isConsume says; callers use it only on the consume
	 * path.
	 */
	private void showCardMsg(String cardID) {
		etMemberSearchBox.setText(cardID);
		etMemberSearchBox.setSelection(0,etMemberSearchBox.length());
	}

	/**
	 * Stops the readers that poll in the background before the window goes away.
	 */
	@Override
	public void dismiss() {
		if (ldMagCardReader != null) {
			ldMagCardReader.stopSearch();
		}
		if (tbReader != null) {
			tbReader.stop();
		}
		super.dismiss();
	}

	/**
	 * Reads only when the USB reader initialised with 0; otherwise the key does nothing.
	 */
	public void readCardForKey() {
		if (mhReader != null) {
			if (usbInitResult == 0) {
				mhReader.operate(1, "");
			}
		}
	}

	/** 显示会员信息 */
	private void showMemberInfo() {
		memberInfo.backId = memberInfo.Id;

		etMemberSearchBox.setText(memberInfo.Code);
		tvCode.setText(memberInfo.Code);
		tvBirth.setText(memberInfo.Birthday);
		tvName.setText(memberInfo.Name);
		tvType.setText(memberInfo.category.Name);
		tvType.setTag(memberInfo.category.Id);
		tvPhone.setText(memberInfo.Phone);
		tvCardNum.setText(""+memberInfo.cardNum);
		tvScore.setText(String.valueOf(memberInfo.RemainScore));
		double round = ExtFunc.round(ExtFunc.parseDouble(memberInfo.RemainAmt), 2);
		tvValue.setText("" + round);
		btnRecharge.setEnabled(memberInfo.Id != 0);
	}

	/*** Msg Handler **/
	private Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressBarUtil.dismissBar();
			switch (msg.what) {
				case 1002:
					ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString(), 3);
					break;

				case 1001:
					String strInfo = msg.obj.toString();
					ShowAlertMessage.ShowAlertDialog(mContext, strInfo,  3);
					break;
				default:
					break;
			}
		}

	};
	private SheetOperationUtil util;

	/**
	 * Runs recharge() outcomes on the UI thread. Code 1 shows errorMsg, 2 asks for a grant and
	 * then rechecks the password, 3 offers to set a password or continue, 4 opens the recharge
	 * dialog, and 5 and 6 report that recharge is switched off.
	 */
	Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressBarUtil.dismissBar(mContext);
			switch (msg.what) {
				case 1:
					ShowAlertMessage.ShowAlertDialog(mContext, errorMsg, 1);
					break;
				case 2:
					ExtFunc.grantOperation(mContext, R.string.grant_title_013, PosEnumOperatorGrant.recharge,
							new DialogPosGrantCheck.OnSureListener() {

								@Override
								public void onSure() {
									checkPwd();
								}
							});
					break;
				case 3:
					ShowAlertMessage.showAlertDialogTwoBtn(mContext,  mContext.getString(R.string.nopwd),
							0, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									new ChangePasswordDialog(mContext, R.style.DialogMorePay, memberInfo.Id, PosMainMemberDialog.this, 2).show();
								}
							}, mContext.getString(R.string.OK), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showPayDialog();
								}
							}, mContext.getString(R.string.CANCEL), false);
					break;
				case 4:
					showPayDialog();
					break;
				case 5:
					ShowAlertMessage.showAlertDialogUIMain(mContext.getResources().getString(R.string.norecharge), (Activity)mContext, 1);
					break;
				case 6:
					ShowAlertMessage.ShowAlertDialog(mContext, mContext.getResources().getString(R.string.noequipmentallow), 0);
					break;
				default:
					break;
			}
		}
	};
}

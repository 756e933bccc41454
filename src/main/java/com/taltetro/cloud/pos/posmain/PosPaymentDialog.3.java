package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.taltetro.cloud.face.FaceCamera;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.customview.MyKeyNumView2;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.view.MyTextView;
import java.text.DecimalFormat;
import java.util.List;

public class PosPaymentDialog extends Dialog {

	private ApplicationExt mAppctx;
	private PosMainActivity posMain = null; // 主画面
	private MyKeyNumView2 keyView;
	private TextView tvPayInfo = null; // 文本支付信息的显示
	private Button btnSure;
	private Button btnface;
	private List<Payment> paylist;
	private RelativeLayout rl;
	private TextView cash;

	private Payment paymentWx, paymentBank, paymentValue, paymentScore,
			paymentZFB,paymentSXP,paymentSyt;

	// 页面控件
	private MyTextView tvTotalNeedPay; // 总收费显示
	private MyTextView tvTotalPaied; // 总直付金额显示
	private MyTextView tvTotalRemain; // 总剩余应收款显示
	private TextView tvChgAmount; // 本次找零显示
	private int mIntWidth;
	private int mIntHeight;

	private boolean isFirstInput; // 第一次输入
	public EditText tvInputView; // 输入数
	private StringBuffer mInputString; // 保存输入的数字
	public double mTotalNeedPay; // 应付总额
	public double mTotalPaiedAmt; // 直付总额
	public double paiedCash;
	private int w; // 为1时打开后直接以主画面指定的支付方式付款
	String isPosin;//是否是一键登入

	private String keyVaule; // 输入框中截下的快捷键值

	private boolean isCancelValue;

	private String isKool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isPosin = ApplicationExt.mContext.getSharedPreferences("isPosin", Context.MODE_PRIVATE).getString("isPosin", "0");

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_paymoney);
		setCancelable(false);
		LinearLayout llPayment = (LinearLayout) findViewById(R.id.LinearLayoutPayment);
		ViewGroup.LayoutParams params = llPayment.getLayoutParams();
		params.width = mIntWidth;
		params.height = mIntHeight;
		llPayment.setLayoutParams(params);
		LinearLayout layoutPaymentLeft = (LinearLayout) findViewById(R.id.layoutPaymentLeft);
		ViewGroup.LayoutParams params2 = layoutPaymentLeft.getLayoutParams();
		params2.width = (int) (mIntWidth * 0.45f);
		layoutPaymentLeft.setLayoutParams(params2);
		LinearLayout layoutMemberInfo = (LinearLayout) findViewById(R.id.tableRow2);
		ViewGroup.LayoutParams params3 = layoutMemberInfo.getLayoutParams();
		params3.width = (int) (mIntWidth * 0.45f);
		layoutMemberInfo.setLayoutParams(params3);
		Button btnBillDiscount = (Button) findViewById(R.id.btnBillDiscount); // 整单折扣按钮
		btnBillDiscount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ButtonUtil.isFastDoubleClick())
					return;

				doBillDiscount();
			}
		});
		initPayData();
		final TextView btnWx = (TextView) findViewById(R.id.tv_pay1); // 微信
		final TextView btnZfb = (TextView) findViewById(R.id.tv_pay2); // 支付宝
		if (!paylist.isEmpty()) {
			Payment payment = paylist.get(0);
			if (payment.imgId == 0) {
				btnWx.setText(payment.Name);
			} else {
				btnWx.setBackgroundResource(payment.imgId);
			}

			if (paylist.isEmpty() || paylist.size() < 2) {
				Toast.makeText(ApplicationExt.mContext, "请到后台增加支付方式",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				payment = paylist.get(1);
				if (payment.imgId == 0) {
					btnZfb.setText(payment.Name);
				} else {
					btnZfb.setBackgroundResource(payment.imgId);
				}
			}
			btnWx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (ButtonUtil.isFastDoubleClick())
						return;

					if (!ExtFunc.checkNetwork(posMain)) {
						ShowAlertMessage.ShowAlertDialog(posMain,
								posMain.getString(R.string.notnetnotpay),
								Toast.LENGTH_LONG);
						return;
					}
					if (paylist.isEmpty()) {
						Toast.makeText(ApplicationExt.mContext, "请到后台增加支付方式",
								Toast.LENGTH_LONG).show();
					} else {
						int id = paylist.get(0).imgId;
						if (ButtonUtil.isFastDoubleClick())
							return;

						double remainAmt = mTotalNeedPay - mTotalPaiedAmt
								- paiedCash; // 剩余需要支付的应收款
						if (remainAmt <= 0) {
							Toast.makeText(
									ApplicationExt.mContext,
									ApplicationExt.mContext.getResources()
											.getString(R.string.money_enough),
									Toast.LENGTH_LONG).show();
							return;
						}
						if (id == paymentWx.imgId) {
							if (!checkSamePayment(paymentWx.Id)) {
								Wx(remainAmt);//微信付款
							}
						} else if (id == paymentZFB.imgId) {
							if (!checkSamePayment(paymentZFB.Id)) {
								Ali(remainAmt);//支付宝付款
							}
						}else if (id == paymentBank.imgId) {
							if (!checkSamePayment(paymentBank.Id)) {
								bank(remainAmt);//银行卡付款
							}else {
								ShowAlertMessage.ShowAlertDialog(
										ApplicationExt.mContext,
										paymentBank.Name+"付款只允许操作一次!", Toast.LENGTH_SHORT);
							}
						}  else if (id == paymentValue.imgId) {
							if (!checkSamePayment(paymentValue.Id)) {
								valueCardPay();//会员储值付款
							}else {
								ShowAlertMessage.ShowAlertDialog(
										ApplicationExt.mContext,
										paymentValue.Name+"付款只允许操作一次!", Toast.LENGTH_SHORT);
							}
						} else if (id == paymentScore.imgId) {
							if (!checkSamePayment(paymentScore.Id)) {
								scorePay();//积分付款
							}else {
								ShowAlertMessage.ShowAlertDialog(
										ApplicationExt.mContext,
										paymentScore.Name+"只允许操作一次!", Toast.LENGTH_SHORT);
							}
						}else if(id == paymentSyt.imgId){

							startKoolpay(posMain, (int) (remainAmt*100)+"");

						} else if (id == paymentSXP.imgId) {//随行付收款

							sXPay(remainAmt);

						} else {
							xpay(paylist.get(0), remainAmt);
						}
					}
				}
			});
			btnZfb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (ButtonUtil.isFastDoubleClick())
						return;

					if (!ExtFunc.checkNetwork(posMain)) {
						ShowAlertMessage.ShowAlertDialog(posMain,
								posMain.getString(R.string.notnetnotpay),
								Toast.LENGTH_LONG);
						return;
					}
					if (paylist.isEmpty() && paylist.size() < 2) {
						Toast.makeText(ApplicationExt.mContext, "请到后台增加支付方式",
								Toast.LENGTH_LONG).show();
					} else {

						int id = paylist.get(1).imgId;
						if (ButtonUtil.isFastDoubleClick())
							return;

						double remainAmt = mTotalNeedPay - mTotalPaiedAmt
								- paiedCash; // 剩余需要支付的应收款
						if (remainAmt <= 0) {
							Toast.makeText(
									ApplicationExt.mContext,
									ApplicationExt.mContext.getResources()
											.getString(R.string.money_enough),
									Toast.LENGTH_LONG).show();
							return;
						}
						if (id == paymentWx.imgId) {
							if (!checkSamePayment(paymentWx.Id)) {
								Wx(remainAmt);
							}
						} else if (id == paymentZFB.imgId) {
							if (!checkSamePayment(paymentZFB.Id)) {
								Ali(remainAmt);
							}
						}else if (id == paymentBank.imgId) {
							if (!checkSamePayment(paymentBank.Id)) {
								bank(remainAmt);
							}else {
								ShowAlertMessage.ShowAlertDialog(
										ApplicationExt.mContext,
										paymentBank.Name+"付款只允许操作一次!", Toast.LENGTH_SHORT);
							}
						}  else if (id == paymentValue.imgId) {
							if (!checkSamePayment(paymentValue.Id)) {
								valueCardPay();
							}else {
								ShowAlertMessage.ShowAlertDialog(
										ApplicationExt.mContext,
										paymentValue.Name+"付款只允许操作一次!", Toast.LENGTH_SHORT);
							}
						} else if (id == paymentScore.imgId) {
							if (!checkSamePayment(paymentScore.Id)) {
								scorePay();
							}else {
								ShowAlertMessage.ShowAlertDialog(
										ApplicationExt.mContext,
										paymentScore.Name+"只允许操作一次!", Toast.LENGTH_SHORT);
							}
						}else if(id == paymentSyt.imgId){

							startKoolpay(posMain, (int) (remainAmt*100)+"");

						} else if (id == paymentSXP.imgId) {//随行付收款

							sXPay(remainAmt);

						}else {
							xpay(paylist.get(1), remainAmt);
						}
					}
				}
			});
			posMain.baifuListenner = new PosMainActivity.BaifuSuccessListenner() {
				@Override
				public void success(double payamt, String voucherNo,
                                    String orderNo) {
					try {
						Payment payment = DbSQLite
								.queryPaymentByCode(PosEnumPayWay.BankCard
										.getValue());
						if (payment == null) {
							Toast.makeText(
									getContext(),
									getContext().getString(
											R.string.pospay_Message1010),
									Toast.LENGTH_SHORT).show();
							return;
						} else
							doPayMoneyWithPayWay(payment, payamt, voucherNo
									+ "BF", orderNo, 0L);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void fail(String error) {
					ShowAlertMessage.ShowAlertDialog(posMain, error,
							Toast.LENGTH_LONG);
				}
			};

			ImageView btnBankCard = (ImageView) findViewById(R.id.btnBankCard); // 银行卡
			btnBankCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ButtonUtil.isFastDoubleClick())
						return;

					if (!ExtFunc.checkNetwork(posMain)) {
						ShowAlertMessage.ShowAlertDialog(posMain,
								posMain.getString(R.string.notnetnotpay),
								Toast.LENGTH_LONG);
						return;
					}
					double remainAmt = mTotalNeedPay - mTotalPaiedAmt;
					if (isKool.equals("1")){
						startKoolpay(posMain, remainAmt*100+"");
					}else {
						morePay();
					}
				}
			});
			Button btnCancel = (Button) findViewById(R.id.btnCancel); // 取消按钮
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelPospay();
				}
			});
			Button btnGuazhang = (Button) findViewById(R.id.btnMember); // 挂账,会员按钮
			btnGuazhang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (!ExtFunc.checkNetwork(posMain)) {
						ShowAlertMessage.ShowAlertDialog(posMain,
								posMain.getString(R.string.notnetnotuse),
								Toast.LENGTH_LONG);
						return;
					}
					if (!isCancelValue) {
						posMain.onMemberShip(PosPaymentDialog.this);
					}


				}
			});
			// 总应收款
			tvTotalNeedPay = (MyTextView) findViewById(R.id.tvTotalNeedPay);

			// 总直付
			tvTotalPaied = (MyTextView) findViewById(R.id.tvTotalPaied);

			// 总剩余
			tvTotalRemain = (MyTextView) findViewById(R.id.tvTotalRemain);
			tvChgAmount = (TextView) findViewById(R.id.tvChgAmount);
			tvPayInfo = (TextView) findViewById(R.id.tvPayInfo);
			rl = (RelativeLayout) findViewById(R.id.rl);
			cash = (TextView) findViewById(R.id.cash);
			keyView = (MyKeyNumView2) findViewById(R.id.kvKeym);
			tvInputView = (EditText) findViewById(R.id.tvInputView);
			tvInputView.setText("");
			tvInputView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					String code2Chars = posMain.getResources().getString(
							R.string.code_input2);
					String code3Chars = posMain.getResources().getString(
							R.string.code_input3);

					if (s != null) {
						// 首尾字符不在可输入字符中时, 作为快捷键值记下并从输入中去掉
						int end2 = s.length();
						String subString;
						if (end2 > 0) {
							subString = s.subSequence(0, 1).toString();
							if (!code2Chars.contains(subString)) {
								if (code3Chars.contains(subString)) {
									keyVaule = subString.toLowerCase();
								} else {
									keyVaule = subString;
								}
								s = s.subSequence(1, end2);
								tvInputView.setText(s);
							}
						}

						end2 = s.length();
						if (end2 > 0) {
							subString = s.subSequence(end2 - 1, end2)
									.toString();
							if (!code2Chars.contains(subString)) {
								if (code3Chars.contains(subString)) {
									keyVaule = subString.toLowerCase();
								} else {
									keyVaule = subString;
								}
								s = s.subSequence(0, end2 - 1);
								tvInputView.setText(s);
							}
						}

						if (end2 > 1 && s.toString().startsWith("0")
								&& ExtFunc.ParseInt(s.toString()) >= 1
								|| s.toString().startsWith("00")) {
							int money = ExtFunc.ParseInt(s.toString());
							tvInputView.setText(money + "");
							s = tvInputView.getText().toString();
						}
					}

					mInputString.delete(0, mInputString.length());
					mInputString.append(s);
					Log.e("PosPaymentDialog", "log1");
					refreshChange();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			tvInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						tvInputView.postDelayed(new Runnable() {
							@Override
							public void run() {
								tvInputView.requestFocusFromTouch();

							}
						}, 100);
					}
				}
			});
			tvInputView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					if (keyCode == KeyEvent.KEYCODE_ENTER
							|| keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {

						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (ButtonUtil.isFastDoubleClick())
								return false;
							doCashPay();
							return false;
						}
					}
					int keyCmd = 0;
					try {
						keyCmd = DbSQLite.queryKeyEventByKeyVaule(keyVaule);
						keyVaule = "";
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (keyCmd == 30) { // 整单折扣
						doBillDiscount();
					}
					if (keyCmd == 33) { // 会员
						if (!ExtFunc.checkNetwork(posMain)) {
							ShowAlertMessage.ShowAlertDialog(posMain,
									posMain.getString(R.string.notnetnotuse),
									Toast.LENGTH_LONG);
							return false;
						}
						posMain.onMemberShip(PosPaymentDialog.this);
					}
					return false;
				}
			});
			aa(tvInputView);

			keyView.listenner = new MyKeyNumView2.onInputListenner() {
				@Override
				public void getInput(String input) {
					if (mTotalNeedPay == mTotalPaiedAmt) {
						Toast.makeText(getContext(),
								getContext().getString(R.string.pospay_Message1001),
								Toast.LENGTH_LONG).show();
						return;
					}
					if (isFirstInput) {
						isFirstInput = false;
						mInputString.delete(0, mInputString.length());
						tvInputView.setText(mInputString);
					}
					int pointIndex = mInputString.indexOf(".");
					if (pointIndex < 0) { // 无小数点
						if (mInputString.length() < 8) {
							mInputString.append(input);
						}
						tvInputView.setText(mInputString);
					} else if (pointIndex + 1 == mInputString.length()
							|| mInputString.length() == pointIndex + 2) { // 小数点后不足两位时才追加
						if (!input.equalsIgnoreCase(".")) {
							mInputString.append(input);
							tvInputView.setText(mInputString);
						}
					}
					Log.e("PosPaymentDialog", "log2");
					refreshChange();
				}

				@Override
				public void sure() {
					if (mInputString.length() > 0) {
						mInputString.delete(mInputString.length() - 1,
								mInputString.length());
						tvInputView.setText(mInputString.toString());
					}
					isFirstInput = false;
					Log.e("PosPaymentDialog", "log3");
					refreshChange();
				}
			};

			View.OnClickListener rmbAddListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isFirstInput) {
						isFirstInput = false;
						mInputString.delete(0, mInputString.length());
						tvInputView.setText(mInputString);
					}
					double money = 0;
					String temp = mInputString.toString();
					money = ExtFunc
							.parseDouble(mInputString.toString());
					switch (v.getId()) {
					case R.id.btn_rmb_20:
						money += 20;
						break;
					case R.id.btn_rmb_50:
						money += 50;
						break;
					case R.id.btn_rmb_100:
						money += 100;
						break;
					}
					mInputString.delete(0, mInputString.length());
					DecimalFormat df = new DecimalFormat();
					df.applyPattern("###0.##");
					mInputString.append(df.format(money));
					tvInputView.setText(mInputString);
					Log.e("PosPaymentDialog", "log4");
					refreshChange();
				}
			};
			ExtFunc.d("", "SCREEN_SIZE :%f",
					mAppctx.SCREEN_SIZE);
			findViewById(R.id.btn_rmb_20).setOnClickListener(rmbAddListener);
			findViewById(R.id.btn_rmb_50).setOnClickListener(rmbAddListener);
			findViewById(R.id.btn_rmb_100).setOnClickListener(rmbAddListener);

			ValueCardPayDialog.setonValueChangeListener(new ValueCardPayDialog.Valuelistener() {
				@Override
				public void cardChange(boolean changed) {
				}
			});

			btnSure = (Button) findViewById(R.id.btnSure);
			btnSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ButtonUtil.isFastDoubleClick())
						return;

					doCashPay();
				}
			});
			btnface = (Button) findViewById(R.id.btnface);
			btnface.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent intent = new Intent(ApplicationExt.mContext,
							FaceCamera.class);
					ApplicationExt.mContext.startActivity(intent);
				}
			});
			if (posMain.mBillInfo.SaleWay == PosEnumSellWay.RETURN) {
				// 改变显示
				TextView tvTotalName = (TextView) findViewById(R.id.tvTotalName);
				TextView tvPaiedName = (TextView) findViewById(R.id.tvPaiedName);
				TextView tvChangeName = (TextView) findViewById(R.id.tvChangeName);
				TextView tvRemainName = (TextView) findViewById(R.id.tvRemainName);

				tvTotalName.setText(getContext().getString(R.string.pospay_totalreturn));
				tvPaiedName.setText(getContext().getString(R.string.pospay_totalrtnamt));
				tvRemainName.setText(getContext().getString(R.string.pospay_remainamt2));
				tvTotalName.setTextColor(Color.RED);
				tvPaiedName.setTextColor(Color.RED);
				tvTotalRemain.setTextColor(Color.BLACK);
				tvTotalNeedPay.setTextColor(Color.RED);
				tvTotalPaied.setTextColor(Color.RED);
				tvChangeName.setVisibility(View.GONE);
				tvChgAmount.setVisibility(View.GONE);
				cash.setTextColor(Color.RED);
				tvInputView.setTextColor(Color.RED);
				rl.setBackgroundResource(R.drawable.editbox_common_bg_red);

			} else {
				TextView tvRemainName = (TextView) findViewById(R.id.tvRemainName);
				tvRemainName
						.setText(getContext().getString(R.string.pospay_remainamt1));
			}

			// 计算需收款
			calculateNeedPayAmt();

			// 显示会员信息
			showMemberInfo();
			posMain.onCloseSettlement(true);

			// 计算已收款
			for (PayFlow pf : posMain.mListPayFlow) {
				if (pf.PayFlag != PosEnumPayFlag.Pay.ordinal()) {
					continue;
				}
				mTotalPaiedAmt += ExtFunc.round(pf.PayAmt * pf.CurrencyRate, 2);
			}
			mTotalPaiedAmt = Math.abs(mTotalPaiedAmt);
			if (w == 1) {
				doPayMoneyWithPayWay(posMain.wPayment, posMain.wAmt, "", "", 0L);
			}
		} else {
			Toast.makeText(ApplicationExt.mContext, "请到后台增加支付方式",
					Toast.LENGTH_LONG).show();
		}

	}

}

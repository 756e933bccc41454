/*
 * Shows a member's times-cards in a dialog and lets staff consume them or buy more, taking payment
 * and optionally printing a receipt. The same list backs both modes: the member view loads it from
 * the local database, and purchase mode refills it from the server with the cards on sale, where
 * the adapter records a quantity per card. Once a payment method has set paymentId, buyCard
 * submits one sale request per selected card on a worker thread and records a local payment flow
 * for each. Worker threads report back through handler, which re-queries the member's cards,
 * rewrites the local card table and notifies the static listener. Printing picks a printer branch
 * from a stored preference, and every branch reports to myMessageHandler.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.print.BaiFuPrinter;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.LedJBInterface;

/** 会员次卡界面 */
public class MemberCardActivity extends Dialog implements View.OnClickListener {


	private TextView tvBack;
	private TextView tvPay;

	private GridView gv_cardinfo;//次卡gridview界面
	private LinearLayout ll_right_info;//右边选中栏
	private TextView tv_title_card;//右边选中栏标题
	private TextView tv_card_cost;//购买总价
	private TextView card_purchase,card_consume;//购买次卡，消费次卡
	private TextView card_sure;//右边购卡选择框
	private TextView tv_cash,tv_card_pay,tv_wechat_pay,tv_zhi_pay,tv_sx_pay;//支付方式按钮
	private MemberCardItemAdapter cardinfoAdaptger;
	/**
	 * Backs both the member view and the purchase view; the adapter holds this same reference, so
	 * refills only show after notifyDataSetChanged.
	 */
	private ArrayList<CardItem> list = new ArrayList<CardItem>();//次卡信息集合
	/**
	 * Rebuilt by buyCard and changeC from the entries whose purCardNum is not "0"; the receipt
	 * printers read it after a purchase.
	 */
	private ArrayList<CardItem> purList = new ArrayList<CardItem>();//选中购买的次卡集合
	/**
	 * Decides whether Back returns to the member view or closes the dialog; initData sets it
	 * before any click can read it.
	 */
	private Boolean isPurCard;

	private final ArrayList<PayFlow> mListPayFlow = new ArrayList<PayFlow>();
	private static final int CHECK_MEMBER_CARD_SUCCESSS = 0;
	private static final int QUERY_ALL_CARD_SUCCESSS = 1;
	private static final int NO_MEMBER_CARDS = 3;
	private static final int PURCHASE_CARD_SUCCESS = 2;
	/**
	 * -1 means no method is chosen, and buyCard refuses to submit while it holds -1. Non-cash
	 * buttons reset it to -1 until their payment dialog succeeds.
	 */
	private long paymentId = -1;
	/**
	 * Passed to every printer, so it must match paymentId at the time the receipt prints.
	 */
	private String paymentName = "";
	/**
	 * Static, so the last listener set is shared by every instance; it is called with the new card
	 * count after the local table is rewritten.
	 */
	private static CardChangeListener listener;
	private static CardConsumeListener listener_consume;// 次卡消费监听
	private String memberId;
	private PosMainActivity posMain;//上一级页面
	/**
	 * putProtocol reads it, so initViews must run before any server request.
	 */
	private CloudUtil mUtil;//在initViews中初始化

	/**
	 * Compared with the literal "消费" in cardConsume, so it must not be null.
	 */
	private String isConsume;

	private String memberCode;
	private final int MESSAGE_PRINTER_SUCCESS = 101;
	private final int MESSAGE_PRINTER_FAILED = 102;
	/**
	 * Used only by the default printing branch, where its printer type decides whether to wait for
	 * a Bluetooth connection.
	 */
	private Printer mPrinter = new Printer();

	/**
	 * Created with no looper argument, so it runs on the thread that builds the dialog and applies
	 * the results posted by the worker threads. It is also passed to HttpHelper.RequestWithReturn.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
				// Member cards arrived: the grid is redrawn first, then the local card table is
				// replaced with list inside a transaction that is rolled back on any exception.
				case CHECK_MEMBER_CARD_SUCCESSS:
					try {
						Thread.sleep(500);
						showMemberCardInfo();
						/* 更新会员次卡 */
						DbSQLite.deleteCards();
						DbSQLite.myBeginTransaction();
						for (CardItem item : list) {
							DbSQLite.addCardItem(item);
						}
						DbSQLite.myCommitTransaction();
						// Notified only after the commit, so the count reflects the rewritten
						// table.
						if (listener != null) {
							listener.cardChange(list.size());
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						DbSQLite.myRollbackTransaction();
					} catch (Exception e) {
						e.printStackTrace();
						DbSQLite.myRollbackTransaction();
					}
					break;
				case QUERY_ALL_CARD_SUCCESSS:
					try {
						Thread.sleep(500);
						// queryAllCard has already cleared list, so with no cards on sale the grid
						// empties, purchase mode is not entered and isPurCard stays false.
						if (list.size() == 0) {//没有可以购买的次卡
							card_purchase.setVisibility(View.GONE);
							card_consume.setVisibility(View.GONE);
							card_sure.setVisibility(View.VISIBLE);
							ll_right_info.setVisibility(View.GONE);
							ShowAlertMessage.ShowAlertDialog(mContext, "很抱歉,没有次卡可以购买!", Toast.LENGTH_SHORT);
							ProgressBarUtil.dismissBar();
						} else {
							/* 购卡模式下 */
							showPurCardInfo();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					break;
				// The worker cleared list before posting this, so the grid empties; the local
				// table is left unchanged and the listener is not called.
				case NO_MEMBER_CARDS:
					ProgressBarUtil.dismissBar();
					ShowAlertMessage.ShowAlertDialog(mContext, "没有次卡可用,请先购买!", Toast.LENGTH_SHORT);
					showMemberCardInfo();
					break;
				case PURCHASE_CARD_SUCCESS:
					// The cash drawer opens only when the purchase was paid with the cash id 1.
					if (paymentId == 1)
						posMain.totalOpenCash();// 开启钱箱
					// Leaves cash selected for the next purchase unless another button is pressed.
					paymentId = 1;
					ProgressBarUtil.dismissBar();
					isPurCard = false;
					// Re-fetches the member's cards; that result arrives as
					// CHECK_MEMBER_CARD_SUCCESSS, which rewrites the local table and returns to
					// the member view.
					QueryMemberCardById("client/clientmember/membertimescard", memberId);//网络次卡信息的更新
					String print = DbSQLite.GetSysParm("PrintTimesCard", "0");
					String billPrint = DbSQLite.GetSysParm("billPrint", "Y");
					// With the defaults "0" and "Y", no receipt prints until PrintTimesCard is set
					// to "1".
					if ("1".equals(print) && "Y".equals(billPrint)) {
						printCardBuy();
					} else {
						ShowAlertMessage.ShowAlertDialog(mContext, "购买成功!", Toast.LENGTH_SHORT);
					}
					break;
				// Both codes carry display text in obj and end any running progress bar.
				case 1001:
				case 1002:
					ProgressBarUtil.dismissBar();
					ShowAlertMessage.ShowAlertDialog(mContext, message.obj.toString(), Toast.LENGTH_SHORT);
					break;
			}
		}
	};

	/**
	 * context is cast to PosMainActivity, so it must be one; attach is kept separately as posMain
	 * for printers, the cash drawer and settlement.
	 */
	public MemberCardActivity(Context context, PosMainActivity attach, int theme, String code, String id, String isConsume) {
		super(context, theme);
		mContext = (PosMainActivity) context;
		this.memberId = id;
		this.isConsume = isConsume;
		this.memberCode = code;
		this.posMain = attach;
	}

	private PosMainActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membercard);//加载次卡界面布局
		initViews();//初始化界面
		initData();
		initEvents();
	}

	/**
	 * Reads only the local database; the progress bar shown here is dismissed inside
	 * showMemberCardInfo.
	 */
	private void initData() {
		try {
			isPurCard = false;
			ProgressBarUtil.showBar(mContext, R.string.waiting);
			list.clear();
			DbSQLite.QueryAllCardItem(list);//从本地数据库查询出已购买次卡存入List中
			showMemberCardInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initEvents() {
		card_purchase.setOnClickListener(this);//购买次卡
		card_consume.setOnClickListener(this);//消费次卡
		tvBack.setOnClickListener(this);//返回
		card_sure.setOnClickListener(this);
		tv_card_pay.setOnClickListener(this);//银行卡按钮
		tv_wechat_pay.setOnClickListener(this);//微信按钮
		tv_zhi_pay.setOnClickListener(this);//支付宝按钮
		tv_cash.setOnClickListener(this);//现金支付按钮
		tvPay.setOnClickListener(this);//确定按钮
		tv_sx_pay.setOnClickListener(this);
	}

	private void initViews() {
		mUtil = new CloudUtil(mContext);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tv_cash = (TextView) findViewById(R.id.tv_card_qian);
		tvPay = (TextView) findViewById(R.id.tvPay);

		card_purchase = (TextView) findViewById(R.id.card_purchase);
		card_consume = (TextView) findViewById(R.id.card_consume);
		gv_cardinfo = (GridView) findViewById(R.id.gv_cardinfo);
		// The adapter gets the list by reference, not a copy.
		cardinfoAdaptger = new MemberCardItemAdapter(mContext, list);
		gv_cardinfo.setAdapter(cardinfoAdaptger);
		ll_right_info = (LinearLayout) findViewById(R.id.ll_right_info);
		tv_title_card = (TextView) findViewById(R.id.tv_title_card);

		card_sure = (TextView) findViewById(R.id.card_sure);
		tv_card_cost = (TextView) findViewById(R.id.tv_card_cost);

		tv_card_pay = (TextView) findViewById(R.id.tv_card_pay);
		tv_wechat_pay = (TextView) findViewById(R.id.tv_wechat_pay);
		tv_zhi_pay = (TextView) findViewById(R.id.tv_zhi_pay);
		tv_sx_pay = (TextView) findViewById(R.id.tv_sx_pay);
	}


	@Override
	public void onClick(View v) {
		// Rapid repeat clicks are dropped before any branch runs.
		if (ButtonUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.card_consume:
				cardConsume();
				break;
			case R.id.card_purchase:
				showPurcardDialog();
				break;
			case R.id.tvBack://购卡模式下返回次卡列表，否则关闭对话框
				if (isPurCard) {
					try {
						isPurCard = false;
						list.clear();
						// Returning from purchase mode reloads the held cards from the local
						// database, not from the server.
						DbSQLite.QueryAllCardItem(list);
						showMemberCardInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					dismiss();
				}
				break;
			case R.id.tvPay://点击确认按钮
				// Submits at once only when cash is selected; after any non-cash button paymentId
				// is -1, so a prompt is shown.
				buyCard();
				break;
			case R.id.tv_card_pay://银行卡
				// Cleared first so that cancelling the bank-card dialog cannot leave an earlier
				// method selected. When changeC finds no selection, the dialog is not opened.
				paymentId = -1;
				if (changeC(2)) {
					cardpay();
				}
				break;
			case R.id.tv_card_qian://现金支付
				// Set without checking changeC's result, so cash stays selected even with nothing
				// chosen; buyCard checks the selection again.
				paymentId = 1;
				paymentName = "现金";
				changeC(1);
				break;
			case R.id.tv_wechat_pay://微信
				paymentId = -1;
				if (changeC(3)) {
					wxpay();
				}
				break;
			case R.id.tv_zhi_pay://支付宝
				paymentId = -1;
				if (changeC(4)) {
					alipay();
				}
				break;
			case R.id.tv_sx_pay:
				paymentId = -1;
				if (changeC(5)) {
					sXPay();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The amount is parsed from tv_card_cost, which the adapter keeps up to date in purchase mode.
	 * The confirm callback ignores its arguments, sets the bank-card id 2 and submits.
	 */
	private void cardpay() {
		double s = ExtFunc.parseDouble(tv_card_cost.getText().toString());
		PosPayBankCardDialog dialog_card = new PosPayBankCardDialog(mContext, R.style.DialogFloating, s, "银行卡支付");
		dialog_card.mSureListener = (double payamt, String voucherNo, String orderNo) -> {
			paymentId = 2;
			paymentName = "银行卡";
			buyCard();
		};
		dialog_card.show();
	}

	private void wxpay() {
		// An empty merchant-id parameter stops the wechat payment before any dialog opens.
		if (DbSQLite.GetSysParm("wx_sub_mch_id", "").equals("")) {
			ShowAlertMessage.ShowAlertDialog(mContext, mContext.getResources().getString(R.string.wxnosetmuchid), Toast.LENGTH_SHORT);
		} else {
			this.showWxPay();
		}
	}

	private void alipay() {
		// Blocked only when the parameter equals "N" in any case; a missing parameter defaults to
		// "" and proceeds.
		if (DbSQLite.GetSysParm("isUserAliPayV2", "").equalsIgnoreCase("N")) {
			ShowAlertMessage.ShowAlertDialog(mContext, mContext.getResources().getString(R.string.alinosetmuchid), Toast.LENGTH_SHORT);
		} else {
			this.showAliPay();
		}
	}

	/** 消费次卡 */
	private void cardConsume() {
		// With no cards the dialog stays open. Otherwise the consume callback runs only when
		// isConsume is "消费", the listener's dismissDialog runs in the other case, and the dialog
		// closes either way.
		if (list.size() == 0) {
			ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.no_card), Toast.LENGTH_SHORT);//没有可消费的次卡
		} else {
			if (listener_consume != null && isConsume.equals("消费")) {
				listener_consume.cardConsume();
				this.dismiss();
			} else {
				if (listener_consume != null)
					listener_consume.dismissDialog();
				this.dismiss();
			}
		}
	}

	private void showPurcardDialog() {
		// The bar is dismissed by the handler once the query result is applied.
		ProgressBarUtil.showBar(mContext, R.string.wait);
		queryAllCard("client/clientmember/timescardstorage");//查询库存中所有可购买的次卡
	}

	/**
	 * For example, purCardNum values "0", "2" and "1" put two cards into purList, and
	 * saleMemberCard then sends two sale requests.
	 */
	private void buyCard() {
		if (-1 == paymentId) {
			ShowAlertMessage.showAlertDialogUIMain("请选择支付方式!", mContext, Toast.LENGTH_SHORT);
			return;
		}
		purList.clear();
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).purCardNum.equals("0")) {
				purList.add(list.get(i));
			}
		}
		if (purList.size() == 0) {
			ShowAlertMessage.showAlertDialogUIMain("没有选择要购买的次卡!", mContext, Toast.LENGTH_SHORT);
		} else {
			ProgressBarUtil.showBar(mContext, R.string.wait);
			saleMemberCard(purList, "client/clientmember/timescardsale");//购买次卡
		}
	}

	/* 查询会员持有的次卡 */
	public void QueryMemberCardById(final String url, final String id) {
		new Thread() {
			public void run() {
				try {
					JSONObject returnArray;
					JSONObject param = putProtocol();
					param.put("MemberId", id);
					returnArray = HttpHelper.RequestWithReturn(mContext, url, param, handler);
					if (returnArray == null) {
						return;
					}
					JSONArray MemberTimesCards = returnArray.getJSONArray("MemberTimesCards");//用户当前持有的次卡数组
					// list is replaced entirely before the handler is notified.
					list.clear();
					if (MemberTimesCards.length() == 0) {
						handler.sendEmptyMessage(NO_MEMBER_CARDS);
					} else {
						CardItem item;
						for (int i = 0; i < MemberTimesCards.length(); i++) {
							item = new CardItem();
							JSONObject cardItem = MemberTimesCards.getJSONObject(i);
							item.CardName = cardItem.getString("TimesCardName");//次卡名称
							item.ShopName = cardItem.getString("ItemName");//适用商品
							item.TotalNum = cardItem.getString("StorageCount");//总次数
							item.usableNum = cardItem.getString("RemainCount");//剩余可用次数
							item.ItemCode = cardItem.getString("ItemCode");//适用商品code
							item.CardId = cardItem.getString("Id");//卡id
							item.salePrice = cardItem.getDouble("SalePrice");
							// tempUseNum starts equal to the remaining count.
							item.tempUseNum = item.usableNum;
							// org.json's getString turns a JSON null into the string "null", which
							// is why the literal is compared; other values keep their first ten
							// characters.
							if ("null".equals(cardItem.getString("ValidDate"))) {
								item.validityDate = mContext.getString(R.string.noValiditydate);// 有效日期
							} else {
								item.validityDate = cardItem.getString("ValidDate").substring(0, 10);// 有效日期
							}
							list.add(item);
						}
						/* 扫描会员卡更新 */
						handler.sendEmptyMessage(CHECK_MEMBER_CARD_SUCCESSS);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.start();
	}

	/**
	 * 数据API协议
	 */
	private JSONObject putProtocol() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("AppName", mUtil.AppName());
		param.put("PKV", mUtil.PKV());
		param.put("TenantCode", mUtil.RequestTenantCode());
		param.put("SessionKey", mUtil.RequestSessionKey());
		return param;
	}

	/** 显示会员次卡信息 */
	private void showMemberCardInfo() {
		// The member view uses four columns and tells the adapter it is not in purchase mode, so
		// no total view is passed.
		gv_cardinfo.setNumColumns(4);
		cardinfoAdaptger.notifyDataSetChanged(false, null);
		ll_right_info.setVisibility(View.GONE);
		tv_title_card.setText(R.string.membercard);
		card_purchase.setVisibility(View.VISIBLE);
		card_consume.setVisibility(View.VISIBLE);
		card_sure.setVisibility(View.GONE);
		// Several callers rely on this call to end the progress bar they started.
		ProgressBarUtil.dismissBar();
	}

	/** 显示购卡界面 */
	private void showPurCardInfo() {

		isPurCard = true;
		gv_cardinfo.setNumColumns(3);
		// The adapter receives tv_card_cost so it can write the running total as quantities
		// change; the total is reset to "0" just after.
		cardinfoAdaptger.notifyDataSetChanged(isPurCard, tv_card_cost);
		ll_right_info.setVisibility(View.VISIBLE);
		tv_card_cost.setText("0");
		tv_title_card.setText(R.string.cardpurchase2);
		card_purchase.setVisibility(View.GONE);
		card_consume.setVisibility(View.GONE);
		card_sure.setVisibility(View.GONE);
		ProgressBarUtil.dismissBar();
	}

	/** 打印次卡购买小票 */
	private void printCardBuy() {
		ProgressBarUtil.showBar(mContext, mContext.getString(R.string.print_times_card));//次卡打印中
		int printertype = -1;// 设置打印机类型，不设置 即-1时默认为蓝牙
		String isPosin = mContext.getSharedPreferences("isPosin", 0).getString("isPosin", "0");
		switch (isPosin) {
			case "10":
				printertype = 0;
				break;
			case "13":
				printertype = 1;
				break;
			case "14":
				printertype = 2;
				break;
			case "17":
				printertype = 3;
				break;
			case "19":
				printertype = 4;
				break;
			case "21":
				printertype = 5;
				break;
			case "22":
				printertype = 3;
				break;
			case "24":
				printertype = 7;
				break;
			case "28":
				printertype = 6;
				break;
		}

		switch (printertype)//出单
		{
			case 2:
				// The LED is closed and the calling thread sleeps 500 ms before printing starts on
				// a new thread.
				LedJBInterface.closeLed();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						JBPrint();
					}
				}).start();
				break;
			case 1:
				ShengtPrint();
				break;
			case 3:
				print();
				break;
			case 0:
				BaiFuPrint();
				break;
			case 4:
				LklPrint();
				break;
			case 5:
				LklPrint();
				break;
			case 6:
				oS2XPrint();
				break;
			case 7:
				CommenPrint(ApplicationExt.landi_c7);
				break;
			default:
				// Printing runs on a worker thread, and its result is posted to myMessageHandler.
				new Thread() {
					public void run() {
						try {
							Message msg = myMessageHandler.obtainMessage();
							StringBuilder strMsg = new StringBuilder();
							if (mPrinter.getPrinterType() == 2)//蓝牙
							{
								// For printer type 2, a connection is started when no printer
								// object exists or its state is 0. The loop then polls up to 50
								// times at 100 ms, about five seconds, for state 3, and posts a
								// failure if it never arrives.
								if (posMain.mBluetoothPrinter == null || posMain.mBluetoothPrinter.getState() == 0) {
									posMain.ConnectBluetoothPrinterHander();
								}

								for (int i = 0; i < 50; i++) {
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (posMain.mBluetoothPrinter.getState() == 3) {
										break;
									}
								}
								if (posMain.mBluetoothPrinter.getState() != 3) {
									msg.what = MESSAGE_PRINTER_FAILED;
									myMessageHandler.sendMessage(msg);
									return;
								}
							}


							// strMsg collects the printer's error text, which the failure dialog
							// shows.
							if (mPrinter.printCardBuy(mContext, posMain.mBluetoothPrinter, purList, memberCode, paymentName, strMsg, true)) {
								msg.what = MESSAGE_PRINTER_SUCCESS;
							} else {
								msg.what = MESSAGE_PRINTER_FAILED;
								msg.obj = strMsg.toString();
							}
							myMessageHandler.sendMessage(msg);
						} catch (Exception ex) {
							Message msg = new Message();
							msg.what = MESSAGE_PRINTER_FAILED;
							msg.obj = ex.toString();
							myMessageHandler.sendMessage(msg);
						}
					}

				}.start();
				break;
		}
	}

	/**
	 * Prints with the given printer instance, posts success or failure, and returns true only when
	 * printing reported success.
	 */
	private boolean CommenPrint(StrInnerPrinter commenPrinter) {
		boolean result = false;
		try {
			if (commenPrinter.printCardBuy(purList, memberCode, paymentName, true)) {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_SUCCESS;
				myMessageHandler.sendMessage(msg);
				result = true;
			} else {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_FAILED;
				myMessageHandler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			myMessageHandler.sendMessage(msg);
		}

		return result;
	}

	private void LklPrint() {
		try {
			// Uses the printer instance owned by posMain rather than creating one here.
			if (posMain.lklPrinter.printCardBuy(purList, memberCode, paymentName, true)) {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_SUCCESS;
				myMessageHandler.sendMessage(msg);
			} else {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_FAILED;
				myMessageHandler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			myMessageHandler.sendMessage(msg);
		}
	}

	private void oS2XPrint() {
		try {
			oS2XPrinter printer = new oS2XPrinter(posMain);
			// A failed connection shows a toast and posts a failure. Once connected, success is
			// posted as soon as printCardBuy returns without throwing.
			if (printer.connectDevice()) {
				printer.printCardBuy(purList, memberCode, paymentName, true);
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_SUCCESS;
				myMessageHandler.sendMessage(msg);
			} else {
				Toast.makeText(posMain, "连接失败,请重试！", Toast.LENGTH_LONG).show();
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_FAILED;
				myMessageHandler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			myMessageHandler.sendMessage(msg);
		}
	}

	private void BaiFuPrint() {
		BaiFuPrinter baiFuPrinter = new BaiFuPrinter(mContext, purList, true);
		try {
			if (baiFuPrinter.printCardBuy(purList, memberCode, paymentName, true)) {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_SUCCESS;
				myMessageHandler.sendMessage(msg);
			} else {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_FAILED;
				myMessageHandler.sendMessage(msg);
			}
			// close runs after the result is posted, on the path without an exception.
			baiFuPrinter.close();
		} catch (Exception ex) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			myMessageHandler.sendMessage(msg);
		}
	}

	private void ShengtPrint() {
		// Without posMain.factory, no printer is built and no message is posted; the bar is
		// dismissed and an alert is shown directly.
		if (posMain.factory == null) {
			ProgressBarUtil.dismissBar();
			ShowAlertMessage.ShowAlertDialog(posMain, "设备初始化失败", 1);
			return;
		}

		StPrinter stPrinter = new StPrinter(mContext, posMain.factory);
		try {
			if (stPrinter.printCardBuy(purList, memberCode, paymentName, true)) {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_SUCCESS;
				myMessageHandler.sendMessage(msg);
			} else {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_FAILED;
				myMessageHandler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			myMessageHandler.sendMessage(msg);
		}
	}


	/**
	 * Called on the worker thread started for printer type 2.
	 */
	private void JBPrint() {
		JBPrinter jbPrinter = new JBPrinter(mContext);
		try {
			if (jbPrinter.printCardBuy(purList, memberCode, paymentName, true)) {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_SUCCESS;
				myMessageHandler.sendMessage(msg);
			} else {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_FAILED;
				myMessageHandler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			myMessageHandler.sendMessage(msg);
		}
	}


	private void print() {
		try {
			// Uses the printer instance posMain holds in wPrinter.
			if (posMain.wPrinter.printCardBuy(purList, memberCode, paymentName, true)) {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_SUCCESS;
				myMessageHandler.sendMessage(msg);
			} else {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_FAILED;
				myMessageHandler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = myMessageHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			myMessageHandler.sendMessage(msg);
		}
	}

	/**
	 * Every print result dismisses the progress bar. A failure offers two buttons: the first calls
	 * posMain.onCloseSettlement(false), the second reruns printCardBuy with the same purList and
	 * paymentName.
	 */
	private Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressBarUtil.dismissBar();
			switch (msg.what) {

				case MESSAGE_PRINTER_SUCCESS:

					Toast.makeText(mContext, "打印次卡小票成功", Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_PRINTER_FAILED:
					String msg1 = mContext.getString(R.string.pospay_Message1008);//打印失败
					String msg2 = mContext.getString(R.string.posmain_Message0020);//联系客服

					String ErrMsg = "";
					// Error text is added only when obj is present and is not the literal "null".
					if (msg.obj != null && !msg.obj.toString().equalsIgnoreCase("null")) {
						ErrMsg = msg.obj.toString();
					}

					String bodyText = msg1 + "\r\n" + ErrMsg + "\r\n" + msg2;
					String btnText1 = mContext.getString(R.string.posmain_Message0021);//拒绝打印
					String btnText2 = mContext.getString(R.string.posmain_Message0022);//重新打印
					ShowAlertMessage.showAlertDialogTwoBtn(mContext, bodyText, Toast.LENGTH_SHORT, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							posMain.onCloseSettlement(false);
						}
					}, btnText1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							printCardBuy();
						}
					}, btnText2, false);
					break;
			}
		}
	};

	/** 查询可购买的次卡 */
	private void queryAllCard(final String url) {
		new Thread() {
			public void run() {
				try {
					JSONObject returnArray;
					JSONObject param = putProtocol();
					returnArray = HttpHelper.RequestWithReturn(mContext, url, param, handler);
					if (returnArray == null) {
						return;
					}
					JSONArray MemberTimesCards = returnArray.getJSONArray("TimesCardStorages");
					list.clear();
					CardItem item;
					for (int i = 0; i < MemberTimesCards.length(); i++) {
						item = new CardItem();
						JSONObject cardItem = MemberTimesCards.getJSONObject(i);
						item.CardName = cardItem.getString("Name");
						item.ShopName = cardItem.getString("ItemName");
						item.TotalNum = cardItem.getString("StorageCount");
						item.usableNum = cardItem.getString("SalePrice");
						item.CardId = cardItem.getString("Id");
						item.salePrice = cardItem.optDouble("SalePrice");
						if ("null".equals(cardItem.getString("ValidDate"))) {
							item.validityDate = mContext.getString(R.string.noValiditydate);// 有效日期
						} else {
							item.validityDate = cardItem.getString("ValidDate").substring(0, 10);// 有效日期
						}
						list.add(item);
					}
					/* 点击购卡查询更新 */
					handler.sendEmptyMessage(QUERY_ALL_CARD_SUCCESSS);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/** 提交次卡购买 */
	private void saleMemberCard(final ArrayList<CardItem> list, final String url) {
		// Sends one request per selected card, in order, each with its quantity and the current
		// paymentId. A null response stops the loop with no success message, so requests sent
		// earlier stay submitted and recorded.
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject returnArray;
					for (int i = 0; i < list.size(); i++) {
						String cardId = list.get(i).CardId;

						int num = ExtFunc.ParseInt(list.get(i).purCardNum);
						JSONObject param = putProtocol();
						param.put("MemberId", ExtFunc.ParseLong(memberId));
						param.put("TimesCardStorageId", cardId);
						param.put("Qty", num);
						param.put("PaymentId", paymentId);

						returnArray = HttpHelper.RequestWithReturn(mContext, url, param, handler);
						if (returnArray == null) {
							return;
						}

						try {
							/* 记录购卡的支付流水 */
							Payment pay = DbSQLite.queryPaymentByID((int) paymentId);
							PayFlow pf = new PayFlow();
							pf.RowNo = 1;
							pf.PayFlag = PosEnumPayFlag.Pay.ordinal();
							pf.PaymentId = paymentId;
							pf.PaymentCode = pay.Code;
							pf.PaymentName = pay.Name;
							pf.CurrencyId = pay.CurrencyId;
							pf.CurrencyCode = pay.CurrencyCode;
							pf.CurrencyName = pay.CurrencyName;
							pf.CurrencyRate = pay.CurrencyRate;
							pf.PayCardNo = "";
							// Amount is quantity times unit price; for example Qty 2 at 30.0
							// records 60.0.
							pf.PayAmt = num * list.get(i).salePrice;
							pf.ChgAmount = 0;
							pf.num = "";
							// This later assignment decides the stored PayFlag, which is 3.
							pf.PayFlag = 3;
							pf.saleWay = PosEnumSellWay.TIMECARDSAVING.getValue();
							// Formatting and then parsing drops the milliseconds, so a time of
							// 12:00:00.789 is stored as epoch milliseconds ending in 000.
							SimpleDateFormat time1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String str = time1.format(new Date());//获得当前时间
							Date date;
							date = time1.parse(str);
							pf.time = String.valueOf(date.getTime());
							NotNetDbSQLite.addChargeFlow(pf);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					/* 购卡成功 */
					handler.sendEmptyMessage(PURCHASE_CARD_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}.start();
	}


	/**
	 * Static, so the listener applies to every instance of the dialog.
	 */
	public static void setonCardChangeListener(CardChangeListener cardChangeListener) {
		listener = cardChangeListener;
	}

	public static void setonCardConsumeListener(CardConsumeListener cardConsumeListener) {
		listener_consume = cardConsumeListener;
	}

	/* 会员次卡监听 */
	public interface CardChangeListener {
		void cardChange(int size);
	}

	/* 会员次卡消费监听 */
	public interface CardConsumeListener {
		void cardConsume();

		void dismissDialog();
	}

	/**
	 * Needs a local payment record for the WxPay code. The dialog opens in mode 1 for the current
	 * total, and its success callback sets id 7 and submits.
	 */
	public void showWxPay() {
		try {
			Payment pay = DbSQLite.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
			if (null == pay) {
				Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1027), Toast.LENGTH_LONG).show();
				return;
			}

			double s = ExtFunc.parseDouble(tv_card_cost.getText().toString());
			WxPayDialog wxdialog = new WxPayDialog(mContext, this, R.style.MyTransparent, s, 1, "付款界面",false);
			wxdialog.show();
			wxdialog.wxListenner = new WxPayDialog.OnWxSucessListenner() {
				@Override
				public void onSucess(double payamt, String tradeNo) {
					paymentId = 7;
					paymentName = "微信";
					buyCard();
				}
			};
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * Same flow as showWxPay, using mode 2 and id 4, and it needs the AliPay payment record.
	 */
	public void showAliPay() {
		try {
			Payment pay = DbSQLite.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
			if (null == pay) {
				Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1027), Toast.LENGTH_LONG).show();
				return;
			}

			double s = ExtFunc.parseDouble(tv_card_cost.getText().toString());
			WxPayDialog wxdialog = new WxPayDialog(mContext, this, R.style.MyTransparent, s, 2, "付款界面",false);
			wxdialog.show();
			wxdialog.wxListenner = new WxPayDialog.OnWxSucessListenner() {
				@Override
				public void onSucess(double payamt, String tradeNo) {
					paymentId = 4;
					paymentName = "支付宝";
					buyCard();
				}
			};
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	private void sXPay() {
		// An empty SissPayCode parameter blocks this payment method before any dialog opens.
		if (DbSQLite.GetSysParm("SissPayCode", "").equals("")) {
			ShowAlertMessage.ShowAlertDialog(mContext, mContext.getResources().getString(R.string.sxnosetmuchid), Toast.LENGTH_SHORT);
		} else {
			this.showSXPay();
		}
	}

	/**
	 * All three payment records must exist, because the id used depends on the trade number. A
	 * tradeNo starting with "1" takes the SXP_ALI record's Id, and any other takes SXP_WX.
	 */
	public void showSXPay() {
		try {
			Payment sxp = DbSQLite.queryPaymentByCode(PosEnumPayWay.SXPay.getValue());//主类型
			Payment sxp_alipay = DbSQLite.queryPaymentByCode("SXP_ALI");//支付宝小类型
			Payment sxp_wechat = DbSQLite.queryPaymentByCode("SXP_WX");//微信小类型
			if (null == sxp || null == sxp_alipay || null == sxp_wechat) {
				Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message10272), Toast.LENGTH_LONG).show();
				return;
			}
			double s = ExtFunc.parseDouble(tv_card_cost.getText().toString());
			WxPayDialog sxdialog = new WxPayDialog(mContext, this, R.style.MyTransparent, s, 3, "付款界面",false);
			sxdialog.show();
			sxdialog.sxListenner = new WxPayDialog.OnSxSucessListenner() {
				@Override
				public void onSucess(double payamt, String tradeNo) {
					try {
						if (tradeNo.toString().startsWith("1")) {
							paymentId = sxp_alipay.Id;
							paymentName = "汇通支付宝";
						} else {
							paymentId = sxp_wechat.Id;
							paymentName = "汇通微信";
						}
						buyCard();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 没有选中的次卡时提示；否则将所选支付方式设为按下底色
	private boolean changeC(int i) {
		purList.clear();
		for (int j = 0; j < list.size(); j++) {
			if (!list.get(j).purCardNum.equals("0")) {
				purList.add(list.get(j));
			}
		}
		if (purList.size() == 0) {
			ShowAlertMessage.showAlertDialogUIMain("没有选择要购买的次卡!", mContext, Toast.LENGTH_SHORT);
			return false;
		}
		if (i == 1)
			tv_cash.setBackgroundResource(R.drawable.qian_card_press);
		else
			tv_cash.setBackgroundResource(R.drawable.qian_card);

		if (i == 2)
			tv_card_pay.setBackgroundResource(R.drawable.card_card_press);
		else
			tv_card_pay.setBackgroundResource(R.drawable.card_card);

		if (i == 3)
			tv_wechat_pay.setBackgroundResource(R.drawable.wechat_card_press);
		else
			tv_wechat_pay.setBackgroundResource(R.drawable.wechat_card);

		if (i == 4)
			tv_zhi_pay.setBackgroundResource(R.drawable.zhi_card_press);
		else
			tv_zhi_pay.setBackgroundResource(R.drawable.zhi_card);

		if (i == 5)
			tv_sx_pay.setBackgroundResource(R.drawable.sixunpay_android_press);
		else
			tv_sx_pay.setBackgroundResource(R.drawable.sixunpay_android);

		return true;
	}
}

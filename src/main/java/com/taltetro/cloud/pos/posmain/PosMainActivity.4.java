package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.HCRFU.ReaderAndroidUsb;
import com.google.gson.Gson;
import com.gprinter.io.GpEquipmentPort;
import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.NativeViceScreenDispay;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.Item;
import com.taltetro.cloud.pos.db.WOrder;
import com.taltetro.cloud.pos.print.WoyouPrinter;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SumMiUtil;
import com.taltetro.cloud.scan.BeepManager;
import com.taltetro.cloud.scan.CameraManager;
import com.taltetro.cloud.scan.CaptureActivityHandler;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.data.DataPacket;

import tools.CashboxJBInterface;

public class PosMainActivity extends Activity implements
		GpEquipmentPort.OnDataReceived, SurfaceHolder.Callback, View.OnClickListener {
	public static NativeViceScreenDispay nativeViceScreenDispay;
	private Context mContext;
	public String wOrderNo;
	private WOrderMsgReceiver msgReceiver;

	public class WOrderMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			showOrderNum(2);
		}
	}

	String isPosin;
	// 取消整单
	private void CancelWholeBill() {
		ShowAlertMessage.showAlertDialogTwoBtn(mContext, mContext.getString(R.string.deletecomfirm), 1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						try {

							deleteAll();
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("status",ViceScreenActivity.DoubleScreenStatus_4);
							if (isPosin.equals("17")){
								DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, jsonObject.toString(), null);
								ApplicationExt.mDSKernel.sendData(packet);
							}
							if(isPosin.equals("23")|isPosin.equals("25")|isPosin.equals("26")|isPosin.equals("27")){
								if (nativeViceScreenDispay !=null){
									nativeViceScreenDispay.updateData(jsonObject);
								}
							}else if (isPosin.equals("24")){
								ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(jsonObject), null);
							}
							showMain();
						} catch (Exception e) {
							DbSQLite.myRollbackTransaction();
							e.printStackTrace();
						}
					}
				}, "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}, "取消", false);
	}

	public void totalOpenCash() {
		if ("17".equals(SumMiUtil.fitSunMi(mContext))||"25".equals(SumMiUtil.fitSunMi(mContext))
				|| "23".equals(SumMiUtil.fitSunMi(mContext))|| "22".equals(SumMiUtil.fitSunMi(mContext))) {
			wPrinter.OpenCashBox();
		} else if ("14".equals(SumMiUtil.fitSunMi(mContext))) {
			CashboxJBInterface.QX_CTL(true);
			try {
				Thread.sleep(100);
				CashboxJBInterface.QX_CTL(false);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			openCash();

		}
	}

	private int orderType; // 0为全部，1为未完成，2为已完成
	private View vW1, vW2, vW3;
	private TextView tvwAll, tvWNoFinish, tvWFinish, tvWBTime, tvWETime;
	private GridView gvWOrder;
	private EditText etWOrderNo;
	private String jsonW;
	private List<WOrder> listWOrder, listShowWOrder;
	private LinearLayout llWOrder, llWOperator;
	private WOrderAdapter adapter;
	private RelativeLayout llC1_click,llC2_click;
	private LinearLayout layoutCategory;
	private TextView tvWSure, tvWCancel;
	private TextView tv_worderBack;

	private void initWOrder() {
		msgReceiver = new WOrderMsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.taltetro.cloudpos.worder");
		registerReceiver(msgReceiver, intentFilter);

		vW1 = findViewById(R.id.vW1);
		vW2 = findViewById(R.id.vW2);
		vW3 = findViewById(R.id.vW3);
		tvWBTime = (TextView) findViewById(R.id.tvWBTime);
		tvWETime = (TextView) findViewById(R.id.tvWETime);
		gvWOrder = (GridView) findViewById(R.id.gvWOrder);
		llWOrder = (LinearLayout) findViewById(R.id.llWOrder);
		etWOrderNo = (EditText) findViewById(R.id.etWOrderNo);
		tvWNoFinish = (TextView) findViewById(R.id.tvWNoFinish);
		tvWFinish = (TextView) findViewById(R.id.tvWFinish);
		tvwAll = (TextView) findViewById(R.id.tvWAll);
		tv_worderBack= (TextView) findViewById(R.id.tv_worderBack);
		llWOperator = (LinearLayout) findViewById(R.id.llWOperator);

		findViewById(R.id.tvWSure).setOnClickListener(this);
		findViewById(R.id.tvWCancel).setOnClickListener(this);

		tvWETime = (TextView) findViewById(R.id.tvWETime);
		llC1_click = (RelativeLayout) findViewById(R.id.llC1_click);
		llC2_click = (RelativeLayout) findViewById(R.id.llC2_click);
		layoutCategory = (LinearLayout) findViewById(R.id.layout_category);
		findViewById(R.id.llC1_click).setOnClickListener(this);
		findViewById(R.id.llC2_click).setOnClickListener(this);
		findViewById(R.id.fl_order).setOnClickListener(this);
		findViewById(R.id.rlWAll).setOnClickListener(this);
		findViewById(R.id.btWSearch).setOnClickListener(this);
		findViewById(R.id.rlWFinish).setOnClickListener(this);
		findViewById(R.id.rlWNoFinish).setOnClickListener(this);
		tv_worderBack.setOnClickListener(this);

		gvWOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				WOrder wOrder = listShowWOrder.get(arg2);

				if (wOrder.StatusName.equals("已完成")|wOrder.StatusName.equals("已撤销")) {
					ShowAlertMessage.ShowAlertDialog(mContext, "已完成的订单无法进行结算", 1);
				} else {
					deleteAll();
					if (wOrder.PayStatusName.equals("未支付")) {
						ArrayList<Item> flows = wOrder.WechatSaleFlows;  //获取微信点餐订单数据
						wOrderNo = wOrder.BillNo;
						for (Item item : flows) {  //遍历订单子项数据
							addItemToSaleFlow(item); //加入销售列表
						}
					} else {
						dealWOrder(wOrder.BillNo);
					}
					if (adapter != null) {
						adapter.setColor(arg2);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

	}

	// 获取微信订单
	private void getWOrder() {
		final String kwargs = DbSQLite.GetSysParm("BranchId", "");
		ProgressBarUtil.showBar(mContext,
				mContext.getString(R.string.ProgressMessageWait));

		new Thread() {
			public void run() {
				try {
					JSONObject RequestParameter = new JSONObject();
					RequestParameter.put("AppName", mUtil.AppName());
					RequestParameter.put("PKV", mUtil.PKV());
					RequestParameter.put("TenantCode",
							mUtil.RequestTenantCode());
					RequestParameter.put("SessionKey",
							mUtil.RequestSessionKey());
					RequestParameter.put("Query", etWOrderNo.getText()
							.toString());
					RequestParameter.put("BeginDate", tvWBTime.getText()
							.toString());
					RequestParameter.put("EndDate",
							tvWETime.getText().toString() + " 23:59");
					RequestParameter.put("CurrentStatus", -1);
					RequestParameter.put("BranchId", kwargs);

					JSONObject  result= HttpHelper.RequestWithReturn(mContext,
							"client/clientbill/billwechatquery",
							RequestParameter, myMessageHandler);
					if (result == null) {
						return;
					}

					jsonW = result.getString("WechatBills");
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(559));
				} catch (JSONException e) {
					e.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1002,
									e.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1002,
									e.toString()));
				}
			}
		}.start();
	}

	// 取消微信订单
	private void cancelWOrder(final String orderNo) {
		ProgressBarUtil.showBar(mContext,
				mContext.getString(R.string.ProgressMessageWait));

		new Thread() {
			public void run() {
				try {
					JSONObject RequestParameter = new JSONObject();
					RequestParameter.put("AppName", mUtil.AppName());
					RequestParameter.put("PKV", mUtil.PKV());
					RequestParameter.put("TenantCode",
							mUtil.RequestTenantCode());
					RequestParameter.put("SessionKey",
							mUtil.RequestSessionKey());
					RequestParameter.put("Query", orderNo);
					RequestParameter.put("CurrentStatus", 2);

					JSONObject result = HttpHelper.RequestWithReturn(mContext,
							"client/clientbill/billwechatupdate",
							RequestParameter, myMessageHandler);
					if (result == null) {
						return;
					}
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(560));
				} catch (JSONException e) {
					e.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1002,
									e.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1002,
									e.toString()));
				}
			}
		}.start();
	}

	// 修改微信订单状态为完成
	private void changeWOrderStatus(final String orderNo) {
		ProgressBarUtil.showBar(mContext,
				mContext.getString(R.string.ProgressMessageWait));

		new Thread() {
			public void run() {
				try {
					JSONObject RequestParameter = new JSONObject();
					RequestParameter.put("AppName", mUtil.AppName());
					RequestParameter.put("PKV", mUtil.PKV());
					RequestParameter.put("TenantCode",
							mUtil.RequestTenantCode());
					RequestParameter.put("SessionKey",
							mUtil.RequestSessionKey());
					RequestParameter.put("Query", orderNo);
					RequestParameter.put("CurrentStatus", 1);

					JSONObject result = HttpHelper.RequestWithReturn(mContext,
							"client/clientbill/billwechatupdate",
							RequestParameter, myMessageHandler);
					if (result == null) {
						return;
					}
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(560));
				} catch (JSONException e) {
					e.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1002,
									e.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					myMessageHandler.sendMessage(myMessageHandler
							.obtainMessage(1002,
									e.toString()));
				}
			}
		}.start();
	}

	// 处理微信订单
	private void dealWOrder(final String billNo) {
		ShowAlertMessage.showAlertDialogTwoBtn(mContext,
				"微信订单已支付,是否确认发货并完成?", 1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						changeWOrderStatus(billNo);
					}
				}, "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}, "取消", false);
	}

	// 解析订单并在列表里展示
	private void showWOrder() {
		listWOrder.clear();
		try {
			JSONArray arrW = new JSONArray(jsonW);
			if (arrW.length() == 0) {
				ShowAlertMessage.ShowAlertDialog(mContext, "没有查询到订单", 1);
				getShowOrder();
				return;
			}

			Gson gson = new Gson();

			for (int i = 0; i < arrW.length(); i++) {
				JSONObject objW = arrW.getJSONObject(i);
				WOrder wOrder = gson.fromJson(objW.toString(), WOrder.class);
				listWOrder.add(wOrder);
				String items = objW.getString("WechatSaleFlows");
				JSONArray arrList = new JSONArray(items);
				ArrayList<Item> flows = new ArrayList<Item>();
				for (int j = 0; j < arrList.length(); j++) {
					JSONObject objFlow = arrList.getJSONObject(j);
					Item item = new Item();
					item.SaleQty = objFlow.optDouble("Qty");
					item.ItemCode = objFlow.optString("ItemCode");
					item.Id = objFlow.optLong("ItemId");
					item.OriginalPrice = objFlow.optDouble("OriginalPrice");
					item.SalePrice = objFlow.optDouble("Price");
					item.ItemName = objFlow.optString("ItemName");

					flows.add(item);
				}
				wOrder.WechatSaleFlows = flows;
			}
			getShowOrder();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 展示数据
	private void getShowOrder() {
		listShowWOrder.clear();
		if (orderType == 0) {
			listShowWOrder.addAll(listWOrder);
		} else if (orderType == 1) { // 未完成
			for (WOrder wOrder : listWOrder) {
				if (wOrder.StatusName.equals("未完成")) {
					listShowWOrder.add(wOrder);
				}
			}
		} else if (orderType == 2) { // 已完成
			for (WOrder wOrder : listWOrder) {
				if (wOrder.StatusName.equals("已完成")) {
					listShowWOrder.add(wOrder);
				}
			}
		}

		if (adapter == null) {
			adapter = new WOrderAdapter(mContext, listShowWOrder);
			gvWOrder.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private BeepManager beepManager;
	private ImageButton ibFlight;
	// 相机管理类
	private CameraManager cameraManager;
	private boolean isHasSurface;
	private CaptureActivityHandler handler;
	// 灯光开关
	private boolean isLight;
	private RelativeLayout scanContainer;
	private RelativeLayout scanCropView;
	private ImageView scanLine;

	private ImageButton ibBack;
	LinearLayout layoutRight, llForward;
	private SurfaceView scanPreview;

	private UsbManager manager;
	private PendingIntent mPermissionIntent;

	public int initUsbDevice() {
		manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		for (UsbDevice usbDevice : manager.getDeviceList().values()) {
			if (ReaderAndroidUsb.isSupported(usbDevice)) {
				// 当前设备是否有 访问权限
				if (!manager.hasPermission(usbDevice)) {
					// 没有则请求权限
					manager.requestPermission(usbDevice, mPermissionIntent);
				}
			}
		}
		return 1;
	}

	private void initForward() {
		scanPreview = (SurfaceView) findViewById(R.id.capture_preview);
		scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
		scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibFlight = (ImageButton) findViewById(R.id.ib_flight);
		beepManager = new BeepManager(this, 1);

		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.9f);
		animation.setDuration(4500);
		animation.setRepeatCount(Animation.INFINITE);// 重复
		animation.setRepeatMode(Animation.RESTART);
		scanLine.startAnimation(animation);

		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				turnoffF();

			}
		});

		ibFlight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLight) {
					cameraManager.turnLightOff();
					isLight = false;
					ibFlight.setImageResource(R.drawable.icon_scan_flight_on);
				} else {
					cameraManager.turnLightOn();
					isLight = true;
					ibFlight.setImageResource(R.drawable.icon_scan_flight_off);
				}

			}
		});
	}

	boolean hasBind;
	private ServiceConnection mConn;

	private void startBindService() {
		Intent intent = new Intent();
		intent.setAction("lkl_cloudpos_device_service");
		hasBind = true;
		this.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
	}

	private void turnoffF() {
		layoutRight.setVisibility(View.VISIBLE);
		llForward.setVisibility(View.GONE);
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		beepManager.close();
		cameraManager.closeDriver();
		if (isHasSurface) {
			scanPreview.getHolder().removeCallback(this);
		}
	}
public 	WoyouPrinter wPrinter;
public CloudUtil mUtil;
private Handler myMessageHandler;

}

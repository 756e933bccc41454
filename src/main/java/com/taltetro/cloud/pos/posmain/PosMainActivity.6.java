package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.gprinter.io.GpEquipmentPort;
import com.landicorp.android.eptapi.DeviceService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.NativeViceScreenDispay;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.display.JieBaoDisplay;
import com.taltetro.cloud.pos.print.BluetoothCommunication;
import com.taltetro.cloud.pos.print.WoyouPrinter;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.GuestDispInfo;
import com.taltetro.cloud.pos.util.JiuleiscanReadThread;
import com.taltetro.cloud.pos.util.JiuleiscanThread;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import com.taltetro.cloud.pos.util.UploadNotNetDataThread;
import com.taltetro.cloud.pos.util.WifiThread;
import com.taltetro.cloud.scan.BeepManager;
import com.taltetro.cloud.scan.BeepManager1;
import com.taltetro.cloud.scan.CameraManager;
import com.taltetro.cloud.scan.CaptureActivityHandler;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.data.DataPacket;

public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived, SurfaceHolder.Callback,
		View.OnClickListener {
	private static final String TAG = PosMainMoreFuncMenu.class.getSimpleName();
	public DeviceFactory factory;
	public static NativeViceScreenDispay nativeViceScreenDispay;
	private NfcAdapter nfcAdapter;// nfc卡
	private PendingIntent pendingIntent;

	private TextView tvName;
	private TextView tvPrice;
	private TextView tvMPrice1;
	private TextView tvMPrice2;
	private TextView tvMPrice3;
	private TextView tvMPrice4;
	private TextView tvMPrice5;
	private ArrayList<Double> priList;
	private ArrayList<String> priList1;

	private ArrayList<TextView> tvList;
	private ArrayList<TextView> tvList1;
	LinearLayout llForward;
	private EditText etBarcode;// 条码输入框(用户输入)
	private SurfaceView scanPreview;
	private BeepManager1 beepManager1;
	private ImageView ivImg;
	private EditText etDiscount;// 折扣
	private EditText etNPrice;// 售价
	private EditText etNo;// 数量
	private EditText etAmount;// 金额
	private TextView tvSend;// 赠送
	private Button btnAdd;// +
	private Button btnDec;// -
	private StringBuffer strCurrent;
	private EditText etCurrent;
	private TextView tvFetchNum;// 取单数量
	Display display;
	String isPosin;

	private JieBaoDisplay jieBaoDisplay;

	public WoyouPrinter wPrinter;
	private WOrderMsgReceiver msgReceiver;// 广播
	private ImageLoader imageLoader;
	private boolean mDownloading;
	private CameraManager cameraManager;
	private CaptureActivityHandler handler;
	private boolean isHasSurface;
	private BeepManager beepManager;
	private WifiThread wifiThread;
	boolean hasBind;
	private ServiceConnection mConn;
	memberNFCListener nfcListener;
	private JiuleiscanThread td;
	private JiuleiscanReadThread tdR;
	public UploadNotNetDataThread uThread;
	public String mCurrentBillNo = "";
	private ApplicationExt mAppcts;
	public final ArrayList<SaleFlow> mListSaleFlow;
	public PosMainSaleFlowListAdapter mSaleFlowAdapter;
	public BluetoothCommunication mBluetoothPrinter;
	private GuestDispInfo mCustDisp;
	public Handler DScreenCallB;
	private BroadcastReceiver my;

	public void refreshFetch() {
		int billCount = DbSQLite.querySaleFlowsNum();
		tvFetchNum.setText(billCount + "");
	}

	private void initDetailData(SaleFlow sale) {
		if (!ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.DiscountOne.getValue())) {
			etDiscount.setFocusable(false);
			etAmount.setFocusable(false);
			etNPrice.setFocusable(false);
		} else {
			if (sale.DiscountType == PosEnumDiscountType.MemberCard) {
				etDiscount.setFocusable(false);
				etDiscount.setFocusableInTouchMode(false);
				etNPrice.setFocusable(false);
				etNPrice.setFocusableInTouchMode(false);
				etNo.setFocusable(false);
				etNo.setFocusableInTouchMode(false);
				etAmount.setFocusable(false);
				etAmount.setFocusableInTouchMode(false);
				btnAdd.setClickable(false);
				btnDec.setClickable(false);
				etCurrent = null;
				strCurrent.delete(0, strCurrent.length());
			} else {
				if ("N".equalsIgnoreCase(sale.IsDiscount)) {
					etCurrent = null;
					strCurrent.delete(0, strCurrent.length());
					etDiscount.setText("100%");
					etDiscount.setFocusable(false);
					etDiscount.setFocusableInTouchMode(false);
					etNPrice.setFocusable(false);
					etNPrice.setFocusableInTouchMode(false);
				} else {
					etDiscount.setFocusable(true);
					etDiscount.setFocusableInTouchMode(true);
					etNPrice.setFocusable(true);
					etNPrice.setFocusableInTouchMode(true);
				}
				etNo.setFocusable(true);
				etNo.setFocusableInTouchMode(true);
				etAmount.setFocusable(true);
				etAmount.setFocusableInTouchMode(false);
				btnAdd.setClickable(true);
				btnDec.setClickable(true);
			}
		}
		tvName.setText(sale.ItemName);
		tvPrice.setText(sale.OriginalPrice + "");

		tvMPrice1.setText(sale.VipPrice + "");
		tvMPrice2.setText(sale.VipPrice2 + "");
		tvMPrice3.setText(sale.VipPrice3 + "");
		tvMPrice4.setText(sale.VipPrice4 + "");
		tvMPrice5.setText(sale.VipPrice5 + "");
		priList = new ArrayList<>();
		priList1 = new ArrayList<String>();
		priList.clear();
		priList1.clear();
		if (sale.VipPrice != 0) {
			priList.add(sale.VipPrice);
			priList1.add("会员价1:");
		}
		if (sale.VipPrice2 != 0) {
			priList.add(sale.VipPrice2);
			priList1.add("会员价2:");
		}
		if (sale.VipPrice3 != 0) {
			priList.add(sale.VipPrice3);
			priList1.add("会员价3:");
		}
		if (sale.VipPrice4 != 0) {
			priList.add(sale.VipPrice4);
			priList1.add("会员价4:");
		}

		if (sale.VipPrice5 != 0) {
			priList.add(sale.VipPrice5);
			priList1.add("会员价5:");
		}

		if (DbSQLite.GetSysParm("IsAllowMultiVipPrice", "N").equalsIgnoreCase("N")) {
			if (priList.size() != 0) {
				tvList.get(0).setVisibility(View.VISIBLE);
				tvList1.get(0).setVisibility(View.VISIBLE);
				tvList.get(0).setText("会员价:");
				tvList1.get(0).setText(priList.get(0) + "");
			}
			for (int i = priList.size(); i < tvList.size(); i++) {
				tvList.get(i).setVisibility(View.GONE);
				tvList1.get(i).setVisibility(View.GONE);
			}
		} else {
			for (int i = 0; i < priList.size(); i++) {
				tvList.get(i).setVisibility(View.VISIBLE);
				tvList1.get(i).setVisibility(View.VISIBLE);
				tvList.get(i).setText(priList1.get(i));
				tvList1.get(i).setText(priList.get(i) + "");
			}
			for (int i = 0; i < tvList.size() - priList.size(); i++) {
				tvList.get(priList.size() + i).setVisibility(View.GONE);
				tvList1.get(priList.size() + i).setVisibility(View.GONE);
			}
		}

		etNPrice.setText(ExtFunc.round(sale.SalePrice, 2) + "");

		if (sale.OriginalPrice == 0)
			etDiscount.setText("100%");
		else {
			int discount = (int) (sale.SalePrice / sale.OriginalPrice * 100);
			etDiscount.setText(discount + "%");
		}

		etNo.setText(ExtFunc.round(sale.SaleQty, 2) + "");
		etAmount.setText(sale.SaleMoney + "");
		if (sale.SalePrice == 0 && sale.OriginalPrice != 0) {
			tvSend.setText(getString(R.string.cancelsend));
		} else {
			tvSend.setText(getString(R.string.send));

		}
		imageLoader.displayImage(sale.imgUrl, ivImg);

	}

	private void sendDoubleScreenData() {
		try {
			JSONObject jo = new JSONObject();
			JSONArray ja = new JSONArray();
			for (SaleFlow sf : mListSaleFlow) {
				JSONObject json = new JSONObject();
				json.put("ItemName", sf.ItemName + "");
				json.put("SaleQty", sf.SaleQty + "");
				json.put("SalePrice", sf.SaleMoney + "");
				ja.put(json);
			}
			jo.put("status", ViceScreenActivity.DoubleScreenStatus_0);
			jo.put("list", ja);
			if (isPosin.equals("17")) {
				DataPacket oPacket = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, jo.toString(), null);
				Log.e(TAG, "列表:" + jo.toString());
				ApplicationExt.mDSKernel.sendData(oPacket);
			} else if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") | isPosin.equals("27")) {
				if (nativeViceScreenDispay != null) {
					nativeViceScreenDispay.updateData(jo);
				}
			} else if (isPosin.equals("24")) {
				ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(jo), null);// 发送数据
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initEdittext(EditText mEtInput) {
		if (Build.VERSION.SDK_INT <= 10) {
			mEtInput.setInputType(InputType.TYPE_NULL);
		} else {
			mEtInput.setInputType(InputType.TYPE_NULL);
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> clazz = EditText.class;
				Method method = clazz.getMethod("setShowSoftInputOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(mEtInput, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void change(EditText editText) {
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	private synchronized void checkiput(EditText edit) {
		String dis = etDiscount.getText().toString().replaceAll("%", "");
		String np = etNPrice.getText().toString();
		String no = etNo.getText().toString();
		String am = etAmount.getText().toString();
		Boolean b = ExtFunc.isDouble(dis) && ExtFunc.isDouble(np) && ExtFunc.isDouble(no) && ExtFunc.isDouble(am);

		SaleFlow sale = mListSaleFlow.get(mSaleFlowAdapter.getCurrentRow());
		double originalPrice = sale.OriginalPrice;

		if (edit == etDiscount) {// 折扣
			double dis2 = ExtFunc.parseDouble(etDiscount.getText().toString().replace("%", ""));
			double no2 = ExtFunc.parseDouble(etNo.getText().toString());
			etNPrice.setText(getDoubleString(originalPrice * dis2 / 100));
			etAmount.setText(getDoubleString(originalPrice * dis2 * no2 / 100));
		} else if (edit == etNPrice) {// 售价
			String np2 = etNPrice.getText().toString();
			double np3 = ExtFunc.parseDouble(np2);
			double dis2;
			if (originalPrice <= 0) {
				dis2 = 100;
			} else {
				dis2 = np3 / originalPrice * 100;
			}
			String no2 = etNo.getText().toString();
			etDiscount.setText(getDoubleString(dis2) + "%");
			etAmount.setText(getDoubleString(ExtFunc.mymul(np2, no2)));
		} else if (edit == etNo) {// 数量
			double np2 = ExtFunc.parseDouble(etNPrice.getText().toString());
			double no2 = ExtFunc.parseDouble(etNo.getText().toString());
			etAmount.setText(getDoubleString(np2 * no2));
		} else {// 金额
			String am2 = etAmount.getText().toString();
			if (!ExtFunc.isDouble(am2))
				return;
			double am3 = ExtFunc.parseDouble(am2);
			if (!ExtFunc.isDouble(etNo.getText().toString())) {
				return;
			}
			double no2 = ExtFunc.parseDouble(etNo.getText().toString());
			double dis3 = ExtFunc.mul(am3, 100);
			double np3 = ExtFunc.mul(no2, originalPrice);
			etNPrice.setText(getDoubleString(am3 / no2));
			etDiscount.setText(getDoubleString(ExtFunc.div(dis3, np3, 2)) + "%");
		}
	}

	public String getDoubleString(double b) {
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.applyPattern("#.##");
		return decimalFormat.format(b);
	}

	public void logout() {
		if (mListSaleFlow.isEmpty()) {// 判断当前是否尚有未结帐的产品
			int c = DbSQLite.querySaleFlowsNum();
			try {
				String billSeq = mCurrentBillNo.substring(mCurrentBillNo.length() - 4, mCurrentBillNo.length());
				long number = Long.parseLong(billSeq) - 1;
				DbSQLite.SetSysParm("BillMaxNo", number + "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (c > 0) {
				ShowAlertMessage.showAlertDialogTwoBtn(PosMainActivity.this, String.format(getString(R.string.posmain_Message0035), String.valueOf(c)), 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						finish();
						if (uThread != null) {
							uThread.closeThread();
							uThread = null;
						}
					}
				}, getResources().getString(R.string.OK), false);

			} else {
				finish();
				if (uThread != null) {
					uThread.closeThread();
					uThread = null;
				}
			}
		} else {
			showMessage(getResources().getString(R.string.tips_posmain_backpress));
		}
	}

	@Override
	protected void onDestroy() {
		Log.d("posmain", "ondestroy");
		ShowAlertMessage.closeMedia();
		if (mBluetoothPrinter != null) {
			mBluetoothPrinter.stop();
			mBluetoothPrinter = null;
		}
		if (mCustDisp != null) {
			mCustDisp.close();
			mCustDisp = null;
		}
		if (uThread != null) {
			uThread.closeThread();
			uThread = null;
		}
		if (jieBaoDisplay != null)
			jieBaoDisplay.closeLed();
		if (wPrinter != null) {
			SharedPreferences preferences = getSharedPreferences("isPosin", 0);
			String isPosin = preferences.getString("isPosin", "0");
			if (isPosin.equals("22")) {
				wPrinter.sendLCDCommand(3);
			}
			wPrinter.unbindPrinter();
		}

		unregisterReceiver(my);
		unregisterReceiver(msgReceiver);// 注销广播监听
		clearMemberData(null, 0);
		if (factory != null) {
			DeviceFactory.getInstance().release();
		}
		if (tdR != null) {
			tdR.closeThread();
		}
		if (hasBind) {
			unbindService(mConn);
			Intent intent = new Intent();
			intent.setAction("lkl_cloudpos_device_service");
			stopService(intent);
		}
		super.onDestroy();
		DeviceService.logout();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mBluetoothPrinter != null) {
			mBluetoothPrinter.stop();
			mBluetoothPrinter = null;
		}
		Log.d("posmain", "onpause");
		if (mDownloading) {
			ProgressBarUtil.dismissBar();
		}

		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		if (beepManager1 != null) {
			beepManager1.close();
		}
		if (llForward.getVisibility() == View.VISIBLE) {
			cameraManager.closeDriver();
			if (isHasSurface) {
				scanPreview.getHolder().removeCallback(this);
			}
		}

		if (beepManager != null) {
			beepManager.close();
		}
		if (tdR != null) {
			tdR.onThreadPause();
		}
		if (td != null) {
			td.closeThread();
		}
		if (wifiThread != null) {
			wifiThread.onThreadPause();
		}

		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		isPosin = getSharedPreferences("isPosin", 0).getString("isPosin", "0");
		if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") | isPosin.equals("27")) {
			if (display != null) {
				nativeViceScreenDispay = new NativeViceScreenDispay(this, display, DScreenCallB);
				nativeViceScreenDispay.show();
			}
		}
		SissLog.Log(TAG + "---> onResume");
		closeResumeProgressBar(0, null);
		DbSQLite.GetSysParm("lie", "3");
		showOrderNum(1);
		etBarcode.requestFocusFromTouch();
		etBarcode.post(new Runnable() {
			@Override
			public void run() {
				PosMainActivity.this.HideInputMethod();
			}
		});
		if (uThread != null) {
			if (uThread.isPause) {
				uThread.onThreadResume();
			}
		}
		refreshFetch();
		if (nfcAdapter != null) {
			String[][] techList = new String[][] { new String[] { NfcV.class.getName() }, new String[] { NfcA.class.getName() } };
			IntentFilter[] filters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, techList);
		}
		if (tdR != null) {
			tdR.onThreadResume();
		}
		if (wifiThread != null) {
			wifiThread.onThreadResume();
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setInterNetStatu(ExtFunc.checkNetwork(this));
		if (isPosin.equals("19") || isPosin.equals("21")) {
			startBindService();
		}
	}

	private void initScan() {
		// Initialize the CameraManager
		cameraManager = new CameraManager(getApplication());

		// Initialize the CaptureActivityHandler
		handler = null;

		if (isHasSurface) {
			// The surface already exists, so surfaceCreated() won't be
			// called; init the camera here.
			initCamera(scanPreview.getHolder());
		} else {

			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			scanPreview.getHolder().addCallback(this);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent()---------------------");
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null) {
			return;
		}
		if (nfcListener != null) {
			nfcListener.onReadData(tag);
		}
	}

	public interface memberNFCListener {
		public void onReadData(Tag tag);
	}

}

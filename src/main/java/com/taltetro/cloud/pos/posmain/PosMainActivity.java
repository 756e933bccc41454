/*
 * Runs the cashier's sale screen. It loads the open bill from the local SQLite store through
 * DbSQLite into mBillInfo, mListSaleFlow and mListPayFlow, and most edits to a sale line are
 * written back there, so an unfinished bill is reloaded by initPosMain after a restart. Items
 * reach the bill from grid taps, typed or scanned codes, scale barcodes and a server lookup;
 * addItemToSaleFlow prices each one with promotion, member-scheme and member-card rules, and
 * refreshTotalInfo then recomputes the total. Worker threads for network calls, scanners and
 * uploads post their results to Handlers that run on the UI thread. The "isPosin" preference picks
 * the customer display, cash drawer and second-screen path for each device, and settlement hands
 * the bill to PosPaymentDialog.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.gprinter.io.CustomerDisplay;
import com.gprinter.io.GpEquipmentPort;
import com.velrorio.cloudpos.aidl.AidlDeviceService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.doublescreen.utils.ScreenManager;
import com.taltetro.cloud.doublescreen.vicescreen.NativeViceScreenDispay;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.baifu.BCKServiceConnImpl;
import com.taltetro.cloud.pos.customview.MyKeyNumView2;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.Category;
import com.taltetro.cloud.pos.db.CreatedItem;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.db.Salesman;
import com.taltetro.cloud.pos.db.WOrder;
import com.taltetro.cloud.pos.display.JieBaoDisplay;
import com.taltetro.cloud.pos.print.BluetoothCommunication;
import com.taltetro.cloud.pos.print.LkLPrinter;
import com.taltetro.cloud.pos.print.WoyouPrinter;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.FontFitTextView;
import com.taltetro.cloud.pos.util.GuestDispInfo;
import com.taltetro.cloud.pos.util.JiuleiscanReadThread;
import com.taltetro.cloud.pos.util.JiuleiscanThread;
import com.taltetro.cloud.pos.util.UploadNotNetDataThread;
import com.taltetro.cloud.pos.util.WifiThread;
import com.taltetro.cloud.scan.BeepManager;
import com.taltetro.cloud.scan.BeepManager1;
import com.taltetro.cloud.scan.CameraManager;
import com.taltetro.cloud.scan.CaptureActivityHandler;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.swiperecyclerview.adapter.MenuAdapter;
import com.yanzhenjie.swiperecyclerview.listener.OnItemClickListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import kankan.wheel.widget.CustomCalendar;
import org.json.JSONObject;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.widget.Toast;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.InputUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import java.text.SimpleDateFormat;
import java.util.Collections;
import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.AdapterView;
import com.SELNOVIA.p800sdk.P800Hal;
import com.taltetro.cloud.pos.customview.IndexBar;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.yanzhenjie.swiperecyclerview.view.ListViewDecoration;
import android.hardware.usb.UsbDevice;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import com.HCRFU.ReaderAndroidUsb;
import com.google.gson.Gson;
import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.db.Item;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.SumMiUtil;
import org.json.JSONArray;
import org.json.JSONException;
import sunmi.ds.data.DataPacket;
import tools.CashboxJBInterface;
import android.content.SharedPreferences;
import android.view.View.OnClickListener;
import com.taltetro.cloud.pos.util.CameraProvider;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import com.landicorp.android.eptapi.DeviceService;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import com.ctrl.gpio.Ioctl;
import com.landicorp.android.eptapi.device.Digled;
import com.quarovel.device.SDK;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.display.HDXDisplay;
import com.taltetro.cloud.pos.display.HSDisplay;
import com.taltetro.cloud.pos.display.PosinDisplay;
import com.taltetro.cloud.pos.display.PosinM102Display;
import com.taltetro.cloud.pos.display.RSTDisplay;
import com.taltetro.cloud.pos.display.STDisplay;
import com.taltetro.cloud.pos.display.YXDisplay;
import com.taltetro.cloud.pos.display.ZsrtDisplay;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import tools.LedJBInterface;
import android.os.Parcel;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import com.taltetro.cloud.AsyncCompleteBlockWithParcelable;
import com.taltetro.cloud.pos.OrdersMsnPcAty;
import com.taltetro.cloud.pos.db.Member;
import com.taltetro.cloud.pos.posmain.component.PosAddSaleDialog;
import com.taltetro.cloud.pos.posmain.model.MemberInfo;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import android.net.Uri;
import cn.calmero.jni.PrinterInterface;
import com.newland.pospp.openapi.manager.INewlandCashDrawerManager;
import com.newland.pospp.openapi.manager.INewlandManagerCallback;
import com.newland.pospp.openapi.manager.INewlandOpenDrawerCallback;
import com.newland.pospp.openapi.manager.ServiceManagersHelper;
import com.newland.pospp.openapi.model.CapabilityProvider;
import com.newland.pospp.openapi.model.NewlandError;
import com.taltetro.cloud.pos.MySettingActivity;
import com.taltetro.cloud.pos.PassCodeActivity;
import com.taltetro.cloud.pos.UserbindingActivity;
import com.taltetro.cloud.pos.display.PosinCashDrawer;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.print.Printer;
import com.taltetro.cloud.pos.print.SissTBox;
import android.view.Window;
import com.taltetro.cloud.pos.evenbusMsg.SumiScanMsg;
import org.greenrobot.eventbus.EventBus;
import java.util.Iterator;
import java.util.Comparator;
import android.app.Dialog;
import java.util.Date;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import com.taltetro.cloud.pos.util.DataDownLoadUtil;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.RemoteException;
import com.dralero.cpay.midsdk.dev.EnumSDKType;
import com.taltetro.cloud.pos.LabelPrintSettingActivity;
import com.taltetro.cloud.pos.baifu.TransType;
import com.taltetro.cloud.pos.baifu.Utils;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;
import android.content.res.Configuration;
import com.google.zxing.Result;
import com.taltetro.cloud.pos.db.NotNetBill;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The activity is also three listeners. The GpEquipmentPort callbacks near the end of the class
 * serve the customer display. The SurfaceHolder callbacks drive the camera preview while scanning.
 * onClick handles the order-panel views that initWOrder registers with this activity.
 */
public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived,
        SurfaceHolder.Callback, View.OnClickListener {

    /**
     * The tag takes the simple name of PosMainMoreFuncMenu, so log lines written with TAG from
     * this activity appear under that class's name.
     */
    private static final String TAG = PosMainMoreFuncMenu.class.getSimpleName();

    /**
     * Timestamp of the last finished pinch on the item grid. Both item-tap listeners ignore taps
     * that arrive less than 680 ms after it, so the fingers lifting at the end of a pinch do not
     * also add an item. Because the field is static, the value carries over if the activity is
     * recreated in the same process.
     */
    private static long lastScaleGesture = System.currentTimeMillis();
    /**
     * PosMainActivity,菜单格子尺寸状态
     * 0:小，列数3
     * 1:大，列数2
     */
    public static int mGridViewItemSizeState = 0;
    /**
     * Column count that matches the default size state 0 described above.
     */
    public static int mGridViewItemShowColumns = 3;

    /**
     * Message codes handled by myMessageHandler. 11 carries a CreatedItem from the cloud lookup.
     * 12 carries the id of an item just stored locally. 13 hides the keyboard. 10
     * (MsgCheckBillAndGetPrice) refreshes totals and opens settlement.
     */
    public static final int ADD_ITEM_ACTION_MSG = 11;
    public static final int ADD_ITEM_SUC_MSG = 12;
    public static final int HIDE_INPUT = 13;
    private static final int MsgCheckBillAndGetPrice = 10;

    private Context mContext;
    /**
     * Set by mConn when the device service binds and cleared when it disconnects. It is static, so
     * every instance shares the same binding.
     */
    public static AidlDeviceService aidlDeviceService;
    /**
     * Created in onCreate and created again in every onResume for isPosin 23, 25, 26 and 27 when a
     * presentation display exists. Static so the member and bill code paths can reach it through
     * the class name.
     */
    public static NativeViceScreenDispay nativeViceScreenDispay;
	/**
	 * Handler passed to the second-screen presentation as its callback. It reads msg.what and
	 * takes no further action.
	 */
	public Handler DScreenCallB = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int result = msg.what;
		}
	};
    // 手动查找会员
    private PosMainMemberDialog posMainMemberDialog;

	/**
	 * 侧滑菜单点击事件
	 */
	private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
		// Swipe-menu click on an item tile. It ignores clicks inside the 680 ms window after a
		// pinch; the check that the difference is greater than zero skips the window when the
		// clock has gone backwards. The adapter position is used directly as the index into
		// mListItemInfo, unlike onItemClickListener, which maps the position through listStr.
		@Override
		public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
			if(System.currentTimeMillis() - lastScaleGesture < 680 &&(System.currentTimeMillis() - lastScaleGesture >0)){
				return;
			}
			HideInputMethod();
			selectItemToSale(adapterPosition, mListItemInfo);
		}
	};

	/**
	 * 菜单项拖动排序
	 */
	private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
		// Drag-reorder of the grid. mStrings is swapped for the adapter, and listStr is moved so
		// that it keeps, in display order, the original index of each tile. Example: listStr
		// ["0","1","2"] with a move from 0 to 2 becomes ["1","2","0"], and tapping the third tile
		// then sells item 0.
		@Override
		public boolean onItemMove(int fromPosition, int toPosition) {
			Collections.swap(mStrings, fromPosition, toPosition);
			String item = listStr.get(fromPosition);
			listStr.remove(fromPosition);
			listStr.add(toPosition, item);
			// Tells the RecyclerView which rows moved so it animates the change without rebinding
			// everything. Returning true accepts the move.
			mMenuAdapter.notifyItemMoved(fromPosition, toPosition);
			return true;
		}

		@Override
		public void onItemDismiss(int position) {
		}
	};
    private MenuAdapter mMenuAdapter;
    private WOrderAdapter adapter;

	// 双屏幕展示
	private ScreenManager screenManager = ScreenManager.getInstance();

	// 设备服务连接
	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Turns the raw binder into the typed AIDL proxy. Other code reaches the device
			// service through the static field set here.
			aidlDeviceService = AidlDeviceService.Stub.asInterface(service);
			Log.e("TAG", "----------onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e("TAG", "----------------onServiceDisconnected");
			aidlDeviceService = null;
		}
	};
	/**
	 * Digits typed on the on-screen keypad for the field in etCurrent. focusListenner clears it
	 * whenever a detail field gains focus, so input always starts fresh for the new field.
	 */
	private StringBuffer strCurrent = new StringBuffer("");

	/**
	 * Set by startBindService. onDestroy unbinds and stops the service only when this flag is set.
	 */
	boolean hasBind = false;


	/**
	 * Last typed character that is outside the code_input3 set. setkeys looks it up in the hotkey
	 * table and then clears it.
	 */
	private String keyVaule = "";
    /**
     * Payment dialog opened by doSettlementPay. The hotkey handlers call its pay-method entry
     * points right after btnPay creates it.
     */
    public PosPaymentDialog dlgPayment;

    /**
     * Separate PosPaymentDialog reference. onMemberShip receives it from the member button, and
     * onActivityResult uses it for request code 0. doSettlementPay does not assign it.
     */
    private PosPaymentDialog dialog;
    private ChooseTimeDialog1 diolog;
    /**
     * Return-by-bill dialog created in doReturnByBillNo. renderViews sends card-payment results
     * for any action other than "pay" to it.
     */
    private ReturnByBillDialog Rdialog;
    /**
     * Amount from the card-payment service in major units. execAidlMethod sets it as transAmount /
     * 100, and han passes it to baifuListenner on success.
     */
    private double PayAmt;

    /**
     * Amount paid by bank card when request code 0 comes back with result 1.
     */
    private double testMoney;
	/**
	 * Active allowed-character set for the barcode box. myTextWatcher switches it between
	 * inputFormat1 and inputFormat4, depending on whether the soft keyboard is showing.
	 */
	String inputFormat = "";
    String inputFormat1;
    String inputFormat2;
    String inputFormat3;
    String inputFormat4;
	
	// 应用程序变量
	private ApplicationExt mAppcts = null;
	public CloudUtil mUtil = null;
    /**
     * Null on devices without NFC. onResume then skips foreground dispatch.
     */
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    /**
     * Device-type code read from the "isPosin" preferences, default "0". It selects the customer
     * display, cash drawer and second-screen branch all through this class. onResume reads it
     * again so that a change made in settings takes effect.
     */
    String isPosin;
    private String cardNo;

    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private UsbManager manager;
	 
	/**
	 * Gap in milliseconds between key events. Keys arriving faster than this are treated as
	 * card-reader or scanner input and not as hotkeys.
	 */
	int delaytime = 50;
    private PendingIntent mPermissionIntent;

    public DeviceFactory factory;
    Display display;

	/**
	 * Bill number of the remote order loaded into the sale list from the order panel. tvWCancel
	 * sends it to cancelWOrder, and the pay button clears it.
	 */
	public String wOrderNo = "";
    // 会员卡充值回调
    rechargeListenner listenner;
    // 百富支付回调
    public BaifuSuccessListenner baifuListenner;

    /**
     * Gprinter
     */
    private static final byte[] OPENCASHBOX = {27, 112, 0, (byte) 200, (byte) 200};
    /**
     * Customer-display port for device type "5", opened by openPort and used by jbShow.
     */
    private static CustomerDisplay port = null;
    /**
     * 客显
     */
    private JieBaoDisplay jieBaoDisplay;

	/**
	 * Set by openPort and by the onPortOpen callback. For type "5", showToCustDisp draws text only
	 * once this is true, so the first call after start opens the port and shows nothing.
	 */
	private Boolean isJbOpne = false;

	// 客显对象
	private GuestDispInfo mCustDisp = null;

	/**
	 * Serial device path read from /system/build.prop by loadSystemProperties. It is used for the
	 * type "16" LED display.
	 */
	private String mLedPort =null;

    /**
     * Base address of the online support page. onClickedMoreFunc appends the support code and the
     * tenant id and name as query parameters.
     */
    private static String onlineUrl = "http://www16.53kf.com/webCompany.php?arg=YOUR_53KF_COMPANY_ID&style=1&timestamp=1497922823532&zdkf_type=1&";

	/**
	 * 挂单Dialog是否显示
	 */
	private Boolean isWOrderShow = false;
	/** 挂单数据 */
	private List<WOrder> listWOrder = new ArrayList<WOrder>();
	/** 显示以及分类的挂单数据 */
	private List<WOrder> listShowWOrder = new ArrayList<WOrder>();// 当前显示的订单list
    /**
     * Message codes posted after the order query (559) and after an order status change (560).
     */
    private static final int MessageGetWOrderSuccessed = 559;
    private static final int MessageCancelWOrderSuccessed = 560;
    private LinearLayout tvCancel;
    private TextView tvMPrice1;
    private TextView tvMPrice2;
    private TextView tvMPrice3;
    private TextView tvMPrice4;
    private TextView tvMPrice5;
    private TextView tv_worderBack;
    private View bolang;
    // BaiFu
    protected BCKServiceConnImpl BCKConn;
	/**
	 * True between surfaceCreated and surfaceDestroyed. initScan uses it to decide whether to open
	 * the camera at once or wait for the surface callback.
	 */
	private boolean isHasSurface = false;

	// 扫码预览
	private SurfaceView scanPreview = null;
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private ImageView scanLine;
	/**
	 * Crop area in camera-resolution pixels computed by initCrop. The decoder reads it through
	 * getCropRect.
	 */
	private Rect mCropRect = null;
    private CaptureActivityHandler handler;
    private CameraManager cameraManager;
    private BeepManager beepManager;
    /**
     * True only while setkeys runs. chooseMember, chooseOperator and the more-menu member entry
     * skip their fast-double-click guard when it is set, so a hotkey is not blocked by an earlier
     * click.
     */
    private boolean isHotKeyGo=false;
    private boolean isLight;

    public LkLPrinter lklPrinter;
    public WoyouPrinter wPrinter;
	
	// 蓝牙打印机对象
	public BluetoothCommunication mBluetoothPrinter = null; 
	
	
	/**
	 * Receives connection events from BluetoothCommunication and error notices from
	 * ConnectBluetoothPrinterHander. what 1 with arg1 3 or 0 shows a state toast; what 3 shows the
	 * "toast" string carried in the message bundle.
	 */
	private final Handler mBluetoothPrinterHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					switch (msg.arg1) {
						case 3:
							Toast.makeText(getApplicationContext(),
									getString(R.string.posmain_Message0017),
									Toast.LENGTH_SHORT).show();
							break;
						case 0:
							Toast.makeText(getApplicationContext(),
									getString(R.string.posmain_Message0018),
									Toast.LENGTH_SHORT).show();
							break;
					}
					break;

				case 3:
					Toast.makeText(getApplicationContext(),
							msg.getData().getString("toast"),
							Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
    public Payment wPayment;
    private HashMap<String, String> response;

	/**
	 * Salesman-list response. getOperator writes it on a worker thread; checkSaleman and
	 * showOperator read it on the UI thread after message 123 arrives.
	 */
	private JSONObject salesmanGetResponse = null;
    /**
     * Bill total after rounding by smallChangeRound, set by doSettlementPay(int).
     */
    public double wAmt;
    public boolean isPrintSuccess;
    public JtListenner Jllistenner;
    public StListenner stlistenner;
    private String error;
    private String flowNo;
    private String jsonW;
    /**
     * Paired timestamps: cur_time and old_time measure the gap between barcode-box key events, and
     * t2 marks the Enter press so goToSearchOfKey can log how long the search took.
     */
    long cur_time_w;
    long old_time_w;
    private View v2;
    private View vW1;
    private View vW2;
    private View vW3;
    private View d;
    private BeepManager1 beepManager1;
    long cur_time;
    long old_time;
    long t2;
    private JiuleiscanThread td;
    private JiuleiscanReadThread tdR;
    private WifiThread wifiThread;
    private ArrayList<TextView> tvList1;
    private ArrayList<Double> priList;
    private ArrayList<String> priList1;

	private Boolean isScanning = false;

    /**
     * Receives the card-payment result that execAidlMethod posts through han. success gets the
     * amount and reference number; fail gets the service's description.
     */
    public interface BaifuSuccessListenner {

        void success(double amount, String tradeNo, String message);

        void fail(String message);
    }

    // 会员卡充值
    public interface rechargeListenner {
        void onreturn(String result);
    }

    /**
     * Receives the results of requests 5916 and 59161 in onActivityResult. It is nulled after one
     * call.
     */
    public interface JtListenner {

        void sucess(Payment payment, double allmoney, String memberno, String printTime);

    }
	/**
	 * Receives the transaction amount when request 586 returns response code "00".
	 */
	public interface StListenner {
		public void sucess(String FinalJsonString);
	}

    /**
     * onNewIntent hands it each NFC tag that reaches the foreground dispatch.
     */
    public interface memberNFCListener {

        void onReadData(Tag tag);

    }

    memberNFCListener nfcListener;
    // Handler
    private static final int SET_OK = 1406161815;
    // 当前时间
    private static final int MSG_SHOWTIME = 1408021623;
    private TextView tvTimeInfo;
    private CustomCalendar cal;

	/**
	 * 每分钟刷新一次时间显示
	 */
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			String localDateTime = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
			SissLog.Log(" ===\u65f6\u95f4\u4e3a---> " + localDateTime);
			myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1408021623, localDateTime));
			myMessageHandler.postDelayed(this, 60000L);
		}
	};

    private final static int MINUTE = 60000;

	/**
	 * Main UI-thread dispatcher. Worker threads and HttpHelper post results here, so every view
	 * update for a network result happens on the UI thread.
	 */
	private Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Shows the message, and on confirmation opens the system date and time settings.
				case 21:
					ProgressBarUtil.dismissBar();
					// 提示后打开系统日期设置
					ShowAlertMessage.ShowAlertDialogOneBtn(PosMainActivity.this, msg.obj.toString(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent("android.settings.DATE_SETTINGS");
									startActivity(intent);
								}
							}, false);
					break;
				// Salesman list has arrived. checkSaleman is true only for an empty list, which
				// shows a notice; otherwise the picker opens.
				case 123:
					ProgressBarUtil.dismissBar();
					if (checkSaleman()) {
						ShowAlertMessage.ShowAlertDialog(mContext,
								mContext.getString(R.string.nosaleman), 0);
					} else {
						showOperator();
					}
					break;
				case 1408021623:
					tvTimeInfo.setText(msg.obj.toString());
					break;
				// The order query finished and jsonW holds the new array, so parse it and show it.
				case 559:
					ProgressBarUtil.dismissBar(mContext);
					showWOrder();
					break;
				// An order was cancelled or completed. The sale list is cleared, a new query
				// starts, and showWOrder re-renders the current jsonW at once; the fresh result
				// arrives later as 559.
				case 560:
					ProgressBarUtil.dismissBar(mContext);
					mListSaleFlow.clear();
					mSaleFlowAdapter.notifyDataSetChanged();
					getWOrder();
					showWOrder();
					break;
				// Settlement request from the pay button or tvWSure. Totals are refreshed before
				// the payment dialog opens, so it starts from the current amounts.
				case 10:
					mSaleFlowAdapter.notifyDataSetChanged();
					refreshTotalInfo();
					ProgressBarUtil.dismissBar();
					doSettlementPay(0);
					break;
				// Cloud lookup result for an item not found locally. searchFromCloud sets
				// searchItem to null before its request, so the item in msg.obj is used. A message
				// sent again from the third prompt button arrives with searchItem still set and
				// reuses it.
				case 11: {
					if (searchItem == null) {
						searchItem = (CreatedItem) msg.obj;
					}
					// Standard barcodes follow the IsAutoBarcode setting and other codes follow
					// IsDefineItemNo. A value of "y" in either one allows the add-item prompt.
					if (InputUtil.isStandardCode(searchItem.ItemCode)) {
						String autoBarcode = DbSQLite.GetSysParm("IsAutoBarcode", "");
						isShowAutoAddGoods(autoBarcode.equalsIgnoreCase("y"), searchItem);
						break;
					}
					String defineItemNo = DbSQLite.GetSysParm("IsDefineItemNo", "");
					isShowAutoAddGoods(defineItemNo.equalsIgnoreCase("y"), searchItem);
					break;
				}
				// The item was stored locally by the cloud lookup. The first category is reloaded
				// and the item is then sold by its id; this needs at least one category.
				case 12: {
					showItemsByCategoryId(mListCategories.get(0).Id);
					long itemId = (Long) msg.obj;
					selectItemToSaleById(itemId);
					break;
				}
				case 13:
					HideInputMethod();
					break;
				// Messages 1000 to 1003 are the progress and error notices: 1000 closes the bar,
				// 1001 and 1002 show the text as an alert, and 1003 changes the bar's text.
				case 1000:
					ProgressBarUtil.dismissBar();
					break;
				case 1001: {
					ProgressBarUtil.dismissBar(mContext);
					String message = msg.obj.toString();
					ShowAlertMessage.ShowAlertDialog(mContext, message, 3);
					break;
				}
				case 1002:
					ProgressBarUtil.dismissBar(mContext);
					ShowAlertMessage.ShowAlertDialog(PosMainActivity.this,
							msg.obj.toString(), 3);
					break;
				case 1003:
					ProgressBarUtil.dismissBar(mContext);
					ProgressBarUtil.setMessage(msg.obj.toString());
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	// 百富支付结果回调
	private Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if(baifuListenner != null){
						baifuListenner.success(PayAmt,"",flowNo);
					}
					break;
				case 2:
					if(baifuListenner != null){
						baifuListenner.fail(error);
					}

					break;
			}

		}
	};
	/**
	 * 刷新UI
	 */
	private Handler uiUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			etBarcode.setText(msg.obj.toString());
			searchItemByText(msg.obj.toString(), true, 0);
		}
	};

	/**
	 * Progress and result messages from DataDownLoadUtil. 0 is success and rebuilds the category
	 * bar, 2 only updates the progress text, and 1, 3, 1001 and 1002 end the download and show the
	 * message.
	 */
	private final Handler mDataDownLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					closeResumeProgressBar(1, null);// 还原进度条和标题
					ShowAlertMessage.ShowAlertDialog(PosMainActivity.this,
							msg.obj.toString(), 3);
					showItemCategories();// 显示商品分类
					break;

				case 1:
					closeResumeProgressBar(1, null);// 还原进度条和标题
					ShowAlertMessage.ShowAlertDialog(PosMainActivity.this,
							msg.obj.toString(), 3);
					break;
				case 2:
					closeResumeProgressBar(2, msg.obj.toString());// 显示进度文字
					break;

				case 3:
				case 1001:
				case 1002:
					closeResumeProgressBar(1, null);// 还原进度条和标题
					ShowAlertMessage.ShowAlertDialog(PosMainActivity.this,
							msg.obj.toString(), 3);
					break;
			}
		}
	};
	  
	// 标记正在更新，避免重复
	private boolean mDownloading = false;
	
	// 弹出菜单窗体和打印窗体
	private PosMainMoreFuncMenu pWndMoreFunc = null;
	private PosMainPrintMenu menu = null;
    /**
     * 当前订单
     */
    public String mCurrentBillNo = "";
	
	// 当前正在操作的单据信息、收银员信息、销售流水列表和付款流水单信息
	public final BillInfo mBillInfo = new BillInfo();
	public final Salesman mSalesmanInfo = new Salesman();
	/**
	 * Lines of the open bill. The adapter is bound to this instance, so it is only cleared and
	 * refilled, never reassigned.
	 */
	public final ArrayList<SaleFlow> mListSaleFlow = new ArrayList<SaleFlow>();
	/**
	 * Extra card-covered lines created by addSaleFlowOfCard during updateAllItemPriceInSaleFlows.
	 * They are kept apart so mListSaleFlow is not changed while that method loops over it, and are
	 * merged after the loop.
	 */
	public final ArrayList<SaleFlow> listNoCard = new ArrayList<>();

	private ListView mSaleFlowListView = null;
	public PosMainSaleFlowListAdapter mSaleFlowAdapter = null;

	/**
	 * Payments already recorded for the bill. While it is not empty, line edits, row taps, the
	 * more menu and new items are refused, so the total cannot change under a partial payment.
	 */
	public final ArrayList<PayFlow> mListPayFlow = new ArrayList<PayFlow>();

	/**
	 * Items shown in the grid. Category, alphabet and search results clear and refill it, and
	 * ViewNotify then rebuilds the adapter.
	 */
	final ArrayList<ItemDisplay> mListItemInfo = new ArrayList<ItemDisplay>();
	
	// 商品搜索结果列表
	ArrayList<ItemDisplay> mSearchItem = new ArrayList<ItemDisplay>();
    /**
     * Last item returned by the cloud lookup, kept so the TBox prompt button can send it again.
     */
    private CreatedItem searchItem;	//选择会员
	
	// 商品分类
	private final ArrayList<Category> mListCategories = new ArrayList<Category>();	
	/**
	 * Category whose items are shown; -1 until one is selected. Touching "#" on the index bar
	 * reloads it.
	 */
	private long mCurrentCategoryId = -1; //更多
	private TextView tvSaleWay = null;  //销售方式显示
	private TextView tvBillNo = null;    //单号
	private FontFitTextView tvTotalAmt = null; //合计
	private EditText etBarcode = null;
	private TextView tvChooseOperator = null; //选择销售人员
	private TextView tvChooseMember = null;
    private LinearLayout layoutCategory;
    private TextView listNum;
    LinearLayout layoutRight;
    LinearLayout tvFetch;
    private EditText etNo;
    private EditText etNPrice;
    private EditText etAmount;
    private EditText etCurrent;
    private EditText etDiscount;

	/**
	 * When a detail field gains focus, the keypad is pointed at it and its buffer is emptied, and
	 * the text is selected so the next digits replace it.
	 */
	private View.OnFocusChangeListener focusListenner = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				etCurrent = (EditText) v;
				strCurrent.delete(0, strCurrent.length());
				etCurrent.selectAll();
			}
		}
	};

	/**
	 * 监听输入
	 */
	private TextWatcher myTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			long nowTime = System.currentTimeMillis();

			if (s != null) {
				int strLength = s.length();
				// 匹配是否包含第一位
				if (strLength > 0) {
					String key1 = s.subSequence(0, 1).toString();
					// keyVaule is taken from the first character before the allowed set is chosen,
					// so a hotkey character is recorded even though it is then removed from the
					// box.
					if (!inputFormat3.contains(key1)) {
						keyVaule = key1;
					}
					// With the soft keyboard showing, inputFormat1 applies; otherwise (hardware
					// keys or scanner) inputFormat4 applies.
					if (isSoftShowing()) {
						inputFormat = inputFormat1;
					} else {
						inputFormat = inputFormat4;
					}
					if (!inputFormat.contains(key1)) {
						// The shortened sequence replaces s, so the trailing-character check below
						// measures the already-trimmed text.
						s = s.subSequence(1, strLength);
						etBarcode.setText(s);
					}
				}
				// 匹配是否包含最后一位
				int strLength2 = s.length();
				if (strLength2 > 0) {
					String key2 = s
							.subSequence(strLength2 - 1, strLength2)
							.toString();

					// Example: with the previous text "123" and a key outside the active set
					// pressed after it, the box is set back to "123".
					if (!inputFormat.contains(key2)) {// 如果输入的最后一位不在搜索
						// 范围，则去掉，保留以前的。
						CharSequence temp = s.subSequence(0,
								strLength2 - 1);
						etBarcode.setText(temp);
					}
					if (!inputFormat3.contains(key2)) {
						keyVaule = key2;
					}
				}
			}
			long def = System.currentTimeMillis() - nowTime;
			Log.e("input", "onTextChanged->" + def);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
    private ImageView ivOpenCash;
    private ImageView ivPrint;
    private ImageView ivScan;

    private ImageView ivImg;
    private ImageView ivSearch;
    private MyKeyNumView2 keyView;
    private TextView tvReturnName;

    private LinearLayout llWOperator;
    private LinearLayout llWOrder;
    private EditText etWOrderNo;
    private ImageView ivWOrder;
    private Button btnCancelReturn;
    private ImageView ivHome; // 返回首页
    private TextView tvPrice;
    private TextView tvName;
    private TextView tvDelete;
    private Button btnAdd;
    private Button btnDec;
    private TextView tvFetchNum;
    private TextView tvWFinish;
    private TextView tvWSure;
    private TextView tvWETime;
    private TextView tvWBTime;
    private LinearLayout tvReturn;
    LinearLayout llForward;
    LinearLayout llitemDetail;
    boolean isItemVisible;
    private TextView tvSure;
    private TextView tvSend;
    private LinearLayout BtnPay;
    private ImageButton ibFlight;

    private LinearLayout llCash;
    private TextView tvprice1;
    private TextView tvprice2;
    private TextView tvprice3;
    private TextView tvprice4;
    private TextView tvprice5;
    private TextView tvwAll;
    private TextView tvWNoFinish;
    private TextView tvWCancel;
    private GridView gvWOrder;

	//是否自动加等商品
	private boolean isAutoSumItemQnty = false;
    private ImageButton ibBack;
    private ImageView tvBack;
    private ImageLoader imageLoader;
    private ArrayList<TextView> tvList;
    private RelativeLayout layoutLeft;
    private RelativeLayout layout_top;
    private RelativeLayout llC1_click;
    private RelativeLayout llC2_click;
    private RelativeLayout rls;
    private SwipeMenuRecyclerView swipeMenuRecyclerView;

	/**
	 * 菜单按钮添加点击事件
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(int position) {
			if(System.currentTimeMillis() - lastScaleGesture < 680 &&(System.currentTimeMillis() - lastScaleGesture >0)){
				return;
			}
			int p = Integer.parseInt(listStr.get(position));
			HideInputMethod();
			selectItemToSale(p, mListItemInfo);
		}
	};
    private List<String> listStr;
    private List<String> mStrings;
    private TextView tvOrderNum;

	private int orderType = 0;
    private static final int MessageSaleManQuerySuccessed = 123;

    private WOrderMsgReceiver msgReceiver;


	/**
	 * 收到网络状态变化的广播
	 */
	private BroadcastReceiver my = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean flag = intent.getBooleanExtra("flag", false);
			setInterNetStatu(flag);
		}
	};
    public UploadNotNetDataThread uThread;

    public static final int KOOLPAY_REQUEST_CODE   = 150521;

    public class WOrderMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showOrderNum(2);
        }
    }
	
	// 控件
	private ImageView ivMoreFunc = null;

	/**
	 * Builds the whole screen: hardware and second-screen setup, the sale list, the item grid, the
	 * bottom buttons, the barcode box and its filters, and the order panel. It then loads the bill
	 * saved in the database, or starts a data download when the local item data is empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
		setContentView(R.layout.activity_posmain);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
		WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏
		// Every display is logged. getPresentationDisplays supplies the display used for the
		// customer-facing second screen.
		screenManager.init(this);
		Display[] displays =screenManager.getDisplays();
		Log.e("TAG","屏幕数量"+displays.length);
		for (int i =0; i < displays.length; i++) {
			Log.e("TAG","屏幕"+displays[i]);
			}
		display = screenManager.getPresentationDisplays();
		isPosin = getSharedPreferences("isPosin", 0).getString("isPosin", "0");
		// The non-short-circuit | evaluates all four comparisons; the result is the same as with
		// ||.
		if (isPosin.equals("23")|isPosin.equals("25")|isPosin.equals("26")|isPosin.equals("27")) {
			if (display != null) {
				nativeViceScreenDispay = new NativeViceScreenDispay(this, display, DScreenCallB);
				nativeViceScreenDispay.show();
				}
			}
		// isPosin was read on the line above, before isBaiFu may overwrite the preference. The
		// second-screen check here uses the earlier value, and onResume reads the new one.
		deviceTypeIsKoolPos();//判断是否是KooslPOS型号
		isBaiFu();       //百富fps
		/****************************************************************************************************/
		wifiThread = new WifiThread(PosMainActivity.this);
		wifiThread.start();
		/****************************************************************************************************/
		mAppcts = (ApplicationExt) getApplicationContext();
		mUtil = new CloudUtil(this);// 统一读取设置参数方式
		this.mContext = this;
		uThread = new UploadNotNetDataThread(mContext, this);
		uThread.start();

		String Tenantname = DbSQLite.GetSysParm("TenantName", "");
		String BranchName = DbSQLite.GetSysParm("BranchName", "");
		TextView tvPosMainTitle = (TextView) this.findViewById(R.id.tvPosMainTitle);
		TextView tvOperator = (TextView) this.findViewById(R.id.tvOperator);
		tvOperator.setText("操作员:" + mAppcts.OperatorCode);
		// Without a tenant name the title is just the branch name; otherwise it reads "Tenant [
		// Branch ]".
		if (TextUtils.isEmpty(Tenantname)) {
			tvPosMainTitle.setText(BranchName);
			}
		else {
			tvPosMainTitle.setText(Tenantname + " [ " + BranchName + " ] ");
			}

		this.imageLoader = ImageLoader.getInstance();
		wPrinter = WoyouPrinter.getInstance();
		wPrinter.initPrinter(this);
		// Device type "22" sends two LCD commands to its built-in printer's display at startup;
		// onDestroy sends a third, and showToCustDisp sends its own before each amount.
		if (isPosin.equals("22")) {
			wPrinter.sendLCDCommand(1);
			wPrinter.sendLCDCommand(0x02);
			}
		lklPrinter=LkLPrinter.getInstance();
		lklPrinter.initPrinter(this);

		/*************************** 左侧销售流水列表数据初始化 ******************************************/
		mSaleFlowListView = (ListView) findViewById(R.id.listview_saleFlow);
		mSaleFlowAdapter = new PosMainSaleFlowListAdapter(this, mListSaleFlow);
		// Row callbacks from the sale-list adapter. Each one returns at once while payments exist,
		// and each is synchronized so that a tap and a hotkey cannot change the same row at the
		// same time.
		mSaleFlowAdapter.mSaleListener = new PosMainSaleFlowListAdapter.OnSaleListener() {
			@Override
			public synchronized void onDeleteRow(int position) {
				if (mListPayFlow.size() > 0)
					return;
				ButtonUtil.updateLastTime();
				saleFlowItemDelete(position);
				showMain();
				}

			@Override
			public synchronized void onAdd1(int position, TextView textView, TextView textTotal) {
				if (mListPayFlow.size() > 0)
					return;
				// bChangeRow is true when the tapped row is already current. The new values are
				// then written straight into the row's views passed in, with no full refresh. When
				// a different row is tapped, it becomes current and the whole list is refreshed
				// instead.
				boolean bChangeRow = false;
				if (position != mSaleFlowAdapter.getCurrentRow()) {
					if (ButtonUtil.isFastDoubleClick()) {
						return;// 切换新记录不能太快
						}
					mSaleFlowAdapter.setCurrentRow(position);
					bChangeRow = false;
					}
				else
					bChangeRow = true;
				// Math.abs lets return lines, which store negative quantities, grow in size;
				// saleFlowQntyChange puts the sign back. Example: a return line at -3 becomes 4
				// here and is stored as -4. Changes above 9999 are ignored.
				double newQnty = Math.abs(mListSaleFlow.get(position).SaleQty) + 1;
				if (newQnty <= 9999) {
					saleFlowQntyChange(newQnty, position, textView, textTotal, bChangeRow);
					}
				if (!bChangeRow) {
					ButtonUtil.updateLastTime();
					mSaleFlowAdapter.notifyDataSetChanged();
					}
				}

			@Override
			public synchronized void onDec1(int position, TextView textView, TextView textTotal) {
				if (mListPayFlow.size() > 0)
					return;

				// Same row-switching rule as onAdd1.
				boolean bChangeRow = false;
				if (position != mSaleFlowAdapter.getCurrentRow()) {
					if (ButtonUtil.isFastDoubleClick()) {
						return;// 切换新记录不能太快
						}
					mSaleFlowAdapter.setCurrentRow(position);
					bChangeRow = false;
					}
				else
					bChangeRow = true;

				if (position >= 0 && position < mListSaleFlow.size()) {
					SaleFlow saleRow = mListSaleFlow.get(position);
					// Quantity reduced in size by one. At 1 the result is 0, so the row is deleted
					// instead and the deletion is logged with the member code.
					double newQnty = Math.abs(saleRow.SaleQty) - 1;
					if (newQnty >= 1.0) {
						saleFlowQntyChange(newQnty, position, textView, textTotal, bChangeRow);
						if (!bChangeRow) {
							ButtonUtil.updateLastTime();
							mSaleFlowAdapter.notifyDataSetChanged();
							}
						}
					else {
						ButtonUtil.updateLastTime();
						saleFlowItemDelete(position);
						showMain();
						refreshTotalInfo();//更新合计信息
						String sWriteLog = "数量为0删除商品<" + saleRow.ItemName + ">";
						SissLog.writePosOperLog("数量调整", null, saleRow.ItemCode, saleRow.SaleMoney, saleRow.SalePrice,
							mBillInfo.MemberInfo.MemberCode, sWriteLog, null);
						}
					}
				}

			// Makes the row current first, because saleFlowQntyChange() reads the adapter's
			// current row.
			@Override
			public synchronized void onChangQnty(int position) {
				if (mListPayFlow.size() > 0)
					return;
				if (mSaleFlowAdapter.getCurrentRow() != position) {
					mSaleFlowAdapter.setCurrentRow(position);
					mSaleFlowAdapter.notifyDataSetChanged();
					}
				ButtonUtil.updateLastTime();
				saleFlowQntyChange();
				}

			@Override
			public synchronized void onDiscount(int position) {
				if (mListPayFlow.size() > 0)
					return;
				ButtonUtil.updateLastTime();
				if (mSaleFlowAdapter.getCurrentRow() != position) {
					mSaleFlowAdapter.setCurrentRow(position);
					mSaleFlowAdapter.notifyDataSetChanged();
					}
				ButtonUtil.updateLastTime();
				saleFlowItemDiscount(position);
				}
			};

		mSaleFlowListView.setAdapter(mSaleFlowAdapter);
		mSaleFlowListView.setDivider(null);
		// Tapping a line opens the detail panel over whichever right-hand panel is visible, either
		// the order panel or the item grid, and fills it from that line.
		mSaleFlowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListPayFlow.size() > 0)
					return;
				HideInputMethod();
				if (mSaleFlowAdapter.getCurrentRow() != position) {
					mSaleFlowAdapter.setCurrentRow(position);
					mSaleFlowAdapter.notifyDataSetChanged();
					}
				isItemVisible=true;
				llitemDetail.setVisibility(View.VISIBLE);
				if(isWOrderShow) {
                    llWOrder.setVisibility(View.GONE);
                }else {
                    layoutRight.setVisibility(View.GONE);
                }
				initDetailData(mListSaleFlow.get(position));
				}
			});
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		layout_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideInputMethod();
				}
			});//点击顶部区域收起软键盘
		// Cancels return mode through doItemReturn with the operator's ReturnItem grant, then
		// hides the button.
		btnCancelReturn = (Button) findViewById(R.id.btnCancelReturn);
		btnCancelReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean bCheckGrant = ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ReturnItem.getValue());
				doItemReturn(bCheckGrant);
				btnCancelReturn.setVisibility(View.GONE);
				}
			});

		/*************************** 主体右边部分菜单数据初始化 ******************************************/
		swipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
		// 设置布局管理器
		swipeMenuRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		swipeMenuRecyclerView.setHasFixedSize(true);
		swipeMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());
		swipeMenuRecyclerView.addItemDecoration(new ListViewDecoration(this));// 添加分割线。

		// 菜单点击
		swipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
		// mListItemInfo is still empty here, so this adapter starts empty; showItemCategories
		// later fills the grid through ViewNotify.
		mStrings = new ArrayList<>();
		for (int i = 0; i < mListItemInfo.size(); i++) {
			mStrings.add(i + "");
			}

		mMenuAdapter = new MenuAdapter(mContext, mStrings, mListItemInfo);
		mMenuAdapter.setOnItemClickListener(onItemClickListener);
		swipeMenuRecyclerView.setAdapter(mMenuAdapter);
		swipeMenuRecyclerView.setLongPressDragEnabled(true);
		swipeMenuRecyclerView.setOnItemMoveListener(onItemMoveListener);

		// 判断使用的是图片还是文字 如果为true是图片需要缩放手势
		boolean useItemImage = DbSQLite.GetSysParm("IsUseItemImage", "N").equalsIgnoreCase("Y");
		if (useItemImage) {
			PosMainScaleGestureListener pmsgl = new PosMainScaleGestureListener();
			pmsgl.mOnScaleListener = new PosMainScaleGestureListener.OnScaleEndListener() {
				@Override
				public void onScaleEnd(int scaleType) {
					try {
						lastScaleGesture = System.currentTimeMillis();
						// scaleType 0 steps the size state up, stopping at 2; any other value
						// steps it down, stopping at 0. An unchanged state returns before anything
						// is saved. The new state is stored under "mGridViewItemSizeState".
						if (scaleType == 0) {// 放大,减小
							switch (mGridViewItemSizeState) {
								case 0: // 普通模式
										mGridViewItemSizeState = 1;
									break;
								case 1: // 放大
										mGridViewItemSizeState = 2;
									break;
								default: // 最大模式
									return;
								}
							}
						else { // 缩小,增加
							switch (mGridViewItemSizeState) {
								case 1: // 放大
										mGridViewItemSizeState = 0;
									break;
								case 2: // 最大模式
										mGridViewItemSizeState = 1;
									break;
								default: // 普通模式
									return;
								}
							}
						// 保存当前界面
						DbSQLite.SetSysParm("mGridViewItemSizeState", String.valueOf(mGridViewItemSizeState));
						switch (mGridViewItemSizeState) {
							case 0:// 普通模式
							case 1:// 放大
							case 2:// 最大模式
							}
						}
					catch (Exception e) {
						e.printStackTrace();
						}
					}
				};
			final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(mContext, pmsgl);
			swipeMenuRecyclerView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returns true only while a scale gesture is in progress, so ordinary scrolls,
					// drags and taps still reach the RecyclerView.
					return scaleDetector.onTouchEvent(event) && scaleDetector.isInProgress();
				}
			});
			}

		/**************************** 底部功能按键布局 **************************************************/
		BtnPay = (LinearLayout) findViewById(R.id.layout_func);
		// Pay button. It returns to the main panel, forgets any loaded remote order number, and
		// posts message 10, which refreshes totals before opening the payment dialog.
		BtnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public synchronized void onClick(View v) {
				if (ButtonUtil.isFastDoubleClick()) {
					return;
					}
				showMain();//回到主界面
				HideInputMethod();
				wOrderNo = "";
				Message msg = myMessageHandler.obtainMessage();
				msg.what = 10;
				myMessageHandler.sendMessage(msg);
				}
			});

		// The more-functions menu is blocked while payments exist.
		ivMoreFunc = (ImageView) findViewById(R.id.ivMoreFunc);
		ivMoreFunc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonUtil.isFastDoubleClick()) {
					return;
					}
				if (mListPayFlow.size() > 0)
					return;
				showMoreFunc(v);
				}
			});
		// initS creates tvCancel, tvFetch, tvReturn, listNum and tvFetchNum in code, so it must
		// run before the listeners below and before tvFetchNum is written on the next lines.
		initS();

		tvSaleWay = (TextView) findViewById(R.id.textViewSaleWay);
		tvBillNo = (TextView) findViewById(R.id.textViewBillNo);
		tvChooseOperator = (TextView) findViewById(R.id.tvChooseOperator);
		tvChooseMember = (TextView) findViewById(R.id.tvChooseMember);
		llForward = (LinearLayout) findViewById(R.id.llForward);
		ivScan = (ImageView) findViewById(R.id.ivScan);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		tvTotalAmt = (FontFitTextView) findViewById(R.id.textViewTotalAmt);
		etBarcode = (EditText) findViewById(R.id.editTextBarcoded);
		tvTimeInfo = (TextView) findViewById(R.id.tvTimeInfo);

		ivPrint = (ImageView) findViewById(R.id.iv_print);
		ivHome = (ImageView) findViewById(R.id.iv_home);
		ivOpenCash = (ImageView) findViewById(R.id.iv_open_boxcash);
		tvOrderNum = (TextView) findViewById(R.id.tvOrderNum);

		etBarcode.setText("");
		// Count from DbSQLite.querySaleFlowsNum shown on the suspend button's badge; refreshFetch
		// updates it later.
		int fetchnum = DbSQLite.querySaleFlowsNum();
		tvFetchNum.setText(fetchnum + "");

		//显示时间
		myMessageHandler.post(timeRunnable);

		ivPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPrintfun(arg0);
				}
			});
		ivHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				logout();
				}
			});
		ivOpenCash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				totalOpenCash();
				}
			});
		// Whole-bill cancel. An empty bill is ignored. Without the CancelTotalBill grant, the
		// operator is asked, then a supervisor check dialog opens, and its success calls
		// CancelWholeBill, which asks for confirmation once more.
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mListSaleFlow.size() == 0)
					return;

				boolean bCheckGrant = ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.CancelTotalBill.getValue());
				if (!bCheckGrant) {
					String msg = mContext.getString(R.string.pospay_Message10171);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(mContext.getString(R.string.TITLE)).setMessage(msg).setNegativeButton(mContext.getString(R.string.YES), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogPosGrantCheck check = new DialogPosGrantCheck(mContext, R.style.DialogFloating, PosEnumOperatorGrant.CancelTotalBill, 0, "整单取消");
							check.mSureListener = new DialogPosGrantCheck.OnSureListener() {
								@Override
								public void onSure() {
									CancelWholeBill();
									}
								};
							check.show();
							}
						}).setPositiveButton(mContext.getString(R.string.NO), null);
					AlertDialog dialog = builder.create();
					dialog.getWindow().setGravity(Gravity.CENTER);// 设置居中
					dialog.show();
					}
				else {
					CancelWholeBill();// 整单取消
					}
				}
			});

		// One button does both jobs: with lines on screen it suspends the bill, and with none it
		// offers suspended bills to fetch.
		tvFetch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMain();
				onFetchBillFromSuspended();
				}
			});

		// The salesman and member buttons need a network connection because both query the server.
		tvChooseOperator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ButtonUtil.isFastDoubleClick()) {
					return;
					}
				if (ExtFunc.checkNetwork(mContext)) {
					onSalesman();
					}
				else {
					ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
					return;
					}
				}
			});

		tvChooseMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ButtonUtil.isFastDoubleClick()) {
					return;
					}
				if (ExtFunc.checkNetwork(mContext)) {
					onMemberShip(dialog);
					}
				else {
					ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
					return;
					}
				}
			});

		// Switches between sale and return mode, asking for a supervisor check when the operator
		// lacks ReturnItem.
		tvReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean bCheckGrant = ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ReturnItem.getValue());
				doItemReturn(bCheckGrant);
				}
			});

		// Search button: clears the box and searches what was in it. btnSearchBarcode below
		// searches without clearing.
		ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ButtonUtil.isFastDoubleClick()) {
					return;
					}
				showMain();//回到主界面
				HideInputMethod();
				String sCode = etBarcode.getText().toString();
				etBarcode.setText("");
				if (sCode.length() == 0)
					return;

				searchItemByText(sCode, true, 0);
				}
			});
		//设置自动生成价格后的提示信息
		boolean autoCi = DbSQLite.GetSysParm("IsAutoPriceCreate", "").equalsIgnoreCase("y") ? true : false;
		if (autoCi) {
			String num = DbSQLite.GetSysParm("AutoPrice", "100");
			etBarcode.setHint(getResources().getString(R.string.btnTextQueryHint_01) + "(0~" + num + ")");
			}
		else {
			etBarcode.setHint(getResources().getString(R.string.btnTextQueryHint));
			}

		//获得扫描返回的分段字符串
		inputFormat = "";
		// Four allowed-character sets from resources. myTextWatcher uses 1, 3 and 4, and the key
		// listener uses 4 to decide whether keyVaule may be a hotkey.
		inputFormat1 = getResources().getString(R.string.code_input);
		inputFormat2 = getResources().getString(R.string.code_input2);
		inputFormat3 = getResources().getString(R.string.code_input3);
		inputFormat4 = getResources().getString(R.string.code_input4);

		//设置监听
		etBarcode.addTextChangedListener(myTextWatcher);

		// Enter on key-down takes the text, clears the box and searches; the return value of
		// goToSearchOfKey tells the framework whether the key was consumed. Other keys are hotkey
		// candidates.
		etBarcode.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					String sCode = etBarcode.getText().toString();
					etBarcode.setText("");
					t2 = System.currentTimeMillis();
					boolean result = goToSearchOfKey(sCode);
					return result;
					}
				else {
					cur_time = System.currentTimeMillis();
					// Only a keyVaule outside inputFormat4 can be a hotkey. Both key-down and
					// key-up events reach this branch, so each press updates old_time twice.
					if (!inputFormat4.contains(keyVaule)) {
						// Example: a scanner sending characters 10 ms apart stays under delaytime
						// (50 ms) and is ignored; a key pressed by hand 300 ms after the last one
						// runs setkeys, unless the soft keyboard is open.
						if ((cur_time - old_time) < delaytime) {
							} // 如果按键时间间隔小于延时则认为是刷卡器来的数据。
						else {
							if (!isSoftShowing()) { // 软键盘被打开了则不处理
								setkeys(keyCode, event);
								}
							}
						}
					old_time = cur_time;
					}
				return false;
				}
			});
		Button btnSearchBarcode = (Button) findViewById(R.id.btnSearchBarcode);
		btnSearchBarcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonUtil.isFastDoubleClick()) {
					return;
				}
				showMain();//回到主界面
				HideInputMethod();
				String sCode = etBarcode.getText().toString();
				if (sCode.length() == 0)
					return;
				searchItemByText(sCode, true, 0);
				}
			});
		/*************************************************************************************/

		mCustDisp = new GuestDispInfo();

		// initPosMain loads the saved bill, lines and payments, and shows the bill number, sale
		// mode and total.
		initPosMain();

		RelativeLayout layoutPos = (RelativeLayout) this.findViewById(R.id.layoutPosMain);
		// Runs after the first layout pass, because doSettlementPay sizes and places the payment
		// dialog from view widths that are zero before layout. A bill with payments already
		// recorded goes straight back to settlement.
		layoutPos.post(new Runnable() {
			@Override
			public void run() {
				// 如果存在未完成支付流水，进入结算界面
				if (mListPayFlow.size() > 0) {
					doSettlementPay(0);
					}
					}
			});

		// 显示首字母导航
		IndexBar mIndexBar = (IndexBar) findViewById(R.id.indexBar);
		// Index-bar letters filter the current category by initial letter; "#" restores the full
		// category.
		mIndexBar.setOnTouchIndexLetterChangeListener(new IndexBar.OnTouchIndexLetterChangeListener() {
			@Override
			public void onTouchingLetterChanged(String alphabet) {
				if ("#".equals(alphabet)) {
					showItemsByCategoryId(mCurrentCategoryId); //点击星号还原商品列表
					}
				else {
					searchItemByAlphabet(alphabet);// 按首字母搜索商品
					}
				}
			});

		//  检测到没有同步基础数据的，需要进行同步
		if (!DbSQLite.hasItemsInfo()) {
			onDownload();
			}
		else {
			checkNoCodeConsume();
			}

		// 注册网络广播
		IntentFilter intentFilter = new IntentFilter("net_work_status_action");
		registerReceiver(my, intentFilter);

		initDetail();//初始化商品详情
		// Device type "15" reads codes through its scan-head thread after setting up the device
		// environment. Every other type uses the camera views prepared by initForward.
		boolean check = getSharedPreferences("isPosin", 0).getString("isPosin", "0").equals("15");
		if (check) {
			P800Hal.setup_env();
			tdR = new JiuleiscanReadThread(mContext, uiUpdateHandler);
			tdR.start();// 启动扫描头工作线程
			}
		else {
			initForward();
			}
		// 获取默认的NFC控制器
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Pending intent that brings NFC tags back to this activity, where they arrive in
		// onNewIntent.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()), 0);

		// Broadcast used to answer USB permission requests for card readers.
		mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("com.android.example.USB_PERMISSION"), 0);

		d = findViewById(R.id.d);
		bolang = findViewById(R.id.bolang);
		v2 = findViewById(R.id.v2);
		rls = (RelativeLayout) findViewById(R.id.rls);
		llCash = (LinearLayout) findViewById(R.id.llCash);
		// USB readers get permission requests now; initWOrder registers the order broadcast
		// receiver and the order-panel views.
		initUsbDevice();
		initWOrder();
		}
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
							// Type "17" uses its second-screen kernel; 23, 25, 26 and 27 use the
							// native presentation; 24 sends a broadcast. This routing repeats
							// wherever the second screen is updated.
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

	/**
	 * Drawer for the hotkey and drawer icon. Types 17, 25, 23 and 22 (from SumMiUtil.fitSunMi) use
	 * the built-in printer's drawer, and type 14 pulses its drawer line on for 100 ms. Only the
	 * fallback openCash checks the OpenCashBox grant.
	 */
	public void totalOpenCash() {
		if ("17".equals(SumMiUtil.fitSunMi(mContext))||"25".equals(SumMiUtil.fitSunMi(mContext))
				|| "23".equals(SumMiUtil.fitSunMi(mContext))|| "22".equals(SumMiUtil.fitSunMi(mContext))) {
			wPrinter.OpenCashBox();
		} else if ("14".equals(SumMiUtil.fitSunMi(mContext))) {
			// The 100 ms sleep runs on the calling thread, which is the UI thread for clicks and
			// hotkeys.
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

	/**
	 * Registers the receiver for the "com.taltetro.cloudpos.worder" broadcast, which refreshes the
	 * order badge through showOrderNum(2), and wires the order-panel views to this activity's
	 * onClick.
	 */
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

		// Tapping an order: orders whose status is done or cancelled are refused. Otherwise the
		// current lines are cleared first. An unpaid order's items then become sale lines and its
		// number is kept in wOrderNo; a paid order instead asks whether to mark it complete.
		gvWOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				WOrder wOrder = listShowWOrder.get(arg2);

				// Non-short-circuit |, so both comparisons run; the result is the same as with ||.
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
		// Branch id read on the UI thread before the worker starts, and sent as a query filter.
		final String kwargs = DbSQLite.GetSysParm("BranchId", "");
		ProgressBarUtil.showBar(mContext,
				mContext.getString(R.string.ProgressMessageWait));

		// The query runs off the UI thread. Results and errors come back as messages 559 and 1002,
		// so views are only touched in myMessageHandler.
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
					// " 23:59" is added to the end date so that orders from the whole last day
					// fall inside the range.
					RequestParameter.put("EndDate",
							tvWETime.getText().toString() + " 23:59");
					RequestParameter.put("CurrentStatus", -1);
					RequestParameter.put("BranchId", kwargs);

					JSONObject  result= HttpHelper.RequestWithReturn(mContext,
							"client/clientbill/billwechatquery",
							RequestParameter, myMessageHandler);
					// A null result means HttpHelper handled the failure with the handler it was
					// given, so nothing more is posted.
					if (result == null) {
						return;
					}

					// The raw array text is stored, and showWOrder parses it on the UI thread.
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
			// An empty result still calls getShowOrder, so the grid is cleared and does not keep
			// stale orders.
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
					// opt getters tolerate missing keys: optDouble gives NaN, optLong gives 0 and
					// optString gives "".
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

	/**
	 * Asks for USB permission for each attached device that ReaderAndroidUsb supports. The request
	 * is asynchronous, and the answer arrives as the mPermissionIntent broadcast. It returns 1 in
	 * every case.
	 */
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

	/**
	 * Prepares the camera-scan area. The scan line moves from the top to 90% of its parent's
	 * height over 4.5 s and restarts forever; the back button leaves scanning, and the flash
	 * button switches the torch and its icon.
	 */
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

	/**
	 * Binds the device service named by this action and package; onResume calls it for types 19
	 * and 21. hasBind is set before the bind call, so onDestroy unbinds after any attempt.
	 */
	private void startBindService() {
		Intent intent = new Intent();
		intent.setAction("lkl_cloudpos_device_service");
		intent.setPackage("com.dralero.lklposp");
		hasBind = true;
		this.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Leaves camera scanning: shows the grid again, stops the decode handler before closing the
	 * camera so decoding stops using it, and removes the surface callback when a surface exists.
	 */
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


    /**
     * 初始化商品详情
     */
    private void initDetail() {
        tvBack = (ImageView) findViewById(R.id.tvBack);
        tvName =(TextView) findViewById(R.id.tvName);
        tvPrice =(TextView) findViewById(R.id.tvPrice);
        tvMPrice1 =(TextView) findViewById(R.id.tvMPrice1);
        tvMPrice2 =(TextView) findViewById(R.id.tvMPrice2);
        tvMPrice3 =(TextView) findViewById(R.id.tvMPrice3);
        tvMPrice4 =(TextView) findViewById(R.id.tvMPrice4);
        tvMPrice5 =(TextView) findViewById(R.id.tvMPrice5);
        tvprice1 = (TextView) findViewById(R.id.tvprice1);
        tvprice2 = (TextView) findViewById(R.id.tvprice2);
        tvprice3 = (TextView) findViewById(R.id.tvprice3);
        tvprice4 = (TextView) findViewById(R.id.tvprice4);
        tvprice5 = (TextView) findViewById(R.id.tvprice5);
        tvList = new ArrayList<>();
        tvList.clear();
        tvList.add(tvprice1);
        tvList.add(tvprice2);
        tvList.add(tvprice3);
        tvList.add(tvprice4);
        tvList.add(tvprice5);
        tvList1 =new ArrayList<>();
        tvList1.clear();
        tvList1.add(tvMPrice1);
        tvList1.add(tvMPrice2);
        tvList1.add(tvMPrice3);
        tvList1.add(tvMPrice4);
        tvList1.add(tvMPrice5);
        etDiscount = (EditText) findViewById(R.id.etDiscount);
        etNPrice = (EditText) findViewById(R.id.etNPrice);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnDec = (Button) findViewById(R.id.btnDec);
        etNo = (EditText) findViewById(R.id.etNo);
        ivImg = (ImageView) findViewById(R.id.ivImg);
        etAmount = (EditText) findViewById(R.id.etAmount);
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvSure = (TextView) findViewById(R.id.tvSure);
        keyView = (MyKeyNumView2) findViewById(R.id.kvKey);

        etDiscount.setOnFocusChangeListener(focusListenner);
        etNPrice.setOnFocusChangeListener(focusListenner);
        etNo.setOnFocusChangeListener(focusListenner);
        etAmount.setOnFocusChangeListener(focusListenner);


        // The four fields take input only from the on-screen keypad, so the system keyboard is
        // turned off for them.
        initEdittext(etDiscount);
        initEdittext(etNPrice);
        initEdittext(etNo);
        initEdittext(etAmount);


        llitemDetail = (LinearLayout) findViewById(R.id.llitemDetail);
        layoutRight = (LinearLayout) findViewById(R.id.layout_right);

        tvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tvbackhide();
            }

        });
        // Applies the detail panel to the current line. All four fields must be filled, the
        // discount may not be below DiscountLimit, and the price may not be below the line's
        // MinPrice. Example: with a limit of 90, "85%" is refused.
        tvSure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                etBarcode.requestFocus();
                if (etDiscount.getText().toString().equals("")) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "折扣不能为空", 1);
                    return;
                }
                if (etNPrice.getText().toString().equals("")) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "现价不能为空", 1);
                    return;
                }
                if (etAmount.getText().toString().equals("")) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "金额不能为空", 1);
                    return;
                }
                if (etNo.getText().toString().equals("")) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "数量不能为空", 1);
                    return;
                }
                SaleFlow sf = mListSaleFlow.get(mSaleFlowAdapter.getCurrentRow());
                double SalePrice = ExtFunc.parseDouble(etNPrice.getText()
                        .toString());
                if (ExtFunc.parseDouble(etDiscount.getText()
                        .toString().replace("%", "")) < mAppcts.DiscountLimit) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "折扣不允许低于最低折扣" + (int)mAppcts.DiscountLimit, 1);
                    return;
                }

                if (SalePrice < sf.MinPrice) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "售价不允许低于最低售价", 1);
                    return;
                }

                // Quantity, price and amount are rewritten, the amount rounded to 2 places.
                // DiscountType is not set here; refreshTotalInfo marks a line priced below its
                // original as DiscountOne.
                sf.SaleQty = ExtFunc.parseDouble(etNo.getText().toString());
                sf.SalePrice = ExtFunc.parseDouble(etNPrice.getText()
                        .toString());
                sf.SaleMoney = ExtFunc.round(sf.SaleQty * sf.SalePrice, 2);
                mSaleFlowAdapter.notifyDataSetChanged();
                refreshTotalInfo();

                /**
                 * 返回主界面
                 */

                showMain();
                try {
                    DbSQLite.updateSaleFlow(sf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // Gift toggle. A line with an original price and a sale price of 0 is already a gift, so
        // its price comes back from BakSaleMoneyOfItem, which forFree filled. Otherwise the line
        // is gifted through forFree, except member-card lines.
        tvSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SaleFlow sf = mListSaleFlow.get(mSaleFlowAdapter
                        .getCurrentRow());

                if (sf.OriginalPrice != 0 && sf.SalePrice == 0) {

                    // 已赠送的商品恢复售价
                    sf.SalePrice = sf.BakSaleMoneyOfItem;
                    sf.SaleMoney = sf.OriginalPrice * sf.SaleQty;

                    mSaleFlowAdapter.notifyDataSetChanged();
                    refreshTotalInfo();
                } else {
                    // 检验会员卡不能免费
                    if (sf.DiscountType == PosEnumDiscountType.MemberCard) {
                        showMessage(getString(R.string.nofree));
                        return;
                    }
                    // 检验免费申请
                    forFree(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ForFree.getValue()));

                }
                showMain();
            }
        });
        // Deletes the current line. For a member-card line, the line's quantity is first added
        // back to the card's usable count.
        tvDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showMain();
                if(mListSaleFlow.size() <=0){
                    return ;
                }
                SaleFlow sf = mListSaleFlow.get(mSaleFlowAdapter.getCurrentRow());
                if(sf.DiscountType == PosEnumDiscountType.MemberCard){
                    try {
                        int cardNum = ExtFunc.ParseInt(DbSQLite.queryCardItemByCardID(sf.cardID).usableNum) + (int) sf.SaleQty;
                        DbSQLite.updateCardNum(sf.cardID,cardNum);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                mListSaleFlow.remove(mSaleFlowAdapter.getCurrentRow());
                try {
                    DbSQLite.deleteSaleFlow(sf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshBillSaleFlowDisplay();
            }
        });

        // Steps the quantity field by one, away from zero. Return lines hold negative quantities,
        // so return mode subtracts, for example -2 to -3. Only the fields change; tvSure saves
        // them.
        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public synchronized void onClick(View arg0) {
                double num = ExtFunc.parseDouble(etNo.getText().toString());
                double price = ExtFunc.parseDouble(etNPrice.getText()
                        .toString());

                if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    etNo.setText(num - 1 + "");
                    etAmount.setText(getDoubleString((num - 1) * price));
                } else {
                    etNo.setText(num + 1 + "");
                    etAmount.setText(getDoubleString((num + 1) * price));
                }
            }
        });
        // A quantity of 1 or -1 cannot be stepped toward zero, so the line is deleted through
        // tvDelete. Otherwise the size drops by one: 5 to 4 in sale mode, -3 to -2 in return mode.
        btnDec.setOnClickListener(new OnClickListener() {

            @Override
            public synchronized void onClick(View arg0) {
                double num = ExtFunc.parseDouble(etNo.getText().toString());
                double price = ExtFunc.parseDouble(etNPrice.getText()
                        .toString());

                if (Math.abs(num) == 1) {

                    //删除条目
                    tvDelete.performClick();

                    return;
                }
                if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    etNo.setText(num + 1 + "");
                    etAmount.setText(getDoubleString((num + 1)* price));
                } else {
                    etNo.setText(num - 1 + "");
                    etAmount.setText(getDoubleString((num - 1) * price));

                }

            }
        });

        // Keypad input for the focused field. The text is built in strCurrent and copied to the
        // field, then the caret moves to the end and the related fields are recomputed by
        // checkiput.
        keyView.listenner = new MyKeyNumView2.onInputListenner() {
            @Override
            public void getInput(String key) {
                if (etCurrent == null)
                    return;
                int dotindex = strCurrent.indexOf(".");
                if(dotindex < 0)
                {
                    // A leading "." becomes "0.", which keeps Double.valueOf below from failing.
                    if (strCurrent.length() == 0 && key.equals("."))
                        strCurrent.append("0");
                    // Length limits before the decimal point: quantity 4 characters, price and
                    // amount 8, discount none.
                    if(etCurrent == etNo){
                        if(strCurrent.length() < 4)
                            strCurrent.append(key);
                    }else if(etCurrent == etDiscount){
                        strCurrent.append(key);
                    }else {
                        if(strCurrent.length() < 8)
                            strCurrent.append(key);
                    }

                    String strNewCur =  strCurrent.toString();

                    double value = Double.valueOf(strNewCur);
                    // A value of zero is not written to the field, although the key stays in
                    // strCurrent, so "0" followed by "5" shows 5.
                    if(value == 0)
                       return;

                    if(etCurrent == etDiscount){
                        etCurrent.setText(strCurrent+"%");
                    }else if(etCurrent == etNo && mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue() && !strNewCur.startsWith("-")){
                        strNewCur = "-"+ strNewCur;
                    }
                    etCurrent.setText(strNewCur);

                    change(etCurrent);
                    checkiput(etCurrent);
                }else if(dotindex+1 == strCurrent.length() || strCurrent.length() == dotindex + 2 )
                {
                    //等于小数点认为不合法
                    if(key.equalsIgnoreCase(".")){
                        return ;
                    }
                    strCurrent.append(key);
                    String strNewCur = strCurrent.toString();
                    double value = Double.valueOf(strNewCur);
                    if(value == 0)
                    return;

                    if(etCurrent == etDiscount){
                        etCurrent.setText(strCurrent+"%");
                    }else if(etCurrent == etNo && mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue() && !strNewCur.startsWith("-")){
                        strNewCur = "-"+strNewCur;
                    }
                    etCurrent.setText(strNewCur);

                    change(etCurrent);
                    checkiput(etCurrent);
                }
            }

            @Override
            public void sure() {
                if (etCurrent == null)
                    return;
                strCurrent.delete(0,strCurrent.length());
                etCurrent.setText("");

                if(etCurrent == etDiscount){
                    etNPrice.setText("");
                }

                if(etCurrent == etAmount){
                    etNPrice.setText("");
                }

                if(etCurrent == etNo){
                    etAmount.setText("");
                }
                if(etCurrent == etNPrice){
                    etAmount.setText("");
                }

            }
        };

        // Scan button, ignored while the grid is hidden. Type "15" starts its scan thread on the
        // first press and then pauses or resumes it on later presses; other types need a rear
        // camera and swap the grid for the camera view.
        ivScan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ButtonUtil.isFastDoubleClick()) {
                    return;
                }
                if (layoutRight.getVisibility() == View.GONE) {
                    return;
                }
                SharedPreferences ss = getSharedPreferences("isPosin", 0);
                String s2 = ss.getString("isPosin", "0");
                if (s2.equals("15")) {
                    if (td == null) {
                        td = new JiuleiscanThread(mContext,uiUpdateHandler);
                        td.start();

                    } else if (td.isPause) {

                        td.onThreadResume();
                    } else {
                        td.onThreadPause();
                    }
                } else {
                    // 检查是否有后置摄像头
                    if (CameraProvider.hasBackFacingCamera()) {
                        llForward.setVisibility(View.VISIBLE);

                        layoutRight.setVisibility(View.GONE);
                        initScan();
                    } else {
                        ShowAlertMessage.ShowAlertDialog(mContext, "机器没有后置摄像头可用", 1);
                    }
                }
            }

        });



    }

    /**
     * Closes the detail panel, drops any half-typed keypad digits and puts focus back in the
     * barcode box.
     */
    private void tvbackhide() {
        etBarcode.requestFocus();
        isItemVisible = false;
        llitemDetail.setVisibility(View.GONE);
        strCurrent.delete(0,strCurrent.length());

        showMain();

    }

    /**
     * Returns to the main layout: the detail panel closes, the right side shows the order panel or
     * the grid depending on isWOrderShow, and an open camera scan is shut down.
     */
    private void showMain(){
        llitemDetail.setVisibility(View.GONE);
        etBarcode.requestFocusFromTouch();
        if(!isWOrderShow){
           layoutRight.setVisibility(View.VISIBLE);
        }else {
            llWOrder.setVisibility(View.VISIBLE);
        }

        if(llForward.getVisibility() == View.VISIBLE){
                turnoffF();
        }
    }

	/**
	 * Refreshes the suspend button's badge with the current count.
	 */
	public void refreshFetch() {
		int billCount = DbSQLite.querySaleFlowsNum();
		tvFetchNum.setText(billCount + "");
	}

	/**
	 * Fills the detail panel for a line and sets which fields may be edited. Without the
	 * DiscountOne grant, discount, price and amount are locked. Member-card lines lock everything
	 * and detach the keypad. Lines with IsDiscount "N" show 100% and lock discount and price.
	 */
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
				// The amount field is focusable by key but not by touch.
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
		// Collects the non-zero member prices in order of level, with matching labels.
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

		// With IsAllowMultiVipPrice "N", only the first non-zero member price is shown, in slot 0
		// under a single label, and slots from the count of non-zero prices onward are hidden.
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
			// Otherwise each non-zero price gets its level's label in order. Example: VipPrice 0
			// and VipPrice2 8.5 give slot 0 the level-2 label with 8.5, and slots 1 to 4 are
			// hidden.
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
			// Whole-percent discount, truncated. Example: 8.5 / 10 gives 85%; 8.99 / 10 gives 89%.
			int discount = (int) (sale.SalePrice / sale.OriginalPrice * 100);
			etDiscount.setText(discount + "%");
		}

		etNo.setText(ExtFunc.round(sale.SaleQty, 2) + "");
		etAmount.setText(sale.SaleMoney + "");
		// A gifted line (price 0 with an original price) labels the gift button as cancel.
		if (sale.SalePrice == 0 && sale.OriginalPrice != 0) {
			tvSend.setText(getString(R.string.cancelsend));
		} else {
			tvSend.setText(getString(R.string.send));

		}
		imageLoader.displayImage(sale.imgUrl, ivImg);

	}

	/**
	 * Sends the sale lines to the second screen as status 0. The "SalePrice" key carries each
	 * line's amount, not its unit price. JSON errors are only logged.
	 */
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

	/**
	 * Turns off the system keyboard for a field. Above API 10, the window is also told to keep it
	 * hidden, and setShowSoftInputOnFocus(false) is called by reflection; a reflection failure is
	 * only logged.
	 */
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

	/**
	 * Moves the caret to the end, so further keypad digits appear after the existing text.
	 */
	public void change(EditText editText) {
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/**
	 * Recomputes the detail fields from the one just edited, using the line's OriginalPrice.
	 * Discount gives price = original × discount / 100; price gives discount = price / original ×
	 * 100 (100 when the original is 0 or less); quantity gives amount = price × quantity; amount
	 * gives price = amount / quantity. Example: original 10, quantity 2, amount 17 gives price 8.5
	 * and discount 85%.
	 */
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
			// Discount from the amount: amount × 100 divided by quantity × original, to 2 places.
			double dis3 = ExtFunc.mul(am3, 100);
			double np3 = ExtFunc.mul(no2, originalPrice);
			etNPrice.setText(getDoubleString(am3 / no2));
			etDiscount.setText(getDoubleString(ExtFunc.div(dis3, np3, 2)) + "%");
		}
	}

	/**
	 * Up to two decimals, no grouping and no trailing zeros. Example: 8.456 gives "8.46", 3.0
	 * gives "3" and 8.5 gives "8.5".
	 */
	public String getDoubleString(double b) {
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.applyPattern("#.##");
		return decimalFormat.format(b);
	}

	/**
	 * Leaves the sale screen only when the bill has no lines. The serial in BillMaxNo is wound
	 * back to the current number minus one, so the unused number is issued again. Example: a bill
	 * ending "0042" stores 41. A bill number shorter than four characters throws, and that
	 * exception is only logged.
	 */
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

			// With suspended bills still stored, the operator confirms first. Finishing also stops
			// the offline-upload thread, because onDestroy is not relied on to run first.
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

	/**
	 * Releases everything the screen opened: printers, displays, threads, both receivers and the
	 * bound device service. clearMemberData reprices the lines to non-member prices before the
	 * screen goes.
	 */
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

		// Both receivers are registered in onCreate, so unregistering them here does not throw.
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
			intent.setPackage("com.dralero.lklposp");
			stopService(intent);
		}
		super.onDestroy();
		DeviceService.logout();
	}

	/**
	 * Stops hardware that must not run in the background: the Bluetooth printer, the camera decode
	 * pipeline, the beep players and the scanner threads. A running download's bar is dismissed
	 * and shown again by onResume.
	 */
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
		// The type 15 scan thread started by the scan button is closed, not paused.
		if (td != null) {
			td.closeThread();
		}
		if (wifiThread != null) {
			wifiThread.onThreadPause();
		}

		super.onPause();

	}

	/**
	 * Recreates the second-screen presentation on each resume, dismissing the old one first. It
	 * then shows the download bar again if needed, refreshes the order and suspend badges, enables
	 * NFC dispatch and resumes the paused threads.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isPosin = getSharedPreferences("isPosin", 0).getString("isPosin", "0");
		if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") | isPosin.equals("27")) {
			if (display != null) {
				if (nativeViceScreenDispay != null) {
					nativeViceScreenDispay.dismiss();
				}
				nativeViceScreenDispay = new NativeViceScreenDispay(this, display, DScreenCallB);
				nativeViceScreenDispay.show();
			}
		}
		SissLog.Log(TAG + "---> onResume");
		closeResumeProgressBar(0, null);
		DbSQLite.GetSysParm("lie", "3");
		showOrderNum(1);
		etBarcode.requestFocusFromTouch();
		// Posted so the keyboard is hidden after the focus change has been processed.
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
			// Foreground dispatch sends NfcV and NfcA tags to this activity while it is visible;
			// they arrive in onNewIntent.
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
		// Waits 100 ms before reading the connection state for the status icon.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setInterNetStatu(ExtFunc.checkNetwork(this));
		// Types 19 and 21 bind the device service on every resume.
		if (isPosin.equals("19") || isPosin.equals("21")) {
			startBindService();
		}
	}

	/**
	 * Creates a new CameraManager for each scan. When the surface already exists, surfaceCreated
	 * will not fire again, so the camera opens now; otherwise the callback opens it.
	 */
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

	/**
	 * NFC tags from foreground dispatch go to nfcListener when one is set; intents without a tag
	 * are ignored.
	 */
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





	/**
	 * 初始化销售界面
	 */
	private void initPosMain() {
		try {
			this.isAutoSumItemQnty = DbSQLite.GetSysParm("autoAddGoods", "N").equalsIgnoreCase("Y");
			tvBillNo.setText("");
			tvTotalAmt.setAmtStr("0");
			tvTotalAmt.postInvalidate();

			showItemCategories();

			DbSQLite.querySaleFlows(this.mListSaleFlow);
			DbSQLite.queryPayFlows(this.mListPayFlow);

			DbSQLite.getCurrentBillInfo(this.mBillInfo);
			// A saved bill number is kept and recorded as LastBillNo. Without one, LastBillNo is
			// reused only when it has 21 characters and starts with the branch code, client code
			// and today's yyMMdd.
			if (this.mBillInfo.BillNo.length() > 0) {
				this.mCurrentBillNo = this.mBillInfo.BillNo;
				DbSQLite.SetSysParm("LastBillNo", this.mCurrentBillNo);
			} else {
				String lastBillNo = DbSQLite.GetSysParm("LastBillNo", "");
				String branchCode = DbSQLite.GetSysParm("BranchCode", "");
				String clientCode = DbSQLite.GetSysParm("ClientCode", "");
				String yyyyMMdd = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyyMMdd"));

				// yyyyMMdd.substring(2) drops the century digits, leaving yyMMdd.
				final String startStr = branchCode + clientCode + yyyyMMdd.substring(2);

				if (lastBillNo.length() != 21 || !lastBillNo.startsWith(startStr)) {
					lastBillNo = "";
				}
				if (lastBillNo.length() != 0) {
					this.mCurrentBillNo = lastBillNo;
				}
			}
			Log.v("小票号：", mCurrentBillNo);

			if (this.mListSaleFlow.size() > 0) {

				// The last line becomes current, so keypad and hotkey actions act on the most
				// recent item.
				this.mSaleFlowAdapter.setCurrentRow(this.mListSaleFlow.size() - 1); // 设置当前行

			} else {
				// Payments without any lines are stale, so the bill's data is deleted and the list
				// emptied before the header is saved.
				if (this.mListPayFlow.size() > 0) {
					DbSQLite.deleteCurrentBillData();
					this.mListPayFlow.clear();
				}
				DbSQLite.setCurrentBillInfo(this.mBillInfo); // 保存当前小票信息
			}
			if (this.mListSaleFlow.size() > 0) {
				this.mSaleFlowAdapter.notifyDataSetChanged();
				this.mSaleFlowListView.setSelection(this.mListSaleFlow.size() - 1);
				// A member attached to a bill that still has lines is kept and shown. A member on
				// an empty bill is cleared, which resets member pricing.
				if (this.mBillInfo.MemberInfo.MemberId != 0) {
					this.showMemberInfo();
				}
			} else if (this.mBillInfo.MemberInfo.MemberId != 0) {// 清除会员信息
				posmainMorefuncMemberCleaned(1);
				this.showMemberInfo();
			}
			showSaleWay();
			showBillNo();
			showTotalInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成新的小票号
	 *
	 * @throws Exception
	 */
	public String getNewBillNo() throws Exception {

		SissLog.writeLog("getNewBillNo");
		Boolean requireResetSerialNo = false;
		String lastBillDate = "";
		String serialNo = "";
		int serialNoVal = 0;
		String branchCode = DbSQLite.GetSysParm("BranchCode", "");
		String clientCode = DbSQLite.GetSysParm("ClientCode", "");
		String billDate = DbSQLite.GetSysParm("BillDate", "1970-01-01");
		String serialNoSys = DbSQLite.GetSysParm("BillMaxNo", "");
		String nowDate = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd"));

		String localDateTime = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss"));
		// Highest bill number stored in the offline database for the current BillDate, or "" when
		// there is none.
		serialNo = getDbMostNo(billDate);
		// Still on or before BillDate: the serial continues from BillMaxNo. A later day stores
		// today as BillDate, and the serial restarts from 0.
		if (nowDate.compareToIgnoreCase(billDate) <= 0) {
			lastBillDate = localDateTime.replace("-", "").substring(2);
			serialNoVal = ExtFunc.ParseInt(serialNoSys);
		} else {
			requireResetSerialNo = true;
			DbSQLite.SetSysParm("BillDate", nowDate);
			lastBillDate = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyyMMddHHmmss")).substring(2);
		}
		// The larger of the offline maximum's last four digits and BillMaxNo is used. Example:
		// offline "...0045" and BillMaxNo 41 give 45, which becomes 46 below; offline "...0030"
		// gives 41, which becomes 42.
		if (!TextUtils.isEmpty(serialNo) && !requireResetSerialNo) {
			String tLastBillMaxNo = serialNo.substring(serialNo.length() - 4);
			if ((serialNoVal = ExtFunc.ParseInt(tLastBillMaxNo)) < ExtFunc.ParseInt(serialNoSys)) {
				serialNoVal = ExtFunc.ParseInt(serialNoSys);
			}
		}
		serialNoVal++;
		// Serials wrap after 9999 back to 1.
		if (serialNoVal > 9999) {
			serialNoVal = 1;
		}
		String serialNoStr = branchCode + clientCode + lastBillDate + String.format("%04d", serialNoVal);
		// Both values are saved before returning, so the next call continues from this number.
		DbSQLite.SetSysParm("BillMaxNo", String.valueOf(serialNoVal));
		DbSQLite.SetSysParm("LastBillNo", serialNoStr);
		SissLog.writeLog("重新生成单号" + serialNoStr);
		return serialNoStr;
	}

	/**
	 * 所读取离线数据库里的小票日期
	 *
	 * @param dbBillDate
	 * @return
	 */
	private String getDbMostNo(String dbBillDate) {
		String lastBillDate = dbBillDate.replace("-", "").substring(2);
		StringBuffer billMostNo = new StringBuffer();
		try {
			NotNetDbSQLite.queryNotNetWrongMostNo(lastBillDate, billMostNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return billMostNo.toString();
	}

	/**
	 * 开始一张新单
	 * 清空支付 及销售分录 并删除数据库
	 * 清空会员信息
	 */
	public void resetNewBill() {
		try {
			DbSQLite.deleteCurrentBillData();
			this.mBillInfo.BillNo = "";
			this.mBillInfo.SaleMoney = 0;
			this.mBillInfo.SourceBillNo = "";
			this.mBillInfo.MemberInfo.MemberId = 0;
			this.mBillInfo.MemberInfo.MemberCode = "";
			this.mBillInfo.MemberInfo.MemberName = "";
			this.mBillInfo.MemberInfo.MemberCategoryId = 0;
			this.mBillInfo.MemberInfo.CategoryCode = "";
			this.mBillInfo.MemberInfo.CategoryName = "";
			this.mBillInfo.MemberInfo.Scheme = "N";
			this.mBillInfo.MemberInfo.DiscountRate = 0;
			this.mBillInfo.MemberInfo.IsCountScore = "N";
			this.mBillInfo.MemberInfo.AccountScore = 0;
			DbSQLite.setCurrentBillInfo(this.mBillInfo);
			tvChooseMember = (TextView) findViewById(R.id.tvChooseMember);
			tvChooseMember.setText(mContext.getString(R.string.choosemember));
			tvChooseOperator = (TextView) findViewById(R.id.tvChooseOperator);
			tvChooseOperator.setText(mContext.getString(R.string.chooseoperator));
			JSONObject jso = new JSONObject();
			jso.put("status", ViceScreenActivity.DoubleScreenStatus_5);
			if( isPosin. equals("17")) {
				DataPacket mData = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, jso.toString(), null);
				ApplicationExt.mDSKernel.sendData(mData);
			}
			if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") | isPosin.equals("27") ) {
				if (nativeViceScreenDispay != null) {
					nativeViceScreenDispay.updateData(jso);
				}
			} else if (isPosin.equals("24") ) {
				ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(jso), null);
			}
			if(llWOrder.getVisibility() == View.VISIBLE){
				llWOrder.setVisibility(View.GONE);
				layoutRight.setVisibility(View.VISIBLE);
				d.setVisibility(View.VISIBLE);
				v2.setVisibility(View.VISIBLE);
				llCash.setVisibility(View.VISIBLE);
			}
			isWOrderShow = false;
		} catch (Exception e) {
			SissLog.writeLog("准备生成新的单号--报错+"+e.getMessage().toString());
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage(), 3);
		}
	}

	/**
	 * Resets the header after a successful suspend. It returns to SALE mode and clears the member,
	 * without calling deleteCurrentBillData.
	 */
	public void newBillAfterSuspended() {
		try {

			this.mBillInfo.SaleWay = PosEnumSellWay.SALE;
			this.mBillInfo.BillNo = "";
			this.mBillInfo.SaleMoney = 0;
			this.mBillInfo.SourceBillNo = "";
			this.mBillInfo.MemberInfo.MemberId = 0;
			this.mBillInfo.MemberInfo.MemberCode = "";
			this.mBillInfo.MemberInfo.MemberName = "";
			this.mBillInfo.MemberInfo.MemberCategoryId = 0;
			this.mBillInfo.MemberInfo.CategoryCode = "";
			this.mBillInfo.MemberInfo.CategoryName = "";
			this.mBillInfo.MemberInfo.Scheme = "N";
			this.mBillInfo.MemberInfo.DiscountRate = 0;
			this.mBillInfo.MemberInfo.IsCountScore = "N";
			this.mBillInfo.MemberInfo.AccountScore = 0;
			DbSQLite.setCurrentBillInfo(this.mBillInfo);
		} catch (Exception e) {
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage(), 3);
		}
	}


	/**
	 * 刷新销售界面
	 *
	 * @param isPosMainSale 是否清空当前营业员信息
	 */
	public void resetNewBillDisplay(boolean isPosMainSale) {
		try {
			this.mListPayFlow.clear();
			this.mListSaleFlow.clear();
			this.mSaleFlowAdapter.notifyDataSetChanged();
			showSaleWay();
			showBillNo();
			showTotalInfo();

			if (isPosMainSale) {
				this.mSalesmanInfo.Id = 0;
				this.mSalesmanInfo.Code = null;
				this.mSalesmanInfo.Name = null;
			}
			btnCancelReturn.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public void showReturnNum() {

		// 设置页面文本提示 及颜色
		String returnstr = getString(R.string.tvBillTypeReturn);
		tvSaleWay.setText(returnstr);
		tvSaleWay.setTextColor(getResources().getColor(R.color.myred));

		int red = getResources().getColor(R.color.myred);
		tvBillNo.setTextColor(red);

		BtnPay.setBackgroundResource(R.drawable.btn_pos_casher_bg_red);
		tvReturnName.setText("取消退货");
	}

	/**
	 * 显示销售方式
	 */
	@SuppressWarnings("deprecation")
	public void showSaleWay() {

		if (this.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
			//设置页面文本提示 及颜色
			String returnstr = getString(R.string.tvBillTypeReturn);
			tvSaleWay.setText(returnstr);
			tvSaleWay.setTextColor(getResources().getColor(R.color.myred));

			int red = getResources().getColor(R.color.myred);
			tvBillNo.setTextColor(red);
			BtnPay.setBackgroundResource(R.drawable.btn_pos_casher_bg_red);
			tvReturnName.setText("取消退货");
		} else {
			tvSaleWay.setText(getString(R.string.tvBillTypeSale2));
			int text_color = getResources().getColor(R.color.text_color);
			tvSaleWay.setTextColor(text_color);

			tvBillNo.setTextColor(text_color);
			tvReturnName.setText("退货");
			BtnPay.setBackgroundResource(R.drawable.btn_pos_casher_bg);
		}

	}

	/**
	 * 显示小票号
	 */
	public CharSequence showBillNo() {

		StringBuilder tStr = new StringBuilder(mCurrentBillNo);
		if (tStr.length() >= 12) {
			tStr.insert(mCurrentBillNo.length() - 16, '-');
			tStr.insert(mCurrentBillNo.length() - 4 + 1, '-');
		}
		tvBillNo.setText(tStr);
		return tStr;
	}

	/**
	 * 刷新当前票的销售列表
	 */
	public void refreshBillSaleFlowDisplay() {
		mSaleFlowAdapter.notifyDataSetChanged();
		showTotalInfo();
	}

	/**
	 * 显示合计金额
	 */
	private void showTotalInfo() {
		//开单  显示金额数量
		refreshTotalInfo();
	}

	/**
	 * 刷新合计金额
	 */
	private void refreshTotalInfo() {
		try {
			double totalAmt = 0.0D;
			double totalSaleQty = 0.0D;
			//判断是添加了 折扣 还是不是含有会员
			for (SaleFlow Info : this.mListSaleFlow) {
				if (Info.OriginalPrice > Info.SalePrice && Info.DiscountType != PosEnumDiscountType.MemberCard) {
					Info.DiscountType = PosEnumDiscountType.DiscountOne;
				}
				if (Info.DiscountType != PosEnumDiscountType.MemberCard) {
					totalAmt += Info.SaleMoney;
				}
				totalSaleQty += Info.SaleQty;
			}
			// The header is written only when the total changes, so repeated refreshes do not
			// rewrite the database.
			if (totalAmt != this.mBillInfo.SaleMoney) {
				this.mBillInfo.SaleMoney = totalAmt;
				DbSQLite.setCurrentBillInfo(this.mBillInfo);
			}
			DecimalFormat format = new DecimalFormat();

			// Example: 1234.5 shows as "1,234.5" and 12 shows as "12".
			format.applyPattern("#,##0.##");

			String strAmt = format.format(totalAmt);

			double dblTotSaleQty = Double.parseDouble(String.valueOf(totalSaleQty));
			tvTotalAmt.setAmtStr(strAmt);
			tvTotalAmt.postInvalidate();
			int tQty = (int) dblTotSaleQty;
			// A whole quantity shows without decimals: 3.0 shows "3" and 2.5 shows "2.5".
			if (dblTotSaleQty == tQty) {
				listNum.setText(tQty + "");
			} else {
				String strTotSaleQty = format.format(dblTotSaleQty);
				listNum.setText(strTotSaleQty);
			}
			// 显示到客显
			showToCustDisp(PosEnumOperatorStatus.PLU, "0.00", String.format("%.2f", totalAmt));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initializes the LED SDK, then reads the display port into mLedPort.
	 */
	private void excutePosinLedDisplay() {
		try {
			SDK.init(this);
		} catch (Throwable e) {
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(this, e.getMessage(), 3);
		}
		// 读取客显串口
		loadSystemProperties();
	}


	/**
	 * Reads /system/build.prop. mLedPort falls back to /dev/ttyACM0 when the key is absent; a read
	 * failure is only logged and leaves mLedPort unchanged.
	 */
	private Properties loadSystemProperties() {
		Properties props = new Properties();
		final String PROPERTIES_FILE = "/system/build.prop";
		FileInputStream in = null;
		try {
			in = new FileInputStream(PROPERTIES_FILE);
			props.load(in);

			mLedPort = props.getProperty("ro.customerdisplay.port", "/dev/ttyACM0");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return props;
	}

	/**
	 * 将金额显示到顾客显示屏
	 * mCustDisp 用户屏幕对象
	 *
	 * @param status
	 */

	public void showToCustDisp(final PosEnumOperatorStatus status, final String strPrice,
							   final String strTotalPrice) {
		SharedPreferences sp = getSharedPreferences("isPosin", MODE_PRIVATE);
		String isPosin = sp.getString("isPosin", "0");
		// Type "0" opens the display on a worker thread on every call and writes only when opening
		// succeeds.
		if (isPosin.equals("0")) {
			if(mCustDisp==null){
				mCustDisp = new GuestDispInfo();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						boolean isOpen = mCustDisp.open();
						// 客显打开成功
						if (isOpen) {
							mCustDisp.CustDisplay(status, strPrice, strTotalPrice);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else if (isPosin.equals("1")) {
			try {
				SDK.init(this);
				PosinDisplay.display(status, strTotalPrice);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else if (isPosin.equals("2")) {
			HSDisplay hsDisplsy = HSDisplay.getHSDisplsy();
			if (hsDisplsy != null) {
				hsDisplsy.display(status, strTotalPrice);
			}
		} else if (isPosin.equals("3")) {
			STDisplay stDisplsy = STDisplay.getSTDisplsy();
			if (stDisplsy != null) {
				stDisplsy.display(status, strTotalPrice);
			}
		} else if (isPosin.equals("5")) {
			// Type "5": the first call only opens the port, and text appears on later calls once
			// isJbOpne is true.
			if (isJbOpne) {
				jbShow(status, strTotalPrice);
			} else {
				openPort();
			}
		} else if (isPosin.equals("6")) {
			HDXDisplay hsDisplsy = HDXDisplay.getHSDisplsy(mContext);
			if (hsDisplsy != null) {
				hsDisplsy.display(status, strTotalPrice);
			} else {
				ShowAlertMessage.ShowAlertDialog(mContext, "串口文件路径错误", 1);
			}
		} else if ("7".equals(isPosin)) {
			// Type "7" builds a new display object on each call. The last one is kept in
			// jieBaoDisplay so onDestroy can switch its LED off.
			Ioctl.convertLed();
			jieBaoDisplay = new JieBaoDisplay();
			if (jieBaoDisplay != null) {
				jieBaoDisplay.openLed();
				jieBaoDisplay.display(status, strTotalPrice);
			}
		} else if (isPosin.equals("11")) {
			RSTDisplay hsDisplsy = RSTDisplay.getHSDisplsy(mContext);
			if (hsDisplsy != null) {
				hsDisplsy.display(status, strTotalPrice);
			} else {
				ShowAlertMessage.ShowAlertDialog(mContext, "串口文件路径错误", 1);
			}
		} else if (isPosin.equals("9")) {
			ZsrtDisplay zsrtDisplay = new ZsrtDisplay();
			zsrtDisplay.display(status, strTotalPrice);
		} else if ("14".equals(isPosin)) {
			LedJBInterface.openLed();
			LedJBInterface.convertLedControl();
			LedJBInterface.ledDisplay(strTotalPrice);
		} else if (isPosin.equals("18")) {
			YXDisplay yxDisplay = YXDisplay.getYXDisplay();
			if (yxDisplay != null) {
				yxDisplay.display(status, strTotalPrice);
			}
		} else if (isPosin.equals("16")) {
			excutePosinLedDisplay();
			PosinM102Display.display(status, strTotalPrice, mLedPort);
		} else if (isPosin.equals("19")) {
			// Type "19" parses the total as a float for the LED formatter.
			Digled.getInstance().dispaly(1, 49, "%0.2f", Float.parseFloat(strTotalPrice));
		} else if (isPosin.equals("22")) {
			// Type "22" draws on a worker thread: one LCD command, then the total for PAY and PLU
			// or the change for CHG.
			new Thread(new Runnable() {
				@Override
				public void run() {
					wPrinter.sendLCDCommand(4);
					if (status == PosEnumOperatorStatus.PAY || status == PosEnumOperatorStatus.PLU) {
						wPrinter.sendLCDString(strTotalPrice);
					}
					if (status == PosEnumOperatorStatus.CHG) {
						wPrinter.sendLCDString("找零" + strTotalPrice);
					}

					Log.i(TAG, "customer show" + Thread.currentThread().getId());
				}
			}).start();

		}
	}




	public void showMessage(String msg) {
		ShowAlertMessage.ShowAlertDialog(mContext, msg,
				1);
	}



    /**
     * Builds the bottom button strip in code: whole-bill cancel with the line-count badge listNum,
     * suspend with the suspended-bill badge tvFetchNum, and return, separated by 1-pixel gray
     * lines. Removing the old children first means a second call does not duplicate them.
     */
    private void initS() {
        final LinearLayout hsLayout = findViewById(R.id.hsLayout);
        hsLayout.removeAllViews();
        getWindowManager().getDefaultDisplay().getWidth();
        tvCancel = new LinearLayout(mContext);
        tvFetch = new LinearLayout(mContext);
       tvReturn=new LinearLayout(mContext);

        tvFetch.setGravity(Gravity.CENTER);
        tvCancel.setGravity(Gravity.CENTER);
        TextView ivClose = new TextView(mContext);
        TextView tvTitle = new TextView(mContext);
        listNum = new TextView(mContext);
        tvTitle.setTextSize(getResources().getDimension(R.dimen.POSMAIN_HORSCRO_SIZE));
        ivClose.setBackgroundResource(R.drawable.bg_cancel);
        tvTitle.setText("整单取消");
        listNum.setBackgroundResource(R.drawable.dot);
        listNum.setGravity(Gravity.CENTER);
        listNum.setTextColor(getResources().getColor(R.color.white));

        TextView fetchClose = new TextView(mContext);
        TextView tvFetch1 = new TextView(mContext);
        tvFetchNum = new TextView(mContext);
        fetchClose.setBackgroundResource(R.drawable.bg_fetch);
        tvFetch1.setText("挂单");
        tvFetch1.setTextSize(getResources().getDimension(R.dimen.POSMAIN_HORSCRO_SIZE));
        tvFetchNum.setBackgroundResource(R.drawable.dot);
        tvFetchNum.setGravity(Gravity.CENTER);
        tvFetchNum.setTextColor(getResources().getColor(R.color.white));

        tvCancel.addView(ivClose);
        tvCancel.addView(tvTitle);
        tvCancel.addView(listNum);
        tvFetch.addView(fetchClose);
        tvFetch.addView(tvFetch1);
        tvFetch.addView(tvFetchNum);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final View mCloseView2 = new View(mContext);
        final View mCloseView3 = new View(mContext);

        LayoutParams lineLayoutParams =
                new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);

        mCloseView2.setBackgroundResource(R.color.gray_color);
        mCloseView2.setLayoutParams(lineLayoutParams);
        mCloseView3.setBackgroundResource(R.color.gray_color);
        mCloseView3.setLayoutParams(lineLayoutParams);
        tvFetch.setLayoutParams(lp);
        tvFetch.setPadding(10, 0, 10, 0);
        tvCancel.setLayoutParams(lp);
        tvCancel.setPadding(10, 0, 10, 0);


        tvReturn.setGravity(Gravity.CENTER);
        tvReturn.setLayoutParams(lp);
        tvReturn.setPadding(10,0,10,0);
        tvReturnName=new TextView(mContext);
        tvReturnName.setText("退货");
        TextView tvReturnImg=new TextView(mContext);
        tvReturnImg.setBackgroundResource(R.drawable.tvreturn);
        tvReturnName.setTextSize(getResources().getDimension(R.dimen.POSMAIN_HORSCRO_SIZE));
        tvReturn.addView(tvReturnImg);
        tvReturn.addView(tvReturnName);



        hsLayout.addView(tvCancel);
        hsLayout.addView(mCloseView2);
        hsLayout.addView(tvFetch);
        hsLayout.addView(mCloseView3);
        hsLayout.addView(tvReturn);
    }

    /**
     * Rebuilds the category bar from the top-level categories and shows the first category's
     * items.
     */
    private void showItemCategories() {
        try {
            Log.v("DEBUG", "showItemCategories");

            // 初始化分类列表
            LinearLayout lineLayout = (LinearLayout) findViewById(R.id.layout_category);
            lineLayout.removeAllViews();
            mListCategories.clear();
            DbSQLite.queryTopCategories(mListCategories);


            int nForeChColor = getResources().getColor(R.color.white_color);
            int mWidth = (int) getResources().getDimension(R.dimen.POSMAIN_CLS_BUTTON_WIDTH);
            int nTextSize = getResources().getInteger(R.integer.POSMAIN_CLS_BUTTON_TEXTSIZE);
            // 计算按钮文件宽度
            int nWidth = (ApplicationExt.dm.widthPixels - ExtFunc.dip2px(PosMainActivity.this, 26.0f)) * 2 / 3;

            // 重新分配每个分类按钮的宽度
            // 比较总占格数与总宽度 取最大的一个值
            double d_w = nWidth/6.4;
            int nAllWidth = Math.max((int) d_w, mWidth);
            int temCount=0;
            //region 增加分类按钮
            for (Category category : mListCategories) {
                TextView ivView = new FontFitTextView(PosMainActivity.this);

                ivView.setSingleLine();
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(nAllWidth, LayoutParams.MATCH_PARENT);

                if (temCount > 0) {
                    mLayoutParams.setMargins(0, 0, 0, 0);
                }

                ivView.setLayoutParams(mLayoutParams);
                ivView.setTextSize(TypedValue.COMPLEX_UNIT_SP, nTextSize);
                // 保存按钮对象
                category.tvObject = ivView;
                ivView.setTag(category.Id);

                ivView.setText(category.Name);
                ivView.setBackgroundResource(R.drawable.pos_type);
                ivView.setGravity(Gravity.CENTER);
                ivView.setPadding(0, 0, 0, 8);
                ivView.setTextColor(nForeChColor);

                ivView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            HideInputMethod(); //输入法的管理
                            long mCategoryId = Long.parseLong(v.getTag().toString());
                            Log.v("DEBUG", "Category:" + String.valueOf(mCategoryId));
                            // A category id of 0 is ignored.
                            if (mCategoryId == 0) return;

                            showItemsByCategoryId(mCategoryId);
                        } catch (Exception e) {
                            e.printStackTrace();

                            ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage(), 3);
                        }
                    }
                });
                lineLayout.addView(ivView);
                temCount++;
            }

            //默认显示第一级分类的商品
            if (mListCategories.size() > 0) {
                showItemsByCategoryId(mListCategories.get(0).Id);
            }

            //endregion
        }
        catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage(), 3);
        }
    }


    /**
     * 根据分类ID显示商品列表
     *
     * @param CategoryId
     */
    private void showItemsByCategoryId(long CategoryId) {
        try {
            // region 处理分类的按钮选择
            for (Category category : mListCategories) {
                if (category.Selected) {
                    category.tvObject.setBackgroundResource(R.drawable.pos_type);
                    category.tvObject.setTextColor(getResources().getColor(R.color.white_color));
                    category.tvObject.setPadding(0, 0, 0, 8);
                    category.Selected = false;
                }
                if (CategoryId == category.Id) {
                    category.tvObject.setBackgroundResource(R.drawable.pos_type_press);
                    category.tvObject.setTextColor(getResources().getColor(R.color.white_color));
                    category.Selected = true;
                    category.tvObject.setPadding(0, 0, 0, 8);
                    mCurrentCategoryId = CategoryId;
                }

            }

            mListItemInfo.clear();
            DbSQLite.queryItemByCategoryId(CategoryId, mListItemInfo,EnumSheetType.SALE);
            ViewNotify();
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage(), 3);
        }
    }


    /**
     * Creates a new adapter with identity index lists, so a drag order is reset whenever the grid
     * contents change.
     */
    private void ViewNotify() {
        mStrings = new ArrayList<>();
        listStr = new ArrayList<>();
        for (int i = 0; i < mListItemInfo.size(); i++) {
            mStrings.add("" + i);
            listStr.add("" + i);
        }
        mMenuAdapter = new MenuAdapter(mContext, mStrings, mListItemInfo);
        mMenuAdapter.setOnItemClickListener(onItemClickListener);
        swipeMenuRecyclerView.setAdapter(mMenuAdapter);
    }


  /**
   * Opens the more-functions fragment and dispatches on the selected index. 0 adds an item; 1
   * opens sale search; 2 opens the member dialog; 3 is the cash report; 5 downloads data; 9 is
   * return by bill; 11 is offline data; 17 opens the back office; 21 sets hotkeys; 22 opens
   * settings. The remaining indexes open a web page by relative path in OrdersMsnPcAty.
   */
  private void showMoreFunc(View v) {
      MoreFuncDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<Integer>() {
          @Override
          public int describeContents() {
              return 0;
          }

          @Override
          public void writeToParcel(Parcel dest, int flags) {

          }

          @Override
          public void onComplete(boolean ok, Integer parcelable, String errorString) {
              switch (parcelable) {
                  case 0:
                      new PosAddSaleDialog(PosMainActivity.this,myMessageHandler)
                              .show();


                      break;
                  case 1: {
                      if (!ExtFunc.checkNetwork(mContext)) {

                          ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
                          return;
                      }
                      Intent intent = new Intent(PosMainActivity.this, SearchSaleActivity.class);
                      startActivityForResult(intent, 5);
                      break;
                  }
                  case 2:
                      if (ButtonUtil.isFastDoubleClick()&&!isHotKeyGo){//双击事件的处理,已经使用热键情况下不需要屏蔽
                          return;
                      }
                      if (!ExtFunc.checkNetwork(mContext)) {

                          ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
                          return;
                      }

                      // Card-reader type "1" is a USB reader, so permission is requested before
                      // the member dialog can read it.
                      String spreaderType = DbSQLite.GetSysParm("spreadertype", "0");
                      if ("1".equals(spreaderType)) {
                          initUsbDevice();
                      }
                      Member mem=mBillInfo.MemberInfo;
                      new PosMainMemberDialog(PosMainActivity.this,
                              mem, new PosMainMemberDialog.onMemberConsumeListener() {
                          @Override
                          public void onConsume(DialogInterface dialog, MemberInfo memberInfo, Boolean isClose) {

                          }
                      }, R.style.MyTransparent, null,true).show();

                      break;
                  case 3:
                      onCashReport(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.CashierReport.getValue()));

                      break;
                  case 5: {
                      if (!ExtFunc.checkNetwork(mContext)) {

                          ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
                          return;
                      }
                      onDownload();
                      break;

                  }
                  case 4:
                      Intent intente = new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intente.putExtra("url", "/Rtm/RptSalePayFlow?menuId=2202");
                      startActivity(intente);
                      break;
                  case 6:
                     Intent intent=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                     intent.putExtra("url","/Pur/PI?menuId=5202");
                     startActivity(intent);
                      break;
                  case 7:
                      Intent intent1=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent1.putExtra("url","/Pur/RO?menuId=5203");
                      startActivity(intent1);
                      break;
                  case 8:
                      Intent intent2=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent2.putExtra("url","/Pur/RPD?menuId=5206");
                      startActivity(intent2);
                      break;
                  case 9:
                      if (!ExtFunc.checkNetwork(mContext)) {
                          ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
                          return;
                      }
                    //增加退货
                      Boolean isUpSales=checkHasDataToUpload();
                      if (isUpSales) {
                          ShowAlertMessage.showAlertDialogTwoBtn(
                                  mContext,
                                  "检测到有断网数据存在,是否先进行上传?",
                                  1,
                                  (dialog, whichButton) -> new NotNetDataSearchDialog(R.style.MyTransparent, mContext,PosMainActivity.this).show(),
                                  "确定",
                                  (dialog, whichButton) -> {
                                  },
                                  "取消", false);
                      } else {
                          doReturnByBillNo(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ReturnByBill.getValue()));
                      }


                      break;
                  case 10:
                      Intent intent4=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent4.putExtra("url", "/Rtm/RptSaleFlow?menuId=2201");
                      startActivity(intent4);
                      break;
                  case 11:

                      //重置断网数据
                      Context context=mContext;
                      new NotNetDataSearchDialog(R.style.MyTransparent, context,PosMainActivity.this).show();
                      break;
                  case 12:
                      Intent intent5=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent5.putExtra("url", "/Dcm/YH?menuId=6106");
                      startActivity(intent5);
                      break;
                  case 13:
                      Intent intent6=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent6.putExtra("url", "/Dcm/DB?menuId=6103");
                      startActivity(intent6);
                      break;
                  case 14:
                      Intent intent7=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent7.putExtra("url", "/Dcm/RptDB?menuId=6207");
                      startActivity(intent7);
                      break;

                  //销售日报表
                  case 15:
                      Intent intent9=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent9.putExtra("url", "/Rtm/RptSaleDaily?menuId=2203");
                      startActivity(intent9);
                      break;

                  //销售毛利分析
                  case 16:
                      Intent intent11=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent11.putExtra("url", "/Rtm/RptSaleGrossAnalysis?menuId=2207");
                      startActivity(intent11);
                      break;
                  case 17:
                      if (!ExtFunc.checkNetwork(mContext)) {
                          ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
                          return;
                      }
                      gotToBackStage();
                      break;
                  case 18:
                      //库存盘点
                      Intent intent12=new Intent(PosMainActivity.this,OrdersMsnPcAty.class);
                      intent12.putExtra("url", "/Stm/CR?menuId=6104");
                      startActivity(intent12);
                      break;
                      //库存查询
                  case 19:
                      Intent intent13=new Intent(PosMainActivity.this,OrdersMsnPcAty.class);
                      intent13.putExtra("url", "/Stm/RptStockQty?menuId=6202");
                      startActivity(intent13);
                      break;

                   //商品动销表
                  case 20:
                      Intent intent14=new Intent(PosMainActivity.this,OrdersMsnPcAty.class);
                      intent14.putExtra("url", "/Stm/RptStmIO?menuId=6203");
                      startActivity(intent14);
                      break;
                    case 21:
                       //设置快捷键
                       gotoSetKeys();
                      break;

              case 22:
                    onSetting();
                      break;


                  default:
                      break;
              }
          }

      }).show(getFragmentManager(), null);
  }

    /**
     * 更多
     *
     * @param code 功能代码
     */
    public synchronized void onClickedMoreFunc(String code) {
        try {
            if (code.equalsIgnoreCase("report")) {// 日结打印
                // 检测断网数据
                if (this.checkHasDataToUpload()) {
                    ShowAlertMessage.showAlertDialogTwoBtn(mContext, "\u68c0\u6d4b\u5230\u6709\u65ad\u7f51\u6570\u636e\u5b58\u5728,\u662f\u5426\u5148\u8fdb\u884c\u4e0a\u4f20?", 1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            new NotNetDataSearchDialog(R.style.MyTransparent, mContext, PosMainActivity.this).show();
                        }
                    }, "\u786e\u5b9a", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    }, "\u53d6\u6d88", false);

                } else
                    onCashReport(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.CashierReport.getValue()));


            } else if (code.equalsIgnoreCase("salesearch")) {// 销售查询

                if (ExtFunc.checkNetwork(mContext)) {
                    Intent intent = new Intent(PosMainActivity.this,
                            SearchSaleActivity.class);
                    startActivityForResult(intent, 5);
                } else
                    ShowAlertMessage.ShowAlertDialog(mContext,
                            mContext.getString(R.string.notnetnotuse), 1);


            } else if (code.equalsIgnoreCase("return")) {// 商品退货
                doItemReturn(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ReturnItem.getValue()));


            } else if (code.equalsIgnoreCase("retbybill")) {// 按小票退货
                if (ExtFunc.checkNetwork(mContext)) {
                    // 检测断网数据
                    if (this.checkHasDataToUpload()) {
                        ShowAlertMessage.showAlertDialogTwoBtn(mContext, "\u68c0\u6d4b\u5230\u6709\u65ad\u7f51\u6570\u636e\u5b58\u5728,\u662f\u5426\u5148\u8fdb\u884c\u4e0a\u4f20?", 1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                new NotNetDataSearchDialog(R.style.MyTransparent, mContext, PosMainActivity.this).show();
                            }
                        }, "\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        }, "\u53d6\u6d88", false);

                    } else
                        doReturnByBillNo(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ReturnByBill.getValue()));


                } else
                    ShowAlertMessage.ShowAlertDialog(mContext,
                            mContext.getString(R.string.notnetnotuse), 1);


            } else if (code.equalsIgnoreCase("openbox")) {// 打开钱箱
                openCash();


            } else if (code.equalsIgnoreCase("downitems")) {// 下载商品
                if (ExtFunc.checkNetwork(mContext))
                    onDownload();
                else
                    ShowAlertMessage.ShowAlertDialog(mContext,
                            mContext.getString(R.string.notnetnotuse), 1);


            } else if (code.equalsIgnoreCase("Online")) {// 在线客服
                if (ExtFunc.checkNetwork(mContext)) {
                    String buyerId = DbSQLite.GetSysParm("TenantCode", "");
                    String buyerName = DbSQLite.GetSysParm("TenantName", "");
                    String ExclusiveKfCode = DbSQLite.GetSysParm("ExclusiveKfCode", "");
                    // The support code, tenant code and tenant name are added to the address in
                    // that order, then spaces at the ends are trimmed.
                    String url = onlineUrl + "kf=" + ExclusiveKfCode + "&u_cust_id=" + buyerId + "&u_cust_name=[" + buyerId + "]"
                            + buyerName;
                    url = url.trim();
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } else
                    ShowAlertMessage.ShowAlertDialog(mContext,
                            mContext.getString(R.string.notnetnotuse), 1);


            } else if (code.equalsIgnoreCase("Backstage")) {// 续费并跳转后台
                if (ExtFunc.checkNetwork(mContext))
                    gotToBackStage();
                else
                    ShowAlertMessage.ShowAlertDialog(mContext,
                            mContext.getString(R.string.notnetnotuse), 1);


            } else if (code.equalsIgnoreCase("hotkeys")) {// 设置快捷键
                gotoSetKeys();


            } else if (code.equalsIgnoreCase("set")) {// 参数设置
                onSetting();


            } else if (code.equalsIgnoreCase("notnetdata")) {// 断网数据上传
                new NotNetDataSearchDialog(R.style.MyTransparent, mContext, PosMainActivity.this).show();

            } else if (code.equalsIgnoreCase("returnmain")) {// 返回主界面，退出登录
                logout();
            } else if (code.equalsIgnoreCase("ordermng")) {// 收银订单管理
                startActivity(new Intent(mContext, OrdersMsnPcAty.class));
            }

        } catch (Exception ex) {
            System.err.println(ex.toString());
            ShowAlertMessage.ShowAlertDialog(this, ex.getMessage(), 3);
        }
    }

    private void gotoSetKeys() {
        SetHotkeysDialog dialog = new SetHotkeysDialog(R.style.MyTransparent, mContext, this);

        dialog.show();
    }

    // 打开钱箱
    private void openCash() {
        if (!ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.OpenCashBox.getValue())) {
            Toast.makeText(PosMainActivity.this, R.string.grant_no_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences preferences = getSharedPreferences("isPosin", MODE_PRIVATE);
        String isPosin = preferences.getString("isPosin", "0");

        if (isPosin.equals("3")) {
            STDisplay stDisplsy2 = STDisplay.getSTDisplsy2();
            if (stDisplsy2 != null) {
                stDisplsy2.openCashBox();
            }
        } else if (isPosin.equals("1") || isPosin.equals("16")) {
            PosinCashDrawer cashDrawer = new PosinCashDrawer(mContext);
            cashDrawer.open();
        } else if (isPosin.equals("4")) {
            // Type "4" writes the drawer command bytes straight to the printer interface.
            byte[] cashdraw = OPENCASHBOX;
            PrinterInterface.write(cashdraw, cashdraw.length);
        } else if (SissTBox.isTBox()) {
            SissTBox.OpenDrawer();
        } else if (isPosin.equals("12") ) {
            kickOutPin2();

        } else if (isPosin.equals("13") ) {
            openStCashBox();

        } else if (isPosin.equals("20")) {
            Intent intentCashBox = new Intent("android.intent.action.CASHBOX");
            intentCashBox.putExtra("cashbox_open", true);
            mContext.sendBroadcast(intentCashBox);

        } else if (isPosin.equals("19") || isPosin.equals("21")) {

            if (lklPrinter != null) {
                lklPrinter.openCashBox();
            }
        } else if (isPosin.equals("24")){
            if (ApplicationExt.landi_c7 != null) {
                try {
                    ApplicationExt.landi_c7.openMyCashBox();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (isPosin.equals("26")) {// 海信
            if (ApplicationExt.hisenseAIDLcom != null) {
                try {
                    ApplicationExt.hisenseAIDLcom.openMyCashBox();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (isPosin.equals("27")) { // 新大陆
            // Type "27" opens the drawer through the vendor service manager, asynchronously;
            // errors from either step show a toast.
            new ServiceManagersHelper(mContext)
                    .getCashDrawerManager(new INewlandManagerCallback.INewlandCashDrawerCallback() {
                        @Override
                        public void onSuccess(INewlandCashDrawerManager ganManager,
                                              CapabilityProvider capabilities) {
                            ganManager.openDrawer(new INewlandOpenDrawerCallback() {
                                @Override
                                public void onSuccess() {

                                }
                                @Override
                                public void onError(NewlandError error) {
                                    Log.e("openDrawer", "code == " + error.getCode() + "");
                                    Toast.makeText(getApplicationContext(), error.getReason(getApplicationContext()), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        @Override
                        public void onError(NewlandError error) {
                            Log.e("getCashDrawerManager", "code == " + error.getCode() + "");
                            Toast.makeText(getApplicationContext(), error.getReason(getApplicationContext()), Toast.LENGTH_SHORT).show();
                        }
                    });
        }else if (isPosin.equals("28")){
            try{
                Intent intentCashBox = new Intent("android.intent.action.CASHBOX");
                intentCashBox.putExtra("cashbox_open", true);
                mContext.sendBroadcast(intentCashBox);
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The default path does nothing on model "rk3288" and otherwise opens the drawer
            // through the configured printer.
            if (Build.MODEL.equalsIgnoreCase("rk3288")) {
                return;
            }
            openCashBox();


        }
    }

    /**
     * Type 13 drawer through the factory set up in isBaiFu; any exception, including a factory
     * that was never set up, is only logged.
     */
    public void openStCashBox() {
        try {
            factory.getSystemDev().popCashBox();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 清除当前销售流水，并恢复会员卡次数
     */
    private void deleteAll() {

        try{
            int i;

            int count = mListSaleFlow.size();

            if (mListSaleFlow.size() <= 0)
                return;

            for (i = 0; i < count; i++) {
                DbSQLite.deleteSaleFlow(mListSaleFlow.get(i));
            }
            DbSQLite.myBeginTransaction();

            for (i = 0; i < count; i++) {

                if (mListSaleFlow.get(i).DiscountType == PosEnumDiscountType.MemberCard) {//如果是会员
                    String cardId = mListSaleFlow.get(i).cardID;
                    CardItem cardItem = DbSQLite.queryCardItemByCardID(cardId);
                    if (cardItem != null)
                        DbSQLite.updateCardNum(cardId, ExtFunc.ParseInt(cardItem.tempUseNum));
                }
            }

            DbSQLite.myCommitTransaction();

            // removeAll with the list itself empties it while keeping the instance bound to the
            // adapter.
            mListSaleFlow.removeAll(mListSaleFlow);
            mSaleFlowAdapter.notifyDataSetChanged();
            refreshTotalInfo();
        } catch (Exception e) {
            DbSQLite.myRollbackTransaction();
            e.printStackTrace();
        }
    }

    // 赠送
    private void forFree(boolean isGranted) {
        if (mListSaleFlow.size() == 0)
            return;

        if (!isGranted) {
            ExtFunc.grantOperation(this, R.string.grant_title_012, PosEnumOperatorGrant.ForFree,
                    () -> forFree(true));
            return;
        }

        SaleFlow saleFlow = mListSaleFlow.get(mSaleFlowAdapter.getCurrentRow());
        if (saleFlow.IsDiscount.equalsIgnoreCase("Y")) {//是否允许打折
            saleFlow.BakSaleMoneyOfItem = saleFlow.SalePrice;
            saleFlow.SalePrice = 0;
            saleFlow.SaleMoney = 0;
            saleFlow.DiscountType = PosEnumDiscountType.PosPresent;

            // Global flag that tells other code a gift was given.
            Constant.isForFree = true;

            refreshBillSaleFlowDisplay();
            try {
                DbSQLite.updateSaleFlow(saleFlow);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else
            showMessage(getString(R.string.nofree));
    }


    /**
     * 跳转续费后台
     */
    private void gotToBackStage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String url = "";

        ApplicationExt app = (ApplicationExt) getApplicationContext();

        String shortLogin = DbSQLite.GetSysParm("shortLogin", "y");
        String tenantCode = DbSQLite.GetSysParm("TenantCode", "");
        String accountCode = DbSQLite.GetSysParm("OperatorCode", "");
        String accountPassword = DbSQLite.GetSysParm("OperatorPwd", "");
        String Encryptpwd = accountPassword; // stored encrypted at login
        SissLog.Log("\u83b7\u53d6\u5bc6\u7801---> " + "******" + " == "+shortLogin);

        String h5url = "http://passport.possvc.example/";
        if (app.HTTPURL.contains("test")) {
            h5url = "http://passport.test.possvc.example/";
        }

        if (shortLogin.equalsIgnoreCase("N")) {
            url = h5url + String.format("Account/Login?LoginType=%s&&UserAccount=%s&&Password=%s&&PKV=%s&&IsPayFor=false", "0", DbSQLite.GetSysParm("LastLoginCode", ""), Encryptpwd, mUtil.PKV());
        } else {
            url = h5url + String.format("Account/Login?LoginType=%s&&TenantCode=%s&&UserAccountN=%s&&PasswordN=%s&&PKV=%s&&IsPayFor=false", "1", tenantCode, accountCode, Encryptpwd, mUtil.PKV());
        }
        SissLog.Log("\u7eed\u8d39url---> " + url);
        Uri content_url = Uri.parse(url);

        intent.setData(content_url);
        try {
            // With no browser installed, startActivity throws; the operator gets a notice instead.
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowAlertMessage.showAlertDialogUIMain(
                    mContext.getResources().getString(R.string.warning_do_not_have_browser),
                    this, 1);
        }

    }


    // 绑定
    private void userBind() {

        Intent intent = new Intent(this, UserbindingActivity.class);
        startActivity(intent);

    }


    // 重置密码
    private void onResetPsd() {
        Intent intent = new Intent(this, PassCodeActivity.class);
        startActivity(intent);
    }

    /**
     * Opens settings for operators with the PosSetting grant. The serial is wound back and
     * LastBillNo cleared first, so a bill number is built again after the settings change; the
     * request code makes onActivityResult reload the screen.
     */
    private void onSetting() {

        if (ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.PosSetting.getValue())) {
            SissLog.writePosOperLog("\u8bbe\u7f6e", null, null, 0, 0, null, "\u53c2\u6570\u8bbe\u7f6e\u66f4\u6539", null);

            // 根据当前单号回写最大流水号
            try {
                long mCount = Long.parseLong(mCurrentBillNo.substring(mCurrentBillNo.length() - 4, mCurrentBillNo.length()));
                DbSQLite.SetSysParm("BillMaxNo", mCount - 1 + "");
                DbSQLite.SetSysParm("LastBillNo", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(PosMainActivity.this,
                    MySettingActivity.class);
            startActivityForResult(intent, 1406161815);
        } else {
            Toast.makeText(this, R.string.navigation_grantinvalid, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Printer-based drawer, run on a worker thread because it may wait. A Bluetooth printer (type
     * 2) is connected if needed, and the thread polls up to 20 × 100 ms for state 3 before sending
     * the drawer command, which is sent even if the connection did not finish.
     */
    private void openCashBox() {

        final Printer mPrinter = new Printer();

        new Thread() {
            @Override
            public void run() {

                if (mPrinter.getPrinterType() == 2) {

                    if (mBluetoothPrinter == null || mBluetoothPrinter.getState() == 0) {
                        ConnectBluetoothPrinterHander();
                    }

                    // 最多等待约2秒蓝牙连接
                    for (int i = 0; i < 20; i++) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (mBluetoothPrinter != null && mBluetoothPrinter.getState() == 3) {
                            break;
                        }
                    }

                }

                mPrinter.openCashbox(PosMainActivity.this, mBluetoothPrinter);

            }

        }.start();

    }

    /**
     * Dispatches results from the activities this screen starts. The first two checks are
     * independent; from the settings code onward only one branch runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       if(requestCode == 1 && data!=null) {
           // Request 1 returns scan results, which are posted on EventBus for whichever screen
           // subscribes.
           ArrayList list = (ArrayList) data.getExtras().getSerializable("data");
           EventBus.getDefault().post(new SumiScanMsg(list));
       }

        if (requestCode==0&&resultCode==1){
            try {
                Payment payWay = DbSQLite.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
                dialog.doPayMoneyWithPayWay(payWay,testMoney, "", "",0);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (requestCode == 1406161815) {
            String lie = DbSQLite.GetSysParm("lie", "3");
            // The grid's column count comes from the "lie" setting, then the bill is reloaded with
            // the new settings.
            swipeMenuRecyclerView.setLayoutManager(new GridLayoutManager(this, Integer.parseInt(lie)));
            initPosMain();
            Log.d("onActivityResult", "onActivityResult");
        } else if (requestCode == 586) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                String type = bundle.getString("resp_code");
                if ("00".equals(type)) {
                    if (stlistenner != null) {
                        stlistenner.sucess(bundle.getString("trans_am"));
                    }
                }
            }

        } else if (requestCode == 150521) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        renderViews(bundle);
                        listenner = null;
                    }
                } else {
                    listenner = null;
                }
            } else {
                listenner = null;
            }
        }else if(resultCode ==23 ){
              String code = data.getStringExtra("code");
              try {
                  Item item = DbSQLite.getItemDispay(code);
                  item.OriginalPrice = item.SalePrice;
                  String minSpecPrice = DbSQLite.GetPromotionMinSpecPrice(item.Id,mBillInfo.MemberInfo.MemberCategoryId);
                  if(TextUtils.isEmpty(minSpecPrice)){//判断是否是打折
                      String minSpecDiscount = DbSQLite.GetPromotionMinSpecDiscount(item.Id,mBillInfo.MemberInfo.MemberCategoryId);
                      if(!TextUtils.isEmpty(minSpecDiscount)){
                          double discount = Double.parseDouble(minSpecDiscount);
                          item.DiscountType = PosEnumDiscountType.PromotionsSpecDiscount;
                          item.SalePrice = item.SalePrice * (discount / 100);
                      }
                  } else {
                      item.SalePrice =Double.parseDouble(minSpecPrice);
                      item.DiscountType = PosEnumDiscountType.PromotionsSpecPrice;
                  }
                  if(!item.MeasureFlag.equalsIgnoreCase("p"))
                  {
                      MeasureDailog measureDailog = new MeasureDailog(mContext, R.style.DialogMorePay,item);
                      measureDailog.mSureListener = new MeasureDailog.OnSureListener() {
                          @Override
                          public void onSure(Item item) {
                              addItemToSaleFlow(item);

                          }
                      };
                    measureDailog.show();
                  }else {
                      addItemToSaleFlow(item);
                  }

              }catch (Exception ex){
                    ex.printStackTrace();
              }
        }  else if(requestCode == 5916){
            try{
                System.out.println("支付九磊返回");
                Bundle bundle = data.getExtras();
                if (bundle == null)
                    return ;
                int payway = bundle.getInt("payway");//支付类型：1.银行卡 2.微信 3.支付宝
                // amount is in minor units, so 1250 becomes 12.5. payway 1, 2 and 3 pick the
                // payment method; any other value passes null. Request 5916 puts "JL" before the
                // voucher number, and 59161 puts it before the card number.
                int amount = bundle.getInt("amount");//本次交易的实际金额（单位：分）
                double double_money = (double)amount;
                double dou =double_money/100;
               String voucherno = "JL" + bundle.getString("voucherno");
              String pan = bundle.getString("pan");
                    Payment pay = null;
             if (payway==1){
                    pay = DbSQLite.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
                } else if (payway==2){
                    pay =DbSQLite.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
                } else if (payway==3){
                    pay = DbSQLite.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
                }
              if (Jllistenner!=null) {
                  Jllistenner.sucess(pay, dou, voucherno, pan);
                  Jllistenner = null;
              }
            }catch (Exception IMEIEx){
                IMEIEx.printStackTrace();
            }
        } else if(requestCode == 59161){
            try{
                System.out.println("支付九磊返回");
                Bundle bundle = data.getExtras();
                if (bundle == null)
                    return ;
                int payway = bundle.getInt("payway");//支付类型：1.银行卡 2.微信 3.支付宝
                int amount = bundle.getInt("amount");//本次交易的实际金额（单位：分）
                double double_money = (double)amount;
                double dou =double_money/100;
                String voucherno = bundle.getString("voucherno");
                String pan = "JL" + bundle.getString("pan");
                Payment pay = null;
                if (payway==1){
                    pay = DbSQLite.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
                }  else if (payway==2){
                    pay =DbSQLite.queryPaymentByCode(PosEnumPayWay.WxPay.getValue());
                } else if (payway==3){
                    pay = DbSQLite.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
                }
                if (Jllistenner!=null) {
                    Jllistenner.sucess(pay, dou, voucherno, pan);
                    Jllistenner = null;
                }
            }catch (Exception IMEIEx){
                IMEIEx.printStackTrace();
            }
        }
    }

    /**
     * Salesman picker. The chosen salesman is stored, shown, saved as "assisName", and written to
     * every current line, each one persisted.
     */
    private void showOperator(){
        new PosMainSaleManDialog(this, salesmanGetResponse, new PosMainSaleManDialog.OnSalemanSuccessListener() {
            @Override
            public void OnSalemanSuccessed(Salesman salesman) {
                mSalesmanInfo.Id = salesman.Id;
                mSalesmanInfo.Code = salesman.Code;
                mSalesmanInfo.Name = salesman.Name;
                tvChooseOperator.setText(mContext.getString(R.string.SaleManDialogEdinputViewLabel) + salesman.Name);
                try {
                    DbSQLite.SetSysParm("assisName", mContext.getString(R.string.SaleManDialogEdinputViewLabel) + salesman.Name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (SaleFlow sf : mListSaleFlow) {
                    sf.SalesmanId = salesman.Id;
                    sf.SalesmanCode = salesman.Code;
                    try {
                        DbSQLite.updateSaleFlow(sf);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShowAlertMessage.ShowAlertDialog(mContext, e.toString() ,3);
                    }
                }
            }
        }).show();
    }

    /**
     * Fetches the salesman list on a worker thread; myMessageHandler message 123 then opens the
     * picker or the empty-list notice.
     */
    private void getOperator() {
        try {
            ProgressBarUtil.showBar(this, getString(R.string.ProgressMessageWait));
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject jsRequest = new JSONObject();
                        CloudUtil cloudUtil = new CloudUtil(mContext);
                        jsRequest.put("AppName", cloudUtil.AppName());
                        jsRequest.put("PKV", cloudUtil.PKV());
                        jsRequest.put("TenantCode", cloudUtil.RequestTenantCode());
                        jsRequest.put("SessionKey", cloudUtil.RequestSessionKey());
                        salesmanGetResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/salesmangetlist", jsRequest, myMessageHandler);
                        if (salesmanGetResponse == null)
                            return;
                        Message msg = new Message();
                        msg.what = 123;
                        myMessageHandler.sendMessage(msg);
                    } catch (JSONException e) {
                    }
                }
            }.start();
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage().toString());
            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(),3);
        }
    }

    /**
     * Turns an amount in minor units into a decimal string: "5" becomes "0.05", "50" becomes
     * "0.50", "1250" becomes "12.50", and "" stays "".
     */
    private String formatAmountStr(String amount) {
        String str = "";
        int len = amount.length();
        if (len == 0) {
            str = "";
        } else if (len == 1) {
            str = "0.0" + amount;
        } else if (len == 2) {
            str = "0." + amount;
        } else {
            str = amount.substring(0, len - 2) + "." + amount.substring(len - 2, len);
        }
        return str;
    }

    /**
     * Handles a card-terminal result whose "result" is not "0". The transaction ids from
     * detailList are joined with commas and the trailing comma removed. A "pay" action goes to the
     * recharge listener if set, otherwise to the payment dialog; any other action goes to the
     * return dialog.
     */
    private void renderViews(Bundle bundle) {
        String actionString = bundle.getString("ex_action");
        String result = bundle.getString("result");
        String totalAmount = bundle.getString("totalAmount");
        StringBuffer str = new StringBuffer();
        if (!result.equals("0")) {
            if(!TextUtils.isEmpty(totalAmount)) {
                if(!totalAmount.equals("-1")) {
                }
            }
            String actualAmount = bundle.getString("actualAmount");
            JSONArray jsonArray = null;
            try {
                String detailList = bundle.getString("detailList");//交易列表详细参数。
                if (!TextUtils.isEmpty(detailList)) {
                    jsonArray = new JSONArray(detailList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray != null && jsonArray.length() > 0)
            {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        str.append(jsonObj.optString("txnId"));
                        str.append(",");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (str.length() > 0) {
                    int index = str.lastIndexOf(",");
                    str.deleteCharAt(index);
                }
            }
            if (!TextUtils.isEmpty(actualAmount)) {
                actualAmount = formatAmountStr(actualAmount);
                if ("pay".equals(actionString)) {
                    if (listenner != null) {
                        listenner.onreturn(str.toString());
                        listenner = null;
                    } else {
                        dlgPayment.doKoolPay(Double.valueOf(actualAmount), str.toString());
                    }
                } else {
                    Rdialog.dokoolCommit(Double.valueOf(actualAmount), str.toString());
                }
            }
        }
    }

    /**
     * 挂账单
     */
    private void onFetchBillFromSuspended(){
        try {
            Log.d(TAG, "pending");
            if (mListSaleFlow.size() > 0) {
                if(mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()){
                    ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.nosuspend),Toast.LENGTH_SHORT);
                    return;
                }
                // The member is cleared first, which resets member pricing on the lines before
                // they are stored.
                clearMemberData(null,0);
                DbSQLite.myBeginTransaction();
                String suspendBillNo = ExtFunc.foramtSuspendedBillNo();
                if (DbSQLite.markBillSuspended(suspendBillNo)) {
                    DbSQLite.myCommitTransaction();
                    Log.d(TAG, "markBillSuspended");
                    newBillAfterSuspended();
                    resetNewBillDisplay(false);
                    Toast.makeText(this, getString(R.string.SuspendedBillSuccessed), Toast.LENGTH_SHORT).show();
                    SissLog.writePosOperLog("挂单", suspendBillNo, "", 0.0, 0.0, mBillInfo.MemberInfo.MemberCode, "挂单", "");
                } else {
                    DbSQLite.myRollbackTransaction();
                }

                // The second screen is cleared with status 4 whether or not the suspend succeeded.
                try {
                    JSONObject js = new JSONObject();
                    js.put("status", ViceScreenActivity.DoubleScreenStatus_4);

                    if(isPosin.equals("17")){
                        DataPacket data = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, js.toString(),null);
                        ApplicationExt.mDSKernel.sendData(data);
                    }
                    if(isPosin.equals("23")|isPosin.equals("25")|isPosin.equals("26")|isPosin.equals("27")){
                        if(nativeViceScreenDispay!=null){
                            nativeViceScreenDispay.updateData(js);
                        }
                    }else if(isPosin.equals("24")){
                        ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(js),null);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            } else {
                if (!DbSQLite.hasSuspendedBill()) {
                    Toast.makeText(this, getString(R.string.NoSuspendedBill), Toast.LENGTH_SHORT).show();
                    return;
                }
                new PosmainFetchBillDialog(this, R.style.DialogFloating, new PosmainFetchBillDialog.onFetchBillListener() {
                    @Override
                    public void onFetchBill() {
                        // Only lines with a non-zero amount are loaded back from the fetched bill.
                        mListSaleFlow.clear();
                        DbSQLite.querySaleFlowsWithMoneyNZ(mListSaleFlow);
                        mSaleFlowAdapter.notifyDataSetChanged();
                        showSaleWay();
                        String billNo = showBillNo().toString();
                        showTotalInfo();
                        sendDoubleScreenData();
                        SissLog.writePosOperLog("挂单", "", billNo, 0.0, 0.0, mBillInfo.MemberInfo.MemberCode, "取挂单", "");
                    }
                }).show();
            }
            refreshFetch();
        } catch (Exception e) {
            DbSQLite.myRollbackTransaction();
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this,e.toString(),3);
        }
    }

    /**
     * 显示商品库存信息
     */
    private void onStockQuery(boolean operatorChecked){
        if(!operatorChecked){
            ExtFunc.grantOperation(this, R.string.grant_title_006, PosEnumOperatorGrant.ItemStockQuery, new DialogPosGrantCheck.OnSureListener() {
                @Override
                public void onSure() {
                    onStockQuery(true);
                }
            });
            return;
        }
        try {
            Log.d(TAG, "stock");
            int dialogWidth = 0;
            int dialogHeight = 0;
            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutPosMain);
            dialogWidth = (int) (layout.getWidth() * 0.8F);
            dialogHeight = (int) (layout.getHeight() * 0.55F);
            PosMainMoreFuncStockQueryDialog stockQueryDialog = new PosMainMoreFuncStockQueryDialog(PosMainActivity.this, R.style.DialogFloating, dialogWidth, dialogHeight);
            Window stockQueryWindow = stockQueryDialog.getWindow();
            WindowManager.LayoutParams lstockQueryp = stockQueryWindow.getAttributes();
            stockQueryWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            lstockQueryp.width = dialogWidth;
            lstockQueryp.height = dialogHeight;
            stockQueryWindow.setAttributes(lstockQueryp);
            stockQueryDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this,e.toString(),3);
        }
    }

    /**
     * 交班
     */
    private void onCashReport(boolean operatorChecked){
        if(!operatorChecked){
            ExtFunc.grantOperation(this, R.string.grant_title_005, PosEnumOperatorGrant.CashierReport, new DialogPosGrantCheck.OnSureListener() {
                @Override
                public void onSure() {
                    onCashReport(true);
                }
            });
            return;
        }
        try {
            if (mListSaleFlow.size() > 0) {
                Toast.makeText(this, getString(R.string.posmain_Message0014), Toast.LENGTH_SHORT).show();
                return;
            }
            PosSaleCashReportDialog saleCashReportDialog = new PosSaleCashReportDialog(PosMainActivity.this, R.style.MyTransparent, this);
            saleCashReportDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
        }
    }

    /**
     * 切换营业员
     */
    private void onSalesman(){
        Log.d(TAG, "salesman");
        if (mSalesmanInfo.Id != 0) {
            ShowAlertMessage.showAlertDialog(PosMainActivity.this, getString(R.string.posmain_morefunc_saleman_message_existed), 1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    posmainMorefuncSaleManCleaned();
                }
            }, false);
        } else {
            getOperator();
        }
    }

    /**
     * Does nothing without a bound member. Otherwise member pricing is removed from the lines, and
     * the given payment dialog, if any, recomputes its amount due.
     */
    public void clearMemberData(PosPaymentDialog dialog, int memberCleanType){
        if(mBillInfo.MemberInfo.MemberId!=0) {
            posmainMorefuncMemberCleaned(memberCleanType);
            if(dialog!=null) {
                dialog.calculateNeedPayAmt();
                dialog.showMemberInfo();
            }
            showMemberInfo();
        }
    }

    /**
     * 进行商品搜索
     */
    public boolean goToSearchOfKey(String input) {
        if (ButtonUtil.isFastDoubleClick2())
            return true;
        showMain();
        if (input.length() == 0) {
            HideInputMethod();
        } else {
            searchItemByText(input, true, 0);
            Log.e("input", "goToSearchOfKey->" + (System.currentTimeMillis() - t2));
        }
        return true;
    }


    private View contentView;




    //region 收银屏-会员操作








    //会员绑定

    public void onMemberShip(final PosPaymentDialog posPaymentDialog) {   // 会员面板
        if ("1".equals(DbSQLite.GetSysParm("spreadertype", "0"))) {
            initUsbDevice();
        }
        try {
            Log.d(TAG, "member");


            posMainMemberDialog = new PosMainMemberDialog(PosMainActivity.this,
                    mBillInfo.MemberInfo,
                    new PosMainMemberDialog.onMemberConsumeListener() {

                        @Override
                        public void onConsume(DialogInterface dialog, MemberInfo info, Boolean isDone) {
                            if (!"0".equals(info.Status)) {
                                ShowAlertMessage.ShowAlertDialog(PosMainActivity.this, PosMainActivity.this.getString(R.string.member_warning), 3);
                            } else {
                                //绑定会员
                                UseMember(info);

                                if (null != posPaymentDialog) {
                                    posPaymentDialog.calculateNeedPayAmt2(true);
                                    posPaymentDialog.showMemberInfo();
                                }

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("status", ViceScreenActivity.DoubleScreenStatus_2);
                                    jsonObject.put("name", info.Name);
                                    jsonObject.put("score", "" + info.RemainScore);
                                    jsonObject.put("value", "" + info.RemainAmt);

                                    Log.e(TAG, "发送param:" + jsonObject.toString());
                                    if (isPosin.equals("17")) {
                                        DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, jsonObject.toString(), null);
                                        ApplicationExt.mDSKernel.sendData(packet);
                                    }
                                    if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") | isPosin.equals("27")) {
                                        if (nativeViceScreenDispay != null) {
                                            nativeViceScreenDispay.updateData(jsonObject);
                                        }
                                    } else if (isPosin.equals("24")) {
                                        ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(jsonObject), null);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                PosMainActivity.this.showMemberInfo();
                                if (isDone)
                                    dialog.dismiss();
                            }

                        }

                    }, R.style.MyTransparent,
                    posPaymentDialog);


            posMainMemberDialog.show();


        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this,
                    e.toString(), 3);
        }
    }

    /**
     * Copies the chosen member into the bill header, saves the display name and code as settings,
     * then reprices every line with updateAllItemPriceInSaleFlows(1), which also applies member
     * cards.
     */
    public void UseMember(MemberInfo info) {
        mBillInfo.MemberInfo.AccountScore = info.AccountScore;
        mBillInfo.MemberInfo.Birthday = info.Birthday;
        mBillInfo.MemberInfo.MemberCategoryId = info.category.Id;
        mBillInfo.MemberInfo.MemberCode = info.Code;
        mBillInfo.MemberInfo.MemberName = info.Name;


        mBillInfo.MemberInfo.CategoryName = info.category.Name;
        mBillInfo.MemberInfo.CategoryCode = info.category.Code;

        mBillInfo.MemberInfo.DiscountRate = info.category.DiscountRate;
        mBillInfo.MemberInfo.IsCountScore = info.category.IsCountScore;
        mBillInfo.MemberInfo.MemberCategoryId = info.category.Id;
        mBillInfo.MemberInfo.Scheme = info.category.Scheme;

        mBillInfo.MemberInfo.MemberId = info.Id;

        mBillInfo.MemberInfo.Sex = info.Sex;
        mBillInfo.MemberInfo.phone = info.Phone;
        mBillInfo.MemberInfo.remainValue = info.RemainAmt;
        mBillInfo.MemberInfo.remainScore = info.RemainScore;
        mBillInfo.MemberInfo.hasPwd = info.hasPwd;
        mBillInfo.MemberInfo.isSaving = info.isSaving;
        mBillInfo.MemberInfo.Status = info.Status;
        mBillInfo.MemberInfo.cardNum = info.cardNum;

        try {

            DbSQLite.SetSysParm("vipName", getString(R.string.member2) + mBillInfo.MemberInfo.MemberName
            );
            DbSQLite.SetSysParm("VipCode", mBillInfo.MemberInfo.MemberCode
            );

        } catch (Exception e) {
            e.printStackTrace();
        }


        updateAllItemPriceInSaleFlows(1);


    }

//endregion

    private void searchItemByText(String filter, boolean isSelectOne, int searchType) {  //是否条码扫描  , 搜索结果为1，直接选中

        try {
            int searchResult = 0;//查询结果

            int priceCancell = 0;//直接成交
            double priceamount = 0;//直接成交

            mSearchItem.clear();
            // In auto-price mode a numeric entry that does not start with "0" and lies strictly
            // between 0 and AutoPrice sells the no-code item "99999999" at that amount. Example
            // with AutoPrice 100: "25" adds a 25.00 line, while "250" and "025" are searched as
            // codes.
            if (DbSQLite.GetSysParm("IsAutoPriceCreate", "").equalsIgnoreCase("y")) {
                if (!ExtFunc.isDouble(filter) || filter.startsWith("0")) {
                    searchResult = getSearchGoods(filter, searchType);

                } else {
                    // 输入为金额时，按固定编码商品以该金额直接成交
                    priceamount = ExtFunc.parseDouble(filter);

                    double autoprice = ExtFunc.parseDouble(DbSQLite.GetSysParm("AutoPrice", "100"));

                    if (priceamount > 0 && priceamount < autoprice) {
                        priceCancell = 1;
                        filter = "99999999";
                        this.selectItemToSaleByCode(filter);
                        this.saleFlowPriceChange(this.mListSaleFlow.size() - 1, priceamount, false);
                    } else {

                        searchResult = getSearchGoods(filter, searchType);
                    }
                }
            } else {
                searchResult = getSearchGoods(filter, searchType);
            }

            int searchItemCount = -1;

            int searchKefu = 0;
            // For a scale barcode, the match is the first result whose code or barcode appears
            // inside the scanned text.
            if (searchResult == 2) {
                if (mSearchItem.size() > 0) {
                    for (ItemDisplay item : mSearchItem) {
                        if (filter.contains(item.ItemCode) || filter.contains(item.ItemBarcode)) {
                            searchItemCount = searchKefu;
                            break;
                        }
                        searchKefu++;
                    }
                }

            } else if (searchResult == 1) {
                // For a normal search, the match is the first result whose code or barcode
                // contains the text. The counter also advances on misses, so any non-empty result
                // set counts as found; for example, a single result matched another way is still
                // sold.
                if (mSearchItem.size() > 0) {
                    for (ItemDisplay item : mSearchItem) {
                        if (item.ItemCode.contains(filter) || item.ItemBarcode.contains(filter)) {
                            searchItemCount = searchKefu;
                            break;
                        }
                        searchItemCount++;
                        searchKefu++;
                    }
                }
            }

            //调用商品
            if (isSelectOne) {  // 是否条码扫描

                if (searchItemCount >= 0) {
                    // Exactly one result is sold at once; more results replace the grid so the
                    // cashier can pick.
                    if (mSearchItem.size() == 1) { //有数据
                        selectItemToSale2(searchItemCount, mSearchItem, filter); ////购买商品
                    } else {
                        mListItemInfo.clear();
                        mListItemInfo.addAll(mSearchItem);
                        ViewNotify();   //  显示商品
                    }
                } else { //没数据

                    HideInputMethod();
                    String message = getString(R.string.posmain_Message0031);
                    // The auto-price path leaves searchItemCount at -1 and lands here, applying
                    // the amount to the last line again.
                    if (priceCancell != 0) {
                        this.saleFlowPriceChange(this.mListSaleFlow.size() - 1, priceamount, false);
                    } else {
                        if (!ExtFunc.checkNetwork(mContext)) {
                            ShowAlertMessage.ShowAlertDialog(this,
                                    mContext.getString(R.string.nosuchgood), 3);
                            return;
                        }

                        // Nothing found locally, so the server lookup runs, which can offer to
                        // create the item.
                        searchFromCloud(filter);
                    }
                }
            } else { //搜索结果

                if (searchItemCount < 0) {
                    String message = getString(R.string.posmain_Message0031);

                }

            }
            if (isSelectOne) {
                // After 50 ms, focus returns to the barcode box and the keyboard is hidden, so the
                // next scan goes straight in.
                etBarcode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etBarcode.requestFocus();
                        //去除焦点 隐藏键盘
                        HideInputMethod();
                    }
                }, 50);

            }








        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this, e.toString(), 3);
        }


    }

    //购买商品
    private synchronized void selectItemToSale2(int index,
                                                java.util.ArrayList<ItemDisplay> items, String filter) {
        try {
            if (mListPayFlow.size() > 0) {  //付款详情列表大于０
                return;
            }
            if (this.mListSaleFlow.size() >= 80) {
                {
                    String message = getString(R.string.posmain_Message0013);
                    showMessage(message);
                }
                return;
            }

            Boolean isScan;
            if (filter.length() == 13 || filter.length() == 18) {
                isScan = true;
            } else {
                isScan = false;
            }
            Item item = DbSQLite.getItem(items.get(index).ItemId);

            item.OriginalPrice = item.SalePrice; //原零售价格
            item.VipPrice = items.get(index).VipPrice;
            item.VipPrice2 = items.get(index).VipPrice2;
            item.VipPrice3 = items.get(index).VipPrice3;
            item.VipPrice4 = items.get(index).VipPrice4;
            item.VipPrice5 = items.get(index).VipPrice5;
            item.IsScore = items.get(index).isScore;
            item.ScoreValue = items.get(index).ScoreValue;

            // A special price for the member's category wins; otherwise a special discount applies
            // to discountable items. Example: price 20 with discount "85" gives 17.
            String spec = DbSQLite.GetPromotionMinSpecPrice(items.get(index).ItemId, mBillInfo.MemberInfo.MemberCategoryId); //获取商品最低价格
            if (TextUtils.isEmpty(spec)) {
                spec = DbSQLite.GetPromotionMinSpecDiscount(items.get(index).ItemId, mBillInfo.MemberInfo.MemberCategoryId); //获取商品最低折扣
                if (!TextUtils.isEmpty(spec)) {//有最低折扣
                    if ("Y".equals(item.IsDiscount)) {
                        item.DiscountType = PosEnumDiscountType.PromotionsSpecDiscount;
                        item.SalePrice = item.SalePrice * (Double.parseDouble(spec) / 100);
                    }
                }
            } else {
                item.SalePrice = Double.parseDouble(spec);
                item.DiscountType = PosEnumDiscountType.PromotionsSpecPrice;
            }

            // A weighed item (MeasureFlag "Z") entered by code, not scanned, asks for its weight
            // in the measure dialog.
            if (item.MeasureFlag.equalsIgnoreCase("Z") && !isScan) {

                MeasureDailog md = new MeasureDailog(mContext,
                        R.style.DialogMorePay, item);
                md.mSureListener = new MeasureDailog.OnSureListener() {
                    @Override
                    public void onSure(Item tmp) {
                        addItemToSaleFlow(tmp);
                    }
                };
                md.show();
                return;
            }

            // A scanned scale barcode with a decoded quantity takes its quantity, negated in
            // return mode, and its decoded price. backPriceOfScan keeps that price so member
            // removal can restore it.
            if (items.get(index).StockQty == 0.0 || !isScan || !item.MeasureFlag.equalsIgnoreCase("Z")) {

            } else {
                if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    item.SaleQty = items.get(index).StockQty * -1;
                } else {
                    item.SaleQty = items.get(index).StockQty;
                }
                item.SalePrice = items.get(index).SalePrice;
                item.backPriceOfScan = item.SalePrice;
            }

            addItemToSaleFlow(item);

        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
        }
    }

    /**
     * Queries local items. When nothing matches and the text starts with the balancecode prefix,
     * it is read as a scale barcode. Returns 2 when the scale lookup ran and 1 otherwise.
     */
    private int getSearchGoods(String filter, int searchType) throws Exception {
        DbSQLite.queryItemByString(filter, mSearchItem,
                EnumSheetType.SALE, searchType);

        StringBuffer tmp = new StringBuffer(filter);
        Boolean result = getStringIdentification(filter);
        int searchResult = 1;
        if (mSearchItem.size() == 0 && result) {
            // For a 13- or 18-character code, characters 2 to 6 are the item code; other lengths
            // keep result 1.
            if (filter.length() != 13 && filter.length() != 18) {
                searchResult = 1;
            } else {
                //条码第3-7位为商品编码
                DbSQLite.queryItemByString(tmp.substring(2, 7),
                        mSearchItem, EnumSheetType.SALE, 1);
                searchResult = 2;
            }

            // With several items for the 5-digit code, only an exact code match is kept; without
            // one the result is empty.
            if (searchResult == 2 && mSearchItem.size() > 1) {
                ItemDisplay ids = new ItemDisplay();
                boolean isHave = false;
                for (ItemDisplay id : mSearchItem) {
                    if (tmp.substring(2, 7).equals(id.ItemCode)) {
                        isHave = true;
                        ids = id;
                        break;
                    }
                }
                mSearchItem.removeAll(mSearchItem);
                if (isHave) {
                    mSearchItem.add(ids);
                }
            }

            for (ItemDisplay id : mSearchItem) {
                //条码第8-12位为金额或重量
                int a = Integer.parseInt(tmp.substring(7, 12));
                // 13 characters: positions 7 to 11 are one value with balancecodeM decimals. With
                // "13m" "Y" it is the amount and quantity = amount / price; otherwise it is the
                // quantity. Example: "22" + "12345" + "01250" + check digit gives 12.50, and at
                // price 25 that is 0.5.
                if (filter.length() == 13) {
                    int bc2 = Integer.parseInt(DbSQLite.GetSysParm("balancecodeM",
                            "2"));
                    if (DbSQLite.GetSysParm("13m", "Y").equalsIgnoreCase("Y")) {
                        id.saleMoney = a / Math.pow(10, bc2);
                        id.StockQty = id.saleMoney / id.SalePrice;

                    } else {
                        id.StockQty = a / Math.pow(10, bc2);
                        id.saleMoney = id.StockQty * id.SalePrice;

                    }
                } else {
                    // 18 characters: positions 7 to 11 are the amount and 12 to 16 the quantity,
                    // each with its own decimals, and the price is amount / quantity. Example:
                    // amount "01250" and quantity "00050" with 2 decimals each give 12.50 / 0.5 =
                    // 25.
                    int b = Integer.parseInt(tmp.substring(12, 12 + 5));

                    int bc2M = Integer.parseInt(DbSQLite.GetSysParm("balancecodeM", "2"));
                    int bc2W = Integer.parseInt(DbSQLite.GetSysParm("balancecodeW", "2"));

                    id.StockQty = b / Math.pow(10, bc2W);
                    id.saleMoney = a / Math.pow(10, bc2M);
                    id.SalePrice = id.saleMoney / id.StockQty;
                }
            }
        }
        return searchResult;
    }

    /**
     * True when the first two characters equal the first two of the "balancecode" setting (default
     * "22"); text shorter than two characters is false.
     */
    private Boolean getStringIdentification(String context) {

        String balancecode = DbSQLite.GetSysParm("balancecode", "22");
        if (context.length() < 2) {
            return false;
        }
        StringBuffer tmp = new StringBuffer(context);
        String head = tmp.substring(0, 2);

        StringBuffer tmpCode = new StringBuffer(balancecode);

        if (balancecode.substring(0, 2).equals(head)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up an unknown code on the server in a worker thread. ItemType "0" stores the returned
     * item locally and sells it through message 12. "1" marks the item isInCloudData and offers to
     * add it through message 11. Any other value offers a blank item with just the code. Failures
     * post 1001.
     */
    public void searchFromCloud(final String searchStr) {
        searchItem = null;


        ProgressBarUtil.showBar(PosMainActivity.this, R.string.PosAddSaleDialog_query);
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jsonResp = HttpHelper.getPostJson();
                    jsonResp.put("ItemCode", searchStr);
                    String url = "client/clientitems/CloudItemQuery";
                    JSONObject resultJson = HttpHelper.RequestWithReturn(mContext, url, jsonResp, myMessageHandler);
                    if (resultJson == null) {
                        return;
                    }
                    CreatedItem item = new CreatedItem();
                    SissLog.Log("服务端查询===> " + resultJson.toString());
                    if (resultJson.getString("ItemType").equalsIgnoreCase("0")) {
                        JSONObject jsonItem = new JSONObject(resultJson.get("CreatedItem").toString());
                        PosMainActivity.buildCreatedItemFromJsonResponseByCloudData(item, jsonItem);
                        PosAddSaleDialog.insertCreatedItemToDb(jsonItem);
                        ProgressBarUtil.dismissBar();
                        myMessageHandler.sendMessage(myMessageHandler.
                                obtainMessage(12, item.Id));
                        return;
                    }

                    if (resultJson.getString("ItemType").equalsIgnoreCase("1")) {//云端数据
                        item.isInCloudData = true;
                        JSONObject jsonItem = new JSONObject(resultJson.get("CreatedItem").toString());
                        PosMainActivity.buildCreatedItemFromJsonResponseByCloudData(item, jsonItem);
                    } else {

                        item.ItemCode = searchStr;
                        item.ItemName = "";
                        item.SalePrice = 0;
                    }

                    ProgressBarUtil.dismissBar();
                    myMessageHandler.sendMessage(myMessageHandler.
                            obtainMessage(11, item));
                } catch (Exception ex) {
                    ex.printStackTrace();

                    myMessageHandler.sendMessage(myMessageHandler.
                            obtainMessage(1001, "查询错误"));
                }
            }
        }.start();
    }

    /**
     * Copies the server item JSON into a CreatedItem. Missing keys give the opt defaults: 0 for
     * numbers read as long or int, "" for strings, and NaN for doubles.
     */
    public static void buildCreatedItemFromJsonResponseByCloudData(CreatedItem item, JSONObject jsonItem) throws Exception {
        item.BrandId = jsonItem.optLong("BrandId");
        item.CategoryId = jsonItem.optLong("CategoryId");
        item.DeductType = jsonItem.optString("DeductType");
        item.DeductValue = jsonItem.optDouble("DeductValue");
        item.Description = jsonItem.optString("Description");
        item.Id = jsonItem.optLong("Id");
        item.IsDiscount = jsonItem.optString("IsDiscount");
        item.IsStock = jsonItem.optString("IsStock");
        item.ItemCode = jsonItem.optString("ItemCode");
        item.ItemName = jsonItem.optString("ItemName");
        item.ItemType = jsonItem.optString("ItemType");
        item.MeasureFlag = jsonItem.optString("MeasureFlag");
        item.MinPrice = jsonItem.optDouble("MinPrice");
        item.Mnemonic = jsonItem.optString("Mnemonic");
        item.PackFactor = jsonItem.optDouble("PackFactor");
        item.PurcPrice = jsonItem.optDouble("PurcPrice");
        item.SalePrice = jsonItem.optDouble("SalePrice");
        item.ShortName = jsonItem.optString("ShortName");
        item.Specification = jsonItem.optString("Specification");
        item.Status = jsonItem.optString("Status");
        item.UnitId = jsonItem.optLong("UnitId");
        item.UnitName = jsonItem.optString("UnitName");
        item.ValidityDays = jsonItem.optInt("ValidityDays");
        item.VipPrice = jsonItem.optDouble("VipPrice");
    }

    /**
     * Filters the current category by initial letter and tells the cashier when nothing matches.
     */
    private void searchItemByAlphabet(String filter) {
        try {
            mListItemInfo.clear();
            DbSQLite.queryItemByFilterIndex(filter, mListItemInfo,
                    mCurrentCategoryId);
            ViewNotify();

            if (mListItemInfo.size() == 0) {
                String message = "当前无查询结果记录";
                showMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this, e.toString(), 3);
        }
    }

    /**
     * Adds a grid item by index. It is refused while payments exist or at 80 lines. Promotion
     * pricing works as in selectItemToSale2, except that the special discount requires IsDiscount
     * "Y".
     */
    private synchronized void selectItemToSale(int position, ArrayList<ItemDisplay> existitem)
    {
        try
        {
            if (mListPayFlow.size() > 0) return;

            if (mListSaleFlow.size() >= 80)
            {
                showMessage(getString(R.string.posmain_Message0013));
                return;
            }

            Item model = DbSQLite.getItem(existitem.get(position).ItemId);
            model.OriginalPrice = model.SalePrice;

            //记录会员价格
            model.VipPrice = existitem.get(position).VipPrice;
            model.VipPrice2 = existitem.get(position).VipPrice2;
            model.VipPrice3 = existitem.get(position).VipPrice3;
            model.VipPrice4 = existitem.get(position).VipPrice4;
            model.VipPrice5 = existitem.get(position).VipPrice5;

            //积分属性
            model.IsScore = existitem.get(position).isScore;
            model.ScoreValue = existitem.get(position).ScoreValue;


            String PromotionPrice = DbSQLite.GetPromotionMinSpecPrice(existitem.get(position).ItemId, mBillInfo.MemberInfo.MemberCategoryId);
            //促销特价
            if (TextUtils.isEmpty(PromotionPrice))
            {
                String discount = DbSQLite.GetPromotionMinSpecDiscount(existitem.get(position).ItemId, mBillInfo.MemberInfo.MemberCategoryId);
                if (!TextUtils.isEmpty(discount) && "Y".equals(model.IsDiscount))
                {
                    model.DiscountType = PosEnumDiscountType.PromotionsSpecDiscount;
                    Double discountDouble = Double.parseDouble(discount) / 100;
                    model.SalePrice = model.SalePrice * discountDouble;
                }


            } else
            {
                model.SalePrice = Double.parseDouble(PromotionPrice);
                model.DiscountType = PosEnumDiscountType.PromotionsSpecPrice;
            }

            //数据刷新
            if (existitem.get(position).StockQty != 0)
            {
                model.SaleQty = existitem.get(position).StockQty;
                model.SalePrice = existitem.get(position).SalePrice;
                model.saleMoney = existitem.get(position).saleMoney;
            }

            //强制使用促销价格
            if (!TextUtils.isEmpty(PromotionPrice))
            {
                model.SalePrice = Double.parseDouble(PromotionPrice);
                model.saleMoney = model.SaleQty * model.SalePrice;
            }

            // Any item not sold by piece ("p") asks for its quantity in the measure dialog first.
            if (!model.MeasureFlag.equalsIgnoreCase("p"))
            {
                MeasureDailog dailog = new MeasureDailog(mContext, R.style.DialogMorePay, model);
                dailog.mSureListener = new MeasureDailog.OnSureListener()
                {
                    @Override
                    public void onSure(Item model)
                    {
                        PosMainActivity.this.addItemToSaleFlow(model);
                    }
                };
                dailog.show();
            } else
            {
                addItemToSaleFlow(model);
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();

            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(), 3);
        }
    }

    /**
     * Sells an item by database id at its list price; an unknown id does nothing.
     */
    public void selectItemToSaleById(long itemid)
    {
        try
        {
            Item model = DbSQLite.getItem(itemid);
            if (model != null)
            {
                model.OriginalPrice = model.SalePrice;

                addItemToSaleFlow(model);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();

            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(), 3);
        }
    }

    /**
     * Sells an item by code. An unknown code makes the addition throw, and the caught exception is
     * shown as an alert.
     */
    public void selectItemToSaleByCode(String itemcode)
    {
        try
        {
            Item model = DbSQLite.getItemByCode(itemcode);
            addItemToSaleFlow(model);
        } catch (Exception ex)
        {
            ex.printStackTrace();

            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(), 3);
        }
    }

    /**
     * Turns an Item into a sale line: member pricing, member-card use, quantity sign for the sale
     * mode, optional merging into an existing line, then storing the line, refreshing and updating
     * the second screen.
     */
    private void addItemToSaleFlow(Item model)
    {
        try
        {
            final int rowno = mListSaleFlow.size();

            SaleFlow saleflow = new SaleFlow();
            saleflow.DataFlag = 0;
            saleflow.RowNo = rowno;
            saleflow.ItemId = model.Id;
            saleflow.ItemCode = model.ItemCode;
            saleflow.ItemName = model.ItemName;
            saleflow.Specification = model.Specification;
            saleflow.UnitName = model.UnitName;
            // Placeholder only; both branches further down always assign SaleQty again.
            saleflow.SaleQty = model.Id;
            saleflow.OriginalPrice = model.OriginalPrice;
            saleflow.SalePrice = model.SalePrice;

            saleflow.oldSalePrice = saleflow.SalePrice;

            saleflow.DiscountType = model.DiscountType;
            saleflow.MeasureFlag = model.MeasureFlag;
            saleflow.imgUrl = model.imgUrl;

            saleflow.IsDiscount = model.IsDiscount;

            //积分信息
            saleflow.ScoreValue = model.ScoreValue;
            saleflow.isScore = model.IsScore;

            saleflow.backPriceOfScan = model.backPriceOfScan;
            //如果有会员，则取会员价格
            if (mBillInfo.MemberInfo.MemberId != 0 && !mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("N"))
            {
                if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("P")) //按会员专有价格销售
                {

                    if (saleflow.SalePrice > model.VipPrice && model.VipPrice != 0)
                    {
                        saleflow.SalePrice = model.VipPrice;
                        saleflow.VipPrice = model.VipPrice;
                        saleflow.DiscountType = PosEnumDiscountType.MemberPrice;
                    }
                } else if (mBillInfo.MemberInfo.Scheme.equals("2")) //按会员专有价格销售
                {
                    if (saleflow.SalePrice > model.VipPrice2 && model.VipPrice2 != 0)
                    {
                        saleflow.SalePrice = model.VipPrice2; //VIP价格低于商品售价时
                        saleflow.VipPrice = model.VipPrice2;
                        saleflow.DiscountType = PosEnumDiscountType.MemberPrice;
                    }
                } else if (mBillInfo.MemberInfo.Scheme.equals("3")) //按会员专有价格销售
                {
                    if (saleflow.SalePrice > model.VipPrice3 && model.VipPrice3 != 0)
                    {
                        saleflow.SalePrice = model.VipPrice3; //VIP价格低于商品售价时
                        saleflow.VipPrice = model.VipPrice3;
                        saleflow.DiscountType = PosEnumDiscountType.MemberPrice;
                    }
                } else if (mBillInfo.MemberInfo.Scheme.equals("4")) //按会员专有价格销售
                {
                    if (saleflow.SalePrice > model.VipPrice4 && model.VipPrice4 != 0)
                    {
                        saleflow.SalePrice = model.VipPrice4; //VIP价格低于商品售价时
                        saleflow.VipPrice = model.VipPrice4;
                        saleflow.DiscountType = PosEnumDiscountType.MemberPrice;
                    }
                } else if (mBillInfo.MemberInfo.Scheme.equals("5")) //按会员专有价格销售
                {
                    if (saleflow.SalePrice > model.VipPrice5 && model.VipPrice5 != 0)
                    {
                        saleflow.SalePrice = model.VipPrice5; //VIP价格低于商品售价时
                        saleflow.VipPrice = model.VipPrice5;
                        saleflow.DiscountType = PosEnumDiscountType.MemberPrice;
                    }
                } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("D"))  //按会员折扣销售
                {
                    if ("Y".equals(saleflow.IsDiscount))
                    {
                        if (mBillInfo.MemberInfo.DiscountRate > 0 && mBillInfo.MemberInfo.DiscountRate < 100)
                        {
                            // The rate applies to the original price and the result is rounded to
                            // 2 places. Example: 20 × 85 × 0.01 gives 17.00.
                            double salePrice = model.OriginalPrice * mBillInfo.MemberInfo.DiscountRate * 0.01f;

                            salePrice = ExtFunc.round(salePrice, 2);
                            if (saleflow.SalePrice > salePrice)
                            {
                                saleflow.SalePrice = salePrice;    //折扣价格低于商品售价时
                                saleflow.isPromotion = "0";
                                saleflow.DiscountType = PosEnumDiscountType.MemberPrice;
                            }
                        }
                    }
                }
            }

            saleflow.CategoryId = model.CategoryId;
            saleflow.BrandId = model.BrandId;
            saleflow.DeductType = model.DeductType;
            saleflow.DeductValue = model.DeductValue;

            saleflow.SalesmanId = mSalesmanInfo.Id;
            saleflow.SalesmanCode = mSalesmanInfo.Code;
            saleflow.SalesmanAmt = 0;


            saleflow.IsDiscount = model.IsDiscount;
            saleflow.VipPrice = model.VipPrice;
            saleflow.VipPrice2 = model.VipPrice2;
            saleflow.VipPrice3 = model.VipPrice3;
            saleflow.VipPrice4 = model.VipPrice4;
            saleflow.VipPrice5 = model.VipPrice5;
            saleflow.MinPrice = model.MinPrice;


            saleflow.BakDiscountType = PosEnumDiscountType.None;
            saleflow.BakSalePrice = 0D;

            saleflow.BakDiscountType2 = PosEnumDiscountType.None;
            saleflow.BakSalePrice2 = 0D;

            //查询商品在准备使用会员卡，判断适用
            if (mBillInfo.MemberInfo.MemberId != 0 && mBillInfo.MemberInfo.cardNum != 0)
            {
                Iterator<CardItem> iterator = DbSQLite.queryCardItemByCode(saleflow.ItemCode).iterator();
                while (iterator.hasNext())
                {
                    CardItem item = iterator.next();
                    if (item != null && !item.usableNum.equals("0"))
                    {
                        int num = ExtFunc.ParseInt(item.usableNum) - 1;
                        saleflow.cardID = item.CardId;
                        DbSQLite.updateCardNum(item.CardId, num);
                        saleflow.DiscountType = PosEnumDiscountType.MemberCard;
                        saleflow.isMemberCard = "Y";
                        break;
                    }
                }
            }

            ExtFunc.w(TAG, "" + mBillInfo.SaleWay.getValue());
            // Quantity is ±1 when the item carries none, and otherwise the item's quantity,
            // negative in return mode.
            if (model.SaleQty == 0D)
            {
                saleflow.SaleQty = mBillInfo.SaleWay == PosEnumSellWay.RETURN ? -1 : 1;
            } else
            {
                saleflow.SaleQty = mBillInfo.SaleWay == PosEnumSellWay.RETURN ? model.SaleQty * -1 : model.SaleQty * 1;
            }

            // Without a preset amount, the amount is price × quantity rounded to 3 places; a
            // preset amount from a scale code only gets the return-mode sign.
            if (model.saleMoney == 0D)
            {
                saleflow.SaleMoney = ExtFunc.round(saleflow.SalePrice * saleflow.SaleQty, 3);
            } else
            {
                saleflow.SaleMoney = mBillInfo.SaleWay == PosEnumSellWay.RETURN ? model.saleMoney * -1 : model.saleMoney * 1;
            }

            Log.d(TAG, "isAutoSumItemQnty " + isAutoSumItemQnty);
            // A weighed item on a card counts as one use, so the quantity is forced to ±1.
            if (saleflow.DiscountType == PosEnumDiscountType.MemberCard && saleflow.MeasureFlag.equalsIgnoreCase("Z"))
            {
                saleflow.SaleQty = mBillInfo.SaleWay == PosEnumSellWay.RETURN ? -1D : 1D;
            }

            // With autoAddGoods on, a line for the same item at the same price absorbs the
            // quantity instead of adding a row.
            if (isAutoSumItemQnty)
            {
                Log.d(TAG, "auto add");
                boolean blnExist = false;
                for (SaleFlow item : mListSaleFlow)
                {
                    if (saleflow.ItemId == item.ItemId && saleflow.SalePrice == item.SalePrice)
                    {
                        item.SaleQty += saleflow.SaleQty;
                        item.SaleMoney = ExtFunc.round(item.SalePrice * item.SaleQty, 3);
                        DbSQLite.updateSaleFlow(item);

                        mSaleFlowAdapter.setCurrentRow(item.RowNo);

                        blnExist = true;
                        break;
                    }
                }

                if (!blnExist)
                {
                    DbSQLite.addSaleFlow(saleflow);
                    mListSaleFlow.add(saleflow);

                    mSaleFlowAdapter.setCurrentRow(rowno);
                }
            } else
            {
                Log.d(TAG, "next addItemToSaleFlow");
                DbSQLite.addSaleFlow(saleflow);
                mListSaleFlow.add(saleflow);
                mSaleFlowAdapter.setCurrentRow(rowno);
            }

            mSaleFlowAdapter.notifyDataSetChanged();
            // Scrolls to the new row's index, which is the row added when no merge happened.
            mSaleFlowListView.setSelection(rowno);

            showTotalInfo();

            //记录销售品种和数量日志
            String operdes = "交易商品<" + saleflow.ItemName
                    + ">数量<" + String.format("%.2f", saleflow.SaleQty)
                    + ">";

            SissLog.writePosOperLog("PLU", null, saleflow.ItemCode, saleflow.SaleMoney, model.SalePrice, mBillInfo.MemberInfo.MemberCode, operdes, null);

            sendDoubleScreenData();


        } catch (Exception ex)
        {
            ex.printStackTrace();

            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(), 3);
        }


    }
    private View mView;


    /**
     * <p>
     * 描述：改变列表中所有商品的价格
     * <p>
     */
    public boolean updateAllItemPriceInSaleFlows(int type) {
        listNoCard.clear();

        // 只有事务已开始时出错才回滚
        boolean inTransaction = false;
        try {
            if (mListSaleFlow.size() == 0) {
                return true;
            }

            for (SaleFlow saleFlow : mListSaleFlow) {
                // Type 1 first saves the current price in oldSalePrice, so a later removal can
                // restore it.
                if (type == 1 && saleFlow.oldSalePrice != saleFlow.SalePrice) {
                    saleFlow.oldSalePrice = saleFlow.SalePrice;
                }

                if (mBillInfo.MemberInfo.MemberId != 0) { // 现在是会员
                    if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("N")) {
                        // 不改价
                    } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("P")) {
                        // 固定会员价
                        if (saleFlow.VipPrice < saleFlow.SalePrice && saleFlow.VipPrice != 0) {
                            saleFlow.SalePrice = saleFlow.VipPrice;
                            saleFlow.DiscountType = PosEnumDiscountType.MemberPrice;
                            saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                        }
                    } else if (mBillInfo.MemberInfo.Scheme.equals("2")) {
                        if (saleFlow.VipPrice2 < saleFlow.SalePrice && saleFlow.VipPrice2 != 0) {
                            saleFlow.SalePrice = saleFlow.VipPrice2;
                            saleFlow.DiscountType = PosEnumDiscountType.MemberPrice;
                            saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                        }
                    } else if (mBillInfo.MemberInfo.Scheme.equals("3")) {
                        if (saleFlow.VipPrice3 < saleFlow.SalePrice && saleFlow.VipPrice3 != 0) {
                            saleFlow.SalePrice = saleFlow.VipPrice3;
                            saleFlow.DiscountType = PosEnumDiscountType.MemberPrice;
                            saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                        }
                    } else if (mBillInfo.MemberInfo.Scheme.equals("4")) {
                        if (saleFlow.VipPrice4 < saleFlow.SalePrice && saleFlow.VipPrice4 != 0) {
                            saleFlow.SalePrice = saleFlow.VipPrice4;
                            saleFlow.DiscountType = PosEnumDiscountType.MemberPrice;
                            saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                        }
                    } else if (mBillInfo.MemberInfo.Scheme.equals("5")) {
                        if (saleFlow.VipPrice5 < saleFlow.SalePrice && saleFlow.VipPrice5 != 0) {
                            saleFlow.SalePrice = saleFlow.VipPrice5;
                            saleFlow.DiscountType = PosEnumDiscountType.MemberPrice;
                            saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                        }
                    } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("D")) {
                        // 打折的会员
                        if ("Y".equalsIgnoreCase(saleFlow.IsDiscount) &&
                                mBillInfo.MemberInfo.DiscountRate > 0 &&
                                mBillInfo.MemberInfo.DiscountRate < 100) {
                            double backupPrice = saleFlow.OriginalPrice;

                            // 单品专供
                            String minSpecPrice = DbSQLite.GetPromotionMinSpecPrice(saleFlow.ItemId, mBillInfo.MemberInfo.MemberCategoryId);
                            String minSpecDiscount = DbSQLite.GetPromotionMinSpecDiscount(saleFlow.ItemId, mBillInfo.MemberInfo.MemberCategoryId);
                            if (!TextUtils.isEmpty(minSpecPrice) && Double.parseDouble(minSpecPrice) != saleFlow.SalePrice) {
                                double currentPrice = saleFlow.SalePrice;
                            }
                            if (!TextUtils.isEmpty(minSpecDiscount) && (backupPrice * Double.parseDouble(minSpecDiscount) / 100) != saleFlow.SalePrice) {
                                double currentPrice = saleFlow.SalePrice;
                            }
                            if (TextUtils.isEmpty(minSpecDiscount) && TextUtils.isEmpty(minSpecPrice) && backupPrice != saleFlow.SalePrice) {
                                double currentPrice = saleFlow.SalePrice;
                            }

                            // Discount-scheme price from the original price, used only when lower.
                            // Example: original 20 at 85% gives 17.00.
                            double temp = backupPrice * mBillInfo.MemberInfo.DiscountRate * 0.01f;
                            temp = ExtFunc.round(temp, 2);

                            if (temp < saleFlow.SalePrice) {
                                saleFlow.SalePrice = temp;
                                saleFlow.DiscountType = PosEnumDiscountType.MemberPrice;
                                saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                            }
                        }
                    }
                } else { // 现在非会员
                    // Without a member, a card line's card count is set back to its tempUseNum,
                    // and member-priced lines return to their original price.
                    if (saleFlow.DiscountType == PosEnumDiscountType.MemberCard) {
                        String cardid = saleFlow.cardID;
                        CardItem model = DbSQLite.queryCardItemByCardID(cardid);
                        if (model != null) {
                            DbSQLite.updateCardNum(cardid,  ExtFunc.ParseInt(model.tempUseNum));
                        }
                    }

                    if (saleFlow.DiscountType == PosEnumDiscountType.MemberPrice) {
                        // 先前是会员切换到非会员，一可能优惠态，二可能非优惠态
                        saleFlow.SalePrice = saleFlow.OriginalPrice;
                        saleFlow.DiscountType = PosEnumDiscountType.None;
                        saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                    }
                }

                // Type 0 sets the member category to 0, so the promotion queries below use no
                // category. The price is restored from the scanned price, else the saved price,
                // else the original price.
                if (type == 0) {
                    // 方案标志设置为原价
                    mBillInfo.MemberInfo.MemberCategoryId = 0;
                    if (saleFlow.backPriceOfScan != 0) {
                        saleFlow.SalePrice = saleFlow.backPriceOfScan;
                    } else if (saleFlow.oldSalePrice != 0) {
                        saleFlow.SalePrice = saleFlow.oldSalePrice;
                    } else {
                        saleFlow.SalePrice = saleFlow.OriginalPrice;
                    }
                    saleFlow.DiscountType = PosEnumDiscountType.None;
                    saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                }

                // Promotions apply again when they beat the current price; when oldSalePrice is
                // set, it is kept instead of the promotion value.
                String minSpecPrice = DbSQLite.GetPromotionMinSpecPrice(saleFlow.ItemId, mBillInfo.MemberInfo.MemberCategoryId);
                if (TextUtils.isEmpty(minSpecPrice)) {
                    String minSpecDiscount = DbSQLite.GetPromotionMinSpecDiscount(saleFlow.ItemId, mBillInfo.MemberInfo.MemberCategoryId);
                    if (!TextUtils.isEmpty(minSpecDiscount)) {
                        double temp = saleFlow.OriginalPrice * Double.parseDouble(minSpecDiscount) / 100;
                        if (temp < saleFlow.SalePrice) {
                            saleFlow.DiscountType = PosEnumDiscountType.PromotionsSpecDiscount;
                            if (saleFlow.oldSalePrice != 0) {
                                saleFlow.SalePrice = saleFlow.oldSalePrice;
                            } else {
                                saleFlow.SalePrice = temp;
                            }
                            saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                        }
                    }
                } else {
                    double temp = Double.parseDouble(minSpecPrice);
                    if (temp <= saleFlow.SalePrice) {
                        if (saleFlow.oldSalePrice != 0) {
                            saleFlow.SalePrice = saleFlow.oldSalePrice;
                        } else {
                            saleFlow.SalePrice = temp;
                        }
                        saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                        saleFlow.DiscountType = PosEnumDiscountType.PromotionsSpecPrice;
                    }
                }

                ArrayList<CardItem> list = DbSQLite.queryCardItemByCode(saleFlow.ItemCode);

                // Type 1 splits the quantity over the member's cards for this item. A card with
                // fewer uses than the remainder becomes its own card line and is set to 0; the
                // first card that can cover the remainder takes over this line.
                if (type == 1 && list.size() > 0) {
                    // 用该商品的会员卡抵扣数量
                    int surplus = (int) saleFlow.SaleQty;
                    int countAll = 0;
                    for (CardItem model : list) {
                        if (model != null) {
                            // 当前卡中剩的数量
                            if (model.usableNum.equals("0")) {
                                continue;
                            }
                            int ne = ExtFunc.ParseInt(model.usableNum);
                            countAll += ne;
                            if (surplus > ne) {
                                surplus = surplus - ne;
                                // 将这部分剩的数量配出来 不合并 将DiscountType 都设为会员卡模式
                                Item item = DbSQLite.getItem(saleFlow.ItemId);
                                item.SaleQty = ne;
                                item.saleMoney = item.SaleQty * item.SalePrice;
                                addSaleFlowOfCard(item, model.CardId);
                                DbSQLite.updateCardNum(model.CardId, 0);
                            } else {
                                saleFlow.SaleQty = surplus;
                                saleFlow.SaleMoney = saleFlow.SalePrice * saleFlow.SaleQty;

                                saleFlow.DiscountType = PosEnumDiscountType.MemberCard;
                                saleFlow.isMemberCard = "Y";
                                saleFlow.cardID = model.CardId;
                                DbSQLite.updateCardNum(model.CardId, ne - surplus);
                                break;
                            }
                        }
                    }
                    // 数量超过卡中可用总数时，扣掉卡可抵扣的数量
                    if (saleFlow.SaleQty > countAll) {
                        saleFlow.SaleQty = saleFlow.SaleQty - countAll;
                        saleFlow.SaleMoney = saleFlow.SalePrice * saleFlow.SaleQty;
                    }
                }
            }

            // Card lines created during the loop are merged now that the loop has ended.
            mListSaleFlow.addAll(listNoCard);
            if (listNoCard.size() > 0) {
                Collections.sort(mListSaleFlow, new Comparator<SaleFlow>() {
                    @Override
                    public int compare(SaleFlow lhs, SaleFlow rhs) {
                        // Sorts by quantity, largest first. The int cast truncates, so quantities
                        // less than 1 apart, such as 2.5 and 2, compare as equal.
                        return (int) (rhs.SaleQty - lhs.SaleQty);
                    }
                });
            }

            mSaleFlowAdapter.notifyDataSetChanged();


            // 保存到本地数据库
            DbSQLite.myBeginTransaction();
            inTransaction = true;
            for (SaleFlow saleFlow : mListSaleFlow) {
                DbSQLite.updateSaleFlow(saleFlow);
            }
            DbSQLite.myCommitTransaction();

            showTotalInfo();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (inTransaction) {
                try {
                    DbSQLite.myRollbackTransaction();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
            ShowAlertMessage.ShowAlertDialog(PosMainActivity.this, getString(R.string.posmain_Message0023) + "\r\n" + ex.toString(), 3);
        }
        // Reached only after an exception: lines are reloaded from the database and shown again.
        DbSQLite.querySaleFlows(mListSaleFlow);
        mSaleFlowAdapter.notifyDataSetChanged();
        sendDoubleScreenData();
        return true;
    }

    /**
     * Builds a card-covered line for a split and adds it to listNoCard, not mListSaleFlow, because
     * the caller is still looping over that list. A weighed item counts as ±1 use.
     */
    private void addSaleFlowOfCard(Item item, String cardid) {
        try {
            // 插入
            int optRow = mListSaleFlow.size();
            SaleFlow saleFlow = new SaleFlow();
            saleFlow.DataFlag = 0;
            saleFlow.RowNo = optRow;
            saleFlow.SaleQty = item.SaleQty;
            saleFlow.ItemId = item.Id;
            saleFlow.ItemCode = item.ItemCode;
            saleFlow.ItemName = item.ItemName;
            saleFlow.Specification = item.Specification;
            saleFlow.UnitName = item.UnitName;
            saleFlow.OriginalPrice = item.SalePrice;
            saleFlow.SalePrice = item.SalePrice;

            saleFlow.DiscountType = item.DiscountType;
            saleFlow.MeasureFlag = item.MeasureFlag;
            saleFlow.imgUrl = item.imgUrl;
            saleFlow.IsDiscount = item.IsDiscount;
            saleFlow.ScoreValue = item.ScoreValue;
            saleFlow.isScore = item.IsScore;
            saleFlow.backPriceOfScan = item.backPriceOfScan;

            saleFlow.CategoryId = item.CategoryId;
            saleFlow.BrandId = item.BrandId;
            saleFlow.DeductType = item.DeductType;
            saleFlow.DeductValue = item.DeductValue;
            saleFlow.SalesmanId = mSalesmanInfo.Id;
            saleFlow.SalesmanCode = mSalesmanInfo.Code;
            saleFlow.SalesmanAmt = 0;
            saleFlow.IsDiscount = item.IsDiscount;
            saleFlow.VipPrice = item.VipPrice;
            saleFlow.VipPrice2 = item.VipPrice2;
            saleFlow.VipPrice3 = item.VipPrice3;
            saleFlow.VipPrice4 = item.VipPrice4;
            saleFlow.VipPrice5 = item.VipPrice5;
            saleFlow.MinPrice = item.MinPrice;

            saleFlow.BakDiscountType = PosEnumDiscountType.None;
            saleFlow.BakSalePrice = 0;
            saleFlow.BakDiscountType2 = PosEnumDiscountType.None;
            saleFlow.BakSalePrice2 = 0;

            saleFlow.SaleMoney = item.saleMoney;
            saleFlow.DiscountType = PosEnumDiscountType.MemberCard;
            saleFlow.isMemberCard = "Y";
            saleFlow.cardID = cardid;
            if (saleFlow.DiscountType == PosEnumDiscountType.MemberCard) {
                if (saleFlow.MeasureFlag.equalsIgnoreCase("Z")) {
                    saleFlow.SaleQty = mBillInfo.SaleWay == PosEnumSellWay.RETURN ? -1 : 1;
                }
            }


            DbSQLite.addSaleFlow(saleFlow);

            listNoCard.add(saleFlow);

            mSaleFlowListView.setSelection(optRow);

            showTotalInfo();


            String message = "交易商品<" + saleFlow.ItemName + ">数量<" + String.format("%.2f", saleFlow.SaleQty) + ">";
            SissLog.writePosOperLog("PLU", null, saleFlow.ItemCode, saleFlow.SaleMoney, item.SalePrice, mBillInfo.MemberInfo.MemberCode, message, null);
            sendDoubleScreenData();
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(), 3);
        }
    }


    /**
     * <p>描述：选择列表中某条商品，并进行手工折扣操作。</p>
     *
     * @param position 当前选中的位置
     */
    private void saleFlowItemDiscount(final int position) {
        if (position < 0) {
            return;
        } // if (position < 0)

        try {
            final SaleFlow saleFlow = mListSaleFlow.get(position);

            // 非退换货先判断商品是否允许折扣
            if (mBillInfo.SaleWay.getValue() != PosEnumSellWay.RETURN.getValue()) {
                if (!saleFlow.IsDiscount.equalsIgnoreCase("Y")) {
                    String message = getString(R.string.posmain_Message0003);
                    showMessage(message);
                    return;
                }
            }

            final PosMainDiscountDialog dlg = new PosMainDiscountDialog(this, R.style.DialogFloating);
            dlg.mSureListener = new PosMainDiscountDialog.OnSureListener() {
                @Override
                public void onSure(Context context, int type, String value) {

                    try {
                        if (type == 1) { // 改价
                            final double price = ExtFunc.parseDouble(value);
                            // Type 1 sets a price in the range (0, 9999999]. In return mode it may
                            // not exceed the original price; in sale mode it may not go below a
                            // positive MinPrice. Grants are checked in saleFlowPriceChange.
                            if (price <= 0 || price > 9999999) {
                                return;
                            }
                            SaleFlow item = mListSaleFlow.get(position);

                            if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                                if (item.OriginalPrice > 0) {
                                    if (price > item.OriginalPrice) {
                                        Toast.makeText(context, R.string.posmain_Message0025, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            } else {
                                if (item.MinPrice > 0) {
                                    if (price < item.MinPrice) {
                                        // 不能少于最小改价价格
                                        Toast.makeText(context, R.string.posmain_Message0004, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            }

                            saleFlowPriceChange(position, price, false);
                            DbSQLite.updateSaleFlow(item);
                        } else if (type == 2) { // 折扣
                            // Type 2 sets a whole percentage from 1 to 100 of the original price,
                            // rounded to 2 places. Example: 65% of 20 gives 13.00.
                            int discountRate = Double.valueOf(value).intValue();
                            if (discountRate <= 0 || discountRate > 100) {
                                Toast.makeText(context, R.string.posmain_Message0006, Toast.LENGTH_LONG).show();
                                return;
                            }
                            SaleFlow item = mListSaleFlow.get(position);
                            double temp = 0.01f * discountRate * item.OriginalPrice;
                            temp = ExtFunc.round(temp, 2);

                            if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                                if (temp > item.OriginalPrice) {
                                    Toast.makeText(context, R.string.posmain_Message0025, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } else {
                                if (item.MinPrice > 0) {
                                    if (temp < item.MinPrice) {
                                        // 不能少于最小改价价格
                                        Toast.makeText(context, R.string.posmain_Message0004, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            }

                            DbSQLite.updateSaleFlow(item);

                            saleFlowItemDiscount(position, discountRate, temp, false);
                        }

                        dlg.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ShowAlertMessage.ShowAlertDialog(PosMainActivity.this.mContext, ex.toString(), 3);
                    }
                }

            };

            dlg.show();

        } catch (Exception ex) {
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(), 3);
        }
    }
	
	/**
	 * 整单改价(选择一根商品时)
	 */
	private void saleFlowPriceChange(final int position,double changeToPrice,boolean isGrant){
		SaleFlow saleFlow = null;
		try{
			saleFlow=mListSaleFlow.get(position);
			if(!isGrant){
				//判断最低允许整单打折权限
				int grant=mAppcts.PosGrant & PosEnumOperatorGrant.ChangePrice.getValue();
				int dtRate=saleFlow.OriginalPrice<=0?100:(int)(changeToPrice/saleFlow.OriginalPrice*100);
				if(grant==0 || mAppcts.DiscountLimit==0 ||  mAppcts.DiscountLimit > dtRate){
					String message="";
					if (grant==0) {
						message=getString(R.string.posmain_Message0008);
					}else{
						if (mAppcts.DiscountLimit==0 || mAppcts.DiscountLimit>dtRate) {
							message=getString(R.string.posmain_Message0007,""+dtRate,""+(int)mAppcts.DiscountLimit);
						}
					}						
					AlertDialog.Builder builder=new AlertDialog.Builder(PosMainActivity.this);
					builder.setTitle(getString(R.string.TITLE)).setMessage(message).
							setNegativeButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									DialogPosGrantCheck grantCheckdialog=new DialogPosGrantCheck(
											mContext, 
											R.style.DialogFloating,
											PosEnumOperatorGrant.ChangePrice,dtRate,
											mContext.getString(R.string.posmain_Message0009));
									grantCheckdialog.mSureListener=new DialogPosGrantCheck.OnSureListener() {
										
											@Override
											public void onSure() {
											
												saleFlowPriceChange(position,changeToPrice,true);												
											}
									};
									grantCheckdialog.show();
								}
							}).setPositiveButton(getString(R.string.NO), null);
					Dialog noticeDialog=builder.create();
					noticeDialog.getWindow().setGravity(Gravity.CENTER);
					noticeDialog.show();
					return ;
				}				
			}	
			saleFlow.SalePrice=ExtFunc.round(changeToPrice, 2);						
			saleFlow.SaleMoney=ExtFunc.round(saleFlow.SaleQty*saleFlow.SalePrice, 2);
			saleFlow.DiscountType=PosEnumDiscountType.ChangePriceOne;
			DbSQLite.updateSaleFlow(saleFlow);
		}catch(Exception e){
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
			if (saleFlow!=null) {
				DbSQLite.querySaleFlowById(saleFlow);
			}
		}
		mSaleFlowAdapter.notifyDataSetChanged();
		showTotalInfo();
		//记录操作日志
		SissLog.writePosOperLog("整单折扣",null ,saleFlow.ItemCode,saleFlow.SaleMoney,saleFlow.SalePrice, mBillInfo.MemberInfo.MemberCode, "商品改价",null);
		return;
	}
	/**
	 * 单品折扣(选择一根商品时)
	 */
	private void saleFlowItemDiscount(final int position, int doDiscountRate,double changeToPrice, boolean isGrant){
		SaleFlow saleFlow = null;
		try{
			if(mBillInfo.SaleWay.getValue()!=PosEnumSellWay.RETURN.getValue() && !isGrant){//退货时不判断单品折扣权限
				//判断最低允许单品打折权限
				int grant=mAppcts.PosGrant & PosEnumOperatorGrant.DiscountOne.getValue();
				if(grant==0 || mAppcts.DiscountLimit==0 ||  mAppcts.DiscountLimit > doDiscountRate){
					String message="";
					if (grant==0) {
						message=getString(R.string.posmain_Message0010);
					}else{
						if (mAppcts.DiscountLimit==0 || mAppcts.DiscountLimit>doDiscountRate) {
							message=getString(R.string.posmain_Message0007,""+doDiscountRate,""+(int)mAppcts.DiscountLimit);
						}
					}						
					AlertDialog.Builder builder=new AlertDialog.Builder(PosMainActivity.this);
					builder.setTitle(getString(R.string.TITLE)).setMessage(message).
							setNegativeButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String grantReason=String.format(mContext.getString(R.string.posmain_Message0011), doDiscountRate);
									DialogPosGrantCheck grantCheckdialog=new DialogPosGrantCheck(
											mContext, 
											R.style.DialogFloating,
											PosEnumOperatorGrant.DiscountOne,doDiscountRate,
											grantReason);
									grantCheckdialog.mSureListener=new DialogPosGrantCheck.OnSureListener() {
										@Override
										public void onSure() {
										
											saleFlowItemDiscount(position, doDiscountRate, changeToPrice, true);											
										}
									};
									grantCheckdialog.show();
								}
							}).setPositiveButton(getString(R.string.NO), null);
					Dialog noticeDialog=builder.create();
					noticeDialog.getWindow().setGravity(Gravity.CENTER);
					noticeDialog.show();
					return ;
				}				
			}
			saleFlow =mListSaleFlow.get(position) ;
			saleFlow.SalePrice=changeToPrice;
			saleFlow.SaleMoney=ExtFunc.round(saleFlow.SaleQty*saleFlow.SalePrice, 2);
			saleFlow.DiscountType=PosEnumDiscountType.DiscountOne;
			DbSQLite.updateSaleFlow(saleFlow);
		}catch(Exception e){
			e.printStackTrace();			
			ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
			if (saleFlow!=null) {
				DbSQLite.querySaleFlowById(saleFlow);
			}
		}
		mSaleFlowAdapter.notifyDataSetChanged();
		showTotalInfo();
		//记录操作日志
		SissLog.writePosOperLog("整单折扣",null ,saleFlow.ItemCode,saleFlow.SaleMoney,saleFlow.SalePrice, mBillInfo.MemberInfo.MemberCode, "单品折扣",null);
	}
	/**
	 * 修改数量(选择一根商品时)
	 */
	private void saleFlowQntyChange(){
		try{
			DialogNumberInput dlg=new DialogNumberInput(this, R.style.DialogFloating,getString(R.string.DiologNumberItemQntyInput));
			dlg.mSureListener=new DialogNumberInput.OnSureListener() {
				@Override
				public void onSure(Context context, String data) {
					try{
						double qty = data.length()==0?0:ExtFunc.parseDouble(data);//0<qty<=10000
						qty = ExtFunc.round(qty,2);
						if(qty<=0||qty>10000){
							Toast.makeText(context, R.string.tips_inputed_number_validaty, Toast.LENGTH_SHORT).show();
							return;
						}
						saleFlowQntyChange(qty);
						dlg.dismiss();
					}catch(Exception e){
						e.printStackTrace();
						ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
					}
				}
			};
			dlg.show();
		}catch(Exception e){
			e.printStackTrace();			
			ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);			
		}
	}
	/**
	 * Sets the current row's quantity, negative in return mode, recomputes the amount rounded to 2
	 * places and stores it.
	 */
	private void saleFlowQntyChange(double newQnty){
		SaleFlow saleFlow = null;
		try{
			int position = mSaleFlowAdapter.getCurrentRow();
			if (position < 0)
				return;
			saleFlow = mListSaleFlow.get(position);
			saleFlow.SaleQty = mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue() ? newQnty * -1 : newQnty;
			saleFlow.SaleMoney = ExtFunc.round(saleFlow.SaleQty*saleFlow.SalePrice,2);
			DbSQLite.updateSaleFlow(saleFlow);
		}catch(Exception e){
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
			if (saleFlow!=null) {
				DbSQLite.querySaleFlowById(saleFlow);
			}
		}
		// 记录操作日志
		String operateContent = "将货号为<" + saleFlow.ItemName + ">的商品数量改为<" + String.format("%.2f", saleFlow.SaleQty)+ ">";
		SissLog.writePosOperLog("数量调整", null, saleFlow.ItemCode,saleFlow.SaleMoney, saleFlow.SalePrice, mBillInfo.MemberInfo.MemberCode, operateContent, null);
		mSaleFlowAdapter.notifyDataSetChanged();
		showTotalInfo();
	}

	/**
	 * Same as above for a given row. When bUpdateMoney is true the passed views are updated in
	 * place, for repeated +/- taps on the row that is already current.
	 */
	private void saleFlowQntyChange(double newQnty,int position,TextView num,TextView total,boolean bUpdateMoney){
		if (position<0) {
			return ;
		}
		SaleFlow saleFlow = null;
		try{
			
			saleFlow=mListSaleFlow.get(position);
			saleFlow.SaleQty=mBillInfo.SaleWay.getValue()==PosEnumSellWay.RETURN.getValue()?newQnty*-1:newQnty;
			saleFlow.SaleMoney=ExtFunc.round(saleFlow.SaleQty*saleFlow.SalePrice,2);
			DbSQLite.updateSaleFlow(saleFlow);
			mSaleFlowAdapter.notifyDataSetChanged();
			if (bUpdateMoney) {
				num.setText(mSaleFlowAdapter.getNum(saleFlow));
				total.setText(mSaleFlowAdapter.getTotalPrice(saleFlow));
			}
			// 记录操作日志
			String operateContent = "将货号为<" + saleFlow.ItemName + ">的商品数量改为<" + String.format("%.2f", saleFlow.SaleQty)+ ">";
			SissLog.writePosOperLog("数量调整", null, saleFlow.ItemCode,saleFlow.SaleMoney, saleFlow.SalePrice, mBillInfo.MemberInfo.MemberCode, operateContent, null);
			
			sendDoubleScreenData();
		}catch(Exception e){
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
			if (saleFlow!=null) {
				DbSQLite.querySaleFlowById(saleFlow);
			}
		}
		showTotalInfo();
	}
	/**
	 * 删除商品
	 */
	private void saleFlowItemDelete(int rowIndex){
		
		if (rowIndex<0) {
			return ;
		}
		try{
			SaleFlow saleFlow=mListSaleFlow.get(rowIndex);
			DbSQLite.deleteSaleFlow(saleFlow);
			mListSaleFlow.remove(rowIndex);
			if(rowIndex <mListSaleFlow.size()){
				for(int i=rowIndex;i<mListSaleFlow.size();i++){
					saleFlow=mListSaleFlow.get(i);
					saleFlow.RowNo=i;
				}
			}
			if (rowIndex>=mListSaleFlow.size()) {
				mSaleFlowAdapter.setCurrentRow(mListSaleFlow.size()-1);
			}
			mSaleFlowAdapter.notifyDataSetChanged();
			showTotalInfo();
			sendDoubleScreenData();
			
			String operateContent="删除商品<"+saleFlow.ItemName+">数量<"+String.format("%.2f", saleFlow.SaleQty)+">";
			SissLog.writePosOperLog("单品取消", null, saleFlow.ItemCode,saleFlow.SaleMoney, saleFlow.SalePrice,mBillInfo.MemberInfo.MemberCode, operateContent, null);
		}catch(Exception e){
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(this, e.toString(), 3);
		}
	}
	
	/**
	 * 切换退货/商品销售状态
	 */
	private void doItemReturn(boolean isGranted){
		
		if(!isGranted){
			ExtFunc.grantOperation(this, R.string.grant_title_007,PosEnumOperatorGrant.ReturnItem, new DialogPosGrantCheck.OnSureListener() {
				
				@Override
				public void onSure() {
					doItemReturn(true);
				}
			});
			return ;
		}		
		try{
			if(mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()){			
				DbSQLite.myBeginTransaction();
				for(int i=0;i<mListSaleFlow.size();i++){
					if(mListSaleFlow.get(i).DiscountType == PosEnumDiscountType.MemberCard){
						String cardID = mListSaleFlow.get(i).cardID;
						DbSQLite.updateCardNum(cardID, ExtFunc.ParseInt(DbSQLite.queryCardItemByCardID(cardID).tempUseNum));
					}
				}
				DbSQLite.myCommitTransaction();
				mListSaleFlow.clear();
				mSaleFlowAdapter.notifyDataSetChanged();
				btnCancelReturn.setVisibility(View.GONE);

				//当前为退货状态时，点击退货，切换为商品销售状态
				mBillInfo.SaleWay=PosEnumSellWay.SALE;
				SissLog.writePosOperLog("退货", null, null, 0.0, 0.0, null,"已转为商品销售状态!",null);
			}else{
				if(mListSaleFlow.size()>0){ 
					//当前小票已有商品，不允许退
					showMessage(getString(R.string.posmain_Message0026));
					return ;
				}
				//当前为商品销售状态时，点击退货，切换为退货状态
				mBillInfo.SaleWay=PosEnumSellWay.RETURN;
			}	
			DbSQLite.setCurrentBillInfo(mBillInfo);
			showSaleWay();
			showTotalInfo();
			// Return mode shows no bill number; sale mode shows it again.
			if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()){
				tvBillNo.setText("");
			}else{
				showBillNo();
			}
		}catch(Exception e){
			DbSQLite.myRollbackTransaction();
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
		}
	}
	
	/**
	 * 按小票单号退货
	 */
	private void doReturnByBillNo(boolean isGranted){
		if(!isGranted){
			ExtFunc.grantOperation(this, R.string.grant_title_003,PosEnumOperatorGrant.ReturnByBill, new DialogPosGrantCheck.OnSureListener() {
					
				@Override
				public void onSure() {
					doReturnByBillNo(true);
				}
			});
			return ;
		}		
		Rdialog= new ReturnByBillDialog(R.style.MyTransparent, mContext, this);
		Rdialog.show();
		Rdialog.getRecentBill();
	}
	/**
	 * Sends the lines to the server for price checking on a worker thread. Current values are
	 * first backed up into the Bak fields. A bill check is refused while any progress bar is
	 * showing.
	 */
	private synchronized void doSettlementItemCheck() {
		if (mListSaleFlow.size() == 0) {
			showMessage(getString(R.string.posmain_Message0001));
			return;
		}
		if(ProgressBarUtil.progressBar!=null){return;}
		ProgressBarUtil.showBar(this, getString(R.string.posmain_Message0029));				
		new Thread() {
			@Override
			public void run() {
				try {
					for (SaleFlow saleFlow : mListSaleFlow) {//复制原始数据
			 			 saleFlow.BakDiscountType = saleFlow.DiscountType;
			 			 saleFlow.BakSalePrice = saleFlow.SalePrice;
			 			 saleFlow.BakSaleMoney = saleFlow.SaleMoney;
			 			 DbSQLite.updateSaleFlow(saleFlow);
					}
					JSONObject tjson = new JSONObject();
					JSONArray tjsonarr = new JSONArray();
					int j = 0;
					for (SaleFlow saleFlow : mListSaleFlow) {
						JSONObject data = new JSONObject();
						data.put("RowNo", saleFlow.RowNo);
						data.put("HexItemId", Long.toHexString(saleFlow.ItemId));
						data.put("ItemCode", saleFlow.ItemCode);
						data.put("OriginalPrice", saleFlow.OriginalPrice);
						data.put("Price", saleFlow.SalePrice);
						data.put("Qty", saleFlow.SaleQty);
						data.put("Amount", saleFlow.SaleMoney);
						data.put("DiscountType", saleFlow.DiscountType.ordinal());
						tjsonarr.put(j, data);
						j++;
					}
					tjson.put("AppName", mUtil.AppName());
					tjson.put("PKV", mUtil.PKV());
					tjson.put("TenantCode", mUtil.RequestTenantCode());
					tjson.put("SessionKey", mUtil.RequestSessionKey());
					tjson.put("SaleWay", mBillInfo.SaleWay.getValue());
					tjson.put("HexMemberId",Long.toHexString(mBillInfo.MemberInfo.MemberId));
					tjson.put("SaleFlows", tjsonarr);
					JSONObject taskJObj = HttpHelper.RequestWithReturn(PosMainActivity.this,"client/clientbill/checkgetprice", tjson,myMessageHandler);
					if (taskJObj == null) {
						return;
					}
					if (taskJObj.isNull("SaleFlows")) {
						Message msg = myMessageHandler.obtainMessage();
						msg.what = 1001;
						myMessageHandler.sendMessage(msg);
						return;
					}
					String ServerDate=taskJObj.getString("ServerDate");
					String ServerTime=taskJObj.getString("ServerTime");
					
					String localBillDate=DbSQLite.GetSysParm("BillDate","");
					// A local BillDate later than the server's date is refused with a message.
					if(localBillDate.compareToIgnoreCase(ServerDate)>0){
						String Content=String.format(getString(R.string.posmain_Message0030),ServerDate);
						Message msg = myMessageHandler.obtainMessage();
						msg.what = 1002;
						msg.obj=Content;
						myMessageHandler.sendMessage(msg);
						return ;
					}					
					String hour=new SimpleDateFormat("HH").format(new Date()).toString();
					int localTime=Integer.valueOf(hour);
					int serverTime=Integer.valueOf(ServerTime.substring(0, 2));
					SissLog.Log("日期对比---> "+" 服务端: "+ServerTime+" === 客户端: "+hour);
					//只比较小时差
					if(Math.abs(localTime-serverTime) > 1){
						String Content=String.format(getString(R.string.posmain_Message0030),ServerTime);
						Message msg = myMessageHandler.obtainMessage();
						msg.what = 1002;
						msg.obj=Content;
						myMessageHandler.sendMessage(msg);
						return ;
					}					
					JSONArray taskJArr = taskJObj.getJSONArray("SaleFlows");
					int jlen=taskJArr.length();
					SaleFlow saleFlow=new SaleFlow();
					for (int i=0;i<jlen; i++) {
						JSONObject data = taskJArr.getJSONObject(i);
						saleFlow.RowNo=data.getInt("RowNo");
						saleFlow.ItemId=Long.parseLong(data.getString("HexItemId"),16);
						saleFlow.ItemCode=data.getString("ItemCode");
						saleFlow.OriginalPrice=data.getDouble("OriginalPrice");
						saleFlow.SalePrice=data.getDouble("Price");
						saleFlow.SaleQty=data.getDouble("Qty");
						saleFlow.SaleMoney=data.getDouble("Amount");
						int ind=data.getInt("DiscountType");
						saleFlow.DiscountType=PosEnumDiscountType.values()[ind];
						saleFlow.MinPrice=data.getDouble("MinPrice");
						saleFlow.DeductType=data.getString("DeductType");
						saleFlow.DeductValue=data.getDouble("DeductValue");
						
						if (saleFlow.ItemCode.length() > 0) {
							continue;
						}
						// Merges a returned line into the local line with the same RowNo and
						// ItemId. Manually priced lines keep their price, and the server price is
						// taken whenever the local price is not higher.
						for (SaleFlow saleFlow2 : mListSaleFlow) {
							if (saleFlow2.RowNo == saleFlow.RowNo && saleFlow2.ItemId ==saleFlow.ItemId) {
								saleFlow2.OriginalPrice=saleFlow.OriginalPrice;
								saleFlow2.SaleQty=saleFlow.SaleQty;
								saleFlow2.DiscountType=saleFlow.DiscountType;
								saleFlow2.MinPrice=saleFlow.MinPrice;
								saleFlow2.DeductType=saleFlow.DeductType;
								saleFlow2.DeductValue=saleFlow.DeductValue;
								if (saleFlow2.DiscountType != PosEnumDiscountType.ChangePriceOne) {
									saleFlow2.SaleMoney = saleFlow.SaleMoney;
									saleFlow2.SalePrice = saleFlow.SalePrice;
								}
								
								if (saleFlow2.SalePrice <= saleFlow.SalePrice) {
									saleFlow2.SalePrice=saleFlow.SalePrice; //本地价格不高于线上价格时采用线上价格
									saleFlow2.SaleMoney = saleFlow.SaleMoney;
								}
										
								break;
							}
						}						
					}
					Message msg = myMessageHandler.obtainMessage();
					msg.what = 10;
					myMessageHandler.sendMessage(msg);					
				}  catch (Exception e) {
					e.printStackTrace();
					Message msg = myMessageHandler.obtainMessage();
					msg.what = 1002;
					msg.obj=e.toString();
					myMessageHandler.sendMessage(msg);
				}				
			}
		}.start();
				
	}

    /**
     * Opens the payment dialog unless one is already showing. It is placed over the item area: at
     * the right edge of the left panel plus the ivYing strip, below the top bar, sized to the item
     * display frame plus 5 pixels and the top-bar dimension.
     */
    private void doSettlementPay(int action) {
        if (dlgPayment != null && dlgPayment.isShowing())
            return;

        try {
            double saleMoney;
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
                return;
            }

            saleMoney = 0d;
            for (SaleFlow mTempSale: mListSaleFlow) {
                saleMoney += mTempSale.SaleMoney;
            }

            // Stores the bill total in wAmt after smallChangeRound for the sale mode.
            wAmt = ExtFunc.smallChangeRound(mBillInfo.SaleWay, saleMoney);

            //do display
            layoutLeft = findViewById(R.id.layout_left);
            int leftWidth = layoutLeft.getWidth();
            FrameLayout flDisplay = findViewById(R.id.linearLayoutItemDisplay);
            RelativeLayout relativeTop = findViewById(R.id.layout_top);
            int dialogWeight = flDisplay.getWidth(); //上面商品信息显示框的宽度
            int dialogHeight = flDisplay.getHeight() + 5 + ((int) getResources().getDimension(R.dimen.POSMAIN_TOP_HEIGHT));//上面商品信息显示框的高度
            ImageView ivYing = findViewById(R.id.ivYing);//侧边被遮挡部分
            LinearLayout layoutCategory = findViewById(R.id.layout_category);
            Log.v("结算UI", leftWidth + "   " + dialogWeight + "   " + dialogHeight);
            dlgPayment = new PosPaymentDialog(this , R.style.posmain_pay_dialog,this
                    ,dialogWeight,dialogHeight,action);
            dlgPayment.show();
            Window dialogWin = dlgPayment.getWindow();
            WindowManager.LayoutParams lp = dialogWin.getAttributes();
            dialogWin.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWin.setGravity(Gravity.TOP | Gravity.LEFT);
            lp.x = leftWidth + ivYing.getWidth(); // 新位置X坐标
            lp.y = relativeTop.getHeight(); // 新位置Y坐标
            lp.width = dialogWeight; // 宽度
            lp.height = dialogHeight;
            dialogWin.setAttributes(lp);
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this, ex.toString(), 3);
        }
    }

    /**
     * Removes the member. MemberId is set to 0 first, so the repricing takes its non-member path,
     * and it is restored if the repricing reports failure. Then the second screen gets status 3,
     * the member fields are cleared and the header is stored.
     */
    private void posmainMorefuncMemberCleaned(int flg) {
        long MemberId2;

        MemberId2 = mBillInfo.MemberInfo.MemberId;
        try {
            mBillInfo.MemberInfo.MemberId = 0;

            if (!updateAllItemPriceInSaleFlows(0))
            {
                mBillInfo.MemberInfo.MemberId = MemberId2;
                showMessage(getString(R.string.posmain_Message0024));
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", ViceScreenActivity.DoubleScreenStatus_3);

                if(isPosin.equals("17")){
                    DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, jsonObject.toString(), null);
                    ApplicationExt.mDSKernel.sendData(packet);
                }

                if(isPosin.equals("23")|isPosin.equals("25")|isPosin.equals("26")|isPosin.equals("27")){
                    if(PosMainActivity.nativeViceScreenDispay!=null){
                        PosMainActivity.nativeViceScreenDispay.updateData(jsonObject);
                    }
                }else if(isPosin.equals("24")) {
                    ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(jsonObject), null);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            mBillInfo.MemberInfo.MemberCode = "";
            mBillInfo.MemberInfo.MemberName = "";
            mBillInfo.MemberInfo.Birthday = "";
            mBillInfo.MemberInfo.AccountScore = 0;
            mBillInfo.MemberInfo.MemberCategoryId = 0;
            mBillInfo.MemberInfo.CategoryCode = "";
            mBillInfo.MemberInfo.CategoryName = "";
            mBillInfo.MemberInfo.DiscountRate = 0;
            mBillInfo.MemberInfo.Scheme = "";
            mBillInfo.MemberInfo.IsCountScore = "";
            mBillInfo.MemberInfo.cardNum = 0;
            DbSQLite.myBeginTransaction();
            DbSQLite.setCurrentBillInfo(mBillInfo);
            DbSQLite.myCommitTransaction();
            if (flg != 0)
                showMessage(getString(R.string.posmain_morefunc_member_message_cleaned));
        } catch (Exception ex) {
            try {
                {
                    DbSQLite.myRollbackTransaction();
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(PosMainActivity.this, ex.toString(), 3);
        }
    }

    /**
     * Clears the salesman on screen, in memory and on every stored line.
     */
    private void posmainMorefuncSaleManCleaned() {
        mSalesmanInfo.Id = 0;
        mSalesmanInfo.Code = "";
        mSalesmanInfo.Name = "";
        tvChooseOperator.setText(mContext.getString(R.string.chooseoperator));

        //营业员未输入
        for (SaleFlow mSaleFlow : mListSaleFlow) {
            mSaleFlow.SalesmanId = 0;
            mSaleFlow.SalesmanCode = "";
            try {
                DbSQLite.updateSaleFlow(mSaleFlow);
            } catch (Exception ex) {
                ex.printStackTrace();
                ShowAlertMessage.ShowAlertDialog(this, ex.toString(), 3);
            }
        }
    }

    /**
     * 积分计算
     */
    public int CountTotalSaleScore() {
        if ("N".equals(mBillInfo.MemberInfo.IsCountScore))
            return 0;
        int totalScore = 0;
        String ScoreType = DbSQLite.GetSysParm("ScoreType", "0");
        String ScoreRang = DbSQLite.GetSysParm("ScoreRang", "0");
        String ScoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");

        if ("0".equals(ScoreType)) {//按金额
            if (!"0".equals(ScoreRang)) {//按金额,适用范围:仅积分商品
                double saleAmt = 0.00;
                double ScoreCdl = ExtFunc.parseDouble(ScoreCardinal);
                for (int i = 0; i < mListSaleFlow.size(); i++) {
                    SaleFlow sf = mListSaleFlow.get(i);
                    if ("Y".equals(sf.isScore)) {
                        saleAmt += (sf.SalePrice * sf.SaleQty);
                    }
                }
                if (ScoreCdl > 0) {
                    totalScore = (int) (saleAmt / ScoreCdl);
                }
            } else {//按金额，适用范围:全部
                double saleAmt = 0.00;
                double ScoreCdl = ExtFunc.parseDouble(ScoreCardinal);
                for (int i = 0; i < mListSaleFlow.size(); i++) {
                    saleAmt += mListSaleFlow.get(i).SaleMoney;
                }
                if (ScoreCdl > 0) {
                    totalScore = (int) (saleAmt / ScoreCdl);
                }
            }
        } else {//按商品
            for (int i = 0; i < mListSaleFlow.size(); i++) {
                SaleFlow sf = mListSaleFlow.get(i);
                if ("Y".equals(sf.isScore)) {
                    // The compound assignment casts each step to int, so 2 points × 1.5 adds 3.
                    totalScore += (sf.ScoreValue * sf.SaleQty);
                }
            }
        }
        return totalScore;
    }

    /**
     * Points to reverse for a return, saved as "ReturnMoneyScore". Negative line quantities become
     * CurrentReturnQty; the amount and item rules follow CountTotalSaleScore, and 0 is saved when
     * points are not counted.
     */
    public void CountTotalReturnScore() {
        int totalScore = 0;
        if (!"N".equals(mBillInfo.MemberInfo.IsCountScore)) {

            String ScoreType = DbSQLite.GetSysParm("ScoreType", "0");
            String ScoreRang = DbSQLite.GetSysParm("ScoreRang", "0");
            String ScoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");

            if ("0".equals(ScoreType)) {//按金额
                double saleAmt = 0.00;
                double ScoreCdl = ExtFunc.parseDouble(ScoreCardinal);
                for (int i = 0; i < mListSaleFlow.size(); i++) {
                    SaleFlow sf = mListSaleFlow.get(i);
                    if (sf.SaleQty < 0) {
                        sf.CurrentReturnQty = -sf.SaleQty;
                    }
                    if (sf.CurrentReturnQty > 0) {
                        if ("0".equals(ScoreRang)) {
                            saleAmt += (sf.SalePrice * sf.CurrentReturnQty);
                        } else {
                            if ("Y".equals(sf.isScore)) {
                                saleAmt += (sf.SalePrice * sf.CurrentReturnQty);
                            }
                        }
                    }
                }
                if (ScoreCdl > 0) {
                    totalScore = (int) (saleAmt / ScoreCdl);
                }
            } else {//按商品
                for (int i = 0; i < mListSaleFlow.size(); i++) {
                    SaleFlow sf = mListSaleFlow.get(i);
                    if (sf.SaleQty < 0) {
                        sf.CurrentReturnQty = -sf.SaleQty;
                    }
                    if (sf.CurrentReturnQty > 0 && "Y".equals(sf.isScore)) {
                        totalScore += (sf.ScoreValue * sf.CurrentReturnQty);
                    }
                }
            }
        }
        try {
            DbSQLite.SetSysParm("ReturnMoneyScore", "" + totalScore);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only when the salesman list parses and is empty; a parse failure gives false.
     */
    private Boolean checkSaleman() {
        try {
            JSONArray salesmanList = new JSONArray(salesmanGetResponse.getString("SalesmanList"));
            if (salesmanList.length() == 0) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
     * 关闭启动和更新进度条
     */
    private synchronized void closeResumeProgressBar(int downLoadFlg,
                                                     String message) {
        switch (downLoadFlg) {
            case 0:
                if (mDownloading) {
                    ProgressBarUtil.showBar(this, getString(R.string.ProgressMessageWait));
                }
                break;
            case 1:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mDownloading = false;
                ProgressBarUtil.dismissBar();
                break;
            case 2:
                if (mDownloading) {
                    ProgressBarUtil.setMessage(message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts a full data download unless a progress bar is already showing, and keeps the screen
     * on until closeResumeProgressBar(1).
     */
    private synchronized void onDownload() {
        if (ProgressBarUtil.progressBar != null) {
            return;
        }
        mDownloading = true;
        ProgressBarUtil.showBar(this, getString(R.string.ProgressMessageWait));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DataDownLoadUtil downLoadUtil = new DataDownLoadUtil(PosMainActivity.this, mDataDownLoadHandler);
        downLoadUtil.onDownload();
    }

    private void HideInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etBarcode.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects the Bluetooth printer when UsePrinter is 2 and an address is set. A printer already
     * in state 3 is left alone. A missing or disabled adapter, or an unknown device, shows a toast
     * through the handler. The connection itself is asynchronous. Returns false only on an
     * exception.
     */
    public boolean ConnectBluetoothPrinterHander() {
        try {
            if (ExtFunc.ParseInt(DbSQLite.GetSysParm("UsePrinter", "0")) != 2)
                return true;

            String mBlueDeviceAddr = DbSQLite.GetSysParm("BluePrinterAddress", "");
            if (mBlueDeviceAddr.length() == 0) {
                return true;
            }

            if (mBluetoothPrinter != null) {
                if (mBluetoothPrinter.getState() == 3) {
                    return true;
                }
            }

            BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBtAdapter == null) {
                Message msg = mBluetoothPrinterHander.obtainMessage(3);
                Bundle bundle = new Bundle();
                bundle.putString("toast", getString(R.string.posmain_Message0015));
                msg.setData(bundle);
                mBluetoothPrinterHander.sendMessage(msg);
                return true;
            } else if (!mBtAdapter.isEnabled()) {
                Message msg = mBluetoothPrinterHander.obtainMessage(3);
                Bundle bundle = new Bundle();
                bundle.putString("toast", getString(R.string.posmain_Message0016));
                msg.setData(bundle);
                mBluetoothPrinterHander.sendMessage(msg);
                return true;
            }

            BluetoothDevice mBlueDevice = mBtAdapter.getRemoteDevice(mBlueDeviceAddr);
            if (mBlueDevice == null) {
                Message msg = mBluetoothPrinterHander.obtainMessage(3);
                Bundle bundle = new Bundle();
                bundle.putString("toast", getString(R.string.posmain_Message0019));
                msg.setData(bundle);
                mBluetoothPrinterHander.sendMessage(msg);
                return true;
            }
            mBluetoothPrinter = new BluetoothCommunication(PosMainActivity.this, mBluetoothPrinterHander);
            mBluetoothPrinter.setmDevice(mBlueDevice);
            mBluetoothPrinter.startConnect();
            return true;
        } catch (Exception ex) {
            Log.v("ConnectBluetoothHander", "连接蓝牙打印机失败");
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Offers to create an unknown item. A 13- or 15-character code starting with the balancecode
     * prefix is marked as weighed and cut to its 5-digit item code first. The first button opens
     * the add dialog at the grid's width; the third, on TBox devices, sends message 11 again.
     */
    public void isShowAutoAddGoods(boolean isdoAutoAddGoods,final CreatedItem createdItem) {
        if (createdItem.ItemCode.length() == 13 || createdItem.ItemCode.length() == 15) {
            String balancecode = DbSQLite.GetSysParm("balancecode", "");
            if (!TextUtils.isEmpty(balancecode)) {
                String code_prefix2 = createdItem.ItemCode.substring(0, 2);
                String sys_code_prefix2 = balancecode.substring(0, 2);
                if (code_prefix2.equals(sys_code_prefix2)) {
                    createdItem.MeasureFlag = "Z";// 设置为称重商品
                    createdItem.ItemCode = createdItem.ItemCode.substring(2, 7);
                }
            }
        }
        if (isdoAutoAddGoods) {
            String title = String.format(getString(R.string.posmain_Message0032),createdItem.ItemCode);
            ShowAlertMessage.showAlertDialogThreeBtn(PosMainActivity.this
                    , title, 0
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LinearLayout layout_right = PosMainActivity.this.findViewById(R.id.layout_right);
                            int addsaleDialogWeight = layout_right.getWidth();
                            PosAddSaleDialog pst = new PosAddSaleDialog(PosMainActivity.this
                                    , addsaleDialogWeight, createdItem
                                    , myMessageHandler);
                            pst.show();
                        }
                    }
                    , getResources().getString(R.string.PosAddSaleDialog_auto_add)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }
                    , getResources().getString(R.string.PosAddSaleDialog_not_add)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (SissTBox.isTBox()) {
                                myMessageHandler.sendMessage(
                                        myMessageHandler.obtainMessage(11, searchItem)
                                );
                            }
                        }
                    }
                    , "     ", false
            );
        }
    }


    /**
     * Auto-price mode needs the no-code item "99999999"; when it is missing, the operator is asked
     * to download data and the push service is not started. In every other case the push service
     * starts.
     */
    public void checkNoCodeConsume(){
        String isAutoPriceCreate = DbSQLite.GetSysParm("IsAutoPriceCreate", "");
        if(isAutoPriceCreate.equalsIgnoreCase("y")){
            try {
                Item item = DbSQLite.getItemByCode("99999999");
                if(item==null){
                    String message = getResources().getString(R.string.checkNoCodeConsume_msg);
                    ShowAlertMessage.ShowAlertDialogOneBtn(this,message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDownload();
                        }
                    },false);
                }else{
                    //启动消息推送
                    mContext.startService(new Intent("com.taltetro.cloud.service.PushService2").setPackage(getPackageName()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            //启动消息推送
            mContext.startService(new Intent("com.taltetro.cloud.service.PushService2").setPackage(getPackageName()));
        }
    }

    /**
     * The soft keyboard counts as showing whenever the visible frame's bottom differs from the
     * window height. Example: height 800 with bottom 480 gives true.
     */
    private boolean isSoftShowing() {
        //获取当前屏幕的高度
        int screenHeight = this.getWindow().getDecorView().getHeight();

        //获取切割矩形
        Rect rect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        Log.e("input", "isSoftShowing->");

        return (screenHeight - rect.bottom != 0);
    }

    /**
     * Hotkey delete of the current line, without restoring member-card counts; the last row then
     * becomes current.
     */
    private void deleteGood() {
        showMain();
        if(mListSaleFlow.size()<=0){
            return;
        }
        SaleFlow curSaleFlow
                = mListSaleFlow.get(mSaleFlowAdapter.getCurrentRow());

        //删除该行
        mListSaleFlow.remove(mSaleFlowAdapter.getCurrentRow());
        mSaleFlowAdapter.setCurrentRow(mListSaleFlow.size() - 1);
        refreshBillSaleFlowDisplay();
        sendDoubleScreenData();
        try {
            DbSQLite.deleteSaleFlow(curSaleFlow);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Opens the detail panel for the current line, unless payments exist or the bill is empty.
     */
    private void changePriceOrDiscount() {
        if(mListPayFlow.size() > 0  ||  mListSaleFlow.size() == 0) {
            return;
        }

        HideInputMethod();
        isItemVisible = true;
        llitemDetail.setVisibility(View.VISIBLE);
        layoutRight.setVisibility(View.GONE);
        initDetailData(mListSaleFlow.get(mSaleFlowAdapter.getCurrentRow()));
    }

    /**
     * Member panel, guarded against fast repeats except when run from a hotkey.
     */
    private void chooseMember() {
        //防止连环点
        if (!ButtonUtil.isFastDoubleClick()||isHotKeyGo) {
            if(!ExtFunc.checkNetwork(mContext)){
                ShowAlertMessage.ShowAlertDialog(mContext,mContext.getString(R.string.notnetnotuse),1);
                return;
            }
            onMemberShip(dialog);
        }
    }

    /**
     * Hotkey settlement: refreshes the totals and opens the payment dialog, then waits 150 ms on
     * the UI thread before the caller uses dlgPayment.
     */
    private void btnPay() {
        showMain();
        HideInputMethod();
        mSaleFlowAdapter.notifyDataSetChanged();
        refreshTotalInfo();
        ProgressBarUtil.dismissBar();
        doSettlementPay();

        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as doSettlementPay(int) but uses the dialog constructor without an action. The rounded
     * total goes into a local variable, so the wAmt field is not updated.
     */
    private void doSettlementPay() {

        if (dlgPayment != null && dlgPayment.isShowing()) {
            return;
        }

        try {
            double mAmt, wAmt;
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
                return;
            }

            mAmt = 0d;
            for (SaleFlow mTempSale : mListSaleFlow) {
                mAmt += mTempSale.SaleMoney;
            }

            wAmt = ExtFunc.smallChangeRound(mBillInfo.SaleWay, mAmt);

            //do display
            layoutLeft = findViewById(R.id.layout_left);
            int leftWidth = layoutLeft.getWidth();
            FrameLayout flDisplay = findViewById(R.id.linearLayoutItemDisplay);
            RelativeLayout relativeTop = findViewById(R.id.layout_top);
            int dialogWeight = flDisplay.getWidth(); //上面商品信息显示框的宽度
            int dialogHeight = flDisplay.getHeight() + 5 + ((int) getResources().getDimension(R.dimen.POSMAIN_TOP_HEIGHT));//上面商品信息显示框的高度
            ImageView ivYing = findViewById(R.id.ivYing);//侧边被遮挡部分
            LinearLayout layoutCategory = findViewById(R.id.layout_category);
            Log.v("结算UI", leftWidth + "   " + dialogWeight + "   " + dialogHeight);
            dlgPayment = new PosPaymentDialog(this, R.style.posmain_pay_dialog, this
                    , dialogWeight, dialogHeight);
            dlgPayment.show();
            Window dialogWin = dlgPayment.getWindow();
            WindowManager.LayoutParams lp = dialogWin.getAttributes();
            dialogWin.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWin.setGravity(Gravity.TOP | Gravity.LEFT);
            lp.x = leftWidth + ivYing.getWidth(); // 新位置X坐标
            lp.y = relativeTop.getHeight(); // 新位置Y坐标
            lp.width = dialogWeight; // 宽度
            lp.height = dialogHeight;
            dialogWin.setAttributes(lp);
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this, ex.toString(), 3);
        }
    }


    /**
     * Whole-bill cancel for hotkeys: the same confirmation and clearing as CancelWholeBill,
     * without the grant check.
     */
    private void cancelGoods() {
        if (mListSaleFlow.size() == 0) return;
        ShowAlertMessage.showAlertDialogTwoBtn(mContext, mContext.getString(R.string.deletecomfirm), 1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    deleteAll();
                    JSONObject jso1 = new JSONObject();
                    jso1.put("status", ViceScreenActivity.DoubleScreenStatus_4);
                    if (isPosin.equals("17")){
                        DataPacket packet=UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE,jso1.toString(),null);
                        ApplicationExt.mDSKernel.sendData(packet);
                    }
                    if (isPosin.equals("23")|isPosin.equals("25")|isPosin.equals("26")|isPosin.equals("27")){
                        if (null !=nativeViceScreenDispay)nativeViceScreenDispay.updateData(jso1);
                    }else if (isPosin.equals("24")){
                        ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(jso1), null);
                    }
                    showMain();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        }, "取消", false);
    }

    /**
     * Hotkey gift toggle. Undoing a gift restores the original price and stores the line.
     */
    private void sendGood() {
        SaleFlow sale = mListSaleFlow.get(mSaleFlowAdapter.getCurrentRow());
        //已赠送的商品(售价为0且有原价),恢复原价
        if (sale.OriginalPrice != 0.00 && sale.SalePrice == 0.00) {
            sale.SalePrice = sale.OriginalPrice;
            sale.SaleMoney = sale.SalePrice * sale.SaleQty;
            mSaleFlowAdapter.notifyDataSetChanged();
            refreshTotalInfo();
            try {
                DbSQLite.updateSaleFlow(sale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            forFree(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ForFree.getValue()));
        showMain();
        sendDoubleScreenData();

    }

    private void chooseOperator() {

        if (ButtonUtil.isFastDoubleClick()&&!isHotKeyGo) return;
        if (!ExtFunc.checkNetwork(mContext)) {
            ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
            return;
        }

        onSalesman();
    }

    /**
     * Opens one pay method for the amount still due: amount due minus amounts paid minus cash.
     * Example: 100 − 30 − 20 gives 50. Type 0 is stored value, 1 is points and 2 is bank card.
     */
    private void hotkeyPay(int type){

        double moneyForm = dlgPayment.mTotalNeedPay - dlgPayment.mTotalPaiedAmt-dlgPayment.paiedCash;

        MorePaymenDialog mMorepayment = new MorePaymenDialog(PosMainActivity.this, R.style.DialogMorePay,
                dlgPayment, moneyForm,PosMainActivity.this);
        mMorepayment.initData();


        if (type==0) mMorepayment.newVauleCardPay();
        if (type==1) mMorepayment.newScorePay();
        if (type==2)mMorepayment.newBankPay();

    }

    /**
     * 执行快捷键对应的功能
     */
    public void setkeys(int keycode, KeyEvent event) {
        isHotKeyGo = true;
        int keyType = 0;
        try {
            keyType = DbSQLite.queryKeyEventByKeyVaule(keyVaule);
            keyVaule = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // keyType 0 means no mapping for keyVaule; keyVaule has already been cleared.
        if (keyType == 0 && keycode != KeyEvent.KEYCODE_DPAD_UP && keycode != KeyEvent.KEYCODE_DPAD_DOWN) return;

        //上下键切换当前选中行
        if (keycode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            int currentRow = mSaleFlowAdapter.getCurrentRow();
            if (mListSaleFlow.size() >= 2 && currentRow > 0) {
                showMain();
                mSaleFlowAdapter.setCurrentRow(currentRow - 1);
                mSaleFlowAdapter.notifyDataSetChanged();
                etBarcode.requestFocusFromTouch();
            }
        }
        if (keycode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            int currentRow = mSaleFlowAdapter.getCurrentRow();
            if (mListSaleFlow.size() >= 2 && currentRow < mListSaleFlow.size() - 1) {
                showMain();
                mSaleFlowAdapter.setCurrentRow(currentRow + 1);
                mSaleFlowAdapter.notifyDataSetChanged();
            }
        }
        if (ButtonUtil.isFastDoubleClick2()) {
            etBarcode.setText("");
            return;
        }
        if (keyType == 29) deleteGood();
        if (keyType == 30) changePriceOrDiscount();
        if (keyType == 106) changePriceOrDiscount();
        if (keyType == 31) changePriceOrDiscount();
        if (keyType == 32) {
            showMain();
            onFetchBillFromSuspended();
        }
        if (keyType == 33) chooseMember();
        if (keyType == 34)
            doItemReturn(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ReturnItem.getValue()));
        if (keyType == 35) {
            if (!ExtFunc.checkNetwork(mContext)) {
                ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
            } else {
                doReturnByBillNo(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ReturnByBill.getValue()));
            }
        }
        if (keyType == 36) btnPay();
        if (keyType == 37) totalOpenCash();
        if (keyType == 38) cancelGoods();
        if (keyType == 39 && mListSaleFlow.size() != 0) sendGood();
        if (keyType == 40) chooseOperator();
        if (keyType == 41)
            onCashReport(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.CashierReport.getValue()));
        if (keyType == 42) {
            if (!ExtFunc.checkNetwork(mContext)) {
                ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
            } else {
                startActivityForResult(new Intent(this, SearchSaleActivity.class), 5);
            }
        }
        if (keyType == 43) {
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
            } else {
                btnPay();
                if (dlgPayment != null) dlgPayment.btnWxpay(isHotKeyGo);
            }
        }
        if (keyType == 44) {
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
            } else {
                btnPay();
                if (dlgPayment != null) dlgPayment.btnAlipay(isHotKeyGo);
            }
        }
        if (keyType == 158) {
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
            } else {
                btnPay();
                if (dlgPayment != null) dlgPayment.showSXPay(isHotKeyGo);
            }
        }
        if (keyType == 45) {
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
            } else {
                btnPay();
                if (dlgPayment != null) hotkeyPay(0);
            }
        }
        if (keyType == 46) {
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
            } else {
                btnPay();
                if (dlgPayment != null) hotkeyPay(2);
            }
        }
        if (keyType == 47) {
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
            } else {
                btnPay();
                if (dlgPayment != null) hotkeyPay(1);
            }
        }
        //当前行数量加一
        if (keyType == 70 && mListSaleFlow.size() != 0 && mSaleFlowAdapter.mSaleListener != null) {
            // getView refreshes the adapter's tvNum and tvQtyPriceMoney for the current row, so
            // onAdd1 and onDec1 can update them in place.
            mSaleFlowAdapter.getView(mSaleFlowAdapter.getCurrentRow(), null, null);
            mSaleFlowAdapter.mSaleListener.onAdd1(mSaleFlowAdapter.getCurrentRow(),
                    mSaleFlowAdapter.tvNum, mSaleFlowAdapter.tvQtyPriceMoney);
            mSaleFlowAdapter.notifyDataSetChanged();
        }
        //当前行数量减一
        if (keyType == 69 && mListSaleFlow.size() != 0 && mSaleFlowAdapter.mSaleListener != null) {
            mSaleFlowAdapter.getView(mSaleFlowAdapter.getCurrentRow(), null, null);
            mSaleFlowAdapter.mSaleListener.onDec1(mSaleFlowAdapter.getCurrentRow(),
                    mSaleFlowAdapter.tvNum, mSaleFlowAdapter.tvQtyPriceMoney);
            mSaleFlowAdapter.notifyDataSetChanged();
        }
        if (keyType == 48) {
            if (mListSaleFlow.size() == 0) {
                showMessage(getString(R.string.posmain_Message0001));
            } else {
                btnPay();
            }
        }
        //切换小票打印开关
        if (keyType == 49) {
            // Switches the "billPrint" setting between Y and N and shows the new state.
            try {
                if (DbSQLite.GetSysParm("billPrint", "Y").equalsIgnoreCase("Y")) {
                    DbSQLite.SetSysParm("billPrint", "N");
                    Toast.makeText(mContext, "打印机关闭", Toast.LENGTH_LONG).show();
                } else {
                    DbSQLite.SetSysParm("billPrint", "Y");
                    Toast.makeText(mContext, "打印机打开", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (keyType == 50) onSetting();
        if (keyType == 51) new NotNetDataSearchDialog(R.style.MyTransparent, mContext, this).show();
        if (keyType == 52) {
            if (!ExtFunc.checkNetwork(mContext)) {
                ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
            } else {
                onDownload();
            }
        }
        if (keyType == 53) gotoSetKeys();
        if (keyType == 54) startActivity(new Intent(this, LabelPrintSettingActivity.class));
        if (keyType == 111) {
            chooseMember();
            if (posMainMemberDialog != null) posMainMemberDialog.readCardForKey();
        }
        // isHotKeyGo is reset and the box cleared, so the hotkey character does not stay as search
        // text.
        Log.e("whatType", keyType + "start," + keyVaule);
        isHotKeyGo = false;
        etBarcode.requestFocusFromTouch();
        Log.e("whatType", keyType + "end," + keyVaule);
        etBarcode.setText("");
    }


    /**
     * Records "isKoolpos" = "1" when the device model name contains the matching text.
     */
    private void deviceTypeIsKoolPos() {
        String model = Build.MODEL;
        SissLog.Log("--------------------------------------------"+model);
        if (model.contains("koolpos")){
            try {
                DbSQLite.SetSysParm("isKoolpos", "1");
            } catch (Exception e) {
                ShowAlertMessage.ShowAlertDialog(this, e.getMessage(), 3);
            }
        }
    }

    /**
     * 显示会员信息
     */
    public void showMemberInfo() {
        tvChooseMember = (TextView) this.findViewById(R.id.tvChooseMember);
        //显示会员折扣信息
        if (mBillInfo.MemberInfo.MemberId != 0) {
            tvChooseMember.setText(getString(R.string.member2) + mBillInfo.MemberInfo.MemberName + "  " +
                    mBillInfo.MemberInfo.CategoryName + getString(R.string.gang) + (int) mBillInfo.MemberInfo.DiscountRate + getString(R.string.dis));

            try {
                DbSQLite.SetSysParm("vipName", getString(R.string.member2) + mBillInfo.MemberInfo.MemberName);
                DbSQLite.SetSysParm("VipCode", mBillInfo.MemberInfo.MemberCode);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            tvChooseMember.setText(mContext.getString(R.string.choosemember));

        }
    }

    private void setInterNetStatu(boolean isLinked) {
        ImageView internetView = (ImageView) findViewById(R.id.tv_internet_status);

        if (isLinked) {
            internetView.setImageResource(R.drawable.wifi);
        } else {
            internetView.setImageResource(R.drawable.nowifi);
        }

    }

    /**
     * Print-settings popup. Any choice winds back the serial, clears LastBillNo and opens settings
     * with "set" = "1".
     */
    private void showPrintfun(View v) {

        menu = new PosMainPrintMenu(this, new PosMainPrintMenu.OnSelectItemListener() {
            @Override
            public void onSelectItem(String funcName) {

                if (menu == null) return;
                menu.dismiss();
                menu = null;
                try {
                    DbSQLite.SetSysParm("BillMaxNo", (Long.parseLong(mCurrentBillNo.substring(mCurrentBillNo.length() - 4, mCurrentBillNo.length())) - 1) + "");
                    DbSQLite.SetSysParm("LastBillNo", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent myintent = new Intent(PosMainActivity.this, MySettingActivity.class);
                myintent.putExtra("set", "1");
                startActivityForResult(myintent, 1406161815);

            }
        });
        menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menu.setWidth(ExtFunc.dip2px(mContext, 220));
        menu.showAsDropDown(v, -50, 10);
    }

    /**
     * Date seven days before today as "yyyy-MM-dd", used as the default start of the order search.
     */
    private String getbeForeTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -7);
        Date currentDay = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(currentDay);
    }

    public String getCurrentTimeM() {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式

        String time = df.format(new Date());

        return time;
    }

    /**
     * Current time in milliseconds, cut to whole seconds by the format and parse round trip.
     * Example: 750 ms past a second becomes 0 ms past it.
     */
    public String getCurrentTime() throws ParseException {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式

        Date date = df.parse(df.format(new Date()));

        long time = date.getTime();

        return String.valueOf(time);
    }
    /**
     * 判断机型
     */
    private void isBaiFu(){
        String model = Build.MODEL;
        SharedPreferences sp = getSharedPreferences("isPosin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        SissLog.Log("----------"+Build.MODEL);
        /*百富机型*/

        if (model.contains("d800")) {
            editor.putString("isPosin", "10");
            editor.commit();
        }else if (model.contains("C960F")) {
            editor.putString("isPosin", "13");
            editor.commit();
        }else  if (model.contains("8916")) {
            editor.putString("isPosin", "15");
            editor.commit();
        }
        if (sp.getString("isPosin", "0").equals("13")) { // 升腾: found above or chosen on the settings page
            factory= DeviceFactory.getInstance();
            factory.init(getApplicationContext(), EnumSDKType.CPAY_SDK);
        }

    }

    /**
     * 通过aidl调用
     * @param str_amt
     *            交易金额，精确到分
     * @param type
     *            交易类型
     */
    public void execAidlMethod(final String str_amt, final TransType type) {

        BCKConn = BCKServiceConnImpl.getInstance(mContext);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String appId = null;
                try {
                    response = new HashMap<String, String>();
                    // 交易之前，先判断银行卡应用是否已安装
                    if (!Utils.isThirdAppExist(mContext, "com.pax.cup")) {
                        ShowAlertMessage.showAlertDialogUIMain("请先安装银行卡应用",PosMainActivity.this,1);
                        return;
                    }
                    // 把appId 传进调我们aidl 接口 进行传参
                    PackageInfo pi = mContext.getPackageManager()
                            .getPackageInfo(mContext.getPackageName(), 0);
                    appId = pi.packageName; // 包名

                    JSONObject param = new JSONObject();
                    // { "appId":"com.pax.mpos","transAmount":1 }
                    param.put("appId", appId);
                    param.put("transAmount", str_amt);
                    String inputParams = param.toString();// 消费参数

                    String result = null;
                    switch (type) {
                        case TRANS_SALE:// 消费

                            result = BCKConn.getBankCP().sale(inputParams);

                            break;
                        case TRANS_SALE_VOID: // 消费撤销

                            result = BCKConn.getBankCP().saleVoid(inputParams);

                            break;
                        case TRANS_REFUND:// 退货

                            result = BCKConn.getBankCP().refund(inputParams);

                            break;
                        default:
                            break;
                    }
                    // [{"respCategory":"C","respCode":"0x00","respDesc":"当前交易不支持脱机，请联机处理"}]
                    JSONObject response = new JSONObject(result);
                    String respCategory = response.getString("respCategory");
                    String respCode = response.getString("respCode");
                    String respDesc = response.getString("respDesc");
                    PosMainActivity.this.response.put("respCode", respCode);
                    PosMainActivity.this.response.put("respDesc", respDesc);

                    System.out.println(result.toString());// 打印日志

                    // 判断返回码 取值范围为: “F” -失败 | “C” -取消 | “A” -成功

                    if ("C".equals(respCategory) || "F".equals(respCategory)) {
                        error = response.getString("respDesc");
                        Message message =
                                han.obtainMessage();
                        message.what = 2 ;
                        han.sendMessage(message);

                        return;
                    }
                    if (!"A".equals(respCategory)) {
                        return;
                    }
                    String flow_no = response.getString("referNo");
                    flowNo = flow_no;
                    int transAmount = response.getInt("transAmount");
                    // transAmount is in minor units: 1999 becomes 19.99.
                    PayAmt = (double) transAmount / 100;
                    /*pay success*/
                    Message message = han.obtainMessage();// 获取消息
                    message.what = 1; /* 消息参数 方法 */
                    han.sendMessage(message); /* 发送消息 */
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }



	/**
	 * Opens the type "5" display port and sets this activity as its listener. isJbOpne is set true
	 * even if opening threw.
	 */
	private void openPort(){
		port = CustomerDisplay.getInstance(this);
		try {
			port.openPort();
		} catch (IOException e) {
			e.printStackTrace();
		}
		port.setReceivedListener(this);
		port.getBacklightTimeout();
		isJbOpne = true;
	}

	@Override
	public void onBacklightStatus(boolean bolIsOn) {

	}

	@Override
	public void onBacklightTimeout(int timeout) {

	}

	public void onCloseSettlement(boolean bolIsComplete) {

	}

	@Override
	public void onCursorPosition(int row, int col) {

	}

	@Override
	public void onDisplayRowAndColumn(int rows, int columns) {

	}

	/**
	 * The port reports its real open state here, which replaces the flag openPort set.
	 */
	@Override
	public void onPortOpen(boolean blnIsOpen) {
		isJbOpne = blnIsOpen;
	}

	@Override
	public void onUpdateFail(String message) {

	}

	@Override
	public void onUpdateSuccess() {

	}

	/**
	 * 显示内容到客显上
	 * PosEnumOperatorStatus是一个枚举类型，其中PAY表示正在付款，PLU表示商品扫描或手输
	 * @param data
	 */
	private void jbShow(PosEnumOperatorStatus type,String data){
		port.clear();
		if(type == PosEnumOperatorStatus.PAY||type == PosEnumOperatorStatus.PLU){
			port.setTextCurrentCursor("总计:  "+data);
		}
		if(type == PosEnumOperatorStatus.CHG){
			port.setTextCurrentCursor("找零:  "+data);
		}
		port.setBacklight(true);
	}



	/**
	 * Decoder handler; null while no camera scan is running.
	 */
	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	/**
	 * The camera opens once per surface; later callbacks for the same surface are ignored.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		if (!isHasSurface) {
			isHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isHasSurface = false;
	}

	/**
	 * Decoder result: beep, put the code in the box and search it, then wait 1.5 s on the calling
	 * thread before decoding restarts, so the same code is not read twice at once.
	 */
	public void handleDecode(Result rawResult, Bundle bundle) {

		beepManager.playBeepSoundAndVibrate();
		etBarcode.setText(rawResult.toString());
		searchItemByText(rawResult.toString(),true,0);

		try {
			Thread.sleep(1500);
			//由于Handle中发送的是有延时的，所以这里不能直接调用restartPreviewAndDecode()
			if(handler!=null){
				handler.restartPreviewAndDecode();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Opens the camera on the given surface and creates the decode handler and crop area. An open
	 * camera is left alone. A failure closes scanning and shows an error that finishes the
	 * activity.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (cameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			if (handler == null) {
				handler = new CaptureActivityHandler(this, cameraManager, 768);
			}
			initCrop();
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}

	/**
	 * Leaves scanning, then shows an error whose button or cancel finishes the activity.
	 */
	private void displayFrameworkBugMessageAndExit() {

		turnoffF();

		// camera error
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("Camera error");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {                        finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {    finish();
			}
		});
		Window window = builder.create().getWindow();
		window.setGravity(Gravity.CENTER);
		builder.show();


	}

	/**
	 * Restarts decoding after a delay through the decode handler; does nothing while scanning is
	 * off.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}

	}

	public Rect getCropRect() {
		return mCropRect;
	}

	/**
	 * Maps the crop view from screen pixels to camera-resolution pixels for the decoder. cropLeft
	 * is the view's x offset within the container when the container's right edge lines up with
	 * the screen's. Example: screen 1920, container 640, crop at x 1400 gives 120, and a 1280-wide
	 * camera gives x 240. The rectangle is then moved up 50 pixels.
	 */
	private void initCrop() {

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout container = (RelativeLayout)findViewById(R.id.capture_container);
		int ctWidth   =   container.getWidth();

		int cameraWidth = cameraManager.getCameraResolution().x;
		int cameraHeight = cameraManager.getCameraResolution().y;

		int[] location = new int[2];
		scanCropView.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标

		int cropLeft = location[0]-screenWidth+ctWidth;
		int cropTop = location[1] - getStatusBarHeight();

		int cropWidth = scanCropView.getWidth();
		int cropHeight = scanCropView.getHeight();

		int containerWidth = container.getWidth();
		int containerHeight = container.getHeight();

		int x = cropLeft * cameraWidth / containerWidth;
		int y = cropTop * cameraHeight / containerHeight;

		int width = cropWidth * cameraWidth / containerWidth;
		int height = cropHeight * cameraHeight / containerHeight;

		mCropRect = new Rect(x, y-50,x+width, y+ height-50);

	}

	/**

	 * 获取状态栏高度

	 * @return

	 */

	private int getStatusBarHeight() {

		try {

			Class<?> c = Class.forName("com.android.internal.R$dimen");

			Object obj = c.newInstance();

			Field field = c.getField("status_bar_height");

			int x = Integer.parseInt(field.get(obj).toString());

			return getResources().getDimensionPixelSize(x);

		} catch (Exception e) {

			e.printStackTrace();

		}

		return 0;

	}

	/**
	 * Type 12 drawer: its GPIO line goes to 1, then back to 0 after 50 ms, on a worker thread.
	 */
	public void kickOutPin2() {
		Thread kickoutthread = new Thread(new Runnable() {
			public void run() {
				writeSysFileValue("/sys/class/gpio/gpio161/value", "1");
				try {
					Thread.sleep(50);
					writeSysFileValue("/sys/class/gpio/gpio161/value", "0");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		});
		kickoutthread.start();

	}

	/**
	 * Writes the value and a newline to a sysfs file; failures are only logged.
	 */
	static void writeSysFileValue(String path, String value) {
		File file = new File(path);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			byte[] bytes = (value + "\n").getBytes();
			fos.write(bytes);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查网络传输任务是否从没上传成功的
	 * @return
	 */
	public Boolean checkHasDataToUpload() {
		ArrayList<NotNetBill> alShop = new ArrayList<NotNetBill>();
		Boolean resultJudge = false;
		try {
			NotNetDbSQLite.queryNotNetWrongVBillNo(alShop);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (alShop.size() > 0) {
			resultJudge = true;
		}
		return resultJudge;
	}

	/**
	 * Back closes the detail panel first. Otherwise the default back action runs and the member is
	 * cleared from the bill.
	 */
	@Override
	public void onBackPressed() {



		if (isItemVisible) {
			tvbackhide();
		} else {
			super.onBackPressed();
			clearMemberData(null, 0);
		}
	}

	//隐藏底部信息栏
	private void closeBar() {
		try {
			// 获取环境变量
			ArrayList<String> envlist = new ArrayList<String>();
			Map<String, String> env = System.getenv();
			for (String envName : env.keySet()) {
				envlist.add(envName + "=" + env.get(envName));
			}
			String[] envp = envlist.toArray(new String[0]);
			// 执行命令
			String cmd = "LD_LIBRARY_PATH=/vendor/lib:/system/lib service call activity 42 s16 com.android.systemui";
			Process proc = Runtime.getRuntime().exec(
					new String[]{"su", "-c", cmd}, envp);
			proc.waitFor();

		} catch (Exception e) {

		}

	}

	/**
	 * Click handler for the order-panel views. A fast second click is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (ButtonUtil.isOneFastDoubleClick())
			return;


		switch (v.getId()) {
			case R.id.btWSearch:  //挂单搜索
				getWOrder();
				break;

			// Toggles between the order panel and the item grid, clearing the order badge. Leaving
			// the panel empties the in-memory sale list. Opening it fills empty date fields with
			// the last seven days.
			case R.id.fl_order:  //挂单

				try {
					DbSQLite.SetSysParm("OrderNum", "");
					tvOrderNum.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				isItemVisible = false;
				llitemDetail.setVisibility(View.GONE);

				if (isWOrderShow) {

					d.setVisibility(View.VISIBLE);
					v2.setVisibility(View.VISIBLE);
					llCash.setVisibility(View.VISIBLE);
					layoutRight.setVisibility(View.VISIBLE);
					llWOrder.setVisibility(View.GONE);
					llWOperator.setVisibility(View.GONE);
					mListSaleFlow.clear();
					mSaleFlowAdapter.notifyDataSetChanged();
					showTotalInfo();
				} else {


					d.setVisibility(View.GONE);
					v2.setVisibility(View.GONE);
					llCash.setVisibility(View.GONE);
					layoutRight.setVisibility(View.GONE);
					llWOrder.setVisibility(View.VISIBLE);
					llWOperator.setVisibility(View.VISIBLE);


					if (tvWBTime.getText().toString().equals("年/月/日")) {
						tvWBTime.setText(getbeForeTime());
					}
					if (tvWETime.getText().toString().equals("年/月/日")) {
						tvWETime.setText(getCurrentTimeM().substring(0, 10));
					}

				}

				isWOrderShow = !isWOrderShow;

				break;
			case R.id.llC1_click: {
				//挂单日期选择
				diolog = new ChooseTimeDialog1(this);
				Window window = diolog.getWindow();
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				// Puts the date picker to the right of the sale list (list width plus twice the
				// back button's width) and below the top and category bars.
				layoutParams.x = mSaleFlowListView.getWidth() + tv_worderBack.getWidth() + tv_worderBack.getWidth();//设置x坐标

				layoutParams.y = layout_top.getHeight() + layoutCategory.getHeight();//设置y坐标
				window.setAttributes(layoutParams);
				diolog.listenner = new ChooseTimeDialog1.onTimeChooseListenner() {
					@Override
					public void choose(String time) {
						tvWBTime.setText(time);
					}
				};
				diolog.show();
			}
			break;
			case R.id.llC2_click: {
				diolog = new ChooseTimeDialog1(this);
				Window window = diolog.getWindow();
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.x = mSaleFlowListView.getWidth() + tv_worderBack.getWidth() + tv_worderBack.getWidth();//设置x坐标

				layoutParams.y = layout_top.getHeight() + layoutCategory.getHeight();//设置y坐标
				window.setAttributes(layoutParams);
				diolog.listenner = new ChooseTimeDialog1.onTimeChooseListenner() {
					@Override
					public void choose(String time) {
						tvWETime.setText(time);
					}
				};
				diolog.show();
			}
			break;
			// The status tabs set orderType and filter the loaded orders again without a new
			// query.
			case R.id.rlWAll:
				orderType = 0;
				vW1.setVisibility(View.VISIBLE);
				vW2.setVisibility(View.GONE);
				vW3.setVisibility(View.GONE);
				tvwAll.setTextColor(getResources().getColor(R.color.blue_color));
				tvWFinish.setTextColor(getResources().getColor(R.color.text_color));
				tvWNoFinish.setTextColor(getResources().getColor(R.color.text_color));
				getShowOrder();
				break;
			case R.id.rlWFinish:
				orderType = 2;
				vW1.setVisibility(View.GONE);
				vW2.setVisibility(View.GONE);
				vW3.setVisibility(View.VISIBLE);
				tvwAll.setTextColor(getResources().getColor(R.color.text_color));
				tvWNoFinish.setTextColor(getResources().getColor(R.color.text_color));
				tvWFinish.setTextColor(getResources().getColor(R.color.blue_color));
				getShowOrder();

				break;
			case R.id.rlWNoFinish:
				orderType = 1;
				vW1.setVisibility(View.GONE);
				vW2.setVisibility(View.VISIBLE);
				vW3.setVisibility(View.GONE);
				tvwAll.setTextColor(getResources().getColor(R.color.text_color));
				tvWNoFinish.setTextColor(getResources().getColor(R.color.blue_color));
				tvWFinish.setTextColor(getResources().getColor(R.color.text_color));
				getShowOrder();

				break;
			case R.id.tvWCancel: //取消挂单
				cancelWOrder(wOrderNo);
				break;
			// Settles the order loaded into the sale list through message 10.
			case R.id.tvWSure:  //恢复挂单
				HideInputMethod();
				Message msg2 = myMessageHandler.obtainMessage();
				msg2.what = 10;
				myMessageHandler.sendMessage(msg2);
				break;
			// Leaves the order panel like fl_order does, with the in-memory sale list cleared.
			case R.id.tv_worderBack:  //挂单返回
				try {
					DbSQLite.SetSysParm("OrderNum", "");
					tvOrderNum.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				isItemVisible = false;
				llitemDetail.setVisibility(View.GONE);
				d.setVisibility(View.VISIBLE);
				v2.setVisibility(View.VISIBLE);
				llCash.setVisibility(View.VISIBLE);
				layoutRight.setVisibility(View.VISIBLE);
				llWOrder.setVisibility(View.GONE);
				llWOperator.setVisibility(View.GONE);
				mListSaleFlow.clear();
				mSaleFlowAdapter.notifyDataSetChanged();
				isWOrderShow = false;
				showTotalInfo();
				break;

			default:
				break;
		}
	}

	/**
	 * Starts the system UI service again through a root shell command, undoing closeBar.
	 */
	public static void showBar() {
		try {
			// 获取环境变量
			ArrayList<String> envlist = new ArrayList<String>();
			Map<String, String> env = System.getenv();
			for (String envName : env.keySet()) {
				envlist.add(envName + "=" + env.get(envName));
			}
			String[] envp = envlist.toArray(new String[0]);
			// 执行命令
			String cmd = "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService";
			Process proc = Runtime.getRuntime().exec(
					new String[]{"su", "-c", cmd}, envp);
			proc.waitFor();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 在屏幕上显示订单号
	public void showOrderNum(int sign) {
		String orderNum = DbSQLite.GetSysParm("OrderNum", "");
		if (orderNum.equals("")) {
			tvOrderNum.setVisibility(View.GONE);
		} else {
			tvOrderNum.setText(orderNum);
			tvOrderNum.setVisibility(View.VISIBLE);
		}
		switch (sign) {
			case 2:
				// 获取系统参数，判断拉取订单后是否需要提示
				String isInform = DbSQLite.GetSysParm("sign", "0");
				if (isInform.equals("0"))
					return;

				if (beepManager1 == null)
					beepManager1 = new BeepManager1(this);
				beepManager1.playBeepSoundAndVibrate();
				break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}

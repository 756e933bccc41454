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

public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived,
        SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = PosMainMoreFuncMenu.class.getSimpleName();

    private static long lastScaleGesture = System.currentTimeMillis();
    /**
     * PosMainActivity,菜单格子尺寸状态
     * 0:小，列数3
     * 1:大，列数2
     */
    public static int mGridViewItemSizeState = 0;
    public static int mGridViewItemShowColumns = 3;

    public static final int ADD_ITEM_ACTION_MSG = 11;
    public static final int ADD_ITEM_SUC_MSG = 12;
    public static final int HIDE_INPUT = 13;
    private static final int MsgCheckBillAndGetPrice = 10;

    private Context mContext;
    public static AidlDeviceService aidlDeviceService;
    public static NativeViceScreenDispay nativeViceScreenDispay;
    public Handler DScreenCallB;
    // 手动查找会员
    private PosMainMemberDialog posMainMemberDialog;
    private OnSwipeMenuItemClickListener menuItemClickListener;
    // 拖拽
    private OnItemMoveListener onItemMoveListener;
    private MenuAdapter mMenuAdapter;
    private WOrderAdapter adapter;
    private ScreenManager screenManager;
    private ServiceConnection mConn;
    private StringBuffer strCurrent;
    boolean hasBind;
    private String keyVaule;
    public PosPaymentDialog dlgPayment;

    private PosPaymentDialog dialog;
    private ChooseTimeDialog1 diolog;
    private ReturnByBillDialog Rdialog;
    private double PayAmt;

    private double testMoney;

    String inputFormat, inputFormat1, inputFormat2, inputFormat3, inputFormat4;

    private ApplicationExt mAppcts;
    public CloudUtil mUtil;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    String isPosin;
    private String cardNo;

    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private UsbManager manager;
    int delaytime;
    private PendingIntent mPermissionIntent;

    public DeviceFactory factory;
    Display display;

    public String wOrderNo;
    // 会员卡充值回调
    rechargeListenner listenner;
    // 百富支付回调
    public BaifuSuccessListenner baifuListenner;

    /**
     * Gprinter
     */
    private static final byte[] OPENCASHBOX = {27, 112, 0, (byte) 200, (byte) 200};
    private static CustomerDisplay port = null;
    /**
     * 客显
     */
    private JieBaoDisplay jieBaoDisplay;
    private Boolean isJbOpne;
    private GuestDispInfo mCustDisp;
    private String mLedPort;

    private static String onlineUrl = "http://www16.53kf.com/webCompany.php?arg=YOUR_53KF_COMPANY_ID&style=1&timestamp=1497922823532&zdkf_type=1&";
    private Boolean isWOrderShow;

    private List<WOrder> listWOrder;// 订单总list
    private List<WOrder> listShowWOrder;// 当前显示的订单list
    private static final int MessageGetWOrderSuccessed = 559;
    private static final int MessageCancelWOrderSuccessed = 560;
    private LinearLayout tvCancel;
    private TextView tvMPrice1, tvMPrice2, tvMPrice3, tvMPrice4, tvMPrice5, tv_worderBack;
    private View bolang;
    // BaiFu
    protected BCKServiceConnImpl BCKConn;
    // Camera and Scan class
    private boolean isHasSurface;
    private SurfaceView scanPreview;
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private ImageView scanLine;
    private Rect mCropRect;
    private CaptureActivityHandler handler;
    private CameraManager cameraManager;
    private BeepManager beepManager;
    private boolean isHotKeyGo;
    private boolean isLight;

    public LkLPrinter lklPrinter;
    public WoyouPrinter wPrinter;
    public BluetoothCommunication mBluetoothPrinter;
    private final Handler mBluetoothPrinterHander;
    public Payment wPayment;
    private HashMap<String, String> response;
    private JSONObject salesmanGetResponse;
    public double wAmt;
    public boolean isPrintSuccess;
    public JtListenner Jllistenner;
    public StListenner stlistenner;
    private String error, flowNo, jsonW;
    long cur_time_w, old_time_w;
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
    private Boolean isScanning;

    public interface BaifuSuccessListenner {

        void success(double amount, String tradeNo, String message);

        void fail(String message);
    }

    // 会员卡充值
    public interface rechargeListenner {
        void onreturn(String result);
    }

    public interface JtListenner {

        void sucess(Payment payment, double allmoney, String memberno, String printTime);

    }

    public interface StListenner {

        void sucess(String result);

    }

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
    private Runnable timeRunnable;

    private final static int MINUTE = 60000;// 60秒
    private Handler myMessageHandler;
    private Handler han;
    private Handler uiUpdateHandler;
    private final Handler mDataDownLoadHandler;
    private boolean mDownloading;
    // 更多菜单
    private PosMainMoreFuncMenu pWndMoreFunc;

    // 设置打印机信息
    private PosMainPrintMenu menu;
    /**
     * 当前订单
     */
    public String mCurrentBillNo = "";
    public final BillInfo mBillInfo;
    public final Salesman mSalesmanInfo;
    /**
     * 已销售的单品条目
     */
    public final ArrayList<SaleFlow> mListSaleFlow;
    public final ArrayList<SaleFlow> listNoCard;
    // 售的单品条目ListView & Adapter
    private ListView mSaleFlowListView;
    public PosMainSaleFlowListAdapter mSaleFlowAdapter;

    // 已销售的付款条目
    public final ArrayList<PayFlow> mListPayFlow;
    /**
     * 商品列表
     */
    final ArrayList<ItemDisplay> mListItemInfo;
    ArrayList<ItemDisplay> mSearchItem;
    private CreatedItem searchItem;
    // 商品分类列表
    private final ArrayList<Category> mListCategories;
    private long mCurrentCategoryId;

    // 任务栏信息
    private TextView tvSaleWay;
    private TextView tvBillNo;
    private FontFitTextView tvTotalAmt;
    private EditText etBarcode;
    private TextView tvChooseOperator;
    private TextView tvChooseMember;
    private LinearLayout layoutCategory;
    private TextView listNum;
    LinearLayout layoutRight;
    LinearLayout tvFetch;
    private EditText etNo;
    private EditText etNPrice;
    private EditText etAmount;
    private EditText etCurrent;
    private EditText etDiscount;
    private View.OnFocusChangeListener focusListenner;
    private TextWatcher myTextWatcher;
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
    private TextView tvPrice, tvName;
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
    private TextView tvprice1, tvprice2, tvprice3, tvprice4, tvprice5;
    private TextView tvwAll, tvWNoFinish, tvWCancel;
    private GridView gvWOrder;// 右侧订单栏列表
    private boolean isAutoSumItemQnty;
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
    private OnItemClickListener onItemClickListener;
    private List<String> listStr;
    private List<String> mStrings;
    private TextView tvOrderNum;

    private int orderType;
    private static final int MessageSaleManQuerySuccessed = 123;

    private WOrderMsgReceiver msgReceiver;
    private BroadcastReceiver my;
    public UploadNotNetDataThread uThread;

    public static final int KOOLPAY_REQUEST_CODE   = 150521;

    public class WOrderMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showOrderNum(2);
        }
    }

}

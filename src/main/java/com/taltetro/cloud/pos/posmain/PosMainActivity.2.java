package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.gprinter.io.GpEquipmentPort;
import com.velrorio.cloudpos.aidl.AidlDeviceService;
import com.taltetro.cloud.doublescreen.utils.ScreenManager;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.Category;
import com.taltetro.cloud.pos.db.CreatedItem;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.db.Salesman;
import com.taltetro.cloud.pos.db.WOrder;
import com.taltetro.cloud.pos.print.BluetoothCommunication;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.FontFitTextView;
import com.taltetro.cloud.pos.util.GuestDispInfo;
import com.taltetro.cloud.pos.util.InputUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.swiperecyclerview.adapter.MenuAdapter;
import com.yanzhenjie.swiperecyclerview.listener.OnItemClickListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;

public class PosMainActivity extends Activity implements
		GpEquipmentPort.OnDataReceived,
		SurfaceHolder.Callback,
		View.OnClickListener {

	//是否自动加等商品
	private boolean isAutoSumItemQnty = false;

	//bind device service
	public static  AidlDeviceService aidlDeviceService;

	// 上次缩放手势的时间，用于屏蔽紧随其后的点击
	private static long lastScaleGesture = System.currentTimeMillis();

	/**
	 * 上下文对象对象
	 */
	private Context mContext;
	
	// 应用程序变量
	private ApplicationExt mAppcts = null;
	public CloudUtil mUtil = null;
	
	// 弹出菜单窗体和打印窗体
	private PosMainMoreFuncMenu pWndMoreFunc = null;
	private PosMainPrintMenu menu = null;
	
	// 当前正在操作的单据信息、收银员信息、销售流水列表和付款流水单信息
	public final BillInfo mBillInfo = new BillInfo();
	public final Salesman mSalesmanInfo = new Salesman();

	private ListView mSaleFlowListView = null;
	public final ArrayList<SaleFlow> mListSaleFlow = new ArrayList<SaleFlow>();
	public final ArrayList<SaleFlow> listNoCard = new ArrayList<>();
	public PosMainSaleFlowListAdapter mSaleFlowAdapter = null;

	public final ArrayList<PayFlow> mListPayFlow = new ArrayList<PayFlow>();

	final ArrayList<ItemDisplay> mListItemInfo = new ArrayList<ItemDisplay>();
	
	// 商品搜索结果列表
	ArrayList<ItemDisplay> mSearchItem = new ArrayList<ItemDisplay>();
	
	// 控件
	private ImageView ivMoreFunc = null; //更多
	private TextView tvSaleWay = null;  //销售方式显示
	private TextView tvBillNo = null;    //单号
	private FontFitTextView tvTotalAmt = null; //合计
	private EditText etBarcode = null;
	private TextView tvChooseOperator = null; //选择销售人员
	private TextView tvChooseMember = null;	//选择会员
	
	// 商品分类
	private final ArrayList<Category> mListCategories = new ArrayList<Category>();
	
	// 蓝牙打印机对象
	public BluetoothCommunication mBluetoothPrinter = null;

	// 客显对象
	private GuestDispInfo mCustDisp = null;	
	private long mCurrentCategoryId = -1;
	
	// 当前搜索到的商品资料
	private CreatedItem searchItem;

	private JSONObject salesmanGetResponse = null;

	public BaifuSuccessListenner baifuListenner;
	rechargeListenner listenner;

	private String mLedPort =null;

	/**
	 * 挂单Dialog是否显示
	 */
	private Boolean isWOrderShow = false;
	/** 挂单数据 */
	private List<WOrder> listWOrder = new ArrayList<WOrder>();
	/** 显示以及分类的挂单数据 */
	private List<WOrder> listShowWOrder = new ArrayList<WOrder>();

	private TextView tvTimeInfo;


	private String keyVaule = "";

	// 双屏幕展示
	private ScreenManager screenManager = ScreenManager.getInstance();
	public Handler DScreenCallB = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int result = msg.what;
		}
	};
	 
	int delaytime = 50;

	// 商品菜单列表
	private List<String> listStr;
	private List<String> mStrings;
	private MenuAdapter mMenuAdapter;

	/**
	 * 菜单项拖动排序
	 */
	private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
		@Override
		public boolean onItemMove(int fromPosition, int toPosition) {
			Collections.swap(mStrings, fromPosition, toPosition);
			String item = listStr.get(fromPosition);
			listStr.remove(fromPosition);
			listStr.add(toPosition, item);
			mMenuAdapter.notifyItemMoved(fromPosition, toPosition);
			return true;
		}

		@Override
		public void onItemDismiss(int position) {
		}
	};

	/**
	 * 侧滑菜单点击事件
	 */
	private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
		@Override
		public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
			if(System.currentTimeMillis() - lastScaleGesture < 680 &&(System.currentTimeMillis() - lastScaleGesture >0)){
				return;
			}
			HideInputMethod();
			selectItemToSale(adapterPosition, mListItemInfo);
		}
	};

	boolean hasBind = false;

	// 设备服务连接
	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			aidlDeviceService = AidlDeviceService.Stub.asInterface(service);
			Log.e("TAG", "----------onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e("TAG", "----------------onServiceDisconnected");
			aidlDeviceService = null;
		}
	};

	// 当前获得焦点的输入框及其输入内容
	private EditText etCurrent;
	private StringBuffer strCurrent = new StringBuffer("");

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

	public String wOrderNo = "";

	private Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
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
				case 559:
					ProgressBarUtil.dismissBar(mContext);
					showWOrder();
					break;
				case 560:
					ProgressBarUtil.dismissBar(mContext);
					mListSaleFlow.clear();
					mSaleFlowAdapter.notifyDataSetChanged();
					getWOrder();
					showWOrder();
					break;
				case 10:
					mSaleFlowAdapter.notifyDataSetChanged();
					refreshTotalInfo();
					ProgressBarUtil.dismissBar();
					doSettlementPay(0);
					break;
				case 11: {
					if (searchItem == null) {
						searchItem = (CreatedItem) msg.obj;
					}
					if (InputUtil.isStandardCode(searchItem.ItemCode)) {
						String autoBarcode = DbSQLite.GetSysParm("IsAutoBarcode", "");
						isShowAutoAddGoods(autoBarcode.equalsIgnoreCase("y"), searchItem);
						break;
					}
					String defineItemNo = DbSQLite.GetSysParm("IsDefineItemNo", "");
					isShowAutoAddGoods(defineItemNo.equalsIgnoreCase("y"), searchItem);
					break;
				}
				case 12: {
					showItemsByCategoryId(mListCategories.get(0).Id);
					long itemId = (Long) msg.obj;
					selectItemToSaleById(itemId);
					break;
				}
				case 13:
					HideInputMethod();
					break;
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
	

	String inputFormat1;
	String inputFormat3;
	String inputFormat4;
	String inputFormat = "";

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
					if (!inputFormat3.contains(key1)) {
						keyVaule = key1;
					}
					if (isSoftShowing()) {
						inputFormat = inputFormat1;
					} else {
						inputFormat = inputFormat4;
					}
					if (!inputFormat.contains(key1)) {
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

	private double PayAmt;
	private String flowNo;
	private String error;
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

	private Boolean isJbOpne = false;

	// 扫码预览
	private SurfaceView scanPreview = null;
	private Rect mCropRect = null;
	private boolean isHasSurface = false;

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

	private Boolean isScanning = false;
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

	private int orderType = 0;

}

package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.SELNOVIA.p800sdk.P800Hal;
import com.gprinter.io.GpEquipmentPort;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.doublescreen.utils.ScreenManager;
import com.taltetro.cloud.doublescreen.vicescreen.NativeViceScreenDispay;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.customview.IndexBar;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.print.LkLPrinter;
import com.taltetro.cloud.pos.print.WoyouPrinter;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.FontFitTextView;
import com.taltetro.cloud.pos.util.GuestDispInfo;
import com.taltetro.cloud.pos.util.JiuleiscanReadThread;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import com.taltetro.cloud.pos.util.UploadNotNetDataThread;
import com.taltetro.cloud.pos.util.WifiThread;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.swiperecyclerview.adapter.MenuAdapter;
import com.yanzhenjie.swiperecyclerview.listener.OnItemClickListener;
import com.yanzhenjie.swiperecyclerview.view.ListViewDecoration;
import java.util.ArrayList;
import java.util.List;

public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived, SurfaceHolder.Callback,
        View.OnClickListener {
    public static NativeViceScreenDispay nativeViceScreenDispay;
    private static long lastScaleGesture = System.currentTimeMillis();
    public static int mGridViewItemSizeState = 0;

    public CloudUtil mUtil;
    private ApplicationExt mAppcts;
    private Context mContext;
    int delaytime;
    long old_time;
    long cur_time;
    long t2;

    public Handler DScreenCallB;
    private LinearLayout llWOrder;
    LinearLayout layoutRight;
    LinearLayout llitemDetail;
    boolean isItemVisible;
    private Boolean isWOrderShow;
    public String wOrderNo;
    String isPosin;
    private String keyVaule;

    /*************************** 左侧列表和菜单相关视图和变量 ***********************************/
    public final BillInfo mBillInfo;
    public final ArrayList<SaleFlow> mListSaleFlow;
    public final ArrayList<PayFlow> mListPayFlow;
    final ArrayList<ItemDisplay> mListItemInfo;
    private ListView mSaleFlowListView;
    public PosMainSaleFlowListAdapter mSaleFlowAdapter;
    private RelativeLayout layout_top;

    private SwipeMenuRecyclerView swipeMenuRecyclerView;
    private MenuAdapter mMenuAdapter;
    private List<String> mStrings;
    private OnSwipeMenuItemClickListener menuItemClickListener;
    private OnItemMoveListener onItemMoveListener;
    private OnItemClickListener onItemClickListener;
    private long mCurrentCategoryId;

    /****************************************************************************************/

    /************************************ 底部功能布局 *************************************/
    private LinearLayout tvCancel;
    private TextView tvSaleWay;
    private TextView tvBillNo;
    private TextView tvFetchNum;
    private LinearLayout tvReturn;
    private TextView tvChooseOperator;
    private TextView tvChooseMember;
    private TextView tvOrderNum;
    LinearLayout llForward;
    LinearLayout tvFetch;
    private ImageView ivScan, ivSearch;
    private FontFitTextView tvTotalAmt;
    private EditText etBarcode;
    private Button btnCancelReturn;
    private ImageView ivMoreFunc;
    private ImageView ivPrint;
    private LinearLayout BtnPay;
    private ImageView ivHome;
    private ImageView ivOpenCash;
    private LinearLayout llCash;
    String inputFormat;
    String inputFormat1, inputFormat2, inputFormat3, inputFormat4;

    public WoyouPrinter wPrinter;
    public LkLPrinter lklPrinter;

    private ImageLoader imageLoader;    //商品图片加载器
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    public UploadNotNetDataThread uThread;
    private PosPaymentDialog dialog;
    private WifiThread wifiThread;
    private JiuleiscanReadThread tdR;
    private RelativeLayout rls;
    private PendingIntent mPermissionIntent;
    private Handler myMessageHandler;
    private Handler uiUpdateHandler;
    private Runnable timeRunnable;
    private TextView tvTimeInfo;
    private GuestDispInfo mCustDisp;
    private BroadcastReceiver my;

    private View d;
    private View bolang;
    private View v2;
    private TextWatcher myTextWatcher;
    private ScreenManager screenManager;
    Display display;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
		setContentView(R.layout.activity_posmain);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
		WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏
		screenManager.init(this);
		Display[] displays =screenManager.getDisplays();
		Log.e("TAG","屏幕数量"+displays.length);
		for (int i =0; i < displays.length; i++) {
			Log.e("TAG","屏幕"+displays[i]);
			}
		display = screenManager.getPresentationDisplays();
		isPosin = getSharedPreferences("isPosin", 0).getString("isPosin", "0");
		if (isPosin.equals("23")|isPosin.equals("25")|isPosin.equals("26")|isPosin.equals("27")) {
			if (display != null) {
				nativeViceScreenDispay = new NativeViceScreenDispay(this, display, DScreenCallB);
				nativeViceScreenDispay.show();
				}
			}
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
		if (TextUtils.isEmpty(Tenantname)) {
			tvPosMainTitle.setText(BranchName);
			}
		else {
			tvPosMainTitle.setText(Tenantname + " [ " + BranchName + " ] ");
			}

		this.imageLoader = ImageLoader.getInstance();
		wPrinter = WoyouPrinter.getInstance();
		wPrinter.initPrinter(this);
		if (isPosin.equals("22")) {
			wPrinter.sendLCDCommand(1);
			wPrinter.sendLCDCommand(0x02);
			}
		lklPrinter=LkLPrinter.getInstance();
		lklPrinter.initPrinter(this);

		/*************************** 左侧销售流水列表数据初始化 ******************************************/
		mSaleFlowListView = (ListView) findViewById(R.id.listview_saleFlow);
		mSaleFlowAdapter = new PosMainSaleFlowListAdapter(this, mListSaleFlow);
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
			}

		/**************************** 底部功能按键布局 **************************************************/
		BtnPay = (LinearLayout) findViewById(R.id.layout_func);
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

		tvFetch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMain();
				onFetchBillFromSuspended();
				}
			});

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

		tvReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean bCheckGrant = ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ReturnItem.getValue());
				doItemReturn(bCheckGrant);
				}
			});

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
		inputFormat1 = getResources().getString(R.string.code_input);
		inputFormat2 = getResources().getString(R.string.code_input2);
		inputFormat3 = getResources().getString(R.string.code_input3);
		inputFormat4 = getResources().getString(R.string.code_input4);

		//设置监听
		etBarcode.addTextChangedListener(myTextWatcher);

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
					if (!inputFormat4.contains(keyVaule)) {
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

		initPosMain();

		RelativeLayout layoutPos = (RelativeLayout) this.findViewById(R.id.layoutPosMain);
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
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()), 0);

		mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("com.android.example.USB_PERMISSION"), 0);

		d = findViewById(R.id.d);
		bolang = findViewById(R.id.bolang);
		v2 = findViewById(R.id.v2);
		rls = (RelativeLayout) findViewById(R.id.rls);
		llCash = (LinearLayout) findViewById(R.id.llCash);
		initUsbDevice();
		initWOrder();
		}

}

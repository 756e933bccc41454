package com.taltetro.cloud.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tscwifidll.TscWifiActivity;
import com.kyleduo.switchbutton.SwitchButton;
import com.sytadex.dualscreen.DualScreen;
import com.taltetro.cloud.doublescreen.DoubleScreenSettingActivity;
import com.taltetro.cloud.doublescreen.LandiDScreenSettingAty;
import com.taltetro.cloud.doublescreen.NativeDoubleScreenSettingActivity;
import com.taltetro.cloud.mifare.MHReader;
import com.taltetro.cloud.pos.customview.PassCodeSecurity;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.posmain.PosEnumPayFlag;
import com.taltetro.cloud.pos.posmain.PosEnumPayWay;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;
import com.taltetro.cloud.pos.print.BluetoothCommunication;
import com.taltetro.cloud.pos.print.LandiAIDLPrinter;
import com.taltetro.cloud.pos.print.Printer;
import com.taltetro.cloud.pos.print.SerialPortFinder;
import com.taltetro.cloud.pos.print.SissTBox;
import com.taltetro.cloud.pos.print.USBPrinter;
import com.taltetro.cloud.pos.util.DaleSharedPreferenceUtil;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.weight.DaHuaWeight;
import com.taltetro.cloud.weight.WeightFinishBlock;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 基本设置界面(设置页面)
 */
public class MySettingActivity extends Activity {

	/**
	 * Static reference to the running screen, replaced on every onCreate; listeners, the scale
	 * callback and background threads use it as the context for dialogs and toasts.
	 */
	public static Context mContext;
	private TextView btnBack;
	private TextView tvTitle;
	private SwitchButton ssSame;
	private SwitchButton ss3;// 3列
	private TextView ism;
	private RadioGroup rg13;
	private SwitchButton sw4;
	private SwitchButton sw5;// 验签
	private SwitchButton swPrice;// 打印价格
	private SwitchButton swTimesCard;// 打印计次单
	private SwitchButton sw_dialog;
	private RadioGroup rg_bill_port;
	private Spinner spType;// 电子秤型号

	// 参数设置
	private Spinner spSmId;
	private Spinner spScale;// 精度
	private Spinner spTime;
	private Spinner spMoney;

	/**
	 * Model id strings match the isPosin preference, which the model spinner listener in
	 * initParamData writes as the selected position in text form; for example position 7 is saved
	 * as "7", the same value as isJiebao.
	 */
	public static final String isJiebao = "7"; // 捷宝机型ID

	public static final String isZSRT= "9"; // 中商融通机型ID
	public static final String HisenseHK316R="26";// 海信 HK-316R
	public static final String XinDaLu="27";// 新大陆
	public static final int summiD2=23;//商米D2
	public static final String summiT2="25";//商米T2
	public static final int summiT1=17;
	public static final String SunmiT1mini="22";//商米T1mini
	public static final String AECR_C7="24";//联迪C7
	public static final String AECR_C10="19";//联迪C10
	public static final String BAOYIN_M11 = "1"; //宝盈M11
	public static final String BAOYIN_M102 = "16"; //宝盈M102
	public static final String OS2X="28";//OS2X
	/**
	 * Receipt printer panels, added by initPrintView in the same order as the entries of the
	 * printer spinner, so showLayout can show the panel whose index equals the selected position.
	 */
	private List<LinearLayout> list;
	private Spinner spPrint;// 打印设置

	// 切换打印设置的界面
	private LinearLayout layout_print;
	private LinearLayout llNoPrint;
	private LinearLayout llInPrint;
	private LinearLayout llT1;
	private LinearLayout llUsb;
	private LinearLayout llSerial;
	private LinearLayout llBlue;
	private LinearLayout llIp;
	// 打印机
	BluePrintAdapter adapter;
	private Spinner spCopies;// 打印次数
	private Spinner spBillWidth;// 打印宽度
	private Spinner spNullLineNum;// 单据尾行数
	/**
	 * Filled by get(), together with isPosin, from the "isPosin" preference file.
	 */
	public SharedPreferences share1;
	private int typePosition = 0;

	private EditText etIp;

	// 标签打印机
	private Spinner labelPrinter;
	private EditText etIp_label ;
	private LinearLayout llUsb_label;
	private LinearLayout llIp_label;
	private LinearLayout llSerial_label;
	private Button btnUsbLink_label;
	private   Button btnUsbTest_label;
	private EditText etPort_label;
	/**
	 * Set by whichever USB link button was pressed last; connectUSBDevice and mHandler read it to
	 * decide whether a newly found device's ids go to pid and vid (label printer) or to productID
	 * and vendorID (receipt printer).
	 */
	private boolean isLabelPrint;
	//
	private EditText etRate;
	private EditText etPort;
	private Button btnBlueTest;
	private Button btn_test;
	private ListView lvBlue;
	/**
	 * Entries of the Bluetooth list from getMatchBluetooths; the last entry opens the system
	 * Bluetooth settings instead of naming a device.
	 */
	private String[] items;
	private TextView btnUsbLink;// 连接USB打印机
	String isPosin;
	/**
	 * 电子秤选择
	 */
	private Spinner spCom;
	private Spinner spWeight;
	private EditText et_money;
	private TextView tv_test;
	private Button jjcTest;
	private LinearLayout layout_customerdisplay;// 客显设置
	private LinearLayout layout_about;// 关于界面
	private LinearLayout layout_param;// 参数设置
	private LinearLayout layout_billformat;// 小票样式设置
	private LinearLayout layout_cardreader;// 读卡器设置
	private LinearLayout layout_printset;// 标签打印机设置
	private RelativeLayout rlUpdate;
	private TextView tvHelp;
	private ImageView ivNew;
	private TextView tvNewVersion;
	private TextView tvNowVersion;
	private TextView tvBalanceId;
	/**
	 * Choice lists for the weight and amount spinners; slot i holds the code from the balance
	 * barcode divided by 10 to the power i, filled by getWeight and getMoney, and only slot 0 is
	 * set before that.
	 */
	private String[] Sweight = new String[4];
	private String[] Smoney = new String[3];
	private RelativeLayout rlw;
	private TextView tvCode;
	private EditText etBalanceCode;// 称重条码
	private Spinner spPrinter_flag;//打印类型选择

	// 小票样式
	private SwitchButton ssCodeName;
	private SwitchButton ssPrintOr;
	private SwitchButton ssVipInfo;
	private SwitchButton ssAssisInfo;

	String[] jjctype;
	private Spinner spDisPort;// 客显端口
	private Spinner spDisType;// 客显型号
	/**
	 * True until the card type spinner reports its first selection, so the callback fired for the
	 * restored value is ignored and only user changes are written back.
	 */
	private boolean isAutoSelect = true;
	// 蓝牙打印机
	private TextView tvBlueTitle;
	private BluetoothCommunication blueComm = null;
	/**
	 * -1 until a device row is tapped; the Bluetooth test refuses to connect while it is negative.
	 */
	private int selectedBluetooth = -1; // 当前选择需要连接的蓝牙打印机
	//
	private Spinner spreadertype;// 读卡器类型
	private Spinner spreaderport;// 读卡器端口
	
	// 提示需要更新版本
	private Boolean isneedUpdate=false;
	private UsbDevice myUsbDevice;
	/**
	 * Snapshot of attached USB devices taken by checkUsb while the printer is unplugged;
	 * checkCompare treats any device missing from it as the printer that was just plugged in.
	 */
	private List<UsbDevice> dList;
	private String code;
	private String balanceId;
	private String weight;
	// 默认选择中间的位置
	private int rgbtnPositionId = R.id.rbOperation;
	/**
	 * 二代证
	 */
	private PassCodeSecurity codeSecurity;
	/**
	 * 读卡相关操作
	 */
	private Spinner spcardtype;// 卡类型
	/**
	 * Label printer USB ids, loaded from LabelProuctId and LabelVendorId in initPrintData; while
	 * either is not positive, the label link button starts device discovery instead of asking for
	 * permission.
	 */
	private int vid = 0;
	private int pid = 0;
	/**
	 * Receipt printer USB ids, loaded from ProductID and VendorID when UsePrinter is "6" and saved
	 * back by savePrint for the USB entry.
	 */
	private int vendorID = 0;
	private int productID = 0;
	private int currentType = 0;// 0:不打印 1:IP网络 2:蓝牙 3:串口 6:USB
	/**
	 * Serial port number for the receipt test and for savePrint; set from the port radio group,
	 * from the stored SerialPort parameter, or to 4 by the T1 test button.
	 */
	private int choosePort = 1;// 串口
	private String serialBuadrate;
	Boolean isConnect = false;
	private MHReader mhReader;
	/**
	 * Receives the scale reading from DaHuaWeight and posts the result dialog with runOnUiThread,
	 * so the dialog is shown on the UI thread whichever thread calls doWork.
	 */
	private WeightFinishBlock block = new WeightFinishBlock() {
		
		@Override
		public void doWork(final boolean result, final double weight, final String info) {
			runOnUiThread( new Runnable() {
				public void run() {
					if(result){
						ShowAlertMessage.ShowAlertDialog(mContext, "成功读取重量" + weight + "\n" + info, 1);
					}else{
						ShowAlertMessage.ShowAlertDialog(mContext, "读取失败，请更换端口", 1);
					}
				}
			});
		}
	};
	
	/**
	 * Handed to both the card reader and the scale test; only what 10 shows a dialog here, the
	 * read-success message.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				ShowAlertMessage.showAlertDialogUIMain("读卡成功!", MySettingActivity.this, 1);
			}
		}
	};
	
	/**
	 * Serial device paths from getCom, index-aligned with the COMn labels in spCom, so a spinner
	 * position selects the path that is opened by the scale test or saved as ElectronicScalePort.
	 */
	private List<String> conList = new ArrayList<String>();
	ArrayAdapter<String> mAdapter;
	ArrayAdapter<String> wAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;
		initView();
		initData();
	}

	/**
	 * Loads the model id into isPosin; callers must call this before reading isPosin, which stays
	 * null until the first call.
	 */
	void get(){
		share1 = mContext.getSharedPreferences("isPosin", MODE_PRIVATE);
		isPosin =share1.getString("isPosin", "0");
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		spPrinter_flag = findViewById(R.id.spPrinter_flag);
		String[] printer_flag = new String[]{"GP-3150TIN"};

		ArrayAdapter adapter = new ArrayAdapter<>(MySettingActivity.this, R.layout.adapter_spinner, printer_flag);
		spPrinter_flag.setAdapter(adapter);
		btn_test = (Button) findViewById(R.id.btn_test);
		btnBack = findViewById(R.id.tvBack);
		codeSecurity = (PassCodeSecurity) findViewById(R.id.passCodeSecurity);
		codeSecurity.setTag(getString(R.string.ActivitySettingPassCodeSecurity));
		layout_param = (LinearLayout) findViewById(R.id.layout_param);
		layout_param.setTag(getString(R.string.ActivitySettingBillFormat));
		layout_print = (LinearLayout) findViewById(R.id.layout_print);
		layout_print.setTag(getString(R.string.ActivitySettingPrinter));
		layout_billformat = (LinearLayout) findViewById(R.id.layout_billformat);
		layout_customerdisplay = (LinearLayout) findViewById(R.id.layout_customerdisplay);
		// 关于界面
		layout_about = (LinearLayout) findViewById(R.id.layout_about);
		layout_billformat.setTag(getString(R.string.ActivitySettingPassCodeSecurity));
		// 标签打印
		layout_printset= (LinearLayout) findViewById(R.id.layout_labelprint_set);
		layout_printset.setTag(getString(R.string.ActivityLabelPriterSet));
		layout_cardreader=(LinearLayout) findViewById(R.id.layout_cardreader);
		sw_dialog = (SwitchButton) findViewById(R.id.sw_dialog);
		//标签打印机的视图加载
		initLabelPrint();
		
		// 打印
		initPrintView();
		// 小票样式
		initBillFormatView();
		// 参数设置
		initParamView();
		// 初始化关于界面
		initAbout();

		// 初始化客显
		initDisplay();
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		RadioGroup rgOperatingMode = (RadioGroup) findViewById(R.id.rgOperatingMode);

		// 传入了 set 参数时直接显示打印机设置
		String get = getIntent().getStringExtra("set");
		if (get!=null) {
			rgOperatingMode.check(R.id.rbPrinter);
			RadioButton viewById = (RadioButton) rgOperatingMode.getChildAt(1);
			viewById.setChecked(true);//点击事件有效
			layout_print.setVisibility(View.VISIBLE);
			layout_billformat.setVisibility(View.GONE);
			codeSecurity.setVisibility(View.GONE);
			layout_about.setVisibility(View.GONE);
			layout_param.setVisibility(View.GONE);
		} 
		
		// This and the next listeners open another screen instead of a panel; checking
		// rgbtnPositionId again afterwards puts the tab group back on the last panel tab, so the
		// checked tab and the visible panel stay in step.
		findViewById(R.id.rbBarcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySettingActivity.this,BarcodeActivity.class);
				intent.putExtra("page","barcode");
				startActivity(intent);
				RadioButton radioButton = findViewById(rgbtnPositionId);
				radioButton.setChecked(true);
			}
		});

		findViewById(R.id.rblabelPrint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySettingActivity.this,LabelPrintSettingActivity.class);
				startActivity(intent);
				RadioButton radioButton = findViewById(rgbtnPositionId);
				radioButton.setChecked(true);
			}
		});
		findViewById(R.id.btn_test).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only reader type "1", the second entry of the reader type spinner, is handled by
				// this test; any other stored type shows an error dialog.
				if ("1".equals(DbSQLite.GetSysParm("spreadertype", "0"))) {
					mhReader = new MHReader(MySettingActivity.this, uiHandler);
					// Result 0 marks the reader as connected and beeps it, result 1 ends the test,
					// and any other result still goes on to the read call; a successful read is
					// reported through uiHandler with what 10.
					long result = mhReader.initUsbDevice();
					if (result == 0) {
						isConnect = true;
						mhReader.myReader.rf_beep(MHReader.fd, 20);
					} else if (result == 1) {
						return;
					}
					if (mhReader != null)
						mhReader.operate(1, "");
				} else {
					ShowAlertMessage.showAlertDialogUIMain("读卡器设置有误,请检查!", MySettingActivity.this, 3);
				}
			}
		});

		findViewById(R.id.rbDoubleScreen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chooses the dual-screen settings screen from the saved model id; ids not listed
				// open nothing but the tab is still restored.
				SharedPreferences sharedPreferences=getSharedPreferences("isPosin",MODE_PRIVATE);
				String s = sharedPreferences.getString("isPosin", "0");
				if(TextUtils.equals("17",s)|TextUtils.equals("19",s)){//设备为商米T1或联迪C10
					startActivity(new Intent(mContext,DoubleScreenSettingActivity.class));
				}else if(s.equals("23")|s.equals(summiT2)|s.equals(HisenseHK316R)|s.equals(XinDaLu)) {//商米D2\T2、海信 HK-316R、新大陆
						startActivity(new Intent(mContext,NativeDoubleScreenSettingActivity.class));
				}else if(s.equals(AECR_C7)) {//联迪C7
					startActivity(new Intent(mContext,LandiDScreenSettingAty.class));
				}
				RadioButton radioButton = findViewById(rgbtnPositionId);
				radioButton.setChecked(true);
			}
		});

		RadioGroup rgOper = (RadioGroup) findViewById(R.id.rgOperatingMode);
		rgOper.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {

				// 修改界面后，键盘不消失的 BUG
				HideInputMethod();

				RadioButton mParent = (RadioButton) arg0.findViewById(arg1);
				CharSequence cs = mParent.getText();
				tvTitle.setText(cs);
				// Launcher tabs are left out so rgbtnPositionId only ever holds a panel tab, which
				// is the tab the launcher listeners check again after starting their screen.
				if (arg1 != R.id.rbDoubleScreen &&  arg1 != R.id.rblabelPrint&&arg1 != R.id.rbBarcode) {
					rgbtnPositionId = arg1;
				}
				// Each case shows exactly one panel and hides the others, so a new panel must be
				// added to every case or it stays visible under the next tab.
				switch (arg1) {
				case R.id.rbOperation://经营设置标签
					 layout_param.setVisibility(View.VISIBLE);
					 layout_print.setVisibility(View.GONE);
					 layout_billformat.setVisibility(View.GONE);
					 codeSecurity.setVisibility(View.GONE);
					 layout_about.setVisibility(View.GONE);
					 layout_customerdisplay.setVisibility(View.GONE);
					 layout_cardreader.setVisibility(View.GONE);
					 layout_printset.setVisibility(View.GONE);
					break;
				case R.id.rbBillFormat://小票样式标签
				 layout_param.setVisibility(View.GONE);
				 layout_print.setVisibility(View.GONE);
				 layout_billformat.setVisibility(View.VISIBLE);
				 codeSecurity.setVisibility(View.GONE);
				 layout_about.setVisibility(View.GONE);
				 layout_customerdisplay.setVisibility(View.GONE);
				 layout_cardreader.setVisibility(View.GONE);
				 layout_printset.setVisibility(View.GONE);
					break;
				case R.id.rbPrinter://打印机设置标签
				 layout_param.setVisibility(View.GONE);
				 layout_print.setVisibility(View.VISIBLE);
				 layout_billformat.setVisibility(View.GONE);
				 codeSecurity.setVisibility(View.GONE);
				 layout_about.setVisibility(View.GONE);
				 layout_customerdisplay.setVisibility(View.GONE);
				 layout_cardreader.setVisibility(View.GONE);
				 layout_printset.setVisibility(View.GONE);
					break;
				case R.id.rbCustomerDisplay:
					layout_param.setVisibility(View.GONE);
					layout_print.setVisibility(View.GONE);
					layout_billformat.setVisibility(View.GONE);
					codeSecurity.setVisibility(View.GONE);
					layout_about.setVisibility(View.GONE);
					layout_customerdisplay.setVisibility(View.VISIBLE);
					layout_cardreader.setVisibility(View.GONE);
					layout_printset.setVisibility(View.GONE);
					break;
				case R.id.rbPassCodeSecurity://二代证标签
				 layout_param.setVisibility(View.GONE);
				 layout_print.setVisibility(View.GONE);
				 layout_billformat.setVisibility(View.GONE);
				 codeSecurity.setVisibility(View.VISIBLE);
				 layout_about.setVisibility(View.GONE);
				 layout_customerdisplay.setVisibility(View.GONE);
				 layout_cardreader.setVisibility(View.GONE);
				 layout_printset.setVisibility(View.GONE);
					break;
				case R.id.rbAbout://关于标签
				 layout_param.setVisibility(View.GONE);
				 layout_print.setVisibility(View.GONE);
				 layout_billformat.setVisibility(View.GONE);
				 codeSecurity.setVisibility(View.GONE);
				 layout_about.setVisibility(View.VISIBLE);
				 layout_customerdisplay.setVisibility(View.GONE);
				 layout_cardreader.setVisibility(View.GONE);
				 layout_printset.setVisibility(View.GONE);
					break;
				case R.id.rbCardReader://读卡器设置 标签
				 layout_param.setVisibility(View.GONE);
				 layout_print.setVisibility(View.GONE);
				 layout_cardreader.setVisibility(View.VISIBLE);
				 layout_billformat.setVisibility(View.GONE);
				 codeSecurity.setVisibility(View.GONE);
				 layout_about.setVisibility(View.GONE);
				 layout_printset.setVisibility(View.GONE);
				 layout_customerdisplay.setVisibility(View.GONE);
				 layout_printset.setVisibility(View.GONE);
					break;
				case R.id.rblabelPrintSet://标签打印机设置
					 layout_param.setVisibility(View.GONE);
					 layout_print.setVisibility(View.GONE);
					 layout_billformat.setVisibility(View.GONE);
					 codeSecurity.setVisibility(View.GONE);
					 layout_about.setVisibility(View.GONE);
					 layout_customerdisplay.setVisibility(View.GONE);
					 layout_cardreader.setVisibility(View.GONE);
					 layout_printset.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

			}

		});

		// Leaving through the title bar back button saves all three groups of settings before
		// closing, the same saves that onBackPressed performs.
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveParam();
				saveBillFormat();
				savePrint();
				finish();
			}
		});

	}

	/**
	 * 标签打印机设置
	 */
	private void initLabelPrint() {
		llUsb_label = (LinearLayout) findViewById(R.id.llUsb_label);
		llIp_label = (LinearLayout) findViewById(R.id.llIp_label);
		llSerial_label = (LinearLayout) findViewById(R.id.llSerial_label);
		etIp_label=(EditText)findViewById(R.id.etIp_label);
		etPort_label=(EditText)findViewById(R.id.etPort_label);
		// Restores the label printer address and port; the port defaults to 9100 when nothing has
		// been saved.
		etIp_label.setText(DbSQLite.GetSysParm("LabelPrintIP",""));
		etPort_label.setText(DbSQLite.GetSysParm("LabelPrintPort","9100"));
		btnUsbLink_label = (Button) findViewById(R.id.btnUsbLink_label);
		btnUsbTest_label = (Button) findViewById(R.id.btnUsbTest_label);
		String[] printer_label = {"USB","IP网络"};
		labelPrinter = (Spinner) findViewById(R.id.splabelPrint);
		ArrayAdapter adapter = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner, printer_label);
		adapter.setDropDownViewResource(R.layout.adapter_spinner);
		labelPrinter.setAdapter(adapter);
		labelPrinter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				HideInputMethod();
				try {
					DbSQLite.SetSysParm("printerPos", "" + i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String printerPos = DbSQLite.GetSysParm("printerPos", "0");
				if ("0".equals(printerPos)) {
					llUsb_label.setVisibility(View.VISIBLE);
					llIp_label.setVisibility(View.GONE);
					llSerial_label.setVisibility(View.GONE);
				} else if ("1".equals(printerPos)) {
					llIp_label.setVisibility(View.VISIBLE);
					llUsb_label.setVisibility(View.GONE);
					llSerial_label.setVisibility(View.GONE);
					String labelIp = DbSQLite.GetSysParm("LabelPrintIP","");
					String labelPort = DbSQLite.GetSysParm("LabelPrintPort","9100");
					etIp_label.setText(labelIp);
					etPort_label.setText(labelPort);
				} else if ("2".equals(printerPos)) {
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		btnUsbLink_label.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isLabelPrint = true;
				// Uses the stored label ids: when both are positive, USB permission is requested
				// directly, otherwise doConnect starts the unplug-and-plug discovery, whose result
				// lands in pid and vid because isLabelPrint is now true.
				doConnect(pid,vid);
			}
		});
		btnUsbTest_label.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Permission is only checked for positive ids; ids of 0, the defaults, go straight
				// to the no-permission dialog.
				if (isHaveUSBPermission(pid, vid)) {
					try {
						// 选择打印机
						USBPrinter usbPrinter = new USBPrinter(mContext,pid, vid);
						ArrayList<String> sLeft_label = new ArrayList<>();
						String title="万通中心店 午餐";
						String barcode="123456789";
						String sPrice = "零售价:30.5元";
						String sGoodsSpec="规格:1*6";
						String sGoodsUnit="单位:包";
						String sValidityDate="保质期:3天";
						sLeft_label.add(sPrice);
						sLeft_label.add(sGoodsSpec);
						sLeft_label.add(sGoodsUnit);
						sLeft_label.add(sValidityDate);
						// The label ids and labelPrintType are written only after the print call
						// returns without an exception, so a failed test leaves the previous label
						// settings as they were.
						usbPrinter.usbPrintLabel(usbPrinter,40,30,8,sLeft_label,title,barcode, 1);
						DbSQLite.SetSysParm("LabelProuctId", pid+"");
						DbSQLite.SetSysParm("LabelVendorId", vid+"");
						DbSQLite.SetSysParm("labelPrintType","USB");
						ShowAlertMessage.showAlertDialogUIMain(MySettingActivity.this
								.getString(R.string.Success),
								(Activity) mContext, 1);
					} catch (Exception e) {
						messageBox(mContext, "Exception: " + e.toString() + " - " + e.getMessage(), "printString Error");
					}

				} else {
					ShowAlertMessage.showAlertDialogUIMain(getString(R.string.do_not_have_usb_device_permission),
							MySettingActivity.this, 1);
				}
			}
		});

		findViewById(R.id.btnIpTest_label).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty address or port marks that field with an error and skips the test.
				if (etIp_label.length() == 0) {
					etIp_label.setError(getString(R.string.ThisFieldInvilid));
					return;
				}
				if (etPort_label.length() == 0) {
					etPort_label.setError(getString(R.string.ThisFieldInvilid));
					return;
				}
				if (labelIPtTest()) {
					ShowAlertMessage.showAlertDialogUIMain(MySettingActivity.this.getString(R.string.Success),
							(Activity) mContext, 1);
				} else {
					ShowAlertMessage.showAlertDialogUIMain(MySettingActivity.this.getString(R.string.Failure) + "\n",
							(Activity) mContext, 1);
				}
			}

		});
	}
	/**
	 * Saves the address and port before printing, so they persist even if the print fails, while
	 * labelPrintType becomes "IP" only after every command has been sent; a non-numeric port makes
	 * parseInt throw, which the catch turns into false.
	 */
	private boolean labelIPtTest() {
		String ip =etIp_label.getText().toString().trim();
		String port = etPort_label.getText().toString().trim();
		try {
			DbSQLite.SetSysParm("LabelPrintIP",ip);
			DbSQLite.SetSysParm("LabelPrintPort",port);
			TscWifiActivity activity = new TscWifiActivity();
			activity.openport(ip,Integer.parseInt(port));
			// Uses the same 40 and 30 size arguments as the USB label test, so both paths print
			// the same sample layout.
			activity.setup(40,30,4,4,0,0,0);
			activity.clearbuffer();
			activity.sendcommand("SET TEAR ON\n");
			String title = "万通中心店 午餐";
			// Each text command is encoded as GB2312 bytes so the Chinese text reaches the printer
			// in that charset; an unsupported charset is reported as a failure by the first catch.
			activity.sendcommand(("TEXT 260,240,\"TSS24.BF2\",180,1,1,\""+title+"\"\n").getBytes("gb2312"));
			String sPrice="零售价:30.5元";
			activity.sendcommand(("TEXT 300,180,\"TSS24.BF2\",180,1,1,\""+sPrice+"\"\n").getBytes("gb2312"));
			String size = "规格:1*6";
			activity.sendcommand(("TEXT 130,180,\"TSS24.BF2\",180,1,1,\""+size+"\"\n").getBytes("gb2312"));
			String unit = "单位:包";
			activity.sendcommand(("TEXT 130,140,\"TSS24.BF2\",180,1,1,\""+unit+"\"\n").getBytes("gb2312"));
			String date = "保质期:3天";
			activity.sendcommand(("TEXT 300,140,\"TSS24.BF2\",180,1,1,\""+date+"\"\n").getBytes("gb2312"));
			String barcode = "123456789";
			activity.barcode(300,100,"128",30,1,180,2,3,barcode);
			activity.printlabel(1,1);
			activity.clearbuffer();
			activity.closeport();
			DbSQLite.SetSysParm("labelPrintType","IP");
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 初始化客显
	 */
	private void initDisplay() {

		spDisPort = (Spinner) findViewById(R.id.sp_port);
		spDisType = (Spinner) findViewById(R.id.sp_type);
		et_money = (EditText) findViewById(R.id.et_money);
		tv_test = (TextView) findViewById(R.id.tv_test);
		// Customer display choices; this class fills the two spinners but does not save their
		// selections.
		String[] types = { "易捷通", "银盒宝成" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner,
				types);
		adapter.setDropDownViewResource(R.layout.adapter_spinner);
		spDisType.setAdapter(adapter);

		String[] types1 = { "USB" };
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner,
				types1);
		adapter1.setDropDownViewResource(R.layout.adapter_spinner);
		spDisPort.setAdapter(adapter1);

		tv_test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty test value only shows a toast.
				if (TextUtils.isEmpty(et_money.getText())) {
					Toast.makeText(mContext, "请输入测试值...", Toast.LENGTH_SHORT).show();
				} else {
					String money = et_money.getText().toString().trim();
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		// The parent handler finishes the activity first, but finish does not end this method, so
		// the three saves below still run.
		super.onBackPressed();
		saveParam();
		saveBillFormat();
		savePrint();
	}

	private void initAbout() {
		//备案信息点击事件跳转
			TextView tvBeiAn= findViewById(R.id.tvBeiAn);
			tvBeiAn.setOnClickListener(v->{
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse("https://beian.miit.gov.cn/");
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});

		tvHelp = (TextView) findViewById(R.id.tvHelp);
		rlUpdate = (RelativeLayout) findViewById(R.id.rlUpdate);
		tvNewVersion = (TextView) findViewById(R.id.tvNewVersion);
		tvNowVersion = (TextView) findViewById(R.id.tvNowVersion);
		tvNewVersion.setText(ApplicationExt.newVresion);
		tvNowVersion.setText("版本号" + ApplicationExt.nowVersion);
		ivNew = (ImageView) findViewById(R.id.ivNew);
		// The update marker appears only when a newer version string is known and differs from the
		// current one after trimming and ignoring case; for example current "2.1.0" and new
		// "2.1.1" set isneedUpdate.
		if(!ApplicationExt.newVresion.equals("")&&!ApplicationExt.nowVersion.trim().equalsIgnoreCase(ApplicationExt.newVresion.trim())){
			isneedUpdate=true;
			ivNew.setVisibility(View.VISIBLE);			
		}
		// 使用帮助
		tvHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://www.pos-help.example/help");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// 软件更新
		rlUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 是否下载新版本apk
				if(isneedUpdate){
					AlertDialog.Builder builderAlertDialog = new AlertDialog.Builder(mContext);
					builderAlertDialog
							.setTitle(mContext.getString(R.string.TITLE))
							.setMessage(mContext.getString(R.string.navigation_version)
									+ "\n"
									+ ApplicationExt.message)
							.setNegativeButton(
									mContext.getString(R.string.navigation_donwnimmediately),
									new DialogInterface.OnClickListener() {
										// Download now dismisses any progress bar that is still
										// shown and starts downloadNewLoadApk with the URL and
										// expected size kept in ApplicationExt.
										public void onClick(DialogInterface dialog, int which) {
											ProgressBarUtil.dismissBar();
											downNewLoadApk(ApplicationExt.url,ApplicationExt.size);
										}
									})
							.setPositiveButton(
									mContext.getString(R.string.navigation_donwnlater),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
					AlertDialog alertDialog = builderAlertDialog.create();
					alertDialog.getWindow().setGravity(Gravity.CENTER);
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();
				}else{
					ShowAlertMessage.ShowAlertDialog(mContext, "已经是最新版本", 1);
				}

			}
		});
	}

	/**
	 * Any view in the window can supply the window token, so codeSecurity's is used to hide the
	 * keyboard and its focus is cleared; exceptions are only printed.
	 */
	private void HideInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(codeSecurity.getWindowToken(), 0);
			codeSecurity.clearFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 参数设置界面
	 */
	private void initParamView() {


		// Entry order is the model id: position n is saved as "n" in isPosin by the listener in
		// initParamData and read back by getM, so inserting or reordering entries changes the
		// meaning of stored ids and of the id constants above.
		String[] jiebao = {"天店T1","宝盈M11","浩顺","商通","酷银","佳博","好德芯","捷宝(T508A(Q)","Android平板","中商融通","百富","睿途士","天店A1","升腾","捷宝(T508A)","MSM8916","宝盈M102/M102L/PES1250","商米T1","银享INX-A116","联迪C10","易捷通","百富E500","商米T1mini","商米D2","联迪C7","商米T2","海信HK316R","新大陆CPOS X5","旺龙15A"};
		String[] mtime = { "1秒", "2秒", "3秒", "4秒", "5秒" };
		// Scale types; the selected position is saved as ElectronicScaleBrandModel.
		jjctype = new String[] { "大华ACS-15Ab", "宝盈PES1250" };
		// Precision choices whose text equals their position; the position is saved as
		// ElectronicScalePrec and passed as text to the scale test.
		String[] mprec = { "0", "1", "2" };

		spScale = (Spinner) findViewById(R.id.spScale);
		spType = (Spinner) findViewById(R.id.spType);
		spCom = (Spinner) findViewById(R.id.spCom);
		spWeight = (Spinner) findViewById(R.id.spWeight);
		spMoney = (Spinner) findViewById(R.id.spMoney);
		spSmId = (Spinner) findViewById(R.id.spSmId);
		spTime = (Spinner) findViewById(R.id.spTime);
		etBalanceCode = (EditText) findViewById(R.id.etBalanceCode);
		tvBalanceId = (TextView) findViewById(R.id.tvId);
		tvCode = (TextView) findViewById(R.id.tvCode);
		Sweight[0] = "";
		Smoney[0] = "";
		ssSame = (SwitchButton) findViewById(R.id.swSame);
	
		rlw = (RelativeLayout) findViewById(R.id.rlw);
		ss3 = (SwitchButton) findViewById(R.id.sw3);
		sw4 = (SwitchButton) findViewById(R.id.sw4);
		sw5 = (SwitchButton) findViewById(R.id.sw5);


		// 电子秤型号
		ArrayAdapter<String> ad = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner, jjctype);
		ad.setDropDownViewResource(R.layout.adapter_spinner);
		spType.setAdapter(ad);

		ArrayAdapter<String> a1 = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner, mprec);
		a1.setDropDownViewResource(R.layout.adapter_spinner);
		spScale.setAdapter(a1);

		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner,
				jiebao);
		adapter3.setDropDownViewResource(R.layout.adapter_spinner);
		spSmId.setAdapter(adapter3);

		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner,
				mtime);
		adapter4.setDropDownViewResource(R.layout.adapter_spinner);
		spTime.setAdapter(adapter4);
		mAdapter=	new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner,
						Smoney);
		mAdapter.setDropDownViewResource(R.layout.adapter_spinner);
		spMoney.setAdapter(mAdapter);

		wAdapter = 	new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner,
				Sweight);
		wAdapter.setDropDownViewResource(R.layout.adapter_spinner);
		spWeight.setAdapter(wAdapter);
		// 打印菜单设置
		String[] printSpinner = { "不打印", "天店T1", "USB", "IP网络", "串口", "蓝牙", "内置打印机" };
		spPrint = (Spinner) findViewById(R.id.spPrint);

		ArrayAdapter<String> adapterPrint = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner,
				printSpinner);
		adapterPrint.setDropDownViewResource(R.layout.adapter_spinner);
		spPrint.setAdapter(adapterPrint);

		ism = (TextView) findViewById(R.id.ism);
		rg13 = (RadioGroup) findViewById(R.id.rg13);
		// Writes the 13m parameter as soon as the choice changes, "Y" for rbm and "N" for rbw, and
		// switches the label text to match.
		rg13.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				try {
					if (arg1 == R.id.rbm) {
						DbSQLite.SetSysParm("13m", "Y");
						ism.setText(mContext.getString(R.string.smoney));
					} else if (arg1 == R.id.rbw) {
						DbSQLite.SetSysParm("13m", "N");
						ism.setText(mContext.getString(R.string.sweight));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		// Must run after spType and spScale have their adapters, because getCom restores their
		// saved selections.
		getCom();

		jjcTest = (Button) findViewById(R.id.jjcTest);
		if ("PES1250".equals(android.os.Build.MODEL)) {// 宝盈PES1250电子秤不支持
			jjcTest.setVisibility(View.INVISIBLE);
		} else {
			jjcTest.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 连接电子秤测试
					if (conList.size() == 0) {
						return;
					}
					String port = conList.get(spCom.getSelectedItemPosition());
					// The precision is passed as the spinner index in text form, for example "2"
					// for the third entry.
					String precision = "" + spScale.getSelectedItemPosition();
					new DaHuaWeight().readWeight(uiHandler, block, port, precision,false);
				}
			});
		}
	}

	/**
	 * Lists serial devices and labels them COM1 to COMn; with three devices the labels are COM1,
	 * COM2 and COM3 and conList holds their paths at indexes 0, 1 and 2. When no device list is
	 * returned, it stops before restoring the scale selections.
	 */
	private void getCom() {
		SerialPortFinder serialPortFinder = new SerialPortFinder();
		String[] allDevices = serialPortFinder.getAllDevices();
		if (allDevices == null) {
			return;
		}
		String[] device = new String[allDevices.length];

		for (int i = 0; i < allDevices.length; i++) {
			conList.add(allDevices[i]);
			device[i] = "COM" + (i + 1);
		}

		ArrayAdapter<String> spadapter = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner,
				device);
		spadapter.setDropDownViewResource(R.layout.adapter_spinner);
		spCom.setAdapter(spadapter);
		String jjcType = DbSQLite.GetSysParm("ElectronicScaleBrandModel", "0");
		spType.setSelection(Integer.parseInt(jjcType));
		// 电子秤精度
		String prec = DbSQLite.GetSysParm("ElectronicScalePrec", "2");
		spScale.setSelection(Integer.parseInt(prec));

		// Without a saved jjc value the current position of spCom is used as the default, which is
		// 0 right after its adapter is set.
		String jjc = DbSQLite.GetSysParm("jjc", "" + spCom.getSelectedItemPosition());
		spCom.setSelection(Integer.parseInt(jjc));
	}

	/**
	 * 小票样式界面
	 */
	private void initBillFormatView() {
		// Besides the receipt format spinners, this also fills the card reader panel's card type,
		// reader type and port spinners.
		String[] bill1 = { "M1", "磁条卡" };
		String[] bill2 = { "无", "GH-230Z-V1.0" };
		String[] portType = { "USB", "蓝牙", "COM" };
		String[] printColumn = { "58mm", "80mm" };
		String[] printCopiesList = { "1", "2", "3", "4", "5", "6" };
		String[] printCodeList = { "1", "2", "3", "4" };

		// 打印样式
		ssCodeName = (SwitchButton) findViewById(R.id.swCodeName);
		ssPrintOr = (SwitchButton) findViewById(R.id.swPrintOr);
		ssVipInfo = (SwitchButton) findViewById(R.id.swVipInfo);
		ssAssisInfo = (SwitchButton) findViewById(R.id.swAssisInfo);
		swPrice = (SwitchButton) findViewById(R.id.swPrice);
		swTimesCard = (SwitchButton) findViewById(R.id.swTimesCard);
		// 打印宽度
		spBillWidth = (Spinner) findViewById(R.id.spBillWidth);
		// 单据尾行数
		spNullLineNum = (Spinner) findViewById(R.id.spNullLineNum);
		// 打印份数
		spCopies = (Spinner) findViewById(R.id.spCopies);

		// 打印宽度
		ArrayAdapter<String> apBillWidth = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner,
				printColumn);
		apBillWidth.setDropDownViewResource(R.layout.adapter_spinner);
		spBillWidth.setAdapter(apBillWidth);

		// 读卡器类型
		spcardtype = (Spinner) findViewById(R.id.spcardtype);
		spreadertype = (Spinner) findViewById(R.id.spreadertype);
		spreaderport = (Spinner) findViewById(R.id.spreaderport);

		ArrayAdapter<String> apcardtype = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner,
				bill1);
		ArrayAdapter<String> apreadertype = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner,
				bill2);
		ArrayAdapter<String> apreaderport = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner,
				portType);

		// 打印宽度
		apBillWidth.setDropDownViewResource(R.layout.adapter_spinner);
		apcardtype.setDropDownViewResource(R.layout.adapter_spinner);
		apreadertype.setDropDownViewResource(R.layout.adapter_spinner);
		apreaderport.setDropDownViewResource(R.layout.adapter_spinner);
		spcardtype.setAdapter(apcardtype);
		spreadertype.setAdapter(apreadertype);
		spreaderport.setAdapter(apreaderport);

		// 单据尾行数
		ArrayAdapter<String> apProducePrice = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner,
				printCopiesList);
		apProducePrice.setDropDownViewResource(R.layout.adapter_spinner);
		spNullLineNum.setAdapter(apProducePrice);

		ArrayAdapter<String> apCopies = new ArrayAdapter<String>(MySettingActivity.this, R.layout.adapter_spinner,
				printCodeList);
		apCopies.setDropDownViewResource(R.layout.adapter_spinner);
		spCopies.setAdapter(apCopies);

		DaleSharedPreferenceUtil dshared = new DaleSharedPreferenceUtil(mContext);

		// The card type is kept under the key "cardtpye" in DaleSharedPreferenceUtil's
		// preferences; a stored value that matches neither entry leaves the spinner on its first
		// entry.
		if ("M1".equals(dshared.getShare().getString("cardtpye", "M1"))) {
			spcardtype.setSelection(0);
		} else if ("磁条卡".equals(dshared.getShare().getString("cardtpye", "M1"))) {
			spcardtype.setSelection(1);
		}
		spcardtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The first callback comes from the spinner reporting the restored selection when
				// it is first laid out, so it is skipped rather than written back.
				if (isAutoSelect) {
					isAutoSelect = false;
					return;
				}

				android.util.Log.e("spcardtype", "spcardtype:" + spcardtype.getSelectedItem().toString());
				SharedPreferences.Editor editor = dshared.getShare().edit();
				editor.putString("cardtpye", spcardtype.getSelectedItem().toString());
				editor.commit();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		// Restores the saved reader type before attaching the listener, which then saves each
		// change immediately as the position number.
		spreadertype.setSelection(Integer.parseInt(DbSQLite.GetSysParm("spreadertype", "0")));

		// 读卡器类型
		spreadertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					DbSQLite.SetSysParm("spreadertype", arg2 + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

	}

	/**
	 * 蓝牙打印机设置视图初始化
	 */
	private void initBlueView() {
		// Runs from onResume, so the list is refreshed after the user returns from the system
		// Bluetooth settings; each call replaces blueComm with a new BluetoothCommunication bound
		// to mHandler.
		tvBlueTitle = (TextView) findViewById(R.id.tvBlueTitle);
		lvBlue = (ListView) findViewById(R.id.lvBlue);

		blueComm = new BluetoothCommunication(this, mHandler);

		items = blueComm.getMatchBluetooths();

		if (items.length == 1) { // 说明未设置该设备
			tvBlueTitle.setText(mContext.getString(R.string.noblueprint));
		}
		adapter = new BluePrintAdapter(mContext, items);
		lvBlue.setAdapter(adapter);

		setListViewHeight(lvBlue);

		lvBlue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// The last row opens the system Bluetooth settings; any other row becomes the
				// selected device and the adapter is redrawn to move the check mark.
				if (arg2 == items.length - 1) { // 若是最后一个
					// 打开系统蓝牙设置页面
					Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
					startActivity(intent);
				} else {
					selectedBluetooth = arg2;
					adapter.currentPos = arg2;
					adapter.notifyDataSetChanged(); // 更新单选框
				}
			}
		});

		btnBlueTest = (Button) findViewById(R.id.btnBlueTest);
		btnBlueTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (selectedBluetooth < 0) {
					ShowAlertMessage.ShowAlertDialog(mContext, "请先选择设备", 1);
					return;
				}

				// The connection outcome arrives on mHandler, which was given to
				// BluetoothCommunication; there arg1 3 stores the device address and runs
				// PrintTest.
				blueComm.setmDevice(selectedBluetooth);
				blueComm.startConnect();

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Sizes the ListView to show every row at once without scrolling on its own, by measuring each
	 * row view from the adapter and adding the dividers between rows.
	 */
	private void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers appear only between rows, hence count minus one; for example 4 rows of 60 px
		// with 2 px dividers give 240 + 6 = 246 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 打印机设置管理视图初始化
	 */
	private void initPrintView() {
		// The add order below must match the printer spinner entries, because showLayout uses the
		// spinner position as the index into this list.
		list = new ArrayList<LinearLayout>();
		llNoPrint = (LinearLayout) findViewById(R.id.llNoPrint);
		llInPrint=(LinearLayout) findViewById(R.id.llInPrint);
		llT1 = (LinearLayout) findViewById(R.id.llT1);
		llUsb = (LinearLayout) findViewById(R.id.llUsb);
		llIp = (LinearLayout) findViewById(R.id.llIp);
		llSerial = (LinearLayout) findViewById(R.id.llSerial);
		llBlue = (LinearLayout) findViewById(R.id.llBlue);
		btnUsbLink = (TextView) findViewById(R.id.btnUsbLink);

		list.add(llNoPrint);
		list.add(llT1);
		list.add(llUsb);
		list.add(llIp);
		list.add(llSerial);
		list.add(llBlue);
		list.add(llInPrint);
		spPrint = (Spinner) findViewById(R.id.spPrint);
		spPrint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 修改界面后，键盘不消失的 BUG
				HideInputMethod();
				typePosition = arg2;
				showLayout(arg2);
				// Besides switching the panel, some positions act at once: 3 reloads the stored IP
				// address and port, 4 reloads the serial settings, and 5 and 1 write their print
				// command, charset and cut settings into system parameters without waiting for
				// savePrint.
				if (arg2 == 3) { // IP网络打印机

					String ip = DbSQLite.GetSysParm("PrinterIp", "");
					String port = DbSQLite.GetSysParm("PrinterPort", "9100");

					etIp.setText(ip);
					etPort.setText(port);
				} else if (arg2 == 4) { // 串口
					initSerialPort();
				} else if (arg2 == 5) { // 蓝牙
					try {
						DbSQLite.SetSysParm("PrintHeadCom", ",d,");
						DbSQLite.SetSysParm("CharSet", "GB18030");
						DbSQLite.SetSysParm("PrintInitCom", "27,64,27,116,255,27,33,0");
						DbSQLite.SetSysParm("PrintCutCom", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (arg2 == 1) { // 天店T1
							try {
									DbSQLite.SetSysParm("PrintHeadCom", "29,33,1,d,29,33,0");
									DbSQLite.SetSysParm("CharSet", "GB2312");
									DbSQLite.SetSysParm("PrintInitCom", "27,64");
									DbSQLite.SetSysParm("SerialPort", "4");
									DbSQLite.SetSysParm("PrintCutCom", "27,105");
							}catch (Exception e) {
										e.printStackTrace();
										}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		etIp = (EditText) findViewById(R.id.etIp);
		etRate = (EditText) findViewById(R.id.etRate);
		etPort = (EditText) findViewById(R.id.etPort);

		rg_bill_port = (RadioGroup) findViewById(R.id.rg_bill_port);
		rg_bill_port.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				RadioButton mParent = (RadioButton) findViewById(arg1);
				// Drops the first three characters of the button text and parses the rest, so a
				// label such as COM3 gives port 3.
				String port = mParent.getText().toString().trim().substring(3);
				choosePort = Integer.valueOf(port);
			}
		});

		btnUsbLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Marks the search as being for the receipt printer, so a device found by
				// discovery stores its ids in productID and vendorID.
				isLabelPrint = false;
				doConnect(productID,vendorID);
			}
		});

	}

	/**
	 * 初始化串口参数
	 */
	private void initSerialPort() {
		// Fills the baud rate field and checks the radio button for ports 1 to 5; the default "0"
		// or any other value leaves the radio group as it was.
		String port = DbSQLite.GetSysParm("SerialPort", "0");
		String rate = DbSQLite.GetSysParm("PrinterBaudrate", "0");

		etRate.setText(rate);
		switch (Integer.valueOf(port)) {
		case 1:
			((RadioButton) findViewById(R.id.rbCom1)).setChecked(true);
			break;
		case 2:
			((RadioButton) findViewById(R.id.rbCom2)).setChecked(true);
			break;
		case 3:
			((RadioButton) findViewById(R.id.rbCom3)).setChecked(true);
			break;
		case 4:
			((RadioButton) findViewById(R.id.rbCom4)).setChecked(true);
			break;
		case 5:
			((RadioButton) findViewById(R.id.rbCom5)).setChecked(true);
			break;
		}
	}

	/**
	 * 显示不同的布局
	 */
	private void showLayout(int postion) {
		// Shows only the panel at the selected index; index 0, no printing, hides all panels, and
		// for example position 3 shows only the IP panel.
		for (int i = 0; i < list.size(); i++) {

			if ((i == postion) && (i != 0)) {
				list.get(i).setVisibility(View.VISIBLE);
			} else {
				list.get(i).setVisibility(View.GONE);
			}
		}
	}

	// 数据初始化
	private void initData() {
		// The saved balance code is restored inside initParamData before the watcher below is
		// attached, so restoring it does not run the watcher; initParamData fills the balance
		// spinners itself.
		initPrintData();// 打印机
		initParamData();// 基本参数
		initBillFormatData();// 小票样式

		etBalanceCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A 13-character code has an amount only and shows the amount/weight choice, while
				// an 18-character code also carries a weight and shows the weight row; other
				// lengths change nothing.
				if (s.toString().length() == 13) {
					rg13.setVisibility(View.VISIBLE);
					rlw.setVisibility(View.GONE);
					initspm(s.toString());
				} else if (s.toString().length() == 18) {
				rg13.setVisibility(View.GONE);
				rlw.setVisibility(View.VISIBLE);

					initspw(s.toString());
				}
			}
		});
	}

	/**
	 * 天平码转换到spinner
	 *
	 * @param balanceCode
	 */
	private void initspm(String balanceCode) {

		// Splits the code by position: characters 0 to 1 are the balance id and 2 to 6 the item
		// code; for "0123456789012" the id is "01" and the code "23456".
		HideInputMethod();
		balanceId=balanceCode.substring(0, 2);
		code=balanceCode.substring(2, 7);
		tvCode.setText(code);
		tvBalanceId.setText(balanceId);
		getMoney(balanceCode);
	}

	private void initspw(String balanceCode) {
		balanceId=balanceCode.substring(0, 2);
		code=balanceCode.substring(2, 7);
		tvCode.setText(code);
		tvBalanceId.setText(balanceId);
		getMoney(balanceCode);
		getWeight(balanceCode);
		HideInputMethod();
	}

	/**
	 * Characters 7 to 11 hold the amount; for "0123456789012" the value is 78901 and the choices
	 * become 78901.0, 7890.1 and 789.01, one per possible number of decimal places.
	 */
	public void getMoney(String balanceCode) {
		int moneyCode = Integer.parseInt(balanceCode.substring(7, 12));
		for (int i = 0; i < 3; i++) {
			Smoney[i] = "" + (double) moneyCode * 1.0 / Math.pow(10.0, i);
		}
		mAdapter.notifyDataSetChanged();
		spMoney.setVisibility(View.VISIBLE);
	}

	/**
	 * Characters 12 to 16 hold the weight; for a code whose slice is "23456" the choices become
	 * 23456.0, 2345.6, 234.56 and 23.456. The code must be at least 17 characters long.
	 */
	public void getWeight(String balanceCode) {
		int weightCode = Integer.parseInt(balanceCode.substring(12, 17));
		for (int i = 0; i < 4; i++) {
			Sweight[i] = "" + (double) weightCode * 1.0 / Math.pow(10.0, i);
		}
		wAdapter.notifyDataSetChanged();
		spWeight.setVisibility(View.VISIBLE);
	}



	/**
	 * 基本参数保存
	 */
	private void saveParam() {
		try {

			// Writes back the reader type already stored by its listener, so the value is
			// unchanged here.
			DbSQLite.SetSysParm("spreadertype", DbSQLite.GetSysParm("spreadertype", "0"));
			if (Boolean.valueOf(ssSame.isChecked())) {
				DbSQLite.SetSysParm("autoAddGoods", "Y");
			} else {
				DbSQLite.SetSysParm("autoAddGoods", "N");
			}

			// Keeps only the first character of entries such as "3秒", so the stored time is "3";
			// initParamData selects index time minus 1 when restoring.
			DbSQLite.SetSysParm("time", spTime.getSelectedItem().toString().trim().substring(0, 1));

			if (Boolean.valueOf(ss3.isChecked())) {
				DbSQLite.SetSysParm("lie", "3");
			} else {
				DbSQLite.SetSysParm("lie", "2");
			}
			if (Boolean.valueOf(sw4.isChecked())) {
				DbSQLite.SetSysParm("scan", "3");
			} else {
				DbSQLite.SetSysParm("scan", "2");
			}

			if ((sw5.isChecked())) {
				DbSQLite.SetSysParm("sign", "1");
			} else {
				DbSQLite.SetSysParm("sign", "0");
			}

			if (Boolean.valueOf(sw_dialog.isChecked())) {
				DbSQLite.SetSysParm("sw_dialog", "3");
			} else {
				DbSQLite.SetSysParm("sw_dialog", "2");
			}

			try {
				// This block has its own try so a failure here, for example when no serial devices
				// were found and conList is empty, still lets the balance code below be saved.
				DbSQLite.SetSysParm("jjc", spCom.getSelectedItemPosition() + "");
				DbSQLite.SetSysParm("ElectronicScalePrec", spScale.getSelectedItemPosition() + "");
				DbSQLite.SetSysParm("ElectronicScalePort", conList.get(spCom.getSelectedItemPosition()));
				DbSQLite.SetSysParm("ElectronicScaleBrandModel", spType.getSelectedItemPosition() + "");
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only 13- or 18-character codes are stored, which is what initParamData relies on
			// when it splits the saved code; balancecodeM and balancecodeW store the chosen
			// spinner index, which is the power of ten the code is divided by.
			String balancecode = etBalanceCode.getText().toString().trim();
			if (!TextUtils.isEmpty(balancecode)) {
				if (balancecode.length() == 13) {
					DbSQLite.SetSysParm("balancecode", balancecode);
					DbSQLite.SetSysParm("balancecodeM", spMoney.getSelectedItemPosition()+"");//独立设置参数
				} else if (balancecode.length() == 18) {
					DbSQLite.SetSysParm("balancecode", balancecode);
					DbSQLite.SetSysParm("balancecodeM", spMoney.getSelectedItemPosition()+"");//独立设置参数
					DbSQLite.SetSysParm("balancecodeW", spWeight.getSelectedItemPosition()+"");//独立设置参数
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存打印机设置
	 */
	private void savePrint() {
		try {
			// Maps the printer spinner position to the UsePrinter code: 0→"0", 1→"3", 2→"6",
			// 3→"1", 4→"7" or "3", 5→"2", 6→"8"; initPrintData maps these codes back to positions
			// when the screen opens again.
			switch (spPrint.getSelectedItemPosition()) {
				case 0://不打印
					DbSQLite.SetSysParm("UsePrinter", "0");
					break;
				case 1://天店T1
					DbSQLite.SetSysParm("UsePrinter", "3");
					break;
				case 2://USB
					DbSQLite.SetSysParm("UsePrinter", "6");

					DbSQLite.SetSysParm("VendorID", vendorID + "");
					DbSQLite.SetSysParm("ProductID", productID + "");
					break;
				case 3://IP网络
					DbSQLite.SetSysParm("UsePrinter", "1");
					String ip = etIp.getText().toString().trim();
					String port = etPort.getText().toString().trim();
					DbSQLite.SetSysParm("PrinterIp", ip);
					DbSQLite.SetSysParm("PrinterPort", port);
					break;
				case 4://串口
					// For model position 1 the serial printer is saved as code "7" and the port
					// and baud are not written here, because the model listener already stored
					// port 2 and 115200 for that model.
					if(spSmId.getSelectedItemPosition()==1){
						DbSQLite.SetSysParm("UsePrinter", "7");
					}else {
						DbSQLite.SetSysParm("UsePrinter", "3");
						String rate = etRate.getText().toString().trim();
						// 配置测试端口
						DbSQLite.SetSysParm("SerialPort", "" + choosePort);
						DbSQLite.SetSysParm("PrinterBaudrate", rate);
					}
					break;
				case 5://蓝牙
					DbSQLite.SetSysParm("UsePrinter", "2");
					break;
				case 6://内置打印机
					DbSQLite.SetSysParm("UsePrinter", "8");
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 小票样式保存
	 */
	private void saveBillFormat() {

		try {

			// The 58mm width is stored as "32" and 80mm as "40"; initBillFormatData treats
			// anything other than "32" as 80mm.
			if (spBillWidth.getSelectedItemPosition() == 0) {
				DbSQLite.SetSysParm("xp_prt_len", "32");
			} else {
				DbSQLite.SetSysParm("xp_prt_len", "40");
			}

			// 初始化打印参数
			String param = "";
			String prm = "";
			// Each switch adds one character, so code-name on and the second switch off give
			// xp_param "10"; initBillFormatData reads the characters back by position.
			param += (ssCodeName.isChecked()) ? "1" : "0";
			param += (ssPrintOr.isChecked()) ? "1" : "0";
			prm += (ssVipInfo.isChecked()) ? "1" : "0";
			prm += (ssAssisInfo.isChecked()) ? "1" : "0";
			DbSQLite.SetSysParm("xp_param", param);
			DbSQLite.SetSysParm("xp_param1", prm);
			// Copies and footer lines are stored as the entry text, and restored as that number
			// minus 1 to get the index back.
			DbSQLite.SetSysParm("PrintNoteCount", spCopies.getSelectedItem().toString().trim());
			DbSQLite.SetSysParm("PrintFootLine", spNullLineNum.getSelectedItem().toString().trim());

			// 判断是否满足需要打印的情况
			if (swPrice.isChecked()) {
				DbSQLite.SetSysParm("PrintPrice", "1");
			} else {
				DbSQLite.SetSysParm("PrintPrice", "0");
			}

			// 判断是否满足需要打印的情况
			if (swTimesCard.isChecked()) {
				DbSQLite.SetSysParm("PrintTimesCard", "1");
			} else {
				DbSQLite.SetSysParm("PrintTimesCard", "0");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the model id in the "isPosin" preference file that get(), getM and the dual-screen
	 * tab read.
	 */
	public void saveM(String m) {
		SharedPreferences.Editor editor = getSharedPreferences("isPosin", MODE_PRIVATE).edit();//获取编辑对象
		editor.putString("isPosin", m);
		editor.commit();
	}

	/**
	 * Returns the stored model id, default 0, which is used directly as the model spinner
	 * position.
	 */
	private int getM() {
		String u = getSharedPreferences("isPosin", MODE_PRIVATE).getString("isPosin", "0");
		int s = Integer.parseInt(u);
		return s;
	}

	/**
	 * 基本参数初始化
	 */
	private void initParamData() {

		if (DbSQLite.GetSysParm("autoAddGoods", "N").equalsIgnoreCase("N")) {
			ssSame.setChecked(false);
		} else {
			ssSame.setChecked(true);
		}

		if (DbSQLite.GetSysParm("lie", "3").equalsIgnoreCase("2")) {
			ss3.setChecked(false);
		} else {
			ss3.setChecked(true);
		}


		if (DbSQLite.GetSysParm("scan", "2").equalsIgnoreCase("2")) {
			sw4.setChecked(false);
		} else {
			sw4.setChecked(true);
		}


		if (DbSQLite.GetSysParm("sign", "0").equalsIgnoreCase("0")) {
			sw5.setChecked(false);
		} else {
			sw5.setChecked(true);
		}

		// The default "3" means the dialog switch starts on; only a stored "2" turns it off.
		if (DbSQLite.GetSysParm("sw_dialog", "3").equalsIgnoreCase("2")) {
			sw_dialog.setChecked(false);
		} else {
			sw_dialog.setChecked(true);
		}

		// The default time of 3 seconds selects index 2.
		int sTime = Integer.parseInt(DbSQLite.GetSysParm("time", "3"));
		spTime.setSelection(sTime - 1);

		spSmId.setSelection(getM());//机型设置
		//获取天平条码
		String s = DbSQLite.GetSysParm("balancecode", "");
			// A 13-character code carries no weight, so the weight row is hidden.
			if (s.trim().length() == 13) {
				rlw.setVisibility(View.GONE);
			}
			etBalanceCode.setText(s);

		if (DbSQLite.GetSysParm("13m", "Y").equalsIgnoreCase("Y")) {
			ism.setText(mContext.getString(R.string.smoney));
			rg13.check(R.id.rbm);
		} else {
			ism.setText(mContext.getString(R.string.sweight));
			rg13.check(R.id.rbw);
		}

		// Attached after the saved model was selected; because the spinner reports its initial
		// selection when first laid out, opening the screen runs this preset again for the saved
		// model.
		spSmId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try{
				// On this one device model string the model choice is neither saved nor applied.
				if ("CPOS X5".equals(android.os.Build.MODEL)) {
					return;
				}
				switch (arg2){
				case 0://天店T1
					saveM("0");
					DbSQLite.SetSysParm("SerialPort", "4");
					DbSQLite.SetSysParm("PrinterBaudrate","115200");
					break;
				case 1://宝盈M11
					saveM("1");
					DbSQLite.SetSysParm("SerialPort", "2");
					DbSQLite.SetSysParm("PrinterBaudrate","115200");
					// When the serial printer entry is showing, the serial panel is reloaded so
					// the port and baud just preset for this model appear at once.
					if (spPrint.getSelectedItemPosition() == 4) {
						initSerialPort();
					}
					break;
				case 2://浩顺
					saveM("2");
					break;
				case 3://商通
					saveM("3");
					DbSQLite.SetSysParm("SerialPort", "2");
					DbSQLite.SetSysParm("PrinterBaudrate","9600");
					if (spPrint.getSelectedItemPosition() == 4) {
						initSerialPort();
					}
					break;
				case 4://酷银
					saveM("4");
					break;
				case 5://佳博
					saveM("5");
					DbSQLite.SetSysParm("VendorID", "26728");
					DbSQLite.SetSysParm("ProductID", "1280");
					break;
				case 6://好德芯
					saveM("6");
					break;
				case 7://捷宝(T508A(Q))
					saveM("7");
					break;
				case 8://Android平板
					saveM("8");
					break;
				case 9://中商融通
					saveM("9");
					try {
						DbSQLite.SetSysParm("iszsrt", "1");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 10://百富
					saveM("10");
					DbSQLite.SetSysParm("xp_prt_len", "32");
					break;
				case 11://睿途士
					saveM("11");
					DbSQLite.SetSysParm("SerialPort", "3");
					DbSQLite.SetSysParm("PrinterBaudrate","9600");
					DbSQLite.SetSysParm("UsePrinter", "3");
					// Selecting the serial entry also runs the printer spinner's listener, which
					// reloads the serial panel with the values written just above.
					spPrint.setSelection(4);
					break;
				case 12://天店A1
					saveM("12");
					DbSQLite.SetSysParm("PrinterBaudrate","9600");
					break;
				case 13://升腾
					saveM("13");
					break;
				case 14://捷宝(T508A)
					saveM("14");
					break;
				case 15://MSM8916
					saveM("15");
					break;
				case 16://宝盈M102
					saveM("16");
					DbSQLite.SetSysParm("SerialPort", "2");
					DbSQLite.SetSysParm("PrinterBaudrate","115200");
					if(spPrint.getSelectedItemPosition() == 4){
						initSerialPort();
					}
					break;
				case 17://商米T1
					saveM("17");
					break;
				case 18://银享INX-A116
					saveM("18");
					break;
				case 19://联迪C10
					saveM("19");
					break;
				case 20://易捷通
					saveM("20");
					break;
				case 21://百富E500
					saveM("21");
					DbSQLite.SetSysParm("UsePrinter", "8");
					spPrint.setSelection(6);
					break;
				case 22://商米T1mini
					saveM("22");
					break;
				case 23://商米D2
					saveM("23");
					break;
				case 24://联迪C7
					saveM("24");
					// Creates the application-wide dual screen, preference and printer objects
					// only when they do not exist yet, so choosing this model twice does not
					// replace them.
					if (ApplicationExt.landi_c7 == null) { // made at start only when the model was already C7
						ApplicationExt.mDualScreen = new DualScreen(getApplication());
						ApplicationExt.pref = new DaleSharedPreferenceUtil(getApplication());
						ApplicationExt.landi_c7 = new LandiAIDLPrinter(getApplication());
					}
					break;
				case 25://商米T2
					saveM("25");
					break;
				case 26://海信HK316R
					saveM("26");
					break;
				case 27:// 新大陆CPOS X5
					saveM("27");
					break;
				case 28://旺龙15A
					saveM("28");
					break;
				default:
					break;
				}
			} catch (Exception e) {
			e.printStackTrace();
			}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		// No saved balance code means nothing more to restore; otherwise both lengths fill the
		// amount choices and 18-character codes also fill the weight choices, and each saved index
		// is applied after the lists are refilled.
		if (TextUtils.isEmpty(s)) {
			return;
		}
			spMoney.setVisibility(View.VISIBLE);
			initspm(s);
			spMoney.setSelection(Integer.parseInt(DbSQLite.GetSysParm("balancecodeM","0")));//设置独立参数
		if (s.length() == 18) {
			spWeight.setVisibility(View.VISIBLE);
			initspw(s);
			spWeight.setSelection(Integer.parseInt(DbSQLite.GetSysParm("balancecodeW","0")));//设置独立参数

		}
	}

	private void initBillFormatData() {

		// "32" selects 58mm and any other stored width selects 80mm, the reverse of
		// saveBillFormat.
		if (DbSQLite.GetSysParm("xp_prt_len", "32").equals("32")) {
			spBillWidth.setSelection(0);
		} else {
			spBillWidth.setSelection(1);
		}

		// Defaults of "00" leave all four switches off; this method only turns switches on and
		// never off.
		String param = DbSQLite.GetSysParm("xp_param", "00");
		String param1 = DbSQLite.GetSysParm("xp_param1", "00");

		if (param.substring(0, 1).equals("1")) {
			ssCodeName.setChecked(true);
		}
		if (param.substring(1, 2).equals("1")) {
			ssPrintOr.setChecked(true);
		}
		if (param1.substring(0, 1).equals("1")) {
			ssVipInfo.setChecked(true);
		}
		if (param1.substring(1, 2).equals("1")) {
			ssAssisInfo.setChecked(true);
		}

		// Both spinners list numbers from 1, so the stored count minus 1 is the index; the footer
		// default of 3 selects index 2.
		int copies = Integer.parseInt(DbSQLite.GetSysParm("PrintNoteCount", "1"));
		spCopies.setSelection(copies - 1);

		int feetLine = Integer.parseInt(DbSQLite.GetSysParm("PrintFootLine", "3"));
		spNullLineNum.setSelection(feetLine - 1);

        if ("0".equals(DbSQLite.GetSysParm("PrintPrice", "0"))) {
            swPrice.setChecked(false);
        } else {
            swPrice.setChecked(true);
        }
        if ("0".equals(DbSQLite.GetSysParm("PrintTimesCard", "0"))) {
            swTimesCard.setChecked(false);
        } else {
            swTimesCard.setChecked(true);
        }
	}

	/**
	 * 打印机数据初始化
	 * <p>
	 * 重新进入设置界面能够正确显示设置
	 * </p>
	 */
	private void initPrintData() {

		// 初始化打印机菜单选择
		String print =  DbSQLite.GetSysParm("UsePrinter", "3");
		if (spSmId.getSelectedItemPosition() == 0) {
			if (print.equals("3")) {
					spPrint.setSelection(1);
			}
		}
		// Reverses the mapping in savePrint; code "3" is shown as the T1 entry on a device where
		// SissTBox.isTBox() is true and as the serial entry elsewhere, and it also loads the
		// stored serial port and baud.
		switch (Integer.parseInt(print)) {
		case 0:
			spPrint.setSelection(0);
			break;
		case 1:
			spPrint.setSelection(3);
			break;
		case 2:
			spPrint.setSelection(5);
			break;
		case 3:
			if(!SissTBox.isTBox()){
				spPrint.setSelection(4);
			}else {
				spPrint.setSelection(1);
			}
			choosePort = Integer.parseInt(DbSQLite.GetSysParm("SerialPort", "1"));
			String rate = DbSQLite.GetSysParm("PrinterBaudrate", "9600");
			etRate.setText(rate);
			rate = etRate.getText().toString().trim();
			break;
		case 6:
			spPrint.setSelection(2);
			vendorID = Integer.parseInt(DbSQLite.GetSysParm("VendorID", "0"));
			productID = Integer.parseInt(DbSQLite.GetSysParm("ProductID", "0"));

			break;
			case 7:
				spPrint.setSelection(4);
				break;
			case 8://内置打印机
				spPrint.setSelection(6);
			    break;
		}
		// All four receipt test buttons share one listener that tells them apart by view id.
		findViewById(R.id.btnt1Test).setOnClickListener(testListenner);
		findViewById(R.id.btnIpTest).setOnClickListener(testListenner);
		findViewById(R.id.btnSerialTest).setOnClickListener(testListenner);
		findViewById(R.id.btnUsbTest).setOnClickListener(testListenner);
		// Label printer ids are loaded here so the label test and link buttons can use them
		// without a new device search.
		vid=Integer.parseInt(DbSQLite.GetSysParm("LabelVendorId","0"));
		pid=Integer.parseInt(DbSQLite.GetSysParm("LabelProuctId","0"));
	}

	private View.OnClickListener testListenner = new View.OnClickListener() {

		// Sets inputs for the pressed button and then calls PrintTest, whose own switch on the
		// printer spinner decides currentType, so the spinner selection picks the print path; the
		// T1 button's port 4 and baud 115200 stay in effect when the spinner is on the T1 entry.
		@Override
		public void onClick(View arg0) {
			// 获取当前打印机类型
			switch (arg0.getId()) {
			case R.id.btnt1Test://测试
				currentType = 3;
				choosePort = 4;
				serialBuadrate = "115200";
				break;
			case R.id.btnIpTest:
				currentType = 1;
				if (etIp.length() == 0) {
					etIp.setError(getString(R.string.ThisFieldInvilid));
					return;
				}
				if (etPort.length() == 0) {
					etPort.setError(getString(R.string.ThisFieldInvilid));
					return;
				}

				// The IP test stores the address and port before printing, so they persist even if
				// the test fails.
				try {
					DbSQLite.SetSysParm("PrinterIp", etIp.getText().toString());
					DbSQLite.SetSysParm("PrinterPort", etPort.getText().toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnUsbTest:
				// 连接USB打印机需要改变CurrentType的类型为6
				get();
				// For model id "4" the USB permission check is skipped; for every other model,
				// missing permission for the receipt ids stops the test with a message.
				if (!isPosin.equals("4")) {
					currentType = 6;
					if (currentType == 6) {
						if (!isHaveUSBPermission(productID, vendorID)) {
							ShowAlertMessage.showAlertDialogUIMain(getString(R.string.do_not_have_usb_device_permission),
									MySettingActivity.this, 1);
							return;
						}
					}
				}
				break;

			default:
				break;
			}

			PrintTest();

		}

	};

	/**
	 * 新开线程打印, 开始打印小票。
	 */
	private void PrintTest() {
		// Maps the spinner position to the printer type code used in the print thread below;
		// position 6 sets nothing here, so currentType keeps its previous value.
		switch (spPrint.getSelectedItemPosition()) { // 0不打印,1天店T1,2USB,3IP网络,4串口,5蓝牙
		case 0:// 不打印
			currentType = 0;
			break;
		case 1:// T1
			currentType = 3;
			break;
		case 2:// USB
			currentType = 6;
			break;
		case 3:// IP网络
			currentType = 1;
			break;
		case 4:// 串口
			currentType = 3;
			serialBuadrate = etRate.getText().toString().trim();
			// For model position 1 the serial path becomes type 7, and UsePrinter "7" is written
			// at once; the thread's switch has no case for 7, so no connection setup call is made
			// before printing.
			if(spSmId.getSelectedItemPosition()==1){
				try {
					DbSQLite.SetSysParm("UsePrinter", "7");
					currentType = 7;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 5:// 蓝牙
			currentType = 2;
			break;
		}

		// The address fields are read on the calling thread before the print thread starts,
		// because views are touched only from the UI thread.
		String ip = etIp.getText().toString().trim();
		String port = etPort.getText().toString().trim();

		new Thread() {
			public void run() {

				StringBuilder sError = new StringBuilder(); // 存放返回

				try {

					// Sample bill with a fixed number and operator; makeTestDate adds items
					// totalling 40.0, which matches SaleMoney and the cash payment.
					BillInfo thisBillInfo = new BillInfo();
					ArrayList<SaleFlow> theArraySaleFlow = new ArrayList<SaleFlow>(); // 所有销售明细
					ArrayList<PayFlow> theArrayPayFlow = new ArrayList<PayFlow>(); // 所有付款明细
					thisBillInfo.BillNo = "0220000000026";

					thisBillInfo.SaleWay = PosEnumSellWay.SALE;
					thisBillInfo.SaleMoney = 40.0;
					thisBillInfo.OperatorCode = "1001";
					thisBillInfo.OperDate = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
					makeTestDate(theArraySaleFlow, theArrayPayFlow);
					Printer printPtr = new Printer();

					switch (currentType) {
					case 1: // 网络打印机

						printPtr.SetWifiTest(ip, port);
						break;
					case 2: // 蓝牙设备

						// 检查打印机状态(3: 已连接)
						if ((blueComm != null) && (blueComm.getState() == 3)) {
							printPtr.SetBluetoothTest();
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(2,
									getResources().getString(R.string.posmain_Message0019)));
							return;
						}

						break;
					case 3: // 串口打印机
						// The baud rate comes from the rate field for the serial entry, or from
						// the T1 button's 115200 for the T1 entry.
						int baderate = ExtFunc.ParseInt(serialBuadrate);
						printPtr.SetSerialTest(choosePort, baderate);
						break;
						case 6: //USB打印机
							get();
							if (!isPosin.equals("4")) {
								// USB printing uses the ids of the device found during this
								// session and also copies them into productID and vendorID;
								// without a found device no USB setup call is made.
								if(myUsbDevice!=null){
									productID = myUsbDevice.getProductId();
									vendorID = myUsbDevice.getVendorId();
									printPtr.SetUSBTest(productID, vendorID);
								}
							}
						break;
					default:
						break;
					}

					// PrintBill reports failure by returning false and filling sError, and the
					// result is shown with the UI-main dialog helper because this code runs on the
					// print thread.
					if (!printPtr.PrintBill(mContext, blueComm, thisBillInfo.SaleMoney, false, false,
							thisBillInfo, theArraySaleFlow, theArrayPayFlow, sError)) {

						ShowAlertMessage.showAlertDialogUIMain(getString(R.string.Failure) + '\n' + sError.toString(),
								(Activity) mContext, 1);
					} else {
						ShowAlertMessage.showAlertDialogUIMain(getString(R.string.Success), (Activity) mContext,
								1);
					}

				} catch (Exception e) {
					e.printStackTrace();
					ShowAlertMessage.showAlertDialogUIMain(e.getMessage(), (Activity) mContext, 3);
				}

			}
		}.start();

	}

	/**
	 * 判断是否有USB设备权限
	 *
	 * @param theProductID
	 * @param theVendorID
	 * @return
	 */
	private boolean isHaveUSBPermission(int theProductID, int theVendorID) {
		// Both ids must be positive before a USBPrinter is built to ask about permission; 0, the
		// stored default, always means no permission.
		if ((theProductID > 0) && (theVendorID > 0)) {
			USBPrinter usbPrinter = new USBPrinter(MySettingActivity.this, theProductID, theVendorID, mHandler);

			return usbPrinter.ishavePermission();
		} else {
			return false;
		}
	}

	/**
	 * Fills five sample sale lines and one cash payment; the line amounts are 3.0, 3.0, 15.0, 9.0
	 * and 10.0, which sum to the 40.0 paid.
	 */
	private void makeTestDate(final ArrayList<SaleFlow> theArraySaleFlow, final ArrayList<PayFlow> theArrayPayFlow) {

		SaleFlow thisSale;

		thisSale = new SaleFlow();
		thisSale.ItemCode = "00000041";
		thisSale.ItemName = "晨光签字笔";
		thisSale.SalePrice = 1.5;
		thisSale.SaleQty = 2.0;
		thisSale.SaleMoney = ExtFunc.round(thisSale.SalePrice * thisSale.SaleQty, 2);
		theArraySaleFlow.add(thisSale);

		thisSale = new SaleFlow();
		thisSale.ItemCode = "00000044";
		thisSale.ItemName = "晨光GP-签字笔";
		thisSale.SalePrice = 1.5;
		thisSale.SaleQty = 2.0;
		thisSale.SaleMoney = ExtFunc.round(thisSale.SalePrice * thisSale.SaleQty, 2);
		theArraySaleFlow.add(thisSale);

		thisSale = new SaleFlow();
		thisSale.ItemCode = "00020015";
		thisSale.ItemName = "英雄302钢笔";
		thisSale.SalePrice = 7.5;
		thisSale.SaleQty = 2.0;
		thisSale.SaleMoney = ExtFunc.round(thisSale.SalePrice * thisSale.SaleQty, 2);
		theArraySaleFlow.add(thisSale);

		thisSale = new SaleFlow();
		thisSale.ItemCode = "01000023";
		thisSale.SaleQty = 1.0;
		thisSale.ItemName = "白沙";
		thisSale.SalePrice = 9.0;
		thisSale.SaleMoney = ExtFunc.round(thisSale.SalePrice * thisSale.SaleQty, 2);
		theArraySaleFlow.add(thisSale);

		thisSale = new SaleFlow();
		thisSale.ItemCode = "6932468120232";
		thisSale.SaleQty = 1.0;
		thisSale.ItemName = "16K进销存明细账";
		thisSale.SalePrice = 10.0;
		thisSale.SaleMoney = ExtFunc.round(thisSale.SalePrice * thisSale.SaleQty, 2);
		theArraySaleFlow.add(thisSale);

		// 支付明细
		PayFlow thisPayFlow = new PayFlow();
		thisPayFlow.PayFlag = PosEnumPayFlag.Pay.ordinal();
		thisPayFlow.PaymentCode = PosEnumPayWay.Cash.getValue();
		thisPayFlow.PaymentName = getString(R.string.Cash);
		thisPayFlow.PayAmt = 40.0;
		thisPayFlow.CurrencyRate = 1.0;
		theArrayPayFlow.add(thisPayFlow);
	}

	/**
	 * 检测是否有USB打印机接入
	 */
	private void checkUsb() {
		// Step two of discovery: records every USB device attached while the printer is unplugged,
		// then asks the user to plug the printer in; pressing next sends what 1 with arg1 21 to
		// mHandler.
		UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		dList = new ArrayList<UsbDevice>();
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		// With no USB devices attached at all, the method returns without showing the plug-in
		// dialog, so the search stops here.
		if (!deviceList.isEmpty()) {
			for (UsbDevice usbDevice : deviceList.values()) {
				dList.add(usbDevice);
			}
		} else {
			return;
		}

		ShowAlertMessage.ShowAlertDialog(mContext, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = 21;
				mHandler.sendMessage(msg);
			}
		}, getResources().getString(R.string.plug_print), 0,
				getResources().getString(R.string.next));
	}

	/**
	 * 连接USB打印机
	 */
	private void connectUSBDevice(int productID, int vendorID) {
		// The parameters are overwritten by the found device's ids, which are stored in the label
		// or receipt fields according to isLabelPrint before permission is requested.
		if (myUsbDevice != null) {
			productID = myUsbDevice.getProductId();
			vendorID = myUsbDevice.getVendorId();
			if(isLabelPrint) {
				pid = productID;
				vid = vendorID;
			}else {
				this.productID = productID;
				this.vendorID = vendorID;
			}
			Log.e("vpid","pid="+pid+",vid="+vid+",productID="+this.productID+",vendorID="+this.vendorID);
		}
		// Only negative ids skip the permission request; ids of 0 still go on to it.
		if ((productID < 0) || (vendorID < 0)) {
			return;
		}
		USBPrinter usbPrinter = new USBPrinter(MySettingActivity.this, productID, vendorID, mHandler);
		usbPrinter.getPermission();
	}

	/**
	 * Returns true for the first attached device that was not in the snapshot, keeping it in
	 * myUsbDevice; false when no new device appeared.
	 */
	private Boolean checkCompare() {
		UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		if (!deviceList.isEmpty()) {
			for (UsbDevice usbDevice : deviceList.values()) {
				if (!dList.contains(usbDevice)) {
					myUsbDevice = usbDevice;
					return true;
				}
			}
		}
		return false;
	}

	private void doConnect(int productID, int vendorID) {
		// With known positive ids permission is requested at once; otherwise the user is asked to
		// unplug the printer, and next sends what 1 with arg1 1, which starts checkUsb.
		if ((productID > 0) && (vendorID > 0)) {
			USBPrinter usbPrinter = new USBPrinter(MySettingActivity.this, productID, vendorID, mHandler);
			usbPrinter.getPermission();
		} else {
			ShowAlertMessage.ShowAlertDialog(mContext, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}
			}, getResources().getString(R.string.unplug_print), 0,
					getResources().getString(R.string.next));
		}
	}

	/**
	 * 打印消息处理
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				switch (msg.arg1) {
				// 蓝牙连接成功
				case 3:

					BluetoothDevice mDevice = blueComm.getmDevice();
					// 保存连接上的设备地址
					try {
						// The connected device's address is kept as BluePrinterAddress before the
						// test print runs.
						DbSQLite.SetSysParm("BluePrinterAddress", mDevice.getAddress());
					} catch (Exception e) {
						e.printStackTrace();
					}
					PrintTest();
					break;

				case 1: // 改变USB权限状态
					checkUsb();
					break;

				case 21:// 连接USB打印机
					if (checkCompare()) {
						if(isLabelPrint) {
							connectUSBDevice(pid,vid);
						}else{
							connectUSBDevice(productID, vendorID);
						}
					} else {
						ShowAlertMessage.ShowAlertDialog(mContext, getResources().getString(R.string.no_print), 0);
					}
					break;
				}
				break;

			case 2:
				// A missing error text is replaced by a single space so the dialog still shows the
				// failure line.
				String strError = (msg.obj == null) ? " " : msg.obj.toString();

				ShowAlertMessage.showAlertDialogUIMain(getResources().getString(R.string.Failure) + '\n' + strError, (Activity) mContext,
						1);
				break;

			case 1001:// USB可使用
				ShowAlertMessage.showAlertDialogUIMain(getResources().getString(R.string.PrinterLinkUSBTestOk), (Activity) mContext,
						1);

				break;
			case 1002:// 不在使用USB连接方式
				try {
					DbSQLite.SetSysParm("VendorID", "0");
					DbSQLite.SetSysParm("ProductID", "0");
				} catch (Exception e) {
					e.printStackTrace();
				}
				ShowAlertMessage.showAlertDialogUIMain(getResources().getString(R.string.PrinterLinkUSBnotFind), (Activity) mContext,
						1);
				break;
			}
		}
	};

	/**
	 * 广播接收器
	 */
	private MyReceiver mReceiver = null;

	/**
	 * Turns progress broadcasts into messages on its own handler: progress 200 sends what 200 with
	 * the message text, 100 sends what 100 with the full file name, and any other value sends what
	 * 10 with the progress in arg1.
	 */
	private class MyReceiver extends BroadcastReceiver {

		public Handler mHandler = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();

			int kProgress = bundle.getInt("progress");

			Log.d("MyReceiver", kProgress + "");

			if (kProgress == 200) {
				Message msg = mHandler.obtainMessage();
				msg.what = 200;
				msg.obj = bundle.getString("message");
				mHandler.sendMessage(msg);

			} else if (kProgress == 100) {
				Message msg = mHandler.obtainMessage();
				msg.what = 100;
				msg.obj = bundle.getString("fullname");
				mHandler.sendMessage(msg);

			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 10;
				msg.arg1 = kProgress;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the Bluetooth connection created by the latest initBlueView call.
		if (blueComm != null)
			blueComm.stop();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// initBlueView runs on every resume so the device list reflects pairings made in the
		// system settings screen.
		super.onResume();
		// 蓝牙列表更新
		initBlueView();
	}

	// 有新版本，可下载新版本新apk升级
	public final int UPDATE_DOWNLOAD_APK_PROGRESS = 99;
	public final int UPDATE_DOWNLOAD_APK_OK = 100;
	public final int DOWNLOAD_NEW_APK_FAILED = 101;
	/**
	 * Expected download size passed by the caller; mHandler2 divides the running byte count by it
	 * to get the percentage.
	 */
	public int fileLength;
	public String fullFilename;
	/**
	 * 下载最新版apk 文件
	 *
	 * @param theUrl
	 */
	public void downNewLoadApk(final String theUrl, int downloadlength) {
		// The file keeps the last path segment of the URL as its name and goes into the Download
		// folder of external storage; when storage is not mounted the method returns before
		// showing any progress bar.
		String filename = Uri.parse(theUrl).getLastPathSegment();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String rootpath = Environment.getExternalStorageDirectory().getAbsolutePath();
			rootpath += "/Download/";
			fullFilename = rootpath + filename;
		} else {
			return;
		}

		fileLength = downloadlength;
		ProgressBarUtil.showBar(MySettingActivity.this, getString(R.string.ProgressDownloading) + "    0%");

		new Thread() {
			public void run() {
				File outputFile;
				FileOutputStream os;
				try {
					URL url = new URL(theUrl);
					URLConnection conn = url.openConnection();
					// A 5 second connect timeout limits how long the thread waits for the server
					// before the failure message is sent.
					conn.setConnectTimeout(5 * 1000);
					InputStream ins = conn.getInputStream();
					outputFile = new File(fullFilename);
					// An existing file with the same name is deleted so the download always starts
					// from an empty file.
					if (outputFile.exists()) { // 如果已存在，则删除
						outputFile.delete();
					}
					outputFile.createNewFile();
					BufferedInputStream bufferinstream = new BufferedInputStream(ins);
					os = new FileOutputStream(outputFile);
					byte[] buf = new byte[1024];
					int r = -1, len = 0;
					while ((r = bufferinstream.read(buf)) != -1) {
						os.write(buf, 0, r);
						len += r;
						// A message with the running byte total is sent after every chunk of up to
						// 1024 bytes.
						Message msg = mHandler2.obtainMessage();
						msg.what = UPDATE_DOWNLOAD_APK_PROGRESS;
						msg.arg1 = len;
						mHandler2.sendMessage(msg);
					}
					bufferinstream.close();
					os.close();
					ins.close();
					Message msg = mHandler2.obtainMessage();
					msg.what = UPDATE_DOWNLOAD_APK_OK;
					mHandler2.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler2.obtainMessage();
					msg.what = DOWNLOAD_NEW_APK_FAILED;
					msg.obj =e.getMessage();
					mHandler2.sendMessage(msg);
					ProgressBarUtil.dismissBar();

				}
			}

		}.start();

	}
	private Handler mHandler2 = new Handler() {
		// Progress becomes a whole percentage of fileLength; for example 512000 of 1024000 bytes
		// shows 50%. Success and failure both close the progress bar and release the receiver
		// first.
		public void handleMessage(android.os.Message msg) {
			double mProgress;
			if (msg.what == UPDATE_DOWNLOAD_APK_PROGRESS) {
				mProgress = msg.arg1;
				String msgStr = getString(R.string.ProgressDownloading) + "    "
						+ String.valueOf((int) (mProgress / fileLength * 100)) + "%";
				cancelCloseDownload(2, msgStr);
			}else if(msg.what == DOWNLOAD_NEW_APK_FAILED){
				cancelCloseDownload(1, null);
				String text = msg.obj != null ? msg.obj.toString() : "";
				ShowAlertMessage.ShowAlertDialog(MySettingActivity.this, text, 3);
			}
			else if (msg.what == UPDATE_DOWNLOAD_APK_OK) {
				cancelCloseDownload(1, null);
				File apkfile = new File(fullFilename);
				// 去安装新版本
				if (apkfile.exists() && !hasInstalledAppSignature(apkfile)) {
					apkfile.delete();
					Toast.makeText(mContext, "安装包签名不一致", Toast.LENGTH_SHORT).show();
				} else if (apkfile.exists()) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					try {
						Uri uri = null;
						// 支持7.0
						if (Build.VERSION.SDK_INT >= 24) {
							StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
							StrictMode.setVmPolicy(builder.build());
							uri = Uri.fromFile(apkfile);
						} else {
							uri = Uri.fromFile(apkfile);
						}
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
						// 判断是否有对应应用程序
						if (null != mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
							mContext.startActivity(intent);// 进行安装
						} else {
							Toast.makeText(mContext, "没有找到对应的程序", Toast.LENGTH_SHORT).show();
						}

					} catch (Exception exp) {
						Toast.makeText(mContext, "无法打开该格式文件", Toast.LENGTH_SHORT).show();
						exp.printStackTrace();
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 安装包的包名和签名是否与当前应用一致
	 */
	private boolean hasInstalledAppSignature(File apkfile) {
		// Returns true only when the archive can be read, has this app's package name and carries
		// a non-empty signature array equal, element by element in order, to the installed one;
		// any exception gives false.
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Synchronized so closing and updating the progress dialog do not overlap: 1 releases the
	 * receiver and closes the bar, 2 only replaces its text.
	 */
	public synchronized void cancelCloseDownload(int theOpera, String theMessage) {
		switch (theOpera) {
		case 1:// 关闭对话框
			unregisterMyReceiver();
			ProgressBarUtil.dismissBar();

			break;
		case 2:// 修改对话框内容
			ProgressBarUtil.setMessage(theMessage);
			break;
		}
	}

	/**
	 * 释放接收器
	 */
	private void unregisterMyReceiver() {
		// Acts only while a receiver is registered; clears the keep-screen-on flag, unregisters it
		// and nulls the field so a second call does nothing.
		if (mReceiver != null) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			unregisterReceiver(mReceiver);
			mReceiver = null;
			ProgressBarUtil.dismissBar();
		}
	}

	// 测试弹窗
	public void messageBox(final Context context, final String message, final String title) {

		// Posts the dialog to the UI thread, so this method can be called from any thread that has
		// a valid context.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.cancel();
					}
				});

				alertDialog.getWindow().setGravity(Gravity.CENTER);
				alertDialog.show();

			}
		});
	}

}

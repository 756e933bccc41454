package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.zxing.Result;
import com.gprinter.io.CustomerDisplay;
import com.gprinter.io.GpEquipmentPort;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.NotNetBill;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.scan.BeepManager;
import com.taltetro.cloud.scan.BeepManager1;
import com.taltetro.cloud.scan.CameraManager;
import com.taltetro.cloud.scan.CaptureActivityHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived, SurfaceHolder.Callback, View.OnClickListener{

	private static final String TAG = PosMainMoreFuncMenu.class.getSimpleName();	
	private static CustomerDisplay port = null;
	private LinearLayout layoutCategory; //商品分类
	private RelativeLayout layout_top;

	//扫码功能	
	private CaptureActivityHandler handler;
	private boolean isHasSurface;
	private CameraManager cameraManager;
	private BeepManager beepManager;
	private BeepManager1 beepManager1;

	private Boolean isJbOpne = false;
	boolean isItemVisible;
	LinearLayout layoutRight;
	LinearLayout llitemDetail;
	private LinearLayout llCash;
	private View d;
	private View v2;
	private ListView mSaleFlowListView;
	public final ArrayList<SaleFlow> mListSaleFlow;
	public PosMainSaleFlowListAdapter mSaleFlowAdapter;
	private EditText etBarcode;
	private Handler myMessageHandler;



	/*===============================挂单相关变量 start=========================================*/

	private TextView tvOrderNum;

	/*===============================挂单相关变量 end=========================================*/

	/*===============================微信挂单相关变量 start=========================================*/

	private RelativeLayout scanCropView;
	private Rect mCropRect;
	private LinearLayout llWOrder;
	private LinearLayout llWOperator;
	private TextView tvWBTime;
	private TextView tvWETime;
	private TextView tvWSure;
	private TextView tvWCancel;
	private TextView tvwAll;
	private TextView tvWFinish;
	private TextView tvWNoFinish;
	private TextView tv_worderBack;
	private View vW1;
	private View vW2;
	private View vW3;
	private RelativeLayout llC1_click;
	private RelativeLayout llC2_click;
	private ChooseTimeDialog1 diolog;
	private Boolean isWOrderShow;
	private int orderType;

	/*===============================微信挂单相关变量 end=========================================*/

	rechargeListenner listenner;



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

	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}

	}

	public Rect getCropRect() {
		return mCropRect;
	}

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
			String[] envp = (String[]) envlist.toArray(new String[0]);
			// 执行命令
			String cmd = "LD_LIBRARY_PATH=/vendor/lib:/system/lib service call activity 42 s16 com.android.systemui";
			Process proc = Runtime.getRuntime().exec(
					new String[]{"su", "-c", cmd}, envp);
			proc.waitFor();

		} catch (Exception e) {

		}

	}

	@Override
	public void onClick(View v) {
		if (ButtonUtil.isOneFastDoubleClick())
			return;


		switch (v.getId()) {
			case R.id.btWSearch:  //挂单搜索
				getWOrder();
				break;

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
			case R.id.tvWSure:  //恢复挂单
				HideInputMethod();
				Message msg2 = myMessageHandler.obtainMessage();
				msg2.what = 10;
				myMessageHandler.sendMessage(msg2);
				break;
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

	public static void showBar() {
		try {
			// 获取环境变量
			ArrayList<String> envlist = new ArrayList<String>();
			Map<String, String> env = System.getenv();
			for (String envName : env.keySet()) {
				envlist.add(envName + "=" + env.get(envName));
			}
			String[] envp = (String[]) envlist.toArray(new String[0]);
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


	public String wOrderNo;
	public class WOrderMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {

			showOrderNum(2);
		}
	}



	public interface JtListenner {
		public void sucess(Payment payment, double money, String bankCardno, String bankname);
	}
	public interface StListenner {
		public void sucess(String FinalJsonString);
	}
	public interface BaifuSuccessListenner{

		public void success(double payamount,String payMode,String serialnumber);

		public void fail(String info);

	}

	public interface memberNFCListener {
		public void onReadData(Tag tag);
	}
	public interface rechargeListenner{
		public void onreturn( String password);
	}
}

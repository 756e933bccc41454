/*
 * Drives a settings screen on the main display that configures and pushes advertising content to a
 * second customer-facing screen through the shared ApplicationExt.mDSKernel connection. Start-up
 * runs initViewOther, initParam and setType in that order: views are bound, then the stored mode,
 * on/off state, image paths and rotation time are read back through DbSQLite. User actions become
 * JSON status packets built by UPacketFactory and sent to the second-screen package, with file and
 * video sends going through SendRotarion. The image lists imgsPath, imgss and imageViews feed the
 * grid and the banner pager. A scheduled task started in onStart advances the pager every num
 * seconds through the main-thread handler.
 */
package com.taltetro.cloud.doublescreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.finalteam.galleryfinal.widget.GFImageView;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.taltetro.cloud.doublescreen.data.BaseViewHolder;
import com.taltetro.cloud.doublescreen.data.Data;
import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.utils.AssetsCopyTOSDcard;
import com.taltetro.cloud.doublescreen.vicescreen.GridImgAdapter;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.MyImgUtil;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.callback.ICheckFileCallback;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.callback.ISendCallback;
import sunmi.ds.callback.ISendFilesCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;
import sunmi.ds.data.DataPacket;

/**
 * Acts as its own click, connection, receive and send callback, but most connection and send
 * events that reach the activity itself are only logged; the UI-updating versions are the separate
 * callback and mConnCallback fields.
 */
public class DoubleScreenSettingActivity extends Activity implements View.OnClickListener, IConnectionCallback,
		IReceiveCallback, ISendCallback, CompoundButton.OnCheckedChangeListener {

	private static final String IMGS_ID = "IMG_TEXT_ID";
	private static String TAG = "DoubleScreenSettingActivity";
	private EditText et_top;
	private Button btn_publish;
	ListView mLv;
	
	/**
	 * Public static and writable from any class; no code in this file reads it.
	 */
	public static int temp = -1;
	/** tv_show */
	private TextView tv_connected_state;
	/** 返回信息 */
	private TextView tv_show_id = null;
	/** 空文本广告 */
	private TextView tv_default;
	/**
	 * ll_left_right holds the classic split layout and is hidden in full-screen mode; ll_set and
	 * ll_source are the two tab panels switched by btn_set and btn_source.
	 */
	private LinearLayout ll_set, ll_source, ll_left_right, ll_1, ll_2, ll_left_left, ll_right;
	private TextView tv_set;
	private TextView tvBack;
	private TextView tv1, tv2;
	private TextView tv_send;
	private TextView tv_state;
	private TextView tvsave;
	private TextView tv_title;

	private Button btn_classic;
	private Button btn_fullscreen;
	private Button btn_set;
	private Button btn_source;
	private FrameLayout fl_banner;
	private VideoView vv_mainplay;
	private SwitchButton swopen;
	private SwitchButton swopen_fullscreen;

	/**
	 * Root folder for the raw-resource copies made by savePicIdToSD, built from the external
	 * storage directory when the class loads; it ends with a slash so file names can be appended
	 * directly.
	 */
	public static String cachePath = Environment.getExternalStorageDirectory() + "/cashierdesk3/image/image/";

	private ImageView iv_pic, iv_code;
	private ImageView iv_select_pic, iv_select_vidio;
	private ImageView iv_add_code;
	private ViewPager viewPager;
	/**
	 * Banner views shown by the pager, one for each stored path whose bitmap could be decoded, so
	 * it can be shorter than imgsPath.
	 */
	private List<GFImageView> imageViews = new ArrayList<>();
	/**
	 * Every non-empty path read from the PicUrl parameter in initParam, before any decoding check.
	 */
	List<String> imgsPath = new ArrayList<String>();
	/**
	 * Paths shown in the grid; initParam fills it with the same decodable paths as imageViews and
	 * in the same order, and saveParam writes it back as PicUrl.
	 */
	private List<String> imgss = new ArrayList<String>(); // imgss是图片路径
	private GridView gridView;
	private GridImgAdapter mygridAdapter;
	private GridAdapter gridAdapter;
	// 初始页面item
	private int currentItem = 0;

	/**
	 * Index of the banner page the auto-scroll will show next; ScrollTask writes it on the
	 * executor thread, and the handler and page listener use it on the main thread.
	 */
	private ViewPager viewpager;
	private LinearLayout point_container;
	private View point_focus;
	int point_space;
	private ArrayList<ImageView> guideList;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Runs on the main thread that created the activity, so ScrollTask can move the pager from its
	 * background thread only by sending a message here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}

	};
	private MyAdapter myAdapter;
	/**
	 * "1" means classic split layout and "2" means full-screen banner; it is stored as the Mode
	 * parameter.
	 */
	private String mode = "1";
	/**
	 * "1" means the second-screen display is switched on and "2" means it is off; it is stored as
	 * the swtichSta parameter.
	 */
	private String swtichSta = "1";
	private EditText et_bannertime;
	private TextView tvDes;
	private TextView tvAdd;
	/** 广告显示时间的常量 */
	private int num = 3;
	/**
	 * Only written to the log in onStart; the interval that is actually scheduled comes from num,
	 * in seconds, read from et_bannertime.
	 */
	private int countInt = 3;
	private String count;
	Gson gson;
	/**
	 * Picks the packet that publish sends: status 8 when true and status 9 when false.
	 */
	boolean isClassic = true;
	boolean isPic = true;
	
	ArrayList<ArrayList<String>> listData = new ArrayList<ArrayList<String>>();
	private Boolean isChoosePic = true;
	/**
	 * Request code for the video picker opened from iv_pic and checked in onActivityResult.
	 */
	private static final int REQUEST_CODE = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_doublescreen);
		// Keeps the soft keyboard hidden when the screen opens, even though it has editable
		// fields.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initViewOther must run first because initParam and setType use the views it binds.
		initViewOther();
		initParam();
		setType();
	}

	private void initViewOther() {
		vv_mainplay = (VideoView) findViewById(R.id.vv_mainplay);
		mLv = (ListView) findViewById(R.id.listview_saleFlow);
		tv_connected_state = (TextView) findViewById(R.id.tv_connected_state);

		tv_default = (TextView) findViewById(R.id.tv_default);
		tv_set = (TextView) findViewById(R.id.tv_set);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tvsave = (TextView) findViewById(R.id.tvsave);
		btn_classic = (Button) findViewById(R.id.btn_classic);
		btn_fullscreen = (Button) findViewById(R.id.btn_fullscreen);
		btn_set = (Button) findViewById(R.id.btn_set);
		btn_source = (Button) findViewById(R.id.btn_source);
		ll_set = (LinearLayout) findViewById(R.id.ll_set);
		ll_source = (LinearLayout) findViewById(R.id.ll_source);
		ll_left_right = (LinearLayout) findViewById(R.id.ll_left_right);
		ll_left_left = (LinearLayout) findViewById(R.id.ll_left_left);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		fl_banner = (FrameLayout) findViewById(R.id.fl_banner);
		swopen = (SwitchButton) findViewById(R.id.swopen);
		swopen_fullscreen = (SwitchButton) findViewById(R.id.swopen_fullscreen);
		et_top = (EditText) findViewById(R.id.et_top);
		// Limits the top-banner text through EditChangedListener.
		et_top.addTextChangedListener(new EditChangedListener());
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_select_pic = (ImageView) findViewById(R.id.iv_select_pic);
		iv_select_vidio = (ImageView) findViewById(R.id.iv_select_vidio);
		iv_add_code = (ImageView) findViewById(R.id.iv_add_code);
		iv_code = (ImageView) findViewById(R.id.iv_code);

		iv_pic.setOnClickListener(this);
		iv_add_code.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		tvsave.setOnClickListener(this);
		btn_classic.setOnClickListener(this);
		btn_fullscreen.setOnClickListener(this);
		btn_set.setOnClickListener(this);
		btn_source.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		tv_set.setOnClickListener(this);
		iv_select_pic.setOnClickListener(this);
		iv_select_vidio.setOnClickListener(this);
		// Unlike tv_send, this switch also records the on/off state: switching on asks the
		// connection to check itself and opens the second-screen app, and switching off sends
		// status 18.
		swopen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					swtichSta = "1";
					ApplicationExt.mDSKernel.checkConnection();

					// The shared callback reports success or failure in tv_connected_state and a
					// toast.
					DataPacket packet = UPacketFactory.buildOpenApp(ApplicationExt.PACKAGE_OF_VICE, callback);
					ApplicationExt.mDSKernel.sendCMD(packet);
				} else {
					swtichSta = "2";
					try {
						JSONObject json = new JSONObject();
						json.put("status", ViceScreenActivity.DoubleScreenStatus_18);
						DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE,
								json.toString(), null);
						ApplicationExt.mDSKernel.sendData(packet);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Checked before its listener is attached, so this default does not send any packet.
		swopen_fullscreen.setChecked(true);//默认进入为全屏展示
		// Flipping this switch changes mode, the button styles and layout visibility, and also
		// sends status 9 for full screen or status 8 for classic right away, while btn_classic and
		// btn_fullscreen change only local state.
		swopen_fullscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					mode = "2";
					btn_classic.setTextColor(Color.WHITE);
					btn_fullscreen.setTextColor(Color.WHITE);
					// The last colour call wins, so the classic button ends with black text while
					// the full-screen button keeps white.
					btn_classic.setTextColor(Color.BLACK);
					btn_classic.setBackgroundResource(R.drawable.left_transparant);
					btn_fullscreen.setBackgroundResource(R.drawable.right_bold);
					ll_left_right.setVisibility(View.GONE);
					fl_banner.setVisibility(View.VISIBLE);
					isClassic = false;
					JSONObject json = new JSONObject();
					try {
						json.put("status", ViceScreenActivity.DoubleScreenStatus_9);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					DataPacket packet = UPacketFactory
							.buildShowText(ApplicationExt.PACKAGE_OF_VICE, json.toString(), null);
					ApplicationExt.mDSKernel.sendData(packet);
				} else {
					mode = "1";
					btn_classic.setTextColor(Color.WHITE);
					btn_fullscreen.setTextColor(Color.BLACK);
					btn_classic.setBackgroundResource(R.drawable.left_bold);
					btn_fullscreen.setBackgroundResource(R.drawable.right_transparent);
					ll_left_right.setVisibility(View.VISIBLE);
					fl_banner.setVisibility(View.VISIBLE);
					isClassic = true;
					JSONObject json = new JSONObject();
					try {
						json.put("status", ViceScreenActivity.DoubleScreenStatus_8);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					DataPacket packet = UPacketFactory
							.buildShowText(ApplicationExt.PACKAGE_OF_VICE, json.toString(), null);
					ApplicationExt.mDSKernel.sendData(packet);
				}
			}
		});

		// isPic starts true, so on open the picture option is marked and the video option is
		// greyed out.
		if (isPic) {// 选中图片模式
			iv_select_pic.setImageResource(R.drawable.double_check);
			iv_select_vidio.setImageResource(R.drawable.double_check_grey);
		} else {// 选中视频模式
			iv_select_pic.setImageResource(R.drawable.double_check_grey);
			iv_select_vidio.setImageResource(R.drawable.double_check);
		}
		ll_1.setOnClickListener(this);
		ll_2.setOnClickListener(this);

		String picPath = "";
		// The second-screen code image path is kept in the PicUrl preferences file under picCode;
		// an empty value leaves iv_code alone.
		String pic = getSharedPreferences("PicUrl", Context.MODE_PRIVATE).getString("picCode", "");
		String code = pic;
		if (!code.equals("")) {
			picPath = code;
			// Picasso loads the image asynchronously, while the next line decodes a reduced copy
			// at once, so the synchronous bitmap is shown first and may later be replaced when
			// Picasso finishes.
			Picasso.with(this).load(picPath).into(iv_code);
			iv_code.setImageBitmap(readBitmapAutoSize(picPath, 100, 100));
		}
	}

	@Override
	public void onClick(View v) {
		// Each click first re-reads the rotation time from et_bannertime, so a typed value is used
		// by the next button press without any confirm step.
		num = ExtFunc.ParseInt(et_bannertime.getText().toString());
		switch (v.getId()) {
		// Hands the code-image flow to SendRotarion together with the shared connection kernel.
		case R.id.iv_add_code:
			SendRotarion.getInstance(DoubleScreenSettingActivity.this, ApplicationExt.mDSKernel).sendRotarionCode(
					DoubleScreenSettingActivity.this);

			break;
		case R.id.iv_pic:
			// Any local video playback is stopped before the picker opens, so the main-screen
			// preview does not keep playing underneath it.
			if (vv_mainplay != null) {
				if (vv_mainplay.isPlaying()) {// 如果正在播放
					vv_mainplay.pause();
					vv_mainplay.stopPlayback();
				}
			}
			// 判断是否联接成功，再进行操作
			if (isConnect) {
				// Only available after mConnCallback has reported VICE_APP_CONN; until then, or
				// after a disconnect, a toast reports the failure instead.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, REQUEST_CODE);
			} else {
				showToast("与副屏连接失败");
			}
			break;
		// ll_1 and ll_2 switch between picture mode (grid shown) and video mode (the video tile
		// iv_pic shown); clicking the option that is already active does nothing.
		case R.id.ll_1:
			if (!isPic) {
				isPic = true;
				iv_select_pic.setImageResource(R.drawable.double_check);
				iv_select_vidio.setImageResource(R.drawable.double_check_grey);
				iv_pic.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_2:
			if (isPic) {
				isPic = false;
				iv_select_pic.setImageResource(R.drawable.double_check_grey);
				iv_select_vidio.setImageResource(R.drawable.double_check);
				gridView.setVisibility(View.GONE);
				iv_pic.setVisibility(View.VISIBLE);
			}
			break;
		// Saves settings before finishing, and republishes to the second screen only when
		// connected and at least one banner image exists.
		case R.id.tvBack:
			saveParam();
			if (ApplicationExt.mDSKernel.isConnected() && imageViews.size() > 0) {
				publish(num);
			}
			finish();
			break;
		case R.id.tv_set:
			// Asks the second screen to open its own system settings app rather than an app
			// package from this project.
			DataPacket packet = UPacketFactory.buildOpenApp("com.android.settings", callback);
			ApplicationExt.mDSKernel.sendCMD(packet);
			break;
		case R.id.tv_send:
			DataPacket packet1 = UPacketFactory.buildOpenApp(ApplicationExt.PACKAGE_OF_VICE, callback);
			ApplicationExt.mDSKernel.sendCMD(packet1);
			break;
		// Changes the layout locally only; the second screen hears about it on the next publish,
		// which picks status 8 or 9 from isClassic.
		case R.id.btn_classic:
			mode = "1";
			btn_classic.setTextColor(Color.WHITE);
			btn_fullscreen.setTextColor(Color.BLACK);
			btn_classic.setBackgroundResource(R.drawable.left_bold);
			btn_fullscreen.setBackgroundResource(R.drawable.right_transparent);
			ll_left_right.setVisibility(View.VISIBLE);
			fl_banner.setVisibility(View.VISIBLE);

			isClassic = true;
			break;
		case R.id.btn_fullscreen:
			mode = "2";
			btn_classic.setTextColor(Color.WHITE);
			btn_fullscreen.setTextColor(Color.WHITE);
			btn_classic.setTextColor(Color.BLACK);
			btn_classic.setBackgroundResource(R.drawable.left_transparant);
			btn_fullscreen.setBackgroundResource(R.drawable.right_bold);
			ll_left_right.setVisibility(View.GONE);
			fl_banner.setVisibility(View.VISIBLE);
			isClassic = false;
			break;
		// The send needs both a live connection and at least one decodable banner image, otherwise
		// a failure toast is shown.
		case R.id.btn_publish:
			// 判断连接状态和图库是否有图片
			if (ApplicationExt.mDSKernel.isConnected() && imageViews.size() > 0) {
				publish(num);
			} else {
				showToast("保存失败,请至少上传一张");
			}
			break;
		// The two tab buttons keep exactly one of ll_set and ll_source visible.
		case R.id.btn_set:
			btn_set.setTextColor(Color.WHITE);
			btn_source.setTextColor(getResources().getColor(R.color.double_blue));
			btn_set.setBackgroundResource(R.drawable.left_bold);
			btn_source.setBackgroundResource(R.drawable.right_transparent);
			ll_set.setVisibility(View.VISIBLE);
			ll_source.setVisibility(View.GONE);
			break;
		case R.id.btn_source:
			btn_set.setTextColor(Color.WHITE);
			btn_source.setTextColor(Color.WHITE);
			btn_set.setTextColor(getResources().getColor(R.color.double_blue));
			btn_set.setBackgroundResource(R.drawable.left_transparant);
			btn_source.setBackgroundResource(R.drawable.right_bold);
			ll_set.setVisibility(View.GONE);
			ll_source.setVisibility(View.VISIBLE);

			break;
		// Never goes below 0: at num 1 it becomes 0, and at 0 it stays 0. The new interval is
		// published and stored, but the running auto-scroll keeps its old period until the next
		// onStart creates a fresh schedule.
		case R.id.tvDes:
			if (num >= 1) {
				num = num - 1;
				et_bannertime.setText("" + num);
			}
			if (ApplicationExt.mDSKernel.isConnected() && imageViews.size() > 0) {
				publish(num);
			}

			try {
				DbSQLite.SetSysParm("myPlayerTime", "" + num);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// No upper limit is applied; as with tvDes, the running auto-scroll period only changes on
		// the next onStart.
		case R.id.tvAdd:
			num = num + 1;
			et_bannertime.setText("" + num);
			if (ApplicationExt.mDSKernel.isConnected() && imageViews.size() > 0) {
				publish(num);
			}

			try {
				DbSQLite.SetSysParm("myPlayerTime", "" + num);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Asks the connection to check itself first, but the isConnected test that follows runs
		// right away, so it sees whatever state the kernel reports at that moment.
		case R.id.tvsave:
			// 判断是否连接
			ApplicationExt.mDSKernel.checkConnection();
			// 连接状态并且不为空发送
			if (ApplicationExt.mDSKernel.isConnected() && imageViews.size() > 0) {
				publish(num);
			} else {
				showToast("保存失败,请至少上传一张");
			}
			break;

		}
	}

	/**
	 * Sends the top-banner text with status 10; an empty field sends nothing, so clearing it does
	 * not clear the text already shown on the second screen.
	 */
	private void sendingText() {
		if (et_top.getText().toString() == null || "".equals(et_top.getText().toString())) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("status", ViceScreenActivity.DoubleScreenStatus_10);
			json.put("top", et_top.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, json.toString(), null);
		ApplicationExt.mDSKernel.sendData(packet);
	}

	/**
	 * The copy runs on a background thread, so sendShowPicFile should only run after the file
	 * under cachePath exists.
	 */
	private void savePicFile() {
		Log.i("sunmi", "保存单张图片到主屏本地");
		savePicIdToSD(R.drawable.big, "big");
	}

	private void sendShowPicFile() {
		// Two steps: the file is uploaded first, and only on success is a SHOW_IMG_WELCOME command
		// sent that refers to the returned file id.
		ApplicationExt.mDSKernel.sendFile(ApplicationExt.PACKAGE_OF_VICE, cachePath + "big", new ISendCallback() {
			@Override
			public void onSendSuccess(long fileId) {
				Log.i("sunmi", "这里表示发送成功");
				String json = UPacketFactory.createJson(DataModel.SHOW_IMG_WELCOME, "def");
				Log.i("sunmi", "json:" + json);
				ApplicationExt.mDSKernel.sendCMD(ApplicationExt.PACKAGE_OF_VICE, json, fileId, null);
			}

			@Override
			public void onSendProcess(long sent, long total) {
			}

			@Override
			public void onSendFail(int errorCode, String message) {
				Log.i("sunmi", "---:" + message);
			}
		});
	}

	/** 设置的视频 **/
	private String videoInAsserts = "video/myvideo.mp4";

	/**
	 * Copies the bundled asset video to the same relative path under external storage, which is
	 * where sendShowVideoFile reads it from.
	 */
	private void saveVideoFile() {
		AssetsCopyTOSDcard sdcard = new AssetsCopyTOSDcard(getApplicationContext());
		Log.i("sunmi", Environment.getExternalStorageDirectory().toString() + "/" + videoInAsserts);
		sdcard.AssetToSD(videoInAsserts, Environment.getExternalStorageDirectory().toString() + "/" + videoInAsserts);
	}

	/**
	 * Same upload-then-command pattern as sendShowPicFile, using the VIDEO data model for the
	 * copied asset video.
	 */
	private void sendShowVideoFile() {
		ApplicationExt.mDSKernel.sendFile(ApplicationExt.PACKAGE_OF_VICE, Environment.getExternalStorageDirectory()
				.toString()
				+ "/" + videoInAsserts, new ISendCallback() {
			@Override
			public void onSendSuccess(long fileId) {
				Log.i("sunmi", "这里表示发送成功" + fileId);
				String json = UPacketFactory.createJson(DataModel.VIDEO, "def");
				Log.i("sunmi", "json:" + json);
				ApplicationExt.mDSKernel.sendCMD(ApplicationExt.PACKAGE_OF_VICE, json, fileId, null);
			}

			@Override
			public void onSendProcess(long sent, long total) {
				long process = total / sent;// 获取到发送文件进度
			}

			@Override
			public void onSendFail(int errorCode, String message) {
				Log.i("sunmi", "---:" + message);
			}
		});
	}

	private List<String> paths = new ArrayList<>();

	/**
	 * Writes two raw resources into cachePath and records their paths for showFiles; the copies
	 * are asynchronous, so the paths can be listed before the files exist.
	 */
	private void saveFiles() {
		savePicIdToSD(R.drawable.myimage, "myimage");
		savePicIdToSD(R.drawable.myimage2, "myimage2");
		paths.clear();
		paths.add(cachePath + "myimage");
		paths.add(cachePath + "myimage2");
	}

	/**
	 * Sends the whole list in one call with a rotation_time value in the JSON header; once every
	 * file has arrived, an IMAGES command is sent that refers to the first file's id.
	 */
	private void showFiles(List<String> paths) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("rotation_time", 5000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApplicationExt.mDSKernel.sendFiles(ApplicationExt.PACKAGE_OF_VICE, jsonObject.toString(), paths,
				new ISendFilesCallback() {

					@Override
					public void onAllSendSuccess(long firstFileId) {
						String json = UPacketFactory.createJson(DataModel.IMAGES, "def");// 标准协议继续添加
						ApplicationExt.mDSKernel.sendCMD(ApplicationExt.PACKAGE_OF_VICE, json.toString(), firstFileId,
								null);
					}

					@Override
					public void onSendSuccess(String filePath, long fileId) {
					}

					@Override
					public void onSendProcess(String filePath, long sended, long total) {
					}

					@Override
					public void onSendFileFaile(String filePath, int errno, String info) {
					}

					@Override
					public void onSendFaile(int errno, String info) {
					}
				});
	}

	@Override
	public void onReceiveData(DSData data) {
		String json = "";
		try {
			json = data.data;
			// Parses the second screen's reply as a Data object; only the TEXT model is shown to
			// the user, and any parse or display exception is caught and logged.
			Data d = gson.fromJson(json, Data.class);
			switch (d.dataModel) {
			case TEXT:
				showToast("副屏回信：\n" + d.data);
				tv_show_id.setText("副屏回信：\n" + d.data);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceiveCMD(DSData data) {
		Log.e(TAG, "onReceiveCMD值:" + data.data.toString());
	}

	@Override
	public void onReceiveFile(DSFile data) {
		Log.e(TAG, "onReceiveFile值:" + data.path);
	}

	@Override
	public void onReceiveFiles(DSFiles files) {
		Log.e(TAG, "onReceiveFiles值:" + files.files.size());
	}

	/**
	 * Shared by every open-app command in this class; the results are posted with runOnUiThread
	 * because the views may only be touched on the main thread.
	 */
	private ISendCallback callback = new ISendCallback() {
		@Override
		public void onSendSuccess(long l) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_connected_state.setText("发送成功!");
					showToast("发送成功!");
				}
			});
		}

		@Override
		public void onSendFail(int i, String s) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_connected_state.setText("发送失败!");
					showToast("发送失败!");
				}
			});
		}

		@Override
		public void onSendProcess(long i, long l) {

		}
	};

	@Override
	public void onSendSuccess(long fileId) {
		Log.e(TAG, "onSendSuccess值:" + fileId);
	}

	@Override
	public void onSendFail(int errorCode, String message) {
		Log.e(TAG, "onSendFail值:" + message);
	}

	@Override
	public void onSendProcess(long sent, long total) {
		Log.e(TAG, "onSendProcess值:" + total);
	}

	@Override
	public void onDisConnect() {
	}

	/**
	 * Registered only between onResume and onPause. It is the only place isConnect changes: true
	 * on VICE_APP_CONN and false on disconnect, while the AIDL and service-level states only
	 * update the label.
	 */
	private IConnectionCallback mConnCallback = new IConnectionCallback() {
		@Override
		public void onDisConnect() {
			isConnect = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_connected_state.setText("连接断开了，请尝试重连");
					showToast("连接断开了，请尝试重连");
				}
			});
		}

		@Override
		public void onConnected(final IConnectionCallback.ConnState connState) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (connState) {
					case AIDL_CONN:
						tv_connected_state.setText("与本地service的连接畅通");
						showToast("与本地service的连接畅通");
						break;
					case VICE_SERVICE_CONN:
						tv_connected_state.setText("与副屏service连接畅通");
						break;
					case VICE_APP_CONN:
						isConnect = true;
						tv_connected_state.setText("与副屏app连接畅通");
						showToast("与副屏app连接畅通");
						break;
					}
				}
			});
		}
	};
	/** 保存图片 **/
	public void savePicIdToSD(final Integer ResourcesId, final String name) {
		// Copies a raw resource to cachePath/name on a new thread and skips the copy when that
		// file already exists, so a stale file is never overwritten. The method returns as soon as
		// the thread starts.
		new Thread() {
			@Override
			public void run() {
				File file = new File(cachePath, name);
				if (!file.exists()) {
					InputStream inputStream = null;
					FileOutputStream fileOutputStream = null;
					try {
						// Creates the cache folder tree before opening the output stream, which
						// would fail if the folder were missing.
						new File(cachePath).mkdirs();
						inputStream = getResources().openRawResource(ResourcesId);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int count = -1;
						// Copies in 1024-byte chunks until read returns a count of zero or less,
						// marking the end of the resource.
						while ((count = inputStream.read(buf)) > 0) {
							fileOutputStream.write(buf, 0, count);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						// Both streams are closed in finally whether or not the copy failed;
						// errors while closing are only logged.
						try {
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
							if (inputStream != null) {
								inputStream.close();
							}
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * 检测分屏文件是否存在
	 */
	private void checkFile() {
		// Asks the connection whether a file with the given id is already on the second screen and
		// writes the boolean result, or onCheckFail, into tv_show_id.
		ApplicationExt.mDSKernel.checkFileExist(1479192736870L, new ICheckFileCallback() {
			@Override
			public void onResult(boolean b) {
				tv_show_id.setText(b + "");
			}

			@Override
			public void onCheckFail() {
				tv_show_id.setText("onCheckFail");
			}
		});
	}

	@Override
	public void onConnected(IConnectionCallback.ConnState connected) {
		switch (connected) {
		case AIDL_CONN:
			// AIDL连接正常
			break;
		case VICE_SERVICE_CONN:
			// 副屏Service连接正常
			break;
		case VICE_APP_CONN:
			// 副屏App连接正常
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		Log.e(TAG, "onCheckedChanged值:");

	}

	@Override
	public void onStart() {
		// A new executor is created on every start because onStop shuts the old one down, and a
		// shut-down executor cannot take new tasks.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		Log.e(TAG, "countInt值:" + countInt);
		// A rotation time of 0 or less schedules nothing, so the banner does not auto-advance;
		// otherwise the first step and every later step come num seconds apart.
		if (num > 0) {
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), num, num, TimeUnit.SECONDS);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		// Stops future scroll ticks while the activity is not visible; the next onStart schedules
		// again with the current num.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * Moves to the next banner page in a circle: with 3 images and currentItem 2, (2 + 1) % 3
	 * gives 0. The size check comes first because modulo by zero would throw.
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Locks on the pager object, which initParam has already assigned by the time onStart
			// runs.
			synchronized (viewPager) {
				if (imageViews.size() == 0) {
					return;
				}
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	/**
	 * ①存储模式 ②开关机状态 ③图片地址
	 * */
	private void saveParam() {
		// Paths are joined with a trailing "@", so ["a", "b"] is stored as "a@b@", the form
		// initParam splits back apart. Mode, on/off state and rotation time are stored alongside,
		// and any database error is only logged.
		try {
			DbSQLite.SetSysParm("Mode", mode);
			StringBuffer stringBuffer = new StringBuffer();
			for (String p : imgss) {
				stringBuffer.append(p + "@");
			}

			DbSQLite.SetSysParm("PicUrl", stringBuffer.toString());
			DbSQLite.SetSysParm("swtichSta", swtichSta);
			DbSQLite.SetSysParm("myPlayerTime", "" + num);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initParam() {
		// A missing Mode defaults to "2", full screen. Changing the switch's state here can run
		// the listener from initViewOther, which also sends the matching status packet.
		String m1 = DbSQLite.GetSysParm("Mode", "2");
		if (m1.equals("1")) {
			swopen_fullscreen.setChecked(false);
		} else {
			swopen_fullscreen.setChecked(true);
		}
		// The styling is applied directly as well, because initViewOther already checked the
		// switch, so loading "2" causes no state change and the listener does not run.
		if (m1.equals("2")) { // 此处判断如果是1，则是传统模式，2全屏模式，没有图片则展示默认模式
			btn_classic.setTextColor(Color.WHITE);
			btn_fullscreen.setTextColor(Color.WHITE);
			btn_classic.setTextColor(Color.BLACK);
			btn_classic.setBackgroundResource(R.drawable.left_transparant);
			btn_fullscreen.setBackgroundResource(R.drawable.right_bold);
			ll_left_right.setVisibility(View.GONE);
			fl_banner.setVisibility(View.VISIBLE);
			isClassic = false;
		}
		// A missing on/off state defaults to "2", off.
		swtichSta = DbSQLite.GetSysParm("swtichSta", "2");
		if (swtichSta.equals("1")) {
			swopen.setChecked(true);
		} else {
			swopen.setChecked(false);
		}
		imgsPath.clear();
		String strP = DbSQLite.GetSysParm("PicUrl", "");
		// Splitting "a@b@" gives "a" and "b"; an empty stored value splits to a single empty
		// string, which the check below drops, so imgsPath ends up empty.
		String[] strings = strP.split("@");
		for (int i = 0; i < strings.length; i++) {
			if (!strings[i].equals("")) {
				imgsPath.add(strings[i]);
			}
		}
		Log.e(TAG, "imgspath数量:" + imgsPath.size() + "strP值:" + strP);
		imageViews = new ArrayList<GFImageView>();
		for (int i = 0; i < imgsPath.size(); i++) {
			GFImageView iv = new GFImageView(this);

				// Uses the MyImgUtil memory cache first; on a miss it decodes the bytes and caches
				// the bitmap. A path that cannot be decoded gets no view, so it never shows in the
				// banner.
				Bitmap bitmap = MyImgUtil.getBitmapFromMemCache(imgsPath.get(i));
				if (bitmap == null) {
					if (MyImgUtil.decodeBitmap(imgsPath.get(i)) != null) {
						bitmap = BitmapFactory.decodeByteArray(MyImgUtil.decodeBitmap(imgsPath.get(i)),0, MyImgUtil.decodeBitmap(imgsPath.get(i)).length);
						MyImgUtil.addBitmapToMemoryCache(imgsPath.get(i), bitmap); // 保存到缓存
					}
				}
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
					imageViews.add(iv);
				}


		}
		// The default text stands in for the banner only when no stored image could be decoded.
		if (imageViews.size() != 0) {
			tv_default.setVisibility(View.GONE);
		} else {
			tv_default.setVisibility(View.VISIBLE); // 从主屏添加的图片为空，则为默认
		}
		viewPager = (ViewPager) findViewById(R.id.vp_banner); // 此处控制左右滚动
		viewPager.setHorizontalFadingEdgeEnabled(false); // FadingEdge为周边渐变效果（从不透明到透明过度）
		gridAdapter = new GridAdapter(imgsPath, getApplicationContext());
		myAdapter = new MyAdapter(imageViews, getApplicationContext());
		viewPager.setAdapter(myAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		gridView = (GridView) findViewById(R.id.gridview);
		imgss.clear();
		// Builds imgss with the same decodability filter as imageViews, so the grid and banner
		// line up index for index after loading.
		for (int i = 0; i < imgsPath.size(); i++) {

			Bitmap bitmap = MyImgUtil.getBitmapFromMemCache(imgsPath.get(i));
			if (bitmap == null) {
				if (MyImgUtil.decodeBitmap(imgsPath.get(i)) != null) {
					bitmap = BitmapFactory.decodeByteArray(MyImgUtil.decodeBitmap(imgsPath.get(i)),0,MyImgUtil.decodeBitmap(imgsPath.get(i)).length);
					MyImgUtil.addBitmapToMemoryCache(imgsPath.get(i), bitmap); // 保存到缓存
				}
			}
			if (bitmap != null) {
				imgss.add(imgsPath.get(i));// 防止转bitmap转串为空
			}
		}
		mygridAdapter = new GridImgAdapter(imgss, this);
		gridView.setAdapter(mygridAdapter);
		gridView.setVisibility(View.VISIBLE);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// A position equal to imgss.size(), one past the last path, is treated as the
					// add cell and opens image selection; the returned list replaces imgss and
					// rebuilds the grid adapter.
					if (position == imgss.size()) {// 是最后一个添加位置时,去选择图片
						SendRotarion.getInstance(DoubleScreenSettingActivity.this, ApplicationExt.mDSKernel).sendRotarion(DoubleScreenSettingActivity.this, new SendRotarion.onCreateThumbImgListener() {
									@Override
									public void onCreateThumbImg(
											List<String> list) {
										imgss.clear();
										imgss.addAll(list);
										gridView.setAdapter(new GridImgAdapter(imgss, DoubleScreenSettingActivity.this));

									}
								});
					} else {// 删除

						// Removes the same index from both imgss and imageViews, which relies on
						// the two lists staying aligned, then rebuilds the pager or shows the
						// default text when no image is left.
						imgss.remove(position);
						gridView.setAdapter(new GridImgAdapter(imgss, DoubleScreenSettingActivity.this));
						// 同步删除对应的那张全屏广告
						imageViews.remove(position);
						if (imageViews.size() == 0) {
							viewPager.setVisibility(View.GONE);
							tv_default.setVisibility(View.VISIBLE);
						} else {
							viewPager.setVisibility(View.VISIBLE);
							tv_default.setVisibility(View.GONE);
							myAdapter = new MyAdapter(imageViews, getApplicationContext());
							viewPager.setAdapter(myAdapter);
						}

						// Tells the second screen which index to delete with status 33; a
						// JSONException from put is caught by the outer catch.
						JSONObject json = new JSONObject();
						json.put("status", ViceScreenActivity.DoubleScreenStatus_33);
						json.put("deleteInfo", position);
						DataPacket packet = UPacketFactory.buildShowText(
								ApplicationExt.PACKAGE_OF_VICE, json.toString(), null);
						ApplicationExt.mDSKernel.sendData(packet);
						// 这里根据position，和本地存储的路径，对同样位置的那条path进行删除
						String pathString = DbSQLite.GetSysParm("imgsPath", "");
						// Separately rewrites the stored imgsPath parameter; when it is empty
						// there is nothing to rewrite and the handler returns.
						if ("".equals(pathString)) {
							return;
						}
						String[] arrayPath = pathString.split("@");
						StringBuilder builder = new StringBuilder();
						// Keeps every stored path except the removed index and any path that no
						// longer decodes; for "a@b@c@" with position 1 and all three decodable,
						// the result is "a@c@".
						for (int i = 0; i < arrayPath.length; i++) {
							// 转bitmap为空的路径不加入本地存储数据
							if (i != position && MyImgUtil.decodeBitmap(arrayPath[i]) != null) {
								builder.append(arrayPath[i] + "@");
							}
						}

						DbSQLite.SetSysParm("imgsPath", builder.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Keeps currentItem equal to the page the user swiped to, so the next auto-scroll tick
	 * continues from there instead of jumping back.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			oldPosition = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * Pager adapter that uses the banner views themselves as page keys, as isViewFromObject shows.
	 */
	private class MyAdapter extends PagerAdapter {
		List<GFImageView> list = new ArrayList<>();
		Context context;

		public MyAdapter(List<GFImageView> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {

			return list == null ? 0 : list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int i) {

			// Because getCount equals the list size, i is always in range and the modulo leaves it
			// unchanged.
			View v = list.get(i % list.size());

			// A View can have only one parent, so any earlier parent is detached before adding it
			// to the pager.
			ViewGroup group = (ViewGroup) v.getParent();
			if (group != null) {
				group.removeView(v);
			}
			container.addView(v);
			return v;

		}

		@Override
		public void destroyItem(ViewGroup container, int i, Object object) {

			container.removeView((View) object);

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Replaces the contents of the list this adapter already holds and refreshes the pager.
		 */
		public void notifyDataSetChanged(List<GFImageView> list) {
			this.list.clear();
			this.list.addAll(list);
			this.notifyDataSetChanged();

		}

		/**
		 * POSITION_NONE makes the pager rebuild every page on each data change instead of reusing
		 * old positions.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	/**
	 * Shows the paths passed to it, imgsPath in initParam, as thumbnails, with an out-of-range
	 * position falling back to the placeholder image.
	 */
	private class GridAdapter extends BaseAdapter {
		Context context;
		List<String> list = new ArrayList<String>();

		public GridAdapter(List<String> list, Context context) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int i) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			// Reuses the recycled row view when one is given and only inflates a new one
			// otherwise.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.double_grid_item, null, false);
			}
			ImageView iv = BaseViewHolder.get(view, R.id.iv);
			if (list != null && position < list.size() && list.size() != 0)
			{
				// Placeholder first, then an asynchronous Picasso load, then a synchronous reduced
				// decode that replaces the placeholder at once.
				iv.setImageResource(R.drawable.default_pic_small);
				Picasso.with(DoubleScreenSettingActivity.this).load(list.get(position)).into(iv);
				iv.setImageBitmap(readBitmapAutoSize(list.get(position), 100, 100));
			} else {
				iv.setImageResource(R.drawable.default_pic_small);
			}

			return view;
		}

	}


	/**
	 * Uses the application context, so the toast does not hold a reference to this activity.
	 */
	private void showToast(String txt) {
		Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
	}

	/** 连接服务器的状态 */
	private Boolean isConnect = false;
	/**
	 * These labels are bound in setType only to give them the shared typeface.
	 */
	private TextView tv_36;
	private TextView tv_24, tv_10, tv_12, tv_14, tv_13, tv_pic1, tv_15, tv_16, tv_17, tv_18, tv_19, tv_20, tv_name,
			tv_price, tv_num, tv_info, tv_25, tv_26, tv_27;

	private View.OnFocusChangeListener listenner = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

		}
	};

	/**
	 * Runs last in onCreate, so et_bannertime is bound and num is loaded before onStart and any
	 * click read them.
	 */
	private void setType() {
		tv_24 = (TextView) findViewById(R.id.tv_24);
		tv_36 = (TextView) findViewById(R.id.tv_36);
		tv_10 = (TextView) findViewById(R.id.tv_10);
		tv_12 = (TextView) findViewById(R.id.tv_12);
		tv_13 = (TextView) findViewById(R.id.tv_13);
		tv_14 = (TextView) findViewById(R.id.tv_14);
		tv_pic1 = (TextView) findViewById(R.id.tv_pic1);
		tv_15 = (TextView) findViewById(R.id.tv_15);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		tv_16 = (TextView) findViewById(R.id.tv_16);
		tv_17 = (TextView) findViewById(R.id.tv_17);
		tv_18 = (TextView) findViewById(R.id.tv_18);
		tv_19 = (TextView) findViewById(R.id.tv_19);
		tv_20 = (TextView) findViewById(R.id.tv_20);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_25 = (TextView) findViewById(R.id.tv_25);

		tv_26 = (TextView) findViewById(R.id.tv_26);
		tv_27 = (TextView) findViewById(R.id.tv_27);

		tvDes = (TextView) findViewById(R.id.tvDes);
		tvAdd = (TextView) findViewById(R.id.tvAdd);

		et_bannertime = (EditText) findViewById(R.id.et_bannertime);
		et_bannertime.setOnFocusChangeListener(listenner);
		et_bannertime.setEnabled(true);
		
		tvDes.setOnClickListener(this);
		tvAdd.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);

		// Loads a font from the app assets and applies it to the labels and buttons listed below.
		Typeface myType = Typeface.createFromAsset(this.getAssets(), "fonts/UniversLTStd-Cn.otf");
		Typeface.createFromAsset(this.getAssets(), "fonts/UniversLTStd-LightCn.otf");
		btn_set.setTypeface(myType);
		btn_source.setTypeface(myType);
		tv_send.setTypeface(myType);
		tv_set.setTypeface(myType);
		tv_24.setTypeface(myType);
		tv_connected_state.setTypeface(myType);
		tv_36.setTypeface(myType);
		tv_10.setTypeface(myType);
		tv_12.setTypeface(myType);
		tv_13.setTypeface(myType);
		tv_14.setTypeface(myType);
		tv_pic1.setTypeface(myType);
		tv_15.setTypeface(myType);
		btn_publish.setTypeface(myType);
		tv_16.setTypeface(myType);
		tv_17.setTypeface(myType);
		tv_18.setTypeface(myType);
		tv_19.setTypeface(myType);
		tv_20.setTypeface(myType);
		tv_name.setTypeface(myType);
		tv_price.setTypeface(myType);
		tv_num.setTypeface(myType);
		tv_info.setTypeface(myType);
		tv_25.setTypeface(myType);
		tv1.setTypeface(myType);
		tv2.setTypeface(myType);
		tv_26.setTypeface(myType);
		tv_27.setTypeface(myType);
		tv_title.setTypeface(myType);

		btn_publish.setOnClickListener(this);

		// A missing myPlayerTime falls back to "3"; num is parsed from the field through
		// ExtFunc.ParseInt.
		String bannertime = DbSQLite.GetSysParm("myPlayerTime", "3");
		et_bannertime.setText(bannertime);
		num = ExtFunc.ParseInt(et_bannertime.getText().toString());

	}

	/**
	 * Sends the layout packet first (status 8 followed by the top text for classic, or status 9
	 * for full screen), then status 11 with the rotation time as a string, so "5" is sent for num
	 * 5. The toast only reflects the connection state after the sends.
	 */
	private void publish(int num) {		
		if (isClassic) {
			// 本界面不涉及到图片发送
			JSONObject json = new JSONObject();
			try {
				json.put("status", ViceScreenActivity.DoubleScreenStatus_8);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, json.toString(), null);
			ApplicationExt.mDSKernel.sendData(packet);

			sendingText();

		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("status", ViceScreenActivity.DoubleScreenStatus_9);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, json.toString(), null);
			ApplicationExt.mDSKernel.sendData(packet);
		}
		JSONObject json2 = new JSONObject();
		try {
			json2.put("status", ViceScreenActivity.DoubleScreenStatus_11);
			json2.put("time", ""+num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DataPacket packet2 = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, json2.toString(), null);
		ApplicationExt.mDSKernel.sendData(packet2);
		if (ApplicationExt.mDSKernel.isConnected()) {
			showToast("保存成功");
		} else {
			showToast("请连接副屏");
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves the settings and closes, and returns true so the default back handling does
		// not also run; unlike tvBack, it does not republish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveParam();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 选择视频返回
		if (REQUEST_CODE == requestCode && resultCode == RESULT_OK) {
			// Reads the file path of the picked video from the DATA column of the first cursor
			// row, hands it to SendRotarion for sending, and then plays it locally.
			if (data != null) {
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = this.getContentResolver().query(uri, proj, null, null, null);
				actualimagecursor.moveToFirst();
				String videopath = actualimagecursor.getString(actualimagecursor.getColumnIndex(proj[0]));
				Log.e(TAG, "视频路径:" + "videopath=" + videopath);
				SendRotarion.getInstance(DoubleScreenSettingActivity.this, ApplicationExt.mDSKernel).sendVideoFile(this, videopath);
				changeMainVideo(videopath);
				actualimagecursor.close();
			}
		}
	}

	// 更改主图为视频播放
	public void changeMainVideo(String videopath) {
		// Hides the banner pager and default text and plays the chosen video in vv_mainplay,
		// restarting it on each completion so it loops.
		viewPager.setVisibility(View.GONE);
		tv_default.setVisibility(View.GONE);
		vv_mainplay.setVisibility(View.VISIBLE);
		Uri uri = Uri.parse(videopath);
		// 使用MediaController
		MediaController mediaController = new MediaController(this);
		vv_mainplay.setMediaController(mediaController);
		vv_mainplay.setVideoURI(uri);
		vv_mainplay.start();
		vv_mainplay.requestFocus();
		vv_mainplay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediaplayer) {
				vv_mainplay.start(); // 实现视频无限循环播放.
			}

		});

	}

	/**
	 * 创建视频缩略图
	 */
	public Bitmap createThumbBitmap(String videopath) {
		// Reads only the image bounds first, then picks the smaller of the height and width ratios
		// to iv_pic, with a minimum of 1. For 1920x1080 into a 480x270 view both ratios are 4.
		// Needs iv_pic to be laid out, since its width and height are divisors.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(videopath, options);
		options.inJustDecodeBounds = false;
		int w = iv_pic.getWidth();
		int h = iv_pic.getHeight();
		int a = options.outHeight / h;
		int b = options.outWidth / w;
		options.inSampleSize = a > b ? b : a;// 防止OOM发生
		options.inSampleSize = options.inSampleSize > 0 ? options.inSampleSize : 1;

		return BitmapFactory.decodeFile(videopath, options);
	}

	/**
	 * Returns null for null input; otherwise it cuts a square with side min(w, h) from the
	 * top-left corner, so a 400x300 bitmap becomes 300x300 starting at (0, 0).
	 */
	public static Bitmap ImageCrop(Bitmap bitmap) {
		Bitmap result = null;
		if (bitmap == null)
			return result;
		int w = bitmap.getWidth(); // 获得图片的宽，高
		int h = bitmap.getHeight();

		int wh = w > h ? h : w;
		int off = w > h ? (w - h) / 2 : (h - w) / 2;
		return Bitmap.createBitmap(bitmap, 0, 0, wh, wh, null, false);
	}

	/**
	 * Decodes the file with the options from setBitmapOption; any open or decode exception gives
	 * null, and errors while closing are only logged.
	 */
	public Bitmap readBitmapAutoSize(String filePath, int outWidth, int outHeight) {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		Bitmap bitmap = null;
		try {
			fis = new FileInputStream(filePath);
			bis = new BufferedInputStream(fis);
			bitmap = BitmapFactory.decodeStream(bis, null, setBitmapOption(filePath, outWidth, outHeight));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bis.close();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Reads only the image bounds, then asks for RGB_565 output at 2 bytes per pixel. The sample
	 * size is 1, and becomes 2 when both source and target sizes are non-zero, so a 1000x800 file
	 * decodes at 500x400.
	 */
	private BitmapFactory.Options setBitmapOption(String file, int width, int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opt);

		int outWidth = opt.outWidth;
		int outHeight = opt.outHeight;
		opt.inDither = false;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inSampleSize = 1;

		if (outWidth != 0 && outHeight != 0 && width != 0 && height != 0) {
			int sampleSize = (outWidth / width + outHeight / height) / 2;
			opt.inSampleSize = 2;
		}

		opt.inJustDecodeBounds = false;

		return opt;
	}

	/**
	 * Replaces the banner with the "@"-separated paths in strUrl; every piece goes into imgss, but
	 * only decodable paths get a banner view, and a fresh adapter is set. Exceptions are caught
	 * and logged.
	 */
	public void changeUrl(String strUrl) {
		viewPager.setVisibility(View.VISIBLE);
		vv_mainplay.setVisibility(View.GONE); // 改变图片集合
		try {
			imgss.clear();
			tv_default.setVisibility(View.GONE);
			String[] strings = strUrl.split("@");
			for (int i = 0; i < strings.length; i++) {
				imgss.add(strings[i]);
			}
			imageViews.clear();
			for (String s : imgss) {
				final GFImageView iv = new GFImageView(DoubleScreenSettingActivity.this);

					Bitmap bitmap = MyImgUtil.getBitmapFromMemCache(s); // 根据url从缓存中取
					if (bitmap == null) {
						if (MyImgUtil.decodeBitmap(s) != null) {
							bitmap = BitmapFactory.decodeByteArray(MyImgUtil.decodeBitmap(s),0,MyImgUtil.decodeBitmap(s).length);
							MyImgUtil.addBitmapToMemoryCache(s, bitmap); // 保存到缓存
						}
					}
					if (bitmap != null) {
						iv.setImageBitmap(bitmap);
						imageViews.add(iv);
					}
			} // 此处viewPager不可空，不做判断
			viewPager.setAdapter(new MyAdapter(imageViews, getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the code image straight from a local file path; any exception is only logged.
	 */
	public void changeCodeImg(String fristPath) {
		try {
			iv_code.setImageURI(Uri.fromFile((new File(fristPath))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The connection callback is registered only while the activity is in the foreground and
		// removed in onPause, so a hidden screen gets no connection updates.
		ApplicationExt.mDSKernel.addConnCallback(mConnCallback);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ApplicationExt.mDSKernel.removeConnCallback(mConnCallback);
	}

	/**
	 * Limits the top-banner text to 260 characters by removing the character just before the
	 * cursor whenever the length goes past the limit.
	 */
	class EditChangedListener implements TextWatcher {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		private final int charMaxNum = 260;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_top.getSelectionStart();
			editEnd = et_top.getSelectionEnd();
			// With the cursor at 261 after typing the 261st character, the range 260 to 261 is
			// deleted and the cursor goes back to 260; the setText call runs this watcher again
			// with the shortened text.
			if (temp.length() > charMaxNum) {
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart - 1;
				et_top.setText(s);
				et_top.setSelection(tempSelection);
			}
		}
	}
}

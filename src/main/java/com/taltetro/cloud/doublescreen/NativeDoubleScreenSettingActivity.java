/*
 * Runs the settings screen for the second, customer-facing display: banner mode (classic or
 * fullscreen), an ad on/off switch, the rotation interval, the banner images or a looping video,
 * and a top text line. On create it loads saved values from DbSQLite and the "PicUrl"
 * SharedPreferences into fields such as mode, swtichSta, num, imgss and imageViews. It builds the
 * pager and grid from those fields and, when a presentation display exists, opens
 * NativeViceScreenDispay. Later edits go to that display as JSON status messages through publish
 * and the switch listeners, and saveParam writes the fields back. A single-thread scheduled
 * executor turns the pager pages through a main-thread Handler.
 */
package com.taltetro.cloud.doublescreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.Display;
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
import com.taltetro.cloud.doublescreen.utils.ScreenManager;
import com.taltetro.cloud.doublescreen.vicescreen.GridImgAdapter;
import com.taltetro.cloud.doublescreen.vicescreen.NativeViceScreenDispay;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.GetPathFromUri4kitkat;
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

/**
 * The DS connection, receive and send callbacks implemented here only log or do nothing; the
 * status label is driven by the separate callback and mConnCallback objects below.
 */
public class NativeDoubleScreenSettingActivity extends Activity implements
        View.OnClickListener, IConnectionCallback, IReceiveCallback,
        ISendCallback, CompoundButton.OnCheckedChangeListener {

    /**
     * Log tag used by the callback and lifecycle logging in this class.
     */
    private static String TAG = "DoubleScreenSettingActivity";
    /**
     * Request code for the video picker started from iv_pic; onActivityResult acts only on results
     * carrying this value.
     */
    private static final int REQUEST_CODE = 1001;
    ListView mLv;
    private ImageView iv_pic, iv_select_pic, iv_select_vidio;
    private LinearLayout ll_1, ll_2, ll_left_left, ll_left_right, ll_right;
    private LinearLayout ll_set, ll_source;
    private GridView gridView;
    Gson gson;
    private static final String IMGS_ID = "IMG_TEXT_ID";
    private Button btn_set, btn_source;
    private Button btn_classic, btn_fullscreen;
    private Button btn_publish;
    private TextView tv_title, tv_num, tv_info, tv_name, tv_price;
    private View point_focus;
    /**
     * Found and hidden in initViewOther; nothing else here makes it visible again.
     */
    public View dScreenConRl; // 双屏相关显示

    /**
     * Stays null when ScreenManager reports no presentation display, so most calls on it are
     * guarded by a null check.
     */
    public NativeViceScreenDispay nativeViceScreenDispay; // 客显显示类

    private VideoView vv_mainplay; // 视频播放器
    private LinearLayout point_container;
    public static int temp = -1;
    /*
     * 显示id
     */
    private TextView tv_show_id = null;
    private EditText et_top;
    private ImageView iv_add_code, iv_code;
    private TextView tvAdd, tvDes;
    private EditText et_bannertime;
    private TextView tv_send, tvsave, tv_default, tv_set, tvBack;
    private TextView tv_connected_state = null;
    /**
     * Holds one GFImageView per image that decoded to a bitmap. These are the pager pages, and
     * ScrollTask uses their count for wrap-around. The grid-delete handler removes the same index
     * from this list and from imgss, so both lists must stay index-aligned.
     */
    private List<GFImageView> imageViews = new ArrayList<GFImageView>();
    private TextView tv1, tv2;
    private TextView tv_24, tv_36, tv_12, tv_13, tv_14, tv_pic1, tv_15, tv_10;
    private TextView tv_16, tv_17, tv_18, tv_19, tv_20, tv_25, tv_26, tv_27;
    /**
     * Folder where savePicIdToSD writes raw resources, with file names and no extension. saveFiles
     * and sendShowPicFile build full paths by appending a name to it, which is why it ends with a
     * slash.
     */
    public static String cachePath = Environment.getExternalStorageDirectory() + "/cashierdesk3/image/image/";
    private SwitchButton swopen, swopen_fullscreen;
    private FrameLayout fl_banner;
    private GridAdapter gridAdapter;
    /**
     * Every non-empty path parsed from the "PicUrl" system parameter, including paths whose image
     * could not be decoded.
     */
    List<String> imgsPath = new ArrayList<String>();
    boolean isVideo;
    String videoPath;
    private String count;
    /**
     * 图片路径集合
     */
    private List<String> imgss = new ArrayList<String>();

    private ArrayList<ImageView> guideList;

    private GridImgAdapter mygridAdapter;

    private MyAdapter myAdapter;


    private Context mContext;
    /**
     * Drives automatic page turning. onStart and publish replace it with a fresh executor, and
     * onStop shuts it down.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private int countInt = 3;
    /**
     * Index of the page to show. ScrollTask writes it on the executor thread and the page listener
     * writes it on the UI thread, so user swipes and automatic turns continue from the same place.
     */
    private int currentItem = 0;
    private ViewPager viewpager, viewPager;

    boolean isClassic = true;
    int point_space;

    /**
     * "1" means classic banner and "2" means fullscreen banner. It is saved as the "Mode"
     * parameter, and initParam's default is "2".
     */
    private String mode = "1"; // 1 经典，2 全屏banner

    /**
     * "1" means the ad is on and "2" means it is off. It is saved under the parameter name
     * "swtichSta".
     */
    private String swtichSta = "1";// 全屏广告

    /**
     * Seconds between automatic page turns. onClick re-parses it from et_bannertime on every
     * click. A value of zero or below schedules no rotation in onStart and publish.
     */
    private int num = 3; // 时间

    /**
     * Chooses between the image grid (true) and the video picker (false). ll_1 and ll_2 toggle it,
     * and initViewOther reads it to set the check icons.
     */
    boolean isPic = true;

    ArrayList<ArrayList<String>> listData = new ArrayList<ArrayList<String>>();

    private ScreenManager screenManager = ScreenManager.getInstance();

    /**
     * Passed to NativeViceScreenDispay as its callback handler; message code 1 has no action here.
     */
    public Handler DScreenCallB = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    break;

            }
        }
    };

    private Boolean isChoosePic = true;

    /**
     * Any send outcome is shown on tv_connected_state and in a toast. runOnUiThread is used so the
     * views are touched on the main thread even when the callback is invoked from another thread.
     */
    private ISendCallback callback = new ISendCallback() {
        @Override
        public void onSendFail(int code, String error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_connected_state.setText("发送失败!");
                    showToast("发送失败!");
                }
            });
        }

        @Override
        public void onSendSuccess(long id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_connected_state.setText("发送成功!");
                    showToast("发送成功!");
                }
            });
        }

        @Override
        public void onSendProcess(long current, long total) {
        }
    };

    /**
     * Tracks the link to the second-screen app. isConnect becomes true only for VICE_APP_CONN and
     * false on disconnect; the AIDL and service states only change the label.
     */
    private IConnectionCallback mConnCallback = new IConnectionCallback() {
        @Override
        public void onDisConnect() {
            // Set before posting to the UI thread, so the flag changes even if the activity never
            // runs the posted label update.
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
        public void onConnected(final ConnState state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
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
                        default:
                            break;
                    }
                }
            });
        }
    };

    private Boolean isConnect = false;

    /**
     * Order matters here. initViewOther must bind the views and switch listeners before initParam
     * calls setChecked and fills the pager, and onCreate's later lines need initParam's viewPager.
     * When initParam flips the switches their listeners fire, but nativeViceScreenDispay is still
     * null then, so only the local UI changes. setType then reads the saved interval into num
     * before onStart schedules rotation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_native_doublescreen);
        mContext = this;
        // Keeps the keyboard hidden when the screen opens, even though et_top and et_bannertime
        // are editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViewOther();
        initParam();
        setType();
        // 先获取屏幕管理器
        screenManager.init(this);
        // 获取显示设备
        Display[] displays = screenManager.getDisplays();
        Log.e("TAG", "屏幕数量" + displays.length);
        for (int i = 0; i < displays.length; i++) {
            Log.e("TAG", "屏幕" + displays[i]);
        }
        // Null on a single-screen device; in that case the second-screen display is never created
        // and every guarded call below becomes a no-op.
        Display displayPresentation = screenManager.getPresentationDisplays();

        if (displayPresentation != null) {
            nativeViceScreenDispay = new NativeViceScreenDispay(this, displayPresentation, DScreenCallB);
            nativeViceScreenDispay.show();
        }
        // The "PicUrl" preferences file holds an isVideo flag. When it is true the main screen
        // plays videoPath instead of showing the image pager; when the key is absent, images are
        // assumed.
        SharedPreferences shared = getSharedPreferences("PicUrl", MODE_PRIVATE);
        isVideo = shared.getBoolean("isVideo", false);
        if (isVideo) {
            videoPath = shared.getString("videoPath", "");
            changeMainVideo(videoPath);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            vv_mainplay.setVisibility(View.GONE);
        }


    }


    /**
     * 初始化控件
     */
    private void initViewOther() {
        dScreenConRl = findViewById(R.id.dScreenConRl);
        dScreenConRl.setVisibility(View.GONE);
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
        // Caps the top text at the listener's maximum length.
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
        /*
         * 广告开关
         */
        swopen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // 打开
                    swtichSta = "1";
                    if (nativeViceScreenDispay != null && !nativeViceScreenDispay.isShow) {
                        nativeViceScreenDispay.show();
                    }

                } else {
                    // 关闭
                    swtichSta = "2";
                }

            }
        });
        // Unlike btn_classic and btn_fullscreen in onClick, this switch also tells the second
        // screen right away: status DoubleScreenStatus_9 for fullscreen, DoubleScreenStatus_8 for
        // classic. It also updates mode, isClassic and the button styles.
        swopen_fullscreen
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            // 全屏
                            mode = "2";
                            // The net result is black text on btn_classic and white text on
                            // btn_fullscreen, because the later setTextColor call wins.
                            btn_classic.setTextColor(Color.WHITE);
                            btn_fullscreen.setTextColor(Color.WHITE);
                            btn_classic.setTextColor(Color.BLACK);
                            btn_classic
                                    .setBackgroundResource(R.drawable.left_transparant);
                            btn_fullscreen
                                    .setBackgroundResource(R.drawable.right_bold);
                            ll_left_right.setVisibility(View.GONE);
                            fl_banner.setVisibility(View.VISIBLE);
                            isClassic = false;
                            if (nativeViceScreenDispay != null) {
                                // 更新全屏banner
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put(
                                            "status",
                                            NativeViceScreenDispay.DoubleScreenStatus_9);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                nativeViceScreenDispay.updateData(jsonObject);
                            }
                        } else {
                            // 经典
                            mode = "1";
                            btn_classic.setTextColor(Color.WHITE);
                            btn_fullscreen.setTextColor(Color.BLACK);
                            btn_classic
                                    .setBackgroundResource(R.drawable.left_bold);
                            btn_fullscreen
                                    .setBackgroundResource(R.drawable.right_transparent);
                            ll_left_right.setVisibility(View.VISIBLE);
                            fl_banner.setVisibility(View.VISIBLE);
                            isClassic = true;
                            if (nativeViceScreenDispay != null) {
                                // 更新banner
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put(
                                            "status",
                                            NativeViceScreenDispay.DoubleScreenStatus_8);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                nativeViceScreenDispay.updateData(jsonObject);
                            }
                        }

                    }
                });
        // isPic starts true, so on first display the picture option is checked and the video
        // option is greyed.
        if (isPic) {
            iv_select_pic.setImageResource(R.drawable.double_check);
            iv_select_vidio.setImageResource(R.drawable.double_check_grey);
        } else {
            iv_select_pic.setImageResource(R.drawable.double_check_grey);
            iv_select_vidio.setImageResource(R.drawable.double_check);
        }

        ll_1.setOnClickListener(this);
        ll_2.setOnClickListener(this);
        // picCode is a stored image location shown in iv_code. Picasso loads it asynchronously,
        // while readBitmapAutoSize decodes the same string as a file path immediately, so
        // whichever result is set last is the one shown.
        SharedPreferences sp = getSharedPreferences("PicUrl", MODE_PRIVATE);
        String uri = sp.getString("picCode", "");
        if (!uri.equals("")) {
            Picasso.with(this).load(uri).into(iv_code);
            iv_code.setImageBitmap(readBitmapAutoSize(uri, 100, 100));
        }

    }


    private TextView tv_state;

    /**
     * num is re-read from et_bannertime before the switch, so a typed interval takes effect on
     * whichever button is pressed next.
     */
    @Override
    public void onClick(View v) {

        num = ExtFunc.ParseInt(et_bannertime.getText().toString());
        switch (v.getId()) {
            // Changes only the local mode, colours and layout. The second screen learns the new
            // mode only when publish runs, and swopen_fullscreen is not moved to match.
            case R.id.btn_classic:
                // 经典
                mode = "1";
                btn_classic.setTextColor(Color.WHITE);
                btn_fullscreen.setTextColor(Color.BLACK);
                btn_classic.setBackgroundResource(R.drawable.left_bold);
                btn_fullscreen.setBackgroundResource(R.drawable.right_transparent);
				/*
				 * 图片还是视频
				 */
                ll_left_right.setVisibility(View.VISIBLE);
                fl_banner.setVisibility(View.VISIBLE);
                isClassic = true;

                break;
            case R.id.btn_fullscreen:
                // 全屏
                mode = "2";
                btn_classic.setTextColor(Color.WHITE);
                btn_fullscreen.setTextColor(Color.WHITE);
                btn_classic.setTextColor(Color.BLACK);
                btn_classic.setBackgroundResource(R.drawable.left_transparant);
                btn_fullscreen.setBackgroundResource(R.drawable.right_bold);
				/*
				 * 图片还是视频
				 */
                ll_left_right.setVisibility(View.GONE);
                fl_banner.setVisibility(View.VISIBLE);// 请指定banner的图片或视频
                isClassic = false;

                break;
            // Publishing needs at least one loaded image; with none, a toast asks for an upload
            // and nothing is sent.
            case R.id.btn_publish:
                if (imageViews.size() > 0) {
                    publish(num);
                } else {
                    showToast("保存失败,请至少上传一张");
                }
                break;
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
            // Saves first so the settings persist even if publishing fails, then publishes only
            // when images exist, then closes the screen.
            case R.id.tvBack:
                saveParam();
                if (imageViews.size() > 0) {
                    publish(num);
                }
                finish();
                break;
            // Sending the code image is handed to the NativeSendRotarion singleton, and only when
            // a second screen exists.
            case R.id.iv_add_code:

                if (nativeViceScreenDispay != null) {
                    NativeSendRotarion.getInstance(NativeDoubleScreenSettingActivity.this, ApplicationExt.mDSKernel, nativeViceScreenDispay).sendRotarionCode(NativeDoubleScreenSettingActivity.this);
                }

                break;
            case R.id.tvsave:
                if (imageViews.size() > 0) {
                    publish(num);
                } else {
                    showToast("保存失败,请至少上传一张");
                }

                break;

            // Stops any playing video before opening the picker; the chosen file comes back
            // through onActivityResult under REQUEST_CODE.
            case R.id.iv_pic:
                if (vv_mainplay != null) {
                    if (vv_mainplay.isPlaying()) {
                        vv_mainplay.pause();
                        vv_mainplay.stopPlayback();
                    }
                }
                Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                getAlbum.setType("video/*");
                ((Activity) mContext).startActivityForResult(getAlbum, REQUEST_CODE);

                break;
            // These two branches act only when the choice actually changes. They swap the check
            // icons and show either the image grid or the video tile iv_pic.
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
            // The interval never goes below zero: 1 becomes 0, and 0 stays 0. At 0, publish
            // creates the executor without scheduling, which stops automatic page turns. The new
            // value is saved right away as "myPlayerTime".
            case R.id.tvDes:

                if (num >= 1) {
                    num = num - 1;
                    et_bannertime.setText(num + "");
                }
                if (imageViews.size() > 0) {
                    publish(num);
                }
                try {
                    DbSQLite.SetSysParm("myPlayerTime", num + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The interval has no upper bound here; each press adds one second, publishes when
            // images exist, and saves the value.
            case R.id.tvAdd:
                num = num + 1;
                et_bannertime.setText(num + "");
                if (imageViews.size() > 0) {
                    publish(num);
                }
                try {
                    DbSQLite.SetSysParm("myPlayerTime", num + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 发送多文字
     */
    private void sendingText() {
        if (et_top.getText().toString() != null
                && !"".equals(et_top.getText().toString())
                && nativeViceScreenDispay != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status",
                        NativeViceScreenDispay.DoubleScreenStatus_10);
                jsonObject.put("top", et_top.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            nativeViceScreenDispay.updateData(jsonObject);
        }
    }

    /**
     * 1.保存单张图到主屏本地
     */
    private void savePicFile() {
        Log.i("sunmi", "保存单张图片到主屏本地");
        savePicIdToSD(R.drawable.big, "big");
    }

    /**
     * 1.发送单张图
     * 发送完将切换副屏的状态
     */
    private void sendShowPicFile() {
        ApplicationExt.mDSKernel.sendFile(ApplicationExt.PACKAGE_OF_VICE, cachePath + "big", new ISendCallback() {
            @Override
            public void onSendSuccess(final long id) {
                Log.i("sunmi", "这里表示发送成功");

                String json = UPacketFactory.createJson(DataModel.SHOW_IMG_WELCOME, "def");
                Log.i("sunmi", "json:" + json);
                ApplicationExt.mDSKernel.sendCMD(ApplicationExt.PACKAGE_OF_VICE, json, id, null);
            }

            @Override
            public void onSendFail(final int code, final String error) {
                Log.i("sunmi", "---:" + error);
            }

            @Override
            public void onSendProcess(final long current, final long total) {
                // 例如一个tv显示发送了多少字节
            }
        });
    }

    /**
     * 2.保存视频1
     */
    private String videoInAsserts = "video/myvideo.mp4";

    /**
     * Copies the bundled video asset to the same relative path under external storage, which is
     * the path sendShowVideoFile later sends.
     */
    private void saveVideoFile() {
        AssetsCopyTOSDcard assets = new AssetsCopyTOSDcard(this.getApplicationContext());
        Log.i("sunmi", Environment.getExternalStorageDirectory().toString() + "/" + videoInAsserts);
        assets.AssetToSD(videoInAsserts, Environment.getExternalStorageDirectory().toString() + "/" + videoInAsserts);
    }

    /**
     * 2.发送视频1
     */
    private void sendShowVideoFile() {
        ApplicationExt.mDSKernel.sendFile(ApplicationExt.PACKAGE_OF_VICE, Environment.getExternalStorageDirectory().toString() + "/" + videoInAsserts, new ISendCallback() {
            @Override
            public void onSendSuccess(final long id) {
                Log.i("sunmi", "这里表示发送成功" + id);
                String json = UPacketFactory.createJson(DataModel.VIDEO, "def");
                Log.i("sunmi", "json:" + json);
                ApplicationExt.mDSKernel.sendCMD(ApplicationExt.PACKAGE_OF_VICE, json, id, null);

            }

            @Override
            public void onSendFail(final int code, final String error) {
                Log.i("sunmi", "---:" + error);

            }

            @Override
            public void onSendProcess(final long current, final long total) {
                // 例如一个tv显示发送了多少字节
                long a = total / current;
            }
        });

    }

    /**
     * 3.保存多张图片到主屏本地
     * 例如相册
     */
    private List<String> paths = new ArrayList<String>();

    /**
     * Starts two background resource copies and rebuilds paths from scratch, so calling it again
     * does not add duplicate entries.
     */
    private void saveFiles() {
        savePicIdToSD(R.drawable.myimage, "myimage");
        savePicIdToSD(R.drawable.myimage2, "myimage2");
        paths.clear();
        paths.add(cachePath + "myimage");
        paths.add(cachePath + "myimage2");
    }

    /**
     * 3.展示多张图
     */
    private void showFiles(List<String> paths) {
        JSONObject json = new JSONObject();
        try {
            json.put("rotation_time", 5000);// 以ms算
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationExt.mDSKernel.sendFiles(ApplicationExt.PACKAGE_OF_VICE, json.toString(), paths, new ISendFilesCallback() {
            @Override
            public void onAllSendSuccess(final long id) {
                String json = UPacketFactory.createJson(DataModel.IMAGES, "def");
                ApplicationExt.mDSKernel.sendCMD(ApplicationExt.PACKAGE_OF_VICE, json.toString(), id, null);
            }

            @Override
            public void onSendSuccess(final String path, final long id) {
            }

            @Override
            public void onSendFileFaile(final String path, final int code, final String error) {
            }

            @Override
            public void onSendProcess(final String path, final long current, final long total) {
            }

            @Override
            public void onSendFaile(final int code, final String error) {
            }
        });
    }

    @Override
    public void onReceiveData(DSData dsData) {
        try {
            Data data = gson.fromJson(dsData.data, Data.class);
            switch (data.dataModel) {
                case TEXT:
                    showToast("副屏回信：\n" + data.data);
                    tv_show_id.setText("副屏回信：\n" + data.data);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the DS kernel whether a file with a fixed id exists on the other side, and shows either
     * the boolean result or "onCheckFail".
     */
    private void checkFile() {
        ApplicationExt.mDSKernel.checkFileExist(1479192736870L, new ICheckFileCallback() {
            @Override
            public void onCheckFail() {
                tv_show_id.setText("onCheckFail");
            }

            @Override
            public void onResult(boolean enable) {
                tv_show_id.setText(enable + "");
            }
        });
    }

    /**
     * 5.图片保存到SD卡
     */
    public void savePicIdToSD(final Integer resourceId, final String fileName) {
        // 子线程不能操作UI线程
        new Thread() {
            @Override
            public void run() {
                File f = new File(cachePath, fileName);
                if (!f.exists()) {
                    try {
                        new File(cachePath).mkdirs();
                        InputStream ins = getResources().openRawResource(resourceId);
                        try {
                            FileOutputStream os = new FileOutputStream(f);
                            try {
                                byte[] buffer = new byte[1024];
                                while (true) {
                                    int len = ins.read(buffer);
                                    if (len <= 0) {
                                        break;
                                    }
                                    os.write(buffer, 0, len);
                                }
                            } finally {
                                os.close();
                            }
                        } finally {
                            ins.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    @Override
    public void onConnected(ConnState state) {
        switch (state) {
            case AIDL_CONN:
                break;
            case VICE_APP_CONN:
                break;
            case VICE_SERVICE_CONN:
                break;
            default:
                break;
        }
    }

    @Override
    public void onDisConnect() {
    }

    @Override
    public void onReceiveCMD(DSData dsData) {
        Log.e(TAG, "onReceiveCMD值:" + dsData.data.toString());
    }

    @Override
    public void onReceiveFile(DSFile dsFile) {
        Log.e(TAG, "onReceiveFile值:" + dsFile.path);
    }

    @Override
    public void onReceiveFiles(DSFiles dsFiles) {
        Log.e(TAG, "onReceiveFiles值:" + dsFiles.files.size());
    }

    @Override
    public void onSendFail(int code, String error) {
        Log.e(TAG, "onSendFail值:" + error);
    }

    @Override
    public void onSendProcess(long current, long total) {
        Log.e(TAG, "onSendProcess值:" + total);
    }

    @Override
    public void onSendSuccess(long id) {
        Log.e(TAG, "onSendSuccess值:" + id);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.e(TAG, "onCheckedChanged值:");
    }

    @Override
    public void onStart() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = Executors
                    .newSingleThreadScheduledExecutor();
            Log.e(TAG, "countInt值:" + countInt);
            if (num > 0) scheduledExecutorService.scheduleAtFixedRate(scrollTask, num, num,
                    TimeUnit.SECONDS);
        } else {
            scheduledExecutorService = Executors
                    .newSingleThreadScheduledExecutor();
            if (num > 0) scheduledExecutorService.scheduleAtFixedRate(scrollTask, num, num,
                    TimeUnit.SECONDS);
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        // 停止轮播图的切换
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    /**
     * Writes four system parameters. Paths are joined with a trailing "@", so images a and b are
     * stored as "a@b@"; initParam's split drops the empty tail. Any storage exception is printed
     * and the remaining writes are skipped.
     */
    private void saveParam() {

        try {

            DbSQLite.SetSysParm("Mode", mode);

            StringBuffer strPicUrl = new StringBuffer();
            for (String string : imgss) {
                strPicUrl.append(string + "@");
            }
            DbSQLite.SetSysParm("PicUrl", strPicUrl.toString());

            DbSQLite.SetSysParm("swtichSta", swtichSta);

            DbSQLite.SetSysParm("myPlayerTime", num + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Restores mode (default "2"), swtichSta (default "2") and the image list, then builds the
     * pager, grid and item-click handling. Calling setChecked here fires the switch listeners
     * installed by initViewOther.
     */
    private void initParam() {

        mode = DbSQLite.GetSysParm("Mode", "2");
        if (mode.equals("1")) {
            swopen_fullscreen.setChecked(false);
        } else {
            swopen_fullscreen.setChecked(true);
        }
        if (mode.equals("2")) {
            btn_classic.setTextColor(Color.WHITE);
            btn_fullscreen.setTextColor(Color.WHITE);
            btn_classic.setTextColor(Color.BLACK);
            btn_classic.setBackgroundResource(R.drawable.left_transparant);
            btn_fullscreen.setBackgroundResource(R.drawable.right_bold);
			/*
			 * 图片还是视频
			 */
            ll_left_right.setVisibility(View.GONE);
            fl_banner.setVisibility(View.VISIBLE);// 请指定banner的图片或视频
            isClassic = false;
        }
        swtichSta = DbSQLite.GetSysParm("swtichSta", "2");

        if (swtichSta.equals("1")) {
            // 广告开启
            swopen.setChecked(true);

        } else {
            // 广告关闭
            swopen.setChecked(false);
        }

        imgsPath.clear();
        String strP = DbSQLite.GetSysParm("PicUrl", "");
        // Splitting on "@" and skipping empty pieces makes stray separators harmless: "a@@b@"
        // yields just a and b.
        String[] hh = strP.split("@");
        for (int i = 0; i < hh.length; i++) {
            if (!hh[i].equals("")) {
                imgsPath.add(hh[i]);
            }
        }
        /*
         * 加载轮播图片
         */
        Log.e(TAG, "imgspath数量:" + imgsPath.size() + "strP值:" + strP);
        imageViews = new ArrayList<GFImageView>();
        for (String string : imgsPath) {
            GFImageView pic = new GFImageView(NativeDoubleScreenSettingActivity.this);
            // Each image is looked up in the memory cache first. On a miss it is decoded from
            // storage and cached, and an image that decodes to nothing is left out.
            Bitmap bitmap = MyImgUtil.getBitmapFromMemCache(string);
            // 如果为空，去sd卡中读取
            if (bitmap == null) {
                if (MyImgUtil.decodeBitmap(string) != null) {
                    bitmap = BitmapFactory.decodeByteArray(
                            MyImgUtil.decodeBitmap(string), 0,
                            MyImgUtil.decodeBitmap(string).length);
                    // 加入缓存
                    MyImgUtil.addBitmapToMemoryCache(string, bitmap);
                }
            }
            if (bitmap != null) {
                pic.setImageBitmap(bitmap);
                imageViews.add(pic);
            }
        }
        // The placeholder text shows only when no image could be loaded.
        if (imageViews.size() != 0) {
            tv_default.setVisibility(View.GONE);

        } else {
            tv_default.setVisibility(View.VISIBLE);
        }
        viewPager = (ViewPager) findViewById(R.id.vp_banner);
        viewPager.setHorizontalFadingEdgeEnabled(false);
        gridAdapter = new GridAdapter(imgsPath, this.getApplicationContext());
        myAdapter = new MyAdapter(imageViews, this.getApplicationContext());
        viewPager.setAdapter(myAdapter);
        // Keeps currentItem in step with manual swipes so automatic rotation continues from the
        // page the user chose.
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        gridView = (GridView) findViewById(R.id.gridview);
        imgss.clear();
        /*
         *读取缓存的图片
         */
        for (int i = 0; i < imgsPath.size(); i++) {

            Bitmap bitmap = MyImgUtil.getBitmapFromMemCache(imgsPath.get(i));
            // 如果为空，去sd卡中读取
            if (bitmap == null) {
                if (MyImgUtil.decodeBitmap(imgsPath.get(i)) != null) {
                    bitmap = BitmapFactory.decodeByteArray(
                            MyImgUtil.decodeBitmap(imgsPath.get(i)), 0,
                            MyImgUtil.decodeBitmap(imgsPath.get(i)).length);
                    // 加入缓存
                    MyImgUtil.addBitmapToMemoryCache(imgsPath.get(i), bitmap);
                }
            }
            if (bitmap != null) {
                imgss.add(imgsPath.get(i));

            }
        }
        mygridAdapter = new GridImgAdapter(imgss, NativeDoubleScreenSettingActivity.this);
        gridView.setAdapter(mygridAdapter);
        gridView.setVisibility(View.VISIBLE);

        // Tapping the position one past the last path adds images; tapping any other cell deletes
        // that image. Exceptions are printed and the tap is otherwise ignored.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (position == imgss.size()) {
                        // Adding goes through NativeSendRotarion. Its thumbnail list replaces
                        // imgss, rebuilds the grid and is sent to the second screen, while
                        // imageViews and the pager are left as they were.
                        NativeSendRotarion.getInstance(NativeDoubleScreenSettingActivity.this, ApplicationExt.mDSKernel, nativeViceScreenDispay).sendRotarion(NativeDoubleScreenSettingActivity.this, new NativeSendRotarion.onCreateThumbImgListener() {
                            @Override
                            public void onCreateThumbImg(List<String> thumbImgs) {
                                imgss.clear();
                                imgss.addAll(thumbImgs);
                                gridView.setAdapter(new GridImgAdapter(imgss, NativeDoubleScreenSettingActivity.this));
                                if (nativeViceScreenDispay != null) nativeViceScreenDispay.reviewPics(imgss);
                            }
                        });
                    } else {
                        // Deleting removes the same index from imgss and imageViews, which relies
                        // on the two lists being index-aligned. It then rebuilds both adapters,
                        // since they keep the positions they were created with.
                        imgss.remove(position);
                        gridView.setAdapter(new GridImgAdapter(imgss, NativeDoubleScreenSettingActivity.this));
                        imageViews.remove(position);
                        if (imageViews.size() == 0) {
                            viewPager.setVisibility(View.GONE);
                            tv_default.setVisibility(View.VISIBLE);
                        } else {
                            viewPager.setVisibility(View.VISIBLE);
                            tv_default.setVisibility(View.GONE);
                            myAdapter = new MyAdapter(imageViews, NativeDoubleScreenSettingActivity.this.getApplicationContext());
                            viewPager.setAdapter(myAdapter);
                        }
                        // Tells the second screen which index was removed, using status
                        // DoubleScreenStatus_33 and "deleteInfo".
                        if (nativeViceScreenDispay != null) {
                            // 通知副屏删除
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("status", NativeViceScreenDispay.DoubleScreenStatus_33);
                                jsonObject.put("deleteInfo", position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            nativeViceScreenDispay.updateData(jsonObject);
                        }
						/*
						 * 删除数据库里保存的图片路径
						 */
                        String strPicUrl = DbSQLite.GetSysParm("imgsPath", "");
                        if ("".equals(strPicUrl)) {
                            return;
                        }
                        String[] ss = strPicUrl.split("@");
                        StringBuilder sb = new StringBuilder();
                        for (int j = 0; j < ss.length; j++) {
                            if ((j != position) && MyImgUtil.decodeBitmap(ss[j]) != null) {
                                sb.append(ss[j] + "@");
                            }
                        }
                        DbSQLite.SetSysParm("imgsPath", sb.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Replaces the images with an "@"-separated list and switches the main area back from video to
     * the pager. Every piece goes into imgss unfiltered, but only pieces that decode get a page,
     * so the two lists can differ in length afterwards. Any exception is printed.
     */
    public void changeUrl(String urls) {
        viewPager.setVisibility(View.VISIBLE);
        vv_mainplay.setVisibility(View.GONE);
        try {

            imgss.clear();
            tv_default.setVisibility(View.GONE);
            String[] strUrls = urls.split("@");
            for (int i = 0; i < strUrls.length; i++) {
                imgss.add(strUrls[i]);
            }

            imageViews.clear();
            for (final String p : imgss) {
                GFImageView pic = new GFImageView(this);
                Bitmap bitmap = MyImgUtil.getBitmapFromMemCache(p);
                // 如果为空，去sd卡中读取
                if (bitmap == null) {
                    if (MyImgUtil.decodeBitmap(p) != null) {
                        bitmap = BitmapFactory.decodeByteArray(
                                MyImgUtil.decodeBitmap(p), 0,
                                MyImgUtil.decodeBitmap(p).length);
                        // 加入缓存
                        MyImgUtil.addBitmapToMemoryCache(p, bitmap);
                    }
                }
                if (bitmap != null) {
                    pic.setImageBitmap(bitmap);
                    imageViews.add(pic);
                }
            }
            viewPager.setAdapter(new MyAdapter(imageViews, getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 修改code 显示的照片
     * *
     */
    public void changeCodeImg(String imgPath) {
        try {
            iv_code.setImageURI(Uri.fromFile(new File(imgPath)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences shared = getSharedPreferences("PicUrl", MODE_PRIVATE);
        isVideo = shared.getBoolean("isVideo", false);
        if (isVideo) {
            if (videoPath != null && scheduledExecutorService != null) {
                scheduledExecutorService.shutdown();
            }
            if (nativeViceScreenDispay != null) nativeViceScreenDispay.playVideo(videoPath);
            changeMainVideo(videoPath);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            vv_mainplay.setVisibility(View.GONE);
            if (!imgss.isEmpty() && nativeViceScreenDispay != null) {
                nativeViceScreenDispay.reviewPics(imgss);
            }
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri mUri = data.getData();
                //视频路径
                videoPath = GetPathFromUri4kitkat.getPath(this, mUri);
                Log.e(TAG, "视频路径:" + "videopath=" + videoPath);
                changeMainVideo(videoPath);
                if (nativeViceScreenDispay != null) nativeViceScreenDispay.playVideo(videoPath);
            }
        }
    }

    /**
     * Decodes in two passes. The first reads only the size; the second decodes with a sample size
     * equal to the smaller of the two ratios, so the result still covers iv_pic in both
     * directions. For example, a 1600×900 file for a 400×300 view gives ratios 3 and 4, so 3 is
     * used. A ratio below 1 is raised to 1.
     */
    public Bitmap createThumbBitmap(String videoPath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(videoPath, options);
        options.inJustDecodeBounds = false;
        // Calculate inSampleSize
        final int width = iv_pic.getWidth();
        final int height = iv_pic.getHeight();
        final int heightRatio = options.outHeight / height;
        final int widthRatio = options.outWidth / width;
        options.inSampleSize = heightRatio <= widthRatio ? heightRatio
                : widthRatio;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        return BitmapFactory.decodeFile(videoPath, options);

    }

    /**
     * Returns a square of side min(width, height) cut from the top-left corner, so an 800×600
     * bitmap becomes its left 600×600 part. A null input returns null.
     */
    public static Bitmap ImageCrop(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int retX = w > h ? h : w;//如果宽度大于高度，则将宽变为和高一样;
        int retY = w > h ? 0 : h / 2 - w / 2; //如果宽大于高，则（0,0）为开始，如果宽度大于高度，说明横屏，则从高的中间-宽的一半处开始：
        // 下面这句是关键
        Bitmap ret = Bitmap.createBitmap(bitmap, 0, 0, retX, retX, null, false);
        return ret;
    }

    /**
     * Grid adapter over a list of paths; the constructor keeps the caller's list reference.
     */
    private class GridAdapter extends BaseAdapter {
        List<String> list = new ArrayList<String>();
        Context context;

        public GridAdapter(List<String> list, Context context) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.double_grid_item, null, false);
            }
            ImageView iv = (ImageView) BaseViewHolder.get(convertView, R.id.iv);
            // Positions outside the list, or an empty or null list, get the placeholder image.
            if (list == null || position >= list.size() || list.size() == 0) {
                iv.setImageResource(R.drawable.default_pic_small);
                return convertView;
            }
            iv.setImageResource(R.drawable.default_pic_small);
            // Picasso fills the cell asynchronously, but the synchronous readBitmapAutoSize result
            // is set right after. If that decode fails, the null bitmap clears the cell until
            // Picasso's result arrives.
            Picasso.with(NativeDoubleScreenSettingActivity.this).load(list.get(position)).into(iv);
            Bitmap bitmap = readBitmapAutoSize(list.get(position), 100, 100);
            iv.setImageBitmap(bitmap);
            return convertView;
        }

    }


    /**
     * Opens the file, builds decode options with setBitmapOption, and decodes the stream. Any
     * exception is printed and null is returned.
     */
    public Bitmap readBitmapAutoSize(String filePath, int outWidth, int outHeight) {
        // outWidth和outHeight是目标图片的最大宽度和高度，用作限制
        FileInputStream fs = null;
        BufferedInputStream bs = null;
        try {
            fs = new FileInputStream(filePath);
            bs = new BufferedInputStream(fs);
            BitmapFactory.Options options = setBitmapOption(filePath, outWidth, outHeight);
            return BitmapFactory.decodeStream(bs, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bs.close();
                fs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * Reads only the image size first, then returns options for a real decode: no dithering and
     * RGB_565, which stores 2 bytes per pixel instead of 4. The resulting sample size is 1 when
     * any of the four sizes is zero and 2 otherwise, so a 400×300 file decodes at 200×150.
     */
    private BitmapFactory.Options setBitmapOption(String file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        options.inDither = false; //不进行图片抖动处理
        options.inPreferredConfig = Bitmap.Config.RGB_565; //设置图片解码格式
        options.inSampleSize = 1;
        if (outWidth != 0 && outHeight != 0 && width != 0 && height != 0) {
            options.inSampleSize = (outWidth / width + outHeight / height) / 2;
            options.inSampleSize = 2;
        }
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Pages are the image views themselves, so isViewFromObject compares the page view with the
     * key object by identity.
     */
    public static class MyAdapter extends PagerAdapter {
        List<GFImageView> list = new ArrayList<GFImageView>();
        Context context;

        public MyAdapter(List<GFImageView> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {

            return this.list == null ? 0 : this.list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        // 是指当前需要显示的View

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position modulo the list size picks the view, so with 3 images position 4 shows view
            // 1. A view can have only one parent, so it is detached from any previous container
            // before being added.
            View view = null;
            view = this.list.get(position % this.list.size());
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        // 销毁position指定位置的界面。在前，后视图都销毁，那想要显示这个位置视图
        // 在刷新界面-->instantiateItem方法
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) (object));

        }

        /**
         * Replaces the contents of the stored list and refreshes the pager.
         */
        public void notifyDataSetChanged(List<GFImageView> list) {
            this.list.clear();
            this.list.addAll(list);
            // notify函数内部会重新调用instantiateItem()
            notifyDataSetChanged();
        }

        /**
         * Returning POSITION_NONE makes the pager treat every page as changed and rebuild all
         * pages on each data refresh.
         */
        @Override
        public int getItemPosition(Object object) {
            return android.support.v4.view.PagerAdapter.POSITION_NONE;
        }

    }

    /**
     * Hides the pager and placeholder, shows the VideoView with playback controls, and starts
     * playback. The completion listener restarts the video each time it ends, so it loops
     * indefinitely.
     */
    public void changeMainVideo(String videoPath) {
        viewPager.setVisibility(View.GONE);
        tv_default.setVisibility(View.GONE);
        vv_mainplay.setVisibility(View.VISIBLE);
        Uri uri = Uri.parse(videoPath);
        vv_mainplay.setMediaController(new MediaController(this));
        vv_mainplay.setVideoURI(uri);
        vv_mainplay.start();
        vv_mainplay.requestFocus();
        vv_mainplay
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        vv_mainplay.start();
                    }
                });
    }

    /**
     * 设置字体和轮播时间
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
        Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "fonts/UniversLTStd-Cn.otf");
        Typeface typeFace1 = Typeface.createFromAsset(getAssets(),
                "fonts/UniversLTStd-LightCn.otf");
        btn_set.setTypeface(typeFace);
        btn_source.setTypeface(typeFace);
        tv_send.setTypeface(typeFace);
        tv_set.setTypeface(typeFace);
        tv_24.setTypeface(typeFace);
        tv_connected_state.setTypeface(typeFace);
        tv_36.setTypeface(typeFace);
        tv_10.setTypeface(typeFace);
        tv_12.setTypeface(typeFace);
        tv_13.setTypeface(typeFace);
        tv_14.setTypeface(typeFace);
        tv_pic1.setTypeface(typeFace);
        tv_15.setTypeface(typeFace);
        btn_publish.setTypeface(typeFace);
        tv_16.setTypeface(typeFace);
        tv_17.setTypeface(typeFace);
        tv_18.setTypeface(typeFace);
        tv_19.setTypeface(typeFace);
        tv_20.setTypeface(typeFace);
        tv_name.setTypeface(typeFace);
        tv_price.setTypeface(typeFace);
        tv_num.setTypeface(typeFace);
        tv_info.setTypeface(typeFace);
        tv_25.setTypeface(typeFace);
        tv1.setTypeface(typeFace);
        tv2.setTypeface(typeFace);
        tv_26.setTypeface(typeFace);
        tv_27.setTypeface(typeFace);
        tv_title.setTypeface(typeFace);
        btn_publish.setOnClickListener(this);
        String time = DbSQLite.GetSysParm("myPlayerTime", "3");
        et_bannertime.setText(time);
        num = ExtFunc.ParseInt(et_bannertime.getText().toString());

    }

    /**
     * Focus changes on the interval field are ignored; the field's value is read at click time
     * instead.
     */
    private View.OnFocusChangeListener listenner = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    /**
     * 把模式、文字和轮播时间发布到副屏
     */
    private void publish(int time) {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            if (time > 0) scheduledExecutorService.scheduleAtFixedRate(scrollTask, time, time, TimeUnit.SECONDS);
        }
        if (isClassic) {
            // 经典banner
            if (nativeViceScreenDispay != null) {
                // 更新banner
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", NativeViceScreenDispay.DoubleScreenStatus_8);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nativeViceScreenDispay.updateData(jsonObject);
            }
            sendingText(); // 发送文字
        } else {
            // 全屏banner
            if (nativeViceScreenDispay != null) {
                // 更新全屏banner
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", NativeViceScreenDispay.DoubleScreenStatus_9);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nativeViceScreenDispay.updateData(jsonObject);
            }
        }

        if (nativeViceScreenDispay != null) {
            // 更新时间
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", NativeViceScreenDispay.DoubleScreenStatus_11);
                jsonObject.put("time", time + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            nativeViceScreenDispay.updateData(jsonObject);
        }
    }

    /**
     * Records the page the user lands on so the next automatic turn starts from there.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        @Override
        public void onPageSelected(int position) {

            NativeDoubleScreenSettingActivity.this.currentItem = position;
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
     * Runs on the executor thread. It returns early when there are no pages, because the modulo
     * would otherwise divide by zero. It advances the index with wrap-around (with 3 pages, 2
     * becomes 0) and hands the actual page change to handler, since the ViewPager must be changed
     * on the main thread.
     */
    private class ScrollTask implements Runnable {
        @Override
        public void run() {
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
     * Created on the main thread when the activity is constructed, so a no-argument Handler
     * delivers messages to the main looper. Every message just moves the pager to currentItem.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            viewPager.setCurrentItem(currentItem);

        }

    };

    /**
     * One task instance is shared by every executor that onStart and publish create.
     */
    ScrollTask scrollTask = new ScrollTask();


    /**
     * Uses the application context so the toast does not depend on this activity's window.
     */
    private void showToast(String string) {
        Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            saveParam();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps et_top within charMaxNum characters, which is 4 × 65 = 260.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;// 监听前的文本
        private int editStart;// 光标开始位置
        private int editEnd;// 光标结束位置
        private final int charMaxNum = 4 * 65;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Stores the same CharSequence object that is later edited, so its length in
            // afterTextChanged reflects the text after the change.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        /**
         * When the text is over the limit, the character just before the cursor is removed and the
         * cursor is moved back by one. For example, typing a 261st character with the cursor at
         * 261 deletes range 260–261 and leaves the cursor at 260. The setText call re-enters this
         * watcher, but at 260 characters nothing more is deleted.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // 获取光标的位置
            editStart = et_top.getSelectionStart();
            editEnd = et_top.getSelectionEnd();

            if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                et_top.setText(s);
                et_top.setSelection(tempSelection);
            }
        }
    }

}

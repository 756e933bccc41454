/*
 * Abstract settings screen for a customer-facing second display, built around a main preview that
 * either rotates banner images or loops a chosen video. onCreate must call initViewOther,
 * initParam and setType in that order: views are bound first, then the saved mode, switch state
 * and image list are read from DbSQLite parameters, then the rotation interval. A ScrollTask on a
 * scheduled executor advances the ViewPager through a main-thread Handler, and onResume decides
 * from the "PicUrl" SharedPreferences whether video mode replaces the pager. Each change meant for
 * the second screen is packed as a JSON object with a "status" code and passed to
 * updateDualScreen. Subclasses implement updateDualScreen, along with the connect, picker and
 * playback hooks. onPause writes the current state back through saveParam.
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
 * Implements the connection, receive and send callback interfaces directly, but the behaviour
 * users see comes from the mConnCallback and callback fields and from the abstract hooks that
 * subclasses fill in.
 */
public abstract class DoubleScreenSettingFatherActivity extends Activity implements View.OnClickListener,IConnectionCallback, IReceiveCallback, ISendCallback, CompoundButton.OnCheckedChangeListener {
    /**
     * Only printed in the onStart log; the real rotation period is num.
     */
    private int countInt = 3;
    private static String TAG = "DoubleScreenSettingFatherActivity";
    Gson gson;
    private TextView tv_show_id = null;
    private TextView tv_connected_state = null;
    private final static String IMGS_ID = "IMG_TEXT_ID";
    /**
     * Request code for the video picker opened from the iv_pic click; onActivityResult acts only
     * on results with this code, a RESULT_OK status and non-null data.
     */
    private static final int REQUEST_CODE = 1001;
    public static int temp=-1;
    /**
     * Directory under external storage where savePicIdToSD writes resource copies; the trailing
     * slash lets file names be appended directly, as in cachePath + "big".
     */
    public static String cachePath = Environment.getExternalStorageDirectory() + "/cashierdesk3/image/image/";
    private String count;
    private ArrayList<ImageView> guideList;
    ListView mLv;
    private TextView tv_default;
    private TextView tv_set;
    private TextView tvBack,tv1,tv2;
    private TextView tv_send;
    private TextView tv_state;
    private TextView tvsave;
    private View point_focus;
    int point_space;
    private LinearLayout point_container;
    private Button btn_classic;
    private Button btn_fullscreen;
    private Context mContext;
    private Button btn_set;
    private Button btn_source;
    private LinearLayout ll_set;
    private LinearLayout ll_source;
    private LinearLayout ll_left_right;
    private LinearLayout ll_left_left;
    private LinearLayout ll_right;
    private LinearLayout ll_1;
    private LinearLayout ll_2;

    public View dScreenConRl;
    public GridView gridView;

    private EditText et_bannertime;
    private ImageView iv_pic;
    private ImageView iv_select_pic;
    private ImageView iv_select_vidio;
    private EditText et_top;
    private ImageView iv_code;
    private ImageView iv_add_code;
    private FrameLayout fl_banner;
    public SwitchButton swopen;
    private SwitchButton swopen_fullscreen;
    private VideoView vv_mainplay;
    /**
     * Banner pages for the ViewPager. After initParam there is one view for each entry of imgss,
     * built with the same decode test, so page i and grid cell i show the same image; the grid
     * click handler removes from both lists by the same index.
     */
    private List<GFImageView> imageViews = new ArrayList<>();
    /**
     * Every non-empty path parsed from the PicUrl parameter, before any check that it decodes.
     */
    List<String> imgsPath = new ArrayList<String>();
    /**
     * Paths shown in the grid and written back to PicUrl by saveParam; it is public so subclasses
     * can add to it or read it.
     */
    public List<String> imgss = new ArrayList<>();
    /**
     * Runs scrollTask at a fixed rate. A shut-down executor takes no new tasks, so every restart
     * shuts the old one down and creates a new one.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Written by ScrollTask on the executor thread and by MyPageChangeListener on the UI thread.
     */
    private int currentItem = 0; // 当前图片的索引号
    /**
     * Created while the activity is constructed, so it is bound to the main looper; ScrollTask
     * only posts a message here and the page change itself happens on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            viewPager.setCurrentItem(currentItem);



        }

    };

    private TextView tv_10;
    private TextView tv_36;
    private TextView tv_24;
    private TextView tv_12;
    private TextView tv_13;
    private TextView tv_14;
    private TextView tv_pic1;
    private TextView tv_15;
    private Button btn_publish;
    private TextView tv_16;
    private TextView tv_17;
    private TextView tv_18;
    private TextView tv_19;
    private TextView tv_20;
    private TextView tv_name;
    private TextView tv_price;
    private TextView tv_num;
    private TextView tv_info;
    private TextView tv_25,tv_26,tv_27;
    private TextView tv_title;
    private TextView tvDes,tvAdd;
    /**
     * Layout code. "1" is classic, with the left/right panel visible; "2" is full screen with that
     * panel hidden. It is saved under the Mode parameter.
     */
    private String mode ="1";
    /**
     * "1" while the dual-screen switch is on and "2" while it is off; saved under swtichSta.
     */
    public String swtichSta = "1";
    /**
     * Main banner preview, bound in initParam; ScrollTask also synchronizes on it.
     */
    private ViewPager viewPager;
    private ViewPager viewpager;
    /**
     * Rotation interval in seconds. Wherever it is parsed from et_bannertime it is clamped to at
     * least 1. It sets both the delay and the period of the executor and is sent as "time" in
     * publish.
     */
    private int num= 3;
    private GridAdapter gridAdapter;
    private MyAdapter myAdapter;
    private GridImgAdapter mygridAdapter;
    /**
     * Tracks mode; publish picks status 8 when true and status 9 when false.
     */
    boolean isClassic=true;
    /**
     * True while the image option is selected and false for video; toggled by the ll_1 and ll_2
     * clicks.
     */
    boolean isPic = true;
    ArrayList<ArrayList<String>>  listData = new ArrayList<>();
    public Handler DScreenCallB = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

            }
        }
    };
    private Boolean isChoosePic =true;


    /**
     * Relative path of the bundled video inside assets, reused unchanged as its relative path
     * under external storage.
     */
    private String videoInAsserts="video/myvideo.mp4";
    /**
     * File list filled by saveFiles for a later showFiles call.
     */
    private List<String> paths = new ArrayList<>();
    /**
     * Send listener that reports the result in tv_connected_state and in a toast; each update is
     * posted with runOnUiThread before it touches a view.
     */
    private ISendCallback callback = new ISendCallback() {

        @Override
        public void onSendFail(int code, String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_connected_state.setText("发送失败!");
                    showToast("发送失败!");
                }
            });
        }

        @Override
        public void onSendSuccess(long fileId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_connected_state.setText("发送成功!");
                    showToast("发送成功!");
                }
            });
        }

        @Override
        public void onSendProcess(long sent, long total) {

        }
    };
    /**
     * Connection listener. Only VICE_APP_CONN sets isConnect to true; the AIDL and vice-service
     * states only change the status text, and a disconnect clears the flag.
     */
    private IConnectionCallback mConnCallback = new IConnectionCallback() {

        @Override
        public void onDisConnect() {
            // Cleared directly, outside the posted Runnable, so the flag is false before the UI
            // message appears.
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
    /**
     * True only after the vice app itself reports a connection through mConnCallback.
     */
    private Boolean isConnect = false;
    /**
     * One instance, scheduled again each time the executor is recreated in onStart or publish.
     */
    ScrollTask scrollTask = new ScrollTask();
    private View.OnFocusChangeListener listenner = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_native_doublescreen);
        mContext = this;
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // initViewOther must run first. initParam calls setChecked on swopen and
        // swopen_fullscreen, whose listeners initViewOther installs, and those listeners use
        // btn_classic, ll_left_right and fl_banner that it binds.
        initViewOther();
        initParam();
        setType();
        // The PicUrl preferences hold the video choice. When isVideo is set, the stored path,
        // empty by default, goes to the local preview; otherwise the pager is shown and the video
        // view hidden.
        SharedPreferences sharedPreferences = getSharedPreferences("PicUrl", MODE_PRIVATE);
        isVideo = sharedPreferences.getBoolean("isVideo", false);
        if (isVideo){
          videoPath = sharedPreferences.getString("videoPath", "");
            changeMainVideo(videoPath);
        }else{
            viewPager.setVisibility(View.VISIBLE);
            vv_mainplay.setVisibility(View.GONE);
        }

    }
     /**
      * Binds the main panel views, routes their clicks to onClick, and installs the two switch
      * listeners that push changes to the second screen as soon as the switch moves.
      */
     private void initViewOther() {
            dScreenConRl = findViewById(R.id.dScreenConRl);

            vv_mainplay =findViewById(R.id.vv_mainplay);
            mLv =  (ListView)findViewById(R.id.listview_saleFlow);
            tv_connected_state=findViewById(R.id.tv_connected_state);
            tv_default=findViewById(R.id.tv_default);
            tv_set=findViewById(R.id.tv_set);
            tvBack=findViewById(R.id.tvBack);
            tv1=findViewById(R.id.tv1);
            tv2=findViewById(R.id.tv2);
            tv_send=findViewById(R.id.tv_send);
            tv_state=findViewById(R.id.tv_state);
            tvsave=findViewById(R.id.tvsave);
            btn_classic=findViewById(R.id.btn_classic);
            btn_fullscreen=findViewById(R.id.btn_fullscreen);
            btn_set=findViewById(R.id.btn_set);
            btn_source=findViewById(R.id.btn_source);
            ll_set=findViewById(R.id.ll_set);
            ll_source=findViewById(R.id.ll_source);
            ll_left_right=findViewById(R.id.ll_left_right);
            ll_left_left=findViewById(R.id.ll_left_left);
            ll_right=findViewById(R.id.ll_right);
            ll_1=findViewById(R.id.ll_1);
            ll_2=findViewById(R.id.ll_2);
            fl_banner=findViewById(R.id.fl_banner);
            swopen=findViewById(R.id.swopen);
            swopen_fullscreen=findViewById(R.id.swopen_fullscreen);
        et_top=findViewById(R.id.et_top);
        // Caps the length of the top text; see EditChangedListener.
        et_top.addTextChangedListener(new EditChangedListener());
            iv_pic=findViewById(R.id.iv_pic);
        iv_select_pic=findViewById(R.id.iv_select_pic);
        iv_select_vidio=findViewById(R.id.iv_select_vidio);
            iv_add_code=findViewById(R.id.iv_add_code);
            iv_code=findViewById(R.id.iv_code);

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

        //开关切换双屏接口
        swopen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
                public void onCheckedChanged(CompoundButton arg0,boolean isChecked) {
                // The subclass performs the actual connect or disconnect; swtichSta only records
                // the choice for saveParam.
                connectDualScreen(isChecked);

                if (isChecked) {
                    swtichSta = "1";
                } else {
                    swtichSta = "2";
                }
            }
        });
        // Sets the same layout as the btn_classic and btn_fullscreen clicks. Unlike those buttons,
        // it tells the second screen right away: status 9 for full screen, status 8 for classic.
        swopen_fullscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                        mode = "2";
                        btn_classic.setTextColor(Color.WHITE);
                        btn_fullscreen.setTextColor(Color.WHITE);
                        // This second colour call on btn_classic replaces the first one, leaving
                        // classic black and full screen white.
                        btn_classic.setTextColor(Color.BLACK);
                        btn_classic.setBackgroundResource(R.drawable.left_transparant);
                        btn_fullscreen.setBackgroundResource(R.drawable.right_bold);
                        ll_left_right.setVisibility(View.GONE);
                        fl_banner.setVisibility(View.VISIBLE);
                        isClassic=false;

                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("status", NativeViceScreenDispay.DoubleScreenStatus_9);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateDualScreen(jsonObj);
                } else {
                        mode = "1";
                        btn_classic.setTextColor(Color.WHITE);
                        btn_fullscreen.setTextColor(Color.BLACK);
                        btn_classic.setBackgroundResource(R.drawable.left_bold);
                        btn_fullscreen.setBackgroundResource(R.drawable.right_transparent);
                        ll_left_right.setVisibility(View.VISIBLE);
                        fl_banner.setVisibility(View.VISIBLE);
                        isClassic=true;
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("status", NativeViceScreenDispay.DoubleScreenStatus_8);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateDualScreen(jsonObj);
                }
            }
        });
        // isPic starts true, so the image option is drawn as checked on first display.
        if (isPic){
        iv_select_pic.setImageResource(R.drawable.double_check);
        iv_select_vidio.setImageResource(R.drawable.double_check_grey);
        }else{
            iv_select_pic.setImageResource(R.drawable.double_check_grey);
            iv_select_vidio.setImageResource(R.drawable.double_check);
        }

        ll_1.setOnClickListener(this);
        ll_2.setOnClickListener(this);
        SharedPreferences sharedPreferences = getSharedPreferences("PicUrl", MODE_PRIVATE);
        // Path of the QR code image kept in the PicUrl preferences; an empty string means none was
        // set. Picasso loads it asynchronously, and a bitmap bounded to 100x100 is also set at
        // once.
        String picCode = sharedPreferences.getString("picCode", "");
        if (!picCode.equals("")){
            Picasso.with(this).load(picCode).into(iv_code);
            iv_code.setImageBitmap(readBitmapAutoSize(picCode,100,100));
        }
    }

    @Override
    public void onClick(View v) {
        // The interval is re-read on every click, so a value typed into et_bannertime takes effect
        // on the next action; any parsed value below 1 becomes 1.
        num  = Math.max(1, ExtFunc.ParseInt(et_bannertime.getText().toString()));
        switch (v.getId()) {
            // The two layout buttons only change the local layout and mode; the second screen
            // learns of the change on the next publish or switch toggle.
            case R.id.btn_classic:
                mode = "1";
                btn_classic.setTextColor(Color.WHITE);
                btn_fullscreen.setTextColor(Color.BLACK);
                btn_classic.setBackgroundResource(R.drawable.left_bold);
                btn_fullscreen.setBackgroundResource(R.drawable.right_transparent);
                ll_left_right.setVisibility(View.VISIBLE);
                fl_banner.setVisibility(View.VISIBLE);
                isClassic=true;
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
                isClassic=false;
                break;
            case R.id.btn_publish:// 点击保存按钮，发送显示到副屏幕
                // Publishing needs at least one banner page; with none, only a toast is shown.
                if (imageViews.size()>0){
                    publish(num);
                }else{
                    showToast("保存失败,请至少上传一张");
                }

                break;
            // The set and source tabs swap which of ll_set and ll_source is visible and restyle
            // the two buttons.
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
            case R.id.ll_1:
                // Switching to images hides the video picker icon and shows the grid; clicking the
                // option that is already chosen does nothing.
                if (!isPic){
                    isPic=true;
                    iv_select_pic.setImageResource(R.drawable.double_check);
                    iv_select_vidio.setImageResource(R.drawable.double_check_grey);
                    iv_pic.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_2:
                //选择视频
                if (isPic) {
                    isPic = false;
                    iv_select_pic.setImageResource(R.drawable.double_check_grey);
                    iv_select_vidio.setImageResource(R.drawable.double_check);
                    gridView.setVisibility(View.GONE);
                    iv_pic.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.iv_add_code:
                setQrcodePic();
                break;
            case R.id.iv_pic:
                // Stops any playing preview before opening the system video picker; the chosen
                // video comes back in onActivityResult under REQUEST_CODE.
                if (vv_mainplay!=null && vv_mainplay.isPlaying()) {
                    vv_mainplay.pause();
                    vv_mainplay.stopPlayback();
                }
                Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                videoIntent.setType("video/*");
                ((Activity)mContext).startActivityForResult(videoIntent, REQUEST_CODE);
                break;
            case R.id.tvsave:
                if (imageViews.size()>0){
                    publish(num);
                }else{
                    showToast("保存失败,请至少上传一张");
                }

                break;
            case R.id.tvBack://返回。
                // Pushes the current settings to the second screen before leaving, but only when
                // there are pages.
                if (imageViews.size()>0){
                    publish(num);
                }
                finish();
                break;
            case R.id.tvAdd:
                // Raises the interval by one second, for example from 3 to 4. The new value is
                // shown, republished, and stored under myPlayerTime at once instead of waiting for
                // onPause.
                num++;
                et_bannertime.setText(""+num);
                if (imageViews.size()>0){
                    publish(num);
                }
                try {
                    DbSQLite.SetSysParm("myPlayerTime", ""+num);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvDes:
                // Keeps the interval from going below 1: at 1 only a toast is shown, and nothing
                // is published or stored.
                if (num<=1){
                    Toast.makeText(mContext,"间隔时间最少1秒",Toast.LENGTH_LONG).show();
                    return;
                }
                if (num>=1){
                    num--;
                    et_bannertime.setText(""+num);
                }
                if (imageViews.size()>0){
                      publish(num);
                }
                try {
                    DbSQLite.SetSysParm("myPlayerTime", ""+num);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }



    /**
     * Sends the top text as status 10, and only when et_top is not empty; publish calls it in
     * classic mode only.
     */
    private void sendingText() {

        if (et_top.getText().toString()!=null && !"".equals(et_top.getText().toString())){
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("status", NativeViceScreenDispay.DoubleScreenStatus_10);
                jsonObj.put("top", et_top.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateDualScreen(jsonObj);
        }

    }

    /**
     * Copies the big drawable to cachePath/big on a background thread, the same path that
     * sendShowPicFile sends from.
     */
    private void savePicFile() {
        Log.i("sunmi", "保存单张图片到主屏本地");
        savePicIdToSD(R.drawable.big, "big");
    }

    /**
     * Two-step transfer: the file goes first, and only on success is a SHOW_IMG_WELCOME command
     * sent with the fileId it returned, so the command refers to the file just delivered. A
     * failure is only logged.
     */
    private void sendShowPicFile() {
        ApplicationExt.mDSKernel.sendFile(ApplicationExt.PACKAGE_OF_VICE, cachePath + "big", new ISendCallback() {
            @Override
            public void onSendSuccess(long fileId) {
                Log.i("sunmi", "这里表示发送成功");
                String s = UPacketFactory.createJson(DataModel.SHOW_IMG_WELCOME, "def");
                Log.i("sunmi", "json:" + s);
                ApplicationExt.mDSKernel.sendCMD(ApplicationExt.PACKAGE_OF_VICE, s, fileId, null);
            }

            @Override
            public void onSendFail(int i, String s) {
                Log.i("sunmi", "---:" + s);
            }

            @Override
            public void onSendProcess(long l, long l1) {

            }
        });
    }

    /**
     * Copies the bundled asset video to the same relative path under external storage, the path
     * that sendShowVideoFile then sends.
     */
    private void saveVideoFile() {
        AssetsCopyTOSDcard assetsCopyTOSDcard = new AssetsCopyTOSDcard(getApplicationContext());
        Log.i("sunmi", Environment.getExternalStorageDirectory().toString() + "/" + videoInAsserts);
        assetsCopyTOSDcard.AssetToSD(videoInAsserts, Environment.getExternalStorageDirectory().toString() + "/" + videoInAsserts);
    }

    private void sendShowVideoFile() {
        // Same two-step pattern as sendShowPicFile: the video file is sent, then a VIDEO command
        // with the returned fileId.
        ApplicationExt.mDSKernel.sendFile(ApplicationExt.PACKAGE_OF_VICE, Environment.getExternalStorageDirectory().toString() + "/" + videoInAsserts, new ISendCallback() {
            @Override
            public void onSendSuccess(long fileId) {
                Log.i("sunmi", "这里表示发送成功" + fileId);
                String s = UPacketFactory.createJson(DataModel.VIDEO, "def");
                Log.i("sunmi", "json:" + s);
                ApplicationExt.mDSKernel.sendCMD(ApplicationExt.PACKAGE_OF_VICE, s, fileId, null);
            }

            @Override
            public void onSendFail(int i, String s) {
                Log.i("sunmi", "---:" + s);
            }

            @Override
            public void onSendProcess(long l, long l1) {
                long l2 = l1 / l;
            }
        });
    }

    /**
     * Copies two drawables into cachePath and resets paths to exactly those two files. The copies
     * run on their own threads, so paths is set before the files are necessarily written.
     */
    private void saveFiles() {
        savePicIdToSD(R.drawable.myimage, "myimage");
        savePicIdToSD(R.drawable.myimage2, "myimage2");
        paths.clear();
        paths.add(cachePath + "myimage");
        paths.add(cachePath + "myimage2");
    }

    /**
     * Sends all given files in one batch, with a JSON header whose rotation_time is 5000. Only
     * once the whole batch succeeds is an IMAGES command with the batch fileId sent; the other
     * callbacks do nothing.
     */
    private void showFiles(List<String> paths) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rotation_time", 5000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationExt.mDSKernel.sendFiles(ApplicationExt.PACKAGE_OF_VICE, jsonObject.toString(), paths, new ISendFilesCallback() {
            @Override
            public void onSendSuccess(String s, long fileId) {
            }

            @Override
            public void onSendFileFaile(String s, int i, String s1) {
            }

            @Override
            public void onSendProcess(String s, long l, long l1) {
            }

            @Override
            public void onAllSendSuccess(long fileId) {
                String s = UPacketFactory.createJson(DataModel.IMAGES, "def");
                ApplicationExt.mDSKernel.sendCMD(ApplicationExt.PACKAGE_OF_VICE, s.toString(), fileId, null);
            }

            @Override
            public void onSendFaile(int i, String s) {
            }
        });
    }

    /**
     * Parses a reply from the second screen into Data with Gson and shows TEXT replies; any parse
     * or display error is caught and only printed.
     */
    @Override
    public void onReceiveData(DSData dsData) {
        try {
            Data data = gson.fromJson(dsData.data, Data.class);
            switch (data.dataModel) {
                case TEXT:
                    showToast("副屏回信：\n" + data.data);
                    tv_show_id.setText("副屏回信：\n" + data.data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkFile() {
        // Asks the kernel whether the file with this fixed id exists and writes the result, or
        // onCheckFail, into tv_show_id.
        ApplicationExt.mDSKernel.checkFileExist(1479192736870L, new ICheckFileCallback() {
            @Override
            public void onResult(boolean result) {
                tv_show_id.setText("" + result);
            }

            @Override
            public void onCheckFail() {
                tv_show_id.setText("onCheckFail");
            }
        });
    }

    /**
     * Copies a raw resource to cachePath/fileName on a new thread. The copy is skipped when the
     * file already exists, so an older file with the same name is kept. Any IOException is only
     * printed.
     */
    public void savePicIdToSD(final Integer id, final String fileName) {
        new Thread() {
            @Override
            public void run() {
                File f = new File(cachePath, fileName);

                if (!f.exists()) {
                    try {
                        new File(cachePath).mkdirs();// 确保目录存在
                        InputStream is = getResources().openRawResource(id);
                        try {
                            FileOutputStream fos = new FileOutputStream(f);
                            try {
                                byte[] buffer = new byte[1024];
                                int len;
                                // read returns -1 at end of stream, so the > 0 test ends the loop
                                // there.
                                while ((len = is.read(buffer)) > 0) {
                                    fos.write(buffer, 0, len);
                                }
                            } finally {
                                // The nested finally blocks close the output stream and then the
                                // input stream even when a read or write fails.
                                fos.close();
                            }
                        } finally {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }.start();
    }

    @Override
    public void onConnected(ConnState connState) {
        switch (connState) {
            case AIDL_CONN:
                break;
            case VICE_SERVICE_CONN:
                break;
            case VICE_APP_CONN:
                break;
        }
    }

    @Override
    public void onDisConnect() {


    }

    @Override
    public void onReceiveCMD(DSData dsData) {
        // The receive and send callbacks below only log what they get.
        Log.e(TAG, "onReceiveCMD\u503c:" + dsData.data.toString());
    }

    @Override
    public void onReceiveFile(DSFile dsFile) {
        Log.e(TAG, "onReceiveFile\u503c:" + dsFile.path);
    }

    @Override
    public void onReceiveFiles(DSFiles dsFiles) {
        Log.e(TAG, "onReceiveFiles\u503c:" + dsFiles.files.size());
    }

    @Override
    public void onSendFail(int i, String s) {
        Log.e(TAG, "onSendFail\u503c:" + s);
    }

    @Override
    public void onSendProcess(long l, long l1) {
        Log.e(TAG, "onSendProcess\u503c:" + l1);
    }

    @Override
    public void onSendSuccess(long l) {
        Log.e(TAG, "onSendSuccess\u503c:" + l);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        Log.e(TAG, "onCheckedChanged\u503c:");
    }

    /**
     * Moves the banner one page per tick and wraps around; with 3 pages, currentItem goes 0, 1, 2,
     * 0. Returning early on an empty list keeps the modulo from dividing by zero.
     */
    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            synchronized (viewPager) {
                if (imageViews.size() == 0) {
                    return;
                }
                currentItem = (currentItem + 1) % imageViews.size();
                // Runs on the executor thread, so the page change is posted to handler, which
                // applies it on the UI thread.
                handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }
        }
    }

    /**
     * Always starts a fresh executor whose first delay and period are num seconds, shutting down
     * any earlier one first; onStop shuts it down, so rotation only runs while the activity is
     * started.
     */
    @Override
    public void onStart() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            Log.e(TAG, "countInt\u503c:" + countInt);
            scheduledExecutorService.scheduleAtFixedRate(scrollTask, num, num, TimeUnit.SECONDS);
        } else {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(scrollTask, num, num, TimeUnit.SECONDS);
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        // shutdown lets no further ticks run; the next onStart creates a new executor.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        super.onStop();
    }
    /**
     * Saves mode, switch state, interval and the image list. Each path gets a trailing @, so [a,
     * b] becomes "a@b@", and initParam splits it and skips empty pieces. A failure is only
     * printed.
     */
    private void saveParam() {
        try {
            DbSQLite.SetSysParm("Mode", mode);

            StringBuffer imgsUrl = new StringBuffer();
            for (String string : imgss) {
                imgsUrl.append(string+"@");
            }
            DbSQLite.SetSysParm("PicUrl", imgsUrl.toString());
            DbSQLite.SetSysParm("swtichSta", swtichSta);
            DbSQLite.SetSysParm("myPlayerTime", ""+num);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores saved state. The default Mode is "2", so with nothing saved the screen starts in
     * full screen. setChecked fires a switch listener only when the state changes; here that calls
     * updateDualScreen or connectDualScreen in the subclass before onCreate returns.
     */
    private void initParam() {

        mode = DbSQLite.GetSysParm("Mode", "2");

        if (mode.equals("1")){
            swopen_fullscreen.setChecked(false);
        }else{
            swopen_fullscreen.setChecked(true);
        }
        // Applies full-screen styling directly, because the switch listener fires only on a change
        // of state.
        if (mode.equals("2")) {

            btn_classic.setTextColor(Color.WHITE);
            btn_fullscreen.setTextColor(Color.WHITE);
            btn_classic.setTextColor(Color.BLACK);
            btn_classic.setBackgroundResource(R.drawable.left_transparant);
            btn_fullscreen.setBackgroundResource(R.drawable.right_bold);
            ll_left_right.setVisibility(View.GONE);
            fl_banner.setVisibility(View.VISIBLE);
            isClassic=false;
        }

        swtichSta = DbSQLite.GetSysParm("swtichSta", "1");
        if (swtichSta.equals("1")) {
            swopen.setChecked(true);
        } else {
            swopen.setChecked(false);
        }

        imgsPath.clear();
        String str;

        str = DbSQLite.GetSysParm("PicUrl", "");
        // Splits the stored list on @, for example "a@b@" into a and b; empty pieces are skipped.
        String[] strP = str.split("@");
        for(int i=0;i<strP.length;i++) {
            if (strP[i].equals("")) continue;
            imgsPath.add(strP[i]);
        }
        Log.e(TAG, "imgspath数量:"+imgsPath.size()+"strP值:"+str);



        imageViews = new ArrayList<GFImageView>();


        // Each path tries the memory cache first, then decodes the bytes from
        // MyImgUtil.decodeBitmap and caches the result. A path that yields no bitmap gets no page.
        for (String imgUrl : imgsPath) {
            GFImageView imageView = new GFImageView(this);
            Bitmap bitmap = MyImgUtil.getBitmapFromMemCache(imgUrl);
            if (bitmap == null) {
                if (MyImgUtil.decodeBitmap(imgUrl) != null) {
                    //图片转bitmap
                    bitmap = BitmapFactory.decodeByteArray(MyImgUtil.decodeBitmap(imgUrl), 0, MyImgUtil.decodeBitmap(imgUrl).length);
                    MyImgUtil.addBitmapToMemoryCache(imgUrl, bitmap);
                }
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageViews.add(imageView);
            }
        }




        // The tv_default placeholder is visible only when no page was built.
        if (imageViews.size() != 0) {

            tv_default.setVisibility(View.GONE);
        } else {

            tv_default.setVisibility(View.VISIBLE);
        }

        viewPager = (ViewPager) findViewById(R.id.vp_banner);

        viewPager.setHorizontalFadingEdgeEnabled(false);

        gridAdapter =new GridAdapter(imgsPath,getApplicationContext());
         myAdapter = new MyAdapter(imageViews,getApplicationContext());
        viewPager.setAdapter(myAdapter);
        // Keeps currentItem in step with manual swipes, so automatic rotation continues from the
        // page the user chose.
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

        gridView = (GridView)findViewById(R.id.gridview);

        // imgss keeps only paths that pass the same decode test as the pages above, which keeps
        // grid position i and page i on the same image.
        imgss.clear();
        for (int i = 0; i< imgsPath.size(); i++) {

            Bitmap bitmap = MyImgUtil.getBitmapFromMemCache(imgsPath.get(i));
            if (bitmap == null) {
                if (MyImgUtil.decodeBitmap(imgsPath.get(i)) != null) {
                    //图片转bitmap
                    bitmap = BitmapFactory.decodeByteArray(MyImgUtil.decodeBitmap(imgsPath.get(i)), 0, MyImgUtil.decodeBitmap(imgsPath.get(i)).length);
                    MyImgUtil.addBitmapToMemoryCache(imgsPath.get(i), bitmap);
                }
            }
            if (bitmap != null) {
                imgss.add(imgsPath.get(i));
            }
        }

         mygridAdapter = new GridImgAdapter(imgss,this);
        gridView.setAdapter(mygridAdapter);

        gridView.setVisibility(View.VISIBLE);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p3, long p4) {
                try {
                    // A position equal to imgss.size() is the cell after the last image and opens
                    // the subclass image picker; any other position deletes that image.
                    if (p3 == imgss.size()) {//如果是最后一个，需要选择图片呀

                        AddImgss();


                    } else {
                        // Removing the same index from both lists keeps them aligned; the grid and
                        // pager adapters are recreated instead of being notified.
                        imgss.remove(p3);
                        gridView.setAdapter(new GridImgAdapter(imgss,DoubleScreenSettingFatherActivity.this));
                        imageViews.remove(p3);//同步删除view页

                        if (imageViews.size() == 0) {
                            viewPager.setVisibility(View.GONE);
                            tv_default.setVisibility(View.VISIBLE);
                        } else {

                            viewPager.setVisibility(View.VISIBLE);
                            tv_default.setVisibility(View.GONE);

                            myAdapter = new MyAdapter(imageViews,getApplicationContext());
                            viewPager.setAdapter(myAdapter);

                        }
                        //通知副屏删除此图片




                        JSONObject jsonObj = new JSONObject();
                        try {
                            // The second screen is told about the deletion through status 33, with
                            // the removed position in deleteInfo rather than the path.
                            jsonObj.put("status", NativeViceScreenDispay.DoubleScreenStatus_33);
                            jsonObj.put("deleteInfo", p3);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        updateDualScreen(jsonObj);

                        // A separate imgsPath parameter, shadowing the field here, is rewritten
                        // without the removed index, which also drops entries that no longer
                        // decode. With "a@b@c" and p3 = 1, the result is "a@c@" when a and c
                        // decode.
                        String imgsPath =  DbSQLite.GetSysParm("imgsPath", "");
                        if ("".equals(imgsPath)){
                            return;
                        }
                        String[] split = imgsPath.split("@");
                        StringBuilder tmp = new StringBuilder();
                        for (int i=0;i<split.length;i++){
                            if (i!=p3 && MyImgUtil.decodeBitmap(split[i])!=null){
                                tmp.append(split[i]+"@");
                            }
                        }
                        DbSQLite.SetSysParm("imgsPath",tmp.toString());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

        /**
         * Switches the preview from video back to the pager and replaces the image list with the
         * @-separated paths given. Each piece goes into imgss, and a page is built for each piece
         * that yields a bitmap. Exceptions are caught and printed.
         */
        public void changeUrl(String strImgPathAll) {
            viewPager.setVisibility(View.VISIBLE);
            vv_mainplay.setVisibility(View.GONE);
        try {
            imgss.clear();
            tv_default.setVisibility(View.GONE);
            String[] split = strImgPathAll.split("@");
            for (int i=0;i<split.length;i++){
                imgss.add(split[i]);
            }
            imageViews.clear();
            for (String imsUrl : imgss) {

                GFImageView imageView = new GFImageView(this);

                Bitmap bitmap = MyImgUtil.getBitmapFromMemCache(imsUrl);
                if (bitmap == null) {
                    if (MyImgUtil.decodeBitmap(imsUrl) != null) {
                        //图片转bitmap
                        bitmap = BitmapFactory.decodeByteArray(MyImgUtil.decodeBitmap(imsUrl), 0, MyImgUtil.decodeBitmap(imsUrl).length);
                        MyImgUtil.addBitmapToMemoryCache(imsUrl, bitmap);

                    }
                }
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    imageViews.add(imageView);
                }
            }
            viewPager.setAdapter(new MyAdapter(imageViews,getApplicationContext()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a local file as the QR code image; a failure is only printed.
     */
    public void changeCodeImg(String url) {

        try {
            iv_code.setImageURI(Uri.fromFile(new File(url)));
              } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Subclass hook for the add-code click.
     */
    public abstract void setQrcodePic() ;

    /**
     * Subclass hook for the add cell at the end of the grid.
     */
    public abstract void AddImgss() ;


    /**
     * Subclass hook called with the new state each time swopen changes.
     */
    public abstract void connectDualScreen(boolean isChecked) ;


    /**
     * Subclass hook given the chosen or saved video path before the local preview starts.
     */
    public abstract void playVideo(String videopath) ;


    @Override
    protected void onResume() {
        // onStart has just started the executor. In video mode it is shut down here, so no image
        // rotation runs while a video plays, and the video is handed to playVideo and replayed
        // locally.
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("PicUrl", MODE_PRIVATE);
        isVideo = sharedPreferences.getBoolean("isVideo", false);
        if (isVideo){
            if (videoPath!=null){
                if (scheduledExecutorService!=null){
                    scheduledExecutorService.shutdown();
                }
            }
            playVideo(videoPath);
            changeMainVideo(videoPath);
        }else{
            viewPager.setVisibility(View.VISIBLE);
            vv_mainplay.setVisibility(View.GONE);
            // In image mode a non-empty imgss is passed to the subclass through reviewPics each
            // time the activity resumes.
            if (!imgss.isEmpty()){
                reviewPics(imgss);
            }
        }
    }

    /**
     * Subclass hook that receives the current image paths on resume.
     */
    public abstract void reviewPics(List<String> strings) ;


    /**
     * Every status message for the second screen goes through this hook; the subclass decides how
     * it is sent.
     */
    public abstract void updateDualScreen(JSONObject jsonObj) ;

    @Override
    protected void onPause() {
        // Saving here stores the settings each time the activity pauses, including before it
        // finishes through back or tvBack.
        super.onPause();
        saveParam();
    }

    /**
     * Thumbnail grid adapter over the given path list, holding the caller's list itself rather
     * than a copy.
     */
    private class GridAdapter extends BaseAdapter {

        Context context;
        List<String> list = new ArrayList<>();

        public GridAdapter(List<String> imgssPath, Context context) {
            this.context = context;
            this.list = imgssPath;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int p1) {
            return null;
        }

        @Override
        public long getItemId(int p1) {
            return p1;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; only new ones are inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.double_grid_item, null, false);
            }
            ImageView imageView = BaseViewHolder.get(convertView, R.id.iv);

            // An empty list or an out-of-range position gets the placeholder image.
            if (list ==null || position >= list.size() || list.size() == 0) {

                imageView.setImageResource(R.drawable.default_pic_small);


            } else {


                // The placeholder shows first, Picasso then loads the path asynchronously, and a
                // bitmap bounded to 100x100 is also set at once.
                imageView.setImageResource(R.drawable.default_pic_small);
                Picasso.with(DoubleScreenSettingFatherActivity.this).load(list.get(position)).into(imageView);
                imageView.setImageBitmap(readBitmapAutoSize(list.get(position),100,100));
            }
            return convertView;
        }
    }

    /**
     * Binds the remaining labels and the interval controls, applies the bundled condensed font,
     * and loads the saved interval.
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
        btn_publish =(Button) findViewById(R.id.btn_publish);
        tv_16 = (TextView) findViewById(R.id.tv_16);
        tv_17 = (TextView) findViewById(R.id.tv_17);
        tv_18 = (TextView) findViewById(R.id.tv_18);
        tv_19 = (TextView) findViewById(R.id.tv_19);
        tv_20 = (TextView) findViewById(R.id.tv_20);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_25 = findViewById(R.id.tv_25);
        tv_26 = findViewById(R.id.tv_26);
        tv_27 = findViewById(R.id.tv_27);
        tvDes = findViewById(R.id.tvDes);
        tvAdd = findViewById(R.id.tvAdd);
        et_bannertime = findViewById(R.id.et_bannertime);
        et_bannertime.setOnFocusChangeListener(listenner);
        et_bannertime.setEnabled(true);
        tvDes.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        Typeface typeFace2 = Typeface.createFromAsset(this.getAssets(), "fonts/UniversLTStd-Cn.otf");
        Typeface typeFace7 = Typeface.createFromAsset(this.getAssets(),"fonts/UniversLTStd-LightCn.otf");
        btn_set.setTypeface(typeFace2);
        btn_source.setTypeface(typeFace2);
        tv_send.setTypeface(typeFace2);
        tv_set.setTypeface(typeFace2);
        tv_24.setTypeface(typeFace2);
        tv_connected_state.setTypeface(typeFace2);
        tv_36.setTypeface(typeFace2);
        tv_10.setTypeface(typeFace2);
        tv_12.setTypeface(typeFace2);
        tv_13.setTypeface(typeFace2);
        tv_14.setTypeface(typeFace2);
        tv_pic1.setTypeface(typeFace2);
        tv_15.setTypeface(typeFace2);
        btn_publish.setTypeface(typeFace2);
        tv_16.setTypeface(typeFace2);
        tv_17.setTypeface(typeFace2);
        tv_18.setTypeface(typeFace2);
        tv_19.setTypeface(typeFace2);
        tv_20.setTypeface(typeFace2);
        tv_name.setTypeface(typeFace2);
        tv_price.setTypeface(typeFace2);
        tv_num.setTypeface(typeFace2);
        tv_info.setTypeface(typeFace2);
        tv_25.setTypeface(typeFace2);
        tv1.setTypeface(typeFace2);
        tv2.setTypeface(typeFace2);
        tv_26.setTypeface(typeFace2);
        tv_27.setTypeface(typeFace2);
        tv_title.setTypeface(typeFace2);
        btn_publish.setOnClickListener(this);

        // The default interval is "3". The value is shown in et_bannertime and parsed into num,
        // where anything below 1 becomes 1.
        String myPlayerTime = DbSQLite.GetSysParm("myPlayerTime", "3");
        et_bannertime.setText(myPlayerTime);
        num  = Math.max(1, ExtFunc.ParseInt(et_bannertime.getText().toString()));
    }

    /**
     * The rotation restarts with the new interval only if an executor already exists. The layout
     * status goes next: 8 plus the top text for classic, 9 for full screen. Status 11 comes last,
     * with the interval as a string, so num 5 sends time "5".
     */
    private void publish(int num) {

        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(scrollTask, num, num, TimeUnit.SECONDS);
        }



        if (isClassic) {//发到双屏模式
            //发送文件副屏状态改为8
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("status", NativeViceScreenDispay.DoubleScreenStatus_8);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateDualScreen(jsonObj);
            sendingText();
        } else {
            //发送文件副屏状态改为9
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("status", NativeViceScreenDispay.DoubleScreenStatus_9);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateDualScreen(jsonObj);

        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", NativeViceScreenDispay.DoubleScreenStatus_11);
            jsonObj.put("time", num+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateDualScreen(jsonObj);
    }

    private void showToast(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pager adapter over image views that are already built. It keeps the caller's list itself, so
     * changes made to imageViews change what it shows.
     */
    public static class MyAdapter extends PagerAdapter {
        List<GFImageView> list = new ArrayList<GFImageView>();
        Context context;

        public MyAdapter(List<GFImageView> imageViews, Context applicationContext) {
            this.list = imageViews;
            this.context = applicationContext;
        }

        @Override
        public int getCount() {
            if (list == null) return 0;
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 同一个View只能有一个父布局，先从原父布局移除
            View v = list.get(position % list.size());
            // A view can have only one parent, so it is detached from any earlier container before
            // being added.
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public void notifyDataSetChanged(List<GFImageView> list) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on a data change, so removed views
            // do not stay on screen.
            return POSITION_NONE;
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the view itself, which instantiateItem returns.
            return arg0 == arg1;
        }
    }

    /**
     * Feeds manual page selections back into currentItem for ScrollTask.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        @Override
        public void onPageSelected(int position) {
            currentItem = position;
            oldPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event){
        // Back finishes at once, without the publish that tvBack performs; onPause still saves the
        // parameters.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is used only for this screen's picker, and only when a video was chosen.
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK&& (null != data)){
            Uri videoUri = data.getData();
            // Converts the content Uri to a file path before handing it to the subclass and to the
            // local preview.
            videoPath = GetPathFromUri4kitkat.getPath(this, videoUri);
            Log.e(TAG, "视频路径:"+"videopath="+videoPath);
            playVideo(videoPath);
            changeMainVideo(videoPath);
        }
    }
    boolean isVideo;
    String videoPath;
    /**
     * Stores the path with isVideo set to true in the PicUrl preferences. commit writes
     * synchronously, so onCreate and onResume restore video mode. The pager and placeholder are
     * then hidden and the video loops, restarting each time it completes.
     */
    public void changeMainVideo(String videoPath) {
        Log.i("sunmi2", "接收到的视频路径:"+videoPath);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("PicUrl", MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("videoPath",videoPath);
        edit.putBoolean("isVideo",true);
        edit.commit();

        viewPager.setVisibility(View.GONE);
        tv_default.setVisibility(View.GONE);

        vv_mainplay.setVisibility(View.VISIBLE);
        Uri mUri = Uri.parse(videoPath);
        MediaController mediaController = new MediaController(this);
        vv_mainplay.setMediaController(mediaController);
        vv_mainplay.setVideoURI(mUri);
        vv_mainplay.start();
        vv_mainplay.requestFocus();
        vv_mainplay.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                vv_mainplay.start();
            }
        });

    }


    /**
     * 按iv_pic的大小解码缩略图
     */
    public Bitmap createThumbBitmap(String filePath) {
        // Reads only the image bounds first, then uses the smaller of the height and width ratios
        // as inSampleSize. A 2000x1000 image in a 500x500 view gives min(2, 4) = 2; a ratio of 0,
        // when the image is smaller than the view, becomes 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int w = iv_pic.getWidth();
        int h = iv_pic.getHeight();
        int scale = options.outHeight / h <= options.outWidth / w ?
                options.outHeight / h : options.outWidth / w;
        options.inSampleSize = scale > 0 ? scale : 1;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Decodes the file with options from setBitmapOption; any failure, such as a missing file,
     * prints the error and returns null.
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
            return null;
        } finally {
            try {
                bs.close();
                fs.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
    /**
     * The first pass reads only the dimensions. The returned options ask for RGB_565 without
     * dithering, with inSampleSize 2 when both the image and target sizes are non-zero and 1
     * otherwise, so a 1000x800 image decodes at 500x400.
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
 * Cuts the largest centred square and returns null for null input. A 400x300 image gives a 300x300
 * square from x = 50, y = 0; a square image is returned from 0, 0 at full size.
 */
public static Bitmap ImageCrop(Bitmap bitmap) {
    if (bitmap==null){
        return null;
    }
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int retX;
        int retY;
        int nw;
        int nh;
        if(w > h) {//横图

             nw = h;
             nh = h;

        } else {//竖图

             nw = w;
             nh = w;

        }
        if (w > h) {
             retX = (w - h) / 2;//居中
         }else{
            retX = 0;
        }

        if (w <= h) {
            retY = (h - w) / 2;//居中
        }else{
            retY = 0;
        }

        return Bitmap.createBitmap(bitmap, retX, retY, nw, nh, null, false);
}



    /**
     * Keeps et_top within charMaxNum characters. When temp is longer than that, it deletes from
     * one before the selection start to the selection end, sets the shortened text back, and
     * places the cursor where the deletion began.
     */
    class EditChangedListener  implements TextWatcher {

        private CharSequence temp;//监听前的文本
        /**
         * Character limit for the top text sent by sendingText.
         */
        private final int charMaxNum = 260;

        private int  editStart,  editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            editStart = et_top.getSelectionStart();
            editEnd = et_top.getSelectionEnd();
            if (temp.length() > charMaxNum) {
                s.delete(editStart-1, editEnd);
                int tempSelection = editStart - 1;
                et_top.setText(s);
                et_top.setSelection(tempSelection);
            }
        }
    }

}

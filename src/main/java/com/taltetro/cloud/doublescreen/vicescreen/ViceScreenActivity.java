/*
 * Drives the customer-facing secondary display: it receives JSON messages and files from the main
 * screen through DSKernel callbacks and shows an order list, payment totals, a payment-code image
 * panel, and either an image carousel or a looping video. onCreate registers the kernel callbacks,
 * creates Gson and FilesManager, and binds views, restoring carousel paths, the single code image
 * and the carousel interval from the "PicUrl" SharedPreferences. onStart schedules ScrollTask on a
 * single-thread executor, and onStop shuts that executor down. ScrollTask advances currentItem and
 * posts to handler, so the ViewPager page changes on the UI thread. Text messages are dispatched
 * on a "status" string; most branches update views, log the amounts, send an acknowledgement to
 * the main screen and arm the countdown helper.
 */
package com.taltetro.cloud.doublescreen.vicescreen;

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
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.finalteam.galleryfinal.widget.GFImageView;

import com.google.gson.Gson;
import com.taltetro.cloud.doublescreen.data.Data;
import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.posmain.model.ShowItem;
import com.taltetro.cloud.pos.util.CountDownButtonHelper;
import com.taltetro.cloud.pos.view.MyTextView;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import sunmi.ds.DSKernel;
import sunmi.ds.FilesManager;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;
import sunmi.ds.data.DataPacket;

public class ViceScreenActivity extends Activity {
    protected static final String TAG = "ViceScreenActivity";
    private LinearLayout point_container;
    private TextView tv_default;
    private ScheduledExecutorService scheduledExecutorService;
    //选中的position
    private int currentItem = 0;
    private ViewPager viewPager;
    private List<ImageView> imageViews;
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private ImageView imageView;
    /**
     * Built during field initialisation on the main thread, so handleMessage runs on the UI
     * thread. ScrollTask only posts an empty message, and this applies currentItem to the
     * ViewPager.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);
        }
    };
    private ListView lv_menu;
    private MyAdapter myAdapter;
    private ScrollTask scrollTask;
    private MenuAdapter adapter;
    private List<ShowItem> listSale = new ArrayList<ShowItem>();
    private ImageView iv_show_img;
    private final static int SHOW_IMG = 1;
    /**
     * Routes SHOW_IMG messages, whose obj is a file path, to showImg on the UI thread.
     */
    private Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_IMG:
                    //在这里可以进行UI操作
                    String url = (String) msg.obj;
                    showImg(url);
                    break;
            }
        }
    };
    private MyTextView tv_totalneedpay;
    private ImageView iv_info;
    private ImageView iv_code;
    private TextView tv_info;
    private LinearLayout ll_code;
    private Gson gson;
    //视频播放
    private VideoView viceVideoView;
    Typeface typeFace2;
    //数据流管理
    private FilesManager mFilesManager;
    /**
     * Read by isAddClock after every handled text message. Status 8 sets it false and status 9
     * sets it true, and that choice decides whether a countdown that hides the left/right panel is
     * started.
     */
    private boolean isFullScreen = true;
    CountDownButtonHelper helper;
    private Button btn;
    private static final int TIME = 60;
    /**
     * Count handed to CountDownButtonHelper when setType builds the helper.
     */
    private int timeCount = TIME;
    private TextView tv_member;
    private TextView tv_score;
    private MyTextView tv_genaral_pay;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_name;
    private TextView tv_num;
    private TextView tv_price;
    private TextView tv_change;
    private ImageView iv_hadpay;
    LinearLayout ll_left_right;
    CountDownButtonHelper.OnFinishListener listener;
    //轮播时间
    private int showTime = 3;
    private DSKernel mDSKernel;
    View point;
    int point_space;
    /**
     * File set of the last IMAGES command. It stays null until one arrives, and in that case
     * status 33 rebuilds the stored paths from imgsPath instead.
     */
    private List<DSFile> dsFiles;
    /**
     * Collects file paths joined by "@" before they are written to preference "pic".
     */
    private StringBuilder sBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_vice_screen);
        // initData must run before any message is parsed, because both receive callbacks use gson
        // and mFilesManager.
        initSDK();
        initData();
        // initView binds every view the callbacks touch and creates helper through setType, so the
        // handlers depend on it having completed.
        initView();
    }

    /**
     * Configures a WebView with wide viewport, zoom, JavaScript and file access, then loads a
     * fixed page inside the view itself via a plain WebViewClient.
     */
    private void initWebView() {
        WebView webView_view = findViewById(R.id.webview_view);
        webView_view.getSettings().setUseWideViewPort(true);
        webView_view.getSettings().setSupportZoom(true);
        webView_view.getSettings().setJavaScriptEnabled(true);
        webView_view.getSettings().setAllowFileAccess(true);
        webView_view.loadUrl("http://pos-login.example/account/agreementalilstauth");
        webView_view.setWebViewClient(new WebViewClient());
    }

    private void initDot() {
        point_container = findViewById(R.id.guide_point_cont);
        point_focus = findViewById(R.id.point_focus);
        // Child positions are only known after layout. The listener removes itself on its first
        // call, so the spacing is measured once.
        point_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                point_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // 获取小圆点之间的距离
                point_space = point_container.getChildAt(1).getLeft() - point_container.getChildAt(0).getLeft();
            }
        });
    }

    private void initData() {
        gson = new Gson();
        mFilesManager = FilesManager.getInstance();
    }

    private void initView() {
        imageViews = new ArrayList<ImageView>();
        tv_info = findViewById(R.id.tv_info);
        ll_code = findViewById(R.id.ll_code);
        iv_info = findViewById(R.id.iv_info);
        iv_code = findViewById(R.id.iv_code);
        iv_hadpay = findViewById(R.id.iv_hadpay);
        tv_default = findViewById(R.id.tv_default);
        tv_totalneedpay = findViewById(R.id.tv_totalneedpay);
        tv_genaral_pay = findViewById(R.id.tv_genaral_pay);
        tv_change = findViewById(R.id.tv_change);
        tv_member = findViewById(R.id.tv_member);
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        tv_4 = findViewById(R.id.tv_4);
        tv_5 = findViewById(R.id.tv_5);
        tv_name = findViewById(R.id.tv_name);
        btn = findViewById(R.id.btn);
        tv_num = findViewById(R.id.tv_num);
        tv_price = findViewById(R.id.tv_price);
        tv_score = findViewById(R.id.tv_score);
        ll_left_right = findViewById(R.id.ll_left_right);
        viewPager = findViewById(R.id.vp_banner);
        viewPager.setHorizontalFadingEdgeEnabled(false);
        imageView = new ImageView(getApplicationContext());
        viceVideoView = findViewById(R.id.vv_viceplay);
        viceVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //播放完成时循环播放
                viceVideoView.start();
            }
        });

        // Preference "pic" holds carousel file paths joined by "@", as written by onReceiveCMD and
        // status 33.
        SharedPreferences mySharePreferences = getSharedPreferences("PicUrl", MODE_PRIVATE);
        imgsPath = new ArrayList();
        String spic = mySharePreferences.getString("pic", "");
        String[] pics = spic.split("@");
        for (int i = 0; i < pics.length; i++) {
            imgsPath.add(pics[i]);
        }
        // The placeholder text is shown only when no paths were restored.
        if (imgsPath.size() != 0) {
            Log.e(TAG, "imgsPath图片数量:" + imgsPath.size());
            tv_default.setVisibility(View.GONE);
        } else {
            tv_default.setVisibility(View.VISIBLE);
        }
        showTime = mySharePreferences.getInt("time", 3);
        String path = "";
        Uri uri;
        // Each restored path becomes one carousel page, loaded from its file URI.
        for (int i = 0; i < imgsPath.size(); i++) {
            path = imgsPath.get(i);
            GFImageView imageView = new GFImageView(this);
            File file = new File(path);
            uri = Uri.fromFile(file);
            imageView.setImageURI(uri);
            imageViews.add(imageView);
        }
        // "picSingle" is the path saved by the SHOW_IMG_WELCOME command. When none is stored, the
        // panel falls back to the bundled code drawables.
        String picSingle = mySharePreferences.getString("picSingle", "");
        if (!picSingle.equals("")) {
            ll_code.setVisibility(View.VISIBLE);
            // Picasso loads into iv_code asynchronously, while readBitmapAutoSize decodes a
            // down-sampled copy synchronously so the view gets a bitmap at once.
            Picasso.with(this).load(picSingle).into(iv_code);
            Bitmap bitmap = readBitmapAutoSize(picSingle, 100, 100);
            iv_code.setImageBitmap(bitmap);
        } else {
            ll_code.setBackgroundResource(R.drawable.ali_pay);
            iv_code.setImageResource(R.drawable.code);
        }

        myAdapter = new MyAdapter();
        viewPager.setAdapter(myAdapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        lv_menu = findViewById(R.id.lv_menu);
        // The adapter holds the same listSale instance, so clearing or refilling listSale and then
        // calling notifyDataSetChanged is how the order list is refreshed.
        adapter = new MenuAdapter(listSale, getApplicationContext());
        lv_menu.setAdapter(adapter);
        // Runs last because it styles views bound above and creates helper and listener, which
        // isAddClock needs.
        setType();
    }

    private void initSDK() {
        mDSKernel = DSKernel.newInstance();
        // The connection callback only logs link states. The receive callback carries all data and
        // commands from the main screen.
        mDSKernel.init(this, mConnCallback);
        mDSKernel.addReceiveCallback(mReceiveCallback);
    }

    /**
     * Keeps currentItem equal to the page the user swiped to, so the next ScrollTask tick advances
     * from there.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        private int oldPosition = 0;


        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int newPosition) {

            currentItem = newPosition;
            //把当前的位置 赋值到oldPosition 用于下次点的切换
            oldPosition = newPosition;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Logs each connection state reported by the kernel and does nothing else.
     */
    private IConnectionCallback mConnCallback = new IConnectionCallback() {
        @Override
        public void onDisConnect() {
            Log.d(TAG, "链接断开了，请尝试重连");

        }

        @Override
        public void onConnected(IConnectionCallback.ConnState state) {
            switch (state) {
                case AIDL_CONN:
                    Log.d(TAG, "与本地service的连接畅通");
                    break;
                case VICE_SERVICE_CONN:
                    Log.d(TAG, "与主屏service连接畅通");
                    break;
                case VICE_APP_CONN:
                    Log.d(TAG, "与主屏app连接畅通");

                    break;
            }
        }
    };
    /**
     * When false, get4Value returns without logging.
     */
    boolean isLog = true;
    /**
     * Values compared with the "status" field of TEXT messages in onReceiveData.
     */
    public static String DoubleScreenStatus_0 = "0";
    public static String DoubleScreenStatus_1 = "1";
    public static String DoubleScreenStatus_2 = "2";
    public static String DoubleScreenStatus_3 = "3";
    public static String DoubleScreenStatus_4 = "4";
    public static String DoubleScreenStatus_5 = "5";
    public static String DoubleScreenStatus_6 = "6";
    public static String DoubleScreenStatus_7 = "7";
    public static String DoubleScreenStatus_8 = "8";
    public static String DoubleScreenStatus_9 = "9";
    public static String DoubleScreenStatus_10 = "10";
    public static String DoubleScreenStatus_11 = "11";
    public static String DoubleScreenStatus_12 = "12";
    public static String DoubleScreenStatus_13 = "13";
    public static String DoubleScreenStatus_14 = "14";
    public static String DoubleScreenStatus_15 = "15";
    public static String DoubleScreenStatus_16 = "16";
    public static String DoubleScreenStatus_17 = "17";
    public static String DoubleScreenStatus_18 = "18";
    public static String DoubleScreenStatus_19 = "19";
    public static String DoubleScreenStatus_33 = "33";
    private IReceiveCallback mReceiveCallback = new IReceiveCallback() {
        @Override
        public void onReceiveFile(DSFile dsFile) {
            Log.i(TAG, "接收到的单个文件的路径:" + dsFile.path);
            Log.i(TAG, "接收到的单个文件的taskId:" + dsFile.taskId);
            // Stored in FilesManager so a later command can fetch it by fileId through getFile.
            mFilesManager.saveFile(dsFile);
        }

        @Override
        public void onReceiveFiles(DSFiles dsFiles) {
            // Stored so onReceiveCMD can retrieve the whole set with getFiles(data.fileId).
            mFilesManager.saveFiles(dsFiles);
        }

        @Override
        public void onReceiveData(final DSData data) {
            Log.d(TAG, "获取到数据：" + data.data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            try {
                // Only the TEXT model is handled. data2.data is turned back into a string and
                // parsed as a JSONObject whose "status" selects the branch.
                Data data2 = gson.fromJson(data.data, Data.class);
                switch (data2.dataModel) {
                    case TEXT:
                        // These resets run for every TEXT message before the status is examined,
                        // so each branch starts from the prompt layout with the code visible and
                        // the paid mark hidden.
                        ll_left_right.setVisibility(View.VISIBLE);
                        tv_info.setText("请用支付宝扫码付款");
                        tv_info.setTextColor(getResources().getColor(R.color.double_screen));
                        iv_code.setVisibility(View.VISIBLE);
                        iv_info.setImageResource(R.drawable.zhifubao);
                        iv_hadpay.setVisibility(View.GONE);
                        Log.d(TAG, "获取到主屏发送过来的json数据菜单列表");
                        Log.e(TAG, "传过来的数据:" + data2.data.toString());
                        JSONObject jsonObject = new JSONObject(data2.data.toString());
                        String status = jsonObject.optString("status");
                        // Status 0 rebuilds the order list from the "list" array (SaleQty,
                        // ItemName, SalePrice) and totals the SalePrice values without multiplying
                        // by quantity. A missing or non-numeric SalePrice makes parseDouble throw,
                        // and the outer catch leaves the rows added so far.
                        if (status.equals(DoubleScreenStatus_0)) {
                            listSale.clear();
                            JSONArray jsonArray = new JSONArray(jsonObject.optString("list"));
                            double sumPrice = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                ShowItem vo = new ShowItem();
                                vo.qty = jo.optString("SaleQty");
                                vo.name = jo.optString("ItemName");
                                vo.amt = jo.optString("SalePrice");
                                sumPrice += Double.parseDouble(vo.amt);
                                listSale.add(vo);
                            }
                            // Drops trailing zeros: a total of 5.5 shows "5.5", and 5.0 shows "5".
                            DecimalFormat df = new DecimalFormat("###0.##");
                            tv_totalneedpay.setNoleftpading(true);
                            tv_totalneedpay.setAmtStr(df.format(sumPrice));
                            tv_totalneedpay.setColorId(Color.RED);
                            tv_totalneedpay.postInvalidate();
                            adapter.notifyDataSetChanged();
                            getCodePic();
                            get4Value(DoubleScreenStatus_0);
                        } else if (status.equals(DoubleScreenStatus_6)) {
                            tv_genaral_pay.setAmtStr(jsonObject.getString("genaral_pay"));
                            tv_genaral_pay.setColorId(Color.BLACK);
                            tv_genaral_pay.postInvalidate();
                        } else if (status.equals(DoubleScreenStatus_12)) {
                            Log.i(TAG, "收银needpay:" + data2.data.toString());
                            tv_totalneedpay.setNoleftpading(true);
                            tv_totalneedpay.setAmtStr(jsonObject.getString("totalneedpay"));
                            tv_totalneedpay.setColorId(Color.RED);
                            tv_totalneedpay.postInvalidate();
                            tv_member.setText(jsonObject.getString("discount"));
                            tv_change.setText(jsonObject.getString("change"));
                            get4Value(DoubleScreenStatus_12);
                        } else if (status.equals(DoubleScreenStatus_1)) {
                            Log.i(TAG, "收银数据" + data2.data.toString());
                            tv_totalneedpay.setNoleftpading(true);
                            tv_totalneedpay.setAmtStr(jsonObject.getString("totalneedpay"));
                            tv_totalneedpay.setColorId(Color.RED);
                            tv_totalneedpay.postInvalidate();
                            tv_genaral_pay.setAmtStr(jsonObject.getString("genaral_pay"));
                            tv_genaral_pay.setColorId(Color.BLACK);
                            tv_genaral_pay.postInvalidate();
                            tv_change.setText(jsonObject.getString("change"));

                            tv_info.setVisibility(View.GONE);
                            iv_info.setVisibility(View.GONE);
                            iv_code.setVisibility(View.VISIBLE);
                            ll_code.setVisibility(View.VISIBLE);
                            iv_code.setImageResource(R.drawable.m_two);
                            ll_code.setBackgroundResource(R.drawable.m_one);
                            getCodePic();
                            get4Value(DoubleScreenStatus_1);

                        } else if (status.equals(DoubleScreenStatus_2)) {
                            tv_score.setText(jsonObject.getString("score"));
                            get4Value(DoubleScreenStatus_2);

                        } else if (status.equals(DoubleScreenStatus_3)) {
                            tv_member.setText("0.00");
                            tv_score.setText("0");
                            get4Value(DoubleScreenStatus_3);

                        } else if (status.equals(DoubleScreenStatus_4)) {
                            listSale.clear();
                            adapter.notifyDataSetChanged();
                            tv_totalneedpay.setNoleftpading(true);
                            tv_totalneedpay.setAmtStr("0");
                            tv_totalneedpay.setColorId(Color.RED);
                            tv_totalneedpay.postInvalidate();
                            tv_genaral_pay.setAmtStr("0.00");
                            tv_genaral_pay.setColorId(Color.BLACK);
                            tv_genaral_pay.postInvalidate();
                            tv_change.setText("0.00");
                            get4Value(DoubleScreenStatus_4);

                        } else if (status.equals(DoubleScreenStatus_5)) {
                            listSale.clear();
                            adapter.notifyDataSetChanged();
                            tv_totalneedpay.setNoleftpading(true);
                            tv_totalneedpay.setAmtStr("0.00");
                            tv_totalneedpay.setColorId(Color.RED);
                            tv_totalneedpay.postInvalidate();
                            tv_genaral_pay.setAmtStr("0.00");
                            tv_genaral_pay.setColorId(Color.BLACK);
                            tv_genaral_pay.postInvalidate();
                            tv_change.setText("0.00");
                            tv_member.setText("0.00");
                            tv_score.setText("0");
                            get4Value(DoubleScreenStatus_5);

                        } else if (status.equals(DoubleScreenStatus_7)) {

                        } else if (status.equals(DoubleScreenStatus_8)) {
                            // Clearing the flag makes isAddClock, which runs after this branch,
                            // install a listener that re-shows the panel instead of starting a new
                            // countdown.
                            isFullScreen = false;
                            ll_left_right.setVisibility(View.VISIBLE);
                            getCodePic();
                            get4Value(DoubleScreenStatus_8);

                        } else if (status.equals(DoubleScreenStatus_9)) {
                            isFullScreen = true;
                            get4Value(DoubleScreenStatus_9);
                        } else if (status.equals(DoubleScreenStatus_10)) {

                        } else if (status.equals(DoubleScreenStatus_11)) {
                            // parseInt throws on an empty or non-numeric "time". An unchanged
                            // value breaks out of the switch, which skips the acknowledgement and
                            // isAddClock.
                            String time = jsonObject.optString("time");
                            int time1 = Integer.parseInt(time);
                            if (time1 == showTime) {
                                break;
                            }
                            showTime = time1;
                            // The schedule and the stored interval change only when an executor
                            // exists, which is after onStart. For example, showTime 3 and time "5"
                            // give a first page change after 5 seconds and then one every 5
                            // seconds.
                            if (scheduledExecutorService != null) {
                                // A shut-down executor rejects new tasks, so a fresh one is
                                // created for the new rate.
                                scheduledExecutorService.shutdown();
                                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                                scheduledExecutorService.scheduleAtFixedRate(scrollTask, time1, time1, TimeUnit.SECONDS);
                                SharedPreferences mySharePreferences = getSharedPreferences("PicUrl", MODE_PRIVATE);
                                SharedPreferences.Editor editor = mySharePreferences.edit();
                                editor.putInt("time", time1);
                                editor.commit();
                            }
                            get4Value(DoubleScreenStatus_11);
                        } else if (status.equals(DoubleScreenStatus_13)) {
                            ll_code.setVisibility(View.VISIBLE);
                            iv_code.setVisibility(View.VISIBLE);
                            ll_code.setBackgroundResource(R.drawable.ali_pay_two);
                            iv_code.setImageResource(R.drawable.ali_pay_one);
                            getCodePic();
                            get4Value(DoubleScreenStatus_13);
                        } else if (status.equals(DoubleScreenStatus_14)) {
                            // Status 14 shows the "shopName" text, switches the icon and shows the
                            // paid mark.
                            tv_info.setText(jsonObject.getString("shopName"));
                            tv_info.setTextColor(getResources().getColor(R.color.double_screen_item));
                            ll_code.setBackgroundResource(R.drawable.ali_pay);
                            iv_info.setImageResource(R.drawable.double_ok);
                            iv_hadpay.setVisibility(View.VISIBLE);
                            getCodePic();
                            get4Value(DoubleScreenStatus_14);
                        } else if (status.equals(DoubleScreenStatus_15)) {
                            tv_genaral_pay.setAmtStr("0.00");
                            tv_genaral_pay.setColorId(Color.BLACK);
                            tv_genaral_pay.postInvalidate();
                            tv_change.setText("0.00");
                            getCodePic();
                            ll_code.setBackgroundResource(R.drawable.ali_pay);
                            get4Value(DoubleScreenStatus_15);
                        } else if (status.equals(DoubleScreenStatus_16)) {
                            tv_info.setText("请打开支付宝'付钱'");
                            tv_info.setTextColor(getResources().getColor(R.color.double_screen));
                            iv_code.setImageResource(R.drawable.tip);
                            iv_info.setImageResource(R.drawable.zhifubao);
                            getCodePic();
                            get4Value(DoubleScreenStatus_16);
                        } else if (status.equals(DoubleScreenStatus_17)) {
                            ll_code.setBackgroundResource(R.drawable.ali_pay);
                            getCodePic();
                            get4Value(DoubleScreenStatus_17);
                        } else if (status.equals(DoubleScreenStatus_18)) {
                            // Brings the home screen forward. The break skips the acknowledgement
                            // and the countdown.
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addCategory(Intent.CATEGORY_HOME);
                            startActivity(i);
                            get4Value(DoubleScreenStatus_18);
                            break;
                        } else if (status.equals(DoubleScreenStatus_19)) {
                            iv_code.setImageResource(R.drawable.wenx_pay);
                            ll_code.setVisibility(View.VISIBLE);
                            ll_code.setBackgroundResource(R.drawable.weix_pay);
                            tv_info.setVisibility(View.GONE);
                            iv_info.setVisibility(View.GONE);
                            getCodePic();
                            get4Value(DoubleScreenStatus_19);
                        } else if (status.equals(DoubleScreenStatus_33)) {
                            // imageViews.remove(int) throws when deleteInfo is out of range, which
                            // aborts the branch before anything is saved. Setting a new adapter
                            // makes the ViewPager rebuild all its pages.
                            int deleteInfo = jsonObject.getInt("deleteInfo");
                            imageViews.remove(deleteInfo);
                            viewPager.setAdapter(new MyAdapter());
                            SharedPreferences mySharePreferences = getSharedPreferences("PicUrl", MODE_PRIVATE);
                            SharedPreferences.Editor editor = mySharePreferences.edit();
                            editor.putBoolean("deletePic", true);
                            // The stored "pic" list is rebuilt without the deleted index and
                            // without empty paths. For example, paths a, b, c with deleteInfo 1
                            // are stored as "a@c@".
                            sBuilder = new StringBuilder();
                            if (dsFiles != null) {
                            for (int i = 0; i < dsFiles.size(); i++) {
                                if (dsFiles.get(i).path == null || "".equals(dsFiles.get(i).path)) {

                                } else {
                                    if (i != deleteInfo) {
                                        sBuilder.append(dsFiles.get(i).path + "@");
                                    }
                                }
                            }
                            // Removed only after the string is built, so the loop compares
                            // deleteInfo against the original positions.
                            dsFiles.remove(deleteInfo);
                            } else if (imgsPath != null) {
                                for (int i = 0; i < imgsPath.size(); i++) {
                                    if (i != deleteInfo && imgsPath.get(i) != null && !"".equals(imgsPath.get(i))) {
                                        sBuilder.append(imgsPath.get(i) + "@");
                                    }
                                }
                                if (deleteInfo < imgsPath.size()) {
                                    imgsPath.remove(deleteInfo);
                                }
                            }
                            editor.putString("pic", sBuilder.toString());
                            editor.commit();
                            get4Value(DoubleScreenStatus_33);
                        }
                        // Every TEXT message that reaches here is acknowledged to the main screen,
                        // and then the countdown panel logic runs.
                        sendDataToMainScreen(data2);
                        isAddClock();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onReceiveCMD(DSData data) {
            try {
                Data tData = gson.fromJson(data.data, Data.class);
                // The acknowledgement is sent before the switch, so it goes out even for models
                // that are otherwise ignored.
                sendDataToMainScreen(tData);
                switch (tData.dataModel) {
                    case VIDEO:
                        // Playback is stopped before the new file is loaded. The return keeps the
                        // carousel code below from running, and the completion listener from
                        // initView restarts the video when it ends.
                        String filePath = mFilesManager.getFile(data.fileId).path;
                        if (viceVideoView.isPlaying()) {
                            viceVideoView.pause();
                            viceVideoView.stopPlayback();
                        }
                        Log.i("sunmi2", "接收到的视频路径:" + filePath);
                        viewPager.setVisibility(View.GONE);
                        tv_default.setVisibility(View.GONE);
                        viceVideoView.setVisibility(View.VISIBLE);
                        Uri uri = Uri.parse(filePath);
                        viceVideoView.setMediaController(new MediaController(ViceScreenActivity.this));
                        viceVideoView.setVideoURI(uri);
                        viceVideoView.start();
                        viceVideoView.requestFocus();
                        return;
                    case SHOW_IMG_WELCOME:
                        // Shows the single image in the code panel and saves its path as
                        // "picSingle" for initView and getCodePic. The break then continues into
                        // the shared image-list code below, as IMAGES does.
                        viewPager.setVisibility(View.VISIBLE);
                        viceVideoView.setVisibility(View.GONE);
                        DSFile file = mFilesManager.getFile(data.fileId);
                        Log.e("sunmi2", "接收单张图片路径:" + file.path);
                        ll_code.setVisibility(View.VISIBLE);
                        Picasso.with(ViceScreenActivity.this).load(file.path).into(iv_code);
                        Bitmap bitmap = readBitmapAutoSize(file.path, 100, 100);
                        iv_code.setImageBitmap(bitmap);
                        SharedPreferences mySharePreferences = getSharedPreferences("PicUrl", MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharePreferences.edit();
                        editor.putString("picSingle", file.path);
                        editor.commit();
                        break;
                    case IMAGES:
                        break;
                    default:
                        // Any other model returns without touching the carousel.
                        return;
                }
                viewPager.setVisibility(View.VISIBLE);
                viceVideoView.setVisibility(View.GONE);
                // Rebuilds the carousel from the received file set, skipping empty paths. For
                // example, "/a.png", "" and "/b.png" give two pages and the stored value
                // "/a.png@/b.png@".
                DSFiles files = mFilesManager.getFiles(data.fileId);
                dsFiles = files.files;
                sBuilder = new StringBuilder();
                imageViews.clear();
                for (DSFile file : dsFiles
                ) {

                    if (file.path == null || "".equals(file.path)) {

                    } else {
                        sBuilder.append(file.path + "@");
                        ImageView imageView = new ImageView(ViceScreenActivity.this);
                        imageView.setImageBitmap(readBitmapAutoSize(file.path, 100, 100));
                        imageViews.add(imageView);
                    }
                }
                viewPager.setAdapter(new MyAdapter());
                SharedPreferences mySharePreferences = getSharedPreferences("PicUrl", MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharePreferences.edit();
                editor.putString("pic", sBuilder.toString());
                editor.commit();
            } catch (Exception e) {

            }

        }
    };

    // 自动轮播任务
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            // Locking viewPager serialises this block with any other code that locks the same
            // object. An empty carousel returns early, which also prevents a modulo by zero.
            synchronized (viewPager) {
                int size = imageViews.size();
                if (size == 0) {
                    return;
                }
                // Wraps around at the end: with 3 images and currentItem 2, the next index is 0.
                currentItem = (currentItem + 1) % size;
                handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }
        }
    }

    /**
     * Paths restored from preference "pic" in initView. Status 33 edits this list when no IMAGES
     * command has arrived yet.
     */
    List<String> imgsPath;

    /**
     * Decodes the file with the options from setBitmapOption and returns null on any failure, such
     * as a missing file. The inner catch also absorbs errors from closing streams that were never
     * opened.
     */
    public Bitmap readBitmapAutoSize(String filePath, int outWidth, int outHeight) {

        FileInputStream fs = null;
        BufferedInputStream bs = null;
        try {
            fs = new FileInputStream(filePath);
            bs = new BufferedInputStream(fs);

            Bitmap bitmap = BitmapFactory.decodeStream(bs, null,
                    setBitmapOption(filePath, outWidth, outHeight));
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bs.close();
                fs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BitmapFactory.Options setBitmapOption(String file, int width, int hight) {
        // The first pass decodes bounds only, so just outWidth and outHeight are read into the
        // options.
        BitmapFactory.Options opt = new BitmapFactory.Options();

        // 设置此参数是去获取图片大小，不会将图片内容解析到内存中去
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, opt);

        // 原始图片的宽、高
        int mPhotoWidth = opt.outWidth;
        int mPhotoHeight = opt.outHeight;
        // 使图片不抖动
        opt.inDither = false;
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, at the cost of
        // alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // 设置位图缩放比例
        opt.inSampleSize = 1;
        // When both source and target sizes are non-zero, the sample size ends as 2, so each
        // dimension is halved (800x600 decodes to 400x300). If any size is 0, such as an
        // unreadable file or an unmeasured view, it stays 1.
        if (!(mPhotoWidth == 0 || mPhotoHeight == 0 || width == 0 || hight == 0)) {
            opt.inSampleSize = (mPhotoWidth / width + mPhotoHeight / hight) / 2;
            opt.inSampleSize = 2;
        }
        // 这次再真正地生成一个有像素的，经过缩放了的bitmap
        opt.inJustDecodeBounds = false;
        return opt;
    }

    private void sendDataToMainScreen(Data tData) {
        // Builds a text packet, addressed with ApplicationExt.PACKAGE_OF_VICE, that names the
        // received data model, and sends it back over the kernel.
        DataPacket dp = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE,
                "副屏返回主屏消息你给我的数据类型是:" + tData.dataModel.name(), null
        );
        mDSKernel.sendData(dp);
    }

    @Override
    public void onStart() {
        //设置viewpager循环播放
        //定义一个ScheduledExecutorService
        SharedPreferences mySharePreferences = getSharedPreferences("PicUrl", MODE_PRIVATE);
        new ArrayList<String>();
        showTime = mySharePreferences.getInt("time", 3);
        scrollTask = new ScrollTask();
        // 单线程化的Scheduler
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 每隔n秒钟切换一张图片
        scheduledExecutorService.scheduleAtFixedRate(scrollTask, showTime, showTime, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    public void onStop() {
        // 当Activity不可见的时候停止切换
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    /**
     * Renders the order rows in the list view, one row per ShowItem with name, quantity and
     * amount.
     */
    class MenuAdapter extends BaseAdapter {
        private List<ShowItem> list;
        private Context context;

        public MenuAdapter(List<ShowItem> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused through the ViewHolder stored in the view's
            // tag. The light font from setType is applied on every bind.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_vice_menu, parent, false);
                holder = new ViewHolder();
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                holder.tv_num = convertView.findViewById(R.id.tv_num);
                holder.tv_price = convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setTypeface(typeFace2);
            holder.tv_num.setTypeface(typeFace2);
            holder.tv_price.setTypeface(typeFace2);
            holder.tv_name.setText(list.get(position).name);
            holder.tv_num.setText(list.get(position).qty);
            holder.tv_price.setText(list.get(position).amt);
            Log.i(TAG, "商品名称:" + holder.tv_name.getText().toString());
            return convertView;
        }

        public class ViewHolder {
            TextView tv_name;
            TextView tv_num;
            TextView tv_price;
        }
    }

    private void showImg(String url) {
        // Uses the view's current size as the decode target. Before layout that size is 0, so
        // setBitmapOption keeps a sample size of 1.
        iv_show_img.setImageBitmap(readBitmapAutoSize(url, iv_show_img.getWidth(), iv_show_img.getHeight()));
    }

    /**
     * Each page is the ImageView at the same index in imageViews, and the view itself serves as
     * the page key, so isViewFromObject compares by identity.
     */
    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View imageView = imageViews.get(position);
            // The page is added to the viewPager field rather than to the container argument, and
            // destroyItem removes it from the container.
            viewPager.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // 这里的 container 为 ViewPager
            container.removeView((View) object);
        }

        // 返回POSITION_NONE，刷新时重新创建所有页面
        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes every page be recreated when the data set changes, so removed or
            // replaced images never linger.
            return POSITION_NONE;
        }
    }

    /**
     * Loads the two asset fonts, with the condensed face for amounts and the light face for labels
     * and list rows. It then creates the countdown helper and the default finish listener, which
     * relabels the button and hides the left/right panel.
     */
    private void setType() {
        Typeface typeFace_switch = Typeface.createFromAsset(getAssets(), "fonts/UniversLTStd-Cn.otf");
        typeFace2 = Typeface.createFromAsset(getAssets(), "fonts/UniversLTStd-LightCn.otf");
        tv_totalneedpay.setTypeface(typeFace_switch);
        tv_score.setTypeface(typeFace_switch);
        tv_member.setTypeface(typeFace_switch);
        tv_genaral_pay.setTypeface(typeFace_switch);
        tv_change.setTypeface(typeFace_switch);
        tv_1.setTypeface(typeFace2);
        tv_2.setTypeface(typeFace2);
        tv_3.setTypeface(typeFace2);
        tv_4.setTypeface(typeFace2);
        tv_5.setTypeface(typeFace2);
        tv_name.setTypeface(typeFace2);
        tv_num.setTypeface(typeFace2);
        tv_price.setTypeface(typeFace2);
        helper = new CountDownButtonHelper(btn, "等待", timeCount, 1);
        listener = new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void finish() {
                btn.setText("切换全屏");
                ll_left_right.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Re-applies the stored single image over whatever code drawable a branch just set. When
     * nothing is stored, the branch's drawable stays.
     */
    private void getCodePic() {
        SharedPreferences mySharePreferences = getSharedPreferences("PicUrl", MODE_PRIVATE);
        String picSingle = mySharePreferences.getString("picSingle", "");
        if (!picSingle.equals("")) {
            Picasso.with(this).load(picSingle).into(iv_code);
            Bitmap bitmap = readBitmapAutoSize(picSingle, 100, 100);
            iv_code.setImageBitmap(bitmap);
        }
    }

    private View point_focus;

    private void showToast(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }

    private void addClock() {
        // The default listener must be attached before start, so that the finishing countdown
        // hides the panel.
        helper.setOnFinishListener(listener);
        helper.start();
    }


    /**
     * In full-screen mode a countdown is started that hides the panel when it ends. Otherwise only
     * the listener is replaced, so a countdown already running re-shows the panel and re-applies
     * the code image when it finishes, and no new countdown starts.
     */
    private void isAddClock() {
        if (isFullScreen) {
            addClock();
        } else {
            helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                @Override
                public void finish() {
                    ll_left_right.setVisibility(View.VISIBLE);
                    getCodePic();
                }
            });
        }
    }

    /**
     * Logs the needed total, score, discount, paid amount and change currently on screen, tagged
     * with the status that triggered it.
     */
    public void get4Value(String result) {
        if (!isLog) {
            return;
        }
        String NeedPay = tv_totalneedpay.getAmtStr();
        String score = "" + tv_score.getText();
        String promotionOfClient = "" + tv_member.getText();
        String needPay = "" + tv_genaral_pay.getAmtStr();
        String exchange = "" + tv_change.getText();
        Log.i(TAG, "result=" + result + " 总金额" + NeedPay + " 积分：" + score + "\n优惠：" + promotionOfClient + ",实付：" + needPay + ",找零：" + exchange);
    }

}

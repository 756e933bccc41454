/*
 * Drives a customer-facing second screen that shows a carousel of advertising images or a looping
 * video, the current sale list with its totals, and a payment code image. The main screen pushes
 * JSON to updateData, whose "status" string picks which fields, images and panels change. Carousel
 * paths, the video path, the media mode and the rotation interval are kept in the "PicUrl"
 * SharedPreferences, so initView can restore them when the presentation is created again. A
 * single-thread scheduled executor advances the carousel index, and a main-thread Handler applies
 * it to the ViewPager. In mode "2", a countdown on the button can hide the side panel again after
 * an update.
 */
package com.taltetro.cloud.doublescreen.vicescreen;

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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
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
import com.taltetro.cloud.doublescreen.BasePresentation;
import com.taltetro.cloud.doublescreen.NativeDoubleScreenSettingActivity;
import com.taltetro.cloud.doublescreen.data.Data;
import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.posmain.model.ShowItem;
import com.taltetro.cloud.pos.util.CountDownButtonHelper;
import com.taltetro.cloud.pos.util.MyImgUtil;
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
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DataPacket;

public class NativeViceScreenDispay extends BasePresentation  {
    protected static final String TAG = "NativeViceScreenDispay";
    private ImageView imageView;
    /**
     * Pages for this class's own MyAdapter and the size that ScrollTask wraps around; filled from
     * stored paths in initView, rebuilt by reviewPics, and shrunk by status 33.
     */
    private List<ImageView> imageViews;
    private ViewPager viewPager;
    private LinearLayout point_container;
    private View point_focus;
    LinearLayout ll_left_right;
    /**
     * Carousel index shared by ScrollTask on the executor thread, MyPageChangeListener on manual
     * swipes, and the handler that shows the page.
     */
    private int currentItem=0;
    /**
     * Carousel index shared by ScrollTask on the executor thread, MyPageChangeListener on manual
     * swipes, and the handler that shows the page.
     */
    private List<Map<String, Object>> list=new ArrayList<>();
    private VideoView viceVideoView;
    private MyAdapter myAdapter;
    private ImageView iv_code;
    private LinearLayout ll_code;
    private TextView tv_info;
    private ImageView iv_info;
    private TextView tv_default;

    /**
     * The "@"-joined list of carousel paths written to the "pic" preference; each kept path gets a
     * trailing "@", so ["a","b"] becomes "a@b@".
     */
    private StringBuilder sBuilder;
    private List<DSFile> dsFiles;
    private ImageView iv_hadpay;
    /**
     * Horizontal pixel distance between two neighbouring indicator dots, measured once in initDot
     * after the first layout.
     */
    int point_space;
    private static final int SHOW_IMG = 1;
    private TextView tv_num;
    private TextView tv_price;
    private TextView tv_name;
    private TextView tv_member;
    private Button btn;
    View point;
    Typeface typeFace2;
    private MyTextView tv_totalneedpay;
    private MyTextView tv_genaral_pay;
    private TextView tv_change;
    private TextView tv_score;
    private TextView tv_1;
    private TextView tv_3;
    private TextView tv_2;
    private TextView tv_4;
    private TextView tv_5;
    List<String> imgsPath;


    private void initWebView() {
        WebView webView=(WebView)findViewById(R.id.webview_view);
        WebSettings webSettings = webView.getSettings();
        //自动调整大小
        webSettings.setUseWideViewPort(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        String url = "http://login.example/account/agreementalilstauth";

        webView.loadUrl(url);
        webView.setWebViewClient(new android.webkit.WebViewClient());
    }

    private void initDot(){
        point_container = (LinearLayout) findViewById(R.id.guide_point_cont);
        point_focus=findViewById(R.id.point_focus);
        point_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                point_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                point_space =point_container.getChildAt(1).getLeft()-point_container.getChildAt(0).getLeft();
            }
        });
    }

    private Gson gson;
    private FilesManager mFilesManager;
    private MenuAdapter adapter;
    private List<ShowItem> listSale= new ArrayList<>();
    CountDownButtonHelper helper;
    CountDownButtonHelper.OnFinishListener listener;
    /**
     * Created on the thread that builds the presentation and runs setCurrentItem there, because
     * ScrollTask runs on the executor thread and must not touch the ViewPager itself.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);
        }
    };
    /**
     * Routes SHOW_IMG messages to showImg, with msg.obj carrying the image file path.
     */
    private Handler handler1 =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SHOW_IMG:{
                    showImg((String) msg.obj);
                    break;
                }
            }
        }
    };
    /**
     * Countdown length handed to CountDownButtonHelper in setType, together with a step of 1.
     */
    private int timeCount=60;
    /**
     * Starts true; status 8 clears it and status 9 sets it again, and isAddClock reads it after
     * each update to choose between starting the countdown and only swapping its finish action.
     */
    private boolean isFullScreen=true;
    private ImageView iv_show_img;
    private ScrollTask scrollTask;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Carousel period in seconds, used as both the first delay and the repeat interval; it
     * defaults to 3 and is reloaded from the "time" preference.
     */
    private int showTime=3;
    private DSKernel mDSKernel;
    /**
     * Only logs link changes between this screen's local service, the main-screen service and the
     * main-screen app; it changes no state.
     */
    private IConnectionCallback mConnCallback = new IConnectionCallback() {
        @Override
        public void onDisConnect() {
            Log.d(TAG, "链接断开了，请尝试重连");
        }

        @Override
        public void onConnected(ConnState connState) {
            switch (connState) {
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
    private List<GFImageView> imageViews2=new ArrayList<>();
    private List<String> imgss=new ArrayList<>();
    public Context mContext;
    public Handler DScreenCallB ;
    /**
     * The Message.what value that refreshE2Code sends to DScreenCallB after the code image
     * changes.
     */
    public static final int refreshE2Code =1;
    private ListView lv_menu;
    /**
     * Status codes compared with the "status" field of the JSON in updateData; 7 and 10 run only
     * the shared first steps and the countdown check.
     */
    public static String DoubleScreenStatus_0 = "0"; //显示列表
    public static String DoubleScreenStatus_1 = "1"; //显示微信支付二维码
    public static String DoubleScreenStatus_2 = "2"; //修改会员卡信息 积分信息
    public static String DoubleScreenStatus_3 = "3"; //清楚会员卡信息
    public static String DoubleScreenStatus_4 = "4"; //清空
    public static String DoubleScreenStatus_5 = "5"; //会员取消
    public static String DoubleScreenStatus_6 = "6"; //实收动态
    public static String DoubleScreenStatus_7 = "7";
    public static String DoubleScreenStatus_8 = "8"; //显示列表
    public static String DoubleScreenStatus_9 = "9"; //广告全屏
    public static String DoubleScreenStatus_10 = "10"; //散客
    public static String DoubleScreenStatus_11 = "11"; //设置轮播时间
    public static String DoubleScreenStatus_12 = "12"; //整单完成
    public static String DoubleScreenStatus_13 = "13"; //支付宝二维码
    public static String DoubleScreenStatus_14 = "14"; //支付完成
    public static String DoubleScreenStatus_15 = "15";
    public static String DoubleScreenStatus_16 = "16";
    public static String DoubleScreenStatus_17 = "17";
    public static String DoubleScreenStatus_18 = "18"; //返回桌面
    public static String DoubleScreenStatus_19 = "19"; //微信支付完成显示
    String isPosin;
    public static String DoubleScreenStatus_33 = "33"; //删除照片
    boolean isLog=true;
    /**
     * Keeps the outer context for preferences, inflation, fonts and startActivity, and keeps the
     * caller's Handler for refreshE2Code notifications; isPosin comes from its own preference file
     * and defaults to "0".
     */
    public NativeViceScreenDispay(Context outerContext, Display display, Handler DScreenCallB) {
        super(outerContext, display);
        this.mContext = outerContext;
        this.DScreenCallB = DScreenCallB;
        isPosin = outerContext.getSharedPreferences("isPosin", Context.MODE_PRIVATE).getString("isPosin", "0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_native_vice_screen);
        initData();
        initView();
        getCodePic();
        isPosin.equals("26");
    }

    /**
     * Shows the new code image from the given URI string, then tells the owner through
     * DScreenCallB with what = refreshE2Code (1).
     */
    public void refreshE2Code(String pathBig) {
        iv_code.setImageURI(Uri.parse(pathBig));
        Message msg = Message.obtain();
        msg.what = refreshE2Code;
        DScreenCallB.sendMessage(msg);

    }

    /**
     * Swaps the video for a picture carousel built from the non-empty paths, each decoded through
     * readBitmapAutoSize. It restarts the auto-scroll and saves the joined paths with
     * isVideo=false, so the next initView restores pictures rather than video.
     */
    public void reviewPics(List<String> onselectpics) {
        viewPager.setVisibility(View.VISIBLE);
        viceVideoView.setVisibility(View.GONE);
        sBuilder = new StringBuilder();
        imageViews.clear();
        for (String string : onselectpics) {
            if (string != null && !"".equals(string)) {
                sBuilder.append(string + "@");
                ImageView image = new ImageView(mContext);
                image.setImageBitmap(readBitmapAutoSize(string, 100, 100));
                imageViews.add(image);
            }
        }
        // A fresh adapter makes the pager drop its old pages and ask for the rebuilt imageViews
        // list.
        viewPager.setAdapter(new MyAdapter());
        scrollViewpage();
        SharedPreferences preferences = mContext.getSharedPreferences("PicUrl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pic", sBuilder.toString());
        editor.putBoolean("isVideo", false);
        editor.commit();
    }


    /**
     * Stops any video that is playing, then saves the path with isVideo=true so that initView
     * replays this video when the presentation is recreated. The pager and placeholder text are
     * hidden, and the completion listener set in initView restarts playback, so the clip loops.
     */
    public void playVideo(String videoPath) {

        if (viceVideoView.isPlaying()) {
            viceVideoView.pause();
            viceVideoView.stopPlayback();
        }
        Log.i("sunmi2","接收到的视频路径:"+videoPath);
        SharedPreferences preferences=mContext.getSharedPreferences("PicUrl",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("videoPath", videoPath);
        editor.putBoolean("isVideo", true);
        editor.commit();
        viewPager.setVisibility(View.GONE);
        tv_default.setVisibility(View.GONE);
        viceVideoView.setVisibility(View.VISIBLE);
        Uri uri = Uri.parse(videoPath);
        //设置视频控制器
        viceVideoView.setMediaController(new MediaController(mContext));
        //设置视频路径
        viceVideoView.setVideoURI(uri);
        //开始播放视频
        viceVideoView.start();
        viceVideoView.requestFocus();


    }

    @Override
    public void updateData(JSONObject cashierJson) {
        try {
            ll_left_right.setVisibility(View.VISIBLE);
            iv_code.setVisibility(View.VISIBLE);
            iv_hadpay.setVisibility(View.GONE);
            Log.d(TAG, "获取到主屏发送过来的json数据菜单列表");
            String status = cashierJson.optString("status");
            // Rebuilds the sale rows in place; the list is the same object that MenuAdapter holds,
            // so notifyDataSetChanged shows the new rows. The total is the sum of the SalePrice
            // strings: "12.5" and "3" give 15.5, shown as "15.5", and a sum of 15.0 prints as "15"
            // because of the "###0.##" pattern.
            if (status.equals(DoubleScreenStatus_0)){ //显示列表 0
                listSale.clear();
                JSONArray saleList = new JSONArray(cashierJson.optString("list"));
                double totalAmt = 0.00f;
                for (int i = 0; i < saleList.length(); i++) {
                    JSONObject firstObj = saleList.getJSONObject(i);
                    ShowItem item = new ShowItem();
                    item.qty = firstObj.optString("SaleQty");
                    item.name = firstObj.optString("ItemName");
                    item.amt = firstObj.optString("SalePrice");
                    // A SalePrice that is not a number throws here, which abandons the whole
                    // update through the catch below.
                    totalAmt += Double.parseDouble(item.amt);
                    listSale.add(item);
                }
                DecimalFormat    df   = new DecimalFormat("###0.##");//格式化小数
                tv_totalneedpay.setNoleftpading(true);
                tv_totalneedpay.setAmtStr(String.valueOf(df.format(totalAmt)));
                tv_totalneedpay.setColorId(Color.RED);
                tv_totalneedpay.postInvalidate();
                adapter.notifyDataSetChanged();
                getCodePic();
                get4Value(DoubleScreenStatus_0);
            } else if (status.equals(DoubleScreenStatus_6)) { //实收动态 6
                tv_genaral_pay.setAmtStr(cashierJson.getString("genaral_pay"));
                tv_genaral_pay.setColorId(Color.BLACK);
                tv_genaral_pay.postInvalidate();
            } else if (status.equals(DoubleScreenStatus_12)){ //整单完成 12
                tv_totalneedpay.setNoleftpading(true);
                tv_totalneedpay.setAmtStr(cashierJson.getString("totalneedpay"));
                tv_totalneedpay.setColorId(Color.RED);
                tv_totalneedpay.postInvalidate();
                tv_member.setText(cashierJson.getString("discount"));
                tv_change.setText(cashierJson.getString("change"));
                get4Value(DoubleScreenStatus_12);
            } else if (status.equals(DoubleScreenStatus_1)){ //显示微信支付二维码 1
                tv_totalneedpay.setNoleftpading(true);
                tv_totalneedpay.setAmtStr(cashierJson.getString("totalneedpay"));
                tv_totalneedpay.setColorId(Color.RED);
                tv_totalneedpay.postInvalidate();
                tv_genaral_pay.setAmtStr(cashierJson.getString("genaral_pay"));
                tv_genaral_pay.setColorId(Color.BLACK);
                tv_genaral_pay.postInvalidate();
                tv_change.setText(cashierJson.getString("change"));
                iv_code.setVisibility(View.VISIBLE);
                iv_code.setImageResource(R.drawable.m_two);
                ll_code.setBackgroundResource(R.drawable.m_one);
                getCodePic();
                get4Value(DoubleScreenStatus_1);
            }else if (status.equals(DoubleScreenStatus_2)){ //修改会员卡信息 积分信息 2
                tv_score.setText(cashierJson.getString("score"));
                get4Value(DoubleScreenStatus_2);
            } else if (status.equals(DoubleScreenStatus_3)){//清楚会员卡信息 3
                tv_member.setText("0.00");
                tv_score.setText("0");
                get4Value(DoubleScreenStatus_3);
            } else if (status.equals(DoubleScreenStatus_4)){ //清空 4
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
                get4Value(DoubleScreenStatus_4);
            }else if (status.equals(DoubleScreenStatus_5)){ //会员取消 5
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
                // 7 不做处理
            }else if (status.equals(DoubleScreenStatus_8)) { // 8
                isFullScreen=false;
                this.ll_left_right.setVisibility(View.VISIBLE);
                getCodePic();
                get4Value(DoubleScreenStatus_8);
            }else if (status.equals(DoubleScreenStatus_9)) { //9
                isFullScreen=true;
                this.ll_left_right.setVisibility(View.GONE);
                get4Value(DoubleScreenStatus_9);
            }else if (status.equals(DoubleScreenStatus_10)) { //散客10
                // 10 不做处理
            }else if (status.equals(DoubleScreenStatus_11)) { //设置轮播时间 11
                // An unchanged interval returns at once, which also skips the isAddClock call at
                // the end of the method.
                int time = Integer.parseInt(cashierJson.optString("time"));
                if(time==showTime){
                    return;
                }
                showTime=time;
                // The new interval is applied and saved only when an executor already exists;
                // otherwise just showTime changes, and scrollViewpage reads the preference again
                // on its next run.
                if(scheduledExecutorService!=null){
                    scheduledExecutorService.shutdown();
                    scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                    scheduledExecutorService.scheduleAtFixedRate(scrollTask, time, time, TimeUnit.SECONDS);
                    SharedPreferences preferences=mContext.getSharedPreferences("PicUrl",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("time",time);
                    editor.commit();
                }
                get4Value(DoubleScreenStatus_11);
            } else if (status.equals(DoubleScreenStatus_13)) { //支付宝二维码 13
                iv_code.setVisibility(View.VISIBLE);
                ll_code.setBackgroundResource(R.drawable.ali_pay_two);
                iv_code.setImageResource(R.drawable.ali_pay_one);
                getCodePic();
                get4Value(DoubleScreenStatus_13);
            }else if (status.equals(DoubleScreenStatus_14)) { //支付完成 14
                ll_code.setBackgroundResource(R.drawable.ali_pay);
                iv_hadpay.setVisibility(View.VISIBLE);
                getCodePic();
                get4Value(DoubleScreenStatus_14);
            } else if (status.equals(DoubleScreenStatus_15)) { // 15
                tv_genaral_pay.setAmtStr("0.00");
                tv_genaral_pay.setColorId(Color.BLACK);
                tv_genaral_pay.postInvalidate();
                tv_change.setText("0.00");
                getCodePic();
                ll_code.setBackgroundResource(R.drawable.ali_pay);
                get4Value(DoubleScreenStatus_15);
            } else if (status.equals(DoubleScreenStatus_16)) { // 16
                iv_code.setVisibility(View.VISIBLE);
                ll_code.setBackgroundResource(R.drawable.ali_pay_two);
                iv_code.setImageResource(R.drawable.tip);
                getCodePic();
                get4Value(DoubleScreenStatus_16);
            } else if (status.equals(DoubleScreenStatus_17)) { // 17
                ll_code.setBackgroundResource(R.drawable.ali_pay);
                getCodePic();
                get4Value(DoubleScreenStatus_17);
            }else if(status.equals(DoubleScreenStatus_18)){ // 引导退出副屏
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                mContext.startActivity(intent);
                get4Value(DoubleScreenStatus_18);
                return;
            }else if(status.equals(DoubleScreenStatus_19)) { // 显示微信支付
                iv_code.setImageResource(R.drawable.wenx_pay);
                ll_code.setBackgroundResource(R.drawable.weix_pay);
                getCodePic();
                get4Value(DoubleScreenStatus_19);
            }else if(status.equals(DoubleScreenStatus_33)){ // 删除照片
                    int deleteInfo = cashierJson.getInt("deleteInfo");
                    imageViews.remove(deleteInfo);
                    viewPager.setAdapter(new MyAdapter());
                    SharedPreferences preferences = mContext.getSharedPreferences("PicUrl", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("deletePic", true);
                    String[] picPaths = preferences.getString("pic", "").split("@");
                    sBuilder = new StringBuilder();
                    for (int i = 0; i < picPaths.length; i++) {
                        if (picPaths[i] != null && !"".equals(picPaths[i])) {
                            if (i != deleteInfo) {
                                sBuilder.append(picPaths[i] + "@");
                            }
                        }
                    }
                    if (dsFiles != null) {
                        dsFiles.remove(deleteInfo);
                    }
                    editor.putString("pic", sBuilder.toString());
                    editor.commit();
                    get4Value(DoubleScreenStatus_33);
            }
            // Reached by every branch except an early return, so the countdown is restarted or
            // re-targeted after each ordinary update.
            isAddClock();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Writes one log line with the status code and the values now shown for the total, points,
     * discount, amount paid and change; it does nothing when isLog is false.
     */
    public void get4Value(String result){
        if(!isLog){
            return;
        }
        String total=""+tv_totalneedpay.getAmtStr();
        String score=""+tv_score.getText();
        String discount=""+tv_member.getText();
        String realPay=""+tv_genaral_pay.getAmtStr();
        String change=""+tv_change.getText();
        Log.i("NativeViceScreenDispay","result="+result
                +" 总金额"+total
                +" 积分："+score
                +"\n优惠："+discount+",实付："+realPay+",找零："+change);
    }
    /**
     * Rebuilds the carousel from an "@"-separated path list and prefers bitmaps from MyImgUtil's
     * memory cache, decoding and caching on a miss. A path that yields no bitmap is skipped, so
     * there can be fewer pages than paths. The pages go to NativeDoubleScreenSettingActivity's
     * adapter through imageViews2, and imageViews is left unchanged.
     */
    public void changeUrl(String imgss){
        viewPager.setVisibility(View.VISIBLE);
        try {
            this.imgss.clear();
            tv_default.setVisibility(View.GONE);
            String[] splicePath=imgss.split("@");
            for(String path:splicePath){
                this.imgss.add(path);
            }
            imageViews2.clear();
            for(String imgUrl:this.imgss){
                GFImageView iv = new GFImageView(mContext);
                Bitmap bitmap = MyImgUtil.getBitmapFromMemCache(imgUrl);
                if (bitmap == null) {
                    if (MyImgUtil.decodeBitmap(imgUrl) != null) {
                        bitmap = BitmapFactory.decodeByteArray(MyImgUtil.decodeBitmap(imgUrl), 0, MyImgUtil.decodeBitmap(imgUrl).length);
                        MyImgUtil.addBitmapToMemoryCache(imgUrl, bitmap);
                    }
                }
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                    imageViews2.add(iv);
                }
            }
            viewPager.setAdapter(new NativeDoubleScreenSettingActivity.MyAdapter(imageViews2,mContext.getApplicationContext()));
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Decodes a file with the options from setBitmapOption and returns null if opening or decoding
     * throws. A failure while closing, including a stream that was never opened, is only printed.
     */
    public Bitmap readBitmapAutoSize(String filePath, int outWidth, int outHeight) {
        FileInputStream fs = null;
        BufferedInputStream bs = null;
        try {
            fs = new FileInputStream(filePath);
            bs = new BufferedInputStream(fs);
            BitmapFactory.Options options = setBitmapOption(filePath,
                    outWidth, outHeight);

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
     * The first decode sets inJustDecodeBounds, so it only fills outWidth and outHeight without
     * allocating pixels. The flag is cleared at the end so the caller's decode produces a real
     * bitmap. RGB_565 uses two bytes per pixel instead of four. When both source and target sizes
     * are nonzero, the sample size ends at 2, which halves each dimension; otherwise the image
     * decodes at full size.
     */
    private BitmapFactory.Options setBitmapOption(String file, int width,
                                                  int height) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, opt);

        int outWidth = opt.outWidth;
        int outHeight = opt.outHeight;

        opt.inDither = false;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inSampleSize = 1;

        if (outWidth != 0 && outHeight != 0 && width != 0 && height != 0) {
            opt.inSampleSize = (outWidth / width + outHeight / height) / 2;
            opt.inSampleSize = 2;
        }

        opt.inJustDecodeBounds = false;
        return opt;
    }
    /**
     * Sends a show-text packet back to the main screen naming the received data model, through the
     * kernel in mDSKernel.
     */
    private void sendDataToMainScreen(Data data){ //副屏返回主屏的数据
        DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, "副屏返回主屏消息" + "你给我的数据类型是:" + data.dataModel.name(), null);
        mDSKernel.sendData(packet);
    }
    private void initData() {
        gson = new Gson();
        // Keeps the shared FilesManager instance returned by its getInstance.
        mFilesManager = FilesManager.getInstance();
    }

    /**
     * Looks up every view, then restores the saved media mode, carousel paths, interval and code
     * image from "PicUrl". It sets up the pager and sale list, and applies the fonts last through
     * setType.
     */
    private void initView() {
        imageViews = new ArrayList<>();
        tv_info = (TextView) findViewById(R.id.tv_info);
        ll_code = (LinearLayout)findViewById(R.id.ll_code);
        iv_info = (ImageView)findViewById(R.id.iv_info);
        iv_code=(ImageView) findViewById(R.id.iv_code);
        iv_hadpay=(ImageView) findViewById(R.id.iv_hadpay);
        tv_default = (TextView) findViewById(R.id.tv_default);
        tv_totalneedpay = (MyTextView) findViewById(R.id.tv_totalneedpay);
        tv_genaral_pay = (MyTextView) findViewById(R.id.tv_genaral_pay);
        tv_change = (TextView) findViewById(R.id.tv_change);
        tv_member = (TextView)findViewById(R.id.tv_member);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_5 = (TextView) findViewById(R.id.tv_5);
        tv_name = (TextView) findViewById(R.id.tv_name);
        btn = (Button) findViewById(R.id.btn);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_score = (TextView) findViewById(R.id.tv_score);
        ll_left_right = (LinearLayout) findViewById(R.id.ll_left_right);
        viewPager = (ViewPager) findViewById(R.id.vp_banner);
        viewPager.setHorizontalFadingEdgeEnabled(false);
        imageView = new ImageView(mContext.getApplicationContext());

        viceVideoView = (VideoView) findViewById(R.id.vv_viceplay);
        // Restarting on completion makes any video played here loop.
        viceVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                viceVideoView.start();
            }
        });
        SharedPreferences prefer=mContext.getSharedPreferences("PicUrl", Context.MODE_PRIVATE);

        // Restores the last mode chosen through playVideo or reviewPics; reviewPics and the status
        // 33 branch keep "pic" in step.
        if(prefer.getBoolean("isVideo", false)){
            playVideo(prefer.getString("videoPath", ""));
        }else{
            viewPager.setVisibility(View.VISIBLE);
            viceVideoView.setVisibility(View.GONE);
        }

        //每个页面的图片数据
        imgsPath=new ArrayList<String>();
        //取出存的图片的路径
        String[] imgsArr = prefer.getString("pic","").split("@");
        for(int i=0;i<imgsArr.length;i++){
                imgsPath.add(imgsArr[i]);
        }
        if (imgsPath.size()!=0){
            Log.e(TAG, "imgsPath图片数量:"+imgsPath.size());
            tv_default.setVisibility(View.GONE);
        }else {
            tv_default.setVisibility(View.VISIBLE);
        }

        showTime = prefer.getInt("time",3);
        for (String path : imgsPath) {
            GFImageView image = new GFImageView(mContext);
            image.setImageURI(Uri.fromFile(new File(path)));
            imageViews.add(image);
        }
        // Reads "picSingle", a key separate from getCodePic's "picCode"; with nothing stored, the
        // default payment background and code drawable are used.
        String picCode = prefer.getString("picSingle", "");
        if(!picCode.equals("")) {
            // The Picasso request is asynchronous, while the decode below sets a bitmap from the
            // same string straight away.
            Picasso.with(mContext).load(picCode).into(iv_code);
            iv_code.setImageBitmap(readBitmapAutoSize(picCode, 100, 100));
        }else {
            ll_code.setBackgroundResource(R.drawable.ali_pay);
            iv_code.setImageResource(R.drawable.code);
        }
        myAdapter=new MyAdapter();
        viewPager.setAdapter(myAdapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

        lv_menu = (ListView) findViewById(R.id.lv_menu);
        adapter=new MenuAdapter(listSale,mContext.getApplicationContext());
        lv_menu.setAdapter(adapter);

        setType();
    }
    /**
     * Serves the views in imageViews directly as pages. Returning POSITION_NONE makes the pager
     * treat every page as changed, so a data change rebuilds all pages.
     */
    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }
        @Override
        public Object instantiateItem(View container, int position) {
            // The stored view itself is attached to viewPager and returned as the page key, which
            // is why isViewFromObject compares by identity.
            View view=imageViews.get(position);
            viewPager.addView(view);
            return view;
        }
        @Override
        public void destroyItem( ViewGroup container, int position,  Object object) {
            container.removeView( (View)object);
        }
        @Override
        public int getItemPosition(Object object){
            return POSITION_NONE;
        }
        @Override
        public boolean isViewFromObject( View view, Object object) {
            return view==object;
        }
    }
    /**
     * Shows sale rows with name, quantity and price using the ViewHolder pattern. It holds the
     * list passed in (listSale), so changes made in updateData appear after notifyDataSetChanged.
     */
    class MenuAdapter extends BaseAdapter {
        private List<ShowItem> list;
        private Context context;
        public MenuAdapter(List<ShowItem> data, Context context) {
            this.list = data;
            this.context=context;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_item,parent, false);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // typeFace2 is assigned in setType at the end of initView, before any row is drawn.
            holder.tv_name.setTypeface(typeFace2);
            holder.tv_num.setTypeface(typeFace2);
            holder.tv_price.setTypeface(typeFace2);
            holder.tv_name.setText(list.get(position).name);
            holder.tv_num.setText(list.get(position).qty);
            holder.tv_price.setText(list.get(position).amt);
            Log.i("NativeViceScreenDispay","商品名称:"+holder.tv_name.getText().toString());
            return convertView;
        }
        public class ViewHolder {
            TextView tv_name;
            TextView tv_num;
            TextView tv_price;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

    }
    /**
     * Copies the page the user swipes to into currentItem, so the auto-scroll goes on from the
     * page now shown.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition=0;
        public void onPageSelected(int position) {
            currentItem = position;
            oldPosition = position;
        }
        public void onPageScrollStateChanged(int arg0) {
        }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }
    /**
     * Moves the index one page forward and wraps: with 3 pages, 2 becomes (2 + 1) % 3 = 0. The
     * actual page change is posted to the handler on the main thread.
     */
    private class ScrollTask implements Runnable {
        public void run() {
            synchronized (viewPager) {
                currentItem = (currentItem + 1) % imageViews.size();
                handler.obtainMessage().sendToTarget();
            }
        }
    }
    @Override
    public void onStart() {
        scrollViewpage();
        super.onStart();
    }
    @Override
    public void onStop() {
        // shutdown stops the periodic scroll task, because a scheduled executor cancels periodic
        // tasks on shutdown by default.
        scheduledExecutorService.shutdown();
        super.onStop();
    }
    /**
     * Reloads the interval from the "time" preference, defaulting to 3 seconds. Any earlier
     * executor is shut down, so only one timer runs. The first step comes after one period; with
     * 3, the pages move at 3 s, 6 s, 9 s and so on.
     */
    private void scrollViewpage(){
        showTime = mContext.getSharedPreferences("PicUrl", Context.MODE_PRIVATE).getInt("time",3);
        scrollTask = new ScrollTask();
        if(scheduledExecutorService!=null){
            scheduledExecutorService.shutdown();
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(scrollTask, showTime, showTime, TimeUnit.SECONDS);
        }else{
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(scrollTask, showTime, showTime, TimeUnit.SECONDS);
        }
    }
    /**
     * Does nothing unless the "picCode" preference is set; otherwise it shows that image through
     * both a Picasso load and an immediate decode of the same string.
     */
    private void getCodePic(){
        String picCode = mContext.getSharedPreferences("PicUrl", Context.MODE_PRIVATE).getString("picCode", "");
        if (!picCode.equals("")) {
            Picasso.with(mContext).load(picCode).into(iv_code);
            iv_code.setImageBitmap(readBitmapAutoSize(picCode, 100, 100));
        }
    }
    private void showToast(String arg) {
        Toast.makeText(mContext.getApplicationContext(), arg, Toast.LENGTH_SHORT).show();
    }
    /**
     * typeFace1 goes on the amount fields and typeFace2 on the labels and row texts. The countdown
     * helper and its finish action exist only when the system parameter "Mode" is "2", so addClock
     * and isAddClock do nothing in any other mode.
     */
    private void setType(){
        Typeface typeFace1 = Typeface.createFromAsset(mContext.getAssets(), "fonts/UniversLTStd-Cn.otf");
        typeFace2 = Typeface.createFromAsset(mContext.getAssets(), "fonts/UniversLTStd-LightCn.otf");
        tv_totalneedpay.setTypeface(typeFace1);
        tv_score.setTypeface(typeFace1);
        tv_member.setTypeface(typeFace1);
        tv_genaral_pay.setTypeface(typeFace1);
        tv_change.setTypeface(typeFace1);

        tv_1.setTypeface(typeFace2);
        tv_2.setTypeface(typeFace2);
        tv_3.setTypeface(typeFace2);
        tv_4.setTypeface(typeFace2);
        tv_5.setTypeface(typeFace2);
        tv_name.setTypeface(typeFace2);
        tv_num.setTypeface(typeFace2);
        tv_price.setTypeface(typeFace2);
        String mode = DbSQLite.GetSysParm("Mode","1");
        if ("2".equals(mode)){
            // Counts down timeCount (60) on btn with step 1; when it ends, the button text changes
            // and the side panel is hidden.
            helper =new CountDownButtonHelper(btn, "等待", timeCount, 1);
            listener = new CountDownButtonHelper.OnFinishListener() {
                @Override
                public void finish() {
                    btn.setText("切换全屏");
                    ll_left_right.setVisibility(View.GONE);
                }
            };
        }
    }
    /**
     * Decodes the image sized to the view's current width and height, so the view must already be
     * laid out for the sizes to be nonzero.
     */
    private void showImg(String path){
        iv_show_img.setImageBitmap(readBitmapAutoSize(path,iv_show_img.getWidth(),iv_show_img.getHeight()));
    }

    @Override
    public void onSelect(boolean b) {

    }

    @Override
    public void onDisplayRemoved() {
        super.onDisplayRemoved();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        mContext.startActivity(intent);
        get4Value(DoubleScreenStatus_18);
    }

    private void addClock(){
        if(helper!=null) {
            helper.setOnFinishListener(listener);
            helper.start();
        }

    }
    /**
     * In full-screen mode it starts the countdown that ends by hiding the panel. Otherwise it only
     * swaps the finish action to one that shows the panel and reloads the code image, without
     * starting the countdown.
     */
    private void isAddClock(){
        if(isFullScreen){
            addClock();
        }else{
            if(helper!=null) {
                helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                    @Override
                    public void finish() {
                        ll_left_right.setVisibility(View.VISIBLE);
                        getCodePic();
                    }
                });
            }
        }
    }
}

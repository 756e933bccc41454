/*
 * Drives a customer-facing secondary screen for a point-of-sale terminal. It shows the sale's item
 * list and totals, a rotating image slideshow or a looping video, and a payment QR code. The main
 * screen pushes JSON status messages to updateData, and images or video to reviewPics and
 * playVideo. Each update changes the views directly, and image paths, the slide interval and the
 * media mode are saved in the "PicUrl" SharedPreferences so initView can restore them on the next
 * launch. A single-thread scheduler advances the slideshow by posting to a main-thread Handler,
 * and it is restarted in onStart and shut down in onStop.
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
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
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

import sunmi.ds.FilesManager;
import sunmi.ds.callback.IConnectionCallback;

/**
 * Activity whose fields are shared by updateData, the slideshow scheduler, two adapters and the
 * countdown callbacks; every view field is bound in initView, so nothing that touches a view may
 * run before onCreate has called it.
 */
public class FatherViceScreenAty extends Activity {
    public Context mContext;
    protected final static String TAG = "NativeViceScreenDispay";


    private MenuAdapter adapter;
    private Gson gson;

    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private ImageView iv_show_img;
    LinearLayout ll_left_right;
    private LinearLayout ll_code;
    private TextView tv_info;
    public ImageView iv_code;
    private ImageView iv_info;
    private Button btn;
    private ListView lv_menu;
    private TextView tv_name;
    private TextView tv_num;
    private TextView tv_price;
    private ImageView iv_hadpay;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private MyTextView tv_totalneedpay;
    private MyTextView tv_genaral_pay;
    private TextView tv_change;
    private TextView tv_member;
    private TextView tv_score;

    /**
     * Indicator dot view; point_space holds the distance in pixels between two dots, measured by
     * initDot.
     */
    View point;

    /**
     * Stays 0 until initDot's layout listener has run once.
     */
    int point_space;

    /**
     * Slideshow pager; ScrollTask also uses it as the lock object around currentItem.
     */
    private ViewPager viewPager;
    /**
     * 分页图片
     */
    private List<ImageView> imageViews;


    /**
     * 图片滚动任务
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Recreated by each scrollViewpage call, and reused by status 11 when that branch reschedules.
     */
    private ScrollTask scrollTask;
    /**
     * Page index shared by three parties: ScrollTask on the scheduler thread, the page listener on
     * the UI thread, and handler, which applies it.
     */
    private int currentItem = 0;

    /**
     * Created on the UI thread during construction, so it binds to the main looper; ScrollTask
     * posts empty messages here because ViewPager may only be changed on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Applies whatever index ScrollTask last computed, so several queued messages all land
            // on the latest page.
            viewPager.setCurrentItem(currentItem);
        }

        ;
    };

    /**
     * 菜单显示的内容（包括名字、金额、数量）
     */
    private List<ShowItem> listSale = new ArrayList<>();


    /**
     * Stays null unless the "Mode" system parameter is "2" (see setType); addClock and isAddClock
     * check for null, so in other modes they do nothing.
     */
    CountDownButtonHelper helper;
    /**
     * Finish action for the countdown; isAddClock may replace it on helper with a different
     * listener.
     */
    CountDownButtonHelper.OnFinishListener listener;

    public static final String reviewPics = "reviewPics";
    public static final String playVideo = "playVideo";
    public static final String setQrcodePic = "setQrcodePic";
    /**
     * Message code that handler1 reacts to; any other what value is ignored.
     */
    private static final int SHOW_IMG = 1;
    public static final int refreshE2Code = 1;

    /**
     * The first pager adapter, built in initView; reviewPics and status 33 later install fresh
     * MyAdapter instances instead of updating this one.
     */
    private MyAdapter myAdapter;
    private TextView tv_default;
    private LinearLayout point_container;
    private View point_focus;
    /**
     * 这个是切换全屏还是和主屏幕一样的显示
     */
    private boolean isFullScreen = true;
    private ImageView imageView;
    private VideoView viceVideoView;
    /**
     * Main-thread handler that expects msg.obj to be a file path String when what is SHOW_IMG.
     */
    private Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_IMG) {
                String filePath = (String) msg.obj;
                showImg(filePath);
            }
        }
    };
    /**
     * Countdown length passed to CountDownButtonHelper in setType.
     */
    private int timeCount = 60;
    /**
     * Slide interval in seconds; scrollViewpage reloads it from the "time" preference (default 3),
     * and status 11 compares against it to skip redundant reschedules.
     */
    private int showTime = 3;
    private StringBuilder sBuilder;
    /**
     * Paths kept in step with imageViews so that status 33 can delete the same index from both and
     * rewrite the preference.
     */
    List<String> imgsPath;
    /**
     * Light font assigned in setType; MenuAdapter applies it to every row.
     */
    Typeface typeFace2;


    /**
     * initData and initView must run before getCodePic, because getCodePic writes into iv_code,
     * which initView binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.layout_native_vice_screen);
        initData();
        initView();

        // Applies a replaced QR code from the "picCode" preference over the default one that
        // initView chose.
        getCodePic();

    }

    /**
     * 设置二维码图片
     *
     * @param pathBig
     */
    public void setQrcodePic(String pathBig) {
        // Shows the image straight from the parsed URI, with no downscaling, unlike the other QR
        // code paths.
        iv_code.setImageURI(Uri.parse(pathBig));
    }

    /**
     * 从主屏传过来的多图数据——图片
     *
     * @param pics
     */
    public void reviewPics(List<String> pics) {
        /**
         * 将List中的图片路径用@比较好截取坐标
         */
        imgsPath.clear();
        // From here imgsPath is the caller's list itself, so later removals in status 33 change
        // that list too.
        imgsPath = pics;
        viewPager.setVisibility(View.VISIBLE);
        viceVideoView.setVisibility(View.GONE);
        // A fresh builder, so paths from an earlier call are not carried into the saved string.
        sBuilder = new StringBuilder();
        imageViews.clear();
        for (String imgPath : pics) {

            // Null and empty paths are skipped for both the saved string and the pages, so a list
            // such as [a, "", b] produces two pages and the string "a@b@".
            if (imgPath != null && !"".equals(imgPath)) {
                sBuilder.append(imgPath + "@");
                ImageView iV = new ImageView(mContext);
                iV.setImageBitmap(readBitmapAutoSize(imgPath, 100, 100));

                imageViews.add(iV);

            }
        }
        // A new adapter makes the pager rebuild every page from the refreshed imageViews list.
        viewPager.setAdapter(new MyAdapter(imageViews));
        // Restarts the timer so the new set of slides rotates at the saved interval.
        scrollViewpage();
        SharedPreferences pre = mContext.getSharedPreferences("PicUrl", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pre.edit();
        edit.putString("pic", sBuilder.toString());
        edit.putBoolean("isVideo", false);
        // commit writes synchronously, so the saved paths survive if the activity is destroyed
        // right away.
        edit.commit();

    }

    /**
     * 从主屏传过来的数据——视频
     *
     * @param videoPath
     */
    public void playVideo(String videoPath) {
        // Stops any clip that is already playing before the new URI is loaded.
        if (viceVideoView.isPlaying()) {
            viceVideoView.pause();
            viceVideoView.stopPlayback();
        }
        Log.i("sunmi2", "\u63a5\u6536\u5230\u7684\u89c6\u9891\u8def\u5f84:" + videoPath);
        // The video replaces both the slideshow and the default text; the completion listener set
        // in initView restarts playback, so the clip loops.
        viewPager.setVisibility(View.GONE);
        tv_default.setVisibility(View.GONE);
        viceVideoView.setVisibility(View.VISIBLE);

        // Uri.parse accepts a content or file URI as well as a plain path string.
        Uri uri = Uri.parse(videoPath);
        //设置视频控制器
        viceVideoView.setMediaController(new MediaController(mContext));

        //设置视频路径
        viceVideoView.setVideoURI(uri);

        //开始播放视频
        viceVideoView.start();
        viceVideoView.requestFocus();

    }

    /**
     * 根据主屏传过来的JSON状态更新显示
     */
    public void updateData(JSONObject json) {
        // Any exception, such as malformed JSON, a missing key read with getString, or a
        // non-numeric amount, lands in the catch; the steps that ran before it stay applied and
        // isAddClock is skipped.
        try {
            // These resets happen for every message, so the paid mark is hidden again unless
            // status 14 turns it back on.
            ll_left_right.setVisibility(View.VISIBLE);
            iv_code.setVisibility(View.VISIBLE);
            iv_hadpay.setVisibility(View.GONE);

            Log.d(TAG, "获取到主屏发送过来的json数据菜单列表");

            // optString yields "" when "status" is absent; no branch matches "", so only the
            // resets above and isAddClock take effect.
            String status = json.optString("status");
            // Status 0 replaces the whole item list: "list" holds a JSON array given as a string,
            // whose items carry SaleQty, ItemName and SalePrice.
            if (status.equals(DoubleScreenStatus_0)) {
                listSale.clear();
                // Clearing listSale in place keeps MenuAdapter pointing at the same list, which
                // notifyDataSetChanged then redraws.
                JSONArray jsonArray = new JSONArray(json.optString("list"));
                double total_pay = 0.00;
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ShowItem showItem = new ShowItem();
                    showItem.qty = jsonObject.optString("SaleQty");
                    showItem.name = jsonObject.optString("ItemName");
                    showItem.amt = jsonObject.optString("SalePrice");
                    // The total is the sum of the SalePrice strings; SaleQty is not used in it.
                    // For example "12.5" and "3" give 15.5.
                    total_pay += Double.parseDouble(showItem.amt);
                    listSale.add(showItem);
                }
                // "###0.##" drops trailing zeros, so 15.5 prints as "15.5", 10.0 as "10" and 2.456
                // as "2.46".
                DecimalFormat decimalFormat = new DecimalFormat("###0.##");
                tv_totalneedpay.setNoleftpading(true);
                tv_totalneedpay.setAmtStr("" + decimalFormat.format(total_pay));
                tv_totalneedpay.setColorId(Color.RED);
                tv_totalneedpay.postInvalidate();
                adapter.notifyDataSetChanged();
                getCodePic();
                get4Value(DoubleScreenStatus_0);
            } else if (status.equals(DoubleScreenStatus_6)) {
                // Status 6 updates only the paid amount.
                tv_genaral_pay.setAmtStr(json.getString("genaral_pay"));
                tv_genaral_pay.setColorId(Color.RED);
                tv_genaral_pay.postInvalidate();
            } else if (status.equals(DoubleScreenStatus_12)) {
                // Status 12 sets the amount due, discount and change as strings taken verbatim
                // from the message.
                tv_totalneedpay.setNoleftpading(true);
                tv_totalneedpay.setAmtStr(json.getString("totalneedpay"));
                tv_totalneedpay.setColorId(Color.RED);
                tv_totalneedpay.postInvalidate();
                tv_member.setText(json.getString("discount"));
                tv_change.setText(json.getString("change"));
                get4Value(DoubleScreenStatus_12);
            } else if (status.equals(DoubleScreenStatus_1)) {

                // Status 1 sets the amount due, paid amount and change from the message, then
                // shows the QR code area with its built-in images before getCodePic applies any
                // replacement code.
                tv_totalneedpay.setNoleftpading(true);
                tv_totalneedpay.setAmtStr(json.getString("totalneedpay"));
                tv_totalneedpay.setColorId(Color.RED);
                tv_totalneedpay.postInvalidate();
                tv_genaral_pay.setAmtStr(json.getString("genaral_pay"));
                tv_genaral_pay.setColorId(Color.RED);
                tv_genaral_pay.postInvalidate();
                tv_change.setText(json.getString("change"));
                iv_code.setVisibility(View.VISIBLE);
                ll_code.setVisibility(View.VISIBLE);
                iv_code.setImageResource(R.drawable.m_two);
                ll_code.setBackgroundResource(R.drawable.m_one);
                getCodePic();
                get4Value(DoubleScreenStatus_1);

            } else if (status.equals(DoubleScreenStatus_2)) {

                // Status 2 updates only the points shown.
                tv_score.setText(json.getString("score"));
                get4Value(DoubleScreenStatus_2);
            } else if (status.equals(DoubleScreenStatus_3)) {

                // Status 3 resets the discount and points to zero.
                tv_member.setText("0.00");
                tv_score.setText("0");
                get4Value(DoubleScreenStatus_3);
            } else if (status.equals(DoubleScreenStatus_4)) {

                // Status 4 clears the item list and the amount, paid and change fields but keeps
                // the discount and points; status 5 below also clears those two.
                listSale.clear();
                adapter.notifyDataSetChanged();

                tv_totalneedpay.setNoleftpading(true);
                tv_totalneedpay.setAmtStr("0.00");
                tv_totalneedpay.setColorId(Color.RED);
                tv_totalneedpay.postInvalidate();
                tv_genaral_pay.setAmtStr("0.00");
                tv_genaral_pay.setColorId(Color.RED);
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
                tv_genaral_pay.setColorId(Color.RED);
                tv_genaral_pay.postInvalidate();
                tv_change.setText("0.00");
                tv_member.setText("0.00");
                tv_score.setText("0");
                get4Value(DoubleScreenStatus_5);

            } else if (status.equals(DoubleScreenStatus_7)) {
            } else if (status.equals(DoubleScreenStatus_8)) {
                // Status 8 leaves full screen; the flag is read by isAddClock at the end of this
                // method, so the branch must set it before that call.
                isFullScreen = false;

                ll_left_right.setVisibility(View.VISIBLE);
                getCodePic();
                get4Value(DoubleScreenStatus_8);
            } else if (status.equals(DoubleScreenStatus_9)) {
                // Status 9 enters full screen by hiding the side layout; isAddClock then starts
                // the countdown.
                isFullScreen = true;

                ll_left_right.setVisibility(View.GONE);
                get4Value(DoubleScreenStatus_9);
            } else if (status.equals(DoubleScreenStatus_10)) {
            } else if (status.equals(DoubleScreenStatus_11)) {
                // Status 11 changes the slide interval in seconds; a non-numeric "time" throws
                // into the catch.
                int time = Integer.parseInt(json.optString("time"));
                // An unchanged interval returns at once, skipping get4Value and isAddClock.
                if (time == showTime) {
                    return;
                }
                showTime = time;
                // The new schedule and the saved value are applied only when a scheduler exists,
                // although showTime has already been updated.
                if (scheduledExecutorService != null) {
                    scheduledExecutorService.shutdown();
                    scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                    scheduledExecutorService.scheduleAtFixedRate(scrollTask, time, time, TimeUnit.SECONDS);
                    SharedPreferences pre = mContext.getSharedPreferences("PicUrl", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pre.edit();
                    edit.putInt("time", time);
                    edit.commit();
                }

                // Logs the displayed values, as every branch does, tagged with the status code.
                get4Value(DoubleScreenStatus_11);
                // 幻灯片轮播时间修改
            } else if (status.equals(DoubleScreenStatus_13)) {
                // Statuses 13, 16, 17 and 19 swap the drawables of the QR code area and then call
                // getCodePic, so a saved replacement code still overrides the built-in image.
                ll_code.setVisibility(View.VISIBLE);
                iv_code.setVisibility(View.VISIBLE);
                ll_code.setBackgroundResource(R.drawable.ali_pay_two);
                iv_code.setImageResource(R.drawable.ali_pay_one);
                getCodePic();
                get4Value(DoubleScreenStatus_13);
            } else if (status.equals(DoubleScreenStatus_14)) {
                // Status 14 also shows the paid mark that the resets above hid.
                ll_code.setBackgroundResource(R.drawable.ali_pay);
                iv_hadpay.setVisibility(View.VISIBLE);
                getCodePic();
                get4Value(DoubleScreenStatus_14);
            } else if (status.equals(DoubleScreenStatus_15)) {
                // Status 15 resets the paid amount and change.
                tv_genaral_pay.setAmtStr("0.00");
                tv_genaral_pay.setColorId(Color.RED);
                tv_genaral_pay.postInvalidate();
                tv_change.setText("0.00");
                getCodePic();
                ll_code.setBackgroundResource(R.drawable.ali_pay);
                get4Value(DoubleScreenStatus_15);
            } else if (status.equals(DoubleScreenStatus_16)) {
                iv_code.setImageResource(R.drawable.tip);
                ll_code.setBackgroundResource(R.drawable.ali_pay_two);
                getCodePic();

                get4Value(DoubleScreenStatus_16);
            } else if (status.equals(DoubleScreenStatus_17)) {

                ll_code.setBackgroundResource(R.drawable.ali_pay);
                getCodePic();
                get4Value(DoubleScreenStatus_17);
            } else if (status.equals(DoubleScreenStatus_18)) {
                // 跳转 主界面
                Intent intent = new Intent("android.intent.action.MAIN");
                // Status 18 brings up the home screen; CLEAR_TOP and the HOME category send the
                // intent to the launcher.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                mContext.startActivity(intent);
                get4Value(DoubleScreenStatus_18);
                // Returning here skips isAddClock for this status.
                return;
            } else if (status.equals(DoubleScreenStatus_19)) {
                // Status 19 puts the second payment method's images into the QR code area.
                iv_code.setImageResource(R.drawable.wenx_pay);
                ll_code.setBackgroundResource(R.drawable.weix_pay);
                getCodePic();

                get4Value(DoubleScreenStatus_19);
                // 微信支付
            } else if (status.equals(DoubleScreenStatus_33)) {
                /**
                 * 用来删除图片列表中某一项（如果图片全部删掉则显示默认的界面）
                 */
                int deleteInfo = json.getInt("deleteInfo");
                // Status 33 removes one slide by index; an index outside imageViews throws into
                // the catch before anything is saved.
                imageViews.remove(deleteInfo);
                // When the last slide goes, the pager and video are hidden and the default text is
                // shown.
                if (imageViews.size() == 0) {
                    viewPager.setVisibility(View.GONE);
                    tv_default.setVisibility(View.VISIBLE);
                    viceVideoView.setVisibility(View.GONE);
                }
                // A new adapter forces the pager to drop the removed page.
                viewPager.setAdapter(new MyAdapter(imageViews));
                SharedPreferences pre = mContext.getSharedPreferences("PicUrl", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pre.edit();
                // Saved together with the rebuilt path string in the single commit below.
                edit.putBoolean("deletePic", true);

                // Rebuilds the string without the deleted index; for example [a, b, c] with
                // deleteInfo 1 gives "a@c@".
                sBuilder = new StringBuilder();
                for (int i = 0; i < imgsPath.size(); i++) {
                    if (imgsPath.get(i) != null && !"".equals(imgsPath.get(i)) && i != deleteInfo) {
                        sBuilder.append(imgsPath.get(i) + "@");
                    }

                }
                // Removed only after the loop, because the loop compares the original indexes
                // against deleteInfo.
                imgsPath.remove(deleteInfo);
                edit.putString("pic", sBuilder.toString());
                edit.commit();
                get4Value(DoubleScreenStatus_33);
            }
            // Runs after every branch except the early returns, using the isFullScreen value the
            // branch may have just changed.
            isAddClock();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets up the web view with zoom, JavaScript and file access enabled, and a WebViewClient so
     * that links open inside the view instead of in an external browser.
     */
    private void initWebView() {
        WebView webView = (WebView) findViewById(R.id.webview_view);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("http://pos-login.example/account/agreementalilstauth");
        //点击链接继续在当前browser中响应，而不是新开Android的系统browser中响应该链接。
        webView.setWebViewClient(new WebViewClient());
    }


    /**
     * Measures the dot spacing once the indicator row has been laid out, because child positions
     * are 0 before layout.
     */
    private void initDot() {
        point_container = (LinearLayout) findViewById(R.id.guide_point_cont);
        point_focus = findViewById(R.id.point_focus);

        ViewTreeObserver observer = point_container.getViewTreeObserver();

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so that the measurement runs only on the first
                // layout pass.
                point_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Spacing is the left edge of the second dot minus that of the first, so the
                // container needs at least two children.
                point_space = point_container.getChildAt(1).getLeft() - point_container.getChildAt(0).getLeft();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {

        gson = new Gson();
        // Singleton file manager, stored for use by other code in this class.
        mFilesManager = FilesManager.getInstance();

    }

    /**
     * 初始化界面显示
     */
    private void initView() {
        // Created first because the pager adapter and the restored slides below both fill this
        // list.
        imageViews =  new ArrayList<ImageView>();

        tv_info = (TextView) findViewById(R.id.tv_info);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        iv_info = (ImageView) findViewById(R.id.iv_info);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        iv_hadpay = (ImageView) findViewById(R.id.iv_hadpay);
        tv_default = (TextView) findViewById(R.id.tv_default);
        tv_totalneedpay = (MyTextView) findViewById(R.id.tv_totalneedpay);
        tv_genaral_pay = (MyTextView) findViewById(R.id.tv_genaral_pay);
        tv_change = (TextView) findViewById(R.id.tv_change);
        tv_member = (TextView) findViewById(R.id.tv_member);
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
        // An image view built on the application context and kept in the imageView field.
        imageView = new ImageView(mContext.getApplicationContext());
        viceVideoView = (VideoView) findViewById(R.id.vv_viceplay);
        // Restarting on completion loops the video for as long as it is shown.
        viceVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                viceVideoView.start();
            }
        });
        // Restores the media mode from preferences: a stored video path is played, or else the
        // slideshow is shown.
        SharedPreferences pre = mContext.getSharedPreferences("PicUrl", Context.MODE_PRIVATE);
        boolean isVideo = pre.getBoolean("isVideo", false);
        if (isVideo) {
            playVideo(pre.getString("videoPath", ""));
        } else {
            viewPager.setVisibility(View.VISIBLE);
            viceVideoView.setVisibility(View.GONE);

        }
        // A new list, filled from the saved "@"-joined string.
        imgsPath = new ArrayList<String>();

        String[] split = pre.getString("pic", "").split("@");
        for (int i = 0; i < split.length; i++) {
            imgsPath.add(split[i]);
        }
        if (imgsPath.size() != 0) {
            Log.e(TAG, "imgsPath图片数量:" + imgsPath.size());
            tv_default.setVisibility(View.GONE);
        } else {
            tv_default.setVisibility(View.VISIBLE);
        }
        // Loads the saved interval before scrollViewpage is called from onStart.
        showTime = pre.getInt("time", 3);
        // Empty entries are skipped, so only real paths become pages.
        for (String imgPath : imgsPath) {
            if (!"".equals(imgPath)) {
                GFImageView iV = new GFImageView(mContext);
                iV.setImageURI(Uri.fromFile(new File(imgPath)));
                imageViews.add(iV);
            }
        }


        // A saved "picSingle" path shows the QR code area with that image; without one, the
        // built-in background and code image are used.
        String picSingle = pre.getString("picSingle", "");
        if (!picSingle.equals("")) {
            ll_code.setVisibility(View.VISIBLE);
            // Picasso loads the image asynchronously, while the next line sets a downscaled bitmap
            // decoded at once from the same path, so two loads target iv_code.
            Picasso.with(mContext).load(picSingle).into(iv_code);
            iv_code.setImageBitmap(readBitmapAutoSize(picSingle, 100, 100));
        } else {
            ll_code.setBackgroundResource(R.drawable.ali_pay);
            iv_code.setImageResource(R.drawable.code);
        }
        // Adapter over the restored slides; the page listener keeps currentItem in step when the
        // user swipes.
        myAdapter = new MyAdapter(imageViews);
        viewPager.setAdapter(myAdapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        //定义并设置菜单
        lv_menu = (ListView) findViewById(R.id.lv_menu);

        // The adapter shares listSale by reference, so updateData changes the rows just by editing
        // that list.
        adapter = new MenuAdapter(listSale, mContext.getApplicationContext());
        lv_menu.setAdapter(adapter);
        // Must run after the views above are bound, because setType sets their fonts.
        setType();
    }

    /**
     * 输出当前显示的金额、积分、优惠、实付和找零
     */
    public void get4Value(String result1) {
        // Logging can be turned off through isLog.
        if (!isLog) {
            return;
        }
        // Reads back what is on screen, not what the message held, so the log shows the values as
        // the user sees them.
        String total_price = "" + tv_totalneedpay.getAmtStr();
        String score = "" + tv_score.getText();
        String tv_score_price = "" + tv_member.getText();
        String genaral_pay = "" + tv_genaral_pay.getAmtStr();
        String change = "" + tv_change.getText();
        Log.i(TAG, "result=" + result1 + " " + "总金额" + total_price + " " + "积分：" + score + "\n" + "优惠：" + tv_score_price + ",实付：" + genaral_pay + ",找零：" + change);

    }

    /**
     * 按指定尺寸读取本地图片
     *
     * @param url    （本地图片路径）
     * @param width  设置定义的长度值
     * @param height 设置定义的高度值
     * @return
     */
    public Bitmap readBitmapAutoSize(final String url, int width, int height) {
        // Returns null when the file cannot be opened or decoded; callers pass that null straight
        // to setImageBitmap.
        FileInputStream fs = null;
        BufferedInputStream bs = null;
        Bitmap bitmap = null;
        try {
            fs = new FileInputStream(url);
            bs = new BufferedInputStream(fs);
            // The options are built by a separate bounds-only decode of the same path before this
            // stream is decoded.
            final BitmapFactory.Options options = setBitmapOption(url, width, height);
            bitmap = BitmapFactory.decodeStream(bs, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here on success and on failure; an exception while closing
            // is only printed.
            try {
                bs.close();
                fs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null on any failure, because the exception is printed and never rethrown.
        return bitmap;
    }

    /**
     * Builds decode options with the sample size and pixel format that readBitmapAutoSize uses for
     * the real decode.
     */
    private BitmapFactory.Options setBitmapOption(String url, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);

        //设置显示图片的参数
        int stdWidth = options.outWidth;
        // Both sizes stay 0 when the file cannot be decoded, which keeps inSampleSize at 1.
        int stdHeight = options.outHeight;
        options.inDither = false;
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 1;
        // With all four sizes nonzero, inSampleSize ends at 2, so an 800x600 image decodes to
        // 400x300; otherwise it stays 1 and the image keeps full size.
        if (stdWidth != 0 && stdHeight != 0 && width != 0 && height != 0) {
            options.inSampleSize = (stdWidth / width + stdHeight / height) / 2;
            options.inSampleSize = 2;
        }

        // Must be reset, or the later decode would again return only bounds and a null bitmap.
        options.inJustDecodeBounds = false;

        return options;
    }


    /**
     * Starts the slideshow timer each time the activity becomes visible; onStop shuts it down.
     */
    @Override
    public void onStart() {
        new ArrayList<ImageView>();
        // Reschedules with the saved interval, replacing any scheduler that is left over.
        scrollViewpage();
        super.onStart();
    }

    /**
     * 进入界面自动开始轮播
     */
    private void scrollViewpage() {
        // The interval is re-read so a value saved by status 11 applies after a restart.
        SharedPreferences pre = mContext.getSharedPreferences("PicUrl", Context.MODE_PRIVATE);
        showTime = pre.getInt("time", 3);
        // A new task on each call; status 11 later reuses it.
        scrollTask = new ScrollTask();
        // A scheduler that has been shut down cannot accept tasks, so a fresh one is made whenever
        // one already exists; the first run and each later run wait showTime seconds.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(scrollTask, showTime, showTime, TimeUnit.SECONDS);
        } else {
            // First call: there is no scheduler yet.
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(scrollTask, showTime, showTime, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onStop() {
        // shutdown stops future periodic runs; the next onStart builds a new scheduler.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        super.onStop();
    }

    /**
     * 图片滚动任务 实现轮播
     */
    private class ScrollTask implements Runnable {

        /**
         * Runs on the scheduler thread and only computes the next index; the page change itself is
         * made on the UI thread by handler.
         */
        public void run() {
            // Locks on viewPager so that concurrent updates to currentItem from this task are
            // serialized.
            synchronized (viewPager) {
                // Wraps around: with 3 slides, index 2 goes to 0. With no slides the modulo throws
                // an ArithmeticException.
                currentItem = (currentItem + 1) % imageViews.size();
                // Sends an empty message; handler reads currentItem itself.
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * 定义viewPager的监听器
     *
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Written on each selection, but nothing in the listener reads it.
         */
        private int oldPosition = 0;

        public void onPageScrollStateChanged(int scrollState) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Keeps the timer's next step relative to a page the user swiped to.
         */
        public void onPageSelected(int position) {
            currentItem = position;
            oldPosition = position;

        }

    }

    /**
     * 显示对应位置的图片到备用显示位置
     *
     * @param filePath
     */
    private void showImg(String filePath) {
        // Decodes the file at the view's current size; before layout that size is 0, which keeps
        // inSampleSize at 1.
        iv_show_img.setImageBitmap(readBitmapAutoSize(filePath, iv_show_img.getWidth(), iv_show_img.getHeight()));
    }

    /**
     * Applies fonts from the app assets, a condensed one to the amount fields and a light one to
     * the labels, and sets up the optional countdown button.
     */
    private void setType() {

        Typeface typeface = Typeface.createFromAsset(
                mContext.getAssets(), "fonts/UniversLTStd-Cn.otf");
        Typeface typeface1 = Typeface.createFromAsset(
                mContext.getAssets(), "fonts/UniversLTStd-LightCn.otf");
        tv_totalneedpay.setTypeface(typeface);
        tv_score.setTypeface(typeface);
        tv_member.setTypeface(typeface);
        tv_genaral_pay.setTypeface(typeface);
        tv_change.setTypeface(typeface);
        tv_1.setTypeface(typeface1);
        tv_2.setTypeface(typeface1);
        tv_3.setTypeface(typeface1);
        tv_4.setTypeface(typeface1);
        tv_5.setTypeface(typeface1);
        tv_name.setTypeface(typeface1);
        tv_num.setTypeface(typeface1);
        tv_price.setTypeface(typeface1);
        // Kept so that MenuAdapter can apply the same light font to each row.
        typeFace2 = typeface1;
        // The countdown is set up only when the "Mode" system parameter, default "1", equals "2".
        if ("2".equals(DbSQLite.GetSysParm("Mode", "1"))) {
            // Built with btn, the label "等待", timeCount (60) and 1; addClock starts it later.
            helper = new CountDownButtonHelper(btn, "等待", timeCount, 1);
            // When it finishes, the button shows "切换全屏" and the side layout is hidden.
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
     * 自定义MyAdapter
     *
     */
    private class MyAdapter extends PagerAdapter {
        /**
         * Holds the caller's list by reference, so later edits to that list change the page count.
         */
        List<ImageView> imgVs;

        /**
         * Wraps a list of ready-made views, one page per view.
         */
        public MyAdapter(List<ImageView> imageViews) {
            imgVs = imageViews;
        }

        /**
         * The page count equals the list size; with an empty list, ScrollTask's modulo fails.
         */
        public int getCount() {
            return imgVs.size();
        }

        /**
         * Adds the page to the pager field rather than to container, then returns the view itself
         * as the page key.
         */
        public Object instantiateItem(View container, int position) {

            View iv = imgVs.get(position);
            // The same view can be added only once while it is attached; destroyItem detaches it
            // again.
            viewPager.addView(iv);
            return iv;
        }

        /**
         * Detaches the page view; the view object stays in imgVs for reuse.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed and rebuild it on
         * notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The page key is the view itself, so identity comparison matches a page to its view.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 自定义菜单列表适配器
     *
     */
    class MenuAdapter extends BaseAdapter {
        /**
         * The same list object as listSale, edited by updateData.
         */
        private List<ShowItem> list;
        private Context context;

        /**
         * Holds the list and context by reference; setList must not be null, since getCount calls
         * size on it.
         */
        public MenuAdapter(List<ShowItem> setList, Context ctx) {
            list = setList;
            context = ctx;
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

        /**
         * Reuses convertView when it is given one and keeps its child views in a ViewHolder, so
         * findViewById runs only once per inflated row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Inflating with parent and false uses the parent's layout parameters without
            // attaching the row twice.
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                // Recycled rows come back with their holder as the tag.
                holder = (ViewHolder) convertView.getTag();
            }

            // The font is set on every bind, because typeFace2 is assigned after the adapter may
            // already exist.
            holder.tv_name.setTypeface(typeFace2);
            holder.tv_num.setTypeface(typeFace2);
            holder.tv_price.setTypeface(typeFace2);
            // Name, quantity and price are shown as the strings received, without formatting.
            holder.tv_name.setText(list.get(position).name);
            holder.tv_num.setText(list.get(position).qty);
            holder.tv_price.setText(list.get(position).amt);

            Log.i(TAG, "商品名称:" + holder.tv_name.getText().toString());

            return convertView;
        }

        /**
         * Caches one row's three text views.
         */
        public class ViewHolder {
            TextView tv_name;
            TextView tv_num;
            TextView tv_price;
        }
    }

    /**
     * Uses the application context so that the toast does not hold on to the activity.
     */
    private void showToast(String toast) {
        Toast.makeText(mContext.getApplicationContext(), toast,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 启动按钮的倒计时
     */
    private void addClock() {
        // Does nothing when Mode is not "2", since helper then stays null; otherwise it restores
        // the default finish listener before restarting, because isAddClock may have replaced it.
        if (helper != null) {
            helper.setOnFinishListener(listener);
            helper.start();
        }
    }

    /**
     * isLog：为true时输出调试日志
     */
    boolean isLog = true;

    /**
     * 全屏时启动倒计时，否则倒计时结束后重新显示左右布局和二维码
     */
    private void isAddClock() {

        // In full screen the countdown restarts on each update; elsewhere it is not started, and
        // its listener is swapped for one that shows the side layout and code again.
        if (isFullScreen) {
            addClock();
        } else {
            // The replacement listener persists on helper until addClock puts the default one
            // back.
            if (helper != null) {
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

    /**
     * 获得更换过的二维码
     */
    private void getCodePic() {
        // Reads the QR code image path saved in preferences; "" means no replacement code, so the
        // current image stays.
        SharedPreferences pre = mContext.getSharedPreferences("PicUrl", Context.MODE_PRIVATE);
        String picCode = pre.getString("picCode", "");
        // A non-empty value is both loaded by Picasso and decoded locally at reduced size, so the
        // image must be a local file for the immediate decode to work.
        if (!picCode.equals("")) {
            // Picasso loads it asynchronously into iv_code.
            Picasso.with(mContext).load(picCode).into(iv_code);
            iv_code.setImageBitmap(readBitmapAutoSize(picCode, 100, 100));
        }

    }
    /**
     * When the activity is destroyed, the home screen is brought up again, as status 18 does.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CLEAR_TOP and the HOME category route the intent to the launcher.
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        mContext.startActivity(intent);
        // Logs the final displayed values under status 18.
        get4Value(DoubleScreenStatus_18);
    }
    /**
     * 双屏幕拓展的
     */

    public static String DoubleScreenStatus_0 = "0";
    /**
     * Codes compared by equals with the "status" field in updateData; they are public and not
     * final, so reassigning one changes which message selects which branch.
     */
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

    /**
     * Filled in initData from FilesManager.getInstance.
     */
    private FilesManager mFilesManager;
    /**
     * Connection callback that only logs: one message on disconnect, and one per known connection
     * state.
     */
    private IConnectionCallback mConnCallback = new IConnectionCallback() {
        @Override
        public void onDisConnect() {
            // The message is logged under TAG; reconnecting is left to the caller.
            Log.d(TAG, "\u94fe\u63a5\u65ad\u5f00\u4e86\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u8fde");
        }

        @Override
        public void onConnected(ConnState connState) {
            // States not listed here fall through the switch without logging.
            switch (connState) {
                case AIDL_CONN: {
                    Log.d(TAG, "\u4e0e\u672c\u5730service\u7684\u8fde\u63a5\u7545\u901a");
                    break;
                }
                case VICE_SERVICE_CONN: {
                    Log.d(TAG, "\u4e0e\u4e3b\u5c4fservice\u8fde\u63a5\u7545\u901a");
                    break;
                }
                case VICE_APP_CONN: {
                    Log.d(TAG, "\u4e0e\u4e3b\u5c4fapp\u8fde\u63a5\u7545\u901a");
                    break;
                }
            }
        }
    };

}

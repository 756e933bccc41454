/*
 * Holds process-wide state that every screen can reach. Static fields keep the application
 * context, display metrics, the peripheral helpers and the version-update values. Instance fields
 * keep the login session, the server address and list sizes; screens reach them by casting
 * getApplicationContext() to this type. onCreate works out the screen values, restores the last
 * tenant id from the "cloudPos" preferences and starts the sub-screen kernel. Only for one stored
 * device setting does it also build the second-screen, preference and printer helpers, so those
 * static fields can be null and callers must check them first.
 */
package com.taltetro.cloud.pos;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.newland.pospp.openapi.manager.INewlandPrintManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sytadex.dualscreen.DualScreen;
import com.taltetro.cloud.pos.print.LandiAIDLPrinter;
import com.taltetro.cloud.pos.print.StrInnerPrinter;
import com.taltetro.cloud.pos.util.DaleSharedPreferenceUtil;

import sunmi.ds.DSKernel;
import sunmi.ds.callback.IConnectionCallback;

/**
 * 应用全局对象：登录会话、屏幕参数和外设对象
 */
public class ApplicationExt extends Application {
    private final static String TAG = "ApplicationExt";

    /**
     * Set once in onCreate, so static code can use it without being passed a Context.
     */
    public static Context mContext;
    public static DisplayMetrics dm;

    //商米副屏
    public static final String PACKAGE_OF_VICE = "com.taltetro.cloud.pos";
    public static DSKernel mDSKernel = null;
    //联迪C7副屏、打印机
    public static DualScreen mDualScreen = null;
    /**
     * These three, like mDualScreen, are created only in the isPosin branch of onCreate and
     * otherwise stay null.
     */
    public static DaleSharedPreferenceUtil pref = null;
    public static LandiAIDLPrinter landi_c7 = null;
    public static StrInnerPrinter hisenseAIDLcom = null;
    public static INewlandPrintManager iNewlandPrintManager = null;

    //网络状态
    public static boolean netInfo = false;

    //版本更新信息
    public static String newVresion = "";
    /**
     * The login page sets nowVersion from the installed package. Its version check fills
     * newVresion, url, size and message only when the server reports a different version.
     */
    public static String nowVersion = "";
    public static String message = "";
    public static String url = "";
    public static int size = 0;

    //界面之间传递的参数名
    public static final String SETTINGS = "settings";
    public static final String UGA_NOT_SHOW_NEXT_TIME = "uga_not_show_next_time";
    public static final String SHEETQUERYID = "sheet_query_id";
    public static final String SHEETQUERYTYPE = "sheet_query_type";
    public static final String SHEETREFRESHMARK = "sheet_refresh_mark";
    //本地资料选择
    public static final String API_LOCAL_GET_BRAND = "local_get_brand";
    public static final String API_LOCAL_GET_CATEGORY = "local_get_category";
    public static final String API_LOCAL_GET_OPERATOR = "local_get_operator";
    public static final String API_LOCAL_GET_VENDOR = "local_get_vendor";

    //服务器地址
    public String HTTPURL = "http://127.0.0.1/";
    public String HTTPURL1 = "";

    //登录会话
    public long TenantId = 0;
    public long BranchId = 0;
    public String OperatorCode = "";
    public String Operator = "";
    public String mPassword = "";
    public boolean IsCashier = false;
    public int PosGrant = 0;
    public int SheetGrant = 0;
    public short DiscountLimit = 0;
    public boolean FlagSavePayChange = false;
    public double MaxChangeAmount = 0;
    public String isRecharge = "N";

    //查询条数和界面尺寸
    public int LIMITS = 100;
    public double SCREEN_SIZE = 0;
    public int LISTVIEW_ITEM_MIN_HEIGHT = 0;
    public int LISTVIEW_ITEM_MIN_WIDTH = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        dm = getResources().getDisplayMetrics();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Diagonal in inches: each pixel count is divided by that axis's dots per inch, and the
        // two results are combined by Pythagoras. For example, 1280 px at 160 xdpi and 800 px at
        // 160 ydpi give 8 and 5 inches, and sqrt(64 + 25) ≈ 9.43.
        SCREEN_SIZE = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
        // Converts 40 dp and 100 dp to pixels. At density 1.5 this gives 60 px and 150 px; the int
        // cast drops any fraction.
        LISTVIEW_ITEM_MIN_HEIGHT = (int) (40 * dm.density);
        LISTVIEW_ITEM_MIN_WIDTH = (int) (100 * dm.density);
        // Reads the key that saveLogin writes, so the previous tenant is known before anyone logs
        // in. It is 0 when no login was ever saved.
        TenantId = getSharedPreferences("cloudPos", MODE_PRIVATE).getLong("LastLoginTenant", 0);

        mDSKernel = DSKernel.newInstance();
        // The callback only logs connection changes; nothing else here reacts to them.
        mDSKernel.init(this, new IConnectionCallback() {
            @Override
            public void onDisConnect() {
                Log.d(TAG, "sub screen disconnected");
            }

            @Override
            public void onConnected(ConnState state) {
                Log.d(TAG, "sub screen " + state);
            }
        });

        // The default is "0", so the extra helpers are built only when the stored value is exactly
        // "24".
        String isPosin = getSharedPreferences("isPosin", MODE_PRIVATE).getString("isPosin", "0");
        if (isPosin.equals("24")) {
            mDualScreen = new DualScreen(this);
            pref = new DaleSharedPreferenceUtil(this);
            landi_c7 = new LandiAIDLPrinter(this);
        }
    }
}

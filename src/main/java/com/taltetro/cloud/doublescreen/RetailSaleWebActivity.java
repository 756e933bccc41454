/*
 * Shows a web page inside a WebView, with a title bar whose back text and the hardware back key
 * step through the page history before closing the screen. Before the page loads, a cookie saved
 * under "cookie" in SharedPreferences "TEST" is copied into the WebView cookie store for the same
 * URL.
 */
package com.taltetro.cloud.doublescreen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;

public class RetailSaleWebActivity extends Activity {

    private static final String TAG = "RetailSaleWebActivity";
    Context mcontext ;
    Button btn_refresh ;
    private WebView webView;
   String  cookie;
   private TextView tvBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_retail_sale_web);
        initData();
    }

    /**
     * Binds the title bar and WebView, sets up JavaScript, file access and zoom, seeds the cookie,
     * then loads the page.
     */
    private void initData() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        btn_refresh = (Button) findViewById(R.id.btn_refresh_web);
        tvTitle.setText("零售通");
        tvBack.setText("");
        webView = (WebView) this.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);//将图片调整到适合webview
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);//设置可以访问文件
        settings.setBuiltInZoomControls(true);//设置显示缩放按钮
        SharedPreferences sp = getSharedPreferences("TEST", MODE_PRIVATE);
        String cookie = sp.getString("cookie", "");
        // The cookie value itself is masked in the log; only whether one exists is shown.
        Log.e(TAG,"cookie值:"+(TextUtils.isEmpty(cookie) ? "" : "***"));
        // Must run before loadUrl so the first request already carries the cookie.
        boolean b = syncCookie("https://8.1688.com", cookie);
        Log.e(TAG,"返回值:"+b);
        webView.loadUrl("https://8.1688.com");
        //覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
        webView.setWebViewClient(new WebViewClient());

        // Back text goes to the previous page while history exists, and only then closes the
        // Activity.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击返回按钮的时候判断有没有上一页historyList,有返回上一页,否则关闭当前Activity.
                if(webView.canGoBack()) {
                    webView.goBack();
                }else {
                    finish();
                }
            }
        });

    }
    /**
     * Writes the cookie for the URL and then reads the store back. It returns true when any cookie
     * exists for that URL, which can include cookies kept from earlier sessions. An empty stored
     * cookie with no others gives false.
     */
    public static boolean syncCookie(String url,String cookie) {//cookie也可以从自定义的地方获取
        //cookie格式跟网站的cookie或自定义的cookie类型一样，键值元素以;分隔
        int os = Build.VERSION.SDK_INT;//23就是android6.0
        CookieManager cookieManager = CookieManager.getInstance();//这里能获取内核当前存储的cookie
        cookieManager.setCookie(url, cookie);
        String cookie2 = cookieManager.getCookie(url);
        if(TextUtils.isEmpty(cookie2)){//也可以用这来判断是否含有
            return false;
        }
        return true;
    }

    /**
     * Loads every link in the same view and returns true so the default handling is skipped.
     */
    private class webViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            Log.e(TAG,"跳转url值:"+url);
            CookieManager cookiemanage= CookieManager.getInstance();
            String threeDCookieString= cookiemanage.getCookie(url);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while the WebView has history; otherwise the default behavior
        // closes the Activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows a web page in a bridge-enabled WebView, building a passport login URL from stored system
 * parameters so that the page signs the operator in and then returns to a hosted app page. A
 * progress overlay shows until loading reaches 100, and network images are held back until then.
 * The page can close this screen by calling the "exit" bridge handler, and the back key steps
 * through WebView history before finishing.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.SissLog;

public class OrdersMsnPcAty extends Activity {


    BridgeWebView wv_orders;
    public CloudUtil mUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_order_msn);
        ButterKnife.bind(this);
        mUtil = new CloudUtil(this);
        wv_orders = (BridgeWebView) findViewById(R.id.wv_orders);
        WebSettings webSettings = wv_orders.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Images stay blocked during the first load so the page text arrives first; the progress
        // callback lifts the block at 100.
        webSettings.setBlockNetworkImage(true);
        wv_orders.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    ProgressBarUtil.dismissBar(OrdersMsnPcAty.this);
                    wv_orders.getSettings().setBlockNetworkImage(false);

                } else {
                    ProgressBarUtil.showBar(OrdersMsnPcAty.this, "数据加载 " + newProgress + "%");
                }
            }
        });
        ApplicationExt appContext = (ApplicationExt) getApplicationContext();
        String SHORT_LOGIN = DbSQLite.GetSysParm("shortLogin", "y");
        String tmpOperatorCode = DbSQLite.GetSysParm("OperatorCode", "");
        String tmppass = DbSQLite.GetSysParm("OperatorPwd", "");
        String pass = tmppass; // stored encrypted at login
        String testPass = pass;
        SissLog.Log("获取密码---> " + "***" + " == " + SHORT_LOGIN);
        String passportUrl = "https://passport.pos.example/", lsUrl = "https://ls.pos.example/";
        // Both hosts switch together, so a test HTTPURL never mixes a test passport with the live
        // app host.
        if (appContext.HTTPURL.contains("test")) {
            passportUrl = "https://passport.test.pos.example/";
            lsUrl = "https://ls.test.pos.example/";
        }
        String url = "";
        // The short-login flag defaults to "y", so only an explicit N/n takes this LoginType 0
        // branch with LastLoginCode. Any other value uses LoginType 1 with tenant and operator
        // codes.
        if (SHORT_LOGIN.equalsIgnoreCase("N")) {
            url = String.format(passportUrl +
                            "Account/Login?LoginType=%s&&UserAccount=%s&&Password=%s&&PKV=%s&&IsPayFor=false&returnUrl=" + lsUrl + "IpadProject/index.html",
                    "0", DbSQLite.GetSysParm("LastLoginCode", ""), testPass, mUtil.PKV());
        } else {
            url = String.format(passportUrl +
                            "Account/Login?LoginType=%s&&TenantCode=%s&&UserAccountN=%s&&PasswordN=%s&&PKV=%s&&IsPayFor=false&returnUrl=" + lsUrl + "IpadProject/index.html",
                    "1", DbSQLite.GetSysParm("TenantCode", ""), tmpOperatorCode, testPass, mUtil.PKV());
        }
        try {
            String cxarry = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(cxarry)) {
                // The extra becomes a fragment after the returnUrl, e.g. "orders" makes the URL
                // end in "index.html#orders".
                url = url  + "#"+ cxarry;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SissLog.Log("续费url---> " + url);
        wv_orders.setDefaultHandler(new DefaultHandler());
        wv_orders.loadUrl(url);
        // This is registered after loadUrl, so a page that calls "exit" very early may reach the
        // default handler instead.
        wv_orders.registerHandler("exit", (data, function) -> finish());
    }

    @Override
    public void onBackPressed() {
        // Back steps through in-page history first and closes the screen only when no history
        // remains.
        if (wv_orders.canGoBack()) wv_orders.goBack();
        else finish();
    }


}

/*
 * Shows a login help page in a WebView as a dialog-sized window, with a checkbox that stores
 * whether to skip this guide next time. onCreate reads the action from the ApplicationExt.SETTINGS
 * intent extra and loadWebViews loads the bundled page only for the one expected action, otherwise
 * the activity finishes. Back first walks the WebView history, both through the WebViewClient key
 * hook and onKeyDown, and the dismiss text behaves like Back.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ExtFunc;

public class UserGuidingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private WebView       ugaWebView;
    private CheckBox      ugaNotShowNextTime;
    private TextView      ugaCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String action = getIntent().getStringExtra(ApplicationExt.SETTINGS);

        setContentView(R.layout.activity_user_guiding);

        ugaWebView = (WebView) findViewById(R.id.uga_webView);
        ugaNotShowNextTime = (CheckBox) findViewById(R.id.uga_notShowNextTime);
        ugaCancel = (TextView) findViewById(R.id.uga_dismiss);

        ugaNotShowNextTime.setOnCheckedChangeListener(this);
        ugaCancel.setOnClickListener(this);

        loadWebViews(action);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        // The window is resized through ExtFunc each time its attributes change, so the
        // dialog-like size is re-applied after any attribute update.
        ExtFunc.resizeWindow(this, params, 0.8f, 0.0f);
    }

    private void loadWebViews(String action) {
        final WebSettings settings = ugaWebView.getSettings();

        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        ugaWebView.setWebViewClient(new UserGuidingWebViewClient());

        // Any other action closes the activity without showing a page.
        if (action.equals("com.taltetro.cloud.pos.SETTINGS_UGA_NOT_SHOW_NEXT_TIME")) {
            ugaWebView.loadUrl("file:///android_asset/help/help_login.html");

        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
        settingUgaNotShowNextTime(checked);
    }

    class UserGuidingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links are loaded into this same WebView, so navigation stays inside the guide and
            // builds up its back history.
            view.loadUrl(url);

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && view.canGoBack()) {
                view.goBack();
                return true;
            } else {
                return super.shouldOverrideKeyEvent(view, event);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the page has no history left, Back falls through to the default and closes the
        // activity.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && ugaWebView.canGoBack()) {
            ugaWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void settingUgaNotShowNextTime(boolean checked) {
        // The checkbox state is written on every toggle under
        // ApplicationExt.UGA_NOT_SHOW_NEXT_TIME. commit writes synchronously, so the value is
        // stored before the activity can close.
        getSharedPreferences(ApplicationExt.SETTINGS, MODE_PRIVATE).edit().putBoolean(ApplicationExt.UGA_NOT_SHOW_NEXT_TIME,
                checked).commit();
    }

    @Override
    public void onClick(View view) {
        // The dismiss text reuses the Back path, so it ends the activity the same way as the Back
        // key.
        onBackPressed();
    }
}

/*
 * Opens the web back office from the navigation screen and checks the login URL its WebView loads.
 * That URL must point at the passport host's login path and carry the tenant, the cashier account,
 * the password encrypted with Crypto.APP_KEY, and the page to return to. The test then calls the
 * page's native bridge the way the page would and expects the activity to finish.
 */
package com.taltetro.cloud.pos;

import android.net.Uri;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import backend.BackendServer;
import backend.Crypto;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web back office inside the app. */
@RunWith(RobolectricTestRunner.class)
public class WebBackOfficeTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void backOfficeLogsInThroughThePassportAndThePagesExitClosesIt() throws Exception {
        NavigationActivity nav = loginAsCashier();
        nav.findViewById(R.id.bt_order).performClick();
        // The order button starts the web activity by intent; start builds that activity from the
        // intent waitForStart catches.
        OrdersMsnPcAty web = (OrdersMsnPcAty) start(waitForStart(nav, 3000));
        WebView view = web.findViewById(R.id.wv_orders);
        Uri url = Uri.parse(shadowOf(view).getLastLoadedUrl());
        assertEquals("https", url.getScheme());
        assertEquals("passport.pos.example", url.getHost());
        assertEquals("/Account/Login", url.getPath());
        assertEquals(TENANT, url.getQueryParameter("TenantCode"));
        assertEquals(CASHIER, url.getQueryParameter("UserAccountN"));
        assertEquals(CASHIER_PASSWORD, Crypto.decrypt(url.getQueryParameter("PasswordN"), Crypto.APP_KEY));
        assertEquals("https://ls.pos.example/IpadProject/index.html", url.getQueryParameter("returnUrl"));

        // the page calls the bridge's "exit" handler
        Object bridge = shadowOf(view).getJavascriptInterface("WebViewJavascriptBridgeNative");
        // getMethod finds only public methods; setAccessible lets invoke reach this one even when
        // the bridge's own class is not public.
        Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "exit", null, "");
        // Runs pending main-looper work so the exit handler's effect is visible before the check.
        idle(300);
        assertTrue(web.isFinishing());
    }
}

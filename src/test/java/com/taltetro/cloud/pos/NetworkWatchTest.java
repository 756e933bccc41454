/*
 * Checks that the register restores a lost session without the cashier logging in again, and that
 * the network check reports the backend's state. After login the test clears the check code and
 * sets the network flag false, then opens the register and waits for CloudUtil to hold a new
 * session key. After that an HTTP request succeeds, a broadcast with flag true has been sent, and
 * with the backend stopped checkNetwork reports false.
 */
package com.taltetro.cloud.pos;

import android.os.Handler;

import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.WifiThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The register's WifiThread probes testconnection and logs in again silently when the session is gone. */
@RunWith(RobolectricTestRunner.class)
public class NetworkWatchTest {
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
    public void registerLogsInAgainSilentlyAndReportsTheNetwork() throws Exception {
        NavigationActivity nav = loginAsCashier();
        CloudUtil util = new CloudUtil();
        String before = util.RequestSessionKey();
        util.SetCheckCode("");  // the session is gone, as after the app process restarted
        ApplicationExt.netInfo = false;
        idle(600);
        nav.findViewById(R.id.btnSaleCash).performClick();
        PosMainActivity pos = (PosMainActivity) start(waitForStart(nav, 1000));
        assertTrue(waitFor(() -> !util.RequestSessionKey().isEmpty(), 8000));
        // A key different from the one before the reset proves a new login, not the old key
        // reused.
        assertNotEquals(before, util.RequestSessionKey());
        assertNotNull(HttpHelper.RequestWithReturn(pos, "client/clientsystem/clientinfo", HttpHelper.getPostJson(), new Handler()));
        assertTrue(waitFor(() -> shadowOf(pos.getApplication()).getBroadcastIntents().stream().anyMatch(sent ->
                "net_work_status_action".equals(sent.getAction()) && sent.getBooleanExtra("flag", false)), 2000));

        server.stop();
        assertFalse(WifiThread.checkNetwork(pos));
        // Restarted so tearDown has a running server to stop.
        server = startBackend();
    }
}

package com.taltetro.cloud.pos.posmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WechatOrderTest {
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
    public void explore() throws Exception {
        PosMainActivity pos = OfflineBillTest.openRegister();
        pos.findViewById(R.id.fl_order).performClick();
        idle(1100);
        pos.findViewById(R.id.btWSearch).performClick();
        GridView grid = pos.findViewById(R.id.gvWOrder);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 5000);
        idle(1100);
        System.out.println("GRID " + texts(grid.getAdapter().getView(0, null, grid)) + texts(grid.getAdapter().getView(1, null, grid)) + "\nDLG " + dialogText());
        pos.findViewById(R.id.rlWFinish).performClick();
        idle(1100);
        System.out.println("FIN " + grid.getAdapter().getCount());
        pos.findViewById(R.id.rlWAll).performClick();
        idle(1100);
        grid.performItemClick(null, 1, 1);
        idle(1100);
        System.out.println("DEAL " + dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2000);
        for (JsonObject w : server.data().wechatOrders) System.out.println("W " + w);
        grid.performItemClick(null, 0, 0);
        idle(1100);
        System.out.println("FLOWS " + pos.mListSaleFlow.size() + " " + pos.wOrderNo);
        pos.findViewById(R.id.tvWSure).performClick();
        idle(1100);
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.btn_rmb_20).performClick();
        idle(1100);
        pay.findViewById(R.id.btnSure).performClick();
        idle(3000);
        System.out.println("PAID " + dialogText());
        for (JsonObject w : server.data().wechatOrders) System.out.println("W " + w);
        System.out.println("BILLS " + server.data().bills);
    }
}

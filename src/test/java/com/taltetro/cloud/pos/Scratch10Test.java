package com.taltetro.cloud.pos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class Scratch10Test {
    private BackendServer server;
    @Before public void setUp() throws Exception { server = startBackend(); }
    @After public void tearDown() { server.stop(); }

    @Test
    public void explore() {
        NavigationActivity nav = loginAsCashier();
        nav.findViewById(R.id.btnSetting).performClick();
        Intent i = waitForStart(nav, 2000);
        System.out.println("START " + i);
        Activity set = start(i);
        System.out.println(texts(set.getWindow().getDecorView()));
        System.out.println("DIALOG " + dialogText());
    }
}

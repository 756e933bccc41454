package com.taltetro.cloud;

import android.os.Handler;
import android.os.Looper;

public class GCD {
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void dispatch_async_in_thread(DispatchTask task) {
        new Thread(() -> task.execute()).start();
    }

    public static void dispatch_async_in_main_thread(DispatchTask task) {
        mHandler.post(() -> task.execute());
    }

    public static void dispatch_sync_in_thread(DispatchTask task) {
        boolean[] zs = new boolean[]{false};
        new Thread(() -> {
            task.execute();
            zs[0] = true;
        }).start();
        while (!zs[0]);
    }

    public static void dispatch_sync_in_main_thread(DispatchTask task) {
        boolean[] zs = new boolean[]{false};
        mHandler.post(() -> {
            task.execute();
            zs[0] = true;
        });
        while (!zs[0]);
    }
}

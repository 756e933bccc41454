/*
 * Runs DispatchTask callbacks on a new thread or on the Android main thread through one shared
 * main-looper Handler, either returning at once or spinning the caller until the task finishes.
 */
package com.taltetro.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public class GCD {
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void dispatch_async_in_thread(DispatchTask task) {
        new Thread(() -> task.execute()).start();
    }

    public static void dispatch_async_in_main_thread(DispatchTask task) {
        mHandler.post(() -> task.execute());
    }

    public static void dispatch_sync_in_thread(DispatchTask task) {
        AtomicBoolean done = new AtomicBoolean(false);
        new Thread(() -> {
            try {
                task.execute();
            } finally {
                // Set in finally so the spinning caller is released even when the task throws.
                done.set(true);
            }
        }).start();
        while (!done.get());
    }

    public static void dispatch_sync_in_main_thread(DispatchTask task) {
        // On the main thread, posting and then spinning would stall the looper that must run the
        // post, so the task runs inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.execute();
            return;
        }
        AtomicBoolean done = new AtomicBoolean(false);
        mHandler.post(() -> {
            task.execute();
            done.set(true);
        });
        while (!done.get());
    }
}

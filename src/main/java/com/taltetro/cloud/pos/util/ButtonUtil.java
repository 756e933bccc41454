package com.taltetro.cloud.pos.util;

import android.os.SystemClock;

/**
 * 防止按钮连续点击
 */
public class ButtonUtil {
    private static long lastClickTime = 0;
    private static long lastOneClickTime = 0;
    private static long lastScanTime = 0;

    /** 两次点击间隔不足500毫秒时返回true（同一次点击中重复检查不算） */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        if (time - lastClickTime > 0 && time - lastClickTime < 500)
            return true;
        lastClickTime = time;
        return false;
    }

    /** 单个按钮间隔不足1秒时返回true（打印、结算等） */
    public static synchronized boolean isOneFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        if (time - lastOneClickTime < 1000)
            return true;
        lastOneClickTime = time;
        return false;
    }

    /** 扫码、查询输入间隔不足200毫秒时返回true */
    public static synchronized boolean isFastDoubleClick2() {
        long time = SystemClock.elapsedRealtime();
        if (time - lastScanTime < 200)
            return true;
        lastScanTime = time;
        return false;
    }

    public static synchronized void updateLastTime() {
        lastClickTime = SystemClock.elapsedRealtime();
    }
}

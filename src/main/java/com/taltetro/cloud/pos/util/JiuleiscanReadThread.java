package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.SELNOVIA.p800sdk.P800Hal;

/**
 * P800扫描头读码线程：打开扫描头后一直读取条码（由机器的扫描键触发），
 * 读到条码后发给hander，msg.obj为条码
 */
public class JiuleiscanReadThread extends Thread {
    private static final String TAG = "JiuleiscanReadThread";
    private Context mContext = null;
    private Handler hander;
    private boolean isClose = false;
    public boolean isPause = false; // 是否暂停线程

    public JiuleiscanReadThread(Context context, Handler hander) {
        this.mContext = context;
        this.hander = hander;
    }

    // 暂停线程
    public synchronized void onThreadPause() {
        isPause = true;
    }

    private void onThreadWait() {
        try {
            synchronized (this) {
                while (isPause && !isClose) {
                    wait();
                }
            }
        } catch (InterruptedException e) {
            setClose(true);
        }
    }

    // 唤醒线程
    public synchronized void onThreadResume() {
        isPause = false;
        notify();
    }

    // 关闭线程
    public synchronized void closeThread() {
        try {
            setClose(true);
            notify();
            interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClose(boolean isClose) {
        this.isClose = isClose;
    }

    public void run() {
        try {
            if (P800Hal.scanner_open() < 0) {
                Log.w(TAG, "scanner_open failed");
                return;
            }
        } catch (Throwable e) {
            // 没有扫描头
            Log.w(TAG, "scanner not available", e);
            return;
        }
        try {
            while (!isClose && !this.isInterrupted()) {
                if (isPause) {
                    onThreadWait();
                    continue;
                }
                //读取条码
                byte[] barcode = new byte[4096];
                int rslt = P800Hal.scanner_read_barcode(barcode);
                if (rslt > 0) {
                    Message msg = Message.obtain();
                    msg.obj = new String(barcode).trim();
                    hander.sendMessage(msg);
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        } finally {
            P800Hal.scanner_close();
        }
    }
}

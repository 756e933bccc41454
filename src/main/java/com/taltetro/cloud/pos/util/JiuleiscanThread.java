/*
 * Runs a background loop that, while not paused or closed, opens the P800Hal scanner, triggers it,
 * reads into a 4096-byte buffer and posts the trimmed text to the Handler as Message.obj.
 * onThreadPause sets a flag that makes the loop park in wait() on this object. onThreadResume
 * clears the flag and calls notify. closeThread notifies, sets the close flag and interrupts, so
 * the loop ends.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.SELNOVIA.p800sdk.P800Hal;

public class JiuleiscanThread extends Thread {
    private Context  mContext = null;
    private Handler hander;
    private boolean isClose = false;
    public boolean isPause = false; // 是否暂停线程

    public JiuleiscanThread(Context context, Handler hander) {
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
                // isClose is checked again under the lock, so a thread closed while paused skips
                // the wait and the loop can exit.
                if (isPause && !isClose) {
                    wait();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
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
            notify();
            setClose(true);
            interrupt();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean isClose) {
        this.isClose = isClose;
    }

    public void run() {
        // Either the close flag or an interrupt ends the loop, and closeThread sets both.
        while (!isClose&&!this.isInterrupted()) {
            if (!isPause) {
                //读取条码
                P800Hal.scanner_open();
                P800Hal.scanner_triger((byte) 1);
                byte[] barcode = new byte[4096];
                int rslt = P800Hal.scanner_read_barcode(barcode);
                // Only a positive result counts as a read; zero or a negative result posts
                // nothing, and the loop scans again.
                if (rslt > 0){
                    Message msg = Message.obtain();
                    msg.obj = new String(barcode).trim();
                    hander.sendMessage(msg);
                }
            } else {
                onThreadWait();
            }

        }
    }
}

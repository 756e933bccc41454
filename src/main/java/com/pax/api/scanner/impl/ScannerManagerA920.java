/*
 * Drives a barcode scan by launching a separate capture activity and listening for the broadcasts
 * it sends back. One shared instance holds the context, the opened and started flags, the batch
 * size, the camera choice and the listener; getInstance hands it a new context and closes the
 * scanner first if the context changes while it is open. Callers must call scanOpen to register
 * the receiver, may then call setBatchScanMode and setBarcodeParam, and then call scanStart to
 * launch the activity. scanStop broadcasts a cancel, and scanClose stops and unregisters.
 * Broadcasts carrying an "action" extra report activity events; broadcasts without one carry a
 * decoded barcode that is passed to the listener.
 */
package com.pax.api.scanner.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;
import android.util.Log;

import com.pax.api.scanner.BarcodeParam;
import com.pax.api.scanner.ScanResult;
import com.pax.api.scanner.ScannerListener;

import java.util.HashMap;

public class ScannerManagerA920 {
    private static final String TAG = "PAX_ScannerManager";

    /**
     * getBarcodeAction picks which of these two activity actions is launched, based on the sensor
     * check.
     */
    private static final String BARCODE_CCD_ACTION = "com.pax.zxing.client.android.CaptureActivity";
    private static final String BARCODE_LASER_ACTION = "com.pax.moto.scanner.CaptureActivity";
    /**
     * The receiver registered in scanOpen filters on this action only, so both results and events
     * must arrive on it.
     */
    private static final String BARCODE_RECEIVER = "com.pax.barcode.receiver";

    private static ScannerManagerA920 instance = null;
    private BroadcastReceiver barcodeRec = null;

    private boolean isScanerOpened = false;
    private boolean isScannerStarted = false;
    private ScanResult scanResult = null;
    private Context ctx = null;
    /**
     * -1 means no batch size has been set. scanOpen, scanClose and scanStop all reset it, so
     * setBatchScanMode must be called after each open and before each start.
     */
    private int scanBatchItems = -1;
    private ScannerListener callback = null;
    /**
     * Set when the activity broadcasts "resume"; scanStop waits a second before cancelling while
     * it is still false.
     */
    private boolean startCompleted = false;
    /**
     * Sent to the activity as the cameraId extra: 1 when true, 0 when false.
     */
    private boolean useFrontCcd = true;

    public void setCtx(Context ctx) {
        // Closing first unregisters the receiver from the same context it was registered on,
        // before that context is replaced.
        if (this.ctx != null && this.ctx != ctx && isScanerOpened) scanClose();
        this.ctx = ctx;
    }

    private boolean isMotoSensorExist() {
        // The sensor id "0x51" selects the laser path. The same check also decides which extras
        // getScanResult reads.
        String sdt = SystemProperties.get("pax.ctrl.subSensorId");
        if (sdt.equals("0x51")) return true;
        else return false;
    }

    private String getBarcodeAction() {
        return isMotoSensorExist() ? BARCODE_LASER_ACTION : BARCODE_CCD_ACTION;
    }

    /**
     * Format and content start out empty. If the chosen extra is missing, getStringExtra returns
     * null, which replaces the empty default.
     */
    private ScanResult getScanResult(Intent intent) {
        ScanResult scanResult = new ScanResult();

        scanResult.setContent("");
        scanResult.setFormat("");

        if (isMotoSensorExist()) {
            scanResult.setFormat(intent.getStringExtra("symbology"));
            scanResult.setContent(intent.getStringExtra("rawdata"));
        } else {
            scanResult.setFormat(intent.getStringExtra("format"));
            scanResult.setContent(intent.getStringExtra("content"));
        }

        return scanResult;
    }

    public static ScannerManagerA920 getInstance(Context ctx) {
        Log.d(TAG, "getInstance " + ctx);
        if (instance == null) instance = new ScannerManagerA920();
        instance.setCtx(ctx);
        return instance;
    }

    public boolean scanOpen() {
        scanResult = null;

        // A second open returns false without registering another receiver, but the last result
        // has already been cleared above.
        if (isScanerOpened) return false;

        scanBatchItems = -1;
        isScanerOpened = true;

        // Dispatch on the "action" extra: "destory" calls scanOnComplete, "resume" marks the start
        // as completed, "cancel" calls scanOnCancel, and "setPrefs" or any other value does
        // nothing. With no "action" extra, the broadcast is read as a scan result.
        barcodeRec = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getStringExtra("action");
                    if (action != null) {
                        Log.d(TAG, action);
                        if (action.equals("setPrefs")) {
                        } else if (action.equals("destory")) {
                            if (callback != null)
                                callback.scanOnComplete();
                        } else if (action.equals("resume")) {
                            startCompleted = true;
                        } else if (action.equals("cancel")) {
                            if (callback != null)
                                callback.scanOnCancel();
                        }
                    } else {
                        scanResult = getScanResult(intent);
                        if (callback != null)
                            callback.scanOnRead(scanResult);
                    }
                }
            }
        };

        registerBarcodeReceiver(barcodeRec);

        return true;
    }

    public void scanClose() {
        Log.d(TAG, "scanClose");

        // Stopping first sends the cancel broadcast while ctx is still set.
        if (isScannerStarted) scanStop();

        scanBatchItems = -1;

        if (isScanerOpened) {
            isScanerOpened = false;

            if (ctx != null && barcodeRec != null) {
                try {
                    // The exception is caught so that closing still finishes and barcodeRec is
                    // cleared, for example when the receiver is no longer registered.
                    ctx.unregisterReceiver(barcodeRec);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                barcodeRec = null;
            }
        }
    }

    /**
     * Zero is accepted. A negative count returns false and leaves the previous value in place.
     */
    public boolean setBatchScanMode(int scanBatchItems) {
        if (!isScanerOpened) return false;

        if (scanBatchItems < 0) return false;

        this.scanBatchItems = scanBatchItems;

        return true;
    }

    public boolean scanStart(ScannerListener callback) {
        Log.d(TAG, "isScanerOpened = " + isScanerOpened + " isScannerStarted = " + isScannerStarted);

        // Only one start is allowed per open; a second start returns false until scanStop clears
        // the flag.
        if (!isScanerOpened || isScannerStarted) return false;

        startCompleted = false;
        isScannerStarted = true;
        // The receiver reports to this listener. It is not cleared on stop or close.
        this.callback = callback;

        Intent intent = new Intent();
        String action = getBarcodeAction();

        // For example, setBatchScanMode(5) followed by scanStart sends 5. Without that call, -1 is
        // sent.
        intent.putExtra("MaxScanBatchItems", scanBatchItems);
        intent.putExtra("cameraId", useFrontCcd ? 1 : 0);
        intent.setAction(action);
        // FLAG_ACTIVITY_NEW_TASK is required when ctx is not an Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ctx.startActivity(intent);

        return true;
    }

    private void registerBarcodeReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();

        filter.addAction(BARCODE_RECEIVER);

        ctx.registerReceiver(receiver, filter);
    }

    public void scanStop() {
        scanBatchItems = -1;

        if (!isScannerStarted) return;

        // If the activity has not yet reported "resume", the calling thread blocks for one second
        // before the cancel is sent.
        if (!startCompleted) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The cancel goes out on a different action from the one this class listens on.
        Intent iScannerService = new Intent("com.pax.barcode.Action");
        iScannerService.putExtra("action", "cancel");
        ctx.sendBroadcast(iScannerService);
        isScannerStarted = false;
    }

    /**
     * Returns a new map containing only the camera key, always set to false, whatever the current
     * value of useFrontCcd.
     */
    public BarcodeParam getBarcodeParam() {
        BarcodeParam barcodeParam = new BarcodeParam();

        barcodeParam.paramMap = new HashMap<String, Object>();
        barcodeParam.paramMap.put("preferences_use_front_ccd", false);

        return barcodeParam;
    }

    public boolean setBarcodeParam(BarcodeParam barcodeParam) {
        if (!isScanerOpened) return false;

        // The camera key must be present; a map without it is rejected and the current choice is
        // kept.
        if (barcodeParam == null || barcodeParam.paramMap == null ||
                !barcodeParam.paramMap.containsKey("preferences_use_front_ccd"))
            return false;

        // The cast unboxes the value, so a non-Boolean value throws ClassCastException and a null
        // value throws NullPointerException.
        useFrontCcd = (boolean) barcodeParam.paramMap.get("preferences_use_front_ccd");

        return true;
    }
}

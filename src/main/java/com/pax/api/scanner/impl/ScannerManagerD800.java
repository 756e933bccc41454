/*
 * Runs the same single-instance scan flow (open, start, stop, close) by launching a capture
 * activity and receiving its broadcasts, and also reads and writes the scan app's settings.
 * getInstance reloads the settings each time it is called: getBarcodeParam returns a copy of the
 * cached bParam when that cache is non-empty. Otherwise it starts the scan app's parameter
 * service, sleeps, and reads the app's "PREFS" shared preferences through a package context.
 * setBarcodeParam requires scanOpen first; it merges the caller's values into bParam after type
 * checks and sends the whole merged map to that service as intent extras. While the scanner is
 * open, "setPrefs" broadcasts update single keys in bParam.
 */
package com.pax.api.scanner.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.util.Log;

import com.pax.api.scanner.BarcodeParam;
import com.pax.api.scanner.ScanResult;
import com.pax.api.scanner.ScannerListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScannerManagerD800 {
    private static final String TAG = "PAX_ScannerManager";

    /**
     * getPackageName derives the scan app's package from whichever of these actions is selected.
     */
    private static final String BARCODE_CCD_ACTION = "com.google.zxing.client.android.CaptureActivity";
    private static final String BARCODE_LASER_ACTION = "com.pax.moto.scanner.CaptureActivity";
    private static final String BARCODE_RECEIVER = "com.pax.barcode.receiver";
    /**
     * Decoder switches. For the non-laser scanner, at least one of them must be true in new
     * settings or setBarcodeParam rejects the update.
     */
    private static final String[] keys = {"preferences_decode_PDF417", "preferences_decode_1D_industrial",
            "preferences_decode_Data_Matrix", "preferences_decode_Aztec", "preferences_decode_1D_product",
            "preferences_decode_QR"};

    private static ScannerManagerD800 instance = null;
    private BroadcastReceiver barcodeRec = null;

    private boolean isScanerOpened = false;
    private boolean isScannerStarted = false;
    private ScanResult scanResult = null;
    private Context ctx = null;
    /**
     * Context of the scan app's package, used to read its preferences. It stays null if that
     * package was never found.
     */
    private Context appAtx = null;
    private int scanBatchItems = -1;
    /**
     * Cached settings, null until getBarcodeParam first runs. getInstance replaces it on every
     * call.
     */
    private BarcodeParam bParam = null;
    private ScannerListener callback = null;
    private boolean startCompleted = false;

    /**
     * Returns true only the first time for this app's "SCANNER" preferences, then stores false.
     * getBarcodeParam uses it to pick a longer wait on that first call.
     */
    private boolean firstRun() {
        SharedPreferences settings = ctx.getSharedPreferences("SCANNER", 0);

        boolean firstRun = settings.getBoolean("FirstRun", true);

        if (firstRun) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("FirstRun", false);
            // commit writes synchronously, so a later call reads false.
            editor.commit();
        }

        return firstRun;
    }

    public void setCtx(Context ctx) {
        if (this.ctx != null && this.ctx != ctx && isScanerOpened) scanClose();
        this.ctx = ctx;
    }

    private boolean isMotoSensorExist() {
        String sdt = SystemProperties.get("pax.ctrl.subSensorId");
        if (sdt.equals("0x51")) return true;
        else return false;
    }

    private String getBarcodeAction() {
        return isMotoSensorExist() ? BARCODE_LASER_ACTION : BARCODE_CCD_ACTION;
    }

    private String getPackageName() {
        String action = getBarcodeAction();
        // For example, "com.pax.moto.scanner.CaptureActivity" gives "com.pax.moto.scanner".
        return action.substring(0, action.lastIndexOf("."));
    }

    /**
     * Format and content start empty. The extra names depend on the sensor check, and a missing
     * extra sets null.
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

    private void createScanAppCtx() {
        String pkg = getPackageName();

        try {
            // On NameNotFoundException, appAtx keeps its earlier value, which is null on the first
            // attempt.
            appAtx = ctx.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one key with a boolean value, defaulting to false when "value" is missing. It does
     * nothing until bParam has been loaded.
     */
    private void setReceivedParam(Intent intent) {
        if (bParam == null) return;
        Log.d(TAG, "setReceivedParam:" + intent.getStringExtra("key") + "value = "
                + intent.getBooleanExtra("value", false));
        bParam.paramMap.put(intent.getStringExtra("key"), intent.getBooleanExtra("value", false));
    }

    public BarcodeParam getBarcodeParam() {
        BarcodeParam barcodeParam = new BarcodeParam();

        // On a cache hit the caller gets a copy, so edits to it do not change bParam until they
        // pass through setBarcodeParam.
        if (bParam != null && bParam.paramMap != null && bParam.paramMap.size() > 0) {
            barcodeParam.paramMap = new HashMap<String, Object>();
            barcodeParam.paramMap.putAll(bParam.paramMap);

            return barcodeParam;
        }

        // will start scan service when param going to be read
        instance.createScanAppCtx();

        String pkg = getPackageName();
        Intent service = new Intent(pkg + ".ParamService.ACTION");
        service.putExtra("action", "getParam");
        // The service call is not awaited; only the sleep below gives the scan app time before its
        // preferences are read.
        ctx.startService(service);

        // Waits 1000 ms on the first run recorded in "SCANNER", and 300 ms afterwards.
        int waitTime = firstRun() ? 1000 : 300;

        Log.d(TAG, "waitTime = " + waitTime);

        try {
            Thread.sleep(waitTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // If appAtx or prefs is null, paramMap stays null and is cached that way. A later
        // setBarcodeParam then fails in checkParam, and the next getBarcodeParam takes this load
        // path again.
        if (appAtx != null) {
            SharedPreferences prefs = appAtx.getSharedPreferences("PREFS", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
            Log.d(TAG, "prefs = " + prefs);

            if (prefs != null) {
                Map<String, ?> map = prefs.getAll();
                Log.d(TAG, "map = " + map.size());

                // This loop only logs each entry's type and value.
                Iterator<String> ite = map.keySet().iterator();

                while (ite.hasNext()) {
                    String key = ite.next();

                    Object mapObj = map.get(key);

                    if (mapObj instanceof Boolean) {
                        Log.d(TAG, "Boolean: " + key + " value:" + (boolean) mapObj);
                    } else if (mapObj instanceof String) {
                        Log.d(TAG, "String: " + key + " value:" + (String) mapObj);
                    } else if (mapObj instanceof Integer) {
                        Log.d(TAG, "Integer: " + key + " value:" + (int) mapObj);
                    }
                }
                // The map from getAll is not copied here; it becomes the cached map that
                // checkParam later writes into.
                barcodeParam.paramMap = (Map<String, Object>) map;
            }
        }

        // The result is cached even when empty or null. The cache is only reused once it holds at
        // least one entry.
        bParam = barcodeParam;

        return barcodeParam;
    }

    /**
     * Returns true if any decoder key is true. For example, only "preferences_decode_QR" true
     * gives true, while all false or missing gives false. A non-Boolean value under one of these
     * keys throws ClassCastException.
     */
    private boolean checkZxingScannerType(Map<String, Object> newMap) {
        for (int i = 0; i < keys.length; i++) {
            Boolean value1 = (Boolean) newMap.get(keys[i]);

            if (value1 != null && value1) return true;
        }

        Log.w(TAG, "checkZxingScannerType error");

        return false;
    }

    /**
     * Merges param2 into param1's map and returns false to reject the update. Changes are staged
     * in the copy newMap and applied only after every key has been checked, so a rejection leaves
     * param1 untouched.
     */
    private boolean checkParam(BarcodeParam param1, BarcodeParam param2) {
        if (param1 == null || param2 == null || param1.paramMap == null) return false;

        Map<String, Object> oldMap = param1.paramMap;
        Map<String, Object> newMap = new HashMap<String, Object>();
        newMap.putAll(oldMap);

        Map<String, Object> tmpNewMap = param2.paramMap;

        if (tmpNewMap != null) {
            // The laser scanner skips the decoder check; the camera scanner needs at least one
            // decoder enabled.
            if (!isMotoSensorExist() && !checkZxingScannerType(tmpNewMap)) return false;

            Iterator<String> ite = tmpNewMap.keySet().iterator();

            while (ite.hasNext()) {
                String key = ite.next();

                Object oldObj = newMap.get(key);
                Object newObj = tmpNewMap.get(key);

                // Keys not already present, or with a null value on either side, are skipped, so
                // new settings cannot be added. For example, {"preferences_decode_QR": false, "x":
                // 1} applied to {"preferences_decode_QR": true} changes QR to false and ignores
                // "x".
                if (oldObj == null || newObj == null) continue;

                // Runtime classes must match, so an Integer sent for a Boolean key rejects the
                // whole update.
                if (!oldObj.getClass().getName().equals(newObj.getClass().getName()))
                    return false;

                if (oldObj instanceof Boolean && newObj instanceof Boolean) {
                    Log.d(TAG, key + " Boolean");
                    newMap.put(key, newObj);
                } else if (oldObj instanceof String && newObj instanceof String) {
                    Log.d(TAG, key + " String");
                    newMap.put(key, newObj);
                } else if (oldObj instanceof Integer && newObj instanceof Integer) {
                    Log.d(TAG, key + " Integer");
                    newMap.put(key, newObj);
                }
            }
        }

        // When param2's map is null, this rewrites the old values unchanged and the method returns
        // true.
        oldMap.putAll(newMap);

        return true;
    }

    public boolean setBarcodeParam(BarcodeParam param) {
        if (!isScanerOpened) return false;

        // Fails when bParam or its map is null, for example after a failed preference load.
        if (!checkParam(bParam, param)) {
            Log.d(TAG, "checkParam Error");
            return false;
        }

        // will start scan service when param going to be write
        String pkg = getPackageName();
        Intent service = new Intent(pkg + ".ParamService.ACTION");
        service.putExtra("action", "setParam");

        // The whole merged map is sent, not only the changed keys. Values that are not Boolean,
        // String or Integer are left out of the extras.
        Map<String, Object> paramMap = bParam.paramMap;
        if (paramMap != null) {

            Iterator<String> ite = paramMap.keySet().iterator();

            while (ite.hasNext()) {
                String key = ite.next();

                Object mapObj = paramMap.get(key);

                if (mapObj instanceof Boolean) {
                    service.putExtra(key, (boolean) mapObj);
                } else if (mapObj instanceof String) {
                    service.putExtra(key, (String) mapObj);
                } else if (mapObj instanceof Integer) {
                    service.putExtra(key, (int) mapObj);
                }
            }

            ctx.startService(service);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Each call reloads settings through getBarcodeParam. On a cache hit, bParam is replaced by a
     * copy of itself.
     */
    public static ScannerManagerD800 getInstance(Context ctx) {
        Log.d(TAG, "getInstance " + ctx);
        if (instance == null) instance = new ScannerManagerD800();
        instance.setCtx(ctx);
        // Must follow setCtx, because loading settings uses ctx.
        instance.bParam = instance.getBarcodeParam();
        return instance;
    }

    public boolean scanOpen() {
        scanResult = null;

        if (isScanerOpened) return false;

        scanBatchItems = -1;
        isScanerOpened = true;

        barcodeRec = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getStringExtra("action");
                    if (action != null) {
                        Log.d(TAG, action);
                        // Unlike the other actions, "setPrefs" writes the broadcast key and value
                        // into bParam.
                        if (action.equals("setPrefs")) {
                            setReceivedParam(intent);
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

        // Sends the cancel broadcast while ctx is still set.
        if (isScannerStarted) scanStop();

        scanBatchItems = -1;

        if (isScanerOpened) {
            isScanerOpened = false;

            if (ctx != null && barcodeRec != null) {
                try {
                    // The exception is caught so closing finishes and barcodeRec is cleared even
                    // if unregistering fails.
                    ctx.unregisterReceiver(barcodeRec);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                barcodeRec = null;
            }
        }
    }

    public boolean setBatchScanMode(int scanBatchItems) {
        if (!isScanerOpened) return false;

        // Zero is accepted; a negative count is rejected and the previous value is kept.
        if (scanBatchItems < 0) return false;

        this.scanBatchItems = scanBatchItems;

        return true;
    }

    public boolean scanStart(ScannerListener callback) {
        Log.d(TAG, "isScanerOpened = " + isScanerOpened + " isScannerStarted = " + isScannerStarted);

        // Only one start is allowed per open, until scanStop clears the flag.
        if (!isScanerOpened || isScannerStarted) return false;

        startCompleted = false;
        isScannerStarted = true;
        this.callback = callback;

        Intent intent = new Intent();
        String action = getBarcodeAction();

        // This is -1 unless setBatchScanMode was called after the last open or stop.
        intent.putExtra("MaxScanBatchItems", scanBatchItems);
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

        // Until the activity has broadcast "resume", the caller blocks for one second before the
        // cancel is sent.
        if (!startCompleted) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The cancel goes out on "com.pax.barcode.Action", not on the action this class listens
        // on.
        Intent iScannerService = new Intent("com.pax.barcode.Action");
        iScannerService.putExtra("action", "cancel");
        ctx.sendBroadcast(iScannerService);
        isScannerStarted = false;
    }
}

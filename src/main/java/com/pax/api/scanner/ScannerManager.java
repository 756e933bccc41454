package com.pax.api.scanner;

import android.content.Context;

import com.pax.api.KeyboardException;
import com.pax.api.KeyboardManager;
import com.pax.api.scanner.impl.ScannerManagerA920;
import com.pax.api.scanner.impl.ScannerManagerD800;

public class ScannerManager {
    static ScannerManager instance = null;
    static ScannerManagerA920 instanceA920 = null;
    static ScannerManagerD800 instanceD800 = null;

    private static boolean isA920() {
        boolean isA920 = false;

        try {
            KeyboardManager.getInstance().kbhit();
        } catch (KeyboardException e) {
            e.printStackTrace();
            // keyboard error code 100 identifies an A920 terminal
            if (e.exceptionCode == 100) isA920 = true;
        }

        return isA920;
    }

    private ScannerManager() {
    }

    /**
     * get singleton scanner manager instance
     *
     * @param ctx the context from activity
     * @return return ScannerManager the singleton scanner manager instance
     */
    public static ScannerManager getInstance(Context ctx) {
        if (instance == null) {
            if (isA920()) instanceA920 = ScannerManagerA920.getInstance(ctx);
            else instanceD800 = ScannerManagerD800.getInstance(ctx);
            instance = new ScannerManager();
        }

        if (instanceA920 != null) instanceA920.setCtx(ctx);
        else if (instanceD800 != null) instanceD800.setCtx(ctx);

        return instance;
    }

    /**
     * open barcode reader device,must called before start
     *
     * @return true if open successful.otherwise false.
     */
    public boolean scanOpen() {
        if (isA920()) return instanceA920.scanOpen();
        else return instanceD800.scanOpen();
    }

    /**
     * close barcode reader device,can called after reading barcode by interrupted
     */
    public void scanClose() {
        if (isA920()) instanceA920.scanClose();
        else instanceD800.scanClose();
    }

    /**
     * set Batch Mode,the barcode reader can scan several codes at one time
     *
     * @param scanBatchItems max number of items to scan, must be >=0
     * @return true if mode set successful,otherwise false if scanner is not opened or value is negative
     */
    public boolean setBatchScanMode(int scanBatchItems) {
        if (isA920()) return instanceA920.setBatchScanMode(scanBatchItems);
        else return instanceD800.setBatchScanMode(scanBatchItems);
    }

    /**
     * start reading barcode,must called after open,result will be given by listener
     *
     * @param listener the listener of scanner,will be call after read barcode
     * @return true if started successful,otherwise false if scanner must be opened
     */
    public boolean scanStart(ScannerListener listener) {
        if (isA920()) return instanceA920.scanStart(listener);
        else return instanceD800.scanStart(listener);
    }

    /**
     * stop reading barcode,cancels the scan ui
     */
    public void scanStop() {
        if (isA920()) instanceA920.scanStop();
        else instanceD800.scanStop();
    }

    /**
     * get the params of scanner
     *
     * @return BarcodeParam the param returned
     */
    public BarcodeParam getBarcodeParam() {
        if (isA920()) return instanceA920.getBarcodeParam();
        else return instanceD800.getBarcodeParam();
    }

    /**
     * set the params of the scanner.
     *
     * @param param the params will be set to scanner
     * @return true if set parameters successful,otherwise false
     */
    public boolean setBarcodeParam(BarcodeParam param) {
        if (isA920()) return instanceA920.setBarcodeParam(param);
        else return instanceD800.setBarcodeParam(param);
    }
}

/*
 * Stand-in for the HCRFU RF card reader SDK's USB implementation com.HCRFU.ReaderAndroidUsb.
 * isSupported() recognises the reader's USB ids (the ones MHReader checks too), but the vendor
 * protocol is not available, so hc_init() reports -1 ("could not open the reader") and every
 * card operation fails with -1 (no card data is ever read).
 */
package com.HCRFU;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class ReaderAndroidUsb extends Reader {

    private static final int VENDOR_ID = 4292;
    private static final int PRODUCT_ID = 33485;

    public ReaderAndroidUsb(UsbManager manager) {
    }

    public static boolean isSupported(UsbDevice device) {
        return device != null && device.getVendorId() == VENDOR_ID && device.getProductId() == PRODUCT_ID;
    }

    /** @return a device handle (>= 0) or a negative error code */
    public long hc_init(UsbDevice device) {
        return -1;
    }

    @Override
    public int rf_beep(long fd, int msec) {
        return -1;
    }

    @Override
    public int rf_reset(long fd, int msec) {
        return -1;
    }

    @Override
    public int rf_card(long fd, int mode) {
        return -1;
    }

    @Override
    public int rf_authentication_key(long fd, int mode, int block, String key) {
        return -1;
    }

    @Override
    public int rf_read(long fd, int block) {
        return -1;
    }

    @Override
    public int rf_write(long fd, int block, String data) {
        return -1;
    }

    @Override
    public String getCardData() {
        return "";
    }

    @Override
    public int hc_exit(long fd) {
        return 0;
    }
}

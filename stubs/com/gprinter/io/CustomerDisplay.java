/*
 * Stand-in for the Gprinter SDK's CustomerDisplay (com.gprinter.io), the USB/serial
 * pole display driver. There is no such display here: openPort() fails with an
 * IOException (and tells the listener the port is closed), and the text/backlight
 * calls do nothing.
 */
package com.gprinter.io;

import android.content.Context;

import java.io.IOException;

public class CustomerDisplay {

    private static CustomerDisplay sInstance;

    private GpEquipmentPort.OnDataReceived mListener;

    private CustomerDisplay() {
    }

    public static synchronized CustomerDisplay getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomerDisplay();
        }
        return sInstance;
    }

    public void openPort() throws IOException {
        if (mListener != null) {
            mListener.onPortOpen(false);
        }
        throw new IOException("Gprinter customer display not present");
    }

    public void setReceivedListener(GpEquipmentPort.OnDataReceived listener) {
        mListener = listener;
    }

    public void getBacklightTimeout() {
        // the answer would come back through onBacklightTimeout(); no device, no answer
    }

    public void clear() {
        // no device
    }

    public void setTextCurrentCursor(String text) {
        // no device
    }

    public void setBacklight(boolean on) {
        // no device
    }
}

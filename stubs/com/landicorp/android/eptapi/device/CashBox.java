/*
 * Stand-in for the Landi EPT API's cash drawer. There is no Landi cash drawer here: opening it
 * reports failure to the listener with the API's "device does not exist or is disabled" code (141).
 */
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.exception.RequestException;

public class CashBox {
    private static final int ERROR_DEVICE_NOT_EXIST = 141;

    private OnBoxOpenListener listener;

    public CashBox(String deviceName) {
    }

    public void setOnBoxOpenListener(OnBoxOpenListener listener) {
        this.listener = listener;
    }

    public void openBox() throws RequestException {
        if (listener != null) {
            listener.onBoxOpenFail(ERROR_DEVICE_NOT_EXIST);
        }
    }

    public interface OnBoxOpenListener {
        void onBoxOpened();

        void onBoxOpenFail(int error);

        void onCrash();
    }
}

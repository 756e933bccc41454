/*
 * Stand-in for the JieBao terminal's GPIO control (native library): switches
 * the LED indicator lines and the LED control mode. There are no GPIO lines
 * here; each call returns -1 (callers treat any non-zero result as failure).
 */
package tools;

import android.util.Log;

public class GpioControl {

    private static final String TAG = "GpioControl";

    private static final int NO_DEVICE = -1;

    public static int LED_CTL(boolean on) {
        Log.w(TAG, "LED_CTL(" + on + "): no GPIO device");
        return NO_DEVICE;
    }

    public static int convertLed() {
        Log.w(TAG, "convertLed: no GPIO device");
        return NO_DEVICE;
    }

    public static int QX_CTL(boolean on) {
        Log.w(TAG, "QX_CTL(" + on + "): no GPIO device");
        return NO_DEVICE;
    }
}

/*
 * Writes sale amounts to the device SDK customer display, which is created on first use and cached
 * in a static field.
 */
package com.taltetro.cloud.pos.display;

import android.util.Log;

import com.quarovel.device.CustomerDisplay;
import com.taltetro.cloud.pos.posmain.PosEnumOperatorStatus;

/**
 * POSIN客显类
 */
public class PosinDisplay {
    private static CustomerDisplay mDisplay = null;
    public static final String TAG = "PosinDisplay";

    public static void display(PosEnumOperatorStatus status, String number) {

        // If the display cannot be created nothing is shown, and the next call tries again.
        if (!open()) return;
        mDisplay.clear();
        if (status == PosEnumOperatorStatus.PAY || status == PosEnumOperatorStatus.PLU) {
            String str =  "总计:";

            // Right-aligns the amount in seven characters: "12.5" becomes three spaces then
            // "12.5"; longer values are kept whole.
            str += padLeft(number, 7);
            mDisplay.setCursorPos(0, 0);
            mDisplay.write(str);
        }
        if (status == PosEnumOperatorStatus.CHG) {
            String str =  "找零:";

            str += padLeft(number, 7);
            mDisplay.setCursorPos(0, 0);
            mDisplay.write(str);

        }
        // The welcome line always goes on row 3 after the screen is cleared, whatever the status.
        mDisplay.setCursorPos(3, 0);
        String str = "    欢迎光临";
            // The welcome string is already longer than four characters, so padLeft returns it
            // unchanged.
            str = padLeft(str, 4);
        mDisplay.write(str);
    }
    public static String padLeft(String txt, int maxLength) {
        if (txt.length() < maxLength) {
            StringBuffer appendedTxt = new StringBuffer();

            int neededBlanks = maxLength - txt.length();
            for (; neededBlanks > 0; --neededBlanks) {
                appendedTxt.append(' ');
            }
            appendedTxt.append(txt);
            return appendedTxt.toString();
        } else
            return txt;
    }

    private static boolean open() {
        if (mDisplay != null) {
            return true;
        }
        try {
            mDisplay = CustomerDisplay.newInstance();
        } catch (Throwable e) {
            Log.v(TAG, e.getMessage());
            return false;
        }
        return true;
    }
}

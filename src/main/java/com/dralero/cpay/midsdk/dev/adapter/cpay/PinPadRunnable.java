/*
 * Builds a PinInfo request from the caller's PinParams and from the PinPadImpl's key index and
 * length limits. It then starts remote PIN entry with a PinPadCallback bound to this runnable.
 * Results arrive later through that callback. The only failure reported from here is a
 * RemoteException from the start call, which uses the same message code as a PIN exception.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.RemoteException;
import android.text.TextUtils;

import com.dralero.cpay.midsdk.dev.common.utils.HexUtils;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.BaseInterface;
import com.dralero.cpay.midsdk.dev.define.IPinPadDev;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinParams;
import com.dralero.sytadex.aidl.pinpad.PinInfo;
import com.dralero.sytadex.aidl.pinpad.PinPadInputPinCallback;

class PinPadRunnable implements Runnable {

    final PinPadImpl pinPad;
    final PinParams params;

    PinPadRunnable(PinPadImpl pinPad, PinParams params) {
        this.pinPad = pinPad;
        this.params = params;
    }

    @Override
    public void run() {
        byte index = (byte) pinPad.getPinPadDev().getPikIndex();
        // Mode is 1 when a random value is supplied, and that value is also hex-encoded below;
        // otherwise mode is 0 and random stays null.
        int inputMode = params.getRandom() == null ? 0 : 1;
        String pan = params.getPan();
        // a missing or too short card number is replaced by a placeholder PAN
        if (TextUtils.isEmpty(pan) || pan.length() < 13) {
            BaseInterface.logger.warn(IPinPadDev.TAG, "PanBlock = " + maskPan(pan) + "，此卡号非法！");
            pan = "1234567890123";
        }
        String amount = params.getAmount();
        int minlen = pinPad.getMinkeyLength().getMinLen();
        int maxLen = pinPad.getMaxkeyLength().getMaxLen();

        String random = params.getRandom() == null ? null
                : HexUtils.bytesToHexString(params.getRandom());
        byte encryMode = (byte) params.getMode().getCpayValue();
        int needCard = pan == null ? 0 : 1;
        // An inputTimes of exactly 1 maps to 0; any other value, such as 0 or 3, maps to 1.
        int inputTimes = (params.getInputTimes() == 1) ? 0 : 1;
        PinInfo pinInfo = new PinInfo(index, (byte) inputMode, pan, amount, minlen, maxLen,
                random, encryMode, (byte) needCard, (byte) inputTimes);
        // Cancel-by-key is set after construction because the constructor takes no such argument.
        pinInfo.setCanclable(params.isCancelByPressKey());
        BaseInterface.logger.info(IPinPadDev.TAG, "index = " + index + "  " + "inputMode = " + inputMode + "  "
                + "pan = " + maskPan(pan) + "  " + "amount = " + amount + "  " + "minlen = " + minlen + "  " + "maxLen = " + maxLen + "  " + "random = " + random + "  "
                + "encryMode = " + encryMode + "  " + "needCard = " + needCard + "  " + "inputTimes = " + inputTimes);

        PinPadInputPinCallback callback = new PinPadCallback(this);
        try {
            pinPad.getPinPadDev().getPin(pinInfo, callback);
        } catch (RemoteException e) {
            BaseInterface.logger.warn(IPinPadDev.TAG, "执行PIN输入失败，" + e.toString());
            // Code 259 matches onReadPinException, so listeners handle a failed start and a
            // reported exception alike.
            MessageSender.sendMessage(pinPad.getHandler(), 259);
        }
    }

    /**
     * Masks all but the last four characters for logging. For example, 1234567890123 gives nine
     * asterisks then 0123, while strings of four or fewer characters are fully masked, so 1234
     * gives ****, and null stays null.
     */
    private static String maskPan(String pan) {
        if (pan == null) {
            return null;
        }
        int len = pan.length();
        int visible = len > 4 ? 4 : 0;
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len - visible; i++) {
            sb.append('*');
        }
        sb.append(pan.substring(len - visible));
        return sb.toString();
    }
}

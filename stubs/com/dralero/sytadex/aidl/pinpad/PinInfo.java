/*
 * Stand-in for the Dralero device service's PinInfo (AIDL parcelable): the
 * parameters of one PIN input on the PIN pad (key index, input mode, card
 * number, amount, length limits, random, encryption mode, flags).
 */
package com.dralero.sytadex.aidl.pinpad;

public class PinInfo {
    private final byte keyIndex;
    private final byte inputMode;
    private final String pan;
    private final String amount;
    private final int minLength;
    private final int maxLength;
    private final String random;
    private final byte encryMode;
    private final byte needCard;
    private final byte inputTimes;
    private boolean cancelable;

    public PinInfo(byte keyIndex, byte inputMode, String pan, String amount, int minLength, int maxLength,
                   String random, byte encryMode, byte needCard, byte inputTimes) {
        this.keyIndex = keyIndex;
        this.inputMode = inputMode;
        this.pan = pan;
        this.amount = amount;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.random = random;
        this.encryMode = encryMode;
        this.needCard = needCard;
        this.inputTimes = inputTimes;
    }

    public void setCanclable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}

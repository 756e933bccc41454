/*
 * Collects the inputs for one PIN entry request: the PIN type, the encryption mode, the random
 * bytes, the PAN, the amount, the tips text, inputTimes, and whether a key press may cancel entry.
 * It is a plain holder with a no-argument constructor and setters that check nothing. toString
 * prints every field.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

import java.util.Arrays;

public class PinParams {

    /**
     * Defaults are ONLINE_PIN, inputTimes 1, empty tips, MODE_0, and cancelByPressKey true. The
     * random, pan and amount fields stay null until they are set.
     */
    private EnumPinType type = EnumPinType.ONLINE_PIN;
    private byte[] random;
    private int inputTimes = 1;
    private String pan;
    private String tips = "";
    private EnumEncryMode mode = EnumEncryMode.MODE_0;
    private String amount;
    private boolean cancelByPressKey = true;

    public PinParams() {

    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getInputTimes() {
        return inputTimes;
    }

    public void setInputTimes(int inputTimes) {
        this.inputTimes = inputTimes;
    }

    public EnumEncryMode getMode() {
        return mode;
    }

    /**
     * The setters store null as given, so type and mode can become null after construction despite
     * their defaults.
     */
    public void setMode(EnumEncryMode mode) {
        this.mode = mode;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public byte[] getRandom() {
        return random;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so any later change the caller makes
     * to that array shows up here.
     */
    public void setRandom(byte[] random) {
        this.random = random;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public EnumPinType getType() {
        return type;
    }

    public void setType(EnumPinType type) {
        this.type = type;
    }

    public boolean isCancelByPressKey() {
        return cancelByPressKey;
    }

    public void setCancelByPressKey(boolean cancelByPressKey) {
        this.cancelByPressKey = cancelByPressKey;
    }

    @Override
    public String toString() {
        return "PinParams{" +
                "type=" + type +
                ", random=" + Arrays.toString(random) +
                ", inputTimes=" + inputTimes +
                ", pan='" + pan + '\'' +
                ", tips='" + tips + '\'' +
                ", mode=" + mode +
                ", amount='" + amount + '\'' +
                ", cancelByPressKey=" + cancelByPressKey +
                '}';
    }
}

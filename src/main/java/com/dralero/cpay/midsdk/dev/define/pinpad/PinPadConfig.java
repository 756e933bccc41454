/*
 * Holds the PIN pad settings: which pad type to use, the tmk, pik, mak and tdk index values, the
 * timeout, and the minimum and maximum PIN lengths. The constructor sets every default, getters
 * and setters expose each field, and toString prints all of them.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

public class PinPadConfig {

    private EnumPinPadType type ; //  PinPad类型
    private int tmkIndex; // 使用的tmk下标
    private int pikIndex; // 使用的pik下标
    private int makIndex; // 使用的mak下标
    private int tdkIndex; // 使用的tdk下标
    private int timeout; // 超时时间
    private int minLen; // 密码最短长度
    private int maxLen; // 密码最大长度

    /**
     * Defaults are the internal pad, all four key indices 0, timeout 0, and a PIN length from 0 to
     * 6. Any field a caller does not set keeps these values.
     */
    public PinPadConfig() {
        this.type = EnumPinPadType.PIN_PAD_TYPE_INTERNEL;
        this.tmkIndex = 0;
        this.pikIndex = 0;
        this.makIndex = 0;
        this.tdkIndex = 0;
        this.timeout = 0;
        this.minLen = 0;
        this.maxLen = 6;
    }

    public int getMakIndex() {
        return makIndex;
    }

    public void setMakIndex(int makIndex) {
        this.makIndex = makIndex;
    }

    public int getMaxLen() {
        return maxLen;
    }

    /**
     * The length, index and timeout setters store values as given, with no range check. Keeping
     * minLen at or below maxLen is therefore up to the caller.
     */
    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    public int getMinLen() {
        return minLen;
    }

    public void setMinLen(int minLen) {
        this.minLen = minLen;
    }

    public int getPikIndex() {
        return pikIndex;
    }

    public void setPikIndex(int pikIndex) {
        this.pikIndex = pikIndex;
    }

    public int getTdkIndex() {
        return tdkIndex;
    }

    public void setTdkIndex(int tdkIndex) {
        this.tdkIndex = tdkIndex;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTmkIndex() {
        return tmkIndex;
    }

    public void setTmkIndex(int tmkIndex) {
        this.tmkIndex = tmkIndex;
    }

    public EnumPinPadType getType() {
        return type;
    }

    /**
     * Ignores null, so type keeps its previous value and getType never returns null.
     */
    public void setType(EnumPinPadType type) {
        if (type == null) {
            return;
        }
        this.type = type;
    }

    @Override
    public String toString() {
        return "PinPadConfig{" +
                "makIndex=" + makIndex +
                ", type=" + type +
                ", tmkIndex=" + tmkIndex +
                ", pikIndex=" + pikIndex +
                ", tdkIndex=" + tdkIndex +
                ", timeout=" + timeout +
                ", minLen=" + minLen +
                ", maxLen=" + maxLen +
                '}';
    }
}

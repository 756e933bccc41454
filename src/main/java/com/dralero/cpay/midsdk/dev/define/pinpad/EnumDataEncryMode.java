/*
 * Pairs each data encryption mode with two integer codes, one per getter. ECB and CBC share
 * cpayValue 0x00, so only lklValue (0x00 versus 0x01) tells them apart.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

/**
 * 加密数据加密模式
 */
public enum  EnumDataEncryMode {
    ECB(0x00, 0x00), // ECB模式
    CBC(0x00, 0x01); // CBC模式

    private int cpayValue;
    private int lklValue;

    EnumDataEncryMode(int cpayValue, int lklValue) {
        this.cpayValue = cpayValue;
        this.lklValue = lklValue;
    }

    public int getCpayValue() {
        return cpayValue;
    }

    public int getLklValue() {
        return lklValue;
    }
}

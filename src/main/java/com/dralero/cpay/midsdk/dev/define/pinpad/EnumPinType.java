/*
 * Online and offline PIN share cpayValue 0x00 and differ only in lklValue, which is 0x00 for
 * online and 0x01 for offline.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

public enum  EnumPinType {

    ONLINE_PIN(0x00, 0x00),
    OFFLINE_PIN(0x00, 0x01);


    private int cpayValue;
    private int lklValue;

    EnumPinType(int cpayValue, int lklValue) {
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

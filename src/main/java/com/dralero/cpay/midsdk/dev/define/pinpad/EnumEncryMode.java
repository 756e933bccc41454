/*
 * Maps MODE_0 to MODE_3 onto cpayValue 0x00 to 0x03 in order. Every mode has lklValue 0x00, so
 * only the cpay code distinguishes the modes.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

public enum  EnumEncryMode {

    MODE_0(0x00, 0x00),
    MODE_1(0x01, 0x00),
    MODE_2(0x02, 0x00),
    MODE_3(0x03, 0x00);

    private int cpayValue;
    private int lklValue;

    EnumEncryMode(int cpayValue, int lklValue) {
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

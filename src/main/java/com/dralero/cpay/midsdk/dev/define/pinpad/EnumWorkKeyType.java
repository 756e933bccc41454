/*
 * Maps each working key kind to two codes, where lklValue is always cpayValue plus one: PIK is
 * 0x00/0x01, TDK is 0x01/0x02, and MAK is 0x02/0x03.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

public enum  EnumWorkKeyType {
    MAK(0x02, 0x03),
    TDK(0x01, 0x02),
    PIK(0x00, 0x01);


    private int cpayValue;
    private int lklValue;

    EnumWorkKeyType(int cpayValue, int lklValue) {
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

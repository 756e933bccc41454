/*
 * Gives each MAC type two integer codes. The cpayValue codes 0x01 to 0x06 are distinct, one per
 * constant. The lklValue is 0x01 only for CUP_ECB and 0x00 for the other five types, so those five
 * cannot be told apart by that code.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

/**
 * MAC类型
 */
public enum  EnumMacType {

    X919(0x03, 0x00), // x9.19
    CUP_ECB(0x02, 0x01), // 银联ECB
    X919_00(0x04, 0x00),
    X919_MP(0x05, 0x00 ),
    XOR_3DES(0x06, 0x00), // 异或三次DES
    BOC_EXTENED(0x01, 0x00);

    private int cpayValue;
    private int lklValue;

    EnumMacType(int cpayValue, int lklValue) {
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

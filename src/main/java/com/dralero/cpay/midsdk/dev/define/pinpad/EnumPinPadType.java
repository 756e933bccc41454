/*
 * Pairs the internal and external PIN pad with two codes each: internal is cpay 0x02 and lkl 0x00,
 * and external is cpay 0x03 and lkl 0x01.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

/**
 * 密码键盘类型
 */
public enum  EnumPinPadType {
    PIN_PAD_TYPE_INTERNEL(0x02, 0x00), // 内置pinpad
    PIN_PAD_TYPE_EXTERNEL(0x03, 0x01); // 外置pinpad


    private int cpayValue;
    private int lklValue;

    EnumPinPadType(int cpayValue, int lklValue) {
        this.cpayValue = cpayValue;
        this.lklValue = lklValue;
    }
}

/*
 * Pairs each of four print darkness levels with a cpay code and an lkl code; both codes equal the
 * level number, 1 through 4, and each has a getter.
 */
package com.dralero.cpay.midsdk.dev.define.printer;

public enum  EnumGrayLevel {
    LEVEL1(1,1),
    LEVEL2(2,2),
    LEVEL3(3,3),
    LEVEL4(4,4)
    ;


    private int cpayValue;
    private int lklValue;

    EnumGrayLevel(int cpayValue, int lklValue) {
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

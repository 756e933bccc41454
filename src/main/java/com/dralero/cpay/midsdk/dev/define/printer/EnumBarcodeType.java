/*
 * Maps each barcode symbology name to a pair of numeric codes; every cpayValue is 0, and only the
 * lkl code can be read, through getLklValue.
 */
package com.dralero.cpay.midsdk.dev.define.printer;

/**
 * 打印条码类型（拉卡拉巨坑）
 */
public enum  EnumBarcodeType {
    UPCA(0,65),
    UPCE(0,66),
    EAN8(0,68),
    EAN13(0,67),
    ITF(0,70),
    CODEBAR(0,71),
    CODE39(0,69),
    CDDE93(0,72),
    CODE128(0,73)
    ;


    /**
     * 中民的条码类型
     */
    private int cpayValue;

    /**
     * 拉卡拉的条码类型
     */
    private int lklValue;

    EnumBarcodeType(int cpayValue, int lklValue) {
        this.cpayValue = cpayValue;
        this.lklValue = lklValue;
    }

    public int getLklValue() {
        return lklValue;
    }
}

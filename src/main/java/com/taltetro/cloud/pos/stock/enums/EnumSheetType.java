/*
 * Names sheet kinds by a short text code and maps such a code back to its constant.
 */
package com.taltetro.cloud.pos.stock.enums;

public enum EnumSheetType {
    /**
     * 入库
     */
    PI("PI"),
    /**
     * 退货
     */
    RO("RO"),
    /**
     * 盘点
     */
    GL("GL"),
    /**
     * 销售
     */
    SALE("SALE");

    private final String value;

    EnumSheetType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares the argument case-insensitively with each constant's code, so "pi" yields PI; a
     * null or unknown code throws IllegalArgumentException instead of returning null.
     */
    public static EnumSheetType getEnum(String arg) {
        if (arg == null) throw new IllegalArgumentException();
        for (EnumSheetType k : EnumSheetType.values()) {
            if (arg.equalsIgnoreCase(k.getValue()))
                return k;
        }
        throw new IllegalArgumentException();
    }
}

/*
 * Two-state sheet status whose getValue returns 0 for NORMAL (unapproved) and 1 for APPROVED.
 */
package com.taltetro.cloud.pos.stock.enums;

/**
 * 描述：单据状态
 */

public enum EnumSheetStatus {
    /**
     * 未审核
     */
    NORMAL(0),
    /**
     * 已审核
     */
    APPROVED(1);

    private int value;

    EnumSheetStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}

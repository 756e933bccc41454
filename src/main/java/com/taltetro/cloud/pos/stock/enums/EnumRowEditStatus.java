/*
 * Enumerates the edit state of a sheet row, each with a fixed integer code from getValue: Normal
 * 0, AddNew 1, Modified 2, Deleted 3.
 */
package com.taltetro.cloud.pos.stock.enums;

/**
 * 编辑单据行状态
 */

public enum EnumRowEditStatus {
    /**
     * 正常（保存后打开单据,未修改记录）
     */
    Normal(0),
    /**
     * 增加
     */
    AddNew(1),
    /**
     * 修改
     */
    Modified(2),
    /**
     * 删除
     */
    Deleted(3);

    private final int value;

    EnumRowEditStatus(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }

}

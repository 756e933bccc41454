package com.taltetro.cloud.pos.util;

/**
 * @title:外设种类
 */
public interface PeripheralKinds {
    /**
     * 打印机
     */
    int printer = 0;
    /**
     * 显示屏
     */
    int display = 1;
}

package com.dralero.cpay.midsdk.dev;

public enum  EnumDeviceStatus {
    /**设备关闭 */
    CLOSE,
    /**设备忙碌*/
    BUSY,
    /** 设备空闲 */
    IDLE
}

package com.dralero.cpay.midsdk.dev;

public enum EnumDeviceType {

    /**磁卡设备*/
    CARD_READER_DEV,
    /**芯片卡设备*/
    IC_CARD_DEV,
    /**射频设备*/
    RF_CARD_DEV,
    /** 密码键盘 */
    PINPAD_DEV,
    /** Pboc服务 */
    PBOC_SERVICE,
    /** 系统服务*/
    SYSTEM_SERVICE,
    /**串口设备 */
    SERIAL_PORT_DEV,
    /**打印设备*/
    PRINTER_DEV,
    /**OLED显示设备 */
    OLED_DEV,
    /**安全系统模块 */
    PSAM_DEV;
}

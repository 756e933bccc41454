/*
 * Lists printer states and turns the raw status codes of two device back ends into them. Each
 * mapping method is a plain switch, and any code it does not list falls to UNKNOWN_EXCEPTION, so
 * callers never get null.
 */
package com.dralero.cpay.midsdk.dev.define.printer;

/**
 * 打印机状态(根据现行标准有一定的删减，）
 */

public enum EnumPrinterStatus {
    /**
     * 正常
     */
    OK,
    /**
     * 打印缓冲区满时调用打印机
     */
    BUSY,
    /**
     * 打印机过热
     */
    OVER_HEATER,

    /**
     * 打印机缺纸
     */
    NO_PAPER,
    /**
     * 打印机命令错误
     */
    CMD_ERROR,
    /**
     * 打印机自检脱机内存不够
     */
    LOW_MEMORY,

    /**
     * 未知异常
     */
    UNKNOWN_EXCEPTION;

    /**
     * 根据中民提供的打印机状态码转成枚举
     *
     * @param code 中民打印机状态码
     * @return 对应的枚举
     */
    static public EnumPrinterStatus cpayCodeMapEnum(int code) {
        // Two codes, 0x1006 and 0x1007, both yield OVER_HEATER; for example 0x1010 gives
        // LOW_MEMORY and 0x1005 gives UNKNOWN_EXCEPTION.
        switch (code) {
            case 0x0:
                return OK;
            case 0x1006:
            case 0x1007:
                return OVER_HEATER;

            case 0x1008:
                return NO_PAPER;

            case 0x1009:
                return CMD_ERROR;
            case 0x1003:
                // 对应 打印缓冲区满时调用打印机
                return BUSY;
            case 0x1010:
                return LOW_MEMORY;
            default:
                return UNKNOWN_EXCEPTION;
        }
    }

    /**
     * 根据拉卡拉提供的打印机状态码转成枚举
     *
     * @param code 拉卡拉打印机状态码
     * @return 对应的枚举
     */
    public static EnumPrinterStatus lklCodeMapEnum(int code) {
        // Only 0 and 1 are recognised here, so BUSY, OVER_HEATER, CMD_ERROR and LOW_MEMORY never
        // come from this mapping.
        switch (code) {
            case 0:
                return OK;
            case 1:
                return NO_PAPER;
            default:
                return UNKNOWN_EXCEPTION;
        }
    }
}

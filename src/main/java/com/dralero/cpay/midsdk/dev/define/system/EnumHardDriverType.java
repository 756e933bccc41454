/*
 * Two kinds of hardware driver, named OS and DRIVER_RES_PKG, with no data or behaviour attached.
 */
package com.dralero.cpay.midsdk.dev.define.system;

/**
 * 硬件驱动类型
 */

public enum  EnumHardDriverType {

    OS, DRIVER_RES_PKG;
}

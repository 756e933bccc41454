/*
 * Gives IC card devices a shared warning for remote service failures in a named function.
 */
package com.dralero.cpay.midsdk.dev.define;

/**
 * {@link IIcCardDev}的抽象类，实现IC卡设备读写其中部分的结构逻辑
 *
 *
 */

public abstract class AbsIcCardDev implements IIcCardDev {

    protected void logRemoteExp(String funcName) {
        logger.warn(TAG, funcName + "，远程服务异常");
    }
}

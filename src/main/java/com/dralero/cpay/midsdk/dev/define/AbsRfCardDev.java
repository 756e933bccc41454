/*
 * Gives RF card devices a shared warning for remote service failures in a named function.
 */
package com.dralero.cpay.midsdk.dev.define;

/**
 * {@link IRfCardDev}的抽象类，实现RF卡操作接口部分的结构逻辑
 *
 *
 */

public abstract class AbsRfCardDev implements IRfCardDev {

    protected void logRemoteExp(String funcName) {
        logger.warn(TAG, funcName + "，远程服务异常");
    }
}

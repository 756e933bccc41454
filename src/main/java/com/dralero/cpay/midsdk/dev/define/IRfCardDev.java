package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.define.cardreader.EnumCardType;

/**
 * RF卡读写接口类 功能列表：RF卡
 *
 */
public interface IRfCardDev extends BaseInterface {
    String TAG = "IRfCardDev";

    /**
     * RF卡打开
     */
    void open();

    boolean getStatus();

    /**
     * RF卡复位
     */
    byte[] reset();

    /**
     * 发送尺寸请求指令，必须在复位之后使用
     *
     * @param rats 尺寸请求指令
     * @return 尺寸返回信息
     */

    byte[] send(byte[] rats);

    EnumCardType readCardType();

    /**
     * RF卡Halt
     */
    void halt();

    /**
     * RF卡关闭
     */
    void close();

}

package com.dralero.cpay.midsdk.dev.define;

/**
 * IC卡接口类
 * 功能列表：IC卡
 */
public interface IIcCardDev extends BaseInterface {
    String TAG = "IIcCardDev";

    /**
     * IC卡打开
     */
    void open();

    /**
     * 获取卡状态
     *
     * @return true 存在卡 false 无卡
     */
    boolean getStatus();

    /**
     * IC卡复位
     */
    byte[] reset();

    /**
     * 发送APDU指令
     *
     * @param apdu Command 指令
     * @return APDU指令返回
     */
    byte[] send(byte[] apdu);

    /**
     * IC卡Halt
     */
    void halt();

    /**
     * IC卡关闭
     */
    void close();

}

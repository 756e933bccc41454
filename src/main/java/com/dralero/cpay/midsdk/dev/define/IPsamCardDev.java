package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.define.psam.EnumPsamIndex;

/**
 * PSAM卡读卡器类，每种格式的PSAM对应一个接口对象
 */
public interface IPsamCardDev extends BaseInterface {

    String TAG = "IPsamCardDev";

    /**
     * PSAM卡打开
     *
     * @return true 成功 false 失败
     */
    boolean open(EnumPsamIndex index);

    /**
     * PSAM卡复位
     */
    byte[] reset();

    /**
     * 设置ETU偏差
     *
     * @param etu ETU 最大为0xFF
     * @return true 成功 false 失败
     */
    boolean setETU(byte etu);

    /**
     * 发送APDU指令
     *
     * @param apdu Command 指令
     * @return APDU指令返回
     */
    byte[] sendAPDU(byte[] apdu);

    /**
     * PSAM关闭
     *
     * @return true 成功 false 失败
     */
    boolean close();


}

package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.define.cardreader.CardReaderListener;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumReadCardType;

/**
 * 读卡器标准接口定义
 * <p>
 * 功能列表：读卡器、信号音
 *
 */
public interface ICardReaderDev extends BaseInterface {

    int MSG_FIND_MAG_CARD = 0x100;
    int MSG_FIND_IC_CARD = 0x101;
    int MSG_FIND_RF_CARD = 0x102;
    int MSG_CANCELED = 0x104;
    int MSG_TIMEOUT = 0x103;
    int MSG_FAILURE = 0x105;
    int MSG_ERROR = 0x106;

    String TAG = buildTag();

    static String buildTag() {
        return ICardReaderDev.class.getSimpleName();
    }

    /**
     * 开始读卡（可指定读卡类型，同时可配置读卡器延时取卡行为和超时时间）
     *
     * @param cardType 寻卡类型
     * @param timeout  超时时间、单位：秒
     * @param listener 读卡器状态监听
     */
    void beginReadCard(EnumReadCardType cardType, long timeout, CardReaderListener listener);


    /**
     * 强制停止读卡
     */
    void stopReadCard();


    /**
     * 读卡器声音开关
     *
     * @param enable true : 静音  false : 非静音状态
     */
    void toggleSoundEffect(boolean enable);


}

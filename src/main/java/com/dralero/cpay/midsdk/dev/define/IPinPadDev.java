/*
 * Declares the PIN pad contract: opening and configuring the pad, PIN entry reported to a
 * PinListener and ended by confirmPin or cancelGetPin, two-line display, mac and random
 * generation, data encryption, and loading of key material by zone or by work-key type.
 */
package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.define.pinpad.EnumDataEncryMode;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumMacType;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumWorkKeyType;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinListener;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinPadConfig;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinParams;

/**
 * 密码键盘接口类(根据不同密码加密模式选择加密加载方式)
 * 功能列表：密码键盘、硬件加密
 *
 */
public interface IPinPadDev extends BaseInterface {

    /**
     * Message codes for PIN-entry outcomes. They start at 0x101, the same value other interfaces
     * use, so each code is meaningful only within the pad's own messages.
     */
    int MSG_READING_PIN = 0x101;
    int MSG_CANCEL = 0x102;
    int MSG_EXCEPTION = 0x103;
    int MSG_SUCCESS = 0x104;
    int MSG_TIMEOUT = 0x105;
    int MSG_ERROR = 0X106;

    /**
     * Redeclared to hide BaseInterface.TAG, so logging from this interface uses the simple name
     * IPinPadDev.
     */
    String TAG = buildTag();

    static String buildTag() {
        return IPinPadDev.class.getSimpleName();
    }

    /**
     * 打开密码键盘
     *
     * @return 密码键盘打开状态true开启，false未开启
     */
    boolean open(int flag);


    boolean close();


    void config(PinPadConfig pinPadConfig);

    /**
     * 获取pin
     */
    void getPin(PinParams param, PinListener listener);


    /**
     * Completes a PIN entry started by getPin; cancelGetPin ends it instead.
     */
    void confirmPin();


    void cancelGetPin();


    /**
     * 设备显示内容
     */
    boolean display(String lineOne, String lineTwo);

    /**
     * 生成mac
     *
     * @param macType 0：ECB模式，1：x99模式，2：银联标准模式ver1.0，3：银联标准模式ver1.0获取
     */
    String getMac(EnumMacType macType, String indexKey, byte[] data);


    /**
     * 获取随机数
     */
    byte[] getRandom();


    byte[] encryData(EnumDataEncryMode encryMode, byte[] data, String indexKey);


    byte[] encryData(int mode, EnumDataEncryMode encryMode, byte[] data, String indexKey);


    /**
     * 写入密钥（只支持加载第一套主密钥，和其工作密钥）
     */
    boolean loadTMK(String key, String value);


    boolean loadTMK(int zone, String key, String value);


    boolean loadTMK2(String key, String value);

    boolean loadTMK2(int zone, String key, String value);

    boolean loadTEK(String key, String value);


    /**
     * Work keys are selected by EnumWorkKeyType rather than by a zone number.
     */
    boolean loadWorkKey(EnumWorkKeyType keyType, String key, String value);

    /**
     * 导入AUK Discover's Request Key
     */
    boolean loadAUK(int keyZone, String key, String value);

    /**
     * 烧号文件 mpk类型会默认注入auk和gmc
     */
    boolean loadKEK(String key);


}

package com.dralero.cpay.midsdk.dev.define;

/**
 * OLED机型的状态灯设备接口
 *
 */
@SuppressWarnings("unused")
public interface IOledDev extends BaseInterface {

    String TAG = "IOledDev";


    /**
     * 向LED设备的指定位置发送显示指令（最大支持16个字符）
     * @param lineOne  第一行内容
     * @param lineTwo  第二行内容
     * @return false:向OLED屏幕写入显示失败  true:向OLED屏写入显示成功
     */
    boolean display(String lineOne, String lineTwo);


    /**
     * 清除屏幕内容
     * @return false:清除屏幕信息失败  true:清除屏幕信息成功
     */
    boolean clear();


}

/*
 * Declares system-level terminal services: clock, shell commands, reboot, version and identity
 * reads, USB mounting, HID toggling, network state, silent install and uninstall, hardware driver
 * update, global touch listeners, cash drawer and stored logs. Most methods return their result
 * directly. Install and uninstall report through an InstallStatusListener, which AbsSystemService
 * calls when it receives messages carrying the two codes below.
 */
package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.define.system.EnumHardDriverType;
import com.dralero.cpay.midsdk.dev.define.system.GlobalTouchListener;
import com.dralero.cpay.midsdk.dev.define.system.InstallStatusListener;

/**
 * 系统接口服务
 *
 */
public interface ISystemService extends BaseInterface {

    /**
     * Handled by AbsSystemService.installStatusHandler: the finished message carries
     * KEY_PACKAGE_NAME, and the failed message carries KEY_ERROR_CODE and KEY_ERROR_INFO.
     */
    int MSG_INSTALL_FINIFSHED = 0x101;
    int MSG_INSTALL_FAILED = 0X102;

    /**
     * Hides BaseInterface.TAG, so logUnsupportInfo in AbsSystemService logs under ISystemService.
     */
    String TAG = buildTag();

    static String buildTag() {
        return ISystemService.class.getSimpleName();
    }

    /*****************************
     * 系统设备接口
     *****************************/

    /**
     * 设置系统时间
     */
    boolean updateSysTime(String date);


    /**
     * 执行命令行
     */
    boolean executeCmd(String cmd);

    
    void reboot();


    String readSysVer();

    String readBaseSdkVer();

    String readMidVer();

    String readEmvVer();


    String readK21Ver();

    String readM3Ver();

    /**
     * U盘挂载
     */
    boolean mountUSB();

    /**
     * U盘卸载
     */
    boolean unmountUSB();

    /**
     * 用户导入输入框受控时调用
     */
    void openHID();

    /**
     * 用户导入输入框未受控时调用
     */
    void closeHID();


    /*****************************
     * 系统基础接口
     *****************************/

    /**
     * 获取安卓系统版本
     */
    String getAndroidOSVersion();

    /**
     * 获取Rom版本
     */
    String getAndroidRomVersion();

    /**
     * 获取IMSI号
     */
    String getIMSI();

    /**
     * 获取IMEI号
     */
    String getIMEI();


    /**
     * 获取硬件型号
     */
    String getModel();


    /**
     * 获取厂家名称
     */
    String getManufactureName();

    /**
     * 获取SDK版本
     */
    String getSDKVersion();


    /**
     * 获取pos sn 号
     */
    String getTerminalSn();



    /**
     * 获取内置psam卡号
     */
    String getPsamCardNo();


    /**
     * 获取PIN PAD SN号
     */
    String getPinPadSN();

    /**
     * 获取CPay主模块版本号
     */
    String getCpayMidLayerVersion();

    /**
     * 获取Mac地址
     */
    String getMacAddr();

    /**
     * 获取IP地址
     */
    String getIpAddr();

    boolean openWifi();

    boolean closeWifi();

    /**
     * 静默安装
     */
    void silentInstall(String apkFilePath, InstallStatusListener callback);


    /**
     * 静默卸载
     */
    void silentUninstall(String packageName, InstallStatusListener callback);


    /**
     * 扫码更新
     */
    void updateHardDriver(EnumHardDriverType type);

    /**
     * 增加全局触摸监听
     */
    void addGlobalTouchListener(GlobalTouchListener listener);

    /**
     * 移除全局触摸监听
     */
    void removeGlobalTouchListener(GlobalTouchListener listener);


    /**
     * AbsSystemService answers false unless a subclass overrides this.
     */
    boolean popCashBox();

    /**
     * @param displayType 0：oled 1：高速卡槽
     * @param deviceIndex 为0 表示psam1
     */
    String getSpecialPinPadSn(int displayType, int deviceIndex);


    String readStorageLog(int readPos,String logName,int maxTime);
}

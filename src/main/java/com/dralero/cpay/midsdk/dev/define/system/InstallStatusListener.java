package com.dralero.cpay.midsdk.dev.define.system;

public interface InstallStatusListener {
    /**
     * api升级结束
     *
     * @param upgradeFilePath 传入的升级包路径
     */
    void onFinished(String upgradeFilePath);

    /**
     * 错误回调
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    void onError(int errorCode, String message);
}

package com.dralero.cpay.midsdk.dev.define.printer;

public interface PrintListener {


    /**
     * 打印完成
     */
    void onFinish();

    /**
     * 打印失败
     *
     * @param code 打印失败后返回错误
     * @param msg  打印失败后返回错误信息
     */
    void onError(int code, String msg);

}

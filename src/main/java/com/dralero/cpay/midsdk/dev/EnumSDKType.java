/*
 * Pairs each SDK type with the package name and service action string for its device service,
 * fixed per constant and read through getters.
 */
package com.dralero.cpay.midsdk.dev;

public  enum EnumSDKType {
    /**
     * 拉卡拉类SDK
     */
    LKL_SDK("com.dralero.lklposp","lkl_cloudpos_device_service"),
    /**
     * eft类SDK
     */
    CPAY_SDK("com.dralero.smartposservice","com.dralero.sytadex.service.MANAGER_SERVICE");



    /**
     * These fields are set once by the constructor and never reassigned, so each constant always
     * returns its own pair.
     */
    private String packageName;
    private String serviceAction;

    private EnumSDKType(String packageName,String serviceAction){
        this.packageName=packageName;
        this.serviceAction=serviceAction;
    }

    /**
     * 返回设备包名
     * @return
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 返回设备服务Action
     * @return
     */
    public String getServiceAction() {
        return serviceAction;
    }

}

/*
 * Exposes functions implemented in the native library JniUtil, which is loaded once when the class
 * is first initialized. Every method except Appname is declared native, so its behaviour lives in
 * that library and not in Java.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;

public class CloudUtil {
    private Context mContext;
    static {
        try {
            System.loadLibrary("JniUtil");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
    public CloudUtil() {

    }

    public CloudUtil(Context context) {
        this.mContext = context;
    }
    /**
     * Returns a fixed literal from Java, unlike the native AppName, whose name differs only in
     * letter case.
     */
    public String Appname() {
        return "com.sddd";
    }

    public native int doInit();

    public native String helloString();

    public native int GetEdition();

    public native String RequestSessionKey();

    public native boolean SetUserKey(String userKey);

    public native boolean SetTenantCode(String tenantCode);

    public native boolean SetBranchCode(String branchCode);

    public native boolean SetOperatorCode(String OperatorCode);

    public native String Encrypt(String sourceStr);

    public native String UsrEncrypt(String sourceStr);

    public native String RequestTenantCode();

    public native boolean SetShakehands(String SessionKey);

    public native String RequestShakehands();

    public native boolean SetCheckCode(String checkcode);

    public native String PKV();

    public native String AlipayEncrypt(String sourceStr, String alipaypublickey, String version);

    public native String AlipayVersion();

    public native String GetFileMd5(String filename);

    public native boolean SetUserData(String key, String value);

    public native String GetUserData(String key);

    public native String AppName();
}

/*
 * Switches mobile data on and off through the ConnectivityManager and reports whether the mobile
 * network is connected. One shared instance is created on the first getInstance call. enable turns
 * data on by reflection, then switches to the APN stored by setApn when one is set, so setApn must
 * come before enable to take effect. isEnabled reads the mobile network's live connection state,
 * not the data switch.
 */
package com.pax.baselib.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pax.commonlib.log.AppDebug;

import java.lang.reflect.Method;

/**
 * 移动数据
 */
public class ChannelMobile extends Channel {
    private static final String TAG = "ChannelMobile";
    private static ChannelMobile instance;
    private Context context;
    private String apn;

    private ChannelMobile(Context context) {
        this.context = context;
    }

    public static ChannelMobile getInstance(Context context) {
        // Only the first caller's context is kept; later calls return the same object whatever
        // context they pass.
        if (instance == null)
            instance = new ChannelMobile(context);
        return instance;
    }

    /**
     * 设置指定APN
     *
     * @param apn
     */
    public void setApn(String apn) {
        // Only stored here; it is applied on the next enable call, and null leaves the current APN
        // in place.
        this.apn = apn;
    }

    private void setMobileDataEnabled(ConnectivityManager manager, boolean enabled) {
        try {
            // The method is looked up at run time, and any failure to find or invoke it is only
            // printed, so callers get no error even when the data state did not change.
            Method method = ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class);
            method.invoke(manager, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enable() throws ChannelException {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        setMobileDataEnabled(connectivityManager, true);

        // 若指定了APN，则切换到指定APN
        if (apn != null) {
            // Runs after data is switched on; a negative result from changeApn becomes a
            // ChannelException, and mobile data is not switched back off.
            ChangeApn changeApn = new ChangeApn(context);
            if (changeApn.changeApn(apn) < 0) {
                throw new ChannelException(context, -65539);
            }
        }
    }

    @Override
    public void disable() throws ChannelException {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        setMobileDataEnabled(connectivityManager, false);
    }

    /**
     * check the Mobile Network Connection status
     */
    private boolean checkMobileNetworkStatus(Context context) {

        final ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// GPRS网络
        // Null when the platform offers no mobile network type, which counts as not connected.
        if (null == mobile)
            return false;


        NetworkInfo.State state = mobile.getState();
        AppDebug.d(TAG, "mobile status = " + state.toString());
        // Only the CONNECTED state gives true; CONNECTING, DISCONNECTED and the rest give false.
        if (!state.toString().equals("CONNECTED"))
            return false;
        else
            return true;
    }

    @Override
    public boolean isEnabled() {
        return checkMobileNetworkStatus(context);
    }

}

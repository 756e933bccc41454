/*
 * Switches Wi-Fi on and off through the WifiManager and reports whether Wi-Fi is connected. One
 * shared instance is built from the first context given to getInstance. A refused on or off
 * request becomes a ChannelException, while isEnabled reads the Wi-Fi network's live connection
 * state.
 */
package com.pax.baselib.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.pax.commonlib.log.AppDebug;

/**
 * WIFI
 */
public class ChannelWifi extends Channel {
    private static final String TAG = "ChannelWifi";
    private static ChannelWifi instance;
    private Context context;

    private ChannelWifi(Context context) {
        this.context = context;
    }

    public static ChannelWifi getInstance(Context context) {
        // Later calls return this same object and ignore the context they pass.
        if (instance == null)
            instance = new ChannelWifi(context);
        return instance;
    }

    private void setWifiEnabled(Context context, boolean enabled) throws ChannelException {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean success = wifiManager.setWifiEnabled(enabled);
        // A true result only means the request was taken; the network may not be connected yet,
        // which isEnabled checks.
        if (!success)
            throw new ChannelException(context, -65539);
    }

    @Override
    public void enable() throws ChannelException {
        setWifiEnabled(context, true);
    }

    @Override
    public void disable() throws ChannelException {
        setWifiEnabled(context, false);
    }

    /**
     * check the WIFI Network Connection Status
     */
    private boolean checkWifiStatus(Context context) {

        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// WIFI网络
        if (null == wifi)
            return false;


        NetworkInfo.State state = wifi.getState(); // wifi为关闭时,该值为DISCONNECTED
        AppDebug.d(TAG, "wifi status = " + state.toString());
        // Only CONNECTED gives true, so Wi-Fi that is on but still connecting reports false.
        if (!state.toString().equals("CONNECTED"))
            return false;
        else
            return true;
    }

    @Override
    public boolean isEnabled() {
        return checkWifiStatus(context);
    }
}

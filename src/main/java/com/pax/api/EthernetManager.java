/*
 * Reads and changes Ethernet state through the platform android.net.ethernet.EthernetManager
 * service and Settings.System. ethGet picks one of three sources: all-zero addresses when
 * disconnected, the stored static settings when the ethernet_use_static_ip flag is 1, or
 * dhcp.<interface>.* system properties otherwise. ethSet validates an ETHERNET_PARA, writes the
 * five static settings and then sets the flag to 1, while openDhcp sets it back to 0. The single
 * instance keeps the Context from the first getInstance call and looks up the service again on
 * each call.
 */
package com.pax.api;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.pax.api.model.ETHERNET_PARA;

import java.net.Inet4Address;

public class EthernetManager {
    private Context mContext;

    /**
     * Index order matters: ethSet pairs these names by position with host_ip, gw_ip, host_mask,
     * dns_ip1 and dns_ip2, so reordering one array without the other stores values under the wrong
     * key.
     */
    private String[] mSettingNames = new String[] { "ethernet_static_ip",
            "ethernet_static_gateway", "ethernet_static_netmask",
            "ethernet_static_dns1", "ethernet_static_dns2" };

    private  static EthernetManager uniqueInstance;

    public static final int ETHER_STATE_CONNECTED = 2;

    public static final int ETHER_STATE_CONNECTING = 1;

    public static final int ETHER_STATE_DISCONNECTED = 0;

    public static final int ETHER_IFACE_STATE_UP = 1;

    public static final int ETHER_IFACE_STATE_DOWN = 0;

    public static final String ETHERNET_STATE_CHANGED_ACTION = "android.net.ethernet.ETHERNET_STATE_CHANGED";

    public static final String ETHERNET_IFACE_STATE_CHANGED_ACTION = "android.net.ethernet.ETHERNET_IFACE_STATE_CHANGED";

    public static final String EXTRA_ETHERNET_STATE = "ethernet_state";

    public static final String EXTRA_ETHERNET_IFACE_STATE = "ethernet_iface_state";

    private static final String nullIpInfo = "0.0.0.0";

    private EthernetManager(Context context) {
        mContext = context;
    }

    /**
     * Once the instance exists, the context passed on any later call is ignored.
     */
    public static EthernetManager getInstance(Context context) {
        if (uniqueInstance == null) {
            uniqueInstance = new EthernetManager(context);
        }
        return uniqueInstance;
    }

    public int getEthernetConnectState() {
        return ((android.net.ethernet.EthernetManager) mContext
                .getSystemService(Context.ETHERNET_SERVICE))
                .getEthernetConnectState();
    }

    public int getEthernetIfaceState() {
        return ((android.net.ethernet.EthernetManager) mContext
                .getSystemService(Context.ETHERNET_SERVICE))
                .getEthernetIfaceState();
    }

    /**
     * A false return from setEthernetEnabled(true) becomes NET_ERR_ABRT; ethClose uses
     * NET_ERR_CLSD for the same case.
     */
    public void ethOpen() throws EthernetException {
        if (!((android.net.ethernet.EthernetManager) mContext
                .getSystemService(Context.ETHERNET_SERVICE))
                .setEthernetEnabled(true)) {
            throw new EthernetException(EthernetException.NET_ERR_ABRT);
        }
    }

    public void ethClose() throws EthernetException {
        if (!((android.net.ethernet.EthernetManager) mContext
                .getSystemService(Context.ETHERNET_SERVICE))
                .setEthernetEnabled(false)) {
            throw new EthernetException(EthernetException.NET_ERR_CLSD);
        }
    }

    public ETHERNET_PARA ethGet() {
        if (((android.net.ethernet.EthernetManager) mContext
                .getSystemService(Context.ETHERNET_SERVICE))
                .getEthernetConnectState() == ETHER_STATE_DISCONNECTED) {
            ETHERNET_PARA param = new ETHERNET_PARA();
            param.host_ip = nullIpInfo;
            param.host_mask = nullIpInfo;
            param.gw_ip = nullIpInfo;
            param.dns_ip1 = nullIpInfo;
            param.dns_ip2 = nullIpInfo;
            return param;
        }
        ContentResolver cr = mContext.getContentResolver();
        if (Settings.System.getInt(cr, "ethernet_use_static_ip", 0) == 1) {
            return getEthInfoFromCr();
        } else {
            return getEthInfoFromDhcp();
        }
    }

    /**
     * Validation runs before any write, so an invalid para leaves all settings untouched; the
     * static flag is written last.
     */
    public void ethSet(ETHERNET_PARA para) throws EthernetException {
        ContentResolver cr = mContext.getContentResolver();
        if (!isIpDataInUiComplete(para)) {
            throw new EthernetException(EthernetException.NET_ERR_ARG);
        }
        String[] ipInfos = { para.host_ip, para.gw_ip, para.host_mask,
                para.dns_ip1, para.dns_ip2 };
        for (int i = 0; i < mSettingNames.length; i++) {
            // Empty values are stored as null. Of the five fields, only dns_ip2 can reach this
            // branch, because validation allows it to be null while the other four must be
            // non-empty.
            if (TextUtils.isEmpty(ipInfos[i])) {
                Settings.System.putString(cr, mSettingNames[i], null);
            } else {
                Settings.System.putString(cr, mSettingNames[i], ipInfos[i]);
            }
        }
        Settings.System.putInt(cr, "ethernet_use_static_ip", 1);
    }

    /**
     * Requires host_ip, host_mask, gw_ip and dns_ip1 to be non-empty IPv4 literals; dns_ip2 may be
     * null, but if present it must also be valid.
     */
    private boolean isIpDataInUiComplete(ETHERNET_PARA para) {
        String[] values = new String[] { para.host_ip, para.host_mask,
                para.gw_ip, para.dns_ip1,
        };
        for (int i = 0; i < 4; i++) {
            if (values[i] == null || TextUtils.isEmpty(values[i])) {
                return false;
            }

            if (!isValidIpAddress(values[i])) {
                return false;
            }
        }
        if (para.dns_ip2 != null) {
            if (!isValidIpAddress(para.dns_ip2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only clears the static flag. The stored static values stay in Settings, and the next ethGet
     * reads the DHCP properties instead.
     */
    public void openDhcp() {
        Settings.System.putInt(mContext.getContentResolver(),
                "ethernet_use_static_ip", 0);
    }

    private ETHERNET_PARA getEthInfoFromCr() {
        ETHERNET_PARA param = new ETHERNET_PARA();
        ContentResolver cr = mContext.getContentResolver();
        // Address, mask and gateway come from the settings written by ethSet and may be null if
        // never set; DNS values come from the net.dns1 and net.dns2 properties, not from the
        // stored DNS settings.
        param.host_ip = Settings.System.getString(cr, "ethernet_static_ip");

        param.host_mask = Settings.System
                .getString(cr, "ethernet_static_netmask");

        param.gw_ip = Settings.System
                .getString(cr, "ethernet_static_gateway");

        param.dns_ip1 = android.os.SystemProperties.get("net.dns1");

        param.dns_ip2 = android.os.SystemProperties.get("net.dns2");
        param.state = (byte) ((android.net.ethernet.EthernetManager) mContext
                .getSystemService(Context.ETHERNET_SERVICE))
                .getEthernetCarrierState();

        return param;
    }

    private ETHERNET_PARA getEthInfoFromDhcp() {
        ETHERNET_PARA param = new ETHERNET_PARA();
        android.net.ethernet.EthernetManager em = ((android.net.ethernet.EthernetManager) mContext
                .getSystemService(Context.ETHERNET_SERVICE));
        String name = em.getEthernetIfaceName();

        String appedName = "dhcp." + name + ".ipaddress";

        String strInfo = android.os.SystemProperties.get(appedName);


        if (strInfo == null || strInfo.equals("")) {
            param.host_ip = "0.0.0.0";
        } else {
            param.host_ip = strInfo;
        }

        appedName = "dhcp." + name + ".mask";
        strInfo = android.os.SystemProperties.get(appedName);

        if (strInfo == null || strInfo.equals("")) {
            param.host_mask = "0.0.0.0";
        } else {
            param.host_mask = strInfo;
        }

        appedName = "dhcp." + name + ".gateway";
        strInfo = android.os.SystemProperties.get(appedName);

        if (strInfo == null || strInfo.equals("")) {
            param.gw_ip = "0.0.0.0";
        } else {
            param.gw_ip = strInfo;
        }

        appedName = "dhcp." + name + ".dns1";
        strInfo = android.os.SystemProperties.get(appedName);

        if (strInfo == null || strInfo.equals("")) {
            param.dns_ip1 = "0.0.0.0";
        } else {
            param.dns_ip1 = strInfo;
        }

        appedName = "dhcp." + name + ".dns2";
        strInfo = android.os.SystemProperties.get(appedName);

        if (strInfo == null || strInfo.equals("")) {
            param.dns_ip2 = "0.0.0.0";
        } else {
            param.dns_ip2 = strInfo;
        }
        param.state = (byte) em.getEthernetCarrierState();
        return param;
    }

    private boolean isValidIpAddress(String addr) {
        try {
            // Parses numeric literals only. An IPv6 literal such as ::1 parses but fails the
            // Inet4Address check, and unparsable text throws IllegalArgumentException; both give
            // false.
            return (android.net.NetworkUtils.numericToInetAddress(addr) instanceof Inet4Address);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}

/*
 * Picks the active channel from the comm type string in CommParam and drives it. enableChannel
 * first switches off the competing channels, then switches the chosen one on. waitChannelReady
 * then polls it until it reports connected or time runs out. Once the channel is up, createTcpComm
 * builds a TCP client from the host settings that match the same comm type. HTTP, modem and
 * Bluetooth objects are handed out without any channel check.
 */
package com.pax.baselib.comm;

import android.content.Context;
import android.os.SystemClock;

import com.pax.commonlib.comm.CommBluetooth;
import com.pax.commonlib.comm.CommHttp;
import com.pax.commonlib.comm.CommTcp;
import com.pax.commonlib.log.AppDebug;

public class CommManager {
    private static final String TAG = "CommManager";

    /**
     * 当前通讯方式
     * @param context
     * @return 当前通讯方式，若通讯方式不支持，返回null
     */
    public static Channel currentChannel(Context context) {
        Channel channel = null;

        // Exact, case-sensitive match; any type other than the four listed logs a warning and
        // yields null.
        String commType = CommParam.getInstance().getCommType();
        if (commType.equals("以太网"))
            channel = ChannelEthernet.getInstance(context);
        else if (commType.equals("GPRS"))
            channel = ChannelMobile.getInstance(context);
        else if (commType.equals("WIFI"))
            channel = ChannelWifi.getInstance(context);
        else if (commType.equals("MODEM"))
            channel = ChannelModem.getInstance(context);
        else {
            AppDebug.w(TAG, "Unsupported comm type: " + commType);
            return null;
        }

        return channel;
    }

    /**
     * 当前通讯方式
     * @param context
     * @return 当前通讯方式
     */
    public static String currentChannelToString(Context context) {
        Channel channel = currentChannel(context);
        // A null channel from an unsupported comm type falls through to the unknown-type label.
        if (channel instanceof ChannelBluetooth)
            return "蓝牙";
        else if (channel instanceof ChannelEthernet)
            return "以太网";
        else if (channel instanceof ChannelMobile)
            return "移动网络";
        else if (channel instanceof ChannelModem)
            return "MODEM";
        else if (channel instanceof ChannelWifi)
            return "WIFI";
        else if (channel instanceof ChannelUart)
            return "UART";
        else
            return "未知通讯方式";
    }

    /**
     * Ethernet turns off mobile and Wi-Fi, mobile turns off Ethernet and Wi-Fi and loads the GPRS
     * APN, Wi-Fi turns off Ethernet and mobile, and modem leaves all others as they are.
     */
    private static void selectRoute(Context context, Channel channel) {


        // Any exception here is printed and ignored, so enableChannel still goes on to enable the
        // selected channel.
        try {
            if (channel instanceof ChannelEthernet) {
                // 禁用其它通道
                ChannelMobile.getInstance(context).disable();
                ChannelWifi.getInstance(context).disable();
            } else if (channel instanceof ChannelMobile) {
                // 禁用其它通道
                try {
                    // Caught on its own so that an Ethernet failure does not skip turning off
                    // Wi-Fi or setting the APN.
                    ChannelEthernet.getInstance(context).disable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ChannelWifi.getInstance(context).disable();

                // Set before enableChannel calls channel.enable, which is where ChannelMobile
                // applies it.
                String apn = CommParam.getInstance().getGprsApn();
                ChannelMobile.getInstance(context).setApn(apn);
            } else if (channel instanceof ChannelWifi) {
                // 禁用其它通道
                try {
                    ChannelEthernet.getInstance(context).disable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ChannelMobile.getInstance(context).disable();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 激活通道，激活当前选择的通道，同时禁用其它通道
     */
    public static void enableChannel(Context context) throws ChannelException {
        Channel channel = currentChannel(context);
        if (channel == null)
            throw new ChannelException(context, -65539);

        // 通道路由选择：禁用其它通道
        selectRoute(context, channel);

        // Runs only after the other channels were turned off.
        channel.enable();
    }

    /**
     * 禁用当前通道
     */
    public static void disableChannel(Context context) throws ChannelException {
        Channel channel = currentChannel(context);
        if (channel == null)
            throw new ChannelException(context, -65540);

        channel.disable();
    }

    /**
     * 等待当前选择的通道就绪
     * <p>
     * 若到超时重试时间，通道未就绪，则抛出异常；
     *
     * @param context
     * @param timeoutMs 等待超时时间，单位毫秒
     * @throws ChannelException 通道不支持或等待超时
     */
    public static void waitChannelReady(Context context, int timeoutMs) throws ChannelException {

        Channel channel = currentChannel(context);
        if (channel == null)
            throw new ChannelException(context, -65537);

        long tStart = System.currentTimeMillis();
        // Example: tStart 10000 and timeoutMs 3000 give tEnd 13000, so the channel is checked
        // about every 500 ms, six or seven times, before the exception; a zero or negative timeout
        // skips the loop and throws at once.
        long tEnd = tStart + timeoutMs;

        while (System.currentTimeMillis() < tEnd) {
            if (channel.isEnabled())
                return;
            SystemClock.sleep(500);
        }

        throw new ChannelException(context, -65538);
    }

    /**
     * 创建当前选择的通道对应的TCP通讯接口实例
     *
     * @param context
     * @return TCP通讯方式支持的通道
     * WIFI、以太网、GPRS
     */
    public static CommTcp createTcpComm(Context context) {
        CommParam commParam = CommParam.getInstance();
        String commType = commParam.getCommType();
        String ip = null;
        int port = 0;
        int timeout = 0;

        // Ethernet and Wi-Fi share the LAN host settings, while GPRS has its own.
        if (commType.equals("以太网") || commType.equals("WIFI")) {
            ip = commParam.getLanHostIp();
            // Integer.valueOf throws NumberFormatException if the stored port is not a number.
            port = Integer.valueOf(commParam.getLanHostPort());
        } else if (commType.equals("GPRS")) {
            ip = commParam.getGprsHostIp();
            port = Integer.valueOf(commParam.getGprsHostPort());
        } else {
            AppDebug.w(TAG, "Unsupported commType for TCP: " + commType);
            return null;
        }

        // The setting is in seconds: "30" becomes 30000 ms, passed as both timeout arguments.
        timeout = Integer.valueOf(commParam.getCommTimeOut()) * 1000;

        CommTcp comm = new CommTcp(ip, port, timeout, timeout);
        return comm;
    }

    /**
     * 创建当前选择的通道对应的HTTP通讯接口实例
     *
     * @return HTTP通讯方式支持的通道
     */
    public static CommHttp createHttpComm(Context context) {
        // Needs no comm type, so it is built whatever channel is selected.
        return new CommHttp(context);
    }

    /**
     * 创建MODEM通讯接口实例
     */
    public static CommModem getModemComm(Context context) {
        return CommModem.getInstance(context);
    }

    /**
     * 创建蓝牙通讯接口实例
     *
     * @param context
     * @param macAddr 蓝牙设备的MAC
     * @return 蓝牙通讯接口实例
     */
    public static CommBluetooth createBluetoothComm(Context context, String macAddr) {
        return new CommBluetooth(context, macAddr);
    }
}

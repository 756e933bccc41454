/*
 * Implements Channel for wired Ethernet. enable sets up either DHCP or a static address from
 * CommParam, opens the interface and then checks the link bit; disable closes the interface. Each
 * returns at once when isEnabled already reports the state it would produce. isEnabled combines
 * the platform connectivity state with the Ethernet manager's own connect state when DHCP is
 * chosen. The instance keeps the Context from the first getInstance call.
 */
package com.pax.baselib.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pax.api.EthernetManager;
import com.pax.api.model.ETHERNET_PARA;
import com.pax.commonlib.log.AppDebug;

public class ChannelEthernet extends Channel {
    private static final String TAG = "ChannelEthernet";

    private static ChannelEthernet instance = null;
    private Context context;

    private ChannelEthernet(Context ctx) {
        context = ctx;
    }

    public static ChannelEthernet getInstance(Context ctx) {
        if (null == instance)
            instance = new ChannelEthernet(ctx);
        return instance;
    }

    private void checkEtherLink() throws ChannelException {
        ETHERNET_PARA para = EthernetManager.getInstance(context).ethGet();

        AppDebug.d(TAG, "eth state is " + para.state);

        // Only bit 0 of state is tested. A state of 0x02, for example, has it clear and throws
        // CHANNEL_ERR_ETH_LINK.
        if ((para.state & 0x01) == 0x00)
            throw new ChannelException(context, ChannelException.CHANNEL_ERR_ETH_LINK);

    }

    @Override
    public void enable() throws ChannelException {
        if (isEnabled())
            return;

        try {
            CommParam commParam = CommParam.getInstance();
            // Only the exact string "Y" selects DHCP. Any other value, including "y", uses the
            // static fields below, and only the first DNS server is set.
            if (!commParam.getLanDhcp().equals("Y")) {
                ETHERNET_PARA para = new ETHERNET_PARA();
                para.host_ip = commParam.getLanLocalIp();
                para.host_mask = commParam.getLanSubNetMask();
                para.gw_ip = commParam.getLanGateWay();
                para.dns_ip1 = commParam.getLanDNS1();
                EthernetManager.getInstance(context).ethSet(para);
            } else {
                EthernetManager.getInstance(context).openDhcp();
            }

            // Runs after whichever configuration step was taken, so the interface is opened with
            // those settings applied.
            EthernetManager.getInstance(context).ethOpen();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ChannelException(context, ChannelException.CHANNEL_ERR_ENABLE);
        }

        // Sits outside the try, so its link error reaches the caller unchanged rather than
        // becoming CHANNEL_ERR_ENABLE.
        checkEtherLink();

    }

    @Override
    public void disable() throws ChannelException {
        if (!isEnabled())
            return;

        try {
            EthernetManager.getInstance(context).ethClose();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ChannelException(context, ChannelException.CHANNEL_ERR_DISABLE);
        }
    }

    private boolean checkEtherStatus(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (netInfo == null) {
            AppDebug.w(TAG, "maybe not support ether");
            return false;// ether unsupported
        }
        NetworkInfo.State netState = netInfo.getState();
        AppDebug.d(TAG, "ether status = " + netState.toString());
        // Compares state names as strings. UNKNOWN is treated as unsupported, and any state other
        // than CONNECTED gives false.
        if (netState.toString().equals("UNKNOWN")) {
            AppDebug.w(TAG, "maybe not support ether");
            return false;// ether unsupported
        }
        if (!netState.toString().equals("CONNECTED")) {
            return false;
        } else {
            CommParam commParam = CommParam.getInstance();
            // With DHCP, CONNECTED is not enough, because the Ethernet manager must also report
            // connect state 2. With a static address, CONNECTED alone returns true.
            if (commParam.getLanDhcp().equals("Y")) {
                return EthernetManager.getInstance(context).getEthernetConnectState() == 2;
            } else
                return true;
        }
    }

    @Override
    public boolean isEnabled() {
        return checkEtherStatus(context);
    }

}

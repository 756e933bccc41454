/*
 * Stand-in for the ethernet manager of PAX's Android build
 * (android.net.ethernet.EthernetManager, behind Context.ETHERNET_SERVICE).
 * There is no ethernet interface here: the link reports disconnected and down,
 * and it cannot be enabled.
 */
package android.net.ethernet;

public class EthernetManager {

    public static final int ETHER_STATE_DISCONNECTED = 0;
    public static final int ETHER_IFACE_STATE_DOWN = 0;

    public int getEthernetConnectState() {
        return ETHER_STATE_DISCONNECTED;
    }

    public int getEthernetCarrierState() {
        return 0;
    }

    public int getEthernetIfaceState() {
        return ETHER_IFACE_STATE_DOWN;
    }

    public String getEthernetIfaceName() {
        return "eth0";
    }

    public boolean setEthernetEnabled(boolean enable) {
        return false;
    }
}

/*
 * Stand-in for the PAX SDK's ETHERNET_PARA: ethernet settings (addresses as
 * dotted strings) and the carrier state byte.
 */
package com.pax.api.model;

public class ETHERNET_PARA {
    public String host_ip;
    public String host_mask;
    public String gw_ip;
    public String dns_ip1;
    public String dns_ip2;
    public byte state;
}

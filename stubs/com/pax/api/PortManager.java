/*
 * Stand-in for the PAX SDK's PortManager (serial/USB port manager). Only its
 * type is used here: pax.util.RpcClient tracks which managers are in use.
 */
package com.pax.api;

public class PortManager {

    private PortManager() {
    }
}

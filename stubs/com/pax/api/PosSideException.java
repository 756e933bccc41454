/*
 * Stand-in for the PAX SDK's PosSideException: thrown by pax.util.RpcClient
 * when the RPC link to the terminal's device service cannot be opened.
 */
package com.pax.api;

public class PosSideException extends Exception {

    private static final long serialVersionUID = 1L;

    public PosSideException(String message) {
        super(message);
    }
}

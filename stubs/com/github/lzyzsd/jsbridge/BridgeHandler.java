/*
 * Stand-in for the JsBridge library's (com.github.lzyzsd.jsbridge) handler interface:
 * Java code registered under a name, called by the page with a data string.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}

/*
 * Stand-in for the JsBridge library's callback: sends a handler's answer back to the page.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}

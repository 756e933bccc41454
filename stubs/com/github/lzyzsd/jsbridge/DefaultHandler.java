/*
 * Stand-in for the JsBridge library's DefaultHandler: takes the page's messages that no
 * registered handler claims; it logs them and answers with no data.
 */
package com.github.lzyzsd.jsbridge;

import android.util.Log;

public class DefaultHandler implements BridgeHandler {

    private static final String TAG = "DefaultHandler";

    @Override
    public void handler(String data, CallBackFunction function) {
        Log.d(TAG, "unhandled bridge message: " + data);
        if (function != null) {
            function.onCallBack(null);
        }
    }
}

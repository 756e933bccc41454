/*
 * Stand-in for the JsBridge library's BridgeWebView (com.github.lzyzsd.jsbridge): a real
 * WebView that keeps the Java handlers registered by name and lets the page call them.
 * Instead of the library's URL-scheme message queue it exposes a small JavaScript interface
 * and, when a page has loaded, defines window.WebViewJavascriptBridge with callHandler(name,
 * data, callback) / send(data, callback); a call runs the named handler (or the default
 * handler) on the UI thread, and the handler's answer goes back to the page's callback.
 * Calling page-side handlers from Java is not supported.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String JS_INTERFACE = "WebViewJavascriptBridgeNative";

    private static final String BRIDGE_JS = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var nativeBridge = window." + JS_INTERFACE + ";"
            + "var callbacks = {};"
            + "var pageHandlers = {};"
            + "var seq = 0;"
            + "function callHandler(name, data, callback) {"
            + "  var id = '';"
            + "  if (typeof callback === 'function') { id = 'cb_' + (++seq); callbacks[id] = callback; }"
            + "  if (data !== undefined && data !== null && typeof data !== 'string') { data = JSON.stringify(data); }"
            + "  nativeBridge.call(name || '', (data === undefined) ? null : data, id);"
            + "}"
            + "window.WebViewJavascriptBridge = {"
            + "  init: function(messageHandler) { pageHandlers[''] = messageHandler; },"
            + "  send: function(data, callback) { callHandler('', data, callback); },"
            + "  callHandler: callHandler,"
            + "  registerHandler: function(name, handler) { pageHandlers[name] = handler; },"
            + "  _respond: function(id, data) {"
            + "    var callback = callbacks[id];"
            + "    if (callback) { delete callbacks[id]; callback(data); }"
            + "  }"
            + "};"
            + "var readyEvent = document.createEvent('Events');"
            + "readyEvent.initEvent('WebViewJavascriptBridgeReady');"
            + "readyEvent.bridge = window.WebViewJavascriptBridge;"
            + "document.dispatchEvent(readyEvent);"
            + "})();";

    private final Map<String, BridgeHandler> mHandlers = new HashMap<String, BridgeHandler>();
    private BridgeHandler mDefaultHandler = new DefaultHandler();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addJavascriptInterface(new JsEndpoint(), JS_INTERFACE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.evaluateJavascript(BRIDGE_JS, null);
            }
        });
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName == null) {
            return;
        }
        synchronized (mHandlers) {
            if (handler == null) {
                mHandlers.remove(handlerName);
            } else {
                mHandlers.put(handlerName, handler);
            }
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        mDefaultHandler = handler;
    }

    private void dispatch(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = null;
        if (handlerName != null && handlerName.length() > 0) {
            synchronized (mHandlers) {
                handler = mHandlers.get(handlerName);
            }
        }
        // A name with no registered handler falls back to the default handler here; in the
        // JsBridge library only a message without a handler name goes to the default handler, and
        // an unknown name runs nothing.
        if (handler == null) {
            handler = mDefaultHandler;
        }
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(final String answer) {
                if (callbackId == null || callbackId.length() == 0) {
                    return;
                }
                final String js = "window.WebViewJavascriptBridge._respond(" + JSONObject.quote(callbackId)
                        + "," + (answer == null ? "null" : JSONObject.quote(answer)) + ");";
                post(new Runnable() {
                    @Override
                    public void run() {
                        evaluateJavascript(js, null);
                    }
                });
            }
        });
    }

    private class JsEndpoint {

        @JavascriptInterface
        public void call(final String handlerName, final String data, final String callbackId) {
            post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }
    }
}

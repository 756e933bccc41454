/*
 * Holds static context and local broadcast state for kernel event broadcasts; each constructor
 * call overwrites them, so all instances share the latest DeviceFactory context.
 */
package com.dralero.cpay.midsdk.dev.define;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dralero.cpay.midsdk.dev.DeviceFactory;

/**
 * {@link IPbocService}的抽象类，实现Pboc服务
 */
public abstract class AbsPbocService implements IPbocService {

    protected static boolean pbocRunning;
    protected static Context context;
    private static LocalBroadcastManager broadcastManager;

    protected AbsPbocService() {
        context = DeviceFactory.getContext();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    protected static void sendBroadcast(String action, Bundle data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtras(data);
        }
        // Before any instance is constructed, context is still null, so the event is only logged.
        if (context != null) {
            logger.info(TAG, "内核事件：" + action + "，正在发送广播");
            // Local broadcasts reach only receivers registered in this process.
            broadcastManager.sendBroadcast(intent);
        } else {
            logger.warn(TAG, "context为空，无法发送广播" + action);
        }
    }

}

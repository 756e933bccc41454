/*
 * Subclass that adds nothing to JiuleiscanThread: its only constructor passes the context and
 * handler straight to the superclass.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;

/**
 * P800扫描头读码线程：与JiuleiscanThread相同，读到条码后发给hander，msg.obj为条码
 */
public class JiuleiscanReadThread extends JiuleiscanThread {

    public JiuleiscanReadThread(Context context, Handler hander) {
        super(context, hander);
    }
}

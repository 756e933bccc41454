/*
 * Keeps one lazily created Channel for the modem, built with the first context given; enable and
 * disable do nothing and isEnabled always reports true.
 */
package com.pax.baselib.comm;

import android.content.Context;

/**
 * Modem通道
 */
public class ChannelModem extends Channel {
    private static ChannelModem instance;
    private Context context;

    private ChannelModem(Context context) {
        this.context = context;
    }

    public static ChannelModem getInstance(Context context) {
        // Later calls return this same object and ignore the context they pass.
        if (instance == null)
            instance = new ChannelModem(context);
        return instance;
    }

    @Override
    public void enable() throws ChannelException {

    }

    @Override
    public void disable() throws ChannelException {

    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}

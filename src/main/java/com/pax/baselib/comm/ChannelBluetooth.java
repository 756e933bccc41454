/*
 * Implements the Channel enable, disable and status operations for Bluetooth. It looks up the
 * default adapter on every call instead of caching it. With no adapter, enable and disable throw
 * ChannelException and isEnabled returns false. The Context is used only to build exceptions.
 */
package com.pax.baselib.comm;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.pax.commonlib.log.AppDebug;

public class ChannelBluetooth extends Channel {
    private static final String TAG = "ChannelBluetooth";

    private static ChannelBluetooth instance = null;
    private Context context;

    private ChannelBluetooth(Context ctx) {
        context = ctx;
    }

    /**
     * Later calls ignore ctx and return the instance built with the first context.
     */
    public static ChannelBluetooth getInstance(Context ctx) {
        if (null == instance)
            instance = new ChannelBluetooth(ctx);
        return instance;
    }

    @Override
    public void enable() throws ChannelException {
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == mBtAdapter) {
            AppDebug.w(TAG, "No bluetooth adapter found");
            throw new ChannelException(context, ChannelException.CHANNEL_ERR_ENABLE);
        }

        boolean ret = true;
        // enable is called only when the adapter is off; otherwise ret stays true. Android's
        // enable reports whether switching on was started, so isEnabled may still be false right
        // after this returns.
        if (!mBtAdapter.isEnabled())
            ret = mBtAdapter.enable();

        if (!ret) {
            AppDebug.w(TAG, "Bluetooth adapter enable failed");
            throw new ChannelException(context, ChannelException.CHANNEL_ERR_ENABLE);
        }

    }

    @Override
    public void disable() throws ChannelException {
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == mBtAdapter) {
            AppDebug.w(TAG, "No bluetooth adapter found");
            throw new ChannelException(context, ChannelException.CHANNEL_ERR_DISABLE);
        }

        // disable is called even when the adapter is already off, and a false return becomes
        // CHANNEL_ERR_DISABLE.
        boolean ret = mBtAdapter.disable();
        if (!ret) {
            AppDebug.w(TAG, "Bluetooth adapter disable failed");
            throw new ChannelException(context, ChannelException.CHANNEL_ERR_DISABLE);
        }

    }

    @Override
    public boolean isEnabled() {
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == mBtAdapter)
            return false;

        return mBtAdapter.isEnabled();
    }
}

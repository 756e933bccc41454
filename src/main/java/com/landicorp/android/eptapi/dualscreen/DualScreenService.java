/*
 * Keeps one process-wide binding to the dual-screen manager service and reports its state to a
 * single one-shot listener. init must come before connect, since binding uses the stored Context.
 * On connection the binder is handed to DualScreenProxy, a death recipient is registered, and the
 * listener gets onReady. A failed bind, a disconnect or binder death detaches the proxy and
 * re-posts connect on the main looper after a short delay, reusing whatever listener is then
 * stored.
 */
package com.landicorp.android.eptapi.dualscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.landicorp.android.eptapi.log.Logger;

/**
 * 管理 DualScreenManagerService 的连接
 */
class DualScreenService {
    static final String TAG = DualScreenService.class.getSimpleName();

    /**
     * Built once in the static initializer; the private constructor leaves me() as the only way to
     * reach it.
     */
    private static final DualScreenService instance;

    static {
        instance = new DualScreenService();
    }

    private DualScreenService() {
    }

    public static DualScreenService me() {
        return instance;
    }

    /**
     * 1000 / 10 gives a 100 ms wait before each retry.
     */
    private static final int RETRY_DELAY = 1000 / 10;

    private Context mContext;
    private IBinder serviceBinder;

    /**
     * Bound to the main looper, so retries run on the main thread whichever thread triggered them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void init(Context context) {
        mContext = context;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug(TAG, "------------- service [com.android.dualscreenmanager] connected! -------------");

            // The binder is stored before notifyReady so isConnected is already true when the
            // listener runs.
            serviceBinder = service;
            DualScreenProxy.getInstance().attachImpl(service);
            linkToDeath(serviceBinder);
            notifyReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.error(TAG, "------------- service [com.android.dualscreenmanager] disconnected! -------------");

            // The listener hears of the loss first; the binder is cleared afterwards and a rebind
            // is scheduled.
            notifyDisconnect();

            serviceBinder = null;
            bindService();
        }
    };

    private DSMConnectListener listener;

    public void connect(DSMConnectListener listener) {
        this.listener = listener;
        // An existing binding reports ready at once without binding again.
        if (isConnected()) {
            notifyReady();
            return;
        }

        Intent intent = new Intent();
        intent.setClassName("com.android.dualscreenmanager",
                "com.android.dualscreenmanager.DualScreenManagerService");

        boolean bind = mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Logger.warn(TAG, "----------------- bind service[com.android.dualscreenmanager] "
                + (bind ? "success" : "fail") + "---------------------");

        if (!bind) {
            // onError clears the listener, so the retry scheduled next runs connect with a null
            // listener and reports nothing further.
            notifyError();
            bindService();
        }
    }

    public void disconnect() {
        // Acts only while a binder is held; clearing the listener stops any later callbacks.
        if (isConnected()) {
            Logger.warn(TAG, "----------------- unbind service[com.android.dualscreenmanager] ---------------------");
            mContext.unbindService(serviceConnection);
            serviceBinder = null;
            listener = null;
        }
    }

    public IBinder getService() {
        return serviceBinder;
    }

    public boolean isConnected() {
        // Connection state rests solely on the binder field.
        return serviceBinder != null;
    }

    private void linkToDeath(IBinder binder) {
        try {
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    Logger.error(TAG, "------------- service [com.android.dualscreenmanager] binder died!!!-------------");

                    notifyDisconnect();

                    serviceBinder = null;
                    bindService();
                }
            }, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void bindService() {
        // The proxy drops the old binder first, so it is not used during the retry delay.
        DualScreenProxy.getInstance().detachImpl();

        // retry connecting after a short delay
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect(listener);
            }
        }, RETRY_DELAY);
    }

    private void notifyReady() {
        if (listener != null) {
            // onReady gets a null argument; the listener is then cleared, so each stored listener
            // hears at most one event.
            listener.onReady(null);
            listener = null;
        }
    }

    private void notifyError() {
        if (listener != null) {
            listener.onError();
            listener = null;
        }
    }

    private void notifyDisconnect() {
        if (listener != null) {
            listener.onDisconnect();
            listener = null;
        }
    }
}

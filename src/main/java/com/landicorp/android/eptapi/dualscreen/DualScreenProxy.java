/*
 * Forwards each DualScreenManager call over Binder to a remote dual-screen manager service,
 * through one process-wide instance. attachImpl must run with the service's binder before calls
 * can reach it, and detachImpl drops the reference again. Every method builds an anonymous
 * InvokeWrapper. Its invoke checks that the service is attached and its binder alive, runs the
 * single remote call, and returns the service's int result unchanged, or one of two fixed codes
 * when the call cannot go through. No exception reaches the caller.
 */
package com.landicorp.android.eptapi.dualscreen;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.dualscreenmanager.aidl.IDataListener;
import com.android.dualscreenmanager.aidl.IDualScreenManagerService;
import com.landicorp.android.eptapi.log.Logger;

import java.util.List;

/**
 * DSMService 代理
 */
class DualScreenProxy implements DualScreenManager {
    static final String TAG = DualScreenProxy.class.getSimpleName();

    /**
     * Created eagerly in the static block when the class loads, so getInstance never returns null
     * and needs no locking.
     */
    private static final DualScreenProxy instance;

    static {
        instance = new DualScreenProxy();
    }

    private DualScreenProxy() {
    }

    public static DualScreenProxy getInstance() {
        return instance;
    }

    /**
     * Null until attachImpl runs and again after detachImpl; InvokeWrapper reads it on every call,
     * so calls made while it is null return the service-down code instead of throwing.
     */
    private IDualScreenManagerService dsmService;

    public void attachImpl(IBinder binder) {
        // Stub.asInterface wraps a remote binder in a proxy, returns the local implementation when
        // the binder lives in this process, and gives null for a null binder; a later attach
        // replaces the earlier service.
        dsmService = IDualScreenManagerService.Stub.asInterface(binder);
    }

    public void detachImpl() {
        // Calls made after this return the service-down code rather than reaching the old binder.
        dsmService = null;
    }

    @Override
    public int startOnSubScreen(final String packageName, final String className, final byte[] data) {
        // Pattern shared by every method below: an anonymous InvokeWrapper captures the final
        // arguments, and invoke() supplies the availability check and error mapping, so each body
        // holds only the remote call.
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.startOnSubScreen(packageName, className, data);
            }
        }.invoke();
    }

    @Override
    public int startActivityOnSubScreen(final Intent intent) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.startActivityOnSubScreen(intent);
            }
        }.invoke();
    }

    @Override
    public int setSubScreenApp(final String packageName) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.setSubScreenApp(packageName);
            }
        }.invoke();
    }


    @Override
    public int getSubScreenApps(final List<String> apps) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.getSubScreenApps(apps);
            }
        }.invoke();
    }

    @Override
    public int removeSubScreenApp(final String packageName) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.removeSubScreenApp(packageName);
            }
        }.invoke();
    }

    @Override
    public int getCurrentMode() {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.getCurrentMode();
            }
        }.invoke();
    }

    @Override
    public int getWindowDisplayScreen(final IBinder windowToken) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.getWindowDisplayScreen(windowToken);
            }
        }.invoke();
    }

    @Override
    public int getSubScreenTouchable() {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.getSubScreenTouchable();
            }
        }.invoke();
    }

    @Override
    public int setSubScreenTouchable(final boolean touchable) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.setSubScreenTouchable(touchable);
            }
        }.invoke();
    }

    @Override
    public int getSubScreenButtonEnable() {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.getSubScreenButtonEnable();
            }
        }.invoke();
    }

    @Override
    public int setSubScreenButtonEnable(final boolean enable) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.setSubScreenButtonEnable(enable);
            }
        }.invoke();
    }

    @Override
    public int getSubScreenFocus() {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.getSubScreenFocus();
            }
        }.invoke();
    }

    @Override
    public int setSubScreenFocus(final boolean haveFocus) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.setSubScreenFocus(haveFocus);
            }
        }.invoke();
    }

    @Override
    public int getSubScreenBrightness() {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.getSubScreenBrightness();
            }
        }.invoke();
    }

    @Override
    public int setSubScreenBrightness(final int brightness) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.setSubScreenBrightness(brightness);
            }
        }.invoke();
    }

    @Override
    public int getSubScreenKeepScreenOn() {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.getSubScreenKeepScreenOn();
            }
        }.invoke();
    }

    @Override
    public int setSubScreenKeepScreenOn(final boolean keepScreenOn) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.setSubScreenKeepScreenOn(keepScreenOn);
            }
        }.invoke();
    }

    @Override
    public int registerDataListener(final String id, final DataListener listener) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                // A new IDataListener.Stub is created on each registration to adapt the service's
                // onReceive callbacks to the caller's DataListener; the same id string is what
                // unregisterDataListener later sends.
                return dsmService.registerDataListener(id, new IDataListener.Stub() {
                    @Override
                    public void onReceive(byte[] data) throws RemoteException {
                        // A null listener is accepted at registration; incoming data is then
                        // dropped instead of throwing back across the binder.
                        if (listener != null) {
                            listener.onReceive(data);
                        }
                    }
                });
            }
        }.invoke();
    }

    @Override
    public int unregisterDataListener(final String id) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.unregisterDataListener(id);
            }
        }.invoke();
    }

    @Override
    public int sendData(final String id, final byte[] data) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.sendData(id, data);
            }
        }.invoke();
    }

    @Override
    public int setMirrorMainScreenByForce(final boolean mirror) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.setMirrorMainScreenByForce(mirror);
            }
        }.invoke();
    }

    @Override
    public int getMirrorMainScreenByForce() {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return dsmService.getMirrorMainScreenByForce();
            }
        }.invoke();
    }

    /**
     * Non-static inner class so it can read the outer dsmService field; each call makes a fresh
     * one-shot instance.
     */
    private abstract class InvokeWrapper {
        /**
         * Final, so subclasses can change only the remote call, not the availability check or the
         * error mapping.
         */
        public final int invoke() {
            // Both checks are needed: null means the service was never attached or was detached,
            // while a dead binder means the service process has gone even though the reference
            // remains.
            if (dsmService != null && dsmService.asBinder().isBinderAlive()) {
                try {
                    return onInvoke();
                } catch (RemoteException e) {
                    // Prints the trace and returns a fixed code rather than rethrowing, so callers
                    // only ever see int results.
                    e.printStackTrace();

                    // transaction exception
                    return 65280;
                }
            } else {
                // Logged as an error on every call attempted without a live service.
                Logger.error(TAG, "/// InvokeWrapper | dsmService is down!!!");

                // service died
                return 65281;
            }
        }

        /**
         * Runs only after the checks above pass; implementations return the service's own result,
         * which invoke passes through unchanged.
         */
        protected abstract int onInvoke() throws RemoteException;
    }
}

/*
 * Connects a client app to a capability-service hub on the device, asks the hub for a provider of
 * a requested capability, binds that provider's service and hands the caller a typed manager that
 * wraps the returned binder. A request runs from the public getters through the private
 * getServiceManager to tryConnectAndGetProvider, which binds the hub on a worker thread when
 * needed. The hub's listener result then leads to getServiceBinder and getStandardManager. The hub
 * binder lives in capabilityService, which connect callbacks set and disconnects clear. Provider
 * connections are kept in a small LRU cache keyed by provider, so they can be reused and later
 * unbound.
 */
package com.newland.pospp.openapi.manager;

import android.app.Application;
import android.arch.lifecycle.LifecycleOwner;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.util.LruCache;

import com.newland.pospp.openapi.model.CapabilityProvider;
import com.newland.pospp.openapi.model.CapabilityProviderFilter;
import com.newland.pospp.openapi.model.CapabilityType;
import com.newland.pospp.openapi.model.IProvider;
import com.newland.pospp.openapi.model.NewlandError;
import com.newland.pospp.openapi.services.INewlandCapabilityService;
import com.newland.pospp.openapi.services.INewlandCapabilityServiceListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ServiceManagersHelper {
    private static final String TAG = "ServiceManagersHelper";
    private ServiceConnection capabilityConnection;
    /**
     * Single slot for the callback that waits on the next hub connect or disconnect; each bind
     * call replaces it, and it is cleared after it fires once.
     */
    private CapabilityManagerConnectionCallback managerConnectionCallback;
    /**
     * Shared among worker threads, so only the first thread to find it null performs the hub bind
     * while the others wait on the same latch.
     */
    private volatile CountDownLatch managerLatch;
    private volatile INewlandCapabilityService capabilityService;
    private Context context;
    /**
     * Holds at most five provider connections; an entry is removed on unbind or on an unexpected
     * disconnect, so a later request binds anew.
     */
    private LruCache<IProvider, CustomServiceConnection> cache = new LruCache<>(5);

    public ServiceManagersHelper(Context context) {
        capabilityConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.d(TAG, "Connected to service manager");
                capabilityService = INewlandCapabilityService.Stub.asInterface(service);
                // Fires the pending callback once and clears it, so later reconnects do not notify
                // a request that has already finished.
                if (managerConnectionCallback != null) {
                    managerConnectionCallback.onConnected(ServiceManagersHelper.this);
                    managerConnectionCallback = null;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                Log.d(TAG, "Disconnected from service manager");
                capabilityService = null;
                if (managerConnectionCallback != null) {
                    managerConnectionCallback.onDisconnected(ServiceManagersHelper.this);
                    managerConnectionCallback = null;
                    return;
                }
                // With no pending callback the disconnect was unexpected, so the hub is rebound
                // with nobody to notify.
                bindCapabilityManagerService(null);
            }
        };
        this.context = context;
    }

    /**
     * Resolves the action to installed services and binds the first match by explicit package and
     * class name, adding API and SDK version extras; it returns false when nothing resolves or
     * when bindService refuses.
     */
    private boolean bindManagerService(String action, ServiceConnection connection) {
        PackageManager pm = this.context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(action);
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(intent,
                PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_META_DATA);
        if (resolveInfoList.size() <= 0) return false;
        ResolveInfo ri = resolveInfoList.get(0);
        String packageName = ri.serviceInfo.packageName;
        String className = ri.serviceInfo.name;

        Intent serviceIntent = new Intent();
        serviceIntent.setAction(action);
        serviceIntent.setClassName(packageName, className);
        serviceIntent.putExtra("API_VERSION", "1.1.6");
        serviceIntent.putExtra("SDK_VERSION", "1.1.8");
        // The hub is bound through the application context, whereas provider bindings in
        // getServiceBinder use the stored context directly.
        return context.getApplicationContext().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The callback is stored before binding because onServiceConnected reads this slot as soon as
     * the bind completes.
     */
    private boolean bindCapabilityManagerService(CapabilityManagerConnectionCallback managerConnectionCallback) {
        this.managerConnectionCallback = managerConnectionCallback;
        return bindManagerService(INewlandCapabilityService.class.getName(), capabilityConnection);
    }

    /**
     * Returns true only when the request was sent to a bound hub, and the listener then receives
     * the answer asynchronously. On a remote failure the listener also gets error 257 here, and
     * false is returned.
     */
    private boolean getCapabilityProviders(CapabilityProviderFilter filter, INewlandCapabilityServiceListener listener) {
        if (listener == null) {
            return false;
        }
        if (capabilityService == null) {
            return false;
        }
        try {
            capabilityService.getCapabilityProviders(filter, listener);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            try {
                listener.onError(new NewlandError(257));
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
            return false;
        }

    }

    private void tryConnectAndGetProvider(final CapabilityProviderFilter filter, final INewlandCapabilityServiceListener listener) {
        if (listener == null) {
            return;
        }
        // Fast path: when the hub is already bound, the request goes straight out and no thread is
        // started.
        if (getCapabilityProviders(filter, listener)) return;
        // Binding and waiting run off the calling thread, because connect callbacks arrive on the
        // main thread and could not run while that thread blocked on the latch.
        new Thread(new Runnable() {
            // Written by the connect callback on the main thread and read here after the latch;
            // the countDown and await pair makes the write visible.
            boolean isConnected = false;

            @Override
            public void run() {
                final CountDownLatch latch;
                final boolean owner;
                // Locking the helper makes the null check and the latch creation atomic, so when
                // two threads arrive together exactly one becomes the owner.
                synchronized (ServiceManagersHelper.this) {
                    owner = managerLatch == null;
                    if (owner) managerLatch = new CountDownLatch(1);
                    latch = managerLatch;
                }
                if (!owner) {
                    // Another caller is already binding; wait for it to finish
                    try {
                        // Non-owners wait up to ten seconds, then judge success only by whether
                        // the hub binder is set.
                        latch.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isConnected = capabilityService != null;
                } else {
                    if (!bindCapabilityManagerService(new CapabilityManagerConnectionCallback() {
                        @Override
                        public void onConnected(ServiceManagersHelper helper) {
                            isConnected = true;
                            latch.countDown();
                        }

                        @Override
                        public void onDisconnected(ServiceManagersHelper helper) {
                            isConnected = false;
                        }
                    })) {
                        // When bindService fails at once, the latch is cleared so the next request
                        // can try again, and it is counted down so waiters stop blocking
                        // immediately.
                        managerLatch = null;
                        latch.countDown();
                    }
                    try {
                        // The owner waits at most ten seconds; on timeout isConnected stays false
                        // and the listener gets error 257.
                        latch.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!isConnected) {
                    final NewlandError error = new NewlandError(257);
                    error.setReason("绑定服务失败 : " + INewlandCapabilityService.class.getName());
                    runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onError(error);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Binding succeeded, so the query is issued now from this worker thread.
                    getCapabilityProviders(filter, listener);
                }
            }

            private Handler handler;

            // Posts to the main looper through a Handler that is created on first use.
            private void runOnUI(Runnable run) {
                if (handler == null) handler = new Handler(Looper.getMainLooper());
                handler.post(run);
            }
        }).start();
    }

    /**
     * Returns the provider's binder when its cached connection is already connected; otherwise it
     * starts a bind and returns the current value, which is null until onServiceConnected, and the
     * binder then reaches the caller through the callback. The callback is stored only when a new
     * connection is created, so a cached connection keeps the callback it was made with.
     */
    private IBinder getServiceBinder(IProvider provider, ProviderConnectionCallback callback) {
        CustomServiceConnection customServiceConnection = cache.get(provider);
        if (customServiceConnection == null) {
            Intent serviceIntent = new Intent();
            customServiceConnection = new CustomServiceConnection(provider, callback);
            // The entry is cached before bindService, so a quick repeat request finds this
            // connection instead of binding a second time.
            cache.put(provider, customServiceConnection);
            serviceIntent.setAction(provider.getAction());
            serviceIntent.setClassName(provider.getPackageName(), provider.getClassName());
            serviceIntent.putExtra("API_VERSION", "1.1.6");
            serviceIntent.putExtra("SDK_VERSION", "1.1.8");
            context.bindService(serviceIntent, customServiceConnection, Context.BIND_AUTO_CREATE);
        } else if (customServiceConnection.getService() == null) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(provider.getAction());
            serviceIntent.setClassName(provider.getPackageName(), provider.getClassName());
            serviceIntent.putExtra("API_VERSION", "1.1.6");
            serviceIntent.putExtra("SDK_VERSION", "1.1.8");
            context.bindService(serviceIntent, customServiceConnection, Context.BIND_AUTO_CREATE);
        }
        return customServiceConnection.getService();
    }

    public void disconnectServices() {
        // Iterates a snapshot, so disconnectService can remove entries from the cache during the
        // loop.
        Set<IProvider> providers = cache.snapshot().keySet();
        for (IProvider provider : providers) {
            disconnectService(provider);
        }
    }

    public void disconnectService(ServiceManagerType type) {
        // A null type, or a type with no inner value, is ignored.
        if (type == null || type.getType() == null) return;
        disconnectService(toCapability(type));
    }

    void disconnectService(CapabilityType type) {
        Set<IProvider> providers = cache.snapshot().keySet();
        for (IProvider provider : providers) {
            // A provider matches when its action equals the capability's type string, and every
            // match is unbound.
            if (type.type().equals(provider.getAction())) disconnectService(provider);
        }
    }

    void disconnectService(IProvider provider) {
        if (provider == null) return;
        CustomServiceConnection connection = cache.get(provider);
        if (connection != null) {
            // Unbinds and then removes the entry, and only when the provider is cached, so unknown
            // or already removed providers are ignored.
            context.unbindService(connection);
            cache.remove(provider);
        }
    }

    /**
     * Chooses a manager wrapper from the binder's interface descriptor; a null binder, a remote
     * failure, a null descriptor or an unlisted descriptor all give null.
     */
    private ServiceManager getStandardManager(IBinder binder) {
        if (binder == null) return null;
        String interfaceDescriptor = null;
        try {
            interfaceDescriptor = binder.getInterfaceDescriptor();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
        if (interfaceDescriptor == null) return null;

        switch (interfaceDescriptor) {
            case "com.newland.pospp.openapi.services.INewlandSerialPortService":
                return NewlandSerialPortManager.newInstance(binder);
            case "com.newland.pospp.openapi.services.INewlandAuthorizedService":
                return NewlandAuthorizedManager.newInstance(binder);
            case "com.newland.pospp.openapi.services.INewlandTransactionService":
                return NewlandTransactionManager.newInstance(binder);
            case "com.newland.pospp.openapi.services.INewlandBasicService":
                return NewlandBasicManager.newInstance(binder);
            case "com.newland.pospp.openapi.services.INewlandCardReaderService":
                return NewlandCardReaderManager.newInstance(binder);
            case "com.newland.pospp.openapi.services.INewlandPrinterService":
                return NewlandPrinterManager.newInstance(binder);
            case "com.newland.pospp.openapi.services.INewlandScannerService":
                return NewlandScannerManager.newInstance(binder);
            case "com.newland.pospp.openapi.services.INewlandCashDrawerService":
                return NewlandCashDrawerManager.newInstance(binder);
        }
        return null;
    }

    private <T extends ServiceManager> void getServiceManager(CapabilityType capabilityType, final INewlandManagerCallback<T, CapabilityProvider> callback) {
        if (callback == null) {
            return;
        }
        // The caller's callback is wrapped once, so both success and error go through the same
        // wrapper.
        final INewlandManagerCallback.NewlandManagerUICallback<T, CapabilityProvider> uiCallback = new INewlandManagerCallback.NewlandManagerUICallback<>(callback);
        CapabilityProviderFilter filter = new CapabilityProviderFilter(capabilityType);
        tryConnectAndGetProvider(filter, new INewlandCapabilityServiceListener.Stub() {
            @Override
            public void onSuccess(final List<CapabilityProvider> list) {
                // Only the first provider in the returned list is used, and its binder arrives
                // later in onConnected.
                getServiceBinder(list.get(0), new ProviderConnectionCallback<CapabilityProvider>() {
                    @Override
                    public void onConnected(CapabilityProvider provider, IBinder binder) {
                        ServiceManager manager = getStandardManager(binder);
                        // The cast is unchecked, so the manager's actual type depends on the
                        // descriptor case matched in getStandardManager, and it may be null.
                        uiCallback.onSuccess((T)manager, provider);
                    }

                    @Override
                    public void onDisconnected(CapabilityProvider provider) {
                    }
                });
            }

            @Override
            public void onError(NewlandError error) {
                uiCallback.onError(error);
            }
        });
        try {
            // When the context is a LifecycleOwner, an observer built with this helper and the
            // capability is added after the request has gone out; any Throwable from this step is
            // swallowed so it cannot disturb the request.
            if (context instanceof LifecycleOwner) {
                LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
                lifecycleOwner.getLifecycle().addObserver(new ServiceLifeObserver(this, capabilityType));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Maps each of the eight ServiceManagerType constants to the CapabilityType of the same name;
     * any other value, null included, gives null.
     */
    private CapabilityType toCapability(ServiceManagerType serviceType) {
        return ServiceManagerType.PRINTER.equals(serviceType) ? CapabilityType.PRINTER :
                ServiceManagerType.SCANNER.equals(serviceType) ? CapabilityType.SCANNER :
                        ServiceManagerType.BASIC.equals(serviceType) ? CapabilityType.BASIC :
                                ServiceManagerType.TRANSACTION.equals(serviceType) ? CapabilityType.TRANSACTION :
                                        ServiceManagerType.CARD_READER.equals(serviceType) ? CapabilityType.CARD_READER :
                                                ServiceManagerType.AUTHORIZED.equals(serviceType) ? CapabilityType.AUTHORIZED :
                                                        ServiceManagerType.SERIAL_PORT.equals(serviceType) ? CapabilityType.SERIAL_PORT : ServiceManagerType.CASH_DRAWER.equals(serviceType) ? CapabilityType.CASH_DRAWER : null;
    }

    public <T extends ServiceManager> void getServiceManager(ServiceManagerType serviceType, final INewlandManagerCallback<T, IProvider> callback) {
        if (callback == null) {
            return;
        }
        CapabilityType capabilityType = toCapability(serviceType);
        // An unmapped type returns without invoking the callback.
        if (capabilityType != null) {
            // Adapts the typed public callback to the private path, passing the CapabilityProvider
            // on as an IProvider.
            getServiceManager(capabilityType, new INewlandManagerCallback<ServiceManager, CapabilityProvider>() {

                @Override
                public void onSuccess(ServiceManager result, CapabilityProvider capabilityProvider) {
                    callback.onSuccess((T) result, capabilityProvider);
                }

                @Override
                public void onError(NewlandError error) {
                    callback.onError(error);
                }
            });
        }
    }

    public void getTransactionManager(INewlandManagerCallback.INewlandTransactionCallback newlandTransactionCallback) {
        getServiceManager(CapabilityType.TRANSACTION, newlandTransactionCallback);
    }

    public void getBasicManager(INewlandManagerCallback.INewlandBasicCallback newlandBasicCallback) {
        getServiceManager(CapabilityType.BASIC, newlandBasicCallback);
    }

    public void getCardReaderManager(INewlandManagerCallback.INewlandCardReaderCallback newlandCardReaderCallback) {
        getServiceManager(CapabilityType.CARD_READER, newlandCardReaderCallback);
    }

    /**
     * Binds the card reader capability and wraps the resulting card reader manager in a
     * magnetic-card manager before handing it on.
     */
    public void getMagCardReaderManager(final INewlandManagerCallback.INewlandMagCardReaderCallback callback) {
        getServiceManager(CapabilityType.CARD_READER, new INewlandManagerCallback.INewlandCardReaderCallback() {
            @Override
            public void onSuccess(INewlandCardReaderManager iMagCardReaderManager, CapabilityProvider capabilityProvider) {
                callback.onSuccess(NewlandMagCardReaderManager.newInstance(iMagCardReaderManager), capabilityProvider);
            }

            @Override
            public void onError(NewlandError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Uses the same card reader binding as getMagCardReaderManager, but wraps the result as an M1
     * card manager.
     */
    public void getM1CardReaderManager(final INewlandManagerCallback.INewlandM1CardReaderCallback callback) {
        getServiceManager(CapabilityType.CARD_READER, new INewlandManagerCallback.INewlandCardReaderCallback() {
            @Override
            public void onSuccess(INewlandCardReaderManager cardReaderManager, CapabilityProvider capabilityProvider) {
                callback.onSuccess(NewlandM1CardReaderManager.newInstance(cardReaderManager), capabilityProvider);
            }

            @Override
            public void onError(NewlandError error) {
                callback.onError(error);
            }
        });
    }

    public void getPrinterManager(INewlandManagerCallback.INewlandPrinterCallback callback) {
        getServiceManager(CapabilityType.PRINTER, callback);
    }

    public void getScannerManager(INewlandManagerCallback.INewlandScannerCallback callback) {
        getServiceManager(CapabilityType.SCANNER, callback);
    }

    public void getAuthorizedManager(INewlandManagerCallback.INewlandAuthorizedCallback callback) {
        getServiceManager(CapabilityType.AUTHORIZED, callback);
    }

    public void getCashDrawerManager(INewlandManagerCallback.INewlandCashDrawerCallback callback) {
        getServiceManager(CapabilityType.CASH_DRAWER, callback);
    }

    public void getSerialPortManager(INewlandManagerCallback.INewlandSerialPortCallback callback) {
        getServiceManager(CapabilityType.SERIAL_PORT, callback);
    }

    /**
     * Builds a basic manager with no binder, so crash reporting can start without binding any
     * service.
     */
    public static void initCrashReport(Application application) {
        NewlandBasicManager newlandBasicManager = NewlandBasicManager.newInstance(null);
        newlandBasicManager.initCrashReport(application);
    }

    /**
     * Answers once through the callback. The answer comes synchronously when the hub is bound and
     * after connecting otherwise. It is false when the bind fails at once or the remote call
     * throws.
     */
    public void isSupport(final INewlandSupportOpenAPICallback callback) {
        if (callback == null) {
            return;
        }
        if (capabilityService == null) {
            // Replaces any pending hub callback, since only one slot exists.
            if (!bindCapabilityManagerService(new CapabilityManagerConnectionCallback() {
                @Override
                public void onConnected(ServiceManagersHelper helper) {
                    try {
                        callback.onResponse(capabilityService.isSupport());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        callback.onResponse(false);
                    }
                }

                @Override
                public void onDisconnected(ServiceManagersHelper helper) {

                }
            })) {
                callback.onResponse(false);
            }
        } else {
            try {
                callback.onResponse(capabilityService.isSupport());
            } catch (RemoteException e) {
                e.printStackTrace();
                callback.onResponse(false);
            }
        }
    }

    public interface ProviderConnectionCallback<T extends IProvider> {
        void onConnected(T provider, IBinder binder);

        void onDisconnected(T provider);
    }

    public interface CapabilityManagerConnectionCallback {
        void onConnected(ServiceManagersHelper manager);

        void onDisconnected(ServiceManagersHelper manager);
    }

    /**
     * Per-provider connection that remembers the last binder and forwards connect and disconnect
     * events to the callback it was created with.
     */
    private class CustomServiceConnection implements ServiceConnection {
        private static final String TAG = "CustomServiceConnection";
        private IProvider provider;
        private IBinder service;
        private ProviderConnectionCallback callback;

        public CustomServiceConnection(IProvider provider, ProviderConnectionCallback callback) {
            this.provider = provider;
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "custom tender Service is now connected for " + provider.toString());
            this.service = service;
            if (callback != null) {
                callback.onConnected(provider, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "custom tender has unexpectedly disconnected for " + provider.toString());
            service = null;
            // Dropping the cache entry on disconnect makes the next getServiceBinder call create
            // and bind a fresh connection.
            cache.remove(provider);
            if (callback != null) {
                callback.onDisconnected(provider);
            }
        }

        public IBinder getService() {
            return service;
        }
    }
}

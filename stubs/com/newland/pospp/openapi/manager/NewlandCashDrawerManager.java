/*
 * Stand-in for the Newland OpenAPI's NewlandCashDrawerManager: wraps the binder of the terminal's
 * Newland cash drawer service. The service's protocol is not available here, so opening the
 * drawer always reports an error to the callback.
 */
package com.newland.pospp.openapi.manager;

import android.os.IBinder;

import com.newland.pospp.openapi.model.NewlandError;

public class NewlandCashDrawerManager implements INewlandCashDrawerManager {
    private static final int ERROR_SERVICE_UNAVAILABLE = 257;

    private final IBinder binder;

    private NewlandCashDrawerManager(IBinder binder) {
        this.binder = binder;
    }

    public static NewlandCashDrawerManager newInstance(IBinder binder) {
        return new NewlandCashDrawerManager(binder);
    }

    @Override
    public void openDrawer(INewlandOpenDrawerCallback callback) {
        if (callback != null) {
            NewlandError error = new NewlandError(ERROR_SERVICE_UNAVAILABLE);
            error.setReason("Newland cash drawer service is not available");
            callback.onError(error);
        }
    }
}

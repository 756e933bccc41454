/*
 * Stand-in for the Newland OpenAPI's NewlandPrinterManager: wraps the binder of the terminal's
 * Newland printer service. The service's protocol is not available here, so every print job
 * reports an error to the callback.
 */
package com.newland.pospp.openapi.manager;

import android.os.IBinder;

import com.newland.pospp.openapi.model.NewlandError;
import com.newland.pospp.openapi.model.PrinterScript;

public class NewlandPrinterManager implements INewlandPrintManager {
    private static final int ERROR_SERVICE_UNAVAILABLE = 257;

    private final IBinder binder;

    private NewlandPrinterManager(IBinder binder) {
        this.binder = binder;
    }

    public static NewlandPrinterManager newInstance(IBinder binder) {
        return new NewlandPrinterManager(binder);
    }

    @Override
    public void print(PrinterScript script, INewlandPrintCallback callback) {
        if (callback != null) {
            NewlandError error = new NewlandError(ERROR_SERVICE_UNAVAILABLE);
            error.setReason("Newland printer service is not available");
            callback.onError(error);
        }
    }
}

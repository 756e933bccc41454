/*
 * Stand-in for the Newland OpenAPI's INewlandManagerCallback: hands the app the manager it asked
 * ServiceManagersHelper for (with the provider serving it), or the error. The nested interfaces
 * fix the manager type for each kind of manager; NewlandManagerUICallback forwards both outcomes
 * to another callback on the main thread.
 */
package com.newland.pospp.openapi.manager;

import android.os.Handler;
import android.os.Looper;

import com.newland.pospp.openapi.model.CapabilityProvider;
import com.newland.pospp.openapi.model.NewlandError;

public interface INewlandManagerCallback<T, P> {

    void onSuccess(T manager, P provider);

    void onError(NewlandError error);

    interface INewlandTransactionCallback extends INewlandManagerCallback<NewlandTransactionManager, CapabilityProvider> {
    }

    interface INewlandBasicCallback extends INewlandManagerCallback<NewlandBasicManager, CapabilityProvider> {
    }

    interface INewlandCardReaderCallback extends INewlandManagerCallback<INewlandCardReaderManager, CapabilityProvider> {
    }

    interface INewlandMagCardReaderCallback extends INewlandManagerCallback<NewlandMagCardReaderManager, CapabilityProvider> {
    }

    interface INewlandM1CardReaderCallback extends INewlandManagerCallback<NewlandM1CardReaderManager, CapabilityProvider> {
    }

    interface INewlandPrinterCallback extends INewlandManagerCallback<INewlandPrintManager, CapabilityProvider> {
    }

    interface INewlandScannerCallback extends INewlandManagerCallback<NewlandScannerManager, CapabilityProvider> {
    }

    interface INewlandAuthorizedCallback extends INewlandManagerCallback<NewlandAuthorizedManager, CapabilityProvider> {
    }

    interface INewlandCashDrawerCallback extends INewlandManagerCallback<INewlandCashDrawerManager, CapabilityProvider> {
    }

    interface INewlandSerialPortCallback extends INewlandManagerCallback<NewlandSerialPortManager, CapabilityProvider> {
    }

    class NewlandManagerUICallback<T, P> implements INewlandManagerCallback<T, P> {
        private final INewlandManagerCallback<T, P> callback;
        private final Handler handler = new Handler(Looper.getMainLooper());

        public NewlandManagerUICallback(INewlandManagerCallback<T, P> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(final T manager, final P provider) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(manager, provider);
                }
            });
        }

        @Override
        public void onError(final NewlandError error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        }
    }
}

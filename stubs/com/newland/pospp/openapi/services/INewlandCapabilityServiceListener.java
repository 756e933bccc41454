/*
 * Stand-in for the Newland OpenAPI's INewlandCapabilityServiceListener AIDL: the providers found
 * for a capability, or the error.
 */
package com.newland.pospp.openapi.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.newland.pospp.openapi.model.CapabilityProvider;
import com.newland.pospp.openapi.model.NewlandError;

import java.util.List;

public interface INewlandCapabilityServiceListener extends IInterface {

    void onSuccess(List<CapabilityProvider> providers) throws RemoteException;

    void onError(NewlandError error) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact or asInterface, so binder calls
     * never reach onSuccess or onError.
     */
    abstract class Stub extends Binder implements INewlandCapabilityServiceListener {
        private static final String DESCRIPTOR = "com.newland.pospp.openapi.services.INewlandCapabilityServiceListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Stand-in for the Newland OpenAPI's capability service AIDL, which tells whether the terminal
 * supports the OpenAPI and lists the services providing each capability. No Newland service is
 * installed here: Stub.asInterface() only hands back an implementation living in this process,
 * otherwise null.
 */
package com.newland.pospp.openapi.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.newland.pospp.openapi.model.CapabilityProviderFilter;

public interface INewlandCapabilityService extends IInterface {

    boolean isSupport() throws RemoteException;

    void getCapabilityProviders(CapabilityProviderFilter filter, INewlandCapabilityServiceListener listener)
            throws RemoteException;

    abstract class Stub extends Binder implements INewlandCapabilityService {
        private static final String DESCRIPTOR = "com.newland.pospp.openapi.services.INewlandCapabilityService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INewlandCapabilityService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof INewlandCapabilityService) {
                return (INewlandCapabilityService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Stand-in for the PAX bank card payment app's BankCardPay AIDL interface
 * (service action com.pax.bankcardpay.service.BANKCARDPAY_SERVICE). Each call
 * takes the JSON request ({"appId", "transAmount"}) and returns the JSON answer
 * ({"respCategory", "respCode", "respDesc", ...}). The payment app is not
 * installed here, so nothing binds and Stub.asInterface() returns only a
 * local implementation.
 */
package com.pax.bankcardpay.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface BankCardPay extends IInterface {

    String sale(String inputParams) throws RemoteException;

    String saleVoid(String inputParams) throws RemoteException;

    String refund(String inputParams) throws RemoteException;

    abstract class Stub extends Binder implements BankCardPay {
        private static final String DESCRIPTOR = "com.pax.bankcardpay.aidl.BankCardPay";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BankCardPay asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof BankCardPay) {
                return (BankCardPay) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

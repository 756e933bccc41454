/*
 * Receives PIN entry outcomes: the PIN block on confirm, an int status while reading, and cancel,
 * timeout or error notices.
 */
package com.dralero.cpay.midsdk.dev.define.pinpad;

public interface PinListener {

    void onConfirm(byte[] pinBlock);

    void onReadingPin(int stat);

    void onCanceled();

    void onTimeout();

    void onError(int errorCode, String message);

}

/*
 * Stand-in for the Landi EPT API's RequestException: a request to the terminal's device service
 * could not be made (here: always, as no such service exists).
 */
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}

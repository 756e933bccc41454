/*
 * Stand-in for the PAX SDK's PedException: PIN entry device error. The code is
 * the PED service's error code (-3xx, mapped by PinPadException) or 99 for an
 * RPC I/O error.
 */
package com.pax.api;

public class PedException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int CONN_ERROR = 99;

    public int exceptionCode = CONN_ERROR;

    public PedException(int exceptionCode) {
        super(exceptionCode == CONN_ERROR ? "RPC I/O error" : "PED error " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }
}

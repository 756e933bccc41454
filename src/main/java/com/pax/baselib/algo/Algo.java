/*
 * Static wrappers that pass DES, triple-DES and RSA recovery requests to the ComputingManager
 * singleton and return its output bytes. Each wrapper catches ComputingException, prints the stack
 * trace and returns null, so callers must check for null rather than handle an exception.
 */
package com.pax.baselib.algo;

import com.pax.api.ComputingException;
import com.pax.api.ComputingManager;

public class Algo {
    /**
     * Passed as the mode argument to des and tdes.
     */
    public static final byte DECRYPTION = 0;
    public static final byte ENCRYPTION = 1;

    public static byte[] des(byte orignData[], byte key[], byte mode) {
        byte[] ret = null;
        try {
            ret = ComputingManager.getInstance().des(orignData, key, mode);
        } catch (ComputingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static byte[] tdes(byte orignData[], byte key[], byte mode) {
        byte[] ret = null;
        try {
            ret = ComputingManager.getInstance().tdes(orignData, key, mode);
        } catch (ComputingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static byte[] rsaRecover(byte[] EnData, byte[] rsaExponent, byte[] rsaModle) {
        byte[] ret = null;
        try {
            ret = ComputingManager.getInstance().rsaRecover(EnData, rsaExponent, rsaModle);
        } catch (ComputingException e) {
            e.printStackTrace();
        }
        return ret;
    }

}

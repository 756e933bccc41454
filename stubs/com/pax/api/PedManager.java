/*
 * Stand-in for the PAX SDK's PedManager (PIN entry device / key store). Like
 * the other PAX managers it works through the RPC link of pax.util.RpcClient;
 * the terminal's device service is absent, so getInstance() throws
 * PedException(CONN_ERROR), and the PED commands report the same error.
 */
package com.pax.api;

import com.pax.api.model.ST_KCV_INFO;
import com.pax.api.model.ST_KEY_INFO;

import pax.util.RpcClient;

public class PedManager {

    private static PedManager uniqueInstance;

    private PedManager() throws PedException {
        try {
            RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new PedException(PedException.CONN_ERROR);
        }
        RpcClient.synManagersStatus(this, true);
    }

    public static PedManager getInstance() throws PedException {
        if (uniqueInstance == null) {
            uniqueInstance = new PedManager();
        }
        return uniqueInstance;
    }

    private PedException noPed() {
        return new PedException(PedException.CONN_ERROR);
    }

    public void pedWriteKey(ST_KEY_INFO keyInfo, ST_KCV_INFO kcvInfo) throws PedException {
        throw noPed();
    }

    public byte[] pedGetPinBlock(byte keyIndex, String expPinLen, byte[] dataIn, byte mode, int timeoutMs)
            throws PedException {
        throw noPed();
    }

    public byte[] pedGetMac(byte keyIndex, byte[] dataIn, byte mode) throws PedException {
        throw noPed();
    }

    public byte[] pedCalcDES(byte keyIndex, byte[] dataIn, byte mode) throws PedException {
        throw noPed();
    }

    public void pedSetIntervaltime(int keyType, int time) throws PedException {
        throw noPed();
    }

    public void pedSetFunctionKey(byte mode) throws PedException {
        throw noPed();
    }

    public void pedErase() throws PedException {
        throw noPed();
    }
}

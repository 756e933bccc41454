/*
 * Exposes DES, triple-DES, a fixed 20-byte digest and RSA key generation, key-pair checking and
 * raw recovery by forwarding each request through OsPaxApi while holding the RpcClient lock. One
 * instance is created lazily by getInstance. Its constructor obtains the RpcClient and registers
 * itself with RpcClient.synManagersStatus, and finalize reverses both and clears the instance.
 * Each operation checks its arguments, allocates the output buffer on the Java side, calls the
 * native routine and turns an IOException into a ComputingException with code 99. The RSA calls
 * also map specific negative return codes to exceptions with a message.
 */
package com.pax.api;

import android.util.Log;

import com.pax.api.model.R_RSA_PRIVATE_KEY;
import com.pax.api.model.R_RSA_PUBLIC_KEY;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

public class ComputingManager {

    private static final String TAG = "ComputingManager";

    /**
     * Set lazily by getInstance and reset to null by finalize, so a getInstance call after
     * finalize builds a fresh manager and registers it again.
     */
    private static ComputingManager uniqueInstance;

    public static final byte DECRYPT = 0;
    public static final byte ENCRYPT = 1;

    /**
     * Obtained once in the constructor; its mLock field is the monitor that every operation holds
     * around its OsPaxApi call.
     */
    private RpcClient mRpcClient;

    /**
     * A PosSideException from RpcClient.getInstance is reported as ComputingException code 99, and
     * registration with synManagersStatus runs only once the client has been obtained.
     */
    private ComputingManager() throws ComputingException {
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new ComputingException((byte) 99);
        }
        RpcClient.synManagersStatus(this, true);
    }

    public static ComputingManager getInstance() throws ComputingException {
        if (uniqueInstance == null) {
            uniqueInstance = new ComputingManager();
        }
        return uniqueInstance;
    }

    public byte[] des(byte[] pszIn, byte[] pszKey, byte ucMode)
            throws ComputingException {
        // Block size check: a 16-byte input passes (16 % 8 == 0) and a 12-byte input throws before
        // any RPC; a null input throws NullPointerException here.
        if (pszIn.length % 8 != 0) {
            throw new ComputingException("pszIn.length must be 8*n.");
        }
        // Output has the same length as the input, and ucMode is passed through unchanged; unlike
        // tdes, no key length is sent, only the key array.
        byte[] pszOut = new byte[pszIn.length];
        // Holding mRpcClient.mLock keeps this RPC from interleaving with other calls that lock the
        // same object.
        synchronized (mRpcClient.mLock) {
            try {
                OsPaxApi.Des(pszIn, pszOut, pszIn.length, pszKey, ucMode);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ComputingException((byte) 99);
            }
        }
        return pszOut;
    }

    public byte[] tdes(byte[] pszIn, byte[] pszKey, byte ucMode)
            throws ComputingException {

        if (pszIn.length % 8 != 0) {
            throw new ComputingException("pszIn.length must be 8*n");
        }
        byte[] pszOut = new byte[pszIn.length];
        synchronized (mRpcClient.mLock) {
            try {
                // Same length rule and output sizing as des, but the key length is taken from
                // pszKey.length and forwarded along with the key.
                OsPaxApi.Tdes(pszIn, pszOut, pszIn.length, pszKey, pszKey.length, ucMode);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ComputingException((byte) 99);
            }
        }
        return pszOut;
    }

    public byte[] hash(byte[] dataIn) throws ComputingException {
        if(dataIn == null){
            throw new ComputingException((byte) 98,"dataIn cannot be null");
        }
        int DataInLen = dataIn.length;
        // Digest output is fixed at 20 bytes whatever the input length; an empty array is still
        // sent, with length 0.
        byte[] HashOut = new byte[20];
        synchronized (mRpcClient.mLock) {
            try {
                OsPaxApi.Hash(dataIn, DataInLen, HashOut);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ComputingException((byte) 99);
            }
        }
        return HashOut;
    }

    public void rsaKeyPairGen(R_RSA_PUBLIC_KEY publicKeyOut,R_RSA_PRIVATE_KEY privateKeyOut, int protoKeyBit, int pubEType)
            throws ComputingException{
        if(publicKeyOut == null){
            throw new ComputingException((byte) 98,"publicKeyOut cannot be null.");
        }
        if(privateKeyOut == null){
            throw new ComputingException((byte) 98,"privateKeyOut cannot be null.");
        }
        // The caller's key objects are serialized to buffers, filled by the native call and
        // deserialized back into the same objects, so their contents are replaced only when ret is
        // not one of -1 to -5.
        byte[] pubkey = publicKeyOut.serialToBuffer();
        byte[] priv = privateKeyOut.serialToBuffer();
        Log.i(TAG,"priv1.len:"+priv.length);
        synchronized (mRpcClient.mLock) {
            try {
                // The int result is narrowed to a byte, so only its low 8 bits are compared: for
                // example, 255 would read as -1.
                byte ret = (byte) OsPaxApi.RSAKeyPairGen(pubkey,priv,protoKeyBit,pubEType);
                if(ret == -1){
                    throw new ComputingException(ret,"parameter iProtoKeyBit error.");
                }
                if(ret == -2){
                    throw new ComputingException(ret,"parameter iPubEType error.");
                }
                if(ret == -3){
                    throw new ComputingException(ret,"generate data error.");
                }
                if(ret == -4){
                    throw new ComputingException(ret,"data randomly error.");
                }
                if(ret == -5){
                    throw new ComputingException(ret,"The parameter error of pointer is null");
                }
                publicKeyOut.serialFromBuffer(pubkey);
                Log.i(TAG,"priv2.len:"+priv.length);
                privateKeyOut.serialFromBuffer(priv);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ComputingException((byte) 99);
            }
        }
    }
    public void rsaKeyPairVerify(R_RSA_PUBLIC_KEY publicKey,R_RSA_PRIVATE_KEY privateKey)
        throws ComputingException {
        if(publicKey == null){
            throw new ComputingException((byte) 98,"publicKey cannot be null.");
        }
        if(privateKey == null){
            throw new ComputingException((byte) 98,"privateKey cannot be null.");
        }
        // Same serialize, call and deserialize round trip as rsaKeyPairGen; codes -5, -6 and -7
        // throw, and any other value copies the buffers back into the caller's objects.
        byte[] pubkey = publicKey.serialToBuffer();
        byte[] priv = privateKey.serialToBuffer();
        Log.i(TAG,"priv1.len:"+priv.length);
        synchronized (mRpcClient.mLock) {
            try {
                byte ret = (byte) OsPaxApi.RSAKeyPairVerify(pubkey,priv);
                if(ret == -5){
                    throw new ComputingException(ret,"encryption failed.");
                }
                if(ret == -6){
                    throw new ComputingException(ret,"devryption failed.");
                }
                if(ret == -7){
                    throw new ComputingException(ret,"verification of the encryption and devryption failed.");
                }
                publicKey.serialFromBuffer(pubkey);
                Log.i(TAG,"priv2.len:"+priv.length);
                privateKey.serialFromBuffer(priv);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ComputingException((byte) 99);
            }
        }
    }

    public byte[] rsaRecover(byte[] nMod, byte[] key, byte[] dataIn)
            throws ComputingException {
        if(nMod == null){
            throw new ComputingException((byte) 98,"modul cannot be null");
        }
        if(key == null){
            throw new ComputingException((byte) 98,"exp cannot be null");
        }
        if(dataIn == null){
            throw new ComputingException((byte) 98,"dataIn cannot be null");
        }
        // The result buffer is sized to dataIn, so a 128-byte input yields a 128-byte result;
        // modulus and key lengths come from the array lengths, and only codes -1 to -5 are treated
        // as errors.
        byte[] DataOut= new byte[dataIn.length];
        synchronized (mRpcClient.mLock) {
            try {
                byte ret = (byte) OsPaxApi.RSARecover(nMod, nMod.length, key, key.length, dataIn, DataOut);
                if(ret == -1){
                    throw new ComputingException(ret,"input parameter error, or input parameter pointer is null, error;");
                }
                if(ret == -2){
                    throw new ComputingException(ret,"dwModuleLen or dwExpLen is 0, error;");
                }
                if(ret == -3){
                    throw new ComputingException(ret,"dwModuleLen or dwExpLen is overlarge, error;");
                }
                if(ret == -4){
                    throw new ComputingException(ret,"pbyDataIn>=pbyModule, error;");
                }
                if(ret == -5){
                    throw new ComputingException(ret,"dwExpLen>dwModuleLen, error");
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new ComputingException((byte) 99);
            }
        }
        return DataOut;
    }

    @Override
    public void finalize() throws ComputingException {
        // The null check on mRpcClient makes a second call do nothing. Otherwise the manager
        // unregisters, finalizes the client and clears the singleton, and any Throwable, including
        // one from super.finalize, becomes ComputingException code 99.
        try {
            if (mRpcClient != null) {
                System.out.println("ComputingManager finalize()");
                RpcClient.synManagersStatus(this, false);
                mRpcClient.finalize();
                mRpcClient = null;
                uniqueInstance = null;
                super.finalize();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ComputingException((byte) 99);
        }
    }
}

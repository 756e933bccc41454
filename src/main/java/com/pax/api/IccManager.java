package com.pax.api;

import android.util.Log;

import com.pax.api.model.APDU_RESP;
import com.pax.api.model.APDU_SEND;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/**
 * This class is for smart card operation.
 * <p>
 * Each slot support one reader
 * 
 */
public class IccManager {
	private static final String TAG = "IccManager";
	
    private RpcClient mRpcClient;
	private static IccManager uniqueInstance = null;

	
	/**
     * private constructor
     * <p>
     * Refer to ResultCode,if exception contains error code below, unavailable.
     * @throws IccException
     *                   If no Prerequisite conditions or underlying hardware is not available
     */
	private IccManager() throws IccException {
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new IccException(IccException.CONN_ERROR);
        }
                
        RpcClient.synManagersStatus(this, true);
	}
	/**
	 * static function,used to get an instance of IccManager
	 * Refer to ResultCode,if exception contains error code below, unavailable.
	 * @return an instance of IccManager
	 * @throws IccException
	 *             If no Prerequisite conditions or underlying hardware is not available
	 */
	public static IccManager getInstance() throws IccException {
		if (uniqueInstance == null) {
			uniqueInstance = new IccManager();
		}
		return uniqueInstance;
	}

	/**
	 * Reset the card before first command
	 * @param slot
	 *            Selected slot, 0: ICC		
	 * @return the ATR information,if command successful
	 * @throws IccException
	 *             If no Prerequisite conditions or underlying hardware is not available
	 */
	public byte[] iccInit(byte slot) throws IccException{
		byte[] data = new byte[33];
		synchronized (mRpcClient.mLock) {
			try {
				byte code = (byte) OsPaxApi.IccInit(slot, data);
				if (code != 0) {
					throw new IccException(code);
				} else {
					byte realData[] = new byte[data[0]];
					System.arraycopy(data, 1, realData, 0, realData.length);
					return realData;
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new IccException(IccException.CONN_ERROR);
			}
		}
	}
	/**
	 * contact closed
	 * @param slot
	 *            Selected slot, 0: ICC
	 * @throws IccException
	 *             If no Prerequisite conditions or underlying hardware is not available
	 */
	public void iccClose(byte slot) throws IccException {
		synchronized (mRpcClient.mLock) {
			try {
				OsPaxApi.IccClose(slot);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new IccException(IccException.CONN_ERROR);
			}
		}
		return;
	}
	/**
	 * set time out
	 * @param slot
	 *            Selected slot, 0: ICC
	 * @param mode - Set IccIsoCommand timeout,measured in second.
	 *             1 second each unit,if mode equals 0 then default value 30s
	 * @throws IccException
	 *             If no Prerequisite conditions or underlying hardware is not available
	 */
	public void iccAutoResp(byte slot, byte mode) throws IccException {
		synchronized (mRpcClient.mLock) {
			try {	
				OsPaxApi.IccAutoResp(slot, mode);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new IccException(IccException.CONN_ERROR);
			}
		}
		return ;
	}

	/**
	 * initialize the card,use Apdu to exchange data with terminal
	 * @param slot
	 *            Selected slot, 0: ICC
	 * @param obj  
	 *             APDU_SEND of the data sent
	 * @return  APDU_RESP of the data received
	 * @throws IccException
	 *             If no Prerequisite conditions or underlying hardware is not available
	 */
	public APDU_RESP iccIsoCommand(byte slot, APDU_SEND obj)
			throws IccException {

		final APDU_RESP obj2 = new APDU_RESP();
		if (obj == null)
			throw new IccException(IccException.ERR_NULL_POINT, "APDU_SEND cannot be null.");
		byte[] cApduSend = obj.serialToBuffer();

		byte[] cApduRecv = obj2.serialToBuffer();
		synchronized (mRpcClient.mLock) {
			try {
				byte code = (byte) OsPaxApi.IccIsoCommand(slot, cApduSend, cApduRecv);
				if (code != 0) {
					throw new IccException(code);
				}
				obj2.serialFromBuffer(cApduRecv);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new IccException(IccException.CONN_ERROR);
			}
		}
		return obj2;
	}


	/**
	 * smart card test，after invoking this method, you need to know smart card
     *  is inserted or not according to the returned boolean value
	 * 
	 * @param slot
	 *             Selected slot, 0: ICC
	 * @return true-card inserted or false-without card
	 * @throws IccException
	 *             If no Prerequisite conditions or underlying hardware is not available
	 */
	public boolean iccDetect(byte slot) throws IccException {
		synchronized (mRpcClient.mLock) {
			try {
				//returns whether the card is plugged in
				byte code = (byte) OsPaxApi.IccDetect(slot);
				if (code != 0) {
					// -1 means no card in slot
					if (code == -1) {
						return false;
					}
					throw new IccException(code);
				} 
				
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new IccException(IccException.CONN_ERROR);
			}
		}
		return true;
	}
	/**
     * destroy IccManager
     * <p>
     * Refer to ResultCode,if exception contains error code below, unavailable.
     * @throws IccException
     *             If no Prerequisite conditions or underlying hardware is not available
     *
     * @see IccException
     */
	@Override
	public void finalize() throws IccException  {  
	    try {
	    	if(mRpcClient != null){
	    		System.out.println("IccManager finalize()");
                RpcClient.synManagersStatus(this, false);   		        
	    		mRpcClient.finalize();
	    		mRpcClient = null;
	    		uniqueInstance = null;
	    		super.finalize();
	    	}
	    } catch (Throwable e) {	
                e.printStackTrace();
                throw new IccException(IccException.CONN_ERROR);
                }
		  }

}

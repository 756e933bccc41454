package com.pax.api;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/**
 * This class is for keyboard operation..
 * 
 */

public class KeyboardManager {
	private static final String TAG = "KeyboardManager";

    private RpcClient mRpcClient;
	private static KeyboardManager uniqueInstance = null;

	
    /** 
     * private constructor
     * <p>
     * Refer to KeyboardException,if exception contains error code below,unavailable.
     * @throws KeyboardException
     *              If no Prerequisite conditions or underlying hardware is not available
     *
     * @see KeyboardException
     * @see KeyboardException#CONN_ERROR
     */
	private KeyboardManager() throws KeyboardException {
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new KeyboardException(KeyboardException.CONN_ERROR);
        }
        // The manager is registered only after the client was obtained, so a failed construction
        // never registers.
        RpcClient.synManagersStatus(this, true);
        
	
	}
	
	/**
	 *  static function,used to get an instance of KeyboardManager
	 * <p>
     * Refer to KeyboardManager,if exception contains error code below,unavailable.
	 * @return an instance of KeyboardManager
	 * @throws KeyboardException
	 *              If no Prerequisite conditions or underlying hardware is not available
     *
	 * @see KeyboardException
	 * @see KeyboardException#CONN_ERROR
	 */
	public static KeyboardManager getInstance() throws KeyboardException {
		// If construction throws, uniqueInstance stays null and the next call tries again.
		if (uniqueInstance == null) {
			uniqueInstance = new KeyboardManager();
		}
		return uniqueInstance;
	}
	
	/*key values of the keyboard*/
	public static final int KEY0 = '0';
	public static final int KEY1 = '1';
	public static final int KEY2 = '2';
	public static final int KEY3 = '3';
	public static final int KEY4 = '4';
	public static final int KEY5 = '5';
	public static final int KEY6 = '6';
	public static final int KEY7 = '7';
	public static final int KEY8 = '8';
	public static final int KEY9 = '9';
	/**
	 * These are control characters compared against the char returned by getkey.
	 */
	public static final int KEYCANCEL = '\033'; // Escape
	public static final int KEYCLEAR = '\b'; // Backspace
	public static final int KEYALPHA = '\007';
	public static final int KEYFN = '\025';
	public static final int KEYENTER = '\r';
	public static final int KEYNUM = '#';

	/**
	 *  determine whether any key is pressed
	 * <p>
	 * Refer to KeyboardManager,if exception contains error code below,unavailable.
	 * @return true: Keyboard operation   false: no key is pressed
	 * @throws KeyboardException
	 *              If no Prerequisite conditions or underlying hardware is not available
     *
	 * @see KeyboardException
	 * @see KeyboardException#CONN_ERROR
	 * @see KeyboardException#NOSUPPORT_ERROR
	 */
	public boolean kbhit() throws KeyboardException {
		boolean ret = true;
		// Every OsPaxApi call in this class runs while holding mRpcClient.mLock.
		synchronized (mRpcClient.mLock) {
			try {
				// Only the low byte is tested. For example, a native result of 0x100 casts to 0
				// and yields true.
				byte code = (byte) OsPaxApi.kbhit();
				// A zero code yields true and any other code yields false.
				if (code != 0){
					ret = false;
				}else
					ret = true;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				if(e.getMessage() != null){
					// NOSUPPORT_ERROR applies only when "NoSupport" is found past the first
					// character. A null message or any other message falls through to CONN_ERROR.
					if(e.getMessage().indexOf("NoSupport") > 0)
						throw new KeyboardException(KeyboardException.NOSUPPORT_ERROR);
					
				}
				throw new KeyboardException(KeyboardException.CONN_ERROR);
			}
		}
		return ret;
	}

	/**
	 *  get value of the key pressed,value to see KEY definition
	 * <p>
	 * Refer to KeyboardManager,if exception contains error code below,unavailable.
	 * @return value of the key pressed,blocking function,always wait until get a key
	 * @throws KeyboardException
	 *              If no Prerequisite conditions or underlying hardware is not available
     *
	 * @see KeyboardException
	 * @see KeyboardException#CONN_ERROR
	 * @see KeyboardException#NOSUPPORT_ERROR
	 */
	public char getkey() throws KeyboardException {
		char key;
		while (true) {
		synchronized (mRpcClient.mLock) {
			try {
				key = (char) OsPaxApi.getkey();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				if(e.getMessage() != null){
					if(e.getMessage().indexOf("NoSupport") > 0)
						throw new KeyboardException(KeyboardException.NOSUPPORT_ERROR);
					
				}
				throw new KeyboardException(KeyboardException.CONN_ERROR);
			}
		}
		// 0xFF means no key was ready. Any other value is returned, so a caller is blocked until a
		// real key arrives.
		if (key != 0xFF)
			return key;
		// The lock is released before this 200 ms pause, so other calls on the same lock can run
		// between polls.
		SystemClock.sleep(200);
		}
	}
	
	/**
	 *  clean-up keyboard cache
	 * <p>
	 * Refer to KeyboardManager,if exception contains error code below,unavailable.
	 * @throws KeyboardException
	 *              If no Prerequisite conditions or underlying hardware is not available
     *
	 * @see KeyboardException
	 * @see KeyboardException#CONN_ERROR
	 * @see KeyboardException#NOSUPPORT_ERROR
	 */
	public void kbflush() throws KeyboardException {
		synchronized (mRpcClient.mLock) {
			try {
				OsPaxApi.kbflush();
				return ;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				if(e.getMessage() != null){
					if(e.getMessage().indexOf("NoSupport") > 0)
						throw new KeyboardException(KeyboardException.NOSUPPORT_ERROR);
					
				}
				throw new KeyboardException(KeyboardException.CONN_ERROR);
			}
		}
	}

	
	/**
	 * control the sound of the buzzer when a key is pressed
	 * <p>
	 * Refer to KeyboardManager,if exception contains error code below,unavailable.
	 * @param on_off         0:turn off sound of the keys
	 *                       1:turn on sound of the keys
	 * @throws KeyboardException
	 *              If no Prerequisite conditions or underlying hardware is not available
	 * @see KeyboardException#CONN_ERROR
	 * @see KeyboardException#NOSUPPORT_ERROR
	 */
	public void kbmute(byte on_off) throws KeyboardException {
		synchronized (mRpcClient.mLock) {
			try {
				// The on_off value is passed through without a range check.
				OsPaxApi.kbmute(on_off);
				return ;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				if(e.getMessage() != null){
					if(e.getMessage().indexOf("NoSupport") > 0)
						throw new KeyboardException(KeyboardException.NOSUPPORT_ERROR);
					
				}
				throw new KeyboardException(KeyboardException.CONN_ERROR);
			}
		}
	}


	
	/**
     * destroy KeyboardManager
     * <p>
     * Refer to ResultCode,if exception contains error code below, unavailable.
     * @throws KeyboardException
     *      if no RpcClient
     *
     * @see KeyboardException
     * @see KeyboardException#CONN_ERROR
     */
	@Override
	public void finalize() throws KeyboardException  {  
	    try {
	    	// A null client makes repeated calls do nothing after the first teardown.
	    	if(mRpcClient != null){
	    		System.out.println("KeyboardManager finalize()");
                // The manager is deregistered before its client is finalized.
                RpcClient.synManagersStatus(this, false);   		        
	    		mRpcClient.finalize();
	    		mRpcClient = null;
	    		// Clearing the cached instance makes the next getInstance build a fresh manager.
	    		uniqueInstance = null;
	    		super.finalize();
	    	}
	    } catch (Throwable e) {	
                e.printStackTrace();
                // Any failure during teardown is reported as CONN_ERROR.
                throw new KeyboardException(KeyboardException.CONN_ERROR);
                }
		  }

}

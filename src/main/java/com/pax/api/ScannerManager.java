/*
 * Wraps the shared ScannerGunControl behind one lazily created manager and reports the manager's
 * in-use state to RpcClient when it is built and when it is closed. scanOpen, scanStart, scanStop
 * and scanRead pass straight through to the control. scanOpen turns the control's result code into
 * a boolean and logs the failure codes it knows. scanStart turns any negative code into a
 * ScannerException. ScanClose and finalize clear the in-use flag and the static instance, so the
 * next getInstance builds a fresh manager and reports it as in use again.
 */
package com.pax.api;

import android.util.Log;

import pax.util.RpcClient;
import pax.util.ScannerGunControl;

/**
 * Unique manager of some POS devices' Scanner
 * singleton
 * Only one manager can be started at one time
 */
public class ScannerManager {

	private static final String TAG = "ScannerManager";
	private static final boolean DEBUG = false;
	/**
	 * Created by getInstance on first use and set back to null by ScanClose or finalize.
	 */
	private static ScannerManager uniqueInstance = null;
	private ScannerGunControl control = null;
	/**
	 * True from construction until the first ScanClose or finalize, so the close steps run at most
	 * once per instance.
	 */
	private boolean isUsing = false;

	// For ScanOpen()
	private static final int ALREADY_OPEN = -1;
	private static final int EX_OPEN_FAIL_USB_COMMUNICATION_ERROR = -3;
	private static final int EX_OPEN_FAIL_READ_SCANNER_VERSION_ERROR = -4;
	private static final int UNKNOWN_SCANNER_ERROR = 99;
	private static final int SUCCESS = 0;
	
	/**
	 * Reports the manager as in use before it fetches the control.
	 */
	private ScannerManager() {
		isUsing = true;
		RpcClient.synManagersStatus(this, isUsing);
		control = ScannerGunControl.getInstance();
	}
	
	/**
	 * Returns the existing manager, or builds one, which also reports itself as in use.
	 */
	public static ScannerManager getInstance() {
		if (null == uniqueInstance) {
			uniqueInstance = new ScannerManager();
		}

		return uniqueInstance;
	}
	
	public boolean isUsing() {
		return isUsing;
	}

	/**
	 * open scanner
	 * @return true, false
	 */
	public boolean scanOpen() {

		boolean isSuccess = false;
		if (DEBUG) Log.d(TAG, "ScanOpen");

		// Only 0 gives true; -3, -4 and -1 are logged, and any other code returns false without a
		// log.
		int ret = control.ScanOpen();
		
		if (ret == SUCCESS) {
			isSuccess = true;
		} else if (ret == EX_OPEN_FAIL_USB_COMMUNICATION_ERROR){
			Log.e(TAG, "[" + ret + "] USB_COMMUNICATION_ERROR");
		} else if (ret == EX_OPEN_FAIL_READ_SCANNER_VERSION_ERROR){
			Log.e(TAG, "[" + ret + "] READ_SCANNER_VERSION_ERROR");
		} else if (ret == ALREADY_OPEN){
			Log.e(TAG, "[" + ret + "] Scanner is already open");
		}
		
		return isSuccess;
	}

	/**
	 * close scanner
	 */
	public void ScanClose() {
		
		if (DEBUG) Log.d(TAG, "ScanClose");

		if (control != null) {
			if (isUsing) {
				isUsing = false;
				RpcClient.synManagersStatus(this, isUsing);
				control.ScanClose();
				// A caller still holding this object keeps a manager whose isUsing is false and
				// whose control has been closed.
				uniqueInstance = null;
			}
		}		
	}

	/**
	 * start to scan
	 */
	public void scanStart() throws ScannerException {
		if (DEBUG) Log.d(TAG, "ScanStart");

		int rc = control.ScanStart();
		// Any non-negative code, not only 0, returns normally; the code is cast to byte for the
		// message lookup, so a value such as -3 is unchanged.
		if (rc < SUCCESS) {
			// -1 after a timeout is reported as -5
			if (rc == ALREADY_OPEN && control.isTimeout) {
				rc = -5;
			}
			throw new ScannerException(ScannerException.searchMessage((byte) rc));
		}
	}

	/**
	 * stop to scan
	 */
	public void scanStop() {
		if (DEBUG) Log.d(TAG, "ScanStop");
	    if (control != null) {
	      control.ScanStop();
	    }
	}

	/**
	 * read data from scanner
	 * @return data 
	 */
	public String scanRead() {

		if (DEBUG) Log.d(TAG, "ScanRead");

		// Stays null when there is no control; otherwise it is whatever the control's ScanRead
		// returns.
		String data = null;
		if (control != null) {				
			data = control.ScanRead();
		}

		return data;
	}

	@Override
	public void finalize()
			throws Throwable {

		// Runs the same close sequence as ScanClose, guarded by the same isUsing check.
		if (control != null) {
			if (isUsing) {
				isUsing = false;
				RpcClient.synManagersStatus(this, isUsing);
				control.ScanClose();
				uniqueInstance = null;
				super.finalize();
			}
		}
		
	}
}

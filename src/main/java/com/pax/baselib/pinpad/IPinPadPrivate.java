package com.pax.baselib.pinpad;

/**
 * Package-internal PIN pad operations.
 * 
 */
abstract class IPinPadPrivate {
	/**
	 * Set interval time.
	 */
	abstract void setIntervalTime(int issDebug, int intervalTimes);
}

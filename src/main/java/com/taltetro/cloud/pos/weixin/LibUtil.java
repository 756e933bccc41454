/*
 * Loads the JniSissOrder native library when the class initialises and declares one native
 * encryption call.
 */
package com.taltetro.cloud.pos.weixin;

public class LibUtil {

	static {
		System.loadLibrary("JniSissOrder");
	}


	public native String RsaAlipayEncrypt(String lszContent);
}

/*
 * Concrete picker for the dual-screen device. showImg broadcasts the chosen QR-code image path
 * under the setQrcodePic key.
 */
package com.taltetro.cloud.doublescreen;

import android.content.Context;
import android.os.Bundle;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.util.Constant;

public class LandiSendRotarion extends FatherSendRotarion {
	private static LandiSendRotarion mInstance;
	/**
	 * Lazy, unsynchronized singleton. The first caller's Context is kept for the instance's
	 * lifetime, and Contexts passed by later callers are ignored.
	 */
	public static LandiSendRotarion getInstance(Context mContext){
		if (mInstance==null) {
			mInstance = new LandiSendRotarion(mContext);
		}
		return mInstance;
	}
	public LandiSendRotarion(Context mContext) {
		super(mContext);
	}
	@Override
	public void showImg(String path) {
		Bundle bundle = new Bundle();
		bundle.putString("setQrcodePic", path);
		ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, bundle, null);
	}
}

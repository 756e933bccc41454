/*
 * Wraps the device SDK cash drawer: the constructor initialises the SDK with the application
 * object and obtains a drawer, leaving it null on any failure, and open pulses two kick-out pins
 * with the value 100.
 */
package com.taltetro.cloud.pos.display;

import android.content.Context;

import com.quarovel.device.CashDrawer;
import com.quarovel.device.SDK;
import com.taltetro.cloud.pos.ApplicationExt;

public class PosinCashDrawer {
	private CashDrawer mCashDrawer = null;
	private Context mContext;
	private ApplicationExt mAppcts;
	public PosinCashDrawer(Context context) 
	{
		mContext = context;
		// 得到 ApplicationExt 对象，要得到ApplicationExt的对象，
		// 必须得配置AndroidManifest.xml文件
		mAppcts = (ApplicationExt)mContext.getApplicationContext();
		try {
			if(mCashDrawer == null) {
				SDK.init(mAppcts);
				mCashDrawer = CashDrawer.newInstance();
			} else {
				mCashDrawer = null;
			}
		} catch (Throwable e) {
			mCashDrawer = null;
		}
	}
	
	public void open() {
		try {
			// A null drawer throws here and the error is printed, so open does nothing.
			mCashDrawer.kickOutPin2(100);
			mCashDrawer.kickOutPin5(100);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
}

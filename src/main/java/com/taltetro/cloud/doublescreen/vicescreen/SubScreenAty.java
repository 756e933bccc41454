/*
 * Secondary-screen activity that listens for data broadcasts through DualScreen and routes each
 * received Bundle to display methods of its parent class. onCreate registers the receiver for one
 * action and onDestroy unregisters it, so broadcasts arrive only between those two calls. Each
 * Bundle goes to updateResult, which tries a picture list first, then a single-key command, and
 * otherwise hands the whole JSON to updateData. The other lifecycle overrides only log and call
 * through.
 */
package com.taltetro.cloud.doublescreen.vicescreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.sytadex.dualscreen.DataBroadcastFilter;
import com.sytadex.dualscreen.DataBroadcastReceiver;
import com.sytadex.dualscreen.DualScreen;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubScreenAty extends FatherViceScreenAty {
	static final String TAG = "SubScreenAty";
	private TextView tvResult = null;
	private DualScreen mDualScreen;
	/**
	 * Runs for every broadcast matching the registered filter; a null bundle is still passed on to
	 * updateResult.
	 */
	private DataBroadcastReceiver dataBroadcastReceiver = new DataBroadcastReceiver() {
		@Override
		public void onReceive(Context context, String action, Bundle bundle) {
			if(bundle != null) {
				int bundleSize = bundle.size();
			}
			updateResult(bundle);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate:" + this);
		super.onCreate(savedInstanceState);
        mDualScreen = new DualScreen(SubScreenAty.this);
        DataBroadcastFilter filter = new DataBroadcastFilter();
        filter.addAction(Constant.ACTION_landicrop1);
        // The same receiver instance must be handed to unregisterDataBroadcastReceiver in
        // onDestroy, so it is kept in a field.
        mDualScreen.registerDataBroadcastReceiver(dataBroadcastReceiver, filter, null, null);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy:" + this);
		mDualScreen.unregisterDataBroadcastReceiver(dataBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * A non-empty reviewPics list wins. Otherwise, a first JSON key of setQrcodePic or playVideo
	 * dispatches its string value. Anything else, including a failed getString, falls through to
	 * updateData with the whole object. Example: {"playVideo":"x"} calls only playVideo("x").
	 */
	private void updateResult(Bundle bundle) {
		List<String> imgList = DataFTUtil.bundle2list(bundle, "reviewPics");
		if (imgList.size() > 0) {
			reviewPics(imgList);
			return;
		}
		JSONObject jsonObject = DataFTUtil.Bundle2jso(bundle);
		if (jsonObject != null) {
			// Only the first key from the iterator is checked, so other keys never select a
			// command.
			if(jsonObject.keys().hasNext()) {
				String key = jsonObject.keys().next();
				if ("setQrcodePic".equals(key)) {
					try {
						String value = jsonObject.getString(key);
						setQrcodePic(value);
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if ("playVideo".equals(key)) {
					try {
						String value = jsonObject.getString(key);
						playVideo(value);
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		updateData(jsonObject);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent:" + this);
		super.onNewIntent(intent);
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart:" + this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume:" + this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause:" + this);
		super.onPause();
	}

	@Override
	public void finish() {
		Log.d(TAG, "finish:" + this);
		super.finish();
	}

}

/*
 * Settings screen for a dual-screen device driven through the DualScreen library. It stores the
 * DualScreen handle and a preferences helper in ApplicationExt statics, and it opens SubScreenAty
 * on the sub screen when the current mode has one. It implements the parent's hooks by
 * broadcasting Bundles with the action Constant.ACTION_landicrop1. Image picking is delegated to
 * the LandiSendRotarion singleton.
 */
package com.taltetro.cloud.doublescreen;

import android.content.Intent;
import android.os.Bundle;

import com.taltetro.cloud.doublescreen.vicescreen.GridImgAdapter;
import com.taltetro.cloud.doublescreen.vicescreen.SubScreenAty;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DaleSharedPreferenceUtil;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.sytadex.dualscreen.DualScreen;

import java.util.List;

import org.json.JSONObject;

public class LandiDScreenSettingAty extends DoubleScreenSettingFatherActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//landi
		ApplicationExt.pref = new DaleSharedPreferenceUtil(this);
		ApplicationExt.mDualScreen =new DualScreen(this);
		try {
			// getConfig returns an Object, so the cast and the hasSubScreen call are inside the
			// try. Any failure only skips opening the sub-screen page.
			DualScreen.Mode mode =  (DualScreen.Mode) ApplicationExt.mDualScreen.getConfig("current_mode");
			if(mode.hasSubScreen()) {
				// 有副屏时在副屏上打开副屏页面
				Intent intent = new Intent();
				intent.setClass(this, SubScreenAty.class);
				ApplicationExt.mDualScreen.startActivityOnSubScreen(intent);
			}
		} catch (Exception e ) {
			e.printStackTrace();
		}
		// The statics are assigned before super.onCreate, so they already exist when the parent's
		// setup runs.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void updateDualScreen(JSONObject jso) {
		ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1,
				DataFTUtil.jso2Bundle(jso), null);
	}

	@Override
	public void connectDualScreen(boolean isConnected) {
		// The whole method is skipped when mDualScreen is null. Connecting turns off forced
		// mirroring and saves "on" under ifOpendualScreen. Disconnecting forces mirroring and
		// saves "off".
		if(ApplicationExt.mDualScreen!=null){
			try {
				if (isConnected) {
					ApplicationExt.mDualScreen.getProvisional().setMirrorMainScreenByForce(false);
					ApplicationExt.pref.putString(DaleSharedPreferenceUtil.ifOpendualScreen, "on");
				} else {
					ApplicationExt.mDualScreen.getProvisional().setMirrorMainScreenByForce(true);
					ApplicationExt.pref.putString(DaleSharedPreferenceUtil.ifOpendualScreen, "off");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setQrcodePic() {
		LandiSendRotarion.getInstance(this).sendRotarionCode(this);
	}

	@Override
	public void AddImgss() {
		LandiSendRotarion.getInstance(this).sendRotarion(this, new FatherSendRotarion.onCreateThumbImgListener() {
			@Override
			public void onCreateThumbImg(List<String> imgs) {
				// Replaces the grid's contents with the full list from sendRotarion, which holds
				// the retained saved paths plus the new picks. It then rebuilds the adapter and
				// pushes the same list to the sub screen.
				imgss.clear();
				imgss.addAll(imgs);
				gridView.setAdapter(new GridImgAdapter(imgss, LandiDScreenSettingAty.this));
				reviewPics(imgss);
			}
		});
	}
	
	@Override
	public void reviewPics(List<String> imgss) {
		ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.list2bundle(imgss, "reviewPics"), null);
	}

	@Override
	public void playVideo(String filePath) {
		Bundle bundle = new Bundle();
		bundle.putString("playVideo", filePath);
		ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, bundle, null);
	}
}

/*
 * Centred guide screen for a hardware keyboard. Both the button and the image share one listener
 * that opens the system input method picker, so the user can choose an input method. The activity
 * finishes itself when a configuration change reports the hardware keyboard as hidden. It logs a
 * message when it is destroyed.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.taltetro.cloud.pos.util.SissLog;

public class CloseHardWareKeyboardUserGuidActivity extends Activity{
	private Button btn_set;
	private ImageView iv_image;
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_close_hardware_keyboard_user_guid);
		// Centres the window so the guide appears in the middle of the screen rather than at the
		// default position.
		getWindow().setGravity(Gravity.CENTER);
		btn_set=(Button) this.findViewById(R.id.btn_set);
		iv_image=(ImageView)this.findViewById(R.id.iv_image);
		setListener();
	}
	private void setListener() {
		btn_set.setOnClickListener(sethradwareKeyBoradListener);
		iv_image.setOnClickListener(sethradwareKeyBoradListener);
	}
	/**
	 * A single listener instance is attached to both views, so tapping either one has the same
	 * effect.
	 */
	private View.OnClickListener sethradwareKeyBoradListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showInputMethodPicker();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SissLog.Log("usb out...");
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.hardKeyboardHidden==Configuration.KEYBOARDHIDDEN_YES){
			this.finish();
		}
	}
}

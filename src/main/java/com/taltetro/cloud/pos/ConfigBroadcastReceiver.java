/*
 * Receiver that maps incoming broadcast actions to screens, each started in a new task. The
 * settings action opens UserGuidingActivity and passes the action string along. The keyboard
 * plug-in action opens the hardware keyboard guide. A system configuration change opens the same
 * guide only when a hardware keyboard is visible and the API level is above 15.
 */
package com.taltetro.cloud.pos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import com.taltetro.cloud.pos.util.ExtFunc;

public class ConfigBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		handleActions(context, intent);

	}

	private void handleActions(Context context, Intent intent) {
		String actions = intent.getAction();
		if (actions.equals("com.taltetro.cloud.pos.SETTINGS_UGA_NOT_SHOW_NEXT_TIME")) {

			handleUgaLoginHelp(context, actions);

		} else if (actions
				.equals("com.taltetro.cloud.pos.HARDWARE_KEYBOARD_PLUG_IN")) {

			handleHardWareKeyboard(context, actions);

		}else if (actions
				.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
			// opened...
			boolean hardWareOpened = context.getResources().getConfiguration().hardKeyboardHidden != Configuration.KEYBOARDHIDDEN_YES;
			ExtFunc.d("", "" + hardWareOpened);
			if (hardWareOpened && Build.VERSION.SDK_INT > 15)
				handleHardWareKeyboard(context, actions);

		}
	}

	private void handleUgaLoginHelp(Context context, String actions) {
		Intent i = new Intent(context, UserGuidingActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The action string is stored under the ApplicationExt.SETTINGS key.
		i.putExtra(ApplicationExt.SETTINGS, actions);
		context.startActivity(i);
	}
	private void handleHardWareKeyboard(Context context, String actions) {
		Intent i = new Intent(context, CloseHardWareKeyboardUserGuidActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

}

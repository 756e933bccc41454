/*
 * Stand-in for the sytadex dual-screen library's DataBroadcastReceiver: receives the data
 * broadcasts (action + bundle) exchanged between the main screen and the sub-screen.
 */
package com.sytadex.dualscreen;

import android.content.Context;
import android.os.Bundle;

public abstract class DataBroadcastReceiver {

    public abstract void onReceive(Context context, String action, Bundle bundle);
}

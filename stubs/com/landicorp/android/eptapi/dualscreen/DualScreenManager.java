/*
 * Stand-in for the Landi EPT API's DualScreenManager: the calls the app can make on the dual-screen
 * manager service (implemented by DualScreenProxy). Each returns the service's status code.
 */
package com.landicorp.android.eptapi.dualscreen;

import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public interface DualScreenManager {

    int startOnSubScreen(String packageName, String className, byte[] data);

    int startActivityOnSubScreen(Intent intent);

    int setSubScreenApp(String packageName);

    int getSubScreenApps(List<String> apps);

    int removeSubScreenApp(String packageName);

    int getCurrentMode();

    int getWindowDisplayScreen(IBinder windowToken);

    int getSubScreenTouchable();

    int setSubScreenTouchable(boolean touchable);

    int getSubScreenButtonEnable();

    int setSubScreenButtonEnable(boolean enable);

    int getSubScreenFocus();

    int setSubScreenFocus(boolean haveFocus);

    int getSubScreenBrightness();

    int setSubScreenBrightness(int brightness);

    int getSubScreenKeepScreenOn();

    int setSubScreenKeepScreenOn(boolean keepScreenOn);

    int registerDataListener(String id, DataListener listener);

    int unregisterDataListener(String id);

    int sendData(String id, byte[] data);

    int setMirrorMainScreenByForce(boolean mirror);

    int getMirrorMainScreenByForce();
}

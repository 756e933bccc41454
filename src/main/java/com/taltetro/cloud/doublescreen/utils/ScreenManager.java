/*
 * Process-wide singleton that looks up displays for Presentation use. init must run first; until
 * then getDisplays returns an empty array and getPresentationDisplays returns null.
 */
package com.taltetro.cloud.doublescreen.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * 屏幕管理:获取主屏以外可用于Presentation显示的副屏
 */
public class ScreenManager {
    private static final String TAG = "ScreenManager";
    private static ScreenManager instance;
    private DisplayManager displayManager;

    private ScreenManager() {
    }

    public static synchronized ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The service is fetched through the application context, so the singleton does not keep
        // the caller's context.
        displayManager = (DisplayManager) context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
    }

    /** 所有显示设备 */
    public Display[] getDisplays() {
        if (displayManager == null) {
            return new Display[0];
        }
        return displayManager.getDisplays();
    }

    /** 第一个可用于Presentation的副屏,没有时返回null */
    public Display getPresentationDisplays() {
        if (displayManager == null) {
            return null;
        }
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        for (Display display : displays) {
            // The default display is the main screen, so it is skipped even when listed in the
            // presentation category; the first other display wins.
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                return display;
            }
        }
        return null;
    }

}

/*
 * Makes a dialog's window fullscreen by setting FLAG_FULLSCREEN, then passes the window's layout
 * attributes back through setAttributes.
 */
package com.taltetro.cloud.pos.util;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

public class DialogUtil {
    public static void showTitelAll(Dialog dlg) {
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(lp);
    }
}

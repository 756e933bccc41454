package com.taltetro.cloud.pos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the backend stand-in, launches MainActivity with the launcher intent and prints what
 * the screen shows. With -Dtenant= -Doperator= -Dpassword= it also logs in and prints the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("port", 0));
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("cloudPos", Context.MODE_PRIVATE).edit()
                .putString("PlatformUrl", "http://127.0.0.1:" + server.getPort() + "/").commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle(2000);
        print(main);
        String tenant = System.getProperty("tenant");
        if (tenant != null) {
            ((TextView) main.findViewById(R.id.login_tenant)).setText(tenant);
            ((TextView) main.findViewById(R.id.login_operator)).setText(System.getProperty("operator", ""));
            ((TextView) main.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
            main.findViewById(R.id.login_button).performClick();
            idle(5000);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next == null) {
                print(main);
            } else {
                Activity nav = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                idle(3000);
                print(nav);
            }
        }
        server.stop();
    }

    /** runs the main looper, its clock keeping pace, while the app's threads work */
    private static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (shown.length() > 0)
                System.out.println(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

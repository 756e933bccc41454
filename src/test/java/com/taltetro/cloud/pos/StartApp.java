package com.taltetro.cloud.pos;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;

/**
 * The start: runs the backend stand-in, launches MainActivity with the launcher intent and prints what
 * the screen shows. With -Dtenant= -Doperator= -Dpassword= it also logs in and prints the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = startBackend();
        MainActivity main = launch();
        // Lets the launch screen settle before its texts are printed.
        idle(1500);
        print(main);
        String tenant = System.getProperty("tenant");
        if (tenant != null) {
            // A missing operator or password is sent as an empty string.
            Activity next = login(main, tenant, System.getProperty("operator", ""), System.getProperty("password", ""));
            idle(3000);
            // When login yields no new activity, the main screen is printed again.
            print(next == null ? main : next);
        }
        server.stop();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(texts(activity.getWindow().getDecorView()));
        String dialog = dialogText();
        // The dialog section is printed only when a dialog is showing.
        if (dialog.length() > 0)
            System.out.print("== dialog\n" + dialog);
    }
}

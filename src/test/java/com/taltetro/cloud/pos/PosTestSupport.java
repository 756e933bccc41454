package com.taltetro.cloud.pos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.UploadNotNetDataThread;
import com.taltetro.cloud.pos.util.WifiThread;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the backend stand-in, the launch, the login page, and a main looper whose clock
 * keeps pace with the app's worker threads.
 */
public final class PosTestSupport {
    public static final String TENANT = "T001";
    public static final String CASHIER = "1001";
    public static final String CASHIER_PASSWORD = "123456";

    private PosTestSupport() {
    }

    /** a fresh stand-in backend, with the app's platform root pointed at it, and a freshly installed app */
    public static BackendServer startBackend() throws Exception {
        // the last tests' registers were never destroyed: their worker threads stop as onDestroy and logout stop them
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof UploadNotNetDataThread) {
                ((UploadNotNetDataThread) t).closeThread();
                t.interrupt();
            } else if (t instanceof WifiThread) {
                ((WifiThread) t).closeThread();
            }
        }
        // the app keeps one database helper and one progress bar for its whole process: each test is a new install
        for (Class<?> cls : new Class<?>[]{DbSQLite.class, NotNetDbSQLite.class}) {
            reset(cls, "mDbHelper", null);
            reset(cls, "mDb", null);
            reset(cls, "isBeginTransaction", false);
            // the last test's threads must not reopen the database with the last test's application
            reset(cls, "mAppcts", null);
        }
        reset(ProgressBarUtil.class, "progressBar", null);
        for (String field : new String[]{"lastClickTime", "lastOneClickTime", "lastScanTime"})
            reset(ButtonUtil.class, field, -10000L);
        BackendServer server = BackendServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("cloudPos", Context.MODE_PRIVATE).edit()
                .putString("PlatformUrl", "http://127.0.0.1:" + server.getPort() + "/").commit();
        return server;
    }

    private static void reset(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** MainActivity started as the launcher starts it */
    public static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle(500);
        return main;
    }

    /** types the credentials into the login page and taps login; returns the activity it starts, or null */
    public static Activity login(MainActivity main, String tenant, String operator, String password) {
        ((TextView) main.findViewById(R.id.login_tenant)).setText(tenant);
        ((TextView) main.findViewById(R.id.login_operator)).setText(operator);
        ((TextView) main.findViewById(R.id.login_password)).setText(password);
        main.findViewById(R.id.login_button).performClick();
        Intent next = waitForStart(main, 10000);
        return next == null ? null : start(next);
    }

    /** launches, logs in as the full-grant cashier and waits for the first data download to end */
    public static NavigationActivity loginAsCashier() {
        NavigationActivity nav = (NavigationActivity) login(launch(), TENANT, CASHIER, CASHIER_PASSWORD);
        waitFor(() -> !nav.mDownloading, 20000);
        idle(300);
        return nav;
    }

    /** the register, opened from the navigation page's 收银 button */
    public static PosMainActivity openRegister(NavigationActivity nav) {
        nav.findViewById(R.id.btnSaleCash).performClick();
        PosMainActivity pos = (PosMainActivity) start(waitForStart(nav, 3000));
        idle(600);
        return pos;
    }

    /** builds and runs the activity an intent names */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle(300);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the next activity the given one started, waiting for the app's threads */
    public static Intent waitForStart(Activity from, long millis) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** runs the main looper (and its clock) until the condition holds or the time is up */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            if (condition.getAsBoolean())
                return true;
            idle(50);
        }
        return condition.getAsBoolean();
    }

    public static void idle(long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** the texts of the latest dialog still showing, "" when none */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** the visible texts (or hints of empty fields) of a view tree, one per line */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (shown.length() > 0)
                sb.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}

package com.taltetro.cloud.pos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.posmain.PosPaymentDialog;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;

import static com.taltetro.cloud.pos.PosTestSupport.*;

/** Shared steps of the payment tests: a bill in the register, its payment dialog, dialogs, offline rows, a printer. */
final class PaySteps {
    private PaySteps() {
    }

    /** opens the register from the navigation page and scans the barcodes as a scanner gun types them */
    static PosMainActivity register(NavigationActivity nav, String... barcodes) {
        PosMainActivity pos = openRegister(nav);
        for (String code : barcodes)
            type(pos.findViewById(R.id.editTextBarcoded), code);
        return pos;
    }

    /** BtnPay: the payment dialog of the bill */
    static PosPaymentDialog settle(PosMainActivity pos) {
        // Lets the last scan settle before tapping pay; dlgPayment is returned as the register
        // holds it, and is null if no dialog was created.
        idle(600);
        pos.findViewById(R.id.layout_func).performClick();
        idle(600);
        return pos.dlgPayment;
    }

    static void type(View field, String text) {
        ((TextView) field).setText(text);
        // Enter submits the field, the way a scanner gun ends each code.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Gives the app's handler time to act on the scan before the next step.
        idle(600);
    }

    /** taps the nearest clickable view holding a text, as a finger on the label would */
    static boolean tap(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && ((TextView) view).getText().toString().equals(text)) {
            View v = view;
            // Climbs from the label to the first clickable ancestor; if none is clickable, the
            // topmost view reached is clicked instead.
            while (!v.isClickable() && v.getParent() instanceof View)
                v = (View) v.getParent();
            v.performClick();
            idle(600);
            return true;
        }
        // Hidden groups are skipped, so a label in an invisible part of the tree is never tapped.
        // The first visible match in depth-first order wins.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tap(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(600);
    }

    /** the latest shown dialog of a class, null if none */
    static <T extends Dialog> T shown(Class<T> cls) {
        // The shadow keeps every dialog ever shown, dismissed ones too; walking from the end and
        // checking isShowing picks the newest one still open.
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--)
            if (cls.isInstance(all.get(i)) && all.get(i).isShowing())
                return cls.cast(all.get(i));
        return null;
    }

    /** presses a button of the latest alert dialog */
    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(600);
    }

    /** the rows of an offline-table query, one "col=value ..." line each */
    static String offline(String sql) {
        StringBuilder sb = new StringBuilder();
        // Only the cursor is closed; the database handle from openDb stays open. Every column is
        // printed as a string followed by a space, e.g. "PaymentCode=WX PayAmt=6.5 ".
        Cursor c = NotNetDbSQLite.openDb().rawQuery(sql, null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++)
                sb.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
            sb.append('\n');
        }
        c.close();
        return sb.toString();
    }

    /** a receipt printer on this machine: every connection's bytes are kept */
    static final class PrinterListener implements AutoCloseable {
        final ServerSocket socket;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        PrinterListener(int port) throws Exception {
            // Port 0 binds any free port, which port() reads back. Only loopback connections are
            // accepted.
            socket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        // Connections are served one at a time, and their bytes are appended in
                        // arrival order.
                        try (Socket s = socket.accept(); InputStream in = s.getInputStream()) {
                            byte[] buf = new byte[4096];
                            for (int n; (n = in.read(buf)) > 0; )
                                synchronized (bytes) {
                                    bytes.write(buf, 0, n);
                                }
                        }
                    }
                } catch (Exception closed) {
                    // listener closed
                }
            });
            // A daemon thread does not keep the JVM alive if close is never called.
            t.setDaemon(true);
            t.start();
        }

        int port() {
            return socket.getLocalPort();
        }

        byte[] bytes() {
            synchronized (bytes) {
                return bytes.toByteArray();
            }
        }

        /** what the printer received, as the receipt's GB2312 text */
        String text() {
            // GB2312 leaves bytes below 128 unchanged, so control sequences can be matched in this
            // text.
            return new String(bytes(), Charset.forName("GB2312"));
        }

        @Override
        public void close() throws Exception {
            // Closing makes accept throw, which ends the thread; a connection already accepted is
            // read until its peer closes it.
            socket.close();
        }
    }
}

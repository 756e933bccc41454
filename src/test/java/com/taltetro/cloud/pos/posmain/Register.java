package com.taltetro.cloud.pos.posmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.MainActivity;
import com.taltetro.cloud.pos.NavigationActivity;
import com.taltetro.cloud.pos.PosTestSupport;
import com.taltetro.cloud.pos.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.taltetro.cloud.pos.PosTestSupport.*;

/** Steps of the register tests: open it from the navigation page, scan, tap, answer dialogs. */
public final class Register {
    /**
     * Holds only static steps; it is never instantiated.
     */
    private Register() {
    }

    /** logs in (with the first data download) and stays on the navigation page */
    static NavigationActivity nav(String operator, String password) {
        NavigationActivity nav = (NavigationActivity) login(PosTestSupport.launch(), TENANT, operator, password);
        waitFor(() -> !nav.mDownloading, 20000);
        idle(300);
        return nav;
    }

    /** a barcode typed or scanned into etBarcode, then Enter */
    static void scan(PosMainActivity pos, String code) {
        EditText et = pos.findViewById(R.id.editTextBarcoded);
        et.setText(code);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(300);
    }

    /** a key of a hardware keyboard pressed in etBarcode (down, the typed character, up) */
    static void key(PosMainActivity pos, int keyCode) {
        EditText et = pos.findViewById(R.id.editTextBarcoded);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle(100);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(600);
    }

    /** a click on a guarded button */
    static void tap(View v) {
        v.performClick();
        idle(600);
    }

    static void tap(Dialog d, int id) {
        tap(d.findViewById(id));
    }

    /** the child of a view tree whose text is the given one */
    static View byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** clicks the row of a list or grid whose texts hold the given text */
    static void pick(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, i);
                idle(600);
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /** an item of the more-functions menu (ivMoreFunc) */
    public static void moreFunc(PosMainActivity pos, String name) {
        tap(pos.findViewById(R.id.ivMoreFunc));
        for (Fragment f : pos.getFragmentManager().getFragments())
            if (f instanceof MoreFuncDialogFragment)
                pick(f.getView().findViewById(R.id.theFuncGridView), name);
    }

    /** the latest dialog of the given class still showing */
    static <T extends Dialog> T shown(Class<T> cls) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (cls.isInstance(d) && d.isShowing())
                return cls.cast(d);
        }
        return null;
    }

    /** presses a button of the latest alert */
    static void answer(int which) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(which).performClick();
        idle(600);
    }

    /**
     * The total as displayed, e.g. "1.5", "0" or "-2", not a number.
     */
    static String total(PosMainActivity pos) {
        return ((TextView) pos.findViewById(R.id.textViewTotalAmt)).getText().toString();
    }
}

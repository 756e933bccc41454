package com.taltetro.cloud.pos.display;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.taltetro.cloud.pos.NavigationActivity;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.print.SerialPortFinder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import static com.taltetro.cloud.pos.PosTestSupport.*;

/** Steps shared by the pole display and second screen tests. */
final class DisplayTestSteps {
    /** the serial devices this machine reports: the test's own file stands for the port */
    static String[] serialDevices = new String[0];

    @Implements(SerialPortFinder.class)
    public static class ShadowSerialPortFinder {
        @Implementation
        public String[] getAllDevices() {
            return serialDevices;
        }
    }

    private DisplayTestSteps() {
    }

    static void setModel(String isPosin) {
        RuntimeEnvironment.getApplication().getSharedPreferences("isPosin", Context.MODE_PRIVATE).edit()
                .putString("isPosin", isPosin).commit();
    }

    /** the register, opened from the navigation page after a login */
    static PosMainActivity openRegister(NavigationActivity nav) {
        nav.findViewById(R.id.btnSaleCash).performClick();
        PosMainActivity pos = (PosMainActivity) start(waitForStart(nav, 3000));
        idle(600);
        return pos;
    }

    static void scan(PosMainActivity pos, String barcode) {
        ((TextView) pos.findViewById(R.id.editTextBarcoded)).setText(barcode);
        pos.findViewById(R.id.btnSearchBarcode).performClick();
        idle(1000);
    }

    /** opens the payment and pays 20 in cash */
    static void payCash20(PosMainActivity pos) {
        pos.findViewById(R.id.layout_func).performClick();
        idle(1000);
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.btn_rmb_20).performClick();
        idle(600);
        pay.findViewById(R.id.btnSure).performClick();
        idle(1500);
    }
}

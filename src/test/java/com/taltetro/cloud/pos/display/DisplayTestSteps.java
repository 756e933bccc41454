package com.taltetro.cloud.pos.display;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.taltetro.cloud.pos.NavigationActivity;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.posmain.PosMainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static com.taltetro.cloud.pos.PosTestSupport.*;

/** Steps shared by the pole display and second screen tests. */
final class DisplayTestSteps {
    private DisplayTestSteps() {
    }

    /** two serial ports of one driver, files in the given folder, which the serial port finder is pointed at */
    static File serialPorts(File dir) throws Exception {
        // The line follows the /proc/tty/drivers layout: the driver name, the device path prefix,
        // the major number, the minor range and the type.
        Files.write(new File(dir, "drivers").toPath(), ("serial " + dir + "/ttyS 4 64-111 serial\n").getBytes());
        // Two devices are listed. Port 2 ends up on ttyS1, which is returned because the pole
        // display tests read what is written to it.
        new File(dir, "ttyS0").createNewFile();
        File port = new File(dir, "ttyS1");
        port.createNewFile();
        // The system properties point the serial port finder at this folder. Callers clear them in
        // tearDown.
        System.setProperty("serialport.drivers", dir + "/drivers");
        System.setProperty("serialport.dev", dir.getPath());
        return port;
    }

    /** a real PNG image file, as a banner picked for the second screen */
    static File bannerImage() throws Exception {
        File image = File.createTempFile("banner", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 40×20 bitmap written as PNG; PNG is lossless, so the quality of 100 has no effect.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    static void setModel(String isPosin) {
        // commit writes synchronously, so the model is set before the next screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("isPosin", Context.MODE_PRIVATE).edit()
                .putString("isPosin", isPosin).commit();
    }

    static void scan(PosMainActivity pos, String barcode) {
        ((TextView) pos.findViewById(R.id.editTextBarcoded)).setText(barcode);
        pos.findViewById(R.id.btnSearchBarcode).performClick();
        idle(1000);
    }

    /** opens the payment and pays 20 in cash; the bill's commit then runs on when the looper is next idled */
    static void payCash20(PosMainActivity pos) {
        pos.findViewById(R.id.layout_func).performClick();
        idle(1000);
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.btn_rmb_20).performClick();
        // Lets the change be worked out before btnSure is pressed.
        idle(600);
        pay.findViewById(R.id.btnSure).performClick();
    }
}

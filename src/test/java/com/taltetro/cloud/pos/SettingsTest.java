/*
 * Robolectric tests that drive the settings screen and check how each choice changes the rest of
 * the app. Each test starts a BackendServer, logs in as the cashier and opens MySettingActivity
 * from the navigation screen's settings button. Choices are made on the widgets, then the screen
 * is left by its back control or the back key. The tests then read the saved system parameters
 * from DbSQLite, open the settings again to see the choices restored, and finally use the register
 * to check the effect on scanning, printing and paying.
 */
package com.taltetro.cloud.pos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralero.lklposp.LklDeviceService;
import com.kyleduo.switchbutton.SwitchButton;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.print.Printer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PaySteps.settle;
import static com.taltetro.cloud.pos.PaySteps.type;
import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The POS settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Started before and stopped after each test, so every test gets its own backend.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks the settings button, waits up to 2000 ms for the activity it starts, and starts it,
     * so the returned screen has already loaded the saved settings.
     */
    private MySettingActivity openSettings(NavigationActivity nav) {
        nav.findViewById(R.id.btnSetting).performClick();
        return (MySettingActivity) start(waitForStart(nav, 2000));
    }

    @Test
    public void changedSettingsAreSavedOnBackShownAgainAndUsedByTheRegister() {
        NavigationActivity nav = loginAsCashier();
        MySettingActivity set = openSettings(nav);
        ((SwitchButton) set.findViewById(R.id.swSame)).setChecked(true);
        ((Spinner) set.findViewById(R.id.spSmId)).setSelection(8);
        ((Spinner) set.findViewById(R.id.spBillWidth)).setSelection(1);
        ((Spinner) set.findViewById(R.id.spreadertype)).setSelection(1);
        ((Spinner) set.findViewById(R.id.spScale)).setSelection(1);
        ((RadioButton) set.findViewById(R.id.rbPrinter)).setChecked(true);
        ((Spinner) set.findViewById(R.id.spPrint)).setSelection(3);
        // Lets the looper deliver the spinner selection callbacks before the IP fields are filled
        // in, so those callbacks cannot overwrite the text typed next.
        idle(300);
        ((EditText) set.findViewById(R.id.etIp)).setText("127.0.0.1");
        ((EditText) set.findViewById(R.id.etPort)).setText("9101");
        // Leaving by the back control is what saves the settings; the assertions below read them
        // straight from the database.
        set.findViewById(R.id.tvBack).performClick();
        idle(300);
        assertEquals("Y", DbSQLite.GetSysParm("autoAddGoods", ""));
        // Position 1 of the bill width spinner is stored as the width value "40", not as the
        // position itself.
        assertEquals("40", DbSQLite.GetSysParm("xp_prt_len", ""));
        assertEquals("1", DbSQLite.GetSysParm("spreadertype", ""));
        assertEquals("1", DbSQLite.GetSysParm("ElectronicScalePrec", ""));
        assertEquals("1", DbSQLite.GetSysParm("UsePrinter", ""));
        assertEquals("127.0.0.1:9101", DbSQLite.GetSysParm("PrinterIp", "") + ":" + DbSQLite.GetSysParm("PrinterPort", ""));
        // The device model position is kept in the "isPosin" shared preferences rather than in the
        // database, which is why it is read here from the activity.
        assertEquals("8", set.getSharedPreferences("isPosin", Context.MODE_PRIVATE).getString("isPosin", ""));

        // A fresh visit has to restore each control from the saved values, so every assertion
        // below compares against the position or text set in the first visit.
        MySettingActivity again = openSettings(nav);
        assertTrue(((SwitchButton) again.findViewById(R.id.swSame)).isChecked());
        assertEquals(8, ((Spinner) again.findViewById(R.id.spSmId)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) again.findViewById(R.id.spPrint)).getSelectedItemPosition());
        assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.etIp)).getText().toString());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spBillWidth)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spreadertype)).getSelectedItemPosition());
        again.findViewById(R.id.tvBack).performClick();
        // Printer reads the saved settings when it is built, so type 1 here shows that the
        // register will print to the network printer.
        assertEquals(1, new Printer().getPrinterType()); // the register's receipts go to the IP printer

        PosMainActivity pos = openRegister(nav);
        EditText barcode = pos.findViewById(R.id.editTextBarcoded);
        // The same barcode is scanned twice, with a 600 ms idle after each Enter so the product
        // lookup finishes before the next scan.
        for (int i = 0; i < 2; i++) {
            barcode.setText("6921168509256");
            barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            idle(600);
        }
        // Because the switch was saved as autoAddGoods=Y, the second scan adds to the existing
        // line instead of making a new one: two scans give one line with quantity 2.
        assertEquals(1, pos.mListSaleFlow.size());
        assertEquals(2.0, pos.mListSaleFlow.get(0).SaleQty, 0.001);
    }

    @Test
    public void ipPrinterTestButtonFailsWithoutPrinterAndPrintsTheTestBillToIt() throws Exception {
        // Choosing the printer radio button and spinner position 3 brings up the IP and port
        // fields that the test button uses.
        MySettingActivity set = openSettings(loginAsCashier());
        ((RadioButton) set.findViewById(R.id.rbPrinter)).setChecked(true);
        ((Spinner) set.findViewById(R.id.spPrint)).setSelection(3);
        idle(300);
        ((EditText) set.findViewById(R.id.etIp)).setText("127.0.0.1");
        // The listener is closed as soon as its port is read, so nothing listens on that port and
        // the first test print has to fail.
        try (DeviceListener printer = new DeviceListener(0)) {
            ((EditText) set.findViewById(R.id.etPort)).setText("" + printer.port());
        }
        set.findViewById(R.id.btnIpTest).performClick();
        // Waits up to 10 s for the result dialog, because the connection attempt does not run on
        // the main thread.
        waitFor(() -> dialogText().contains(set.getString(R.string.Failure)), 10000);
        assertTrue(dialogText(), dialogText().contains("网络错误"));
        // A second listener gets a new free port and stays open while the test print runs, so it
        // receives what is printed.
        try (DeviceListener printer = new DeviceListener(0)) {
            ((EditText) set.findViewById(R.id.etPort)).setText("" + printer.port());
            idle(600);
            set.findViewById(R.id.btnIpTest).performClick();
            waitFor(() -> dialogText().contains(set.getString(R.string.Success)), 10000);
            assertTrue(dialogText(), dialogText().contains(set.getString(R.string.Success)));
            // The test bill includes a product name, which shows the whole bill reached the
            // listener and not just a connection.
            assertTrue(printer.text(), printer.text().contains("晨光签字笔"));
        }
    }

    @Test
    public void deviceModelAndScaleBarcodeAreKeptAcrossVisits() {
        NavigationActivity nav = loginAsCashier();
        MySettingActivity set = openSettings(nav);
        ((Spinner) set.findViewById(R.id.spSmId)).setSelection(21); // 百富E500: its built-in printer
        ((EditText) set.findViewById(R.id.etBalanceCode)).setText("2212345012340");
        // Lets the scale barcode field's text change settle before the amount spinner offers
        // positions that depend on it.
        idle(300);
        ((Spinner) set.findViewById(R.id.spMoney)).setSelection(2);
        // The back key saves the same way the back control does.
        set.onBackPressed();
        assertEquals("8", DbSQLite.GetSysParm("UsePrinter", ""));
        assertEquals("2212345012340", DbSQLite.GetSysParm("balancecode", ""));
        assertEquals("2", DbSQLite.GetSysParm("balancecodeM", ""));

        MySettingActivity again = openSettings(nav);
        assertEquals(21, ((Spinner) again.findViewById(R.id.spSmId)).getSelectedItemPosition());
        assertEquals(6, ((Spinner) again.findViewById(R.id.spPrint)).getSelectedItemPosition());
        // The amount spinner's position 2 splits the saved scale barcode 2212345012340 into the
        // product code 12345 shown in tvCode and the amount 12.34.
        assertEquals("12.34", ((Spinner) again.findViewById(R.id.spMoney)).getSelectedItem().toString());
        assertEquals("12345", ((TextView) again.findViewById(R.id.tvCode)).getText().toString());
    }

    /** the app on a 联迪C7 system, whose contexts offer the data broadcasts between its two screens */
    public static class LandiC7App extends ApplicationExt {
        /**
         * Having this method on the application's context is what the code for that model looks
         * for; it accepts each broadcast and returns an empty list.
         */
        public List<String> sendDataBroadcast(String action, Bundle data, String permission) {
            return new ArrayList<>();
        }
    }

    @Test
    @Config(application = LandiC7App.class)
    public void modelsChosenHereOpenTheRegisterAndSellInCash() {
        // Makes the device service intent bind to LklDeviceService so that models needing the
        // device service can start the register.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent( // the LKL terminal
                new Intent("lkl_cloudpos_device_service").setPackage("com.dralero.lklposp"),
                new ComponentName("com.dralero.lklposp", "DeviceService"), new LklDeviceService());
        NavigationActivity nav = loginAsCashier();
        // The same flow runs once for each of these model positions, reusing one login.
        for (int model : new int[]{13, 15, 19, 24}) { // 升腾, MSM8916 (P800 scan head), 联迪C10 (device service), 联迪C7
            MySettingActivity set = openSettings(nav);
            ((Spinner) set.findViewById(R.id.spSmId)).setSelection(model);
            // Lets the model's selection callback run before the settings are saved by going back.
            idle(300);
            set.findViewById(R.id.tvBack).performClick();
            nav.findViewById(R.id.btnSaleCash).performClick();
            ActivityController<PosMainActivity> register =
                    Robolectric.buildActivity(PosMainActivity.class, waitForStart(nav, 3000)).setup();
            PosMainActivity pos = register.get();
            idle(600);
            type(pos.findViewById(R.id.editTextBarcoded), "6921168509256");
            type(pos.findViewById(R.id.editTextBarcoded), "6920152400015");
            // Paying 10 in cash for two items commits the bill.
            type(settle(pos).tvInputView, "10");
            // the bill is committed and the register is ready for the next (an absent printer leaves 小票打印失败 up)
            assertTrue("model " + model, waitFor(() -> pos.mListSaleFlow.isEmpty(), 10000));
            // Each register is destroyed before the next model is chosen, so only one register
            // holds the model's devices at a time.
            register.pause().stop().destroy();
        }
        // These static fields outlive the test, so they are cleared here to keep the models chosen
        // above from reaching later tests in the same JVM.
        ApplicationExt.mDualScreen = null;
        ApplicationExt.landi_c7 = null;
    }
}

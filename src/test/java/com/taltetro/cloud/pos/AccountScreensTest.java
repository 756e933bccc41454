/*
 * Robolectric tests drive the operator password screens, phone binding and the broadcast-started
 * user guides against a BackendServer started before each test and stopped after it. Helpers from
 * PosTestSupport launch, log in, start activities and poll; each test fills a form, clicks, waits
 * with a timeout and then checks both the screen (toast, dialog, button text) and the backend's
 * stored data from server.data(). Password tests confirm the change through fresh logins: the old
 * password must be refused and the new one accepted.
 */
package com.taltetro.cloud.pos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The other screens: operator password, account binding, user guides. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * A fresh server per test keeps password and bind changes from leaking into other tests.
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
     * Writes the same value into new and confirm fields, so only the matching-confirmation path is
     * exercised, then presses OK.
     */
    private static void changePassword(View form, String oldPass, String newPass) {
        ((EditText) form.findViewById(R.id.etOldPassCode)).setText(oldPass);
        ((EditText) form.findViewById(R.id.etNewPassCode)).setText(newPass);
        ((EditText) form.findViewById(R.id.etCofirmPass)).setText(newPass);
        form.findViewById(R.id.btnOk).performClick();
    }

    private static void assertOnlyNewPasswordLogsIn(String newPass) {
        // Each check starts a new launch; the test expects login to return null for refused
        // credentials and a NavigationActivity on success.
        assertNull(login(launch(), TENANT, CASHIER, CASHIER_PASSWORD));
        assertTrue(login(launch(), TENANT, CASHIER, newPass) instanceof NavigationActivity);
    }

    @Test
    public void passwordTabOfTheSettingsChangesTheOperatorPassword() {
        NavigationActivity nav = loginAsCashier();
        nav.findViewById(R.id.btnSetting).performClick();
        // Waits up to 2000 ms for the activity the settings button starts, then starts it.
        MySettingActivity set = (MySettingActivity) start(waitForStart(nav, 2000));
        ((RadioButton) set.findViewById(R.id.rbPassCodeSecurity)).setChecked(true);
        changePassword(set.findViewById(R.id.passCodeSecurity), CASHIER_PASSWORD, "246810");
        // Polls up to 5000 ms for any toast, then checks it is the success message.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(set.getString(R.string.UpdatePassSuccess), ShadowToast.getTextOfLatestToast());
        assertOnlyNewPasswordLogsIn("246810");
    }

    @Test
    public void passCodeActivityChangesTheOperatorPassword() {
        NavigationActivity nav = loginAsCashier();
        PassCodeActivity page = (PassCodeActivity) start(new Intent(nav, PassCodeActivity.class));
        changePassword(page.getWindow().getDecorView(), CASHIER_PASSWORD, "135790");
        // Success is signalled by the page closing itself.
        waitFor(page::isFinishing, 5000);
        assertTrue(page.isFinishing());
        assertOnlyNewPasswordLogsIn("135790");
    }

    @Test
    public void wrongOldPasswordIsRefusedAndKeepsThePassword() {
        PassCodeActivity page = (PassCodeActivity) start(new Intent(loginAsCashier(), PassCodeActivity.class));
        changePassword(page.getWindow().getDecorView(), "000000", "111111");
        // A wrong old password shows a dialog with the error text.
        waitFor(() -> dialogText().contains("原密码错误"), 5000);
        assertTrue(dialogText(), dialogText().contains("原密码错误"));
        // The backend's first operator must still hold the original password.
        assertEquals(CASHIER_PASSWORD, backend.DataStore.s(server.data().operators.get(0), "Password"));
    }

    /** types the phone number, taps bind and answers the validate-code question with the given code */
    private static EditText bindPhone(UserbindingActivity page, Supplier<String> code) {
        ((EditText) page.findViewById(R.id.userbind_editText1)).setText("13800138000");
        // The code is read from the Supplier only after the dialog appears, so
        // server::lastValidateCode can return a code issued by this tap.
        page.findViewById(R.id.userbind_btnPhone).performClick();
        waitFor(() -> codeField() != null, 5000);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.input_validate_code)).setText(code.get());
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Returns the field so the caller can tell a newly shown dialog from this one.
        return ask.findViewById(R.id.input_validate_code);
    }

    private static EditText codeField() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.findViewById(R.id.input_validate_code);
    }

    @Test
    public void wrongValidateCodeIsAskedAgainAndBindsNothing() {
        UserbindingActivity page = (UserbindingActivity) start(new Intent(loginAsCashier(), UserbindingActivity.class));
        EditText asked = bindPhone(page, () -> "0");
        // A refused code opens a new dialog; it is detected by its field being a different object
        // from the one answered.
        waitFor(() -> codeField() != null && codeField() != asked, 5000);
        assertEquals("验证码错误", String.valueOf(codeField().getError()));
        // Nothing may be stored under key 11L after a refused code.
        assertTrue(server.data().binds.get(11L).isEmpty());
    }

    @Test
    public void userBindingBindsWithTheValidateCodeAndUnbinds() {
        NavigationActivity nav = loginAsCashier();
        UserbindingActivity page = (UserbindingActivity) start(new Intent(nav, UserbindingActivity.class));
        Button phone = page.findViewById(R.id.userbind_btnPhone);
        bindPhone(page, server::lastValidateCode);
        // The button switching to the unbinding label shows the binding finished.
        waitFor(() -> phone.getText().toString().equals(page.getString(R.string.user_unbinding_binding_now)), 5000);
        assertEquals(1, server.data().binds.get(11L).size());

        // Lets pending main-looper work run before the second tap, which unbinds.
        idle(600);
        phone.performClick();
        waitFor(() -> server.data().binds.get(11L).isEmpty(), 5000);
        // Gives the UI time to update after the backend list empties.
        idle(300);
        assertEquals(page.getString(R.string.user_binding_binding_now), phone.getText().toString());
    }

    @Test
    public void configBroadcastsOpenTheUserGuides() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent("com.taltetro.cloud.pos.SETTINGS_UGA_NOT_SHOW_NEXT_TIME").setPackage(app.getPackageName()));
        idle(100);
        // getNextStartedActivity takes the intent the receiver started, so each broadcast is
        // checked separately.
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(UserGuidingActivity.class.getName(), guide.getComponent().getClassName());
        // The started guide must stay open, not finish at once.
        assertFalse(start(guide).isFinishing());

        app.sendBroadcast(new Intent("com.taltetro.cloud.pos.HARDWARE_KEYBOARD_PLUG_IN").setPackage(app.getPackageName()));
        idle(100);
        Intent keyboard = shadowOf(app).getNextStartedActivity();
        assertEquals(CloseHardWareKeyboardUserGuidActivity.class.getName(), keyboard.getComponent().getClassName());
        assertNotNull(start(keyboard).findViewById(R.id.btn_set));
    }
}

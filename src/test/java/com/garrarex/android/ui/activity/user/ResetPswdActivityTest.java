/*
 * Tests ResetPswdActivity logged out, from the login screen's forgot link with the number typed,
 * and logged in, from Settings with the number prefilled, masked and locked. reset() drives the
 * shared end of both: ask for a code, wait for the countdown, enter the code and the new password,
 * confirm, and expect the success toast. Other tests cover the checks on the device, a code sent
 * from a screen since closed, and an account without a phone, which is offered binding instead.
 */
package com.garrarex.android.ui.activity.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.activity.StartActivityTest;
import com.garrarex.android.ui.activity.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reset the password: logged out from the login screen, and logged in from Settings. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class ResetPswdActivityTest extends ServerTestCase {

    /** Home, Me, Settings, as the logged-in user reaches it. */
    public static SettingActivity openSettings() {
        // Needs a user logged in beforehand; the Me tab carries the settings action.
        MainActivity3 main = startHome();
        tap(main.findViewById(R.id.tv_main_tab_me));
        tap(main.findViewById(R.id.action_setting));
        return nextScreen(SettingActivity.class);
    }

    /** Asks for a code for the phone, then enters it and the new password, and confirms. */
    private static void reset(ResetPswdActivity reset, String phone, String password) {
        TextView send = (TextView) reset.findViewById(R.id.txt_register_resend);
        tap(send);
        // The countdown label means the code went out, so sentCode can read it for this phone.
        waitFor(() -> send.getText().toString().startsWith(string(R.string.reget_verification_code) + "("));
        type(reset, R.id.edt_register_verifycode, sentCode(phone));
        type(reset, R.id.edt_register_pswd, password);
        tap(reset.findViewById(R.id.btn_register_confirm));
        // The screen closes first, and then the success toast is expected.
        waitFor(reset::isFinishing);
        assertEquals(string(R.string.reset_password_successfully), toast());
    }

    @Test
    public void resetsTheForgottenPasswordFromTheLoginScreen() {
        StartActivity login = StartActivityTest.openLogin();
        tap(login.findViewById(R.id.tv_forgot_psd));
        ResetPswdActivity reset = nextScreen(ResetPswdActivity.class);
        type(reset, R.id.edt_register_phone, "13800000002");
        reset(reset, "13800000002", "lisi-new");

        assertEquals("lisi-new", storedUser("13800000002").get("password").getAsString());
    }

    @Test
    public void resetsThePasswordFromSettings() {
        loginAs("13800000003");
        SettingActivity settings = openSettings();
        tap(settings.findViewById(R.id.action_setting_respassword));
        ResetPswdActivity reset = nextScreen(ResetPswdActivity.class);
        EditText phone = (EditText) reset.findViewById(R.id.edt_register_phone);
        // The number shows with its middle four digits starred and cannot be edited; the code is
        // still read for the full number.
        assertEquals("138****0003", phone.getText().toString());
        assertFalse(phone.isEnabled());
        reset(reset, "13800000003", "wangwu-new");

        assertEquals("wangwu-new", storedUser("13800000003").get("password").getAsString());
        // Resetting keeps the user logged in: the session token matches the one the server stored
        // afterwards.
        assertEquals(storedUser("13800000003").get("auth_token").getAsString(),
                AppContext.getInstance().getLoginUser().getAuthToken());
    }

    @Test
    public void confirmWaitsForAllFieldsAndBadInputIsRefused() {
        ResetPswdActivity reset = startScreen(new Intent(RuntimeEnvironment.getApplication(), ResetPswdActivity.class));
        View confirm = reset.findViewById(R.id.btn_register_confirm);
        type(reset, R.id.edt_register_phone, "1380000000");
        type(reset, R.id.edt_register_verifycode, "123456");
        // Confirm stays disabled until number, code and password all have text; once enabled, the
        // ten-digit number is refused by confirm and by the send link alike.
        assertFalse(confirm.isEnabled());
        type(reset, R.id.edt_register_pswd, "12345");
        assertTrue(confirm.isEnabled());
        tap(confirm);
        assertEquals(string(R.string.input_valid_mobile), toast());
        tap(reset.findViewById(R.id.txt_register_resend));
        assertEquals(string(R.string.input_valid_mobile), toast());

        type(reset, R.id.edt_register_phone, "13800000002");
        tap(confirm);
        // With a valid number, the five-character password is refused.
        assertEquals(string(R.string.input_password), toast());

        // A code received on an earlier visit (that screen since closed) resets the number in the field.
        ResetPswdActivity earlier = startScreen(new Intent(RuntimeEnvironment.getApplication(), ResetPswdActivity.class));
        type(earlier, R.id.edt_register_phone, "13800000002");
        TextView send = (TextView) earlier.findViewById(R.id.txt_register_resend);
        tap(send);
        waitFor(() -> send.getText().toString().startsWith(string(R.string.reget_verification_code) + "("));
        earlier.finish();
        // A new screen that never asked for a code accepts the one sent from the closed screen.
        ResetPswdActivity again = startScreen(new Intent(RuntimeEnvironment.getApplication(), ResetPswdActivity.class));
        type(again, R.id.edt_register_phone, "13800000002");
        type(again, R.id.edt_register_verifycode, sentCode("13800000002"));
        type(again, R.id.edt_register_pswd, "lisi-again");
        tap(again.findViewById(R.id.btn_register_confirm));
        waitFor(again::isFinishing);
        assertEquals("lisi-again", storedUser("13800000002").get("password").getAsString());
    }

    @Test
    public void settingsWithoutAPhoneOffersToBindOne() {
        // Account id 4 has no phone, so a dialog proposes binding one instead of opening the
        // reset.
        loginAsId("4");
        SettingActivity settings = openSettings();
        tap(settings.findViewById(R.id.action_setting_respassword));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.bind_weibo_to_setting), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog leads to the binding pre screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        nextScreen(BindPhonePreActivity.class);
    }
}

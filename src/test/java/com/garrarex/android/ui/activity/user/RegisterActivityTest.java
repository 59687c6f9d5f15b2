/*
 * Tests RegisterActivity against the test server. Asking for a code, entering it with a password
 * and ticking the agreement creates the account, logs it in, closes the login screen and opens the
 * profile editor with a default nickname. A second test shows a code sent from a screen since
 * closed still registers the number. A third walks the checks made on the device and the server's
 * refusal of a number that already has an account. Codes are read with sentCode only after the
 * send link shows its countdown.
 */
package com.garrarex.android.ui.activity.user;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.activity.StartActivityTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Register: code, password, the agreement; then the profile editor. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class RegisterActivityTest extends ServerTestCase {

    @Test
    public void registersAndOpensTheProfileEditor() {
        // Starting from the login screen lets the test check that a successful registration closes
        // it as well.
        StartActivity login = StartActivityTest.openLogin();
        tap(login.findViewById(R.id.tv_sign_up));
        RegisterActivity register = nextScreen(RegisterActivity.class);
        type(register, R.id.edt_register_phone, "13900000026");
        ((CheckBox) register.findViewById(R.id.cb_register_agreement)).setChecked(true);
        TextView send = (TextView) register.findViewById(R.id.tv_verify_code);
        tap(send);
        // The countdown label means the code went out, so sentCode can read it.
        waitFor(() -> send.getText().toString().startsWith(string(R.string.reget_verification_code) + "("));
        String code = sentCode("13900000026");
        type(register, R.id.edt_register_verifycode, code);
        type(register, R.id.edt_register_pswd, "pass26");
        tap(register.findViewById(R.id.btn_register_confirm));

        waitFor(register::isFinishing);
        assertEquals(string(R.string.register_success), toast());
        assertTrue(login.isFinishing());
        EditUserInfoActivity edit = nextScreen(EditUserInfoActivity.class);
        // The default nickname ends with the number's last four digits, 0026 here.
        assertEquals("用户0026", text(edit, R.id.edt_fillmyinfo_nickname));
        JsonObject stored = storedUser("13900000026");
        assertEquals("pass26", stored.get("password").getAsString());
        // The session uses the token the server stored for the new account.
        assertEquals(stored.get("auth_token").getAsString(), AppContext.getInstance().getLoginUser().getAuthToken());
    }

    @Test
    public void aCodeSentOnAnEarlierVisitRegistersTheNumberInTheField() {
        // This screen only asks for the code and is closed; the second screen never asks, yet the
        // earlier code still registers the number.
        RegisterActivity earlier = startScreen(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        type(earlier, R.id.edt_register_phone, "13900000028");
        ((CheckBox) earlier.findViewById(R.id.cb_register_agreement)).setChecked(true);
        TextView send = (TextView) earlier.findViewById(R.id.tv_verify_code);
        tap(send);
        waitFor(() -> send.getText().toString().startsWith(string(R.string.reget_verification_code) + "("));
        earlier.finish();

        RegisterActivity register = startScreen(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        type(register, R.id.edt_register_phone, "13900000028");
        ((CheckBox) register.findViewById(R.id.cb_register_agreement)).setChecked(true);
        type(register, R.id.edt_register_verifycode, sentCode("13900000028"));
        type(register, R.id.edt_register_pswd, "pass28");
        tap(register.findViewById(R.id.btn_register_confirm));
        waitFor(register::isFinishing);
        assertEquals("pass28", storedUser("13900000028").get("password").getAsString());
    }

    @Test
    public void refusesBadNumberMissingAgreementShortPasswordAndATakenNumber() {
        RegisterActivity register = startScreen(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        View confirm = register.findViewById(R.id.btn_register_confirm);
        View send = register.findViewById(R.id.tv_verify_code);
        // Confirm stays disabled until the number field has text, even a ten-digit number like
        // this, which asking for a code then refuses.
        assertFalse(confirm.isEnabled());
        type(register, R.id.edt_register_phone, "1390000002");
        assertTrue(confirm.isEnabled());
        tap(send);
        assertEquals(string(R.string.input_valid_mobile), toast());

        type(register, R.id.edt_register_phone, "13900000027");
        tap(send);
        // A valid number is still refused while the agreement is not ticked, before any request.
        assertEquals(string(R.string.input_agree_agreement), toast());

        ((CheckBox) register.findViewById(R.id.cb_register_agreement)).setChecked(true);
        type(register, R.id.edt_register_pswd, "12345");
        tap(confirm);
        // With the code field still empty, the message shown is the password one, for the
        // five-character password.
        assertEquals(string(R.string.input_password), toast());

        // A number that has an account already: no code, and the link can be tapped again.
        type(register, R.id.edt_register_phone, "13800000001");
        // The server refuses a number that has an account; the link keeps its first label and
        // stays enabled, so no countdown started.
        tap(send);
        waitFor(() -> "该手机号已注册".equals(toast()));
        assertTrue(send.isEnabled());
        assertEquals(string(R.string.get_verification_code), ((TextView) send).getText().toString());
        // Nobody is logged in and no record exists for the number tried earlier.
        assertNull(AppContext.getInstance().getLoginUser());
        assertNull(storedUser("13900000027"));
    }
}

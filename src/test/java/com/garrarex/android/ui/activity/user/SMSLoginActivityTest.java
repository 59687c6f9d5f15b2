/*
 * Tests SMSLoginActivity. Asking for a code starts a countdown that disables the link, and the
 * right code logs the account in, closes the login screen and uses the token the server stored.
 * The second test covers a malformed number, an empty code that the server refuses, and a number
 * without an account, for which a dialog offers registration with the number carried over.
 */
package com.garrarex.android.ui.activity.user;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.activity.StartActivityTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Log in with an SMS code. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class SMSLoginActivityTest extends ServerTestCase {

    @Test
    public void logsInWithACodeSentByText() {
        StartActivity login = StartActivityTest.openLogin();
        tap(login.findViewById(R.id.tv_login_sms));
        SMSLoginActivity sms = nextScreen(SMSLoginActivity.class);
        type(sms, R.id.edt_smslogin_phone, "13800000002");
        tap(sms.findViewById(R.id.txt_register_resend));

        String again = string(R.string.reget_verification_code);
        // The countdown label at 58 shows that the link counts down after the send, and it stays
        // disabled meanwhile.
        waitFor(() -> text(sms, R.id.txt_register_resend).equals(again + "(58)"));
        assertFalse(sms.findViewById(R.id.txt_register_resend).isEnabled());
        String code = sentCode("13800000002");
        type(sms, R.id.edt_verify_code, code);
        tap(sms.findViewById(R.id.btn_register_confirm));

        waitFor(sms::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals("李四", AppContext.getInstance().getLoginUser().getName());
        // After the login the server holds no code for the number, so a code serves once.
        assertNull(sentCode("13800000002"));
        assertEquals(storedUser("13800000002").get("auth_token").getAsString(),
                AppContext.getInstance().getLoginUser().getAuthToken());
    }

    @Test
    public void badNumberWrongCodeAndUnknownNumber() {
        SMSLoginActivity sms = startScreen(new Intent(RuntimeEnvironment.getApplication(), SMSLoginActivity.class));
        assertFalse(sms.findViewById(R.id.btn_register_confirm).isEnabled());
        type(sms, R.id.edt_smslogin_phone, "2380000000");
        // Confirm is enabled as soon as the number field has text; the send link then refuses this
        // number.
        assertTrue(sms.findViewById(R.id.btn_register_confirm).isEnabled());
        tap(sms.findViewById(R.id.txt_register_resend));
        assertEquals(string(R.string.input_valid_mobile),
                toast());

        // The code is not checked here: an empty one goes to the stand-in, which refuses it.
        type(sms, R.id.edt_smslogin_phone, "13800000003");
        tap(sms.findViewById(R.id.txt_register_resend));
        // Waiting until the link leaves its sending label means the code request has returned.
        waitFor(() -> !text(sms, R.id.txt_register_resend).equals(
                string(R.string.sending)));
        // The code field is empty, and the refusal comes from the server.
        tap(sms.findViewById(R.id.btn_register_confirm));
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(sms.isFinishing());
        assertNull(AppContext.getInstance().getLoginUser());

        // A number without an account: the app offers to register it.
        SMSLoginActivity other = startScreen(new Intent(RuntimeEnvironment.getApplication(), SMSLoginActivity.class));
        type(other, R.id.edt_smslogin_phone, "13900000025");
        tap(other.findViewById(R.id.txt_register_resend));
        // The reply for the unknown number arrives later, as an AlertDialog from the support
        // library.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains("该手机号尚未注册"));
        // Confirming closes the SMS screen and opens registration with the number filled in.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(other::isFinishing);
        RegisterActivity register = nextScreen(RegisterActivity.class);
        assertEquals("13900000025", text(register, R.id.edt_register_phone));
    }
}

/*
 * Covers changing the account's bound phone. One test goes through Settings, sends a code to the
 * new number, confirms it, and checks the masked number in Settings, the logged-in user and the
 * user stored on the server. The other test starts the change screen directly and tries, in turn,
 * an old number that is not the account's, a ten-digit new number, and a new number that belongs
 * to another account. Masking keeps the first three and last four digits, so 13900000031 shows as
 * 139****0031.
 */
package com.garrarex.android.ui.activity.setting;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.ui.activity.user.ResetPswdActivityTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Change the bound phone, from Settings. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class ChangePhoneActivityTest extends ServerTestCase {

    @Test
    public void changesTheBoundPhone() {
        loginAs("13800000003");
        SettingActivity settings = ResetPswdActivityTest.openSettings();
        // The same view is checked again after the change screen finishes, so Settings must update
        // it without being reopened.
        TextView shown = (TextView) settings.findViewById(R.id.tv_phone_number);
        assertEquals("138****0003", shown.getText().toString());
        tap(settings.findViewById(R.id.tv_phone_canclebind));
        ChangePhoneActivity change = nextScreen(ChangePhoneActivity.class);
        type(change, R.id.edt_old_phone_num, "13800000003");
        type(change, R.id.edt_new_phone_num, "13900000031");
        TextView send = (TextView) change.findViewById(R.id.txt_register_resend);
        tap(send);
        // Once the code request goes through, the send button's text turns into the resend label
        // followed by a countdown in brackets. Waiting for that text keeps the sent code from
        // being read too early.
        waitFor(() -> send.getText().toString().startsWith(string(R.string.reget_verification_code) + "("));
        type(change, R.id.edt_verify, sentCode("13900000031"));
        tap(change.findViewById(R.id.btn_register_confirm));

        waitFor(change::isFinishing);
        assertEquals(string(R.string.change_phone_success), toast());
        assertEquals("139****0031", shown.getText().toString());
        assertEquals("13900000031", AppContext.getInstance().getLoginUser().getCellphone());
        // The user keeps id 3 under the new number, so the change moved the phone rather than
        // creating a user.
        assertEquals("3", storedUser("13900000031").get("id").getAsString());
    }

    @Test
    public void wrongOldNumberBadNewNumberOrATakenOneIsRefused() {
        loginAs("13800000002");
        ChangePhoneActivity change = startScreen(new Intent(RuntimeEnvironment.getApplication(), ChangePhoneActivity.class));
        View send = change.findViewById(R.id.txt_register_resend);
        View confirm = change.findViewById(R.id.btn_register_confirm);
        type(change, R.id.edt_old_phone_num, "13800000001");
        // Ten digits, one short of a mobile number, so the new number is invalid.
        type(change, R.id.edt_new_phone_num, "1390000003");
        // With no code typed, the confirm button stays disabled.
        assertFalse(confirm.isEnabled());
        tap(send);
        // The old number is checked first, so the toast names it rather than the bad new number.
        assertEquals(string(R.string.old_phone_wrong), toast());

        type(change, R.id.edt_old_phone_num, "13800000002");
        tap(send);
        assertEquals(string(R.string.input_valid_mobile), toast());
        // Typing a code enables confirm even though the new number is still invalid; the number is
        // then checked again on confirm.
        type(change, R.id.edt_verify, "123456");
        assertTrue(confirm.isEnabled());
        // Clears earlier toasts so the next check cannot pass on the toast left by the send tap.
        ShadowToast.reset();
        tap(confirm);
        assertEquals(string(R.string.input_valid_mobile), toast());

        type(change, R.id.edt_new_phone_num, "13800000001");
        tap(send);
        // This number already belongs to another account, so the send is refused by the server.
        // The button stays enabled because no countdown started.
        waitFor(() -> "该手机号已注册".equals(toast()));
        assertTrue(send.isEnabled());
        assertFalse(change.isFinishing());
        // User 2 is still stored under its old number.
        assertEquals("2", storedUser("13800000002").get("id").getAsString());
    }
}

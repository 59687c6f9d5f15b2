/*
 * Drives phone binding against the test server. A simulated Weibo identity logs in through
 * StartActivity, which hands over to BindPhonePreActivity. From there a number without an account
 * goes to BindPhoneActivity (code plus new password), and a registered number goes to
 * MergePhoneActivity (that account's password). Each test checks the screens, the logged-in user
 * in AppContext and the user records the server stored; afterWeiboLogin has to run before anything
 * reads the login user, since that login creates it.
 */
package com.garrarex.android.ui.activity.user;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.User;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.activity.setting.SettingActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/** Bind a phone after a social login: a new number (BindPhoneActivity) or an account's (MergePhoneActivity). */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class BindPhonePreActivityTest extends ServerTestCase {

    /**
     * Runs before every test so that a Weibo identity set by an earlier test is not still present
     * at the next login.
     */
    @Before
    public void forgetWeibo() {
        ShareSDK.resetForTest();
    }

    /** A Weibo login of an account without a phone: the login screen hands over to phone binding. */
    private static BindPhonePreActivity afterWeiboLogin(String uid) {
        // The uid is repeated in the nickname and the token, so each test gets its own Weibo
        // account; the record made for it has no phone, which is what sends the login on to phone
        // binding.
        ShareSDK.setTestIdentity(SinaWeibo.NAME, uid, "微博" + uid, null, "token-" + uid, "f", "上海", "");
        StartActivity login = startScreen(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        tap(login.findViewById(R.id.img_weibo_login));
        // The login screen finishing is the signal that the social login completed and the next
        // screen was started.
        waitFor(login::isFinishing);
        return nextScreen(BindPhonePreActivity.class);
    }

    /**
     * Submits the number and returns the code-entry screen; only numbers without an account lead
     * here, since a registered one opens MergePhoneActivity instead.
     */
    private static BindPhoneActivity toBindPhone(BindPhonePreActivity pre, String phone) {
        type(pre, R.id.edt_phone, phone);
        tap(pre.findViewById(R.id.btn_submit));
        waitFor(pre::isFinishing);
        BindPhoneActivity bind = nextScreen(BindPhoneActivity.class);
        TextView send = (TextView) bind.findViewById(R.id.tv_verify_code);
        // The link reads the re-get label followed by "(" only once a code has been sent, so this
        // wait orders the later sentCode read after the send.
        waitFor(() -> send.getText().toString().startsWith(string(R.string.reget_verification_code) + "("));
        return bind;
    }

    @Test
    public void bindsANewNumberAfterAWeiboLogin() {
        BindPhonePreActivity pre = afterWeiboLogin("wb-new-number");
        // Reached from a login, the skip link is visible; reached from Settings, as in the last
        // test, it is invisible.
        assertEquals(View.VISIBLE, pre.findViewById(R.id.tv_skip).getVisibility());
        BindPhoneActivity bind = toBindPhone(pre, "13900000030");
        assertEquals("已向13900000030发送短信验证码,请查收", text(bind, R.id.tips));
        type(bind, R.id.edt_register_verifycode, sentCode("13900000030"));
        type(bind, R.id.edt_register_pswd, "bind30");
        tap(bind.findViewById(R.id.btn_submit));

        // The stored record must be the Weibo account itself (same uid and same id as the session
        // user) with the new number and password, so binding updates that account rather than
        // creating another.
        waitFor(bind::isFinishing);
        User user = AppContext.getInstance().getLoginUser();
        assertEquals("13900000030", user.getCellphone());
        JsonObject stored = storedUser("13900000030");
        assertEquals("wb-new-number", stored.get("weibo_uid").getAsString());
        assertEquals("bind30", stored.get("password").getAsString());
        assertEquals(String.valueOf(user.getId()), stored.get("id").getAsString());
    }

    @Test
    public void mergesIntoTheAccountOfARegisteredNumber() {
        BindPhonePreActivity pre = afterWeiboLogin("wb-merge");
        // Taken before the merge, so the test can check afterwards that the Weibo-only record was
        // removed.
        String weiboUserId = String.valueOf(AppContext.getInstance().getLoginUser().getId());
        type(pre, R.id.edt_phone, "13800000002");
        tap(pre.findViewById(R.id.btn_submit));
        waitFor(pre::isFinishing);
        MergePhoneActivity merge = nextScreen(MergePhoneActivity.class);
        assertEquals("13800000002", text(merge, R.id.edt_phone));

        // An empty password is refused on the device and the toast is there at once; the wrong
        // password goes to the server, hence the wait.
        tap(merge.findViewById(R.id.btn_submit));
        assertEquals("密码不能为空", toast());
        type(merge, R.id.edt_psd, "wrong1");
        tap(merge.findViewById(R.id.btn_submit));
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(merge.isFinishing());

        type(merge, R.id.edt_psd, "abcdef");
        tap(merge.findViewById(R.id.btn_submit));
        waitFor(merge::isFinishing);
        // After the merge the session belongs to the registered account, the Weibo uid sits on
        // that account's record, and the Weibo-only record is gone.
        assertEquals("李四", AppContext.getInstance().getLoginUser().getName());
        assertEquals("wb-merge", storedUser("13800000002").get("weibo_uid").getAsString());
        assertNull(storedUser(weiboUserId));
    }

    @Test
    public void fromSettingsBadNumberCodeOrPasswordIsRefused() {
        // Account id 4 has no phone, so Settings opens the pre screen in binding mode instead of
        // after a login.
        loginAsId("4");
        SettingActivity settings = startScreen(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        tap(settings.findViewById(R.id.action_setting_phone));
        BindPhonePreActivity pre = nextScreen(BindPhonePreActivity.class);
        assertEquals(View.INVISIBLE, pre.findViewById(R.id.tv_skip).getVisibility());
        // Nine digits are refused on the device and the screen stays open.
        type(pre, R.id.edt_phone, "139000000");
        tap(pre.findViewById(R.id.btn_submit));
        assertEquals(string(R.string.input_valid_mobile), toast());
        assertFalse(pre.isFinishing());

        BindPhoneActivity bind = toBindPhone(pre, "13900000032");
        // Checks come in order: an empty code, then a five-character password, then a code that
        // differs from the sent one by an appended digit, which only the server can refuse.
        tap(bind.findViewById(R.id.btn_submit));
        assertEquals(string(R.string.input_verification_code), toast());
        type(bind, R.id.edt_register_verifycode, "000000");
        type(bind, R.id.edt_register_pswd, "12345");
        tap(bind.findViewById(R.id.btn_submit));
        assertEquals(string(R.string.input_password), toast());
        type(bind, R.id.edt_register_pswd, "123456");
        type(bind, R.id.edt_register_verifycode, sentCode("13900000032") + "0");
        tap(bind.findViewById(R.id.btn_submit));
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(bind.isFinishing());
        // A refused bind leaves the session phone empty and creates no record for the number.
        assertTrue(AppContext.getInstance().getLoginUser().getCellphone().isEmpty());
        assertNull(storedUser("13900000032"));
    }
}

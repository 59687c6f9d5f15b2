/*
 * The tests reach the login screen as a logged-out user does, through the home screen's Me tab.
 * They then log in with a phone and password or with a Weibo identity set on ShareSDK. openLogin
 * keeps the home screen in main, so a test can check the user name shown there once the login
 * screen has finished. Each login is checked against AppContext's login user and against the
 * server's stored record for that user, matching its token.
 */
package com.garrarex.android.ui.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.User;
import com.garrarex.android.ui.activity.user.BindPhonePreActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/** Logging in with phone and password, and with Weibo (through the ShareSDK stand-in). */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class StartActivityTest extends ServerTestCase {

    /**
     * Set by openLogin and replaced on each call; a test that starts the login screen directly
     * leaves it unchanged.
     */
    static MainActivity3 main;

    @Before
    public void forgetWeibo() {
        // Each test starts with no Weibo identity unless it sets one, and the cancel case in the
        // last test relies on that.
        ShareSDK.resetForTest();
    }

    /** Home, the Me tab, "点击登录": the login screen, as a logged-out user reaches it. */
    public static StartActivity openLogin() {
        main = startHome();
        tap(main.findViewById(R.id.tv_main_tab_me));
        tap(main.findViewById(R.id.tv_user_name));
        // The tap on the user name starts the login screen, and nextScreen picks it up from there.
        return nextScreen(StartActivity.class);
    }

    private static void fill(StartActivity login, String phone, String password) {
        type(login, R.id.edt_login_phone, phone);
        type(login, R.id.edt_login_pswd, password);
    }

    @Test
    public void logsInWithPhoneAndPassword() {
        StartActivity login = openLogin();
        fill(login, "13800000001", "123456");
        tap(login.findViewById(R.id.btn_login_login));

        // The screen closes first; the home screen's name changes afterwards, so it needs its own
        // wait.
        waitFor(login::isFinishing);
        waitFor(() -> "张三".equals(text(main, R.id.tv_user_name)));
        assertEquals(storedUser("13800000001").get("auth_token").getAsString(),
                AppContext.getInstance().getLoginUser().getAuthToken());
    }

    @Test
    public void loginWaitsForBothFieldsAndRefusesBadInput() {
        StartActivity login = openLogin();
        View button = login.findViewById(R.id.btn_login_login);
        // The button stays disabled until both fields hold text; a phone with no password is not
        // enough.
        assertFalse(button.isEnabled());
        fill(login, "13800000001", "");
        assertFalse(button.isEnabled());
        fill(login, "13800000001", "123456");
        assertTrue(button.isEnabled());

        // A ten-digit phone fails the mobile-number check and shows its toast.
        fill(login, "1380000000", "123456");
        tap(button);
        assertEquals(string(R.string.input_valid_mobile), toast());

        // This error is read straight after the tap, while the wrong password 654321 below needs a
        // wait for its "密码错误".
        fill(login, "13800000001", "12345");
        tap(button);
        assertEquals("手机号码或密码错误", toast());

        fill(login, "13800000001", "654321");
        tap(button);
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(AppContext.getInstance().getLoginUser());
    }

    @Test
    public void logsInWithWeiboThenOffersPhoneBinding() {
        ShareSDK.setTestIdentity(SinaWeibo.NAME, "wb-zhao", "微博小赵", "https://img.example/wb-zhao.png",
                "wb-token-zhao", "m", "北京", "你好");
        StartActivity login = openLogin();
        tap(login.findViewById(R.id.img_weibo_login));

        waitFor(login::isFinishing);
        // After a Weibo login, the binding screen is offered, since this account has no phone.
        nextScreen(BindPhonePreActivity.class);
        waitFor(() -> "微博小赵".equals(text(main, R.id.tv_user_name)));
        User user = AppContext.getInstance().getLoginUser();
        // The stored record is found by the user's id, because a Weibo user has no phone to look
        // it up by.
        JsonObject stored = storedUser(String.valueOf(user.getId()));
        assertEquals("wb-zhao", stored.get("weibo_uid").getAsString());
        assertEquals("微博小赵", stored.get("name").getAsString());
        assertEquals(stored.get("auth_token").getAsString(), user.getAuthToken());
    }

    @Test
    public void weiboCancelOrRefusalLeavesTheUserLoggedOut() {
        // No Weibo identity: the sign-in is cancelled.
        StartActivity login = startScreen(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        tap(login.findViewById(R.id.img_weibo_login));
        waitFor(() -> string(R.string.login_cancel).equals(toast()));
        // After the cancel, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An account without a user id: the stand-in refuses the login.
        ShareSDK.setTestIdentity(SinaWeibo.NAME, null, "无名", null, "wb-token", null, null, null);
        tap(login.findViewById(R.id.img_weibo_login));
        waitFor(() -> string(R.string.auth_failed).equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(AppContext.getInstance().getLoginUser());
    }
}

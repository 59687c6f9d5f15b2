/*
 * Tests logging out from Settings. Confirming the dialog finishes Settings; once the main screen
 * is back, the account's token on the server changes, and the stored login, the logged-in flag and
 * the JPush alias are cleared. The Me tab then shows its logged-out rows, and a new request
 * carries no login even after the old token is made valid again. Cancelling keeps all of these.
 * Settings opened from a push while nobody is logged in finishes during create and starts
 * MainActivity3.
 */
package com.garrarex.android.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.garrarex.android.AppContext;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jpush.android.api.JPushInterface;

/** Logging out in Settings. */
public class SettingActivityLogoutTest extends SettingsTestCase {

    /**
     * Reads the user's current token from the server state, locking the state object as every
     * state access here does.
     */
    private static String tokenOf(String phone) {
        synchronized (server.state()) {
            return server.state().user(phone).get("auth_token").getAsString();
        }
    }

    private static AlertDialog askToLogOut(SettingActivity settings) {
        tap(settings.findViewById(R.id.action_exit));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出登录吗？", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void logsOutAfterConfirming() {
        SettingActivity settings = openSettings("13800000001");
        String token = tokenOf("13800000001");
        askToLogOut(settings).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        // Brings the main screen to the front again after Settings has finished, as returning to
        // it would.
        mainCtl.restart().resume();

        // The stand-in ended the session; the stored login and the push alias are gone.
        waitFor(() -> !token.equals(tokenOf("13800000001")));
        assertNull(Config.getString("config_login_info"));
        assertFalse(AppContext.getInstance().isLogined());
        assertNull(JPushInterface.getAliasForTest());
        // The Me tab is back to logged out, and its rows lead to the login screen.
        String me = visibleTexts(main.findViewById(R.id.fragment_me));
        // The logged-out Me tab begins with the language row and the login prompt.
        assertTrue(me, me.startsWith("English\n点击登录\n"));
        tap(main.findViewById(R.id.action_setting));
        // While logged out, the Settings row leads to StartActivity instead of Settings.
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The headers went too: were the old token still good, the next request would still be anonymous.
        synchronized (server.state()) {
            // Puts the old token back on the user, so the server would accept any request that
            // still sent it. The failure below therefore shows that no token was sent.
            server.state().user("13800000001").addProperty("auth_token", token);
        }
        HttpError[] error = new HttpError[1];
        UserModule.getLoginUserInfo(new ApiHttpListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A success would mean the request was answered for some user, so the test fails.
                throw new AssertionError("answered as the logged-out user: " + response);
            }

            @Override
            public void onFailure(HttpError e) {
                error[0] = e;
            }
        });
        waitFor(() -> error[0] != null);
        // The server's message for a request made without a login.
        assertEquals("请先登录", error[0].getMessage());
    }

    @Test
    public void cancelKeepsTheLoginAndWithoutOneSettingsCloses() {
        // Opened by a push while nobody is logged in: Settings closes at once and opens the home screen.
        JPushInterface.resetForTest();
        // An opened-notification push of type email_confirmed makes the app start SettingActivity.
        deliverPush(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"email_confirmed\"}", 7);
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), push.getComponent().getClassName());
        // Builds Settings from that intent and runs only create, which is where it finishes
        // itself.
        ActivityController<SettingActivity> closing = Robolectric.buildActivity(SettingActivity.class, push).create();
        assertTrue(closing.get().isFinishing());
        // Destroys the closed Settings so it does not linger for the rest of the test.
        closing.destroy();
        assertEquals(MainActivity3.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        SettingActivity settings = openSettings("13800000002");
        String token = tokenOf("13800000002");
        askToLogOut(settings).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isFinishing());
        assertTrue(AppContext.getInstance().isLogined());
        assertEquals(token, tokenOf("13800000002"));
        // The push alias is still set to this account's value.
        assertEquals("2", JPushInterface.getAliasForTest());
    }
}

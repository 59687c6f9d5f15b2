/*
 * Tests binding and unbinding WeChat and Weibo in Settings. A Weibo bind goes through ShareSDK,
 * using an identity set before the tap. A WeChat bind sends an auth request to WeChat, and its
 * answer is delivered to WXEntryActivity through the WXEntryActivityTest helpers. Each change is
 * checked on the row label, the toast and the user stored on the server. The second test covers
 * the refusals: WeChat not installed, a Weibo sign-in with no identity, a Weibo account bound to
 * another user, and unbinding WeChat when it is the account's only login.
 */
package com.garrarex.android.ui.activity.setting;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.ui.activity.user.ResetPswdActivityTest;
import com.garrarex.android.wxapi.WXEntryActivity;
import com.garrarex.android.wxapi.WXEntryActivityTest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.test.platform.app.InstrumentationRegistry;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/** Bind and unbind the WeChat and Weibo accounts in Settings. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class SettingActivitySnsTest extends ServerTestCase {

    /**
     * Clears any Weibo identity an earlier test set, so a tap made without setTestIdentity ends as
     * cancelled, which the second test relies on.
     */
    @Before
    public void forgetWeibo() {
        ShareSDK.resetForTest();
    }

    /**
     * Taps the unbind label, confirms the dialog and waits for the success toast, so the row
     * checks that follow see the server's answer.
     */
    private static void confirmUnbind(SettingActivity settings, int label) {
        tap(settings.findViewById(label));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> string(R.string.unbind_successfully).equals(toast()));
    }

    @Test
    public void bindsAndUnbindsWeiboAndWeChat() {
        loginAs("13800000003");
        SettingActivity settings = ResetPswdActivityTest.openSettings();
        // Both rows start unbound and show their bind labels, but they are filled only after the
        // user's data loads, hence the wait.
        waitFor(() -> text(settings, R.id.txt_setting_weibo).equals(string(R.string.binding_weibo)));
        assertEquals(string(R.string.binding_wechat), text(settings, R.id.txt_setting_weixin));

        ShareSDK.setTestIdentity(SinaWeibo.NAME, "wb-wangwu", "王五的微博", null, "wb-token-wangwu", "m", "广州", "");
        tap(settings.findViewById(R.id.action_setting_weibo));
        waitFor(() -> "王五的微博".equals(text(settings, R.id.txt_setting_weibo)));
        assertEquals(string(R.string.bind_weibo_successfully), toast());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_weibo_cancelbind).getVisibility());
        // The Weibo uid from the identity is now saved on the server's user.
        assertEquals("wb-wangwu", storedUser("3").get("weibo_uid").getAsString());

        WXEntryActivityTest.installWeChat();
        tap(settings.findViewById(R.id.action_setting_weixin));
        SendAuth.Req req = WXEntryActivityTest.requestToWeChat();
        // The request's state is "binding", which marks this WeChat answer as a bind rather than a
        // login.
        assertEquals("binding", req.state);
        // Settings is paused as if WeChat's screen covered it, and it is resumed only after the
        // answer is handled, so its refresh on resume sees the new binding.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
        // Result code 0 is WeChat's success code, and the auth code is carried through to the
        // server.
        WXEntryActivity entry = startScreen(WXEntryActivityTest.answerFromWeChat(req, 0, "wx-code-bind"));
        waitFor(entry::isFinishing);
        assertEquals(string(R.string.bind_wechat_successfully), toast());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings);
        // Once bound, the WeChat row shows the WeChat user's label.
        waitFor(() -> "微信用户".equals(text(settings, R.id.txt_setting_weixin)));
        assertEquals("wx-code-bind", storedUser("3").get("wechat_code").getAsString());

        confirmUnbind(settings, R.id.tv_weibo_cancelbind);
        assertEquals(string(R.string.binding_weibo), text(settings, R.id.txt_setting_weibo));
        confirmUnbind(settings, R.id.tv_weixin_cancelbind);
        assertEquals(string(R.string.binding_wechat), text(settings, R.id.txt_setting_weixin));
        // Both unbinds removed the fields from the server's user.
        assertNull(storedUser("3").get("weibo_uid"));
        assertNull(storedUser("3").get("wechat_code"));
    }

    @Test
    public void noWeChatCancelledWeiboTakenWeiboAndUnbindWithoutPhone() {
        // User 4 already has WeChat bound and no phone, as the checks at the end confirm.
        loginAsId("4");
        SettingActivity settings = ResetPswdActivityTest.openSettings();
        waitFor(() -> "微信用户".equals(text(settings, R.id.txt_setting_weixin)));

        tap(settings.findViewById(R.id.action_setting_weixin));
        // WeChat is not installed in this test, so the bind stops at a toast.
        assertEquals("请先安装微信", toast());

        tap(settings.findViewById(R.id.action_setting_weibo));
        // No Weibo identity is set, so the sign-in ends as cancelled.
        waitFor(() -> string(R.string.bind_canceled).equals(toast()));

        // 张三's Weibo account: the stand-in refuses to bind it to another user.
        ShareSDK.setTestIdentity(SinaWeibo.NAME, "wb1001", "张三的微博", null, "wb-token", "m", "北京", "");
        tap(settings.findViewById(R.id.action_setting_weibo));
        waitFor(() -> "该微博已绑定其他账号".equals(toast()));
        // After the refusal, the Weibo row still shows the bind label.
        assertEquals(string(R.string.binding_weibo), text(settings, R.id.txt_setting_weibo));

        // The only way in is WeChat: it can't be unbound before a phone is bound.
        tap(settings.findViewById(R.id.tv_weixin_cancelbind));
        assertEquals(string(R.string.bind_phone_to_unbind), toast());
        // No confirm dialog is showing: either none was created, or the latest one is closed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The WeChat code is unchanged and Weibo is still unbound on the server.
        assertEquals("wx-code-4", storedUser("4").get("wechat_code").getAsString());
        assertNull(storedUser("4").get("weibo_uid"));
    }
}

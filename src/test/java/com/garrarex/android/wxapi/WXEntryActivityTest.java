package com.garrarex.android.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.User;
import com.garrarex.android.entity.event.EventSettingActivity;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.activity.StartActivityTest;
import com.garrarex.android.ui.activity.user.BindPhonePreActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import de.greenrobot.event.EventBus;

/**
 * Logging in with WeChat. Without the WeChat app the login screen says so; with a package of its name installed
 * the SDK hands it the request, and the test answers as WeChat does, through the SDK's message channel.
 */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class WXEntryActivityTest extends ServerTestCase {

    private static final String WECHAT = "com.tencent.mm";

    public static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WECHAT;
        // Until this runs, a tap on the WeChat button only shows the toast checked at 308.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The authorisation request the app has just handed to WeChat. */
    public static SendAuth.Req requestToWeChat() {
        // Takes the next intent from Robolectric's started-activity queue, so it must follow the
        // tap that started WeChat; each intent can be read only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WECHAT, intent.getComponent().getPackageName());
        // Rebuilt from the intent's extras, so scope and state are what the app actually sent.
        return new SendAuth.Req(intent.getExtras());
    }

    /** WeChat's answer to a request, sent as WeChat sends it; the intent that reaches the app. */
    public static Intent answerFromWeChat(SendAuth.Req req, int errCode, String code) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The answer carries back the request's state, "login" in the first test.
        resp.state = req.state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The SDK's message token goes into the same bundle as the response fields.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // Addressed to the app's own WXEntryActivity, which is the screen the returned intent
        // opens.
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        // Only the package name is changed; every other call passes through to the application, so
        // a start made through this context is recorded on the application's queue read at 286.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        };
        MMessageActV2.send(weChat, args);
        return shadowOf(app).getNextStartedActivity();
    }

    private static int userCount() {
        synchronized (server.state()) {
            return server.state().users.size();
        }
    }

    /** Hears the settings events the WeChat screen posts. */
    public static class Heard {
        /**
         * A copy-on-write list, so events added from the posting thread can be read safely while
         * waitFor polls.
         */
        final List<Integer> types = new java.util.concurrent.CopyOnWriteArrayList<>();

        /**
         * Greenrobot's EventBus of this package finds handlers by the public method name onEvent
         * and its event type.
         */
        public void onEvent(EventSettingActivity ev) {
            types.add(ev.getType());
        }
    }

    @Test
    public void logsInWithWeChatThenOffersPhoneBinding() {
        StartActivity login = StartActivityTest.openLogin();
        tap(login.findViewById(R.id.img_wechat_login));
        assertEquals("请先安装微信", toast());

        installWeChat();
        tap(login.findViewById(R.id.img_wechat_login));
        SendAuth.Req req = requestToWeChat();
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("login", req.state);
        WXEntryActivity entry = startScreen(answerFromWeChat(req, 0, "wx-code-login"));

        waitFor(entry::isFinishing);
        waitFor(login::isFinishing);
        // After both screens close, the next screen offers to bind a phone number.
        nextScreen(BindPhonePreActivity.class);
        User user = AppContext.getInstance().getLoginUser();
        JsonObject stored = storedUser(String.valueOf(user.getId()));
        assertEquals("wx-code-login", stored.get("wechat_code").getAsString());
        assertEquals(stored.get("auth_token").getAsString(), user.getAuthToken());
    }

    @Test
    public void cancelledOrRefusedWeChatLoginChangesNothing() {
        installWeChat();
        StartActivity login = startScreen(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        // Count taken before both attempts; it must be unchanged at 354.
        int users = userCount();

        // The user cancels in WeChat: the answering screen closes, and back on the login screen the loading
        // indicator goes.
        tap(login.findViewById(R.id.img_wechat_login));
        // The tap shows a dialog, the loading indicator whose dismissal is checked at 339.
        assertNotNull(ShadowDialog.getLatestDialog());
        // Paused while WeChat and the answering screen are in front, and resumed at 338 as when
        // the user comes back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        // -2 is the SDK's user-cancel code; the answering screen is already finishing when
        // startScreen returns, with no wait.
        assertTrue(((WXEntryActivity) startScreen(answerFromWeChat(requestToWeChat(), -2, null))).isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // WeChat agrees but without a code: the stand-in refuses and says why (the loading indicator goes), and
        // the answering screen closes.
        ShadowToast.reset();
        tap(login.findViewById(R.id.img_wechat_login));
        Heard heard = new Heard();
        // Registered before the answer is sent so BIND_WECHAT_FINISH cannot be missed, and
        // unregistered at 349 so it hears nothing after this test.
        EventBus.getDefault().register(heard);
        WXEntryActivity refused = startScreen(answerFromWeChat(requestToWeChat(), 0, null));
        waitFor(() -> heard.types.contains(EventSettingActivity.BIND_WECHAT_FINISH));
        EventBus.getDefault().unregister(heard);
        assertTrue(refused.isFinishing());
        assertEquals("缺少参数 code", toast());
        assertFalse(login.isFinishing());
        // No user is logged in and the login screen stays open, so a failed answer leaves the app
        // as it was.
        assertNull(AppContext.getInstance().getLoginUser());
        assertEquals(users, userCount());
    }
}

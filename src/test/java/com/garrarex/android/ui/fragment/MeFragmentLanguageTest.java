/*
 * Takes the home screen, started in a Chinese locale, through a language switch on the Me tab and
 * back. After each tap it checks the tab's labels, the language button and the stored language
 * setting. It also checks that a StartActivity paused and stopped before the switch is finishing
 * once restarted, and that a fresh StartActivity in English follows it.
 */
package com.garrarex.android.ui.fragment;

import static org.junit.Assert.*;

import android.content.Intent;

import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.activity.StartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

/** Switch the language on the Me tab: its texts change, and the other screens come back in it. */
@org.robolectric.annotation.Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class MeFragmentLanguageTest extends ServerTestCase {

    @Test
    public void switchesBetweenChineseAndEnglish() {
        MainActivity3 main = startHome();
        tap(main.findViewById(R.id.tv_main_tab_me));
        // A screen left open from before, now in the background.
        StartActivity earlier = startScreen(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        // Pause then stop leaves the earlier screen in the background. The restart at 42 is what
        // makes it react to the language picked meanwhile.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(earlier);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(earlier);
        // The button names the language a tap would switch to: "English" while the screen is in
        // Chinese, 简体中文 after the first tap.
        assertEquals("English", text(main, R.id.action_language));
        assertEquals("我的订单", text(main, R.id.tv_action_order));

        tap(main.findViewById(R.id.action_language));
        assertEquals("简体中文", text(main, R.id.action_language));
        // The fragment's visible texts are gathered once and also passed as the assertion message,
        // so a missing label shows what was on screen instead.
        String me = visibleTexts(main.findViewById(R.id.fragment_me));
        for (String english : new String[]{"Tap to log in", "My orders", "Following", "Coupons", "Settings", "Feedback"})
            assertTrue(me, me.contains(english));
        assertEquals("Me", text(main, R.id.tv_main_tab_me));
        // The choice is kept under config_language_setting; the tap back at 47 must store
        // config_language_cn again.
        assertEquals("config_language_en", Config.getString("config_language_setting"));

        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(earlier);
        // The screen created under the old language is finishing once restarted, and nextScreen
        // picks up the StartActivity started in its place.
        assertTrue(earlier.isFinishing());
        StartActivity again = nextScreen(StartActivity.class);
        assertTrue(visibleTexts(again.getWindow().getDecorView()).contains("Sign up"));

        tap(main.findViewById(R.id.action_language));
        assertEquals("English", text(main, R.id.action_language));
        assertEquals("我的订单", text(main, R.id.tv_action_order));
        // The login prompt, "Tap to log in" while in English, is back in Chinese, so the user-name
        // label follows the switch too.
        assertEquals("点击登录", text(main, R.id.tv_user_name));
        assertEquals("config_language_cn", Config.getString("config_language_setting"));
    }
}

package com.garrarex.android.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.ui.activity.MainActivity3;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


/**
 * The way a user reaches Settings: logged in, the home screen, the Me tab, "设置".
 */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public abstract class SettingsTestCase extends ServerTestCase {

    protected ActivityController<MainActivity3> mainCtl;
    protected MainActivity3 main;
    protected ActivityController<SettingActivity> settingsCtl;

    /** Starts an activity as the system does; the controller moves it through its life. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup() carries the activity through create, start and resume until it is visible, so
        // its views can be tapped as soon as this returns.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The screen the last click in this activity started, started from the app's own intent. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // This takes the intent off the shadow's queue, so each started screen can be taken only
        // once. With none started, the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** Logs the phone in, opens the home screen and its Me tab. */
    protected void openMeTab(String phone) {
        loginAs(phone);
        mainCtl = launch(MainActivity3.class, null);
        main = mainCtl.get();
        tap(main.findViewById(R.id.tv_main_tab_me));
        waitFor(() -> visibleTexts(main.findViewById(R.id.fragment_me)).contains("设置"));
    }

    /** On the Me tab, "设置": Settings comes to the front, the home screen is stopped behind it. */
    protected SettingActivity tapSettings() {
        tap(main.findViewById(R.id.action_setting));
        // The home screen pauses before Settings is created and stops after it is shown, the same
        // order the system uses.
        mainCtl.pause();
        settingsCtl = next(main, SettingActivity.class);
        mainCtl.stop();
        return settingsCtl.get();
    }

    /**
     * Logs in as the phone's user and returns Settings, already resumed on top of the stopped home
     * screen.
     */
    protected SettingActivity openSettings(String phone) {
        openMeTab(phone);
        return tapSettings();
    }
}

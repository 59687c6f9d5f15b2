/*
 * Checks, on the application Robolectric starts under device-locale qualifiers, how
 * AppContext.onCreate chooses the language and tracks the first open per app version. A stored
 * language setting takes precedence over the device locale, and the locale it chooses is applied
 * to the resources. The first-open flag is kept in the "App" preferences under the version name.
 * Some tests call onCreate again on the same instance to act as a later start.
 */
package com.garrarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrarex.android.core.http.HttpConstants;
import com.garrarex.android.core.http.response.HttpError;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * What AppContext.onCreate sets up: the language from the device locale (stored and applied) and
 * the first-open flag per version.
 */
public class AppContextTest extends ServerTestCase {

    /**
     * The cast needs the test's application class to be AppContext.
     */
    private static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseDeviceStartsInChinese() {
        assertEquals("config_language_cn", com.garrarex.android.Config.getString("config_language_setting"));
        assertEquals(Locale.SIMPLIFIED_CHINESE, app().getLocale());
        assertEquals(Locale.SIMPLIFIED_CHINESE, app().getResources().getConfiguration().locale);
        // An HttpError built from the network-error code alone takes its message from the
        // HttpConstants.Error table.
        assertEquals(HttpConstants.Error.getMessage(HttpConstants.NETWORK_ERROR),
                new HttpError(HttpConstants.NETWORK_ERROR, null).getMessage());
        assertTrue(com.garrarex.android.Config.isChinese());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void otherDeviceStartsInEnglishAndTheChoiceIsKept() {
        AppContext app = app();
        assertEquals("config_language_en", com.garrarex.android.Config.getString("config_language_setting"));
        assertEquals(Locale.ENGLISH, app.getLocale());
        assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().locale);
        assertFalse(com.garrarex.android.Config.isChinese());

        // A stored choice wins over the device language at the next start.
        com.garrarex.android.Config.putString("config_language_setting", "config_language_cn");
        // onCreate reruns on the same instance, so the locale it sets replaces the English one
        // checked above.
        app.onCreate();
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getLocale());
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().locale);
    }

    @Test
    public void firstOpenOncePerVersion() {
        AppContext app = app();
        SharedPreferences flags = app.getSharedPreferences("App", Context.MODE_PRIVATE);
        assertTrue(app.isFirstOpen());
        // After the first start, false is stored under the current version name; the default true
        // would return only if nothing were stored.
        assertFalse(flags.getBoolean(BuildConfig.VERSION_NAME, true));

        String user = "{\"id\":7,\"auth_token\":\"tok\",\"log_token\":\"log\"}";
        com.garrarex.android.Config.putString("config_login_info", user);
        // The flag for this version is already false, so this start is not a first open and the
        // login info put just before is kept.
        app.onCreate();
        assertFalse(app.isFirstOpen());
        assertEquals(user, com.garrarex.android.Config.getString("config_login_info"));
        assertTrue(app.isLogined());

        // Another version: only an older version's flag is stored, so this start is a first open
        // and the stored preferences are cleared.
        flags.edit().clear().putBoolean("5.0.0", false).commit();
        app.onCreate();
        assertTrue(app.isFirstOpen());
        assertNull(com.garrarex.android.Config.getString("config_login_info"));
        assertFalse(flags.getBoolean(BuildConfig.VERSION_NAME, true));
    }
}

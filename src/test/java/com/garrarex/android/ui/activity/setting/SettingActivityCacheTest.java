/*
 * Tests the cache row in Settings: its size label, the confirm dialog shown before clearing, and
 * the size being measured again when Settings comes back. The tests first wait for background
 * loads to stop writing, because late images or answers would change Config.getAppDataSize between
 * steps. The label is expected to match FileUtils.formatFileSize of that size.
 */
package com.garrarex.android.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.util.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Clearing the cache in Settings. */
public class SettingActivityCacheTest extends SettingsTestCase {

    private static String cacheLabel(SettingActivity settings) {
        return ((TextView) settings.findViewById(R.id.tv_cache_size)).getText().toString();
    }

    /** Waits till the images and answers still on their way are in the cache. */
    private static void waitForQuietCache() {
        // Single-element arrays let the lambda keep the last size seen and the time it last
        // changed. The size starts at -1, so the first poll always counts as a change.
        long[] size = {-1}, since = {0};
        waitFor(() -> {
            long now = System.currentTimeMillis(), s = Config.getAppDataSize();
            if (s != size[0]) {
                size[0] = s;
                since[0] = now;
            }
            // Returns true once the size has stayed the same for 500 ms. For example, a size of
            // 12000 read at t=0 and still 12000 at t=500 ends the wait; any change restarts the
            // clock.
            return now - since[0] >= 500;
        });
    }

    private static AlertDialog askToClear(SettingActivity settings) {
        tap(settings.findViewById(R.id.action_setting_cache));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要清除缓存吗？", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void clearsTheCacheAfterConfirming() {
        SettingActivity settings = openSettings("13800000001");
        // The home screen's answers and images are in the cache.
        assertTrue(cacheLabel(settings), cacheLabel(settings).matches("[1-9][0-9.]*KB|[0-9.]+MB"));
        waitForQuietCache();

        askToClear(settings).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog posted to the main looper before the toast and label are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertEquals("0KB", cacheLabel(settings));
        assertEquals(0, Config.getAppDataSize());
    }

    @Test
    public void cancelKeepsTheCacheAndTheSizeIsMeasuredAgainOnReturn() {
        SettingActivity settings = openSettings("13800000001");
        waitForQuietCache();
        long before = Config.getAppDataSize();
        String shown = cacheLabel(settings);
        askToClear(settings).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel leaves both the label and the measured size unchanged.
        assertEquals(shown, cacheLabel(settings));
        assertEquals(before, Config.getAppDataSize());

        // Cleared, then back from the address list, whose answer went into the cache: measured anew.
        askToClear(settings).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0KB", cacheLabel(settings));
        tap(settings.findViewById(R.id.action_setting_address));
        // Settings is paused and stopped as if another screen covered it, so the restart and
        // resume below run its return path.
        settingsCtl.pause().stop();
        SettingAddressActivity list = next(settings, SettingAddressActivity.class).get();
        waitFor(() -> visibleTexts(list.getWindow().getDecorView()).contains("工体北路1号"));
        list.finish();
        settingsCtl.restart().resume();
        long after = Config.getAppDataSize();
        assertTrue(after > 0);
        // The label must show the size measured now, not the "0KB" it showed before Settings was
        // left.
        assertEquals(FileUtils.formatFileSize(after), cacheLabel(settings));
    }
}

/*
 * Drives the About screen reached from Settings through two Robolectric tests, each of which
 * starts by logging in and tapping the About row. The first test reads the visible labels and
 * follows the share button into ShareActivity. It then checks the single record OnekeyShare kept
 * for a WeChat share. The second test checks that the website row and the download row each fire a
 * VIEW intent with a fixed address.
 */
package com.garrarex.android.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garrarex.android.R;
import com.garrarex.android.ui.activity.ShareActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

/** About, from Settings: the version, sharing the app, the two links. */
public class AboutActivityTest extends SettingsTestCase {

    /**
     * Opens Settings for the given account, taps About and hands back the activity that tap
     * started, so each test begins from the same route.
     */
    private AboutActivity openAbout() {
        SettingActivity settings = openSettings("13800000002");
        tap(settings.findViewById(R.id.action_about));
        return next(settings, AboutActivity.class).get();
    }

    @Test
    public void showsTheVersionAndSharesTheApp() {
        AboutActivity about = openAbout();
        String shown = visibleTexts(about.getWindow().getDecorView());
        assertTrue(shown, shown.contains("版本\n5.1.0\n官方网站\n分享给朋友\n下载推荐应用"));

        // Empties the recorded shares first, so the size check below counts only the share made by
        // this tap.
        OnekeyShare.clearSharesForTest();
        tap(about.findViewById(R.id.btn_share));
        ShareActivity share = next(about, ShareActivity.class).get();
        // The share sheet opened from About must not offer a copy-link choice.
        assertFalse(texts(share).contains("复制链接"));
        tap(share.findViewById(R.id.tv_wechat));
        // The record is read only after the success toast appears, since the toast marks that the
        // share finished.
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> shares = OnekeyShare.getSharesForTest();
        assertEquals(1, shares.size());
        Map<String, String> sent = shares.get(0);
        assertEquals(Wechat.NAME, sent.get("platform"));
        assertEquals("示例应用 - 我们培养你看演出的恶习", sent.get("title"));
        assertTrue(sent.get("text").startsWith("我们致力于为你定制属于你的演出信息"));
        assertEquals("http://site.example/apps", sent.get("url"));
        assertEquals("http://img.example/180/1", sent.get("imageUrl"));
    }

    @Test
    public void theLinksOpenInTheBrowser() {
        AboutActivity about = openAbout();
        tap(about.findViewById(R.id.btn_website));
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://site.example/", site.getDataString());

        // Both rows start activities from this same screen, and each getNextStartedActivity call
        // takes the next intent in order, so the website's intent has already been consumed here.
        tap(about.findViewById(R.id.tv_download));
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://site.example/l/app/android?app_name=hepai", download.getDataString());
    }
}

/*
 * Each test opens a screen, taps its share button, takes the share sheet that tap started, and
 * drives the sheet's platform buttons through share(), which returns the fields of the share it
 * recorded. The first two tests check the title, text, url and image that each platform receives,
 * and the third checks that a sheet started without extras refuses to open. Copying the link goes
 * through the clipboard, not through share(), so it adds no recorded share.
 */
package com.garrarex.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.entity.Feature;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.module.FeatureModule;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.activity.setting.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** Sharing a performance, a topic or the app through the share sheets (ShareSDK stand-in), and copying the link. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class PerformanceDetailShareActivityTest extends ServerTestCase {

    /**
     * Runs before each test, so ShareSDK's test state from an earlier test does not carry into
     * this one.
     */
    @Before
    public void forgetShares() {
        ShareSDK.resetForTest();
    }

    /** Taps a platform on the sheet and waits for the share to come back as done. */
    private static Map<String, String> share(Activity sheet, int button) {
        // Counting first lets the size check below prove that this tap added exactly one share,
        // even when earlier shares are still in the list.
        int before = OnekeyShare.getSharesForTest().size();
        tap(sheet.findViewById(button));
        // The success toast marks the end of the share; reading the list before it appears could
        // miss the new entry.
        waitFor(() -> sheet.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> shares = OnekeyShare.getSharesForTest();
        assertEquals(before + 1, shares.size());
        // The newest share is last: with before = 2, the tap makes the list three long and this
        // returns index 2.
        return shares.get(shares.size() - 1);
    }

    @Test
    public void performanceIsSharedToWechatAndItsLinkCopied() {
        Performance performance = new Performance();
        performance.setId("101");
        // Only the id is set here, so the title and venue that the shares carry must come from the
        // data the detail screen loads for 101.
        PerformDetailActivity detail = startScreen(new Intent(AppContext.getInstance(), PerformDetailActivity.class)
                .putExtra("performance", performance));
        // Waiting for the title makes sure that data is in before the sheet is opened.
        waitFor(() -> visibleTexts(detail.getWindow().getDecorView()).contains("五月天 人生无限公司 北京站"));
        tap(detail.findViewById(R.id.btn_share));
        PerformanceDetailShareActivity sheet = nextScreen(PerformanceDetailShareActivity.class);

        Map<String, String> wechat = share(sheet, R.id.tv_wechat);
        assertEquals("Wechat", wechat.get("platform"));
        assertEquals("「五月天 人生无限公司 北京站」", wechat.get("title"));
        assertEquals("https://showhub.example/show/101", wechat.get("url"));
        // Only the ending is compared; the message argument prints the whole text if the check
        // fails.
        assertTrue(wechat.get("text"), wechat.get("text").endsWith("在北京市朝阳区北京市朝阳区工人体育场北路"));

        // The same sheet serves a second platform; share() counts again, so the first share does
        // not upset its size check.
        Map<String, String> weibo = share(sheet, R.id.tv_sina);
        assertEquals("SinaWeibo", weibo.get("platform"));
        assertEquals("「五月天 人生无限公司 北京站」@ShowHub https://showhub.example/show/101", weibo.get("text"));
        assertTrue(weibo.get("imageUrl").startsWith("http://"));

        // The copy button returns at once with a toast and writes "「title」:url" to the clipboard,
        // with no wait needed.
        tap(sheet.findViewById(R.id.tv_copy));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) sheet.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("「五月天 人生无限公司 北京站」:https://showhub.example/show/101",
                clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theAppAndATopicAreSharedFromTheirPages() {
        // Settings → About → share: the app's own sheet.
        AboutActivity about = startScreen(new Intent(AppContext.getInstance(), AboutActivity.class));
        tap(about.findViewById(R.id.btn_share));
        ShareActivity appSheet = nextScreen(ShareActivity.class);
        Map<String, String> moments = share(appSheet, R.id.tv_wechat_moments);
        assertEquals("WechatMoments", moments.get("platform"));
        assertEquals("示例应用 - 我们培养你看演出的恶习", moments.get("title"));
        assertEquals("http://site.example/apps", moments.get("url"));

        // A topic page, opened as a push opens it, shares the topic.
        Feature[] feature = new Feature[1];
        // The topic loads asynchronously; the one-element array lets the anonymous listener hand
        // its result out, because it can only capture effectively final locals.
        FeatureModule.getFeature("1", new ApiHttpListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                feature[0] = response.convert(Feature.class);
            }

            @Override
            public void onFailure(com.garrarex.android.core.http.response.HttpError error) {
                // A failed load throws at once instead of leaving waitFor to wait for a topic that
                // never arrives.
                throw new AssertionError(error.getMessage());
            }
        });
        waitFor(() -> feature[0] != null);
        FeatureActivity topic = startScreen(new Intent(AppContext.getInstance(), FeatureActivity.class)
                .putExtra("feature", feature[0]));
        waitFor(() -> visibleTexts(topic.getWindow().getDecorView()).contains("草莓音乐节 上海"));
        tap(topic.findViewById(R.id.btn_share));
        PerformanceDetailShareActivity topicSheet = nextScreen(PerformanceDetailShareActivity.class);
        Map<String, String> wechat = share(topicSheet, R.id.tv_wechat);
        assertEquals("【示例应用】夏日音乐节", wechat.get("title"));
        assertEquals("今夏的音乐节都在这里", wechat.get("text"));
        assertEquals("https://shows.example/features/1", wechat.get("url"));
    }

    @Test
    public void sheetsWithoutWhatToShareCloseAtOnce() {
        for (Class<? extends Activity> type : List.of(PerformanceDetailShareActivity.class, ShareActivity.class,
                ShareEntityActivity.class)) {
            // Clearing toasts for each type keeps the previous type's "参数有误" from passing this
            // type's check.
            ShadowToast.reset();
            Activity sheet = startScreen(new Intent(AppContext.getInstance(), type));
            assertEquals(type.getSimpleName(), "参数有误", ShadowToast.getTextOfLatestToast());
            assertTrue(type.getSimpleName(), sheet.isFinishing());
        }
        // None of the three sheets recorded a share before closing.
        assertTrue(OnekeyShare.getSharesForTest().isEmpty());
    }
}

package com.garrarex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.ShareEntity;
import com.garrarex.android.ui.activity.ArticleWebBrowserActivity;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.activity.ShareEntityActivity;
import com.garrarex.android.ui.activity.WebBrowserActivity;
import com.garrarex.android.ui.activity.follow.FollowTargetActivity;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A banner on the hot tab opens its target through CallActivity, by its type. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class CallActivityTest extends ServerTestCase {

    /** Taps the banner the carousel shows now and returns what that started (null for nothing). */
    private static Intent tapBanner(MainActivity3 main) {
        // Only the page whose left edge equals the pager's scroll offset is the one on screen; the
        // others are neighbours the pager keeps laid out beside it.
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_banner);
        // A person's pace: the pager recycles banners, and each one drops a second tap within a second.
        settle();
        // Every child is checked, and the match is not assumed to be the first child, because the
        // pager reuses its page views.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) page.findViewById(R.id.img_banner).performClick();
        }
        // Null when the click started nothing, as for a banner type with no screen.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Swipes the carousel on by one banner. */
    private static void swipe(MainActivity3 main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_banner);
        // Jumps without animation, so the new page is in place as soon as the queued work has run.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        // The condition passes at once; the call only gives queued work a turn before the next
        // tap.
        waitFor(() -> true);
    }

    /**
     * Returns the home screen with banners loaded and the carousel held still, so only swipe()
     * changes the banner shown.
     */
    private static MainActivity3 homeWithBanners() {
        MainActivity3 main = startHome();
        ViewGroup dots = (ViewGroup) main.findViewById(R.id.linlay_banner_dots);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
        // One dot is added per banner, so a count above zero means the banners have arrived. The
        // refresh must also be over before any banner is tapped.
        waitFor(() -> dots.getChildCount() > 0 && !swipe.isRefreshing());
        // A finger rests on the carousel: it stops turning by itself (it pauses while touched).
        View pager = main.findViewById(R.id.vp_banner);
        long now = SystemClock.uptimeMillis();
        // No ACTION_UP ever follows, so the finger stays down for the rest of the test.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        return main;
    }

    @Test
    public void bannersOpenPerformanceFeaturePageAndArticle() {
        MainActivity3 main = homeWithBanners();
        // The first seeded banner points at performance 101.
        Intent detail = tapBanner(main);
        assertEquals(PerformDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", ((Performance) detail.getSerializableExtra("performance")).getId());
        Activity shown = startScreen(detail);
        waitFor(() -> visibleTexts(shown.getWindow().getDecorView()).contains("五月天 人生无限公司 北京站"));

        // A feature banner opens the feature's web page; the feature fetched from the stand-in adds a share button.
        swipe(main);
        // The second seeded banner is a feature.
        Intent web = tapBanner(main);
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        WebBrowserActivity browser = startScreen(web);
        WebView page = (WebView) browser.findViewById(R.id.webView);
        assertEquals("https://web.example/mobile/features/1", shadowOf(page).getLastLoadedUrl());
        View share = browser.findViewById(R.id.btn_share);
        waitFor(() -> share.getVisibility() == View.VISIBLE);
        share.performClick();
        Intent sheet = shadowOf(browser).getNextStartedActivity();
        assertEquals(ShareEntityActivity.class.getName(), sheet.getComponent().getClassName());
        ShareEntity weibo = (ShareEntity) sheet.getSerializableExtra("share_weibo");
        assertEquals("夏日音乐节", weibo.getTitle());
        assertEquals("https://webapp.example/features/1", weibo.getLink());
        // Back walks the page's history before it closes the screen.
        shadowOf(page).setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(browser.isFinishing());

        swipe(main);
        // The third seeded banner is article 1.
        Intent article = tapBanner(main);
        assertEquals(ArticleWebBrowserActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1", article.getStringExtra("articleid"));
    }

    @Test
    public void typesTheCodeKnowsOpenTheirScreenOthersNothing() {
        // Four more banners after the five seeded ones.
        synchronized (server.state()) {
            // These are appended after the five seeded banners, so they become the sixth to ninth,
            // in this order. The first url banner's value is empty on purpose.
            for (String[] b : new String[][]{{"musician", "1"}, {"lottery", "7"}, {"url", ""}, {"url", "https://site.example/about"}}) {
                JsonObject o = new JsonObject();
                o.addProperty("type", b[0]);
                o.addProperty("value", b[1]);
                o.addProperty("title", "横幅 " + b[0]);
                o.addProperty("image", server.baseUrl() + "/images/b-" + b[0] + ".png");
                server.state().banners.add(o);
            }
        }
        MainActivity3 main = homeWithBanners();
        // Five swipes from the first banner land on the sixth, the musician one added above.
        for (int i = 0; i < 5; i++) swipe(main);
        Intent musician = tapBanner(main);
        assertEquals(FollowTargetActivity.class.getName(), musician.getComponent().getClassName());
        // The banner's type travels as the intent's type.
        assertEquals("musician", musician.getType());
        Activity target = startScreen(musician);
        waitFor(() -> visibleTexts(target.getWindow().getDecorView()).contains("五月天"));

        // An unknown type opens nothing.
        swipe(main);
        // The lottery banner: a type with no screen, so no intent is started.
        assertNull(tapBanner(main));

        // An empty address: the browser says so and loads nothing.
        swipe(main);
        Intent empty = tapBanner(main);
        // The empty-address banner still starts the browser; the refusal happens inside it.
        WebBrowserActivity noPage = startScreen(empty);
        assertEquals("网页地址无效", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) noPage.findViewById(R.id.webView)).getLastLoadedUrl());

        // A url banner loads its address and shares it with its own title.
        swipe(main);
        WebBrowserActivity site = startScreen(tapBanner(main));
        assertEquals("https://site.example/about", shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());
        // Another site's page gets no bridge to the app.
        assertNull(shadowOf((WebView) site.findViewById(R.id.webView)).getJavascriptInterface("YYCApp"));
        site.findViewById(R.id.btn_share).performClick();
        ShareEntity wechat = (ShareEntity) shadowOf(site).getNextStartedActivity().getSerializableExtra("share_wechat_friends");
        // The sheet's title comes from the banner's title, not from the page.
        assertEquals("横幅 url", wechat.getTitle());
        assertEquals("https://site.example/about", wechat.getLink());
    }
}

package com.garrarex.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.garrarex.android.AppContext;
import com.garrarex.android.BuildConfig;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.core.cache.CacheManager;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start screen with its ad, the stored login's refresh, and the way on to the home screen. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class LandingPageTest extends ServerTestCase {

    /**
     * Starts the screen through the package's launcher intent, so it is created the way the app
     * icon starts it.
     */
    private static LandingPage launch() {
        return startScreen(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due in that time. The
     * landing countdown fires only through this.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The simple name of the screen the activity started last, null for none. */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Each call removes the intent it returns, so a second call yields the one started before
        // it, or null. The regex keeps the text after the last dot: "x.ui.activity.MainActivity3"
        // gives "MainActivity3".
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static ImageView adShown(LandingPage landing) {
        ImageView ad = (ImageView) landing.findViewById(R.id.content_landing_page);
        // The ad image arrives later than the screen, so this waits until the view holds a
        // drawable.
        waitFor(() -> ad.getDrawable() != null);
        return ad;
    }

    @Test
    public void adFromTheStandInThenHomeAfterItsCountdownAndStoredLoginRefreshed() {
        User stored = loginAs("13800000001");
        // Every read and write of the server state here holds its lock.
        synchronized (server.state()) {
            server.state().user("13800000001").addProperty("name", "张三丰");
            server.state().landingPage.addProperty("disappear_in", 8);
        }
        LandingPage landing = launch();
        adShown(landing);
        waitFor(() -> CacheManager.getInstance().getString("LANDING_PAGE_DATA") != null);
        // This checks that the cached entry holds the server's ad, with value 101, and not some
        // older data.
        assertTrue(CacheManager.getInstance().getString("LANDING_PAGE_DATA").contains("\"value\":\"101\""));
        // The stored user is refreshed from the stand-in, keeping its token.
        waitFor(() -> "张三丰".equals(AppContext.getInstance().getLoginUser().getName()));
        assertEquals(stored.getAuthToken(), AppContext.getInstance().getLoginUser().getAuthToken());
        // The ad's disappear_in (8 s) replaces the default stay of 2.5 s.
        idle(5000);
        // After 5 s nothing has opened, although the default 2.5 s stay would have ended by now.
        assertNull(started(landing));
        // 5000 + 4000 = 9000 ms, which is past the ad's 8000 ms.
        idle(4000);
        assertEquals("MainActivity3", started(landing));
        assertTrue(landing.isFinishing());
    }

    @Test
    public void tappedAdOpensHomeThenItsTarget() {
        LandingPage landing = launch();
        ImageView ad = (ImageView) landing.findViewById(R.id.content_landing_page);
        waitFor(ad::hasOnClickListeners);
        ad.performClick();
        // Most recent first: the ad's target, started on top of the home screen.
        Intent target = shadowOf(landing).getNextStartedActivity();
        assertEquals("101", ((Performance) target.getSerializableExtra("performance")).getId());
        assertEquals("PerformDetailActivity", target.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // This second call gives the intent started before the target, which is home.
        assertEquals("MainActivity3", started(landing));
        // The countdown then only closes the page.
        idle(10000);
        assertTrue(landing.isFinishing());
        // The countdown adds no second start of home.
        assertNull(started(landing));
    }

    @Test
    public void cachedAdWithoutTypeSkipAndSecondInstance() {
        // A cached ad shows first; with an empty type it takes no tap and the default 2.5 s stay.
        CacheManager.getInstance().put("LANDING_PAGE_DATA", "{\"id\":\"9\",\"type\":\"\",\"value\":\"\",\"image\":\""
                + server.baseUrl() + "/images/cached.png\",\"disappear_in\":9}", 604800000);
        // The entry above was put with a lifetime of 604800000 ms (seven days), so it is still
        // valid at launch.
        LandingPage landing = launch();
        ImageView ad = adShown(landing);
        idle(500);
        assertFalse(ad.hasOnClickListeners());
        // 500 + 2000 = 2500 ms reaches the default stay. The cached disappear_in of 9 would not
        // have fired yet.
        idle(2000);
        assertEquals("MainActivity3", started(landing));

        // Skip opens the home screen at once and stops the countdown.
        LandingPage skipped = launch();
        adShown(skipped);
        skipped.findViewById(R.id.skip).performClick();
        assertEquals("MainActivity3", started(skipped));
        assertTrue(skipped.isFinishing());
        // This is longer than any stay, so a countdown that skip left running would show here.
        idle(4000);
        assertNull(started(skipped));

        // Back before the countdown ends leaves the app: the countdown opens nothing afterwards.
        ActivityController<LandingPage> left = Robolectric.buildActivity(LandingPage.class, landing.getIntent()).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idle(4000);
        assertNull(started(left.get()));

        // A second instance in a running task closes at once and shows nothing.
        ActivityController<LandingPage> second = Robolectric.buildActivity(LandingPage.class, landing.getIntent());
        // This must come before setup(), so the screen already sees that it is not the task root
        // while it is being created.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        assertTrue(second.get().isFinishing());
        idle(4000);
        assertNull(started(second.get()));
    }

    @Test
    public void refusedStoredLoginIsLoggedOutWithAMessage() {
        User stale = loginAs("13800000002");
        // The server refuses this token. It is stored back as the login the screen will refresh.
        stale.setAuthToken("token-revoked");
        AppContext.getInstance().setLoginUser(stale);
        launch();
        waitFor(() -> AppContext.getInstance().getLoginUser() == null);
        // The persisted login info is cleared as well as the in-memory user.
        assertNull(com.garrarex.android.Config.getString("config_login_info"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}

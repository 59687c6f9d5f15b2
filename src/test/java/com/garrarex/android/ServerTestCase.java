package com.garrarex.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrarex.android.entity.User;
import com.garrarex.android.util.GsonUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/**
 * Base of the tests that run the app against the API stand-in: the stand-in on a loopback port, the setting that
 * points the app at it, and waiting for answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ServerTestCase {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the system choose a free port; baseUrl carries the port it chose.
        server = ApiServer.start(0);
        System.setProperty("garrarex.api.base", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("garrarex.api.base");
        server.stop();
    }

    /** A new stand-in with the seeded data, for a test that changes what the stand-in holds. */
    public static void freshStandIn() {
        server.stop();
        startServer();
    }

    /** The performance as the stand-in answers it, as the lists hand it on in the extra "performance". */
    public static com.garrarex.android.entity.Performance performance(String id) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(server.baseUrl() + "/api/performances/" + id).openStream()) {
            return com.garrarex.android.util.GsonUtils.fromJson(
                    new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8),
                    com.garrarex.android.entity.Performance.class);
        }
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds (the answers of the
     * stand-in arrive there).
     */
    public static void waitFor(BooleanSupplier condition) {
        // Thirty seconds of real time before giving up.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // In PAUSED mode nothing posted to the main looper runs unless it is idled. Answers
            // from the HTTP threads arrive there.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs the stand-in's user with this phone in, as the login screens do: the stand-in's answer to a login with
     * the user's password is the stored user (avatars, relationship and tokens in the shape the app reads).
     */
    protected static User loginAs(String cellphone) {
        String password;
        synchronized (server.state()) {
            password = server.state().user(cellphone).get("password").getAsString();
        }
        // A one-element array, since the listener can only capture effectively final locals.
        User[] user = new User[1];
        com.garrarex.android.module.UserModule.login(cellphone, password,
                new com.garrarex.android.core.http.api.ApiHttpListener() {
                    @Override
                    public void onSuccess(com.garrarex.android.core.http.response.ApiResponse response) {
                        user[0] = response.convert(User.class);
                    }

                    @Override
                    public void onFailure(com.garrarex.android.core.http.response.HttpError error) {
                        // A failed login stops the test with the error's text, instead of leaving
                        // waitFor to time out.
                        throw new AssertionError(error.toString());
                    }
                });
        waitFor(() -> user[0] != null);
        // Stored as the login screens store it, so later requests carry this user's tokens.
        AppContext.getInstance().setLoginUser(user[0]);
        return user[0];
    }

    /** Starts the activity an intent names, as the system would, and runs the looper a moment. */
    @SuppressWarnings("unchecked")
    public static <T extends android.app.Activity> T startScreen(android.content.Intent intent) {
        try {
            Class<? extends android.app.Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class);
            T activity = (T) org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
            // 200 ms of looper clock for the work the screen posts while starting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen the app has just asked for, after checking that it is of this class. */
    public static <T extends android.app.Activity> T nextScreen(Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started screen is checked once.
        android.content.Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null intent means the app started nothing.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + ", the app started " + intent);
        return startScreen(intent);
    }

    /**
     * A push as JPush hands it to the app: a broadcast with JPush's action (JPushInterface.ACTION_NOTIFICATION_RECEIVED
     * or _OPENED), the app's package as category, the push's JSON extras and its notification id.
     */
    public static void deliverPush(String action, String extras, int notificationId) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The category is the app's package, as JPush sends it.
        android.content.Intent push = new android.content.Intent(action).addCategory(app.getPackageName());
        push.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, extras);
        push.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);
        app.sendBroadcast(push);
        // In PAUSED mode the broadcast is delivered only when the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A person's tap: a second after the one before (the app drops quicker repeats), then the click. */
    public static void tap(View view) {
        // One second on Android's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The app's own classes read the real clock (Robolectric shifts only Android's), so a real second passes too.
        long until = System.currentTimeMillis() + 1000;
        // The real clock has to move a second as well, or the app's repeat check would drop this
        // click.
        waitFor(() -> System.currentTimeMillis() >= until);
        view.performClick();
    }

    /**
     * Destroys the screens still alive after a test, so that none of them hears the next test's events; first the
     * requests still on their way are let finish, so that no answer reaches a destroyed screen.
     */
    @org.junit.After
    public void destroyScreens() throws ReflectiveOperationException {
        // Read by reflection under the name EXECUTOR. Renaming that field breaks every test that
        // ends here.
        java.lang.reflect.Field pool = Class.forName("com.garrarex.android.core.http.UrlConnectionHttpService")
                .getDeclaredField("EXECUTOR");
        pool.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor http = (java.util.concurrent.ThreadPoolExecutor) pool.get(null);
        // Nothing running and nothing queued: every request has finished.
        waitFor(() -> http.getActiveCount() == 0 && http.getQueue().isEmpty());
        // Answers the finished requests posted are handled before their screens go.
        shadowOf(Looper.getMainLooper()).idle();
        // Removed here as well, so the loop ends even if a screen's onDestroy leaves it in
        // AppManager.
        for (android.app.Activity a; (a = AppManager.getInstance().currentActivity()) != null; ) {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
            AppManager.getInstance().removeActivity(a);
        }
    }

    /** From the launcher, past the splash with its Skip button, to the home screen. */
    public static com.garrarex.android.ui.activity.MainActivity3 startHome() {
        // The launcher's intent from the package manager, so the manifest decides which screen
        // comes first.
        org.robolectric.android.controller.ActivityController<com.garrarex.android.ui.activity.LandingPage> landing =
                org.robolectric.Robolectric.buildActivity(com.garrarex.android.ui.activity.LandingPage.class,
                        org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Skip leaves the splash at once instead of waiting out its countdown.
        landing.get().findViewById(R.id.skip).performClick();
        // Taken before the splash is destroyed.
        android.content.Intent home = shadowOf(landing.get()).getNextStartedActivity();
        // The system destroys the finished splash (its pending ad then stops with it).
        landing.pause().stop().destroy();
        return startScreen(home);
    }

    /** The view of the home screen's page that shows this fragment class. */
    public static View tabView(com.garrarex.android.ui.activity.MainActivity3 main, Class<?> fragment) {
        // get() throws if no fragment of that class is attached.
        return main.getSupportFragmentManager().getFragments().stream().filter(fragment::isInstance).findFirst().get().getView();
    }

    /** Runs the code with the stand-in out of reach (a closed loopback port), as a phone without network. */
    public static void offline(Runnable code) {
        // Nothing listens on loopback port 9, so requests fail at once instead of waiting for a
        // timeout.
        System.setProperty("garrarex.api.base", "http://127.0.0.1:9");
        try {
            code.run();
        } finally {
            // Restored in finally, so a failing test does not leave later tests offline.
            System.setProperty("garrarex.api.base", server.baseUrl());
        }
    }

    /** Runs the looper through a real second: an answer, if one were coming, has arrived by then. */
    public static void settle() {
        long until = System.currentTimeMillis() + 1000;
        // Strictly later than one second from now.
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** What a finished pull-down gesture does: the layout shows its spinner and calls its refresh listener. */
    public static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout layout) {
        try {
            // setRefreshing(true) alone only shows the spinner and never calls the listener, so
            // the listener is read from its field and called directly.
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first visible view in the tree showing exactly this text, or null. */
    public static View findText(View view, String text) {
        // An invisible or gone view hides its whole subtree, even children that are themselves
        // VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Compared after trimming: surrounding spaces do not count, everything else must match
        // exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first in child order, so the first match in drawing order wins.
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view showing this text as a person would: the view, or the row or parent that takes the tap. */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        // On failure the message lists what the screen does show.
        if (v == null) throw new AssertionError("no \"" + text + "\" in\n" + visibleTexts(root));
        tapItem(v);
    }

    /** Taps a view at once: the view, or the list row or parent that takes the tap. */
    public static void tapItem(View v) {
        // Climbs until a view with its own click listener. A list row usually has none and is
        // clicked through its AdapterView as an item click.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            View parent = (View) v.getParent();
            if (parent instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = parent;
        }
        // If no view on the way up has a listener, the topmost one is clicked, which does nothing.
        v.performClick();
    }

    /** A text of the app's, in the language it shows now. */
    public static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** Logs in the stand-in's user with this id as stored, as a WeChat or Weibo login stores a user without a phone. */
    public static User loginAsId(String id) {
        User user = GsonUtils.fromJson(storedUser(id).toString(), User.class);
        AppContext.getInstance().setLoginUser(user);
        return user;
    }

    /** A copy of the stand-in's user with this phone, else with this id; null for none. */
    public static com.google.gson.JsonObject storedUser(String phoneOrId) {
        synchronized (server.state()) {
            com.google.gson.JsonObject u = server.state().user(phoneOrId);
            if (u == null) u = server.state().userById(phoneOrId);
            return u == null ? null : u.deepCopy();
        }
    }

    /** The last code the stand-in texted to this phone. */
    public static String sentCode(String phone) {
        synchronized (server.state()) {
            return server.state().lastCode(phone);
        }
    }

    /** The text of the last toast shown, null for none. */
    public static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** What a screen's text view shows. */
    public static String text(android.app.Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types into a screen's text field, in place of what it holds. */
    public static void type(android.app.Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The texts a person sees on a screen, one per line. */
    public static String texts(android.app.Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts a person sees in a view tree, one per line. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts that are empty or only spaces are left out; each one is trimmed onto its own
            // line.
            if (text != null && text.toString().trim().length() > 0) out.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}

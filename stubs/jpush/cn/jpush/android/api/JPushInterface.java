// Stand-in for JPush's cn.jpush.android.api.JPushInterface (the JPush Android client is not served
// by any registry). It keeps the client-side state the app sets (started/stopped, alias, tags,
// the resumed screen); there is no push server, so it sends nothing: a test delivers a push by
// broadcasting an Intent with one of the ACTION_* actions and EXTRA_* extras below to the app's
// receiver. The string values are JPush's public API constants.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

    private static final String TAG = "JPushInterface";

    private static boolean debug;
    private static boolean initialized;
    private static boolean stopped;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();
    private static String resumed;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static synchronized void init(Context context) {
        initialized = true;
        if (debug) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    /**
     * This only sets a flag. The real client also stops its push service, which this stub does not
     * have.
     */
    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    /**
     * Binds this device to an alias and tags. A null alias or null tags leaves that part as it is;
     * "" or an empty set clears it. The callback gets 0 and the values now bound, on the main thread.
     */
    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
            final TagAliasCallback callback) {
        final String boundAlias;
        final Set<String> boundTags;
        synchronized (JPushInterface.class) {
            if (newAlias != null) {
                alias = newAlias.length() == 0 ? null : newAlias;
            }
            if (newTags != null) {
                tags = Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
            }
            boundAlias = alias;
            boundTags = tags;
        }
        if (debug) {
            Log.d(TAG, "alias=" + boundAlias + " tags=" + boundTags);
        }
        // This always reports 0 with the values kept locally. The real client sends them to
        // JPush's server and can report an error code.
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, boundAlias, boundTags);
                }
            });
        }
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        setAliasAndTags(context, newAlias, null, callback);
    }

    /** Activity statistics: the screen now in front. */
    public static synchronized void onResume(Context context) {
        resumed = context.getClass().getName();
    }

    public static synchronized void onPause(Context context) {
        if (context.getClass().getName().equals(resumed)) {
            resumed = null;
        }
    }

    /** Test hook: the alias now bound, null if none. */
    public static synchronized String getAliasForTest() {
        return alias;
    }

    /** Test hook: the tags now bound. */
    public static synchronized Set<String> getTagsForTest() {
        return tags;
    }

    /** Test hook: whether init(Context) has run. */
    public static synchronized boolean isInitializedForTest() {
        return initialized;
    }

    /** Test hook: class name of the resumed activity (onResume without onPause), or null. */
    public static synchronized String getResumedForTest() {
        return resumed;
    }

    /** Test hook: back to the state before init. */
    public static synchronized void resetForTest() {
        initialized = stopped = debug = false;
        alias = null;
        tags = Collections.emptySet();
        resumed = null;
    }
}

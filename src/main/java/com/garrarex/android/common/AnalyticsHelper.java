package com.garrarex.android.common;

import com.garrarex.android.AppContext;
import com.umeng.analytics.MobclickAgent;

/**
 * Custom analytics events (Umeng), logged when the action is taken whatever follows.
 */
public class AnalyticsHelper {

    public static void onEvent(String eventId) {
        // Uses the application context, so no screen is needed to log an event.
        MobclickAgent.onEvent(AppContext.getInstance(), eventId);
    }

    /**
     * Same as onEvent.
     */
    public static void sendEvent(String eventId) {
        onEvent(eventId);
    }
}

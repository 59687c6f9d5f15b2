package com.garrarex.android.bean;

import com.garrarex.android.BuildConfig;

/**
 * App constants.
 */
public final class Constants {

    /** Sent as the User-Agent header and appended to the WebViews' user agent. */
    public static final String USER_AGENT = "YYCApp/" + BuildConfig.VERSION_NAME + " (Android)";

    /**
     * Only constants here; the private constructor keeps the class from being instantiated.
     */
    private Constants() {
    }
}

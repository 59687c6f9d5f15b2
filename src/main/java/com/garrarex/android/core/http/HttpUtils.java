package com.garrarex.android.core.http;

import android.util.Log;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * HTTPS set-up for the process.
 */
public final class HttpUtils {

    private static final String TAG = "HttpUtils";

    private HttpUtils() {
    }

    /** Makes every HttpsURLConnection use TLS 1.2 (older devices offer only TLS 1.0 by default). */
    public static void initSSL() {
        try {
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            // Null arguments take the default key managers, trust managers and random source.
            context.init(null, null, null);
            // Affects only connections opened after this; on failure the platform default stays.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            Log.w(TAG, "TLS 1.2 not available", e);
        }
    }
}

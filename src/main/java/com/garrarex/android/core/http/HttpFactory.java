package com.garrarex.android.core.http;

import android.content.Context;

import com.garrarex.android.core.http.api.HttpService;

/**
 * Holds the app's one HttpService, made by register() at start.
 */
public final class HttpFactory {

    private static HttpService httpService;

    private HttpFactory() {
    }

    public static void register(Context context) {
        // The context is unused. The service is null before register(); a new call replaces it and
        // drops its headers.
        httpService = new UrlConnectionHttpService();
    }

    public static HttpService getHttpService() {
        return httpService;
    }
}

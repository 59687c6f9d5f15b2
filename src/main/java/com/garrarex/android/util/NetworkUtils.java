/*
 * Checks the active network through the system ConnectivityManager and builds javascript: URLs
 * that call a page function inside a WebView.
 */
package com.garrarex.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

/**
 * Network helpers.
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both lead to false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Calls a JavaScript function of the page with string arguments, e.g.
     * javascript:localStorage.setItem('userAccessToken','token').
     */
    public static void callJavaScriptFunction(WebView webView, String function, String... args) {
        StringBuilder js = new StringBuilder("javascript:").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            // Backslashes are doubled before quotes are escaped, so the backslashes added for
            // quotes are not doubled again, e.g. it's becomes 'it\'s'; a null argument becomes ''.
            String arg = args[i] == null ? "" : args[i].replace("\\", "\\\\").replace("'", "\\'");
            js.append('\'').append(arg).append('\'');
        }
        // For example, function f with args a and b loads javascript:f('a','b'). The function name
        // itself is not escaped.
        webView.loadUrl(js.append(')').toString());
    }
}

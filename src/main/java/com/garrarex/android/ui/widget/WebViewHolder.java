package com.garrarex.android.ui.widget;

import android.webkit.CookieManager;

import com.garrarex.android.AppContext;
import com.garrarex.android.entity.User;
import com.garrarex.android.util.StringUtils;

/**
 * Keeps the WebViews' login in step with the app's: the auth_token cookie of the app's web sites
 * is set at login and removed at logout.
 */
public class WebViewHolder {

    private static final String[] DOMAINS = {"web.example", "webapp.example", "tickets-app.example"};

    public static void loginWebView() {
        User user = AppContext.getInstance().getLoginUser();
        // With no logged-in user nothing is set, and any earlier cookies stay.
        if (user == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String domain : DOMAINS) {
            // Each site gets one cookie, scoped by its Domain attribute to that site and its
            // subdomains.
            cookieManager.setCookie("https://" + domain,
                    StringUtils.appendString("auth_token=", user.getAuthToken(), " ; Domain=", domain));
        }
        // flush writes the cookies to storage at once.
        cookieManager.flush();
    }

    public static void logoutWebView() {
        CookieManager cookieManager = CookieManager.getInstance();
        // This removes every WebView cookie, not only auth_token.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}

/*
 * Posts user feedback with a fixed device value of android and a version string that combines the
 * device and driver versions.
 */
package com.garrarex.android.module;

import android.util.Log;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

public class FeedBackModule {
    private static final String TAG = FeedBackModule.class.getName();

    public static void addFeedBack(String content, String driverVersion, String deviceVersion, String appVersion, HttpListener listener) {
        HttpRequest httpRequest = new HttpRequest("https://tickets.example/api/feedback", HttpMethod.POST);
        httpRequest.addParam("content", content);
        httpRequest.addParam("device", "android");
        // Joins the values as device - driver, e.g. 9 and X become "9 - X"; a null deviceVersion
        // throws NullPointerException from the StringBuilder constructor.
        httpRequest.addParam("device_version", new StringBuilder(deviceVersion).append(" - ").append(driverVersion).toString());
        httpRequest.addParam("app_version", appVersion);
        // Logs the content, device version and app version at error level; driverVersion is not
        // logged.
        Log.e(TAG, "c ,content:" + content + "--device_version:" + deviceVersion + "--app_version:" + appVersion);
        HttpFactory.getHttpService().sendRequest(httpRequest, listener);
    }
}

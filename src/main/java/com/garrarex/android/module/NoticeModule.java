/*
 * Fetches one page of notifications with a GET. It sends page and per as decimal text and the
 * action argument under the parameter name "type", with the caller's listener.
 */
package com.garrarex.android.module;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

public class NoticeModule {

    public static void getNotice(int page, int per, String action, HttpListener listener) {
        HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/notifications", HttpMethod.GET);
        httpRequest.addParam("type", action);
        httpRequest.addParam("page", "" + page);
        httpRequest.addParam("per", "" + per);

        HttpFactory.getHttpService().sendRequest(httpRequest, listener);
    }

}

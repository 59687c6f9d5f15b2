/*
 * Lists, adds and removes the fan's profile photos against one profile photos endpoint. get and
 * post use the collection URL, and post sends url and desc as parameters. delete fills the photo
 * id into a ":photo_id" placeholder (for example, "12" gives ".../profile_photos/12") and sends
 * DELETE. Each call passes the caller's listener to the shared HTTP service.
 */
package com.garrarex.android.module;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

public class ProfilePhotosModule {

    public static void get(HttpListener listener) {
        HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/fan/profile_photos", HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, listener);
    }

    public static void post(String url, String desc,  HttpListener listener) {
        HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/fan/profile_photos", HttpMethod.POST);
        httpRequest.addParam("url", url);
        httpRequest.addParam("desc", desc);
        HttpFactory.getHttpService().sendRequest(httpRequest, listener);
    }

    public static void delete(String photoId, HttpListener listener) {
        String api = "https://showtickets.example/api/fan/profile_photos/:photo_id";
        api = api.replaceAll(":photo_id", photoId);
        HttpRequest httpRequest = new HttpRequest(api, HttpMethod.DELETE);
        HttpFactory.getHttpService().sendRequest(httpRequest, listener);
    }

}

/*
 * Builds HttpRequest objects for GET, POST, PUT and DELETE, then sends one through the service
 * from HttpFactory with an ApiHttpListener whose callbacks are left empty.
 */
package com.garrarex.android.core.http;

import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;

public class Demo {

    public void test() {
        String url = "http://www.baidu.com/goods";

        // Requests built without being kept are discarded; only req, the POST request, gets
        // parameters and is sent.
        new HttpRequest(url, HttpMethod.GET);
        HttpRequest req = new HttpRequest(url, HttpMethod.POST);
        req.addParam("pwd", "demo");

        new HttpRequest(url, HttpMethod.PUT);
        new HttpRequest(url, HttpMethod.DELETE);

        // req still refers to the POST request, so it now carries both pwd and id.
        req.addParam("id", "123");

        HttpFactory.getHttpService().sendRequest(req, new ApiHttpListener(){

            @Override
            public void onSuccess(ApiResponse response) {

            }

            @Override
            public void onFailure(HttpError error) {

            }
        });
    }

}

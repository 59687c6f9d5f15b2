/*
 * Serves callers that only need to know a request succeeded: handleResponse goes to
 * onSuccess(ApiResponse), which drops the response and calls the no-argument onSuccess, while
 * handleError goes to onFailure.
 */
package com.garrarex.android.core.http.api;

import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;

/**
 * Listener for requests whose success carries nothing to read: the body is ignored.
 */
public abstract class OKHttpListener implements HttpListener<ApiResponse> {

    public abstract void onSuccess();

    @Override
    public void onSuccess(ApiResponse data) {
        onSuccess();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void handleResponse(ApiResponse response) {
        onSuccess(response);
    }

    @Override
    public void handleError(HttpError error) {
        onFailure(error);
    }
}

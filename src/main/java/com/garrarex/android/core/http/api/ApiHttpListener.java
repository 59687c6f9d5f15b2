package com.garrarex.android.core.http.api;

import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;

/**
 * Listener that gets the answer as an ApiResponse; onStart and onFinish do nothing unless
 * overridden.
 */
public abstract class ApiHttpListener implements HttpListener<ApiResponse> {

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void handleResponse(ApiResponse response) {
        // Every answer passed in as a success goes to onSuccess as it is; neither the status nor
        // the body is checked here.
        onSuccess(response);
    }

    @Override
    public void handleError(HttpError error) {
        onFailure(error);
    }
}

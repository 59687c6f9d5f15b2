/*
 * Callback contract for an HTTP call: start, success with typed data, failure and finish, plus
 * hooks for raw errors and ApiResponse objects.
 */
package com.garrarex.android.core.http.api;

import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;

public interface HttpListener<T> {

    public void onStart();

    public void onSuccess(T data);

    public void onFailure(final HttpError error);

    public void onFinish();
    
    public void handleError(HttpError error);
    
    public void handleResponse(ApiResponse response);
}

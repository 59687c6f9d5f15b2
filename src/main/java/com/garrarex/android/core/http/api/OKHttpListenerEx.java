/*
 * Reports body-less success and failures to a weakly held screen: handleResponse leads to
 * onSuccessCallBack(screen), handleError to onFailureCallBack(error, screen), and either call is
 * dropped when getActivity() returns null; onStart and onFinish do nothing.
 */
package com.garrarex.android.core.http.api;

import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;

import java.lang.ref.WeakReference;

/**
 * Body-less success listener holding its screen weakly; the callbacks get the screen and are
 * skipped once it is gone.
 */
public abstract class OKHttpListenerEx<T> implements HttpListener<ApiResponse> {

    private final WeakReference<T> activity;

    public OKHttpListenerEx(T activity) {
        this.activity = new WeakReference<T>(activity);
    }

    /** The screen, null once it is gone. */
    public T getActivity() {
        return activity.get();
    }

    public abstract void onSuccessCallBack(T activity);

    public abstract void onFailureCallBack(HttpError error, T activity);

    @Override
    public void onSuccess(ApiResponse data) {
        // Read once into a local so the null check and the callback use the same object; a second
        // get() could return null if the screen is collected in between.
        T screen = getActivity();
        if (screen != null) {
            onSuccessCallBack(screen);
        }
    }

    @Override
    public void onFailure(HttpError error) {
        T screen = getActivity();
        if (screen != null) {
            onFailureCallBack(error, screen);
        }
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

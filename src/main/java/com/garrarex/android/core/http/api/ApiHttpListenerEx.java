package com.garrarex.android.core.http.api;

import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;

import java.lang.ref.WeakReference;

/**
 * ApiResponse listener that holds its screen (activity or fragment) weakly, so a pending request
 * does not keep it alive; the callbacks get the screen and are skipped once it is gone.
 */
public abstract class ApiHttpListenerEx<T> implements HttpListener<ApiResponse> {

    /**
     * Weak, so a request that outlives its screen does not keep it from being collected.
     */
    private final WeakReference<T> parent;

    public ApiHttpListenerEx(T parent) {
        this.parent = new WeakReference<T>(parent);
    }

    /** The screen, null once it is gone. */
    public T getParent() {
        return parent.get();
    }

    public abstract void onSuccess(ApiResponse response, T parent);

    public abstract void onFailure(HttpError error, T parent);

    public void onFinish(T parent) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(ApiResponse response) {
        // Read once into a local, so the screen cannot be cleared between the null check and the
        // call.
        T screen = getParent();
        if (screen != null) {
            onSuccess(response, screen);
        }
    }

    @Override
    public void onFailure(HttpError error) {
        T screen = getParent();
        if (screen != null) {
            onFailure(error, screen);
        }
    }

    /**
     * onFinish is skipped too when the screen is gone. onStart gets no screen and always runs.
     */
    @Override
    public void onFinish() {
        T screen = getParent();
        if (screen != null) {
            onFinish(screen);
        }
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

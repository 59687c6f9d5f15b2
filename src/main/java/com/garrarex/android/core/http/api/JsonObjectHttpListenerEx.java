/*
 * Turns a successful answer into a JSONObject and hands it with the screen to onSuccessCallBack,
 * while errors reach onFailureCallBack; handleResponse and handleError route to onSuccess and
 * onFailure, and start and finish do nothing.
 */
package com.garrarex.android.core.http.api;

import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Listener that reads the body as a JSONObject and holds its screen weakly; a body that is not a
 * JSON object is a failure.
 */
public abstract class JsonObjectHttpListenerEx<T> implements HttpListener<ApiResponse> {

    private final WeakReference<T> activity;

    public JsonObjectHttpListenerEx(T activity) {
        this.activity = new WeakReference<T>(activity);
    }

    /** The screen, null once it is gone. */
    public T getActivity() {
        return activity.get();
    }

    public abstract void onSuccessCallBack(JSONObject response, T activity);

    public abstract void onFailureCallBack(HttpError error, T activity);

    @Override
    public void onSuccess(ApiResponse data) {
        JSONObject json;
        try {
            json = new JSONObject(data.getResponse());
        } catch (JSONException e) {
            // A body that is not a JSON object goes down the error path with the answer's own
            // status, so onFailureCallBack can get, e.g., code 200 with the raw text; the return
            // keeps the success callback from also running.
            handleError(new HttpError(data.getCode(), data.getResponse()));
            return;
        }
        // Parsing comes before this check, so it runs even when the screen is gone; only the
        // callback is skipped.
        T screen = getActivity();
        if (screen != null) {
            onSuccessCallBack(json, screen);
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

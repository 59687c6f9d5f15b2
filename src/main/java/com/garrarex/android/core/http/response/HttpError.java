package com.garrarex.android.core.http.response;

import android.content.Context;
import android.widget.Toast;

import com.garrarex.android.core.http.HttpConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A failed request: the HTTP status (HttpConstants.NETWORK_ERROR when no answer came) and the
 * body. The message is the body's "message" or "error", else a text for the status in the app's
 * language.
 */
public class HttpError {

    private final int code;
    private final String response;

    public HttpError(int code, String response) {
        this.code = code;
        this.response = response;
    }

    public int getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        // Only a body starting with { after trimming is parsed. HTML or plain-text error pages go
        // straight to the status text.
        if (response != null && response.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(response);
                // message wins over error. A present but empty message is not replaced by error.
                // An empty result falls through to the status text.
                String message = json.optString("message", json.optString("error", ""));
                if (message.length() > 0) {
                    return message;
                }
            } catch (JSONException e) {
                // not the server's error object: fall back to the status text
            }
        }
        return HttpConstants.Error.getMessage(code);
    }

    public void makeToast(Context context) {
        // Toast must be shown from a thread with a Looper, usually the main thread.
        Toast.makeText(context, getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public String toString() {
        return "HttpError{code=" + code + ", response=" + response + "}";
    }
}

/*
 * Contract for sending a Request with a listener and for adding header key-value pairs.
 */
package com.garrarex.android.core.http.api;

import com.garrarex.android.core.http.request.Request;

public interface HttpService {

    public void sendRequest(Request request, HttpListener<?> listener);

    public void addHeader(String key, String value);
}

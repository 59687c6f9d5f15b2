package com.garrarex.android.core.http.request;

/**
 * HTTP methods the app's requests use.
 */
public enum HttpMethod {
    /**
     * Only these four can be given to a Request.
     */
    GET, POST, PUT, DELETE
}

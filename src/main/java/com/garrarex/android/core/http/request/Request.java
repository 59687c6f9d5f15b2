package com.garrarex.android.core.http.request;

import com.garrarex.android.core.cache.CacheTime;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A request for HttpService: URL, method, params in the order added, and how long a GET answer is
 * kept as a fallback for when the network fails (0 = not kept).
 */
public abstract class Request {

    private final String url;
    private final HttpMethod method;
    /**
     * Name and value pairs in the order added; subclasses append to it.
     */
    protected final List<String[]> params = new ArrayList<String[]>();
    /**
     * Kept for one CacheTime.HOUR unless set; 0 keeps nothing.
     */
    private int cacheTime = CacheTime.HOUR;

    public Request(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    /** The params form-encoded (name=value&...), "" when there are none. */
    public String getEncodedParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : params) {
                // & goes only between pairs, never leading or trailing.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Names and values are both URL-encoded: a space becomes + and & becomes %26, so
                // q="a b&c" gives q=a+b%26c.
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** Content type of the body, null when the params are the body. */
    public String getBodyContentType() {
        return null;
    }

    /** The body when it is not the params, else null. */
    public byte[] getBody() {
        return null;
    }
}

/*
 * Runs each request in two halves. sendRequest copies the shared headers and reports the start,
 * then a pool thread builds, sends and reads the request in execute and hands one result object
 * back to the main thread. Headers are guarded by the instance lock, and a cached GET needs
 * CacheManager registered first.
 */
package com.garrarex.android.core.http;

import android.os.Handler;
import android.os.Looper;

import com.garrarex.android.Config;
import com.garrarex.android.core.cache.Cache;
import com.garrarex.android.core.cache.CacheManager;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.api.HttpService;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.Request;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * HttpService on HttpURLConnection. Requests run on a small pool of threads; the listener is told
 * onStart, then handleResponse (2xx) or handleError, then onFinish, all on the main thread. Every
 * URL goes through Config.resolveUrl. A GET answer is kept in the app cache for the request's
 * cache time and handed out instead when the network fails.
 */
class UrlConnectionHttpService implements HttpService {

    /**
     * Static, so all instances share four threads; further requests wait in its queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    @Override
    public synchronized void addHeader(String key, String value) {
        headers.put(key, value);
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void sendRequest(final Request request, final HttpListener<?> httpListener) {
        final HttpListener listener = httpListener;
        final Map<String, String> sent;
        synchronized (this) {
            // Copied at send time: headers added later, such as a new user id, do not change a
            // request already under way.
            sent = new LinkedHashMap<String, String>(headers);
        }
        if (listener != null) {
            // On the main thread onStart runs before sendRequest returns; otherwise it is posted
            // before the pool task, so the main queue delivers it first.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                listener.onStart();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
            }
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = execute(request, sent);
                // Without a listener the request is still sent and, for a cached GET, still
                // stored.
                if (listener == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (result instanceof ApiResponse) {
                                listener.handleResponse((ApiResponse) result);
                            } else {
                                listener.handleError((HttpError) result);
                            }
                        } finally {
                            listener.onFinish();
                        }
                    }
                });
            }
        });
    }

    /** Sends the request; an ApiResponse for 2xx, else an HttpError. */
    private Object execute(Request request, Map<String, String> sent) {
        boolean get = request.getMethod() == HttpMethod.GET;
        byte[] body = request.getBody();
        String contentType = request.getBodyContentType();
        String params = request.getEncodedParams();
        String url = Config.resolveUrl(request.getUrl());
        if (params.length() > 0 && (get || body != null)) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + params;
        } else if (params.length() > 0) {
            // Any other request without a body sends params as a UTF-8 form body.
            body = params.getBytes(StandardCharsets.UTF_8);
            contentType = "application/x-www-form-urlencoded; charset=utf-8";
        }
        // The key holds the X-USER-ID header and the final URL, so answers stored under one user
        // id are not handed out under another.
        String cacheKey = "http " + sent.get("X-USER-ID") + " " + url;
        // Only a GET with a positive cache time is stored or used as a fallback.
        Cache cache = get && request.getCacheTime() > 0 ? CacheManager.getInstance() : null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            // A timeout raises an IOException and ends in the cache fallback below.
            conn.setReadTimeout(30000);
            conn.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : sent.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                conn.setDoOutput(true);
                // Set after the shared headers, so it replaces any Content-Type among them.
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            // For 4xx and 5xx the body comes from the error stream, which may be null; the text
            // then stays empty.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = "";
            if (in != null) {
                if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                text = read(in);
            }
            // Any status outside 2xx becomes an HttpError carrying the status and the body text.
            if (status < 200 || status >= 300) {
                return new HttpError(status, text);
            }
            // Only 2xx answers are stored, so an error answer never replaces a cached one.
            if (cache != null) {
                cache.put(cacheKey, text, request.getCacheTime());
            }
            return new ApiResponse(status, text);
        } catch (IOException e) {
            // On failure a cached text is returned as a 200 answer, indistinguishable from a fresh
            // one.
            String cached = cache != null ? cache.getString(cacheKey) : null;
            if (cached != null) {
                return new ApiResponse(HttpURLConnection.HTTP_OK, cached);
            }
            return new HttpError(HttpConstants.NETWORK_ERROR, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8 whatever charset the answer
     * names; the stream is closed even when a read fails.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}

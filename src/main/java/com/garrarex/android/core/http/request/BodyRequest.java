package com.garrarex.android.core.http.request;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A request whose body is a JSON object (application/json); params, if any, go in the query.
 */
public class BodyRequest extends HttpRequest {

    private JSONObject body;

    public BodyRequest(String url, HttpMethod method) {
        super(url, method);
    }

    /**
     * Replaces any earlier body. Passing null removes it.
     */
    public void addBody(JSONObject body) {
        this.body = body;
    }

    @Override
    public String getBodyContentType() {
        // Without a body this returns null, as Request does, so the request falls back to its
        // superclass's behaviour.
        return body == null ? null : "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Encoded as UTF-8 to match the charset named in the content type.
        return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
    }
}

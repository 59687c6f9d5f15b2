/*
 * Holds what a successful request returned; callers either read the raw text or have convert parse
 * it into a model class.
 */
package com.garrarex.android.core.http.response;

import com.garrarex.android.util.GsonUtils;

import java.lang.reflect.Type;

/**
 * A successful answer: the HTTP status and the body text, which convert() reads with Gson.
 */
public class ApiResponse {

    private final int code;
    private final String response;

    public ApiResponse(int code, String response) {
        this.code = code;
        this.response = response;
    }

    public int getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }

    public <T> T convert(Class<T> cls) {
        return GsonUtils.fromJson(response, cls);
    }

    /**
     * The Type overload serves generic targets, such as a list of entities built with Gson's
     * TypeToken, where a Class would lose the element type.
     */
    public <T> T convert(Type type) {
        return GsonUtils.fromJson(response, type);
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", response=" + response + "}";
    }
}

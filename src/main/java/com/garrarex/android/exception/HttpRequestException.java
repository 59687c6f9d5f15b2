/*
 * An application exception for failed network requests, carrying either a fixed default message or
 * one the caller gives.
 */
package com.garrarex.android.exception;

/**
 * Http请求异常
 */

public class HttpRequestException extends AppException {

    public HttpRequestException() {
        super("网络请求异常");
    }

    public HttpRequestException(String detailMessage) {
        super(detailMessage);
    }

}

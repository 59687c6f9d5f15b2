/*
 * An application exception for a request that returned no data, carrying either a fixed default
 * message or one the caller gives.
 */
package com.garrarex.android.exception;

/**
 * 没有获得请求数据异常
 */
public class NotWebDataException extends AppException {

    public NotWebDataException(){
        super("没有获得请求数据");
    }

    public NotWebDataException(String detailMessage) {
        super(detailMessage);
    }
}

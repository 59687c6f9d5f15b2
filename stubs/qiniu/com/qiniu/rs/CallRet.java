// Stand-in for Qiniu 6.x com.qiniu.rs.CallRet: the HTTP answer of an upload (status code and body),
// or the exception that stopped it (status -1).
package com.qiniu.rs;

public class CallRet {

    private final int statusCode;
    private final String response;
    private final Exception exception;

    public CallRet(int statusCode, String response) {
        this(statusCode, response, null);
    }

    public CallRet(int statusCode, Exception exception) {
        this(statusCode, null, exception);
    }

    private CallRet(int statusCode, String response, Exception exception) {
        this.statusCode = statusCode;
        this.response = response;
        this.exception = exception;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isOk() {
        return statusCode / 100 == 2 && exception == null;
    }

    @Override
    public String toString() {
        return statusCode + " " + (exception != null ? exception.toString() : response);
    }
}

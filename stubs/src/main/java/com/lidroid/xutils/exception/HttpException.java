// Working replacement for xUtils 2's HttpException: a failed request (an IO error or a non-2xx answer).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    /** The message is the cause's class name and message, e.g. "java.net.SocketTimeoutException: ...". */
    public HttpException(Throwable cause) {
        super(cause);
    }
}

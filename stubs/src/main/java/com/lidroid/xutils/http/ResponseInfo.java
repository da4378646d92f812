// Working replacement for xUtils 2's ResponseInfo: the result of a finished request
// (the body as a String for send, the written File for download).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}

package com.lx.app.util.http;

public interface HttpResponseHandler {
    /**
     * 发送异常
     * @param t
     */
    void onFailure(Throwable t);
    
    /**
     * 请求成功的回调，content可能引发异常
     * @param content
     */
    void onSuccess(String content) throws Exception;
}

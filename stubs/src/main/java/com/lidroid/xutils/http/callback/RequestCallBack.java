// Working replacement for xUtils 2's RequestCallBack: the callbacks of one request, all called on the
// main thread (the request itself runs on a background thread).
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** Progress of a download: bytes received so far out of total (total is -1 when unknown). */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg is error.toString(), so it names the failing exception's class (e.g. SocketTimeoutException). */
    public abstract void onFailure(HttpException error, String msg);
}

// Working replacement for xUtils 2's HttpHandler: the handle of one running request, which can cancel it.
// A cancelled request calls none of its callbacks any more (a download also stops reading).
package com.lidroid.xutils.http;

import java.util.concurrent.Future;

public class HttpHandler<T> {

    private volatile boolean cancelled;
    private Future<?> future;

    /** Set by HttpUtils once the request is running on its background thread. */
    public synchronized void setFuture(Future<?> future) {
        this.future = future;
        if (cancelled) {
            future.cancel(false);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancel(false);
    }

    public synchronized void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }
}

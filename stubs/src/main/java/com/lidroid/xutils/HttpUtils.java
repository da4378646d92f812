// Working replacement for xUtils 2's HttpUtils: only the members this app calls; real HTTP through
// HttpURLConnection (which honours the JVM's http.proxyHost/http.proxyPort settings). Requests run on a
// background thread; their callbacks are posted to the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    /**
     * The cache here stores nothing and send never consults it, unlike the real HttpUtils, which
     * by default caches GET responses.
     */
    public static final HttpCache sHttpCache = new HttpCache();

    private static final int TIMEOUT_MS = 15000;
    private static final long PROGRESS_INTERVAL_MS = 100;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /**
     * Sends the request; the query parameters go in the URL for GET and POST alike, a body entity is
     * written as the POST body. The callback gets the response body as a String.
     */
    @SuppressWarnings("unchecked")
    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        String query = params == null ? "" : params.getQueryString();
        String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpEntity entity = params == null ? null : params.getBodyEntity();
        HttpHandler<T> handler = new HttpHandler<T>();
        // Makes a single attempt and never calls onStart, whereas the real HttpUtils retries a
        // failed request and calls the callback's onStart before sending.
        handler.setFuture(EXECUTOR.submit(() -> {
            try {
                String body = fetch(method, fullUrl, entity);
                ResponseInfo<T> info = new ResponseInfo<T>((T) body);
                post(handler, () -> callBack.onSuccess(info));
            } catch (Exception e) {
                fail(handler, callBack, e);
            }
        }));
        return handler;
    }

    /**
     * Downloads url into the file target. autoResume: ask only for the bytes after those the file already
     * holds, and append them if the server answers 206. autoRename: afterwards give the file the name the
     * response's Content-Disposition names, if any. onLoading reports the progress.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>();
        handler.setFuture(EXECUTOR.submit(() -> {
            HttpURLConnection conn = null;
            try {
                File file = new File(target);
                long start = autoResume && file.exists() ? file.length() : 0;
                conn = open(HttpMethod.GET, url);
                if (start > 0) {
                    conn.setRequestProperty("Range", "bytes=" + start + "-");
                }
                checkStatus(conn);
                boolean append = start > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                long current = append ? start : 0;
                long length = conn.getContentLength();
                long total = length < 0 ? -1 : current + length;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file, append);
                try {
                    byte[] buffer = new byte[8192];
                    long lastProgress = 0;
                    int n;
                    // A cancelled download stops here but leaves the partly written file in place.
                    while (!handler.isCancelled() && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        long now = System.currentTimeMillis();
                        if (now - lastProgress >= PROGRESS_INTERVAL_MS) {
                            lastProgress = now;
                            long done = current;
                            post(handler, () -> callBack.onLoading(total, done, false));
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                long done = current;
                post(handler, () -> callBack.onLoading(total, done, false));
                File result = autoRename ? renamed(file, conn.getHeaderField("Content-Disposition")) : file;
                post(handler, () -> callBack.onSuccess(new ResponseInfo<File>(result)));
            } catch (Exception e) {
                fail(handler, callBack, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }));
        return handler;
    }

    private static String fetch(HttpMethod method, String url, HttpEntity entity) throws IOException, HttpException {
        HttpURLConnection conn = open(method, url);
        try {
            if (method == HttpMethod.POST) {
                conn.setDoOutput(true);
                long length = entity == null ? 0 : entity.getContentLength();
                if (length >= 0) {
                    conn.setFixedLengthStreamingMode(length);
                }
                if (entity != null && entity.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                OutputStream out = conn.getOutputStream();
                if (entity != null) {
                    entity.writeTo(out);
                }
                out.close();
            }
            checkStatus(conn);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(HttpMethod method, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestMethod(method.name());
        return conn;
    }

    private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new HttpException("HTTP " + code + " " + conn.getResponseMessage());
        }
    }

    private static File renamed(File file, String disposition) {
        int at = disposition == null ? -1 : disposition.indexOf("filename=");
        if (at < 0) {
            return file;
        }
        String name = disposition.substring(at + "filename=".length()).split(";")[0].replace("\"", "").trim();
        File dest = new File(file.getParentFile(), name);
        return !name.isEmpty() && file.renameTo(dest) ? dest : file;
    }

    private static <T> void fail(HttpHandler<T> handler, RequestCallBack<T> callBack, Exception e) {
        HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
        post(handler, () -> callBack.onFailure(error, error.toString()));
    }

    /** Runs the callback on the main thread, unless the request has been cancelled by then. */
    private static void post(HttpHandler<?> handler, Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!handler.isCancelled()) {
                callback.run();
            }
        });
    }
}

/*
 * Wraps the xUtils HttpUtils client for GET and POST requests that return a String, and for POST
 * requests that upload one file as multipart. Every public method funnels into request or
 * uploadFile, which look up the app's versionName, switch off xUtils' shared HTTP cache for that
 * method and copy the map's non-null entries into query-string parameters, followed by app_os and
 * app_v. Each call wraps the caller's HttpResponseHandler in MyHttpResponseHandler, which shows
 * and dismisses an optional loading dialog, turns an empty or "null" body into a failure and
 * passes exceptions thrown by the caller's onSuccess on to its onFailure. The returned HttpHandler
 * is the live request, so callers can cancel it.
 */
package com.lx.app.util.http;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lx.app.util.MyLog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

/**
 * 发送http请求
 */
public class HttpUtil {
    
    /**
     * 发送POST请求，请求参数不为空时最后都会带上app_os和app_v参数
     * @param context
     * @param url 请求的URL
     * @param requestMap 请求的参数
     * @param responseHandler 回调接口
     * @return
     */
    public static HttpHandler<String> post(Context context, String url, Map<String, ?> requestMap, HttpResponseHandler responseHandler) {
        // A null hint means no loading dialog is created for this request.
        return post(context, url, requestMap, responseHandler, null);
    }
    
    /**
     * 发送POST请求，请求参数不为空时最后都会带上app_os和app_v参数
     * @param context
     * @param url 请求的URL
     * @param requestMap 请求的参数
     * @param responseHandler 回调接口
     * @param hintContent 提示的加载内容，如"正在登录"
     * @return
     */
    public static HttpHandler<String> post(Context context, String url, Map<String, ?> requestMap, HttpResponseHandler responseHandler, String hintContent) {
        // Shares the GET path through request; only the HTTP method passed in differs.
        HttpHandler<String> handler = request(context, HttpRequest.HttpMethod.POST, url, requestMap, responseHandler, hintContent);
        return handler;
    }
    
    /**
     * 发送GET请求，不带请求参数
     * @param context
     * @param url 请求的URL
     * @param responseHandler 回调接口
     * @return
     */
    public static HttpHandler<String> get(Context context, String url, HttpResponseHandler responseHandler) {
        // A null map takes the no-parameter branch in request, so app_os and app_v are not sent
        // either.
        return get(context, url, null, responseHandler, null);
    }
    
    /**
     * 发送GET请求，请求参数不为空时最后都会带上app_os和app_v参数
     * @param context
     * @param url 请求的URL
     * @param requestMap 请求的参数
     * @param responseHandler 回调接口
     * @return
     */
    public static HttpHandler<String> get(Context context, String url, Map<String, ?> requestMap, HttpResponseHandler responseHandler) {
        return get(context, url, requestMap, responseHandler, null);
    }
    
    /**
     * 发送GET请求，请求参数不为空时最后都会带上app_os和app_v参数
     * @param context
     * @param url 请求的URL
     * @param requestMap 请求的参数
     * @param responseHandler 回调接口
     * @param hintContent 提示的加载内容，如"正在登录"
     * @return
     */
    public static HttpHandler<String> get(Context context, String url, Map<String, ?> requestMap, HttpResponseHandler responseHandler, String hintContent) {
        HttpHandler<String> handler = request(context, HttpRequest.HttpMethod.GET, url, requestMap, responseHandler, hintContent);
        return handler;
    }
    
    /**
     * If the package lookup throws NameNotFoundException, version stays null and is still passed
     * on as app_v when the map has entries.
     */
    private static HttpHandler<String> request(Context context, HttpRequest.HttpMethod httpMethod, String url, Map<String, ?> requestMap, HttpResponseHandler responseHandler, String hintContent) {
        PackageManager pm = context.getPackageManager();
        
        String version = null;
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		HttpUtils http = new HttpUtils();
		// sHttpCache is static, so this turns caching off for the method on every HttpUtils
		// instance, not only on this one.
		HttpUtils.sHttpCache.setEnabled(httpMethod, false);//关闭该请求方法的缓存
        String urls = url + "?";
        HttpHandler<String> handler;
        // With no entries, no RequestParams are built at all, so the request goes out without the
        // app_os and app_v parameters.
        if (requestMap == null || requestMap.size() == 0) {
            handler = http.send(httpMethod, 
                    url, 
                    new MyHttpResponseHandler(context, hintContent, responseHandler));
        } else {
        	RequestParams params = new RequestParams();
        	Set<String> keys = requestMap.keySet();
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String key = it.next();
				Object obj = requestMap.get(key);
				// Null values are skipped in both the parameters and the logged URL, so a key
				// mapped to null is not sent.
				if(obj == null) continue;
				params.addQueryStringParameter(key, obj.toString());
				urls += key + "=" + obj.toString() + "&";
			}
			// The two fixed parameters come after the caller's. They are added whenever the map
			// has at least one entry, even if every value was null.
			params.addQueryStringParameter("app_os", "android");
			params.addQueryStringParameter("app_v", version);
            // The MyHttpResponseHandler constructor shows the loading dialog at once, before send
            // returns.
            handler = http.send(httpMethod, 
                    url, 
                    params, 
                    new MyHttpResponseHandler(context, hintContent, responseHandler));
        }
        // Logged right after send, before any response arrives.
        MyLog.e("url:" + urls);
        return handler;
    }
    
    /**
     * 发送POST请求上传文件，请求参数不为空时最后都会带上app_os和app_v参数
     * @param context
     * @param url 请求的URL
     * @param file 上传的文件
     * @param flieName 文件对应的参数名
     * @param requestMap 请求的参数
     * @param responseHandler 回调接口
     * @param hintContent 提示的加载内容，如"正在登录"
     * @return
     */
    public static HttpHandler<String> post(Context context, String url, File file, String flieName, Map<String, ?> requestMap, HttpResponseHandler responseHandler, String hintContent) {
        // Only POST reaches uploadFile; the file travels as a multipart body part named flieName.
        HttpHandler<String> handler = uploadFile(context, HttpRequest.HttpMethod.POST, file, flieName, url, requestMap, responseHandler, hintContent);
        return handler;
    }
    
    /**
     * Same version lookup and cache switch as request, but a RequestParams object is always sent,
     * even when the map is empty.
     */
    private static HttpHandler<String> uploadFile(Context context, HttpRequest.HttpMethod httpMethod, File file, String flieName, String url, Map<String, ?> requestMap, HttpResponseHandler responseHandler, String hintContent) {
        PackageManager pm = context.getPackageManager();
        
        String version = null;
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        HttpUtils.sHttpCache.setEnabled(httpMethod, false);//关闭该请求方法的缓存
        HttpHandler<String> handler;
        // An empty map sends only the file part and none of the fixed parameters; with a null file
        // as well, an empty RequestParams goes out.
        if (requestMap == null || requestMap.size() == 0) {
            RequestParams params = new RequestParams();
            if(file != null){
                MultipartEntity multipartEntity = new MultipartEntity();
                multipartEntity.addPart(flieName, new FileBody(file));
                params.setBodyEntity(multipartEntity);
            }
            handler = http.send(httpMethod, 
                    url, 
                    params, 
                    new MyHttpResponseHandler(context, hintContent, responseHandler));
        } else {
        	RequestParams params = new RequestParams();
        	Set<String> keys = requestMap.keySet();
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String key = it.next();
				Object obj = requestMap.get(key);
				if(obj == null) continue;
				params.addQueryStringParameter(key, obj.toString());
			}
			params.addQueryStringParameter("app_os", "android");
			params.addQueryStringParameter("app_v", version);
			// The file fills the body entity, while the map entries and the app parameters stay in
			// the query string.
			if(file != null){
				MultipartEntity multipartEntity = new MultipartEntity();
				multipartEntity.addPart(flieName, new FileBody(file));
				params.setBodyEntity(multipartEntity);
			}
            handler = http.send(httpMethod, 
                    url, 
                    params, 
                    new MyHttpResponseHandler(context, hintContent, responseHandler));
        }
        return handler;
    }
    
    /**
     * 判断是否已经展开断网提示
     * @param t
     * @return
     */
    public static boolean hasShowErrorToast(Throwable t) {
        // True when the throwable's message contains either of the two substrings that onFailure
        // shows a toast for; a null message gives false.
        String content = t.getMessage();
        return content != null && (content.contains("UnknownHostException")|| content.contains("SocketTimeoutException"));
    }
    
    /**
     * Adapts the xUtils RequestCallBack to HttpResponseHandler. It owns the loading dialog for one
     * request and dismisses it on both the success and failure paths.
     */
    private static class MyHttpResponseHandler extends RequestCallBack<String> {
        HttpResponseHandler handler;
        private Context context;
        Dialog hintDialog;
        public MyHttpResponseHandler(Context context, String hintContent, HttpResponseHandler handler) {
            this.context = context;
            this.handler = handler;
            // The dialog is created only for a non-null hint, so hintDialog may stay null and is
            // null-checked before each dismiss.
            if(hintContent != null) {
                hintDialog = new LoadingDialog(context, hintContent);
                hintDialog.show();
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if(hintDialog != null) {
                hintDialog.dismiss();
            }
            String content = responseInfo.result;
            // A blank body or the literal text "null" goes to the caller's onFailure with a
            // generic Exception, and its onSuccess is never called.
            if(TextUtils.isEmpty(content) || content.equals("null")) {
                Log.e("tag", "response content is null");
                handler.onFailure(new Exception("response content is null"));
                return;
            }
            // Anything the caller's onSuccess throws, such as a parse error, is handed to its
            // onFailure. Both callbacks can therefore run for one response.
            try {
                handler.onSuccess(content);
            } catch (Exception e) {
                Log.e("mytag", e.getMessage(), e);
                Log.e("mytag", e.getMessage()+"");
                handler.onFailure(e);
            }
        }
        
        @Override
        public void onFailure(HttpException error, String msg) {
            String toast = null;
            // The toast text is picked by substring: an unknown host asks the user to check the
            // network, a timeout asks them to retry later, and any other error shows no toast. The
            // caller still receives the error in every case.
            if(msg.contains("UnknownHostException")) {
                toast = "请检查您的网络是否正常";
            } else if (msg.contains("SocketTimeoutException")) {
                toast = "网络连接超时，请稍后再试";
            } 
            if(toast != null) {
                Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
            }
            if(hintDialog != null) {
                hintDialog.dismiss();
            }
            Log.e("tag", "msg:" + msg);
            handler.onFailure(error);
        }
        
    }

}

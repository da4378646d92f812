/*
 * Downloads the update APK from the static mDownloadURL as a background service and reports
 * progress in a custom notification. Each start recreates the local file, posts a notification
 * that cannot be cleared and starts a transfer that updates the notification's RemoteViews at most
 * once per second. On success it removes the notification, opens the installer and stops itself.
 * On failure it restarts from scratch up to the retry limit, then turns the notification into a
 * clearable failure notice. mManager, mNotification and mRemoteViews are shared by
 * showNotification and the callbacks, so showNotification must run before startDownload.
 */
package com.lx.app.util.versionUpdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lx.app.R;
import com.lx.app.activity.MainActivity;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 版本更新下载服务
 *
 */
public class DownloadService extends Service{

    /**
     * Read when the transfer begins, so it must be set before the service is started.
     */
    public static String mDownloadURL = "";
    private NotificationManager mManager;
    private Notification mNotification;
	private RemoteViews mRemoteViews;
    private String mLocalPath;
    private HttpHandler<File> mHttpHandler;
    /**
     * Same counting as the dialog: starting at 1 with a limit of 10 allows 10 automatic retries.
     */
    private int mRetryTimes = 1;
    private int mMaxRetryTimes = 10;
    private long mLastUpdateTime = 0;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("tag", "onStartCommand");
        // Each start deletes and recreates the target file. A null path means it could not be
        // prepared, and the service stops without downloading.
        initLocalPath();
        if (mLocalPath == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        showNotification();
        startDownload();
        return super.onStartCommand(intent, flags, startId);
    }

    private void initLocalPath() {
        try {
            File dest = null;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                dest = new File(Environment.getExternalStorageDirectory(), "zdb");
            } else {
                dest = new File(getCacheDir(), "zdb");
            }
            if (!dest.exists()) {
                dest.mkdirs();
            }
            File file = new File(dest,"zdb.apk");
            // Deleting an existing APK before createNewFile makes each download begin with an
            // empty file.
            if(file != null && file.exists()){
            	boolean delete = file.delete();
            	Log.e("mytag", "file.delete:"+delete);
            }
            file.createNewFile();
            mLocalPath = file.getCanonicalPath();
        } catch (Exception e) {
            // null is the signal onStartCommand checks to stop the service.
            mLocalPath = null;
            Log.e("tag", e.getMessage(), e);
        }
    }
    private void startDownload() {
        mLastUpdateTime = System.currentTimeMillis();
        if(mHttpHandler != null) {
            mHttpHandler.cancel(true);
        }
        HttpUtils httpUtil = new HttpUtils();
        // Resume is off, so every retry fetches the whole file again from the first byte.
        mHttpHandler = httpUtil.download(mDownloadURL, 
                mLocalPath, 
                false, //true-从上次进行断点下载 
                false,//false-如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                long time = System.currentTimeMillis();
                if(time - mLastUpdateTime > 1000) {  //进度一秒回一次
                    mLastUpdateTime = time;
                	// Same integer percent and kilobyte scale as the dialog. The label shows
                	// "done/total" with the "0.00" pattern, so 1,572,864 of 10,485,760 bytes reads
                	// "1.50M/10.00M".
                	long rat=100*current/total;
                	int length=(int)(total/1024);
                    int cur=(int)(current/1024);
                	mRemoteViews.setProgressBar(R.id.update_progress, length, cur, false);
                	mRemoteViews.setTextViewText(R.id.download_progress,String.valueOf(rat)+" %");
                	String fileSize="0.00";  
                    DecimalFormat format=new DecimalFormat(fileSize);      
                    String size = format.format(current*1.0/1024/1024);  
                    String sizeTotal = format.format(total*1.0/1024/1024);
                	mRemoteViews.setTextViewText(R.id.fileSize, size +"M/"+sizeTotal+"M");
                	// The layout resource id doubles as the notification id, so each notify
                	// replaces the same notification instead of adding a new one.
                	mManager.notify(R.layout.update_notifycation,mNotification);
                }
            }
            
            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                mManager.cancel(R.layout.update_notifycation);
                installApk(new File(mLocalPath));
                stopSelf();
            }

            @Override
            public void onFailure(HttpException error, String arg1) {
                Log.e("mytag", "onFailure :"+error.getMessage()+"  T:"+error);
                if(mRetryTimes <= mMaxRetryTimes) {
                    mRetryTimes++;
                    startDownload();
                } else {
                	mRemoteViews.setViewVisibility(R.id.download_progress, View.GONE);
                	mRemoteViews.setViewVisibility(R.id.update_progress, View.GONE);
                	mRemoteViews.setViewVisibility(R.id.fileSize, View.GONE);
                	mRemoteViews.setViewVisibility(R.id.failure_hint, View.VISIBLE);
                	// FLAG_AUTO_CANCEL replaces FLAG_NO_CLEAR so the user can dismiss the failure
                	// notice.
                	mNotification.flags=Notification.FLAG_AUTO_CANCEL;
                   	mManager.notify(R.layout.update_notifycation, mNotification);

                }
            }
        });
    }
    
    private void showNotification() {
        // Clears the notification left by an earlier start before a new one is built.
        if(mManager != null) {
            mManager.cancel(R.layout.update_notifycation);
        }
        mManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mRemoteViews = new RemoteViews(getPackageName(),R.layout.update_notifycation);
   	    mNotification.tickerText = getString(R.string.app_name)+this.getString(R.string.download);
   	    mNotification.contentView=mRemoteViews;
   	    mNotification.icon=R.drawable.logo;
   	    // FLAG_NO_CLEAR stops the user from clearing the progress notification, and tapping it
   	    // opens MainActivity.
   	    mNotification.flags=Notification.FLAG_NO_CLEAR;
        Intent intent=new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = contentIntent;
        mManager.notify(R.layout.update_notifycation, mNotification);
    }
    
    /*
     * 安读安装APK
     */
    private void installApk(File file) {
        if (file.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            startActivity(i);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("mytag", "DownloadService onDestroy");
        if (mHttpHandler != null) {
            // Cancelling the transfer stops its callbacks; cancelAll removes every notification
            // this app posted, including the progress one.
            mHttpHandler.cancel(true);
        }
        if (mManager != null) {
            mManager.cancelAll();
        }
    }
}

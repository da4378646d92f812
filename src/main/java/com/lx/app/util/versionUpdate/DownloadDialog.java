/*
 * Shows a blocking update dialog that downloads the APK from the static mDownloadURL into one
 * fixed local file, shows the progress, retries failed transfers and then opens the package
 * installer. onCreate builds the views, resolves the path, deletes any old file and starts a fresh
 * transfer; every later transfer resumes from the partial file. Three layouts trade visibility:
 * progress, error with a retry button, and an exit prompt raised by Back. The prompt's cancel
 * button uses mDownloading to restore whichever layout Back hid. mHttpHandler holds the running
 * transfer and is cancelled before each new one starts.
 */
package com.lx.app.util.versionUpdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lx.app.R;
import com.lx.app.util.AppManager;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 特殊版本更新下载器
 *
 */
public class DownloadDialog extends AlertDialog{

    /**
     * Static and read when the transfer starts in onCreate, so it must be set before the dialog is
     * shown.
     */
    public static String mDownloadURL = "";
    private String mLocalPath;
    private HttpHandler<File> mHttpHandler;

    private View mExitLayout;
    private View mProgressLayout;
    private ProgressBar mProgressBar;
    private TextView mDownloadProgress;
    private View mErrorLayout;
    private TextView mFileSize;
    /**
     * Time of the last progress update on screen, used to hold onLoading to at most one UI refresh
     * per second.
     */
    private long mLastUpdateTime = 0;
    /**
     * Starts at 1 and is compared against mMaxRetryTimes with "<=". With a limit of 10, failures
     * at counts 1 through 10 retry, which gives 10 automatic retries before the error layout
     * appears.
     */
    private int mRetryTimes = 1;
    private int mMaxRetryTimes = 10;
    /**
     * Written by onBackPressed: true when Back interrupted a running transfer, false when it hid
     * the error layout.
     */
    private boolean mDownloading;
    
    private Context mContext;

    public DownloadDialog(Context context) {
        super(context);
        mContext = context;
        Log.i("tag", "onCreate mDownloadURL:"+mDownloadURL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initLocalPath();
        // The file from initLocalPath is removed so the first transfer, which does not resume,
        // starts from nothing.
        new File(mLocalPath).delete();
        startDownload(false);
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.update_forced, null);
        setContentView(view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        mDownloadProgress = (TextView) view.findViewById(R.id.download_progress);
        mFileSize = (TextView) view.findViewById(R.id.fileSize);
        mProgressLayout = view.findViewById(R.id.download_progress_layout);
        mErrorLayout = view.findViewById(R.id.download_error_layout);
        
        View retryBtn = mErrorLayout.findViewById(R.id.retry_button);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressLayout.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.GONE);
                // Resetting to 0 instead of 1 allows 11 automatic retries after a manual retry,
                // counts 0 through 10.
                mRetryTimes = 0;
                startDownload(true);//true-从上次进行断点下载
            }
        });
        
        mExitLayout = view.findViewById(R.id.exit_layout);
        View exitBtn = view.findViewById(R.id.exit_btn);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().AppExit(mContext);
                DownloadDialog.this.dismiss();
            }
        });
        
        View cancelBtn = view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExitLayout.setVisibility(View.GONE);
                // true means Back cancelled a running transfer, so it restarts and resumes from
                // the partial file; otherwise the error layout returns.
                if(mDownloading) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                    startDownload(true);
                } else {
                    mErrorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    /**
     * Uses a "zdb" folder on external storage when it is mounted, otherwise in the cache dir. Any
     * exception falls back to zdb.apk directly in the cache dir, without creating that file.
     */
    private void initLocalPath() {
        try {
            File dest = null;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                dest = new File(Environment.getExternalStorageDirectory(), "zdb");
            } else {
                dest = new File(mContext.getCacheDir(), "zdb");
            }
            if (!dest.exists()) {
                dest.mkdirs();
            }
            File file = new File(dest,"zdb.apk");
            file.createNewFile();
            mLocalPath = file.getCanonicalPath();
        } catch (Exception e) {
            Log.e("tag", e.getMessage(), e);
            mLocalPath = new File(mContext.getCacheDir(), "zdb.apk").getAbsolutePath();
        }
    }
    
    /**
     * Cancelling the previous handler first keeps only one transfer writing to mLocalPath;
     * breakPointDownload true resumes from the bytes already on disk.
     */
    private void startDownload(boolean breakPointDownload) {
        mLastUpdateTime = System.currentTimeMillis();
        if(mHttpHandler != null) {
            mHttpHandler.cancel(true);
        }
        HttpUtils httpUtil = new HttpUtils();
        mHttpHandler = httpUtil.download(mDownloadURL, 
                mLocalPath, 
                breakPointDownload, //true-从上次进行断点下载 
                false,//false-如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                long time = System.currentTimeMillis();
                if(time - mLastUpdateTime > 1000) {
                    mLastUpdateTime = time;
                	// Integer percent, for example 3,500,000 of 10,000,000 bytes gives 35. The bar
                	// counts kilobytes, so a total of 10,000,000 bytes gives a max of 9765.
                	long rat=100*current/total;
                	int length=(int)(total/1024);
                    int cur=(int)(current/1024);
                	mProgressBar.setMax(length);
                	mProgressBar.setProgress(cur);
                	mDownloadProgress.setText(String.valueOf(rat)+" %");
                	// The ".00" pattern gives two decimals and no leading zero below one, so
                	// 524,288 bytes shows as ".50M".
                	String fileSize=".00";  
                    DecimalFormat format=new DecimalFormat(fileSize);      
                    String size = format.format(total*1.0/1024/1024);   
                    mFileSize.setText(size+"M");  
                }
            }
            
            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                // With auto-rename off, the finished file stays at mLocalPath, which is the path
                // handed to the installer.
                dismiss();
                installApk(new File(mLocalPath));
            }

            @Override
            public void onFailure(HttpException error, String arg1) {
                Log.e("mytag", "onFailure :"+error.getMessage()+"  T:"+error);
                // Automatic retries resume the partial file. Once the limit is passed, the
                // progress layout gives way to the error layout with its retry button.
                if(mRetryTimes <= mMaxRetryTimes) {
                    mRetryTimes++;
                    startDownload(true);
                } else {
                    mProgressLayout.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /*
     * 安读安装APK
     */
    private void installApk(File file) {
        if (file.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            mContext.startActivity(i);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back never closes the dialog. It cancels a visible transfer or hides the error layout,
        // then always shows the exit prompt.
        if(mProgressLayout.isShown()) {
            mHttpHandler.cancel();
            mProgressLayout.setVisibility(View.GONE);
            mDownloading = true;
        } else if(mErrorLayout.isShown()) {
            mErrorLayout.setVisibility(View.GONE);
            mDownloading = false;
        }
        mExitLayout.setVisibility(View.VISIBLE);
    }
}

// Working replacement for xUtils 2's BitmapUtils: only the members this app calls; the loading is handed
// on to universal-image-loader (initialised with its default configuration if nothing has yet).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {

    private final Context context;
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    /** Shown on the view while an image loads. */
    public void configDefaultLoadingImage(int resId) {
        loadingImage = resId;
    }

    /** Shown on the view (or handed to the callback) when a load fails. */
    public void configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
    }

    /** Loads uri (an http address or a local file path) into the image view. */
    public void display(ImageView container, String uri) {
        display(container, uri, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView view, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                        BitmapLoadFrom from) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView view, String uri, Drawable drawable) {
                view.setImageDrawable(drawable);
            }
        });
    }

    /** Loads uri and hands the result to the callback, which puts it on the view. */
    public void display(ImageView container, final String uri, final BitmapLoadCallBack<? super ImageView> callBack) {
        final ImageView view = container;
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .displayer((bitmap, imageAware, loadedFrom) ->
                        callBack.onLoadCompleted(view, uri, bitmap, new BitmapDisplayConfig(), from(loadedFrom)));
        if (loadingImage != 0) {
            options.showImageOnLoading(loadingImage);
        }
        String address = uri != null && uri.startsWith("/") ? "file://" + uri : uri;
        ImageLoader.getInstance().displayImage(address, new ImageViewAware(view), options.build(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                        Drawable failed = loadFailedImage == 0 ? null : context.getResources().getDrawable(loadFailedImage);
                        callBack.onLoadFailed(view, uri, failed);
                    }
                });
    }

    private static BitmapLoadFrom from(LoadedFrom loadedFrom) {
        switch (loadedFrom) {
            case MEMORY_CACHE:
                return BitmapLoadFrom.MEMORY_CACHE;
            case DISC_CACHE:
                return BitmapLoadFrom.DISK_CACHE;
            default:
                return BitmapLoadFrom.URI;
        }
    }
}

// Working replacement for afinal's FinalBitmap: only the members this app calls; the loading is handed on
// to universal-image-loader (initialised with its default configuration if nothing has yet).
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FinalBitmap {

    private int loadingImage;
    private int loadFailImage;

    private FinalBitmap() {
    }

    public static FinalBitmap create(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        return new FinalBitmap();
    }

    /** Shown on the view while an image loads. */
    public FinalBitmap configLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    /** Shown on the view when a load fails. */
    public FinalBitmap configLoadfailImage(int resId) {
        loadFailImage = resId;
        return this;
    }

    /** Loads uri (an http address or a local file path) into the image view. */
    public void display(ImageView imageView, String uri) {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        if (loadingImage != 0) {
            options.showImageOnLoading(loadingImage);
        }
        if (loadFailImage != 0) {
            options.showImageOnFail(loadFailImage);
        }
        String address = uri != null && uri.startsWith("/") ? "file://" + uri : uri;
        ImageLoader.getInstance().displayImage(address, imageView, options.build());
    }
}

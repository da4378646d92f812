/*
 * Pager over server images whose relative paths are passed in the intent, with a "current/total"
 * label. Each page is inflated and its path, prefixed with the server address, is handed to
 * Universal Image Loader. Each page change calls showPage to rewrite the label. The loader is
 * initialised with defaults only when it has not been initialised yet.
 */
package com.lx.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lx.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 查看大图：左右滑动翻看 "imagelist" 里的图片（服务器上的相对路径），从第 "image_position" 张开始，
 * 顶部显示“当前张/总张数”。
 */
public class ImageDetailsActivity extends BaseActivity {

	private ArrayList<String> imageList;
	private TextView pageTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_details);
		imageList = getIntent().getStringArrayListExtra("imagelist");
		// Falls back to the first image when the extra is missing.
		int position = getIntent().getIntExtra("image_position", 0);

		if (!ImageLoader.getInstance().isInited()) {
			// displayImage needs the singleton loader initialised first.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}

		pageTxt = (TextView) findViewById(R.id.page_text);
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		viewPager.setCurrentItem(position);
		// A start at page 0 fires no page change, so the label is set directly.
		showPage(position);
	}

	/**
	 * 例如 5 张里的第 2 张显示 "2/5"
	 */
	private void showPage(int position) {
		// position is 0-based, hence the +1.
		pageTxt.setText((position + 1) + "/" + imageList.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * A placeholder on failure, disc caching, and 2-byte RGB_565 pixels to reduce memory.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.empty_photo)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(context).inflate(R.layout.image_detail_fragment, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.imageView);
			// The progress bar is hidden by the listener whether the load succeeds or fails.
			final View progressBar = page.findViewById(R.id.progressBar);
			// 相对路径前面加上服务器地址
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/lx" + imageList.get(position),
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							progressBar.setVisibility(View.GONE);
						}
					});
			// The page view itself is the key that isViewFromObject compares against.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}

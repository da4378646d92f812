/*
 * Full-screen pager over the image URLs passed in the intent, with a row of dots marking the
 * current page. onCreate makes one dot per image, then wires a ViewPager whose adapter inflates a
 * page per image and hands its URL to Universal Image Loader. Each page change calls showDot,
 * which repaints every dot so only the current one uses the selected drawable. The loader is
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
import android.widget.LinearLayout;

import com.lx.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 查看大图：左右滑动翻看 "imagelist" 里的图片（完整地址），从第 "extra_image" 张开始，
 * 底部的圆点标出当前是第几张。
 */
public class ImageDetailActivity extends BaseActivity {

	private ArrayList<String> imageList;
	private LinearLayout dotGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		imageList = getIntent().getStringArrayListExtra("imagelist");
		// Falls back to the first image when the extra is missing.
		int position = getIntent().getIntExtra("extra_image", 0);

		// ImageLoader is a process-wide singleton and must be initialised before displayImage is
		// used.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}

		dotGroup = (LinearLayout) findViewById(R.id.dot_group);
		// A 4 dp margin on each side of every dot.
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		// One dot per image, so dot i stands for page i; the dots have no image until showDot
		// runs.
		for (int i = 0; i < imageList.size(); i++) {
			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			dotGroup.addView(dot, params);
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		viewPager.setCurrentItem(position);
		// Starting at page 0 is no page change, so onPageSelected does not fire; the direct call
		// draws the first dots.
		showDot(position);
	}

	/**
	 * 第 position 个圆点为选中状态
	 */
	private void showDot(int position) {
		// A position outside the range leaves every dot in the normal state.
		for (int i = 0; i < dotGroup.getChildCount(); i++) {
			((ImageView) dotGroup.getChildAt(i)).setImageResource(
					i == position ? R.drawable.dot_selected : R.drawable.dot_normal);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Failed loads show the placeholder, loads are cached on disc, and RGB_565 uses 2 bytes
		 * per pixel instead of 4.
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
			// The spinner stays visible until the listener hides it, on either success or failure.
			final View progressBar = page.findViewById(R.id.progressBar);
			ImageLoader.getInstance().displayImage(imageList.get(position), imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							progressBar.setVisibility(View.GONE);
						}
					});
			// The adapter adds its own page and returns that page as the key, which is why
			// isViewFromObject compares by identity.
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

/*
 * Pages through four fixed drawables in a ViewPager, with one dot per image below it. A Runnable
 * posted on this view advances the pager every ROLL_DELAY ms and then reposts itself; it is queued
 * on attach and removed on detach. A touch listener maintains the touching flag, which the
 * Runnable reads to skip a step. A page-change listener moves the highlighted dot for both
 * automatic and swiped changes.
 */
package com.lx.app.user.index.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lx.app.R;

/**
 * 首页景点列表顶部的轮播图：每3秒自动切到下一张，最后一张后回到第一张；
 * 手指按住时暂停，下方圆点标出当前是第几张。
 *
 */
public class RollView extends LinearLayout {

	/** 自动切换的间隔(毫秒) */
	private static final int ROLL_DELAY = 3000;
	/** 轮播的图片 */
	private static final int[] IMAGES = { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3, R.drawable.guide4 };

	private ViewPager advPager;
	private ImageView[] dots;
	/**
	 * True only while the last pager event was a down or a move. Any other action, such as up or
	 * cancel, clears it.
	 */
	private boolean touching;

	private final Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			if (!touching) {
				// Wraps past the last image: at index 3 of 4, (3 + 1) % 4 gives 0.
				advPager.setCurrentItem((advPager.getCurrentItem() + 1) % IMAGES.length);
			}
			// Reposted even while touching, so rolling resumes at the first tick after release.
			postDelayed(this, ROLL_DELAY);
		}
	};

	public RollView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.roll_view, this);
		advPager = (ViewPager) findViewById(R.id.adv_pager);
		ViewGroup dotGroup = (ViewGroup) findViewById(R.id.viewGroup);

		// Converts 8 dp to pixels. At density 2.0 a dot is 16 px square, with 8 px margins on each
		// side.
		int size = (int) (8 * context.getResources().getDisplayMetrics().density);
		dots = new ImageView[IMAGES.length];
		for (int i = 0; i < IMAGES.length; i++) {
			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			dot.setLayoutParams(lp);
			dots[i] = dot;
			dotGroup.addView(dot);
		}
		// Set here because the pager starts on page 0, and the listener below only reacts to later
		// selections.
		showDot(0);

		advPager.setAdapter(new RollAdapter(context));
		advPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		advPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
				// Returning false leaves the event to the ViewPager, so swiping still works.
				return false;
			}
		});
	}

	/** 第position个圆点高亮 */
	private void showDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.banner_dian_focus
					: R.drawable.banner_dian_blur);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Cleared first so that repeated attaches never queue two tasks, which would double the
		// rolling rate.
		removeCallbacks(rollTask);
		postDelayed(rollTask, ROLL_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this, the task would keep reposting after the view leaves the window.
		removeCallbacks(rollTask);
		super.onDetachedFromWindow();
	}

	private class RollAdapter extends PagerAdapter {
		private Context context;

		RollAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return IMAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the ImageView itself, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(IMAGES[position]);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

package com.lx.app.view.pagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator reflecting the
 * current state of a ViewPager.
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener 
{
	/**
	 * 将自己与VP联系在一起
	 * 
	 * @param view
	 */
	void setViewPager(ViewPager view);

	/**
	 * 将自己与VP联系在一起
	 * 
	 * @param view
	 * @param initialPosition
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * 改变开始位置
	 */
	void setCurrentItem(int item);

	/**
	 * 如果需要就设置一个listen
	 * 
	 * @param listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	void notifyDataSetChanged();

}

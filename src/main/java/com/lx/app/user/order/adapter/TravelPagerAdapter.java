/*
 * Supplies a ViewPager with one TravelView per entry in the status array, building each view
 * lazily and caching it by position so a re-instantiated page reuses it. setPrimaryItem loads data
 * when a page becomes current, or when its flag in the refresh map is true. Callers set that flag
 * through getRefreshMap, and it is cleared before loading starts.
 */
package com.lx.app.user.order.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lx.app.user.order.activity.TravelView;

/**
 * ViewPager显示侣迅的adapter
 * 
 */
public class TravelPagerAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * Never cleared: destroyItem only detaches a view, so each page keeps its view and data for
	 * the adapter's lifetime.
	 */
	private SparseArray<View> mUserCashViewMap = new SparseArray<View>();
	private int mSelectedPosition = -1;
	private int[] mStatuses;
	private SparseArray<Boolean> mRefreshMap = new SparseArray<Boolean>();

	public TravelPagerAdapter(Context ctx, int[] statuses) {
		this.mContext = ctx;
		this.mStatuses = statuses;
		for (int i=0; i< statuses.length; i++) {
			// Seeding every position with false keeps the unboxing in setPrimaryItem from meeting
			// a null.
			mRefreshMap.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return mStatuses.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mUserCashViewMap.get(position);
		if (view == null) {
			int status = mStatuses[position];
			view = new TravelView(mContext, status);
			mUserCashViewMap.put(position, view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		boolean refresh = mRefreshMap.get(position);
		if (mSelectedPosition != position || refresh) {
			mSelectedPosition = position;
			View cview = mUserCashViewMap.get(mSelectedPosition);
			if (cview instanceof TravelView) {
				TravelView travelView = (TravelView) cview;
				// Clearing the flag first means later setPrimaryItem calls for the same page do
				// not reload it.
				mRefreshMap.put(position, false);
				// 参数为false，表示使用已有数据
				travelView.startLoadData(refresh);
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = mUserCashViewMap.get(position);
		container.removeView(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// 禁用系统提供的视图缓存
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page, and each rebuilt page comes
		// back from the cache.
		return POSITION_NONE;
	}

	public View getCurrentView() {
		return mUserCashViewMap.get(mSelectedPosition);
	}

	public SparseArray<Boolean> getRefreshMap() {
		return mRefreshMap;
	}

}

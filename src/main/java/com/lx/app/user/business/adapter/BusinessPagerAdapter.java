package com.lx.app.user.business.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lx.app.user.business.activity.BusinessView;

/**
 * One BusinessView page per status value, in the order of the array passed in.
 */
public class BusinessPagerAdapter extends PagerAdapter {
	
	/**
	 * Pages are cached by position. destroyItem only detaches a page, so instantiateItem later
	 * re-adds the same instance, keeping the data it had.
	 */
	private SparseArray<View> mUserCashViewMap = new SparseArray<View>();
	/**
	 * Needs an entry for every position, because setPrimaryItem unboxes the value. The constructor
	 * fills 0 to length−1 with false.
	 */
	public SparseArray<Boolean> mRefreshMap = new SparseArray<Boolean>();

	private Context mContext;
	/**
	 * -1 means no page has been selected yet. getCurrentView returns null until one is.
	 */
	private int mSelectedPosition = -1;
	private int[] mStatuses;

	public BusinessPagerAdapter(Context context, int[] statuses) {
		this.mContext = context;
		this.mStatuses = statuses;
		for(int i = 0; i < statuses.length; i++) {
			mRefreshMap.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return mStatuses.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View userCashView = mUserCashViewMap.get(position);
		if (userCashView == null) {
			userCashView = new BusinessView(mContext, mStatuses[position]);
			mUserCashViewMap.put(position, userCashView);
		}
		container.addView(userCashView);
		return userCashView;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		boolean needRefresh = mRefreshMap.get(position);
		// This is called repeatedly for the same page. Data loads only when the page changes or it
		// has been flagged, and the flag is cleared before loading.
		if (mSelectedPosition != position || needRefresh) {
			mSelectedPosition = position;
			View userCashView = mUserCashViewMap.get(mSelectedPosition);
			if (userCashView instanceof BusinessView) {
				BusinessView travelView = (BusinessView) userCashView;
				mRefreshMap.put(position, false);
				travelView.startLoadData(needRefresh);
			}
		}
		
	}
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View userCashView = mUserCashViewMap.get(position);
		container.removeView(userCashView);
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Makes notifyDataSetChanged re-instantiate every page, and the cached views are reused
		// when it does.
		return POSITION_NONE;
	}

	public View getCurrentView() {
		return mUserCashViewMap.get(mSelectedPosition);
	}

	public SparseArray<Boolean> getRefreshMap() {
		return mRefreshMap;
	}

}

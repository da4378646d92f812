/*
 * Feeds the withdraw ViewPager one BankView per entry of the statuses array, and each entry is
 * passed to the page as its type. Each page is built on first use and cached by position, so later
 * instantiateItem calls re-add the same view instance. setPrimaryItem records the position the
 * pager treats as current, and getCurrentView looks that position up in the cache.
 */
package com.lx.app.user.wallet.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lx.app.user.wallet.view.BankView;

/**
 * 提现页：每个类型（银行卡、支付宝）一页 BankView，顺序同传入的类型数组。
 */
public class WithdrawPageAdapter extends PagerAdapter {

	/** 按位置缓存的页面，destroyItem 只是移除，再次显示时用同一个实例 */
	private SparseArray<View> mViewMap = new SparseArray<View>();

	private Context mContext;
	private int[] mStatuses;
	/** 当前显示页的位置，-1 表示还没有页面被选中 */
	private int mSelectedPosition = -1;

	public WithdrawPageAdapter(Context context, int[] statuses) {
		this.mContext = context;
		this.mStatuses = statuses;
	}

	@Override
	public int getCount() {
		return mStatuses.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViewMap.get(position);
		if (view == null) {
			view = new BankView(mContext, mStatuses[position]);
			mViewMap.put(position, view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		mSelectedPosition = position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This only detaches the view and leaves it in the cache, so a page swiped away and back
		// keeps its typed amount, password and loaded account.
		container.removeView(mViewMap.get(position));
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * 当前显示的页面
	 */
	public View getCurrentView() {
		// Until the pager has called setPrimaryItem, mSelectedPosition is -1, and SparseArray.get
		// then returns null.
		return mViewMap.get(mSelectedPosition);
	}
}

/*
 * Supplies the pages of a ViewPager, one IndexView per entry in the status array, with each page
 * built once and cached by position. A per-position refresh flag map, handed out through
 * getRefreshMap, lets callers ask for a reload. setPrimaryItem passes that flag to the page's
 * refreshbyCity when the page becomes primary or is flagged, then clears the flag.
 */
package com.lx.app.user.index.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lx.app.user.index.view.IndexView;

public class IndexPagerAdapter extends PagerAdapter {
    /**
     * Cached pages are never evicted; destroyItem only detaches them, so instantiateItem
     * reattaches the same IndexView with its loaded data.
     */
    private SparseArray<View> mUserCashViewMap = new SparseArray<View>();
    private SparseArray<Boolean> mRefreshMap=new SparseArray<Boolean>();
    private Context mContext;
    /**
     * Starts at -1 so that the first setPrimaryItem call always counts as a page change.
     */
    private int mSelectedPosition=-1;
    private int[] mStatuses;
    
    public IndexPagerAdapter(Context context, int[] statuses) {
        mContext = context;
        mStatuses = statuses;
		// Seeding every position with false lets setPrimaryItem unbox the flag for any position in
		// range.
		for(int i=0;i<statuses.length;i++){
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
        if(view==null){

        	view = new IndexView(mContext, mStatuses[position]);
            mUserCashViewMap.put(position, view);
        }
        container.addView(view);    
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    	
    	boolean refresh=mRefreshMap.get(position);
    	Log.w("mytag", "position:"+position+"  refresh :"+refresh);
    	// The ViewPager calls this repeatedly for the same page, so the guard limits the work to a
    	// page change or a set flag. With the flag false, refreshbyCity loads nothing, and the
    	// call just records the position.
    	if(mSelectedPosition!=position || refresh){
    		mSelectedPosition = position;
    		View view=mUserCashViewMap.get(mSelectedPosition);
            if (view instanceof IndexView) {
            	IndexView indexView = (IndexView) view;
            	// The flag is cleared before refreshing so the next setPrimaryItem call for this
            	// page does not reload it again.
            	mRefreshMap.put(position, false);
                indexView.refreshbyCity(refresh);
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
    
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged re-instantiate every page, which
        // reattaches the cached views.
        return POSITION_NONE;
    }
    
    public View getCurrentView() {
        return mUserCashViewMap.get(mSelectedPosition);
    }

	public SparseArray<Boolean> getRefreshMap() {
		return mRefreshMap;
	}
    
    

}

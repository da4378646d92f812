/*
 * Shows business listings in a four-page ViewPager whose pages BusinessPagerAdapter builds from
 * one status code each, with four guide buttons and a RadioGroup kept in step with the pager.
 * Clicking a guide button moves the pager to its page, and selecting a page checks the matching
 * radio item. refreshPage and refreshing flag pages in the adapter's refresh map and then notify
 * the adapter; a RESULT_OK activity result calls refreshPage.
 */
package com.lx.app.user.business.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.user.business.adapter.BusinessPagerAdapter;

public class MyBusinessActivity extends BaseActivity
		implements View.OnClickListener{
	
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private BusinessPagerAdapter mBusinessAdapter;

	/**
	 * Status code per page, indexed by pager position: page 0 gets 0, page 1 gets 2, page 2 gets
	 * 3, page 3 gets 4.
	 */
	private int[] mStatuses;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybusiness);
		
		initView();
	}
	
	private void initView(){
		findViewById(R.id.guide_all_business).setOnClickListener(this);
		findViewById(R.id.guide_no_start).setOnClickListener(this);
		findViewById(R.id.guide_starting).setOnClickListener(this);
		findViewById(R.id.guide_no_comment).setOnClickListener(this);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.business_radio_group);
		mViewPager = (ViewPager) findViewById(R.id.business_viewPager);
		
		//添加ViewPager适配器
		mStatuses = new int[]{0, 2, 3, 4};
		mBusinessAdapter = new BusinessPagerAdapter(this, mStatuses);
		mViewPager.setAdapter(mBusinessAdapter);
		mViewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int positon) {
				// Must stay in the same order as the positions used in onClick; a page beyond
				// index 3 would overflow this array.
				int[] ids = new int[]{
						R.id.guide_all_business,
						R.id.guide_no_start,
						R.id.guide_starting,
						R.id.guide_no_comment};
				mRadioGroup.check(ids[positon]);
			}
			
		});
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.guide_all_business:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.guide_no_start:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.guide_starting:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.guide_no_comment:
			mViewPager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Index is read after the jump to page 0, so it is 0 and all four positions 0 to 3 end up
	 * flagged.
	 */
	public void refreshPage(){
		mViewPager.setCurrentItem(0);
		
		BusinessView view = (BusinessView)mBusinessAdapter.getCurrentView();
		SparseArray<Boolean> refreshMap = mBusinessAdapter.getRefreshMap();
		int index = mViewPager.getCurrentItem();
		refreshMap.put(index, true);
		refreshMap.put(1, true);
		refreshMap.put(2, true);
		refreshMap.put(3, true);
		
		mBusinessAdapter.notifyDataSetChanged();
	}
	
	public void refreshing(){
		mViewPager.setCurrentItem(2);
		
		BusinessView view = (BusinessView)mBusinessAdapter.getCurrentView();
		SparseArray<Boolean> refreshMap = mBusinessAdapter.getRefreshMap();
		int index = mViewPager.getCurrentItem();
		// Gives the current view the page-2 status, which is 3.
		view.status = this.mStatuses[2];
		refreshMap.put(index, true);
		
		mBusinessAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other result code leaves the pages unflagged.
		if( resultCode == Activity.RESULT_OK ){
			refreshPage();
		}
	}

}

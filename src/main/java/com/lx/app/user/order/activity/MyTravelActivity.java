/*
 * Hosts five order-status tabs, a row of five buttons over a ViewPager fed by TravelPagerAdapter,
 * and keeps the two in step both ways: a click moves the pager to that button's index, and a swipe
 * checks the matching radio button. When a launched screen returns, the pager jumps to page 0,
 * pages are flagged in the adapter's refresh map, and notifyDataSetChanged lets the adapter
 * rebuild them.
 */
package com.lx.app.user.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.user.order.adapter.TravelPagerAdapter;

public class MyTravelActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Result code checked in onActivityResult. REQUEST_COMMENT is the request code that, together
	 * with this result, also flags pages 1–4 for refresh.
	 */
	public static final int RESULT_CODE = 1101;
	public static final int REQUEST_COMMENT = 1102;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private TravelPagerAdapter adapter;
	private int[] mStatuses;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_travel);
		initView();
	}

	public void initView() {
		findViewById(R.id.user_travel_all).setOnClickListener(this);
		findViewById(R.id.user_travel_no_payment).setOnClickListener(this);
		findViewById(R.id.user_travel_no_travel).setOnClickListener(this);
		findViewById(R.id.user_travel_traveling).setOnClickListener(this);
		findViewById(R.id.user_travel_no_evaluate).setOnClickListener(this);
		
		mRadioGroup = (RadioGroup)findViewById(R.id.user_travel_radio_group);
		mViewPager = (ViewPager)findViewById(R.id.viewPager1);
		
		// One status per page, in page order. Index i here must match index i of the id array in
		// onPageSelected and the case for that id in onClick.
		mStatuses = new int[]{0,1,2,3,4};
		adapter = new TravelPagerAdapter(this, mStatuses);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Maps the page position to its button id. It must hold exactly as many ids as the
				// adapter has pages, or a swipe throws ArrayIndexOutOfBoundsException.
				mRadioGroup.check(new int[]{R.id.user_travel_all, R.id.user_travel_no_payment, R.id.user_travel_no_travel, R.id.user_travel_traveling, R.id.user_travel_no_evaluate}[position]);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_travel_all:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.user_travel_no_payment:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.user_travel_no_travel:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.user_travel_traveling:
			mViewPager.setCurrentItem(3);
			break;
		case R.id.user_travel_no_evaluate:
			mViewPager.setCurrentItem(4);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(RESULT_CODE == resultCode) {
			mViewPager.setCurrentItem(0);
			// Taken after the jump to page 0. It is cast to TravelView and is used only in the
			// REQUEST_COMMENT branch.
			View view = adapter.getCurrentView();
			TravelView currentView = (TravelView)view;
			SparseArray<Boolean> refreshMap = adapter.getRefreshMap();
			// Read back after setCurrentItem(0), so the page flagged here is normally page 0.
			int currentItem = mViewPager.getCurrentItem();
			refreshMap.put(currentItem, true);
			// For a comment result, every page is flagged and the current one reloads at once. Any
			// other request returning RESULT_CODE flags only the current page.
			if(REQUEST_COMMENT == requestCode) {
				 refreshMap.put(1, true);
				 refreshMap.put(2, true);
				 refreshMap.put(3, true);
				 refreshMap.put(4, true);
				 currentView.startLoadData(true);
			}
			adapter.notifyDataSetChanged();
		} else if(resultCode == RESULT_OK){
			refresh();
		}
	}
	
	/**
	 * Same steps as the comment branch above: flag pages 0–4, force a reload of the visible
	 * TravelView, then notify the adapter. The cast assumes the adapter's current view is a
	 * TravelView.
	 */
	public void refresh(){
		mViewPager.setCurrentItem(0);
		TravelView currentView = (TravelView)adapter.getCurrentView();
		SparseArray<Boolean> refreshMap = adapter.getRefreshMap();
		int currentItem = mViewPager.getCurrentItem();
		refreshMap.put(currentItem, true);
		refreshMap.put(1, true);
		refreshMap.put(2, true);
		refreshMap.put(3, true);
		refreshMap.put(4, true);
		currentView.startLoadData(true);
		adapter.notifyDataSetChanged();
	}
	
}

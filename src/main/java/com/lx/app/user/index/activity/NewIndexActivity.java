/*
 * Shows a two-page ViewPager kept in step with a two-button radio group, plus a city button that
 * shows and changes the city stored on the application singleton. onCreate reads the application
 * instance, wires the views, builds the pager adapter with page statuses 0 and 1, and then
 * resolves the starting city. setLocaton must run after initView because it writes to locationBtn.
 * A radio tap moves the pager, and a page change checks the matching button through paymentInts. A
 * chosen city, from LocationCityActivity or the switch dialog, is saved on the application and
 * followed by refresh.
 */
package com.lx.app.user.index.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.user.index.adapter.IndexPagerAdapter;
import com.lx.app.user.index.view.IndexView;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.area.City;
import com.lx.app.view.dialog.CommonDialog;

/**
 * 启动分页
 *
 */
public class NewIndexActivity extends BaseActivity {
	
	RadioGroup indexRadioGroup;

	private RadioButton scenicRbtn;

	private RadioButton expertRbtn;
	private int currentItem;

	
	// 标识选择的全局变量
	public static final int SENIC_RB = 0;//景区
	/**
	 * These values serve both as page positions and as keys in the adapter's refresh map, so they
	 * must stay 0 and 1 to line up with paymentInts.
	 */
	public static final int EXPERT_RB = 1;//专家

	private ViewPager viewPager;

	private IndexPagerAdapter indexPageAdapter;
	private int[] mStatuses;

	private MyApplication instance;
	private Member member;

	private Button locationBtn;

	AreaSelector areaSelector;
	
	
	private City selectedCity;
	/**
	 * Links the launch in locate to the result handled in onActivityResult.
	 */
	private static final int SELECT_CITY_REQUEST = 123;

	/**
	 * Button ids listed in page order; onPageSelected indexes this array, so position 0 checks the
	 * scenic button and position 1 the expert button.
	 */
	int[] paymentInts = {R.id.scenic_radio_btn,R.id.expert_radio_btn};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_index);
		
		
		
		instance = MyApplication.getInstance();
		member = instance.getMember();
		
		// Created before setLocaton, which looks up cities by name through it.
		areaSelector = new AreaSelector(context);
		initView();
		setView();
		setLocaton();
	}
	
	public void initView(){
		viewPager = (ViewPager) findViewById(R.id.viewPager1);
		indexRadioGroup = (RadioGroup)findViewById(R.id.index_radio_group);
		scenicRbtn = (RadioButton)findViewById(R.id.scenic_radio_btn);
		expertRbtn = (RadioButton)findViewById(R.id.expert_radio_btn);
		
		locationBtn = (Button)findViewById(R.id.locationBtn);
	}
	
	private void setView(){
		scenicRbtn.setOnClickListener(onClickListener);
		expertRbtn.setOnClickListener(onClickListener);
		// One entry per page, so the adapter builds two pages.
		mStatuses = new int[]{SENIC_RB,EXPERT_RB};//景点，专家
		indexPageAdapter = new IndexPagerAdapter(this, mStatuses);
		viewPager.setAdapter(indexPageAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}
	
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.scenic_radio_btn:
				viewPager.setCurrentItem(SENIC_RB);
				break;
				
			case R.id.expert_radio_btn:
				viewPager.setCurrentItem(EXPERT_RB);
				break;
			default:
				break;
			}
		}
	};
	
	
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		private Animation animation;

		@Override
		public void onPageSelected(int positon) {
			// Checking the group here keeps the buttons in sync when the user swipes rather than
			// taps.
			indexRadioGroup.check(paymentInts[positon]);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	
	//选择城市 定位
	public void locate(View view){
		startActivityForResult(new Intent(context, LocationCityActivity.class), SELECT_CITY_REQUEST);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick from the city screen is handled; a cancelled return leaves the
		// city and the pages unchanged.
		if(resultCode == RESULT_OK && requestCode == SELECT_CITY_REQUEST){
			City city = (City)data.getSerializableExtra("city");
			instance.setSelectedCity(city);
			String cityName = city.getName();
			// Fallback label for a picked city with no name; the stored city itself is left as
			// picked.
			if(TextUtils.isEmpty(cityName)){
				cityName = "广州市";
			}
			locationBtn.setText(cityName);
			refresh();
		}
	}
	
	/**
	 * Marks both pages in the adapter's refresh map so each reloads when next built, reloads the
	 * visible page at once through refreshbyCity, and then notifyDataSetChanged makes the pager
	 * query the adapter again.
	 */
	public void refresh(){
		IndexView currentView = (com.lx.app.user.index.view.IndexView) indexPageAdapter.getCurrentView();
		SparseArray<Boolean> refreshMap = indexPageAdapter.getRefreshMap();
		refreshMap.put(SENIC_RB, true);
		refreshMap.put(EXPERT_RB, true);
		
		currentView.refreshbyCity(true);
		indexPageAdapter.notifyDataSetChanged();
	}

	/**
	 * With a stored city and a located name that the selector knows and that differs, a dialog
	 * asks whether to switch; otherwise the stored name is shown. Without a stored city, the
	 * located city is used if a name exists, else a fixed default city is saved. Example: stored
	 * A, located B: confirm makes B current and refreshes, cancel keeps A.
	 */
	private void setLocaton() {
		selectedCity = instance.getSelectedCity();
		final String cityName = instance.getLocation().getCity();
		if (selectedCity != null) {
			if (!TextUtils.isEmpty(cityName)) {
				final City currentCity = areaSelector.getCityByName(cityName);
				//定位城市与记录的城市名称不同，提醒切换城市
				if (currentCity != null && !cityName.equals(selectedCity.getName())) {
					CommonDialog commonDialog = new CommonDialog(context);
					commonDialog.setTitle("切换城市");
					commonDialog.setMsg("切换到" + cityName);
					commonDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							locationBtn.setText(cityName);
							// The stored City object is changed in place, taking its code from the
							// looked-up city and the located name.
							selectedCity.setCode(currentCity.getCode());
							selectedCity.setName(cityName);
							instance.setSelectedCity(selectedCity);
							
							refresh();
						}
					});
					commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							locationBtn.setText(selectedCity.getName());
						}
					});
					commonDialog.show();
				} else {
					locationBtn.setText(selectedCity.getName());
				}
			} else {
				locationBtn.setText(selectedCity.getName());
			}
		} else {
			if (!TextUtils.isEmpty(cityName)) {
				City city = areaSelector.getCityByName(cityName);
				instance.setSelectedCity(city);
				locationBtn.setText(city.getName());
			} else {
				City city = new City();
				city.setCode("4401");
				city.setName("广州市");
				instance.setSelectedCity(city);
				locationBtn.setText("广州市");
			}
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key handling is handed to BaseActivity.exit.
        return super.exit(keyCode, event);
    }
}

/*
 * A compound view lets the user pick a province, then a city inside it, then a district inside
 * that city, each from a list dialog, and keeps the three picks as its current selection. A tap on
 * one of three row layouts goes through onClick to selectProvince, selectCity or selectCounty.
 * Each of these loads its choices from an AreaSelector and shows them in an AreaSelctorDialog.
 * Picking a higher level clears the lower picks and their labels, so the chain stays consistent.
 * setAddress restores a selection by matching names, and the getters read the names back, giving
 * empty text for any unset level.
 */
package com.lx.app.util.area;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;

import java.util.ArrayList;
import java.util.List;

public class AreaLayout extends LinearLayout implements View.OnClickListener {
	private AreaSelector mCityCodeSelector;
	private Context mContext;

	static final int SHOW_DATAPICK = 0;
	private TextView mProvinceTxt, mCityTxt, mCountyTxt;
	/**
	 * The current picks. A level is only offered once the level above it is set, and onClick
	 * checks them in that order before it opens a dialog.
	 */
	private Province mSelectedProvince;
	private City mSelectedCity;
	private District mSelectedDistrict;

	public AreaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		// Each layout builds its own AreaSelector, and that constructor copies the database asset
		// to storage again.
		mCityCodeSelector = new AreaSelector(mContext);
	}

	public AreaLayout(Context context) {
		super(context);
		mContext = context;
		initView();
		mCityCodeSelector = new AreaSelector(mContext);
	}
	

	/**
	 * Shows the given names exactly as passed. It then looks up a province with an equal name,
	 * then a city of that province, then a district of that city. Each level is searched only if
	 * the level above it is set.
	 */
	public void setAddress(String province, String city, String county) {
		mProvinceTxt.setText(province);
		mCityTxt.setText(city);
		mCountyTxt.setText(county);
		List<Province> provinceList = mCityCodeSelector.getProvinces();
		if (provinceList != null) {
			for (Province tmpP : provinceList) {
				if (tmpP.getName().equals(province)) {
					mSelectedProvince = tmpP;
					break;
				}
			}
		}
		
		if (mSelectedProvince != null) {
			List<City> cityList = mCityCodeSelector.getCities(mSelectedProvince);
			for (City tmpC : cityList) {
				if (tmpC.getName().equals(city)) {
					mSelectedCity = tmpC;
					break;
				}
			}
		}
		
		if (mSelectedCity != null) {
			List<District> countyList = mCityCodeSelector.getDistricts(mSelectedCity);
			if (countyList != null) {
				for (District tmpD : countyList) {
					if (tmpD.getName().equals(county)) {
						mSelectedDistrict = tmpD;
						break;
					}
				}
			}
		}
	}

	/**
	 * Inflates area_layout and adds it as a full-width child. The text and row ids looked up next
	 * must exist in that layout, and this view handles clicks on all three rows.
	 */
	private void initView() {
		View noticeView = LayoutInflater.from(mContext).inflate(
				R.layout.area_layout, null);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(noticeView, layoutParams);
		mProvinceTxt = (TextView) findViewById(R.id.province);
		mCityTxt = (TextView) findViewById(R.id.city);
		mCountyTxt = (TextView) findViewById(R.id.county);
	
		findViewById(R.id.provinceLayout).setOnClickListener(this);
		findViewById(R.id.cityLayout).setOnClickListener(this);
		findViewById(R.id.countyLayout).setOnClickListener(this);
		
	}

	/**
	 * The name list is built in the same order as the provinces list, so the position the dialog
	 * reports indexes straight back into provinces.
	 */
	public void selectProvince() {
		final List<Province> provinces = mCityCodeSelector.getProvinces();
		final List<String> strProvinces = new ArrayList<String>();
		for (Province p : provinces) {
			strProvinces.add(p.getName());
			System.out.println(p.getName());
		}
		
		final AreaSelctorDialog dialog = new AreaSelctorDialog(mContext, strProvinces, new AreaSelctorDialog.OnItemClickListener() {

			@Override
			public void onItemClick(int select) {
				mSelectedProvince = provinces.get(select);
				// A new province clears the earlier city and district, so the getters never return
				// a city that belongs to another province.
				mSelectedCity = null;
				mSelectedDistrict = null;
				mProvinceTxt.setText(mSelectedProvince.getName());
				mCityTxt.setText("");
				mCountyTxt.setText("");
			}
		});
		dialog.show();
	}

	/**
	 * Works like selectProvince, but lists only the cities under the given province and resets
	 * only the district below it.
	 */
	public void selectCity(Province province) {
		final List<City> cities = mCityCodeSelector.getCities(province);
		final List<String> strCities = new ArrayList<String>();
		for (City city : cities) {
			strCities.add(city.getName());
			System.out.println(city.getName());
		}
		
		final AreaSelctorDialog dialog = new AreaSelctorDialog(mContext, strCities, new AreaSelctorDialog.OnItemClickListener() {

			@Override
			public void onItemClick(int select) {
				mSelectedCity = cities.get(select);
				mSelectedDistrict = null;
				mCityTxt.setText(mSelectedCity.getName());
				mCountyTxt.setText("");
			}
		});
		dialog.show();
	}

	public void selectCounty(City city) {
		final List<District> districts = mCityCodeSelector.getDistricts(city);
		final List<String> strDistricts = new ArrayList<String>();
		for (District d : districts) {
			System.out.println(d.getName());
			strDistricts.add(d.getName());
		}
		
		// A city without districts offers itself as the only choice
		if (districts.size() == 0) {
			District district = new District();
			district.setName(city.getName());
			districts.add(district);
			strDistricts.add(city.getName());
		}
		
		final AreaSelctorDialog dialog = new AreaSelctorDialog(mContext, strDistricts, new AreaSelctorDialog.OnItemClickListener() {

			@Override
			public void onItemClick(int select) {
				mSelectedDistrict = districts.get(select);
				mCountyTxt.setText(mSelectedDistrict.getName());
			}
		});
		dialog.show();
		
	}


	/**
	 * Opens a dialog only when the parent level is picked; otherwise it shows a toast naming the
	 * first missing level. Tapping the county row with a province but no city gives the city
	 * message. With neither picked, it gives the same message as the city row.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.provinceLayout:
			selectProvince();
			break;
		case R.id.cityLayout:
			if (mSelectedProvince != null)
				selectCity(mSelectedProvince);
			else {
				Toast.makeText(mContext, "请先选择省份", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.countyLayout:
			if (mSelectedCity != null)
				selectCounty(mSelectedCity);
			else {
				if (mSelectedProvince != null)
					Toast.makeText(mContext, "请先选择城市", Toast.LENGTH_LONG).show();
				else {
					Toast.makeText(mContext, "请先选择省份", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}
	
	/**
	 * These getters return the picked name, or empty text while that level is unset.
	 */
	public String getProvince() {
		String str = "";
		if (mSelectedProvince != null)
			str = mSelectedProvince.getName();
		return str;
	}
	
	public String getCity() {
		String str = "";
		if (mSelectedCity != null)
			str = mSelectedCity.getName();
		return str;
	}
	
	public String getDistrict() {
		String str = "";
		if (mSelectedDistrict != null)
			str = mSelectedDistrict.getName();
		return str;
	}
	
	
}

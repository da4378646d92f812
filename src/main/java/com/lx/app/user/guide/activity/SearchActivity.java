/*
 * Collects guide search filters into one SearchData object and returns it to the calling screen.
 * Each click handler either opens a choice dialog or starts a child activity for a result. Dialog
 * listeners write a code into a field of `data` and show the chosen label in the matching
 * TextView. Results from the nickname and city pickers come back through onActivityResult and are
 * routed by request code. ok() puts `data` into the result intent under SEARCH_DATA and finishes.
 */
package com.lx.app.user.guide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.location.city.SelectCityActivity;
import com.location.city.bean.CityModel;
import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.MyApplication;
import com.lx.app.user.userinfo.activity.SearchNickNameActivity;
import com.lx.app.util.MyLog;
import com.lx.app.util.SearchData;
import com.lx.app.util.area.City;
import com.lx.app.view.dialog.AgeDialog;
import com.lx.app.view.dialog.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchActivity extends BaseActivity {

	/**
	 * area() and hometown() both start SelectCityActivity, so only these request codes tell
	 * onActivityResult which field the returned city belongs to.
	 */
	private static final int REQUEST_CODE_CITY_LIST = 45;
	private static final int REQUEST_CODE_HOMETOWN = 46;
	private static final int REQUEST_CODE_NICKNAME = 47;

	public static final String SEARCH_DATA = "search_data";
	private City  selectedCity;
	/**
	 * The single criteria object. Dialog listeners and onActivityResult change it, and ok() hands
	 * it back. An empty string here means "no limit", because SearchResultActivity skips empty
	 * fields when it builds the query.
	 */
	private SearchData data = new SearchData();

	private TextView nickTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		nickTxt = (TextView) findViewById(R.id.nickText);
	}

	/**
	 * 昵称点击事件
	 * 
	 * @param v
	 */
	public void nickname(View v) {
		Intent intent = new Intent(context, SearchNickNameActivity.class);
		// Passes the nickname now shown so the nickname screen can start from it.
		intent.putExtra("requestnickname", nickTxt.getText().toString());
		startActivityForResult(intent, REQUEST_CODE_NICKNAME);
	}

	/**
	 * 年龄点击事件
	 * 
	 * @param v
	 */
	public void age(View v) {	
		AgeDialog.OnClickLocationListener listener = new AgeDialog.OnClickLocationListener() {
			@Override
			public void onClick(String startAge, String endAge) {
				TextView textView = (TextView) findViewById(R.id.ageText);
				// Example: start "20" with end "不限" stores ageStart "20" and ageEnd "", and shows
				// "20-不限". Start "20" with end "18" is rejected, so the text and ageEnd stay as
				// they were.
				if (!"不限".equals(startAge)) { // 开始年龄不是不限
					// ageStart is overwritten before the range check, so the old value is kept
					// here to restore if the range is rejected.
					String previousAgeStart = data.ageStart;
					data.ageStart = startAge;
					if ("不限".equals(endAge)) { // 结束年龄选择不限
						data.ageEnd = "";
						textView.setText(data.ageStart + "-" + "不限");
					} else { // 结束年龄已选择，需不小于开始年龄
						// Any value other than "不限" is parsed as an integer, so the dialog must
						// supply numeric strings.
						int start = Integer.parseInt(startAge);
						int end = Integer.parseInt(endAge);
						if (start <= end) {
							data.ageStart = startAge;
							data.ageEnd = endAge;
							textView.setText(data.ageStart + "-" + data.ageEnd);
						}else {
							data.ageStart = previousAgeStart;
							showToast("您选择的年龄范围不正确");
						}
					}
				} else { // 开始年龄选择不限
					if ("不限".equals(endAge)) {
						data.ageStart = "";
						data.ageEnd = "";
						textView.setText("不限");
					} else {
						data.ageStart = "";
						data.ageEnd = endAge;
						textView.setText("不限-" + data.ageEnd);
					}
				}
				MyLog.e("data.ageStart:"+data.ageStart +"  data.ageEnd:"+data.ageEnd);
			}
		};
		AgeDialog dialog = new AgeDialog(context, listener);
		dialog.show();
	}

	/**
	 * 城市列表
	 * 
	 * @param v
	 */
	public void area(View v) {
		Intent intent = new Intent(context, SelectCityActivity.class);
		startActivityForResult(intent, REQUEST_CODE_CITY_LIST);
	}

	/**
	 * 体形点击事件
	 * 
	 * @param v
	 */
	public void size(View v) {
		
		// The label list is built from the map's key iteration order, and the listener reads
		// labels from that same list. This keeps each label matched to its code whatever order
		// HashMap yields.
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("偏瘦", "001");
		map.put("偏胖", "002");
		Set<String> set = map.keySet();
		Iterator<String> it = set.iterator();
		final List<String> strings = new ArrayList<String>(); 
		while(it.hasNext()){
			strings.add(it.next());
		}
		
		CustomDialog.OnItemClickListener listener = new CustomDialog.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				String key = strings.get(position);
				String value = map.get(key);
				data.dicBodilyForm = value;
				TextView textView = (TextView) findViewById(R.id.sizeText);
				textView.setText(key);
			}
		};
		CustomDialog dialog = new CustomDialog(context,strings, listener);
		dialog.show();
	}

	/**
	 * 学历点击事件
	 * 
	 * @param v
	 */
	public void education(View v) {
		// Labels and codes are parallel arrays: the dialog position picks both, so the two arrays
		// must stay the same length and order.
		final String keys []= {"初中","中专/职高/技校","高中","大专","本科","硕士","博士","博士后 "};
		final String values []= {"001","002","003","004","005","006","007","008"};
		CustomDialog.OnItemClickListener listener = new CustomDialog.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				String key = keys[position];
				String value = values[position];
				data.dicEducation = value;
				TextView textView = (TextView) findViewById(R.id.educationText);
				textView.setText(key);
			}
		};
		CustomDialog dialog = new CustomDialog(context,keys, listener);
		dialog.show();
	}

	/**
	 * 导游证 点击事件
	 * 
	 * @param v
	 */
	public void guideCertificate(View v) {
		// Same parallel-array pattern, storing "0" or "1" in isHaveGuidIdCard.
		final String[] keys = { "无", "有"};
		final String[] values = { "0", "1"};
		CustomDialog.OnItemClickListener listener = new CustomDialog.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				String key = keys[position];
				String value = values[position];
				data.isHaveGuidIdCard = value;
				TextView textView = (TextView) findViewById(R.id.guideCertificateText);
				textView.setText(key);
			}
		};
		CustomDialog dialog = new CustomDialog(context, keys, listener);
		dialog.show();
	}

	/**
	 * 性别点击事件
	 * 
	 * @param v
	 */
	public void sex(View v) {
		// Same parallel-array pattern, storing "0" or "1" in sex.
		final String[] keys = { "女", "男"};
		final String[] values = { "0", "1"};
		CustomDialog.OnItemClickListener listener = new CustomDialog.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				String key = keys[position];
				String value = values[position];
				data.sex = value;
				TextView textView = (TextView) findViewById(R.id.sexText);
				textView.setText(key);
			}
		};
		CustomDialog dialog = new CustomDialog(context, keys, listener);
		dialog.show();
	}

	/**
	 * 职业点击事件
	 * 
	 * @param v
	 */
	public void position(View v) {
		// Same parallel-array pattern, storing the chosen code in dicProfession.
		final String[] keys = { "暂无","暂无" };
		final String[] values = { "001","1"};
		CustomDialog.OnItemClickListener listener = new CustomDialog.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				String key = keys[position];
				String value = values[position];
				data.dicProfession = value;
				TextView textView = (TextView) findViewById(R.id.positionText);
				textView.setText(key);
			}
		};
		CustomDialog dialog = new CustomDialog(context,keys, listener);
		dialog.show();
	}
	/**
	 * 家乡点击事件
	 * 
	 * @param v
	 */
	public void hometown(View v) {
		// Reuses the city picker. REQUEST_CODE_HOMETOWN routes the result into homeTown instead of
		// areaCode.
		Intent intent = new Intent(context, SelectCityActivity.class);
		startActivityForResult(intent, REQUEST_CODE_HOMETOWN);
	}

	/**
	 * 确定按钮
	 * 
	 * @param v
	 */
	public void ok(View v) {
		Intent intent = new Intent();
		intent.putExtra(SEARCH_DATA, data);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child screens are ignored, so earlier selections survive.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_CITY_LIST://选择地区之后
				// The Intent parameter shadows the field named data, which is why the criteria
				// object is reached through this.data below.
				Serializable serializable = data.getSerializableExtra("select_city");
				// instanceof also rejects a missing extra, which leaves the area unchanged.
				if(serializable instanceof CityModel){
					CityModel cityModel = (CityModel) serializable;
					selectedCity = new City();
					selectedCity.setCode(cityModel.getCode());
					selectedCity.setName(cityModel.getName());
					this.data.areaCode = selectedCity.getCode();
					
					MyApplication application = MyApplication.getInstance();
					// The city chosen here also replaces the application-wide selected city.
					// Picking a hometown later does the same.
					application.setSelectedCity(selectedCity);
					TextView textView = (TextView) findViewById(R.id.areaText);
					textView.setText(selectedCity.getName());
				}
				break;
			case REQUEST_CODE_HOMETOWN://选择家乡之后
				Serializable serializable1 = data.getSerializableExtra("select_city");
				if(serializable1 instanceof CityModel){
					CityModel cityModel = (CityModel) serializable1;
					selectedCity = new City();
					selectedCity.setCode(cityModel.getCode());
					selectedCity.setName(cityModel.getName());
					this.data.homeTown = selectedCity.getCode();
					
					MyApplication application = MyApplication.getInstance();
					application.setSelectedCity(selectedCity);
					TextView textView = (TextView) findViewById(R.id.hometownText);
					textView.setText(selectedCity.getName());
				}
				break;
			case REQUEST_CODE_NICKNAME:
				// The returned nickname is shown and also stored in the criteria.
				String nickname = data.getStringExtra("nickname");
				nickTxt.setText(nickname);
				this.data.nickname = nickname;
				break;
			default:
				break;
			}
		}
	}
}

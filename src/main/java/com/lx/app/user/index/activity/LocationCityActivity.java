/*
 * Lets the user choose a city and returns it to the caller with RESULT_OK as a City under the
 * "city" extra. onCreate reads the member, builds the views, then load requests the list of open
 * cities. LoadHandler shows the located city in cityTxt when AreaSelector knows it and binds the
 * returned city codes to the list. A tap on cityTxt or on a list row finishes the screen with that
 * city.
 */
package com.lx.app.user.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.Response_OpenCity_List;
import com.lx.app.user.index.adapter.CityAdapter;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.area.City;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationCityActivity extends BaseActivity   {

	private TextView cityTxt;
	private ListView cityListView;
	private MyApplication intance;
	private Member member;
	/**
	 * City codes in the order the adapter shows them. Row clicks index this list, and it is
	 * replaced by the server's list in onSuccess.
	 */
	List<String> citys = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_city_activity);
		intance = MyApplication.getInstance();
		member = intance.getMember();
		initView();
		load();
	}

	public void initView() {
		
		//定位城市
		cityTxt = (TextView) findViewById(R.id.location_city_txt);
		cityTxt.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cityName = cityTxt.getText().toString();
				// Does nothing while the label is empty. Otherwise the City is looked up by its
				// displayed name.
				if(!TextUtils.isEmpty(cityName)){
					AreaSelector areaSelector = new AreaSelector(context);
					City city = areaSelector.getCityByName(cityName);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("city", city);
					intent.putExtras(bundle );
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		//城市列表
		cityListView = (ListView) findViewById(R.id.city_listview);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				if(citys != null && citys.size() > 0){
					// Positions index citys directly because this ListView adds no header rows.
					String cityCode = citys.get(postion);
					if (!TextUtils.isEmpty(cityCode)) {
						
						City city = new City();
						city.setCode(cityCode);
						AreaSelector areaSelector = new AreaSelector(context);
						// Only the code comes from the server, and the display name is resolved
						// locally from it.
						String cityName = areaSelector.getCityNameByCode(cityCode);
						city.setName(cityName);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("city", city);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
		
	}
	
	
	public void load(){
		Map<String, String> map = new HashMap<String, String>();
		// The account is sent only when a member is logged in.
		if(member != null){
			map.put("account", member.getAccount());
		}
		
		String url = "http://203.0.113.10:8080/lx/appGuideAction2!openCityList.do";
		HttpUtil.get(context, url, map, new LoadHandler (),"正在查询");
	}
	
	private class LoadHandler implements HttpResponseHandler{
		@Override
		public void onSuccess(String content) throws Exception {
			Response_OpenCity_List response = JsonUtil.fromJson(content, Response_OpenCity_List.class);
			
			switch (response.getStatus()) {
			case 1:
				AreaSelector areaSelector = new AreaSelector(context);
				// The label is filled only when the located city name maps to a known city, so
				// unknown locations leave it unchanged.
				City city = areaSelector.getCityByName(intance.getLocation().getCity());
				if (city != null) {
					cityTxt.setText(city.getName());
				}
				City currentCity = intance.getSelectedCity();
				
				citys = response.getCitys();
				// The adapter also receives the code of the currently selected city.
				CityAdapter adapter = new CityAdapter(context, citys,currentCity.getCode());
				cityListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				break;
	
			default:
				// 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(context, "加载失败",0).show();
				break;
			}
		}
		@Override
		public void onFailure(Throwable error) {
			// Shows its own toast only when HttpUtil reports it has not already shown one for this
			// error.
			if(!HttpUtil.hasShowErrorToast(error)){
				Toast.makeText(context, "加载失败" ,0).show();
			}
		}
	}

}

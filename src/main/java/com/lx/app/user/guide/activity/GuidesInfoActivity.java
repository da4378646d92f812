/*
 * Shows and edits the logged-in member's guide profile. onCreate takes the Member from
 * MyApplication, initView wires the province and city buttons and the service-time radio group,
 * and initData fills the views from member.getGuide(). Choosing a city posts its area code to
 * UPDATE_INFO, and changing the radio selection posts serviceDate. Both handlers replace the
 * application's Member with the returned one on status 1. The price, remark and introduction
 * editors are opened with request 456, and RESULT_OK reruns initData.
 */
package com.lx.app.user.guide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.UserInfoIntroductionActivity;
import com.lx.app.user.userinfo.activity.UserInfoServicePriceActivity;
import com.lx.app.user.userinfo.activity.UserinfoServiceRemarkActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.area.AreaSelctorDialog;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.area.City;
import com.lx.app.util.area.Province;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 向导个人信息页面
 */
public class GuidesInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView userinfoGuideServicePriceTxt,userinfoGuideServiceRemarkTxt,userinfoGuideIcardTxt,userinfoGuideNameTxt,introductionTxt;
	private ImageView icardImageView,guideImageView;
	private Button updateProvinceBtn,updateCityBtn;
	private AreaSelector mCityCodeSelector;
	/**
	 * Starts as an empty Province and is set either by initData from the area code or by the
	 * province dialog; the city dialog needs it to have a name.
	 */
	private Province mSelectedProvince;
	private City mSelectedCity;
	private RadioGroup timeBtn;
	private RadioButton workBtn,workDayBtn,everyDayBtn;
	/**
	 * Holds the serviceDate code sent by update(): "1", "2" or "3".
	 */
	private String selectTime;
	/**
	 * Set while initData restores serviceDate; a checked change made then is skipped
	 * so restoring the saved value does not post it back.
	 */
	private  boolean isFirst=false;
	private MyApplication instance ;
	private Member member;
	private BitmapUtils bitmapUtils;
	private FinalBitmap fb;//外网
	private View tiShiView;
	/**
	 * The three editor launchers use the same literal 456, so a RESULT_OK from any of them
	 * refreshes the page.
	 */
	private static final int REQUEST_INTRODUCTION=456;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guideinfo);
		// Supplies the province and city lists shown in the selection dialogs.
		mCityCodeSelector = new AreaSelector(context);
		mSelectedProvince = new Province();
		instance = MyApplication.getInstance();
		member = instance.getMember();
		initView();
		initData();
	}
	
	
	public void initView(){
		updateProvinceBtn = (Button)findViewById(R.id.update_province_btn);
		updateProvinceBtn.setOnClickListener(this);
		updateCityBtn = (Button)findViewById(R.id.update_city_btn);
		updateCityBtn.setOnClickListener(this);
		userinfoGuideServicePriceTxt = (TextView)findViewById(R.id.userinfo_guide_service_price_txt);
		userinfoGuideServiceRemarkTxt = (TextView)findViewById(R.id.userinfo_guide_service_remark_txt);
		userinfoGuideIcardTxt = (TextView)findViewById(R.id.userinfo_icard_txt);
		userinfoGuideNameTxt = (TextView)findViewById(R.id.userinfo_guide_name);
		icardImageView = (ImageView)findViewById(R.id.icard_imageview);
		guideImageView = (ImageView)findViewById(R.id.guide_image_view);
		introductionTxt = (TextView)findViewById(R.id.introduction_txt);
		timeBtn=(RadioGroup) findViewById(R.id.time_radiogroup_btn);
		workBtn = (RadioButton) findViewById(R.id.work_btn);
		workDayBtn = (RadioButton) findViewById(R.id.workday_btn);
		everyDayBtn = (RadioButton) findViewById(R.id.everyday_btn);
		timeBtn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button's text to a code: 周末 gives "1", 工作日 gives "2", 每天 gives
				// "3". Text that matches none leaves the previous selectTime.
				int selectId=group.getCheckedRadioButtonId();
				String isCheckTxt =((RadioButton)findViewById(selectId)).getText().toString();
				if("周末".equals(isCheckTxt)){
					selectTime="1";
				}else if("工作日".equals(isCheckTxt)){
					selectTime="2";
				}else if("每天".contains(isCheckTxt)){
					selectTime="3";
				}
				// A change fired while initData restores the saved value consumes the flag instead
				// of posting. Every later change by the user calls update().
				if(isFirst){
					isFirst=false;
					}else{
					update();
				}
				
			}
		});
		tiShiView = findViewById(R.id.tishi_view);
	}
	
	public void initData(){
		// Re-read so that a Member replaced in MyApplication since onCreate is the one shown.
		member=instance.getMember();
		fb = FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.head);
		fb.configLoadingImage(R.drawable.head);
			// member itself must be non-null here; only its guide is checked, and without a guide
			// no view is filled.
			if(member.getGuide()!=null){
				Guide guide = member.getGuide();
				String isCheckOk =guide.getIsCheckOK();
				// "1" hides the hint view and "2" shows it; any other value leaves its visibility
				// unchanged.
				if("1".equals(isCheckOk)){
					tiShiView.setVisibility(View.GONE);
				}else if("2".equals(isCheckOk)){
					tiShiView.setVisibility(View.VISIBLE);
				}
				
				// These names are shown first and then overwritten by the area-code lookup below
				// when an area code exists.
				updateProvinceBtn.setText(guide.getProvince());
				updateCityBtn.setText(guide.getCity());
				userinfoGuideServicePriceTxt.setText("¥"+guide.getPrice());
				introductionTxt.setText(guide.getRemark()==null?"暂无":guide.getRemark());
				userinfoGuideNameTxt.setText(guide.getName()==null?"未设置":guide.getName());
				userinfoGuideIcardTxt.setText(guide.getIdcard()==null?"未设置":guide.getIdcard());
				String areaCode=member.getGuide().getAreaCode();
				if(!TextUtils.isEmpty(areaCode)){
					// The first two characters form the province code, and the city is looked up
					// by the full code. For example, "440300" gives province "44". Storing the
					// province lets the city dialog open without picking a province again.
					String provinceCode=areaCode.substring(0,2);
					AreaSelector pSelector = new AreaSelector(context);
					String province1 = pSelector.getProvinceNameByCode(provinceCode);
					mSelectedProvince.setCode(provinceCode);
					mSelectedProvince.setName(province1);
					updateProvinceBtn.setText(province1);
					AreaSelector cSelector = new AreaSelector(context);
					String city1 = cSelector.getCityNameByCode(areaCode);
					updateCityBtn.setText(city1);

				}else{
					updateProvinceBtn.setText("未设置");
					updateCityBtn.setText("未设置");
				}

				//外网
				fb.display(guideImageView,"http://203.0.113.10:8080/lx"+guide.getIdcardPicPath());
				fb.display(icardImageView,"http://203.0.113.10:8080/lx"+guide.getIdcardPicPath2());
				userinfoGuideServiceRemarkTxt.setText(guide.getServiceRemark());
				String region=guide.getServiceDate();
				// Raised only while the saved serviceDate is checked, so the restore does not post
				// the same value back.
				isFirst=true;
				if("1".equals(region)){
					workBtn.setChecked(true);
				}else if("2".equals(region)){
					workDayBtn.setChecked(true);
					
				}else if("3".equals(region)){
					everyDayBtn.setChecked(true);
				}
				isFirst=false;
			}
			
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_province_btn:			
			// Choosing a province only updates the local selection and the button text; nothing is
			// sent until a city is picked.
			final List<Province> provinces = mCityCodeSelector.getProvinces();
			List<String> provinceStrs = new ArrayList<String>();
			for(Province province : provinces){
				provinceStrs.add(province.getName());
			}
			new AreaSelctorDialog(context,provinceStrs,new AreaSelctorDialog.OnItemClickListener() {
				
				@Override
				public void onItemClick(int position) {
					mSelectedProvince = provinces.get(position);
					updateProvinceBtn.setText(mSelectedProvince.getName());
				}
			}).show();
			break;
		case R.id.update_city_btn:
			// The city list depends on the chosen or restored province, so without a named
			// province only a toast is shown.
			if (mSelectedProvince != null && !TextUtils.isEmpty(mSelectedProvince.getName())){
				final List<City> cities = mCityCodeSelector.getCities(mSelectedProvince);
				List<String> cityStrs = new ArrayList<String>();
				for(City city : cities){
					cityStrs.add(city.getName());
					System.out.println(city.getName());
				}
				new AreaSelctorDialog(context,cityStrs,new AreaSelctorDialog.OnItemClickListener() {
					
					@Override
					public void onItemClick(int position) {
						mSelectedCity = cities.get(position);
						updateCityBtn.setText(mSelectedCity.getName());
						// Picking a city posts its code immediately; there is no separate save
						// step.
						updateCity(mSelectedCity.getCode());
					}
				}).show();
				
			}else{
				Toast.makeText(context, "请选择省份", Toast.LENGTH_SHORT).show();
			}		
			
			break;
		default:
			break;
		}
	}
	/**
	 * 更新城市
	 * @param cityCode
	 */
	public void updateCity(String cityCode){
		Map<String, Object> map = new HashMap<String, Object>();
		// account and access_token are read without a null check, so this requires a logged-in
		// member.
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("areaCode", cityCode);
		HttpUtil.get(context, ActionURL.UPDATE_INFO, map, new UpdateCityHandler(),"修改城市");
	}
	
	
	public void serviceprice(View v){
		// All three editors return through onActivityResult with the same code as
		// REQUEST_INTRODUCTION.
		startActivityForResult(new Intent(context, UserInfoServicePriceActivity.class), 456);
	}
	public void serviceexplain(View v){
		startActivityForResult(new Intent(context, UserinfoServiceRemarkActivity.class), 456);
		}
	public void introduction(View v){
		startActivityForResult(new Intent(context, UserInfoIntroductionActivity.class), 456);
		}
	
	/**
	 * 更新日期
	 */
	public void update(){
		Map<String, String> map_normal = new HashMap<String, String>();
		map_normal.put("account", member.getAccount());
		map_normal.put("access_token", instance.getAccessToken());
		// Sends only serviceDate, so the other guide fields are not part of this request.
		map_normal.put("serviceDate",selectTime);
		HttpUtil.get(context, ActionURL.UPDATE_INFO, map_normal, new updateHandler(),"正在更新");
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK&&requestCode==REQUEST_INTRODUCTION){
			initData();
		}
	}
	
	/**
	 * 更新时间
	 */
	private class updateHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception{
			ResponseMemberLogin response  = JsonUtil.fromJson(content, ResponseMemberLogin.class);
			switch (response.getStatus()) {
				case 1:
					Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
					// The returned member replaces the application's copy, but this screen's views
					// are not refilled here.
					instance.setMember(response.getMember());
					break;
				case 88:					
					Toast.makeText(context, "登录凭证已失效，请重新登录", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, LoginActivity.class));
					break;
				default:
					Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
		@Override
		public void onFailure(Throwable error) {
			// The generic failure toast appears only when HttpUtil has not already shown one for
			// this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 更新城市处理
	 *
	 */
	private class UpdateCityHandler implements HttpResponseHandler {

		/**
		 * Handles the response to updateCity with the same status codes as updateHandler: 1 stores
		 * the returned member, 88 opens the login screen, and anything else reports failure.
		 */
		@Override
		public void onSuccess(String content)throws Exception {
			ResponseMemberLogin response  = JsonUtil.fromJson(content, ResponseMemberLogin.class);
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
				instance.setMember(response.getMember());
				break;
			case 88:					
				Toast.makeText(context, "登录凭证已失效，请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

/*
 * Shows the signed-in member's guide profile and lets the member edit it or publish it as a
 * service. The data comes from the member cached in MyApplication. initData copies it into the
 * views on create and again on every resume, so edits made in other screens show up here. Service
 * time and area are changed through dialogs that set selectTime or selectCode and call
 * authentication; its handler stores the member the server returns and repaints. Publishing marks
 * the guide released when the server returns status 1, and both back paths go through backDialog.
 */
package com.lx.app.user.guide.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.Dictionary;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.response.Response;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.MyStyleActivity;
import com.lx.app.user.userinfo.activity.UpdateUserInfoActivity;
import com.lx.app.user.userinfo.activity.UserInfoPicsActivity;
import com.lx.app.user.userinfo.activity.UserInfoServicePriceActivity;
import com.lx.app.user.userinfo.activity.UserinfoServiceRemarkActivity;
import com.lx.app.user.userinfo.activity.UserinfoSignatureActivity;
import com.lx.app.user.userinfo.adapter.ImageAdapter;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.area.AreaSelctorDialog;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.area.City;
import com.lx.app.util.area.Province;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.dialog.CommonDialog;
import com.lx.app.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishServiceActivity extends BaseActivity{
	private ImageView sexImageView;
	private ImageView headImageView;
	private TextView mystylesTxt;
	private TextView nickNameTxt;
	private TextView signatureTxt;
	private TextView servicePriceTxt;
	private TextView serviceTimeTxt;
	private TextView serviceAddressTxt;
	private TextView serviceDetailTxt;
	private GridView gridView;
	private MyApplication instance;
	private Member member;
	/**
	 * Service-date code from the time dialog ("1", "2" or "3"). It is never cleared, so each later
	 * authentication call sends it again.
	 */
	private String selectTime;
	private AreaSelector mCityCodeSelector;
	private Province mSelectedProvince;
	private City mSelectedCity;
	/**
	 * City code from the area dialogs, null until a city is picked. Like selectTime, it is kept
	 * and sent again on every later update.
	 */
	private String selectCode = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_service_activity);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		// initData uses mCityCodeSelector to turn the stored area code into names and writes to
		// the views, so the selector and initView must both be set up before initData runs.
		mCityCodeSelector = new AreaSelector(context);
		mSelectedProvince = new Province();
		initView();
		initData();
	}
	
	public void initView() {
		gridView = (GridView) findViewById(R.id.s_gridview);
		// Every grid item opens the same photo screen; the position is ignored.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				Intent intent = new Intent(context, UserInfoPicsActivity.class);
				startActivity(intent);
			}
		});
		signatureTxt = (TextView) findViewById(R.id.s_signature_txt);
		servicePriceTxt = (TextView) findViewById(R.id.s_service_price_txt);
		serviceTimeTxt = (TextView) findViewById(R.id.s_service_time_txt);
		serviceAddressTxt = (TextView) findViewById(R.id.s_service_address_txt);
		mystylesTxt = (TextView) findViewById(R.id.s_mystyles_txt);
		serviceDetailTxt = (TextView) findViewById(R.id.s_service_detail_txt);
		headImageView = (ImageView) findViewById(R.id.s_head_imageview);
		nickNameTxt = (TextView) findViewById(R.id.s_nickname_txt);
		sexImageView = (ImageView) findViewById(R.id.s_sex_imageview);
	}
	
	/**
	 * Rereads the cached member on each call and fills the views only when both the member and its
	 * guide exist. Most fields are set only when non-empty, so an empty value leaves the previous
	 * text on screen.
	 */
	public void initData() {
		member = instance.getMember();
		if (member != null) {
			Guide guide = member.getGuide();
			if (guide != null) {
				String signature = member.getSignature();	
				if (!TextUtils.isEmpty(signature)) {
					signatureTxt.setText(signature);
				}
				List<String> paths = member.getSelfPicPaths();//获取个人照片
				// The adapter is only replaced when there is at least one photo; an empty list
				// keeps whatever the grid already shows.
				if (paths.size() > 0 ) {		
					ImageAdapter adapter=new ImageAdapter(context,paths);			
					gridView.setAdapter(adapter);//绑定适配器
					adapter.notifyDataSetChanged();//重新加载数据
				}
				String mystyle = member.getMyStyles();
				if (!TextUtils.isEmpty(mystyle)) {//判断我的风格是否为空
					StringBuffer mystyleBuffer = new StringBuffer();
					// Each comma-separated code is looked up in Dictionary.myStlyeMap and joined
					// with "、", and the last separator is cut off. For example, "a,b" becomes
					// "A、B" when a maps to A and b to B.
					String[] mystyles = mystyle.split(",");
					for (int i = 0; i < mystyles.length; i++) {
						mystyleBuffer.append(Dictionary.myStlyeMap.get(mystyles[i]) + "、");
					}
					String styles = mystyleBuffer.toString();
					if (!TextUtils.isEmpty(styles)){
						mystylesTxt.setText(styles.substring(0, styles.length() -1));
					}
				}
				// The stored logo path is relative and is appended to the server base before
				// loading.
				String picPath = member.getLogoPicPath();
				if (!TextUtils.isEmpty(picPath)) {
					//通过第三方开源框架Android-Universal-Image-Loader实现头像下载
					setAvatar("http://203.0.113.10:8080/lx" + picPath);
				}
				String nickName = member.getNickName();
				if (!TextUtils.isEmpty(nickName)) {
					nickNameTxt.setText(nickName);
				}
				// Only the value "1" picks the boy icon; any other value, including null, shows
				// the woman icon.
				if ("1".equals(guide.getSex())) {
					sexImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.zp_boy_blue));
				} else {
					sexImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.zp_woman_icon));
				}
				double price = guide.getPrice();
				// A price of 0.0 counts as unset. Because a double is concatenated, a price of 150
				// displays as "150.0元/天".
				if (price != 0.0) {
					servicePriceTxt.setText(price + "元/天");
				}
				String areaCode = guide.getAreaCode();
				if (!TextUtils.isEmpty(areaCode)) {
					try {
						// The first two characters of the area code select the province, and the
						// full code selects the city. For code 330100, the province is looked up
						// by "33". Any exception is logged and leaves the address text unchanged.
						String province = mCityCodeSelector.getProvinceNameByCode(areaCode.substring(0, 2));
						String city = mCityCodeSelector.getCityNameByCode(areaCode);
						serviceAddressTxt.setText(province + city);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				String date = guide.getServiceDate();
				if (!TextUtils.isEmpty(date)) {
					String dateStr = "";
					// These decode the same codes the time dialog sends: 1 is weekends, 2 is
					// workdays, 3 is every day. Any other value sets empty text.
					if ("1".equals(date)) {
						dateStr =  "周末";;
					}
					if ("2".equals(date)) {
						dateStr =  "工作日";;
					}
					if ("3".equals(date)) {
						dateStr =  "每天";;
					}
					serviceTimeTxt.setText(dateStr);
				}
				
				String scenicspots = guide.getScenicSpots();
				StringBuffer desc = new StringBuffer();
				if (!TextUtils.isEmpty(scenicspots)) {
					// Each comma-separated entry has the form "id:name", and only the part after
					// the first colon is kept. For example, "1:A,2:B" gives "我熟悉的景点：A、B".
					String[] scenics = scenicspots.split(",");
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < scenics.length; i++) {
						String[]  ss = scenics[i].split(":");
						buffer.append(ss[1] + "、");
					}
					desc.append("我熟悉的景点："+buffer.toString().substring(0, buffer.toString().length() - 1));
				}
				String cityInMyEye = guide.getCityInMyEye();
				if (!TextUtils.isEmpty(cityInMyEye)) {
					// This is appended straight after the scenic-spot text with no separator
					// between them.
					desc.append("我眼中的："+cityInMyEye);
				}
				// Set even when desc is empty, which clears any earlier description.
				serviceDetailTxt.setText(desc.toString());
				
			}
		}
	}
	/**
	 * Configures and initialises the ImageLoader singleton on every call, then loads the avatar
	 * asynchronously into headImageView.
	 */
	private void setAvatar(final String path) {
		/*************** 通过第三方框架UniversalImageLoader获取 *********************/
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs() // Remove for release app
		.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		
		// Load and display image asynchronously
		int size = (int) (context.getResources().getDisplayMetrics().density * 40);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The current drawable is the loading placeholder, so the old avatar stays visible until
		// the new one arrives; a failed load shows the default avatar.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(headImageView.getDrawable())
		.showImageOnFail(R.drawable.my_account_avatar_default)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)//处理图片Exif信息
		.displayer(new RoundedBitmapDisplayer(size))//圆角
		.build();
		imageLoader.displayImage(path, headImageView, options);
	}	
	public void spicture(View view) {
		Intent intent = new Intent(context, UserInfoPicsActivity.class);
		startActivity(intent);
	}
	
	public void signatures(View view) {
		Intent intent = new Intent(context, UserinfoSignatureActivity.class);
		startActivity(intent);
	}
	
	public void servicePrice(View view) {
		Intent intent = new Intent(context, UserInfoServicePriceActivity.class);
		startActivity(intent);
	}
	
	public void serviceTime(View view) {
		// keys and values are parallel by position: 0 is workdays → "2", 1 is weekends → "1", 2 is
		// every day → "3". They match the decoding in initData.
		final String[] keys = new String[]{"工作日","周末","每天"};
		final String[] values = new String[]{"2","1","3"};
		CustomDialog.OnItemClickListener listener = new CustomDialog.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				selectTime = values[position];
				// The request also carries any area code chosen earlier, because selectCode
				// persists.
				authentication();
			}
		};
		CustomDialog customDialog = new CustomDialog(context, keys, listener);
		customDialog.show();
	}
	
	public void serviceAddress(View view) {
		// Uses two dialogs: a province pick opens a second dialog with that province's cities.
		// Only a city pick sets selectCode and sends an update, so choosing just a province
		// changes nothing on the server.
		final List<Province> provinces = mCityCodeSelector.getProvinces();
		List<String> provinceStrs = new ArrayList<String>();
		for (Province province : provinces) {
			provinceStrs.add(province.getName());
		}
		new AreaSelctorDialog(context, provinceStrs, new AreaSelctorDialog.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				mSelectedProvince = provinces.get(position);
				final List<City> cities = mCityCodeSelector.getCities(mSelectedProvince);
				List<String> cityStrs = new ArrayList<String>();
				for (City city : cities) {
					cityStrs.add(city.getName());
				}
				new AreaSelctorDialog(context, cityStrs, new AreaSelctorDialog.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						mSelectedCity = cities.get(position);
						selectCode = mSelectedCity.getCode();
						authentication();
					}
				}).show();
			}
		}).show();
	}
	
	public void mystyles(View view) {
		Intent intent = new Intent(context, MyStyleActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Opens the remark editor only when the saved guide already has an area code; otherwise it
	 * shows a toast asking to set the area first.
	 */
	public void serviceRemark(View view) {
		member = instance.getMember();
		if (member != null) {
			Guide guide = member.getGuide();
			if (guide != null) {
				
				String areaCode = guide.getAreaCode();
				if (TextUtils.isEmpty(areaCode)) {
					Toast.makeText(context, "先设置服务地区", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context, UserinfoServiceRemarkActivity.class);
					startActivity(intent);
				}
				
			}
		}
	}
	
	public void publish(View view) {
		publishAction();
	}
	
	public void userinfo(View view) {
		startActivity(new Intent(context, UpdateUserInfoActivity.class));
	}
	
	@Override
	public void onBack(View view) {
		backDialog();
	}
	
	/**
	 * Always sends the account and access token from the member field, which the other methods
	 * refresh from the cache. serviceDate and areaCode are added only when they have been chosen.
	 */
	public void authentication() {//更新服务时间和服务地区
		Map<String,Object> map_normal = new HashMap<String, Object>();
		map_normal.put("account", member.getAccount());
		map_normal.put("access_token", instance.getAccessToken());
		if (!TextUtils.isEmpty(selectTime)) {
			map_normal.put("serviceDate", selectTime);
		}
		if (!TextUtils.isEmpty(selectCode)) {
			map_normal.put("areaCode", selectCode);
		}
		HttpUtil.get(context, ActionURL.UPDATE_INFO, map_normal, new AuthenticationHandler(), "正在更新");
	}
	private class AuthenticationHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			// Status 1 replaces the cached member with the server's copy and repaints through
			// initData. Any other status shows a failure toast and keeps the cached member.
			ResponseMemberLogin response = JsonUtil.fromJson(content, ResponseMemberLogin.class);
			int status = response.getStatus();
			switch (status) {
			case 1:
				Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
				instance.setMember(response.getMember());
				initData();
				break;
			default:
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The generic failure toast appears only when hasShowErrorToast returns false.
			boolean result = HttpUtil.hasShowErrorToast(error);
			if(!result) {
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/** 协议类请求*/
	public void publishAction() {
		// Sends only the account and token. The server checks the profile itself and reports the
		// first problem through a status code.
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());// 用户名
		map.put("access_token", instance.getAccessToken());
		HttpUtil.get(context, "http://203.0.113.10:8080/lx/appMemberAction2!release_service.do", map, new PublishActionHandler(), "正在发布");
	}
	private class PublishActionHandler implements HttpResponseHandler{
		@Override
		public void onSuccess(String content) throws Exception {
			Response response = JsonUtil.fromJson(content, Response.class);
			int status = response.getStatus();
			switch (status) {
			case 1:
				// Marks the cached guide as released, so backDialog no longer prompts. Confirming
				// the success dialog closes this screen.
				member.getGuide().setIsReleaseService("1");
				instance.setMember(member);
				final CommonDialog dialog = new CommonDialog(context);
				dialog.setTitle("提示");
				dialog.setMsg("亲，您的服务发布成功");
				dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						finish();
					}
				});
				dialog.show();
				break;
			// Status 2 means already certified. Statuses 3–14, 141 and 142 each name a profile
			// item the server found missing, shown as a toast.
			case 2:
				Toast.makeText(context, "已通过认证", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "上传个人头像", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "个人照片不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(context, "个性签名不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(context, "服务价格不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(context, "服务时间不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(context, "服务地区不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				Toast.makeText(context, "我的范不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 10:
				Toast.makeText(context, "服务景点不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 11:
				Toast.makeText(context, "我眼中的当前城市不能为空", Toast.LENGTH_SHORT).show();
				break;
				
			case 12:
				Toast.makeText(context, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 13:
				Toast.makeText(context, "性别不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 14:
				Toast.makeText(context, "身份证号不能为空", Toast.LENGTH_SHORT).show();
				break;
			// An expired token opens the login screen, and this activity stays on the back stack.
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			case 141:
				Toast.makeText(context, "身份证的手持照片（正面）不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 142:
				Toast.makeText(context, "身份证的手持照片（背面）不能为空", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			boolean result = HttpUtil.hasShowErrorToast(error);
			if(!result) {
				Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity stays open unless backDialog calls
		// finish.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			backDialog();
			return true; 
		}else {
			return super.onKeyDown(keyCode, event);
		} 
	}
	/**
	 * 设置返回的对话框
	 */
	public void backDialog(){
		// Reads the cached member again so a release recorded by PublishActionHandler is seen.
		member = instance.getMember();
		Guide guide = member.getGuide();
		if (guide != null) {
			String isReleaseService = guide.getIsReleaseService();
			// Only "0" triggers the prompt: "继续保密" closes the screen, while "我要发布" just dismisses
			// the dialog so the user can publish. Any other value, or no guide at all, closes the
			// screen directly.
			if ("0".equals(isReleaseService)) {
				final CommonDialog dialog = new CommonDialog(context);
				dialog.setTitle("嗄对了");
				dialog.setMsg("你还没有要不要发布服务？");
				dialog.setNegativeButton("继续保密", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						finish();
					}
				});
				dialog.setPositiveButton("我要发布", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
	
	
	/**
	 * 监听topActivity resume时候调用
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate too, so initData runs twice on first start. After that it repaints
		// whenever the screen returns to the front.
		initData();
	}
}

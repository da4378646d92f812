/*
 * Shows one guide's profile screen and lets the signed-in user chat with or book that guide.
 * onCreate binds the views and sends one request for the guide, by guide id or by member id
 * depending on the "type" extra. It then sizes the tab cursor and wires the tab events. On a
 * success status with data, GuideHandler stores guide and guideMember, fills the header through
 * initData and builds the three-page ViewPager. The radio group and the pager keep each other in
 * step, and the cursor follows the scroll offset. The chat and booking buttons read the shared
 * guide and guideMember fields and send unsigned users to LoginActivity.
 */
package com.lx.app.user.guide.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.ChatLogin;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseGuide;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.user.guide.adapter.MyFragmentPagerAdapter;
import com.lx.app.user.guide.fragment.GuideCommentFragment;
import com.lx.app.user.guide.fragment.GuideInfoFragment;
import com.lx.app.user.guide.fragment.GuideServiceInfoFragment;
import com.lx.app.user.order.activity.OrderActivity;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.util.ChatUtil;
import com.lx.app.util.DateUtils;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NewGuideDetailActivity extends FragmentActivity{
	
	// 控件声明
	private TextView nickNameTxt;
	private ImageView sexImg;
	private TextView userDetailTxt;
	private TextView signatureTxt;
	private ImageButton chatButtonImg;
	private ImageView headImg;
	private ViewPager viewPager ;
	private RadioGroup radioGroup;
	private RadioButton expertRb;
	private RadioButton serviceRb;
	private RadioButton estimateRb;
	private Button subscribeBtn;
	
	MyFragmentPagerAdapter myAdapter;

	private ImageView mTabLine;// 游标
	int[] paymentInts = new int[]{R.id.expert_info_rb,R.id.service_info_rb,R.id.estimate_info_rb};
	
	private ArrayList<Fragment> fragmentList;
	/**
	 * Filled by InitWidth; onPageScrolled divides it by three, so it must be set before the first
	 * scroll callback.
	 */
	private int screenWidth;  //屏幕宽度

	private MyApplication instance;
	private Member member;
	/**
	 * Either may stay null. guideMember comes from the guide's nested member for type "0", or from
	 * the response member for type "1".
	 */
	private Guide guide ;
	private Member guideMember;
	private int guideId;
	private String type; //"0" 按达人编号加载，"1" 按会员编号加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_detail_activity);
		// 初始化application
		instance = MyApplication.getInstance();
		// This snapshot decides whether loadGuideDetail sends account and access_token; the
		// subscribe listener later refreshes it.
		member = instance.getMember();
		initView();
		// Only the request is started here; the header and the pager are filled in
		// GuideHandler.onSuccess, not in onCreate.
		loadGuideDetail();
		InitWidth();
		initEvent();
	}
	
	public void initView() {
		nickNameTxt = (TextView) findViewById(R.id.d_nickname_txt);
		sexImg = (ImageView) findViewById(R.id.d_sex_imageview);
		userDetailTxt = (TextView)findViewById(R.id.d_user_detail_txt);
		signatureTxt = (TextView)findViewById(R.id.d_signature_txt);
		chatButtonImg = (ImageButton) findViewById(R.id.d_chat_btn_imageView);
		chatButtonImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read again on every click, so a login made after onCreate is honoured.
				Member user = instance.getMember();
				if (user != null) {
					if(guide != null){
						Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
						// 即将与之对话的用户
						intent.putExtra("userId", guide.getMemberId() + "");
						Member member = guide.getMember();
						if(member != null){
							intent.putExtra("nickname", guide.getMember().getNickName());
						}else if(guideMember != null){
							intent.putExtra("nickname", guideMember.getNickName());
						}
						startActivity(intent);
					}else{
						Toast.makeText(getApplicationContext(), "暂时无法联系达人", Toast.LENGTH_SHORT).show();
					}
					// Runs whether or not the chat screen was opened, logging the chat client in
					// with the signed-in member's id when it is not connected.
					if (!ChatUtil.connected) {
						ChatLogin clog = ChatLogin.getInstance(getApplicationContext());
						clog.login(user.getMemberId().toString());
					}
				}else{
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		headImg = (ImageView) findViewById(R.id.d_head_imageview);
		
		radioGroup = (RadioGroup) findViewById(R.id.d_radiogroup);
		expertRb = (RadioButton) findViewById(R.id.expert_info_rb);
		serviceRb = (RadioButton) findViewById(R.id.service_info_rb);
		estimateRb = (RadioButton) findViewById(R.id.estimate_info_rb);
		
		mTabLine = (ImageView) findViewById(R.id.d_cursor);
		viewPager = (ViewPager) findViewById(R.id.d_viewPager);
		
		subscribeBtn = (Button)findViewById(R.id.d_subscribe_btn);
		subscribeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Refreshes the field so a login made after onCreate is seen here too.
				member = instance.getMember();
				if (member != null) {
					if(guide == null){
						Toast.makeText(getApplicationContext(), "暂无该达人信息", Toast.LENGTH_SHORT).show();
						return;
					}
					intent.setClass(getApplicationContext(), OrderActivity.class);
					Bundle mBundle = new Bundle();
					Member members = guide.getMember();
					if(members != null){
						mBundle.putSerializable("guide", guide);
					}else{
						// When the guide carries no nested member, guideMember is attached to it
						// so OrderActivity receives a guide with member details.
						guide.setMember(guideMember);
						mBundle.putSerializable("guide", guide);
					}
					intent.putExtras(mBundle);
					startActivity(intent);
					// Closes the detail screen only after the order screen opens; on the login
					// path it stays open so the user can come back to it.
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "没有登录，不能预约达人", Toast.LENGTH_SHORT).show();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 加载数据
	 */
	private void initData() {
		if(guideMember != null){
			// An empty nickname shows a fixed placeholder text instead.
			nickNameTxt.setText(TextUtils.isEmpty(guideMember.getNickName()) ? "达人太懒了" : guideMember.getNickName());
			//判断性别
			String sex = guideMember.getSex();
			if(!TextUtils.isEmpty(sex)){
				// Only "0" and "1" change the icon; any other value keeps the drawable from the
				// layout.
				if ("0".equals(sex)){// 女
					sexImg.setImageDrawable(getResources().getDrawable(R.drawable.zp_woman_icon));
				} else if ("1".equals(sex)){// 男
					sexImg.setImageDrawable(getResources().getDrawable(R.drawable.zp_boy_blue));
				}
			}
			//获取年龄
			int age = 0;
			Date birthday = guideMember.getBirthDay();
			if(birthday != null){
				age = DateUtils.getAgeNumYear(guideMember.getBirthDay());
			}
			//获取地区编码
			String areaString = null;
			// The area is worked out only when guide is non-null. An empty or unknown area code
			// falls back to a fixed city name. With a null guide, the text shows only the age.
			if(guide != null ){
				String areacode = guide.getAreaCode() ;
				AreaSelector area = new AreaSelector(this);
				if(!TextUtils.isEmpty(areacode)){
					areaString = area.getCityNameByCode(areacode);
					if(areaString == null){
						areaString = "广州市";
					}
				}else{
					areaString = "广州市";
				}
			}
			// For example, age 25 and city name C give "25 岁  C", with two spaces before the city.
			userDetailTxt.setText(age + " 岁" + (areaString != null ? "  " + areaString : ""));
			//个性签名
			String signature = guideMember.getSignature();
			if(!TextUtils.isEmpty(signature)){
				signatureTxt.setText(signature);
			}
			//设置头像
			String headPath = guideMember.getLogoPicPath();
			if (!TextUtils.isEmpty(headPath)) {
				setAvatar(headPath);
			}
		}
	}

	/**
	 * Sets up the global ImageLoader with a LIFO, MD5-named disc cache config. It then loads the
	 * avatar from a fixed server base URL with path appended and draws it rounded into headImg.
	 */
	private void setAvatar(String path) {
		//初始化ImageLoader
		//初始化ImageLoaderConfiguration 
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
		//将dp转化为px
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float density = metrics.density;
		// Turns 40 dp into pixels for the corner radius; a density of 2.0 gives 80 px.
		int avatarWidth = (int) (40*density);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The current head drawable is shown while loading and the default avatar on failure;
		// results are cached on disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(headImg.getDrawable())
				.showImageOnFail(R.drawable.my_account_avatar_default)
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(avatarWidth))
				.build();
		imageLoader.displayImage("http://203.0.113.10:8080/lx" + path, headImg, options);
	}

	/**
	 * 设置底部游标的宽度
	 */
	private void InitWidth(){
		DisplayMetrics outMetrics = new DisplayMetrics();  
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);  
		screenWidth = outMetrics.widthPixels;  
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
		// Each of the three tabs gets a third of the screen; a 1080 px wide screen gives a 360 px
		// cursor.
		lp.width = screenWidth/3;
		mTabLine.setLayoutParams(lp);
	}

	/**
	 * viewpager填充fragment
	 */
	public void InitViewPager() {
		// Runs again on each successful response. All three fragments get the same guide under the
		// key "guide". Their order must match page indexes 0, 1 and 2 used by both listeners.
		fragmentList = new ArrayList<Fragment>();
		//数据
		GuideInfoFragment guideInfoFragment = GuideInfoFragment.newInstance("guide", guide);
		GuideServiceInfoFragment guideServiceFragment = GuideServiceInfoFragment.newInstance("guide", guide);
		GuideCommentFragment guideCommentFragment = GuideCommentFragment.newInstance("guide", guide);
		
		fragmentList.add(guideInfoFragment);
		fragmentList.add(guideServiceFragment);
		fragmentList.add(guideCommentFragment);
		
		myAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(myAdapter);
	}

	/**
	 * <p>Title: initEvent</p>
	 * <p>Description: 按钮监听器 </p>
	 */
	private void initEvent() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio id to its page index so a tapped tab moves the pager.
				switch (checkedId) {
				case R.id.expert_info_rb ://达人信息

					viewPager.setCurrentItem(0);
					break;
				case R.id.service_info_rb ://服务详情

					viewPager.setCurrentItem(1);
					break;
				case R.id.estimate_info_rb ://达人评价

					viewPager.setCurrentItem(2);
					break;

				default:
					break;
				}
			}
		});
		// Together with the radio listener, this keeps tabs and pages in step in both directions.
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	/**
	 * 页卡切换监听
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
			// For example, position 1 with offset 0.5 on a 1080 px screen gives (1.5 × 1080) / 3 =
			// 540 px.
			lp.leftMargin =(int)( (position + positionOffset) * screenWidth /3.0F );// 3是底部游标总数
			mTabLine.setLayoutParams(lp);
		}

		@Override
		public void onPageSelected(int position) {
			// Checks the tab matching the settled page so the radio group mirrors swipes.
			switch (position) {
			case 0:
				expertRb.setChecked(true);
				break;
			case 1:
				serviceRb.setChecked(true);
				break;
			case 2:
				estimateRb.setChecked(true);
				break;

			default:
				break;
			}
		}
	};
	
	public void loadGuideDetail(){
		// The type picks the endpoint. A value other than "0" or "1" sends no request and leaves
		// the screen unfilled.
		type = getIntent().getStringExtra("type");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Credentials are added only when a member is signed in; otherwise the request goes out
		// without them.
		if(member != null){
			String account = member.getAccount();
			map.put("account", account);
			map.put("access_token", instance.getAccessToken());
		}
		//按达人编号加载
		if("0".equals(type)){
			// A missing extra yields guide id 0.
			guideId = getIntent().getIntExtra("guideId",0);
			map.put("guideId", guideId);
			HttpUtil.get(this, ActionURL.GUIDE_DETAIL, map, new GuideHandler(),"获取达人信息");
		}
		//按会员编号加载
		if("1".equals(type)){
			String memberId = getIntent().getStringExtra("memberId");
			map.put("memberId", memberId);
			// Both branches use GuideHandler, which reads type again to pick the matching response
			// class.
			HttpUtil.get(this, ActionURL.LOAD_GUIDE_USER_ALL_INFO, map, new GuideHandler(),"获取达人信息");
		}
	}
	
	private class GuideHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			// Starts at 0, so an unmatched type falls through to the default branch and does
			// nothing.
			int status = 0;
			//按达人编号加载的结果
			if("0".equals(type)){
				ResponseGuide guides = JsonUtil.fromJson(content, ResponseGuide.class);
				status = guides.getStatus();
				guide = guides.getGuide();
				// Guards against a null guide in the response, so guideMember is null in that
				// case.
				guideMember = guide != null ? guide.getMember() : null;
			}
			//按会员编号加载的结果
			if("1".equals(type)){
				ResponseMemberLogin response = JsonUtil.fromJson(content, ResponseMemberLogin.class);
				status = response.getStatus();
				guideMember = response.getMember();
				// The guide is taken only when the member is flagged "1". Otherwise guide keeps
				// its earlier value, so the header can fill from guideMember while the fragments
				// get a null guide.
				if(guideMember != null && "1".equals(guideMember.getIsGuide())){
					guide = guideMember.getGuide();
				}
			} 
			
			switch (status) {
			//返回数据成功
			case 1:
				// A success status with neither object leaves the screen as it is, with no
				// message.
				if(guideMember == null && guide == null){
					break ;
				}else{
					// initData runs before InitViewPager, and both need guide or guideMember
					// already stored above.
					initData();
					InitViewPager();
					break;
				}
			//没有返回数据
			case 2:
				Toast.makeText(getApplicationContext(), "暂无该达人信息", Toast.LENGTH_LONG).show();
				break;
			//服务失败
			case 99:
				Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Shows a fallback toast only when HttpUtil has not already shown one for this error.
			if(!HttpUtil.hasShowErrorToast(error)){
				Toast.makeText(getApplicationContext(), "暂无该达人信息", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	//返回按钮
	public void onBack(View view){
		finish();
	}
}

/*
 * Shows the logged-in member's profile (nickname, avatar, usable balance, sex icon, age and
 * signature) above a list of their recent orders, and opens related screens on tap. The
 * constructor takes the member from the application singleton, inflates the layout and wires click
 * listeners through initView. initData must be called afterwards to fill the fields, and it
 * requests orders only when a member with a nickname exists. The order response handler replaces
 * orderList and installs a new adapter, and the item click listener reads orderList by position,
 * so both share that list.
 */
package com.lx.app.user.userinfo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.Order;
import com.lx.app.response.ResponseOrderList;
import com.lx.app.user.order.activity.OrderALLFinishActivity;
import com.lx.app.user.order.activity.OrderDetailsActivity;
import com.lx.app.user.order.adapter.MyOrderAdapter;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.ShareActivity;
import com.lx.app.user.userinfo.activity.UpdateUserInfoActivity;
import com.lx.app.user.wallet.activity.WalletActivity;
import com.lx.app.util.DateUtils;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.widget.CustomListView;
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
import java.util.List;
import java.util.Map;

public class MyInfoView extends LinearLayout implements View.OnClickListener {

	private View layout;
	
	Context context;
	com.lx.app.view.UserInfoView userinfoView;
	/**
	 * Starts empty, so taps before the first successful load find no rows; LoadOrderHandler swaps
	 * in the server's list.
	 */
	private List<Order> orderList = new ArrayList<Order>();
	private CustomListView listView;
	private ImageView headImageView;
	private Member member;
	private MyApplication instance;

	public MyInfoView(Context context,com.lx.app.view.UserInfoView userinfoView) {
		super(context);
		this.context = context;
		this.userinfoView=userinfoView;
		this.instance = MyApplication.getInstance();
		// Resets the static index field of UserInfoView to 0 each time this panel is built.
		com.lx.app.view.UserInfoView.index=0;
		// Cached for loadOrder, which re-reads the application member only while this field is
		// still null.
		member=instance.getMember();
		
		View view = LayoutInflater.from(context).inflate(
				R.layout.myinfo_view, null);
		LayoutParams loginParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(view, loginParams);

		initView(view);
		
	}

	private void initView(View view) {
		// With this view passed as root, inflate attaches the layout and returns the root, so
		// layout refers to this view and layout.findViewById searches the same tree as
		// findViewById.
		layout = inflate(getContext(), R.layout.myinfo_view, this);

		headImageView = (ImageView) layout.findViewById(R.id.headerImage);
		headImageView.setOnClickListener(this);

		layout.findViewById(R.id.my_order_view).setOnClickListener(this);
		layout.findViewById(R.id.headerImage).setOnClickListener(this);
		findViewById(R.id.my_wallet_view).setOnClickListener(this);
		findViewById(R.id.my_share_view).setOnClickListener(this);
		findViewById(R.id.userinfo_view).setOnClickListener(this);
		
		listView = (CustomListView) layout.findViewById(R.id.order_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int postion, long arg3) {
				
				// The tapped position indexes orderList, which by then holds the same list the
				// current adapter was built from.
				Order order = orderList.get(postion);

				if (order != null) {
					Intent intent = new Intent(context, OrderDetailsActivity.class);
					// The details screen gets the order number as the "orderNum" extra.
					intent.putExtra("orderNum", order.getOrderNum());
					context.startActivity(intent);
				}
			}
		});
	}

	public void initData() {
		
		// Read fresh from the application rather than the cached field, so profile changes made
		// since construction show up here.
		Member member = instance.getMember();
		if(member!=null && !TextUtils.isEmpty(member.getNickName())){
			String nickname = member.getNickName();
			TextView nickView = (TextView) layout.findViewById(R.id.nicknameTxt);
			nickView.setText(nickname);
			nickView.getPaint().setFakeBoldText(true);
			member.getGuide();
			String logoPicPath = member.getLogoPicPath();
			if(!TextUtils.isEmpty(logoPicPath)){
				// The avatar address is the server base path with the member's relative
				// logoPicPath appended.
				setAvatar("http://203.0.113.10:8080/lx" + logoPicPath);
			}
			
			Double money = member.getMoneyCanUse();
			// A null or zero balance leaves the text view with its layout default.
			if(money != null && money!=0){
				((TextView)findViewById(R.id.my_can_money_txt)).setText(""+money);
			}
			// 填写用户信息
			String sex = member.getSex();
			if (!TextUtils.isEmpty(sex)) {
				// "0" picks the woman icon and "1" the boy icon; any other non-empty value leaves
				// the image as it is.
				if ("0".equals(sex)) {
					((ImageView) findViewById(R.id.user_sex_img))
							.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.zp_woman_icon));
				} else if("1".equals(sex)){
					((ImageView) findViewById(R.id.user_sex_img))
							.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.zp_boy_blue));
				}
			}
			// Without a birthday the age stays 0, so the label reads "0 岁  ".
			int age = 0 ;
			Date birthDay = member.getBirthDay();
			if (null != birthDay) {
				age = DateUtils.getAgeNumYear(member.getBirthDay());
			}
			
			((TextView) findViewById(R.id.user_info_txt)).setText(new StringBuilder(String.valueOf(age)).append(" 岁  ").toString());
			((TextView) findViewById(R.id.user_signature_txt)).setText(member.getSignature());
			loadOrder();
		}
		
	}

	private void loadOrder() {

		Map<String, String> params = new HashMap<String, String>();
		if(null==member){
			member=instance.getMember();
		}
			
		params.put("account", member.getAccount());
		params.put("access_token", instance.getAccessToken());
		// Asks for the first page of up to 20 orders, with option fixed at "1".
		params.put("option", "1");
		params.put("pageNo", "1");
		params.put("pageSize", "20");

		// The last argument is the progress text passed to HttpUtil while the orders request runs.
		HttpUtil.get(context, "http://203.0.113.10:8080/lx/appOrderAction2!orderList.do",
				params, new LoadOrderHandler(), "正在获取订单");
	}

	private class LoadOrderHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrderList response = JsonUtil.fromJson(content,
					ResponseOrderList.class);
			switch (response.getStatus()) {
			// success
			case 1:
				// Each success builds a new adapter over the new list instead of updating the old
				// one.
				orderList = response.getOrders();
				MyOrderAdapter mAdapter = new MyOrderAdapter(context,orderList);
				listView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			// access token rejected: log in again
			case 88:
				context.startActivity(new Intent(context,LoginActivity.class));
				break;
			default:
				break;
			}
		}

		/**
		 * A failed request leaves the current list and adapter as they were.
		 */
		@Override
		public void onFailure(Throwable error) {
		}
	}

	private void setAvatar(String url) {
		
		
		// Configures the shared ImageLoader singleton on every avatar load: lowered thread
		// priority, one cached size per image in memory, MD5-named disc cache files and
		// last-in-first-out task order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs() // Remove for release app
			.build();
	ImageLoader.getInstance().init(config);		
		
    // Converts 40 dp to pixels for the rounded corners; on a screen with density 2.0 this gives 80
    // px.
    final int cornerRadius = (int)(40 * context.getResources()
                        .getDisplayMetrics().density);

    ImageLoader imageLoader = ImageLoader.getInstance();
    // Keeps the current avatar drawable visible while loading, falls back to the default avatar on
    // failure, caches on disc, scales exactly and uses RGB_565, which takes two bytes per pixel
    // instead of four.
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(headImageView.getDrawable())
            .showImageOnFail(R.drawable.my_account_avatar_default)
            .resetViewBeforeLoading(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(cornerRadius))
            .build();		

    imageLoader.displayImage(url, headImageView, options);	
	}

	@Override
	public void onClick(View view) {
		// The wallet and profile rows cast context to Activity, so this panel must be hosted by an
		// Activity. The profile editor starts with request code 101 so the host can react when it
		// returns.
		switch (view.getId()) {
		// 点击我的钱包
		case R.id.my_wallet_view:
			((Activity) context).startActivity(new Intent(context,WalletActivity.class));
			break;
		// 点击个人资料
		case R.id.userinfo_view:
			((Activity) context).startActivityForResult(new Intent(context,UpdateUserInfoActivity.class), 101);
			break;
		
		// 点击分享
		case R.id.my_share_view:
			context.startActivity(new Intent(context,ShareActivity.class));
			break;
			
		case R.id.my_order_view:
			context.startActivity(new Intent(context,OrderALLFinishActivity.class));
			break;

		default:break;
		}

	}
}

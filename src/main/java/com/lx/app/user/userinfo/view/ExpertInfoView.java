/*
 * Builds a profile panel for the application's current member and lists the guide's business
 * orders beneath it. The constructor inflates the layout, runs initView to bind widgets and click
 * listeners, then initData to fill nickname, avatar, balance, sex icon, age and city, signature
 * and publish status. initData ends by calling loadBusiness, whose LoadBusinessHandler replaces
 * orderList and installs a new BusinessAdapter. Item clicks read orderList by position, so the
 * list and the adapter must come from the same reference. Tile clicks open the wallet,
 * service-publishing, finished-business or profile-editing screens.
 */
package com.lx.app.user.userinfo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.model.Order;
import com.lx.app.response.ResponseOrderList;
import com.lx.app.user.business.activity.BusinessFinishActivity;
import com.lx.app.user.business.activity.VisitorDetailActivity;
import com.lx.app.user.business.adapter.BusinessAdapter;
import com.lx.app.user.guide.activity.PublishServiceActivity;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.UpdateUserInfoActivity;
import com.lx.app.user.wallet.activity.WalletActivity;
import com.lx.app.util.DateUtils;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.area.AreaSelector;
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

public class ExpertInfoView extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Used both as a plain Context and cast to Activity in onClick, so the panel must be created
	 * with an Activity.
	 */
	Context context;
	/**
	 * Captured once at construction; loadBusiness reads the account from this field, while
	 * initData works on a freshly fetched local copy.
	 */
	private Member member;
	com.lx.app.view.UserInfoView userinfoView;
	private MyApplication instance;
	private ImageView headImageView;
	TextView nickName, statusTxt;

	private CustomListView listView;

	/**
	 * Starts empty so a click before any response finds no order; the success handler later
	 * replaces the reference with the server's list.
	 */
	private List<Order> orderList = new ArrayList<Order>();

	public ExpertInfoView(Context context, com.lx.app.view.UserInfoView userinfoView) {
		super(context);
		this.context = context;
		this.userinfoView = userinfoView;
		// Writes the shared static index on UserInfoView every time this panel is constructed.
		com.lx.app.view.UserInfoView.index = 1;
		instance = MyApplication.getInstance();
		member = instance.getMember();

		// Inflated with no parent, then added with MATCH_PARENT params so the inflated layout
		// fills this LinearLayout.
		View view = LayoutInflater.from(context).inflate(
				R.layout.expert_info_view, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(view, params);

		// initView must run first because initData writes into nickName and the other view fields
		// it assigns.
		initView(view);
		initData();

	}

	private void initView(View view) {
		headImageView = (ImageView) view.findViewById(R.id.headerImage);
		headImageView.setOnClickListener(this);
		view.findViewById(R.id.my_invite_view).setOnClickListener(this);
		nickName = (TextView) view.findViewById(R.id.nicknameTxt);
		statusTxt = (TextView) view.findViewById(R.id.status_txt);

		listView = (CustomListView) view.findViewById(R.id.business_listview);

		// 执行点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int postion,
					long id) {

				// The position maps straight into orderList because the adapter was built from
				// that same list in the success handler.
				Order order = orderList.get(postion);

				if (order != null) {
					Intent intent = new Intent(context,
							VisitorDetailActivity.class);
					intent.putExtra("orderNum", order.getOrderNum());
					context.startActivity(intent);
				}

			}
		});

		view.findViewById(R.id.headerImage).setOnClickListener(this);

		view.findViewById(R.id.my_wallet_view).setOnClickListener(this);
		view.findViewById(R.id.userinfo_view).setOnClickListener(this);
		view.findViewById(R.id.my_service_view).setOnClickListener(this);

	}

	/**
	 * Re-reads the member from the application so a repeated call picks up edits; with no member
	 * or an empty nickname it returns before loading the business list.
	 */
	public void initData() {
		Member member = instance.getMember();
		if (member == null || TextUtils.isEmpty(member.getNickName())) {
			return;
		}

		String nickname = member.getNickName();
		nickName.setText(nickname);
		nickName.getPaint().setFakeBoldText(true);

		Guide guide = member.getGuide();
		String pic = member.getLogoPicPath();

		if (!TextUtils.isEmpty(pic)) {
			// The stored logo path is relative, so it is appended to the server base before
			// loading.
			setAvatar("http://203.0.113.10:8080/lx" + pic);
		}
		Double money = member.getMoneyCanUse();
		// A missing or zero balance leaves the layout's default text in place.
		if (money != null && money != 0) {
			((TextView) this.findViewById(R.id.my_can_money_txt)).setText(""
					+ money);

		}

		String sex = member.getSex();
		if (!TextUtils.isEmpty(sex)) {
			// "0" shows the woman icon and "1" the other icon; any other value keeps the layout's
			// image.
			if ("0".equals(sex)) {
				((ImageView) this.findViewById(R.id.user_sex_img))
						.setImageDrawable(context.getResources().getDrawable(
								R.drawable.zp_woman_icon));
			} else if ("1".equals(sex)) {
				((ImageView) this.findViewById(R.id.user_sex_img))
						.setImageDrawable(context.getResources().getDrawable(
								R.drawable.zp_boy_blue));
			}
		}

		// Without a birthday the age stays 0, so the line reads "0 岁" followed by the city.
		int age = 0;
		Date birth = member.getBirthDay();
		if (birth != null) {
			age = DateUtils.getAgeNumYear(member.getBirthDay());

		}

		// Stays empty when the member has no guide; with a guide, a missing area code or a failed
		// lookup falls back to a fixed default city name.
		String cityName = "";
		if (guide != null) {
			String id = guide.getAreaCode();

			AreaSelector areaSelector = new AreaSelector(context);
			if (!TextUtils.isEmpty(id)) {
				cityName = areaSelector.getCityNameByCode(id);
				if (cityName == null) {
					cityName = "广州市";
				}
			} else {
				cityName = "广州市";
			}

		}

		((TextView) this.findViewById(R.id.user_info_txt))
				.setText(age + " 岁" + "  " + cityName);

		((TextView) this.findViewById(R.id.user_signature_txt)).setText(member
				.getSignature());

		// Only "1" and "0" change the label; any other value, or no guide, keeps the current text.
		String status = guide != null ? guide.getIsReleaseService() : null;

		if ("1".equals(status)) {
			statusTxt.setText("已发布");
		} else if ("0".equals(status)) {
			statusTxt.setText("未发布");
		}
		loadBusiness();
	}

	/**
	 * 设置头像
	 */
	private void setAvatar(String path) {
		// Configures the global ImageLoader on each avatar load before displaying the image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The 40dp corner radius is converted to pixels; at density 2.0 it becomes 80 px.
		int cornerRadius = (int) (40 * metrics.density);
		ImageLoader im = ImageLoader.getInstance();
		// The current drawable is shown while loading, so the old avatar stays visible until the
		// new one arrives; a failed load shows the default avatar.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(headImageView.getDrawable())
				.showImageOnFail(R.drawable.my_account_avatar_default)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(cornerRadius)).build();

		im.displayImage(path, headImageView, options);
	}

	/**
	 * 查询邀请业务
	 * 
	 */
	private void loadBusiness() {
		// Requests the first page of up to 20 orders with option "1", using the session token from
		// the application.
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", member.getAccount());
		params.put("access_token", instance.getAccessToken());
		params.put("option", "1");
		params.put("pageNo", "1");
		params.put("pageSize", "20");
		HttpUtil.get(context, "http://203.0.113.10:8080/lx/appOrderAction2!guideBusinessList.do", params,
				new LoadBusinessHandler(), "正在加载邀请");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_wallet_view:
			((Activity) context).startActivity(new Intent(context, WalletActivity.class));
			break;
		case R.id.my_service_view:
			context.startActivity(new Intent(context, PublishServiceActivity.class));
			break;
		case R.id.my_invite_view:
			context.startActivity(new Intent(context, BusinessFinishActivity.class));
			break;

		// Request code 101 is returned to the host Activity's onActivityResult, not to this view.
		case R.id.userinfo_view:

			((Activity) context).startActivityForResult(
					new Intent(context, UpdateUserInfoActivity.class), 101);
			break;
		default:
			break;
		}

	}

	/**
	 * Maps the response status: 1 shows the orders, 2 reports a parameter error, 88 opens the
	 * login screen, and anything else reports a load failure.
	 */
	private class LoadBusinessHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrderList response = JsonUtil.fromJson(content, ResponseOrderList.class);
			switch (response.getStatus()) {
			case 1:
				// The field is replaced before the adapter is built so that item-click positions
				// index the same list the adapter shows.
				orderList = response.getOrders();
				BusinessAdapter businessAdapter = new BusinessAdapter(context,
						orderList);
				listView.setAdapter(businessAdapter);
				businessAdapter.notifyDataSetChanged();

				break;
			case 2:
				Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				context.startActivity(new Intent(context,
						LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();

				break;
			}

		}

		@Override
		public void onFailure(Throwable error) {
			// Only toasts when HttpUtil has not already shown an error toast for this failure,
			// avoiding two messages.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT)
						.show();
			}

		}

	}

}

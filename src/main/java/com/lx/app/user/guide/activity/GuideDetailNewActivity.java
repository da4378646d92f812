/*
 * Shows a guide's profile page. onCreate calls loadGuideDetail, which fetches the profile either
 * by guide id or by member id, depending on the "type" intent extra. GuideHandler reads the same
 * "type" to pick the response class and fill guide and guideMember, then calls initData to
 * populate the views and dynamic to fetch the guide's shares. DynamicHandler then shows the newest
 * share or an empty layout. The chat, booking and follow handlers re-read the logged-in member and
 * send logged-out users to LoginActivity; following flips the shared isFavorite flag that
 * FavoriteGudieHandler keeps in step with the server.
 */
package com.lx.app.user.guide.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.easemob.chatuidemo.ChatLogin;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.activity.ImageDetailActivity;
import com.lx.app.adapter.ImageAdapter;
import com.lx.app.app.ActionURL;
import com.lx.app.app.Dictionary;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.model.MemberShareinfo;
import com.lx.app.model.Pic;
import com.lx.app.response.Response;
import com.lx.app.response.ResponseGuide;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.response.Response_MemberShareinfo_List;
import com.lx.app.user.order.activity.OrderActivity;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.util.ChatUtil;
import com.lx.app.util.DateUtils;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class GuideDetailNewActivity extends BaseActivity implements View.OnClickListener {

	private GridView gridView;
	private ImageAdapter adapter;
	/**
	 * Set by GuideHandler; stays null when the member is not a guide, and initData, chat, buy and
	 * favoriteGudie all branch on that.
	 */
	private Guide guide;
	/**
	 * For type "0" this comes from guide.getMember(); for type "1" it comes straight from the
	 * response, and guide is derived from it.
	 */
	private Member guideMember;
	/**
	 * Logged-in user, or null; click handlers reload it from MyApplication because the login state
	 * can change while this page is open.
	 */
	private Member member;

	/**
	 * onActivityResult matches this code to start the chat again.
	 */
	public static final int REQUEST_CODE_CHAT = 1322;
	private MyApplication instance;
	private View areaView;
	private View serviceView;
	/**
	 * "1" means followed; any other value, including null, is treated as not followed by
	 * favoriteGudie and FavoriteGudieHandler.
	 */
	private String isFavorite;
	private TextView introduceTxt;
	private ToggleButton toggleButton;
	private TextView serviceTxt;
	private TextView attentionTxt;
	private View shareView;
	private View nullView;
	private View isGuideView;
	private int guideId;
	/**
	 * Intent extra "type": "0" looks up by guide id, "1" by member id; GuideHandler reads it again
	 * to parse the reply.
	 */
	private String type;
	private Guide currentGuide;
	/**
	 * Loads the share picture in DynamicHandler, showing the same placeholder while loading and on
	 * failure.
	 */
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidedetail);
		instance = MyApplication.getInstance();

		// Null when nobody is logged in; loadGuideDetail then sends no account or token.
		member = instance.getMember();

		// 达人相册
		gridView = (GridView) findViewById(R.id.gridview);

		// 加载达人详情
		loadGuideDetail();
		fb = FinalBitmap.create(context);
		// The placeholder is configured for both the failed and the loading state.
		fb.configLoadfailImage(R.drawable.jingdian);
		fb.configLoadingImage(R.drawable.jingdian);
		
	}

	/**
	 * Reads guideMember without a null check, so GuideHandler calls it only after a status 1 reply
	 * has set one of the two profile fields.
	 */
	public void initData() {
		// 用户信息
		isGuideView = findViewById(R.id.isguide_layout);
		areaView = findViewById(R.id.area_layout);
		serviceView = findViewById(R.id.service_layout);
		/**
		 * 标题
		 */
		((TextView) findViewById(R.id.title_name_txt))
				.setText(TextUtils
						.isEmpty(guideMember.getNickName()) ? "admin"
						: guideMember.getNickName());
		/**
		 * 身高
		 */
		String height;
		// A missing height shows "未设置"; otherwise the unit is appended, e.g. 170 gives "170厘米".
		if (guideMember.getHeight() == null) {
			height = "未设置";
		} else {
			height = guideMember.getHeight() + "厘米";
		}
		((TextView) findViewById(R.id.heightTxt)).setText(height);

		/**
		 * 体重
		 */
		String weight;
		if (TextUtils.isEmpty(guideMember.getDicBodilyForm())) {
			weight = "未设置";
		} else {
			// The stored code is mapped to display text; a code missing from the map yields null.
			weight = Dictionary.dicBodilyFormMap.get(guideMember
					.getDicBodilyForm());
		}

		((TextView) findViewById(R.id.weightTxt)).setText(weight);

		/**
		 * 学历
		 */
		String edu;
		if (TextUtils.isEmpty(guideMember.getDicEducation())) {
			edu = "未设置";
		} else {
			// Same lookup as body form, using the education map.
			edu = Dictionary.educationMap.get(guideMember.getDicEducation());
		}
		((TextView) findViewById(R.id.educationTxt)).setText(edu);

		/**
		 * 关注
		 */
		isFavorite = guide != null ? guide.getIsFavorite() : null;
		attentionTxt = (TextView) findViewById(R.id.attention_txt);
		// Only the followed state changes the label; otherwise the layout's default text stays.
		if ("1".equals(isFavorite)) {
			attentionTxt.setText("已关注");
		}

		/**
		 * 基本信息
		 */
		String age;
		// Stays 0 when no birthday is set, so the info line then reads "0岁".
		int a = 0;
		Date birthday = guideMember.getBirthDay();
		if (birthday != null) {
			a = DateUtils.getAgeNumYear(guideMember.getBirthDay());
		}
		// A non-null guide means a guide profile, so the guide sections are shown; a plain member
		// gets them hidden and a fixed city text.
		if (guide != null) {
			// 显示达人信息
			isGuideView.setVisibility(View.VISIBLE);
			areaView.setVisibility(View.VISIBLE);
			serviceView.setVisibility(View.VISIBLE);

			/**
			 * 证件信息
			 */
			String status = "1".equals(guide.getIsHaveGuidIdCard()) ? "有" : "没有";
			((TextView) findViewById(R.id.certificateTxt)).setText(status);

			/**
			 * 下拉
			 */
			toggleButton = (ToggleButton) findViewById(R.id.down_btn);
			/**
			 * 个人介绍
			 */
			introduceTxt = (TextView) findViewById(R.id.introduce_txt);
			/**
			 * 服务特色
			 */
			serviceTxt = (TextView) findViewById(R.id.service_txt);

			AreaSelector area = new AreaSelector(context);
			String areaCode = guide.getAreaCode();
			String str;
			// Falls back to "广州市" both when the area code is empty and when the selector finds no
			// city for it.
			if (!TextUtils.isEmpty(areaCode)) {
				str = area.getCityNameByCode(areaCode);
				if (str == null) {
					str = "广州市";
				}
			} else {
				str = "广州市";
			}
			((TextView) findViewById(R.id.areatxt)).setText(str);
			// E.g. age 28 in 广州市 gives "28岁   广州市".
			age = a + "岁   " + str;

			// 基本信息
			((TextView) findViewById(R.id.base_info_txt)).setText(age);
			age = guide.getGuideidcardPicPath();

			// 图片点击事件
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					ArrayList<String> list = new ArrayList<String>();
					// Each relative picture path is prefixed with the server base, and the tapped
					// position tells the viewer which image to open first.
					List<String> paths = guideMember.getSelfPicPaths();
					for (int i = 0; i < paths.size(); i++) {
						list.add("http://203.0.113.10:8080/lx" + paths.get(i));
					}
					Intent intent = new Intent(context,
							ImageDetailActivity.class);
					intent.putExtra("extra_image", position);
					intent.putStringArrayListExtra("imagelist", list);
					startActivity(intent);
				}
			});

			/**
			 * 价格
			 */
			TextView priceTxt = (TextView) findViewById(R.id.price_txt);
			// E.g. a price of 300 gives "￥300/天".
			priceTxt.setText("￥" + guide.getPrice() + "/天");
			priceTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			/**
			 * 评论
			 */
			((TextView) findViewById(R.id.count_comment_txt)).setText("共有"
					+ guide.getCommentCount() + "条评论");

			/**
			 * 个人介绍
			 */
			introduceTxt.setText("个人介绍   \n  " + guide.getRemark());
			/**
			 * 服务特色
			 */
			String service = TextUtils.isEmpty(guide.getServiceRemark()) ? "达人太懒了~~~"
					: guide.getServiceRemark();
			// An empty service remark is replaced by a placeholder sentence.
			serviceTxt.setText("服务特色  \n  " + service);

		} else {
			// 达人信息
			isGuideView.setVisibility(View.GONE);
			areaView.setVisibility(View.GONE);
			serviceView.setVisibility(View.GONE);
			// 基本信息
			age = a + "岁   " + "广州  ";
			((TextView) findViewById(R.id.base_info_txt)).setText(age);
		}

		// 查看评论
		findViewById(R.id.comment_btn).setOnClickListener(this);
		// 我的分享
		shareView = findViewById(R.id.my_share);
		shareView.setOnClickListener(this);
		/**
		 * 空布局
		 */
		nullView = findViewById(R.id.null_layout);

		// toggleButton is only looked up in the guide branch, so a plain member's page has no
		// toggle listener.
		if (toggleButton != null) {
			toggleButton.setOnClickListener(this);
		}
	}

	/**
	 * Any type other than "0" or "1" sends no request, so the page stays unfilled; both paths
	 * share GuideHandler.
	 */
	public void loadGuideDetail() {

		type = getIntent().getStringExtra("type");

		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// Account and token are sent only for a logged-in user.
		if (member != null) {
			String account = member.getAccount();
			paramsMap.put("account", account);
			paramsMap.put("access_token", instance.getAccessToken());
		}
		// 通过达人ID来获取
		if ("0".equals(type)) {
			// Defaults to 0 when the extra is absent.
			guideId = getIntent().getIntExtra("guideId", 0);
			paramsMap.put("guideId", guideId);
			HttpUtil.get(context, ActionURL.GUIDE_DETAIL, paramsMap,
					new GuideHandler(), "获取达人信息");

		}

		// 通过用户ID来获取
		if ("1".equals(type)) {
			String memberId = getIntent().getStringExtra("memberId");
			paramsMap.put("memberId", memberId);
			HttpUtil.get(context, ActionURL.LOAD_GUIDE_USER_ALL_INFO, paramsMap,
					new GuideHandler(), "获取达人信息");
		}

	}

	/**
	 * 加载达人的分享动态
	 */
	private void dynamic() {

		Map<String, Object> map = new HashMap<String, Object>();

		if (member != null) {
			map.put("account", member.getAccount());
		}
		if (instance != null) {
			map.put("access_token", instance.getAccessToken());
		}

		// Asks for the first page, ten items, of the guide member's shares.
		map.put("memberId", guide.getMemberId());// 用户ID
		map.put("pageNo", "1");// 页码
		map.put("pageSize", "10");// 分页大小

		HttpUtil.get(context, ActionURL.DYNAMIC_LIST_URL, map,
				new DynamicHandler());

	}

	/**
	 * 显示分享动态或空布局
	 */
	public void showDynamic(boolean isShowShare, boolean isShowNull) {
		// The two flags are independent; DynamicHandler always passes opposite values.
		shareView.setVisibility(isShowShare ? View.VISIBLE : View.GONE);
		nullView.setVisibility(isShowNull ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Reloaded so the handlers below see the current login.
		member = instance.getMember();

		switch (v.getId()) {
		case R.id.comment_btn:
			intent.setClass(context, GuideCommentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("guide", guide);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		case R.id.my_share:
			intent.setClass(context, GuideDynamicListActivity.class);
			// The dynamic list receives the member id plus nickname and logo so it can show the
			// header without another lookup.
			intent.putExtra("memberId", guide.getMemberId());
			intent.putExtra("nickName", guideMember.getNickName());
			intent.putExtra("path", guideMember.getLogoPicPath());
			startActivity(intent);
			break;
			/**
			 * 点击下拉
			 */
		case R.id.down_btn:
			// Checked shows the introduction and service texts; unchecked hides both.
			if (toggleButton.isChecked()) {
				introduceTxt.setVisibility(View.VISIBLE);
				serviceTxt.setVisibility(View.VISIBLE);
			} else {
				introduceTxt.setVisibility(View.GONE);
				serviceTxt.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Logged-out users go to login. Logged-in users open a chat when the guide is known, with the
	 * nickname taken from guide's own member or else guideMember.
	 */
	public void chat(View view) {

		Member user = MyApplication.getInstance().getMember();
		if (user != null) {
			if (guide != null) {
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", guide.getMemberId() + "");
				Member member = guide.getMember();
				if (member != null) {
					intent.putExtra("nickname", guide.getMember().getNickName());
				} else {
					intent.putExtra("nickname", guideMember.getNickName());
				}
				startActivity(intent);
			} else {
				Toast.makeText(context, "暂时无法联系达人", Toast.LENGTH_SHORT).show();
			}

			// Runs after the chat is started, or after the toast, and logs into chat with the
			// user's member id if the connection flag is down.
			if (!ChatUtil.connected) {
				ChatLogin.getInstance(context).login(
						user.getMemberId().toString());
			}
		} else {
			Intent i = new Intent(context, LoginActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Makes sure the guide handed to OrderActivity carries a member, attaching guideMember when
	 * guide has none, and closes this page afterwards.
	 */
	public void buy(View view) {
		Intent intent = new Intent();
		member = instance.getMember();
		if (member != null) {
			if (guide == null) {
				Toast.makeText(context, "暂无该达人信息", Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setClass(context, OrderActivity.class);
			Bundle mBundle = new Bundle();
			Member members = guide.getMember();
			if (members != null) {
				mBundle.putSerializable("guide", guide);
			} else {
				// Changes the shared guide object itself, not a copy.
				guide.setMember(guideMember);
				mBundle.putSerializable("guide", guide);
			}
			intent.putExtras(mBundle);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(context, "没有登录，不能预约达人", Toast.LENGTH_SHORT).show();
			intent.setClass(context, LoginActivity.class);
			startActivity(intent);
		}
	}

	public void attention(View view) {
		Intent intent = new Intent();
		member = instance.getMember();
		// Following needs a login, like booking.
		if (member != null) {
			favoriteGudie();
		} else {
			Toast.makeText(context, "没有登录，不能关注达人", Toast.LENGTH_SHORT).show();
			intent.setClass(context, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 关注达人
	 */
	public void favoriteGudie() {
		// Sends to the remove endpoint when isFavorite is "1", otherwise to the follow endpoint;
		// guideMemberId is left out when guide is null.
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		member = MyApplication.getInstance().getMember();
		if (member != null) {
			requestMap.put("account", member.getAccount());
			requestMap.put("access_token", instance.getAccessToken());
			if (guide != null) {
				Member member = guide.getMember();
				if (member != null) {
					requestMap.put("guideMemberId", guide.getMember()
							.getMemberId());
				} else {
					requestMap.put("guideMemberId", guideMember.getMemberId());
				}
			}
			if ("1".equals(isFavorite)) {
				HttpUtil.get(context, ActionURL.REMOVE_FAVORITE, requestMap,
						new FavoriteGudieHandler(), "正在取消关注中...");
			} else {
				HttpUtil.get(context, ActionURL.FAVORITE_GUIDE, requestMap,
						new FavoriteGudieHandler(), "正在关注中...");
			}
		}

	}

	// 关注达人回调event
	private class FavoriteGudieHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String t) throws Exception {
			Response response = JsonUtil.fromJson(t, Response.class);
			// Status 1 flips the follow state. Status 2's message depends on the direction
			// attempted, and 3 means already followed. Status 88 means an expired token, and
			// anything else is a failure.
			if (response.getStatus() == 1) {

				if ("1".equals(isFavorite)) {
					isFavorite = "0";
					attentionTxt.setText("关注");
				} else {
					isFavorite = "1";
					attentionTxt.setText("已关注");
				}
			} else if (response.getStatus() == 2) {
				// This reads the current isFavorite to pick the message.
				if ("1".equals(isFavorite)) {
					Toast.makeText(context, "亲，该达人未关注，或者已取消关注，不能取消关注",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "亲，该达人不存在", Toast.LENGTH_SHORT)
							.show();
				}

			} else if (response.getStatus() == 3) {
				Toast.makeText(context, "亲，该达人已关注", Toast.LENGTH_SHORT).show();
				// Syncs the local flag and label with the server's "already followed" answer.
				isFavorite = "1";
				attentionTxt.setText("已关注");
			} else if (response.getStatus() == 88) {
				Toast.makeText(context, "登录凭证过期，请重新登陆", Toast.LENGTH_SHORT)
						.show();
				startActivity(new Intent(context, LoginActivity.class));
			} else {
				Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Skips this toast when HttpUtil reports it has already shown one for the error.
			if (HttpUtil.hasShowErrorToast(error)) {
				return;
			} else {
				Toast.makeText(context, "网络异常，关注失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 从聊天请求返回后重新发起聊天
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent date) {
		super.onActivityResult(requestCode, resultCode, date);
		Intent intent = new Intent();
		// Uses the member field as last reloaded, so chat is retried only if a user was logged in
		// at that point.
		if (requestCode == REQUEST_CODE_CHAT) {
			if (member != null) {
				chat(null);
			}
		}
	}

	private class GuideHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String t) throws Exception {
			// Statuses with no case below, including 0, leave the page unchanged.
			int status = 0;
			if ("0".equals(type)) {
				ResponseGuide response = JsonUtil.fromJson(t,
						ResponseGuide.class);
				status = response.getStatus();
				guide = response.getGuide();
				// For a lookup by guide id, the profile member is the one embedded in the guide.
				guideMember = guide != null ? guide.getMember() : null;
			}

			if ("1".equals(type)) {
				ResponseMemberLogin response = JsonUtil.fromJson(t,
						ResponseMemberLogin.class);
				status = response.getStatus();
				guideMember = response.getMember();
				// guide is set only when IsGuide is "1"; otherwise it keeps its earlier value and
				// the page shows a plain member.
				if (guideMember != null && "1".equals(guideMember.getIsGuide())) {
					guide = guideMember.getGuide();
				}
			}
			switch (status) {
			case 1:
				if (guideMember != null || guide != null) {
					// The album grid is filled from the member's self pictures before initData
					// wires its click listener.
					adapter = new ImageAdapter(context,
							guideMember.getSelfPicPaths());
					gridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					initData();
					// 获取动态信息
					dynamic();
				}
				break;
			case 2:
				showToast("暂无该达人信息");
				break;
			case 99:
				Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();
				break;
			}

		}

		@Override
		public void onFailure(Throwable error) {
			if (HttpUtil.hasShowErrorToast(error)) {
				return;
			} else {
				Toast.makeText(context, "暂无该达人信息", Toast.LENGTH_SHORT).show();
			}

		}
	}

	private class DynamicHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String t) throws Exception {
			Response_MemberShareinfo_List response = JsonUtil.fromJson(t,
					Response_MemberShareinfo_List.class);
			switch (response.getStatus()) {
			case 1:
				// A total of 0 shows the empty layout instead of the share preview.
				int count = response.getTotalCount();
				if (count == 0) {
					showDynamic(false, true);// 空
				} else {
					showDynamic(true, false);// 显示
					ImageView imageView = (ImageView) findViewById(R.id.jingdian_imageview);
					TextView contentTxt = (TextView) findViewById(R.id.content_txt);
					List<MemberShareinfo> memberShareinfos = response
							.getShareinfos();
					// Shows the last item of the returned page, e.g. index 9 of ten items, which
					// assumes the list is non-empty whenever the total is above zero.
					MemberShareinfo memberShareinfo = memberShareinfos
							.get(memberShareinfos.size() - 1);
					contentTxt.setText(memberShareinfo.getContent());
					List<Pic> pics = memberShareinfo.getPics();
					if (pics != null && !pics.isEmpty()) {
						// Only the last picture of that share is displayed, prefixed with the
						// server base.
						Pic p = pics.get(pics.size() - 1);
						String path = p.getUrl();
						fb.display(imageView, "http://203.0.113.10:8080/lx" + path);
					}
				}
				break;

			default:
				Toast.makeText(context, "加载动态失败", Toast.LENGTH_SHORT).show();
				break;
			}

		}

		@Override
		public void onFailure(Throwable error) {
			if (HttpUtil.hasShowErrorToast(error)) {
				return;
			} else {
				Toast.makeText(context, "加载动态失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
}

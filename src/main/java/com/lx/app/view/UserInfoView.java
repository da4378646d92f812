/*
 * Builds the user page: a tab switch between the tourist profile and the expert page, shown inside
 * one content container, plus a receiver that flags new chat messages. The constructor reads the
 * cached member from MyApplication, inflates the layout and registers the receiver, so whoever
 * owns this view must later call unregisterReceiver. Changing the radio selection removes the
 * current page and builds a fresh one. The expert page opens only when the member's guide has
 * isCheckOK "1"; otherwise the selection returns to the tourist tab and a dialog explains why.
 * loadUserInfo fetches the member from the server, stores it in the application, and rebuilds
 * whichever page the static index names.
 */
package com.lx.app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.app.Common;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.setting.activity.MoreActivity;
import com.lx.app.user.guide.activity.AttestationGuideActivity;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.view.ExpertInfoView;
import com.lx.app.user.userinfo.view.MyInfoView;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.dialog.CommonDialog;

import java.util.HashMap;
import java.util.Map;

public class UserInfoView extends LinearLayout {

	/**
	 * Used to start activities, build child pages and show toasts; it is also the context the
	 * receiver is registered with, so unregisterReceiver relies on it being the same object.
	 */
	private Context context;
	RadioGroup indexRadioGroup;
	private RadioButton myinfoRbtn, myexpertRbtn;
	private ViewGroup viewGroup;
	private View layout;
	private MyInfoView myinfoView;
	private ExpertInfoView expertInfoView;
	/**
	 * Static, so it is shared by every instance; LoadUserInfo rebuilds MyInfoView for 0 and
	 * ExpertInfoView for 1, and leaves the content alone for any other value.
	 */
	public static int index;

	public boolean isOpen;

	private MyApplication instance;
	/**
	 * Cached member, reread from the application before the expert check and before each load,
	 * because login state can change after construction.
	 */
	private Member member;

	/** 新消息广播接收者. */
	private NewMessageBroadcastReceiver msgReceiver;

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		instance = MyApplication.getInstance();
		// May be null here; the constructor does not dereference it.
		member = instance.getMember();
		initView();
		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		// Listens for the chat SDK's new-message action.
		IntentFilter intentFilter = new IntentFilter(
				EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority orders this receiver among receivers of an ordered broadcast; higher values run
		// earlier.
		intentFilter.setPriority(3);
		context.registerReceiver(msgReceiver, intentFilter);

	}

	private void initView() {
		// View.inflate with a non-null root attaches the inflated tree and returns that root, so
		// layout is this view itself.
		layout = inflate(getContext(), R.layout.user_info_view, this);
		viewGroup = (ViewGroup) layout.findViewById(R.id.contentlayout);
		indexRadioGroup = (RadioGroup) layout
				.findViewById(R.id.myinfo_radio_group);
		myinfoRbtn = (RadioButton) layout.findViewById(R.id.mytourist_radio_btn);
		myexpertRbtn = (RadioButton) layout.findViewById(R.id.myexpert_radio_btn);
		indexRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup arg0, int check) {
						// Each selection discards the old page and builds a new MyInfoView, so no
						// state is carried over; initData runs after the page is attached.
						if (check == myinfoRbtn.getId()) {
							viewGroup.removeAllViews();
							myinfoView = new MyInfoView(context, UserInfoView.this);
							viewGroup.addView(myinfoView);
							myinfoView.initData();
						} else if (check == myexpertRbtn.getId()) {
							// 只有member不为null，并且guide不为null，
							// 并且ischeckok == 1，才表明已经认证达人
							// 分以下三种情况：
							// 1）guide已经审核，切换成功
							// 2）guide处于审核中，切回游客页并提示用户正在审核
							// 3）未认证，切回游客页并提示去认证
							member = instance.getMember();

							// If member or guide is null, nothing happens: the expert button stays
							// checked and the previous page stays shown.
							if (null != member) {
								Guide guide = member.getGuide();
								if (null != guide) {
									String ischeckok = guide.getIsCheckOK();
									
									if ("1".equals(ischeckok)) {
										viewGroup.removeAllViews();
										expertInfoView = new ExpertInfoView(
												context, UserInfoView.this);
										viewGroup.addView(expertInfoView);
									}else if("2".equals(ischeckok)) {// 审核ing
										// Checking the tourist button fires this listener again
										// with the tourist id, which rebuilds MyInfoView before
										// the dialog appears.
										myinfoRbtn.setChecked(true);

										// Under review: both buttons only dismiss.
										final CommonDialog dialog = new CommonDialog(
												context);
										dialog.setTitle("提示");
										dialog.setMsg("你的申请正在审核，审核通过会及时通知您!");
										dialog.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dia,
															int arg1) {
														dialog.dismiss();
													}
												});
										dialog.setNegativeButton("取消",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dia,
															int arg1) {
														dialog.dismiss();
													}
												});
										dialog.show();
									} else {//未认证
										// Any other value, including null, is treated as not
										// certified.
										myinfoRbtn.setChecked(true);

										final CommonDialog dialog = new CommonDialog(
												context);
										dialog.setTitle("提示");
										dialog.setMsg("您还没有认证达人，是否告诉我们信息？");
										dialog.setPositiveButton("继续保密",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dia,
															int arg1) {
														dialog.dismiss();
													}
												});
										// The second button opens the certification screen;
										// CommonDialog dismisses itself before calling this
										// listener, so no dismiss is needed here.
										dialog.setNegativeButton("立即认证",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dia,
															int arg1) {
													context.startActivity(new Intent(context,AttestationGuideActivity.class));
													}
												});
										dialog.show();
									}
								}
							}
						}
					}
				});
	
		layout.findViewById(R.id.more_btn).setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				context.startActivity(new Intent(context, MoreActivity.class));
			}
		});
		
	}

	/**
	 * Handles the user-info response. Status 1 stores the member and rebuilds the page chosen by
	 * index. Status 2 means the user does not exist. Status 88 means the login credential expired
	 * and opens the login screen. Anything else shows a generic failure toast.
	 */
	private class LoadUserInfo implements HttpResponseHandler {

		public void onSuccess(String content) throws Exception {
			ResponseMemberLogin response = JsonUtil.fromJson(content,
					ResponseMemberLogin.class);
			switch (response.getStatus()) {
			case 1:
				// The fresh member is stored before the page is rebuilt.
				instance.setMember(response.getMember());
				if (index == 0) {
					viewGroup.removeAllViews();
					myinfoView = new MyInfoView(context, UserInfoView.this);
					viewGroup.addView(myinfoView);
					myinfoView.initData();
				} else if (index == 1) {
					viewGroup.removeAllViews();
					expertInfoView = new ExpertInfoView(context,
							UserInfoView.this);
					viewGroup.addView(expertInfoView);
					expertInfoView.initData();
				}
				break;
			case 2:
				Toast.makeText(context, "用户名不存在", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登陆凭证失效,请重新登录", Toast.LENGTH_SHORT).show();
				context.startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		public void onFailure(Throwable arg0) {
			// A toast is shown only when HttpUtil reports that none was already shown for this
			// error, so the user never sees two toasts for one failure.
			if (!HttpUtil.hasShowErrorToast(arg0)) {
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Requires a logged-in member; a null member fails at getAccount. Sends the account and access
	 * token as GET parameters.
	 */
	public void loadUserInfo() {
		member = instance.getMember();
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", member.getAccount());
		params.put("access_token", instance.getAccessToken());
		HttpUtil.get(context, ActionURL.GET_USERINFO, params,
				new LoadUserInfo());

	}

	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Only sets the shared chat-change flag; the broadcast is neither consumed nor aborted.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			// 标记聊天消息有变化
			Common.NOTICE_CHAT_CHANGE = true;
		}
	}

	/**
	 * Must pair with the constructor's registration; Android throws IllegalArgumentException if
	 * the receiver is unregistered twice.
	 */
	public void unregisterReceiver() {
		context.unregisterReceiver(msgReceiver);
	}
}

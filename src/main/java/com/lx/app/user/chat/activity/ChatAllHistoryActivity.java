/*
 * Shows the chat conversation list to a logged-in member and a login view otherwise, choosing
 * between them in initData each time the screen is created or resumed. The static mRefresh flag
 * gates a reload of the conversation list: onCreate and onResume raise it and initData consumes
 * it, so each of those passes reloads once. A receiver for the chat library's new-message
 * broadcast is registered in onCreate and unregistered in onDestroy. Two buttons open the contact
 * list and the system message screen.
 */
package com.lx.app.user.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatAllHistoryView;
import com.easemob.chatuidemo.activity.ContactListActivity;
import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.Common;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.view.LoginView;

/**
 * 会话历史记录列表
 * 
 */
public class ChatAllHistoryActivity extends BaseActivity {
	/**
	 * Public and static, so one value is shared by every instance of this screen; initData clears
	 * it after each reload it triggers.
	 */
	public static boolean mRefresh = false;
	private ChatAllHistoryView chatAllHistoryView;
	private MyApplication instance;
	private Member member;

	private NewMessageBroadcastReceiver msgReceiver;

	private View historyView;
	private LoginView loginView;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_chat_history);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		if (member != null) {
			mRefresh = true;
		}
		initView();
		initData();

		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority 4 places this receiver among others for the same ordered broadcast, which
		// matters because onReceive aborts it.
		intentFilter.setPriority(4);
		registerReceiver(msgReceiver, intentFilter);

		EMChat.getInstance().setAppInited();
	}

	public void initView() {
		chatAllHistoryView = (ChatAllHistoryView) findViewById(R.id.chatallhistoryview);
		historyView = findViewById(R.id.history_view);
		loginView = (LoginView) findViewById(R.id.loginView);

		findViewById(R.id.contactBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(context,
								ContactListActivity.class));
					}
				});
		findViewById(R.id.system_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(context,
								SystemMessageActivity.class));
					}
				});
	}

	public void initData() {
		// Reads the member again so that a login or logout since onCreate switches between the
		// history and login views.
		member = instance.getMember();

		if (member != null) {
			Common.NOTICE_CHAT_CHANGE = false;
			historyView.setVisibility(View.VISIBLE);
			loginView.setVisibility(View.GONE);

			// Reloads only when the flag is raised. For example, onCreate with a member raises it,
			// this reload clears it, and the next onResume raises it again.
			if (mRefresh) {
				chatAllHistoryView.refresh();
				mRefresh = false;
			}
		} else {
			historyView.setVisibility(View.GONE);
			loginView.setVisibility(View.VISIBLE);
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		back(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Failures from unregistering are swallowed so teardown continues after super.onDestroy.
		try {
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forces a reload on every resume, even right after onCreate has already reloaded once.
		mRefresh = true;
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.exit(keyCode, event);
	}

	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getStringExtra("msgid");
			// Aborting stops the ordered broadcast from reaching lower-priority receivers.
			abortBroadcast();
		}
	}
}

/*
 * Hosts three tabs in one window through ActivityGroup's LocalActivityManager. Checking a radio
 * button starts or resumes the tab's activity under its class name and swaps that activity's decor
 * view into container. A receiver for the chat SDK's new-message broadcast shows a red dot while
 * the message tab is not selected, and selecting that tab hides the dot. Actions from the
 * launching intent or onNewIntent either select the home tab or open another screen on top. Back
 * key presses go to the current tab's activity.
 */
package com.lx.app.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.easemob.chat.EMChatManager;
import com.lx.app.R;
import com.lx.app.user.business.activity.MyBusinessActivity;
import com.lx.app.user.chat.activity.ChatAllHistoryActivity;
import com.lx.app.user.index.activity.NewIndexActivity;
import com.lx.app.user.order.activity.MyTravelActivity;
import com.lx.app.user.userinfo.activity.MyDynamicListActivity;
import com.lx.app.user.userinfo.activity.MyInfoActivity;
import com.lx.app.user.wallet.activity.WalletActivity;

/**
 * 主界面：底部三个标签（首页、消息、我的），各标签的界面嵌在container里。
 * <p>
 * 收到的动作：index 回到首页标签；go_to_order_activity 我的行程；go_to_bussiness_activity 我的生意；
 * go_to_wallet_activity 我的钱包；go_to_dynamic_activity 我的动态。
 */
public class MainActivity extends ActivityGroup {

	private ViewGroup container;
	private RadioGroup radioGroup;
	private View redPointView;

	private NewMessageBroadcastReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		container = (ViewGroup) findViewById(R.id.container);
		redPointView = findViewById(R.id.iv_red_point);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		// check fires the listener, so the home tab is built here, before the receiver is
		// registered and the intent action is handled.
		radioGroup.check(R.id.index);

		// 新消息：不在消息标签时显示红点。优先级高于会话列表（它收到后会终止广播）
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.setPriority(5);
		// Registered here and unregistered in onDestroy.
		registerReceiver(msgReceiver, intentFilter);

		handleAction(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest action.
		setIntent(intent);
		handleAction(intent);
	}

	/**
	 * 处理其他界面发来的动作
	 */
	private void handleAction(Intent intent) {
		// A null or unknown action matches no branch and does nothing.
		String action = intent.getAction();
		if ("index".equals(action)) {
			// RadioGroup only notifies on a change, so re-checking a tab that is already selected
			// does not rebuild it.
			radioGroup.check(R.id.index);
		} else if ("go_to_order_activity".equals(action)) {
			startActivity(new Intent(this, MyTravelActivity.class));
		} else if ("go_to_bussiness_activity".equals(action)) {
			startActivity(new Intent(this, MyBusinessActivity.class));
		} else if ("go_to_wallet_activity".equals(action)) {
			startActivity(new Intent(this, WalletActivity.class));
		} else if ("go_to_dynamic_activity".equals(action)) {
			startActivity(new Intent(this, MyDynamicListActivity.class));
		}
	}

	/**
	 * 显示标签对应的界面：界面只创建一次，再次选中时显示原来的界面
	 */
	private void showTab(int checkedId) {
		Class<? extends Activity> cls;
		switch (checkedId) {
		case R.id.contacts:
			cls = ChatAllHistoryActivity.class;
			// Opening the message tab clears the new-message dot.
			redPointView.setVisibility(View.GONE);
			break;
		case R.id.my_info:
			cls = MyInfoActivity.class;
			break;
		default:
			cls = NewIndexActivity.class;
			break;
		}
		// The class name is the id, so each tab has a single entry in the local activity manager.
		View view = getLocalActivityManager().startActivity(cls.getName(),
				new Intent(this, cls)).getDecorView();
		// Only one tab's view is in container at a time.
		container.removeAllViews();
		container.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 返回键交给当前标签的界面处理（连按两次退出，见BaseActivity.exit）
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Activity current = getLocalActivityManager().getCurrentActivity();
		// Only back is forwarded, and only once a tab activity exists; every other key goes
		// through normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && current != null) {
			return current.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	/**
	 * 新消息广播接收者
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver does not abort the broadcast, so lower-priority receivers still get it.
			if (radioGroup.getCheckedRadioButtonId() != R.id.contacts) {
				redPointView.setVisibility(View.VISIBLE);
			}
		}
	}
}

/*
 * Drives the messages tab of MainActivity against the StubServerRule server, starting each test
 * signed out with the static ChatUtil.connected flag cleared. One test logs in through the login
 * view embedded in the tab. The others deliver JPush messages, idle the main looper, and check how
 * SystemMessageActivity lists the messages and where a tapped row leads. messagesTab is the only
 * place that assigns controller and main, so tests that read them must call it first.
 */
package com.lx.app.user.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.lx.app.R;
import com.lx.app.activity.MainActivity;
import com.lx.app.db.MessageDb;
import com.lx.app.testsupport.ShadowSdkSandboxActivityAuthority;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.order.activity.MyTravelActivity;
import com.lx.app.util.ChatUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The messages tab (ChatAllHistoryActivity): logging in there, and the system messages pushes leave. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MessagesTabTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Assigned only by messagesTab; the order-push test needs controller later to hand
	 * MainActivity a new intent.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void freshStart() {
		// TestSignIn.out and the flag reset are needed because both states are static; a login
		// left by another test would otherwise make the connected assertion pass without this test
		// logging in.
		TestSignIn.out();
		ChatUtil.connected = false;
	}

	/** Starts the app and opens the messages tab. */
	private Activity messagesTab() {
		// setup() runs create, start and resume, so the tab host exists before the tab button is
		// clicked.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.contacts).performClick();
		// The tab's content is a child activity hosted by MainActivity's LocalActivityManager, so
		// its views are searched there rather than in main.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
	 * if it is absent under root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutTheTabShowsLoginAndLoggingInThereShowsTheChats() {
		Activity tab = messagesTab();
		View login = tab.findViewById(R.id.loginView);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.history_view).getVisibility());

		((EditText) login.findViewById(R.id.et_acount)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login reply arrives asynchronously, so the test waits for the history view to appear
		// before checking that the login view was hidden.
		server.await(() -> tab.findViewById(R.id.history_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, login.getVisibility());
		// The chat login uses the member id, which is 1 for this phone number in the server's
		// store.
		assertEquals("1", EMChatManager.getInstance().getCurrentUser());
		assertTrue(ChatUtil.connected);
	}

	@Test
	public void anOrderPushIsListedInSystemMessagesAndOpensMyOrders() {
		// Signing in before the tab is built makes the tab show the chat history and its
		// system-messages button instead of the login view.
		TestSignIn.as(server, "13800000001");
		View systemButton = messagesTab().findViewById(R.id.system_btn);
		systemButton.performClick();
		// Robolectric only records the intent that the click started, so the message screen is
		// built by hand from that intent.
		SystemMessageActivity none = Robolectric.buildActivity(SystemMessageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// No push has arrived yet, so the empty-list view is shown.
		assertEquals(View.VISIBLE, none.findViewById(R.id.view_load_null).getVisibility());

		// The extras are JSON with an order_client type, an order number and a status code; the
		// row text below is built from them.
		JPushInterface.deliverMessage(app, "订单消息", "您的订单已支付",
				"{\"type\":\"order_client\",\"order_num\":\"201506010001\",\"order_status\":\"200\"}");
		// Push handling is posted to the main looper and runs only when the looper is idled, which
		// has to happen before the database is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您的订单已支付", new MessageDb(app).query(null).get(0).getMsg());

		// A second screen is built because the first one loaded its list while the table was still
		// empty.
		systemButton.performClick();
		SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, messages.findViewById(R.id.view_load_null).getVisibility());
		ListView list = (ListView) messages.findViewById(R.id.listview_message);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("订单消息", text(row, R.id.title_txt));
		// The order number is copied from the extras, and the status code 200 appears as its label
		// inside a fixed sentence.
		assertEquals("亲，您的订单号:201506010001,订单状态：已支付,请查看我的订单", text(row, R.id.message_txt));

		list.performItemClick(row, 0, 0);
		Intent toOrders = shadowOf(messages).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toOrders.getComponent().getClassName());
		// Tapping an order row both starts MainActivity and finishes the message screen.
		assertTrue(messages.isFinishing());
		controller.newIntent(toOrders); // single task: the running MainActivity gets it
		// After newIntent, MainActivity forwards the order intent by starting MyTravelActivity.
		assertEquals(MyTravelActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCommentMessageOpensMyOrders() {
		// No sign-in and no tab are needed: the message is read back straight from storage by a
		// screen built without an intent.
		JPushInterface.deliverMessage(app, "评论消息", "达人评价了您", "{\"type\":\"order_comment\"}");
		shadowOf(Looper.getMainLooper()).idle();
		SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.listview_message);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// A comment row starts an intent identified only by its action string, with no component
		// class.
		assertEquals("go_to_order_activity", shadowOf(messages).getNextStartedActivity().getAction());
	}

	@Test
	public void aMessageWhoseExtrasAreNotJsonOrOfAnUnknownTypeOpensNothing() {
		// The first message's extras are plain text rather than JSON; the second is JSON with a
		// type the screen has no target for.
		JPushInterface.deliverMessage(app, "通知", "系统维护", "系统维护");
		JPushInterface.deliverMessage(app, "通知", "新功能上线", "{\"type\":\"news\"}");
		shadowOf(Looper.getMainLooper()).idle();
		SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.listview_message);
		// Both messages are still listed even though neither can be opened.
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
		}
		// Neither tap starts an activity or finishes the screen.
		assertNull(shadowOf(messages).getNextStartedActivity());
		assertFalse(messages.isFinishing());
	}
}

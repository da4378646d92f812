/*
 * Runs MainActivity, the tab group, against the StubServerRule's server and checks the home tab,
 * the city picker, the other tabs, login and the intent actions. Each test calls start(), then
 * reaches a tab's views through the group's current embedded activity. server.await holds the test
 * until a condition on the screen or in the application is true. Records a test inserts before
 * start() are what the home lists load.
 */
package com.lx.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lx.app.R;
import com.lx.app.app.MyApplication;
import com.lx.app.db.GuideDb;
import com.lx.app.util.area.City;
import com.lx.app.model.Guide;
import com.lx.app.testsupport.ShadowSdkSandboxActivityAuthority;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.business.activity.MyBusinessActivity;
import com.lx.app.user.chat.activity.ChatAllHistoryActivity;
import com.lx.app.user.index.activity.LocationCityActivity;
import com.lx.app.user.index.activity.NewIndexActivity;
import com.lx.app.user.index.adapter.IndexPagerAdapter;
import com.lx.app.user.order.activity.MyTravelActivity;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.MyDynamicListActivity;
import com.lx.app.user.userinfo.activity.MyInfoActivity;
import com.lx.app.user.wallet.activity.WalletActivity;
import com.lx.stubserver.Rec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The start: the home tab with the selected city's spots and guides, the city picker, the tabs, the actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp", shadows = ShadowSdkSandboxActivityAuthority.class)
public class MainActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * Kept so tests can pause, resume and send new intents to the same MainActivity after start().
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/** The application object outlives a test: nobody logged in, no city chosen yet. */
	@Before
	public void freshStart() {
		TestSignIn.out();
		MyApplication.getInstance().setSelectedCity(null);
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/** The tab on screen (a tab's views are found through its own activity). */
	private Activity tab() {
		// Valid only after start(); the result changes when a tab button is clicked, so callers
		// look it up each time.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private ViewPager pager() {
		return (ViewPager) tab().findViewById(R.id.viewPager1);
	}

	/** The home page on screen. */
	private View current() {
		// The cast assumes the home tab is on screen and its pager uses IndexPagerAdapter.
		return ((IndexPagerAdapter) pager().getAdapter()).getCurrentView();
	}

	/** The texts the home page on screen shows. */
	private List<String> page() {
		return texts(current());
	}

	/** The guides a home list holds. */
	private static List<String> guides(ListView list) {
		List<String> names = new ArrayList<String>();
		// Skips header and footer rows: with 1 header, 10 guides and 1 footer, getCount() is 12
		// and i runs from 1 to 10. Every row between must be a Guide or the cast throws.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((Guide) list.getItemAtPosition(i)).getNickName());
		}
		return names;
	}

	/** The texts the shown text views under a view hold. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// isShown() also needs every ancestor visible, so text on a hidden page is left out;
		// buttons count, being TextViews.
		if (view.isShown() && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	@Test
	public void startShowsTheDefaultCitysSpotsThenItsGuides() {
		start();
		assertEquals("广州市", ((Button) tab().findViewById(R.id.locationBtn)).getText().toString());
		// With no city chosen in freshStart, the test expects Guangzhou, code 4401, to be selected
		// at start.
		assertEquals("4401", MyApplication.getInstance().getSelectedCity().getCode());
		server.await(() -> page().contains("广州塔"));
		assertTrue(page().containsAll(List.of("白云山", "陈家祠", "30人想去")));
		// A Shenzhen spot must be absent, showing the spots are filtered by the selected city's
		// code.
		assertFalse(page().contains("世界之窗"));

		// The expert button moves the pager to the guides page, whose list loads separately, hence
		// a second wait.
		tab().findViewById(R.id.expert_radio_btn).performClick();
		assertEquals(NewIndexActivity.EXPERT_RB, pager().getCurrentItem());
		server.await(() -> page().contains("羊城阿珍"));
		assertTrue(page().containsAll(List.of("老广阿强", "带你吃遍西关")));
		assertFalse(page().contains("鹏城小林"));

		// swiping back keeps the buttons in step
		pager().setCurrentItem(NewIndexActivity.SENIC_RB);
		assertTrue(((RadioButton) tab().findViewById(R.id.scenic_radio_btn)).isChecked());
	}

	@Test
	public void pickingACityReloadsTheHomeWithThatCity() {
		// With the one guide the store already has for 4403, seen on the second page below,
		// Shenzhen has 11 guides, so a first page of 10 leaves one for 查看更多.
		for (int i = 1; i <= 10; i++) { // Shenzhen gets a second page of guides
			Rec member = server.store().members().insert(new Rec().set("account", "1370000001" + i).set("nickName", "深圳向导" + i).set("sex", "1"));
			server.store().guides().insert(new Rec().set("memberId", member.get("memberId")).set("areaCode", "4403")
					.set("isCheckOK", "1").set("isReleaseService", "1"));
		}
		start();
		server.await(() -> page().contains("广州塔"));

		tab().findViewById(R.id.locationBtn).performClick();
		// The request is taken from the shadow so the picker can be built by hand with the same
		// intent, and its request code reused below.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LocationCityActivity.class.getName(), request.intent.getComponent().getClassName());
		LocationCityActivity picker = Robolectric.buildActivity(LocationCityActivity.class, request.intent).setup().get();
		ListView cities = (ListView) picker.findViewById(R.id.city_listview);
		// Waits until four city rows are laid out; the loop below assumes exactly four.
		server.await(() -> cities.getChildCount() == 4);
		assertEquals("", ((TextView) picker.findViewById(R.id.location_city_txt)).getText().toString()); // no position fix
		int shenzhen = -1;
		for (int i = 0; i < 4; i++) {
			View row = cities.getChildAt(i);
			String name = ((TextView) row.findViewById(R.id.city_txt)).getText().toString();
			// the check mark is on the selected city only
			assertEquals(name.equals("广州市"), row.findViewById(R.id.is_select_city_img).getVisibility() == View.VISIBLE);
			shenzhen = name.equals("深圳市") ? i : shenzhen;
		}
		cities.performItemClick(cities.getChildAt(shenzhen), shenzhen, shenzhen);
		// Picking a city finishes the picker; its result intent and the request code go to the
		// group below through reflection, whose parameter types must match the hidden
		// dispatchActivityResult signature exactly or the lookup fails.
		assertTrue(picker.isFinishing());

		// the result goes back to the tab that asked, as the system delivers it (Robolectric's
		// receiveResult loses which tab of the group asked)
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
				ClassParameter.from(String.class, NewIndexActivity.class.getName()), ClassParameter.from(int.class, request.requestCode),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, shadowOf(picker).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		assertEquals("深圳市", ((Button) tab().findViewById(R.id.locationBtn)).getText().toString());
		assertEquals("4403", MyApplication.getInstance().getSelectedCity().getCode());
		// The spots page reloads for the new code, replacing the Guangzhou spots rather than
		// adding to them.
		server.await(() -> page().contains("世界之窗"));
		assertFalse(page().contains("广州塔"));
		tab().findViewById(R.id.expert_radio_btn).performClick();
		ListView list = (ListView) current().findViewById(R.id.xlist_view);
		server.await(() -> guides(list).size() == 10);
		assertFalse(guides(list).contains("羊城阿珍"));
		// after the city change, 查看更多 adds the next page below the rows shown
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The eleventh guide arrives only with the second page, appended to the 10 rows already
		// shown.
		server.await(() -> guides(list).size() == 11);
		assertTrue(guides(list).contains("鹏城小林"));
	}

	@Test
	public void aCityPickedEarlierIsKeptAtTheNextStart() {
		// Only code and name are set: the button shows the name and the home lists are expected to
		// load by the code.
		City shenzhen = new City();
		shenzhen.setCode("4403");
		shenzhen.setName("深圳市");
		MyApplication.getInstance().setSelectedCity(shenzhen);
		start();
		assertEquals("深圳市", ((Button) tab().findViewById(R.id.locationBtn)).getText().toString());
		assertNull(ShadowDialog.getLatestDialog()); // no offer to switch to a city nobody located
		server.await(() -> page().contains("世界之窗"));
	}

	@Test
	public void withTheNetworkOffMoreGuidesComeFromTheCacheUnderAWarning() {
		// Nine added to Guangzhou's two guides make 11, so the first page of 10 leaves one for
		// 查看更多.
		for (int i = 1; i <= 9; i++) { // Guangzhou gets a second page of guides
			Rec member = server.store().members().insert(new Rec().set("account", "1370000000" + i).set("nickName", "广州向导" + i).set("sex", "1"));
			server.store().guides().insert(new Rec().set("memberId", member.get("memberId")).set("areaCode", "4401")
					.set("isCheckOK", "1").set("isReleaseService", "1"));
		}
		start();
		tab().findViewById(R.id.expert_radio_btn).performClick();
		ListView list = (ListView) current().findViewById(R.id.xlist_view);
		View warning = current().findViewById(R.id.network_relative);
		server.await(() -> guides(list).size() == 10);
		List<String> cached = new ArrayList<String>();
		// The cache is expected to hold exactly the first page's guides, in list order.
		for (Guide guide : new GuideDb(main).query(null)) {
			cached.add(guide.getNickName());
		}
		assertEquals(guides(list), cached);
		assertFalse(warning.isShown());

		// A null active network makes the app see no connection; the footer click then shows the
		// warning and keeps the cached rows instead of loading the eleventh guide.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.findViewById(R.id.xlistview_footer_content).performClick(); // 查看更多
		assertTrue(warning.isShown());
		assertEquals(cached, guides(list));
		// a guide opens only with the network
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void tabsShowChatHistoryAndMyInfoWithLoginWhileLoggedOut() {
		start();
		ViewGroup container = (ViewGroup) main.findViewById(R.id.container);
		View redPoint = main.findViewById(R.id.iv_red_point);
		// The new-message broadcast lights the red point while the home tab is still shown.
		main.sendBroadcast(new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction()));
		server.await(() -> redPoint.getVisibility() == View.VISIBLE);

		// Opening the chat tab clears the point, puts its decor view in the container, and logged
		// out shows the login view in place of the history.
		main.findViewById(R.id.contacts).performClick();
		Activity chat = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(chat instanceof ChatAllHistoryActivity);
		assertSame(chat.getWindow().getDecorView(), container.getChildAt(0));
		assertEquals(View.GONE, redPoint.getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.loginView).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.history_view).getVisibility());

		main.findViewById(R.id.my_info).performClick();
		Activity myInfo = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(myInfo instanceof MyInfoActivity);
		assertSame(myInfo.getWindow().getDecorView(), container.getChildAt(0));
		assertEquals(View.VISIBLE, myInfo.findViewById(R.id.loginView).getVisibility());
		assertEquals(View.GONE, myInfo.findViewById(R.id.userInfoView).getVisibility());

		// Back goes to the tab, which leaves on the second press only (on a device the group
		// finishes with its tab; Robolectric gives a tab no parent)
		main.dispatchKeyEvent(new KeyEvent(1000, 1000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(myInfo.isFinishing());
		// 1500 ms is 500 ms after the first press, inside the two-second window, so the My Info
		// tab finishes.
		main.dispatchKeyEvent(new KeyEvent(1500, 1500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		assertTrue(myInfo.isFinishing());
	}

	@Test
	public void loggingInOnTheLoginScreenShowsTheMemberOnMyInfo() {
		start();
		main.findViewById(R.id.my_info).performClick();
		Activity myInfo = tab();
		View userInfo = myInfo.findViewById(R.id.userInfoView);
		assertEquals(View.GONE, userInfo.getVisibility());

		// a screen that needs a member opens the login screen over the app
		controller.pause();
		// The group was paused first, as when another screen covers it, so resume below gives My
		// Info the chance to show the member.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_acount)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishes only after the server accepts the account, which is what the
		// wait watches.
		server.await(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000001", MyApplication.getInstance().getMember().getAccount());

		// Resuming brings My Info back with the user info section in place of the login view; the
		// nickname arrives later, hence the wait.
		controller.resume();
		assertEquals(View.GONE, myInfo.findViewById(R.id.loginView).getVisibility());
		assertEquals(View.VISIBLE, userInfo.getVisibility());
		server.await(() -> texts(userInfo).contains("阿明"));
	}

	@Test
	public void loginRefusesAMissingAccountOrAShortPassword() {
		// Built without MainActivity: these checks need only the login screen and no server reply.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText account = (EditText) login.findViewById(R.id.et_acount);
		EditText password = (EditText) login.findViewById(R.id.et_pwd);
		password.setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		account.setText("13800000001");
		// Account present but the password is 3 characters, one short of the 4 required.
		password.setText("123");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码长度不能少于4位", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog()); // no "正在登录": nothing was sent
		assertFalse(login.isFinishing());
	}

	@Test
	public void actionsSentToMainOpenTheScreenTheyName() {
		start();
		// Each row pairs an intent action with the screen MainActivity is expected to start;
		// newIntent delivers the action to the running activity.
		Object[][] actions = {{"go_to_order_activity", MyTravelActivity.class}, {"go_to_bussiness_activity", MyBusinessActivity.class},
				{"go_to_wallet_activity", WalletActivity.class}, {"go_to_dynamic_activity", MyDynamicListActivity.class}};
		for (Object[] action : actions) {
			controller.newIntent(new Intent((String) action[0]));
			assertEquals(((Class<?>) action[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		main.findViewById(R.id.my_info).performClick();
		// Sent while My Info is shown, the index action must switch both the radio button and the
		// embedded activity back to home.
		controller.newIntent(new Intent("index"));
		assertTrue(((RadioButton) main.findViewById(R.id.index)).isChecked());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof NewIndexActivity);
	}
}

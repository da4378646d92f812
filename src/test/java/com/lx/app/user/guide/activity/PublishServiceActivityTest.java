/*
 * A certified guide, member 21, is signed in before each test. In the first test the guide sets
 * the price, area, days, scenic spots and remark on PublishServiceActivity and its sub-screens,
 * then publishes the service and is found by a guide search sent through HttpUtil. In the second,
 * the guide saves a personal introduction. Each sub-screen saves through the server, and the
 * publish screen is paused and resumed to show the saved values. The guide Rec is read to check
 * what the server stored.
 */
package com.lx.app.user.guide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.app.Dictionary;
import com.lx.app.model.Guide;
import com.lx.app.response.ResponseGuideSearch;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.userinfo.activity.MyInfoActivity;
import com.lx.app.user.userinfo.activity.UserInfoIntroductionActivity;
import com.lx.app.user.userinfo.activity.UserInfoServicePriceActivity;
import com.lx.app.user.userinfo.activity.UserinfoServiceRemarkActivity;
import com.lx.app.user.userinfo.view.ExpertInfoView;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.UserInfoView;
import com.lx.stubserver.Rec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A certified guide sets the price and the service remark, publishes the service and is found. */
@RunWith(RobolectricTestRunner.class)
public class PublishServiceActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@After
	public void leaveTheVisitorTab() {
		// the tab last shown is static app state; the guide view built here must not leak into other tests
		UserInfoView.index = 0;
	}

	/**
	 * The server's guide record for member 21, read by the assertions to check stored fields.
	 */
	private Rec guide;

	@Before
	public void signInTheGuide() {
		// Reset before signing in as well, since an earlier test may have left the guide tab
		// selected.
		UserInfoView.index = 0;
		TestSignIn.as(server, "13900000021");
		guide = server.store().guideOfMember(21);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> type, Activity from) {
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Taps the row that shows the view (the rows call the screen's methods by android:onClick). */
	private static void tapRowOf(Activity activity, int id) {
		((View) activity.findViewById(id).getParent()).performClick();
	}

	/**
	 * Clicks the first view whose text contains label, ignoring case; with no match, found.get(0)
	 * throws IndexOutOfBoundsException.
	 */
	private static void tap(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Chooses the entry with this name in the list dialog on top. */
	private static void choose(String name) {
		// The dialog list is found by the id listView1, and each item is compared with equals, so
		// items must be Strings equal to name.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		ListAdapter items = list.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (name.equals(items.getItem(i))) {
				// The null view is passed because the item handling here uses only the position.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " is not offered");
	}

	@Test
	public void priceAreaAndRemarkAreSetTheServiceIsPublishedAndTheGuideIsFound() {
		MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// The member tab loads asynchronously, and the guide tab button is pressed only once
		// content is present.
		server.await(() -> ((ViewGroup) myInfo.findViewById(R.id.contentlayout)).getChildCount() > 0);
		myInfo.findViewById(R.id.myexpert_radio_btn).performClick();
		View expert = ((ViewGroup) myInfo.findViewById(R.id.contentlayout)).getChildAt(0);
		assertTrue(expert instanceof ExpertInfoView);
		expert.findViewById(R.id.my_service_view).performClick();
		ActivityController<PublishServiceActivity> controller = Robolectric.buildActivity(PublishServiceActivity.class,
				shadowOf(myInfo).getNextStartedActivity()).setup();
		PublishServiceActivity publish = controller.get();
		assertEquals("珠江边的小何", text(publish, R.id.s_nickname_txt));
		tap(publish, "发布服务");
		// Publishing with nothing set is refused first for the missing price.
		server.await(() -> "服务价格不能为空".equals(ShadowToast.getTextOfLatestToast()));
		tapRowOf(publish, R.id.s_service_detail_txt);
		// Scenic spots depend on the area, so the detail row refuses to open before an area is
		// set.
		assertEquals("先设置服务地区", ShadowToast.getTextOfLatestToast());

		tapRowOf(publish, R.id.s_service_price_txt);
		UserInfoServicePriceActivity price = open(UserInfoServicePriceActivity.class, publish);
		EditText priceField = (EditText) price.findViewById(R.id.price_edt);
		// A price of 0 is refused on the screen, and the screen stays open.
		priceField.setText("0");
		price.findViewById(R.id.submit_price_btn).performClick();
		assertEquals("请输入正确价格", ShadowToast.getTextOfLatestToast());
		priceField.setText("180");
		price.findViewById(R.id.submit_price_btn).performClick();
		server.await(price::isFinishing);
		controller.pause().resume();
		// The saved 180 is shown as a decimal, 180.0, followed by the per-day unit.
		assertEquals("180.0元/天", text(publish, R.id.s_service_price_txt));

		tapRowOf(publish, R.id.s_service_address_txt);
		// The area is picked in two dialogs, province first and then city, and the row shows both
		// names joined.
		choose("广东省");
		choose("广州市");
		server.await(() -> "广东省广州市".equals(text(publish, R.id.s_service_address_txt)));
		tapRowOf(publish, R.id.s_service_time_txt);
		choose("周末");
		server.await(() -> "周末".equals(text(publish, R.id.s_service_time_txt)));
		assertEquals("周末", Dictionary.serviceDateMap.get(guide.str("serviceDate"))); // as visitors are shown it

		tapRowOf(publish, R.id.s_service_detail_txt);
		UserinfoServiceRemarkActivity remark = open(UserinfoServiceRemarkActivity.class, publish);
		ListView areas = (ListView) remark.findViewById(R.id.scenic_listview);
		// The remark screen lists one area row, whose grid offers three spots.
		server.await(() -> areas.getAdapter() != null && areas.getAdapter().getCount() == 1);
		GridView spots = (GridView) areas.getAdapter().getView(0, null, areas).findViewById(R.id.gridview_scenic);
		assertEquals(3, spots.getAdapter().getCount());
		spots.performItemClick(null, 0, 0);
		// Picks the first and third spots; they are stored as id:name pairs joined by a comma,
		// with ids 1 and 3.
		spots.performItemClick(null, 2, 2);
		tap(remark, "保存");
		// Saving with spots but no personal text is refused.
		assertEquals("我眼中的广州不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) remark.findViewById(R.id.comprehend_txt)).setText("珠江两岸的灯光最美");
		tap(remark, "保存");
		server.await(remark::isFinishing);
		assertEquals("1:白云山,3:陈家祠", guide.str("scenicSpots"));
		controller.pause().resume();
		// The detail row joins the chosen spots and the personal text into one summary.
		assertEquals("我熟悉的景点：白云山、陈家祠我眼中的：珠江两岸的灯光最美", text(publish, R.id.s_service_detail_txt));

		tap(publish, "发布服务");
		// Publishing goes through the server, so the test waits for the result dialog to show a
		// message.
		server.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		Dialog published = ShadowDialog.getLatestDialog();
		assertEquals("亲，您的服务发布成功", ((TextView) published.findViewById(R.id.message)).getText().toString());
		// The server records the service as released, with isReleaseService set to "1".
		assertEquals("1", guide.str("isReleaseService"));
		published.findViewById(R.id.positiveButton).performClick();
		assertTrue(publish.isFinishing());

		List<Guide> found = new ArrayList<>();
		// A search request for area code 4401, first page, 20 per page, sent as a separate client
		// to see the guide as others would.
		Map<String, String> search = new HashMap<>();
		search.put("areaCode", "4401");
		search.put("pageNo", "1");
		search.put("pageSize", "20");
		HttpUtil.get(publish, ActionURL.GUIDE_SEARCH, search, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// Parses the reply into a ResponseGuideSearch and collects its guides for the
				// assertion below.
				found.addAll(JsonUtil.fromJson(content, ResponseGuideSearch.class).getGuides());
			}

			@Override
			public void onFailure(Throwable error) {
			}
		});
		server.await(() -> !found.isEmpty());
		// The published guide appears with id 21 and the price of 180 set earlier.
		assertTrue(found.stream().anyMatch(g -> g.getGuideId() == 21 && g.getPrice() == 180.0));
	}

	@Test
	public void theIntroductionIsSavedAndShownWhenOpenedAgain() {
		UserInfoIntroductionActivity edit = Robolectric.buildActivity(UserInfoIntroductionActivity.class).setup().get();
		edit.findViewById(R.id.introduction_btn).performClick();
		// An empty introduction is refused and the screen stays open.
		assertEquals("请输入个人介绍", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		((EditText) edit.findViewById(R.id.introduction_txt)).setText("土生土长的广州人，带你夜游珠江。");
		edit.findViewById(R.id.introduction_btn).performClick();
		server.await(edit::isFinishing);
		// Saving finishes the screen with RESULT_OK and stores the text as the guide's remark.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("土生土长的广州人，带你夜游珠江。", guide.str("remark"));

		UserInfoIntroductionActivity again = Robolectric.buildActivity(UserInfoIntroductionActivity.class).setup().get();
		// A new instance of the screen starts with the saved text filled in.
		assertEquals("土生土长的广州人，带你夜游珠江。", text(again, R.id.introduction_txt));
	}
}

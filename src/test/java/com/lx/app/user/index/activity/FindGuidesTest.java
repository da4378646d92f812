/*
 * Drives the guide-finding screens under Robolectric against the stub server held by the rule.
 * Each test builds an activity, uses server.await until the asynchronously loaded list shows the
 * expected rows, then taps views, dialogs and popups as a user would. Screens hand data to each
 * other through started intents. A test reads those with getNextStartedActivity and either builds
 * the next activity from them or passes them back through receiveResult. The list readers names
 * and rows go through the HeaderViewListAdapter wrapper, so headers and footers never count as
 * rows.
 */
package com.lx.app.user.index.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.location.city.SelectCityActivity;
import com.lx.app.R;
import com.lx.app.app.MyApplication;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.user.guide.activity.GuideDetailNewActivity;
import com.lx.app.user.guide.activity.NewGuideDetailActivity;
import com.lx.app.user.guide.activity.SearchActivity;
import com.lx.app.user.guide.activity.SearchResultActivity;
import com.lx.app.user.index.view.IndexView;
import com.lx.app.user.userinfo.activity.SearchNickNameActivity;
import com.lx.app.util.SearchData;
import com.lx.app.view.wheelview.WheelView;
import com.lx.stubserver.Rec;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding guides: the home list's filters, the searches, cities, scenic spots, star guides. */
@RunWith(RobolectricTestRunner.class)
public class FindGuidesTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * These are the nicknames the home list must show, in this order, with no filter and no city.
	 * List.equals compares order too, so a reordered answer fails the awaits.
	 */
	private static final List<String> GUANGZHOU = Arrays.asList("羊城阿珍", "老广阿强");

	/** The application object outlives a test: no city chosen yet (nothing located: the home falls back to Guangzhou). */
	@Before
	public void noCityChosen() {
		// Clearing the city before every test stops the city picked in
		// pickCityShowsThatCitysGuides from changing the list that other tests expect.
		MyApplication.getInstance().setSelectedCity(null);
	}

	@Test
	public void filterHomeListBySex() {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// The first load is asynchronous. Waiting for the full default list here keeps the filter
		// taps below from racing with it.
		server.await(() -> GUANGZHOU.equals(names(home)));

		chooseSex(home, R.id.boy_btn);
		// The boy filter keeps only the second of the two default nicknames and the women filter
		// only the first. Choosing all restores both in their original order.
		server.await(() -> Arrays.asList("老广阿强").equals(names(home)));
		chooseSex(home, R.id.women_btn);
		server.await(() -> Arrays.asList("羊城阿珍").equals(names(home)));
		chooseSex(home, R.id.all_btn);
		server.await(() -> GUANGZHOU.equals(names(home)));
	}

	@Test
	public void searchDialogFindsGuidesPageByPage() {
		// Every inserted member is born exactly 35 years before today, inside the 30-40 range set
		// below, so all 16 guides match whatever day the test runs.
		String born = LocalDate.now().minusYears(35).toString();
		// Sixteen guides are more than the first page of 15 rows, so the footer click below has
		// exactly one guide left to load.
		for (int i = 1; i <= 16; i++) {
			Rec m = server.store().members().insert(new Rec().set("nickName", "向导" + i).set("sex", "1")
					.set("birthDay", born).set("logoPicPath", "/upload/x.jpg"));
			// Each guide points at the member just inserted through its generated memberId and
			// carries the flags the search filters on. Its area code must equal the one the
			// confirmed search sends.
			server.store().guides().insert(new Rec().set("memberId", m.get("memberId")).set("areaCode", "4401")
					.set("isHaveGuidIdCard", "1").set("isCheckOK", "1").set("isReleaseService", "1"));
		}
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// Any row is enough here: the home load only has to be done before the search dialog
		// opens.
		server.await(() -> !names(home).isEmpty());

		home.findViewById(R.id.search_btn).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		search.findViewById(R.id.sex_item_layout).performClick();
		// pick(1) taps the second row of the latest list dialog. The assertions below show this is
		// 男 for sex and 有 for the guide card.
		pick(1);
		search.findViewById(R.id.guide_item_layout).performClick();
		pick(1);
		search.findViewById(R.id.age_item_layout).performClick();
		// setAges turns 30 and 40 into wheel items and confirms; the age text then reads 30-40.
		setAges(30, 40);
		assertEquals("男", text(search, R.id.sexText));
		assertEquals("有", text(search, R.id.guideCertificateText));
		assertEquals("30-40", text(search, R.id.ageText));
		// Confirming does not search in place. It starts SearchResultActivity with a SearchData
		// extra named search, which is read back just below.
		search.findViewById(R.id.positiveButton).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), opened.getComponent().getClassName());
		// The area code comes from the home screen's city, here the default reached because
		// noCityChosen cleared the selection.
		assertEquals("4401", ((SearchData) opened.getSerializableExtra("search")).areaCode);

		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, opened).setup().get();
		server.await(() -> names(results).size() == 15);
		// Clicking the list footer asks for the next page. The awaited size of 16 shows that page
		// was appended to the first 15 rather than replacing them.
		results.findViewById(R.id.xlistview_footer_content).performClick();
		server.await(() -> names(results).size() == 16);
		// Every row must be an inserted guide, all named with the 向导 prefix, so no other guide got
		// past the sex, card and age filters.
		for (String name : names(results)) {
			assertTrue(name, name.startsWith("向导"));
		}
	}

	@Test
	public void searchWithNoMatchShowsEmptyView() {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.search_btn).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		search.findViewById(R.id.education_item_layout).performClick();
		// Row 7 of the education list is read back just below, trailing space included. No stored
		// guide matches it, so the results come back empty.
		pick(7);
		assertEquals("博士后 ", text(search, R.id.educationText));
		search.findViewById(R.id.positiveButton).performClick();

		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// isShown is true only when the view and all its ancestors are visible, so this waits
		// until the empty-result view is really on screen.
		server.await(() -> results.findViewById(R.id.view_load_null).isShown());
		assertEquals("哎哟，空空的 !", text(results, R.id.load_data_null));
		// The loading view must be gone and no rows may be left. A spinner or stale rows beside
		// the empty view would pass the first check alone.
		assertFalse(results.findViewById(R.id.view_loading).isShown());
		assertTrue(names(results).isEmpty());
	}

	@Test
	public void searchByNicknameAndGuideCard() {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		server.await(() -> GUANGZHOU.equals(names(home)));
		// The label is found by its text, as a user would find it. clickText fails the test if no
		// view shows it.
		clickText(home, "条件");
		Intent toSearch = shadowOf(home).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();

		((View) search.findViewById(R.id.nickText).getParent()).performClick();
		// Tapping the nickname row's parent opens SearchNickNameActivity with the current value,
		// 不限 when nothing is set.
		Intent toNickname = shadowOf(search).getNextStartedActivity();
		assertEquals("不限", toNickname.getStringExtra("requestnickname"));
		SearchNickNameActivity nickname = Robolectric.buildActivity(SearchNickNameActivity.class, toNickname).setup().get();
		// The nickname screen starts with an empty field rather than the 不限 it was handed.
		assertEquals("", text(nickname, R.id.search_nickname_edt));
		nickname.findViewById(R.id.search_sure_btn).performClick();
		assertFalse("an empty nickname keeps the screen open", nickname.isFinishing());
		((TextView) nickname.findViewById(R.id.search_nickname_edt)).setText("阿");
		nickname.findViewById(R.id.search_sure_btn).performClick();
		assertTrue(nickname.isFinishing());

		// receiveResult feeds the nickname screen's result intent back into the search screen, as
		// the system would when that screen finishes.
		shadowOf(search).receiveResult(toNickname, Activity.RESULT_OK, shadowOf(nickname).getResultIntent());
		assertEquals("阿", text(search, R.id.nickText));
		((View) search.findViewById(R.id.guideCertificateText).getParent()).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, 1, 1);
		// Position 1 of the card list sets 有. The home list narrows on this choice once the search
		// result reaches it.
		assertEquals("有", text(search, R.id.guideCertificateText));
		((View) search.findViewById(R.id.ageText).getParent()).performClick();
		// A start of 40 above an end of 30 is refused with a toast, so the search keeps no age
		// bound, as the null ageStart below confirms.
		setAges(40, 30);
		assertEquals("您选择的年龄范围不正确", ShadowToast.getTextOfLatestToast());
		// 确定 finishes the search screen and puts its SearchData in the result intent under
		// SearchActivity.SEARCH_DATA.
		clickText(search, "确定");
		assertTrue(search.isFinishing());
		assertNull("the refused ages set no bound", ((SearchData) shadowOf(search).getResultIntent()
				.getSerializableExtra(SearchActivity.SEARCH_DATA)).ageStart);
		// Handing that result to the home screen reloads its list with the nickname and card
		// filters.
		shadowOf(home).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		server.await(() -> Arrays.asList("羊城阿珍").equals(names(home))); // 老广阿强 has no guide card
	}

	@Test
	public void pickCityShowsThatCitysGuides() {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		server.await(() -> GUANGZHOU.equals(names(home)));
		home.findViewById(R.id.locationBtn).performClick();
		Intent toCities = shadowOf(home).getNextStartedActivity();
		assertEquals(SelectCityActivity.class.getName(), toCities.getComponent().getClassName());

		SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, toCities).setup().get();
		// The cities screen's list has no id, so it is taken as the first child of the content
		// frame.
		ListView list = (ListView) ((ViewGroup) cities.findViewById(android.R.id.content)).getChildAt(0);
		int shenzhen = 0;
		// Scans adapter items until one equals 深圳市. The tap below uses that index as the item
		// position.
		while (!"深圳市".equals(list.getAdapter().getItem(shenzhen))) {
			shenzhen++;
		}
		list.performItemClick(null, shenzhen, 0);
		// The cities screen's result is passed back to home, which shows the city on the location
		// button and reloads guides for it.
		shadowOf(home).receiveResult(toCities, Activity.RESULT_OK, shadowOf(cities).getResultIntent());

		assertEquals("深圳市", text(home, R.id.locationBtn));
		// Only the one guide stored for that city is listed, and both default names are gone.
		server.await(() -> Arrays.asList("鹏城小林").equals(names(home)));
	}

	@Test
	public void scenicSpotShowsItsGuides() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The scenic page is a view, not an activity, so a bare Activity hosts it. That gives it a
		// window and a context that can start activities.
		IndexView scenicPage = new IndexView(host, 0);
		host.setContentView(scenicPage);
		ListView spots = (ListView) scenicPage.findViewById(R.id.xlist_view);
		server.await(() -> rows(spots).contains("广州塔"));
		// rows reads the wrapped adapter, whose positions start after the headers.
		// performItemClick counts headers too, so the header count is added to the row index.
		spots.performItemClick(null, spots.getHeaderViewsCount() + rows(spots).indexOf("广州塔"), 0);
		Intent opened = shadowOf(host).getNextStartedActivity();

		ScenicDetailActivity scenic = Robolectric.buildActivity(ScenicDetailActivity.class, opened).setup().get();
		AdapterView<?> guides = (AdapterView<?>) scenic.findViewById(R.id.my_gridview);
		// The grid's adapter is set only after the spot's guides arrive, so a null adapter means
		// the load is still running.
		server.await(() -> guides.getAdapter() != null);
		assertEquals("广州塔", text(scenic, R.id.title_name_txt));
		assertEquals(1, guides.getAdapter().getCount());
		// getView with a null convertView inflates a new row for position 0, and the guide's name
		// is read from it.
		assertEquals("羊城阿珍", text(guides.getAdapter().getView(0, null, guides), R.id.guide_name_txt));
		guides.performItemClick(null, 0, 0);
		Intent guide = shadowOf(scenic).getNextStartedActivity();
		assertEquals(NewGuideDetailActivity.class.getName(), guide.getComponent().getClassName());
		// getIntExtra falls back to 0 when the extra is missing, so the expected 1 cannot pass by
		// accident.
		assertEquals(1, guide.getIntExtra("guideId", 0));
	}

	@Test
	public void starGuideRowOpensGuide() {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		AdapterView<?> stars = (AdapterView<?>) home.findViewById(R.id.index_horizontalListView);
		// This waits for exactly two star guides; the second, at position 1, is the one tapped
		// below.
		server.await(() -> stars.getAdapter() != null && stars.getAdapter().getCount() == 2);
		assertEquals("西湖边的周周", text(stars.getAdapter().getView(1, null, stars), R.id.nickname_txt));
		// The last argument of performItemClick is the row id handed to the listener; here it
		// equals the position.
		stars.performItemClick(null, 1, 1);
		Intent opened = shadowOf(home).getNextStartedActivity();
		// The star row opens GuideDetailNewActivity, unlike the scenic grid, which opens
		// NewGuideDetailActivity.
		assertEquals(GuideDetailNewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(4, opened.getIntExtra("guideId", 0));
		assertEquals("0", opened.getStringExtra("type"));
	}

	@Test
	public void wrongAgeRangeIsRefused() {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.search_btn).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		search.findViewById(R.id.age_item_layout).performClick();
		// 40 then 30 is refused. The age text stays 不限 and the search started below carries no
		// ageStart.
		setAges(40, 30);
		assertEquals("您选择的年龄范围不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("不限", text(search, R.id.ageText));
		search.findViewById(R.id.positiveButton).performClick(); // the search has no age bound
		assertNull(((SearchData) shadowOf(home).getNextStartedActivity().getSerializableExtra("search")).ageStart);
	}

	@Test
	public void unreachableServerShowsFailureThenTheCachedList() throws IOException {
		// The current proxy port is kept so it can be restored later. The test relies on the app's
		// requests honouring http.proxyPort, so a closed port makes them fail.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// Both failures must show: the guide list's failure view and the star guides' toast.
		server.await(() -> home.findViewById(R.id.view_load_fail).isShown());
		assertTrue(ShadowToast.showedToast("加载明星达人失败"));

		// Restoring the port before the refresh lets the next request reach the stub server, and
		// the default list loads.
		System.setProperty("http.proxyPort", port);
		home.findViewById(R.id.refreshBtn).performClick();
		server.await(() -> GUANGZHOU.equals(names(home)));

		// Breaking the proxy again after a good load checks that a failed filter request keeps the
		// last list on screen instead of the failure view.
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		chooseSex(home, R.id.boy_btn);
		// The loading view hiding marks the end of the failed request, so the list is compared
		// only after that.
		server.await(() -> !home.findViewById(R.id.view_loading).isShown());
		assertEquals("the last list from the server", GUANGZHOU, names(home));
		assertFalse(home.findViewById(R.id.view_load_fail).isShown());
	}

	/** Opens the sex filter over the home list and presses one of its buttons. */
	private static void chooseSex(IndexActivity home, int button) {
		home.findViewById(R.id.filtrate_btn).performClick();
		// The sex filter is a PopupWindow, not a dialog, so it is found through the application
		// shadow's latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
	}

	/** Sets the age dialog's two wheels to the ages and confirms. */
	private static void setAges(int start, int end) {
		// Wheel items count from age 17: item 0 is 17, so 30 is item 13 and 40 is item 23.
		Dialog ages = ShadowDialog.getLatestDialog();
		((WheelView) ages.findViewById(R.id.province)).setCurrentItem(start - 17);
		((WheelView) ages.findViewById(R.id.city)).setCurrentItem(end - 17);
		// Confirm applies the range or, when start is above end, shows the refusal toast and
		// leaves the age unset.
		ages.findViewById(R.id.confirm).performClick();
	}

	/** Taps a row of the latest list dialog. */
	private static void pick(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// The id passed equals the position, so listeners that read either get the same row.
		list.performItemClick(null, position, position);
	}

	/** The nicknames in a guide list's rows (headers left out). */
	private static List<String> names(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.xlist_view);
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Until the list has its wrapped adapter, no rows are read and an empty list comes back.
		// The awaits rely on this to wait for a first load.
		if (adapter instanceof HeaderViewListAdapter) {
			ListAdapter rows = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				// Each row is inflated with a null convertView, with the list as parent, and its
				// nickname text is read.
				names.add(text(rows.getView(i, null, list), R.id.nicknameTxt));
			}
		}
		return names;
	}

	/** The names in a scenic spot list's rows. */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// This reads the same way as names, but for scenic rows on a list the caller passes, since
		// IndexView lives outside an activity layout.
		if (adapter instanceof HeaderViewListAdapter) {
			ListAdapter rows = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				names.add(text(rows.getView(i, null, list), R.id.scenic_name_txt));
			}
		}
		return names;
	}

	private static String text(Activity activity, int id) {
		// Activity, Dialog and View each have their own findViewById, hence three overloads with
		// the same body.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Clicks the view that shows this text (as a user taps a labelled button). */
	private static void clickText(Activity activity, String label) {
		// The search starts from the decor view, so labels anywhere in the window are found. The
		// assertion message names a label that was not found.
		assertTrue(label, clickText(activity.getWindow().getDecorView(), label));
	}

	private static boolean clickText(View view, String label) {
		// contentEquals compares the label with the view's CharSequence, so styled text matches as
		// a plain string.
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
			// The first match in depth-first order is clicked. If it has no click listener,
			// performClick returns false and the search moves on to later views.
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), label)) {
					return true;
				}
			}
		}
		// Reached for a leaf that does not match, or for a group in which no child matched.
		return false;
	}

	/** A local port where nothing listens. */
	private static int closedPort() throws IOException {
		// Port 0 lets the system pick a free port. Try-with-resources closes the socket on return,
		// so nothing listens on the returned port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}

/*
 * Drives the two tag screens under Robolectric against a stub server and checks what each one
 * saves and shows. Before each test, a static on UserInfoView is reset and the visitor is signed
 * in, and the visitor's stored record is kept so its saved fields can be read after each save. The
 * two tap helpers stand in for user input: one clicks a grid cell by position, and the other
 * clicks the first view whose text matches a label. The styles test starts from the profile
 * screen, so a pause and resume of that screen shows whether it re-reads the saved tags.
 */
package com.lx.app.user.userinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.view.UserInfoView;
import com.lx.stubserver.Rec;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The tag screens: my styles (MyStyleActivity) and my loves (UserInfoLoveActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyStyleActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * The visitor's record in the stub store, which the screens' save requests write into.
	 */
	private Rec visitor;

	@Before
	public void signInTheVisitor() {
		// Static fields outlive a single test in the same JVM, so this one is reset before each
		// test.
		UserInfoView.index = 0;
		TestSignIn.as(server, "visitor@example.com");
		visitor = server.store().memberByAccount("visitor@example.com");
	}

	/**
	 * The view passed is null, and the position doubles as the item id, which is enough for the
	 * grid's item-click listener.
	 */
	private static void tap(Activity activity, int gridId, int position) {
		((GridView) activity.findViewById(gridId)).performItemClick(null, position, position);
	}

	private static void tap(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches the label case-insensitively, so the first match is taken, and
		// an absent label ends the test with an IndexOutOfBoundsException.
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void stylesAreSavedAtMostTwoAGroupAndShownInTheProfile() {
		ActivityController<UpdateUserInfoActivity> profile = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup();
		profile.get().findViewById(R.id.mystyle_button).performClick();
		Intent opened = shadowOf(profile.get()).getNextStartedActivity();
		MyStyleActivity styles = Robolectric.buildActivity(MyStyleActivity.class, opened).setup().get();

		// Three cells in one group break the two-per-group rule, so the save is refused with a
		// toast and nothing reaches the server.
		tap(styles, R.id.gridview_entertainment, 0);
		tap(styles, R.id.gridview_entertainment, 1);
		tap(styles, R.id.gridview_entertainment, 2);
		tap(styles, "保存");
		assertEquals("每一个组别只能选择两个标签喔", ShadowToast.getTextOfLatestToast());
		assertNull(visitor.get("myStyles"));

		// Tapping the third cell again unselects it, which leaves two in entertainment and one in
		// constellation.
		tap(styles, R.id.gridview_entertainment, 2);
		tap(styles, R.id.gridview_constellation, 0);
		tap(styles, "保存");
		server.await(styles::isFinishing);
		// The three chosen tags are stored as their codes, joined by commas in group order.
		assertEquals("101,102,201", visitor.str("myStyles"));
		// The profile screen only shows the new tags after it is resumed, so the pause and resume
		// stand in for returning to it.
		profile.pause().resume();
		assertEquals("电影迷、音乐迷、乐活族", ((TextView) profile.get().findViewById(R.id.mystyle_txt)).getText().toString());
	}

	@Test
	public void lovesAreSavedAndShownChosenWhenOpenedAgain() {
		UserInfoLoveActivity loves = Robolectric.buildActivity(UserInfoLoveActivity.class).setup().get();
		loves.findViewById(R.id.btn_userinfo_love).performClick();
		// Saving with nothing chosen is refused, and the screen stays open.
		assertEquals("请选择爱好", ShadowToast.getTextOfLatestToast());
		assertFalse(loves.isFinishing());

		tap(loves, R.id.love_gridview, 0);
		tap(loves, R.id.love_gridview, 8);
		loves.findViewById(R.id.btn_userinfo_love).performClick();
		server.await(loves::isFinishing);
		// Unlike the styles value, the hobby codes keep a trailing comma.
		assertEquals("001,009,", visitor.str("interest"));

		// A fresh screen has to load the saved interests to mark cells 0 and 8 as chosen, while
		// cell 1 keeps the unchosen colour.
		UserInfoLoveActivity again = Robolectric.buildActivity(UserInfoLoveActivity.class).setup().get();
		GridView grid = (GridView) again.findViewById(R.id.love_gridview);
		int chosen = again.getResources().getColor(R.color.white);
		assertEquals(chosen, color(grid, 0));
		assertEquals(chosen, color(grid, 8));
		assertEquals(again.getResources().getColor(R.color.index_radio_bg), color(grid, 1));
	}

	/**
	 * Asks the adapter for a new cell rather than reading the grid's laid-out children, so the
	 * colour reflects the adapter's current choice state.
	 */
	private static int color(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(R.id.hobby_txt)).getCurrentTextColor();
	}
}

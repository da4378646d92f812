/*
 * Drives CalendarActivity with preset dates, taps day cells in its grid and reads back the list it
 * returns. start passes the dates in, clickDay finds a cell by its date string, dayOfMonth builds
 * dates relative to the current month, and confirm presses the enter button and reads the result,
 * so it comes last in each test.
 */
package com.lx.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lx.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	private CalendarActivity start(String... dates) {
		// SubmitOrderView passes the dates chosen so far, as an ArrayList under "dateList".
		Intent intent = new Intent().putStringArrayListExtra("dateList", new ArrayList<String>(Arrays.asList(dates)));
		return Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
	}

	private void clickDay(Activity activity, String date) {
		GridView grid = (GridView) activity.findViewById(R.id.popupwindow_calendar);
		ListAdapter adapter = grid.getAdapter();
		// Clicks the first item equal to the date; a day not in the displayed month fails the test
		// instead of being skipped.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (date.equals(adapter.getItem(i))) {
				grid.performItemClick(adapter.getView(i, null, grid), i, i);
				return;
			}
		}
		throw new AssertionError(date + " is not shown");
	}

	private String dayOfMonth(int monthsFromNow, int day) {
		Calendar c = Calendar.getInstance();
		// Day 1 first, then the month, then the day: on 31 Jan, (1, 10) gives 1 Jan, 1 Feb, 10
		// Feb.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, monthsFromNow);
		c.set(Calendar.DAY_OF_MONTH, day);
		return DAY.format(c.getTime());
	}

	private ArrayList<String> confirm(Activity activity) {
		activity.findViewById(R.id.popupwindow_calendar_bt_enter).performClick();
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// OrderActivity reads the dates back from "listStr".
		return shadow.getResultIntent().getStringArrayListExtra("listStr");
	}

	@Test
	public void returnsTheChosenDatesEarliestFirst() {
		String today = DAY.format(new Date());
		CalendarActivity activity = start(today);
		activity.findViewById(R.id.popupwindow_calendar_next_month).performClick();
		clickDay(activity, dayOfMonth(1, 10));
		// Day 10 is tapped before day 3, so the expected order shows the list comes back sorted,
		// not in tap order.
		clickDay(activity, dayOfMonth(1, 3));

		// SubmitOrderView takes the first date as the start date and the count as the days.
		assertEquals(Arrays.asList(today, dayOfMonth(1, 3), dayOfMonth(1, 10)), confirm(activity));
	}

	@Test
	public void pastDaysCannotBeChosenAndASecondTapUnchoosesADay() {
		String today = DAY.format(new Date());
		CalendarActivity activity = start(today);
		// Today was passed in as chosen, so this tap unchooses it; the first of last month is
		// past, its tap changes nothing, and the list ends empty.
		clickDay(activity, today);
		activity.findViewById(R.id.popupwindow_calendar_last_month).performClick();
		clickDay(activity, dayOfMonth(-1, 1));

		assertEquals(new ArrayList<String>(), confirm(activity));
	}
}

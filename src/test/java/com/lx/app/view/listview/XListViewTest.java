package com.lx.app.view.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import com.lx.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	/** Records what the callers' onRefresh/onLoadMore read: the page and whether rows are replaced. */
	private static class Recorder implements XListView.IXListViewListener {
		final XListView list;
		final List<String> calls = new ArrayList<String>();

		Recorder(XListView list) {
			this.list = list;
		}

		@Override
		public void onRefresh() {
			calls.add("refresh " + list.getCurrentPage() + " " + list.isRefreshing());
		}

		@Override
		public void onLoadMore() {
			calls.add("more " + list.getCurrentPage() + " " + list.isRefreshing());
		}
	}

	private static void layout(XListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refreshesPageOneWhenShownThenLoadsNextPagesAtTheEnd() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		Recorder recorder = new Recorder(list);
		list.setXListViewListener(recorder);
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("refresh 1 true"), recorder.calls);

		// page 1 of 3 arrives; the end of the short list is on screen, so page 2 is asked for
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));
		list.setPageCount(3);
		list.update(true);
		layout(list);
		assertEquals("more 2 false", recorder.calls.get(1));

		// a failed page is asked for again, but only when the user taps the footer
		list.update(false);
		layout(list);
		assertEquals(2, recorder.calls.size());
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("more 2 false", recorder.calls.get(2));

		// a reload while page 2 is still out: both answers replace the rows, page 1 last
		list.reset();
		list.update(true);
		assertTrue(list.isRefreshing());
		list.update(true);
		assertFalse(list.isRefreshing());

		// the built-in pull header is the first header row: data rows start at position 1
		assertEquals(1, list.getHeaderViewsCount());
	}

	@Test
	public void resetBeforeShowingReplacesTheAutomaticRefresh() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		Recorder recorder = new Recorder(list);
		list.setXListViewListener(recorder);
		// as BusinessView/TravelView.startLoadData do before asking for page 1 themselves
		list.reset();
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(recorder.calls.isEmpty());
		assertTrue(list.isRefreshing());
		assertEquals(1, list.getCurrentPage());
		list.update(true);
		assertFalse(list.isRefreshing());
	}
}

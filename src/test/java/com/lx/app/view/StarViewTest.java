/*
 * Checks that StarView shows the star guides again when no network is active. A first view, built
 * online, loads the list through the server rule. A second view, built after the active network
 * info is cleared, must hold the same two rows, with the same first guide nickname. rows reads the
 * adapter of each view's HorizontalListView.
 */
package com.lx.app.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListAdapter;

import com.lx.app.R;
import com.lx.app.model.StarGuide;
import com.lx.app.testsupport.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The star guides row keeps the server's list in StarGuideDb and shows it again without a network. */
@RunWith(RobolectricTestRunner.class)
public class StarViewTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void showsTheStoredStarGuidesWhenTheNetworkIsOff() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StarView online = new StarView(activity);
		// rows(online) is tested for null first, because the adapter may not be set until the
		// reply arrives. The wait ends once both rows are in.
		server.await(() -> rows(online) != null && rows(online).getCount() == 2);

		// With no active NetworkInfo the device reads as offline to code asking
		// ConnectivityManager. The offline view is built after this, so its rows must come from
		// what the first view kept.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StarView offline = new StarView(activity);
		ListAdapter cached = rows(offline);
		assertEquals(2, cached.getCount());
		assertEquals(((StarGuide) rows(online).getItem(0)).getGuideNickName(),
				((StarGuide) cached.getItem(0)).getGuideNickName());
	}

	private static ListAdapter rows(StarView view) {
		return ((HorizontalListView) view.findViewById(R.id.index_horizontalListView)).getAdapter();
	}
}

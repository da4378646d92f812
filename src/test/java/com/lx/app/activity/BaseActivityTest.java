/*
 * Checks the double-press exit that BaseActivity.exit gives a tab root. A first Back press only
 * shows a toast, and only a second press within two seconds of the previous one finishes the
 * activity.
 */
package com.lx.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/** A tab root as NewIndexActivity, MyInfoActivity and ChatAllHistoryActivity are: every key goes to exit. */
	public static class TabRootActivity extends BaseActivity {
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.exit(keyCode, event);
		}
	}

	/**
	 * Both the down time and the event time are the given millisecond value, so the test sets the
	 * gaps between presses directly instead of waiting.
	 */
	private static KeyEvent back(long time) {
		return new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
	}

	@Test
	public void backLeavesOnlyOnASecondPressWithinTwoSeconds() {
		TabRootActivity activity = Robolectric.buildActivity(TabRootActivity.class).setup().get();

		assertTrue(activity.dispatchKeyEvent(back(10000)));
		assertFalse(activity.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		// 2.5 s later counts as a first press again
		activity.dispatchKeyEvent(back(12500));
		assertFalse(activity.isFinishing());
		// The press at 12500 showed a second toast; 13500 is 1000 ms after it and finishes the
		// activity.
		assertEquals(2, ShadowToast.shownToastCount());

		activity.dispatchKeyEvent(back(13500));
		assertTrue(activity.isFinishing());
	}
}

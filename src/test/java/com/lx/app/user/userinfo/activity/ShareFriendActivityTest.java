/*
 * Checks the invite reward screen and its details list against a stub server, with a different
 * member signed in for each test. The first test reads the reward sum and the invite texts, then
 * opens the details screen from the intent the invite screen starts and checks its rows, newest
 * first. The second test covers a member with no rewards, then removes a member from the store to
 * make the server's lookups fail. Every check after a load waits on the view state, because the
 * requests end asynchronously.
 */
package com.lx.app.user.userinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Invite rewards: their sum and their details. */
@RunWith(RobolectricTestRunner.class)
public class ShareFriendActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void theInviteScreenShowsTheRewardSumAndOpensTheirDetails() {
		TestSignIn.as(server, "13800000001");
		ShareFriendActivity share = Robolectric.buildActivity(ShareFriendActivity.class).setup().get();
		// The sum arrives by request, so the test waits until it is shown before checking the
		// static texts.
		server.await(() -> "¥20".equals(text(share.findViewById(R.id.gain_money_txt))));
		assertEquals("邀请送¥10", text(share.findViewById(R.id.share_friend_btn)));
		assertEquals("成功邀请1位好友送 10元", text(share.findViewById(R.id.share_friend_money_txt)));

		share.findViewById(R.id.find_detail_btn).performClick();
		GainMoneyActivity details = Robolectric.buildActivity(GainMoneyActivity.class,
				shadowOf(share).getNextStartedActivity()).setup().get();
		ListView list = (ListView) details.findViewById(R.id.gain_money_listview);
		// The list only gets its adapter once the details load, so a null adapter means still
		// loading.
		server.await(() -> list.getAdapter() != null);
		// Two rewards are listed, with the share reward at position 0, ahead of the registration
		// reward.
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("分享奖励", text(newest.findViewById(R.id.gain_money_type_txt)));
		assertEquals("¥ 10", text(newest.findViewById(R.id.gain_money_txt)));
		assertEquals("2015-03-08 14:20:00", text(newest.findViewById(R.id.gain_money_time_txt)));
		assertEquals("注册奖励", text(list.getAdapter().getView(1, null, list).findViewById(R.id.gain_money_type_txt)));
	}

	@Test
	public void aMemberWithoutRewardsSeesTheEmptyViewAndAnUnknownOneTheFailure() {
		TestSignIn.as(server, "visitor@example.com");
		GainMoneyActivity none = Robolectric.buildActivity(GainMoneyActivity.class).setup().get();
		// The loading view being gone marks the end of the request, whether or not any rows came
		// back.
		server.await(() -> none.findViewById(R.id.view_loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.view_load_null).getVisibility());
		assertEquals("分享获得更多钱...", text(none.findViewById(R.id.load_data_null)));

		// Removes the member at position 2 of the store's list, and the checks below rely on that
		// member being the signed-in visitor.
		server.store().members().remove(2);
		GainMoneyActivity unknown = Robolectric.buildActivity(GainMoneyActivity.class).setup().get();
		// With the member gone, the details screen shows its failure view and the server's
		// user-missing message as a toast.
		server.await(() -> unknown.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		ShareFriendActivity share = Robolectric.buildActivity(ShareFriendActivity.class).setup().get();
		// The invite screen toasts a load failure and leaves its sum at ¥0.
		server.await(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("¥0", text(share.findViewById(R.id.gain_money_txt)));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}

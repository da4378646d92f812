/*
 * Checks that the my-info screen leads to the finished-orders list. The visitor signs in and
 * orders are created at statuses 100 and 599. MyInfoActivity then opens on the visitor's tab, and
 * its order view starts OrderALLFinishActivity. The test reads the finished list, checks the guide
 * shown on the finished order's row, and checks that its comment button starts CommentActivity
 * with that order.
 */
package com.lx.app.user.order.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.model.Order;
import com.lx.app.testsupport.OrderSteps;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.guide.activity.CommentActivity;
import com.lx.app.user.userinfo.activity.MyInfoActivity;
import com.lx.app.view.UserInfoView;
import com.lx.app.view.listview.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The visitor's finished orders, opened from the my-info tab. */
@RunWith(RobolectricTestRunner.class)
public class OrderALLFinishActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * Declared after the rule, so server is already assigned when OrderSteps is constructed.
	 */
	private final OrderSteps steps = new OrderSteps(server);

	@Test
	public void theMyInfoTabOpensTheFinishedOrdersWhereTheGuideCanBeCommented() {
		TestSignIn.as(server, OrderSteps.VISITOR);
		steps.orderAt("100");
		String over = steps.orderAt("599");
		UserInfoView.index = 0; // static: the visitor's tab, whatever tab an earlier test left
		MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// The order view is awaited because it appears only after the screen's content loads.
		server.await(() -> myInfo.findViewById(R.id.my_order_view) != null);
		myInfo.findViewById(R.id.my_order_view).performClick();
		Intent opened = shadowOf(myInfo).getNextStartedActivity();
		assertEquals(OrderALLFinishActivity.class.getName(), opened.getComponent().getClassName());

		OrderALLFinishActivity finished = Robolectric.buildActivity(OrderALLFinishActivity.class, opened).setup().get();
		XListView list = (XListView) finished.findViewById(R.id.finish_order_list_view);
		// The adapter reports three positions for the two stored orders, and position 1 holds the
		// 599 order.
		server.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(over, ((Order) list.getAdapter().getItem(1)).getOrderNum());
		View row = list.getAdapter().getView(1, null, list);
		// The row shows the guide's nickname and account separated by one space.
		assertEquals("羊城阿珍 " + OrderSteps.GUIDE, ((TextView) row.findViewById(R.id.nickname_phone_txt)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.comment_guide_btn).getVisibility());
		row.findViewById(R.id.comment_guide_btn).performClick();
		Intent commenting = shadowOf(finished).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), commenting.getComponent().getClassName());
		// The comment screen receives the whole Order as a serializable extra, matched here by its
		// order number.
		assertEquals(over, ((Order) commenting.getSerializableExtra("order")).getOrderNum());
	}
}

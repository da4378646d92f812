package com.lx.app.zz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;

import com.easemob.chatuidemo.JsonUtil;
import com.google.gson.Gson;
import com.lx.app.R;
import com.lx.app.model.Guide;
import com.lx.app.testsupport.OrderSteps;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.business.activity.MyBusinessActivity;
import com.lx.app.user.order.activity.MyTravelActivity;
import com.lx.app.user.order.activity.OrderActivity;
import com.lx.app.user.order.activity.OrderDetailsActivity;
import com.lx.stubserver.Views;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersShotsScratch {
	@Rule public StubServerRule server = new StubServerRule();

	@Test
	public void shots() throws Exception {
		OrderSteps steps = new OrderSteps(server);
		TestSignIn.as(server, OrderSteps.VISITOR);
		steps.orderAt("100"); String t = steps.orderAt("400"); steps.orderAt("599");
		Guide guide = JsonUtil.fromJson(new Gson().toJson(Views.guide(server.store(), server.store().guides().get(1), null)), Guide.class);
		OrderActivity o = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("guide", guide)).setup().get();
		shot(o, "submit");
		((CheckBox) o.findViewById(R.id.ischeck)).setChecked(true);
		o.findViewById(R.id.confirm_order).performClick();
		server.await(() -> ((android.widget.TextView) o.findViewById(R.id.pay_balance_txt)) != null && ((android.widget.TextView) o.findViewById(R.id.pay_balance_txt)).getText().length() > 0);
		shot(o, "pay");
		MyTravelActivity m = Robolectric.buildActivity(MyTravelActivity.class).setup().get();
		for (int i = 0; i < 50; i++) { server.await(() -> true); Thread.sleep(20); }
		shot(m, "trips");
		OrderDetailsActivity d = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent().putExtra("orderNum", t)).setup().get();
		for (int i = 0; i < 50; i++) { server.await(() -> true); Thread.sleep(20); }
		shot(d, "details");
		TestSignIn.as(server, OrderSteps.GUIDE);
		steps.orderAt("200");
		MyBusinessActivity b = Robolectric.buildActivity(MyBusinessActivity.class).setup().get();
		for (int i = 0; i < 50; i++) { server.await(() -> true); Thread.sleep(20); }
		shot(b, "business");
	}

	private static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream("/tmp/orders_new/" + name + ".png")) { bm.compress(Bitmap.CompressFormat.PNG, 100, out); }
	}
}

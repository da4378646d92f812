package com.lx.app.zzprofile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.lx.app.R;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.guide.activity.AttestationGuideActivity;
import com.lx.app.user.guide.activity.PublishServiceActivity;
import com.lx.app.user.userinfo.activity.*;
import com.lx.app.view.UserInfoView;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileShotsTest {
	@Rule
	public StubServerRule server = new StubServerRule();

	static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/profile-shots/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void shots() throws Exception {
		new java.io.File("/tmp/profile-shots").mkdirs();
		UserInfoView.index = 0;
		TestSignIn.as(server, "13900000021");
		MyInfoActivity my = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		server.await(() -> ((ViewGroup) my.findViewById(R.id.contentlayout)).getChildCount() > 0);
		shot(my, "myinfo");
		my.findViewById(R.id.myexpert_radio_btn).performClick();
		shot(my, "expert");
		shot(Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get(), "profile");
		UpdateUserInfoActivity p = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
		p.findViewById(R.id.expertinfo_radio_btn).performClick();
		shot(p, "guideinfo");
		shot(Robolectric.buildActivity(PublishServiceActivity.class).setup().get(), "publish");
		shot(Robolectric.buildActivity(AttestationGuideActivity.class).setup().get(), "attest");
		shot(Robolectric.buildActivity(SetUserInfoActivity.class).setup().get(), "setuserinfo");
		shot(Robolectric.buildActivity(MyStyleActivity.class).setup().get(), "mystyle");
		shot(Robolectric.buildActivity(UserPhoneBoundActivity.class).setup().get(), "bound");
		shot(Robolectric.buildActivity(UserInfoNickNameActivity.class).setup().get(), "nick");
		shot(Robolectric.buildActivity(SetHeadActivity.class).setup().get(), "head");
		shot(Robolectric.buildActivity(UserinfoServiceRemarkActivity.class).setup().get(), "remark");
	}
}

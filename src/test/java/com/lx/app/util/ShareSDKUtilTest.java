package com.lx.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.onekeyshare.OnekeyShare;

@RunWith(RobolectricTestRunner.class)
public class ShareSDKUtilTest {

	@Test
	public void handsTheTextAndLinkToTheShareScreen() {
		String url = "http://203.0.113.1:8080/lx/invite/inviteAction!invite.do?inviteId=";
		new ShareSDKUtil(RuntimeEnvironment.getApplication()).showShare(url, "来玩" + url);

		OnekeyShare share = OnekeyShare.getLastShown();
		assertEquals("来玩" + url, share.getText());
		assertEquals(url, share.getTitleUrl());
		assertEquals(url, share.getUrl());
		assertTrue(share.getImagePath(), share.getImagePath().endsWith("ShareSDK/shareImage.jpg"));
	}
}

// Stand-in for ShareSDK's Wechat platform: only its NAME, which the app passes as the share platform.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}

// Stand-in for ShareSDK's TencentWeibo platform: only its NAME, which the app passes as the share platform.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {

	public static final String NAME = "TencentWeibo";
}

// Stand-in for ShareSDK's QQ platform: only its NAME, which the app passes as the share platform.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}

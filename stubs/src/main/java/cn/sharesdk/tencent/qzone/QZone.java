// Stand-in for ShareSDK's QZone platform: only its NAME, which the app passes as the share platform.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}

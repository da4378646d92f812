// Working replacement for xUtils 2's BitmapDisplayConfig: the display settings handed to
// BitmapLoadCallBack.onLoadCompleted. This app reads none of them, so it carries none.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}

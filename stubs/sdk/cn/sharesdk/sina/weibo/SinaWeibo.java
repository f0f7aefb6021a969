/*
 * Stand-in for ShareSDK's Sina Weibo platform, which no registry serves: shares go to the Weibo
 * app (com.sina.weibo), see Platform.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context, NAME, "com.sina.weibo");
	}
}

/*
 * Stand-in for ShareSDK, which no registry serves. It hands out the three platforms the app
 * shares to (SinaWeibo, QQ, Wechat); a share goes to the platform's own app on the device (see
 * Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	/** The real SDK reads its app keys here; this stand-in has no keys or server to set up. */
	public static void initSDK(Context context) {
	}

	/** Returns null for a platform name it does not know. */
	public static Platform getPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		}
		if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		}
		return null;
	}
}

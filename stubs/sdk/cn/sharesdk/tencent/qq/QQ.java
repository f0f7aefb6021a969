/*
 * Stand-in for ShareSDK's QQ platform, which no registry serves: shares go to the QQ app
 * (com.tencent.mobileqq), see Platform.
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context, NAME, "com.tencent.mobileqq");
	}
}

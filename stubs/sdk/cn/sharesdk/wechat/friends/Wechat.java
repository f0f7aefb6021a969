/*
 * Stand-in for ShareSDK's WeChat platform, which no registry serves: shares go to the WeChat app
 * (com.tencent.mm), see Platform; without it the error is a WechatClientNotExistException.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
	}

	public Wechat(Context context) {
		super(context, NAME, "com.tencent.mm");
	}

	@Override
	protected Throwable newClientNotExistException() {
		return new WechatClientNotExistException();
	}
}

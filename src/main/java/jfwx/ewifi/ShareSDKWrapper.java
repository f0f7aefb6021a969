/*
 * Builds ShareSDK share requests for WeChat, QQ, Sina Weibo or any named platform. Each entry
 * point gets a platform through getSharePlatform, which attaches a new listener bound to the
 * caller's Handler. It then fills ShareParams and calls share. The listener turns results into
 * toasts posted through that Handler.
 */
package jfwx.ewifi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

import jfwx.ewifi.utils.Utils;

/**
 * ShareSDK Wrapper
 * 
 */
public class ShareSDKWrapper {

	/**
	 * Receives ShareSDK callbacks. It keeps no state beyond the Handler that the toasts are posted
	 * to.
	 */
	public static class ShareSDKActionListener implements
			PlatformActionListener {

		private Handler mHandler = null;

		public ShareSDKActionListener(Handler handler) {
			mHandler = handler;
		}

		/**
		 * Shows a generic failure message. If WeChat's client exception is the cause, it shows an
		 * install prompt instead.
		 */
		public void onError(Platform plat, int action, Throwable t) {
			// 操作失败的处理代码
			String info = "分享失败";
			Log.e("weibo", "" + t);
			if (t instanceof WechatClientNotExistException) {
				info = "微信未安装,请下载安装";
			}

			showInfo(info);
		}

		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			// 成功的处理代码
			String info = "分享成功";

			Log.e("weibo", info + "");

			showInfo(info);
		}

		/**
		 * Cancellation shows no toast.
		 */
		public void onCancel(Platform plat, int action) {
			// 取消的处理代码
		}

		/**
		 * The toast is built inside a Runnable posted to mHandler, so it appears on whatever
		 * thread that Handler's looper runs.
		 */
		private void showInfo(final String info) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Utils.createToast(WiFiApplication.getInstance(), info);

				}
			});
		}
	}

	/**
	 * Returns null when ShareSDK has no platform by that name. Otherwise each call replaces the
	 * platform's listener with one bound to this handler.
	 */
	public static Platform getSharePlatform(Context context, Handler handler,
			String platformName) {
		Platform platform = ShareSDK.getPlatform(context, platformName);
		if (platform == null) {
			return null;
		}
		platform.setPlatformActionListener(new ShareSDKActionListener(handler));

		return platform;
	}

	public static void shareText(Platform platform, String text) {
		ShareParams sp = new ShareParams();

		sp.setText(text);
		sp.setShareType(Platform.SHARE_TEXT);

		platform.share(sp);
	}

	public static void shareToWeixin(Context context, Handler handler,
			String platformName, String imgPath, String text, String url,
			String title) {
		Platform platform = getSharePlatform(context, handler, platformName);
		ShareParams sp = new ShareParams();
		// A path beginning with "http" is sent as a remote image URL. Anything else is treated as
		// a local file path.
		if (imgPath.startsWith("http")) {
			sp.setImageUrl(imgPath);
		} else {
			sp.setImagePath(imgPath);
		}

		// For WeChat the params are replaced by a fresh Wechat.ShareParams, dropping the image set
		// above. imgPath is then set as an image URL even when it is a local path.
		if (platformName.equals(Wechat.NAME)) {
			sp = new Wechat.ShareParams();
			sp.setTitle(title + " | 逗芽电影");
			sp.setImageUrl(imgPath);
			sp.setText(text);
			sp.setUrl(url);
		} else {
			// Other platforms keep the image from above and get a longer title suffix, but no
			// text.
			sp.setTitle(title + " | 去「逗芽电影APP」了解更多活动信息");
			sp.setUrl(url);
		}

		// 分享图片和链接
		sp.setShareType(Platform.SHARE_WEBPAGE);

		platform.share(sp);// 执行图文分享
	}

	public static void shareToQQ(Context context, Handler handler,
			String imgPath, String text, String titleUrl) {
		Platform platform = getSharePlatform(context, handler, QQ.NAME);
		ShareParams sp = new ShareParams();
		if (imgPath.startsWith("http")) {
			sp.setImageUrl(imgPath);
		} else {
			sp.setImagePath(imgPath);
		}
		// QQ shares use a fixed title, and titleUrl is the link opened from that title.
		sp.setTitle("e-wifi");
		sp.setTitleUrl(titleUrl);
		sp.setText(text);
		// 分享图片和链接
		sp.setShareType(Platform.SHARE_IMAGE);
		platform.share(sp);
	}

	public static void shareToWinbo(Context context, Handler handler,
			String imgPath, String text, String titleUrl) {
		Platform platform = getSharePlatform(context, handler, SinaWeibo.NAME);

		ShareParams sp = new ShareParams();

		// Weibo always takes imgPath as a URL, with no local-path branch.
		sp.setImageUrl(imgPath);

		sp.setText(text + titleUrl);// 必须添加内容
		// 分享图片和链接
		sp.setShareType(Platform.SHARE_WEBPAGE);

		platform.share(sp);

	}

	/**
	 * Shares fixed placeholder title and text, whatever the platform.
	 */
	public static void shareText(Context context, Handler handler,
			String platformName) {
		Platform platform = getSharePlatform(context, handler, platformName);

		ShareParams sp = new ShareParams();
		sp.setTitle("Sharing Title");
		sp.setText("Sharing Text");

		// 分享文字
		sp.setShareType(Platform.SHARE_TEXT);
		platform.share(sp);

	}

	public static void sharePage(Context context, Handler handler,
			String platformName, String title, String url, Bitmap bmp) {
		Platform platform = getSharePlatform(context, handler, platformName);

		ShareParams sp = new ShareParams();
		// For title "News" the text becomes 我正在浏览【News】，分享给你，一起看吧！.
		String text = "我正在浏览【" + title + "】，分享给你，一起看吧！";

		// 图片
		sp.setImageData(bmp);
		// 标题
		sp.setText(text);
		// 链接
		sp.setTitleUrl(url);
		sp.setTitle("e-WiFi");
		// 分享图片和链接
		sp.setShareType(Platform.SHARE_IMAGE);
		// 执行图文分享
		platform.share(sp);
	}
}

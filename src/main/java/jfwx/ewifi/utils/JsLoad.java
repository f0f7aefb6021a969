/*
 * JavaScript bridge object whose annotated methods open the shake, voucher and my-game screens,
 * passing the given id as an intent extra. All three go through the private startActivity.
 */
package jfwx.ewifi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import jfwx.ewifi.activity.MyGameActivity;
import jfwx.ewifi.activity.ShakeActivity;
import jfwx.ewifi.activity.VouchersActivity;

/**
 * 网页中的JS接口（名为"app"），网页通过window.app.xxx()打开摇一摇、代金券和我的游戏页面。
 */
public class JsLoad {
	private Context mContext;

	public JsLoad(Context context) {
		this.mContext = context;
	}

	/** 打开摇一摇页面 */
	@JavascriptInterface
	public void openShake(String activityId) {
		Intent intent = new Intent(mContext, ShakeActivity.class);
		intent.putExtra("activityId", activityId);
		startActivity(intent);
	}

	/** 打开代金券页面 */
	@JavascriptInterface
	public void openVoucher(String voucherId) {
		Intent intent = new Intent(mContext, VouchersActivity.class);
		intent.putExtra("voucherId", voucherId);
		startActivity(intent);
	}

	/** 打开我的游戏页面 */
	@JavascriptInterface
	public void openMyGame() {
		startActivity(new Intent(mContext, MyGameActivity.class));
	}

	private void startActivity(Intent intent) {
		// A Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}
}

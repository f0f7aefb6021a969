/*
 * Stand-in for the Umeng analytics SDK, which no registry serves. There is no analytics server
 * here, so it only logs when a screen is resumed and paused, and for how long it was shown.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	private static String mPage = null;
	private static long mResumedAt = 0L;

	public static synchronized void onResume(Context context) {
		mPage = context.getClass().getName();
		mResumedAt = SystemClock.elapsedRealtime();
		Log.d(TAG, "onResume " + mPage);
	}

	public static synchronized void onPause(Context context) {
		String page = context.getClass().getName();
		if (page.equals(mPage)) {
			Log.d(TAG, "onPause " + page + " after " + (SystemClock.elapsedRealtime() - mResumedAt) + " ms");
			mPage = null;
		} else {
			Log.d(TAG, "onPause " + page);
		}
	}
}

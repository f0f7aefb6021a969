/*
 * Stand-in for the Umeng push SDK, which no registry serves. There is no push server here, so
 * enable() only records, in the app's preferences, that push is switched on, and onAppStart()
 * logs the start.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PushAgent {
	private static final String TAG = "PushAgent";
	private static PushAgent INSTANCE = null;

	private final SharedPreferences mPreferences;

	private PushAgent(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new PushAgent(context);
		}
		return INSTANCE;
	}

	public void enable() {
		mPreferences.edit().putBoolean("enabled", true).commit();
	}

	public void onAppStart() {
		Log.d(TAG, "onAppStart, push enabled: " + mPreferences.getBoolean("enabled", false));
	}
}

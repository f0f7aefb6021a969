/*
 * Stand-in for a class of the Umeng analytics SDK, which no registry serves: a unit of work whose
 * a() subclasses override (u.aly.m_2$1..$4 do). As a Runnable it runs a(), and an error in a()
 * is logged rather than thrown, so analytics never breaks the app.
 */
package com.umeng.analytics;

import android.util.Log;

public abstract class g implements Runnable {

	public g() {
	}

	public abstract void a();

	@Override
	public void run() {
		try {
			a();
		} catch (Throwable t) {
			Log.e("MobclickAgent", "" + t);
		}
	}
}

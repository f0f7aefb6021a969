/*
 * Stand-in for the Umeng push SDK, which no registry serves. The registration id is the token a
 * push server hands out; there is no push server here, so the device is never registered and,
 * as the SDK does before registration, the id is "".
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}

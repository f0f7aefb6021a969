/*
 * Creates AlertDialog builders themed by wrapping the context. On Honeycomb and later, lightTheme
 * picks the Holo light or dark dialog theme. Before Honeycomb the plain platform dialog theme is
 * always used, and lightTheme has no effect.
 */
package jfwx.ewifi.utils;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.ContextThemeWrapper;

public class DialogUtils {
	public static AlertDialog.Builder getAlertDialogBuilder(Context context, boolean lightTheme) {
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, getDialogTheme(lightTheme));
		AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
		return builder;
	}

	/**
	 * The annotation only silences the API-level lint check, while the SDK_INT test below keeps
	 * Holo themes off older versions.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int getDialogTheme(boolean lightTheme) {
		int theme = 0;  
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
			theme = lightTheme ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;  
		} else {  
			theme = android.R.style.Theme_Dialog;  
		}
		return theme;
	}
}

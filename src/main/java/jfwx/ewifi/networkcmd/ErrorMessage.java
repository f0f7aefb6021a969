/*
 * Maps the numeric status codes used by the network commands to user-facing Chinese messages, kept
 * in a static map that is filled once when the class loads.
 */
package jfwx.ewifi.networkcmd;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ErrorMessage {
	/**
	 * Equal to Integer.MIN_VALUE, so it cannot collide with the small positive and negative codes
	 * below it.
	 */
	public final static int ERROR_UNKNOWN = 0x80000000;
	public final static int ERROR_OK = 0;
	public final static int ERROR_GET_VALIDATION_CODE_FAILED = 1;
	public final static int ERROR_DEVICE_CHANGED = 2;
	public final static int ERROR_AUTH_FAILED = -1;
	public final static int ERROR_FREE_WIFI_TIME_EXHAUSTED = 100;
	
	private static Map<Integer,String> msgMap;
	
	static{
		msgMap = new HashMap<Integer,String>();
		msgMap.put(ERROR_UNKNOWN, "未知错误");
		msgMap.put(ERROR_OK, "成功");
		msgMap.put(ERROR_GET_VALIDATION_CODE_FAILED, "获取验证码失败");
		msgMap.put(ERROR_DEVICE_CHANGED, "网络设备发生变化，请您重新选择WiFi设备！");
		msgMap.put(ERROR_AUTH_FAILED, "认证失败");
		msgMap.put(ERROR_FREE_WIFI_TIME_EXHAUSTED, "你今天免费上网时间已经用完");
	}
	
	/**
	 * A code with no entry, e.g. 5, falls back to the ERROR_UNKNOWN text, so the result is never
	 * null.
	 */
	public static String getMessage(int errorCode){
		String msg = msgMap.get(errorCode);
		if( null==msg ){
			msg = msgMap.get(ERROR_UNKNOWN);
		}
		return msg;
	}
}

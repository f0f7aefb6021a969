/*
 * Classifies a string by its first character into either an uppercase letter or one of two fixed
 * labels.
 */
package jfwx.ewifi.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PinYin {
	// 取首字符：字母返回大写字母，"1" 返回“热门”，其他（含空串）返回“定位”
	public static String getFirstLetter(String data) {  

		String firstStr = "定位";

		if(TextUtils.isEmpty(data)) return firstStr;

		//汉语拼音中的第一个字母
		firstStr = data.substring(0, 1);
		// 判断是不是字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		// Only the first character is tested, so "beijing" gives B, while "0" or a Chinese
		// character such as 北 falls through to 定位.
		if (pattern.matcher(firstStr).matches()) {
			firstStr = firstStr.toUpperCase();
		} else if ("0".equals(firstStr)) {
			firstStr = "定位";
		} else if ("1".equals(firstStr)) {
			firstStr = "热门";
		} else {
			firstStr = "定位";
		}
		return firstStr;  
	}
}

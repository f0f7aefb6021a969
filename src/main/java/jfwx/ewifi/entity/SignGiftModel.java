/*
 * Plain data holder with a string code and one SignGift record. Its sign counts and dates are all
 * kept as strings.
 */
package jfwx.ewifi.entity;

/**
 * 
 * 签到礼包
 */
public class SignGiftModel {
	public String 		 	code;
	public SignGift  		data;
	
	public class SignGift{
		public String avatar;
		public String sign_today;
		public String count_date;
		public String integral;
		public String nick_name;
		public String sign_seven;
		public String sign_fifteen;
		public String sign_thirty;
		public String sign_date;
	}
}

/*
 * Plain data holder with a string code and one MyAccount record of string fields, and no
 * behaviour.
 */
package jfwx.ewifi.entity;

/**
 * 
 * 账号信息Model
 */
public class MyAccountModel {
	public String 				code;
	public MyAccount			data;
	
	public class MyAccount{
		public String nick_name;
		public String noReadNum;
		public String avatar;
		public String integral;
		public String sign;
		public String mobile;
		public String accid;
	}
}

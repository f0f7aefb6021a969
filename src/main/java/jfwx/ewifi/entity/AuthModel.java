/*
 * Plain data holder with a string code and one Data object of string fields, and no behaviour.
 */
package jfwx.ewifi.entity;

public class AuthModel {
	public String 		code;
	public Data			data;

	public class Data{
		public String mobile;
		public String bid;
		public String tradetype;
		public String btype;
		public String url;
		public String accid;
		public String nickName;
		public String avatar;
		public String redirectUrl;
	}
}

/*
 * Plain data holder with a string code and one EarnIntegral record. Its flags and counts are all
 * strings, which callers must parse.
 */
package jfwx.ewifi.entity;

public class EarnIntegralModel {
	public String 		 	code;
	public EarnIntegral  	data;
	
	public class EarnIntegral{
		public String avatar;
		public String game_jrpd;
		public String isSetHead;
		public String integral;
		public String isVip;
		public String isSign;
		public String game_znm;
		public String isGameJianRen;
		public String nick_name;
		public String isSetName;
		public String isSubject;
		public String isGameNiMei;
		
	}
}

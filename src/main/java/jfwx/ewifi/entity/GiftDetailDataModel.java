/*
 * Plain data holder with a string code and one GiftDetail record. Its start, end and valid times
 * are plain strings and are not parsed here.
 */
package jfwx.ewifi.entity;

/**
 * 
 * 礼包详情Model
 */
public class GiftDetailDataModel {
	public String 		 code;
	public GiftDetail 	 data;
	
	public class GiftDetail{
		public String id;
		public String name;
		public String end_time;
		public String introductions;
		public String state;
		public String details;
		public String coupon_code;
		public String img;
		public String activity_abstract;
		public String start_time;
		public String valid_time;
	}
}

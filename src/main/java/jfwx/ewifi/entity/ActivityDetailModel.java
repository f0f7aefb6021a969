/*
 * Plain data holder with a string code and one ActivityDetail of string fields. It has no
 * behaviour, and every value, dates and counts included, is kept as text.
 */
package jfwx.ewifi.entity;

/**
 * 
 * 活动详请Model
 */
public class ActivityDetailModel {
	public String 			code;
	public ActivityDetail 	data;

	public class ActivityDetail {
		public String star_meeting_id;
		public String name;
		public String image_url;
		public String details;
		public String startDate;
		public String attend_way;
		public String tags;
		public String attend_url;
		public String isCollect;
		public String city_name;
		public String source;
		public String status;
		public String favourite_count;
	}
}

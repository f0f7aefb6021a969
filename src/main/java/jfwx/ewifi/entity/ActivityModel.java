/*
 * Plain data holder pairing a string code and hotNum with a list of ActivityListData entries.
 * Every field is a string, so callers must parse counts and flags.
 */
package jfwx.ewifi.entity;

import java.util.ArrayList;

/**
 * 
 * 明星活动列表Model
 */
public class ActivityModel {
	public String 						 code;
	public String						 hotNum;
	public ArrayList<ActivityListData>   data;

	public class ActivityListData {
		public String star_meeting_id;
		public String name;
		public String image_url;
		public String city_name;
		public String isHot;
		public String startTime;
		public String isCollect;
		public String status;
		public String start_time;
		public String favourite_count;
		
	}
}

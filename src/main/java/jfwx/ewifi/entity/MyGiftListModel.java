/*
 * Plain data holder with a string code and a list of GiftListData entries. Each entry keeps its
 * state, times and source fields as strings.
 */
package jfwx.ewifi.entity;

import java.util.ArrayList;

/**
 * 
 * 我的礼包列表
 */
public class MyGiftListModel {
	public String 				 code;
	public ArrayList<GiftListData> data;
	
	public class GiftListData{
		public String note;
		public String id;
		public String img;
		public String title;
		public String acquisition_time;
		public String state;
		public String activity_type;
		public String sourceType;
		public String validTime;
		public String sourceId;
	}
}

/*
 * Two levels of nesting: data holds a total string and a list of IntegraList entries. Each entry
 * keeps its score as a string.
 */
package jfwx.ewifi.entity;

import java.util.ArrayList;

/**
 * 
 * 积分记录Model
 */
public class MyIntegralModel {
	public String 				code;
	public IntegralData			data;
	
	public class IntegralData{
		public ArrayList<IntegraList> lists;
		public String								total;
		public class IntegraList{
			public String note;
			public String score;
			public String sourceType;
			public String createTime;
		}
	}
}

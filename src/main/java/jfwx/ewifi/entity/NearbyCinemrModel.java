/*
 * Plain data holder with a string code and a list of NearbyCinemrListData entries.
 * CinemaMainLayout parses the first entry's distance string as an integer.
 */
package jfwx.ewifi.entity;

import java.util.ArrayList;

public class NearbyCinemrModel {
	public String 						  code;
	public ArrayList<NearbyCinemrListData>data;
	
	public class NearbyCinemrListData{
		public String cinema_id;
		public String cinema_name;
		public String address;
		public String distance;
		public String cinema_feature;
	}
}

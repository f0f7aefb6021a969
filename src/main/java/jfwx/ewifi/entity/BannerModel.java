/*
 * Holds an overall duration string and a list of BannerData entries, each with its own duration.
 */
package jfwx.ewifi.entity;

import java.util.ArrayList;

/**
 *
 * 上下滑动banner model
 */
public class BannerModel {
	public String 				 duration;
	public ArrayList<BannerData> data;

	public class BannerData {
		public String ad_url;
		public String duration;
		public String img;
	}
}

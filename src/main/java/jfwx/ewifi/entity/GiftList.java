/*
 * Flat Serializable record of string fields. The fixed serialVersionUID keeps stored forms
 * readable after compatible changes to the class.
 */
package jfwx.ewifi.entity;

import java.io.Serializable;

/**
 * 
 * 礼包列表model
 */
public class GiftList implements Serializable{
	private static final long 	serialVersionUID = 1L;
	public String 				activity_id;
	public String 				activity_type;
	public String 				activity_abstract;
	public String 				activity_name;
	public String 				activity_status;
	public String 				activity_img;
	public String 				fetch_time;
}

/*
 * Plain data holder with a string code and one ShakeData record of string fields. Only ShakeData
 * is declared Serializable.
 */
package jfwx.ewifi.entity;

import java.io.Serializable;

public class ShakeGiftModel {
	public String 		 		code;
	public ShakeData  			data;
	
	public class ShakeData implements Serializable {

		/**
		 * The fixed serialVersionUID lets stored ShakeData forms be read back as long as the class
		 * stays compatible.
		 */
		private static final long serialVersionUID = -8554061380439744727L;
		public String activity_id;
		public String activity_name;
		public String activity_img;
		public String activity_summary;
		public String activity_content;
		public String activity_url;
		public String activity_type;
		public String activity_priority;
		public String activity_img_type;
		public String activity_status;
		public String create_time;
		public String state;
		public String valid_time;
		public String award_number;
		public String end_time;
		public String start_time;
		public String isget;
	}
}

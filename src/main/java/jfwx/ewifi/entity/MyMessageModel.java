/*
 * Plain data holder with a string code and a list of MyMessageData entries. Each entry also
 * carries offset and limit strings next to its message fields.
 */
package jfwx.ewifi.entity;

import java.util.ArrayList;

public class MyMessageModel {
	public String 				 code;
	public ArrayList<MyMessageData> data;
	
	public class MyMessageData{
		public String message_id;
		public String user_name;
		public String create_time;
		public String is_read;
		public String message_content;
		public String avatar;
		public String ref_id;
		public String ref_name;
		public String msg_content_head;
		public String offset;
		public String limit;
	}
}

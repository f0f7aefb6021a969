/*
 * Plain data holder with a string code and a List of Comment entries. Each entry's string fields
 * carry the author and, separately, the reply-to user's id and name.
 */
package jfwx.ewifi.entity;

import java.util.List;

/**
 * 
 * 回复留言列表
 */
public class CommentModel {

	public String code;
	public List<Comment> data;

	public class Comment {
		public String user_name;
		public String re_user_tele_no;
		public String user_telephone_no;
		public String message_id;
		public String avatar;
		public String message_content;
		public String create_time;
		public String user_id;
		public String disPublishDate;
		public String reply_to_user_id;
		public String reply_to_user_name;
		public String opt_in_count;
		public String is_opt_in;
		
	}
}

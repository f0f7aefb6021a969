/*
 * Plain data holder with a string code and one Voucher record. Its amount, id, number and all its
 * times are strings, so callers parse them.
 */
package jfwx.ewifi.entity;

/**
 * 
 * 代金券详情Model
 */
public class VoucherModel {
	public String 			code;
	public Voucher    		data;
	
	public class Voucher{
		public String cinema_name;
		public String start_time;
		public String end_time;
		public String voucher_amount;
		public String issue_time;
		public String voucher_id;
		public String state;
		public String voucher_content;
		public String voucher_number;
		public String voucher_name;
		public String valid_start_time;
		public String valid_end_time;
	}
}

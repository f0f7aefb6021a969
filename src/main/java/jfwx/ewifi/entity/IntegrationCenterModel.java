/*
 * Plain data holder with a string code and one IntegrationCenter record. That record nests a list
 * of HotCommodity entries alongside its own string fields.
 */
package jfwx.ewifi.entity;

import java.util.ArrayList;

/**
 * 
 * 积分商城
 */

public class IntegrationCenterModel {
	public String 		         code;
	public IntegrationCenter     data;
	
	public class IntegrationCenter{
		public String 					nick_name;
		public String 					integral;
		public ArrayList<HotCommodity>  hotCommodity;
		public String 					avatar;
		public String 					sign;
	}
	public class HotCommodity{
		public String 					commodity_describe;
		public String 					commodity_img;
		public String 					commodity_name;
	}
}

/*
 * Wraps a string code and a Data object holding one favoriteCount string.
 */
package jfwx.ewifi.entity;

public class WantToGoModel {
	public String 			code;
	public Data    			data;
	
	public class Data{
		public String favoriteCount;
	}
}

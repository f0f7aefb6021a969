/*
 * Plain data holder with a string code and a list of GameListData entries. Each entry's rank is a
 * string, not a number.
 */
package jfwx.ewifi.entity;

import java.util.ArrayList;

/**
 * 
 * 我参与
 */
public class MyGameModel {
	public String 					 code;
	public ArrayList<GameListData>   data;
    
	public class GameListData{
     public String 					 game_id;
     public String 					 game_logo;
     public String 					 rank;
     public String 					 game_name;
     public String 					 game_introduce;
	}
}

/*
 * Keeps the last located city name, city code and coordinates as strings in the private "location"
 * preferences file. Each setter commits synchronously, so its value is written before it returns.
 * When nothing is stored, the getters fall back to 北京 and 131 for the city and to empty strings
 * for the coordinates.
 */
package jfwx.ewifi.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationSharedPreferences {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public LocationSharedPreferences(Context context) {
		sp = context.getSharedPreferences("location", Context.MODE_PRIVATE);
		// One editor is shared by all setters, so each commit also writes any puts still pending
		// on it.
		editor = sp.edit();
	}

	public void setCityName(String cityName){
		editor.putString("cityName", cityName);
		editor.commit();
	}

	public String getCityName(){
		return sp.getString("cityName", "北京");
	}
	
	public void setCityCode(String cityCode){
		editor.putString("cityCode", cityCode);
		editor.commit();
	}

	public String getCityCode(){
		return sp.getString("cityCode", "131");
	}
	
	public void setLongitude(String longitude){
		editor.putString("longitude", longitude);
		editor.commit();
	}
	
	public String getLongitude(){
		return sp.getString("longitude", "");
	}
	
	public void setLatitude(String latitude){
		editor.putString("latitude", latitude);
		editor.commit();
	}
	
	public String getLatitude(){
		return sp.getString("latitude", "");
	}
}

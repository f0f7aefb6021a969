/*
 * Lets the user pick a city for nearby cinemas. A tap stores the city name and code in
 * LocationSharedPreferences, clears the saved latitude and longitude, then calls the static
 * listener and finishes. It reuses the layout of CityChoiceActivity but has no all-cities entry.
 */
package jfwx.ewifi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.utils.LocationSharedPreferences;

/**
 * @ClassName: CityPickerActivity
 * @Description: 附近影院的城市选择界面，选中的城市先存入LocationSharedPreferences再回传
 */
public class CityPickerActivity extends Activity {
	private static final String[] CITIES = { "北京", "上海", "广州", "深圳", "杭州", "成都" };
	// 百度定位的城市编号，与CITIES一一对应
	private static final String[] CITY_CODES = { "131", "289", "257", "340", "179", "75" };

	/**
	 * Static, so it stays set between visits; its interface type is separate from
	 * CityChoiceActivity's.
	 */
	public static onCityActivityFinishListener mFinishListener;

	public interface onCityActivityFinishListener {
		void onCityActivityFinish(String city);
	}

	private LinearLayout mLayoutBack = null;
	private ListView mListViewCity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_choice);
		PushAgent.getInstance(this).onAppStart();

		mLayoutBack = (LinearLayout) findViewById(R.id.btn_back);
		mListViewCity = (ListView) findViewById(R.id.lv_city);
		mListViewCity.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, CITIES));
		mListViewCity.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LocationSharedPreferences preferences = new LocationSharedPreferences(CityPickerActivity.this);
				// Written before the listener is called, so the listener can read the new city
				// from preferences.
				preferences.setCityName(CITIES[position]);
				preferences.setCityCode(CITY_CODES[position]);
				// 换城市后按城市名查找影院，不再用定位的经纬度
				preferences.setLatitude("");
				preferences.setLongitude("");
				if (mFinishListener != null) {
					mFinishListener.onCityActivityFinish(CITIES[position]);
				}
				finish();
			}
		});
		// Back leaves preferences unchanged and calls no listener.
		mLayoutBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Lets the user pick a city from a fixed list and hands it to the static mFinishListener before
 * finishing. The first entry means all cities and is passed on as an empty string. Tapping back
 * finishes without calling the listener.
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

/**
 * @ClassName: CityChoiceActivity
 * @Description: 明星见面会的城市选择界面，"全部城市"以""回传
 */
public class CityChoiceActivity extends Activity {
	/**
	 * The adapter shows this array directly, so a list position is the array index; entry 0 stands
	 * for all cities.
	 */
	private static final String[] CITIES = { "全部城市", "北京", "上海", "广州", "深圳", "杭州", "成都" };

	/**
	 * Being static, it outlives the activity that set it; callers set it before opening this
	 * screen, and it stays until replaced.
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
				// Example: position 2 passes the third entry, while position 0 passes "".
				String city = position == 0 ? "" : CITIES[position];
				if (mFinishListener != null) {
					mFinishListener.onCityActivityFinish(city);
				}
				// The listener runs before finish, so the caller receives the city while this
				// screen is still on top.
				finish();
			}
		});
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

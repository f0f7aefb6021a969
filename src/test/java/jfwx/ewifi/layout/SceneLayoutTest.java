package jfwx.ewifi.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jfwx.ewifi.Device;
import jfwx.ewifi.activity.CityChoiceActivity;
import jfwx.ewifi.activity.LoginActivity;
import jfwx.ewifi.cinema.MainActivity;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the events tab (SceneLayout): city choice, refresh, load more, want-to-go. */
@RunWith(RobolectricTestRunner.class)
public class SceneLayoutTest {
	static final String ALL5 = "[《星际远航》深圳首映见面会 2人想去, 周末电影音乐会 1人想去, 导演面对面：青春片分享会 1人想去, 经典港片重映之夜 0人想去, 动画电影亲子观影日 0人想去]";

	@Before
	public void setUp() throws Exception {
		Device.backend();
		Device.wifi("HomeNet");
	}

	/** The launcher past the first-launch guide, then a tap on the events tab ("活动"). */
	public static MainActivity openEvents() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.idle(3000);
		android.support.v4.view.ViewPager guide = (android.support.v4.view.ViewPager) main.findViewById(R.id.viewPager_yin);
		guide.setCurrentItem(1, false);
		Device.idle(500);
		for (int i = 0; i < guide.getChildCount(); i++) {
			guide.getChildAt(i).performClick();
		}
		Device.idle(1000);
		main.findViewById(R.id.item3).performClick();
		Device.idle(500);
		return main;
	}

	public static View scene(Activity a) {
		return find(a.getWindow().getDecorView());
	}

	private static View find(View v) {
		if (v instanceof SceneLayout) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** "title count" of each row the list's adapter gives, as they show when scrolled to. */
	public static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			TextView t = (TextView) v.findViewById(R.id.tv_activity_title);
			if (t != null) {
				out.add(t.getText() + " " + ((TextView) v.findViewById(R.id.tv_want_to_go)).getText());
			}
		}
		return out;
	}

	/** Taps the want-to-go heart of row i (0 = first event row, after the refresh header). */
	public static void tapWant(ListView lv, int i) {
		lv.getAdapter().getView(i + 1, null, lv).findViewById(R.id.iv_want_to_go).performClick();
	}

	/** Taps the "加载更多" footer. */
	public static void loadMore(ListView lv) {
		ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals("加载更多", ((TextView) footer.getChildAt(0)).getText().toString());
		footer.getChildAt(0).performClick();
	}

	/** Drags the list down by 400px in steps and lets go. */
	public static void pullDown(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 500; y += 50) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	@Test
	public void cityChoiceReloadsTheListForThatCity() {
		MainActivity main = openEvents();
		View scene = scene(main);
		ListView lv = (ListView) scene.findViewById(R.id.lv_activity);
		TextView now = (TextView) scene.findViewById(R.id.nowCityView);
		assertEquals("全部", now.getText().toString());
		assertEquals(ALL5, rows(lv).toString());

		String[] picks = { "北京", "广州", "全部城市" };
		for (String city : picks) {
			scene.findViewById(R.id.btn_city).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(CityChoiceActivity.class.getName(), intent.getComponent().getClassName());
			Activity choice = Robolectric.buildActivity(CityChoiceActivity.class, intent).setup().get();
			ListView cities = (ListView) choice.findViewById(R.id.lv_city);
			int pos = Arrays.asList(new String[] { "全部城市", "北京", "上海", "广州", "深圳", "杭州", "成都" }).indexOf(city);
			TextView item = (TextView) cities.getAdapter().getView(pos, null, cities);
			assertEquals(city, item.getText().toString());
			cities.performItemClick(item, pos, pos);
			assertTrue(choice.isFinishing());
			Device.idle(500);
			if (city.equals("北京")) {
				assertEquals("北京", now.getText().toString());
				assertEquals("[《长城往事》主创见面会 1人想去, 国际电影节影迷沙龙 0人想去, 老电影修复展映 0人想去]", rows(lv).toString());
			} else if (city.equals("广州")) {
				// no event there: the rows of the last city go and the no-data view shows
				assertEquals("[]", rows(lv).toString());
				assertEquals(2, lv.getCount()); // the list itself holds only its header and footer
				assertTrue(Device.texts(scene).contains("当前城市还没有活动哟！"));
			} else {
				assertEquals("全部", now.getText().toString());
				assertEquals(ALL5, rows(lv).toString());
				assertTrue(!Device.texts(scene).contains("当前城市还没有活动哟！"));
			}
		}
	}

	@Test
	public void pullToRefreshAndLoadMore() {
		MainActivity main = openEvents();
		ListView lv = (ListView) scene(main).findViewById(R.id.lv_activity);
		loadMore(lv);
		assertEquals(10, rows(lv).size());
		loadMore(lv);
		assertEquals("[上海影城明星红毯 0人想去, 独立电影放映交流会 0人想去]", rows(lv).subList(10, 12).toString());
		// past the end ("02"): nothing is added and the page stays, so another tap adds nothing either
		loadMore(lv);
		loadMore(lv);
		assertEquals(12, rows(lv).size());

		// someone else favours event 3 meanwhile; a pull down shows it and starts again at page 0
		assertTrue(Device.post("/cinema/events/favorite", "eventId", "3", "userId", "10002", "flag", "0").contains("\"00\""));
		pullDown(lv);
		Device.idle(500);
		List<String> rows = rows(lv);
		assertEquals(5, rows.size());
		assertEquals("导演面对面：青春片分享会 2人想去", rows.get(2));
	}

	@Test
	public void wantToGoNeedsLoginAndIsHeldByTheBackend() {
		MainActivity main = openEvents();
		ListView lv = (ListView) scene(main).findViewById(R.id.lv_activity);
		// logged out: the heart opens the login screen and nothing changes
		tapWant(lv, 1);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ALL5, rows(lv).toString());

		// log in as 10001 (what LoginActivity stores and broadcasts): the list reloads with the user's hearts
		Utils.saveAccid("10001");
		Intent ok = new Intent("android.intent.login.center");
		ok.putExtra("LoginCenter", "Success");
		main.sendBroadcast(ok);
		Device.idle(500);
		tapWant(lv, 0); // 10001 wants event 1 already: the tap takes it back
		tapWant(lv, 1); // and adds event 2
		assertEquals("[《星际远航》深圳首映见面会 1人想去, 周末电影音乐会 2人想去]", rows(lv).subList(0, 2).toString());
		String favs = Device.post("/cinema/starMeeting/getFavoriteListByUser", "limit", "10", "offset", "0", "accid", "10001");
		assertTrue(favs, favs.contains("周末电影音乐会") && !favs.contains("《星际远航》"));
	}

	@Test
	public void noServerShowsNoDataThenRetryLoads() throws Exception {
		Device.backend.stop();
		MainActivity main = openEvents();
		View scene = scene(main);
		ListView lv = (ListView) scene.findViewById(R.id.lv_activity);
		assertEquals("[]", rows(lv).toString());
		assertTrue(Device.texts(scene).contains("当前城市还没有活动哟！"));

		Device.backend();
		scene.findViewById(R.id.refreshLayout).performClick();
		Device.idle(1000); // the loading view stays up for 2 s before the retry
		assertEquals("[]", rows(lv).toString());
		Device.idle(1500);
		assertEquals(ALL5, rows(lv).toString());
		assertTrue(!Device.texts(scene).contains("当前城市还没有活动哟！"));

		// the server goes away again: a pull down and a load more get nothing, and once it is back
		// a load more brings the next page, not the one after
		Device.backend.stop();
		pullDown(lv);
		loadMore(lv);
		Device.backend();
		loadMore(lv);
		assertEquals(10, rows(lv).size());
	}
}

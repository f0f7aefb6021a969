package jfwx.ewifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import jfwx.ewifi.Device;
import jfwx.ewifi.cinema.MainActivity;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.layout.SceneLayoutTest;
import jfwx.ewifi.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the want-to-go list (WantToGoActivity), opened from the account tab. */
@RunWith(RobolectricTestRunner.class)
public class WantToGoActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.backend();
		Device.wifi("HomeNet");
	}

	static Intent fromAccountTab() {
		MainActivity main = SceneLayoutTest.openEvents();
		main.findViewById(R.id.userinfo).performClick();
		Device.idle(500);
		main.findViewById(R.id.rl_want_to_go).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void listAndTakeBack() {
		assertEquals(LoginActivity.class.getName(), fromAccountTab().getComponent().getClassName());

		Utils.saveAccid("10001");
		Intent intent = fromAccountTab();
		Activity a = Robolectric.buildActivity(WantToGoActivity.class, intent).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_want_to_go_activity);
		assertEquals("[《长城往事》主创见面会 1人想去, 导演面对面：青春片分享会 1人想去, 《星际远航》深圳首映见面会 2人想去]", SceneLayoutTest.rows(lv).toString());
		SceneLayoutTest.tapWant(lv, 0);
		assertEquals("《长城往事》主创见面会 0人想去", SceneLayoutTest.rows(lv).get(0));
		String favs = Device.post("/cinema/starMeeting/getFavoriteListByUser", "limit", "10", "offset", "0", "accid", "10001");
		assertTrue(favs, !favs.contains("《长城往事》"));
		SceneLayoutTest.tapWant(lv, 0); // changed mind: wanted again
		assertEquals("《长城往事》主创见面会 1人想去", SceneLayoutTest.rows(lv).get(0));
	}

	/** 10002 wants events 1 and 2; five more make seven. */
	static void wantsSeven() {
		for (int id = 3; id <= 7; id++) {
			Device.post("/cinema/events/favorite", "eventId", "" + id, "userId", "10002", "flag", "0");
		}
	}

	@Test
	public void pagingAndEmptyList() throws Exception {
		Utils.saveAccid("10002");
		wantsSeven();
		Activity a = Robolectric.buildActivity(WantToGoActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_want_to_go_activity);
		assertEquals(5, SceneLayoutTest.rows(lv).size());
		Device.backend.stop();
		SceneLayoutTest.loadMore(lv); // no reply: the footer stops loading and the same page is asked again
		Device.backend();
		wantsSeven();
		SceneLayoutTest.loadMore(lv);
		assertEquals("[周末电影音乐会 1人想去, 《星际远航》深圳首映见面会 2人想去]", SceneLayoutTest.rows(lv).subList(5, 7).toString());
		SceneLayoutTest.loadMore(lv); // past the end: nothing more, the page stays
		SceneLayoutTest.loadMore(lv);
		assertEquals(7, SceneLayoutTest.rows(lv).size());
		SceneLayoutTest.pullDown(lv);
		Device.idle(500);
		assertEquals(5, SceneLayoutTest.rows(lv).size());

		// an account that wants nothing: the empty view
		Utils.saveAccid("10009");
		a = Robolectric.buildActivity(WantToGoActivity.class).setup().get();
		assertEquals("[]", SceneLayoutTest.rows((ListView) a.findViewById(R.id.lv_want_to_go_activity)).toString());
		assertTrue(Device.texts(Device.root(a)).contains("嗷 ~NO,还没有想去的活动~~~"));

		// 10001 keeps one of its three events, then takes that back: a pull down leaves the list itself empty too
		Utils.saveAccid("10001");
		Device.post("/cinema/events/favorite", "eventId", "1", "userId", "10001", "flag", "1");
		Device.post("/cinema/events/favorite", "eventId", "3", "userId", "10001", "flag", "1");
		a = Robolectric.buildActivity(WantToGoActivity.class).setup().get();
		lv = (ListView) a.findViewById(R.id.lv_want_to_go_activity);
		SceneLayoutTest.tapWant(lv, 0);
		SceneLayoutTest.pullDown(lv);
		assertEquals(2, lv.getCount()); // told at once: header and footer, no row left to tap
		Device.idle(500);
		assertTrue(Device.texts(Device.root(a)).contains("嗷 ~NO,还没有想去的活动~~~"));
	}
}

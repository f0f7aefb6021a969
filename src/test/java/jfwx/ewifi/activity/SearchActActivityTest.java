/*
 * Tests the event search screen against the test backend. search() types a query, taps the button
 * that starts the search, and waits out the screen's delay; rows are then read with the
 * SceneLayoutTest helpers. The tests cover paging through every event with an empty query, a named
 * search whose result opens ActDetailActivity with its actId, the no-result view, want-to-go taps
 * that need a login and react to the login broadcast, and removal of the login receiver when the
 * screen is destroyed.
 */
package jfwx.ewifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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

/** Job 10: search events by name (SearchActActivity). */
@RunWith(RobolectricTestRunner.class)
public class SearchActActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.backend();
		Device.wifi("HomeNet");
	}

	/**
	 * Puts the text in the search box, then taps close_search_view, which starts the search. The
	 * 2.5 s idle covers the 2 s loading delay with room to spare.
	 */
	static void search(Activity a, String text) {
		((EditText) a.findViewById(R.id.et_search)).setText(text);
		a.findViewById(R.id.close_search_view).performClick();
		Device.idle(2500); // the search is made after 2 s of loading view
	}

	static Activity open() {
		return Robolectric.buildActivity(SearchActActivity.class).setup().get();
	}

	@Test
	public void searchByNameOpensTheEvent() throws Exception {
		MainActivity main = SceneLayoutTest.openEvents();
		// Tapping search on the events scene starts SearchActActivity. Its intent is reused below
		// so the screen is built as the system would build it.
		SceneLayoutTest.scene(main).findViewById(R.id.btn_search).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(SearchActActivity.class, intent).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_activity);
		// An empty query matches every event, and the first page holds five.
		search(a, ""); // every event, a page at a time
		assertEquals(5, SceneLayoutTest.rows(lv).size());
		Device.backend.stop();
		SceneLayoutTest.loadMore(lv); // no reply: the footer stops loading and the same page is asked again
		Device.backend();
		SceneLayoutTest.loadMore(lv);
		// After the retried request, the second page of five is appended, giving 10 rows.
		assertEquals(10, SceneLayoutTest.rows(lv).size());
		a.findViewById(R.id.close_search_view).performClick();
		assertEquals(2, lv.getCount()); // the old rows go at once: header and footer left
		search(a, "见面会");
		assertEquals("[《星际远航》深圳首映见面会 2人想去, 《长城往事》主创见面会 1人想去]", SceneLayoutTest.rows(lv).toString());
		// Adapter position 0 is the header, so position 2 is the second result, 《长城往事》主创见面会, and
		// its detail must carry actId 8.
		lv.getAdapter().getView(2, null, lv).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ActDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("8", detail.getStringExtra("actId"));

		// nothing of that name: the old rows go and the no-result view shows
		search(a, "不存在的活动");
		assertEquals("[]", SceneLayoutTest.rows(lv).toString());
		assertTrue(Device.texts(Device.root(a)).contains("那人不在灯火阑珊处"));
	}

	@Test
	public void wantToGoFromTheResultsNeedsLogin() {
		Activity a = open();
		ListView lv = (ListView) a.findViewById(R.id.lv_activity);
		search(a, "见面会");
		// Tapping want-to-go while logged out starts LoginActivity instead of changing the count.
		SceneLayoutTest.tapWant(lv, 1);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The account is saved before the success broadcast is sent, so that the screen, on
		// hearing it, can act as 10002. The 500 ms idle gives it time to reload.
		Utils.saveAccid("10002");
		Intent ok = new Intent("android.intent.login.center");
		ok.putExtra("LoginCenter", "Success");
		a.sendBroadcast(ok);
		Device.idle(500);
		SceneLayoutTest.tapWant(lv, 0); // 10002 wants event 1: taken back
		SceneLayoutTest.tapWant(lv, 1); // event 8 added
		assertEquals("[《星际远航》深圳首映见面会 1人想去, 《长城往事》主创见面会 2人想去]", SceneLayoutTest.rows(lv).toString());
		// The server's favourites for 10002, read directly, confirm both toggles: event 8 added
		// and event 1 taken back.
		String favs = Device.post("/cinema/starMeeting/getFavoriteListByUser", "limit", "10", "offset", "0", "accid", "10002");
		assertTrue(favs, favs.contains("《长城往事》") && !favs.contains("《星际远航》"));
	}

	@Test
	public void closedSearchNoLongerListensForLogin() {
		// Runs the screen through its whole lifecycle to destroy. After that, the application must
		// have no receiver left for the login action.
		Robolectric.buildActivity(SearchActActivity.class).setup().pause().stop().destroy();
		assertTrue(shadowOf(Device.app()).getReceiversForIntent(new Intent("android.intent.login.center")).isEmpty());
	}
}

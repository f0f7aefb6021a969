/*
 * Reaches the fun tab's web page through MainActivity and checks the URL it loads for the saved
 * accid, the JavaScript object named app that opens MyGameActivity, that screen's list of played
 * games, and the rank page a row opens. startMain lets virtual time pass and clicks through the
 * guide when it is up. funPage taps the tab and finds the first JFWebView under the first
 * FunLayout, and bridge fetches the object registered as app on it. find and webView are
 * depth-first searches of the view tree that other test classes use too.
 */
package jfwx.ewifi.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import jfwx.ewifi.Device;
import jfwx.ewifi.activity.MyGameActivity;
import jfwx.ewifi.activity.WebViewActivity;
import jfwx.ewifi.activity.WebViewActivityTest;
import jfwx.ewifi.cinema.MainActivity;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.JsLoad;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.view.JFWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 娱乐 tab: its page, the page's "app" bridge to my games, my games list and its rank page. */
@RunWith(RobolectricTestRunner.class)
public class FunLayoutTest {

	@Before
	public void setUp() throws Exception {
		Device.backend();
		Device.wifi("HomeNet");
	}

	/** MainActivity as the launcher starts it, past the guide. */
	public static MainActivity startMain() {
		// Waits 3000 ms; if the guide shows, moves to its last page and clicks every child, then
		// waits 5000 ms more. Without a guide only the waits run.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.idle(3000);
		ViewPager guide = (ViewPager) main.findViewById(R.id.viewPager_yin);
		if (guide.getVisibility() == View.VISIBLE) {
			guide.setCurrentItem(1, false);
			Device.idle(500);
			for (int i = 0; i < guide.getChildCount(); i++) {
				// Every child is clicked; a child without a click listener just ignores
				// performClick.
				guide.getChildAt(i).performClick();
			}
		}
		Device.idle(5000);
		return main;
	}

	/** The web view of the 娱乐 tab, after a tap on the tab. */
	public static JFWebView funPage(MainActivity main) {
		main.findViewById(R.id.item4).performClick();
		Device.idle(500);
		// The JFWebView is searched only under the first FunLayout, so a web view elsewhere on the
		// screen is not picked.
		return webView(find(Device.root(main), FunLayout.class));
	}

	/** The "app" object the fun page calls, as the page sees it. */
	public static JsLoad bridge(JFWebView page) {
		// Returns null if nothing is registered under the name app; the cast assumes the
		// registered object is a JsLoad.
		return (JsLoad) shadowOf(page).getJavascriptInterface("app");
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> type) {
		// Pre-order and depth-first: the view itself is tested first, then its children in index
		// order, and the first match wins; returns null if there is none.
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static JFWebView webView(View v) {
		return find(v, JFWebView.class);
	}

	@Test
	public void funTabOpensMyGamesAndTheirRankPage() throws Exception {
		Utils.saveAccid("10002");
		MainActivity main = startMain();
		JFWebView page = funPage(main);
		// The accid saved before start-up is sent in the page's query, here accid=10002.
		assertEquals(NetCmd.TEST_SERVER_URL + "/cinema/game/funny.html?accid=10002", shadowOf(page).getLastLoadedUrl());

		bridge(page).openMyGame();
		Intent games = shadowOf(main).getNextStartedActivity();
		assertEquals(MyGameActivity.class.getName(), games.getComponent().getClassName());
		// Robolectric only records started intents, so the recorded one is replayed into a fresh
		// MyGameActivity.
		MyGameActivity my = Robolectric.buildActivity(MyGameActivity.class, games).setup().get();
		Device.idle(500);
		List<String> shown = Device.texts(Device.root(my));
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("贱人快跑", "躲开障碍，看谁跑得最远", "找你妹", "在图中找出指定物品")));
		// When games were found, the empty-list message must not be among the texts.
		assertTrue(!shown.contains("暂时没有游戏数据"));

		ListView list = (ListView) my.findViewById(R.id.lv_my_game);
		// Child 1 is the second row shown; its tap starts WebViewActivity for that game's rank
		// page.
		list.getChildAt(1).performClick();
		Intent rank = shadowOf(my).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), rank.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, rank).setup().get();
		// load plays the browser so the header gets the page's title; this rank page shows no
		// refresh button.
		WebViewActivityTest.load(webView(Device.root(web)));
		assertTrue(Device.texts(Device.root(web)).contains("找你妹排行榜"));
		assertEquals(View.GONE, web.findViewById(R.id.btn_refresh).getVisibility());
	}

	@Test
	public void funPageFollowsTheLoginState() throws Exception {
		MainActivity main = startMain();
		JFWebView page = funPage(main);
		// With no accid saved, the query ends in an empty accid=. Each broadcast makes the tab
		// load again with the accid saved at that moment.
		assertEquals(NetCmd.TEST_SERVER_URL + "/cinema/game/funny.html?accid=", shadowOf(page).getLastLoadedUrl());
		Utils.saveAccid("10001");
		main.sendBroadcast(new Intent("android.intent.login.center"));
		Device.idle(100);
		assertEquals(NetCmd.TEST_SERVER_URL + "/cinema/game/funny.html?accid=10001", shadowOf(page).getLastLoadedUrl());
		Utils.deleteAccid();
		main.sendBroadcast(new Intent("android.intent.ExitLogin"));
		Device.idle(100);
		assertEquals(NetCmd.TEST_SERVER_URL + "/cinema/game/funny.html?accid=", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void myGamesShowsOnlyPlayedGamesOrTheNoDataPage() throws Exception {
		Utils.saveAccid("10001");
		MyGameActivity my = Robolectric.buildActivity(MyGameActivity.class).setup().get();
		Device.idle(500);
		List<String> shown = Device.texts(Device.root(my));
		// Only games the account played: the one it played and the text "2" appear, the other game
		// does not.
		assertTrue(shown.toString(), shown.contains("贱人快跑") && shown.contains("2") && !shown.contains("找你妹"));

		Utils.deleteAccid();
		my = Robolectric.buildActivity(MyGameActivity.class).setup().get();
		Device.idle(500);
		// Without an accid the screen falls back to the no-data message.
		assertTrue(Device.texts(Device.root(my)).contains("暂时没有游戏数据"));
	}
}

/*
 * Builds CinemaMainLayout inside a bare Activity and drives its nearby-cinema part. The location
 * set through Device decides the city and the list. The banner pager turns by itself and opens ad
 * pages. The city picker reloads the list, and a row or a close enough location opens a cinema's
 * page with its JavaScript bridge. rows and names read only list children that hold a cinema-name
 * view, so other list rows are left out. The last test uses the full MainActivity to show that
 * destroy stops the banner.
 */
package jfwx.ewifi.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.Device;
import jfwx.ewifi.activity.CityPickerActivity;
import jfwx.ewifi.activity.VouchersActivity;
import jfwx.ewifi.activity.WebViewActivity;
import jfwx.ewifi.cinema.MainActivity;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.JsLoad;
import jfwx.ewifi.xlist.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Cinemas as MainActivity builds them (new CinemaMainLayout(activity)): banner, nearby list, city picker, cinema page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // a tall screen shows the whole list
public class NearbyCinemaLayoutTest {
	/**
	 * Set by build; each test sets the location first and then calls build.
	 */
	private Activity host;
	private CinemaMainLayout cinemas;

	@Before
	public void setUp() throws Exception {
		Device.backend();
		Device.wifi("HomeNet");
	}

	private void build() {
		// A plain Activity hosts the layout, so the rest of MainActivity does not run; 500 ms of
		// virtual time lets posted work finish before the list is read.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		cinemas = new CinemaMainLayout(host);
		host.setContentView(cinemas);
		Device.idle(500);
	}

	private XListView list() {
		return (XListView) cinemas.mNearbyCinemaLayout.findViewById(R.id.lv_nearby_cinema);
	}

	/** The shown cinema rows. */
	private List<View> rows() {
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < list().getChildCount(); i++) {
			// A child counts as a cinema row only if it holds a cinemr_name view; other rows in
			// the list, such as the load-more row, are skipped.
			if (list().getChildAt(i).findViewById(R.id.cinemr_name) != null) {
				out.add(list().getChildAt(i));
			}
		}
		return out;
	}

	private List<String> names() {
		List<String> out = new ArrayList<String>();
		for (View r : rows()) {
			out.add(((TextView) r.findViewById(R.id.cinemr_name)).getText().toString());
		}
		return out;
	}

	private static String distance(View row) {
		return ((TextView) row.findViewById(R.id.cinemr_distance)).getText().toString();
	}

	/** Taps the banner page now on screen and returns the page it opens. */
	private String tapBanner() {
		ViewPager pager = (ViewPager) cinemas.mNearbyCinemaLayout.findViewById(R.id.viewPager);
		View root = Device.root(host); // a frame is drawn: the pager scrolls to its page
		root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page on screen is the child whose left edge equals the pager's scroll offset:
			// with pages at 0, W and 2W and scrollX equal to W, only the child at W is clicked.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		// The tap must start WebViewActivity; its url extra names the ad page.
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("url");
	}

	@Test
	public void nearbyCinemasFromTheLocationAndTheBanner() throws Exception {
		Device.location(22.5431, 114.0579, "深圳");
		build();
		View nearby = cinemas.mNearbyCinemaLayout;
		assertEquals(View.VISIBLE, nearby.getVisibility());
		assertEquals("深圳", ((TextView) nearby.findViewById(R.id.nowCityView)).getText().toString());
		// The five cinemas for this location, in the order the list shows them.
		assertEquals(java.util.Arrays.asList("深圳中心影城", "罗湖万象影城", "南山海岸影城", "宝安星河影城", "龙岗天虹影城"), names());
		// The first row's distance must be three digits followed by m; the second row's must have
		// two decimals followed by km.
		assertTrue(distance(rows().get(0)), distance(rows().get(0)).matches("\\d{3}m"));
		assertTrue(distance(rows().get(1)), distance(rows().get(1)).matches("\\d+\\.\\d\\dkm"));
		assertTrue(Device.texts(rows().get(0)).containsAll(java.util.Arrays.asList("IMAX", "杜比全景声")));

		// the banner turns every 3 s, endlessly, and a tap opens the ad on screen
		assertEquals(NetCmd.TEST_SERVER_URL + "/ad/2.html", tapBanner());
		Device.idle(3500);
		assertEquals(NetCmd.TEST_SERVER_URL + "/ad/3.html", tapBanner());
		Device.idle(3000);
		assertEquals(NetCmd.TEST_SERVER_URL + "/ad/2.html", tapBanner());
	}

	@Test
	public void cityPickerReloadsAndARowOpensTheCinemaPage() throws Exception {
		Device.location(22.5431, 114.0579, "深圳");
		build();
		View nearby = cinemas.mNearbyCinemaLayout;
		// On this layout btn_back opens the city picker.
		nearby.findViewById(R.id.btn_back).performClick();
		Intent pick = shadowOf(host).getNextStartedActivity();
		assertEquals(CityPickerActivity.class.getName(), pick.getComponent().getClassName());
		CityPickerActivity picker = Robolectric.buildActivity(CityPickerActivity.class, pick).setup().get();
		ListView cities = (ListView) picker.findViewById(R.id.lv_city);
		shadowOf(cities).performItemClick(0); // 北京
		// Choosing a city finishes the picker; its result reaches the layout, which reloads the
		// city name and the list.
		assertTrue(picker.isFinishing());
		Device.idle(500);
		assertEquals("北京", ((TextView) nearby.findViewById(R.id.nowCityView)).getText().toString());
		assertEquals(java.util.Arrays.asList("北京王府井影城", "三里屯影城", "中关村影城"), names());

		// the cinema page, its bridge, and back to the list
		rows().get(1).performClick();
		assertEquals(View.INVISIBLE, nearby.getVisibility());
		assertEquals("三里屯影城", ((TextView) cinemas.findViewById(R.id.tv_cinema_name)).getText().toString());
		android.webkit.WebView page = FunLayoutTest.webView(cinemas);
		// The cinema page's URL ends with this row's cinema id, /index/202.
		assertEquals(NetCmd.TEST_SERVER_URL + "/index/202", shadowOf(page).getLastLoadedUrl());
		((JsLoad) shadowOf(page).getJavascriptInterface("app")).openVoucher("5");
		Intent v = shadowOf(host).getNextStartedActivity();
		assertEquals(VouchersActivity.class.getName(), v.getComponent().getClassName());
		assertEquals("5", v.getStringExtra("voucherId"));
		// near_cinema_Image brings the list back.
		cinemas.findViewById(R.id.near_cinema_Image).performClick();
		assertEquals(View.VISIBLE, nearby.getVisibility());
	}

	@Test
	public void aCinemaWithin500mOpensDirectly() throws Exception {
		// This location puts one cinema within 500 m, so the layout skips the list and opens that
		// cinema's page, /index/102.
		Device.location(22.5170, 113.9380, "深圳");
		build();
		assertEquals(View.INVISIBLE, cinemas.mNearbyCinemaLayout.getVisibility());
		assertEquals("南山海岸影城", ((TextView) cinemas.findViewById(R.id.tv_cinema_name)).getText().toString());
		assertEquals(NetCmd.TEST_SERVER_URL + "/index/102", shadowOf(FunLayoutTest.webView(cinemas)).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "w360dp-h400dp") // the list's end is off screen, so a pull down loads no more
	public void pullDownReloadsTheFirstPage() throws Exception {
		Device.location(22.5431, 114.0579, "深圳");
		build();
		SceneLayoutTest.pullDown(list());
		assertEquals(null, ShadowToast.getTextOfLatestToast()); // not "没有更多数据" of a page 2
		// The refresh keeps the first page, so the first cinema is still first.
		assertEquals("深圳中心影城", names().get(0));
	}

	@Test
	public void noMorePagesAndACityWithoutCinemas() throws Exception {
		Device.location(22.5431, 114.0579, "深圳");
		build();
		findText(list(), "加载更多").performClick(); // five cinemas fit one page
		// Asking for more shows the no-more toast and keeps the five rows.
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(5, names().size());
		cinemas.mNearbyCinemaLayout.findViewById(R.id.btn_back).performClick();
		CityPickerActivity picker = Robolectric.buildActivity(CityPickerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		shadowOf((ListView) picker.findViewById(R.id.lv_city)).performItemClick(2); // 广州
		Device.idle(500);
		// For a city without cinemas the list empties, a toast says so, and the layout shows its
		// empty-area message.
		assertEquals("当前城市还没有影院", ShadowToast.getTextOfLatestToast());
		assertTrue(names().isEmpty());
		assertTrue(Device.texts(cinemas).contains("附近影院还没有开通哦"));
	}

	@Test
	public void theBannerStopsTurningWhenTheAppCloses() throws Exception {
		Device.location(22.5431, 114.0579, "深圳");
		// The full MainActivity is used so its destroy runs; the layout is read from its
		// mCinemaMainLayout field by reflection.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Device.idle(500);
		CinemaMainLayout main = ReflectionHelpers.getField(c.get(), "mCinemaMainLayout");
		ViewPager pager = (ViewPager) main.mNearbyCinemaLayout.findViewById(R.id.viewPager);
		c.destroy();
		// After destroy, 6500 ms, more than two 3 s turns, must leave the banner on the same page.
		int page = pager.getCurrentItem();
		Device.idle(6500);
		assertEquals(page, pager.getCurrentItem());
	}

	private static View findText(View v, String text) {
		// Only a TextView whose whole text equals text matches; the search is depth-first and
		// returns the first match, or null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}

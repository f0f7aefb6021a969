/*
 * Robolectric tests of the points mall screen, run against the backend and Wi-Fi that setUp
 * prepares, with an account saved by IntegralTest.login before each activity is built. The first
 * test finds the activity's WebView, checks the URL it loaded carries the saved accid, fetches
 * that URL to check the page really serves the mall, then drives the help overlay and the back
 * button. The second test saves a different account and expects no page to be loaded.
 */
package jfwx.ewifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jfwx.ewifi.Device;
import jfwx.ewifi.cinema.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The points mall: its page from the access URL, and the help overlay. */
@RunWith(RobolectricTestRunner.class)
public class IntegralMallActivityTest {
	@Before
	public void setUp() throws Exception {
		// The backend and account have to be in place before any activity is built, since the
		// activities read them during setup.
		Device.backend();
		Device.wifi("HomeNet");
		IntegralTest.login("10001", "13800000001", "影迷小王", "animal_cat");
	}

	/**
	 * Depth-first search of the view tree that returns the first WebView in child order, or null
	 * when there is none; for example a root layout whose second child holds the WebView yields it
	 * from the recursive call on that child.
	 */
	static WebView web(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				WebView w = web(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	@Test
	public void mallPageLoadsFromItsAccessUrlAndHelpToggles() throws Exception {
		IntegralMallActivity a = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
		// getLastLoadedUrl reports the last URL the activity passed to the WebView, so this checks
		// the address the activity built, not a page load.
		String url = shadowOf(web(Device.root(a))).getLastLoadedUrl();
		assertEquals("http://portal.example/mall/index.html?accid=10001", url);
		// The URL is opened with java.net.URL, so the assertion is on the page that address
		// serves, not only on the string.
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("积分商城") && page.contains("电影票兑换券"));
		}

		View help = a.findViewById(R.id.lr_help_bg);
		assertEquals(View.GONE, help.getVisibility());
		a.findViewById(R.id.btn_help).performClick();
		assertEquals(View.VISIBLE, help.getVisibility());
		a.findViewById(R.id.btn_help).performClick();
		assertEquals(View.GONE, help.getVisibility());
		// A third tap shows the overlay again so that the tap on the overlay below has something
		// to hide.
		a.findViewById(R.id.btn_help).performClick();
		help.performClick(); // a tap on the overlay hides it
		assertEquals(View.GONE, help.getVisibility());
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void noAccessUrlLoadsNoPage() throws Exception {
		// Saving a second account here overwrites all four values saved in setUp; this account
		// must yield no address, so the WebView is never asked to load.
		IntegralTest.login("99999", "13800000099", "", "");
		IntegralMallActivity a = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
		assertNull(shadowOf(web(Device.root(a))).getLastLoadedUrl());
	}
}

/*
 * Drives WebViewActivity under Robolectric, whose WebView only records loadUrl, reload and goBack
 * calls, so load plays the browser's part. After a test sets or changes the URL, load fetches the
 * page through HttpCmd, adds it to the shadow history and calls the view's clients in the order a
 * real WebView does. webView digs the JFWebView out of the activity's container so each test
 * drives the same view the activity listens to. The tests check the header title, refresh, back
 * through history and closing, the error view a failed load shows, and which origins get the
 * location.
 */
package jfwx.ewifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jfwx.ewifi.Device;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.view.JFWebView;
import jfwx.ewifi.view.JFWebViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web page screen: the page's title in the header, back through the pages, refresh. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/**
	 * Runs before every test, so each one begins with the backend set up and the phone on HomeNet;
	 * the pages load fetches are under NetCmd.TEST_SERVER_URL.
	 */
	@Before
	public void setUp() throws Exception {
		Device.backend();
		Device.wifi("HomeNet");
	}

	/**
	 * The browser's part, which Robolectric's WebView lacks: fetch the page the web view is at, enter
	 * it in the history and report it to the view's clients as WebView does (start, title, progress, finish).
	 */
	public static String load(WebView web) {
		String url = web.getUrl();
		// An entry is pushed only when the URL differs from the current history item, or when the
		// history is still empty. After goBack the shadow already points at the older entry, so
		// calling load again adds no duplicate; a duplicate would leave one extra step of history
		// and change when back finishes the screen.
		android.webkit.WebHistoryItem now = web.copyBackForwardList().getCurrentItem();
		if (now == null || !url.equals(now.getUrl())) {
			shadowOf(web).pushEntryToHistory(url);
		}
		String html = HttpCmd.get(url);
		// A null fetch is matched as empty text, and a page without a title tag reports its URL as
		// the title; for example, a failed fetch of /ad/1.html gives that full URL as the title.
		Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(html == null ? "" : html);
		String title = m.find() ? m.group(1) : url;
		// Started, title, progress 100, then finished, as WebView reports them. Device.idle(100)
		// afterwards lets whatever the activity posted from these callbacks run before the caller
		// asserts.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		Device.idle(100);
		return html;
	}

	static JFWebView webView(WebViewActivity a) {
		// Assumes the first child of viewContainer is a JFWebViewLayout; any other layout makes
		// this cast throw ClassCastException.
		return ((JFWebViewLayout) ((android.view.ViewGroup) a.findViewById(R.id.viewContainer)).getChildAt(0)).getJFWebView();
	}

	@Test
	public void showsTitleRefreshesAndGoesBack() throws Exception {
		Intent i = new Intent(Device.app(), WebViewActivity.class).putExtra("url", NetCmd.TEST_SERVER_URL + "/ad/1.html");
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		JFWebView web = webView(a);
		// The header text must come from the page's title tag, passed on through onReceivedTitle,
		// not from the URL.
		assertTrue(load(web).contains("本周新片抢先看"));
		TextView title = (TextView) a.findViewById(R.id.webview_title);
		assertEquals("新片速递", title.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_refresh).getVisibility());

		a.findViewById(R.id.btn_refresh).performClick();
		// The refresh button reloads the same web view once rather than loading the URL again.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// a second page, then back returns to the first and keeps the screen
		web.loadUrl(NetCmd.TEST_SERVER_URL + "/ad/2.html");
		// loadUrl only recorded the URL, so load pushes it as the second history entry and reports
		// the second page's title.
		load(web);
		assertEquals("会员日半价", title.getText().toString());
		a.findViewById(R.id.btn_back).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(a.isFinishing());
		// After goBack the current entry already equals getUrl, so load pushes nothing and only
		// re-reports the first page's title.
		load(web);
		assertEquals("新片速递", title.getText().toString());
		// no more history: back closes the screen
		a.findViewById(R.id.btn_back).performClick();
		// With a single entry left, goBack is not possible and back finishes the activity instead.
		assertTrue(a.isFinishing());
	}

	@Test
	public void aFailedPageShowsTheRefreshPageUntilItLoads() throws Exception {
		String url = NetCmd.TEST_SERVER_URL + "/ad/1.html";
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, new Intent(Device.app(), WebViewActivity.class).putExtra("url", url)).setup().get();
		JFWebView web = webView(a);
		// The error view is the parent of the refresh image, so its visibility stands for the
		// whole error page.
		View error = (View) a.findViewById(R.id.refresh_webview_image).getParent();
		// A failed load is simulated by calling the activity's client directly, as WebView would
		// on a refused connection.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
		assertEquals(View.VISIBLE, error.getVisibility());
		a.findViewById(R.id.refresh_webview_image).performClick();
		web.loadUrl(url); // Robolectric's WebView took the error's javascript: call for a page
		assertTrue(load(web).contains("本周新片抢先看"));
		// A successful load after the retry hides the error view again, INVISIBLE rather than
		// GONE.
		assertEquals(View.INVISIBLE, error.getVisibility());

		// a layout whose listener is not set yet
		JFWebView bare = new JFWebViewLayout(a).getJFWebView();
		// Nothing is asserted here: these two calls only have to return without throwing.
		shadowOf(bare).getWebViewClient().onReceivedError(bare, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
		shadowOf(bare).getWebViewClient().onPageFinished(bare, url);
	}

	@Test
	public void onlyTheAppsOwnPagesGetTheLocation() {
		Intent i = new Intent(Device.app(), WebViewActivity.class).putExtra("url", NetCmd.TEST_SERVER_URL + "/ad/1.html");
		WebChromeClient chrome = shadowOf(webView(Robolectric.buildActivity(WebViewActivity.class, i).setup().get())).getWebChromeClient();
		// Slot 0 starts false and slot 1 true, so each assertion passes only if its callback
		// really ran with the expected answer.
		final boolean[] allowed = { false, true };
		// The origin of the app's own server is granted the location; the other host is refused.
		chrome.onGeolocationPermissionsShowPrompt(NetCmd.TEST_SERVER_URL + "/", (origin, allow, retain) -> allowed[0] = allow);
		chrome.onGeolocationPermissionsShowPrompt("http://ads.example.com/", (origin, allow, retain) -> allowed[1] = allow);
		assertTrue(allowed[0]);
		assertFalse(allowed[1]);
	}
}

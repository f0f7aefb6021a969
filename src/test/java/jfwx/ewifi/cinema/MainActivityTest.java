/*
 * Runs MainActivity through start-up with the Choreographer paused, so screens move on only when a
 * helper lets time pass. frames steps virtual time 16 ms at a time, while nextStarted,
 * countdownShows and launchToAd also sleep in real time, for work that runs off the looper, such
 * as portal requests and the countdown's Timer. online signs the client in at the portal through
 * HttpCmd, so later launches find the Internet reachable. The tests cover the first-launch guide,
 * the tab bar, the double back press, the start-up ad and its countdown, the daily update dialog,
 * a destroyed screen's receivers, and HTTP calls to a slow server.
 */
package jfwx.ewifi.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jfwx.ewifi.Device;
import jfwx.ewifi.activity.LoginActivity;
import jfwx.ewifi.activity.WebViewActivity;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.backend();
		Device.wifi("HomeNet");
		// frames only when the test lets time pass
		ShadowChoreographer.setPaused(true);
	}

	static MainActivity launch() {
		// frames(200) afterwards runs 13 steps of 16 ms so the first screens get drawn; tests that
		// wait on the network poll further.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		frames(200);
		return main;
	}

	/** Lets ms of virtual time pass frame by frame (the Choreographer is paused, so screens draw only then). */
	public static void frames(long ms) {
		// Whole 16 ms steps, and a length that is not a multiple of 16 rounds up: frames(50) runs
		// t = 0, 16, 32, 48, which is four steps or 64 ms, and frames(0) runs none.
		for (long t = 0; t < ms; t += 16) {
			Device.idle(16);
		}
	}

	/** The portal lets this client through (the phone signs in there with an SMS code). */
	public static void online(String phone) {
		HttpCmd.get(NetCmd.getValidationCodeUrl(phone));
		// The second request sends the code the backend holds for the phone, with trade=1, so it
		// must come after the request that asks for a code.
		HttpCmd.get(NetCmd.getServerUrl() + "/jfapp/auth?mobile=" + phone + "&authCode=" + Device.backend.smsCode(phone) + "&trade=1");
	}

	/** The next screen that main starts, waited for while the portal answers. */
	public static Intent nextStarted(MainActivity main) throws InterruptedException {
		Intent next = null;
		// Up to 150 rounds of 100 ms real sleep plus one frame, about 15 s; returns null if main
		// started nothing in that time.
		for (int i = 0; i < 150 && next == null; i++) {
			Thread.sleep(100);
			frames(16);
			next = shadowOf(main).getNextStartedActivity();
		}
		return next;
	}

	static boolean shown(MainActivity main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void swipe(View pager) {
		// A leftward drag at y=200: a down at x=300, 14 moves from x=280 to x=20 in 20 px steps
		// with event times rising from t+20 to t+280, and an up at x=20 at t+300. Then 500 ms of
		// frames let any settling finish.
		long t = android.os.SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int x = 280; x >= 20; x -= 20) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, 200, 0));
		frames(500);
	}

	static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Waits (real time, the countdown runs on a Timer) until the countdown shows text. */
	static void countdownShows(TextView time, String text) throws InterruptedException {
		// Up to 150 tries of 50 ms real sleep, about 7.5 s; the assert afterwards fails with the
		// text actually shown.
		for (int i = 0; i < 150 && !text.equals(time.getText().toString()); i++) {
			Thread.sleep(50);
			Device.idle(16);
		}
		assertEquals(text, time.getText().toString());
	}

	static MainActivity launchToAd() throws InterruptedException {
		MainActivity main = launch();
		// Waits up to 200 × 50 ms, about 10 s of real time, so background work the ad waits on can
		// progress between frames.
		for (int i = 0; i < 200 && !shown(main, R.id.btn_skip); i++) {
			Thread.sleep(50);
			Device.idle(16);
		}
		assertTrue(shown(main, R.id.adLayout) && shown(main, R.id.btn_skip));
		assertFalse(shown(main, R.id.main_layout));
		return main;
	}

	@Test
	public void guideOnFirstLaunchAdWithCountdownLaterTabsAndBackTwice() throws Exception {
		MainActivity first = launch();
		ViewPager guide = (ViewPager) first.findViewById(R.id.viewPager_yin);
		// On this first launch the guide pager shows its two pages over the hidden tabs.
		assertTrue(guide.isShown());
		assertEquals(2, guide.getAdapter().getCount());
		assertFalse(shown(first, R.id.main_layout));
		// Jumps to the last page without animation, then clicks every child that has a listener
		// rather than one by index, since the pager's child order need not match page order.
		guide.setCurrentItem(1, false);
		for (int i = 0; i < guide.getChildCount(); i++) {
			if (guide.getChildAt(i).hasOnClickListeners()) {
				guide.getChildAt(i).performClick();
			}
		}
		frames(100);
		assertEquals(View.GONE, guide.getVisibility());
		assertTrue(shown(first, R.id.main_layout));
		// the tabs: fun page, then the cinema tab opens its web page
		first.findViewById(R.id.item4).performClick();
		// The item4 tab selects pager page 2 and marks itself selected.
		assertEquals(2, ((ViewPager) first.findViewById(R.id.viewpager)).getCurrentItem());
		assertTrue(first.findViewById(R.id.item4).isSelected());
		swipe(first.findViewById(R.id.viewpager)); // a swipe does not turn the page away from its tab
		assertEquals(2, ((ViewPager) first.findViewById(R.id.viewpager)).getCurrentItem());
		// item2 does not turn the pager; it starts WebViewActivity.
		first.findViewById(R.id.item2).performClick();
		assertEquals(WebViewActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// The first back only shows the toast and keeps the screen; a second back 1000 ms later,
		// inside the window, finishes it.
		back(first);
		assertEquals("再次点击返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(first.isFinishing());
		frames(1000);
		back(first);
		assertTrue(first.isFinishing());

		// a later launch with the Internet reachable: the start-up ad counts down 3, 2, 1 and can be skipped
		online("13900000001");
		MainActivity main = launchToAd();
		TextView time = (TextView) main.findViewById(R.id.tv_time);
		// The ad's countdown starts at 3 and is polled in real time down to 1.
		assertEquals("3", time.getText().toString());
		countdownShows(time, "2");
		countdownShows(time, "1");
		main.findViewById(R.id.btn_skip).performClick();
		frames(100);
		assertTrue(shown(main, R.id.main_layout));
		assertFalse(shown(main, R.id.viewPager_yin));
		// After the skip the tabs show, the guide does not come back, and the skip button no
		// longer takes taps.
		assertFalse(main.findViewById(R.id.btn_skip).isClickable());
		// online at start, the app opens on the events tab
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		assertTrue(main.findViewById(R.id.item3).isSelected());
	}

	@Test
	public void adEndsByItselfOrByItsTapAndIsSkippedOffline() throws Exception {
		// Marks the guide as seen, so launches go straight to the ad or to the tabs.
		Device.app().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstTime", false).commit();
		// offline (the probe is redirected): no ad and no guide, the tabs at once
		MainActivity main = launch();
		assertTrue(shown(main, R.id.main_layout));
		assertFalse(shown(main, R.id.viewPager_yin));
		// Even after 1600 ms the ad never appears while offline.
		frames(1600);
		assertFalse(shown(main, R.id.adLayout));

		online("13900000001");
		main = launchToAd();
		// No tap on skip: the ad ends by itself and the tabs show.
		frames(3000);
		assertTrue(shown(main, R.id.main_layout));

		main = launchToAd();
		// A tap on the ad picture starts WebViewActivity with the ad's page URL, and the tabs show
		// behind it.
		main.findViewById(R.id.gv_start_page).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals("http://portal.example/ad/1.html", page.getStringExtra("url"));
		frames(100);
		assertTrue(shown(main, R.id.main_layout));

		// the ad's picture cannot be fetched: the tabs come all the same
		ImageLoader.getInstance().denyNetworkDownloads(true);
		main = launch();
		for (int i = 0; i < 100 && !shown(main, R.id.main_layout); i++) {
			Thread.sleep(50);
			Device.idle(16);
		}
		ImageLoader.getInstance().denyNetworkDownloads(false);
		assertTrue(shown(main, R.id.main_layout));
	}

	@Test
	public void backPressesMoreThanThreeSecondsApartDoNotQuit() throws InterruptedException {
		MainActivity main = launch();
		back(main);
		// The 3.1 s real sleep puts the second press outside the window, so it counts as a new
		// first press and the third, right after it, quits.
		Thread.sleep(3100); // the app reads the wall clock
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateCheckAtStartOncePerDay() {
		Device.app().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstTime", false).commit();
		// The backend offers version 2, so the first launch shows the update dialog. A second
		// launch on the same day shows none, and getShownDialogs, which counts dismissed dialogs
		// too, stays at 1.
		Device.backend.setVersion(2);
		launch();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
		assertEquals("发现新版本", title.getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aClosedMainScreenNoLongerHearsThePortal() throws Exception {
		// A first screen is set up and destroyed before the phone moves to the hotspot. Only the
		// live screen may start LoginActivity; the destroyed one must start nothing.
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		closed.destroy();
		// on the hotspot with no phone saved, the portal asks for a login
		Device.wifi("e-WiFi");
		MainActivity main = launch();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertNull(shadowOf(closed.get()).getNextStartedActivity());
	}

	@Test
	public void aServerThatAnswersAfterFourSecondsIsWaitedForAndFormsKeepTheirCharacters() throws Exception {
		ExecutorService pool = Executors.newCachedThreadPool();
		// Port 0 lets the system choose a free port. The handler reads the request body first,
		// then waits 4.5 s and answers "ok" followed by that body.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.setExecutor(pool);
		slow.createContext("/", x -> {
			byte[] body = ("ok" + new String(x.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			try {
				Thread.sleep(4500);
			} catch (InterruptedException e) {
			}
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		slow.start();
		String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
		List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("city", "深圳"));
		// The three calls run at once, so the test waits about 4.5 s rather than three times that.
		// The cached pool grows as needed, so the server's handlers and the calls do not wait for
		// each other's threads.
		CompletableFuture<String> get = CompletableFuture.supplyAsync(() -> HttpCmd.get(url), pool);
		CompletableFuture<String> post = CompletableFuture.supplyAsync(() -> HttpCmd.post(url, form), pool);
		CompletableFuture<String> ad = CompletableFuture.supplyAsync(() -> HttpCmd.post(url, form, null), pool);
		assertEquals("ok", get.get());
		// The form value arrives URL-encoded from its UTF-8 bytes, %E6%B7%B1%E5%9C%B3, so the
		// characters survive the post.
		assertEquals("okcity=%E6%B7%B1%E5%9C%B3", post.get());
		assertEquals("okcity=%E6%B7%B1%E5%9C%B3", ad.get());
		slow.stop(0);
	}
}

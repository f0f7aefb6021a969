/*
 * Feeds MainActivity's Wi-Fi tab the broadcasts a phone sends (Wi-Fi state, scan results,
 * supplicant connected) through send. The Choreographer is paused, so each send is followed by
 * frames. state reads the state line with the network's name masked. portalPhone and the shadow
 * WifiManager set what the portal and the phone know, and waitFor and the polling loops sleep in
 * real time while portal authentication runs off the main thread. setUp marks the guide as seen
 * and saves today's date before each test. The tests cover scanning and joining, the Wi-Fi-off
 * overlay, authentication with a saved phone, failure and login, user-name updates, and a
 * destroyed screen's receivers and moving background.
 */
package jfwx.ewifi.layout;

import static jfwx.ewifi.cinema.MainActivityTest.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import jfwx.ewifi.Device;
import jfwx.ewifi.activity.LoginActivity;
import jfwx.ewifi.cinema.MainActivity;
import jfwx.ewifi.cinema.MainActivityTest;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.view.MoveImageView;
import jfwx.ewifi.view.WiFiDisabledView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Wi-Fi tab of MainActivity, fed by the broadcasts a phone sends, and the automatic portal authentication. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkingLayoutTest {
	/**
	 * Expected state lines with the network name already masked, so they compare directly with
	 * state(main).
	 */
	static final String JOINED = "已加入…网络,即刻开始玩乐";
	static final String FOUND = "找到…网络,点击下方wifi图片加入网络";

	/**
	 * The shadowed WifiManager of the application; tests set its scan results and read the
	 * networks configured on it.
	 */
	WifiManager wm;

	@Before
	public void setUp() throws Exception {
		Device.backend();
		ShadowChoreographer.setPaused(true);
		wm = (WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE);
		// the guide was seen and today's update check done
		Device.app().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstTime", false).commit();
		Utils.saveData(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	/** A phone that signed in at the portal before, saved as the app saves it; the portal then lets it go. */
	static void portalPhone(String phone) {
		// online comes first, so the portal knows the phone before setOffline puts the client back
		// behind it; the saved phone then lets the app authenticate by itself.
		MainActivityTest.online(phone);
		Device.backend.setOffline();
		Utils.savePhoneNumber(phone);
	}

	static MainActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		frames(200);
		return main;
	}

	static void send(String action, String extra, Object value) {
		Intent i = new Intent(action);
		// Only Integer and Boolean extras are attached; any other value, null included, sends the
		// bare action, as for scan results. frames(50) then runs four 16 ms steps for the
		// receivers.
		if (value instanceof Integer) {
			i.putExtra(extra, (Integer) value);
		} else if (value instanceof Boolean) {
			i.putExtra(extra, (Boolean) value);
		}
		Device.app().sendBroadcast(i);
		frames(50);
	}

	/** The Wi-Fi state line, with the network's brand name (four characters) left out. */
	static String state(MainActivity main) {
		// Masks the first run of four non-space characters just before 网络: "XXXX网络" becomes "…网络".
		return text(main, R.id.wifi_state).replaceFirst("\\S{4}网络", "…网络");
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static void waitFor(MainActivity main, String state) throws InterruptedException {
		// Up to 200 rounds of 100 ms real sleep plus one frame, about 20 s; the assert afterwards
		// reports the last state seen.
		for (int i = 0; i < 200 && !state.equals(state(main)); i++) {
			Thread.sleep(100);
			frames(16);
		}
		assertEquals(state, state(main));
	}

	static ScanResult scan(String ssid) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		// The BSSID ends in the SSID's length, so e-WiFi (6 characters) gets 00:11:22:33:44:6, and
		// the three scans here get distinct BSSIDs. [ESS] without WPA or WEP marks an open
		// network.
		r.BSSID = "00:11:22:33:44:" + ssid.length();
		r.capabilities = "[ESS]";
		return r;
	}

	@Test
	public void scanFindsOfficialHotspotTapJoinsThenWifiOffOverlayTurnsItOn() throws Exception {
		portalPhone("13900000002");
		Device.wifi("HomeNet");
		MainActivity main = launch();
		// HomeNet is not a hotspot the tab looks for, so its state says none was found.
		assertEquals("未找到…网络,请使用其它网络", state(main));
		// a tap on the image does nothing while no hotspot of the list is near
		main.findViewById(R.id.wifi_connect_img).performClick();
		// The tap configured no network.
		assertTrue(wm.getConfiguredNetworks().isEmpty());

		send(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
		// Wi-Fi turning on starts the scanning line and its spinner.
		assertEquals("扫描附近的…网络", state(main));
		assertTrue(main.findViewById(R.id.gv_scanning).isShown());
		shadowOf(wm).setScanResults(Arrays.asList(scan("HomeNet"), scan("Cafe"), scan("e-WiFi")));
		send(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION, null, null);
		// Of the three scanned networks only e-WiFi is chosen and named.
		assertEquals(FOUND, state(main));
		assertEquals("e-WiFi", text(main, R.id.wifi_name));

		main.findViewById(R.id.wifi_connect_img).performClick();
		frames(50);
		assertEquals("找到…网络,正在连接...", state(main));
		// The tap adds a configuration whose SSID is wrapped in quotes, as WifiManager expects for
		// text SSIDs.
		assertEquals("\"e-WiFi\"", wm.getConfiguredNetworks().get(0).SSID);
		// the phone joins it and says so
		Device.wifi("e-WiFi");
		send(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, WifiManager.EXTRA_SUPPLICANT_CONNECTED, true);
		waitFor(main, JOINED);
		// The user line shows the phone with its middle four digits masked: 13900000002 becomes
		// 139****0002.
		assertEquals("139****0002", text(main, R.id.userName));
		// After the join the probe gets 200: the saved phone was authenticated at the portal.
		assertEquals(200, Utils.tryBaidu());
		frames(10000); // the join's 10 s check finds the phone on it
		assertEquals(JOINED, state(main));

		// With Wi-Fi off the overlay's button shows; its tap turns Wi-Fi on through WifiManager
		// and hides the button.
		wm.setWifiEnabled(false);
		send(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
		View on = main.findViewById(R.id.btn_enable_wifi);
		assertTrue(on.isShown());
		on.performClick();
		assertTrue(wm.isWifiEnabled());
		assertFalse(on.isShown());
	}

	@Test
	public void onOfficialHotspotTheSavedPhoneAuthenticatesAndANewerVersionIsOffered() throws Exception {
		portalPhone("13900000003");
		Device.post("/account/editUser", "accid", "10003", "avatar", "animal_cat2"); // a drawable name with a digit
		// The backend offers version 2, so an update dialog can follow the authentication.
		Device.backend.setVersion(2);
		Device.wifi("e-WiFi");
		// Before launch the probe is redirected (302): the client is still behind the portal.
		assertEquals(302, Utils.tryBaidu());
		MainActivity main = launch();
		waitFor(main, JOINED);
		// Polls up to 15 s of real time for a dialog to appear.
		for (int i = 0; i < 150 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(100);
			frames(16);
		}
		// After authentication the probe passes, and the service URL and the account's accid are
		// saved.
		assertEquals(200, Utils.tryBaidu());
		assertEquals("http://portal.example/portal/welcome", Utils.getServiceUrl());
		assertEquals("10003", Utils.getAccid());
		// The app broadcasts android.intent.authentication.through once the portal lets it
		// through.
		Intent through = shadowOf(Device.app()).getBroadcastIntents().stream()
				.filter(b -> "android.intent.authentication.through".equals(b.getAction())).findFirst().orElse(null);
		assertNotNull(through);
		// the fun page reloads for the user now known
		assertEquals("http://portal.example/cinema/game/funny.html?accid=10003", shadowOf(webView(Device.root(main))).getLastLoadedUrl());
		// issue 5: the update dialog after authentication
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("发现新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void aJoinThatDoesNotHappenSaysSoAndAClosedScreenNoLongerFollowsTheWifi() throws Exception {
		Device.wifi("HomeNet");
		// Scan results are set before launch, so the first screen already finds e-WiFi.
		shadowOf(wm).setScanResults(Arrays.asList(scan("HomeNet"), scan("e-WiFi")));
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		frames(200);
		assertEquals(FOUND, state(c.get()));
		c.get().findViewById(R.id.wifi_connect_img).performClick();
		frames(10500); // the phone stays on HomeNet
		// Read with text rather than state: the failure line contains no network name to mask.
		assertEquals("连接失败，点击重新连接！", text(c.get(), R.id.wifi_state));

		View overlay = c.get().findViewById(R.id.btn_enable_wifi);
		// Walks up from the button to the enclosing WiFiDisabledView, whose visibility is the
		// overlay's.
		while (!(overlay instanceof WiFiDisabledView)) {
			overlay = (View) overlay.getParent();
		}
		c.destroy();
		wm.setWifiEnabled(false);
		send(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
		// After destroy, Wi-Fi turning off leaves the overlay INVISIBLE, so the destroyed screen's
		// receiver no longer acts.
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	@Test
	public void anAvatarNameWithADigitLeavesTheUserShown() throws Exception {
		// The avatar name ends in a digit; the user line must still show the nickname.
		Device.post("/account/editUser", "accid", "10001", "avatar", "animal_cat2");
		UserLayoutTest.loggedIn("10001", "13800000001", "影迷小王", "animal_cat2");
		Device.wifi("HomeNet");
		MainActivity main = launch();
		assertEquals("影迷小王", text(main, R.id.userName));
		// what LoginActivity and HeadPortraitActivity broadcast
		main.sendBroadcast(new Intent("android.intent.login.center").putExtra("LoginCenter", "Success"));
		frames(50);
		main.sendBroadcast(new Intent("android.intent.edit.User").putExtra("EditUser", "Success").putExtra("NickName", "小王")
				.putExtra("Head", "animal_cat2"));
		frames(50);
		// The edit broadcast's NickName replaces the name shown.
		assertEquals("小王", text(main, R.id.userName));
	}

	static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void aPhoneThePortalDoesNotKnowFailsAndNoPhoneAsksForLogin() throws Exception {
		// The portal does not know this phone, so authentication fails with the 验证码错误 toast, which
		// is polled for up to 15 s.
		Utils.savePhoneNumber("13900000004");
		Device.wifi("e-WiFi");
		MainActivity main = launch();
		for (int i = 0; i < 150 && !"验证码错误".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(100);
			frames(16);
		}
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The state returns to the found line and the probe is still redirected.
		waitFor(main, FOUND);
		assertEquals(302, Utils.tryBaidu());

		// With no phone saved, the next launch starts LoginActivity and leaves the portal's login
		// address in the static mAuthUrl.
		Utils.deletePhoneNumber();
		main = launch();
		assertEquals(LoginActivity.class.getName(), MainActivityTest.nextStarted(main).getComponent().getClassName());
		assertTrue(MainActivity.mAuthUrl.startsWith("http://portal.example/portal/login?"));
	}

	@Test
	public void theMovingBackgroundStopsWhenTheScreenCloses() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		frames(200);
		View strip = ((ViewGroup) FunLayoutTest.find(Device.root(c.get()), MoveImageView.class)).getChildAt(0);
		// The strip's x must change over 500 ms while the screen lives, and stay exactly the same
		// (delta 0) over 500 ms after destroy.
		float x = strip.getX();
		frames(500);
		assertTrue(x != strip.getX());
		c.destroy();
		x = strip.getX();
		frames(500);
		assertEquals(x, strip.getX(), 0);
	}
}

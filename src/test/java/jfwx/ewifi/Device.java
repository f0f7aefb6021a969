package jfwx.ewifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import jfwx.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The host's part of a run: the stub backend on port 80 and the state a phone would be in. */
public class Device {
	public static StubServer backend;

	/** A fresh stub backend (fresh state) on 127.0.0.1:80, and the app's singletons forgotten. */
	public static StubServer backend() throws Exception {
		// Test classes of another Robolectric sandbox (own class loader, own statics) may have left one running.
		Object running = System.getProperties().get("jfwx.stub.running");
		if (running != null) {
			running.getClass().getMethod("stop").invoke(running);
		}
		backend = StubServer.start(80);
		System.getProperties().put("jfwx.stub.running", backend);
		for (String name : new String[] { "jfwx.ewifi.manager.AuthenticationManager", "jfwx.ewifi.manager.JFWifiScanResults",
				"jfwx.ewifi.manager.WiFiManagerWrapper", "jfwx.ewifi.manager.AuthServerManager" }) {
			java.lang.reflect.Field f = Class.forName(name).getDeclaredField("INSTANCE");
			f.setAccessible(true);
			f.set(null, null);
		}
		jfwx.ewifi.networkcmd.NetCmd.resetServerUrl();
		// The first HTTP call of a sandbox loads the HTTP client classes; done here, the app's own first call is quick.
		jfwx.ewifi.networkcmd.HttpCmd.get(jfwx.ewifi.networkcmd.NetCmd.TEST_SERVER_URL + "/");
		return backend;
	}

	/** The backend's user accid has signed in on days 1..days of this month (+5 points each, as its seed does). */
	public static void signed(String accid, int days) throws Exception {
		Class<?> user = Class.forName("jfwx.stub.StubServer$User");
		java.lang.reflect.Field users = StubServer.class.getDeclaredField("users"), signs = user.getDeclaredField("signs");
		java.lang.reflect.Method points = StubServer.class.getDeclaredMethod("points", user, int.class, String.class, String.class);
		users.setAccessible(true);
		signs.setAccessible(true);
		points.setAccessible(true);
		synchronized (backend) {
			Object u = ((java.util.Map<?, ?>) users.get(backend)).get(accid);
			for (int d = 1; d <= days; d++) {
				if (((java.util.Set<java.time.LocalDate>) signs.get(u)).add(java.time.LocalDate.now().withDayOfMonth(d))) {
					points.invoke(backend, u, 5, "每日签到", "1");
				}
			}
		}
	}

	/** The form POST the app makes to the content server at path, with the given names and values. */
	public static String post(String path, String... kv) {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return HttpCmd.post(NetCmd.TEST_SERVER_URL + path, p);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Wi-Fi on and connected to ssid, which the scan finds beside another network. */
	public static void wifi(String ssid) {
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setNetworkId(1);
		shadowOf(wm).setConnectionInfo(info);
		List<ScanResult> scan = new ArrayList<ScanResult>();
		scan.add(scanResult(ssid, "00:11:22:33:44:55", -40));
		scan.add(scanResult("HomeNet", "66:77:88:99:aa:bb", -70));
		shadowOf(wm).setScanResults(scan);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(ni);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
	}

	static ScanResult scanResult(String ssid, String bssid, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.level = level;
		r.capabilities = "[ESS]";
		r.frequency = 2412;
		return r;
	}

	/** A GPS fix at lat/lng whose locality the geocoder names city. */
	public static void location(double lat, double lng, String city) {
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		Address a = new Address(Locale.CHINA);
		a.setLocality(city);
		a.setLatitude(lat);
		a.setLongitude(lng);
		DeviceGeocoder.address = a;
	}

	/** The geocoder of the device: names the locality set by location(). */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static Address address;

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return address == null ? new ArrayList<Address>() : Collections.singletonList(address);
		}
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The texts of the shown TextViews under v, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	public static View root(Activity a) {
		return a.getWindow().getDecorView();
	}
}

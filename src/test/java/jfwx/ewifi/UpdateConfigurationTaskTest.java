/*
 * Tests the configuration file the app downloads at start: the download task writes it to private
 * storage, and the two managers reload it to classify network names and portal URLs. Each test
 * starts a fresh stub backend and waits for download threads left over from app start. Teardown
 * runs the task once more so later tests see the stub's configuration. The config helper writes a
 * file directly and makes both managers reload it, as a finished download would leave things.
 */
package jfwx.ewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import jfwx.ewifi.manager.AuthServerManager;
import jfwx.ewifi.manager.OfficialWiFiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** wifitype.txt: fetched when the application starts, then read by OfficialWiFiManager and AuthServerManager. */
@RunWith(RobolectricTestRunner.class)
public class UpdateConfigurationTaskTest {

	@Before
	public void setUp() throws Exception {
		Device.backend();
		downloadsDone();
	}

	@After
	public void tearDown() {
		// leave the managers with the stub's configuration, as any start of the app does
		new UpdateConfigurationTask().run();
	}

	/**
	 * Waits up to 10 s on each live UpdateConfigurationTask thread; without this a test could read
	 * the file while a download launched by app start is still writing it.
	 */
	static void downloadsDone() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof UpdateConfigurationTask) {
				t.join(10000);
			}
		}
	}

	/** The file a download left behind, read by both managers. */
	static void config(String json) throws Exception {
		// Mode 0 is private and overwrites, so each call replaces the whole file rather than
		// appending to it.
		try (OutputStream o = Device.app().openFileOutput(UpdateConfigurationTask.CONFIGURATION_PATH, 0)) {
			o.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// The managers see the new file only after reload, so both are reloaded before any
		// assertion reads them.
		OfficialWiFiManager.getInstance().reload();
		AuthServerManager.getInstance().reload();
	}

	static String file() throws Exception {
		try (FileInputStream in = Device.app().openFileInput(UpdateConfigurationTask.CONFIGURATION_PATH)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void applicationStartDownloadsTheConfigurationAndBothManagersReload() throws Exception {
		config("{\"wifi\":[{\"ssid\":\"e-WiFi\",\"type\":\"jfwx\"}],\"servers\":[{\"server\":\"old\",\"type\":\"jfwx\",\"push\":\"old.portal.test\"}]}");
		OfficialWiFiManager wifi = OfficialWiFiManager.getInstance();
		assertEquals("Other", wifi.getType("CGV free wifi"));
		assertFalse(AuthServerManager.isOffcialServer("http://portal.example/portal/login?ssid=e-WiFi"));

		// Calling onCreate again replays application start, which launches the download from the
		// stub backend; downloadsDone then waits for it before the asserts.
		Device.app().onCreate();
		downloadsDone();
		assertTrue(file().contains("CGV free wifi"));
		assertEquals("jfwx", wifi.getType("CGV free wifi"));
		assertTrue(AuthServerManager.isOffcialServer("http://portal.example/portal/login?ssid=e-WiFi"));
		// The old server entry no longer matches, so the downloaded file replaced the lists rather
		// than merging with them.
		assertFalse(AuthServerManager.isOffcialServer("http://old.portal.test/portal/login"));
	}

	@Test
	public void unreachableServerOrEmptyListsKeepWhatIsThere() throws Exception {
		config("{\"wifi\":[{\"ssid\":\"Cinema-Free\",\"type\":\"jfkl\"}],\"servers\":[{\"type\":\"jfkl\",\"push\":\"portal.example\"}]}");
		// With the backend stopped the run gets no answer; the listener must receive -1 and the
		// earlier file and types must survive.
		Device.backend.stop();
		final int[] result = { 1 };
		UpdateConfigurationTask task = new UpdateConfigurationTask();
		task.setListener(new UpdateConfigurationTask.UpdateConfigurationTaskListener() {
			public void onDownloadConfigurationTaskDone(int errId) {
				result[0] = errId;
			}
		});
		task.run();
		assertEquals(-1, result[0]);
		assertTrue(file().contains("Cinema-Free"));
		assertEquals("jfkl", OfficialWiFiManager.getInstance().getType("Cinema-Free"));
		// the connection drops in the middle of the download
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		// This server sends a 200 header and a truncated body, then fails, so the task sees a
		// broken download rather than a refused connection; the file must still hold the old list.
		cut.createContext("/", x -> {
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write("{\"wifi\":[".getBytes(StandardCharsets.UTF_8));
			x.getResponseBody().flush();
			throw new java.io.IOException("connection lost");
		});
		cut.start();
		result[0] = 1;
		task.run();
		cut.stop(0);
		assertEquals(-1, result[0]);
		assertTrue(file().contains("Cinema-Free"));
		// Puts a fresh backend back on port 80, which the cut server held until it stopped.
		Device.backend();

		// A file with empty lists leaves the previous types in force after reload.
		config("{\"wifi\":[],\"servers\":[]}");
		assertEquals("jfkl", OfficialWiFiManager.getInstance().getType("Cinema-Free"));
		assertEquals("jfkl", AuthServerManager.getServerType("http://portal.example/"));
	}

	@Test
	public void officialSsidAndServerRules() throws Exception {
		config("{\"wifi\":[{\"ssid\":\"e-wifi\",\"type\":\"jfwx\"},{\"ssid\":\"wifi\",\"type\":\"jfkl\"}],"
				+ "\"servers\":[{\"type\":\"jfkl\",\"push\":\"10.0.0.1:8080\"},{\"type\":\"jfwx\",\"push\":\"portal.example\"}]}");
		OfficialWiFiManager wifi = OfficialWiFiManager.getInstance();
		// a case-blind part of the name; the first entry of the list wins
		assertEquals("jfwx", wifi.getType("Cafe E-WIFI 5G"));
		// CityWiFi contains "wifi" but not "e-wifi", so only the second entry matches and its type
		// jfkl is returned.
		assertEquals("jfkl", wifi.getType("CityWiFi"));
		// No entry is part of HomeNet, so the default type Other is returned.
		assertEquals("Other", wifi.getType("HomeNet"));
		// the whole host, case-blind; a port only where the entry names one
		assertEquals("jfwx", AuthServerManager.getServerType("http://PORTAL.example:8090/portal/login"));
		assertEquals("jfkl", AuthServerManager.getServerType("10.0.0.1:8080/login"));
		// Same host with port 9090 fails, because the entry names 8080.
		assertFalse(AuthServerManager.isOffcialServer("http://10.0.0.1:9090/login"));
		// A host that only begins with portal.example is not the whole host and does not match.
		assertFalse(AuthServerManager.isOffcialServer("http://portal.example.evil.test/portal/login"));
	}
}

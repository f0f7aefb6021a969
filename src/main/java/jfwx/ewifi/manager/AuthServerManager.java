/*
 * Keeps a list of known authentication servers, each a type label and a host with optional port,
 * and tells whether a URL points at one of them. The list starts from built-in entries, and reload
 * swaps it for entries parsed from a JSON file in the app's private storage, but only when that
 * file yields at least one entry. The static lookups scan the list in order, and the first entry
 * whose host and port match wins. The constructor runs reload, so the file is first loaded by the
 * first getInstance call; until then the lookups see the built-in list.
 */
package jfwx.ewifi.manager;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.WiFiApplication;
import jfwx.ewifi.auth.AuthenticationServer;
import jfwx.ewifi.entity.Servers;
import jfwx.ewifi.entity.Wifitype;

import org.apache.http.util.EncodingUtils;

@SuppressLint("DefaultLocale")
public class AuthServerManager {
	private static List<AuthenticationServer> SERVER_LIST = new ArrayList<AuthenticationServer>();
	static {
		
		SERVER_LIST.add(new AuthenticationServer("jfwx", "portal.example"));
		SERVER_LIST.add(new AuthenticationServer("jfkl", "203.0.113.1"));
		SERVER_LIST.add(new AuthenticationServer("jfkl", "203.0.113.2"));
		SERVER_LIST.add(new AuthenticationServer("jfwx", "192.168.1.5:8080"));
		
		SERVER_LIST.add(new AuthenticationServer("jfwx", "192.168.1.61:8081"));
		SERVER_LIST.add(new AuthenticationServer("jfwx", "192.168.1.104:8081"));
		
		SERVER_LIST.add(new AuthenticationServer("jfwx", "203.0.113.3"));

		SERVER_LIST.add(new AuthenticationServer("jfwx", "203.0.113.4"));
		
		SERVER_LIST.add(new AuthenticationServer("jfwx", "203.0.113.5:2080"));
		
		SERVER_LIST.add(new AuthenticationServer("jfwx", "203.0.113.6:8091"));
		
		SERVER_LIST.add(new AuthenticationServer("jfwx", "172.20.100.1"));
		
	}

	private static AuthServerManager INSTANCE = null;

	private AuthServerManager() {
		reload();
	}

	public static AuthServerManager getInstance() {
		if (INSTANCE == null) {
			synchronized (AuthServerManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new AuthServerManager();
				}
			}
		}

		return INSTANCE;
	}

	private static Uri toUri(String s) {
		String t = s.trim();
		if (!t.matches("^[a-zA-Z][a-zA-Z0-9+.\\-]*://.*")) {
			t = "http://" + t;
		}
		return Uri.parse(t);
	}

	private static boolean isServerUrl(String url, String serverUrl) {
		Uri target = toUri(url);
		Uri server = toUri(serverUrl);
		String host = target.getHost();
		String serverHost = server.getHost();
		if (host == null || serverHost == null || !host.equalsIgnoreCase(serverHost)) {
			return false;
		}
		return server.getPort() == -1 || server.getPort() == target.getPort();
	}

	/**
	 * Returns the type of the first matching entry, or null when no entry matches.
	 */
	public static synchronized String getServerType(String url) {
		for (AuthenticationServer srv : SERVER_LIST) {
			if (isServerUrl(url, srv.mServerUrl)) {
				return srv.mServerType;
			}
		}

		return null;
	}
	
	public static synchronized AuthenticationServer getAuthServer(String url) {
		for (AuthenticationServer srv : SERVER_LIST) {
			if (isServerUrl(url, srv.mServerUrl)) {
				return srv;
			}
		}

		return null;
	}

	public static synchronized boolean isOffcialServer(String url) {
		for (AuthenticationServer srv : SERVER_LIST) {
			if (isServerUrl(url, srv.mServerUrl)) {
				return true;
			}
		}

		return false;
	}

	public static AuthenticationServer newAuthServer(String serverType,
			String serverUrl) {
		return new AuthenticationServer(serverType, serverUrl);
	}
	
	/**
	 * Reads the whole file, decodes it as UTF-8 and turns each parsed servers entry into a server,
	 * using its type and push fields. Any exception, such as a missing file or unparsable JSON, is
	 * printed and leaves the current list in place.
	 */
	public synchronized void reload() {

		List<AuthenticationServer> serverList = new ArrayList<AuthenticationServer>();
		try {
			FileInputStream fin = WiFiApplication.getInstance().openFileInput("wifitype.txt");

			int length = fin.available();

			byte[] buffer = new byte[length];
			fin.read(buffer);

			String res = EncodingUtils.getString(buffer, "UTF-8");
			Gson gson = new Gson();
			Wifitype wt = gson.fromJson(res, Wifitype.class);
			for(int i=0; i<wt.servers.size(); i++) {
				Servers entry = wt.servers.get(i);
				AuthenticationServer srv = AuthServerManager.newAuthServer(entry.type, entry.push);
				if(srv!=null) {
					serverList.add(srv);
				}
			}
			fin.close();
		}
		catch(Exception e) {
			e.printStackTrace();
			return;
		}
		
		// An empty parsed list also keeps the previous entries, so the lookups never scan an empty
		// list.
		if(serverList!=null && serverList.size()>0) {
			SERVER_LIST = serverList;
		}
	}
}

/*
 * Downloads the configuration file on its own thread and replaces wifitype.txt in app-private
 * storage. Once the file is replaced, it reloads OfficialWiFiManager and then AuthServerManager.
 * The listener gets -1 on any exception and 0 after the reloads.
 */
package jfwx.ewifi;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jfwx.ewifi.manager.AuthServerManager;
import jfwx.ewifi.manager.OfficialWiFiManager;
import jfwx.ewifi.networkcmd.NetCmd;

public class UpdateConfigurationTask extends Thread {
	
	/**
	 * Evaluated once, when the class loads, so later changes to what NetCmd returns are not seen
	 * by this task.
	 */
	public static final String CONFIGURATION_URL = NetCmd.getConfigurationUrl();
	public static final String CONFIGURATION_PATH = "wifitype.txt";
	
	public interface UpdateConfigurationTaskListener {
		public void onDownloadConfigurationTaskDone(int errId);
	}

	public UpdateConfigurationTask() {
	}

	/**
	 * Optional. A null listener just suppresses the result callbacks.
	 */
	private UpdateConfigurationTaskListener mListener = null;

	public void setListener(UpdateConfigurationTaskListener listener) {
		mListener = listener;
	}

	public void run() {
		
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {

			
			URL url = new URL(CONFIGURATION_URL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.addRequestProperty("Accept", "application/json");
			conn.addRequestProperty("Content-Type",
					"application/x-www-form-urlencoding");

			conn.setDoInput(true);
			
			is = conn.getInputStream();
			// The download goes to a temporary file first, so a broken download leaves the last
			// configuration in place. MODE_PRIVATE replaces any existing file of this name.
			fos = WiFiApplication.getInstance().openFileOutput(CONFIGURATION_PATH + ".tmp", Context.MODE_PRIVATE);
			
			byte[] buffer = new byte[1024];
			while (true) {
				int n = is.read(buffer, 0, buffer.length);
				// read returns -1 at end of stream. Zero is also treated as the end.
				if (n <= 0)
					break;
				fos.write(buffer, 0, n);
			}
			fos.close();
			is.close();
			if (!WiFiApplication.getInstance().getFileStreamPath(CONFIGURATION_PATH + ".tmp")
					.renameTo(WiFiApplication.getInstance().getFileStreamPath(CONFIGURATION_PATH))) {
				throw new java.io.IOException("cannot replace " + CONFIGURATION_PATH);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// -1 is reported for any failure, whether network, I/O or rename, with no distinction.
			if (mListener != null) {
				mListener.onDownloadConfigurationTaskDone(-1);
			}
			return;
		} finally {
			// Closes the streams again if an exception left them open. On the success path they
			// are already closed, and any exception from closing is ignored.
			try {
				if (fos != null) fos.close();
				if (is != null) is.close();
			} catch (Exception e) {
			}
			if (conn != null) conn.disconnect();
		}

		// Reached only after both streams close and the file is replaced without error. Any
		// exception skips the reloads.
		OfficialWiFiManager.getInstance().reload();
		// Runs after the official Wi-Fi reload, both reading the newly replaced file.
		AuthServerManager.getInstance().reload();
		
		if (mListener != null) {
			mListener.onDownloadConfigurationTaskDone(0);
		}
	}
}

/*
 * Downloads the picture at a URL and decodes it into a Bitmap, blocking the calling thread while
 * it fetches. A blank or null URL, a status other than 200, any exception, or data BitmapFactory
 * cannot decode all end in null. The finally block closes the stream and disconnects whichever of
 * the two was opened.
 */
package jfwx.loopj.android.image;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image at a URL, downloaded and decoded when asked for.
 */
public class WebImage implements SmartImage {
	/**
	 * Milliseconds: up to 5 s to connect and up to 10 s waiting on any single read.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	private String url;

	public WebImage(String url) {
		this.url = url;
	}

	/** Returns null when the image cannot be fetched or decoded. */
	public Bitmap getBitmap(Context context) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

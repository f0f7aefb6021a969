/*
 * Downloads one URL to a local file over HttpURLConnection. The body streams into a ".tmp" sibling
 * of the target path, and that file is renamed to the target only after the stream ends without an
 * interrupt. Progress goes to an optional listener after every chunk, and the calling thread's
 * interrupt flag is polled so the download can be cancelled. download() blocks and returns 0 on
 * success, or -1 on any caught failure or on cancellation.
 */
package jfwx.ewifi.networkcmd;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class FileDownloader {
	/**
	 * Called on the downloading thread after each buffer write. length is the reported
	 * Content-Length (0 when the status was not 200, -1 when unknown), and downloadedLength is the
	 * running total so far.
	 */
	public interface DownloadProgressListener{
		void onDownloadProgress(String url, String path, int length, int downloadedLength);
	}

	private static final String TAG = FileDownloader.class.getSimpleName();
	private String mUrl = "";
	private String mPath = "";
	/**
	 * Read timeout in milliseconds. It is applied only to reads, not to establishing the
	 * connection.
	 */
	private int mTimeout = 30000;
	private DownloadProgressListener mListener = null;
	
	public FileDownloader(String url, String path, DownloadProgressListener listener){
		mUrl = url;
		mPath = path;
		mListener = listener;
	}
	
	public void setTimeout(int timeout){
		mTimeout = timeout;
	}
	
	public int download(){
		HttpURLConnection conn = null;		
		
		Log.d(TAG, "download: url = " + mUrl + ", path = " + mPath);
		
		OutputStream out = null;
		File tmpOut = null;
		
		try {
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(mTimeout);
			conn.setRequestMethod("GET");			
			conn.setRequestProperty("Connection", "Keep-Alive");
			// Identity encoding is requested here, yet the header scan below still wraps the
			// stream in GZIPInputStream if any response header value contains "gzip".
			conn.setRequestProperty("Accept-Encoding", "identity");
			Log.d(TAG, "connect to url: " + mUrl);
			conn.connect();
			Log.d(TAG, "connect to url done");
			boolean acceptGzip = false;
			
			// check if it is gzip
			Map<String,List<String>> headers = conn.getHeaderFields();
			if( null!=headers ){
				Iterator<String> iter = headers.keySet().iterator();
				while( iter.hasNext() ){
					String key = iter.next();
					// Each header maps to a list, so toString gives text such as "[gzip]". A
					// substring match in any header, not only Content-Encoding, sets the flag.
					String val = headers.get(key).toString();
					if( val.indexOf("gzip")!=-1 ){
						Log.d(TAG, "found gzip format");
						acceptGzip = true;
						break;
					}
				}
			}
			
			int contentLength = 0;
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "getResponseCode = 200");
				contentLength = conn.getContentLength(); 
				Log.d(TAG, "file length is: " + contentLength);
			}else{
				Log.e(TAG, "getResponseCode failed");
			}

			Log.d(TAG, "start to download data");
			// A non-200 status is only logged and reading continues. Any exception thrown by
			// getInputStream is caught below and yields -1.
			InputStream is = conn.getInputStream();
			if( acceptGzip ){
				is = new GZIPInputStream(is);
			}

			tmpOut = new File(mPath+".tmp");
			if( tmpOut.exists() ){
				tmpOut.delete();
			}
			tmpOut.createNewFile();
			
			out = new FileOutputStream(tmpOut);

			int bufSize = 1024*4;
			byte[] buffer = new byte[bufSize];
			
			int downloadedLength = 0;
			boolean isInterrupted = false;
			while (true) {
				int nRead = is.read(buffer, 0, buffer.length);
				if (nRead == -1) {
					break;
				}
				downloadedLength += nRead;
				
				out.write(buffer, 0, nRead);
				if( mListener!=null ){
					mListener.onDownloadProgress(mUrl, mPath, contentLength, downloadedLength);
				}
				
				// Thread.interrupted clears the flag while testing it. On interrupt the loop stops
				// after the current chunk has been written and reported to the listener.
				if( Thread.interrupted() ){
					isInterrupted = true;
					break;
				}
			}	
			
			out.close();			
			is.close();			
			conn.disconnect();			
			
			Log.d(TAG, "downloaded length is " + downloadedLength);
			if( isInterrupted ){
				return -1;
			}
			
			// Moving the finished temp file into place keeps a partial download from this call out
			// of mPath.
			tmpOut.renameTo(new File(mPath));
			
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}finally{
			if( conn!=null ){
				conn.disconnect();
			}
			if( out!=null ){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Runs on every exit path. After a successful rename no temp file is left, while after
			// an interrupt or an exception this removes the partial download.
			tmpOut = new File(mPath+".tmp");
			tmpOut.delete();
		}
		
		Log.d(TAG, "download done");
		return 0;
	}
}

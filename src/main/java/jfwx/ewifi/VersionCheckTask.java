/*
 * Asks the server whether a newer app version exists on a worker thread. It reports started, then
 * exactly one of already-latest, failed or done through the optional listener.
 */
package jfwx.ewifi;

import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;

import org.json.JSONObject;

public class VersionCheckTask extends Thread {
	
	public interface VersionCheckTaskListener {
		public void onVersionCheckTaskDone(String version, String url, String size);
		public void onVersionCheckTaskStarted();
		public void onVersionCheckTaskFailed(int errorCode);
		public void onVersionCheckTaskAlreadyLatest();
	}
	
	public VersionCheckTask(VersionCheckTaskListener listener) {
		mListener = listener;
	}
	
	private VersionCheckTaskListener mListener = null;
	
	@Override
	public void run() {
		
		// The current version name is embedded in the request URL, so the server decides whether
		// to return an update.
		String currentVersion = Utils.getVersionName();
		String url = NetCmd.getVersionCheckUrl(currentVersion);
		
		if(mListener != null){
			mListener.onVersionCheckTaskStarted();
		}
		
		String version = null;
		String apkUrl = null;
		String apkSize = null;
		try {
			String response = HttpCmd.get(url);
			JSONObject jObject = new JSONObject(response);
			
			
			version = jObject.getString("crt_version");
			// The server sends "0" as crt_version when no update is needed. In that case url and
			// size are never read.
			if(version.equals("0")){
				
				if(mListener != null){
					mListener.onVersionCheckTaskAlreadyLatest();
				}
				return;
			}
			
			apkUrl = jObject.getString("url");
			apkSize = jObject.getString("size");
		}catch(Exception e){
			e.printStackTrace();
			
			if(mListener != null){
				mListener.onVersionCheckTaskFailed(-1);
			}
			return;
		}
		
		if(mListener != null){
			// Reached only when crt_version is not "0" and all three fields were read.
			mListener.onVersionCheckTaskDone(version, apkUrl, apkSize);
		}

	}

}

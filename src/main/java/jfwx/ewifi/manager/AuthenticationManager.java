/*
 * Checks whether the device reaches the internet, logs in to a known authentication server when a
 * probe request is redirected there, and reports each outcome to registered listeners.
 * authenticate(String) probes a fixed external URL and picks its branch from the HTTP status. For
 * a redirect to a known server, it may move NetCmd's server base URL and then calls the
 * four-argument authenticate. That call sends the phone number, code and the redirect's query
 * parameters to that server and maps its reply. Listeners are notified synchronously on the
 * calling thread while the listener lock is held.
 */
package jfwx.ewifi.manager;

import android.util.Log;

import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jfwx.ewifi.auth.AuthenticationServer;
import jfwx.ewifi.entity.AuthModel;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class AuthenticationManager {
	private static final String TAG = AuthenticationManager.class
			.getSimpleName();

	private static AuthenticationManager INSTANCE = null;
	private Object mListenerLock = new Object();
	/**
	 * Guarded by mListenerLock; addListener skips a listener that is already present, so each
	 * listener hears each event once.
	 */
	private List<AuthenticationManagerListener> mListeners = new LinkedList<AuthenticationManagerListener>();
	
	public interface AuthenticationManagerListener {
		public void onAuthenticationStarted();
		public void onAuthenticationFailed(int code);
		public void onAuthenticationDone(AuthenticationServer.AuthResult result);
		public void onAuthenticationFailedSinceInvalidUrl(String url);
		public void onAuthenticationResetServerUrl(String serverUrl);
		public void onAuthenticationNeedMoreInfo(String url);
	}
	
	private AuthenticationManager() {
		
	}
	public void addListener(AuthenticationManagerListener listener) {
		synchronized (mListenerLock) {
			if(!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}
	
	public void removeListener(AuthenticationManagerListener listener) {
		synchronized (mListenerLock) {
			mListeners.remove(listener);
		}
	}

	private void doNotifyMoreInfoNeeded(String url) {
		synchronized (mListenerLock) {
			for(AuthenticationManagerListener listener : mListeners) {
				listener.onAuthenticationNeedMoreInfo(url);
			}
		}
	}
	
	private void doNotifyAuthenticationStarted() {
		synchronized (mListenerLock) {
			for(AuthenticationManagerListener listener : mListeners) {
				listener.onAuthenticationStarted();
			}
		}
	}
	
	private void doNotifyAuthenticationFailed(int code) {
		// Prints the current stack to the log on every failure report, before listeners are
		// notified.
		Thread.dumpStack();
		synchronized (mListenerLock) {
			for(AuthenticationManagerListener listener : mListeners) {
				listener.onAuthenticationFailed(code);
			}
		}
	}
	
	private void doNotifyAuthenticationDone(AuthenticationServer.AuthResult authResult) {
		synchronized (mListenerLock) {
			for(AuthenticationManagerListener listener : mListeners) {
				listener.onAuthenticationDone(authResult);
			}
		}
	}
	
	private void doNotifyAuthenticationFailedSinceInvalidUrl(String redirectionUrl) {
		synchronized (mListenerLock) {
			for(AuthenticationManagerListener listener : mListeners) {
				listener.onAuthenticationFailedSinceInvalidUrl(redirectionUrl);
			}
		}
	}
	
	private void doNotifyAuthenticationResetServerUrl(String serverUrl) {
		synchronized (mListenerLock) {
			for(AuthenticationManagerListener listener : mListeners) {
				listener.onAuthenticationResetServerUrl(serverUrl);
			}
		}
	}
	
	public static AuthenticationManager getInstance() {
		if (INSTANCE == null) {
			synchronized (AuthenticationManager.class) {
				if (INSTANCE == null)
					INSTANCE = new AuthenticationManager();
			}
		}

		return INSTANCE;
	}

	/**
	 * Listeners hear about the start and the result only when isManualAuth is true; a non-manual
	 * caller gets the result back and does its own notifying.
	 */
	public AuthenticationServer.AuthResult authenticate(boolean isManualAuth, String url,
			String phone, String code) {
		if(isManualAuth) {
			doNotifyAuthenticationStarted();
		}

		StringBuilder sb = new StringBuilder();
		sb.append(NetCmd.getServerUrl()).append("/jfapp/auth").append("?mobile=")
				.append(phone).append("&authCode=").append(code)
				.append("&trade=1");

		// Query parameters of url are copied onto the request as Utils.getUrlParams returns them,
		// with no further encoding here; e.g. a url ending in ?a=1&b=2 adds a=1 and b=2.
		Map<String, String> params = Utils.getUrlParams(url);
		for (String name : params.keySet()) {
			sb.append("&").append(name).append("=")
					.append(params.get(name));
		}

		AuthenticationServer.AuthResult svrResp = new AuthenticationServer.AuthResult();
		String respStr = HttpCmd.get(sb.toString());
		try {
			Gson gson = new Gson();
			AuthModel mod = gson.fromJson(respStr, AuthModel.class);

			// Maps the server's code: "00" becomes "0" (success), "1" becomes "-1", "-1" becomes
			// "1", and any other code stays "-1".
			svrResp.mCode = "-1";
			if (mod.code.equals("00")) {
				svrResp.mCode = "0";
				svrResp.mUrl = mod.data.url;
				svrResp.mPhone = mod.data.mobile;
				svrResp.mBid = mod.data.bid;
				svrResp.mBType = mod.data.btype;
				svrResp.mTradeType = mod.data.tradetype;
				svrResp.mAuthUrl = mod.data.redirectUrl;
				svrResp.mAccid = mod.data.accid;
				svrResp.mAvatar = mod.data.avatar;
				svrResp.mNickName = mod.data.nickName;
				
				// Account id, nickname and avatar are stored only on success.
				Utils.saveAccid(mod.data.accid);
				Utils.saveNickName(mod.data.nickName);
				Utils.saveAvatar(mod.data.avatar);
				
				// The redirect URL from the reply is fetched with a GET whose response is not
				// used; an empty or null value is skipped.
				if (!Utils.isEmptyString(svrResp.mAuthUrl)) {
					HttpCmd.get(svrResp.mAuthUrl);
				}
			} else if (mod.code.equals("1")) {
				svrResp.mCode = "-1";
			} else if (mod.code.equals("-1")) {
				svrResp.mCode = "1";
			}

			// Returns before the listener calls below, so the one-argument authenticate can report
			// the result itself.
			if(!isManualAuth) return svrResp;

		} catch (Exception e) {
			e.printStackTrace();
			svrResp.mCode = "-1";
			doNotifyAuthenticationFailed(-1);
			return svrResp;
		}

		// Only "0" counts as done; both "-1" and "1" are reported as failed(-1), so listeners
		// cannot tell them apart.
		if (!svrResp.mCode.equals("0")) {
			
			doNotifyAuthenticationFailed(-1);
		}
		else {
			doNotifyAuthenticationDone(svrResp);
		}

		return svrResp;
	}

	/**
	 * Returns url unchanged when the probe fails, answers 200, lacks a Location header or gives a
	 * status outside 300–399. Returns the redirect URL for an unknown server, a missing phone
	 * number or a failed login, and authResult.mUrl after a successful login. Synchronized, so two
	 * probes through this manager do not interleave.
	 */
	public synchronized String authenticate(String url) {
		Log.d(TAG, "authenticate");
		{
			Log.d(TAG, "authenticate - doNotifyAuthenticationStarted");
			doNotifyAuthenticationStarted();
			
			Log.d(TAG, "authenticate - start tryBaidu");
			HttpResponse tryBaiduResp = tryBaidu();
			Log.d(TAG,"tryBaiduResp=="+tryBaiduResp);
			Log.d(TAG, "authenticate - end tryBaidu");
			// No response at all counts as failure with code -1.
			if (tryBaiduResp == null) {
				Log.d(TAG, "authenticate - doNotifyAuthenticationFailed since tryBaiduResp == null");
				doNotifyAuthenticationFailed(-1);
			} else {
				int ret = tryBaiduResp.getStatusLine().getStatusCode();
				Log.d(TAG, "authenticate - tryBaiduResp - ret = " + ret);
				// A 200 means the probe went through without a redirect, so access is taken as
				// already granted and the original url is reported.
				if (ret == 200) {
					Log.d(TAG, "authenticate - tryBaiduResp - ret == 200");
					Log.d(TAG, "authenticate - doNotifyAuthenticationDone: url = " + url);
					AuthenticationServer.AuthResult authResult = new AuthenticationServer.AuthResult();
					authResult.mCode = "0";
					authResult.mUrl = url;
					doNotifyAuthenticationDone(authResult);
				} else if (ret >= 300 && ret <= 399) {
					Header locationHeader = tryBaiduResp
							.getFirstHeader("location");
					if (locationHeader == null) {
						Log.e(TAG, "authenticate - doNotifyAuthenticationFailed: tryBaiduResp.getFirstHeader == null");
						doNotifyAuthenticationFailed(-1);
					} else {
						String redirectUrl = locationHeader.getValue();
						Log.d(TAG, "authenticate - tryBaiduResp - redirectUrl = " + redirectUrl);
						// A redirect to a host missing from AuthServerManager's list resets
						// NetCmd's server URL and ends without a login attempt.
						boolean isOffcial = AuthServerManager.isOffcialServer(redirectUrl);
						if (isOffcial == false) {
							Log.e(TAG, "authenticate - isOffcialServer == false: redirectUrl = " + redirectUrl);
							NetCmd.resetServerUrl();
							doNotifyAuthenticationFailedSinceInvalidUrl(redirectUrl);
							
							url = redirectUrl;
						} else {
							// The base URL comes from the redirect, and NetCmd is updated before
							// the login below because the four-argument authenticate builds its
							// request from NetCmd.getServerUrl(). Listeners are told only when the
							// base URL actually changes.
							String serverUrl = Utils.getUrl(redirectUrl);
							if(!serverUrl.equals(NetCmd.getServerUrl())) {
								NetCmd.setServerUrl(serverUrl);
								Log.d(TAG, "authenticate - doNotifyAuthenticationResetServerUrl: " + serverUrl);
								doNotifyAuthenticationResetServerUrl(serverUrl);
							}
							
							String phoneNum = Utils.getPhoneNum();
							Log.d("tyui","phoneNumber=="+phoneNum);
							// Without a stored phone number, listeners are asked for more input
							// with the redirect URL, and no login is tried.
							if(Utils.isEmptyString(phoneNum)) {
								Log.d(TAG, "authenticate - doNotifyMoreInfoNeeded");
								doNotifyMoreInfoNeeded(redirectUrl);
								
								url = redirectUrl;
							} else {
								
								// This automatic login sends an empty auth code.
								String code = "";
								AuthenticationServer.AuthResult authResult = 
										authenticate(false, redirectUrl, phoneNum, code);
								
								// nCode stays -1 when mCode cannot be parsed, which makes the
								// result a failure.
								int nCode = -1;
								try{
									nCode = Integer.parseInt(authResult.mCode);
								} catch(Exception e) {
									e.printStackTrace();
								}
								
								// 0 and 10 are accepted as success; the caller then gets the URL
								// the server returned.
								if(nCode == 0 || nCode == 10) {
									Log.d(TAG, "authenticate - doNotifyAuthenticationDone");
									doNotifyAuthenticationDone(authResult);
									
									url = authResult.mUrl;
								}
								else {
									Log.e(TAG, "authenticate - doNotifyAuthenticationFailed since code == " + nCode);
									doNotifyAuthenticationFailed(nCode);
									
									url = redirectUrl;
								}
							}
						}
					}

				} else {
					Log.e(TAG, "authenticate - doNotifyAuthenticationFailed: ret = " + ret);
					// Other statuses, such as 404 or 500, are passed to listeners as the failure
					// code itself.
					doNotifyAuthenticationFailed(ret);
				}
			}
		}
		return url;
	}

	/**
	 * authenticate only finds a Location header to follow when the response returned here is the
	 * redirect itself.
	 */
	public static HttpResponse tryBaidu() {
		String url = "http://www.baidu.com";

		return HttpCmd.get2(url);
	}

	/**
	 * Builds its own client and sends a POST. Redirects are not followed, so a 3xx comes back as
	 * is. Connecting and reading each time out after 10000 ms, and any exception is printed and
	 * yields null.
	 */
	public static HttpResponse tryBaidu2() {
		String url = "http://www.baidu.com";
		String userAgent = Utils.getUserAgentString();
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS,
				false);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, org.apache.http.protocol.HTTP.UTF_8);
		HttpProtocolParams.setUserAgent(httpParams, userAgent);  

		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		if (!url.startsWith("http://")) {
			url = "http://" + url;
		}

		HttpPost httpPost = new HttpPost(url);
		httpPost.setParams(httpParams);
		HttpResponse response = null;
		try {
			response = client.execute(httpPost);
			
			Log.d(TAG, "response==="+response);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}
	
	/**
	 * True for any response, whatever its status, so a redirect still counts; false only when
	 * tryBaidu returns null.
	 */
	public static boolean isBaiduAvailable() {
		HttpResponse resp = tryBaidu();
		if(resp != null) {
			return true;
		} else {
			return false;
		}
	}

}

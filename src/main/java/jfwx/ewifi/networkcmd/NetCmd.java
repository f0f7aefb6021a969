/*
 * Builds the app's server endpoint URLs and makes two calls against them. Several builders use a
 * mutable base URL guarded by the class lock, some return fixed URLs, and the configuration,
 * version-check and login-cookie endpoints use the default base even after setServerUrl.
 * getValidationCode turns the server's JSON reply into an ErrorMessage code.
 */
package jfwx.ewifi.networkcmd;

import jfwx.ewifi.utils.Utils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class NetCmd {
	/**
	 * Read once at class load from the jfwx.server system property when it is set, otherwise from
	 * the built-in address.
	 */
	public static final String DEFAULT_SERVER_URL = System.getProperty("jfwx.server", "http://192.168.1.8:8091");
	private static String SERVER_URL = DEFAULT_SERVER_URL;
	
	public static String TEST_SERVER_URL = "http://portal.example";	
	
	public static String getDefaultServerUrl(){
		return DEFAULT_SERVER_URL;
	}
	
	public static synchronized void setServerUrl(String serverUrl){
		if( null!=serverUrl && !serverUrl.equals("") ){
			if( !serverUrl.startsWith("http://") ){
				serverUrl = "http://" + serverUrl;
			}
			SERVER_URL = serverUrl;
		}
	}
	
	public static synchronized void resetServerUrl(){
		SERVER_URL = DEFAULT_SERVER_URL;
	}
	
	public static synchronized String getServerUrl(){
		return SERVER_URL;
	}
	
	public static synchronized String getRecommendUrl(){
		return "http://m.dianping.com/";
	}
	
	public static synchronized String getHomeUrl(){
		return getServerUrl() + "/business/index.jsp?bid=1";
	}

	public static synchronized String getAppUrl(){		
		return getServerUrl() + "/app/soft.jsp?isMain=0";
	}
	
	public static synchronized String getNewsUrl(){
		return "http://192.168.1.8:8091/news/main.jsp";
	}
	
	public static synchronized String getServiceDefaultUrl(){
		return "http://192.168.1.8:8091/business/index.jsp?bid=155";
	}
	
	public static synchronized String getPersonalCenterUrl(){		
		return getServerUrl() + "/center/index.jsp";
	}
	
	public static synchronized String getConfigurationUrl(){
		return getDefaultServerUrl() + "/app/config";
	}
	
	public static synchronized String getValidationCodeUrl(String phoneNo){
		return getServerUrl() + "/jfapp/getAuth?mobile="+phoneNo;
	}
	
	public static synchronized String getVersionCheckUrl(String crtVersion){
		return getDefaultServerUrl() + "/soft/onlineUpdate?crt_version=" + crtVersion;
	}
	
	public static synchronized String getJFCookie() {
		String jfCookie = "";
		// Fetched through get2, which does not follow redirects, so the Set-Cookie of the first
		// response is the one read.
		String url = getDefaultServerUrl() + "/portal/login";
		HttpResponse res = HttpCmd.get2(url);
		if (null == res) {
			jfCookie = "";
		} else {
			Header setCookie = res.getFirstHeader("Set-Cookie");
			String cookieVal = "";
			if (null != setCookie) {
				cookieVal = setCookie.getValue();
			}

			// Only the first Set-Cookie header is examined. With no such header, an empty string
			// is passed to Utils.getKey.
			jfCookie = Utils.getKey("JSEES_KEY", cookieVal);		
		}
		
		return jfCookie;
	}
	
	/**
	 * Posts to the validation-code endpoint for phoneNo and maps the reply's "code" field: "1"
	 * gives ERROR_OK, "100" gives ERROR_FREE_WIFI_TIME_EXHAUSTED, and anything else gives
	 * ERROR_AUTH_FAILED.
	 */
	public static int getValidationCode(String phoneNo){
		// This stays the result when anything below throws, for example on a null response,
		// non-JSON text or a missing code field.
		int errorCode = ErrorMessage.ERROR_AUTH_FAILED;
		try{
			String url = NetCmd.getValidationCodeUrl(phoneNo);
			String respStr = HttpCmd.post(url, null, null);
			String codeString = new JSONObject(respStr).getString("code");
			if (codeString.equals("1")) {
				errorCode = ErrorMessage.ERROR_OK;
			} else if (codeString.equals("100")) {
				errorCode = ErrorMessage.ERROR_FREE_WIFI_TIME_EXHAUSTED;
			}else{
				errorCode = ErrorMessage.ERROR_AUTH_FAILED;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return errorCode;
	}
}

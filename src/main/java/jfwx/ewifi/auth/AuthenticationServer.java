/*
 * Holds an authentication server's type and base URL with a fixed login path. It also holds a
 * nested result record whose fields start at defaults such as code "-1", bid "1" and trade type
 * "0".
 */
package jfwx.ewifi.auth;

public class AuthenticationServer {

	public String mServerType = "";
	public String mServerUrl = "";
	public String mAuthUrl = "/portal/login";

	public AuthenticationServer(String serverType, String serverUrl) {
		super();
		this.mServerType = serverType;
		this.mServerUrl = serverUrl;
	}

	public static class AuthResult {
		public String mUrl = "";
		public String mPhone = "";
		public String mMac = "";
		public String mCode = "-1";
		public String mAuthUrl = "";
		public String mBid = "1";
		public String mBType = "";
		public String mTradeType = "0";

		public String mAccid = "";
		public String mNickName = "";
		public String mAvatar = "";
	}

}

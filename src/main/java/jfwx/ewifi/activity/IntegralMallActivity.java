/*
 * Shows the points store as a web page. At creation it posts the account id and an app key to the
 * getAccessUrl endpoint and keeps the returned address. It then loads that address into a
 * JFWebViewLayout placed full size in the view container. Both the on-screen back control and the
 * hardware back key step back through the web page history first, and close the activity only when
 * there is no earlier page. A help button toggles a help overlay, which also hides itself when
 * tapped, and pause and resume are reported to MobclickAgent.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.view.JFWebView;
import jfwx.ewifi.view.JFWebViewLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**积分商城
 *
 *
 */
public class IntegralMallActivity extends Activity{

	private LinearLayout backLayout = null;
	private Button helpButton = null;
	private LinearLayout mViewContainer;
	private RelativeLayout helpbgLayout = null;
	/**
	 * Address set by GetStoreAddress. It stays null when the request fails or the code is not
	 * "00", and then no page is loaded.
	 */
	private String mStoreAddress;

	private JFWebViewLayout webViewLayout;

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_mall_activity);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		backLayout = (LinearLayout)findViewById(R.id.btn_back);
		helpButton = (Button)findViewById(R.id.btn_help);
		mViewContainer = (LinearLayout) findViewById(R.id.viewContainer);
		helpbgLayout = (RelativeLayout)findViewById(R.id.lr_help_bg);
		// Must run before the web view is set up, because loadUrl below reads mStoreAddress as
		// soon as HttpCmd.post has returned the body.
		GetStoreAddress();
		webViewLayout = new JFWebViewLayout(this);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mViewContainer.addView(webViewLayout, lParams);
		webViewLayout.setJFWebViewId(1234);
		// Every callback is empty, so titles, progress, errors and timeouts have no effect on this
		// screen.
		webViewLayout.setJFWebViewListener(new JFWebView.JFWebViewListener() {

			@Override
			public void onTitleReceived( int id, String title) {

			}

			@Override
			public void onTimeOut( int id, String url) {

			}

			@Override
			public void onReciviceError( int id, int errorCode, String description, String failingUrl) {

			}

			@Override
			public void onProgressChanged( int id, int progress) {

			}

			@Override
			public void onPageStart( int id, String url) {

			}

			@Override
			public void onPageFinish( int id, String url) {

			}

			@Override
			public void OnUrlChanged( int id, String url) {

			}
		});
		// An empty or missing address leaves the web view blank.
		if (!Utils.isEmptyString(mStoreAddress)) {
			webViewLayout.getJFWebView().loadUrl(mStoreAddress);
		}
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				// Same rule as onKeyDown, so the on-screen back and the hardware back key behave
				// alike.
				if (webViewLayout.getJFWebView().canGoBack()) {
					//直接返回网页的上一页
					webViewLayout.getJFWebView().goBack();
				} else {
					//退出该activity
					finish();
				}
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				// Any state other than VISIBLE, such as INVISIBLE, counts as hidden and is turned
				// to VISIBLE.
				if (helpbgLayout.getVisibility() == View.VISIBLE) {
					helpbgLayout.setVisibility(View.GONE);
				} else {
					helpbgLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		helpbgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				helpbgLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Posts appkey and accid. For a JSON body whose code is "00", it takes the data string as the
	 * store address and also persists it through Utils.saveStoreAddress. An empty body, another
	 * code or malformed JSON leaves mStoreAddress unchanged, and parse errors are only printed.
	 */
	private void GetStoreAddress() {
		String url = NetCmd.TEST_SERVER_URL + "/cinema/playintegralh5/getAccessUrl";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("accid", Utils.getAccid()));

		String respStr = HttpCmd.post(url, params);
		if (!Utils.isEmptyString(respStr)) {
			try {
				JSONObject jsonRst = new JSONObject(respStr);
				String stateCode = jsonRst.getString("code");
				if (stateCode.equals("00")) {
					try {
						mStoreAddress = jsonRst.getString("data");
						Utils.saveStoreAddress(mStoreAddress);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * The back key is consumed (returns true) while the page can go back. Otherwise, and for every
	 * other key, the default handling applies, so back then finishes the activity.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webViewLayout.getJFWebView().canGoBack()) {
				webViewLayout.getJFWebView().goBack();
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics session covers only the time on screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}

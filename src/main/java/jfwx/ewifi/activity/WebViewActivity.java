/*
 * Shows one web page inside a screen with a title bar, a back button and a refresh button. The URL
 * comes from the "url" intent extra and is loaded in a JFWebViewLayout added to the container. The
 * title bar text follows the titles the page reports. Back steps through the web history before
 * closing the screen, and refresh reloads the page. When the "accid" extra is non-empty, the
 * refresh button is hidden.
 */
package jfwx.ewifi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.view.JFWebView.JFWebViewListener;
import jfwx.ewifi.view.JFWebViewLayout;

public class WebViewActivity extends Activity{
	
	private LinearLayout mLayoutBtnBack = null;
	private LinearLayout mLayoutBtnRefresh = null;
	private LinearLayout mViewContainer;
	private JFWebViewLayout webViewLayout;
	private TextView mtitleView;
	private String url;
	private String accid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_main);
		// Both extras are read before initView, which uses them.
		url = getIntent().getStringExtra("url");
		accid = getIntent().getStringExtra("accid");
		initView();
		// Calls the push service's app-start hook each time this screen is created.
		PushAgent mPushAgent = PushAgent.getInstance(this);
	    mPushAgent.onAppStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	 private void initView() {
		 mLayoutBtnBack = (LinearLayout) findViewById(R.id.btn_back);
		 mLayoutBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back goes to the previous page in the web view's history; only when there is
				// none does the screen close.
				if(webViewLayout.getJFWebView().canGoBack()){
					webViewLayout.getJFWebView().goBack();
				}else {
					finish();
				}
			}
		});
		 mLayoutBtnRefresh = (LinearLayout) findViewById(R.id.btn_refresh);
		 mLayoutBtnRefresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webViewLayout.getJFWebView().reload();
			}
		});
		 mtitleView = (TextView) findViewById(R.id.webview_title);
		 // A non-empty "accid" extra removes the refresh button from the layout.
		 if (!Utils.isEmptyString(accid)) {
				mLayoutBtnRefresh.setVisibility(View.GONE);
		}
		 mViewContainer = (LinearLayout) findViewById(R.id.viewContainer);
		 webViewLayout = new JFWebViewLayout(this);
		 webViewLayout.getJFWebView().loadUrl(url);
		 FrameLayout.LayoutParams  lParams= new FrameLayout.LayoutParams
	    			(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
		 mViewContainer.addView(webViewLayout, lParams);
		 
		 webViewLayout.setJFWebViewId(1234);
		 // Of these callbacks, only the title one acts: it copies each received page title into
		 // the title bar.
		 webViewLayout.setJFWebViewListener(new JFWebViewListener() {
			
			@Override
			public void onTitleReceived(int id, String title) {
				mtitleView.setText(title);
			}

			@Override
			public void onTimeOut(int id, String url) {
				
			}

			@Override
			public void onReciviceError(int id, int errorCode, String description,
					String failingUrl) {
				
			}

			@Override
			public void onProgressChanged(int id, int progress) {
				
			}

			@Override
			public void onPageStart(int id, String url) {
				
			}

			@Override
			public void onPageFinish(int id, String url) {
				
			}

			@Override
			public void OnUrlChanged(int id, String url) {
				
			}
		});
	}
}

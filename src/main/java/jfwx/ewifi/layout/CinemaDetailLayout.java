/*
 * Shows a cinema page inside an embedded web view. The constructor inflates the page layout, adds
 * a JFWebViewLayout to its container and wires a listener, and loadUrl then loads pages into that
 * view. When the web view reports a URL change, the listener halts that navigation and opens the
 * URL in WebViewActivity instead.
 */
package jfwx.ewifi.layout;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jfwx.ewifi.activity.WebViewActivity;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.utils.JsLoad;
import jfwx.ewifi.view.JFWebView;
import jfwx.ewifi.view.JFWebViewLayout;

public class CinemaDetailLayout extends FrameLayout {
	public LinearLayout mViewContainer;
	JFWebViewLayout webViewLayout;
	private TextView mTvCinemaName;

	public CinemaDetailLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(final Context context) {
		// Inflating with a null parent means the root's own layout attributes are not applied. The
		// following addView, called without params, gives it default FrameLayout params instead.
		View view = LayoutInflater.from(context).inflate(R.layout.cinema_indexpage_layout, null);
		this.addView(view);
		mViewContainer = (LinearLayout) view.findViewById(R.id.viewContainer);
		mTvCinemaName = (TextView) view.findViewById(R.id.tv_cinema_name);

		webViewLayout = new JFWebViewLayout(context);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mViewContainer.addView(webViewLayout, lParams);
		webViewLayout.setJFWebViewId(1235);
        // Exposes a JsLoad instance to page scripts under the name "app".
        webViewLayout.getJFWebView().addJavascriptInterface(new JsLoad(context), "app");
		webViewLayout.setJFWebViewListener(new JFWebView.JFWebViewListener() {
			@Override
			public void onProgressChanged(int jfWebViewIndex, int newProgress) {
			}

			@Override
			public void onReciviceError(int jfWebViewIndex, int errorCode, String description,
					String failingUrl) {
			}

			@Override
			public void onPageStart(int jfWebViewIndex, String url) {
			}

			@Override
			public void onTitleReceived(int jfWebViewIndex, String title) {
			}

			@Override
			public void OnUrlChanged(int jfWebViewIndex, String url) {
				// Pausing, stopping the load and resuming again halts the in-page navigation while
				// leaving the web view active for later loads.
				webViewLayout.getJFWebView().onPause();
				webViewLayout.getJFWebView().stopLoading();
				webViewLayout.getJFWebView().onResume();
				
				Intent i = new Intent(context, WebViewActivity.class);
				i.putExtra("url", url);
				context.startActivity(i);
			}

			@Override
			public void onTimeOut(int jfWebViewIndex, String url) {
			}



			@Override
			public void onPageFinish(int jfWebViewIndex, String url) {
			}
		});
	}

	public void loadUrl(String url){	        
		webViewLayout.getJFWebView().loadUrl(url);
	}
}

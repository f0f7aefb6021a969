/*
 * Hosts a web view that loads TEST_SERVER_URL + "/cinema/game/funny.html?accid=" followed by the
 * current Utils.getAccid() value. It reloads that same URL whenever one of three broadcast actions
 * arrives or onAuthenticationDone is called, so the page gets the accid read at reload time. All
 * web view listener callbacks and the other authentication callbacks are left empty.
 */
package jfwx.ewifi.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jfwx.ewifi.auth.AuthenticationServer;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.manager.AuthenticationManager;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.JsLoad;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.view.JFWebView;
import jfwx.ewifi.view.JFWebViewLayout;

/**
 * 
 * 有趣页面
 */
public class FunLayout extends FrameLayout implements AuthenticationManager.AuthenticationManagerListener{
	public LinearLayout mViewContainer;
	private JFWebViewLayout webViewLayout;
	private RelativeLayout mRelativeTitle;

	public FunLayout(final Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.fun_layout, null);
		this.addView(view);
		// The software layer type turns off hardware acceleration for this inflated view tree.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		mViewContainer = (LinearLayout) view.findViewById(R.id.viewContainer);
		mRelativeTitle = (RelativeLayout) view.findViewById(R.id.rl_title);
		// GONE hides the title bar and also frees its space in the layout, rather than only making
		// it invisible.
		mRelativeTitle.setVisibility(View.GONE);
		webViewLayout = new JFWebViewLayout(context);
		// This first load uses the accid that Utils.getAccid() returns at construction time. Later
		// broadcasts reload the page with a fresh value.
		webViewLayout.getJFWebView().loadUrl(NetCmd.TEST_SERVER_URL+"/cinema/game/funny.html?accid="+Utils.getAccid());
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mViewContainer.addView(webViewLayout, lParams);
		// reload the page whenever the login state changes
		IntentFilter authFilter = new IntentFilter(
				"android.intent.authentication.through");
		IntentFilter loginFilter = new IntentFilter(
				"android.intent.login.center");
		IntentFilter exitLoginFilter = new IntentFilter(
				"android.intent.ExitLogin");

		// mBroadcastReceivr is already set here because field initializers run right after
		// super(context), before the rest of the constructor body.
		context.registerReceiver(mBroadcastReceivr, authFilter);
		context.registerReceiver(mBroadcastReceivr, loginFilter);
		context.registerReceiver(mBroadcastReceivr, exitLoginFilter);

		webViewLayout.setJFWebViewId(150);
        // Exposes a JsLoad instance to page scripts under the name "app".
        webViewLayout.getJFWebView().addJavascriptInterface(new JsLoad(context), "app");
		webViewLayout.getJFWebView().setVerticalScrollBarEnabled(false);
		webViewLayout.getJFWebView().setHorizontalScrollBarEnabled(false);
		webViewLayout.setJFWebViewListener(new JFWebView.JFWebViewListener() {

			@Override
			public void onTimeOut(int jfWebViewIndex, String currentUrl) {
			}

			@Override
			public void onTitleReceived(int jfWebViewIndex, String title) {
			}

			@Override
			public void onReciviceError(int jfWebViewIndex, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public void onProgressChanged(int jfWebViewIndex, int newProgress) {
			}

			@Override
			public void onPageStart(int jfWebViewIndex, String url) {
			}

			@Override
			public void onPageFinish(int jfWebViewIndex, String url) {
			}

			@Override
			public void OnUrlChanged(int jfWebViewIndex, String url) {
			}
		});
	
	}

	/**
	 * All three actions reload the same URL and call Utils.getAccid() again. A login or logout
	 * therefore changes the accid parameter in the reloaded page.
	 */
	BroadcastReceiver mBroadcastReceivr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("android.intent.authentication.through")) {
				webViewLayout.getJFWebView().loadUrl(
						NetCmd.TEST_SERVER_URL + "/cinema/game/funny.html?accid="+Utils.getAccid());
			} else if (intent.getAction().equals(
					"android.intent.login.center")) {
				webViewLayout.getJFWebView().loadUrl(
						NetCmd.TEST_SERVER_URL + "/cinema/game/funny.html?accid="+Utils.getAccid());
			} else if (intent.getAction().equals("android.intent.ExitLogin")) {
				webViewLayout.getJFWebView().loadUrl(
						NetCmd.TEST_SERVER_URL + "/cinema/game/funny.html?accid="+Utils.getAccid());
			} 	
		}
	};

	@Override
	public void onAuthenticationNeedMoreInfo(String url) {
	}

	@Override
	public void onAuthenticationStarted() {
	}

	/**
	 * Reloads the page with the accid read now, as the broadcast actions do.
	 */
	@Override
	public void onAuthenticationDone(AuthenticationServer.AuthResult authResult) {
		webViewLayout.getJFWebView().loadUrl(
				NetCmd.TEST_SERVER_URL + "/cinema/game/funny.html?accid="+Utils.getAccid());
	}

	@Override
	public void onAuthenticationFailed(int errorCode) {
	}

	@Override
	public void onAuthenticationFailedSinceInvalidUrl(String url) {
	}

	@Override
	public void onAuthenticationResetServerUrl(String url) {
	}
}

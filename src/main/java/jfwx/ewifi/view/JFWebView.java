/*
 * Configures a WebView for the app's pages and turns WebView client callbacks into
 * JFWebViewListener events, each tagged with the id set through setJFWebViewId. Each page start
 * arms a 45-second Timer. Its task moves to the UI thread and, if progress is still below 100,
 * stops loading and reports a timeout; page finish cancels that timer. Navigation to a known
 * authentication URL is intercepted: a background AuthenticationTask starts and a local message
 * page is shown instead. Downloads are handed to another app through an ACTION_VIEW intent.
 */
package jfwx.ewifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

import jfwx.ewifi.AuthenticationTask;
import jfwx.ewifi.auth.AuthenticationServer;
import jfwx.ewifi.manager.AuthServerManager;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;

@SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
@SuppressWarnings("deprecation")
public class JFWebView extends WebView {
	private final static String TAG = JFWebView.class.getSimpleName();
	
	// This id is passed back with every listener call, so one listener can tell several web views
	// apart.
	private int mId = 0;
	// Replaced on every page start, because a cancelled Timer cannot schedule new tasks.
	private Timer mTimer = new Timer();
	// Several client callbacks below call this listener without a null check, so it must be set
	// before any page loads.
	private JFWebViewListener mListener = null;

	public interface JFWebViewListener {
		public void onProgressChanged(final int id, final int newProgress);
		public void onTitleReceived(final int id, final String title);
		public void OnUrlChanged(final int id, final String url);
		public void onPageStart(final int id, final String url);
		public void onPageFinish(final int id, final String url);
		public void onTimeOut(final int id, final String url);
		public void onReciviceError(int id, int errorCode, String description, String failingUrl);
	}

	public JFWebView(Context context) {
		super(context);
		init(context);
	}
	
	public JFWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public JFWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setJFWebViewId(int id) {
		mId = id;
	}
	
	public int getJFWebViewId() {
		return mId;
	}
	
	public void setJFWebViewListener(JFWebViewListener listener) {
		mListener = listener;
	}

	@SuppressLint("NewApi")
	private void init(final Context context) {  
        setOverScrollMode(OVER_SCROLL_NEVER);
        
		WebSettings webSettings = getSettings();
	    webSettings.setJavaScriptEnabled(true);  
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
	    webSettings.setBlockNetworkImage(false);  
	    webSettings.setBuiltInZoomControls(true);
	    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	    webSettings.setSavePassword(true);  
	    webSettings.setSaveFormData(true);  
	    webSettings.setGeolocationEnabled(true);  
	    webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");      	
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setFocusable(true);
        setFocusableInTouchMode(true);
        webSettings.setSupportZoom(true);

        // Extends the default user agent with a space, the jf_app_v marker and the version name
        // from Utils, so every request from this view carries them.
        String ua = webSettings.getUserAgentString();
        ua = ua + " jf_app_v" + Utils.getVersionName();
        webSettings.setUserAgentString(ua);
        
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength) {
                Log.d(TAG, "url = " + url);
                Log.d(TAG, "userAgent = " + userAgent);
                Log.d(TAG, "contentDisposition = " + contentDisposition);
                Log.d(TAG, "mimetype = " + mimetype);
                Log.d(TAG, "contentLength = " + contentLength);
                
                // The download URL is opened by whichever app handles ACTION_VIEW for it; the
                // WebView itself saves nothing.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                context.startActivity(intent);
            }
        });

        webSettings.setDatabaseEnabled(true);
        // getDir returns an app-private directory, creating it if needed, and this path replaces
        // the geolocation path set earlier in this method.
        String dir = context.getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Every load goes to the network rather than to a cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        setWebChromeClient(new WebChromeClient() {
        	@Override  
            public boolean onJsAlert(WebView view, String url,  
                    String message, final JsResult result) {  
                return super.onJsAlert(view, url, message, result);
            }  
        	
        	@Override  
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {  
                super.onGeolocationPermissionsShowPrompt(origin, callback);  
                // 只允许应用自己服务器的页面使用定位
                callback.invoke(origin, Uri.parse(NetCmd.TEST_SERVER_URL).getHost().equals(Uri.parse(origin).getHost()), false);  
            }  

            @Override
            public void onProgressChanged(WebView view, int newProgress){
            	super.onProgressChanged(view, newProgress);
            	if (mListener != null) {
            		mListener.onProgressChanged(mId, newProgress);
            	}
            }
            
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mListener != null) {
                	mListener.onTitleReceived(mId, title);
                }
            }
        });

        setWebViewClient(new WebViewClient() {
            @Override  
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
                   // 证书校验失败时取消加载
                   super.onReceivedSslError(view, handler, error);
            }

            @SuppressLint("DefaultLocale")
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Log.d(TAG, "shouldOverrideUrlLoading - url = " + url);
            	String ua = getSettings().getUserAgentString();
            	Log.d(TAG, "UA = " + ua);

                boolean isOver = false;
            	
            	// Every URL the page tries to open is reported here before the authentication
            	// check, including URLs that are then intercepted.
            	mListener.OnUrlChanged(mId, url);
            	
            	AuthenticationServer server = AuthServerManager.getAuthServer(url);
            	if ((server != null)) {
            		// The match is a case-insensitive substring test, so an auth URL ending in
            		// /Auth matches a requested URL that contains /auth?x=1.
            		String authUrl = server.mAuthUrl;
            		// 跳转到认证页面时，启动后台认证并显示提示页
            		if (url.toLowerCase().contains(authUrl.toLowerCase())) {
            			AuthenticationTask task = new AuthenticationTask();
                        task.start();
                        
                        String errorHtml = "<html>"
                                + "<div style=\"text-align: center;color: #9c9c9c;margin-top: 80%;\">"
                                + "网络暂时不可用， 请检查网络"
                                + "</div>"
                                + "<html>";
                        // Replaces the current content with the inline page. Returning true below
                        // stops the WebView from loading the auth URL itself.
                        loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", null);

                        isOver = true;
            		}
            	}

                // false lets the WebView load the URL as usual; true means this method has handled
                // it.
                return isOver;
            }
            
            @SuppressLint("NewApi") 
            public void onProgressChanged(WebView view, int progress){  
            	
            }

            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // 超时时暂停的 JavaScript 定时器作用于所有 WebView，新页面开始时恢复
                view.resumeTimers();
                // Any timer from a previous page is cancelled so that only the newest page can
                // time out. purge drops its cancelled tasks.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                }
                
                // 45 秒内未加载完成则视为超时
                mTimer = new Timer();
                TimerTask timeoutTask = new TimerTask(){
                    public void run() {
                        // A TimerTask runs on the Timer's own thread, so the progress check and
                        // stopLoading are posted to the view's UI thread.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                // At progress 100 the page completed in time and nothing is done.
                                if (view.getProgress() < 100) {
                                	Log.d("testTimeout", "timeout...........");
                                    view.pauseTimers();
                                    view.stopLoading();
                                    mListener.onTimeOut(mId, url);
                                    mTimer.cancel();
                                    mTimer.purge();
                                }
                            }
                        });
                    }
                };
                // Scheduled once; it never repeats unless a new page start arms a new Timer.
                mTimer.schedule(timeoutTask, 45000);
                
                mListener.onPageStart(mId, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Cancels the pending timeout for this page. This Timer is not reused; the next
                // page start creates a new one.
                mTimer.cancel();
                mTimer.purge();
                mListener.onPageFinish(mId, url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                    HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Clears the body of the error page the WebView shows, leaving it blank, and then
                // reports the failure with this view's id.
                view.loadUrl("javascript:document.body.innerHTML=\"\"");
                mListener.onReciviceError(mId, errorCode, description, failingUrl);
            }
        });
	}
	
	// Returns true only when getScrollX lies in the range from 0 up to, but not including,
	// computeHorizontalScrollRange(). For example, offset 0 with a range of 1080 qualifies. A
	// negative offset, or one at the range end, returns false and leaves the parent free to
	// intercept.
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 处于横向滚动范围内时，禁止父容器拦截触摸事件
        boolean intercept = false;
        if (getScrollX() >= 0
                && getScrollX() < computeHorizontalScrollRange()) {
            getParent().requestDisallowInterceptTouchEvent(true);
            intercept = true;
        }
        return intercept;
    }
}

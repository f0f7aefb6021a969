/*
 * Wraps a JFWebView in a FrameLayout with an error/refresh overlay and a loading overlay stacked
 * above it, and acts as the web view's listener. Each callback is first forwarded to the outer
 * listener and then used to show or hide the overlays. mLastFailedUrl holds the URL of the last
 * timeout or load error. Page start and page finish check it to decide whether the error overlay
 * stays visible.
 */
package jfwx.ewifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.layout.LoadingPageLayout;
import jfwx.ewifi.view.JFWebView.JFWebViewListener;

public class JFWebViewLayout extends FrameLayout implements JFWebViewListener {
	private JFWebViewListener mListener = null;
	private Context mContext = null;
	private JFWebView mJFWebView = null;
	private View mErrorView = null;
	private View mProgressView = null;
	/**
	 * An empty string means no failure is pending. onTimeOut and onReciviceError set it, and it is
	 * cleared when that same URL starts again.
	 */
	private String mLastFailedUrl = "";
	private boolean mIsProgressNeeded = true;

	@SuppressLint("InflateParams")
	public JFWebViewLayout(Context context) {
		super(context);
		mContext = context;

		LayoutParams containerLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		mJFWebView = new JFWebView(context);
		mJFWebView.setJFWebViewListener(this);
		// Children are added in the order web view, error view, progress view, so later ones draw
		// on top and the progress overlay covers the error view.
		this.addView(mJFWebView, containerLayoutParams);
	    
	    mErrorView = LayoutInflater.from(context).inflate(R.layout.refresh_view, null);
	    addView(mErrorView, containerLayoutParams);
	    mErrorView.setVisibility(View.INVISIBLE);
	    
	    mProgressView = new LoadingPageLayout(mContext);
	    addView(mProgressView, containerLayoutParams);
	    mProgressView.setVisibility(View.INVISIBLE);
	    
	    ImageView refreshImageView = (ImageView) mErrorView.findViewById(R.id.refresh_webview_image);
	    refreshImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error overlay at once instead of waiting for the reload's page start
                // to decide.
                mJFWebView.reload();
                mErrorView.setVisibility(View.INVISIBLE);
            }
        });
	}
	
	public void setJFWebViewListener(JFWebViewListener listener) {
		mListener = listener;
	}
	
	public void enableProgress(boolean enable) {
		mIsProgressNeeded = enable;
	}
	
	public void setJFWebViewId(int id) {
		mJFWebView.setJFWebViewId(id);
	}
	
	public int getJFWebViewId() {
		return mJFWebView.getJFWebViewId();
	}
	
	public JFWebView getJFWebView() {
		return mJFWebView;
	}
	
	private void setProgress(int newProgress) {
	    if (mIsProgressNeeded) {
	    }
	}
	
	@Override
	public void onProgressChanged(final int id, final int newProgress) {
		if (mListener != null) {
			mListener.onProgressChanged(id, newProgress);
		}
				
            // The loading overlay is shown on every progress report and hidden above 80: at 80 it
            // stays visible, and at 81 it is gone.
            mProgressView.setVisibility(View.VISIBLE);
        if (newProgress > 80) {
            mProgressView.setVisibility(View.GONE);
        }
	}

	@Override
	public void onTitleReceived(final int id, final String title) {
		if (mListener != null) {
			mListener.onTitleReceived(id, title);
		}
	}

	@Override
	public void OnUrlChanged(final int id, final String url) {
		if (mListener != null) {
			mListener.OnUrlChanged(id, url);
		}
	}

	@Override
	public void onPageStart(final int id,  final String url) {
		if (mListener != null) {
			mListener.onPageStart(id, url);
		}
		
		// 重新加载上次失败的地址时保持错误页显示
		if ((mLastFailedUrl == null) || ("".equals(mLastFailedUrl))) {
            mErrorView.setVisibility(View.INVISIBLE);
        } else {
            // Example: after an error on URL a, starting a again keeps the error view up once and
            // clears the record. Starting b instead hides the view and keeps a recorded.
            if (mLastFailedUrl.equals(url)) {
                mErrorView.setVisibility(View.VISIBLE);
                mLastFailedUrl = "";
            } else {
                mErrorView.setVisibility(View.INVISIBLE);
            }
        }
        
	}

	@Override
	public void onPageFinish(final int id,  final String url) {
		if (mListener != null) {
			mListener.onPageFinish(id, url);
		}
		
		mProgressView.setVisibility(View.GONE);
		// The error view stays up if a failure was recorded and that URL has not started again
		// since.
		if ("".equals(mLastFailedUrl)) {
			mErrorView.setVisibility(View.INVISIBLE);
		}
	}

    @Override
	public void onTimeOut(final int id,  final String url) {
		if (mListener != null) {
			mListener.onTimeOut(id, url);
		}

		mLastFailedUrl = url;
		mErrorView.setVisibility(View.VISIBLE);
	}

    @Override
    public void onReciviceError(int id, int errorCode, String description,
            String failingUrl) {
        if (mListener != null) {
            mListener.onReciviceError(id, errorCode, description, failingUrl);
        }
        
        mLastFailedUrl = failingUrl;
        mErrorView.setVisibility(View.VISIBLE);
    }
}

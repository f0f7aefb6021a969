/*
 * A FrameLayout that stacks several web view layouts, shows one at a time and passes on events
 * only from the one shown. Each layout takes its id from a counter that only grows, so ids are not
 * reused after removal. init creates the first layout, so mCurrentJFWebView, which points at the
 * shown view, is set once construction finishes. The manager registers itself as every child's
 * JFWebViewListener, and each callback checks the event's id against the current view before
 * passing it to the manager's own listeners. addJFWebView, removeJFWebView and show change the
 * current view and announce it through onCurrentJFWebViewChanged.
 */
package jfwx.ewifi.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jfwx.ewifi.view.JFWebView;
import jfwx.ewifi.view.JFWebViewLayout;

@SuppressLint("UseSparseArrays")
public class JFWebViewManager extends FrameLayout implements
		JFWebView.JFWebViewListener {
	private static final String TAG = JFWebViewManager.class.getSimpleName();
	public interface JFWebViewManagerListener {
		public void onTitleChanged(String title);
		public void onProgressChanged(int progress);
		public void onCurrentJFWebViewChanged(JFWebView curWebView);
		public void onUrlChanged(String url);
		public void onPageStart(String url);
		public void onPageFinish(String url);
		public void onErrorReciviced(int errorCode, String description, String failingUrl);
        public void onTimeOut();
	}
	/**
	 * No duplicate check here, so a listener added twice is called twice per event.
	 */
	private List<JFWebViewManagerListener> mListeners = new ArrayList<JFWebViewManagerListener>();
	private Object mListenerLock = new Object();

	private Context mContext = null;
	private List<JFWebViewLayout> mJFWebViewLayoutList = new LinkedList<JFWebViewLayout>();
	/**
	 * Upper limit on views checked by addJFWebView; five unless setMaxJFWebViewCount changes it.
	 */
	private int mMaxJFWebViewCount = 5;
	/**
	 * Next id to hand out; raised for each new layout and never lowered.
	 */
	private int mNextJFWebViewId = 0;

	private JFWebView mCurrentJFWebView = null;

	public JFWebViewManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public JFWebViewManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public JFWebViewManager(Context context) {
		super(context);
		init(context);
	}

	public void addListener(JFWebViewManagerListener listener) {
		synchronized(mListenerLock) {
			mListeners.add(listener);
		}
	}

	public void removeListener(JFWebViewManagerListener listener) {
		synchronized(mListenerLock) {
			mListeners.remove(listener);
		}
	}
	
	private void notifyProgressChanged(int progress) {
		synchronized(mListenerLock) {
			for(JFWebViewManagerListener listener : mListeners) {
				listener.onProgressChanged(progress);
			}
		}
	}
	
	private void notifyCurrentJFWebViewChanged(JFWebView curWebView) {
		synchronized(mListenerLock) {
			for(JFWebViewManagerListener listener : mListeners) {
				listener.onCurrentJFWebViewChanged(curWebView);
			}
		}
	}
	
	private void notifyTitleChanged(String title) {
		synchronized(mListenerLock) {
			for(JFWebViewManagerListener listener : mListeners) {
				listener.onTitleChanged(title);
			}
		}
	}
	
	private void notifyUrlChanged(String url) {
		synchronized(mListenerLock) {
			for(JFWebViewManagerListener listener : mListeners) {
				listener.onUrlChanged(url);
			}
		}
	}
	
	private void notifyPageStart(String url) {
		synchronized(mListenerLock) {
			for(JFWebViewManagerListener listener : mListeners) {
				listener.onPageStart(url);
			}
		}
	}
	
	private void notifyPageFinish(String url) {
		synchronized(mListenerLock) {
			for(JFWebViewManagerListener listener : mListeners) {
				listener.onPageFinish(url);
			}
		}
	}
	
	private void notifyErrorReciviced(int errorCode, String description,
			String failingUrl) {
		synchronized(mListenerLock) {
			for(JFWebViewManagerListener listener : mListeners) {
				listener.onErrorReciviced(errorCode, description, failingUrl);
			}
		}
	}

    private void notifyTimeOut() {
        synchronized(mListenerLock) {
            for(JFWebViewManagerListener listener : mListeners) {
                listener.onTimeOut();
            }
        }
    }

	/**
	 * Events from hidden views are dropped; e.g. with views 0 and 1 and view 1 current, a progress
	 * update from view 0 reaches no listener.
	 */
	@Override
	public void onProgressChanged(int id, int progress) {
		if(id ==  mCurrentJFWebView.getJFWebViewId()) {
			notifyProgressChanged(progress);
		}
	}

	@Override
	public void onTitleReceived(int id, String title) {
		if(id ==  mCurrentJFWebView.getJFWebViewId()) {
			notifyTitleChanged(title);
		}
	}

	@Override
	public void OnUrlChanged(int id, String url) {
		if(id ==  mCurrentJFWebView.getJFWebViewId()) {
			notifyUrlChanged(url);
		}
	}

	@Override
	public void onPageStart(int id, String url) {
		if(id ==  mCurrentJFWebView.getJFWebViewId()) {
			notifyPageStart(url);
		}
	}

	@Override
	public void onPageFinish(int id, String url) {
		if(id ==  mCurrentJFWebView.getJFWebViewId()) {
			notifyPageFinish(url);
		}
	}

    @Override
    public void onTimeOut(int id, String url) {
        if(id ==  mCurrentJFWebView.getJFWebViewId()) {
            notifyTimeOut();
        }
    }

	@Override
	public void onReciviceError(int id, int errorCode, String description,
			String failingUrl) {
		if(id ==  mCurrentJFWebView.getJFWebViewId()) {
			notifyErrorReciviced(errorCode, description, failingUrl);
		}
	}

	/**
	 * Every constructor ends here, so a newly built manager holds one view with id 0, and that
	 * view is current.
	 */
	private void init(Context context) {
		mContext = context;

		JFWebViewLayout wv = newJFWebViewLayout();
		mCurrentJFWebView = wv.getJFWebView();
		mJFWebViewLayoutList.add(wv);
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(wv, p);
	}

	private JFWebViewLayout newJFWebViewLayout() {
		JFWebViewLayout wv = new JFWebViewLayout(mContext);
		// Post-increment: the first layout gets 0 and the counter moves to 1.
		wv.setJFWebViewId(mNextJFWebViewId++);
		wv.setJFWebViewListener(this);
		return wv;
	}

	public int getCount() {
		return mJFWebViewLayoutList.size();
	}

	public void setMaxJFWebViewCount(int count) {
		// The limit cannot drop below the present count; e.g. with 3 views,
		// setMaxJFWebViewCount(2) sets it to 3.
		mMaxJFWebViewCount = count >= getCount() ? count : getCount();
	}

	/**
	 * Linear scan; returns null when no layout has the given id.
	 */
	public JFWebView getJFWebView(int id) {
		JFWebView wv = null;
		for (JFWebViewLayout w : mJFWebViewLayoutList) {
			if (w.getJFWebViewId() == id) {
				wv = w.getJFWebView();
				break;
			}
		}

		return wv;
	}

	/**
	 * At the limit, returns -1 and changes nothing. Otherwise the new layout is appended and
	 * becomes current. Because ids keep growing, with ids 0, 1, 2 and 1 removed, the next call
	 * returns 3.
	 */
	public int addJFWebView() {
		if (getCount() < mMaxJFWebViewCount) {
			Log.d(TAG, "addJFWebView");
			// The old view must be hidden now, because the field is reassigned to the new view
			// just below.
			mCurrentJFWebView.setVisibility(View.GONE);
			
			JFWebViewLayout wv = newJFWebViewLayout();

			mCurrentJFWebView = wv.getJFWebView();
			mJFWebViewLayoutList.add(wv);

			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			addView(wv, p);
			
			notifyCurrentJFWebViewChanged(mCurrentJFWebView);

			return wv.getJFWebViewId();
		}
		return -1;
	}

	/**
	 * Returns 0 when the id was found and removed, -1 otherwise. The last view is never removed,
	 * so there is always a current one.
	 */
	public int removeJFWebView(int id) {
		if (getCount() > 1) {
			Log.d(TAG, "removeJFWebView");
			JFWebView wv = getJFWebView(id);
			if (wv != null) {
				if (wv == mCurrentJFWebView) {
					wv.setVisibility(View.GONE);
					// When the current view is removed, the first other view in the list becomes
					// current and visible.
					JFWebViewLayout first = mJFWebViewLayoutList.get(mJFWebViewLayoutList.get(0).getJFWebView() == wv ? 1 : 0);
					first.setVisibility(View.VISIBLE);
					mCurrentJFWebView = first.getJFWebView();
					mCurrentJFWebView.setVisibility(View.VISIBLE);
					notifyCurrentJFWebViewChanged(mCurrentJFWebView);
				}

				// The loop breaks right after the removal because the for-each iterator over the
				// LinkedList would throw if iteration went on after the list changed.
				for (JFWebViewLayout w : mJFWebViewLayoutList) {
					if (w.getJFWebViewId() == id) {
						mJFWebViewLayoutList.remove(w);
						removeView(w);
						break;
					}
				}

				return 0;
			}
		}

		return -1;
	}

	/**
	 * An unknown id or the id of the current view changes nothing and notifies no listener.
	 */
	public void show(int id) {
		JFWebView wv = getJFWebView(id);
		if (wv != null && wv != mCurrentJFWebView) {
			mCurrentJFWebView.setVisibility(View.GONE);
			mCurrentJFWebView = wv;
			mCurrentJFWebView.setVisibility(View.VISIBLE);
			
			notifyCurrentJFWebViewChanged(mCurrentJFWebView);
		}
	}
	
	public void refresh(int id) {
		JFWebView wv = getJFWebView(id);
		if(wv != null) {
			wv.reload();
		}
	}

	/**
	 * Reloads every view, hidden ones included.
	 */
	public void refreshAll() {
		for (JFWebViewLayout wv : mJFWebViewLayoutList) {
			wv.getJFWebView().reload();
		}
	}
	
	/**
	 * Back and forward history refer only to the current view.
	 */
	public boolean canGoBack() {
		return mCurrentJFWebView.canGoBack();
	}
	
	public boolean canGoForward() {
		return mCurrentJFWebView.canGoForward();
	}

	public JFWebView getCurrentJFWebView() {
		return mCurrentJFWebView;
	}
}

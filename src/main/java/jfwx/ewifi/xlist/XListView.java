/*
 * ListView with a pull-down header and a load-more footer. While the list is at the top and not
 * refreshing, onTouchEvent grows the header by finger travel / 1.8. On release it starts a refresh
 * if the header is taller than 60 dp, and collapses the header otherwise. startRefresh and
 * startLoadMore set busy flags and call the listener; the caller must call stopRefresh or
 * stopLoadMore to clear them, and until then repeat triggers are ignored. Loading more is blocked
 * while refreshing.
 */
package jfwx.ewifi.xlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 支持下拉刷新和加载更多的列表。
 * 在列表顶部向下拖动超过头部高度后松手即刷新（onRefresh）；
 * 开启加载更多后，点击底部的“加载更多”或滚动到底部即加载下一页（onLoadMore）。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Example: 90 px of finger travel grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼

	private IXListViewListener mListViewListener;

	// 头部：外层高度随下拉变化，内容固定高度
	private LinearLayout mHeaderView;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	/**
	 * 60 dp in pixels: the release-to-refresh threshold and the height held while refreshing.
	 */
	private int mHeaderHeight;
	/**
	 * -1 means no pointer is being tracked; non-move events reset it.
	 */
	private float mLastY = -1;
	private boolean mPullRefreshing = false;

	// 底部：外层包裹，内容隐藏时高度为0
	private LinearLayout mFooterView;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderHintView = new TextView(context);
		mHeaderHintView.setText("下拉刷新");
		mHeaderHintView.setTextColor(Color.GRAY);
		mHeaderTimeView = new TextView(context);
		mHeaderTimeView.setTextColor(Color.GRAY);
		mHeaderTimeView.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderHintView);
		mHeaderView.addView(mHeaderTimeView);
		// ListView gives a header of height 0 its natural height, so the header sits in a frame
		// that holds it to the height set here.
		FrameLayout headerFrame = new FrameLayout(context);
		// Starts at height 0, so the header stays hidden until pulled.
		headerFrame.addView(mHeaderView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so the header is never a clickable list item.
		addHeaderView(headerFrame, null, false);

		mFooterView = new LinearLayout(context);
		mFooterHintView = new TextView(context);
		mFooterHintView.setText("加载更多");
		mFooterHintView.setTextColor(Color.GRAY);
		mFooterHintView.setGravity(Gravity.CENTER);
		mFooterHintView.setMinHeight(mHeaderHeight * 2 / 3);
		// Hidden until setPullLoadEnable(true).
		mFooterHintView.setVisibility(View.GONE);
		mFooterHintView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.addView(mFooterHintView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(mFooterView, null, false);

		// Registers this list for the idle-state callback that triggers load-more; a ListView
		// keeps one scroll listener, so a later setOnScrollListener call replaces it.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 开启或关闭加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterHintView.setText("加载更多");
			mFooterHintView.setVisibility(View.VISIBLE);
		} else {
			// Disabling also clears the loading flag, so a later enable can load again.
			mPullLoading = false;
			mFooterHintView.setVisibility(View.GONE);
		}
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHintView.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHintView.setText("加载更多");
		}
	}

	/** 设置头部显示的最近刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText("最近更新:" + time);
		mHeaderTimeView.setVisibility(View.VISIBLE);
	}

	private void setHeaderHeight(int height) {
		// Clamps upward drags that would go below zero.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		// Reads the layout-param height rather than the measured height, so it returns the last
		// value set at once.
		return mHeaderView.getLayoutParams().height;
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHintView.setText("正在刷新...");
		// Holds the header open at full height until stopRefresh.
		setHeaderHeight(mHeaderHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignored when disabled, already loading, or refreshing.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterHintView.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was seen, the first event seeds mLastY so the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only at the top with no refresh running, and only when the header is already
			// open or the finger moves down; an open header follows drags both ways.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，拉出头部
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHintView.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新" : "下拉刷新");
				// Keeps the list at its top while the header grows, and returning true stops the
				// list from scrolling with the drag.
				setSelection(0);
				return true;
			}
			break;
		// Handles UP, CANCEL and any other action: tracking resets, and an open header is
		// resolved.
		default:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				// Refreshes only if the list is still at the top and the header passed the
				// threshold; otherwise the header collapses.
				if (getFirstVisiblePosition() == 0 && getHeaderHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 用户滚动停止时已到底部，加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}

/*
 * Ignores swipe gestures, so pages change only through setCurrentItem.
 */
package jfwx.ewifi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主界面的分页容器。页面只随底部栏切换（setCurrentItem），手指滑动不翻页，
 * 这样底部栏与当前页始终一致。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Both handlers return false, so touches reach the pages and never turn a page.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}

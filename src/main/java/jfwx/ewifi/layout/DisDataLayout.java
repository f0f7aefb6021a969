/*
 * Inflates the disdata_page layout and lets callers set the text of its showPageInfo view. Callers
 * can also set a click listener on its refreshLayout area.
 */
package jfwx.ewifi.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jfwx.ewifi.cinema.R;

/**
 * 
 * 无数据显示
 */
public class DisDataLayout extends FrameLayout {

	private LinearLayout mRefreshLayout;
	private TextView disDataTextview;
	public DisDataLayout(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.disdata_page, null);
		this.addView(view);
		mRefreshLayout = (LinearLayout) view.findViewById(R.id.refreshLayout);
		disDataTextview= (TextView) view.findViewById(R.id.showPageInfo);
	}
	public void setText(String strText){

		disDataTextview.setText(strText);
	}
	/**
	 * The listener goes on the whole refreshLayout, so a tap anywhere in that area triggers it.
	 */
	public void setmRefreshLayoutOnclick(OnClickListener  listener){
		mRefreshLayout.setOnClickListener(listener);
	}
}

/*
 * Full-size white overlay built in code: a FrameLayout centring a vertical block with a spinner
 * above a gray label. Since the overlay is clickable, taps stop here and never reach the views
 * underneath.
 */
package jfwx.ewifi.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 正在加载视图：铺满父布局，盖住下面的内容，中间显示进度圈和“加载中...”。
 */
public class LoadingPageLayout extends FrameLayout {

	public LoadingPageLayout(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		// 可点击，触摸不会传到下面的视图
		setClickable(true);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// Centres the spinner and the label horizontally within the block.
		content.setGravity(Gravity.CENTER_HORIZONTAL);

		ProgressBar progressBar = new ProgressBar(context);
		content.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(context);
		textView.setText("加载中...");
		textView.setTextColor(Color.GRAY);
		content.addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Gravity.CENTER in the frame params centres the block both ways in the overlay.
		addView(content, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}

/*
 * Shows a fixed note that no hotline exists and points users to feedback; back finishes, with the
 * usual Umeng hooks.
 */
package jfwx.ewifi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import jfwx.ewifi.cinema.R;

/**
 * @ClassName: ServiceHotlineActivity
 * @Description: 客服热线界面
 */
public class ServiceHotlineActivity extends Activity {
	private LinearLayout mLayoutBack = null;
	private TextView mTextViewHotline = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_hotline);
		PushAgent.getInstance(this).onAppStart();

		mLayoutBack = (LinearLayout) findViewById(R.id.btn_back);
		mTextViewHotline = (TextView) findViewById(R.id.tv_hotline);
		// The text is set in code, not loaded from resources.
		mTextViewHotline.setText("客服热线暂未开通。\n如有问题或建议，请在“我的”页面通过“意见反馈”告诉我们，我们会尽快回复。");
		mLayoutBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must stay paired with onPause for Umeng session counting.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

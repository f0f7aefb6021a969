/*
 * Shows the app label, the version name from Utils.getVersionName and a short description, and
 * finishes when back is tapped. Umeng push start-up runs in onCreate, and MobclickAgent calls
 * follow the resume and pause lifecycle.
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
import jfwx.ewifi.utils.Utils;

/**
 * @ClassName: AboutUsActivity
 * @Description: 关于我们界面，显示应用名称和当前版本
 */
public class AboutUsActivity extends Activity {
	private LinearLayout mLayoutBack = null;
	private TextView mTextViewAbout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		PushAgent.getInstance(this).onAppStart();

		mLayoutBack = (LinearLayout) findViewById(R.id.btn_back);
		mTextViewAbout = (TextView) findViewById(R.id.tv_about);
		// The label comes from the manifest through PackageManager, and the three parts are joined
		// with newlines.
		mTextViewAbout.setText(getApplicationInfo().loadLabel(getPackageManager())
				+ "\n版本：" + Utils.getVersionName()
				+ "\n\n连接免费Wi-Fi，参与明星活动，赚取积分兑换礼品，查看附近影院。");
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
		// Must stay paired with the onPause call so Umeng records the page session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

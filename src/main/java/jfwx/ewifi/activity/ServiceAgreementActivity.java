/*
 * Shows fixed four-point service-agreement text and finishes when back is tapped, with the same
 * Umeng push and analytics hooks as the other simple screens.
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
 * @ClassName: ServiceAgreementActivity
 * @Description: 服务协议界面
 */
public class ServiceAgreementActivity extends Activity {
	private LinearLayout mLayoutBack = null;
	private TextView mTextViewAgreement = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_agreement);
		PushAgent.getInstance(this).onAppStart();

		mLayoutBack = (LinearLayout) findViewById(R.id.btn_back);
		mTextViewAgreement = (TextView) findViewById(R.id.tv_agreement_content);
		// The text is built in code rather than from resources, with one numbered point per line.
		mTextViewAgreement.setText("1. 登录时使用的手机号用于认证上网、领取积分和礼品。\n"
				+ "2. 请遵守国家法律法规，不得利用本服务发布违法信息。\n"
				+ "3. 积分、礼品和代金券以活动说明为准。\n"
				+ "4. 网络速度和可用时间以热点现场情况为准。");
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

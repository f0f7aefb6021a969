/*
 * Shows the phone number passed in the "UserNumber" intent extra, formatted by
 * Utils.transformationnumber, with a back button that finishes the screen. It also reports app
 * start to the push agent and pairs the analytics onResume and onPause calls with the activity's
 * own lifecycle.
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


public class UserNumberActivity extends Activity{
      
	private LinearLayout mLayoutBack = null;
	private TextView mTextViewNumber = null;
	private String mUserNumber = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userphone);
		PushAgent.getInstance(this).onAppStart();
		mUserNumber = getIntent().getStringExtra("UserNumber");
		
		mLayoutBack = (LinearLayout) findViewById(R.id.btn_back);
		mTextViewNumber = (TextView) findViewById(R.id.tv_number);
		mTextViewNumber.setText(Utils.transformationnumber(mUserNumber));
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
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

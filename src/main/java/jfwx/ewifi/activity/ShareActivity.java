/*
 * Builds a share title, text and image from the "name" and "imgUrl" intent extras. A button click
 * passes them to ShareSDKWrapper for WeChat, QQ or Weibo, with NetCmd.TEST_SERVER_URL as the link.
 * Every click, back included, finishes the screen.
 */
package jfwx.ewifi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import jfwx.ewifi.ShareSDKWrapper;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.networkcmd.NetCmd;

/**
 * @ClassName: ShareActivity
 * @Description: 分享界面，选择微信、QQ或微博分享，结果由ShareSDKWrapper提示
 */
public class ShareActivity extends Activity implements OnClickListener {
	/**
	 * Created with the activity on the main thread, so the wrapper's posts run on the main looper.
	 */
	private Handler mHandler = new Handler();
	private String mTitle = null; // 分享标题（活动名称）
	private String mText = null; // 分享内容
	private String mImgUrl = null; // 分享图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareSDK is initialised before the layout and before any share call.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_share);
		PushAgent.getInstance(this).onAppStart();

		// 代金券界面不传任何内容，此时分享通用的文字
		String name = getIntent().getStringExtra("name");
		mImgUrl = getIntent().getStringExtra("imgUrl");
		// A missing image extra becomes "", so the wrapper never receives null.
		if (mImgUrl == null) {
			mImgUrl = "";
		}
		// A missing or empty name gives generic text; otherwise a name X gives title X and text
		// built around 【X】.
		if (name == null || name.equals("")) {
			mTitle = "分享";
			mText = "快来一起参加活动、领取代金券吧！";
		} else {
			mTitle = name;
			mText = "我正在关注【" + name + "】，快来一起看看吧！";
		}

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_share_weixin).setOnClickListener(this);
		findViewById(R.id.btn_share_qq).setOnClickListener(this);
		findViewById(R.id.btn_share_weibo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three platforms share the same link.
		String url = NetCmd.TEST_SERVER_URL;
		if (v.getId() == R.id.btn_share_weixin) {
			ShareSDKWrapper.shareToWeixin(this, mHandler, Wechat.NAME, mImgUrl, mText, url, mTitle);
		} else if (v.getId() == R.id.btn_share_qq) {
			ShareSDKWrapper.shareToQQ(this, mHandler, mImgUrl, mText, url);
		} else if (v.getId() == R.id.btn_share_weibo) {
			ShareSDKWrapper.shareToWinbo(this, mHandler, mImgUrl, mText, url);
		}
		// Runs right after the share call for every clicked view, including back.
		finish();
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

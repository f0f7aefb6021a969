/*
 * Phone-number login screen: the user enters a mobile number, requests an SMS code, then logs in.
 * `isOfficialWifi` picks the path for both steps. On official Wi-Fi, the login goes through
 * `AuthenticationManager` on a worker thread, and the result comes back through the listener
 * callbacks. Otherwise `loginCenter` posts straight to the test server. Timer threads and
 * callbacks only send message codes to `mHandler`, which makes the view changes on the main
 * thread. `mCanLogin` blocks repeat logins until a failure or `finishActivity` resets it, and
 * `mCounter` drives the 60-second resend countdown.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jfwx.ewifi.auth.AuthenticationServer;
import jfwx.ewifi.cinema.MainActivity;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.MyAccountModel;
import jfwx.ewifi.manager.AuthenticationManager;
import jfwx.ewifi.manager.OfficialWiFiManager;
import jfwx.ewifi.manager.WiFiManagerWrapper;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.widget.InProgressView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends Activity implements AuthenticationManager.AuthenticationManagerListener, TextWatcher {

	private InProgressView mProgressView = null;
	private TextView mBtnGetValidationCode = null;
	private RelativeLayout mBtnLogin = null;
	private EditText mEditPhoneNumber = null;
	private EditText mEditValidationCode = null;
	private LinearLayout mLayoutBack = null;
	private TextView mTextViewWiFiAgreement = null;
	private CheckBox mCheckBoxService = null;


	/**
	 * Auth type of the current SSID, set in `init`. When it is "jfwx", an empty code gets its own
	 * toast.
	 */
	private String mAuthType = "";
	/**
	 * Starts from `MainActivity.mAuthUrl`, may be replaced by `onAuthenticationNeedMoreInfo`, and
	 * is passed to `authenticate` on the official path.
	 */
	private String mAuthUrl = "";

	
	private String mPhoneNumber = "";
	private String mValidationCode = "";

	/**
	 * False while a login request is in flight, so further login taps are ignored.
	 */
	private boolean mCanLogin = true;
	private static final int COUNT_DOWN_RANGE = 60;
	private Timer mTimer = null;
	private MyAccountModel mMyAccountModel = new MyAccountModel();
	private Gson mGson = new Gson(); // 为了解析json
	/**
	 * A value above zero means a countdown is running and taps on the code button are ignored.
	 */
	private int mCounter = 0; 	// to control the count down of the timer task
	/**
	 * One Intent object shared by the authentication-success broadcast and the login-center
	 * broadcast.
	 */
	Intent intent = new Intent();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mProgressView.stopProgressView();
				Dialogshow("认证登录成功");
				intent.setAction("android.intent.authentication.through");
				intent.putExtra("AuthResult", "true");
				sendBroadcast(intent);
				// Waits 2000 ms so the success toast can be seen before the screen closes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finishActivity();
					}
				}, 2000);
				break;
			case 1:
				mProgressView.startProgressView();
				break;
			case 2:
				// Re-enables login so the user can retry after a failed authentication.
				mCanLogin = true;
				mProgressView.stopProgressView();
				break;
			case 3:
				finish();
				break;
			case 10:
				// Shows the remaining seconds in gray; after the first tick from 60 the button
				// reads 59.
				mBtnGetValidationCode.setTextColor(getResources().getColor(R.color.gray));
				mBtnGetValidationCode.setText((mCounter + "秒后重新获取"));
				break;
			case 11:
				// Resets the counter, so the next tap on the code button is accepted again.
				mCounter = 0;
				mBtnGetValidationCode.setText("重新获取");
				mBtnGetValidationCode.setTextColor(getResources().getColor(R.color.getCode));
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonenumber);
		initView();
		init();
		PushAgent.getInstance(this).onAppStart();
		// Paired with `removeListener` in `onDestroy`, so callbacks stop once the activity is
		// gone.
		AuthenticationManager.getInstance().addListener(this);
	}
	
	
    protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
    }

	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AuthenticationManager.getInstance().removeListener(this);
	}

	
	private void initView(){
		mBtnGetValidationCode = (TextView) findViewById(R.id.getverificationcode);
		mBtnLogin = (RelativeLayout) findViewById(R.id.btn_login);
		mEditPhoneNumber = (EditText) findViewById(R.id.et_login_phonenum);
		mEditValidationCode = (EditText) findViewById(R.id.et_login_code);
		mLayoutBack = (LinearLayout) findViewById(R.id.btn_back);
		mTextViewWiFiAgreement = (TextView) findViewById(R.id.tv_agreement);
		mCheckBoxService = (CheckBox) findViewById(R.id.cb_service);
		mProgressView = new InProgressView(this);
		mEditPhoneNumber.setFocusable(true);
		mEditPhoneNumber.setFocusableInTouchMode(true);
		mEditPhoneNumber.requestFocus();
		mEditPhoneNumber.addTextChangedListener(this);
		mEditValidationCode.addTextChangedListener(this);
		
		/***延迟弹出软键盘***/
		Timer timer = new Timer();
		// Runs on a Timer thread 500 ms after setup and toggles the soft keyboard for the focused
		// phone field.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditPhoneNumber
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}, 500);

		 
		mBtnGetValidationCode.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until the countdown reaches zero.
				if(mCounter <= 0) {
					String phoneNumber = mEditPhoneNumber.getText().toString();
					if(!Utils.isMobileNum(phoneNumber)) {
						toastForWrongPhone();
					}else{
						int ret = -1;
						// Only the official endpoint can return 100, which means the daily free
						// time is used up. The other endpoint returns only 0 or -1.
						if (isOfficialWifi()) {
							ret = requestValidationCode();
						}else {
							ret = nonOfficialWifiRequestValidationCode();
						}
						String toast = "获取验证码";
						if(0 == ret) {
							// On success, starts the countdown and moves focus to the code field
							// so the user can type the code.
							onGetValidationCodeDone();
							mEditPhoneNumber.clearFocus();
							mEditValidationCode.setFocusable(true);
							mEditValidationCode.setFocusableInTouchMode(true);
							mEditValidationCode.requestFocus();
							toast += "成功";
						} else if(100 == ret) {
							toast = "你今天免费上网时间已经用完";
						} else {
							toast += "失败";
						}
						Utils.createToast(LoginActivity.this,toast);
					}
				}

			}
		});

		// Starts checked. Unchecking disables the login button, and `onTextChanged` also checks
		// this box before enabling it.
		mCheckBoxService.setChecked(true);
		mCheckBoxService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked == true){
					mBtnLogin.setBackgroundResource(R.drawable.btn_login_selector);
					mBtnLogin.setClickable(true);
				}else{
					mBtnLogin.setBackgroundResource(R.drawable.login_bg_noclick);
					mBtnLogin.setClickable(false);
				}
			}
		});

		mBtnLogin.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(mCanLogin) {
					mPhoneNumber = mEditPhoneNumber.getText().toString();
					if(!Utils.isMobileNum(mPhoneNumber)) {
						toastForWrongPhone();
					}else{
						mValidationCode = mEditValidationCode.getText().toString();
						// Checks run in order. An empty code under type "jfwx" gets "请输入验证码". Any
						// other code whose length is not 6 (for example "12345", or an empty code
						// under another type) gets the invalid-code toast.
						if ("jfwx".equals(mAuthType)
								&& mValidationCode.equals("")) {
							Utils.createToast(LoginActivity.this, "请输入验证码");
						}
						// 判断验证码是否合法
						else if (mValidationCode.length() != 6) {
							Utils.createToast(LoginActivity.this, "请输入有效验证码");
						}
						else {
							// Cleared before either path starts. It is set back to true by handler
							// case 2, by the failure branches of `loginCenter`, or by
							// `finishActivity`.
							mCanLogin = false;
							// 判断是否是官方wifi
							// 官方wifi的操作
							if (isOfficialWifi()) {
								// Sends message 1 to show progress, then calls `authenticate`. The
								// result arrives through `onAuthenticationDone` or
								// `onAuthenticationFailed`, not as a return value.
								new Thread() {
									public void run() {
										mHandler.sendEmptyMessage(1);
										AuthenticationManager.getInstance().authenticate(
												true, mAuthUrl, mEditPhoneNumber.getText()
														.toString(),
												mEditValidationCode.getText().toString());
									}
								}.start();
							}
							// 非官方wifi的操作
							else {
								// Runs on the calling thread and handles its own toasts and state.
								loginCenter();
							}
						}
					}
				}
			}
		});


		mTextViewWiFiAgreement.setOnClickListener(new TextView.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ServiceAgreementActivity.class);
				startActivity(intent);
			}
		});

		mLayoutBack.setOnClickListener(new ImageView.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

	}

	
	private void init() {
		WifiInfo wifiInfo = WiFiManagerWrapper.getInstance().getWiFiInfo();
		String curSSID = null;
		// The SSID is reported wrapped in quotes, so they are stripped before lookup. With no
		// Wi-Fi info, `getType` receives null.
		if(null != wifiInfo && null != wifiInfo.getSSID()) {
			curSSID = wifiInfo.getSSID().replace("\"", "");
		}
		mAuthType = OfficialWiFiManager.getInstance().getType(curSSID);
		mAuthUrl = MainActivity.mAuthUrl;
		
	}
	
	
	private void toastForWrongPhone(){
		Utils.createToast(this,"请您输入正确的手机号码");
	}


	/**
	 * 返回上一页面
	 */
	private void finishActivity() {
		// Hides the keyboard and resets `mCanLogin` before finishing. Used by the back button and
		// by both delayed success runnables.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //收起键盘
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		mCanLogin = true;
		LoginActivity.this.finish();
	}


	/**
	 * 登录中心
	 */
	public void loginCenter() {
		// Posts mobile, verCode and trade=1. Code "00" means success, "12" means a wrong code, and
		// anything else means failure.
		String url = NetCmd.TEST_SERVER_URL + "/login/sms";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("mobile",
				mEditPhoneNumber.getText().toString()));

		nameValuePairs.add(new BasicNameValuePair("verCode",
				mEditValidationCode.getText().toString()));

		nameValuePairs.add(new BasicNameValuePair("trade", "1"));

		try {
			String respStr = HttpCmd.post(url, nameValuePairs, null);
			JSONObject jsonObject = new JSONObject(respStr);
			String codeString = jsonObject.getString("code");
			if (codeString.equals("00")) {
				// On success the account data is parsed, the phone number, accid, nick name and
				// avatar are saved, and they are broadcast with the "android.intent.login.center"
				// action.
				mMyAccountModel = mGson.fromJson(respStr, MyAccountModel.class);
				Utils.savePhoneNumber(mEditPhoneNumber.getText().toString());
				Utils.saveAccid(mMyAccountModel.data.accid);
				Utils.saveNickName(mMyAccountModel.data.nick_name);
				Utils.saveAvatar(mMyAccountModel.data.avatar);
				intent.setAction("android.intent.login.center");
				intent.putExtra("LoginCenter", "Success");
				intent.putExtra("NickName", mMyAccountModel.data.nick_name);
				intent.putExtra("Avatar", mMyAccountModel.data.avatar);
				sendBroadcast(intent);
				Dialogshow("登录成功");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finishActivity();
					}
				}, 2000);
			} else if(codeString.equals("12")) { // 验证码错误
				Utils.createToast(this, "验证码错误");
				mCanLogin = true;
			} else {
				Utils.createToast(this, "登陆失败");
				mCanLogin = true;
			}
		} catch (Exception e) {
			mCanLogin = true;
		}

	}

	
	/**
	 * 获取验证码
	 * @return -1: 失败	0: 成功	100: 不满足
	 */
	private int requestValidationCode() {
		// Defaults to -1, which stays for any unknown code or exception. Only "00" maps to 0 and
		// "100" maps to 100.
		int ret = -1;
		try {
			String url = NetCmd.getServerUrl() + "/jfapp/getAuth";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(
					"mobile", mEditPhoneNumber.getText().toString()));
			String respStr = HttpCmd.post(url, nameValuePairs, null);

			JSONObject jsonObject = new JSONObject(respStr);
			String codeString = jsonObject.getString("code");
			if(codeString.equals("00")) {
				ret = 0;
			} else if(codeString.equals("100")) {
				ret = 100;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	
	/**
	 * 非官方wifi获取验证码
	 * @return -1: 失败	0: 成功
	 */
	private int nonOfficialWifiRequestValidationCode() {
		// Same shape as `requestValidationCode`, but against the test server, and only "00" counts
		// as success.
		int ret = -1;
		try {
			String url = NetCmd.TEST_SERVER_URL + "/login/sendSms";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(
					"mobile", mEditPhoneNumber.getText().toString()));
			String respStr = HttpCmd.post(url, nameValuePairs, null);

			JSONObject jsonObject = new JSONObject(respStr);
			String codeString = jsonObject.getString("code");
			if(codeString.equals("00")) {
				ret = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
	

	
	/**
	 * 开始倒计时
	 */
	public void onGetValidationCodeDone() {
		// Cancels any running countdown so only one timer ticks at a time.
		if (null != mTimer) {
			mTimer.cancel(); // 为了刷新
		}
		mCounter = COUNT_DOWN_RANGE;
		mBtnGetValidationCode.setText(mCounter + "秒后重新获取");
		// A daemon timer whose first tick comes after 1 s and repeats every 1 s. Starting from 60,
		// the sixtieth tick brings the counter to 0, which cancels the timer and sends message 11.
		mTimer = new Timer(true);
		CountDownTask downTask = new CountDownTask();
		mTimer.schedule(downTask, 1000, 1000);
	}

	
	/**
	 * 弹框
	 */
	@SuppressLint("InflateParams")
	private void Dialogshow(String message){
		View layout = getLayoutInflater().inflate(
				R.layout.popwindow, null);
		TextView title = (TextView) layout.findViewById(R.id.tv_pop);
		title.setText(message);
		TextView prompt = (TextView) layout.findViewById(R.id.tv_tishi);
		// The second line of the popup appears only for the exact message "提交成功"; for any other
		// message it is removed from the layout.
		if(message.equals("提交成功")){
			prompt.setText("(2秒之后返回上一页)");
		}else{
			prompt.setVisibility(View.GONE);
		}

		// 使用Toast来显示Alert信息
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	
	/**
	 * 计数线程
	 *
	 */
	class CountDownTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the timer thread. It only changes the counter here and leaves all view
			// updates to `mHandler`.
			--mCounter;
			mHandler.sendEmptyMessage(10);
			if(mCounter <= 0) {
				mTimer.cancel();
				mHandler.sendEmptyMessage(11);
			}
				
		}
		
	}


	@Override
	public void onAuthenticationNeedMoreInfo(String authUrl) {
		// Keeps the URL the manager asks for, to be used on the next official login.
		mAuthUrl = authUrl;
	}


	@Override
	public void onAuthenticationStarted() {
		
	}


	@Override
	public void onAuthenticationFailed(int error) {
		// Re-enables login and hides progress through the handler, since this callback may not
		// come on the main thread.
		mHandler.sendEmptyMessage(2);
	}


	@Override
	public void onAuthenticationFailedSinceInvalidUrl(String authUrl) {
		
	}


	@Override
	public void onAuthenticationDone(AuthenticationServer.AuthResult authResult) {
		// An empty result URL closes the screen directly through message 3, with no toast or
		// broadcast. Any other URL goes through the success path of message 0.
		if(Utils.isEmptyString(authResult.mUrl)) {
			mHandler.sendEmptyMessage(3);
		}else {

			mHandler.sendEmptyMessage(0);
		}
	}


	@Override
	public void onAuthenticationResetServerUrl(String authServerUrl) {
		
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields feed this one watcher. The button is enabled only when both are non-empty
		// and the agreement box is checked.
		if(Utils.isEmptyString(mEditPhoneNumber.getText().toString()) ||
				Utils.isEmptyString(mEditValidationCode.getText().toString()) || (mCheckBoxService.isChecked()==false)) {
			mBtnLogin.setBackgroundResource(R.drawable.login_bg_noclick);
			mBtnLogin.setClickable(false);
		}else {
			mBtnLogin.setBackgroundResource(R.drawable.btn_login_selector);
			mBtnLogin.setClickable(true);
		}
	}


	@Override
	public void afterTextChanged(Editable s) {
		
	}


	private boolean isOfficialWifi() {
		boolean isOfficialWifi = false;
		// Wi-Fi counts as official only when the network is unavailable or `tryBaidu` does not
		// return 200. Then the SSID type must be "jfwx" or "jfkl". With reachable internet, it is
		// always treated as non-official.
		if(!Utils.isNetworkAvailable() || 200 != Utils.tryBaidu()) {
			WifiInfo wifiInfo = WiFiManagerWrapper.getInstance().getWiFiInfo();
			String curSSID = null;
			if(null != wifiInfo) {
				curSSID = wifiInfo.getSSID();
				String type = OfficialWiFiManager.getInstance().getType(curSSID);
				if("jfwx".equals(type) || "jfkl".equals(type)) {
					isOfficialWifi = true;
				}
			}
			
		}
		return isOfficialWifi;
	}
}

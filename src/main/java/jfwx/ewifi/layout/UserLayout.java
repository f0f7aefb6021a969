/*
 * Builds the user panel: avatar, a name or masked phone number, points, sign-in state, an
 * unread-message badge, and rows that open other screens. The constructor inflates user_layout and
 * registers three broadcast receivers and an AuthenticationManager listener. It then fills the
 * views from values stored in Utils and, when an accid is stored, fetches fresh data through
 * getMyAccountDetail. Login, logout, profile edits, authentication and change callbacks from three
 * activities all lead back to getMyAccountDetail or to mHandler, and both rewrite the same views.
 * The owner must call onActivityDestroy to undo the registrations made during construction.
 */
package jfwx.ewifi.layout;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.WiFiApplication;
import jfwx.ewifi.activity.EarnIntegralActivity;
import jfwx.ewifi.activity.FeedbackActivity;
import jfwx.ewifi.activity.IntegralMallActivity;
import jfwx.ewifi.activity.IntegrationCenterActivity;
import jfwx.ewifi.activity.LoginActivity;
import jfwx.ewifi.activity.MyAccountActivity;
import jfwx.ewifi.activity.MyGiftActivity;
import jfwx.ewifi.activity.MyNewsActivity;
import jfwx.ewifi.activity.SettingActivity;
import jfwx.ewifi.activity.SignGiftActivity;
import jfwx.ewifi.activity.WantToGoActivity;
import jfwx.ewifi.auth.AuthenticationServer;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.MyAccountModel;
import jfwx.ewifi.manager.AuthenticationManager;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as an authentication listener and as the change listener of three activities, so
 * outside events can make the panel reload its account data.
 */
public class UserLayout extends FrameLayout implements AuthenticationManager.AuthenticationManagerListener,
		SignGiftActivity.OnChangeListener {

	private Context mContext = null;

	private RelativeLayout mLayoutSign = null;// 每天签到布局
	private ImageView mImageViewSign = null;// 签到图标
	private TextView mTextViewIntegral = null;// 积分
	private TextView mTextViewSign = null;// 签到
	private RelativeLayout mLayoutIntegral = null;// 积分
	private RelativeLayout mLayoutSetUp = null;// 设置
	private RelativeLayout mLayoutMySpeak = null;// 我要吐槽
	private RelativeLayout mLayoutShopping = null;// 积分商城
	private RelativeLayout mLayoutWangToGo = null;// 想去的电影院
	private RelativeLayout mLayoutMyGift = null;// 我的礼品
	private RelativeLayout mLayoutMyMessage = null;// 我的消息
	private ImageView mImageViewHead = null;// 头像
	private Button mNumberOfUnreadMessages =null;//未读消息的数量
	private TextView mTextViewName = null;// 姓名或手机号
	/**
	 * Set from the NickName extra of the edit-user broadcast and read by handler messages 11 and
	 * 12.
	 */
	private String mNickName = null;// 姓名
	/**
	 * Replaced by each successful parse in getMyAccountDetail; the initial empty model is only a
	 * placeholder until the first response.
	 */
	private MyAccountModel myAccountModel = new MyAccountModel();
	private Gson mGson = new Gson();
	private LoginCenterReceiver mLoginCenterReceiver = null;
	private EditUserUserInformation mEditUserUserInformation = null;
	private ExitLoginReceiver mExitLoginReceiver = null;
	private int mHeadResId;
	/**
	 * Holds an avatar value, either a digit string used directly as a resource id or a drawable
	 * name. The edit-user broadcast writes it, and so does getMyAccountDetail when the avatar is
	 * digits only.
	 */
	private String mHead = null;// 头像
	/**
	 * Kept as the string "true" or "false". The sign row opens SignGiftActivity only while it
	 * equals "true"; otherwise a tap calls DoSign.
	 */
	private String isSign = "false";

	public UserLayout(Context context) {
		super(context);
		this.mContext = context;
		initview(context);
				
		// These registrations are static, so when any of the three activities calls onChange on
		// this instance, the account data is reloaded.
		IntegrationCenterActivity.setOnChangeListener(this);
		EarnIntegralActivity.setOnChangeListener(this);
		SignGiftActivity.setOnChangeListener(this);
	}

	public void setGiftClickListener(OnGiftClickListener onGiftListener) {

	}

	public interface OnGiftClickListener {
		void OnGiftClick();
	}

	/**
	 * Must be called once when the hosting activity is destroyed, to release the receivers
	 * registered in initview. A second call throws IllegalArgumentException, because
	 * unregisterReceiver rejects receivers that are no longer registered.
	 */
	public void onActivityDestroy() {
		mContext.unregisterReceiver(mLoginCenterReceiver);
		mContext.unregisterReceiver(mEditUserUserInformation);
		mContext.unregisterReceiver(mExitLoginReceiver);
		AuthenticationManager.getInstance().removeListener(this);
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	private void initview(final Context context) {
		// Animates child views as they are added or removed within this frame.
		this.setLayoutTransition(new LayoutTransition());
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.user_layout, null);
		addView(view);

		// All three receivers are registered on mContext, so they can only be unregistered through
		// the same context in onActivityDestroy.
		mLoginCenterReceiver = new LoginCenterReceiver();
		IntentFilter loginFilter = new IntentFilter("android.intent.login.center");
		mContext.registerReceiver(mLoginCenterReceiver, loginFilter);
		AuthenticationManager.getInstance().addListener(this);

		mExitLoginReceiver = new ExitLoginReceiver();
		IntentFilter exitLoginFilter = new IntentFilter("android.intent.ExitLogin");
		mContext.registerReceiver(mExitLoginReceiver, exitLoginFilter);
		AuthenticationManager.getInstance().addListener(this);

		mEditUserUserInformation = new EditUserUserInformation();
		IntentFilter editUserFilter = new IntentFilter("android.intent.edit.User");
		mContext.registerReceiver(mEditUserUserInformation, editUserFilter);

		mLayoutSign = (RelativeLayout) view.findViewById(R.id.rl_sign);
		mNumberOfUnreadMessages = (Button) view.findViewById(R.id.number_of_read_messages);
		mTextViewIntegral = (TextView) view.findViewById(R.id.tv_integral);
		mTextViewSign = (TextView) view.findViewById(R.id.tv_sign);
		mImageViewSign = (ImageView) view.findViewById(R.id.iv_sign);
		mImageViewHead = (ImageView) view.findViewById(R.id.iv_head);
		mLayoutWangToGo = (RelativeLayout) view.findViewById(R.id.rl_want_to_go);
		mLayoutMyGift = (RelativeLayout) view.findViewById(R.id.rl_my_gift);
		mLayoutMyMessage = (RelativeLayout) view.findViewById(R.id.rl_my_message);
		mLayoutShopping = (RelativeLayout) view.findViewById(R.id.rl_shopping);
		mLayoutIntegral = (RelativeLayout) view.findViewById(R.id.rl_integral);
		mTextViewName = (TextView) view.findViewById(R.id.tv_login);
		mLayoutSetUp = (RelativeLayout) view.findViewById(R.id.rl_set_up);
		mLayoutMySpeak = (RelativeLayout) view.findViewById(R.id.rl_my_speak);

		// The first display comes from values saved locally by earlier runs; getMyAccountDetail
		// below replaces them when an account is stored.
		String phoneNumber = Utils.getPhoneNum();
		if (!Utils.isEmptyString(Utils.getNAvatar())) {

			// A digit-only avatar string is parsed as a resource id, for example "2130837504" goes
			// straight to setImageResource. Any other string, for example "head_2", is resolved as
			// the drawable named head_2 in this package. Each pass of the loop sets the same
			// image.
			for (char digit : Utils.getNAvatar().toCharArray()) {
				if (TextUtils.isDigitsOnly(Utils.getNAvatar())) {
					mImageViewHead.setImageResource(Integer.parseInt(Utils.getNAvatar()));
				} else {
					Resources resource = mContext.getResources();
					mHeadResId = resource.getIdentifier(mContext.getPackageName() + ":drawable/" + Utils.getNAvatar(), null,
							null);
					mImageViewHead.setImageResource(mHeadResId);
				}
			}
		}
		// The nickname wins. Without one, the phone number is shown after passing through
		// Utils.transformationnumber, and with neither the layout's default text stays.
		if (!Utils.isEmptyString(Utils.getNickName())) {
			mTextViewName.setText(Utils.getNickName());
		} else {
			if (phoneNumber != null && !phoneNumber.equals("")) {
				mTextViewName.setText(Utils.transformationnumber(phoneNumber));
			}
		}

		// Only a stored accid identifies the user to the server, so without one no request is
		// made.
		if (!Utils.isEmptyString(Utils.getAccid())) {
			getMyAccountDetail();
		}

		// The head, mall, points, sign, want-to-go, gift and message rows open LoginActivity while
		// no accid is stored. Settings and feedback open regardless of login state.
		mImageViewHead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isEmptyString(Utils.getAccid())) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, MyAccountActivity.class);
					context.startActivity(intent);
				}
			}
		});

		mLayoutShopping.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isEmptyString(Utils.getAccid())) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					Intent i = new Intent(context, IntegralMallActivity.class);
					// Passes mStoreAddress as the StoreAddress extra; this class never assigns it,
					// so it is sent as null.
					i.putExtra("StoreAddress", mStoreAddress);
					context.startActivity(i);
				}
			}
		});
		mLayoutIntegral.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isEmptyString(Utils.getAccid())) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);

				} else {
					Intent intent = new Intent(context, IntegrationCenterActivity.class);
					context.startActivity(intent);
				}
			}
		});

		mLayoutSign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isEmptyString(Utils.getAccid())) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					// Once signed in for the period reported by the server, a tap shows the
					// rewards screen instead of signing again.
					if(isSign.equals("true")){
						Intent intent = new Intent(context, SignGiftActivity.class);
						context.startActivity(intent);
					}else{
						DoSign();	
					}
							
				}
			}
		});
		mLayoutSetUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SettingActivity.class);
				context.startActivity(intent);
			}
		});

		mLayoutMySpeak.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FeedbackActivity.class);
				context.startActivity(intent);
			}
		});
		mLayoutWangToGo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isEmptyString(Utils.getAccid())) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(context, WantToGoActivity.class);
					context.startActivity(intent);
				}
			}
		});
		mLayoutMyGift.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isEmptyString(Utils.getAccid())) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(context, MyGiftActivity.class);
					context.startActivity(intent);
				}
			}
		});
		mLayoutMyMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isEmptyString(Utils.getAccid())) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(context, MyNewsActivity.class);
					context.startActivity(intent);
				}
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	public void getMyAccountDetail() {

		// Posts the stored accid to the account endpoint and rewrites the panel from the reply. A
		// reply counts only when its "code" field is "00", and the full body is then parsed into
		// MyAccountModel.
		String url = NetCmd.TEST_SERVER_URL + "/cinema/accountCenter/getUserData";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("accid", Utils.getAccid()));
		if (!Utils.isEmptyString(Utils.getAccid())) {
			String respStr = HttpCmd.post(url, nvps);
			String codeString = null;
			if (!Utils.isEmptyString(respStr)) {

				try {
					JSONObject jsonObject = new JSONObject(respStr);
					// A missing or malformed code leaves codeString null, which the check below
					// treats as failure with no UI change.
					codeString = jsonObject.getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!Utils.isEmptyString(codeString) && codeString.equals("00")) {
					try {
						// Any exception in this block, such as a null noReadNum or avatar in the
						// reply, is caught and printed. Updates made before the failing line stay
						// applied and the later ones are skipped.
						myAccountModel = mGson.fromJson(respStr, MyAccountModel.class);
						// Saving accid, nickname and avatar lets the next construction show them
						// before the network reply arrives.
						Utils.saveAccid(myAccountModel.data.accid);
						Utils.saveNickName(myAccountModel.data.nick_name);
						Utils.saveAvatar(myAccountModel.data.avatar);
						
						// A count of "0" hides the badge; any other string, for example "3", shows
						// the badge with that text.
						if(myAccountModel.data.noReadNum.equals("0")){
							mNumberOfUnreadMessages.setVisibility(View.GONE);
						}else{
							mNumberOfUnreadMessages.setVisibility(View.VISIBLE);
							mNumberOfUnreadMessages.setText(myAccountModel.data.noReadNum);
						}
						// For an integral of 120 the text reads "120积分".
						mTextViewIntegral.setText(myAccountModel.data.integral + "积分");
						if (Utils.isEmptyString(myAccountModel.data.nick_name)) {
							mTextViewName.setText(Utils.transformationnumber(Utils.getPhoneNum()));
						} else {
							mTextViewName.setText(myAccountModel.data.nick_name);
						}

						// Only the exact string "true" marks the user as signed; null, empty or
						// any other value resets isSign to "false" and restores the unsigned icon
						// and text.
						if (!Utils.isEmptyString(myAccountModel.data.sign) && myAccountModel.data.sign.equals("true")) {
							isSign = myAccountModel.data.sign;
							mImageViewSign.setBackgroundResource(R.drawable.sign_bg);
							mTextViewSign.setText("看本月奖励");
							mTextViewSign.setTextColor(getResources().getColor(R.color.tv_sign));
						} else {
							isSign = "false";
							mImageViewSign.setBackgroundResource(R.drawable.no_sign_bg);
							mTextViewSign.setText("每日签到");
						}

						for (char digit : myAccountModel.data.avatar.toCharArray()) {
							if (TextUtils.isDigitsOnly(myAccountModel.data.avatar)) {
								mImageViewHead.setImageResource(Integer.parseInt(myAccountModel.data.avatar));
								mHead = myAccountModel.data.avatar;
							} else {
								Resources resource = mContext.getResources();
								int id = resource.getIdentifier(
										mContext.getPackageName() + ":drawable/" + myAccountModel.data.avatar, null,
										null);
								mImageViewHead.setImageResource(id);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Reloads the account data when a login broadcast carries LoginCenter equal to "Success".
	 */
	public class LoginCenterReceiver extends BroadcastReceiver {
		@SuppressLint("SdCardPath")
		@Override
		public void onReceive(final Context context, Intent intent) {
			String result = intent.getStringExtra("LoginCenter");
			if (!Utils.isEmptyString(result)) {
				if (result.equals("Success")) {
					getMyAccountDetail();
				}
			}
		}
	}

	/**
	 * Stores the NickName and Head extras before checking the result. Only an EditUser value of
	 * "Success" posts message 12, which redraws the head and name from those fields.
	 */
	public class EditUserUserInformation extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			String result = intent.getStringExtra("EditUser");
			mNickName = intent.getStringExtra("NickName");
			mHead = intent.getStringExtra("Head");
			if (!Utils.isEmptyString(result)) {
				if (result.equals("Success")) {
					mHandler.sendEmptyMessage(12);
				}
			}
		}
	}

	/**
	 * A logout broadcast with ExitLogin equal to "Success" posts message 10 to reset the panel.
	 */
	public class ExitLoginReceiver extends BroadcastReceiver {
		@SuppressLint("SdCardPath")
		@Override
		public void onReceive(final Context context, Intent intent) {
			String result = intent.getStringExtra("ExitLogin");
			if (!Utils.isEmptyString(result)) {
				if (result.equals("Success")) {
					mHandler.sendEmptyMessage(10);
				}
			}
		}
	}

	@Override
	public void onAuthenticationNeedMoreInfo(String redirectionUrl) {

	}

	@Override
	public void onAuthenticationStarted() {

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				Utils.createToast(WiFiApplication.getInstance(), "已退出");
				// Only the visible views are reset; isSign and the badge keep their last values,
				// while the row click handlers check the stored accid.
				mImageViewHead.setImageResource(R.drawable.user_head);
				mTextViewName.setText("点击登录");
				mImageViewSign.setBackgroundResource(R.drawable.no_sign_bg);
				mTextViewSign.setText("每日签到");
				mTextViewIntegral.setText("我的积分");
				break;
			case 11:
				String phoneNumber = Utils.getPhoneNum();
				if (!Utils.isEmptyString(mHead)) {

					for (char digit : mHead.toCharArray()) {
						if (TextUtils.isDigitsOnly(mHead)) {
							mImageViewHead.setImageResource(Integer.parseInt(mHead));
						} else {
							Resources resource = mContext.getResources();
							int id = resource.getIdentifier(
									mContext.getPackageName() + ":drawable/" + Utils.getNAvatar(), null, null);
							mImageViewHead.setImageResource(id);
						}
					}
				}

				if (!Utils.isEmptyString(mNickName)) {
					mTextViewName.setText(mNickName);
				} else if (!Utils.isEmptyString(phoneNumber)) {
					mTextViewName.setText(Utils.transformationnumber(phoneNumber));
				}

				break;
			case 12:

				if (!Utils.isEmptyString(mHead)) {
					for (char digit : mHead.toCharArray()) {
						if (TextUtils.isDigitsOnly(mHead)) {
							mImageViewHead.setImageResource(Integer.parseInt(mHead));
						} else {
							Resources resource = mContext.getResources();
							int id = resource.getIdentifier(mContext.getPackageName() + ":drawable/" + mHead, null,
									null);
							mImageViewHead.setImageResource(id);
						}
					}
				}

				// Unlike message 11, an empty nickname leaves the current name text in place.
				if (!Utils.isEmptyString(mNickName)) {
					mTextViewName.setText(mNickName);
				}
				break;
			case 13:
				getMyAccountDetail();
				break;
			}
		}
	};

	private void DoSign() {
		// Posts the accid to the sign endpoint. A reply with code "00" marks the user as signed,
		// shows the sign toast and reloads the account so the points text reflects the sign-in. A
		// missing code throws JSONException, which is caught with no UI change.
		String url = NetCmd.TEST_SERVER_URL + "/cinema/sign/doSign";

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("accid", Utils.getAccid()));
		Log.d("ddddd", Utils.getAccid());
		String respStr = HttpCmd.post(url, nvps);

		if (!Utils.isEmptyString(respStr)) {
			try {
				JSONObject jsonObject = new JSONObject(respStr);
				String code = jsonObject.getString("code");
				if (code.equals("00")) {
					isSign = "true";
					mImageViewSign.setBackgroundResource(R.drawable.sign_bg);
					mTextViewSign.setText("看本月奖励");
					mTextViewSign.setTextColor(getResources().getColor(R.color.tv_sign));
					Dialogshow();
					getMyAccountDetail();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("InflateParams")
	private void Dialogshow() {
		// Casts mContext to Activity, so the view must be constructed with an Activity context or
		// this throws ClassCastException.
		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
		View layout = inflater.inflate(R.layout.sign, null);
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	@Override
	public void onAuthenticationFailed(int errorCode) {

	}

	@Override
	public void onAuthenticationDone(AuthenticationServer.AuthResult authResult) {
		// Only an authentication result with a non-empty accid triggers a reload, through message
		// 13 on mHandler.
		if (!Utils.isEmptyString(authResult.mAccid)) {
			mHandler.sendEmptyMessage(13);
		}
	}

	private String mStoreAddress;

	@Override
	public void onAuthenticationFailedSinceInvalidUrl(String redirectionUrl) {

	}

	@Override
	public void onAuthenticationResetServerUrl(String url) {

	}


	/**
	 * Called through the static listener registrations in the constructor; it reloads the account
	 * data on the caller's thread.
	 */
	@Override
	public void onChange() {
		getMyAccountDetail();
		
	}
}

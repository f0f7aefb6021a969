/*
 * Shows the user's points page. It loads the points total, nickname, avatar and per-task claim
 * state from the server, and lets the user do a daily sign-in or claim one-off rewards. onCreate
 * binds the views, then calls getEarnIntegral, which posts the account id, maps the JSON reply
 * with Gson and restyles the buttons. DoSign and ReceivePoints post their own requests; on code
 * "00" they mark the button as claimed, show a toast, reload through getEarnIntegral and call the
 * static listener. Three tab buttons switch which of three task layouts is visible.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.EarnIntegralModel;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnIntegralActivity extends Activity {

	private ImageView UserHeadImageView = null;
	private TextView UserNameTextView = null;
	private TextView userIntegralTextView = null;
	private Button taskEveryDayButton = null;
	private Button taskGameButton = null;
	private Button taskNoviceButton = null;
	private Button signButton = null;
	private Button registerMemberReceiveButton = null;
	private Button setHeadReceiveButton = null;
	private Button setNicknameReceiveButton = null;
	private Button mengyibaoReceiveButton = null;
	private Button gameJianrenReceiveButton = null;
	private Button gameZhaonimeiReceiveButton = null;
	private Button duihuanButton = null;
	private LinearLayout backButton = null;
	/**
	 * Null until the first successful getEarnIntegral, then "true" or "false"; the sign click
	 * handler only skips the request when it is "true".
	 */
	private String isSign;
	/**
	 * Static, so one listener is shared by every instance of this activity. DoSign and
	 * ReceivePoints call onChange on it after a "00" reply, so it must be set before then.
	 */
	private static SignGiftActivity.OnChangeListener mListener;
	private RelativeLayout taskEveryDayLayout = null;
	private RelativeLayout taskGameLayout = null;
	private RelativeLayout taskNoviceLayout = null;
	/**
	 * Replaced by a fresh Gson result on each successful getEarnIntegral; its data field supplies
	 * every value shown on the page.
	 */
	private EarnIntegralModel mEarnIntegralModel = new EarnIntegralModel();
	private Gson mGson = new Gson();
	/**
	 * Replaces any listener set earlier; the latest call applies to all instances.
	 */
	public static void setOnChangeListener(SignGiftActivity.OnChangeListener listener) {
		mListener = listener;
		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earn_integral);
		// initView must run first, because getEarnIntegral writes into the views that initView
		// looks up.
		initView();
		getEarnIntegral();
	}

	/**
	 * 初始化内容
	 */
	private void initView() {
		UserHeadImageView = (ImageView) findViewById(R.id.user_head);
		UserNameTextView = (TextView) findViewById(R.id.user_name);
		userIntegralTextView = (TextView) findViewById(R.id.user_jifen);
		taskEveryDayButton = (Button) findViewById(R.id.btn_everyDay_task);
		taskGameButton = (Button) findViewById(R.id.btn_game_task);
		taskNoviceButton = (Button) findViewById(R.id.btn_novive_task);
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		taskEveryDayLayout = (RelativeLayout) findViewById(R.id.rl_everyday_task);
		taskGameLayout = (RelativeLayout) findViewById(R.id.rl_game_task);
		taskNoviceLayout = (RelativeLayout) findViewById(R.id.rl_novice_task);
		signButton = (Button) findViewById(R.id.btn_sign);
		duihuanButton = (Button) findViewById(R.id.btn_goDuihuan);
		
		registerMemberReceiveButton = (Button) findViewById(R.id.btn_register_member_receive);
		setHeadReceiveButton = (Button) findViewById(R.id.btn_set_head_receive);
		setNicknameReceiveButton = (Button) findViewById(R.id.btn_set_nickname_receive);
		mengyibaoReceiveButton = (Button) findViewById(R.id.btn_mengyibao_receive);
		gameJianrenReceiveButton = (Button) findViewById(R.id.btn_game_jianren_receive);
		gameZhaonimeiReceiveButton = (Button) findViewById(R.id.btn_game_zhaonimei_receive);
		
		
		duihuanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EarnIntegralActivity.this,IntegralMallActivity.class);
				startActivity(intent);
			}
		});
		
		signButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isSign is null until getEarnIntegral has a "00" response, so clicks before that
				// still send a sign request.
				if (!"true".equals(isSign))
				DoSign(signButton);
			}
		});
		// Each claim button sends its own type code: "1" for register member, "2" for set head,
		// "3" for set nickname. ReceivePoints picks the toast text from the same code.
		registerMemberReceiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReceivePoints("1",registerMemberReceiveButton);
			}
		});
		setHeadReceiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReceivePoints("2",setHeadReceiveButton);
			}
		});
		setNicknameReceiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReceivePoints("3",setNicknameReceiveButton);
			}
		});
		
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// Starts with the daily tab styled as selected. No visibility is set here, so which layout
		// shows at start comes from the layout file.
		taskEveryDayButton
				.setBackgroundResource(R.drawable.tab_selected);
		taskEveryDayButton.setTextColor(Color.WHITE);
		// Each of the three tab handlers gives its own button tab_selected with white text and
		// shows only its own layout. It puts the others back to their fixed shapes (tab_left,
		// tab_zhong, tab_right) with black text.
		taskEveryDayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				taskEveryDayButton
				.setBackgroundResource(R.drawable.tab_selected);
		taskEveryDayButton.setTextColor(Color.WHITE);
		taskGameButton.setBackgroundResource(R.drawable.tab_right);
		taskGameButton.setTextColor(getResources().getColor(R.color.black));
		taskNoviceButton.setBackgroundResource(R.drawable.tab_zhong);
		taskNoviceButton.setTextColor(getResources().getColor(R.color.black));	
		taskEveryDayLayout.setVisibility(View.VISIBLE);
		taskGameLayout.setVisibility(View.GONE);
		taskNoviceLayout.setVisibility(View.GONE);
			}
		});
		taskGameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				taskEveryDayButton
				.setBackgroundResource(R.drawable.tab_left);
		taskEveryDayButton.setTextColor(getResources().getColor(R.color.black));
		taskGameButton.setBackgroundResource(R.drawable.tab_selected);
		taskGameButton.setTextColor(Color.WHITE);
		taskNoviceButton.setBackgroundResource(R.drawable.tab_zhong);
		taskNoviceButton.setTextColor(getResources().getColor(R.color.black));
		taskEveryDayLayout.setVisibility(View.GONE);
		taskGameLayout.setVisibility(View.VISIBLE);
		taskNoviceLayout.setVisibility(View.GONE);
		
			}
		});
		taskNoviceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				taskEveryDayButton
				.setBackgroundResource(R.drawable.tab_left);
		taskEveryDayButton.setTextColor(getResources().getColor(R.color.black));
		taskGameButton.setBackgroundResource(R.drawable.tab_right);
		taskGameButton.setTextColor(getResources().getColor(R.color.black));
		taskNoviceButton.setBackgroundResource(R.drawable.tab_selected);
		taskNoviceButton.setTextColor(Color.WHITE);
		taskEveryDayLayout.setVisibility(View.GONE);
		taskGameLayout.setVisibility(View.GONE);	
		taskNoviceLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 每日签到接口
	 * @param btn
	 */
	private void DoSign(Button btn) {
		// The request carries only the account id. If the reply is empty, is not parsable JSON, or
		// has any code but "00", the method does nothing and the button stays clickable.
		String url = NetCmd.TEST_SERVER_URL + "/cinema/sign/doSign";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid",Utils.getAccid()));
		String respStr = HttpCmd.post(url, params);
		String codeString = null;
		if (!Utils.isEmptyString(respStr)) {
			try {
				codeString = new JSONObject(respStr).getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ("00".equals(codeString)) {
				// Restyled directly with recieve_btn; if the reload below returns isSign "true",
				// getEarnIntegral restyles it again with dis_recieve and sets isSign.
				signButton.setEnabled(false);
				signButton.setText("已领取");
				signButton.setTextColor(getResources().getColor(R.color.btn_disrecieve));
				signButton.setBackgroundResource(R.drawable.recieve_btn);
				Dialogshow("签到成功", "恭喜您获得5积分");
				// Reloads first so the new total shows, then tells the listener.
				getEarnIntegral();
				mListener.onChange();
			}
			
		}
	}

	/**
	 * 领取积分接口
	 */
	private void ReceivePoints(String type,Button btn){
		// Handles the reply the same way DoSign does, but restyles the button passed in. Example:
		// type "2" with code "00" disables the set-head button, shows "已领取", reloads and toasts 10
		// points.
		String url = NetCmd.TEST_SERVER_URL + "/integral/ReceivePoints";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid",Utils.getAccid()));
		params.add(new BasicNameValuePair("type",type));
		String respStr = HttpCmd.post(url, params);
		String codeString = null;
		if (!Utils.isEmptyString(respStr)) {
			try {
				codeString = new JSONObject(respStr).getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ("00".equals(codeString)) {
				btn.setEnabled(false);
				btn.setText("已领取");
				btn.setTextColor(getResources().getColor(R.color.btn_disrecieve));
				btn.setBackgroundResource(R.drawable.dis_recieve);
				getEarnIntegral();
				// Only types "1", "2" and "3" get a toast; any other type still marks the button
				// and notifies the listener.
				if (type.equals("1")) {
					Dialogshow("领取成功", "恭喜您获得100积分");
				} else if(type.equals("2")){
					Dialogshow("领取成功", "恭喜您获得10积分");
				}else if(type.equals("3")){
					Dialogshow("领取成功", "恭喜您获得10积分");
				}
				mListener.onChange();
			}
		}
	}
	
	
	@SuppressLint("InflateParams")
	private void Dialogshow(String titleText, String promptText) {
		// With a null parent, the inflated layout serves only as the toast's view and is not added
		// to this activity.
		View layout = getLayoutInflater().inflate(R.layout.sign, null);
		TextView title = (TextView) layout.findViewById(R.id.tv_pop);
		TextView prompt = (TextView) layout.findViewById(R.id.tv_tishi);
		title.setText(titleText);
		prompt.setText(promptText);
		// A custom Toast, centred for the short duration, so the message goes away without any
		// user action.
		Toast toast = new Toast(EarnIntegralActivity.this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * 根据后台返回参数改变按钮样式
	 * @param state 后台给的参数
	 * @param btn			改变样式的按钮
	 */
	@SuppressLint("ResourceAsColor")
	private void setBottonStyle(String state , Button btn) {
		// Integer.parseInt throws NumberFormatException for a null, empty or non-numeric state,
		// and neither this method nor getEarnIntegral catches it.
		int flag = Integer.parseInt(state);
		// States 0 and 2 both disable the button and differ only in text; 1 is the only state that
		// enables it. Example: "2" parses to 2 and shows a disabled "已领取".
		switch (flag) {
		case 0:
			btn.setEnabled(false);
			btn.setText("领取");
			btn.setTextColor(getResources().getColor(R.color.btn_disrecieve));
			btn.setBackgroundResource(R.drawable.dis_recieve);
			break;
		case 1:
			btn.setEnabled(true);
			btn.setText("领取");
			btn.setTextColor(getResources().getColor(R.color.btn_recieve));
			btn.setBackgroundResource(R.drawable.recieve);
			break;
		case 2:
			btn.setEnabled(false);
			btn.setText("已领取");
			btn.setTextColor(getResources().getColor(R.color.btn_disrecieve));
			btn.setBackgroundResource(R.drawable.dis_recieve);
			break;

		// Any other number leaves the button as it was.
		default:
			break;
		}
	}
	/**
	 * 返回数据绑定
	 */
	private void getEarnIntegral() {
		// Called from onCreate and after each successful sign or claim. All view state below is
		// rebuilt only when the code is "00"; otherwise the views keep their previous content.
		String url = NetCmd.TEST_SERVER_URL + "/integral/earnPoints";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid",Utils.getAccid()));
		String respStr = HttpCmd.post(url, params);
		String codeString = null;
		if (!Utils.isEmptyString(respStr)) {
			try {
				codeString = new JSONObject(respStr).getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ("00".equals(codeString)) {
				// The whole reply is mapped, and the code below reads data and its string fields
				// without null checks, so the reply must contain them.
				mEarnIntegralModel = mGson.fromJson(respStr, EarnIntegralModel.class);
				UserNameTextView.setText(mEarnIntegralModel.data.nick_name);
				userIntegralTextView.setText(mEarnIntegralModel.data.integral+"积分");
				// An empty nickname falls back to the phone number passed through
				// Utils.transformationnumber, replacing the text set just above.
				if(Utils.isEmptyString(mEarnIntegralModel.data.nick_name)){
					UserNameTextView.setText(Utils.transformationnumber(Utils.getPhoneNum()));
				}else{
					UserNameTextView.setText(mEarnIntegralModel.data.nick_name);
				}
				// Only the "true" case restyles signButton; for "false" the button keeps its
				// current state, which on first load is the layout default.
				if (mEarnIntegralModel.data.isSign.equals("true")) {
					isSign = mEarnIntegralModel.data.isSign;
				signButton.setEnabled(false);
				signButton.setText("已领取");
				signButton.setTextColor(getResources().getColor(R.color.btn_disrecieve));
				signButton.setBackgroundResource(R.drawable.dis_recieve);
				}else{
					isSign = "false";
				}
				
				// Server fields map to buttons: isSetName to nickname, isVip to register member,
				// isSetHead to set head. Each must be a number string for setBottonStyle.
				setBottonStyle(mEarnIntegralModel.data.isSetName,setNicknameReceiveButton);
				setBottonStyle(mEarnIntegralModel.data.isVip,registerMemberReceiveButton);
				setBottonStyle(mEarnIntegralModel.data.isSetHead,setHeadReceiveButton);
				// The game and subject buttons get the same disabled drawable and colour in both
				// branches, and only the text tells claimed from unclaimed. Nothing here enables
				// them or gives them a click handler.
				if (mEarnIntegralModel.data.isGameJianRen.equals("true")) {
					gameJianrenReceiveButton.setBackgroundResource(R.drawable.dis_recieve);
					gameJianrenReceiveButton.setText("已领取");
					gameJianrenReceiveButton.setTextColor(getResources().getColor(R.color.btn_disrecieve));
				}else{
					gameJianrenReceiveButton.setBackgroundResource(R.drawable.dis_recieve);
					gameJianrenReceiveButton.setText("领取");
					gameJianrenReceiveButton.setTextColor(getResources().getColor(R.color.btn_disrecieve));
				}
				if (mEarnIntegralModel.data.isGameNiMei.equals("true")) {
					gameZhaonimeiReceiveButton.setBackgroundResource(R.drawable.dis_recieve);
					gameZhaonimeiReceiveButton.setText("已领取");
					gameZhaonimeiReceiveButton.setTextColor(getResources().getColor(R.color.btn_disrecieve));
				}else{
					gameZhaonimeiReceiveButton.setBackgroundResource(R.drawable.dis_recieve);
					gameZhaonimeiReceiveButton.setText("领取");
					gameZhaonimeiReceiveButton.setTextColor(getResources().getColor(R.color.btn_disrecieve));
				}
				if (mEarnIntegralModel.data.isSubject.equals("true")) {
					mengyibaoReceiveButton.setBackgroundResource(R.drawable.dis_recieve);
					mengyibaoReceiveButton.setText("已领取");
					mengyibaoReceiveButton.setTextColor(getResources().getColor(R.color.btn_disrecieve));
				}else{
					mengyibaoReceiveButton.setBackgroundResource(R.drawable.dis_recieve);
					mengyibaoReceiveButton.setText("领取");
					mengyibaoReceiveButton.setTextColor(getResources().getColor(R.color.btn_disrecieve));
				}
				// An avatar of digits only is sent to Integer.parseInt and used as a raw resource
				// id, any other avatar is looked up as a drawable name.
				char[] num = mEarnIntegralModel.data.avatar.toCharArray();
				// The loop repeats the same check and assignment once per character, so the result
				// is that of a single pass. An empty avatar runs no pass and leaves the image
				// unchanged.
				for (int i = 0; i < num.length; i++) {
					// 如果是数字显示
					if (TextUtils.isDigitsOnly(mEarnIntegralModel.data.avatar)) {
						UserHeadImageView.setImageResource(Integer.parseInt(mEarnIntegralModel.data.avatar));
					} else {
						// 如果是文字 显示
						Resources resources = getResources();
						// A full "package:drawable/name" string carries the type and package
						// itself, so the last two arguments are null.
						int indentify = resources
								.getIdentifier(
										getPackageName() + ":drawable/"
												+ mEarnIntegralModel.data.avatar,
										null, null);
						UserHeadImageView.setImageResource(indentify);
					}
				}
			}
		}
	}
	


	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to the MobclickAgent analytics as a matching pair, each
		// after the super call.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}

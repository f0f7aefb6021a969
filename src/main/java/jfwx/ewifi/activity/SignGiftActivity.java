/*
 * Shows the user's monthly sign-in page: a calendar for the current month with signed days marked,
 * the user's avatar, name and points, and four reward buttons. onCreate binds the views and click
 * handlers first, then fills in today's date and the calendar, then fetches the sign-in data and
 * copies it into the views. Clicking the 7-, 15- or 30-day button posts a claim request. On
 * success it marks that button as received and calls the static listener registered through
 * setOnChangeListener. Both requests run synchronously inside the calling method and only accept a
 * response whose "code" is "00".
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.SignGiftModel;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.view.SignCalendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class SignGiftActivity extends Activity {

	private ImageView mUserheadView;
	private TextView mUserNameView;
	private TextView mUserIntegration;
	private SignGiftModel mSignGiftModel;
	private SignCalendar calendar;
	/**
	 * Today's date as "yyyy-MM-dd" text, set in init.
	 */
	private String date = null;
	private Button mButtonGoIntegralMall;
	/**
	 * Collects every entry of the server's comma-separated sign_date, in order, and is handed to
	 * the calendar as its marks.
	 */
	private List<String> mSignDates = new ArrayList<String>();
	
	private TextView nowDateView;
	private TextView signTotalDateView;
	
	private Button mSignDayRecieve;
	private Button mSignSevenRecieve;
	private Button mSignFifteenRecieve;
	private Button mSignThirtyRecieve;
	
	/**
	 * Static, so a listener registered before this activity starts still applies; getRecievedState
	 * calls it after each successful claim.
	 */
	private static OnChangeListener mListener;
	
	public interface OnChangeListener {
		public void onChange();
	}
	
	public static void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	private void initView(){
		
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mUserheadView = (ImageView) findViewById(R.id.user_head);
		mUserNameView = (TextView) findViewById(R.id.user_name);
		mUserIntegration = (TextView) findViewById(R.id.user_integrationn);
		nowDateView = (TextView) findViewById(R.id.tv_date);
		signTotalDateView = (TextView) findViewById(R.id.tv_sign_total_date);
		mButtonGoIntegralMall = (Button) findViewById(R.id.btn_goDuihuan);
		// The daily button gets no click handler; setDataForView always shows it as already
		// received.
		mSignDayRecieve = (Button) findViewById(R.id.sign_day_recieve);	
		mSignSevenRecieve = (Button) findViewById(R.id.sign_seven_recieve);
		mSignSevenRecieve.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getRecievedState("7",mSignSevenRecieve);
			}
		});
		mButtonGoIntegralMall.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SignGiftActivity.this, IntegralMallActivity.class);
				startActivity(intent);
			}
		});
		mSignFifteenRecieve = (Button) findViewById(R.id.sign_fifty_recieve);
		mSignFifteenRecieve.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				getRecievedState("15",mSignFifteenRecieve);
			}
		});
		mSignThirtyRecieve = (Button) findViewById(R.id.sign_thirty_recieve);
		mSignThirtyRecieve.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getRecievedState("30",mSignThirtyRecieve);
			}
		});
		
		
	}
	

	/**
	 * Must run after initView because it writes to nowDateView, and before getSignGiftData because
	 * setDataForView marks days on the calendar found here.
	 */
	@SuppressLint("SimpleDateFormat")
	private void init() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");       
		Date curDate =  new Date(System.currentTimeMillis());
		calendar = (SignCalendar) findViewById(R.id.signCalendar);
		date = formatter.format(curDate);
		nowDateView.setText(date);
		// The year is the text before the first '-' and the month is the text between the first
		// and last '-'; a month part of "03" parses to 3, so the calendar gets a number without
		// the leading zero.
		int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
		int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
		calendar.showCalendar(years, month);
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_gift);
		
		initView();
		
		init();
		
		getSignGiftData();
	}

	/**
	 * Runs inside getSignGiftData's try block, so an exception here is caught and printed, and
	 * every view after the failing step stays unchanged.
	 */
	private void setDataForView(SignGiftModel signGiftModel) {
		// The avatar is either a numeric resource id or a drawable name
		char[] num=signGiftModel.data.avatar.toCharArray();
		// The loop runs once per character of avatar and sets the same image on every pass, so an
		// empty avatar string leaves the head image as it was.
		for (int i=0;i<num.length;i++) {
				if (TextUtils.isDigitsOnly(signGiftModel.data.avatar)) {
				mUserheadView.setImageResource(Integer.parseInt(signGiftModel.data.avatar));
			} else {
				Resources resource = getResources();
				// Looks up a drawable by name in this app's package; a name with no matching
				// drawable gives an identifier of 0.
				int indentify=resource.getIdentifier(getPackageName()+":drawable/"+signGiftModel.data.avatar,null,null);
				mUserheadView.setImageResource(indentify);
			}
		}
		if (Utils.isEmptyString(signGiftModel.data.nick_name)) {
			mUserNameView.setText(Utils.transformationnumber(Utils.getPhoneNum()));
		}else {
		  mUserNameView.setText(signGiftModel.data.nick_name);
		}
		mUserIntegration.setText(signGiftModel.data.integral+"积分");
		signTotalDateView.setText("本月累计签到"+ signGiftModel.data.count_date +"天");
		
		// The text is split on commas, so an empty sign_date still yields one empty entry.
		String[] dataArray = signGiftModel.data.sign_date.split(",");
        for (String signDate : dataArray) {
			mSignDates.add(signDate);
		}
        calendar.addMarks(mSignDates, 0);
        
        setBottonStyle("2", mSignDayRecieve);
        setBottonStyle(signGiftModel.data.sign_seven, mSignSevenRecieve);
        setBottonStyle(signGiftModel.data.sign_fifteen, mSignFifteenRecieve);
        setBottonStyle(signGiftModel.data.sign_thirty, mSignThirtyRecieve);
	}
	
	// state: 0 = not yet available, 1 = can be received, 2 = already received
	@SuppressLint("ResourceAsColor")
	private void setBottonStyle(String state, Button btn) {
		int flag = Integer.parseInt(state);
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
			
		default:
			break;
		}
	}
	
	
   /**
    * signState is "7", "15" or "30", matching the button that was clicked. An empty response does
    * nothing and shows no toast. A JSON error, or a "code" value that isn't a string, is caught
    * and printed with no toast.
    */
   private void getRecievedState(String signState, Button btn) {
	   
	   String url = NetCmd.TEST_SERVER_URL+"/cinema/sign/getSignGift";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid",Utils.getAccid())); 
		params.add(new BasicNameValuePair("signType",signState));
		
		String result=HttpCmd.post(url, params);
		if(!Utils.isEmptyString(result)){
			try {
				JSONObject respJsonObject=new JSONObject(result);
				String code = (String) respJsonObject.get("code");
				
				if(code.equals("00")){
					Utils.createToast(SignGiftActivity.this, "领取成功");
					btn.setEnabled(false);
					btn.setText("已领取");
					btn.setTextColor(getResources().getColor(R.color.btn_disrecieve));
					// The received button gets the recieve_btn background here, while
					// setBottonStyle uses dis_recieve for the same received state.
					btn.setBackgroundResource(R.drawable.recieve_btn); 
					mListener.onChange();
				}else {
					Utils.createToast(SignGiftActivity.this, "领取失败");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
   };
	
	/**
	 * Posts the account id and builds a SignGiftModel from the whole response with Gson only when
	 * "code" is "00"; any other code shows a failure toast.
	 */
	private void getSignGiftData() {
		
		String url = NetCmd.TEST_SERVER_URL+"/cinema/sign/signGift";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid",Utils.getAccid())); 
		String result=HttpCmd.post(url, params);
        if(!Utils.isEmptyString(result)){
        	try {
        		JSONObject respJsonObject=new JSONObject(result);
        		String code = (String)respJsonObject.get("code");
        		if(code.equals("00")){
        		  mSignGiftModel = new Gson().fromJson(result, SignGiftModel.class);
        		  setDataForView(mSignGiftModel);
        		}else {
        			
        			Utils.createToast(SignGiftActivity.this, "获取数据失败");
				}
        		
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }
		
	}
	


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}
}

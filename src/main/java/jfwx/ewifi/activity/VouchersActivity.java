/*
 * Shows one voucher and lets the user claim it. onCreate reads the "voucherId" extra and caches
 * the account id, binds the views, then synchronously fetches the voucher details. getVoucher
 * fills in the cinema name, amount, activity period and description, and sets the claim button's
 * text, background and enabled state from the server's state code. Pressing the button calls
 * getCoupon. When that returns "00", it shows a centred toast with a custom layout and leaves the
 * button disabled as received.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.VoucherModel;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VouchersActivity extends Activity {
	
	private LinearLayout mLayoutBtnBack = null;
	private LinearLayout mLayoutBtnShare = null;
	private TextView mTextViewCinemrName = null;
	private TextView mTextViewVouchers = null;
	private TextView mTextViewtActivityTime = null;
	private TextView mTextViewVouchersDetails = null;
	private Button mButtonReceive = null;
	/**
	 * Comes from the "voucherId" intent extra and is sent as voucher_id in both the detail and the
	 * claim request.
	 */
	private String voucherId;
	private Gson mGson = new Gson();
	/**
	 * Cached in onCreate and used by getCoupon; getVoucher calls Utils.getAccid() again instead of
	 * reading this field.
	 */
	private String accId = null;
	/**
	 * Starts as an empty model and is replaced only when the detail request returns code "00".
	 */
	private VoucherModel mVoucherModel = new VoucherModel();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vouchers);
		voucherId = getIntent().getStringExtra("voucherId");
		PushAgent.getInstance(this).onAppStart();
		accId = Utils.getAccid();
		// initView has to come first, because getVoucher writes straight into the bound views and
		// the claim button.
		initView();
		getVoucher();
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
	private void initView(){
		mLayoutBtnBack = (LinearLayout) findViewById(R.id.btn_back);
		mLayoutBtnShare = (LinearLayout) findViewById(R.id.btn_share);
		mTextViewCinemrName = (TextView) findViewById(R.id.cinemr_name);
		mTextViewVouchers =(TextView) findViewById(R.id.tv_vouchers);
		mTextViewtActivityTime = (TextView) findViewById(R.id.tv_activity_time);
		mTextViewVouchersDetails = (TextView) findViewById(R.id.tv_vouchers_details);
		mButtonReceive = (Button) findViewById(R.id.btn_receive);
		
		mLayoutBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mLayoutBtnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VouchersActivity.this, ShareActivity.class);
				startActivity(intent);
			}
		});
		mButtonReceive.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				getCoupon();
			}
		});
	}
	
	/**
	 * Inflates the popwindow layout into a short toast centred on screen, then disables the claim
	 * button with the received background. getCoupon sets that background again and also changes
	 * the button text.
	 */
	@SuppressLint("InflateParams")
	private void showDialog(){
		View layout = getLayoutInflater().inflate(R.layout.popwindow, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
		mButtonReceive.setBackgroundResource(R.drawable.btn_receive_success);
		mButtonReceive.setEnabled(false);
	}
	/**
	 * If the response is not JSON or has no "code", the JSONException is caught and codeString
	 * keeps its null value. In that case, as with any code other than "00", no view is filled in.
	 */
	private void getVoucher() {
		String url = NetCmd.TEST_SERVER_URL+"/cinema/api/voucher/getdetail";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("voucher_id", voucherId));
		params.add(new BasicNameValuePair("accid", Utils.getAccid()));
		String respStr = HttpCmd.post(url, params, null);
		if (!Utils.isEmptyString(respStr)) {
			String codeString = null;
			try {
				codeString = new JSONObject(respStr).getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(!Utils.isEmptyString(codeString) && codeString.equals("00")){
				mVoucherModel = mGson.fromJson(respStr, VoucherModel.class);
				mTextViewCinemrName.setText(mVoucherModel.data.cinema_name);
				mTextViewVouchers.setText(mVoucherModel.data.voucher_amount);
				mTextViewtActivityTime.setText("活动时间："+ mVoucherModel.data.start_time+"--"+ mVoucherModel.data.end_time);
				mTextViewVouchersDetails.setText(mVoucherModel.data.voucher_content);
				
				// State codes map to the button as follows. "1" means not started: disabled, and
				// it is the only branch that changes the text colour. "2" is the only state that
				// enables claiming. "3" shows today's issue_time. "4" and "5" show sold out. "6"
				// and "7" show ended. "8" shows already received. Any other value leaves the
				// button as the layout defines it.
				if (mVoucherModel.data.state.equals("1")) {
					mButtonReceive.setText("活动未开始...");
					mButtonReceive.setTextColor(getResources().getColor(R.color.huodong));
					mButtonReceive.setBackgroundResource(R.drawable.btn_receive_success);
					mButtonReceive.setEnabled(false);
				}else if (mVoucherModel.data.state.equals("2")) {
					mButtonReceive.setText("立即领取");
					mButtonReceive.setBackgroundResource(R.drawable.btn_receive);
					mButtonReceive.setEnabled(true);
				}else if (mVoucherModel.data.state.equals("3")) {
					mButtonReceive.setText("今日"+ mVoucherModel.data.issue_time +"开抢哦...");
					mButtonReceive.setBackgroundResource(R.drawable.btn_receive_success);
					mButtonReceive.setEnabled(false);
				}else if (mVoucherModel.data.state.equals("4")) {
					mButtonReceive.setText("被抢完了,下次早点来哦 ~");
					mButtonReceive.setBackgroundResource(R.drawable.btn_receive_success);
					mButtonReceive.setEnabled(false);
				}else if (mVoucherModel.data.state.equals("5")) {
					mButtonReceive.setText("被抢完了,下次早点来哦 ~");
					mButtonReceive.setBackgroundResource(R.drawable.btn_receive_success);
					mButtonReceive.setEnabled(false);
				}else if (mVoucherModel.data.state.equals("6")) {
					mButtonReceive.setText("活动已结束");
					mButtonReceive.setBackgroundResource(R.drawable.btn_receive_success);
					mButtonReceive.setEnabled(false);
				}else if (mVoucherModel.data.state.equals("7")) {
					mButtonReceive.setText("活动已结束");
					mButtonReceive.setBackgroundResource(R.drawable.btn_receive_success);
					mButtonReceive.setEnabled(false);
				}else if (mVoucherModel.data.state.equals("8")) {
					mButtonReceive.setText("已领取");
					mButtonReceive.setBackgroundResource(R.drawable.btn_receive_success);
					mButtonReceive.setEnabled(false);
				}
			}
		}
	}
	/**
	 * Sends the voucher id, cached account id and the user's phone number as receive_mobile. Only
	 * code "00" changes the screen; an empty response, a parse failure or any other code leaves
	 * the button as it was, with no message.
	 */
	public void getCoupon(){
           String url = NetCmd.TEST_SERVER_URL+"/cinema/api/voucher/getcoupon";
           List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("voucher_id", voucherId));
	        params.add(new BasicNameValuePair("accid", accId));
	        params.add(new BasicNameValuePair("receive_mobile", Utils.getPhoneNum()));
	     
	        String respStr = HttpCmd.post(url, params, null);
	        if (!Utils.isEmptyString(respStr)) {
	        	String codeString = null;
				try {
					codeString = new JSONObject(respStr).getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        	 // A null codeString from a failed parse must be rejected here before equals is
	        	 // called on it.
	        	 if(!Utils.isEmptyString(codeString)){
	        		 if (codeString.equals("00")) {
	        			 showDialog();
	        			 mButtonReceive.setText("已领取");
	        			 mButtonReceive.setBackgroundResource(R.drawable.btn_receive_success);
	        			 mButtonReceive.setEnabled(false);
	        		}
	        	}
	        }
	}
}

/*
 * Shows the signed-in account's nickname, phone number and avatar, and lets the user change the
 * nickname or avatar or open phone binding. onCreate binds the views in init before
 * getMyAccountDetail runs, because the fetch writes straight into those views. Tapping the
 * nickname row opens a dialog whose input is limited by the shared filter. Confirming sends the
 * new name through editMyAccountName, which on success updates the label, stores the name and
 * broadcasts the change. The avatar row starts a picker for a result, and onActivityResult applies
 * the chosen drawable.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.MyAccountModel;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;
import jfwx.loopj.android.image.SmartImageView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息界面 
 */
public class MyAccountActivity extends Activity {
	private RelativeLayout mModifiedNickname=null;//修改昵称
	private RelativeLayout mUserphone=null;//绑定手机
	private SmartImageView mImageViewHead=null;//头像
	private TextView mTextViewName=null;//账户名
	private TextView mTextViewphone=null;//手机号码
	/**
	 * Request code passed to the avatar picker and matched again in onActivityResult.
	 */
	private static final int SELECT_HEAD=1;
	/**
	 * Nickname last confirmed in the dialog; editMyAccountName shows, saves and broadcasts this
	 * field rather than its own parameter, so the dialog must set it before calling.
	 */
	private String mName=null;
	private MyAccountModel myAccountModel=new MyAccountModel();
	private Gson mGson=new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		init();
		PushAgent.getInstance(this).onAppStart();
		getMyAccountDetail();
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
	private void init() {
		mModifiedNickname = (RelativeLayout) findViewById(R.id.account_username_layout);// 昵称布局层
		mUserphone = (RelativeLayout) findViewById(R.id.account_userphone_layout);// 手机绑定布局层
		mImageViewHead = (SmartImageView)findViewById(R.id.iv_head);
		mTextViewName=(TextView)findViewById(R.id.tv_name);
		mTextViewphone=(TextView)findViewById(R.id.tv_account_userphone);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {// 返回点击事件
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.account_userhead_layout).setOnClickListener(new View.OnClickListener() {//选择头像监听事件
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyAccountActivity.this, HeadPortraitActivity.class);
				startActivityForResult(intent,SELECT_HEAD);// 跳转到选择头像界面
			}
		});
		mModifiedNickname.setOnClickListener(new View.OnClickListener() {//修改昵称逻辑
					@Override
					public void onClick(View v) {
						showDialog(mTextViewName.getText().toString());
					}

				});
		mUserphone.setOnClickListener(new View.OnClickListener() {//绑定手机号码逻辑
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyAccountActivity.this,UserNumberActivity.class);
						// Passes the text shown in the phone label, which is the transformed form
						// of the mobile number, not the raw value from the response.
						intent.putExtra("UserNumber", mTextViewphone.getText().toString());
						startActivity(intent);
					}
				});
	}
	private void getMyAccountDetail(){//获取账户详情
		String url=NetCmd.TEST_SERVER_URL+"/account/getUser";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid", Utils.getAccid()));
		// The post returns the response body directly, so the account data is applied before
		// onCreate finishes.
		String respStr=HttpCmd.post(url, params);
		String codeString = null;
		// An empty response ends here with no message; unparsable JSON leaves codeString null,
		// which also skips the update below.
		if(!Utils.isEmptyString(respStr)){
			try {
				codeString=new JSONObject(respStr).getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			return;
		}
			if("00".equals(codeString)){
			try {
				myAccountModel=mGson.fromJson(respStr, MyAccountModel.class);
				mTextViewName.setText(myAccountModel.data.nick_name);
				// An empty mobile leaves whatever text the layout gives the phone label.
				if(!Utils.isEmptyString(myAccountModel.data.mobile)){
					mTextViewphone.setText(Utils.transformationnumber(myAccountModel.data.mobile));
				}
				// Each character picks a branch. A digit parses the whole avatar string as a
				// resource id, and any other character looks the string up as a drawable name in
				// this package, so the last character's branch sets the final image. A parse
				// failure or a null avatar lands in the catch below.
				char[] num=myAccountModel.data.avatar.toCharArray();
				for(int i=0;i<num.length;i++){
					if (Character.isDigit(num[i])){
						mImageViewHead.setImageResource(Integer.parseInt(myAccountModel.data.avatar));
					}else{
						Resources resources =getResources(); 
						int indentify=resources.getIdentifier((getPackageName()+":drawable/"+myAccountModel.data.avatar), null, null);
						mImageViewHead.setImageResource(indentify);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
	
	private void editMyAccountName(String accid,String nick_name){//修改昵称
		String url=NetCmd.TEST_SERVER_URL+"/account/editUser";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid", accid));
		params.add(new BasicNameValuePair("nick_name", nick_name));
		String respStr=HttpCmd.post(url, params);
		String codeString = null;
		if(!Utils.isEmptyString(respStr)){
			try {
				codeString=new JSONObject(respStr).getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			return;
		}
			// Any code other than "00", including a null one from bad JSON, shows the failure
			// toast; an empty response already returned above with no toast.
			if("00".equals(codeString)){
				mTextViewName.setText(mName);
				Intent intent=new Intent();
				// Receivers of this action get the new name in "NickName", with "EditUser" set to
				// "Success".
				intent.setAction("android.intent.edit.User");
				intent.putExtra("EditUser", "Success");
				intent.putExtra("NickName", mName);
				Utils.saveNickName(mName);
				sendBroadcast(intent);
			}else{
				Toast.makeText(MyAccountActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
	}
	
	/**
	 * Caps the nickname at 10 chars and drops an insert equal to the one-space String. Returning
	 * null keeps the insert as typed; returning an empty string rejects it.
	 */
	private InputFilter filter = new InputFilter() {
		int maxLength = 10;
		CharSequence mResult = null;

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Room left once the replaced range is removed. Example: dest "abcdefgh" (8 chars)
			// with "xyz" typed at the end gives keep = 10 - (8 - 0) = 2, so the else branch
			// returns "xy".
			int keep = maxLength - (dest.length() - (dend - dstart));
			if (keep <= 0||(source.equals(" "))) {
				mResult = "";
			} else if (keep >= end - start) {
				mResult = null; // keep original
			} else {
				keep += start;
				// Backs off one char so a surrogate pair is not split; if that leaves no room,
				// subSequence(start, start) below still returns an empty sequence.
				if (Character.isHighSurrogate(source.charAt(keep - 1))) {
					--keep;
					if (keep == start) {
						mResult = "";
					}
				}
				mResult = source.subSequence(start, keep);
			}
			return mResult;
		}
	};

	@SuppressLint({ "InflateParams", "NewApi" })
	// 修改昵称弹出dialog
	private void showDialog(String nickName) {
		final Dialog dialog = new Dialog(MyAccountActivity.this,
				R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.modified_nickname_layout);
		dialog.setCancelable(true);
		final EditText edtInput = (EditText) dialog.findViewById(R.id.et_modified_nickname );// 昵称输入框
		Button btn_cancel=(Button)dialog.findViewById(R.id.btn_cancel);//取消
		Button btn_determine=(Button)dialog.findViewById(R.id.btn_determine);//确定

        edtInput.setText(nickName);
		// The filter is attached after setText, so the prefilled nickname is not trimmed by it;
		// only later edits are.
		edtInput.setFilters(new InputFilter[] { filter });
		dialog.setCanceledOnTouchOutside(true);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_determine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty entry only shows a toast and leaves the dialog open.
				if(Utils.isEmptyString(edtInput.getText().toString())){
					Toast.makeText(MyAccountActivity.this, "请填写昵称", Toast.LENGTH_SHORT).show();
				}else{
					mName=edtInput.getText().toString();
					// The dialog is dismissed only after this call returns, since the post inside
					// it hands back the response directly.
					editMyAccountName(Utils.getAccid(),mName);
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
	
	// 头像
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//选择头像回调事件
		String head=null;
		if(data!=null){
			 head=data.getStringExtra("Head");
		}
		Resources resources =getResources(); 
		// The drawable name comes from the "Head" extra; with no data, string concatenation makes
		// it the text "null", and getIdentifier returns 0 when no such drawable exists. The lookup
		// runs for every result, but the image changes only for an OK result to SELECT_HEAD.
		int indentify=resources.getIdentifier((getPackageName()+":drawable/"+head), null, null);
		if (resultCode == RESULT_OK) {// 如果返回码是可以用的
			switch (requestCode) {
			case SELECT_HEAD:
	
				mImageViewHead.setImageResource(indentify);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


}

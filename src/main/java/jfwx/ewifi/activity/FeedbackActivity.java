/*
 * Collects a feedback text and a contact value, posts them with the account id as a form to the
 * server's "/feedback/add" path, and shows the outcome in a centred custom toast. The feedback
 * field is capped at 500 characters by a text watcher that also keeps a remaining-character
 * counter up to date. Both fields share one focus listener that keeps the hint in the view's tag
 * while the field is focused and puts it back on focus loss. The back button finishes at once when
 * both fields are empty, and otherwise asks for confirmation first. A reply code of "00" counts as
 * success, and the screen closes itself two seconds later.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.DialogUtils;
import jfwx.ewifi.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @ClassName: FeedbackActivity
 * @Description: 意见反馈界面
 */
public class FeedbackActivity extends Activity {
	private LinearLayout mBtnSubmit = null; // 发送的按钮
	private EditText mEditTextFeedback = null; // 输入意见结果的编辑文本
	private EditText mEditTextContact = null; // 输入联系方式的编辑文本
	private LinearLayout mLayoutBack = null; // 返回反馈界面得到按钮
	/**
	 * Shows how many characters may still be typed into the feedback field; the text watcher
	 * rewrites it after each change.
	 */
	private TextView mTextViewWordNumber = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Registers the app start with the push agent; the layout is already set, so initView can
		// find its views right after.
		PushAgent.getInstance(this).onAppStart();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent's resume here is paired with its pause in onPause, so each visit
		// counts as one session.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 
	* @Description: 初始化页面
	 */
	private void initView() {
		mBtnSubmit = (LinearLayout) findViewById(R.id.btn_send);
		mEditTextFeedback = (EditText) findViewById(R.id.et_feedback);
		mEditTextContact= (EditText) findViewById(R.id.et_contact);
		mLayoutBack = (LinearLayout) findViewById(R.id.btn_back);
		mTextViewWordNumber = (TextView) findViewById(R.id.tv_word_number);
		
		// Focus is cleared before the focus listener is attached below, so this step never reaches
		// the branch that reads a hint from a tag that has not been set yet.
		mEditTextFeedback.clearFocus();
		mEditTextContact.clearFocus();
		mLayoutBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 两个输入框都为空时直接返回，否则确认是否放弃编辑
				if(mEditTextFeedback.getText().toString().equals("")&&mEditTextContact.getText().toString().equals("")){
					finish();
				}else{
					DialogUtils.getAlertDialogBuilder(FeedbackActivity.this, true)
					.setTitle("提示").setMessage("你确定要放弃编辑么？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						// The empty handler still closes the dialog, because alert dialog buttons
						// dismiss it, and both inputs stay as they were.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
			}
		});
		// 提交意见按钮点击事件 
		mBtnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				sendFeedback();
			}
		});
		// 获得焦点时暂存并清空提示文字，失去焦点时恢复
		OnFocusChangeListener editTextFocusChangeListener = new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The cast holds because this listener is only attached to the two EditText
				// fields.
				EditText editText = (EditText) v;
				String hint; 
				if (hasFocus) {
					// The current hint is kept in the view's tag and then blanked, so the field
					// looks empty while it is being typed in.
					hint = editText.getHint().toString();
					editText.setTag(hint);
					editText.setHint("");
				} else {
					// Reads back the hint saved when focus was gained; this depends on every focus
					// loss coming after a gain on the same field.
					hint = editText.getTag().toString();
					editText.setHint(hint);
				}
			}
		};
		mEditTextFeedback.setOnFocusChangeListener(editTextFocusChangeListener);
		mEditTextContact.setOnFocusChangeListener(editTextFocusChangeListener);
		// Only the feedback field is watched; the contact field has no length cap or counter.
		mEditTextFeedback.addTextChangedListener(mTextWatcher);
		
	}

	/**
	 * temp is the latest text, saved in onTextChanged; the framework calls onTextChanged before
	 * afterTextChanged, so temp is set by the time the counter reads it.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The caret position is taken before any trimming, so it can be put back afterwards.
			editStart = mEditTextFeedback.getSelectionStart(); 
			editEnd = mEditTextFeedback.getSelectionEnd();
			
			// Example: with 480 characters this shows 20 left; with 501 it briefly shows -1 until
			// the trim below runs.
			mTextViewWordNumber.setText("您还可以输入" + (500 - temp.length()) + "个字符");
			if (temp.length() > 500){
				Toast.makeText(FeedbackActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
				// Removes the span from one place before the caret up to the selection end; for a
				// 501st character typed at the end, with the caret at 501, delete(500, 501)
				// removes that character.
				s.delete(editStart - 1, editEnd);
                int tempSelection = editStart; 
                // Setting the text again fires this watcher once more, so the counter is worked
                // out again from the trimmed text.
                mEditTextFeedback.setText(s);   
                mEditTextFeedback.setSelection(tempSelection);
			}
		}
	};
	/**
	 * 
	* @Description: 提交意见到服务器
	 */
	private void sendFeedback() {
		// Checks run in order: empty feedback first, then the contact must pass the numeric check
		// or the email check before anything is sent.
		if(mEditTextFeedback.getText().toString().equals("")){
			showDialog("请填写意见内容");
		}else if (!Utils.isNumeric(mEditTextContact.getText().toString())&&
				!Utils.isValidEmailAddress(mEditTextContact.getText().toString())) {
			Utils.createToast(FeedbackActivity.this, "QQ、邮箱或者手机号格式错误");
		}else{
			String url = NetCmd.TEST_SERVER_URL + "/feedback/add";
			// The form has three fields: the feedback text, the contact text and the stored
			// account id.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("feedbackContent", mEditTextFeedback.getText().toString()));
			params.add(new BasicNameValuePair("contact", mEditTextContact.getText().toString()));
			params.add(new BasicNameValuePair("accid", Utils.getAccid()));
			try {
				// The reply is parsed as JSON, and its "code" field decides the result; only "00"
				// counts as success.
				String respStr = HttpCmd.post(url, params);
				JSONObject object = new JSONObject(respStr);
				String code =object.getString("code");
				if("00".equals(code)){
					showDialog("提交成功");
					// The Handler is created on the UI thread, so finish runs there after 2000 ms,
					// matching the two-second note shown with the success message.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 2000l);
				}else{
					showDialog("提交失败");
				}
			} catch (Exception e) {
				showDialog("提交失败");
			}

		}
	
	}
	/**
	 * 根据需要显示的内容显示提示
	 * 
	 * @param message
	 *            需要显示的内容
	 */
	@SuppressLint("InflateParams")
	private void showDialog(String message) {
		// The layout is inflated without a parent because it becomes a toast's own view; the lint
		// warning about a null root is suppressed for that reason.
		View layout = getLayoutInflater().inflate(R.layout.popwindow, null);
		TextView title = (TextView) layout.findViewById(R.id.tv_pop);
		title.setText(message);
		TextView prompt = (TextView) layout.findViewById(R.id.tv_tishi);
		// The "return in 2 seconds" note appears only when the message is exactly the success text
		// passed by sendFeedback; any other message hides the note.
		if (message.equals("提交成功")) {
			prompt.setText("(2秒之后返回上一页)");
		} else {
			prompt.setVisibility(View.GONE);
		}

		// A toast with a custom view is used instead of a dialog, so the message closes by itself
		// and needs no tap.
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}

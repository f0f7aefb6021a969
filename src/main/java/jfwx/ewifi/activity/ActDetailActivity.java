/*
 * Shows one event's details and its comment thread, both loaded by the id passed in the launching
 * intent's "actId" extra. onCreate wires the views in initView, then getActDetail fills the header
 * through setDataForView, and getActComment fills the shared comment list that CommentListAdapter
 * renders; both run again when the login broadcast arrives. Posting, replying, liking and toggling
 * the want-to-go mark each post to a server endpoint and, on code "00", update the shared fields
 * and views. Actions that need a user open LoginActivity when Utils.getAccid() is empty.
 * replyUserId carries the reply target from the tap that opens the input bar to writeComment.
 */
package jfwx.ewifi.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.ActivityDetailModel;
import jfwx.ewifi.entity.CommentModel;
import jfwx.ewifi.entity.CommentModel.Comment;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.view.MyListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActDetailActivity extends Activity{
	
	private TextView mActNameView;
	private TextView mActAddressView;
	private TextView mActDateView;
	private TextView mActFromView;
	private TextView mActDetailView;
	private TextView mActMethodView;
	
	private MyListView mCommentListView;
	private Button mActGoBtn;
	private Button mBtnSend;
	private String actId;
	/**
	 * Null until getActDetail gets code "00"; setDataForView and several click handlers read
	 * mActDetail.data, so they depend on a successful load.
	 */
	private ActivityDetailModel mActDetail;
	/**
	 * Rows shown by the adapter. getActComment replaces this reference rather than filling it, and
	 * likeClick edits entries in place, so the adapter must read the field on every call.
	 */
	private List<Comment> list = new ArrayList<CommentModel.Comment>();
	private CommentListAdapter mAdapter;
	/**
	 * User id of the comment being answered, or "" for a top-level comment; set by a row tap or
	 * the write button and sent as replyToUserId.
	 */
	private String replyUserId;
	/**
	 * mWriteLayout (the write prompt) and mCommentLayout (the input bar) are toggled together so
	 * that only one of them shows at a time.
	 */
	private RelativeLayout mWriteLayout;
	private RelativeLayout mCommentLayout;
	private LinearLayout mWriteBtn;
	private ImageView mActImgView;
	private EditText mWriteEditText;
	private ScrollView mScrollView;
	private LinearLayout mTagsLable;
	private ImageView mWantTogo;
	private LinearLayout mShareLayout;
	private LinearLayout mWantTogoLayout;
	private LinearLayout mActMethodLayout;
	
	/**
	 * Must run after setContentView, because it looks views up, and before getActDetail and
	 * getActComment, because they read actId and mAdapter set here.
	 */
	private void initView(){
		mWriteLayout=(RelativeLayout) findViewById(R.id.layout_write);
		mCommentLayout=(RelativeLayout) findViewById(R.id.layout_comment);
		mWriteBtn=(LinearLayout) findViewById(R.id.layout_write_comment);
		mWriteEditText=(EditText) findViewById(R.id.edit_write);
		mScrollView=(ScrollView) findViewById(R.id.scrollView);
		mTagsLable=(LinearLayout) findViewById(R.id.tags_lables);
		mActNameView=(TextView) findViewById(R.id.act_name);
		mActAddressView=(TextView) findViewById(R.id.act_address);
		mActDateView=(TextView) findViewById(R.id.act_date);
		mActFromView=(TextView) findViewById(R.id.act_from);
		mActDetailView=(TextView) findViewById(R.id.act_detail);
		mActMethodView=(TextView) findViewById(R.id.act_method);
		mActGoBtn=(Button) findViewById(R.id.act_go);
		mBtnSend=(Button) findViewById(R.id.btn_send);
		mActImgView=(ImageView) findViewById(R.id.act_img);
		mWantTogo=(ImageView) findViewById(R.id.want_togo);
		mShareLayout=(LinearLayout) findViewById(R.id.share_layout);
		mWantTogoLayout=(LinearLayout) findViewById(R.id.want_togo_layout);
		mActMethodLayout=(LinearLayout) findViewById(R.id.act_method_layout);
		actId=getIntent().getStringExtra("actId");
		mShareLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing works only once details have loaded; the event name and image URL are
				// passed to ShareActivity as extras.
				if (mActDetail!=null&&!"".equals(mActDetail)) {
					Intent intent=new Intent(ActDetailActivity.this, ShareActivity.class);
					intent.putExtra("name", mActDetail.data.name);
					intent.putExtra("imgUrl", mActDetail.data.image_url);
					startActivity(intent);
				}else {
					Utils.createToast(ActDetailActivity.this, "当前没有任何分享内容");
				}
			}
		});
		// Placeholder only; setDataForView replaces this listener once details load, so taps
		// before then do nothing.
		mWantTogoLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter is attached while list is still empty, so the list shows no rows until
		// getActComment succeeds.
		mCommentListView=(MyListView) findViewById(R.id.comment_list);
		mAdapter=new CommentListAdapter();
		mCommentListView.setAdapter(mAdapter);
		mBtnSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  String commentContent=mWriteEditText.getText().toString();
				  // Empty input only shows a toast, and no request is sent.
				  if (Utils.isEmptyString(commentContent)) {
					Utils.createToast(ActDetailActivity.this, "评论不能为空");  
				  }else {
					  writeComment(commentContent);
				  }
			}
		});
		mCommentListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row starts a reply to that row's author; a user who is not logged in
				// is sent to LoginActivity instead.
				if (Utils.isEmptyString(Utils.getAccid())) {
					Intent intent=new Intent(ActDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}else {
					// position indexes list directly, which matches the adapter, since its rows
					// come from list in order.
					replyUserId=list.get(position).user_id;
					mWriteLayout.setVisibility(View.GONE);
					mCommentLayout.setVisibility(View.VISIBLE);
					// Focus is forced onto the input and the keyboard is shown so the user can
					// type at once.
					mWriteEditText.setFocusable(true); 
					mWriteEditText.setFocusableInTouchMode(true);
					mWriteEditText.requestFocus();
					InputMethodManager inputManager =   
			                (InputMethodManager)mWriteEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			                inputManager.showSoftInput(mWriteEditText, 0);
				}
			}
		});
		// Touching the scroll area while the input bar is open closes it and hides the keyboard.
		// Returning false leaves the touch to the ScrollView, so scrolling still works.
		mScrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mCommentLayout.getVisibility()==View.VISIBLE) {
					mWriteLayout.setVisibility(View.VISIBLE);
					mCommentLayout.setVisibility(View.GONE);	
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mWriteEditText.getWindowToken(), 0);
				}
				return false;
			}
		});
		mWriteBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isEmptyString(Utils.getAccid())) {
					Intent intent=new Intent(ActDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}else {
					// Clearing the reply target makes the next send a top-level comment.
					replyUserId="";
					mWriteLayout.setVisibility(View.GONE);
					mCommentLayout.setVisibility(View.VISIBLE);
					mWriteEditText.setFocusable(true); 
					mWriteEditText.setFocusableInTouchMode(true);
					mWriteEditText.requestFocus();
					InputMethodManager inputManager =   
			                (InputMethodManager)mWriteEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			                inputManager.showSoftInput(mWriteEditText, 0);
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_layout);
		initView();
		// Both requests send the current accid, so per-user fields such as isCollect and is_opt_in
		// reflect who is logged in.
		getActDetail();
		getActComment();
		IntentFilter intentFilter=new IntentFilter("android.intent.login.center");
		// Registered here and unregistered in onDestroy; the two calls must stay paired across the
		// lifecycle.
		registerReceiver(mBroadcastReceivr, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceivr);
		super.onDestroy();
	}
	
	BroadcastReceiver mBroadcastReceivr=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// After a login, both loads run again so the user-specific flags and the like state
			// refresh.
			if (intent.getAction().equals("android.intent.login.center")) {
				getActDetail();
				getActComment();
			}
		}
	};
	
	/**
	 * Requires mActDetail and its data to be set. Fills the header, sets up the join button,
	 * rebuilds the tag chips, sets the want-to-go icon and installs the real want-to-go listener.
	 */
	private void setDataForView(){
		ImageLoader.getInstance().displayImage(mActDetail.data.image_url, mActImgView);
		mActNameView.setText(mActDetail.data.name);
		mActAddressView.setText(" "+mActDetail.data.city_name);
		mActDateView.setText(" "+mActDetail.data.startDate);
		if(!Utils.isEmptyString(mActDetail.data.source)){
			mActFromView.setText("来源:"+mActDetail.data.source);
		}
		if(!Utils.isEmptyString(mActDetail.data.attend_url)){
			// Only status "5" enables the join button; any other status disables it with the
			// greyed background. Without attend_url the button is hidden.
			if (mActDetail.data.status.equals("5")) {
				mActGoBtn.setText("参加活动");
				mActGoBtn.setEnabled(true);
			}else {
				mActGoBtn.setText("已结束");
				mActGoBtn.setEnabled(false);
				mActGoBtn.setBackgroundResource(R.drawable.login_bg_noclick);
			}
		}else {
			mActGoBtn.setVisibility(View.GONE);
		}
		// A disabled or hidden button receives no clicks, so this opens the attend URL only in the
		// enabled case.
		mActGoBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ActDetailActivity.this, WebViewActivity.class);
				intent.putExtra("url",mActDetail.data.attend_url);
				startActivity(intent);
			}
		});
		mActDetailView.setText(mActDetail.data.details);
		if (Utils.isEmptyString(mActDetail.data.attend_way)) {
			mActMethodLayout.setVisibility(View.GONE);
		}else {
			mActMethodLayout.setVisibility(View.VISIBLE);
			mActMethodView.setText(mActDetail.data.attend_way);
		}
		if (!Utils.isEmptyString(mActDetail.data.tags)) {
			// Tags are comma-separated, e.g. "a,b" gives two chips. removeAllViews runs first so a
			// reload after login does not duplicate them.
			String[] tags=mActDetail.data.tags.split(",");
			mTagsLable.removeAllViews();
			for (int m = 0; m < tags.length; m++) {
				TextView textView=new TextView(ActDetailActivity.this);
				textView.setText(tags[m]);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins and setPadding take pixels, while setTextSize(10) is in scaled
				// pixels.
				lp.setMargins(0, 16, 10,0);
				textView.setPadding(8, 4, 8, 4);
				textView.setBackgroundColor(getResources().getColor(R.color.btn_disrecieve));
				textView.setLayoutParams(lp);
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setTextSize(10);
				mTagsLable.addView(textView);
			}	
		}
		// isCollect is compared as the text "true"; any other value counts as not marked.
		if (mActDetail.data.isCollect.equals("true")) {
			mWantTogo.setImageResource(R.drawable.want_togo_solid_img);
		}else {
			mWantTogo.setImageResource(R.drawable.want_togo_img);
		}
		mWantTogoLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isEmptyString(Utils.getAccid())) {
					Intent intent=new Intent(ActDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}else {
					// Sends "1" while marked and "0" while unmarked; wangToGo flips the local
					// state according to the flag it sent.
					if (mActDetail.data.isCollect.equals("true")) {
						wangToGo(mActDetail.data.star_meeting_id, "1");
					}else {
						wangToGo(mActDetail.data.star_meeting_id, "0");
					}
				}
			}
		});
	}
	
	/**
	 * On code "00" it sets isCollect and the icon from the flag sent, not from the response data.
	 * Other codes and an empty response leave the state as it was.
	 */
	private void wangToGo(String eventId,String flag){
		String url=NetCmd.TEST_SERVER_URL+ "/cinema/events/favorite";
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("eventId", eventId));
		params.add(new BasicNameValuePair("userId", Utils.getAccid()));
		params.add(new BasicNameValuePair("flag", flag));
		String result=HttpCmd.post(url, params);
		if (!Utils.isEmptyString(result)) {
			try {
				JSONObject jsonObj=new JSONObject(result);
				String code = (String) jsonObj.get("code");
				if (code.equals("00")) {
					String data=""+jsonObj.get("data");
					if (flag.equals("1")) {
						mActDetail.data.isCollect="false";
						mWantTogo.setImageResource(R.drawable.want_togo_img);
					}else {
						mActDetail.data.isCollect="true";
						mWantTogo.setImageResource(R.drawable.want_togo_solid_img);
					}
				}else if (code.equals("02")) {
				}else if (code.equals("03")) {
				}else if(code.equals("04")) {
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts actId and accid. On "00" Gson maps the whole response onto ActivityDetailModel and the
	 * views are filled; any other code shows a failure toast. The broad catch also covers
	 * exceptions thrown inside setDataForView, which can leave the views partly filled.
	 */
	private void getActDetail(){
		String url=NetCmd.TEST_SERVER_URL+ "/cinema/starMeeting/selectByPrimaryKey";
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", actId));
		params.add(new BasicNameValuePair("accid", Utils.getAccid()));
		String result=HttpCmd.post(url, params);
		if (!Utils.isEmptyString(result)) {
			try {
				JSONObject jsonObj=new JSONObject(result);
				String code = (String) jsonObj.get("code");
				if (code.equals("00")) {
					Gson gson=new Gson();
					mActDetail=gson.fromJson(result, ActivityDetailModel.class);
					setDataForView();
				}else {
					Utils.createToast(ActDetailActivity.this, "获取数据失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * On "00" the list is replaced with the parsed data and the adapter is refreshed. Any other
	 * code keeps the old rows without a message.
	 */
	private void getActComment(){
		String url=NetCmd.TEST_SERVER_URL+"/cinema/events/getEventComments";
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("eventId", actId));
		params.add(new BasicNameValuePair("userId", Utils.getAccid()));
		String result=HttpCmd.post(url, params);
		if (!Utils.isEmptyString(result)) {
			try {
				JSONObject jsonObj=new JSONObject(result);
				String code = (String) jsonObj.get("code");
				if (code.equals("00")) {
					Gson gson=new Gson();
					CommentModel commentModel=gson.fromJson(result, CommentModel.class);
					list=commentModel.data;
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the text with the current replyUserId. On success it restores the write prompt, clears
	 * the input, hides the keyboard and reloads the comments, so the new comment appears with the
	 * fields the server filled in.
	 */
	private void writeComment(String commentContent){
		String url=NetCmd.TEST_SERVER_URL+"/cinema/events/sendComment";
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("eventId", actId));
		params.add(new BasicNameValuePair("userId", Utils.getAccid()));
		params.add(new BasicNameValuePair("replyToUserId", replyUserId));
		params.add(new BasicNameValuePair("commentContent", commentContent));
		String result=HttpCmd.post(url, params);
		if (!Utils.isEmptyString(result)) {
			try {
				JSONObject jsonObj=new JSONObject(result);
				String code = (String) jsonObj.get("code");
				if (code.equals("00")) {
					Utils.createToast(ActDetailActivity.this, "评论成功");
					mWriteLayout.setVisibility(View.VISIBLE);
					mCommentLayout.setVisibility(View.GONE);	
					mWriteEditText.setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mWriteEditText.getWindowToken(), 0);
					getActComment();
				}else {
					Utils.createToast(ActDetailActivity.this, "评论失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * position comes from the row's listener. On "00" the server's data becomes the new count and
	 * the row is marked as liked; on "02" a toast reports that the user already liked it.
	 */
	private void likeClick(final int position,String messageId,String optInTargetUserId){
		String url=NetCmd.TEST_SERVER_URL+"/cinema/events/optIn";
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("messageId", messageId));
		params.add(new BasicNameValuePair("eventId", actId));
		params.add(new BasicNameValuePair("userId",  Utils.getAccid()));
		params.add(new BasicNameValuePair("optInTargetUserId", optInTargetUserId));
		String resultStr=HttpCmd.post(url, params);
		if (!Utils.isEmptyString(resultStr)) {
			try {
				JSONObject jsonObject=new JSONObject(resultStr);
				String code=(String) jsonObject.get("code");
				if (code.equals("00")) {
					// Concatenating with "" turns any JSON value into text, so a number 3 becomes
					// "3".
					String data=""+jsonObject.get("data");
					list.get(position).opt_in_count=data;
					list.get(position).is_opt_in="1";
					mAdapter.notifyDataSetChanged();
				}else if(code.equals("02")){
					Utils.createToast(ActDetailActivity.this, "你已经点过赞啦");
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the outer list field on each call, so reassigning list and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	class CommentListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Recycled rows reuse the children cached in the tag. Every field below is set on each
			// call, because a recycled row would otherwise keep the previous row's values.
			if (convertView==null) {
				convertView=LayoutInflater.from(ActDetailActivity.this).inflate(R.layout.act_comment_item_layout,parent,false);
				holder=new ViewHolder();
				holder.name=(TextView) convertView.findViewById(R.id.comment_name);
				holder.time=(TextView) convertView.findViewById(R.id.comment_time);
				holder.head=(ImageView) convertView.findViewById(R.id.comment_head);
				holder.content=(TextView) convertView.findViewById(R.id.comment_content);
				holder.isHot=(TextView) convertView.findViewById(R.id.hotView);
				holder.optCount=(TextView) convertView.findViewById(R.id.optCount);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			// Only the first row shows the hot label. INVISIBLE keeps its space, so the other rows
			// stay aligned.
			if (position==0) {
				holder.isHot.setVisibility(View.VISIBLE);
			}else {
				holder.isHot.setVisibility(View.INVISIBLE);
			}
			// Without a user name, the name is built from the phone number through
			// Utils.transformationnumber.
			if (!Utils.isEmptyString(list.get(position).user_name)) {
				holder.name.setText(list.get(position).user_name);	
			}else {
				holder.name.setText(Utils.transformationnumber(list.get(position).user_telephone_no));	
			}
			// Reply rows are built as HTML with a grey label, a blue @name and dark text.
			// htmlEncode escapes user text so that markup in names or messages shows literally,
			// and String.valueOf turns null into "null".
			if (Utils.isEmptyString(list.get(position).reply_to_user_id)) {
				holder.content.setText(list.get(position).message_content);
			}else {
				String reUserName;
				if (!Utils.isEmptyString(list.get(position).reply_to_user_name)) {
					reUserName = list.get(position).reply_to_user_name;
				}else {
					reUserName = Utils.transformationnumber(list.get(position).re_user_tele_no);
				}
				String content = "<font color='#cccccc'>回复</font><font color='#4ea2fe'>@" +TextUtils.htmlEncode(String.valueOf(reUserName))+
						":</font><font color='#333333'>"+TextUtils.htmlEncode(String.valueOf(list.get(position).message_content))+"</font>";
				holder.content.setText(Html.fromHtml(content));
			}
			holder.time.setText(list.get(position).disPublishDate);
			// A count of "0" shows a text label instead of a number.
			if (list.get(position).opt_in_count.equals("0")) {
				holder.optCount.setText(" 赞");
			}else {
				holder.optCount.setText(" "+list.get(position).opt_in_count);
			}
			// is_opt_in "0" gets the outline icon; any other value gets the solid one, drawn to
			// the left of the count.
			if (list.get(position).is_opt_in.equals("0")) {
				Drawable drawable =getResources().getDrawable(R.drawable.good_img);  
				holder.optCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);   
			}else {
				Drawable drawable =getResources().getDrawable(R.drawable.good_ing_solid);  
				holder.optCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);   
			}
			// A new listener is set on every bind, so the captured position always matches the row
			// currently shown.
			holder.optCount.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (Utils.isEmptyString(Utils.getAccid())) {
						Intent intent=new Intent(ActDetailActivity.this, LoginActivity.class);
						startActivity(intent);
					}else {
						likeClick(position, list.get(position).message_id, list.get(position).user_id);
					}
				}
			});
			// avatar holds either a numeric resource id or a drawable name
			char[] num = list.get(position).avatar.toCharArray(); 
			for(int i = 0 ; i < num.length ; i ++){  
				// A digits-only value is used directly as a resource id. Any other value is looked
				// up by name among the app's drawables; getIdentifier returns 0 when no name
				// matches.
				if(TextUtils.isDigitsOnly(list.get(position).avatar)){
					holder.head.setImageResource(Integer.parseInt(list.get(position).avatar));
				}else {
					Resources resources=getResources();
					int indentify=resources.getIdentifier(getPackageName()+":drawable/"+list.get(position).avatar, null,null);
					holder.head.setImageResource(indentify);
				}
			} 
			return convertView;
		}
		
	}
	
	/**
	 * Holds one row's child views, stored on the row with setTag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder{
		TextView name;
		ImageView head;
		TextView content;
		TextView time;
		TextView isHot;
		TextView optCount;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng session tracking is paired with the lifecycle: paused here and resumed in
		// onResume.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}

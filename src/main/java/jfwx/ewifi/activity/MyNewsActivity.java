/*
 * Lists the user's messages about their comments, likes and replies, with pull-to-refresh,
 * load-more and an unread badge. onCreate builds the views and loads the first page only when an
 * account id is set; otherwise it shows the empty page. getMyMessageList posts a 0-based offset, a
 * page size of 10 and the user id, then fills mMessageList, which the adapter holds by reference.
 * Tapping a row calls readMessage, which on success sets is_read to "1" and redraws, then opens
 * ActDetailActivity for the message's ref_id.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.MyMessageModel;
import jfwx.ewifi.layout.DisDataLayout;
import jfwx.ewifi.layout.LoadingPageLayout;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.xlist.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") public class MyNewsActivity extends Activity implements XListView.IXListViewListener
{
	private XListView mXListView=null;
	/**
	 * Created at field init so the adapter built in onCreate receives this instance and sees every
	 * later change.
	 */
	private ArrayList<MyMessageModel.MyMessageData> mMessageList=new ArrayList<>();
	private MessageListAdapter mMessageListAdapter;
	private MyMessageModel mMyMessageModel=new MyMessageModel();
	/**
	 * 0-based offset: reset to 0 on refresh, incremented on load-more, restored when no page
	 * arrives.
	 */
	private int mPageIndex;
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");	
	
	private LoadingPageLayout mLoadingPageLayout;
	private DisDataLayout mDisDataLayout;
	private LinearLayout mLayout;
	
	/**
	 * Modes accepted by setPageVisible: list, empty/error page, loading page.
	 */
	private final int DEFAULT=0x00;
	private final int DISLAYOUT_VISIBLE=0x01;
	private final int LOADLAYOUT_VISIBLE=0x02;
	
	public LinearLayout mBtnBack=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_news);
		mXListView=(XListView)findViewById(R.id.lv_my_news);
		mBtnBack=(LinearLayout)findViewById(R.id.btn_back);
		mLayout=(LinearLayout)findViewById(R.id.linearLayout);
		
		mLoadingPageLayout=new LoadingPageLayout(this);
		FrameLayout.LayoutParams lParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mLayout.addView(mLoadingPageLayout,lParams);
		
		mDisDataLayout=new DisDataLayout(this);
		mLayout.addView(mDisDataLayout,lParams);
		mDisDataLayout.setVisibility(View.INVISIBLE);
		mDisDataLayout.setText("嗷 ~NO,还没有消息~~~");
		
		// When offline at start, the empty page switches to the network message and becomes
		// visible.
		if (!Utils.isNetworkAvailable())
		{
			mDisDataLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");			
		}	
		
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(true);
		mMessageListAdapter=new MessageListAdapter(this, mMessageList);
		mXListView.setAdapter(mMessageListAdapter);
		// Without an account id no request is sent and the empty page shows instead.
		if(!Utils.isEmptyString(Utils.getAccid()))
		{
			getMyMessageList(false);
		}
		else
		{
			setPageVisible(DISLAYOUT_VISIBLE);
		}		
		
		// Retry from the empty page: show the loading page, then reload the first page after 2000
		// ms.
		mDisDataLayout.setmRefreshLayoutOnclick(new View.OnClickListener() 
		{ 
			@Override
			public void onClick(View v)
			{
				setPageVisible(LOADLAYOUT_VISIBLE);	
				new Handler().postDelayed(new Runnable() 
				{
					@Override
					public void run()
					{
						getMyMessageList(false);
					}
				}, 2000);				
			}
		});
	}
	 
	/**
	 * Marks one message read on the server; the local row changes only on code 00, so no reply or
	 * bad JSON leaves the unread badge in place.
	 */
	private void readMessage(final int position,final String messageId)
	{
		String urlString =NetCmd.TEST_SERVER_URL+"/cinema/myMessage/updateIsReadByMsgId";
		List<NameValuePair>params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("msgId",messageId));
		String result=HttpCmd.post(urlString, params);
		if(!Utils.isEmptyString(result))
		{
			try
			{
				JSONObject jsonObject=new JSONObject(result);
				String	code=(String) jsonObject.get("code");
				if (code.equals("00")) 
				{
					// position is the row index captured when that row was bound, and it picks the
					// entry to update.
					mMessageList.get(position).is_read="1";
					mMessageListAdapter.notifyDataSetChanged();
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void getMyMessageList(boolean loadMore)
	{
		int oldPageIndex=mPageIndex;
		if(loadMore)
		{
			mPageIndex++;
		}
		else
		{
			// Refresh restarts at offset 0; e.g. two load-mores after it request offsets 1 and
			// then 2.
			mPageIndex=0;
		}
		String urlString =NetCmd.TEST_SERVER_URL+"/cinema/myMessage/getMyMessageList";
		List<NameValuePair>params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("limit","10"));
		params.add(new BasicNameValuePair("offset",mPageIndex+""));
		params.add(new BasicNameValuePair("userId",Utils.getAccid()));
		String result=HttpCmd.post(urlString, params);
		
		// Each reply path starts in list mode and only switches to the empty page if nothing is
		// listed.
		setPageVisible(DEFAULT);
		
		if(Utils.isEmptyString(result))
		{
			onLoad();
			mPageIndex=oldPageIndex;
			if(mMessageList.size()==0)
			{
				setPageVisible(DISLAYOUT_VISIBLE);
			}
		}
		else
		{
			onLoad();
			try
			{
				JSONObject jsonObject=new JSONObject(result);
				String	code=(String) jsonObject.get("code");
				if (code.equals("00")) 
				{
					// Only a refresh drops old rows; load-more appends the page.
					if(!loadMore)
					{
						mMessageList.clear();
					}
					mMyMessageModel=new Gson().fromJson(result, MyMessageModel.class);
					for (int i = 0; i < mMyMessageModel.data.size(); i++) 
					{
						MyMessageModel.MyMessageData myMessageData=mMyMessageModel.data.get(i);
						mMessageList.add(myMessageData);
					}
					mMessageListAdapter.notifyDataSetChanged();
				}
				else if (code.equals("02"))
				{
					// 02 restores the index so the next load-more asks for the same offset again.
					mPageIndex=oldPageIndex;
					if(mMessageList.size()==0)
					{
						setPageVisible(DISLAYOUT_VISIBLE);
					}
				}
				else if(code.equals("-1"))
				{
					if(mMessageList.size()==0)
					{
						setPageVisible(DISLAYOUT_VISIBLE);
					}
					mPageIndex=oldPageIndex;
				}
				else if(code.equals("01"))
				{
					// For code 01, a refresh empties and redraws the list while load-more keeps
					// the rows; either way the index goes back and an empty list shows the empty
					// page.
					if(!loadMore)
					{
						mMessageList.clear();
						mMessageListAdapter.notifyDataSetChanged();
					}
					mPageIndex=oldPageIndex;
					if(mMessageList.size()==0)
					{
						setPageVisible(DISLAYOUT_VISIBLE);
					}
				}
			}
			catch(JSONException e)
			{
				// A parse failure only logs; the screen stays in the list mode set above.
				e.printStackTrace();
			}
		}
	}	
	
	private void setPageVisible(int flag)
	{
		switch(flag)
		{
		case DEFAULT:			
			mLayout.setVisibility(View.GONE);			
			mLoadingPageLayout.setVisibility(View.GONE);
			mDisDataLayout.setVisibility(View.GONE);
			break;
		case DISLAYOUT_VISIBLE:
			mLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setVisibility(View.VISIBLE);
			mLoadingPageLayout.setVisibility(View.GONE);
			break;
		case LOADLAYOUT_VISIBLE:
			mLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setVisibility(View.GONE);	
			// The empty page's text is chosen here, while it is hidden, so it is ready when the
			// empty page next appears.
			if (!Utils.isNetworkAvailable())
			{
				mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
			}
			else if(mMessageList.size()==0)
			{
				mDisDataLayout.setText("嗷 ~NO,还没有消息~~~");
			}
			mLoadingPageLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/***************XListView************/
	private void onLoad()
	{
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		mXListView.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}
	
	@Override
	public void onRefresh() 
	{
		getMyMessageList(false);		
	}
	
	@Override
	public void onLoadMore() 
	{	
		getMyMessageList(true);
		
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Keeps its own reference to the list passed in, which is the activity's mMessageList, so
	 * changes there show after notifyDataSetChanged.
	 */
	public  class MessageListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<MyMessageModel.MyMessageData> mMessageList;
		
		public MessageListAdapter(Context context,ArrayList<MyMessageModel.MyMessageData> messageList)
		{
			this.mInflater=LayoutInflater.from(context);
			this.mMessageList=messageList;
		}
		@Override
		public int getCount() 
		{			
			return mMessageList.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return mMessageList.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,ViewGroup parent)
		{
			ViewHolder viewHolder=null;
			if (convertView == null) 
			{				
				convertView = mInflater.inflate(R.layout.my_news_item, parent, false);
				viewHolder=new ViewHolder();
				viewHolder.user_head =(ImageView)convertView.findViewById(R.id.iv_user_head);
				viewHolder.user_name=(TextView)convertView.findViewById(R.id.tv_user_name);
				viewHolder.new_content=(TextView)convertView.findViewById(R.id.tv_new_content);
				viewHolder.new_time=(TextView)convertView.findViewById(R.id.tv_new_time);
				viewHolder.comment_details=(TextView)convertView.findViewById(R.id.tv_comment_details);
				viewHolder.no_read=(ImageView)convertView.findViewById(R.id.iv_no_read);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder =(ViewHolder) convertView.getTag();				
			}		  
			
			final MyMessageModel.MyMessageData myMessageData=mMessageList.get(position);
			
			viewHolder.user_name.setText(myMessageData.user_name);
			viewHolder.new_content.setText(myMessageData.msg_content_head);
			viewHolder.new_time.setText(myMessageData.create_time);
			
			// Empty message text means a like: the reply box hides and the header reads as a like;
			// otherwise it reads as a reply and the reply text shows. Both branches replace the
			// header set from msg_content_head.
			if(Utils.isEmptyString(myMessageData.message_content))
			{
				viewHolder.comment_details.setVisibility(View.GONE);
				// Html.fromHtml applies the font colours; ref_name is placed between the fixed
				// phrases as is.
				String html="<font color='#999999'>"+"赞了您对</font>"+"<font color='#333333'"+"style='font-weight:blod;'>"+myMessageData.ref_name+"</font>"+"<font color='#999999'>"+"的评论"+"</font>";							
				viewHolder.new_content.setText(Html.fromHtml(html));				
			}
			else
			{
				String html="<font color='#999999'>"+"回复了您对</font>"+"<font color='#333333'"+"style='font-weight:blod;'>"+myMessageData.ref_name+"</font>"+"<font color='#999999'>"+"的评论"+"</font>";							
				viewHolder.new_content.setText(Html.fromHtml(html));
				viewHolder.comment_details.setText(myMessageData.message_content);
				viewHolder.comment_details.setVisibility(View.VISIBLE);
			}			
				
			// Only "0" shows the badge; any other value hides it, and readMessage sets "1".
			if (myMessageData.is_read.equals("0")) 
			{
				viewHolder.no_read.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.no_read.setVisibility(View.GONE);
			}				
			// A digit-only avatar is used as a drawable resource id; any other value is looked up
			// as a drawable name in this package.
			char[] num=myMessageData.avatar.toCharArray();
			for (int i = 0; i < num.length; i++)
			{
				if (TextUtils.isDigitsOnly(myMessageData.avatar)) 
				{
					
					viewHolder.user_head.setImageResource(Integer.parseInt(myMessageData.avatar));
				}
				else
				{
					Resources resources = MyNewsActivity.this.getResources() ;
					int indentify = resources.getIdentifier(getPackageName()+":drawable/"+myMessageData.avatar, null, null);	   				   			  									
					viewHolder.user_head.setImageResource(indentify);
				}
			}		
			// A tap sends the read request first, then opens the detail screen with ref_id under
			// the key "actId".
			convertView.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					readMessage(position, myMessageData.message_id);
					Intent intent=new Intent(MyNewsActivity.this,ActDetailActivity.class);
					intent.putExtra("actId", myMessageData.ref_id);
					startActivity(intent);
				}
			});
			return convertView;
		}		
	}	
	
	/**
	 * Holds one message row's views, stored as the row view's tag.
	 */
	static class ViewHolder
	{
		ImageView user_head,no_read;
		TextView user_name;
		TextView new_content;
		TextView new_time;
		TextView comment_details;
	}
}

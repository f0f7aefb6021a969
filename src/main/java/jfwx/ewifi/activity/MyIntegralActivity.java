/*
 * Shows the account's points history as a list with pull-to-refresh and pull-to-load-more, with
 * the points total above it. onCreate builds the views and loads the first page. XListView's
 * refresh and load-more callbacks call getMyIntegral with false or true. getMyIntegral posts the
 * account id, a 1-based page number and a page size of 10, then replaces or extends mIntegrallist,
 * which the adapter reads directly. setPageVisible switches the screen between the list, a loading
 * page and an empty/error page, all inside mLayout; tapping refresh on the error page shows the
 * loading page and retries after two seconds.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.MyIntegralModel;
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

@SuppressLint("SimpleDateFormat") public class MyIntegralActivity extends Activity implements XListView.IXListViewListener
{
	private  XListView mIntegralView=null;
	private  TextView mTextViewInyegral=null;
	private  ImageView mImageViewHead=null;
	
	private  String mHead=null;
	/**
	 * Rows shown by the list; the adapter reads this same field, so each change here is followed
	 * by notifyDataSetChanged to redraw.
	 */
	private ArrayList<MyIntegralModel.IntegralData.IntegraList> mIntegrallist;
	private  IntegralListAdapter mIntegralListAdapter;
	private  MyIntegralModel mMyIntegralModel=new MyIntegralModel(); 
	
	private LoadingPageLayout mLoadingPageLayout;
	private DisDataLayout mDisDataLayout;
	private LinearLayout mLayout;
	
	/**
	 * Page number sent as offset: set to 1 on refresh, incremented on load-more, and restored when
	 * no page arrives.
	 */
	private int mPageIndex;
	/**
	 * Minute-precision stamp shown by XListView as the last refresh time.
	 */
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private Gson mGson=new Gson();
	
	/**
	 * The three modes accepted by setPageVisible: list only, empty/error page, loading page.
	 */
	private final int DEFAULT=0x00;
	private final int DISLAYOUT_VISIBLE=0x01;
	private final int LOADLAYOUT_VISIBLE=0x02;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integral_activity);
		PushAgent.getInstance(this).onAppStart();
		initview();
		// The first load is a refresh, so it requests page 1 and replaces any rows.
		getMyIntegral(false);	
	}		
	
	@Override
	protected void onResume() 
	{
	 	super.onResume();
		MobclickAgent.onResume(this);		
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);		
	}
	
	private  void initview()
	{
		mIntegralView=(XListView)findViewById(R.id.lv_my_intergral);
		mTextViewInyegral=(TextView)findViewById(R.id.tv_inyegrals);
		mImageViewHead=(ImageView)findViewById(R.id.iv_head);
		
		// mLayout hosts both overlay pages; they are added once here and afterwards only their
		// visibility changes.
		mLayout=(LinearLayout)findViewById(R.id.viewContainer);
		mLoadingPageLayout=new LoadingPageLayout(this);
		FrameLayout.LayoutParams lParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mLayout.addView(mLoadingPageLayout,lParams);
		
		mDisDataLayout=new DisDataLayout(this);
		mLayout.addView(mDisDataLayout,lParams);
		mDisDataLayout.setVisibility(View.INVISIBLE);
		mDisDataLayout.setText("还没有积分呢,快去赚积分!");
		
		// When offline at start, the list is hidden and the error page shows the network message
		// instead of the no-points text.
		if (!Utils.isNetworkAvailable())
		{
			mIntegralView.setVisibility(View.GONE);
			mLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");			
		}	
		
		mDisDataLayout.setmRefreshLayoutOnclick(new View.OnClickListener() 
		{ 
			@Override
			public void onClick(View v) 
			{
				// The loading page shows first; the Handler, created on the main thread in this
				// click, retries page 1 after 2000 ms.
				setPageVisible(LOADLAYOUT_VISIBLE);	
				new Handler().postDelayed(new Runnable() 
				{
					@Override
					public void run()
					{
						getMyIntegral(false);		
					}
				}, 2000);				
			}
		});
		
		mIntegralView.setXListViewListener(this);
		// Enables the footer whose pull triggers onLoadMore.
		mIntegralView.setPullLoadEnable(true);
		
		// A digit-only avatar value is used directly as a drawable resource id; any other value is
		// resolved as a drawable name in this app's package.
		if (!Utils.isEmptyString(Utils.getNAvatar()))
		{
		      char[] num=Utils.getNAvatar().toCharArray();
		      for (int i = 0; i < num.length; i++) 
		      {
		    	  if(TextUtils.isDigitsOnly(Utils.getNAvatar()))
		    	  {
		    		  mImageViewHead.setImageResource(Integer.parseInt(Utils.getNAvatar()));
		    	  }
		    	  else
		    	  {
		    		  Resources resources = this.getResources() ;
		   			  int indentify = resources.getIdentifier(getPackageName() + ":drawable/"+Utils.getNAvatar(), null, null);	  
		   			  mImageViewHead.setImageResource(indentify);
		    	  }
		      }	         	
		}	
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{		
				finish();
			}
		});	
		
		if (!Utils.isEmptyString(mHead))
		{
				Resources resources = this.getResources() ;
				int indentify = resources.getIdentifier(getPackageName() + ":drawable/"+mHead, null, null);
				mImageViewHead.setImageResource(indentify);	
				mImageViewHead.setImageResource(indentify);
		}		
		// Built after the views are found; the adapter constructor assigns this same list back to
		// the field, so activity and adapter share one instance.
		mIntegrallist=new ArrayList<>();
		mIntegralListAdapter=new IntegralListAdapter(this, mIntegrallist);
		mIntegralView.setAdapter(mIntegralListAdapter);
	}	
	
	private void getMyIntegral(boolean loadmore)
	{
		// Page index before this call, put back when the server reports no data or gives no reply
		// so the next load-more asks for the same page again.
		int oldPageIndex=mPageIndex;
		// Example: with mPageIndex at 2, load-more asks for page 3; a refresh always asks for page
		// 1.
		if(loadmore)
		{
			mPageIndex++;
		}
		else
		{
			mPageIndex=1;
		}
		
		String url =NetCmd.TEST_SERVER_URL+"/integral/lists";
		List<NameValuePair>params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid",Utils.getAccid()));
		params.add(new BasicNameValuePair("offset",mPageIndex+""));
		params.add(new BasicNameValuePair("limit","10"));
		String result=HttpCmd.post(url, params);
		
		// Each reply path starts from list mode and only switches to the empty page where nothing
		// is listed.
		setPageVisible(DEFAULT);
		
		if(Utils.isEmptyString(result))
		{
			// onLoad runs on both paths so the header and footer spinners stop whatever the reply.
			onLoad();
			mPageIndex = oldPageIndex;
			if(mIntegrallist.size()==0)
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
				// A missing code key throws JSONException and lands in the catch below.
				String	code=(String) jsonObject.get("code");
				
				if (code.equals("00")) 
				{
					// Only a refresh drops the old rows; load-more appends the new page after
					// them.
					if(!loadmore)
					{
						mIntegrallist.clear();
					}
					mMyIntegralModel=mGson.fromJson(result, MyIntegralModel.class);
					for (int i = 0; i < mMyIntegralModel.data.lists.size(); i++) 
					{
						MyIntegralModel.IntegralData.IntegraList integraList=mMyIntegralModel.data.lists.get(i);
						// The total label only changes when the page holds at least one entry.
						mTextViewInyegral.setText(mMyIntegralModel.data.total+"分");
						mIntegrallist.add(integraList);
					}
					mIntegralListAdapter.notifyDataSetChanged();
					if (mIntegrallist.size()<1) 
					{
						mLayout.setVisibility(View.VISIBLE);
					}					
				}
				else if (code.equals("02"))
				{
					mPageIndex = oldPageIndex;
					Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();	
					if (mIntegrallist.size()<1) 
					{
					  setPageVisible(DISLAYOUT_VISIBLE);	
					}
				}
				else if (code.equals("-1"))
				{
					Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
					mPageIndex = oldPageIndex;
					if (mIntegrallist.size()<1) 
					{
						setPageVisible(DISLAYOUT_VISIBLE);
					}
				}
			} 
			catch (JSONException e) 
			{
				// An unparseable reply shows the empty/error page even when rows are already
				// listed.
				setPageVisible(DISLAYOUT_VISIBLE);
				e.printStackTrace();
			}
		}		
	}	
	
	/************XListView**************/
	private void onLoad()
	{
		mIntegralView.stopRefresh();
		mIntegralView.stopLoadMore();	
		mIntegralView.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}
		
	/**
	 * Values other than the three mode constants leave all visibility unchanged.
	 */
	private void setPageVisible(int flag)
	{
		switch (flag) 
		{
		case DEFAULT:
			mIntegralView.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.GONE);			
			mLoadingPageLayout.setVisibility(View.GONE);
			mDisDataLayout.setVisibility(View.GONE);
			break;
		case DISLAYOUT_VISIBLE:
			mIntegralView.setVisibility(View.GONE);
			mLayout.setVisibility(View.VISIBLE);	
			// The text is chosen when the page shows: the network message when offline, otherwise
			// the no-points text if the list is empty; with rows present the previous text stays.
			if (!Utils.isNetworkAvailable())
			{
				mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
			}
			else if(mIntegrallist.size()==0)
			{
				mDisDataLayout.setText("还没有积分呢,快去赚积分!");
			}
			mDisDataLayout.setVisibility(View.VISIBLE);
			mLoadingPageLayout.setVisibility(View.GONE);
			break;
		case LOADLAYOUT_VISIBLE:
			mIntegralView.setVisibility(View.GONE);
			mLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setVisibility(View.GONE);
			mLoadingPageLayout.setVisibility(View.VISIBLE);
			break;			
		default:
			break;
		}	
	}	
	
	@Override
	public void onRefresh() 
	{
		getMyIntegral(false);		
	}
	
	@Override
	public void onLoadMore() 
	{
		getMyIntegral(true);		
	}
	
	/**
	 * Draws rows from the activity's mIntegrallist; being an inner class, it uses that field
	 * rather than a copy.
	 */
	public  class IntegralListAdapter extends BaseAdapter
	{
		private  LayoutInflater mInflater;
		
		public IntegralListAdapter(Context context,ArrayList<MyIntegralModel.IntegralData.IntegraList> integralList)
		{
			this.mInflater = LayoutInflater.from(context);
			// Writes the activity's field, since the adapter has no list field of its own.
			mIntegrallist=integralList;
		}
		
		@Override
		public int getCount()
		{
			return mIntegrallist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mIntegrallist.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) 
		{
			ViewHolder viewHolder=null;
			 // Holder pattern: the three TextViews are found once per inflated row and recovered
			 // from the tag on reuse.
			 if (convertView == null) 
			 {
				 convertView = mInflater.inflate(R.layout.my_integral_item, parent, false);
				 viewHolder=new ViewHolder();
				 viewHolder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
				 viewHolder.tv_integral_describe=(TextView)convertView.findViewById(R.id.tv_integral_describe);
				 viewHolder.tv_integral_rank=(TextView)convertView.findViewById(R.id.tv_integral_rank);
				 convertView.setTag(viewHolder);
			}	
			 else 
			 {
				 viewHolder = (ViewHolder) convertView.getTag();
			 }
			final MyIntegralModel.IntegralData.IntegraList integralist=mIntegrallist.get(position);
			if (!Utils.isEmptyString(integralist.createTime))
			{
				// Only the text before the first space is shown, so a "yyyy-MM-dd HH:mm" value
				// displays just its date.
				String[]spStr=integralist.createTime.split(" ");
				viewHolder.tv_time.setText(spStr[0]);	
			}
			viewHolder.tv_integral_describe.setText(integralist.note);
			// Scores containing a minus are shown unchanged; others get a plus, e.g. "5" shows as
			// "+5" and "-3" stays "-3".
			if(integralist.score.contains("-"))
			{
				viewHolder.tv_integral_rank.setText(integralist.score);
			}
			else
			{
			    viewHolder.tv_integral_rank.setText("+"+integralist.score);
			}
			convertView.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v) 
				{
					
				}
			});
			return convertView;
		}		
	}
	
	/**
	 * Holds one row's three TextViews, stored as the row view's tag.
	 */
	static class ViewHolder
	{
		TextView tv_time;
		TextView tv_integral_describe;
		TextView tv_integral_rank;		
	}	
}

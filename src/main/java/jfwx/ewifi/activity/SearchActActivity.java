/*
 * Runs a search screen for activities: tapping the search button hides the keyboard, stores the
 * typed query, clears the list and, after a two-second delay, has getActivityList post the query
 * with paging and the account id. A "00" reply is mapped with Gson, and its rows are placed in
 * mActivityList, which an inner adapter renders. Pull-to-refresh, load-more, the retry tap and a
 * login-success broadcast all reuse the stored query and page counter. setPageVisible switches the
 * overlay container between a loading view and a message view. Each row can toggle a favourite
 * through wangToGo or open a detail screen.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.ActivityModel;
import jfwx.ewifi.entity.ActivityModel.ActivityListData;
import jfwx.ewifi.layout.DisDataLayout;
import jfwx.ewifi.layout.LoadingPageLayout;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.xlist.XListView;
import jfwx.ewifi.xlist.XListView.IXListViewListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索活动页
 */
public class SearchActActivity extends Activity implements IXListViewListener {
	/**
	 * Pull-to-refresh list whose listener is this activity, so onRefresh and onLoadMore both lead
	 * to getActivityList.
	 */
	private XListView mXListView;
	private ActivityListAdapter mActivityListAdapter;
	/**
	 * Shared row list: getActivityList fills it and the adapter reads this same instance, so
	 * clearing or appending here changes what the list shows.
	 */
	private ArrayList<ActivityListData> mActivityList = new ArrayList<ActivityListData>();
	private ActivityModel mActivityModel = new ActivityModel();
	private EditText mSearchEditText;
	/**
	 * Query captured when the search button is tapped; refresh, load-more and login reloads reuse
	 * it rather than rereading the edit text, and it is null before the first search.
	 */
	private String searchText;

	private String mCityName = null;

	/**
	 * Page counter sent as the offset parameter; 0 is the first page, and each load-more raises it
	 * by one before the request.
	 */
	private int mPageIndex = 0;
	private LoginCenterReceiver mLoginCenterReceiver = null;

	private LinearLayout mLayout;
	private LoadingPageLayout mLoadingPageLayout;
	private DisDataLayout mDisDataLayout;

	/**
	 * Overlay states for setPageVisible: DEFAULT hides the container and both layouts,
	 * DISLAYOUT_VISIBLE shows the message layout, and LOADLAYOUT_VISIBLE shows the loading layout.
	 */
	private final int DEFAULT = 0;
	private final int DISLAYOUT_VISIBLE = 1;
	private final int LOADLAYOUT_VISIBLE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_search_layout);
		
		// Registered here and unregistered in onDestroy through onActivityDestroy, so the receiver
		// lasts as long as the activity.
		mLoginCenterReceiver = new LoginCenterReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.login.center");
		registerReceiver(mLoginCenterReceiver, intentFilter);

		// Both overlay layouts are stacked in this container at match-parent size, and
		// setPageVisible decides which one shows.
		mLayout = (LinearLayout) findViewById(R.id.no_data);
		mLoadingPageLayout = new LoadingPageLayout(this);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mLayout.addView(mLoadingPageLayout, lParams);
		mDisDataLayout = new DisDataLayout(this);
		mLayout.addView(mDisDataLayout, lParams);
		// The message layout starts hidden with the empty-result text; when no network is
		// available at creation, it is shown at once with the network-error text instead.
		mDisDataLayout.setVisibility(View.INVISIBLE);
		mDisDataLayout.setText("那人不在灯火阑珊处");
		if (!Utils.isNetworkAvailable()) {
			mDisDataLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
		}
		// Tapping the message layout retries: the loading layout is shown, and the first page is
		// fetched again two seconds later with the current query.
		mDisDataLayout.setmRefreshLayoutOnclick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPageVisible(LOADLAYOUT_VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getActivityList(false);
					}
				}, 2000);
			}
		});
		init();
	}

	public void onActivityDestroy() {
		unregisterReceiver(mLoginCenterReceiver);
	}

	private void init() {
		mXListView = (XListView) findViewById(R.id.lv_activity);
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(true);
		mSearchEditText = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 搜索
		findViewById(R.id.close_search_view).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								mSearchEditText.getWindowToken(), 0);
						// The list is cleared and the adapter notified before the delayed request,
						// so old results vanish while the loading layout shows for the two
						// seconds.
						searchText = mSearchEditText.getText().toString();
						mActivityList.clear();
						if (mActivityListAdapter != null) {
							mActivityListAdapter.notifyDataSetChanged();
						}
						setPageVisible(LOADLAYOUT_VISIBLE);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								getActivityList(false);
							}
						}, 2000);
					}
				});
	}

	// 页面加载前布局显示
	private void setPageVisible(int flag) {
		// Any flag other than the three constants leaves all visibility unchanged.
		switch (flag) {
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
			mLoadingPageLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests one page of five activities matching searchText and updates the list and overlays.
	 * A loadMore value of true advances mPageIndex before the request, false resets it to 0, and a
	 * successful page 0 replaces the list while later pages append.
	 */
	private void getActivityList(boolean loadMore) {
		if (loadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 0;
		}
		String url = NetCmd.TEST_SERVER_URL + "/cinema/starMeeting/getListByName";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", searchText));
		params.add(new BasicNameValuePair("limit", 5 + ""));
		params.add(new BasicNameValuePair("offset", mPageIndex + ""));
		params.add(new BasicNameValuePair("accid", Utils.getAccid()));
		String result = HttpCmd.post(url, params);

		// The overlays are hidden only after HttpCmd.post returns, so the loading layout stays up
		// until then.
		setPageVisible(DEFAULT);
		// An empty reply counts as a failure: a load-more attempt rolls the counter back, for
		// example from 2 to 1, so the next load-more asks for offset 2 again, and the message
		// layout is shown for any page.
		if (Utils.isEmptyString(result)) {
			onLoad();
			if (loadMore) {
				mPageIndex--;
			}
			setPageVisible(DISLAYOUT_VISIBLE);
		} else {
			// Ends both the pull-to-refresh and load-more indicators, as the branch above does
			// when no reply came back.
			onLoad();
			try {
				JSONObject jsonObj = new JSONObject(result);
				// The code field is cast to a string; "00" means success, and the whole reply is
				// then mapped onto ActivityModel, whose data rows are copied into mActivityList.
				String code = (String) jsonObj.get("code");
				if (code.equals("00")) {
					Gson gson = new Gson();
					mActivityModel = gson.fromJson(result, ActivityModel.class);
					if (mPageIndex == 0) {
						mActivityList.clear();
					}
					for (int i = 0; i < mActivityModel.data.size(); i++) {
						ActivityListData activitycinemadata = mActivityModel.data
								.get(i);
						mActivityList.add(activitycinemadata);
					}
				} else {
					// A non-success code or an unparsable reply shows the message layout only for
					// page 0; a failed load-more leaves the current rows in place and keeps the
					// advanced counter.
					if(mPageIndex == 0){
						setPageVisible(DISLAYOUT_VISIBLE);
					}
				}
			} catch (JSONException e) {
				if(mPageIndex == 0){
					setPageVisible(DISLAYOUT_VISIBLE);
				}
				e.printStackTrace();
			}
		}

		// A new adapter over the same shared list is set after every reply, so the list shows
		// whatever mActivityList holds at that point.
		mActivityListAdapter = new ActivityListAdapter(this, mActivityList);
		mXListView.setAdapter(mActivityListAdapter);

	}

	/**
	 * Toggles the favourite state of the row at position on the server: flag "1" is sent for a row
	 * marked as favourite and "0" otherwise. On code "00", the row's count is replaced by the
	 * reply's data field and isCollect flips, so a row at "true" sends "1" and ends at "false". An
	 * empty reply or another code changes nothing.
	 */
	private void wangToGo(final int position, String eventId, final String flag) {
		Log.d("TAG", "flag=" + flag);
		String url = NetCmd.TEST_SERVER_URL + "/cinema/events/favorite";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("eventId", eventId));
		params.add(new BasicNameValuePair("userId", Utils.getAccid()));
		params.add(new BasicNameValuePair("flag", flag));
		String result = HttpCmd.post(url, params);
		if (!Utils.isEmptyString(result)) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				String code = (String) jsonObj.get("code");
				if (code.equals("00")) {
					mActivityList.get(position).favourite_count = jsonObj.get("data") + "";

					if (flag.equals("1")) {
						mActivityList.get(position).isCollect = "false";
					} else {
						mActivityList.get(position).isCollect = "true";
					}
					mActivityListAdapter.notifyDataSetChanged();
				} else if (code.equals("02") || code.equals("03")
						|| code.equals("04")) {

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Renders rows from the list it is given, which getActivityList passes as the activity's
	 * shared list.
	 */
	public class ActivityListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<ActivityListData> mActivityList;

		public ActivityListAdapter(Context context,
				ArrayList<ActivityListData> activityList) {
			mInflater = LayoutInflater.from(context);
			mActivityList = activityList;

		}

		@Override
		public int getCount() {
			return mActivityList.size();
		}

		@Override
		public Object getItem(int position) {
			return mActivityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is supplied; the ViewHolder kept in the
			// tag saves the view lookups on reuse.
			if (convertView == null) {
				// 根据自定义的Item布局加载布局
				convertView = mInflater.inflate(R.layout.star_meeting_item,
						parent, false);
				holder = new ViewHolder();
				holder.activity_img = (ImageView) convertView
						.findViewById(R.id.iv_image_bg);
				holder.want_to_go = (ImageView) convertView
						.findViewById(R.id.iv_want_to_go);
				holder.activity_title = (TextView) convertView
						.findViewById(R.id.tv_activity_title);
				holder.activity_address = (TextView) convertView
						.findViewById(R.id.tv_activity_address);
				holder.state = (TextView) convertView
						.findViewById(R.id.tv_state);
				holder.want_to_go_renshu = (TextView) convertView
						.findViewById(R.id.tv_want_to_go);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ActivityListData activityListData = mActivityList
					.get(position);

			ImageLoader.getInstance().displayImage(activityListData.image_url,
					holder.activity_img);
			// isCollect is a string, and only "true" selects the highlighted background.
			if (activityListData.isCollect.equals("true")) {
				holder.want_to_go
						.setBackgroundResource(R.drawable.want_to_go_selected);

			} else {
				holder.want_to_go.setBackgroundResource(R.drawable.want_to_go);
			}

			holder.activity_title.setText(activityListData.name);
			holder.activity_address.setText(activityListData.city_name + " / "
					+ activityListData.startTime);
			// Status "5" shows the in-progress label, and any other status shows the ended label.
			if (activityListData.status.equals("5")) {
				holder.state.setText("进行中");
			} else {
				holder.state.setText("已结束");
			}
			// Listeners are set again on every bind because a recycled view still holds the
			// previous row's listeners. Without an account id, a tap opens the login screen, and a
			// later login success reloads page 0 through the receiver.
			holder.want_to_go.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Utils.isEmptyString(Utils.getAccid())) {
						if (activityListData.isCollect.equals("true")) {
							wangToGo(position,
									activityListData.star_meeting_id, "1");
						} else {
							wangToGo(position,
									activityListData.star_meeting_id, "0");
						}

					} else {
						startActivity(new Intent(SearchActActivity.this,
								LoginActivity.class));
					}

				}
			});
			// An empty count is written back into the row data as "0", not only into the label.
			if (Utils.isEmptyString(activityListData.favourite_count)) {
				activityListData.favourite_count = "0";
			}
			holder.want_to_go_renshu.setText(activityListData.favourite_count
					+ "人想去");

			// Tapping a row opens the detail screen with the row's star_meeting_id under the actId
			// extra.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchActActivity.this,
							ActDetailActivity.class);
					intent.putExtra("actId", activityListData.star_meeting_id);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	static class ViewHolder {
		ImageView activity_img;
		ImageView want_to_go;
		TextView activity_title;
		TextView state;
		TextView activity_address;
		TextView want_to_go_renshu;
	}

	private void onLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
	}

	/**
	 * Pull-to-refresh reloads from page 0, while load-more requests the next page.
	 */
	@Override
	public void onRefresh() {
		getActivityList(false);
	}

	@Override
	public void onLoadMore() {
		getActivityList(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onActivityDestroy();
	}

	/**
	 * Pause and resume are reported to the analytics agent in step with the activity lifecycle.
	 */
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

	/**
	 * Reloads page 0 when a broadcast on the login action carries the LoginCenter extra equal to
	 * "Success"; any other value is ignored.
	 */
	public class LoginCenterReceiver extends BroadcastReceiver {
		@SuppressLint("SdCardPath")
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("LoginCenter");
			if (!Utils.isEmptyString(result) && result.equals("Success")) {
				getActivityList(false);
			}
		}
	}

}

/*
 * Shows the signed-in user's list of "want to go" events as a pull-to-refresh, load-more list,
 * five items per request. getActivityList posts the account id and a page index to the server,
 * then either replaces the shared list (refresh) or appends to it (load-more). The adapter reads
 * that same list. ActivityListAdapter's row button calls wangToGo, which toggles the item's state
 * on the server and then updates the item's count and state in place. setPageVisible switches an
 * overlay container between hidden, an empty/error message, and a loading page.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class WantToGoActivity extends Activity implements IXListViewListener {
	private XListView mXListView = null;
	private ActivityListAdapter mActivityListAdapter;
	/**
	 * Owned by the activity and handed by reference to the adapter, so clearing or adding here
	 * changes what the list shows once notifyDataSetChanged runs.
	 */
	private ArrayList<ActivityModel.ActivityListData> mActivityList = new ArrayList<ActivityModel.ActivityListData>();
	private ActivityModel mActivityModel = new ActivityModel();
	/**
	 * Page number sent as the "offset" parameter: 0 after a refresh, and 1 higher on each
	 * successful load-more.
	 */
	private int mPageIndex = 0;
	private String mFavouriteCount = null;
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public LinearLayout mBtnBack = null;
	private LoadingPageLayout mLoadingPageLayout;
	private DisDataLayout mDisDataLayout;
	private LinearLayout mLayout;
	/**
	 * Modes for setPageVisible: 1 shows the message overlay, 2 shows the loading overlay, 0 hides
	 * the whole overlay container.
	 */
	private final int DISLAYOUT_VISIBLE = 1;
	private final int LOADLAYOUT_VISIBLE = 2;
	private final int DEFAULT = 0;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_want_to_go);
		mXListView = (XListView) findViewById(R.id.lv_want_to_go_activity);
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(true);
		mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
		mLayout = (LinearLayout) findViewById(R.id.linearLayout);
		// No placeholder image while loading or on failure. Images are cached in memory and on
		// disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()

		.showImageOnLoading(null)
		// default image before
		// load
		.showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mLoadingPageLayout = new LoadingPageLayout(WantToGoActivity.this);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mLayout.addView(mLoadingPageLayout, lParams);
		mDisDataLayout = new DisDataLayout(WantToGoActivity.this);
		mLayout.addView(mDisDataLayout, lParams);
		// The message overlay starts hidden with the empty-list text. It is shown at once with the
		// network-error text when there is no connection.
		mDisDataLayout.setVisibility(View.INVISIBLE);
		mDisDataLayout.setText("嗷 ~NO,还没有想去的活动~~~");
		if (!Utils.isNetworkAvailable()) {
			mDisDataLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
		}
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A request is only made when an account id exists; without one the empty-list message is
		// shown straight away.
		if (!Utils.isEmptyString(Utils.getAccid())) {
			getActivityList(false);
		}else {
			setPageVisible(DISLAYOUT_VISIBLE);
		}
		// The overlay's retry action shows the loading page, then waits 2000 ms before reloading
		// from the first page.
		mDisDataLayout.setmRefreshLayoutOnclick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPageVisible(LOADLAYOUT_VISIBLE);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						getActivityList(false);
					}
				}, 2000);
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getActivityList(boolean isLoadMore) {
		// Kept so that a "02" or "-1" reply, or no reply, can restore the page index, and the next
		// load-more asks for the same page again.
		int oldPageIndex = mPageIndex;
		// Example: with mPageIndex at 2, a load-more sends offset 3, while a refresh always sends
		// offset 0.
		if (isLoadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 0;
		}
		String url = NetCmd.TEST_SERVER_URL + "/cinema/starMeeting/getFavoriteListByUser";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("limit", "5"));
		params.add(new BasicNameValuePair("offset", "" + mPageIndex));
		params.add(new BasicNameValuePair("accid", Utils.getAccid()));
		String result = HttpCmd.post(url, params);
		// The whole overlay is hidden before the reply is examined. The empty-list message is
		// brought back below only if the list is still empty.
		setPageVisible(DEFAULT);
		// No reply: the page index is restored, and the message overlay appears only when nothing
		// was loaded before.
		if (Utils.isEmptyString(result)) {
			onLoad();
			mPageIndex = oldPageIndex;
			if (mActivityList.size() == 0) {
				setPageVisible(DISLAYOUT_VISIBLE);
			}
		} else {
			onLoad();
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(result);
				String code = (String) jsonObj.get("code");
				// A refresh clears the list as soon as the reply parses, before the code is
				// checked. Example: a refresh answered with "02" leaves the list empty and shows
				// the message overlay.
				if (!isLoadMore) {
					mActivityList.clear();
					if (mActivityListAdapter != null) {
						mActivityListAdapter.notifyDataSetChanged();
					}
				}
				if (code.equals("00")) {
					mActivityModel = new Gson().fromJson(result,
							ActivityModel.class);
					ActivityModel.ActivityListData activitycinemadata;
					for (int i = 0; i < mActivityModel.data.size(); i++) {
						activitycinemadata = mActivityModel.data.get(i);
						// Every item from this list is marked as chosen. Its button then draws
						// selected, and a tap sends flag "1".
						activitycinemadata.isCollect = "true";
						mActivityList.add(activitycinemadata);
					}
					// The adapter is created on the first successful reply and wraps
					// mActivityList; later replies only notify it.
					if (mActivityListAdapter == null) {
						mActivityListAdapter = new ActivityListAdapter(
								WantToGoActivity.this, mActivityList);
						mXListView.setAdapter(mActivityListAdapter);

					} else {
						mActivityListAdapter.notifyDataSetChanged();
					}
				} else if (code.equals("02")) {
					mPageIndex = oldPageIndex;
					if (mActivityList.size() == 0) {
						setPageVisible(DISLAYOUT_VISIBLE);
					}
				} else if (code.equals("-1")) {
					if (mActivityList.size() == 0) {
						setPageVisible(DISLAYOUT_VISIBLE);
					}
					mPageIndex = oldPageIndex;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 切换某个活动的"想去"状态
	 */
	private void wangToGo(int position, String eventId, String flag) {
		String url = NetCmd.TEST_SERVER_URL + "/cinema/events/favorite";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("eventId", eventId));
		params.add(new BasicNameValuePair("userId", Utils.getAccid()));
		params.add(new BasicNameValuePair("flag", flag));
		Log.d("Y", eventId);
		Log.d("Y", Utils.getAccid());
		Log.d("Y", flag);
		String result = HttpCmd.post(url, params);
		if (!Utils.isEmptyString(result)) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(result);
				String code = (String) jsonObj.get("code");
				if (code.equals("00")) {

					mFavouriteCount = "" + jsonObj.get("data");
					mActivityList.get(position).favourite_count = mFavouriteCount;
					// 1已收藏 0:未收藏
					if (flag.equals("1")) {
						mActivityList.get(position).isCollect = "false";
					} else {
						mActivityList.get(position).isCollect = "true";
					}
					// The adapter is non-null here because this method is only reached from a row
					// that adapter bound.
					mActivityListAdapter.notifyDataSetChanged();
				} else if (code.equals("02")) {
				} else if (code.equals("03")) {
				} else if (code.equals("04")) {
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 各个页面切换
	 * 
	 * @param mark
	 */
	private void setPageVisible(int mark) {
		switch (mark) {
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
			// The text is set while the message overlay is hidden, so it is correct the next time
			// mode 1 shows it.
			if (!Utils.isNetworkAvailable()) {
				mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
			} else {
				if (mActivityList.size() == 0) {
					mDisDataLayout.setText("嗷 ~NO,还没有想去的活动~~~");
				}
			}
			mLoadingPageLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新或加载
	 */
	private void onLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		mXListView.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}

	@Override
	public void onRefresh() {
		getActivityList(false);
	}

	@Override
	public void onLoadMore() {
		getActivityList(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume are paired with the activity's own lifecycle calls.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public class ActivityListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<ActivityModel.ActivityListData> mActivityList;

		public ActivityListAdapter(Context context,
				ArrayList<ActivityModel.ActivityListData> activityList) {
			mInflater = LayoutInflater.from(context);
			// Keeps the activity's list object itself, not a copy.
			mActivityList = activityList;
		}

		public int getCount() {
			return mActivityList.size();
		}

		public Object getItem(int position) {
			return mActivityList.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated once and their child views kept in a ViewHolder tag; recycled
			// rows reuse it.
			if (convertView == null) {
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
			// Loads the image asynchronously with the activity's cache options.
			ImageLoader.getInstance().displayImage(activityListData.image_url,
					holder.activity_img, options);
			holder.activity_title.setText(activityListData.name);
			holder.activity_address.setText(activityListData.city_name + " / "
					+ activityListData.startTime);
			// Status "5" shows the in-progress label; any other status shows the ended label.
			if (activityListData.status.equals("5")) {
				holder.state.setText("进行中");
			} else {
				holder.state.setText("已结束");
			}
			// Listeners are set again on every bind because a recycled row would otherwise keep
			// the previous item and position.
			holder.want_to_go.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activityListData.isCollect.equals("true")) {
						wangToGo(position, activityListData.star_meeting_id, "1");
					} else {
						wangToGo(position, activityListData.star_meeting_id, "0");
					}
				}
			});
			if (activityListData.isCollect.equals("true")) {
				holder.want_to_go
						.setBackgroundResource(R.drawable.want_to_go_selected);
			} else {
				holder.want_to_go.setBackgroundResource(R.drawable.want_to_go);
			}
			holder.want_to_go_renshu.setText(activityListData.favourite_count
					+ "人想去");
			// Tapping the row opens the detail screen, passing star_meeting_id as "actId".
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WantToGoActivity.this,
							ActDetailActivity.class);
					intent.putExtra("actId", activityListData.star_meeting_id);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Child views of one row, cached in the row's tag so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		TextView want_to_go_renshu;
		ImageView activity_img;
		ImageView want_to_go;
		TextView activity_title;
		TextView activity_address;
		TextView state;
	}
}

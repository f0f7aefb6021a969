/*
 * Shows a city-filtered, paged list of events that the user can mark as "want to go". Each load
 * goes through getActivityList, which posts the city, page number and account id and then merges
 * or replaces rows in mActivityList. The adapter renders from that same list, so callers only
 * change it and call notifyDataSetChanged. Pull-to-refresh, a picked or located city, the retry
 * tap and a successful-login broadcast all reload page 0, while load-more asks for the next page.
 * setPageVisible switches between the list and the loading or no-data overlays.
 */
package jfwx.ewifi.layout;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jfwx.ewifi.activity.ActDetailActivity;
import jfwx.ewifi.activity.CityChoiceActivity;
import jfwx.ewifi.activity.LoginActivity;
import jfwx.ewifi.activity.SearchActActivity;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.ActivityModel;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.BDLocationUtil;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.xlist.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景外层视图
 * */
public class SceneLayout extends FrameLayout implements CityChoiceActivity.onCityActivityFinishListener,
		BDLocationUtil.OnLocationFinishListener, XListView.IXListViewListener {

	private LinearLayout mLayoutCity = null; // 选择城市按钮
	private XListView mXListView = null; // 列表视图
	private ActivityListAdapter mActivityListAdapter; // 列表适配器
	/**
	 * Shared by reference with ActivityListAdapter, so every change here must be followed by
	 * notifyDataSetChanged for the list to redraw.
	 */
	private ArrayList<ActivityModel.ActivityListData> mActivityList = new ArrayList<ActivityModel.ActivityListData>(); // 全部活动数据
	private ActivityModel mActivityModel = new ActivityModel();
	private Context mContext; // 上下文
	/**
	 * Stays null until a city arrives from location or the city picker, and is sent as city_name
	 * with each list request.
	 */
	private String mCityName = null; // 城市名称
	/**
	 * Holds the last favourite count returned by wangToGo.
	 */
	private String mFavouriteCount = null;
	/**
	 * Starts at 0 for the first page; load-more adds 1 and is sent as "offset" alongside a limit
	 * of 5.
	 */
	private int mPageIndex = 0; // 执行网络请求时的页数
	private TextView mNowCityView = null; // 当前城市名称
	private LoginCenterReceiver mLoginCenterReceiver = null; // 广播接收者
	private LinearLayout mLayout;

	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private DisplayImageOptions options; // 图片加载引用对象

	/**
	 * The three states below are the only values setPageVisible handles.
	 */
	private final int DEFAULT = 0; // 正常
	private final int DISLAYOUT_VISIBLE = 1; // 无数据 无网络
	private final int LOADLAYOUT_VISIBLE = 2; // 刷新

	private LoadingPageLayout mLoadingPageLayout; // 正在加载视图
	private DisDataLayout mDisDataLayout; // 无数据 无网络刷新视图
	/**
	 * "1" after a located city and "0" after a picked city, sent with every list request as
	 * isPositioning.
	 */
	private String isPositioning = "0";
	private LinearLayout mSearchBtn;

	public SceneLayout(Context context) {
		super(context);
		mContext = context;
		initview(context);
	}

	/** Activity的Destroy生命周期 */
	public void onActivityDestroy() {
		// Pairs with the registerReceiver call in initview; call this once, as Android throws
		// IllegalArgumentException when a receiver that is not registered is unregistered.
		mContext.unregisterReceiver(mLoginCenterReceiver);
	}

	/** 初始化View层 */
	@SuppressLint("InflateParams")
	private void initview(final Context context) {
		setLayoutTransition(new LayoutTransition());
		View view = LayoutInflater.from(context).inflate(R.layout.star_meeting_layout, null);
		addView(view);

		mLoginCenterReceiver = new LoginCenterReceiver();
		// Only broadcasts with this action reach LoginCenterReceiver, which reloads the list after
		// a login.
		IntentFilter intentFilter = new IntentFilter("android.intent.login.center");
		mContext.registerReceiver(mLoginCenterReceiver, intentFilter);

		// This container holds the loading and no-data overlays added below, so hiding it hides
		// both.
		mLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
		mXListView = (XListView) view.findViewById(R.id.lv_activity);
		mLayoutCity = (LinearLayout) view.findViewById(R.id.btn_city);
		mNowCityView = (TextView) view.findViewById(R.id.nowCityView);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageOnFail(null)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// mCityName is still null during construction, so this branch shows "全部".
		if (Utils.isEmptyString(mCityName)) {
			mNowCityView.setText("全部");
		} else {
			mNowCityView.setText(mCityName);
		}

		/* 设置正在加载视图 */
		mLoadingPageLayout = new LoadingPageLayout(context);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mLayout.addView(mLoadingPageLayout, lParams);

		/* 设置 无数据 无网络 刷新视图 */
		mDisDataLayout = new DisDataLayout(context);
		mLayout.addView(mDisDataLayout, lParams);
		mDisDataLayout.setVisibility(View.INVISIBLE);
		// This default text is replaced by the network-error text just below when offline, and
		// whichever is set is what a later DISLAYOUT_VISIBLE shows.
		mDisDataLayout.setText("当前城市还没有活动哟！");

		if (!Utils.isNetworkAvailable()) {
			mDisDataLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
		}

		/* 设置 选择城市的点击事件 */
		mLayoutCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CityChoiceActivity.class);
				context.startActivity(intent);
			}
		});

		// The listener is a static field, so the most recently built SceneLayout is the one that
		// receives the picked city.
		CityChoiceActivity.mFinishListener = this;
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(true);
		mActivityListAdapter = new ActivityListAdapter(mContext, mActivityList);
		mXListView.setAdapter(mActivityListAdapter);

		// The first page loads at construction; with no network and no reply, the empty list
		// brings back the no-data overlay with the network-error text set above.
		getActivityList(false);

		// 点击搜索按钮
		mSearchBtn = (LinearLayout) view.findViewById(R.id.btn_search);
		mSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchActActivity.class);
				context.startActivity(intent);
			}
		});

		// 设置 无数据 无网络 点击刷新事件
		mDisDataLayout.setmRefreshLayoutOnclick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPageVisible(LOADLAYOUT_VISIBLE);
				// A Handler built with no looper uses the calling UI thread, so the reload runs
				// there 2000 ms after the loading overlay appears.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getActivityList(false);
					}
				}, 2000);
			}
		});
	}

	/** 获取活动列表 */
	private void getActivityList(boolean isAdd) {
		// The current page is saved before it moves so a failed or empty reply ("02", "-1", "01",
		// no reply or no JSON) can put it back. For example, on page 2, load-more sends offset
		// "3", and a "02" reply resets the page to 2, so the next load-more asks for 3 again.
		int oldPageIndex = mPageIndex;
		if (isAdd) {
			mPageIndex++;
		} else {
			mPageIndex = 0;
		}
		String url = NetCmd.TEST_SERVER_URL + "/cinema/starMeeting/queryListByCity";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("city_name", mCityName));
		params.add(new BasicNameValuePair("limit", "5"));
		// The page counter itself is sent as offset, so page 2 sends "2", not an item count.
		params.add(new BasicNameValuePair("offset", String.valueOf(mPageIndex)));
		params.add(new BasicNameValuePair("accid", Utils.getAccid()));
		params.add(new BasicNameValuePair("isPositioning", isPositioning));

		String result = HttpCmd.post(url, params);
		// Overlays are hidden before the reply is examined, and each failure branch below shows
		// the no-data overlay again only when the list is still empty.
		setPageVisible(DEFAULT);

		if (Utils.isEmptyString(result)) {
			onLoad();
			mPageIndex = oldPageIndex;
			// If earlier rows exist, they stay on screen and no overlay is shown.
			if (mActivityList.size() == 0) { // 如果第1次加载本地没有数据，服务器返回null，则提示 无网络
				setPageVisible(DISLAYOUT_VISIBLE);
			}
		} else {
			// The refresh and load-more indicators are stopped, and the refresh time is stamped,
			// here as on an empty reply.
			onLoad();
			try {
				JSONObject jsonObj = new JSONObject(result);
				String code = (String) jsonObj.get("code");
				// "00" appends the returned rows, clearing first on a page-0 load so a refresh
				// replaces the list instead of duplicating it.
				if (code.equals("00")) {
					if (!isAdd) {
						mActivityList.clear();
					}
					mActivityModel = new Gson().fromJson(result, ActivityModel.class);
					for (int i = 0; i < mActivityModel.data.size(); i++) {
						mActivityList.add(mActivityModel.data.get(i));
					}
					mActivityListAdapter.notifyDataSetChanged();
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
				} else if (code.equals("01")) {
					if (!isAdd) {
						mActivityList.clear();
						mActivityListAdapter.notifyDataSetChanged();
					}
					mPageIndex = oldPageIndex;
					if (mActivityList.size() == 0) {
						setPageVisible(DISLAYOUT_VISIBLE);
					}
				}
			} catch (JSONException e) {
				mPageIndex = oldPageIndex;
				if (mActivityList.size() == 0) {
					setPageVisible(DISLAYOUT_VISIBLE);
				}
				e.printStackTrace();
			}
		}
	}

	/** 想去网络请求 */
	private void wangToGo(final int position, String star_meeting_id, String flag) {
		// flag "1" is sent when the row is already collected and "0" when it is not, as chosen in
		// the adapter's click handler.
		String url = NetCmd.TEST_SERVER_URL + "/cinema/events/favorite";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("eventId", star_meeting_id));
		params.add(new BasicNameValuePair("userId", Utils.getAccid()));
		params.add(new BasicNameValuePair("flag", flag));
		String result = HttpCmd.post(url, params);
		if (!Utils.isEmptyString(result)) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(result);
				String code = (String) jsonObj.get("code");
				if (code.equals("00")) {
					// The new favourite count is taken from "data" as a string. position is the
					// adapter position of the tapped row.
					mFavouriteCount = jsonObj.get("data") + "";
					mActivityList.get(position).favourite_count = mFavouriteCount;

					// The local isCollect is flipped to match the request: flag "1" leaves the row
					// uncollected, "0" marks it collected.
					if (flag.equals("1")) {
						mActivityList.get(position).isCollect = "false";
					} else {
						mActivityList.get(position).isCollect = "true";
					}
					mActivityListAdapter.notifyDataSetChanged();
				} else if (code.equals("02") || code.equals("03")) {

				} else if (code.equals("04")) {

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 通过网址获取图像内容 */
	public Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/** 切换视图 逻辑 */
	private void setPageVisible(int state) {
		switch (state) {
		case DEFAULT:
			// DEFAULT hides the overlay container, leaving the list itself on view.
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

			// The message is chosen here so that if the coming reload fails, DISLAYOUT_VISIBLE
			// shows it; with network up and rows already loaded, the earlier text is kept.
			if (!Utils.isNetworkAvailable()) {
				mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
			} else {
				if (mActivityList.size() == 0) {
					mDisDataLayout.setText("嗷 ~NO,当前城市还没有活动~~~");
				}
			}

			mLoadingPageLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 定位完成后获取城市名称的接口函数
	@Override
	public void OnLocationFinish(String cityname) {
		// Marks the request as coming from a located city before the page-0 reload.
		isPositioning = "1";
		mCityName = cityname;
		mNowCityView.setText(mCityName);

		// 刷新
		getActivityList(false);
	}

	// 选择城市界面接口函数 当选择城市后刷新列表
	@Override
	public void onCityActivityFinish(String cityname) {
		isPositioning = "0";
		mCityName = cityname;
		// An empty name means "all cities": the label reads "全部" and an empty city_name is sent.
		if (cityname.equals("")) {
			mNowCityView.setText("全部");
		} else {
			mNowCityView.setText(mCityName);
		}

		// 刷新
		getActivityList(false);
	}


	/** 停止刷新 加载 获取最新刷新时间的相关操作 */
	private void onLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		// Stamps the current time as "yyyy-MM-dd HH:mm", e.g. "2000-01-01 09:30", as the last
		// refresh time.
		mXListView.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}

	/** 下拉刷新列表 */
	@Override
	public void onRefresh() {
		getActivityList(false);
	}

	/** 加载更多列表 */
	@Override
	public void onLoadMore() {
		getActivityList(true);
	}

	/** 场景列表适配器 */
	public class ActivityListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * The same list instance as the outer mActivityList, passed in by initview.
		 */
		private ArrayList<ActivityModel.ActivityListData> mActivityList;

		/** 活动列表构造器 */
		public ActivityListAdapter(Context context, ArrayList<ActivityModel.ActivityListData> activityList) {
			mInflater = LayoutInflater.from(context);
			this.mActivityList = activityList;
		}

		/** 返回所有的数据个数 */
		@Override
		public int getCount() {
			return mActivityList.size();
		}

		/** 返回游标位置的数据 */
		@Override
		public Object getItem(int position) {
			return mActivityList.get(position);
		}

		/** 返回游标的Id */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/** 返回游标位置的View */
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view is inflated only when convertView is null, and its
			// ViewHolder is stored as the tag for reuse.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.star_meeting_item, parent, false);
				holder = new ViewHolder();
				// 1 图片 2想去 3标题 4城市/开始时间 5状态 6想去人数
				holder.activity_img = (ImageView) convertView.findViewById(R.id.iv_image_bg);
				holder.want_to_go = (ImageView) convertView.findViewById(R.id.iv_want_to_go);
				holder.activity_title = (TextView) convertView.findViewById(R.id.tv_activity_title);
				holder.activity_address = (TextView) convertView.findViewById(R.id.tv_activity_address);
				holder.state = (TextView) convertView.findViewById(R.id.tv_state);
				holder.want_to_go_renshu = (TextView) convertView.findViewById(R.id.tv_want_to_go);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ActivityModel.ActivityListData activityListData = mActivityList.get(position);

			final String path = mActivityList.get(position).image_url;
			// Because the tag is set to path right here, the check below passes whenever path is
			// not null.
			holder.activity_img.setTag(path);
			// 加载图片
			if (holder.activity_img.getTag() != null && holder.activity_img.getTag().equals(path)) {
				ImageLoader.getInstance().displayImage(activityListData.image_url, holder.activity_img, options);
			}

			// 想去状态及点击事件
			if (activityListData.isCollect.equals("true")) {
				holder.want_to_go.setBackgroundResource(R.drawable.want_to_go_selected);
			} else {
				holder.want_to_go.setBackgroundResource(R.drawable.want_to_go);
			}
			// A fresh listener is set on every bind so a recycled row acts on its current position
			// and data.
			holder.want_to_go.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no account id, the tap opens login instead; a later "Success" broadcast
					// reloads page 0 with the new accid.
					if (!Utils.isEmptyString(Utils.getAccid())) {
						if (activityListData.isCollect.equals("true")) {
							wangToGo(position, activityListData.star_meeting_id, "1");
						} else {
							wangToGo(position, activityListData.star_meeting_id, "0");
						}
					} else {
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
					}
				}
			});

			holder.activity_title.setText(activityListData.name);
			holder.activity_address.setText(activityListData.city_name + " / " + activityListData.startTime);

			// isHot "true" takes priority; otherwise status "5" shows in progress and any other
			// status shows ended.
			if (activityListData.isHot.equals("true")) {
				holder.state.setText("-Hot-");
			} else {
				if (activityListData.status.equals("5")) {
					holder.state.setText("进行中");
				} else {
					holder.state.setText("已结束");
				}
			}

			// An empty count is written back to the model as "0", so the row shows "0人想去".
			if (Utils.isEmptyString(activityListData.favourite_count)) {
				activityListData.favourite_count = "0";
			}
			holder.want_to_go_renshu.setText(activityListData.favourite_count + "人想去");

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 得到跳转到活动详情页面的id
					Intent intent = new Intent(mContext, ActDetailActivity.class);
					// The event id is passed as "actId" for the detail screen to read.
					intent.putExtra("actId", activityListData.star_meeting_id);
					mContext.startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/** 封装控件的容器类 */
	static class ViewHolder {
		ImageView activity_img;
		TextView activity_title;
		TextView activity_address;
		TextView state;
		ImageView want_to_go;
		TextView want_to_go_renshu;
	}

	/**
	 * 场景外层视图的广播接收者
	 * */
	public class LoginCenterReceiver extends BroadcastReceiver {

		/** 接收广播的主体 */
		@SuppressLint("SdCardPath")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the exact value "Success" triggers a reload; a missing or empty extra is
			// ignored.
			String result = intent.getStringExtra("LoginCenter");
			if (!Utils.isEmptyString(result)) {
				if (result.equals("Success")) { // 登录成功
					getActivityList(false);
				}
			}
		}

	}

}

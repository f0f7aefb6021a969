/*
 * Shows the user's gifts in a pull-to-refresh list, fetched page by page with a POST carrying the
 * account id, the page number and a page size of 5. onCreate builds the views and loads page 1; a
 * refresh reloads page 1, replacing the rows, and a load more appends the next page. Each reply is
 * checked by its JSON "code", then parsed with Gson into rows added to mGiftList, the same list
 * object the adapter reads, so notifyDataSetChanged is enough to redraw. A container in the layout
 * holds a loading page and a no-data page, and setPageVisible switches between them. The adapter
 * picks each row's background and icon from expiry, state, sourceType and activity_type, and a tap
 * opens GiftDetailActivity with the gift's ids.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.MyGiftListModel;
import jfwx.ewifi.entity.MyGiftListModel.GiftListData;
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
 * 我的礼品列表
 */
public class MyGiftActivity extends Activity implements IXListViewListener {
	private Context mContext;
	private XListView mGiftListView = null;
	private GiftListAdapter mGiftListAdapter;
	/**
	 * Shared with GiftListAdapter by reference: getMyGift clears and fills this list in place and
	 * must never replace it, or the adapter would keep drawing the old list.
	 */
	private ArrayList<MyGiftListModel.GiftListData> mGiftList;
	private LoadingPageLayout mLoadingPageLayout;
	private LinearLayout mLayout;
	private DisDataLayout mDisDataLayout;
	private LinearLayout mBtnBackLayout = null;
	/**
	 * Last page number requested; it is 0 until the first load sets it to 1, and getMyGift rolls
	 * it back when a page fails.
	 */
	private int mPageIndex;
	/**
	 * Replaced by each successful reply; rows are copied out of it into mGiftList, so only the
	 * latest page lives here.
	 */
	private MyGiftListModel mMyGiftListModel = new MyGiftListModel();
	// 声明SimpleDateFormat对象
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Gson mGson = new Gson();
	// 页面显示常量
	private final int DEFAULT = 0;
	private final int DISLAYOUT_VISIBLE = 1;
	private final int LOADLAYOUT_VISIBLE = 2;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 10 reloads page 1 through the same path as a pull-to-refresh.
			switch (msg.what) {
			case 10:
				getMyGift(false);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygift_layout);

		// initView must run first, because getMyGift uses the list view, the adapter, the shared
		// list and both overlays it creates.
		initView();
		getMyGift(false);
	}

	private void initView() {
		mLayout = (LinearLayout) findViewById(R.id.linearLayout);
		mLoadingPageLayout = new LoadingPageLayout(MyGiftActivity.this);
		// One set of FILL_PARENT params is reused for both overlays, so each fills the container
		// and they stack over each other.
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		mLayout.addView(mLoadingPageLayout, lParams);
		
		mBtnBackLayout = (LinearLayout) findViewById(R.id.btn_back);
		
		mDisDataLayout = new DisDataLayout(MyGiftActivity.this);
		mLayout.addView(mDisDataLayout, lParams);
		// The no-data page starts hidden with the empty-list text; if there is no network it is
		// shown at once with the network text instead.
		mDisDataLayout.setVisibility(View.INVISIBLE);
		mDisDataLayout.setText("嗷 ~NO,还咩有礼物~~~");
		if (!Utils.isNetworkAvailable()) {
			mDisDataLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
		}

		mGiftListView = (XListView) findViewById(R.id.lv_my_gift);
		mGiftListView.setXListViewListener(this);
		mGiftListView.setPullLoadEnable(true); // 设置可以加载更多
		mGiftList = new ArrayList<GiftListData>();
		// The adapter gets the same list instance that getMyGift later fills.
		mGiftListAdapter = new GiftListAdapter(MyGiftActivity.this, mGiftList);
		mGiftListView.setAdapter(mGiftListAdapter);

		// Retry from the no-data page shows the loading page, then reloads page 1 after 2000 ms on
		// the main thread.
		mDisDataLayout.setmRefreshLayoutOnclick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPageVisible(LOADLAYOUT_VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getMyGift(false);
					}
				}, 2000);
			}
		});

		mBtnBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				finish();
			}
		});
	}

	/**
	 * isMore advances the page counter, and anything else resets it to 1. The previous value is
	 * kept so that a "02" or "-1" reply, or no reply, can restore it. For example, with page 3
	 * shown, load more asks for page 4, and a "02" reply sets the counter back to 3 so the next
	 * attempt asks for page 4 again.
	 */
	private void getMyGift(boolean isMore) {
		// Saved so a failed request can put the counter back, for example from 4 to 3 after a
		// failed load more.
		int bakPageIndex = mPageIndex;
		if(isMore){
			mPageIndex++;
		}else{
			mPageIndex = 1;
		}
		String url = NetCmd.TEST_SERVER_URL + "/gift/lists";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("accid", Utils.getAccid()));
		// "offset" carries the page number (1, 2, 3…), not a row count, and "limit" fixes the page
		// size at 5.
		nvps.add(new BasicNameValuePair("offset", mPageIndex + ""));
		nvps.add(new BasicNameValuePair("limit", "5"));
		String result = HttpCmd.post(url, nvps);
		// Hiding every overlay first means the failure branches reopen the no-data page only when
		// the list is empty, so a failed load more leaves the rows already shown in place.
		setPageVisible(DEFAULT);
		// Putting the literal first keeps the empty check from throwing on null, since
		// "".equals(null) is false.
		if ("".equals(result) || result == null) {
			onLoad();
			mPageIndex = bakPageIndex;
			if (mGiftList.size() == 0) {
				setPageVisible(DISLAYOUT_VISIBLE);
			}
		} else {
			// This stops both the pull-to-refresh header and the load-more footer, as the branch
			// above does when no reply arrives.
			onLoad();
			try {
				JSONObject json = new JSONObject(result);
				// Only "00" counts as success; "02" and "-1" restore the page counter and show the
				// no-data page when nothing is listed, and any other code changes neither the list
				// nor the overlays.
				String code = (String) json.get("code");
				if (code.equals("00")) {
					// Clearing only for a fresh load makes refresh replace the rows and load more
					// append to them.
					if (!isMore)
						mGiftList.clear();
					// The whole reply is parsed again by Gson; the rows of its data list are
					// appended in the order the server sent them.
					mMyGiftListModel = mGson.fromJson(result, MyGiftListModel.class);
					for (int i = 0; i < mMyGiftListModel.data.size(); i++) {
						GiftListData giftListData = mMyGiftListModel.data.get(i);
						mGiftList.add(giftListData);
					}

					// The adapter is built in initView, so the usual path is the
					// notifyDataSetChanged branch.
					if (mGiftListAdapter == null) {
						mGiftListAdapter = new GiftListAdapter(mContext,
								mGiftList);
						mGiftListView.setAdapter(mGiftListAdapter);
					} else {
						mGiftListAdapter.notifyDataSetChanged();

					}
				}else if(code.equals("02")){
					mPageIndex = bakPageIndex;
					if (mGiftList.size() == 0){
						setPageVisible(DISLAYOUT_VISIBLE);
					}
				} else if (code.equals("-1")) {
					if (mGiftList.size() == 0) {
						setPageVisible(DISLAYOUT_VISIBLE);
					}
					mPageIndex = bakPageIndex;
				}
			} catch (JSONException e) {
				// A malformed reply is only logged; the overlays stay hidden as set above.
				e.printStackTrace();
			}

		}
	}

	/**
	 * 
	 * @Title: disPlayImg
	 * @Description: 显示图片方法
	 * @param url
	 * @param imageview
	 * @param resId
	 * @return: void
	 */
	private void disPlayImg(String url, ImageView imageview, int resId) {
		// The image is loaded only when the caller tagged the view with this same url; an empty
		// url or a missing or different tag shows the resId placeholder instead. For example, a
		// ticket with an empty img is never tagged and gets piao_img.
		if (!Utils.isEmptyString(url) && imageview.getTag() != null
				&& imageview.getTag().equals(url)) {
			ImageLoader.getInstance().displayImage(url, imageview);
		} else {
			imageview.setImageResource(resId);
		}
	}

	/**
	 * Reads the list given to it directly, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	public class GiftListAdapter extends BaseAdapter {
		private ArrayList<GiftListData> mGiftList;
		private LayoutInflater mInflater;

		public GiftListAdapter(Context context,
				ArrayList<GiftListData> giftList) {
			mInflater = LayoutInflater.from(context);
			mGiftList = giftList;
		}

		@Override
		public int getCount() {
			return mGiftList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGiftList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, so ids are not stable across a refresh.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when the list has none to recycle; its child views are
			// cached in a ViewHolder on the row's tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_gift_item, parent,
						false);
				viewHolder = new ViewHolder();
				viewHolder.gift_img = (ImageView) convertView
						.findViewById(R.id.gift_img);
				viewHolder.gift_name = (TextView) convertView
						.findViewById(R.id.gift_name);
				viewHolder.gift_introduction = (TextView) convertView
						.findViewById(R.id.gift_introduction);
				viewHolder.tv_gift_effective_time = (TextView) convertView
						.findViewById(R.id.tv_gift_effective_time);
				viewHolder.gift_item = (RelativeLayout) convertView
						.findViewById(R.id.gift_item);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Final so the click listener below captures this row's gift.
			final GiftListData gift = mGiftList.get(position);
			// 画面赋值
			viewHolder.gift_name.setText(gift.title);
			viewHolder.gift_introduction.setText(gift.note);
			// 有效期判断
			Date validDate = null;
			if( !Utils.isEmptyString(gift.validTime)){
				// validTime is expected as "yyyy-MM-dd HH:mm". Splitting on the space shows only
				// the date part. If parsing fails, validDate stays null and the gift is treated as not
				// expired.
				String[] spStr = gift.validTime.split(" ");	
				viewHolder.tv_gift_effective_time.setText("有效期至:" + spStr[0]);
				try {
					validDate = mFormat.parse(gift.validTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Every row first loads gift.img; the branches below may then replace it with a
			// placeholder through disPlayImg or only set a background drawable behind it.
			ImageLoader.getInstance().displayImage(gift.img,
					viewHolder.gift_img);
			// 当前系统时间
			Date now = new Date(System.currentTimeMillis());
			// A gift counts as expired only when its date parsed and now is later than it. Expired
			// gifts from sourceType "1" get the yiguoqi background and a grey icon chosen by
			// activity_type "1" to "4"; any other non-empty sourceType gets quan_guoqi_img.
			if (validDate != null && now.after(validDate)) {
				if (!Utils.isEmptyString(gift.sourceType)) {
					if (gift.sourceType.equals("1")) {
						if (!Utils.isEmptyString(gift.activity_type)) {
							if (gift.activity_type.equals("1")) {
								viewHolder.gift_item
										.setBackgroundResource(R.drawable.yiguoqi);
								viewHolder.gift_img
										.setBackgroundResource(R.drawable.piao_guoqi_img);
							} else if (gift.activity_type.equals("2")) {
								viewHolder.gift_item
										.setBackgroundResource(R.drawable.yiguoqi);
								viewHolder.gift_img
										.setBackgroundResource(R.drawable.quan_guoqi_img);
							} else if (gift.activity_type.equals("3")) {
								viewHolder.gift_item
										.setBackgroundResource(R.drawable.yiguoqi);
								viewHolder.gift_img
										.setBackgroundResource(R.drawable.liwu_guoqi_img);
							} else if (gift.activity_type.equals("4")) {
								viewHolder.gift_item
										.setBackgroundResource(R.drawable.yiguoqi);
								viewHolder.gift_img
										.setBackgroundResource(R.drawable.qita_guoqi_img);
							}
						}
					} else {
						viewHolder.gift_item
								.setBackgroundResource(R.drawable.yiguoqi);
						viewHolder.gift_img
								.setBackgroundResource(R.drawable.quan_guoqi_img);
					}
				}

			} else {
				// Gifts that have not expired are styled by state: "0" uses a coloured background
				// per activity_type and a placeholder icon, and "1" uses the yishiyong background
				// with the grey icons. Other states, or empty fields, leave the row as it was
				// styled before.
				if (!Utils.isEmptyString(gift.state)) {
					if (gift.state.equals("0")) {
						if (!Utils.isEmptyString(gift.sourceType)) {
							if (gift.sourceType.equals("1")) {
								if (!Utils.isEmptyString(gift.activity_type)) {

									if (gift.activity_type.equals("1")) {
										viewHolder.gift_item
												.setBackgroundResource(R.drawable.movie_tickets_bg);
										// The tag must be set before disPlayImg, since that method
										// only loads a url that matches the tag.
										if (!Utils
												.isEmptyString(gift.img)) {
											viewHolder.gift_img
													.setTag(gift.img);
										}
										disPlayImg(gift.img,
												viewHolder.gift_img,
												R.drawable.piao_img);

									} else if (gift.activity_type
											.equals("2")) {
										if (!Utils
												.isEmptyString(gift.img)) {
											viewHolder.gift_img
													.setTag(gift.img);
										}
										viewHolder.gift_item
												.setBackgroundResource(R.drawable.coupon_bg);
										disPlayImg(gift.img,
												viewHolder.gift_img,
												R.drawable.quan_img);

									} else if (gift.activity_type
											.equals("3")) {
										if (!Utils
												.isEmptyString(gift.img)) {
											viewHolder.gift_img
													.setTag(gift.img);
										}
										viewHolder.gift_item
												.setBackgroundResource(R.drawable.other);
										disPlayImg(gift.img,
												viewHolder.gift_img,
												R.drawable.liwu_img);

									} else if (gift.activity_type
											.equals("4")) {
										if (!Utils
												.isEmptyString(gift.img)) {
											viewHolder.gift_img
													.setTag(gift.img);
										}
										viewHolder.gift_item
												.setBackgroundResource(R.drawable.qita_bg);
										disPlayImg(gift.img,
												viewHolder.gift_img,
												R.drawable.qita_img);
									}
								}
							} else {
								viewHolder.gift_item
										.setBackgroundResource(R.drawable.coupon_bg);
								viewHolder.gift_img
										.setBackgroundResource(R.drawable.quan_img);
							}
						}

					} else if (gift.state.equals("1")) {
						if (!Utils.isEmptyString(gift.sourceType)) {
							if (gift.sourceType.equals("1")) {
								if (!Utils.isEmptyString(gift.activity_type)) {
									if (gift.activity_type.equals("1")) {
										viewHolder.gift_item
												.setBackgroundResource(R.drawable.yishiyong);
										viewHolder.gift_img
												.setBackgroundResource(R.drawable.piao_guoqi_img);
									} else if (gift.activity_type
											.equals("2")) {
										viewHolder.gift_item
												.setBackgroundResource(R.drawable.yishiyong);
										viewHolder.gift_img
												.setBackgroundResource(R.drawable.quan_guoqi_img);
									} else if (gift.activity_type
											.equals("3")) {
										viewHolder.gift_item
												.setBackgroundResource(R.drawable.yishiyong);
										viewHolder.gift_img
												.setBackgroundResource(R.drawable.liwu_guoqi_img);
									} else if (gift.activity_type
											.equals("4")) {
										viewHolder.gift_item
												.setBackgroundResource(R.drawable.yishiyong);
										viewHolder.gift_img
												.setBackgroundResource(R.drawable.qita_guoqi_img);
									}
								}
							} else {
								viewHolder.gift_item
										.setBackgroundResource(R.drawable.yishiyong);
								viewHolder.gift_img
										.setBackgroundResource(R.drawable.quan_guoqi_img);
							}
						}
					}
				}
			}

			// The listener is set again on every bind so a recycled row opens the gift it now
			// shows, passing sourceType, sourceId and id as "source_type", "source_id" and "Id".
			convertView.setOnClickListener(new OnClickListener() {
				// 礼品列表item点击响应
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyGiftActivity.this,
							GiftDetailActivity.class);
					intent.putExtra("source_type", gift.sourceType);
					intent.putExtra("source_id", gift.sourceId);
					intent.putExtra("Id", gift.id);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView can reuse them without looking them up again.
	 */
	static class ViewHolder {
		ImageView gift_img;
		TextView gift_name;
		TextView gift_introduction;
		TextView tv_gift_effective_time;
		RelativeLayout gift_item;
	}

	/**
	 * 
	 * @Title: onLoad
	 * @Description:加载XListView方法
	 * @return: void
	 */
	private void onLoad() {
		// Stops both the refresh header and the load-more footer, then stamps the header with the
		// current time in the "yyyy-MM-dd HH:mm" pattern of mFormat.
		mGiftListView.stopRefresh();
		mGiftListView.stopLoadMore();
		mGiftListView.setRefreshTime(mFormat.format(new Date(new Date()
				.getTime())));
	}

	/**
	 * DEFAULT hides the container and both overlays. DISLAYOUT_VISIBLE shows the no-data page.
	 * LOADLAYOUT_VISIBLE shows the loading page and prepares the no-data text for a later
	 * DISLAYOUT_VISIBLE, picking the network message first, then the empty-list message.
	 */
	private void setPageVisible(int pageType) {
		switch (pageType) {
		case DEFAULT:// 默认隐藏所有页面
			mLayout.setVisibility(View.GONE);
			mLoadingPageLayout.setVisibility(View.GONE);
			mDisDataLayout.setVisibility(View.GONE);
			break;
		case DISLAYOUT_VISIBLE://显示无数据页面
			mLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setVisibility(View.VISIBLE);
			mLoadingPageLayout.setVisibility(View.GONE);
			break;
		case LOADLAYOUT_VISIBLE://显示加载页面
			mLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setVisibility(View.GONE);
			if(!Utils.isNetworkAvailable()){
				mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
			} else if (mGiftList.size() == 0){
				mDisDataLayout.setText("嗷 ~NO,还咩有礼物~~~");
			}
			mLoadingPageLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// XListView calls this on pull-to-refresh, which reloads page 1 and replaces the rows.
		getMyGift(false);

	}

	@Override
	public void onLoadMore() {
		// XListView calls this from its footer, which asks for the next page and appends it.
		getMyGift(true);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so Umeng analytics records the time spent on this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

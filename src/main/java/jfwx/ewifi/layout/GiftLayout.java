/*
 * Shows the user's gift list as a pull-to-refresh list, fetched from the server five rows at a
 * time and drawn by an inner adapter. Loads start at construction when an account id exists, on
 * refresh or load-more from the list, on a login-success broadcast, on an authentication-done
 * callback routed through a Handler, and on a retry click on the no-data panel. Each load posts
 * accid, offset and limit, parses the reply into the shared mGiftList, and moves mPageIndex
 * forward or back. setPageVisible switches between the loading panel and the no-data panel.
 * onActivityDestroy undoes the receiver and listener that initview registers.
 */
package jfwx.ewifi.layout;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jfwx.ewifi.activity.GiftDetailActivity;
import jfwx.ewifi.auth.AuthenticationServer;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.MyGiftListModel;
import jfwx.ewifi.manager.AuthenticationManager;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.xlist.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's refresh and load-more listener and as an authentication listener, so both
 * list gestures and sign-in events lead into getMyGift.
 */
@SuppressLint("SimpleDateFormat")
public class GiftLayout extends FrameLayout implements XListView.IXListViewListener,
		AuthenticationManager.AuthenticationManagerListener {

	/**
	 * Used to register and unregister the receiver and to start the detail activity from list
	 * rows.
	 */
	private Context mContext;
	/**
	 * Container from the inflated layout that holds the loading panel and the no-data panel.
	 */
	private LinearLayout mLayout;
	private LoadingPageLayout mLoadingPageLayout;
	private DisDataLayout mDisDataLayout;
	private XListView mGiftListView = null;
	/**
	 * One-based page last loaded. getMyGift sets it before the request and puts it back when the
	 * request fails.
	 */
	private int mPageIndex;
	/**
	 * The same list object is given to GiftListAdapter, so clearing or appending here is what the
	 * adapter shows after notifyDataSetChanged.
	 */
	private ArrayList<MyGiftListModel.GiftListData> mGiftList;
	private GiftListAdapter mGiftListAdapter;
	private MyGiftListModel mMyGiftListModel = new MyGiftListModel();
	/**
	 * Formats the refresh time in onLoad and also parses each gift's validTime in the adapter.
	 */
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Gson mGson = new Gson();
	private LoginCenterReceiver mLoginCenterReceiver = null;

	/**
	 * States passed to setPageVisible.
	 */
	private final int DEFAULT = 0x00;
	private final int DISLAYOUT_VISIBLE = 0x01;
	private final int LOADLAYOUT_VISIBLE = 0x02;
	protected static final int LOAD_TOKEN_SUCCESS = 10;

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * layout. onAuthenticationDone posts here so the reload runs on that thread, not on whatever
	 * thread delivers the callback.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Only LOAD_TOKEN_SUCCESS is handled. Any other message is ignored.
			switch (msg.what) {
			case LOAD_TOKEN_SUCCESS:
				getMyGift(false);
				break;
			}
		};
	};

	public GiftLayout(Context context) {
		super(context);

		mContext = context;
		initview(context);
	}
	
	/**
	 * Unregisters the receiver registered in initview. A second call makes unregisterReceiver
	 * throw IllegalArgumentException, because the receiver is no longer registered.
	 */
	public void onActivityDestroy() {
		mContext.unregisterReceiver(mLoginCenterReceiver);
		AuthenticationManager.getInstance().removeListener(this);
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	private void initview(Context context) {
		// Animates child changes in this frame, including the panel visibility switches.
		setLayoutTransition(new LayoutTransition());

		// Inflated with a null parent, so the root layout params in the XML are ignored and
		// addView applies default FrameLayout params.
		View view = LayoutInflater.from(context).inflate(
				R.layout.mygift_layout, null);
		this.addView(view);

		// 注册广播接收器
		mLoginCenterReceiver = new LoginCenterReceiver();
		// Reloads when a broadcast with this action reports a successful login (see
		// LoginCenterReceiver).
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.login.center");
		mContext.registerReceiver(mLoginCenterReceiver, intentFilter);

		AuthenticationManager.getInstance().addListener(this);

		mLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
		mLoadingPageLayout = new LoadingPageLayout(context);
		LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The loading panel is added first and starts visible. The no-data panel is stacked after
		// it.
		mLayout.addView(mLoadingPageLayout, lParams);

		mDisDataLayout = new DisDataLayout(context);
		mLayout.addView(mDisDataLayout, lParams);
		// The no-data panel starts hidden with the no-gifts text. If the network is down at
		// construction, it is shown at once with the network-error text.
		mDisDataLayout.setVisibility(View.INVISIBLE);
		mDisDataLayout.setText("嗷 ~NO,还咩有礼物~~~");
		if (!Utils.isNetworkAvailable()) {
			mDisDataLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
		}

		mContext = context;
		mGiftListView = (XListView) view.findViewById(R.id.lv_my_gift);
		mGiftListView.setXListViewListener(this);
		mGiftListView.setPullLoadEnable(true);

		mGiftList = new ArrayList<MyGiftListModel.GiftListData>();

		if (!Utils.isEmptyString(Utils.getAccid()))
			getMyGift(false);
		else
			setPageVisible(DISLAYOUT_VISIBLE);

		mGiftListAdapter = new GiftListAdapter(context, mGiftList);
		mGiftListView.setAdapter(mGiftListAdapter);

		// Retry shows the loading panel, then waits 2000 ms before reloading page 1.
		mDisDataLayout.setmRefreshLayoutOnclick(new OnClickListener() {

			@Override
			public void onClick(View view) {
				setPageVisible(LOADLAYOUT_VISIBLE);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						getMyGift(false);
					}
				}, 2000);
			}
		});
	}

	/**
	 * isLoadMore true asks for the next page and appends it; false restarts at page 1 and replaces
	 * the list. The server gets the page number as "offset" with 5 rows per page, so after the
	 * first load, a load-more sends offset=2.
	 */
	private void getMyGift(boolean isLoadMore) {
		// Saved so every failure path can put the page index back.
		int oldPageIndex = mPageIndex;
		if (isLoadMore == true) {
			++mPageIndex;
		} else {
			mPageIndex = 1;
		}
		String url = NetCmd.TEST_SERVER_URL + "/gift/lists"; // 请求地址
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(); // 请求参数
		nvps.add(new BasicNameValuePair("accid", Utils.getAccid()));
		nvps.add(new BasicNameValuePair("offset", mPageIndex + ""));
		nvps.add(new BasicNameValuePair("limit", 5 + ""));
		// The call blocks until a reply arrives. The reply can be null or empty.
		String result = HttpCmd.post(url, nvps);
		// Hides the panel container and both panels before the reply is examined. The failure
		// branches show the no-data panel again when nothing is loaded.
		setPageVisible(DEFAULT);
		// An empty reply keeps any rows already loaded, stops the indicators and puts the page
		// index back.
		if ("".equals(result) || null == result) {
			onLoad();
			mPageIndex = oldPageIndex;
			if (mGiftList.size() == 0) {
				setPageVisible(DISLAYOUT_VISIBLE);
			}
			return;
		} else {
			onLoad();
			try {
				JSONObject json = new JSONObject(result);
				// get throws JSONException when "code" is missing, which the catch below handles.
				// The cast expects the value to be a string.
				String code = (String) json.get("code");
				// On "00" a refresh clears the list before appending and a load-more only appends.
				// Example: page 1 gives 5 rows, then a load-more with offset=2 that returns 3 rows
				// leaves 8.
				if (code.equals("00")) {
					if (!isLoadMore) {
						mGiftList.clear();
					}
					mMyGiftListModel = mGson.fromJson(result,
							MyGiftListModel.class);

					for (int i = 0; i < mMyGiftListModel.data.size(); i++) {
						mGiftList.add(mMyGiftListModel.data.get(i));
					}
					if (mGiftListAdapter == null) {
						mGiftListAdapter = new GiftListAdapter(mContext,
								mGiftList);
						mGiftListView.setAdapter(mGiftListAdapter);
					} else {
						mGiftListAdapter.notifyDataSetChanged();
					}
				} else if (code.equals("02")) {
					mPageIndex = oldPageIndex;
					if (mGiftList.size() == 0) {
						setPageVisible(DISLAYOUT_VISIBLE);
					}
				} else if (code.equals("-1")) {
					if (mGiftList.size() == 0) {
						setPageVisible(DISLAYOUT_VISIBLE);
					}
					mPageIndex = oldPageIndex;
				}
			} catch (JSONException e) {
				mPageIndex = oldPageIndex;
				if (mGiftList.size() == 0) {
					setPageVisible(DISLAYOUT_VISIBLE);
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the URL only when the view's tag equals it, so a recycled row whose tag still holds
	 * another URL gets the placeholder. Example: an empty img means the caller sets no tag, and
	 * the URL check alone picks resid.
	 */
	private void disPlayImg(String url, ImageView imageview, int resid) {
		if (!Utils.isEmptyString(url) && imageview.getTag() != null
				&& imageview.getTag().equals(url)) {
			ImageLoader.getInstance().displayImage(url, imageview);
		} else {
			imageview.setImageResource(resid);
		}
	}

	/**
	 * Ends both the refresh and the load-more indicators, because either gesture may have started
	 * the load, and stamps the refresh time with mFormat.
	 */
	private void onLoad() {
		mGiftListView.stopRefresh();
		mGiftListView.stopLoadMore();
		mGiftListView
				.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}

	/**
	 * LOADLAYOUT_VISIBLE hides the no-data panel but sets its text for the next time it appears.
	 * The text is the network-error text when offline, or the no-gifts text when online and the
	 * list is empty. Otherwise the text is left as it is.
	 */
	private void setPageVisible(int state) {
		switch (state) {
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
			if (!Utils.isNetworkAvailable()) {
				mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
			} else if (mGiftList.size() == 0) {
				mDisDataLayout.setText("嗷 ~NO,还咩有礼物~~~");
			}
			mLoadingPageLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onRefresh() {
		getMyGift(false);
	}

	@Override
	public void onLoadMore() {
		getMyGift(true);
	}

	/**
	 * Reloads page 1 whatever authResult holds. The other authentication callbacks do nothing.
	 */
	@Override
	public void onAuthenticationDone(AuthenticationServer.AuthResult authResult) {
		mHandler.sendEmptyMessage(LOAD_TOKEN_SUCCESS);
	}

	@Override
	public void onAuthenticationStarted() {
	}

	@Override
	public void onAuthenticationFailed(int errorCode) {
	}

	@Override
	public void onAuthenticationNeedMoreInfo(String redirectionUrl) {
	}

	@Override
	public void onAuthenticationResetServerUrl(String url) {
	}

	@Override
	public void onAuthenticationFailedSinceInvalidUrl(String redirectionUrl) {
	}

	/**
	 * Non-static, so rows use the outer mContext and mFormat. The list it holds is the outer
	 * mGiftList passed in at construction.
	 */
	public class GiftListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<MyGiftListModel.GiftListData> mGiftList;

		public GiftListAdapter(Context context,
				ArrayList<MyGiftListModel.GiftListData> giftList) {
			mInflater = LayoutInflater.from(context);
			this.mGiftList = giftList;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when there is none to reuse. Its child views are
			// cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_gift_item, parent,
						false);
				holder = new ViewHolder();
				holder.gift_img = (ImageView) convertView
						.findViewById(R.id.gift_img);
				holder.gift_name = (TextView) convertView
						.findViewById(R.id.gift_name);
				holder.gift_introduction = (TextView) convertView
						.findViewById(R.id.gift_introduction);
				holder.tv_gift_effective_time = (TextView) convertView
						.findViewById(R.id.tv_gift_effective_time);
				holder.gift_item = (RelativeLayout) convertView
						.findViewById(R.id.gift_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Final so the click listener below captures this row's gift.
			final MyGiftListModel.GiftListData gift = this.mGiftList.get(position);
			holder.gift_name.setText(gift.title);
			holder.gift_introduction.setText(gift.note);
			Date validUntil = null;
			// Only the text before the first space is shown. The full value is parsed with mFormat
			// ("yyyy-MM-dd HH:mm"). If it is empty or fails to parse, validUntil stays null and the
			// item is treated as not expired.
			if (!Utils.isEmptyString(gift.validTime)) {
				String[] parts = gift.validTime.split(" ");
				holder.tv_gift_effective_time.setText("有效期至:" + parts[0]);
				try {
					validUntil = mFormat.parse(gift.validTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Every row first gets gift.img. For unused activity gifts, disPlayImg may then
			// replace it with a placeholder.
			ImageLoader.getInstance().displayImage(gift.img,
					holder.gift_img);
			Date now = new Date(System.currentTimeMillis());
			// Expired rows ignore state. With sourceType "1", the icon depends on activity_type
			// "1" to "4" and any other type sets nothing. Any other non-empty sourceType gets the
			// expired coupon look. An empty sourceType sets no background.
			if (validUntil != null && now.after(validUntil)) { 		 // 当前时间在有效期后面，已过期的
				if (!Utils.isEmptyString(gift.sourceType)) {
					if (gift.sourceType.equals("1")) {	 // 活动赠送的
						if (!Utils.isEmptyString(gift.activity_type)) {
							if (gift.activity_type.equals("1")) {
								holder.gift_item.setBackgroundResource(R.drawable.yiguoqi);
								holder.gift_img.setBackgroundResource(R.drawable.piao_guoqi_img);
							} else if (gift.activity_type.equals("2")) {
								holder.gift_item.setBackgroundResource(R.drawable.yiguoqi);
								holder.gift_img.setBackgroundResource(R.drawable.quan_guoqi_img);
							} else if (gift.activity_type.equals("3")) {
								holder.gift_item.setBackgroundResource(R.drawable.yiguoqi);
								holder.gift_img.setBackgroundResource(R.drawable.liwu_guoqi_img);
							} else if (gift.activity_type.equals("4")) {
								holder.gift_item.setBackgroundResource(R.drawable.yiguoqi);
								holder.gift_img.setBackgroundResource(R.drawable.qita_guoqi_img);
							}
						}
					} else {
						holder.gift_item.setBackgroundResource(R.drawable.yiguoqi);
						holder.gift_img.setBackgroundResource(R.drawable.quan_guoqi_img);
					}
				}
			} else { 										// 当前时间在有效期中，未过期的
				if (!Utils.isEmptyString(gift.state)) {
					if (gift.state.equals("0")) { 		// 未使用的
						if (!Utils.isEmptyString(gift.sourceType)) {
							if (gift.sourceType.equals("1")) { // 活动赠送的
								if (!Utils.isEmptyString(gift.activity_type)) {
									// The tag is set before disPlayImg so its tag-equals-URL check
									// lets the real image load for this row.
									if (gift.activity_type.equals("1")) {
										holder.gift_item.setBackgroundResource(R.drawable.movie_tickets_bg);
										if (!Utils.isEmptyString(gift.img)) {
											holder.gift_img.setTag(gift.img);
										}
										disPlayImg(gift.img, holder.gift_img, R.drawable.piao_img);
									} else if (gift.activity_type.equals("2")) {
										if (!Utils.isEmptyString(gift.img)) {
											holder.gift_img.setTag(gift.img);
										}
										holder.gift_item.setBackgroundResource(R.drawable.coupon_bg);
										disPlayImg(gift.img, holder.gift_img, R.drawable.quan_img);
									} else if (gift.activity_type.equals("3")) {
										if (!Utils.isEmptyString(gift.img)) {
											holder.gift_img.setTag(gift.img);
										}
										holder.gift_item.setBackgroundResource(R.drawable.other);
										disPlayImg(gift.img, holder.gift_img, R.drawable.liwu_img);
									} else if (gift.activity_type.equals("4")) {
										if (!Utils.isEmptyString(gift.img)) {
											holder.gift_img.setTag(gift.img);
										}
										holder.gift_item.setBackgroundResource(R.drawable.qita_bg);
										disPlayImg(gift.img, holder.gift_img, R.drawable.qita_img);
									}
								}
							} else {
								// Unused gifts not from an activity get the coupon look. The icon
								// is set as a background without disPlayImg.
								holder.gift_item.setBackgroundResource(R.drawable.coupon_bg);
								holder.gift_img.setBackgroundResource(R.drawable.quan_img);
							}
						}
					} else if (gift.state.equals("1")) { 					// 已使用的
						if (!Utils.isEmptyString(gift.sourceType)) {
							if (gift.sourceType.equals("1")) {				// 活动赠送的
								if (!Utils.isEmptyString(gift.activity_type)) {
									if (gift.activity_type.equals("1")) {
										holder.gift_item.setBackgroundResource(R.drawable.yishiyong);
										holder.gift_img.setBackgroundResource(R.drawable.piao_guoqi_img);
									} else if (gift.activity_type.equals("2")) {
										holder.gift_item.setBackgroundResource(R.drawable.yishiyong);
										holder.gift_img.setBackgroundResource(R.drawable.quan_guoqi_img);
									} else if (gift.activity_type.equals("3")) {
										holder.gift_item.setBackgroundResource(R.drawable.yishiyong);
										holder.gift_img.setBackgroundResource(R.drawable.liwu_guoqi_img);
									} else if (gift.activity_type.equals("4")) {
										holder.gift_item.setBackgroundResource(R.drawable.yishiyong);
										holder.gift_img.setBackgroundResource(R.drawable.qita_guoqi_img);
									}
								}
							} else {
								holder.gift_item.setBackgroundResource(R.drawable.yishiyong);
								holder.gift_img.setBackgroundResource(R.drawable.quan_guoqi_img);
							}
						}
					}
				}
			}
			// A new listener is set on each bind so a reused row opens the gift it currently
			// shows. The gift's source type, source id and id are passed as extras.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, GiftDetailActivity.class);
					intent.putExtra("source_type", gift.sourceType);
					intent.putExtra("source_id", gift.sourceId);
					intent.putExtra("Id", gift.id);
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Static holder for one row's child views, stored as the row's tag so findViewById runs only
	 * on inflation.
	 */
	static class ViewHolder {
		ImageView gift_img;
		TextView gift_name;
		TextView gift_introduction;
		TextView tv_gift_effective_time;
		RelativeLayout gift_item;
	}

	// 创建广播接收器
	public class LoginCenterReceiver extends BroadcastReceiver {

		/**
		 * Reloads page 1 only when the "LoginCenter" extra equals "Success". Any other value or a
		 * missing extra is ignored.
		 */
		@SuppressLint("SdCardPath")
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("LoginCenter");
			if (!Utils.isEmptyString(result) && result.equals("Success")) {
				getMyGift(false);
			}
		}
	}
}

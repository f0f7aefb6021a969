/*
 * Shows a list of nearby cinemas under a banner of ads, as a frame that holds a pull-to-refresh
 * list plus loading and no-data overlays. The banner comes from getCinemaBanner at construction
 * and again whenever a location or city arrives, and it becomes a paging carousel, a single image
 * or a default background depending on how many ads come back. The cinema list is requested by
 * getCinemaByCity after the location callback, a city pick, pull-down or load-more, using
 * mPageIndex and the city fields as shared state. Each reply drives setPageVisible, the list
 * adapter and the DisplayListener, which must be set before the first reply arrives.
 */
package jfwx.ewifi.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jfwx.ewifi.FlowLayout;
import jfwx.ewifi.activity.CityPickerActivity;
import jfwx.ewifi.activity.WebViewActivity;
import jfwx.ewifi.adapter.ViewPagerAdapter;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.BannerModel;
import jfwx.ewifi.entity.NearbyCinemrModel;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.BDLocationUtil;
import jfwx.ewifi.utils.LocationSharedPreferences;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.xlist.XListView;
import jfwx.loopj.android.image.SmartImageView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**附近影院
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class NearbyCinemaLayout extends FrameLayout implements
		ViewPager.OnPageChangeListener, XListView.IXListViewListener,CityPickerActivity.onCityActivityFinishListener,BDLocationUtil.OnLocationFinishListener {
	private final long delay = 3000;// 更换图片时间为3000ms
	// Message code for the banner timer in mHandler, and also the item index the pager starts on.
	private final int AUTO = 0;
	// Modes for setPageVisible. DEFAULT shares the value 0 with AUTO, but the two are only
	// compared in separate switches.
	private final int DEFAULT = 0;
	private final int DISLAYOUT_VISIBLE = 1;
	private final int LOADLAYOUT_VISIBLE = 2;
	private Context mContext;
	private ViewPager mViewpager;
	private ImageView[] mDots;
	// Two rows with one view per banner image each, built by initViewPager and handed to
	// ViewPagerAdapter.
	private ImageView[][] mImageViews;// ViewPager所需的两套资源
	private ViewPagerAdapter mViewPagerAdp;
	private LinearLayout layoutDots;
	private int padding;// 点之间的间隔
	private List<String> mImageRes = new ArrayList<String>();// 图片数据
	private LoadingPageLayout mLoadingPageLayout;// 加载中布局
	private DisDataLayout mDisDataLayout;// 失败布局
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 自定义时间样式
	private OnCinemaItemClickListener mListener;
	private BannerModel mBannerModel = new BannerModel();
	private BannerModel.BannerData mBannerData;
	// Page number of the last list page the server accepted; 0 until the first request, then 1 or
	// more.
	private int mPageIndex = 0;
	private XListView mCinemrListView = null;
	private CinemrListAdapter mCinemrListAdapter;
	private NearbyCinemrModel mNearbyCinemrModel = new NearbyCinemrModel();
	private ArrayList<NearbyCinemrModel.NearbyCinemrListData> mNearbyCinemrList;
	private Gson mGson = new Gson();
	private LinearLayout mLayout;
	private TextView mNowCityView;
	private LocationSharedPreferences mLocationPreferences;
	// These stay null until OnLocationFinish or onCityActivityFinish copies them from
	// mLocationPreferences.
	private String mCityName = null,mCityCode = null,mCitylng = null,mCitylat = null;
	private BDLocationUtil mBdLocationUtil;
	private ImageView mImageViewPager;
	// Builds the views and starts location and the banner request; the cinema list itself is first
	// requested from the location or city callbacks.
	@SuppressLint("InflateParams")
	public NearbyCinemaLayout(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.nearby_cinema_layout, null);
		this.addView(view);
      
		mLayout  = (LinearLayout)view.findViewById(R.id.viewContainer);
		mLoadingPageLayout = new LoadingPageLayout(context);
		LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// Both overlays sit in mLayout, so hiding mLayout in setPageVisible hides them together.
		mLayout.addView(mLoadingPageLayout, lParams);
		mDisDataLayout = new DisDataLayout(context);
		mLayout.addView(mDisDataLayout, lParams);
		mDisDataLayout.setVisibility(View.INVISIBLE);
		mDisDataLayout.setText("附近影院还没有开通哦");
		
		//初始化百度地址
		mBdLocationUtil = new BDLocationUtil(context.getApplicationContext());
		mBdLocationUtil.startLocation();
		mBdLocationUtil.setOnLocationFinish(this);
		//初始化本地地址存储
		mLocationPreferences = new LocationSharedPreferences(context);
	
		mCinemrListView = (XListView) view.findViewById(R.id.lv_nearby_cinema);
		View viewbanner = inflater.inflate(R.layout.cinema_banner, null);
		mViewpager = (ViewPager) viewbanner.findViewById(R.id.viewPager);
		layoutDots = (LinearLayout) viewbanner.findViewById(R.id.dotLayout);
		mImageViewPager = (ImageView) viewbanner.findViewById(R.id.iv_viewbg);
		// The banner is a list header, so it scrolls away with the cinema rows.
		mCinemrListView.addHeaderView(viewbanner);
		// With no network the no-data overlay starts visible with the network message instead of
		// staying invisible.
		if (!Utils.isNetworkAvailable()) {
			mDisDataLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
		}
		
		mDisDataLayout.setmRefreshLayoutOnclick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadingPageLayout.setVisibility(View.VISIBLE);
				// Retry shows the loading overlay, then after 1000 ms reloads the banner and page
				// 1 of the list.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getCinemaBanner();
						getCinemaByCity(false);
					}
				}, 1000);
			}
		});
		
		mImageViewPager.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				// Only reached in the single-ad case, where this image view is made visible; it
				// opens the ad's page unless ad_url is empty.
				if(!Utils.isEmptyString(mBannerModel.data.get(0).ad_url))
				{
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("url", NetCmd.TEST_SERVER_URL+ mBannerModel.data.get(0).ad_url);
					mContext.startActivity(intent);
				}
			}
		});
		mViewpager.setOnPageChangeListener(this);
		mCinemrListView.setXListViewListener(this);
		mCinemrListView.setPullLoadEnable(true);
		mNowCityView = (TextView)view.findViewById(R.id.nowCityView);
		mNowCityView.setText(mLocationPreferences.getCityName());
		view.findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,CityPickerActivity.class));
			}
		});
		// The picker reports back through a static field, so the layout built last is the one that
		// gets the chosen city.
		CityPickerActivity.mFinishListener  = this;
		mNearbyCinemrList = new ArrayList<NearbyCinemrModel.NearbyCinemrListData>();
		mCinemrListAdapter = new CinemrListAdapter(mContext, mNearbyCinemrList);
		mCinemrListView.setAdapter(mCinemrListAdapter);
		getCinemaBanner();
	}

	/** The owning activity calls this when it is destroyed: the banner timer stops reposting. */
	public void onActivityDestroy() {
		mHandler.removeMessages(AUTO);
	}

	private DisplayListener mDisplayListener;
	public void setDisplayListener(DisplayListener mDisplayListener) {
		this.mDisplayListener = mDisplayListener;
	}

	public interface DisplayListener{
		void Display(ArrayList<NearbyCinemrModel.NearbyCinemrListData> cinemaList);
	}
	
	public void setOnCinemaItemClickListener(OnCinemaItemClickListener listener) {
		mListener = listener;
	}

	public interface OnCinemaItemClickListener {
		void OnCinemaItemClick(String url, String name);
	}

	/*** 获取附件影院列表信息 */
	private void getCinemaByCity(boolean isLoadMore) {
		// The old index is kept so a "02", "-1", empty or unreadable reply can put it back. For
		// example, on page 3 a load-more that gets "02" restores 3, so the next load-more asks for
		// page 4 again instead of 5.
		int oldPageIndex = mPageIndex;
		// A true isLoadMore moves to the next page; false starts over at page 1. Page numbers
		// start at 1.
		if(isLoadMore){
			// For example, after page 2 was loaded, a load-more asks for page 3.
			mPageIndex++;
		}else{
			mPageIndex = 1;
		}
		
		String url = NetCmd.TEST_SERVER_URL + "/cinema/getNearCinema";
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		/**
		 *有城市code和经纬度时优先使用
		 */
		if(!Utils.isEmptyString(mCitylng) && !Utils.isEmptyString(mCitylat)&& !Utils.isEmptyString(mCityCode)){
			params.add(new BasicNameValuePair("city_name", ""));//换城市的时候加这个参数
			params.add(new BasicNameValuePair("city_code", mCityCode));//根据城市id找影院
			params.add(new BasicNameValuePair("lng", mCitylng));
	        params.add(new BasicNameValuePair("lat", mCitylat));  
		}else{
			params.add(new BasicNameValuePair("city_name", mCityName));//换城市的时候加这个参数
			params.add(new BasicNameValuePair("city_code", ""));//根据城市id找影院
			params.add(new BasicNameValuePair("lng", ""));
	        params.add(new BasicNameValuePair("lat", ""));  
		}
		params.add(new BasicNameValuePair("pageSize", "10")); 
		params.add(new BasicNameValuePair("pageIndex", mPageIndex+"")); 
		String result = HttpCmd.post(url, params);
		// Both overlays are hidden as soon as the request returns; the failure branches below show
		// the no-data overlay again when the list is empty.
		setPageVisible(DEFAULT);
		// Any non-empty reply stops the pull indicators; a code other than "00", "02" or "-1"
		// leaves the list and page index as they are.
		if (!"".equals(result) && result != null) {
			onLoad();
			//保存数据start
			try {
				String code = (String) new JSONObject(result).get("code");
				if(code.equals("00")){//code 返回00的时候获取相应的影院列表信息
					// A first-page load replaces the rows; a load-more appends to them.
					if(!isLoadMore){
						mNearbyCinemrList.clear();
					}
					mNearbyCinemrModel = mGson.fromJson(result, NearbyCinemrModel.class);
					for (int i = 0; i < mNearbyCinemrModel.data.size(); i++) {
						mNearbyCinemrList.add(mNearbyCinemrModel.data.get(i));
					}
					mCinemrListAdapter.notifyDataSetChanged();
					// After a successful load, the listener only hears about page 1; later pages
					// just refresh the adapter.
					if(mPageIndex == 1){
						mDisplayListener.Display(mNearbyCinemrList);
					}
				}else if(code.equals("02")){
					//当无数据的时候 进行页码还原
					mPageIndex = oldPageIndex;
					mDisplayListener.Display(mNearbyCinemrList);
					Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();
					if(mNearbyCinemrList.size() == 0){
						setPageVisible(DISLAYOUT_VISIBLE);
					}
				}else if(code.equals("-1")){//当前的city没有影院时进行对应的提示
					Toast.makeText(mContext, "当前城市还没有影院", Toast.LENGTH_SHORT).show();
					mDisplayListener.Display(mNearbyCinemrList);
					mPageIndex = oldPageIndex;
					if(mNearbyCinemrList.size() == 0){
						setPageVisible(DISLAYOUT_VISIBLE);
					}
				}
			} catch (JSONException e) {
				mPageIndex = oldPageIndex;
				mDisplayListener.Display(mNearbyCinemrList);
				setPageVisible(DISLAYOUT_VISIBLE);
				e.printStackTrace();
			}//end
		}else{
			onLoad();
			mPageIndex = oldPageIndex;
			mDisplayListener.Display(mNearbyCinemrList);
			if(mNearbyCinemrList.size() == 0){
				setPageVisible(DISLAYOUT_VISIBLE);
			}
		}
	}

	/*** 获取影院广告信息 */
	public void getCinemaBanner() {
		String url = NetCmd.TEST_SERVER_URL + "/poster/getAds";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ad_pos", "1047")); // 1047--选择影院banner列表
		// A null or empty reply and any parse exception both fall back to the default banner
		// background.
		String result = HttpCmd.post(url, params, null);
		//保存数据start
		try {
			if (!Utils.isEmptyString(result)) {
				mBannerModel = mGson.fromJson(result, BannerModel.class);
				if (mImageRes.size() > 0)
					mImageRes.clear();
				// The timer and the pager's adapter read mImageRes; initViewPager starts them again.
				mHandler.removeMessages(AUTO);
				mViewpager.setAdapter(null);
				if(mBannerModel.data.size() > 1){
					for (int i = 0; i < mBannerModel.data.size(); i++) {
						mBannerData = mBannerModel.data.get(i);
						mImageRes.add(mBannerData.img);
					}
					mHandler.removeMessages(AUTO);
					initDots();// 初始化ViewPager点
					initViewPager();// 初始化ViewPager
				}else if(mBannerModel.data.size() == 1){
					// With one ad a static image replaces the pager, and there are no dots and no
					// timer.
					mImageViewPager.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mBannerModel.data.get(0).img, mImageViewPager);
					mViewpager.setVisibility(View.GONE);
				}else{
					mViewpager.setBackgroundResource(R.drawable.banner_image);
				}
			}else{
				mViewpager.setBackgroundResource(R.drawable.banner_image);
			}
		} catch (Exception e) {
			mViewpager.setBackgroundResource(R.drawable.banner_image);
			e.printStackTrace();
		}//end
	}

	/***
	 * 提供精确的除法，结果四舍五入。
	 * 
	 * @param f1
	 *            被除数
	 * @param f2
	 *            除数
	 * @param scale
	 *            小数点后保留几位
	 * @return 四舍五入后的结果
	 */
	public double divideWidth(int f1, int f2, int scale) {
		// Going through Double.toString keeps the division decimal rather than binary:
		// divideWidth(2, 3, 2) gives 0.67. A zero divisor makes divide throw ArithmeticException.
		BigDecimal one = new BigDecimal(Double.toString(f1));
		BigDecimal two = new BigDecimal(Double.toString(f2));
		return one.divide(two, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** 初始化ViewPager点 */
	private void initDots() {
		// One dot per image, margins taken from padding; the first dot starts selected, so at
		// least one image is needed, which holds because this is only called with two or more.
		mDots = new ImageView[mImageRes.size()];
		layoutDots.removeAllViews();
		for (int i = 0; i < mImageRes.size(); i++) {
			ImageView iv = new ImageView(mContext);
			LayoutParams lp = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = padding;
			lp.rightMargin = padding;
			lp.topMargin = padding;
			lp.bottomMargin = padding;
			iv.setLayoutParams(lp);
			iv.setImageResource(R.drawable.dot_normal);
			layoutDots.addView(iv);
			mDots[i] = iv;
		}
		mDots[0].setImageResource(R.drawable.dot_selected);// 加载选中“点”
	}

	/**
	 * 初始化ViewPager View 集合长度为2 不断在这两份资源间进行切换
	 */
	private void initViewPager() {
		mImageViews = new ImageView[2][];
		mImageViews[0] = new ImageView[mImageRes.size()];
		mImageViews[1] = new ImageView[mImageRes.size()];
		// Both rows load the same URL at index j, so row 0 and row 1 hold matching copies of every
		// image.
		for (int i = 0; i < mImageViews.length; i++)
			for (int j = 0; j < mImageViews[i].length; j++) {
				SmartImageView iv = new SmartImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageUrl(mImageRes.get(j), R.drawable.img_loadfail);
				mImageViews[i][j] = iv;
			}
		mViewPagerAdp = new ViewPagerAdapter(mImageViews, mImageRes, mContext, mBannerModel);
		mViewpager.setAdapter(mViewPagerAdp);
		// Starts on item 0, and the timer is started only when there is more than one image to
		// cycle through.
		mViewpager.setCurrentItem(AUTO);
		if(mImageRes.size() > 1){
			mHandler.sendEmptyMessageDelayed(AUTO, delay);
		}
	}

	/** 利用反射 改变mScroller 来控制切换速度 */
	public void initViewPagerScroll(ViewPager viewPager) {
		// Any failure while setting the field is printed and otherwise ignored.
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			mScroller.set(viewPager, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 使用Handler控制图片自动播放 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Each AUTO message moves one page forward and posts the next one, so the timer
			// repeats every delay until removeMessages(AUTO) is called.
			switch (msg.what) {
			case AUTO:
				// The position keeps growing past the number of images; onPageSelected maps it
				// back with a modulo.
				int index = mViewpager.getCurrentItem();
				mViewpager.setCurrentItem(index + 1);
				mHandler.sendEmptyMessageDelayed(AUTO, delay);// 每隔3秒发送信息 使图片实现自动切换
				break;
			}
		}
	};

	/** ViewPager改变监听器 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int loc, float offset, int distanceOffset) {

	}

	@Override
	public void onPageSelected(int currentPosition) {
		// For example, with 3 images, position 7 gives 7 % 3 = 1, so the second dot is lit. An
		// empty mImageRes would divide by zero.
		int selectId = currentPosition % (mImageRes.size());
		setCurrentDot(selectId);
	}

	private void setCurrentDot(int currentPosition) {
		for (int i = 0; i < mDots.length; i++) {
			if (i == currentPosition) {
				mDots[i].setImageResource(R.drawable.dot_selected);
			} else {
				mDots[i].setImageResource(R.drawable.dot_normal);
			}
		}
	}

	/**设置布局的可见性**/
	private  void setPageVisible(int state){
		switch (state) {
		case DEFAULT:
			mLayout.setVisibility(View.GONE);
			mLoadingPageLayout.setVisibility(View.GONE);
			mDisDataLayout.setVisibility(View.GONE);
			break;

		// The message switches to the network one when offline, or to the no-cinema one when the
		// list is empty; in other cases the earlier text is kept.
		case DISLAYOUT_VISIBLE:
			if(!Utils.isNetworkAvailable()){//是否网络可用
				mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
			}else if(mNearbyCinemrList.size() == 0){
				mDisDataLayout.setText("附近影院还没有开通哦");
			}
			mLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setVisibility(View.VISIBLE);
			mLoadingPageLayout.setVisibility(View.GONE);
			break;

		case LOADLAYOUT_VISIBLE:
			mLayout.setVisibility(View.VISIBLE);
			mDisDataLayout.setVisibility(View.GONE);
			if(!Utils.isNetworkAvailable()){//是否网络可用
				mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
			}else if(mNearbyCinemrList.size() == 0){
				mDisDataLayout.setText("附近影院还没有开通哦");
			}
			mLoadingPageLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	//将“，”分割格式的字符串转换为数组-----单击key: lable1，lable2进行分割获取
	public static String[] convertStrToArray(String str) {
		String[] strArray = null;
		// Null or empty input gives null, so callers check first. "IMAX,4K" gives two items, and a
		// trailing comma adds no empty item because split drops trailing empty strings.
		if (!Utils.isEmptyString(str)) {
			strArray = str.split(","); // 拆分字符为"," ,然后把结果交给数组strArray
		}
		return strArray; // 结果返回为数组
	}


	/*** 搜索结果列表 */
	public class CinemrListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<NearbyCinemrModel.NearbyCinemrListData> mNearbyCinemrList;

		public CinemrListAdapter(Context context,
								 ArrayList<NearbyCinemrModel.NearbyCinemrListData> cinemaList) {
			mInflater = LayoutInflater.from(context);
			mNearbyCinemrList = cinemaList;
		}

		@Override
		public int getCount() {
			return mNearbyCinemrList.size();
		}

		@Override
		public Object getItem(int position) {
			return mNearbyCinemrList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row caches its child views in a ViewHolder tag, and a
			// reused row reads them back.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.nearby_cinema_item, parent, false);
				holder = new ViewHolder();
				holder.cinemr_name = (TextView) convertView
						.findViewById(R.id.cinemr_name);
				holder.cinemr_address = (TextView) convertView
						.findViewById(R.id.cinmer_address);
				holder.cinemr_distance = (TextView) convertView
						.findViewById(R.id.cinemr_distance);
				holder.cinema_lable = (FlowLayout)convertView.findViewById(R.id.fl_lable);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final NearbyCinemrModel.NearbyCinemrListData cinema = mNearbyCinemrList
					.get(position);
			holder.cinemr_name.setText(cinema.cinema_name);
			holder.cinemr_address.setText(cinema.address);
			if (!Utils.isEmptyString(cinema.distance)) {
				holder.cinemr_distance.setVisibility(View.VISIBLE);
				// Distance is integer metres as text; a decimal string makes parseInt throw
				// NumberFormatException. "850" shows as "850m". "1236" becomes 1.236, and
				// rounding half up to 2 places gives "1.24km".
				if (Integer.parseInt(cinema.distance) < 1000) {
					holder.cinemr_distance.setText(cinema.distance + "m");
				} else {
					BigDecimal bd = new BigDecimal(Double.parseDouble(cinema.distance)/1000.0);
					bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
					holder.cinemr_distance.setText(bd + "km");
				}
			}else{
				holder.cinemr_distance.setVisibility(View.GONE);
			}
			// Without clearing first, a recycled row would keep the labels of the cinema it showed
			// before.
			holder.cinema_lable.removeAllViews();//每次刷新View都得先将子View清除
			if(!Utils.isEmptyString(cinema.cinema_feature)){//判断所选影院是否有lable标签
				// Only an ASCII comma separates labels; each label gets its own inflated chip in
				// the flow layout.
				for (String strlableItem:convertStrToArray(cinema.cinema_feature)) { 
					View labelView = LayoutInflater.from(mContext).inflate(R.layout.cinema_lable, null); 
					TextView tv = (TextView)labelView.findViewById(R.id.tv_lable);  
					tv.setText(strlableItem); 
					holder.cinema_lable.addView(labelView);
				}
			}
			
			// The click hands over the cinema's index page address and name; mListener must be set
			// before a row is tapped.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.OnCinemaItemClick(NetCmd.TEST_SERVER_URL
							+ "/index/" + cinema.cinema_id, cinema.cinema_name);
				}
			});
			return convertView;
		}
	}

	// ----------------ViewHolder----------------
	static class ViewHolder {
		TextView cinemr_name;//影院名
		TextView cinemr_distance;//距离
		FlowLayout cinema_lable;//影院标记（几揽流等）
		TextView cinemr_address;//影院地址
	}

	/*************************************************** 集合上拉下拉加载更多+start ************************************************/
	/** 加载 */
	private void onLoad() {
		// Ends both the pull-down and the load-more indicators, since either one may have started
		// the request, and stamps the time as yyyy-MM-dd HH:mm.
		mCinemrListView.stopRefresh();
		mCinemrListView.stopLoadMore();
		mCinemrListView.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}

	@Override
	public void onRefresh() {
		// Pull-down reloads page 1 and replaces the list.
		getCinemaByCity(false);
	}

	@Override
	public void onCityActivityFinish(String cityName) {
		Log.d("TAG", "cityName="+cityName);
		mNowCityView.setText(cityName);
		mCityName = mLocationPreferences.getCityName();
		mCityCode = mLocationPreferences.getCityCode();
		mCitylat = mLocationPreferences.getLatitude();
		mCitylng = mLocationPreferences.getLongitude();
		mNearbyCinemrList.clear();
		mCinemrListAdapter.notifyDataSetChanged();
		getCinemaByCity(false);
		getCinemaBanner();
	}

	@Override
	public void OnLocationFinish(String cityName) {
		Log.d("撒断水断电都是", "cityName="+cityName);
		mNowCityView.setText(mLocationPreferences.getCityName());
		mCityName = mLocationPreferences.getCityName();
		mCityCode = mLocationPreferences.getCityCode();
		mCitylat = mLocationPreferences.getLatitude();
		mCitylng = mLocationPreferences.getLongitude();
		getCinemaByCity(false);
		getCinemaBanner();
	}
	/*************************************************** 集合上拉下拉加载更多+end ************************************************/

	@Override
	public void onLoadMore() {
		// Asks for the next page; if the reply has no data, getCinemaByCity puts the page number
		// back.
		getCinemaByCity(true);
	}
}

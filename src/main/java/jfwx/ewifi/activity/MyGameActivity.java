/*
 * Lists the user's game rankings, fetched from the server for the current account id, with
 * overlays for loading and for no data or no network. onCreate adds both overlays to the no_data
 * container, binds the list through initview, then fetches. The refresh button on the no-data
 * overlay shows loading and retries after two seconds. getGameListByAccID decides which overlay
 * setPageVisible shows and then rebuilds the adapter from mGameList. Tapping a row opens that
 * game's rank page in WebViewActivity.
 */
package jfwx.ewifi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.MyGameModel;
import jfwx.ewifi.layout.DisDataLayout;
import jfwx.ewifi.layout.LoadingPageLayout;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;
import jfwx.loopj.android.image.SmartImageView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *我的游戏排行界面 
 */
public class MyGameActivity extends Activity {

	private GameListAdapter mGameListAdapter;
	/**
	 * Starts as the empty list from initview and is replaced only by a successful fetch, so a
	 * failed retry still shows the previous rows.
	 */
	private ArrayList<MyGameModel.GameListData> mGameList;
	private ListView mGameListView = null;
	private LinearLayout mBackLayout;
	private LoadingPageLayout mLoadingPageLayout;
	private DisDataLayout mDisDataLayout;
	private LinearLayout mLayout;
	/**
	 * Flags for setPageVisible: hide everything, show the no-data overlay, or show the loading
	 * overlay.
	 */
	private static final int DEFAULT = 0;
	private static final int DISLAYOUT_VISIBLE = 1;
	private static final int LOADLAYOUT_VISIBLE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygamer);
		PushAgent.getInstance(this).onAppStart();
		mLayout = (LinearLayout) this.findViewById(R.id.no_data);
        mLoadingPageLayout = new LoadingPageLayout(this);
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        mLayout.addView(mLoadingPageLayout,lParams);
        mDisDataLayout =new DisDataLayout(this);
       	mLayout.addView(mDisDataLayout, lParams);
	    // Hidden at first behind the loading overlay; with no connection it is shown at once with
	    // a network message, until a fetch result changes it.
	    mDisDataLayout.setVisibility(View.INVISIBLE);
	    mDisDataLayout.setText("暂时没有游戏数据");
	    if(!Utils.isNetworkAvailable()){
	    	mDisDataLayout.setVisibility(View.VISIBLE);
	    	mDisDataLayout.setText("嗷 ~ 糟糕,网络异常 ~~");
		}
		// Must run before the first fetch. It binds mGameListView and gives mGameList an empty
		// list for the adapter.
		initview();
		mDisDataLayout.setmRefreshLayoutOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPageVisible(LOADLAYOUT_VISIBLE);
				// A Handler created here posts on this thread's looper, so the retry runs on the
				// UI thread 2000 ms later while the loading overlay stays up.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						getGameListByAccID(Utils.getAccid());
					}
				}, 2000);
			}
		});
		getGameListByAccID(Utils.getAccid());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/***
	 * 封装根据用户id呀获取游戏排行榜
	 */
	private void getGameListByAccID(String accId) {
		String url = NetCmd.TEST_SERVER_URL + "/cinema/game/statisticsRank";
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("accid", accId));
		// Requests up to 10 entries starting at offset 1.
		postData.add(new BasicNameValuePair("limit", "10"));
		postData.add(new BasicNameValuePair("offset", "1"));
		String response = HttpCmd.post(url, postData);
		// Hides the whole overlay container first; the branches below show the no-data overlay
		// again on a non-"00" code or bad JSON. A success with an empty list leaves every overlay
		// hidden.
		setPageVisible(DEFAULT);
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (((String) jsonObject.get("code")).equals("00")) {
				Gson gson = new Gson();
				MyGameModel myGameModel = gson.fromJson(response,MyGameModel.class);
				mGameList = myGameModel.data;
			} else {
				setPageVisible(DISLAYOUT_VISIBLE);
			}
		} catch (JSONException e) {
			setPageVisible(DISLAYOUT_VISIBLE);
			e.printStackTrace();
		}
		// Runs on every path that reaches it, so the list gets a fresh adapter built on the new
		// data, or on the empty list or last good data when the fetch failed.
		mGameListAdapter = new GameListAdapter(MyGameActivity.this, mGameList);
		mGameListView.setAdapter(mGameListAdapter);
	}

	private void initview() {
		mGameListView = (ListView) this.findViewById(R.id.lv_my_game);
		mBackLayout = (LinearLayout) findViewById(R.id.btn_back);
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mGameList = new ArrayList<MyGameModel.GameListData>();
	}
	
	/**
	 * 设置布局控件对应的flag标志
	 * */
	private void setPageVisible(int flag){
		// Any other flag leaves visibility unchanged.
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
	 * Binds each GameListData to a my_game_item row through a ViewHolder kept in the row view's
	 * tag.
	 */
	public class GameListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<MyGameModel.GameListData> mGameList;

		public GameListAdapter(Context context,
				ArrayList<MyGameModel.GameListData> gameList) {
			this.mInflater = LayoutInflater.from(context);
			this.mGameList = gameList;

		}

		@Override
		public int getCount() {
			return mGameList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up children only for a new row; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_game_item, parent,false);
				holder = new ViewHolder();
				holder.game_icon = (SmartImageView) convertView.findViewById(R.id.iv_game_icon);
				holder.game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
				holder.game_describe = (TextView) convertView.findViewById(R.id.tv_game_describe);
				holder.game_rank = (TextView) convertView.findViewById(R.id.tv_game_rank);
				holder.game_ranking=(TextView) convertView.findViewById(R.id.tv_game_ranking);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Applied on every bind to the ranking label's paint.
			holder.game_ranking.getPaint().setTextSkewX(-0.05f);
			final MyGameModel.GameListData game = mGameList.get(position);
			holder.game_name.setText(game.game_name);
			holder.game_icon.setImageUrl(game.game_logo);
			holder.game_describe.setText(game.game_introduce);
			holder.game_rank.setText(game.rank);
			// A new listener on each bind captures this row's game, so a recycled view opens the
			// game it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(MyGameActivity.this,WebViewActivity.class);
					intent.putExtra("accid", Utils.getAccid());
					// The rank page URL carries the account id and this game's id as query
					// parameters; accid is also passed as its own extra.
					intent.putExtra("url", NetCmd.TEST_SERVER_URL+"/cinema/game/rankListDialog.html?accid="+Utils.getAccid()+"&gameId="+game.game_id);
					startActivity(intent);
							}
			});
			return convertView;
		}

		class ViewHolder {
			SmartImageView game_icon;
			TextView game_name;
			TextView game_describe;
			TextView game_rank;
			TextView game_ranking;
		}

	}

}

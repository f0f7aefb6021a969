/*
 * Points center screen. On creation it wires its controls and posts the account id to the
 * integrationCenter endpoint. A "00" response is parsed with Gson into IntegrationCenterModel and
 * fills in the avatar, name, points, sign-in state and a grid of hot commodities. The sign-in area
 * chooses by its label text: when unsigned it calls DoSign, and when signed it opens
 * SignGiftActivity. A successful sign-in updates the label, shows a centered toast, reloads the
 * data and notifies the static listener. The activity also registers itself with
 * EarnIntegralActivity, so its onChange forwards and reloads the same way.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.IntegrationCenterModel;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分中心
 * 
 */
public class IntegrationCenterActivity extends Activity implements SignGiftActivity.OnChangeListener {

	private IntegrationCenterModel mIntegrationCenterModel;
	private ImageView mUserheadView;
	private TextView mUserNameView;
	private TextView mUserIntegration;
	private ImageView mSignImageView;
	private TextView mSignTextView;
	private Button mButtonGoIntegralMall;
	private GridView mGiftGridView;
	private TextView mTextViewMore;
	/**
	 * Backing list for HotGiftAdapter. It starts empty and is replaced only when the response
	 * carries a non-empty hotCommodity list, so an empty or missing list keeps the previous items.
	 */
	List<IntegrationCenterModel.HotCommodity> list = new ArrayList<IntegrationCenterModel.HotCommodity>();
	/**
	 * Static, so it is shared by every instance and kept after one closes. DoSign and onChange
	 * call it directly, so setOnChangeListener must have been called before either runs.
	 */
	private static SignGiftActivity.OnChangeListener mListener;

	public static void setOnChangeListener( SignGiftActivity.OnChangeListener listener) {
		mListener = listener;
	}

	private void init() {
		// Registers this instance so that change events from EarnIntegralActivity reach onChange.
		EarnIntegralActivity.setOnChangeListener(this);
		mUserheadView = (ImageView)findViewById(R.id.user_head);
		mUserNameView = (TextView)findViewById(R.id.user_name);
		mUserIntegration = (TextView)findViewById(R.id.user_integrationn);
		mSignImageView = (ImageView)findViewById(R.id.sign_img);
		mSignTextView = (TextView)findViewById(R.id.sign_textView);
		mButtonGoIntegralMall = (Button)findViewById(R.id.btn_goDuihuan);
		mGiftGridView = (GridView)findViewById(R.id.gift_gridView);
		mTextViewMore = (TextView)findViewById(R.id.tv_more);
		mTextViewMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				Intent intent = new Intent(IntegrationCenterActivity.this, IntegralMallActivity.class);
				startActivity(intent);
			}
		});
		// 跳转至积分商城
		mButtonGoIntegralMall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				Intent intent = new Intent(IntegrationCenterActivity.this, IntegralMallActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				finish();
			}
		});

		// The label text is the sign-in state here. setDataForView shows the unsigned label only
		// when data.sign is not "true", and DoSign replaces it after success, so a second tap
		// opens the reward screen instead of signing again.
		findViewById(R.id.sign_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				// 判断是否签到
				if (mSignTextView.getText().equals("每日签到")) {
					DoSign();// 进行签到
				} else {
					startActivity(new Intent(IntegrationCenterActivity.this, SignGiftActivity.class));
				}
			}
		});

		findViewById(R.id.btn_jilu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				startActivity(new Intent(IntegrationCenterActivity.this, MyIntegralActivity.class));
			}
		});

		findViewById(R.id.earn_integration_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				startActivity(new Intent(IntegrationCenterActivity.this, EarnIntegralActivity.class));
			}
		});
	}

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.integration_center_layout);

		init();
		getIntegrationCenterData();

	}

	// 签到方法
	private void DoSign() {

		// Posts only the accid. On code "00" the label, its color and the image switch to the
		// signed state before the reload. Any other code or an empty body changes nothing and
		// shows no message.
		String url = NetCmd.TEST_SERVER_URL + "/cinema/sign/doSign";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid", Utils.getAccid()));

		String respStr = HttpCmd.post(url, params);
		if (!Utils.isEmptyString(respStr)) {
			try {
				JSONObject jsonRst = new JSONObject(respStr);
				String stateCode = jsonRst.getString("code");
				if (stateCode.equals("00")) {
					mSignTextView.setText("看本月奖励");
					mSignTextView.setTextColor(getResources().getColor(R.color.tv_sign));
					mSignImageView.setBackgroundResource(R.drawable.sign_bg);
					Dialogshow();
					getIntegrationCenterData();
					mListener.onChange();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("InflateParams")
	private void Dialogshow() {
		// Inflated with no parent because it becomes the custom view of a Toast, shown once,
		// briefly, in the screen center.
		final View layout = getLayoutInflater().inflate(R.layout.sign, null);
		Toast toast = new Toast(IntegrationCenterActivity.this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * A code other than "00" shows a failure toast, and an empty body does nothing. The broad
	 * catch also swallows exceptions thrown by the String cast or inside setDataForView.
	 */
	private void getIntegrationCenterData() {
		String url = NetCmd.TEST_SERVER_URL + "/cinema/accountCenter/integrationCenter";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid", Utils.getAccid()));

		String result = HttpCmd.post(url, params);
		if (!Utils.isEmptyString(result)) {
			try {
				JSONObject jsonResult = new JSONObject(result);
				String code = (String)jsonResult.get("code");
				if (code.equals("00")) {
					Gson gson = new Gson();
					// The whole response, not only its data part, is mapped, so the model mirrors
					// the top-level JSON with a data field inside.
					mIntegrationCenterModel = gson.fromJson(result, IntegrationCenterModel.class);
					setDataForView(mIntegrationCenterModel);
				} else {
					Utils.createToast(IntegrationCenterActivity.this, "获取数据失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void setDataForView( IntegrationCenterModel integralCenterModel) {
		// 将头像数字变成图片显示
		char[] num = integralCenterModel.data.avatar.toCharArray();
		for (int i = 0; i < num.length; i++) {
			// 判断数据是否为数字
			if (TextUtils.isDigitsOnly(integralCenterModel.data.avatar)) {
				mUserheadView.setImageResource(Integer.parseInt(integralCenterModel.data.avatar));
			} else {
				Resources resources = getResources();
				int indentify = resources.getIdentifier(getPackageName() + ":" + "drawable/"
						+ integralCenterModel.data.avatar, null, null);// 获取头像资源ID
				mUserheadView.setImageResource(indentify);

			}
		}

		// Without a nickname, the stored phone number passed through Utils.transformationnumber is
		// shown instead.
		if (Utils.isEmptyString(integralCenterModel.data.nick_name)) {
			mUserNameView.setText(Utils.transformationnumber(Utils.getPhoneNum()));
		} else {
			mUserNameView.setText(integralCenterModel.data.nick_name);
		}

		mUserIntegration.setText(integralCenterModel.data.integral + "积分");

		// Only the exact string "true" shows the signed state; any other value, such as "True",
		// shows the unsigned one.
		if (integralCenterModel.data.sign.equals("true")) {
			mSignImageView.setBackgroundResource(R.drawable.sign_bg);
			mSignTextView.setText("看本月奖励");
		} else {
			mSignImageView.setBackgroundResource(R.drawable.un_sign);
			mSignTextView.setText("每日签到");
		}

		if (integralCenterModel.data.hotCommodity != null && integralCenterModel.data.hotCommodity.size() > 0) {
			this.list = integralCenterModel.data.hotCommodity;
		}
		// A fresh adapter is set on every load, so the grid redraws from the current list.
		mGiftGridView.setAdapter(new HotGiftAdapter());

	}

	/**
	 * Forwards the change to the static listener first, then reloads this screen's data.
	 */
	@Override
	public void onChange() {
		mListener.onChange();
		getIntegrationCenterData();
	}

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
	 * Caches the three child views of a grid tile so that recycled tiles skip findViewById.
	 */
	class Holder {

		TextView name;
		TextView describe;
		ImageView img;
	}

	/**
	 * Reads the activity's list field on each call, so replacing list and then setting a new
	 * adapter is what updates the grid.
	 */
	class HotGiftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem( int position) {
			return list.get(position);
		}

		@Override
		public long getItemId( int position) {
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent) {

			Holder holder;
			// A tile is inflated only when no recycled view is passed in. A recycled view brings
			// its Holder through the tag set below.
			if (convertView == null) {
				convertView = LayoutInflater.from(IntegrationCenterActivity.this).inflate(
						R.layout.hot_jifen_gridview_item, parent, false);
				holder = new Holder();

				holder.name = (TextView)convertView.findViewById(R.id.hotGiftName);
				holder.describe = (TextView)convertView.findViewById(R.id.hotGiftDescribe);
				holder.img = (ImageView)convertView.findViewById(R.id.hotGiftImage);
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}
			// addData
			holder.name.setText(list.get(position).commodity_name);
			holder.describe.setText(list.get(position).commodity_describe);
			// ImageLoader fetches the commodity_img address into the tile's image view.
			ImageLoader.getInstance().displayImage(list.get(position).commodity_img, holder.img);

			// The listener is set again on every bind. Each tile opens the mall in general, not
			// the tapped commodity.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick( View v) {
					Intent intent = new Intent(IntegrationCenterActivity.this, IntegralMallActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}

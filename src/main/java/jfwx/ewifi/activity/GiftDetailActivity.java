/*
 * Shows the details of one gift, identified by the "Id" and "source_type" extras of the starting
 * intent. It posts both to the server's "/gift/details" path, parses the reply with Gson into
 * GiftDetailDataModel, and fills the views only when the reply code is "00". The source type
 * decides whether the instructions view shows the introductions text ("1") or the details text
 * ("2"). Any exception is printed and leaves the views as the layout left them.
 */
package jfwx.ewifi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.entity.GiftDetailDataModel;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;
import jfwx.loopj.android.image.SmartImageView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
* 礼品详情界面
 */
public class GiftDetailActivity extends Activity {
	private LinearLayout mBtnBackLayout = null; // 返回按钮
	private SmartImageView mGiftImageView = null; // 礼品图片控件
	private TextView mGiftNameTextView = null; // 礼品名称控件
	private TextView mGiftIntroductionTextView = null; // 礼品介绍控件
	private TextView mGiftCertificatesTextView = null; // 礼品券码控件
	private TextView mGiftStateTextView = null; // 礼品状态
	private TextView mGiftEffectivetimeTextView = null; // 礼品有效期
	private String source_type; // 礼品来源类型，"1" 或 "2"
	private TextView mGiftSpecificInstructions = null; // 具体说明
	private String presentId;
	/**
	 * The initial empty model is replaced by the parsed reply when a non-empty response arrives.
	 */
	private GiftDetailDataModel mGiftDetailDataModel = new GiftDetailDataModel(); // 礼品兑换的详情数据
	private Gson mGson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_details);
		// initView must run before init, because init goes straight on to fill the views that
		// initView looks up.
		initView();
		PushAgent.getInstance(this).onAppStart();
		init();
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
	private void initView() {
		mBtnBackLayout = (LinearLayout) findViewById(R.id.btn_back);
		mGiftImageView = (SmartImageView) findViewById(R.id.gift_image);
		mGiftNameTextView = (TextView) findViewById(R.id.gift_name);
		mGiftIntroductionTextView = (TextView) findViewById(R.id.gift_introduction);
		mGiftCertificatesTextView = (TextView) findViewById(R.id.tv_gift_certificates);
		mGiftStateTextView = (TextView) findViewById(R.id.tv_gift_state);
		mGiftEffectivetimeTextView = (TextView) findViewById(R.id.tv_gift_effectivetime);
		mGiftSpecificInstructions = (TextView) findViewById(R.id.tv_specific_instructions);

		mBtnBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void init() {
		Intent intent = getIntent();
		// Both extras may be absent, in which case the request is sent with null values.
		source_type = intent.getStringExtra("source_type");
		presentId = intent.getStringExtra("Id");
		getGiftDetail();
	}

	/**
	 * 
	* @Description: 获取兑换详情信息的方法
	 */
	private void getGiftDetail() {
		try {
			String url = NetCmd.TEST_SERVER_URL + "/gift/details";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("presentId", presentId));
			params.add(new BasicNameValuePair("type", source_type));
			// Debug log of the two request values.
			Log.d("d", presentId+"       "+source_type);
			String result = HttpCmd.post(url, params);
			// A null or empty reply skips parsing entirely, so the views stay blank and no message
			// is shown.
			if (result != null && !result.equals("")) {
				mGiftDetailDataModel = mGson.fromJson(result, GiftDetailDataModel.class);
				if (mGiftDetailDataModel.code.equals("00")) {
					GiftDetailDataModel.GiftDetail detail = mGiftDetailDataModel.data;
					mGiftImageView.setImageUrl(detail.img);
					mGiftNameTextView.setText(detail.name);

					// 具体信息
					if (!Utils.isEmptyString(this.source_type) && this.source_type.equals("1")) {
						mGiftSpecificInstructions.setText(detail.introductions);
					} else if (!Utils.isEmptyString(this.source_type) && this.source_type.equals("2")) {
						mGiftSpecificInstructions.setText(detail.details);
					}
					mGiftIntroductionTextView.setText(detail.activity_abstract);
					mGiftCertificatesTextView.setText(detail.coupon_code);
					if(!Utils.isEmptyString(detail.valid_time)){
						// Keeps only the text before the first space; for a value of the form "A
						// B" the view shows "A".
						String[] spStr = detail.valid_time.split(" ");
						mGiftEffectivetimeTextView.setText(spStr[0]);
					}

					// State "0" shows "not used" and "1" shows "used"; any other value leaves the
					// state view unchanged.
					if (detail.state.equals("0")) {
						mGiftStateTextView.setText("未使用");
					} else if (detail.state.equals("1")) {
						mGiftStateTextView.setText("已使用");
					}
				}
			}
		} catch (Exception e) {
			// This also catches a null code, data or state in the parsed model, so such a reply
			// simply leaves the screen partly filled.
			e.printStackTrace();
		}
	}
}

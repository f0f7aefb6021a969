/*
 * Lets the user choose a built-in avatar from a grid of drawables, filtered by four tab buttons:
 * all, character, animal and sports. Each tab marks itself as the only selected button and gives
 * the grid a new adapter over the matching resource array. Tapping a cell turns that drawable's
 * resource id into its entry name and posts it with the account id to the server's
 * "/account/editUser" path. When the reply code is "00", the name is saved locally, a broadcast
 * announces the change, the same intent is set as the activity's OK result, and the screen closes;
 * any other code shows a failure toast.
 */
package jfwx.ewifi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.ScreenUtil;
import jfwx.ewifi.utils.Utils;
import jfwx.loopj.android.image.SmartImageView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadPortraitActivity extends Activity {

	private LinearLayout mLayoutBack = null;
	private Button mButtonAll = null;
	private Button mButtonCharacter = null;
	private Button mButtonAnimal = null;
	private Button mButtonSorts = null;
	private GridView mGridViewHeadPortrait = null;
	/**
	 * The full list is the three groups in order: nine animals, nine characters and six sports, 24
	 * drawables in all.
	 */
	private int[] headAll = { R.drawable.animal_cat, R.drawable.animal_cattle,
			R.drawable.animal_donkey, R.drawable.animal_leopard,
			R.drawable.animal_monkey, R.drawable.animal_penguin,
			R.drawable.animal_raccoon, R.drawable.animal_tiger,
			R.drawable.animal_wolf, R.drawable.character_beauty,
			R.drawable.character_black, R.drawable.character_girl,
			R.drawable.character_man, R.drawable.character_meinv,
			R.drawable.character_old_man, R.drawable.character_student,
			R.drawable.character_woman, R.drawable.character_young_man,
			R.drawable.sorts_badminton, R.drawable.sorts_baseball,
			R.drawable.sorts_bowling, R.drawable.sorts_football,
			R.drawable.sorts_rugby, R.drawable.sorts_skating };

	/**
	 * Text forms of the entries in headAll, in the same order.
	 */
	public String[] headAlls = { "R.drawable.animal_cat",
			"R.drawable.animal_cattle", "R.drawable.animal_donkey",
			"R.drawable.animal_leopard", "R.drawable.animal_monkey",
			"R.drawable.animal_penguin", "R.drawable.animal_raccoon",
			"R.drawable.animal_tiger", "R.drawable.animal_wolf",
			"R.drawable.character_beauty", "R.drawable.character_black",
			"R.drawable.character_girl", "R.drawable.character_man",
			"R.drawable.character_meinv", "R.drawable.character_old_man",
			"R.drawable.character_student", "R.drawable.character_woman",
			"R.drawable.character_young_man", "R.drawable.sorts_badminton",
			"R.drawable.sorts_baseball", "R.drawable.sorts_bowling",
			"R.drawable.sorts_football", "R.drawable.sorts_rugby",
			"R.drawable.sorts_skating" };
	/**
	 * Nine animal drawables; the trailing comma in these initialisers adds no element.
	 */
	private int[] headAnimal = { R.drawable.animal_cat,
			R.drawable.animal_cattle, R.drawable.animal_donkey,
			R.drawable.animal_leopard, R.drawable.animal_monkey,
			R.drawable.animal_penguin, R.drawable.animal_raccoon,
			R.drawable.animal_tiger, R.drawable.animal_wolf, };
	/**
	 * Nine character drawables.
	 */
	private int[] headCharacter = { R.drawable.character_beauty,
			R.drawable.character_black, R.drawable.character_girl,
			R.drawable.character_man, R.drawable.character_meinv,
			R.drawable.character_old_man, R.drawable.character_student,
			R.drawable.character_woman, R.drawable.character_young_man, };
	/**
	 * Six sports drawables.
	 */
	private int[] headSorts = { R.drawable.sorts_badminton,
			R.drawable.sorts_baseball, R.drawable.sorts_bowling,
			R.drawable.sorts_football, R.drawable.sorts_rugby,
			R.drawable.sorts_skating, };
	/**
	 * Replaced with a new adapter on every tab change rather than refilled.
	 */
	private HeadPortraitActivity.HeadPortraiAdapter mHeadPortraiAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_portrait);
		initView();
		PushAgent.getInstance(this).onAppStart();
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
		mLayoutBack = (LinearLayout) findViewById(R.id.btn_back);
		mButtonAll = (Button) findViewById(R.id.btn_all);
		mButtonCharacter = (Button) findViewById(R.id.btn_character);
		mButtonAnimal = (Button) findViewById(R.id.btn_animal);
		mButtonSorts = (Button) findViewById(R.id.btn_sorts);
		mGridViewHeadPortrait = (GridView) findViewById(R.id.gv_head_portrait);
		// The "all" tab starts selected, matching the headAll adapter attached just below.
		ButtonSelected(mButtonAll);
		/**
		 * 设置显示的大小
		 */
		mGridViewHeadPortrait.setColumnWidth(ScreenUtil.getScreenWidth(this)/2);
		// The grid starts out showing every avatar, in the same order as headAll.
		mHeadPortraiAdapter = new HeadPortraiAdapter(HeadPortraitActivity.this, headAll);
		mGridViewHeadPortrait.setAdapter(mHeadPortraiAdapter);

		mLayoutBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each tab listener follows the same two steps: update the selected state, then attach a
		// fresh adapter over that tab's array.
		mButtonAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ButtonSelected(mButtonAll);
				mHeadPortraiAdapter = new HeadPortraiAdapter(
						HeadPortraitActivity.this, headAll);
				mGridViewHeadPortrait.setAdapter(mHeadPortraiAdapter);
			}
		});
		mButtonCharacter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ButtonSelected(mButtonCharacter);
				mHeadPortraiAdapter = new HeadPortraiAdapter(
						HeadPortraitActivity.this, headCharacter);
				mGridViewHeadPortrait.setAdapter(mHeadPortraiAdapter);
			}
		});
		mButtonAnimal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ButtonSelected(mButtonAnimal);
				mHeadPortraiAdapter = new HeadPortraiAdapter(
						HeadPortraitActivity.this, headAnimal);
				mGridViewHeadPortrait.setAdapter(mHeadPortraiAdapter);
			}
		});
		mButtonSorts.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ButtonSelected(mButtonSorts);
				mHeadPortraiAdapter = new HeadPortraiAdapter(HeadPortraitActivity.this, headSorts);
				mGridViewHeadPortrait.setAdapter(mHeadPortraiAdapter);
			}
		});

	}

	/**
	 * Leaves exactly one of the four tab buttons selected; a button other than these four changes
	 * nothing.
	 */
	private void ButtonSelected(final Button button) {
		if (button.equals(mButtonAll)) {
			mButtonAll.setSelected(true);
			mButtonCharacter.setSelected(false);
			mButtonAnimal.setSelected(false);
			mButtonSorts.setSelected(false);
		} else if (button.equals(mButtonCharacter)) {
			mButtonAll.setSelected(false);
			mButtonCharacter.setSelected(true);
			mButtonAnimal.setSelected(false);
			mButtonSorts.setSelected(false);
		} else if (button.equals(mButtonAnimal)) {
			mButtonAll.setSelected(false);
			mButtonCharacter.setSelected(false);
			mButtonAnimal.setSelected(true);
			mButtonSorts.setSelected(false);
		} else if (button.equals(mButtonSorts)) {
			mButtonAll.setSelected(false);
			mButtonCharacter.setSelected(false);
			mButtonAnimal.setSelected(false);
			mButtonSorts.setSelected(true);
		}
	}

	/**
	 * Grid adapter over an array of drawable ids; item ids are just positions.
	 */
	public class HeadPortraiAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int[] mHead;

		/**
		 * 基本适配器的构造函数
		 * 
		 * @param context
		 *            上下文参数
		 * @param heads
		 *            头像资源数组
		 */
		public HeadPortraiAdapter(Context context, int[] heads) {
			// 获得layoutInflater对象
			mInflater = LayoutInflater.from(context);
			// Keeps a reference to the caller's array rather than a copy, which is how Java
			// assigns arrays.
			mHead = heads;
		}

		/**
		 * 得到数据集合大小
		 */
		@Override
		public int getCount() {
			return mHead.length;
		}

		/**
		 * 获得数据集合的某一项
		 */
		@Override
		public Object getItem(int position) {
			// Returns the drawable resource id, boxed as an Integer.
			return mHead[position];
		}

		/**
		 * 重写方法
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 加载GridView控件中的每一个内容
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Cells are reused through a ViewHolder kept in the view's tag, so findViewById runs
			// only when a new cell is inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.my_head_portrait_item, parent, false);
				holder = new ViewHolder();
				holder.head_portrait = (SmartImageView) convertView
						.findViewById(R.id.my_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Declared final so the click listener below can capture this cell's drawable id.
			final int head = mHead[position];
			holder.head_portrait.setImageResource(head);
			// The listener is replaced each time the cell is bound, so a reused cell always sends
			// the drawable it is currently showing.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 取资源名中 "/" 之后的部分作为头像名
					String resName = getResources().getResourceName(head); 
					// Android resource names have the form "package:type/entry", so the text after
					// "/" is the entry name; for example "jfwx.ewifi.cinema:drawable/animal_cat"
					// gives "animal_cat".
					String resHead = resName.substring(resName.indexOf("/")+1);
					editMyAccountAvatar(Utils.getAccid(), resHead);
					
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		SmartImageView head_portrait;
	}

	private void editMyAccountAvatar(String accid, String avatar) {
		String url = NetCmd.TEST_SERVER_URL + "/account/editUser";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accid", Utils.getAccid()));
		params.add(new BasicNameValuePair("avatar", avatar));
		// An empty reply ends the method with no toast and no result.
		String respStr = HttpCmd.post(url, params);
		if (!Utils.isEmptyString(respStr)) {
			// If the reply is not valid JSON, codeString stays null and the check below treats it
			// as a failure.
			String codeString = null;
			try {
				JSONObject object = new JSONObject(respStr);
				codeString = object.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ("00".equals(codeString)) {
				// On success the new avatar name is saved locally and announced with the
				// "android.intent.edit.User" broadcast, which carries "EditUser" and "Head"
				// extras.
				Utils.saveAvatar(avatar);
				Intent intent = new Intent();
				intent.setAction("android.intent.edit.User");
				intent.putExtra("EditUser",
						"Success");
				intent.putExtra("Head", avatar);
				sendBroadcast(intent);
				intent.putExtra("Head", avatar);
				// The result is set before finish so the calling activity receives RESULT_OK
				// together with the "Head" extra.
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(HeadPortraitActivity.this, "修改失败！", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

}

/*
 * Settings screen that sends taps to the login, account, hotline and about screens, toggles a
 * switch image, logs the user out, and checks for and downloads an app update. A version check
 * reads a JSON file from the server and opens a dialog through showDialog. The dialog's update
 * button calls createThread, whose worker thread runs downloadUpdateFile and posts messages to
 * mhandler on the main thread. Progress and completion travel through mhandler, and cancellation
 * travels through the shared mCancelDownload flag. downUrl, updateFile and progressbar1 must be
 * set by the check and the dialog before a download starts.
 */
package jfwx.ewifi.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jfwx.ewifi.cinema.R;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {

	private ImageView mImageViewSwitchBtn = null;
	private RelativeLayout mLayoutVersionUpdate = null;
	private RelativeLayout mLayoutAbout = null;
	private RelativeLayout mLayoutAccountSettings = null;
	private RelativeLayout mLayoutTelephoneNumber = null;
	private Button mButtonExitLogin = null;
	private LinearLayout mlLayoutBtnBack = null;
	private TextView tvVersionUpdate=null;
	private ProgressBar progressbar1;
	/**
	 * Ten seconds, used as both the connect timeout and the read timeout of the download.
	 */
	private final int TIMEOUT = 10 * 1000;
	private final int DOWN_OK = 1;
	private final int DOWN_ERROR = 0;
	private final int PROGRESS = 2;
	/**
	 * Target of the download, set by the dialog's update button and later handed to the installer
	 * by mhandler.
	 */
	File updateFile;
	/**
	 * Download folder under the external storage root; it is created with mkdirs only when the
	 * user starts an update.
	 */
	private File updateDir = new File(Environment.getExternalStorageDirectory()+"/"+ "eWifi-Cinema/");
	/**
	 * Set from the server's JSON in getVersionInformation and read by the update button.
	 */
	String downUrl;
	/**
	 * Written by the dialog buttons on the main thread and read by the download thread between
	 * chunks; true stops the copy loop and stops the install from being launched.
	 */
	Boolean mCancelDownload = false;

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下载完成
			case DOWN_OK:
				// Opens the downloaded file with the package-archive MIME type so the system
				// installer handles it.
				Uri uri = Uri.fromFile(updateFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			case PROGRESS:
				// arg1 is a percentage that rises in steps of 5, set in downloadUpdateFile;
				// progressbar1 is the bar of the most recently shown dialog.
				int progress = msg.arg1;
				progressbar1.setProgress(progress);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		 // The push SDK is told the app started each time this screen is created.
		 PushAgent mPushAgent = PushAgent.getInstance(this);
	        mPushAgent.onAppStart();
		initView();

	}
	

	   protected void onResume() {
	        super.onResume();
	        // Paired with onPause so the analytics SDK can time the screen's session.
	        MobclickAgent.onResume(this);
	        }
	        protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	        }

	private void initView() {
		mlLayoutBtnBack = (LinearLayout) findViewById(R.id.btn_back);
		mImageViewSwitchBtn = (ImageView) findViewById(R.id.switch_btn);
		mLayoutVersionUpdate = (RelativeLayout) findViewById(R.id.rl_version_updates);
		mLayoutAbout = (RelativeLayout) findViewById(R.id.rl_about);
		mLayoutAccountSettings = (RelativeLayout) findViewById(R.id.rl_account_settings);
		mLayoutTelephoneNumber = (RelativeLayout) findViewById(R.id.rl_telephone_numbers);
		mButtonExitLogin = (Button) findViewById(R.id.btn_exit_login);
		tvVersionUpdate=(TextView) findViewById(R.id.tv_version_update);
		
		// If the version lookup throws, the label keeps its text from the layout.
		try {
			tvVersionUpdate.setText("当前版本"+getVersionName());
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		mlLayoutBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});

		mLayoutAccountSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty stored account id means nobody is logged in, so the tap leads to login
				// instead of the account page.
				if(Utils.isEmptyString(Utils.getAccid())){
					Intent intent=new Intent(SettingActivity.this,LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(SettingActivity.this,
					MyAccountActivity.class);
					startActivity(intent);
					}
				}
				});

		mLayoutTelephoneNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						ServiceHotlineActivity.class);
				startActivity(intent);
			}
		});
		mImageViewSwitchBtn.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				// The switch state lives only in the displayed image: comparing constant states
				// tells whether the off drawable is showing, and the tap swaps to the other one.
				if (mImageViewSwitchBtn.getDrawable().getCurrent()
						.getConstantState()
						.equals(getResources().getDrawable(R.drawable.switch_btn_off).getConstantState())) {
					mImageViewSwitchBtn.setImageResource(R.drawable.switch_btn_on);
				} else {
					mImageViewSwitchBtn.setImageResource(R.drawable.switch_btn_off);
				}
				;
			}
		});

		mLayoutVersionUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getVersionInformation();

			}
		});

		mLayoutAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						AboutUsActivity.class);
				startActivity(intent);
			}
		});

		mButtonExitLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the four stored user values, then broadcasts action
				// android.intent.ExitLogin with extra ExitLogin=Success for any registered
				// receiver, and closes this screen.
				Utils.deleteAccid();
				Utils.deletePhoneNumber();
				Utils.deleteAvatar();
				Utils.deleteNickName();
				Intent intent = new Intent();
				intent.setAction("android.intent.ExitLogin");
				intent.putExtra("ExitLogin", "Success");
				sendBroadcast(intent);
				SettingActivity.this.finish();
			}
		});
	}
	private void getVersionInformation() {
		// Fetches the server's version file on the calling thread and expects a JSON object with
		// string fields versionCode, title, description and url.
		String url = NetCmd.TEST_SERVER_URL + "/static/douya_version.txt";
		String result = HttpCmd.get(url);
		try {
			JSONObject jsonObj = new JSONObject(result);
			String versionCode = (String) jsonObj.get("versionCode");
			String title = (String) jsonObj.get("title");
			String description = (String) jsonObj.get("description");
			String updateUrl = (String) jsonObj.get("url");
			// versionCode arrives as a string and is parsed here; a non-numeric value throws
			// NumberFormatException out of this method.
			int versioncode = Integer.parseInt(versionCode);
		
			downUrl=updateUrl;
			try
			{
				// Example: if the server says 12 and the installed versionCode is 11, the
				// two-button update dialog opens. An equal or lower number shows the up-to-date
				// dialog, whose empty update text hides the update button.
				if (versioncode>getVersionCode()){
					showDialog(title,description,"含泪拒绝", "版本升级");
					}else {
					showDialog("当前版本"+"("+getVersionName()+")", "已是最新版本","取消", "");}
		} catch (Exception e) {
			e.printStackTrace();
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the custom dialog; an empty updateText hides the update button and its divider,
	 * leaving only the cancel button. Cancel sets mCancelDownload before dismissing, so it also
	 * stops a download already running.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	public void showDialog(String title,String content,String cancelText,String updateText) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.auto_update_layout);
		dialog.setCancelable(true);
		final TextView tvTitle =(TextView) dialog.findViewById(R.id.tv_title);
		final TextView tv_update_content =(TextView) dialog.findViewById(R.id.tv_update_content);
		final Button btn_cancle = (Button)dialog.findViewById(R.id.btn_cancle);
		final Button btn_update = (Button)dialog.findViewById(R.id.btn_update);
		// Stored in the field so mhandler can move this dialog's bar when progress messages
		// arrive.
		progressbar1 = (ProgressBar) dialog.findViewById(R.id.progressbar1);
		final View view =dialog.findViewById(R.id.view_lineq);
		btn_cancle.setText(cancelText);
		if (updateText.equals("")){
			btn_update.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			}else {
			btn_update.setText(updateText);
			}
		tvTitle.setText(title);
		// Server text carries literal backslash-n sequences; they become real line breaks here.
		tv_update_content.setText(content.replace("\\n", "\n"));
		dialog.setCanceledOnTouchOutside(true); 
		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCancelDownload = true;
				dialog.dismiss();
			}
		});
		
		btn_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.createFile("EWIFI_CINEMA.apk");
				// The folder must exist before downloadUpdateFile opens a FileOutputStream inside
				// it.
				updateDir.mkdirs();
				updateFile= new File(updateDir, "EWIFI_CINEMA.apk");
				tv_update_content.setText("下载中。。。。");
				// Must be cleared before the thread starts, since an earlier cancel leaves it true
				// and would end the new copy loop at once.
				mCancelDownload = false;
				createThread(downUrl);
				btn_update.setVisibility(View.GONE);
				btn_cancle.setText("取消");
				view.setVisibility(View.GONE);
				progressbar1.setVisibility(View.VISIBLE);
	
				}
			});
		dialog.show();
		}
	
		/**
		 * Copies the response body into file in 1 KB chunks on the calling worker thread and
		 * returns the byte count. A 404 response throws, and the loop ends early once
		 * mCancelDownload becomes true.
		 */
		public long downloadUpdateFile(String down_url, String file)
				throws Exception	{

			int down_step = 5;// 提示step
			int downloadCount = 0;// 已经下载好的大小
			int updateCount = 0;// 已经通知的进度百分比

			URL url = new URL(down_url);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			  if (httpURLConnection != null) {
				  httpURLConnection.disconnect();
		}
		    httpURLConnection.setConnectTimeout(TIMEOUT);
		    httpURLConnection.setReadTimeout(TIMEOUT);

		int totalSize = httpURLConnection.getContentLength();

		if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new Exception("fail!");
		}
		InputStream is = httpURLConnection.getInputStream();
		OutputStream os = new FileOutputStream(file, false);
		byte buffer[] = new byte[1024];
		int readsize = 0;

		while ((readsize = is.read(buffer)) != -1&& !mCancelDownload) {
			os.write(buffer, 0, readsize);
			downloadCount += readsize;// 时时获取下载到的大小

			// The first chunk always reports 5%. After that a step is sent when the whole percent
			// done, minus 5, reaches the last report: with totalSize 100000, after 10240 bytes
			// 10240*100/100000 = 10, and 10 - 5 >= 5, so 10 is sent. Each chunk adds at most one
			// step of 5.
			if (updateCount == 0|| (downloadCount * 100 / totalSize - down_step) >= updateCount) {
				updateCount += down_step;
				//发送时执行当前主线程的handleMessage()方法，该Message的target就会指向当前执行的Handler对象  
				Message msg = new Message();
				msg.what = PROGRESS;
				msg.arg1 = updateCount;
				mhandler.sendMessage(msg);
			}
		}

		is.close();
		os.close();
		return downloadCount;

	}
	/**
	 * Runs the download off the main thread. DOWN_OK is sent only when some bytes arrived and the
	 * user has not cancelled, and any exception sends DOWN_ERROR using the same Message object.
	 */
	public void createThread(final String url) {
		final Message message = new Message();
		new Thread(new Runnable() {
			@Override
			public void run() {
			try {
				long result = downloadUpdateFile(url,updateFile.toString());
				if (result > 0&& !mCancelDownload) {
					message.what = DOWN_OK;
					mhandler.sendMessage(message);
				    }
				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWN_ERROR;
					mhandler.sendMessage(message);
					}
				}

			}).start();
	}
		// 得到当前版本的versionName
		private String getVersionName() throws Exception
		{
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名，0表示不获取额外信息
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			return packInfo.versionName;
		}
		/**
		 * Integer versionCode of the installed package; getVersionInformation compares it with the
		 * server's number.
		 */
		public int getVersionCode() throws Exception{
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名，0表示不获取额外信息
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			return packInfo.versionCode;
		}
		
}

/*
 * Runs the app's main screen: a startup sequence of splash, optional advertisement and first-run
 * guide, then a tabbed pager of four layouts driven by a bottom bar. Startup is a chain of
 * messages on mHandler; each step posts the next, and the chain ends in MSG_SHOW_GUIDE_DONE, which
 * reveals the main layout and starts a once-a-day update check. The activity also listens for WiFi
 * and authentication events and starts an AuthenticationTask when the connected SSID's type is
 * "jfwx" or "jfkl". Update checks, the download dialog and installing the downloaded archive go
 * through mUpdateHandler; download progress comes from a worker thread.
 */
package jfwx.ewifi.cinema;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jfwx.ewifi.AuthenticationTask;
import jfwx.ewifi.VersionCheckTask;
import jfwx.ewifi.WiFiApplication;
import jfwx.ewifi.activity.LoginActivity;
import jfwx.ewifi.activity.WebViewActivity;
import jfwx.ewifi.auth.AuthenticationServer;
import jfwx.ewifi.entity.BannerModel;
import jfwx.ewifi.layout.CinemaMainLayout;
import jfwx.ewifi.layout.FunLayout;
import jfwx.ewifi.layout.NetWorkingLayout;
import jfwx.ewifi.layout.SceneLayout;
import jfwx.ewifi.layout.UserLayout;
import jfwx.ewifi.manager.AuthenticationManager;
import jfwx.ewifi.manager.JFWifiScanResults;
import jfwx.ewifi.manager.OfficialWiFiManager;
import jfwx.ewifi.manager.WiFiManagerWrapper;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.BDLocationUtil;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.view.BottomItem;
import jfwx.ewifi.view.MyViewPager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener,
        WiFiManagerWrapper.WiFiManagerWrapperListener, AuthenticationManager.AuthenticationManagerListener,
        VersionCheckTask.VersionCheckTaskListener, UserLayout.OnGiftClickListener {

    /**
     * Replaced by the parsed ad response in getCinemaadvertisement; it starts as an empty model so
     * the field is never null.
     */
    private BannerModel mBannerModel = new BannerModel();

    private Gson mGson = new Gson();

    /**
     * Image URLs from the ad response, in response order; only the first is shown on the splash,
     * and the list is only appended to, never cleared.
     */
    private List<String> mImageRes = new ArrayList<String>();

    /**
     * Tabs of the bottom bar. Their insertion order in bottomItems (item1, item2, item3, item4,
     * userinfo) decides which pager page each tab selects in onClick.
     */
    private BottomItem item1;
    private BottomItem item2;
    private BottomItem item3;
    private BottomItem item4;
    private BottomItem userinfo;

    /**
     * mViewPager holds the four tab layouts; mADLayout is the splash and advertisement overlay
     * that is animated away when startup finishes.
     */
    private MyViewPager mViewPager;
    private RelativeLayout mADLayout;

    /**
     * mMainLayout stays invisible until MSG_SHOW_GUIDE_DONE; mGuidePager shows the two welcome
     * pages on first run only.
     */
    private LinearLayout mMainLayout;
    private ViewPager mGuidePager;

    /**
     * Day-only format, so CheckUpdate compares whole days and runs at most one check per calendar
     * day.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private BDLocationUtil mBdLocationUtil;

    /**
     * These codes belong to mHandler only. mUpdateHandler and mAuthHandler use their own
     * overlapping numbers.
     */
    private static final int MSG_SHOW_GUIDE = 0;
    private static final int MSG_SHOW_SPLASH = 1;
    private static final int MSG_SHOW_GUIDE_DONE = 2;
    private static final int MSG_SHOW_SPLASH_DONE = 3;
    private static final int MSG_SHOW_ADVERTISEMENT = 4;
    private static final int MSG_SHOW_ADVERTISEMENT_COUNTDOWN = 5;
    private static final int MSG_SHOW_FUNLAYOUT = 6;

    /**
     * Written by the dialog buttons on the UI thread and read per chunk by the download thread;
     * true stops the copy loop and suppresses the install message.
     */
    Boolean mCancelDownload = false;

    /**
     * Download URL from the last version file read; the update button passes it to createThread.
     */
    String downUrl;

    /**
     * Used as both connect and read timeout of the APK download, in milliseconds.
     */
    private final int TIMEOUT = 10 * 1000;
    private final int DOWN_OK = 1;
    private final int DOWN_ERROR = 0;
    private final int PROGRESS = 2;
    private final int CHECKUPDATA = 3;

    private List<BottomItem> bottomItems = new ArrayList<BottomItem>();
    private NetWorkingLayout mWorkingLayout = null;
    private FunLayout mFunLayout = null;
    private UserLayout mUserLayout = null;
    private SceneLayout mSceneLayout = null;
    private CinemaMainLayout mCinemaMainLayout = null;

    File updateFile;
    /**
     * Folder on external storage that receives the downloaded APK; the update button creates it
     * before the download starts.
     */
    private File updateDir = new File(Environment.getExternalStorageDirectory() + "/eWifi-Cinema/");
    private List<View> viewLists = new ArrayList<View>();
    /**
     * SSID of the current connection without quotes; an empty string means no connection, so the
     * next connect always counts as a new SSID.
     */
    private String mCurSSID = "";

    private ExitLoginReceiver mExitLoginReceiver = null;

    /**
     * Seconds left in the ad countdown; the timer thread decrements it and mHandler shows it.
     */
    private int mCounter = 0;
    private Timer mTimer = null;
    private RelativeLayout mBtnSkip = null;
    private TextView mTextViewTime;
    private String mAdsUrl = null;
    /**
     * Time of the last back press that showed the exit toast; a second press within
     * BACK_PRESSED_TO_QUIT_TIME finishes the activity.
     */
    private long mLastBackPressedTime = 0L;
    private static final long BACK_PRESSED_TO_QUIT_TIME = 3 * 1000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the push agent and asks for its registration id before any layout is built.
        PushAgent.getInstance(this).enable();
        UmengRegistrar.getRegistrationId(this);
        setContentView(R.layout.activity_main);
        mMainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mGuidePager = (ViewPager) findViewById(R.id.viewPager_yin);
        mADLayout = (RelativeLayout) findViewById(R.id.adLayout);
        // Kept hidden so only the splash or guide shows until startup ends in MSG_SHOW_GUIDE_DONE.
        mMainLayout.setVisibility(View.INVISIBLE);
        // The message is only queued; it is handled after onCreate returns, so initView and init
        // have already built the layouts and views it uses.
        mHandler.sendEmptyMessage(MSG_SHOW_GUIDE);
        initView();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the account details each time the activity comes back to the front, not only
        // on the first start.
        mUserLayout.getMyAccountDetail();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what init and initView set up: stops location and removes both listeners. The
        // user-layout receiver is unregistered inside a try, so a failure there does not stop the
        // later steps.
        mBdLocationUtil.stopLocation();
        WiFiManagerWrapper.getInstance().removeListener(this);
        AuthenticationManager.getInstance().removeListener(this);
        try {
            unregisterReceiver(mUserLayoutReceiver);
        } catch (Exception e) {

        }
        unregisterReceiver(mExitLoginReceiver);
        mWorkingLayout.onActivityDestroy();
        mCinemaMainLayout.mNearbyCinemaLayout.onActivityDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns true (consumed) in both branches. Example: a press at t shows the toast; a
        // second at t+2000 ms gives 2000, not above 3000, so it finishes; a second at t+4000 ms
        // shows the toast again and resets the timestamp.
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long timestamp = System.currentTimeMillis();
            if (timestamp - mLastBackPressedTime > BACK_PRESSED_TO_QUIT_TIME) {
                Utils.createToast(this, "再次点击返回键退出");
                mLastBackPressedTime = timestamp;
            } else {
                this.finish();
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Read again on every message, so once setGuided writes false, later SPLASH_DONE
            // messages skip the guide.
            boolean isFirstTime = getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean(
                    "isFirstTime", true);
            // Selects the third bottom tab, which onClick maps to pager page 1.
            if (msg.what == MSG_SHOW_FUNLAYOUT) {
                onClick(item3);
            } else if (msg.what == MSG_SHOW_GUIDE) {
                final ImageView imageView = (ImageView) findViewById(R.id.gv_start_page);
                mBtnSkip = (RelativeLayout) findViewById(R.id.btn_skip);
                mTextViewTime = (TextView) findViewById(R.id.tv_time);
                mBtnSkip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mHandler.sendEmptyMessage(MSG_SHOW_SPLASH_DONE);
                        mBtnSkip.setClickable(false);
                    }
                });
                // The ad is only fetched when Utils.tryBaidu() returns 200 and the guide has
                // already been seen; otherwise startup goes straight to MSG_SHOW_SPLASH.
                if (Utils.tryBaidu() == 200 && !isFirstTime) {
                    getCinemaadvertisement();

                    // No ad images means the ad request returned nothing usable, so the splash
                    // ends without an ad.
                    if (mImageRes.size() > 0) {
                        // Posted with no delay, so the image load starts on a later pass of the
                        // main looper.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                final ScaleAnimation animation = new ScaleAnimation(1.2f, 1.0f,
                                        1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f);
                                ImageLoader.getInstance().displayImage(mImageRes.get(0), imageView,
                                        new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(String imageUri,
                                                    View view, Bitmap loadedImage) {
                                                imageView.setImageBitmap(loadedImage);
                                                animation.setDuration(1000);
                                                imageView.setAnimation(animation);
                                                DisplayAds();
                                                mBtnSkip.setVisibility(View.VISIBLE);
                                                // The ad is shown only after its image has loaded:
                                                // the countdown starts, the skip button appears, and
                                                // MSG_SHOW_ADVERTISEMENT schedules the end of the
                                                // splash.
                                                mHandler.sendEmptyMessage(MSG_SHOW_ADVERTISEMENT);

                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                                                // Without the ad image the splash ends as when
                                                // there is no ad.
                                                mHandler.sendEmptyMessage(MSG_SHOW_SPLASH);
                                            }
                                        });
                                mADLayout.setVisibility(View.VISIBLE);
                            }
                        }, 0);

                        // Tapping the ad opens its URL in WebViewActivity and ends the splash;
                        // with an empty mAdsUrl the tap does nothing.
                        imageView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!Utils.isEmptyString(mAdsUrl)) {
                                    Intent intent = new Intent(MainActivity.this,
                                            WebViewActivity.class);
                                    // mAdsUrl is relative and is appended to the server base URL.
                                    intent.putExtra("url", NetCmd.TEST_SERVER_URL + mAdsUrl);
                                    startActivity(intent);
                                    mHandler.sendEmptyMessage(MSG_SHOW_SPLASH_DONE);
                                }
                            }
                        });
                    } else {
                        mHandler.sendEmptyMessage(MSG_SHOW_SPLASH);
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_SHOW_SPLASH);
                }
            } else if (msg.what == MSG_SHOW_ADVERTISEMENT) {
                // Ends the splash 3000 ms after the ad appears, matching the three-second
                // countdown. The animation listener in GUIDE_DONE removes this message if the
                // splash ends sooner.
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_SPLASH_DONE, 3000);
            } else if (msg.what == MSG_SHOW_SPLASH) {
                mHandler.sendEmptyMessage(MSG_SHOW_SPLASH_DONE);
            } else if (msg.what == MSG_SHOW_GUIDE_DONE) {
                // Marks the guide as seen before the main layout shows, so later starts skip it.
                setGuided();
                out = AnimationUtils.loadAnimation(MainActivity.this, R.anim.push_up_out);
                mGuidePager.setVisibility(View.GONE);
                // The exit animation only plays when the ad overlay is showing; otherwise its
                // listener never runs and the overlay keeps its current state.
                if (mADLayout.getVisibility() == View.VISIBLE) {
                    mADLayout.startAnimation(out);
                    out.setDuration(1500);
                }
                // Both callbacks drop pending SPLASH_DONE messages, so a delayed end or a late
                // skip tap cannot restart the guide or the GUIDE_DONE step.
                out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mHandler.removeMessages(MSG_SHOW_SPLASH_DONE);
                        mADLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mHandler.removeMessages(MSG_SHOW_SPLASH_DONE);
                    }

                });
                // Startup ends here: the tabs become visible and the daily update check runs.
                mMainLayout.setVisibility(View.VISIBLE);
                CheckUpdate();
            } else if (msg.what == MSG_SHOW_ADVERTISEMENT_COUNTDOWN) {
                // Shows the remaining seconds; mCounter is written on the timer thread and only
                // read here.
                mTextViewTime.setText(mCounter + "");
            } else if (msg.what == MSG_SHOW_SPLASH_DONE) {
                // First run builds a two-page guide pager; the guide ends only when the second
                // page is tapped. Later runs go straight to GUIDE_DONE.
                if (isFirstTime) {
                    final ImageView pageOneImageView = new ImageView(MainActivity.this);
                    final ImageView pageTwoImageView = new ImageView(MainActivity.this);

                    pageOneImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    pageTwoImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    pageOneImageView.setImageResource(R.drawable.welcome_one);
                    pageTwoImageView.setImageResource(R.drawable.welcome_two);
                    // add onClick listener to last page
                    pageTwoImageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mHandler.sendEmptyMessage(MSG_SHOW_GUIDE_DONE);
                        }
                    });

                    // Fixed pages of the guide pager; the adapter adds and removes these same two
                    // views, so the pages are reused rather than rebuilt.
                    final List<View> viewList = new ArrayList<View>();
                    viewList.add(pageOneImageView);
                    viewList.add(pageTwoImageView);

                    PagerAdapter pagerAdapter = new PagerAdapter() {

                        @Override
                        public int getCount() {
                            return viewList.size();
                        }

                        @Override
                        public boolean isViewFromObject(View view, Object object) {
                            return view == object;
                        }

                        @Override
                        public void destroyItem(View view, int position, Object object) {
                            ((ViewPager) view).removeView(viewList.get(position));
                        }

                        @Override
                        public Object instantiateItem(View view, int position) {
                            ((ViewPager) view).addView(viewList.get(position), 0);
                            return viewList.get(position);
                        }

                    };
                    // Page 0 is set without scrolling, and the ad overlay is hidden so the guide
                    // shows alone.
                    mGuidePager.setAdapter(pagerAdapter);
                    mGuidePager.setCurrentItem(0, false);
                    mGuidePager.setVisibility(View.VISIBLE);
                    mADLayout.setVisibility(View.GONE);
                } else {
                    mHandler.sendEmptyMessage(MSG_SHOW_GUIDE_DONE);
                }
            }
        }
    };

    /**
     * Exit animation of the ad overlay, loaded again at each MSG_SHOW_GUIDE_DONE.
     */
    Animation out;

    /**
     * Registers the exit-login receiver and builds the tab views and layouts. It must run before
     * init, which uses mUserLayout and mCinemaMainLayout.
     */
    private void initView() {
        mExitLoginReceiver = new ExitLoginReceiver();
        IntentFilter intentFilt = new IntentFilter("android.intent.ExitLogin");
        registerReceiver(mExitLoginReceiver, intentFilt);
        ShareSDK.initSDK(this);
        item1 = (BottomItem) findViewById(R.id.item1);
        item2 = (BottomItem) findViewById(R.id.item2);
        item3 = (BottomItem) findViewById(R.id.item3);
        item4 = (BottomItem) findViewById(R.id.item4);
        userinfo = (BottomItem) findViewById(R.id.userinfo);
        mViewPager = (MyViewPager) findViewById(R.id.viewpager);

        bottomItems.add(item1);
        bottomItems.add(item2);
        bottomItems.add(item3);
        bottomItems.add(item4);
        bottomItems.add(userinfo);

        // mCinemaMainLayout is created but kept out of viewLists; init and onDestroy use only its
        // nearby-cinema layout.
        mUserLayout = new UserLayout(this);
        mUserLayout.setBackgroundColor(Color.GREEN);
        mFunLayout = new FunLayout(this);
        mSceneLayout = new SceneLayout(this);
        mWorkingLayout = new NetWorkingLayout(this);
        mCinemaMainLayout = new CinemaMainLayout(this);

        // Page order in the pager: 0 networking, 1 scene, 2 fun, 3 user. onClick maps tab index i
        // to page i-1, except the first tab, which maps to 0.
        viewLists.add(mWorkingLayout);
        viewLists.add(mSceneLayout);
        viewLists.add(mFunLayout);
        viewLists.add(mUserLayout);

        for (BottomItem bottomItem : bottomItems) {
            bottomItem.setOnClickListener(this);
        }
        // A limit of 5 is above the four pages, so the pager keeps every page attached once it has
        // been created.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(new MyAdapter());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
            }

            @Override
            public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        // Broadcasts with these actions come from other parts of the app and select the user tab
        // or, after a delay, the fun tab.
        IntentFilter intentFilter = new IntentFilter("com.action.userlayout");
        registerReceiver(mUserLayoutReceiver, intentFilter);

        IntentFilter funIntentFilter = new IntentFilter("com.action.funlayout");
        registerReceiver(mFunLayoutReceiver, funIntentFilter);
    }

    /**
     * Any matching broadcast selects the user tab, which also refreshes the account details
     * through onClick.
     */
    private BroadcastReceiver mUserLayoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.action.userlayout".equals(intent.getAction())) {
                onClick(userinfo);
            }
        }
    };

    /**
     * Delays the switch by 3000 ms; any tab click before then cancels it, because onClick removes
     * MSG_SHOW_FUNLAYOUT.
     */
    private BroadcastReceiver mFunLayoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.action.funlayout".equals(intent.getAction())) {
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_FUNLAYOUT, 3000);
            }
        }
    };

    /**
     * Registers for WiFi and authentication callbacks, checks the current connection, starts
     * location and picks the initial tab. Each add here has a matching remove in onDestroy.
     */
    private void init() {
        WiFiManagerWrapper.getInstance().addListener(JFWifiScanResults.getInstance());
        WiFiManagerWrapper.getInstance().addListener(this);
        AuthenticationManager.getInstance().addListener(this);
        mUserLayout.setGiftClickListener(this);
        WifiInfo info = WiFiManagerWrapper.getInstance().getWiFiInfo();
        // No WiFi info or no SSID leaves mCurSSID empty, so the first supplicant callback counts
        // as a new connection.
        if (info == null || info.getSSID() == null) {
        } else {
            mCurSSID = info.getSSID();
            // WifiInfo may report the SSID wrapped in double quotes. The quotes are stripped so
            // mCurSSID matches the SSIDs passed to the listener callbacks. getType below is
            // given the unstripped value.
            mCurSSID = mCurSSID.replace("\"", "");
            String type = OfficialWiFiManager.getInstance().getType(info.getSSID());

            // Only SSIDs whose type is "jfwx" or "jfkl" start authentication at launch; other
            // types are left alone.
            if ("jfwx".equals(type) || "jfkl".equals(type)) {
                startAuth();
            }
        }

        // The nearby-cinema layout receives the location result when it is ready; stopLocation in
        // onDestroy ends this.
        mBdLocationUtil = new BDLocationUtil(getApplicationContext());
        mBdLocationUtil.startLocation();
        mBdLocationUtil.setOnLocationFinish(mCinemaMainLayout.mNearbyCinemaLayout);
        // Selects the third tab at launch only when the network is up and the probe returns 200;
        // otherwise the pager stays on page 0.
        if (Utils.isNetworkAvailable() && Utils.tryBaidu() == 200) {
            onClick(item3);
        }
    }

    private AuthenticationTask mAuthenticationTask = null;

    /**
     * Synchronized so two callbacks cannot start tasks together. A running task is interrupted and
     * replaced, so at most one task is held in mAuthenticationTask.
     */
    private synchronized void startAuth() {
        if (mAuthenticationTask != null) {
            mAuthenticationTask.interrupt();
        }

        mAuthenticationTask = new AuthenticationTask();
        mAuthenticationTask.start();
    }

    /**
     * Returns true without adding items, so the menu has nothing from this activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 底部button点击事件
     */
    @Override
    public void onClick(View v) {
        // Clicking a tab cancels a pending fun-layout switch. Example: userinfo is index 4, so it
        // selects page 3 (the user layout), is marked selected, and the other tabs are deselected.
        mHandler.removeMessages(MSG_SHOW_FUNLAYOUT);
        for (int i = 0; i < bottomItems.size(); i++) {
            // item2 opens a web page instead of a pager page and breaks on the first pass, so no
            // tab's selection changes.
            if (v == item2) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://cps.maizuo.com/changeUrl.htm?channelId=384&urlId=1185");
                startActivity(intent);
                break;
            }
            if (v == bottomItems.get(i)) {
                bottomItems.get(i).setSelected(true);

                // Tab index 0 maps to page 0; index i above 0 maps to page i-1 because item2 at
                // index 1 has no page.
                if (i > 0)
                    mViewPager.setCurrentItem(i - 1, false);
                else {
                    mViewPager.setCurrentItem(i, false);
                }

                if (v == userinfo) {
                    mUserLayout.getMyAccountDetail();
                }

            } else
                bottomItems.get(i).setSelected(false);
        }
    }

    /**
     * Serves the four prebuilt layouts in viewLists; pages are never created here, only attached
     * and detached.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView(viewLists.get(position));
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Adds the shared view at child index 0 and returns that view as the page key, which
            // isViewFromObject matches by identity.
            container.addView(viewLists.get(position), 0);
            return viewLists.get(position);
        }

    }

    @Override
    public void onVersionCheckTaskStarted() {
    }

    @Override
    public void onVersionCheckTaskFailed(final int error) {
    }

    @Override
    public void onVersionCheckTaskAlreadyLatest() {
    }

    @Override
    public void onVersionCheckTaskDone(final String latestVersion,
            final String downloadUrl, final String size) {
    }

    /**
     * Static, so the redirection URL is reachable without a reference to this activity; it is set
     * just before LoginActivity starts.
     */
    public static String mAuthUrl = null;

    @Override
    public void onAuthenticationNeedMoreInfo(final String redirectionUrl) {
        Intent intent = new Intent(this, LoginActivity.class);
        mAuthUrl = redirectionUrl;
        startActivity(intent);
    }

    @Override
    public void onAuthenticationStarted() {
    }

    @Override
    public void onAuthenticationDone(final AuthenticationServer.AuthResult authResult) {
        // The version check is posted to the UI thread; the rest of this method runs on the
        // calling thread.
        runOnUiThread(new Runnable() { public void run() { getVersionInformation(); } });
        // A non-empty mUrl is appended to the current server URL and stored as the service URL; an
        // empty one leaves the old value.
        if (!Utils.isEmptyString(authResult.mUrl)) {
            Utils.setServiceUrl(NetCmd.getServerUrl() + authResult.mUrl);
        }

        if (!Utils.isEmptyString(authResult.mPhone)) {
            Utils.savePhoneNumber(authResult.mPhone);
        }

        // Announces the result with an empty AuthResult extra; receivers get only the action.
        Intent intent = new Intent();
        intent.setAction("android.intent.authentication.through");
        intent.putExtra("AuthResult", "");
        sendBroadcast(intent);
    }

    @Override
    public void onAuthenticationFailed(final int errorCode) {
        // Sending from a new thread still delivers to mAuthHandler, which runs on the main thread,
        // where its toasts are shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mAuthHandler.sendEmptyMessage(errorCode);
            }
        }).start();
    }

    /**
     * Maps authentication error codes to toasts. Only -1, 1, 2 and 100 have a text; any other code
     * shows nothing.
     */
    @SuppressLint("HandlerLeak")
    private Handler mAuthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String info = null;
            switch (msg.what) {
                case -1:
                    info = "认证失败";
                    showInfo(info);
                    break;
                case 1:
                    info = "验证码错误";
                    showInfo(info);
                    break;
                case 2:
                    info = "认证超时，请重新连接";
                    showInfo(info);
                    break;
                case 100:
                    info = "你今天免费上网时间已经用完";
                    showInfo(info);
                    break;
            }
        }
    };

    @Override
    public void onAuthenticationFailedSinceInvalidUrl(final String redirectionUrl) {

    }

    @Override
    public void onAuthenticationResetServerUrl(String url) {

    }

    @Override
    public void onWiFiStateChanged(final int state) {
        // Only logs the WiFi state name; a value outside the five known constants logs "Error
        // state".
        String stateName = "Error state";
        if (state == WifiManager.WIFI_STATE_DISABLED) {
            stateName = "WIFI_STATE_DISABLED";
        } else if (state == WifiManager.WIFI_STATE_DISABLING) {
            stateName = "WIFI_STATE_DISABLING";
        } else if (state == WifiManager.WIFI_STATE_ENABLED) {
            stateName = "WIFI_STATE_ENABLED";
        } else if (state == WifiManager.WIFI_STATE_ENABLING) {
            stateName = "WIFI_STATE_ENABLING";
        } else if (state == WifiManager.WIFI_STATE_UNKNOWN) {
            stateName = "WIFI_STATE_UNKNOWN";
        }
        Log.d("TAG", "onWiFiStateChanged - state = " + stateName);
    }

    /**
     * 当连接上wifi时调用
     */
    @Override
    public void onSupplicantStatusChanged(final boolean isEnabled, final String ssid) {
        Log.d("TAG", "onSupplicantStatusChanged - isConnected = " + isEnabled + ", ssid = "
                + ssid);
        // Disconnecting clears mCurSSID, so reconnecting to the same network later starts
        // authentication again.
        if (!isEnabled) {
            mCurSSID = "";
        } else if (!mCurSSID.equals(ssid)) {
            mCurSSID = ssid;
            NetCmd.resetServerUrl();
            String type = OfficialWiFiManager.getInstance().getType(ssid);
            if ("jfwx".equals(type) || "jfkl".equals(type)) {
                startAuth();
            }
        }
    }

    /**
     * wifi强度发生变化时调用
     */
    @Override
    public void onWiFiStrengthChanged(final int strength) {
    }

    /**
     * 扫描完成后调用
     */
    @Override
    public void onWiFiScanResultAvailable(final List<ScanResult> list) {
    }

    @Override
    public void onStartToDisableWiFi(final int id, final String ssid) {
    }

    @Override
    public void onStartToEnableWiFi(final int id, final String ssid) {
    }

    /**
     * 当有保存的wifi使能并已经连接上时调用
     */
    @Override
    public void onEnableTheConnectedWiFi(final int id, final String ssid) {
        // Acts only if the enabled network is the one already recorded as connected; any other
        // SSID is ignored until its connect callback arrives.
        if (mCurSSID.equals(ssid)) {
            String type = OfficialWiFiManager.getInstance().getType(ssid);
            if ("jfwx".equals(type) || "jfkl".equals(type)) {
                startAuth();
            }
        }
    }

    private void showInfo(final String info) {
        // Posted through mHandler so the toast is shown on the main thread even when called from
        // another thread; it uses the application context.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Utils.createToast(WiFiApplication.getInstance(), info);
            }
        });
    }

    /**
     * Compares the stored day with today's and sends CHECKUPDATA when they differ or nothing is
     * stored. Today is saved afterwards in every case, so a second call on the same day sends
     * nothing.
     */
    private void CheckUpdate() {
        String lastData = Utils.getData();
        String data = mDateFormat.format(new Date());
        Log.d("TAG", "lastData=" + lastData);
        Log.d("TAG", "data=" + data);
        if (Utils.isEmptyString(lastData)) {
            mUpdateHandler.sendEmptyMessage(CHECKUPDATA);
        } else if (!lastData.equals(data)) {
            mUpdateHandler.sendEmptyMessage(CHECKUPDATA);
        }
        Utils.saveData(data);
    }

    /**
     * Restarts the countdown: any running timer is cancelled, the counter is set to 3, and a
     * daemon timer ticks once a second starting one second from now.
     */
    public void DisplayAds() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCounter = 3;
        mTextViewTime.setText(mCounter + "");
        mTimer = new Timer(true);
        mTimer.schedule(new CountDownTask(), 1000, 1000);
    }

    /**
     * Ticks at 1 s, 2 s and 3 s, leaving 2, 1 and 0. Each tick updates the label through mHandler,
     * and the timer stops itself at 0.
     */
    class CountDownTask extends TimerTask {
        @Override
        public void run() {
            mCounter--;
            mHandler.sendEmptyMessage(MSG_SHOW_ADVERTISEMENT_COUNTDOWN);
            if (mCounter <= 0) {
                mTimer.cancel();
            }
        }
    }

    /**
     * Posts the ad position to the server and parses the JSON with Gson. An empty result leaves
     * mImageRes and mAdsUrl unchanged.
     */
    public void getCinemaadvertisement() {

        String url = NetCmd.TEST_SERVER_URL + "/poster/getAds";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("ad_pos", "1048"));
        String result = HttpCmd.post(url, params, null);

        if (!Utils.isEmptyString(result)) {
            mBannerModel = mGson.fromJson(result, BannerModel.class);
            // Every image is added in order, but mAdsUrl is overwritten on each pass. Example:
            // with two entries, mImageRes has both images and mAdsUrl holds the second entry's
            // ad_url.
            if (mBannerModel.data.size() > 0) {
                for (int i = 0; i < mBannerModel.data.size(); i++) {
                    BannerModel.BannerData bd = mBannerModel.data.get(i);
                    mImageRes.add(bd.img);
                    mAdsUrl = bd.ad_url;
                }
            }
        }
    }

    /**
     * Reads the version file, stores its url in downUrl and shows the update dialog only when its
     * versionCode is above the installed one. JSON errors are printed and nothing is shown.
     */
    private void getVersionInformation() {
        String url = NetCmd.TEST_SERVER_URL + "/static/douya_version.txt";
        String result = HttpCmd.get(url);
        String versionCode = null;
        String versionName = null;
        String title = null;
        String description = null;
        String apkUrl = null;
        try {
            JSONObject jsonObj = new JSONObject(result);
            versionCode = (String) jsonObj.get("versionCode");
            versionName = (String) jsonObj.get("versionName");
            title = (String) jsonObj.get("title");
            description = (String) jsonObj.get("description");
            apkUrl = (String) jsonObj.get("url");
            int latestVersionCode = 0;
            // versionCode is read as a string and then parsed; a non-numeric value throws
            // NumberFormatException.
            latestVersionCode = Integer.parseInt(versionCode);
            downUrl = apkUrl;
            try {
                // Example: a file value of 12 against an installed code of 11 shows the dialog; 11
                // or lower shows nothing.
                if (latestVersionCode > getVersionCode()) {
                    showDialog(title, description);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog with cancel and update buttons. Update starts the download thread and swaps the
     * buttons for a progress bar; cancel sets mCancelDownload and closes the dialog, which also
     * stops a running download.
     */
    @SuppressLint({"InflateParams", "NewApi"})
    public void showDialog(String title, String content) {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.auto_update_layout);
        dialog.setCancelable(true);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        final TextView tv_update_content = (TextView) dialog.findViewById(R.id.tv_update_content);
        final Button btn_cancle = (Button) dialog.findViewById(R.id.btn_cancle);
        final Button btn_update = (Button) dialog.findViewById(R.id.btn_update);
        final View view = dialog.findViewById(R.id.view_lineq);
        progressbar1 = (ProgressBar) dialog.findViewById(R.id.progressbar1);
        tvTitle.setText(title);
        // Literal backslash-n pairs in the text are turned into real line breaks.
        tv_update_content.setText(content.replace("\\n", "\n"));

        dialog.setCanceledOnTouchOutside(true);

        btn_cancle.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCancelDownload = true;
                dialog.dismiss();
            }
        });

        btn_update.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCancelDownload is reset before the thread starts, so an earlier cancel does not
                // stop this download; updateFile must be set before createThread reads it.
                Utils.createFile("EWIFI_CINEMA.apk");
                updateDir.mkdirs();
                updateFile = new File(updateDir, "EWIFI_CINEMA.apk");
                tv_update_content.setText("下载中。。。。");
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
     * Copies the response into the file in 1024-byte chunks, sends PROGRESS messages in 5-point
     * steps, and returns the bytes written. A 404 throws, and a cancel stops the copy early.
     */
    public long downloadUpdateFile(String down_url, String file) throws Exception {

        int down_step = 5;// 提示步骤
        int totalSize;// 文件总大小
        int downloadCount = 0;// 已经下载好的大小
        int updateCount = 0;// 已经通知的进度

        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        // Total size from the Content-Length header, used as the divisor of the percentage.
        totalSize = httpURLConnection.getContentLength();

        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }
        InputStream is = httpURLConnection.getInputStream();
        OutputStream os = new FileOutputStream(file, false);

        byte buffer[] = new byte[1024];
        int readsize = 0;
        while ((readsize = is.read(buffer)) != -1) {
            // Checked before each write, so a cancel takes effect within one chunk and the partial
            // file stays on disk.
            if (mCancelDownload) {
                break;
            }
            os.write(buffer, 0, readsize);
            // Progress example: with totalSize 1,000,000, the first chunk always reports 5. At
            // 100,000 bytes the percentage is 10, and 10 - 5 >= 5 reports 10. The bar therefore
            // trails the real percentage by up to five points.
            downloadCount += readsize;// 时时获取下载到的大小
            /*
             * 每当下载量增加5%发送一个更新消息
             */
            if (updateCount == 0 || downloadCount * 100 / totalSize - down_step >= updateCount) {
                updateCount += down_step;

                Message msg = new Message();

                msg.what = PROGRESS;
                msg.arg1 = updateCount;
                mUpdateHandler.sendMessage(msg);
                Log.d("TAG", updateCount + "");
            }
        }

        is.close();
        os.close();

        // On cancel this is the partial byte count; createThread checks the cancel flag as well,
        // so a partial file never reaches the installer.
        return downloadCount;
    }

    private ProgressBar progressbar1;

    /**
     * Main-thread handler for the update flow. DOWN_OK installs, PROGRESS moves the bar,
     * CHECKUPDATA runs the version check, and any other code, including DOWN_ERROR, is ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler mUpdateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case DOWN_OK:
                    // The installer opens only if the downloaded archive has
                    // this app's package name and the same signature set as the installed copy.
                    // Otherwise the file is left in place and nothing is shown.
                    if (!isSignedAsThisApp(updateFile)) {
                        break;
                    }
                    Uri uri = Uri.fromFile(updateFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                    break;
                case PROGRESS:
                    int progress = msg.arg1;
                    progressbar1.setProgress(progress);
                    break;
                // The version check runs here on the main thread, and this is the last case, so
                // there is no fall-through.
                case CHECKUPDATA:
                    getVersionInformation();
            }
        };
    };

    /**
     * Runs the download off the main thread and reports back through mUpdateHandler: DOWN_OK after
     * a complete non-empty download, DOWN_ERROR on exception, and nothing after a cancel or zero
     * bytes.
     */
    public void createThread(final String url) {
        // One Message serves both outcomes; only one send happens per run.
        final Message message = new Message();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long downloadSize = downloadUpdateFile(url, updateFile.toString());
                    if (downloadSize > 0 && !mCancelDownload) {
                        message.what = DOWN_OK;
                        mUpdateHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = DOWN_ERROR;
                    mUpdateHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Returns false when the file is missing, cannot be parsed, has another package name, or
     * carries no signatures. Otherwise the archive's signatures must equal the installed app's in
     * the same order.
     */
    private boolean isSignedAsThisApp(File apk) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element, so both the count and the order of
            // signatures must match.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Installed version code of this package, compared against the server's value in
     * getVersionInformation.
     */
    public int getVersionCode() throws Exception {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);// getPackageName()是当前应用的包名
        return packInfo.versionCode;
    }

    private void setGuided() {
        // commit writes synchronously, so the flag is stored before the main layout appears.
        SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstTime", false);
        editor.commit();
    }

    public class ExitLoginReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("SdCardPath")
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("ExitLogin");
            // Only the extra value "Success" selects the user tab; a missing or other value is
            // ignored.
            if (!Utils.isEmptyString(result) && result.equals("Success")) {
                onClick(userinfo);
            }
        }
    }

    /**
     * A gift click selects the third tab, the same page as the launch default.
     */
    @Override
    public void OnGiftClick() {
        onClick(item3);
    }
}

/*
 * Shows a Wi-Fi join screen that searches scan results for the first network whose type from
 * OfficialWiFiManager is "jfwx" or "jfkl", lets the user tap the status image to join it, and
 * reflects connection, authentication and user login state. Scan, supplicant and authentication
 * callbacks post messages or runnables to mHandler, so those view updates run on its looper in the
 * order sent. The chosen network lives in mScanResult and mEwifiSSID, while wifiFlag and imgFlag
 * together gate the tap-to-join action. The constructor registers three broadcast receivers and
 * two manager listeners, which onActivityDestroy must undo.
 */
package jfwx.ewifi.layout;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jfwx.ewifi.GifView;
import jfwx.ewifi.activity.LoginActivity;
import jfwx.ewifi.auth.AuthenticationServer;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.manager.AuthenticationManager;
import jfwx.ewifi.manager.OfficialWiFiManager;
import jfwx.ewifi.manager.WiFiManagerWrapper;
import jfwx.ewifi.utils.Utils;
import jfwx.ewifi.view.WiFiDisabledView;

/**
 * 网络连接界面
 */
public class NetWorkingLayout extends FrameLayout implements WiFiManagerWrapper.WiFiManagerWrapperListener,
        AuthenticationManager.AuthenticationManagerListener, GifView.GifViewListener {

    /**
     * SSID shown for the official network, set by refreshWifiInfo from a scan result or by
     * updateWiFiStatus from the current connection; reset to empty when the search finds no match.
     */
    private String mEwifiSSID = ""; 
    
    private TextView mSsidView;// wifi名称

    private TextView mWifiStateView;// wifi连接状态

    private ImageView mWifiStateImgView; // wifi连接状态提示图片

    private ImageView mImageViewHead = null; // 用户头像

    private String mNickName = null;

    private String mHead = null;

    private TextView mUserNameView; // 用户名

    /**
     * 1 (equal to FIND_WIFI) arms the tap-to-join handler on mWifiStateImgView and 0 disarms it.
     * It drops to 0 while a join runs and after authentication succeeds, and returns to 1 whenever
     * the join prompt is shown again.
     */
    private int imgFlag = 0;

    /**
     * Result of the last search: FIND_WIFI or NOT_FIND_WIFI, starting at -1. The tap handler
     * requires FIND_WIFI, and updateWiFiStatus picks its idle prompt from this value.
     */
    private int wifiFlag = -1;

    private LoginCenterReceiver mLoginCenterReceiver = null; // 登录用户信息

    private EditUserUserInformation mEditUserUserInformation = null; // 编辑用户信息

    private ExitLoginReceiver mExitLoginReceiver = null; // 退出登录

    /**
     * Message codes for mHandler; the receivers and connectWiFi also post the literal codes 11,
     * 12, 13 and 10000.
     */
    private static final int MSG_OPEN_ANIMATION = 1;

    private static final int MSG_OFF_ANIMATION = 2;

    private static final int MSG_LOAD_LIST = 3;

    private static final int MSG_HIDDEN_LIST = 4;

    private static final int MSG_AUTH_SUCCESS = 5;

    private static final int MSG_AUTH_FAIL = 6;

    private static final int MSG_NEED_AUTH = 7;

    private static final int MSG_SCAN_WIFI = 8;

    /**
     * Also compared with imgFlag, where 1 means the tap is armed.
     */
    private static final int FIND_WIFI = 1; // 已找到wifi

    private static final int NOT_FIND_WIFI = 0; // 未找到wifi

    private AnimationDrawable animationDrawable;

    private Context mContext = null;

    private WiFiManagerWrapper mWiFiManagerWrapper = null;

    /**
     * Latest list read from WiFiManagerWrapper by refreshWifiInfo, which is the only reader.
     */
    List<ScanResult> mWifiList;

    /**
     * Network the tap joins. While it is non-null refreshWifiInfo skips its search, so later scans
     * keep the same choice until MSG_HIDDEN_LIST, a non-official connection in updateWiFiStatus,
     * or disabled Wi-Fi sets it back to null.
     */
    private ScanResult mScanResult;
    /**
     * Full-size overlay stacked above the main view; onWiFiStateChanged shows it only for the
     * disabled state.
     */
    private WiFiDisabledView mWiFiDisabledView = null;
    private GifView gifView;

    /**
     * Created without a Looper argument, so messages and posted runnables run on the looper of the
     * thread that constructs this view.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                
                // Posted by connectWiFi with a 10-second delay. The failure text is shown only if
                // the device is then not on the SSID it tried to join (WifiInfo may quote it).
                // The message is never cancelled, so it also fires after a successful join.
                case 10000: {
                    ScanResult scanResult = (ScanResult) msg.obj;
                    WifiInfo info = WiFiManagerWrapper.getInstance().getWiFiInfo();
                    if (!scanResult.SSID.equals(info.getSSID().replace("\"", ""))) {
                        mWifiStateView.setText("连接失败，点击重新连接！");
                    }
                }
                break;
                // Posted right after a tap calls connectWiFi; setting imgFlag to 0 disarms the tap
                // so a second join cannot start while this one runs.
                case MSG_OPEN_ANIMATION:
                    mWifiStateImgView.setImageResource(R.drawable.wifi_connect_anim);
                    // The cast needs wifi_connect_anim to be an animation-list drawable; any other
                    // drawable type throws ClassCastException.
                    animationDrawable = (AnimationDrawable) mWifiStateImgView.getDrawable();
                    animationDrawable.start();
                    gifView.setVisibility(View.GONE);
                   
                    mWifiStateImgView.setVisibility(View.VISIBLE);
                    mSsidView.setText(mEwifiSSID);
                    imgFlag = 0;
                    mWifiStateView.setText("找到逗芽电影网络,正在连接...");
                    break;
                // Posted for every Wi-Fi state except disabled; the scanning GIF replaces the
                // status image until a later message brings the image back.
                case MSG_SCAN_WIFI:
                    mSsidView.setText("");
                    mWifiStateView.setText("扫描附近的逗芽电影网络");
                    gifView.setVisibility(View.VISIBLE);
                    mWifiStateImgView.setVisibility(View.GONE);
                    break;
                // Sent before MSG_NEED_AUTH, MSG_AUTH_FAIL or MSG_AUTH_SUCCESS, or alone for an
                // invalid URL; it stops the join animation, shows the join prompt and re-arms the
                // tap, and the message after it sets the final state.
                case MSG_OFF_ANIMATION:
                    mWifiStateImgView.setImageResource(R.drawable.wifi_connect_anim);
                    animationDrawable = (AnimationDrawable) mWifiStateImgView.getDrawable();
                    animationDrawable.stop();
                    mSsidView.setText(mEwifiSSID);
                    gifView.setVisibility(View.GONE);
                   
                    mWifiStateImgView.setVisibility(View.VISIBLE);
                    mWifiStateView.setText("找到逗芽电影网络,点击下方wifi图片加入网络");
                    mWifiStateImgView.setImageResource(R.drawable.wifi);
                    imgFlag = 1;
                    break;

                // The list handed to onWiFiScanResultAvailable is not passed on; refreshWifiInfo
                // reads scan results again here on the handler's thread.
                case MSG_LOAD_LIST:
                    refreshWifiInfo();
                    break;

                // Clearing mScanResult lets the next refreshWifiInfo search the scan results
                // again.
                case MSG_HIDDEN_LIST:
                    
                    mWifiStateImgView.setImageResource(R.drawable.wifi_connect_anim);
                    animationDrawable = (AnimationDrawable) mWifiStateImgView.getDrawable();
                    animationDrawable.stop();
                    mSsidView.setText("");
                    mWifiStateView.setText("扫描附近的逗芽电影网络");
                    mScanResult = null;
                    imgFlag = 0;
                    break;

                // Avatar and name are resolved here the same way as in init.
                case MSG_AUTH_SUCCESS:
                    String phoneNumber = Utils.getPhoneNum();
                    if (!Utils.isEmptyString(Utils.getNAvatar())) {
                        char[] num = Utils.getNAvatar().toCharArray();
                        for (int i = 0; i < num.length; i++) {
                            if (TextUtils.isDigitsOnly(Utils.getNAvatar())) {
                                mImageViewHead.setImageResource(Integer.parseInt(Utils.getNAvatar()));
                            } else {
                                Resources resources = mContext.getResources();
                                int indentify = resources.getIdentifier(
                                        mContext.getPackageName() + ":drawable/" + Utils.getNAvatar(), null, null);
                                mImageViewHead.setImageResource(indentify);
                            }
                        }
                    }

                    if (!Utils.isEmptyString(Utils.getNickName())) {
                        mUserNameView.setText(Utils.getNickName());
                    } else {
                        if (phoneNumber != null && !phoneNumber.equals("")) {
                            phoneNumber = Utils.transformationnumber(phoneNumber);
                            mUserNameView.setText(phoneNumber);
                        }
                    }
                    // imgFlag 0 keeps the tap disarmed once joined; the broadcast that follows
                    // carries only the com.action.funlayout action, with no extras.
                    imgFlag = 0;
                    mWifiStateImgView.setImageResource(R.drawable.connect_success);
                    mWifiStateView.setText("已加入逗芽电影网络,即刻开始玩乐");
                    
                    Intent intentUser = new Intent();
                    intentUser.setAction("com.action.funlayout");
                    mContext.sendBroadcast(intentUser);
                    break;

                // Failure and need-more-info show the same join prompt with the tap re-armed, so
                // the user can tap to try again.
                case MSG_AUTH_FAIL:
                    mWifiStateImgView.setImageResource(R.drawable.wifi);
                    mSsidView.setText(mEwifiSSID);
                    mWifiStateView.setText("找到逗芽电影网络,点击下方wifi图片加入网络");
                    imgFlag = 1;
                    break;

                case MSG_NEED_AUTH:
                    mWifiStateImgView.setImageResource(R.drawable.wifi);
                    mSsidView.setText(mEwifiSSID);
                    mWifiStateView.setText("找到逗芽电影网络,点击下方wifi图片加入网络");
                    imgFlag = 1;
                    break;
                // Posted by LoginCenterReceiver; redraws avatar and name from the Utils values
                // exactly as init does, leaving the Wi-Fi views untouched.
                case 11: 
                    String phoneNums = Utils.getPhoneNum();
                    if (!Utils.isEmptyString(Utils.getNAvatar())) {
                        char[] num = Utils.getNAvatar().toCharArray();
                        for (int i = 0; i < num.length; i++) {
                            if (TextUtils.isDigitsOnly(Utils.getNAvatar())) {
                                mImageViewHead.setImageResource(Integer.parseInt(Utils.getNAvatar()));
                            } else {
                                Resources resources = mContext.getResources();
                                int indentify = resources.getIdentifier(
                                        mContext.getPackageName() + ":drawable/" + Utils.getNAvatar(), null, null);
                                mImageViewHead.setImageResource(indentify);
                            }
                        }
                    }

                    if (!Utils.isEmptyString(Utils.getNickName())) {
                        mUserNameView.setText(Utils.getNickName());
                    } else {
                        if (phoneNums != null && !phoneNums.equals("")) {
                            phoneNums = Utils.transformationnumber(phoneNums);
                            mUserNameView.setText(phoneNums);
                        }
                    }
                    break;

                case 12: // 修改用户信息,显示新的头像和昵称
                    // Uses mHead and mNickName, which EditUserUserInformation stores just before
                    // posting; an empty value leaves that view unchanged.
                    if (!Utils.isEmptyString(mHead)) {
                        // 设置头像
                        char[] num = mHead.toCharArray();
                        for (int i = 0; i < num.length; i++) {
                            if (TextUtils.isDigitsOnly(mHead)) {
                                mImageViewHead.setImageResource(Integer.parseInt(mHead));
                            } else {
                                Resources resources = mContext.getResources();
                                int indentify = resources.getIdentifier(
                                        mContext.getPackageName() + ":drawable/" + mHead, null, null);
                                mImageViewHead.setImageResource(indentify);
                            }
                        }
                    }
                    if (!Utils.isEmptyString(mNickName)) {
                        mUserNameView.setText(mNickName);
                    }
                    break;
                
                    // Posted by ExitLoginReceiver. The 未登录 label set here is the text the head
                    // click checks before opening LoginActivity.
                    case 13:
                        mImageViewHead.setImageResource(R.drawable.user_head);
                        mUserNameView.setText("未登录");
                        break;
                default:
                    break;
            }
        };
    };

    /**
     * init must run first because refreshWifiInfo writes to the views it binds; the refresh here
     * sets the first status before the runnable posted by updateWiFiStatus runs.
     */
    public NetWorkingLayout(Context context) {
        super(context);

        mContext = context;

        init(context);
        refreshWifiInfo();
    }

    /**
     * Must be called once when the host activity is destroyed, or the three receivers and the
     * two manager listeners leak the context. A second call throws IllegalArgumentException
     * because the receivers are no longer registered.
     */
    public void onActivityDestroy() {
        mContext.unregisterReceiver(mLoginCenterReceiver); //注销广播接受者

        mContext.unregisterReceiver(mEditUserUserInformation); //注销广播接受者

        mContext.unregisterReceiver(mExitLoginReceiver);

        AuthenticationManager.getInstance().removeListener(this);
        mWiFiManagerWrapper.removeListener(this);
    }

    /**
     * Does nothing while mScanResult is set. Otherwise it picks the first scan result whose type
     * is "jfwx" or "jfkl" and shows the join prompt with the tap armed; with no match it clears
     * the SSID, sets NOT_FIND_WIFI and plays the not-found animation. Example: results A (other
     * type) then B ("jfkl") choose B, and an empty list gives the not-found state.
     */
    private void refreshWifiInfo() {
        mWifiList = WiFiManagerWrapper.getInstance().getScanResults();
        
        if(mScanResult == null || "".equals(mScanResult)) {
            for (ScanResult scanResult : mWifiList) {
                
                String type = OfficialWiFiManager.getInstance().getType(scanResult.SSID);
                if("jfwx".equals(type) || "jfkl".equals(type)) {
                    gifView.setVisibility(View.GONE);
                    mWifiStateImgView.setVisibility(View.VISIBLE);
                    mEwifiSSID = scanResult.SSID;
                    mScanResult = scanResult;
                    mSsidView.setText(mEwifiSSID);
                    mWifiStateView.setText("找到逗芽电影网络,点击下方wifi图片加入网络");
                    
                    gifView.setVisibility(View.GONE);
                    mWifiStateImgView.setVisibility(View.VISIBLE);
                    
                    
                    mWifiStateImgView.setImageResource(R.drawable.wifi);
                    imgFlag = 1;
                    wifiFlag = FIND_WIFI;
                    return;
                } 
            }
            
            mEwifiSSID = "";
            wifiFlag = NOT_FIND_WIFI;
            mSsidView.setText(mEwifiSSID);
            gifView.setVisibility(View.GONE);
           
            mWifiStateImgView.setVisibility(View.VISIBLE);
            mWifiStateImgView.setImageResource(R.drawable.not_find_wifi);
            // The cast needs not_find_wifi to be an animation-list drawable, or ClassCastException
            // is thrown.
            animationDrawable = (AnimationDrawable) mWifiStateImgView.getDrawable();
            animationDrawable.start();
            mWifiStateView.setText("未找到逗芽电影网络,请使用其它网络");
             
        }
    }

    /**
     * On API 33 and later the receivers are registered as not exported, so broadcasts sent by
     * other apps are not delivered to them; earlier releases have no such flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    @SuppressLint("InflateParams")
    private void init(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.connect_wifi, null);
        
        // Every receiver registered here must be unregistered in onActivityDestroy.
        mLoginCenterReceiver = new LoginCenterReceiver();
        IntentFilter loginFilter = new IntentFilter("android.intent.login.center");
        registerAppReceiver(mLoginCenterReceiver, loginFilter);

        mEditUserUserInformation = new EditUserUserInformation();
        IntentFilter editUserFilter = new IntentFilter("android.intent.edit.User");
        registerAppReceiver(mEditUserUserInformation, editUserFilter);

        mExitLoginReceiver = new ExitLoginReceiver();
        IntentFilter exitLoginFilter = new IntentFilter("android.intent.ExitLogin");
        registerAppReceiver(mExitLoginReceiver, exitLoginFilter);

        mSsidView = (TextView) view.findViewById(R.id.wifi_name);
        mWifiStateView = (TextView) view.findViewById(R.id.wifi_state);
        mWifiStateImgView = (ImageView) view.findViewById(R.id.wifi_connect_img);

        mUserNameView = (TextView) view.findViewById(R.id.userName);
        mImageViewHead = (ImageView) view.findViewById(R.id.userHead);
      //为扫描提示设定Gif动态图
        gifView = (GifView) view.findViewById(R.id.gv_scanning);
        gifView.setMovie(R.drawable.scanning_wifi);
        gifView.setRepeatable(true);
        gifView.setGifViewListener(this);
        
        mWifiStateView.setText("扫描附近的逗芽电影网络");
        // The empty listener makes the GIF clickable, so taps on it are consumed with no action.
        gifView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
        String phoneNumber = Utils.getPhoneNum();

        // An all-digit avatar string is parsed as a resource id; anything else is looked up as a
        // drawable name in this package, where getIdentifier returns 0 if none exists. An empty
        // avatar leaves the head image unchanged.
        if (!Utils.isEmptyString(Utils.getNAvatar())) {
            char[] num = Utils.getNAvatar().toCharArray();
            for (int i = 0; i < num.length; i++) {
                if (TextUtils.isDigitsOnly(Utils.getNAvatar())) {
                    mImageViewHead.setImageResource(Integer.parseInt(Utils.getNAvatar()));
                } else {
                    Resources resources = mContext.getResources();
                    int indentify = resources.getIdentifier(mContext.getPackageName() + ":drawable/"
                            + Utils.getNAvatar(), null, null);
                    mImageViewHead.setImageResource(indentify);
                }
            }
        }

        // The label shows the nickname, else the phone number formatted by
        // Utils.transformationnumber; with neither, the label keeps its current text.
        if (!Utils.isEmptyString(Utils.getNickName())) {
            mUserNameView.setText(Utils.getNickName());
        } else {
            if (phoneNumber != null && !phoneNumber.equals("")) {
                phoneNumber = Utils.transformationnumber(phoneNumber);
                mUserNameView.setText(phoneNumber);
            }
        }

        mImageViewHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 未登录 label, which message 13 sets, sends the user to LoginActivity; any other
                // name broadcasts com.action.userlayout.
                if(mUserNameView.getText().equals("未登录")) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    
                }else {
                    Intent intentUser = new Intent();
                    intentUser.setAction("com.action.userlayout");
                    context.sendBroadcast(intentUser);
                }
            }
        });

        // Both listeners keep a reference to this view until onActivityDestroy removes them.
        AuthenticationManager.getInstance().addListener(this);

        mWiFiManagerWrapper = WiFiManagerWrapper.getInstance();
        mWiFiManagerWrapper.addListener(this);
        
        mWifiStateImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Joins only when a network was found and chosen and imgFlag is 1;
                // MSG_OPEN_ANIMATION then sets imgFlag to 0, so further taps do nothing until a
                // later message re-arms it.
                if(wifiFlag == FIND_WIFI && mScanResult != null) {
                    if(imgFlag == FIND_WIFI) {
                        connectWiFi(mScanResult);
                        mHandler.sendEmptyMessage(MSG_OPEN_ANIMATION);
                    } 
                }
            }
        });
        
        addView(view);
        
        // Added after the main view so it draws on top of it.
        mWiFiDisabledView = new WiFiDisabledView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mWiFiDisabledView, params);
        updateWiFiStatus();
    }
 
 
    /**
     * Posts the delayed check first, then enables a saved configuration for the SSID by its
     * networkId, or builds a new configuration with an empty password and enables that. Example: a
     * saved SSID with networkId 3 leads to enableNetwork(3).
     */
    public void connectWiFi(final ScanResult scanResult) {
        
        Message msgMessage = new Message();
        msgMessage.obj = scanResult;
        msgMessage.what  = 10000;
        // 1000 * 10 ms gives the 10-second delay before message 10000 checks the connection.
        mHandler.sendMessageDelayed(msgMessage, 1000 *10);
        

        WifiConfiguration config;
        config = mWiFiManagerWrapper.getWifiConfiguration(scanResult.SSID);

        if (config != null) {
            mWiFiManagerWrapper.enableNetwork(config.networkId);
        } else {
            final WifiConfiguration configuration = mWiFiManagerWrapper.newWifiConfiguration(scanResult.SSID, "", 0);
            mWiFiManagerWrapper.enableNewNetwork(configuration);
        }
    }
    
    /**
     * Runs as a posted runnable, so the work happens on the handler's looper whichever thread
     * calls it.
     */
    private void updateWiFiStatus() {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (WiFiManagerWrapper.getInstance().isWifiEnabled()) {
                    mWiFiDisabledView.setVisibility(View.INVISIBLE);
                    refreshWifiInfo();
                    
                    WifiInfo info = WiFiManagerWrapper.getInstance().getWiFiInfo();
                    String ssid = null;
                    
                    // A null WifiInfo leaves ssid null, which leads to the idle prompt below.
                    if(info != null) {
                        ssid  = info.getSSID();
                        
                        // When connected to an official network its SSID, as WifiInfo reports it,
                        // becomes the shown one; otherwise mScanResult is cleared and the scan
                        // results are searched again.
                        String type = OfficialWiFiManager.getInstance().getType(ssid);
                        if("jfwx".equals(type) || "jfkl".equals(type)) {
                            mEwifiSSID = ssid;
                            mSsidView.setText(mEwifiSSID);
                            wifiFlag = FIND_WIFI;
                        }else {
                            mScanResult = null;
                            refreshWifiInfo();
                        }
                        
                        SupplicantState supp = info.getSupplicantState();
                        
                        // A disconnected supplicant counts as no connection even when WifiInfo
                        // still reports an SSID.
                        if(supp == SupplicantState.DISCONNECTED) {
                            ssid = null;
                        }
                        
                    }
                    
                    // Empty, "0x" and "<unknown ssid>" count as no connection, so the idle prompt
                    // matching wifiFlag is shown; with wifiFlag still -1 nothing changes here.
                    if (ssid == null || ssid.equals("") || ssid.equals("0x") || ssid.equals("<unknown ssid>")) {
                        
                        if(wifiFlag == FIND_WIFI) {
                            mSsidView.setText(mEwifiSSID);
                            
                            mWifiStateView.setText("找到逗芽电影网络,点击下方wifi图片加入网络");
                            mWifiStateImgView.setImageResource(R.drawable.wifi);
                            wifiFlag = FIND_WIFI;
                            imgFlag = FIND_WIFI;
                        } else if(wifiFlag == NOT_FIND_WIFI) {
                            mSsidView.setText("");
                            mWifiStateView.setText("未找到逗芽电影网络,请使用其它网络");
                            mWifiStateImgView.setImageResource(R.drawable.not_find_wifi);
                            animationDrawable = (AnimationDrawable) mWifiStateImgView.getDrawable();
                            animationDrawable.start();
                            
                            wifiFlag = NOT_FIND_WIFI;
                            imgFlag = NOT_FIND_WIFI;
                            
                        }
                    }
                } else {
                    
                    // Wi-Fi is off: clearing mScanResult makes the next refreshWifiInfo search
                    // again. The overlay itself is shown by onWiFiStateChanged, not here.
                    mSsidView.setText("");
                    mScanResult = null;
                }
            }
        });
    }
    
    @Override
    public void onWiFiStateChanged(int state) {
        // WIFI_STATE_DISABLED shows the disabled overlay and resets the text to scanning. Any
        // other state hides the overlay and shows the scanning animation.
        if (state == WifiManager.WIFI_STATE_DISABLED) {
            mWiFiDisabledView.setVisibility(View.VISIBLE);
        } else {
            mWiFiDisabledView.setVisibility(View.INVISIBLE);
            //wifi开启状态
            mHandler.sendEmptyMessage(MSG_SCAN_WIFI);
        }
        
        // MSG_HIDDEN_LIST also clears mScanResult, so the search starts over when Wi-Fi comes
        // back.
        if (state == WifiManager.WIFI_STATE_DISABLED) {
            mHandler.sendEmptyMessage(MSG_HIDDEN_LIST);
        }
    }
    @Override
    public void onSupplicantStatusChanged(boolean enabled, String ssid) {
        // Both arguments are ignored; updateWiFiStatus reads the state again from WifiInfo.
        updateWiFiStatus();
    }
    
    @Override
    public void onWiFiScanResultAvailable(List<ScanResult> scanResults) {
        mHandler.sendEmptyMessage(MSG_LOAD_LIST);
    }
    
    @Override
    public void onWiFiStrengthChanged(int level) {
       
       
    }
    
    @Override
    public void onAuthenticationNeedMoreInfo(String url) {
        // Order matters: MSG_OFF_ANIMATION stops the animation first, then MSG_NEED_AUTH shows the
        // join prompt.
        mHandler.sendEmptyMessage(MSG_OFF_ANIMATION);
        mHandler.sendEmptyMessage(MSG_NEED_AUTH);
    }

    @Override
    public void onAuthenticationStarted() {

    }
    
    @Override
    public void onAuthenticationFailed(int result) {
        mHandler.sendEmptyMessage(MSG_OFF_ANIMATION);
        mHandler.sendEmptyMessage(MSG_AUTH_FAIL);
    }

    @Override
    public void onAuthenticationDone(AuthenticationServer.AuthResult result) {
        // MSG_OFF_ANIMATION runs first and shows the join prompt; MSG_AUTH_SUCCESS, handled next,
        // replaces it with the success image and disarms the tap.
        mHandler.sendEmptyMessage(MSG_OFF_ANIMATION);
        mHandler.sendEmptyMessage(MSG_AUTH_SUCCESS);
    }

    @Override
    public void onAuthenticationFailedSinceInvalidUrl(String location) {
        // Only the animation stops; the view stays on the join prompt with the tap re-armed.
        mHandler.sendEmptyMessage(MSG_OFF_ANIMATION);
    }
    
    @Override
    public void onStartToEnableWiFi(int state, String message) {

    }

    @Override
    public void onStartToDisableWiFi(int state, String message) {

    }

    @Override
    public void onEnableTheConnectedWiFi(int state, String message) {

    }
   
    @Override
    public void onAuthenticationResetServerUrl(String url) {

    }

    /**
     * Handles android.intent.edit.User. NickName and Head are stored whatever the result, but
     * message 12 is posted only when EditUser is "Success".
     */
    public class EditUserUserInformation extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("EditUser");
            mNickName = intent.getStringExtra("NickName");
            mHead = intent.getStringExtra("Head");
            if (!Utils.isEmptyString(result)) {
                if (result.equals("Success")) {
                    mHandler.sendEmptyMessage(12);
                }
            }
        }
    }

    /**
     * Handles android.intent.login.center. NickName and Avatar go into mNickName and mHead, and a
     * LoginCenter value of "Success" posts message 11, which redraws from Utils values.
     */
    public class LoginCenterReceiver extends BroadcastReceiver {

        @SuppressLint("SdCardPath")
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("LoginCenter");
            mNickName = intent.getStringExtra("NickName");
            mHead = intent.getStringExtra("Avatar");
            if (!Utils.isEmptyString(result)) {
                if (result.equals("Success")) {
                    mHandler.sendEmptyMessage(11);
                }
            }
        }
    }
    
    /**
     * Handles android.intent.ExitLogin; a value of "Success" posts message 13 to show the
     * logged-out avatar and label.
     */
    public class ExitLoginReceiver extends BroadcastReceiver {

        @SuppressLint("SdCardPath")
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("ExitLogin");

            if (!Utils.isEmptyString(result)) {
                if (result.equals("Success")) {
                    mHandler.sendEmptyMessage(13);
                }
            }
        }

    }

    /**
     * Nothing happens when the GIF stops; init sets the scanning GIF to repeat.
     */
    @Override
    public void onGifStopped() {
        
    }

}

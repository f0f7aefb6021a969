/*
 * Gathers static helpers for a Wi-Fi client app: reading a session cookie from the WebView cookie
 * store, rewriting and parsing URL queries, checking phone numbers, e-mail addresses and digit
 * strings, turning network states into labels, making blocking HTTP probes, and reading a user
 * agent from an on-device XML property file. Every persisted value goes through
 * WiFiApplication.getInstance() into a SharedPreferences file of its own, so each save, get and
 * delete group must use the same file name and key. getUAFromProperties chains getPropertyStream
 * and getProperties, and getUserAgentString builds on getVersionName.
 */
package jfwx.ewifi.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jfwx.ewifi.WiFiApplication;
import jfwx.ewifi.manager.AuthenticationManager;
import jfwx.ewifi.networkcmd.HttpCmd;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * utils
 */
public class Utils {

    /**
     * getcookie
     *
     * @param context
     * @param url
     * @return
     */
    public static String getCookie(Context context, String url) {
        // Creates the sync manager for this context before the cookie store is read; the store
        // returns all cookies for the url as one semicolon-separated string, or null when there
        // are none.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(url);
        if (null != cookie) {
            String[] cooks = cookie.split(";");
            // Scans the pieces from last to first, so the rightmost JSEES_KEY entry wins: "a=1;
            // JSEES_KEY=x; b=2" yields "JSEES_KEY=x", and that single pair is written back for the
            // url. If no piece matches, the whole cookie string is returned unchanged.
            for (int i = cooks.length - 1; i >= 0; i--) {
                if (cooks[i].contains("JSEES_KEY")) {
                    cookie = cooks[i].trim();
                    cookieManager.setCookie(url, cookie);
                    break;
                }
            }

        } else {
            // With no stored cookie the result becomes the empty string, and an empty value is set
            // for the url.
            cookie = "";
            cookieManager.setCookie(url, cookie);
        }
        if (cookie == null) {
            int idx = url.indexOf("JSEES_KEY");
            if (idx > 0) {
                int end = url.indexOf("&", idx);
                if (end > 0) {
                    cookie = url.substring(idx, end - 1);
                } else {
                    cookie = url.substring(idx);
                }
            }
            cookieManager.setCookie(url, cookie);
        }
        // Logs only whether a non-empty cookie was found, never its value.
        Log.d("dddd", "cur-cookie: found = " + (cookie != null && cookie.length() != 0));
        return cookie;
    }

    /**
     * getkey
     *
     * @param key
     * @param cookie
     * @return
     */
    public static String getKey(String key, String cookie) {
        // Uses the same right-to-left scan as getCookie but for any key, and it does not touch the
        // cookie store. Matching is by substring, so the key also matches a piece that merely
        // contains it. Returns "" when nothing matches; cookie must not be null.
        String[] cooks = cookie.split(";");
        for (int i = cooks.length - 1; i >= 0; i--) {
            if (cooks[i].contains(key)) {
                return cooks[i].trim();
            }
        }
        return "";
    }

    public static String getUrl(String url) {
        String destination = "http://";
        String tmpUrl = url.replace("http://", "");
        int index = tmpUrl.indexOf("/");
        if (index != -1) {
            destination += tmpUrl.substring(0, index);
            url = destination;
        }
        return url;
    }

    /**
     * 判断是否为手机号码
     *
     * @param phoneNum
     * @return
     */
    public static boolean isMobileNum(String phoneNum) {
        // Accepts exactly 11 digits that start with 1 and whose second digit is 3, 4, 5, 7 or 8,
        // e.g. "13800001234". String.matches needs the whole string to match, so extra characters
        // fail; null or empty input returns false.
        String telRegex = "[1][34578]\\d{9}";
        if (null != phoneNum && 0 != phoneNum.length()) {
            return phoneNum.matches(telRegex);
        }
        return false;
    }

    /**
     * 取得 wifi 网络当前状态的字串描述
     *
     * @param state SupplicantState
     * @return String
     */
    @SuppressLint("NewApi")
    public static String getWiFiSupplicantStateString(SupplicantState state) {
        // Only four supplicant states have their own label. Null gets the unknown label, and every
        // other state, including the association and handshake states, falls into the connecting
        // label.
        if (null == state) {
            return "未知状态";
        } else if (state == SupplicantState.COMPLETED) {
            return "已连接";
        } else if (state == SupplicantState.AUTHENTICATING) {
            return "认证中...";
        } else if (state == SupplicantState.SCANNING) {
            return "扫描中...";
        } else if (state == SupplicantState.DISCONNECTED) {
            return "已断开";
        } else {
            return "连接中...";
        }
    }

    /**
     * 取得网络当前状态的字串描述
     *
     * @param state NetworkInfo.DetailedState
     * @return String
     */

    @SuppressLint("NewApi")
    public static String getWiFiDetailedStateString(
            NetworkInfo.DetailedState state) {
        // Each listed detailed state maps to its own label, and null gets the unknown label. Any
        // state not listed here falls through to the literal "error state".
        if (null == state) {
            return "未知状态";
        } else if (state == NetworkInfo.DetailedState.AUTHENTICATING) {
            return "认证中";
        } else if (state == NetworkInfo.DetailedState.BLOCKED) {
            return "已阻塞";
        } else if (state == NetworkInfo.DetailedState.CONNECTED) {
            return "已连接";
        } else if (state == NetworkInfo.DetailedState.CONNECTING) {
            return "连接中";
        } else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
            return "已断开";
        } else if (state == NetworkInfo.DetailedState.DISCONNECTING) {
            return "断开中";
        } else if (state == NetworkInfo.DetailedState.FAILED) {
            return "失败";
        } else if (state == NetworkInfo.DetailedState.IDLE) {
            return "空闲";
        } else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            return "获取IP地址中";
        } else if (state == NetworkInfo.DetailedState.SCANNING) {
            return "扫描中";
        } else if (state == NetworkInfo.DetailedState.SUSPENDED) {
            return "已挂起";
        } else if (state == NetworkInfo.DetailedState.VERIFYING_POOR_LINK) {
            return "验证连接中";
        } else {
            return "error state";
        }
    }

    /**
     * 返回版本名
     *
     * @return
     */
    public static String getVersionName() {
        // Starts empty, so any failure, such as the package lookup throwing or the application
        // instance being unavailable, returns "" instead of propagating.
        String versionName = "";

        try {
            Application app = WiFiApplication.getInstance();
            PackageManager pm = app.getPackageManager();
            // Flag 0 asks for no extra package details; only versionName is read.
            PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
            versionName = pi.versionName;

        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * 返回UA字符串
     */
    public static String getUserAgentString() {
        // For model M, release R and SDK level S this yields "JUC (Linux; )M;Android(R,S);jf_app_"
        // followed by the version name. The model follows the parenthesis with no space, and the
        // string ends in "jf_app_" when getVersionName returns "".
        String ua = "JUC (Linux; )";
        ua += Build.MODEL;
        ua += ";Android(" + Build.VERSION.RELEASE + "," + Build.VERSION.SDK
                + ")";
        ua += ";jf_app_" + getVersionName();
        return ua;
    }

    public static void createFile(String fileName) {
        // Does nothing unless external storage is mounted. Otherwise it makes the ewifiCinema
        // directory and an empty file named fileName inside it; an existing file is left
        // untouched, and an IOException is only printed.
        boolean sdCardExist = Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            File filePath = new File(Environment.getExternalStorageDirectory()
                    + "/ewifiCinema/");
            File file = new File(filePath + "/" + fileName);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 访问baidu并等待结果
     *
     * @return the HTTP status code, or -1 if there was no response
     */
    public static int getBaiduResponse() {
        // Holder shared by the caller and the worker thread: result stays -1 unless a status line
        // arrives, and done is set only while holding lock.
        class Result {
            int result = -1;
            boolean done = false;
        }

        final Result result = new Result();
        final Object lock = new Object();
        // The request runs on a new thread, but the caller blocks below until it finishes, so the
        // call is synchronous from the caller's side.
        new Thread() {

            @Override
            public void run() {
                HttpResponse tryBaiduResp = AuthenticationManager.tryBaidu();
                if (tryBaiduResp != null
                        && tryBaiduResp.getStatusLine() != null) {
                    result.result = tryBaiduResp.getStatusLine().getStatusCode();
                }
                // done is set and notify is called while holding lock, so the caller cannot miss
                // the signal between its check of done and its wait.
                synchronized (lock) {
                    result.done = true;
                    lock.notify();
                }
            }

        }.start();
        synchronized (lock) {
            try {
                // Looping on done handles spurious wakeups and the case where the worker finished
                // before wait was reached. An interrupt ends the wait early, and the method then
                // returns whatever result holds: -1 if the worker has not yet stored a code.
                while (!result.done) {
                    lock.wait();
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        return result.result;
    }

    public static String getUAFromProperties() {
        String ret;
        try {
            // getPropertyStream returns null when neither file exists; the read below then throws,
            // and the catch turns that into a null result.
            FileInputStream is = getPropertyStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads in 1 KB chunks until read returns -1 and decodes only the complete byte array
            // as UTF-8, so a multi-byte character split across two chunks still decodes correctly.
            while (true) {
                int count = is.read(buf);
                if (-1 == count)
                    break;
                baos.write(buf, 0, count);
            }
            String fileString = new String(baos.toByteArray(), "UTF-8");
            // Pulls the text between the user_agent_key tags; null means the file or the tag was
            // not found.
            ret = getProperties("user_agent_key", fileString);
        } catch (Exception e) {
            System.out.println("IS FILE erororo");
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    public static FileInputStream getPropertyStream() {
        try {
            // Prefers properties.xml and falls back to product_properties.xml in the same
            // directory. Returns null if neither exists or opening throws; the caller receives an
            // open stream and must close it.
            File filePath = new File("/opl/etc/properties.xml");

            if (filePath.exists()) {
                return new FileInputStream(new File(
                        "/opl/etc/properties.xml"));
            }
            File productFilePath = new File("/opl/etc/product_properties.xml");
            if (productFilePath.exists()) {
                return new FileInputStream(new File(
                        "/opl/etc/product_properties.xml"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getProperties(String key, String content) {
        final String STARTKEY = "<" + key + ">";
        final String ENDKEY = "</" + key + ">";
        // Line breaks are removed first, so a value written across several lines comes back
        // joined. The first opening tag and the first closing tag are used: key "a" in "<a>x</a>"
        // gives "x", and a missing closing tag gives null.
        String s = content.replace("\r", "").replace("\n", "");
        int startIndex = s.indexOf(STARTKEY) + STARTKEY.length();
        int endIndex = s.indexOf(ENDKEY);
        if (startIndex > -1 && endIndex > -1) {
            return s.substring(startIndex, endIndex);
        } else {
            return null;
        }
    }

    public static boolean isNetworkConnected() {
        // True only when an active network exists and reports both connected and available;
        // isNetworkAvailable checks availability alone.
        ConnectivityManager cm = (ConnectivityManager) WiFiApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        return cm != null && ni != null && ni.isConnected() && ni.isAvailable();
    }

    /**
     * An instance method, unlike the rest, so callers need a Utils object. It looks only at the
     * Wi-Fi network, not the active one, and returns true only for CONNECTED, not for CONNECTING.
     */
    public boolean isWifiAvailable(Context ctx) {
        ConnectivityManager conMan = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .getState();
        if (NetworkInfo.State.CONNECTED == wifi) {
            return true;
        } else {
            return false;
        }
    }

    public static void createToast(Context context, String info) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * 得到屏幕的宽
     */
    public static int getScreenWidth(Context context) {
        // Pixel width from the current display metrics, which follow the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 记录电话号码
     *
     * @param phonenum
     */
    public static void savePhoneNumber(String phonenum) {

        // Each value lives in its own preferences file, opened with MODE_PRIVATE. commit()
        // writes synchronously, and its result is ignored. Getters return "" when the key is
        // absent.
        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("PhoneNum", Context.MODE_PRIVATE);
        // The key here is lowercase "phonenum", unlike the file name "PhoneNum"; getPhoneNum and
        // deletePhoneNumber use the same spelling, and any new accessor must too.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("phonenum", phonenum);
        editor.commit();
    }

    public static void saveAccid(String accid) {
        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("Accid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Accid", accid);
        editor.commit();
    }

    public static void deleteAccid() {
        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("Accid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removing the key makes getAccid return "" again, the same as never having saved.
        editor.remove("Accid");
        editor.commit();
    }

    public static String getAccid() {
        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("Accid", Context.MODE_PRIVATE);
        // Returns "" both when nothing was saved and when "" was saved, so callers cannot tell
        // these apart.
        return sharedPreferences.getString("Accid", "");
    }

    public static void saveData(String data) {
        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Data", data);
        editor.commit();

    }

    public static String getData() {
        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("Data", Context.MODE_PRIVATE);
        // Reads what saveData last committed to the Data file.
        return sharedPreferences.getString("Data", "");
    }

    public static void saveNickName(String nickname) {

        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("NickName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("NickName", nickname);
        editor.commit();
    }

    public static void deleteNickName() {

        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("NickName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("NickName");
        editor.commit();
    }


    public static String getNickName() {

        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("NickName", Context.MODE_PRIVATE);
        // Reads the value that saveNickName wrote and deleteNickName removes.
        return sharedPreferences.getString("NickName", "");

    }

    public static void saveStoreAddress(String storeAddress) {

        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("StoreAddress", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("StoreAddress", storeAddress);
        editor.commit();
    }

    public static void deleteStoreAddress() {

        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("StoreAddress", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("StoreAddress");
        editor.commit();
    }

    public static String getStoreAddress() {

        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("StoreAddress", Context.MODE_PRIVATE);
        // Reads the value that saveStoreAddress wrote and deleteStoreAddress removes.
        return sharedPreferences.getString("StoreAddress", "");

    }

    public static void saveAvatar(String avatar) {

        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("Avatar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Avatar", avatar);
        editor.commit();
    }

    public static void deleteAvatar() {

        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("Avatar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("Avatar");
        editor.commit();
    }

    public static String getNAvatar() {

        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("Avatar", Context.MODE_PRIVATE);
        // Reads the value that saveAvatar wrote and deleteAvatar removes.
        return sharedPreferences.getString("Avatar", "");
    }

    public static void deletePhoneNumber() {

        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("PhoneNum", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("phonenum");

        editor.commit();
    }

    public static String getPhoneNum() {
        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("PhoneNum", Context.MODE_PRIVATE);
        return sharedPreferences.getString("phonenum", "");

    }

    public static String getCookie() {

        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("Cookie", Context.MODE_PRIVATE);
        // Reads the "cookie" key of the Cookie preferences file. No method in this class writes
        // that key, and it has no link to the WebView store read by getCookie(Context, String).
        return sharedPreferences.getString("cookie", "");

    }


    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable() {

        NetworkInfo info;
        ConnectivityManager connMgr = (ConnectivityManager) WiFiApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        info = connMgr.getActiveNetworkInfo();
        // Checks only that the active network is available, not connected, so it can be true while
        // a connection is still being set up; no active network gives false.
        return info != null ? info.isAvailable() : false;


    }

    public static String sendGet(String url, String param) {
        try {
            HttpGet httpGet = new HttpGet(url);
            BasicHttpParams params = new BasicHttpParams();

            // This timeout, 1000 ms, bounds the wait for a connection from the connection manager;
            // it does not bound connecting to the host or reading the response.
            ConnManagerParams.setTimeout(params, 1000);

            DefaultHttpClient httpClient = new DefaultHttpClient(params);

            HttpResponse httpResponse = httpClient.execute(httpGet);

            StringBuffer sb = new StringBuffer();

            // Only a 200 response has its body read, and any other code returns "". Lines are
            // joined with no separator, so the body's line breaks are lost.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        inputStream, "UTF-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();

            Log.i("message", "异常：" + e);
            return "";
        }

    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the cast rounds to the nearest pixel: 7 dp at density 1.5 is 10.5,
        // plus 0.5 is 11.0, cast to 11.
        return (int) (dp * density + 0.5);

    }

    public static void saveLocalVersion(String localVersion) {

        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("version", localVersion);
        editor.commit();
    }


    public static String getLocalVersion() {

        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("version", Context.MODE_PRIVATE);
        // Returns the version string last passed to saveLocalVersion, or "" if none was saved.
        return sharedPreferences.getString("version", "");
    }


    public static boolean isNumeric(String str) {
        // The * quantifier accepts the empty string, so "" counts as numeric. Only ASCII 0-9
        // match, so signs and decimal points fail, and a null str throws from matcher.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    public static boolean isValidEmailAddress(String email) {
        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 判断字符串是空指针或空串
     *
     * @param string
     * @return
     */
    public static boolean isEmptyString(String string) {
        // Whitespace-only strings count as non-empty.
        if (null == string || "".equals(string))
            return true;
        return false;
    }

    public static String transformationnumber(String phoneNum) {

        if (isEmptyString(phoneNum)) {
            return "";
        } else {
            // Replaces characters 3 to 6 with asterisks: "13800001234" becomes "138****1234".
            // Needs at least 7 characters; a shorter non-empty string throws
            // StringIndexOutOfBoundsException.
            return phoneNum.substring(0, 3) + "****"
                    + phoneNum.substring(7, phoneNum.length());
        }

    }

    /**
     * 对url参数进行编码
     *
     * @param url
     * @return
     */
    public static String encodeUrl(String url) {
        if (url == null)
            return "";
        if (url.indexOf("?") == -1) {
            return url;
        }
        // Keeps everything up to and including the first '?' and rebuilds only the query after it.
        String result = url.substring(0, url.indexOf("?") + 1);

        String paramsurl = url.substring(result.length());

        String[] arrParams = paramsurl.split("&");
        int i = 0;
        for (String param : arrParams) {
            int index = param.indexOf("=");
            // A pair without '=' stops the rebuild and returns the original url unchanged,
            // dropping the work done so far. An empty query such as "a?" splits into one empty
            // piece and ends here too.
            if (index == -1) {
                return url;
            }
            String paramKey = param.substring(0, index);
            String paramValue = param.substring(index + 1);
            // i counts the pairs already written, so '&' goes only between pairs. Keys are copied
            // as they are, without encoding.
            if (i != 0) {
                result += "&";
            }
            result += paramKey;

            i++;
            try {
                // Decoding before encoding makes raw and already-encoded values come out encoded
                // exactly once: "%41b c" decodes to "Ab c" and encodes to "Ab+c", since URLEncoder
                // uses form encoding. A bad escape such as a lone '%' throws and returns the
                // original url.
                paramValue = URLDecoder.decode(paramValue, "UTF-8");
                paramValue = URLEncoder.encode(paramValue, "UTF-8");
            } catch (Exception e) {
                return url;
            }
            result += "=" + paramValue;
        }

        return result;
    }

    /**
     * 解析url参数，值经过编码
     *
     * @param url
     * @return
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> map = new HashMap<String, String>();
        if (isEmptyString(url))
            return map;
        if (url.indexOf("?") == -1) {
            return map;
        }
        // Splits the query the same way as encodeUrl, but a pair without '=' or with a bad escape
        // ends parsing and returns the pairs collected so far.
        String result = url.substring(0, url.indexOf("?") + 1);

        String paramsurl = url.substring(result.length());

        String[] arrParams = paramsurl.split("&");
        for (String param : arrParams) {
            int index = param.indexOf("=");
            if (index == -1) {
                return map;
            }
            String paramKey = param.substring(0, index);
            String paramValue = param.substring(index + 1);

            try {
                // Values are stored encoded, not plain: "?k=a%20b" maps k to "a+b". A repeated key
                // keeps its last value.
                paramValue = URLDecoder.decode(paramValue, "UTF-8");
                paramValue = URLEncoder.encode(paramValue, "UTF-8");
            } catch (Exception e) {
                return map;
            }
            map.put(paramKey, paramValue);
        }

        return map;
    }

    /**
     * 存储获取到的服务地址
     */
    public static void setServiceUrl(String url) {
        SharedPreferences serviceUrlInformation = WiFiApplication.getInstance()
                .getSharedPreferences("serviceUrl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = serviceUrlInformation.edit();
        // Stored under serviceUrl in a file of its own; getServiceUrl returns "" until this has
        // been committed.
        editor.putString("serviceUrl", url);
        editor.commit();
    }

    public static String getServiceUrl() {
        SharedPreferences sharedPreferences = WiFiApplication.getInstance()
                .getSharedPreferences("serviceUrl", Context.MODE_PRIVATE);
        return sharedPreferences.getString("serviceUrl", "");

    }

    /**
     * 访问baidu，返回响应状态码
     *
     * @return the HTTP status code, or 0 if there was no response
     */
    public static int tryBaidu() {
        // Unlike getBaiduResponse, this runs HttpCmd.get2 on the calling thread and returns 0, not
        // -1, when there is no response.
        int ret = 0;
        String url = "http://www.baidu.com";
        HttpResponse tryBaiduResp = HttpCmd.get2(url);

        if (tryBaiduResp == null) {
            ret = 0;
        } else {
            ret = tryBaiduResp.getStatusLine().getStatusCode();
            Log.d("TAG", "" + ret);
        }
        return ret;
    }

}

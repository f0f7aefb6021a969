/*
 * Sorts an SSID into a type label by matching it case-insensitively, as a substring, against a
 * list of known networks. The list starts from entries set in a static block. The singleton's
 * constructor then calls reload, which parses the app-private file wifitype.txt as JSON into
 * Wifitype. If that file yields at least one entry, those entries replace the list. getType and
 * reload both run synchronized on the instance, so a lookup never sees the list mid-swap.
 */
package jfwx.ewifi.manager;

import android.annotation.SuppressLint;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.WiFiApplication;
import jfwx.ewifi.entity.Wifi;
import jfwx.ewifi.entity.Wifitype;

import org.apache.http.util.EncodingUtils;

public class OfficialWiFiManager {
    
    /**
     * One entry: mSSID is searched for inside a scanned SSID, and mType is the label getType
     * returns for it.
     */
    public static class OfficialWiFi {
        public String mSSID = "";
        public String mType = "";
    }
    
    // Members.
    private static OfficialWiFiManager  INSTANCE                = null;
    /**
     * Order matters because getType stops at the first hit. "e-wifi-deve" matches the earlier
     * "e-WiFi" entry before it reaches its own, and both give "jfwx".
     */
    private static List<OfficialWiFi>   OFFICIAL_WIFI_LIST      = new ArrayList<OfficialWiFi>();
    
    // Built-in defaults, replaced by the list in wifitype.txt when that loads.
    static {
        OfficialWiFi wifi = new OfficialWiFi();
        wifi.mSSID = "e-WiFi";
        wifi.mType = "jfwx";
        OFFICIAL_WIFI_LIST.add(wifi);
        wifi = new OfficialWiFi();
        wifi.mSSID = "e-wifi";
        wifi.mType = "jfwx";
        OFFICIAL_WIFI_LIST.add(wifi);
        wifi = new OfficialWiFi();
        wifi.mSSID = "sampleuser";
        wifi.mType = "jfwx";
        OFFICIAL_WIFI_LIST.add(wifi);
        OfficialWiFi wifi1 = new OfficialWiFi();
        wifi1.mSSID = "CMCC_FREE";
        wifi1.mType = "jfwx";
        OFFICIAL_WIFI_LIST.add(wifi1);
        OfficialWiFi wifi2 = new OfficialWiFi();
        wifi2.mSSID = "shenzhentest";
        wifi2.mType = "jfwx";
        OFFICIAL_WIFI_LIST.add(wifi2);
        OfficialWiFi wifi3 = new OfficialWiFi();
        wifi3.mSSID = "ewifi";
        wifi3.mType = "jfwx";
        OFFICIAL_WIFI_LIST.add(wifi3);
        OfficialWiFi wifi4 = new OfficialWiFi();
        wifi4.mSSID = "WO-FreeWifi";
        wifi4.mType = "jfkl";
        OFFICIAL_WIFI_LIST.add(wifi4);
        OfficialWiFi wifi5 = new OfficialWiFi();
        wifi5.mSSID = "@ewifi Free-shengyiyuan";
        wifi5.mType = "jfwx";
        OFFICIAL_WIFI_LIST.add(wifi5);
        OfficialWiFi wifi6 = new OfficialWiFi();
        wifi6.mSSID = "e-wifi-deve";
        wifi6.mType = "jfwx";
        OFFICIAL_WIFI_LIST.add(wifi6);
        OfficialWiFi wifi7 = new OfficialWiFi();
        wifi7.mSSID = "\u8f9b\u897f\u5a05\u56fd\u9645\u5f71\u57ceWIFI";
        wifi7.mType = "jfwx";
        OFFICIAL_WIFI_LIST.add(wifi7);
        OfficialWiFi wifi8 = new OfficialWiFi();
        wifi8.mSSID = "CGV free wifi";
        wifi8.mType = "jfwx";
        OFFICIAL_WIFI_LIST.add(wifi8);
        OfficialWiFi wifi9 = new OfficialWiFi();
        wifi9.mSSID = "Cgv  free wifi";
        wifi9.mType = "jfwx";
        OFFICIAL_WIFI_LIST.add(wifi9);
    }
    
    // Methods.
    private OfficialWiFiManager() {
        reload();
    }
    
    
    public static OfficialWiFiManager getInstance() {
        if (INSTANCE == null) {
            synchronized (OfficialWiFiManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OfficialWiFiManager();
                }
            }
        }
        return INSTANCE;
    }
    public synchronized void reload() {
        List<OfficialWiFi> list = new ArrayList<OfficialWiFi>();
        try {
            String res = "";    
            FileInputStream fin = WiFiApplication.getInstance().openFileInput("wifitype.txt");
            // The whole file is read into one buffer sized by available(), then decoded as UTF-8
            // before Gson parses it.
            int length = fin.available();        
            byte [] buffer = new byte[length];  
            fin.read(buffer);      
            res = EncodingUtils.getString(buffer, "UTF-8");
            Gson gson = new Gson();
            Wifitype wt = gson.fromJson(res, Wifitype.class);
            for(int i=0;i<wt.wifi.size();i++){
                Wifi entry = wt.wifi.get(i);
                OfficialWiFi wifiObj = new OfficialWiFi();
                wifiObj.mSSID = entry.ssid;
                wifiObj.mType = entry.type;
                list.add(wifiObj);
            }
            fin.close();         
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }  
        // A file that parses but holds no entries also keeps the current list instead of emptying
        // it.
        if (list.size() > 0) {
            OFFICIAL_WIFI_LIST = list;
        }        
    }
    @SuppressLint("DefaultLocale")
    public synchronized String
    getType(String ssid) {
        // Returned when no entry is contained in the SSID.
        String ret = "Other";
        for (OfficialWiFi wifi:OFFICIAL_WIFI_LIST) {
            // Both sides are lower-cased. "My E-WIFI Hall" therefore matches the "e-WiFi" entry.
            // ssid must not be null.
            if ( ssid.toLowerCase().contains(wifi.mSSID.toLowerCase()) ) {
                ret = wifi.mType;
                break;
            }
        }
        return ret;
    }
    
}

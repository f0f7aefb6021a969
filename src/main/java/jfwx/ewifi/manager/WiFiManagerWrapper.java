/*
 * Wraps the platform WifiManager behind a lazily created singleton that fetches the system service
 * once from the application context. Methods that enable or disable networks act on WifiManager
 * first. When that succeeds, they fan out an event to the registered WiFiManagerWrapperListener
 * objects through the doNotify methods. Each doNotify method walks the listener list while holding
 * mListenerLock. It also builds WifiConfiguration objects for open, WEP and PSK networks, and maps
 * RSSI to a 1-based level.
 */
package jfwx.ewifi.manager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jfwx.ewifi.WiFiApplication;

public class WiFiManagerWrapper {
    
    private static final String TAG = WiFiManagerWrapper.class.getSimpleName();
    
    /**
     * Selects the branch in newWifiConfiguration. SECURITY_EAP takes neither inner branch. It gets
     * the quoted password, hiddenSSID and the TKIP/CCMP group ciphers, but no key-management bit.
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP  = 1;
    public static final int SECURITY_PSK  = 2;
    public static final int SECURITY_EAP  = 3;
    
    public static final int MAX_WIFI_STRENGTH_LEVEL = 5;
    private static final int MIN_RSSI = -100;
    private static final int MAX_RSSI = -55;
    
    /**
     * Callbacks run on the notifying thread while mListenerLock is held. A callback that adds or
     * removes a listener on that same thread changes the LinkedList mid-iteration, which throws
     * ConcurrentModificationException.
     */
    public static interface WiFiManagerWrapperListener {
        public void onWiFiStateChanged(int state);
        public void onSupplicantStatusChanged(boolean isEnabled, String ssid);
        public void onWiFiStrengthChanged(int strength);
        public void onWiFiScanResultAvailable(List<ScanResult> scanResults);
        public void onStartToDisableWiFi(int id, String ssid);
        public void onStartToEnableWiFi(int id, String ssid);
        public void onEnableTheConnectedWiFi(int id, String ssid);
    }
    
    // Members.
    private static WiFiManagerWrapper           INSTANCE          = null;
    
    private        List<WiFiManagerWrapperListener> mListeners         = new LinkedList<WiFiManagerWrapperListener>();
    /**
     * Guards only mListeners. getInstance locks the class object instead.
     */
    private        Object                       mListenerLock      = new Object();
    private        WifiManager                  mWiFiManager       = null;
    
    // Methods.
    public void addListener(WiFiManagerWrapperListener listener) {
        synchronized ( mListenerLock ) {
            // The contains check uses equals, so registering the same listener twice leaves one
            // entry and one callback per event.
            if ( mListeners.contains(listener) == false ) {
                mListeners.add(listener);
            }
        }
    }
    
    public void removeListener(WiFiManagerWrapperListener listener) {
        synchronized ( mListenerLock ) {
            mListeners.remove(listener);
        }
    }
    
    public void doNotifyWiFiStateChanged(int state) {
        synchronized ( mListenerLock ) {
            for (WiFiManagerWrapperListener listener:mListeners) {
                listener.onWiFiStateChanged(state);
            }
        }
    }
    
    public void doNotifySupplicantStatusChanged(boolean isEnabled, String ssid) {
        synchronized ( mListenerLock ) {
            for (WiFiManagerWrapperListener listener:mListeners) {
                listener.onSupplicantStatusChanged(isEnabled, ssid);
            }
        }
    }
    
    public void doNotifyWiFiStrengthChanged(int strength) {
        synchronized ( mListenerLock ) {
            for (WiFiManagerWrapperListener listener:mListeners) {
                listener.onWiFiStrengthChanged(strength);
            }
        }
    }
    
    public void doNotifyWiFiScanResultAvailable() {
        // Results are fetched before the lock is taken. Every listener receives the same list
        // instance, which may be null; JFWifiScanResults turns null into an empty list.
        List<ScanResult> scanResultList = mWiFiManager.getScanResults();
        synchronized ( mListenerLock ) {
            for (WiFiManagerWrapperListener listener:mListeners) {
                listener.onWiFiScanResultAvailable(scanResultList);
            }
        }
    }
    
    public void doNotifyStartToDisableWiFi(int id, String ssid) {
        synchronized ( mListenerLock ) {
            for (WiFiManagerWrapperListener listener:mListeners) {
                listener.onStartToDisableWiFi(id, ssid);
            }
        }
    }
    
    public void doNotifyStartToEnableWiFi(int id, String ssid) {
        synchronized ( mListenerLock ) {
            for (WiFiManagerWrapperListener listener:mListeners) {
                listener.onStartToEnableWiFi(id, ssid);
            }
        }
    }
    
    public void doNotifyEnableTheConnectedWiFi(int id, String ssid) {
        synchronized ( mListenerLock ) {
            for (WiFiManagerWrapperListener listener:mListeners) {
                listener.onEnableTheConnectedWiFi(id, ssid);
            }
        }
    }
    
    private WiFiManagerWrapper() {
        mWiFiManager = ((WifiManager) WiFiApplication.getInstance().getSystemService(Context.WIFI_SERVICE));
        Log.d(TAG, "constructor - mWiFiManager = " + mWiFiManager);
    }
    
    public static WiFiManagerWrapper getInstance() {
        if (INSTANCE == null) {
            synchronized (WiFiManagerWrapper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WiFiManagerWrapper();
                }
            }
        }
        return INSTANCE;
    }
    
    public void enableWiFi(boolean enabled) {
        // Calls setWifiEnabled only when the state differs, so repeating a request does nothing.
        if ( mWiFiManager.isWifiEnabled() != enabled ) {
            mWiFiManager.setWifiEnabled(enabled);
            Log.d(TAG, "enableWiFi - enabled == " + enabled);
        }
    }
    
    public boolean scan() {
        boolean ret = false;
        // With Wi-Fi off, returns false without starting a scan. Otherwise true means only that
        // startScan accepted the request.
        if ( mWiFiManager.isWifiEnabled() == false ) {
            ret = false;
        }
        else {
            ret = mWiFiManager.startScan();
            Log.d(TAG, "scan - ret = " + ret);
        }
        return ret;
    }
    
    public List<ScanResult> getScanResults() {
        List<ScanResult> list = mWiFiManager.getScanResults();
        // Never returns null, so callers can iterate the result directly.
        if ( list == null ) {
            list = new ArrayList<ScanResult>();
        }
        return list;
    }
    
    public boolean enableNewNetwork(WifiConfiguration cfg) {
        boolean ret = false;
        // addNetwork returns -1 on failure. On success, enableNetwork is called with disableOthers
        // true. Listeners see the SSID without quotes, so "\"e-WiFi\"" is sent as e-WiFi. cfg.SSID
        // must be non-null.
        int id = mWiFiManager.addNetwork(cfg);
        Log.e(TAG, "id="+id);
        if ( id == -1 ) {
            Log.e(TAG, "enableNewNetwork - failed since id == -1");
            ret = false;
        }
        else {
            ret = mWiFiManager.enableNetwork(id, true);
            Log.d(TAG, "enableNewNetwork - ret = " + ret);
            if (ret) {
                doNotifyStartToEnableWiFi(id, cfg.SSID.replace("\"", ""));
            }
        }
        return ret;
    }
    
    public boolean enableNetwork(int id) {
        boolean ret = true;
        WifiInfo info = mWiFiManager.getConnectionInfo();
        // If already connected to this id, enableNetwork is skipped and the method returns true
        // after onEnableTheConnectedWiFi. Otherwise onStartToEnableWiFi fires only when enabling
        // succeeded and the id has a stored configuration.
        if (info != null && info.getNetworkId() == id) {
            doNotifyEnableTheConnectedWiFi(id, info.getSSID() == null ? "" : info.getSSID().replace("\"", ""));
        } else {
            ret = mWiFiManager.enableNetwork(id, true);
            Log.d(TAG, "enableNetwork - ret = " + ret);
            WifiConfiguration cfg = getWifiConfiguration(id);
            if (cfg != null && ret) {
                doNotifyStartToEnableWiFi(cfg.networkId, cfg.SSID.replace("\"", ""));
            }
        }
        return ret;
    }
    
    public boolean disableNetwork(int id) {
        boolean ret = false;
        if ( mWiFiManager.disableNetwork(id) == false ) {
            ret = false;
        }
        else {
            WifiConfiguration cfg = getWifiConfiguration(id);
            if ( cfg != null ) {
                doNotifyStartToDisableWiFi(id, cfg.SSID.replace("\"", ""));
            }
            // The result reflects disconnect(), not disableNetwork(). The disable event is sent
            // before disconnecting, and only when a configuration exists for the id.
            ret = mWiFiManager.disconnect();
        }
        return ret;
    }
    
    public boolean removeNetwork(int id) {
        return mWiFiManager.removeNetwork(id);
    }
    
    public boolean isWifiEnabled(){
        return mWiFiManager.isWifiEnabled();
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        return mWiFiManager.getConfiguredNetworks();
    }

    public WifiConfiguration getWifiConfiguration(String ssid) {
        List<WifiConfiguration> wifiCfgList = getConfiguredNetworks();
        if ( (wifiCfgList == null) || (wifiCfgList.size() == 0) ) {
            return null;
        }
        for (WifiConfiguration cfg:wifiCfgList) {
            // Stored SSIDs are quoted, so ssid is wrapped before comparing. For example, e-WiFi
            // matches "\"e-WiFi\"". The first match is returned.
            if ( cfg.SSID.equals("\"" + ssid + "\"") == true ) {
                return cfg;
            }
        }
        return null;
    }

    public WifiConfiguration getWifiConfiguration(int id) {
        List<WifiConfiguration> wifiCfgList = getConfiguredNetworks();
        WifiConfiguration wifiCfg = null;
        if ( wifiCfgList == null ) {
            return null;
        }
        // Linear search for the first configuration whose networkId equals id. Returns null when
        // none matches.
        for (WifiConfiguration cfg:wifiCfgList) {
            if ( cfg.networkId == id ) {
                wifiCfg = cfg;
                break;
            }
        }
        return wifiCfg;        
    }

    public String getMacAddress() {
        WifiInfo info = mWiFiManager.getConnectionInfo();
        // With no connection info, these getters return "" or 0 rather than null.
        return (info == null) ? "" : info.getMacAddress();
    }
    
    public String getBSSID() {
        WifiInfo info = mWiFiManager.getConnectionInfo();
        return (info == null) ? "" : info.getBSSID();
    }
    
    public int getIpAddress() {
        WifiInfo info = mWiFiManager.getConnectionInfo();
        return (info == null) ? 0 : info.getIpAddress();
    }
    
    public WifiInfo getWiFiInfo() {
        return mWiFiManager.getConnectionInfo();
    }
    
    public boolean isWiFiNetworkDisconnected() {
        boolean ret = false;
        WifiInfo wifiInfo = getWiFiInfo();
        // Disconnected means no info, no SSID, or supplicant state DISCONNECTED. Other states,
        // such as SCANNING, count as not disconnected.
        if ( wifiInfo == null ) {
            ret = true;
        }
        else if ( wifiInfo.getSSID() == null ) {
            ret = true;
        }
        else if ( wifiInfo.getSupplicantState() == SupplicantState.DISCONNECTED ) {
            ret = true;
        }
        else {
            ret = false;
        }
        return ret;
    }
    
    /**
     * Maps rssi onto 1..numLevels. At or below -100 the result is 1, and at or above -55 it is
     * numLevels. In between it is (int)((rssi+100)*(numLevels-1)/45)+1, e.g. rssi -70 with 5
     * levels gives (int)(30*4/45)+1 = 3.
     */
    public static int
    getSignalLevel(int rssi, int numLevels) {
        // Starting at numLevels covers rssi of -55 and above. For example, -56 with 5 levels gives
        // (int)(44*4/45)+1 = 3+1 = 4. With numLevels 1, outputRange is 0, so every rssi yields 1.
        int level = numLevels;
        if (rssi <= MIN_RSSI) {
            level = 1;
        }
        else if (rssi < MAX_RSSI) {
            float inputRange = (MAX_RSSI - MIN_RSSI);
            float outputRange = (numLevels - 1);
            level = (int)((float)(rssi - MIN_RSSI) * outputRange / inputRange) + 1;
        }
        return level;
    }

    public WifiConfiguration
    newWifiConfiguration(String ssid, String password, int securityType) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // A new configuration's bit sets are cleared so that only the bits set below apply.
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        // The platform stores plain-text SSIDs inside double quotes, which
        // getWifiConfiguration(String) relies on.
        wifiConfig.SSID = "\"" + ssid + "\"";

        if (securityType == SECURITY_NONE) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // The password is quoted as plain text. The WEP branch moves it to wepKeys[0] and
            // clears preSharedKey.
            wifiConfig.preSharedKey = '"' + password + '"';
            // Set for every secured type, including SECURITY_EAP.
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            if (securityType == SECURITY_WEP) {
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.wepKeys[0] = wifiConfig.preSharedKey;
                wifiConfig.preSharedKey = null;
                wifiConfig.wepTxKeyIndex = 0;
            } else if (securityType == SECURITY_PSK) {
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                // Only the PSK branch marks the configuration ENABLED.
                wifiConfig.status = WifiConfiguration.Status.ENABLED;
            }
        }
        return wifiConfig;
    }
}

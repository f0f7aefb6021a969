/*
 * Keeps the latest Wi-Fi scan results in a lazily created singleton. The list is first filled from
 * WiFiManagerWrapper when the instance is built, then replaced whenever its listener callbacks
 * report a new scan or a disabled supplicant. Reads and field swaps are synchronized on the
 * instance.
 */
package jfwx.ewifi.manager;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JFWifiScanResults implements WiFiManagerWrapper.WiFiManagerWrapperListener {    
    
    // Members.
    private static JFWifiScanResults  INSTANCE                = null;
    /**
     * Never null: the constructor, the supplicant callback and the scan callback all store either
     * a non-null list or an empty one.
     */
    private        List<ScanResult>   mScanResultList         = null;
    
    // Methods.
    private JFWifiScanResults() {
        mScanResultList = WiFiManagerWrapper.getInstance().getScanResults();
    }
    
    public static JFWifiScanResults getInstance() {
        if (INSTANCE == null) {
            synchronized (JFWifiScanResults.class) {
                if (INSTANCE == null) {
                    INSTANCE = new JFWifiScanResults();
                }
            }
        }
        return INSTANCE;
    }
    public synchronized List<ScanResult>
    getScanResultList() {
        return mScanResultList;
    }
    
    public synchronized List<ScanResult>
    getScanResultListWithoutDuplicatedSSID() {
        // Keeps the first result seen for each SSID. For a scan of [A at -50, B, A at -80], the
        // result is one A (the -50 entry) plus B. HashMap gives no order, so the result is not in
        // scan order.
        Map<String, ScanResult> map = new HashMap<String, ScanResult>();
        for (ScanResult result:mScanResultList) {
            String ssid = result.SSID;
            if (map.get(ssid) == null) {
                map.put(ssid, result);
            }
        }
        return new ArrayList<ScanResult>(map.values());
    }
    
    
    @Override
    public void onWiFiStateChanged(int state) {
    }
    @Override
    public synchronized void onSupplicantStatusChanged(boolean isEnabled, String ssid) {
        // Once the supplicant is disabled, old results no longer apply, so callers get an empty
        // list rather than stale networks.
        if ( isEnabled == false ) {
            mScanResultList = new ArrayList<ScanResult>();
        }
    }
    @Override
    public void onWiFiStrengthChanged(int strength) {
    }
    @Override
    public synchronized void onWiFiScanResultAvailable(List<ScanResult> scanResults) {
        // A null scan becomes an empty list, so the getters never iterate null.
        if ( scanResults == null ) {
            mScanResultList = new ArrayList<ScanResult>();
        }
        else {
            mScanResultList = scanResults;
        }
    }
    @Override
    public void onStartToDisableWiFi(int id, String ssid) {
    }   
    @Override
    public void onStartToEnableWiFi(int id, String ssid) {
    }
    @Override
    public void onEnableTheConnectedWiFi(int id, String ssid) {
    }

}

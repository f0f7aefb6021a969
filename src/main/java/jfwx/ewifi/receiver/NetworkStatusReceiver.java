/*
 * Receives Wi-Fi broadcasts and routes each action to a handler that reports to the
 * WiFiManagerWrapper singleton. Signal changes are read from the current connection and reduced to
 * five levels. Wi-Fi on/off state is passed on from the intent. Supplicant changes are combined
 * with the current SSID into a connected flag plus SSID. Scan completion is forwarded with no
 * data, and network state changes are only logged.
 */
package jfwx.ewifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import jfwx.ewifi.manager.WiFiManagerWrapper;

public class NetworkStatusReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkStatusReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
       // The action is matched in order against the five Wi-Fi actions, and the first match picks
       // the handler.
       if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION))
      {
            onRSSIChanged(context, intent);
      }
      else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
      {
            onStateChanged(context, intent);
      }
      else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
      {
           onWiFiStateChanged(context, intent);
      } 
      else if(intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
      {
           onSupplicantStateChanged(context, intent);
      }
      else if ((intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))) 
      {
           onScanResultAvailable(context, intent);
      }
      else if ((intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)))
      {
          //如果断开 
          NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
          if (netInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) 
          {
            Log.d(TAG,"断开");
          }
          if (netInfo.getState().equals(NetworkInfo.State.CONNECTING)) 
          {
          	Log.d(TAG,"链接到wifi");
          }
      }
    }

    private void onRSSIChanged(Context context, Intent intent){
    	Log.d(TAG, "onRSSIChanged");

	WifiManager wifiManager=  (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
	WifiInfo info = wifiManager.getConnectionInfo();
	
	// Without a BSSID there is no associated access point, so nothing is reported.
	if (info == null || info.getBSSID() == null)
	{
		Log.e(TAG, "onRSSIChanged - info == null || info.getBSSID() == null");
	}
	else
	{
		// The RSSI in dBm is bucketed into levels 0 to 4, from weakest to strongest, so listeners
		// get a small scale rather than raw dBm.
		int level = WifiManager.calculateSignalLevel(info.getRssi(), 5);
		WiFiManagerWrapper.getInstance().doNotifyWiFiStrengthChanged(level);
	}
    }
    
    private void onStateChanged(Context context, Intent intent){
    	Log.d(TAG, "onStateChanged");
    }
    
    private void onWiFiStateChanged(Context context, Intent intent){
    	Log.d(TAG, "onWiFiStateChanged");
    	
    	// If the broadcast carries no state extra, Wi-Fi is reported as disabled.
    	int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
    	
    	WiFiManagerWrapper.getInstance().doNotifyWiFiStateChanged(wifiState);
    }
    
    private void onSupplicantStateChanged(Context context, Intent intent){
    	Log.d(TAG, "onSupplicantStateChanged");
	
	boolean bConnected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);

	String strSSID = "";
	WifiManager wifiManager =  (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
	WifiInfo info = wifiManager.getConnectionInfo();
	if (info != null && info.getSSID() != null)
	{
		// The platform returns the SSID wrapped in quotes, so a value of "Home" with its quotes
		// becomes Home.
		strSSID = info.getSSID().replace("\"", "");
		// A DISCONNECTED supplicant blanks the SSID, so the check below cannot flip the flag back
		// to true.
		if (info.getSupplicantState() == SupplicantState.DISCONNECTED)
		{
			strSSID = "";
			bConnected = false;
		}
	}
	
	//A real SSID (not empty, "<unknown ssid>" or "0x") counts as connected
	if (strSSID != null && !strSSID.equals("") && !strSSID.equals("<unknown ssid>") && !strSSID.equals("0x"))
	{
		// This overrides the intent's flag: an SSID of Home with the extra false is still reported
		// as connected.
		bConnected = true;
	}
	
    	// The SSID is an empty string whenever no connection info or SSID was available.
    	WiFiManagerWrapper.getInstance().doNotifySupplicantStatusChanged(bConnected, strSSID);
    }
    
    private void onScanResultAvailable(Context context, Intent intent){
    	Log.d(TAG, "onScanResultAvailable");
    	
    	WiFiManagerWrapper.getInstance().doNotifyWiFiScanResultAvailable();
    }
}

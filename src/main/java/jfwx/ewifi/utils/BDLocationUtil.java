/*
 * Wraps a Baidu LocationClient for a one-shot city lookup. The constructor sets up high-accuracy
 * GPS positioning with address, direction and bd09ll coordinates. startLocation begins the lookup,
 * and the first callback stops the client, saves city code, name and coordinates, then passes the
 * city name on. The listener must be set before startLocation, since every callback path calls it.
 */
package jfwx.ewifi.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BDLocationUtil {
	public LocationClient mLocationClient = null;
	private OnLocationFinishListener mListener;
	private LocationSharedPreferences mPreferences;

	public BDLocationUtil(Context context) {
		mLocationClient = new LocationClient(context); // 声明LocationClient类	
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		mPreferences = new LocationSharedPreferences(context);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开GPS
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置高精度定位
		option.setCoorType("bd09ll"); // 返回百度经纬度
		option.setIsNeedAddress(true); // 返回文本地址
		option.setNeedDeviceDirect(true); // 返回方向
		mLocationClient.setLocOption(option);
	}

	public void setOnLocationFinish(OnLocationFinishListener listener) {
		mListener = listener;
	}

	public void startLocation() {
		mLocationClient.start();
	}

	public void stopLocation() {
		mLocationClient.stop();
	}
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it.
	 */
	BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping on the first callback keeps each startLocation to a single result, and an
			// empty string tells the listener the lookup failed.
			mLocationClient.stop();
			if (null == location) {
				mListener.OnLocationFinish("");
				return;
			}
			String cityName = location.getCity();
			if (Utils.isEmptyString(cityName)) {
				mListener.OnLocationFinish("");
				return;
			}
			mPreferences.setCityCode(location.getCityCode());
			mPreferences.setCityName(cityName);
			// Coordinates are stored as decimal strings built by concatenation.
			mPreferences.setLatitude(location.getLatitude()+"");
			mPreferences.setLongitude(location.getLongitude()+"");
			mListener.OnLocationFinish(cityName);
		}
	};

	public interface OnLocationFinishListener {
		void OnLocationFinish(String addr);
	}
}

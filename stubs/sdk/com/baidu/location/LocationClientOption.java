/*
 * Stand-in for the Baidu location SDK, which no registry serves: the options of a LocationClient.
 * Only the GPS switch and the address switch change what this stand-in does; the coordinates
 * are the device's own (WGS-84), whatever coordinate type is asked for.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean mOpenGps = false;
	boolean mNeedAddress = false;
	private LocationMode mLocationMode = LocationMode.Hight_Accuracy;
	private String mCoorType = null;
	private boolean mNeedDeviceDirect = false;

	public LocationClientOption() {
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		mNeedAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		mNeedDeviceDirect = needDeviceDirect;
	}
}

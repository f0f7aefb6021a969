/*
 * Stand-in for the Baidu location SDK, which no registry serves: how LocationClient reports a fix.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}

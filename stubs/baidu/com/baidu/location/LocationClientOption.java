// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	/**
	 * Ignored; the SDK switches GPS use.
	 */
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}

// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	/** The drawable resource the icon was made from. */
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

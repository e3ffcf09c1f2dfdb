// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A marker on a BaiduMap, holding the values its MarkerOptions had when it was added. */
public class Marker {

	private final BaiduMap map;
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final String title;

	Marker(BaiduMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		icon = options.icon;
		title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public void remove() {
		map.markers.remove(this);
	}
}

// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

/** Puts a route's start and terminal markers on a BaiduMap; the route itself is not drawn. */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap map;
	private final List<Marker> markers = new ArrayList<Marker>();
	RouteLine<?> line;

	public OverlayManager(BaiduMap baiduMap) {
		map = baiduMap;
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	public void addToMap() {
		removeFromMap();
		if (line == null) {
			return;
		}
		markers.add(map.addOverlay(new MarkerOptions().position(line.getStartLocation())
				.icon(getStartMarker())));
		markers.add(map.addOverlay(new MarkerOptions().position(line.getEndLocation())
				.icon(getTerminalMarker())));
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	/** Centres the map between the route's start and end. */
	public void zoomToSpan() {
		if (line == null) {
			return;
		}
		LatLng a = line.getStartLocation(), b = line.getEndLocation();
		LatLng centre = new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2);
		// The built status has zoom 0, so applyTo keeps the current zoom, whereas the Baidu
		// overlay utility fits the zoom to the route's bounds.
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(centre).build()));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}

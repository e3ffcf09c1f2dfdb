// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	/** Map centre; null until one is set. */
	public final LatLng target;
	/** Zoom level; 0 in a MapStatus built without one means "keep the current zoom". */
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static class Builder {

		private LatLng target;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, 0);
		}
	}
}

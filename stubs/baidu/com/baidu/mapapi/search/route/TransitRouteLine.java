// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	/**
	 * Built with a single step here; SDK lines hold many.
	 */
	TransitRouteLine(LatLng start, LatLng end, int distance, int duration, String instructions) {
		super(start, end, distance, duration, new TransitStep(instructions));
	}

	public static class TransitStep extends RouteStep {
		TransitStep(String instructions) {
			super(instructions);
		}
	}
}

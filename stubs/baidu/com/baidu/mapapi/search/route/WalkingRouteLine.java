// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

	/**
	 * Built with a single step here; SDK lines hold many.
	 */
	WalkingRouteLine(LatLng start, LatLng end, int distance, int duration, String instructions) {
		super(start, end, distance, duration, new WalkingStep(instructions));
	}

	public static class WalkingStep extends RouteStep {
		WalkingStep(String instructions) {
			super(instructions);
		}
	}
}

// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

	DrivingRouteLine(LatLng start, LatLng end, int distance, int duration, String instructions) {
		super(start, end, distance, duration, new DrivingStep(instructions));
	}

	/**
	 * Carries only the instructions text, while the Baidu SDK's DrivingStep also gives entrance,
	 * exit and direction.
	 */
	public static class DrivingStep extends RouteStep {
		DrivingStep(String instructions) {
			super(instructions);
		}
	}
}

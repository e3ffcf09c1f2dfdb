// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

/** A route of one step from a start to an end position; distance in metres, duration in seconds. */
public class RouteLine<T extends RouteStep> {

	private final LatLng start;
	private final LatLng end;
	private final int distance;
	private final int duration;
	private final List<T> steps;

	protected RouteLine(LatLng start, LatLng end, int distance, int duration, T step) {
		this.start = start;
		this.end = end;
		this.distance = distance;
		this.duration = duration;
		// Always one step here; routes from the Baidu SDK usually hold several.
		steps = Collections.singletonList(step);
	}

	public LatLng getStartLocation() {
		return start;
	}

	public LatLng getEndLocation() {
		return end;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

	public List<T> getAllStep() {
		return steps;
	}
}

// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;

/**
 * Answers each search on the main thread with one straight route line of one step from the start
 * node to the end node: distance = great-circle metres, duration at a fixed speed per mode
 * (driving 40, transit 20, walking 5 km/h). A node without a position gives RESULT_NOT_FOUND.
 */
public class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		LatLng a = location(option.from), b = location(option.to);
		if (a == null || b == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			// Straight-line metres, whereas the Baidu SDK gives the distance along roads or lines,
			// so these figures run shorter.
			int d = distance(a, b);
			result.routeLines = Collections.singletonList(
					new DrivingRouteLine(a, b, d, duration(d, 40), "驾车前往终点"));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
	}

	public void transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		LatLng a = location(option.from), b = location(option.to);
		if (a == null || b == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			int d = distance(a, b);
			result.routeLines = Collections.singletonList(
					new TransitRouteLine(a, b, d, duration(d, 20), "乘公交前往终点"));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(result);
				}
			}
		});
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		LatLng a = location(option.from), b = location(option.to);
		if (a == null || b == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			int d = distance(a, b);
			result.routeLines = Collections.singletonList(
					new WalkingRouteLine(a, b, d, duration(d, 5), "步行前往终点"));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}

	private static LatLng location(PlanNode node) {
		return node == null ? null : node.location;
	}

	/** Great-circle distance in metres (haversine, earth radius 6378137 m). */
	private static int distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(2 * 6378137 * Math.asin(Math.sqrt(h)));
	}

	/** Seconds to cover the distance at the given speed in km/h. */
	private static int duration(int metres, int kmPerHour) {
		// A fixed speed here rather than the SDK's own travel times; e.g. 1000 m driving gives
		// round(1000 × 3.6 / 40) = 90 s, and walking gives 720 s.
		return (int) Math.round(metres * 3.6 / kmPerHour);
	}
}

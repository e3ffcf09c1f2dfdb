// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * After start(), reports the position set by the system properties baidu.location.lat /
 * baidu.location.lng (default 40.0403, 116.3087) on the main thread, then again every scan span
 * until stop().
 */
public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private int scanSpan;
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = new BDLocation(
					Double.parseDouble(System.getProperty("baidu.location.lat", "40.0403")),
					Double.parseDouble(System.getProperty("baidu.location.lng", "116.3087")));
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
			// Any positive span repeats here, even one under 1000 ms, whereas the Baidu SDK
			// locates only once when the span is below 1000 ms.
			if (started && scanSpan > 0) {
				handler.postDelayed(this, scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		scanSpan = option.scanSpan;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}

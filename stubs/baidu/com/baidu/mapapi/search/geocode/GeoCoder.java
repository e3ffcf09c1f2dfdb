// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * Answers a reverse geocode on the main thread with the city set by the system property
 * baidu.location.city (default 北京市) and an address made of that city and the position.
 */
public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		// The city comes from a property whatever the position; the Baidu SDK asks its server for
		// the real address.
		String city = System.getProperty("baidu.location.city", "北京市");
		LatLng p = option.location;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(String.format(Locale.US,
				"%s（%.4f，%.4f）", city, p.latitude, p.longitude), city);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}

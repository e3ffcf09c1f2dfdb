// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Empty; the SDK initializes itself here.
	 */
	public static void initialize(Context context) {
	}
}

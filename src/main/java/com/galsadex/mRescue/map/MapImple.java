/*
 * Starts MapActivity with the destination passed as the double extras "latitude" and "longitude",
 * which the route screen reads back under those keys.
 */
package com.galsadex.mRescue.map;

import android.content.Context;
import android.content.Intent;

/**
 * 导航：打开路线规划页面（MapActivity），终点为给定的经纬度
 */
public class MapImple implements MapInterface {

	@Override
	public void startMap(Context context, double destLat, double destLng) {
		Intent intent = new Intent(context, MapActivity.class);
		intent.putExtra("latitude", destLat);
		intent.putExtra("longitude", destLng);
		context.startActivity(intent);
	}

}

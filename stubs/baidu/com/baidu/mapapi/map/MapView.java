// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

/** A plain FrameLayout whose only child is a ZoomControls. */
public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addZoomControls(true);
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		addZoomControls(options == null || options.zoomControlsEnabled);
	}

	private void addZoomControls(boolean shown) {
		ZoomControls zoom = new ZoomControls(getContext());
		zoom.setVisibility(shown ? VISIBLE : GONE);
		addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.END));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty, like onPause and onDestroy; the Baidu SDK's versions resume, pause and release the
	 * map.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}

/*
 * A plain View with the XML inflation constructor and no drawing of its own.
 */
package com.galsadex.mRescue.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MyMapView extends View {

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


}

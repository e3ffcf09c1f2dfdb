/*
 * A bare View subclass with the code and XML constructors. It adds no drawing or behaviour beyond
 * View.
 */
package com.galsadex.mRescue.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel the listener interfaces name.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

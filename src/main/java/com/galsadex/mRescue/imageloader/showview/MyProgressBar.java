/*
 * Applies the horizontal style through the default-style attribute, so layouts need not set it.
 * Because setMax runs after the super call, it overrides any max given in XML.
 */
package com.galsadex.mRescue.imageloader.showview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar showing a picture's download progress, 0..100.
 */
public class MyProgressBar extends ProgressBar {

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}
}

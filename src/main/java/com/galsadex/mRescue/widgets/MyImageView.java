/*
 * Only the context constructor exists, so this view is created in code rather than inflated from
 * XML.
 */
package com.galsadex.mRescue.widgets;

import android.content.Context;
import android.widget.ImageView;

/**
 * One page of the home banner; the picture is set as its background.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}
}

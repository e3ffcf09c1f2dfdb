/*
 * The constructor ignores its Context. Every DisplayImage call goes to the library's global
 * instance, so that instance must already be initialised when this is used.
 */
package com.galsadex.mRescue.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads a picture from a URL into an ImageView through Universal Image Loader, which
 * MRescueApplication sets up.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
	}
}

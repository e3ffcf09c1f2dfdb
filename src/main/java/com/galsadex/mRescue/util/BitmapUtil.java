/*
 * Loads a picture file at reduced size in two decoding passes, then turns it upright according to
 * its EXIF orientation tag.
 */
package com.galsadex.mRescue.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtil {
	private static final int MAX_SIZE = 1024;

	/**
	 * 按比例缩小读取图片（长边不超过MAX_SIZE），并按EXIF方向旋转
	 */
	public static Bitmap revisionImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the long side fits. A 4000x3000 image gives 2000 at sample 2
		// and 1000 at sample 4, so it decodes at about 1000x750. An unreadable file leaves the
		// sizes at -1, and the loop stops at 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A failed decode returns null without reading EXIF.
		int degree = bitmap == null ? 0 : readPictureDegree(path);
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Only the three rotation values count. Normal, mirrored or unknown orientations and read
	 * errors all give 0, and the bitmap is returned unrotated.
	 */
	private static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
}

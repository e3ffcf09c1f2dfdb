/*
 * An ImageView that dims everything outside a centred square and outlines that square. clip()
 * renders the view into an offscreen bitmap with the overlay switched off, then cuts out the
 * square, so the result holds only the picture.
 */
package com.galsadex.mRescue.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a picture under a centred square crop frame; clip() returns what is inside the frame.
 */
public class ClipImageView extends ImageView {
	private final int mMargin;
	private final Paint mShade = new Paint();
	private final Paint mBorder = new Paint();
	/**
	 * True only while clip() draws offscreen, so the copy contains no shade or border.
	 */
	private boolean mClipping;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 20 dp margin in pixels, for example 40 px at density 2.
		mMargin = (int) (20 * getResources().getDisplayMetrics().density);
		mShade.setColor(0x99000000);
		mBorder.setColor(0xFFFFFFFF);
		mBorder.setStyle(Paint.Style.STROKE);
		mBorder.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** The square frame: the view's smaller side minus the margins, centred. */
	private Rect frame() {
		// On a 720x1280 view with a 40 px margin, the side is 640, left is 40 and top is 320. The
		// frame is recomputed from the current size on every call.
		int side = Math.min(getWidth(), getHeight()) - 2 * mMargin;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mClipping) {
			return;
		}
		Rect r = frame();
		// Four non-overlapping rectangles cover the area above, below, left and right of the
		// frame, so the shade is even and the frame stays clear.
		canvas.drawRect(0, 0, getWidth(), r.top, mShade);
		canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mShade);
		canvas.drawRect(0, r.top, r.left, r.bottom, mShade);
		canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mShade);
		canvas.drawRect(r, mBorder);
	}

	public Bitmap clip() {
		// The view must be laid out first, because createBitmap throws when the width or height is
		// 0.
		Bitmap all = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		mClipping = true;
		draw(new Canvas(all));
		mClipping = false;
		Rect r = frame();
		return Bitmap.createBitmap(all, r.left, r.top, r.width(), r.height());
	}
}

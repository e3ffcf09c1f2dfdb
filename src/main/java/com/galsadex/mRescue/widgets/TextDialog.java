/*
 * Builds the dialog layout, fills its title and message, and exposes the two button views for
 * callers to attach listeners. The constructor does all the setup, so the dialog can be shown as
 * soon as the listeners are set.
 */
package com.galsadex.mRescue.widgets;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galsadex.mRescue.R;

/**
 * Title and message with two buttons (layout dialog, as MDialog); callers give positive and
 * negative their listeners.
 */
public class TextDialog extends Dialog {
	public View positive;
	public View negative;

	public TextDialog(Context context, String title, String message) {
		super(context, R.style.dialog);
		// Must precede setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
		((TextView) findViewById(R.id.txt_title)).setText(title);
		((TextView) findViewById(R.id.txt_msg)).setText(message);
		positive = findViewById(R.id.btn_ok);
		negative = findViewById(R.id.btn_cancel);

		// Same width as MDialog: the shorter screen side minus 100 px.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// On a 1080x1920 screen the dialog is 980 px wide; the height wraps the content.
		getWindow().setLayout(Math.min(dm.widthPixels, dm.heightPixels) - 100,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}
}

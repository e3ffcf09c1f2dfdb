/*
 * A ProgressDialog preset with a message and an indeterminate spinner. Touches outside do not
 * close it, but the back key still can.
 */
package com.galsadex.mRescue.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal progress dialog showing a message while a request runs.
 */
public class MProgressDialog extends ProgressDialog {

	public MProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
	}
}

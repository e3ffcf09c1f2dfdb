/*
 * Maps a boolean to Toast's long or short duration; callers still have to call show().
 */
package com.galsadex.mRescue.widgets;

import android.content.Context;
import android.widget.Toast;

/**
 * Short hint shown as a Toast; the flag asks for the long duration.
 */
public class HintToast {

	public static Toast makeText(Context context, CharSequence text, boolean longTime) {
		return Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}
}

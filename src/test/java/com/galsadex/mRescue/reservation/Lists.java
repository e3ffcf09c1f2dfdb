/*
 * Shared list steps for the reservation and search tests. rows turns each data row into one string
 * by joining the text of its visible TextViews, skipping header and footer views by unwrapping
 * HeaderViewListAdapter. tap, tapFooter and pullDown imitate a user's touch, and each runs the
 * main looper afterwards so the app's handlers have run before the caller checks the result.
 */
package com.galsadex.mRescue.reservation;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** Steps on the app's lists (XListView or ListView) shared by the reservation and search tests. */
public final class Lists {

	private Lists() {
	}

	/** The shown text of each row the list's own adapter binds (headers and footers left out). */
	public static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> rows = new ArrayList<String>();
		// A null wrapped adapter gives an empty list rather than failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			StringBuilder text = new StringBuilder();
			collect(adapter.getView(i, null, list), text);
			rows.add(text.toString());
		}
		return rows;
	}

	private static void collect(View view, StringBuilder text) {
		// Hidden views and everything under them add no text, so a row reads only as the user sees
		// it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Texts are gathered depth-first, each followed by '|'; a row with visible texts "A"
			// and "B" reads "A|B|".
			text.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** Taps a data row (0 = the first below the headers). */
	public static void tap(ListView list, int row) {
		// Headers come first in the adapter, so with one header, data row 0 is adapter position 1.
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the "more" footer; false when the list shows none. */
	public static boolean tapFooter(ListView list) {
		if (list.getFooterViewsCount() == 0) {
			return false;
		}
		// The footer is the adapter's last position, so clicking it is a tap on the "more" footer.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** Pulls the list down by 400 px and lets go, as a finger asking for a refresh. */
	public static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		float[] ys = {10, 210, 410};
		// DOWN at y 10, two MOVEs to 210 and 410, then UP at 410: the y index is capped at 2, so
		// the release happens where the last move ended.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// Events are 20 ms apart and all at x 50, so the gesture is a straight vertical pull
			// of 400 px.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[Math.min(i, 2)], 0);
			e.setLocation(50, ys[Math.min(i, 2)]);
			list.onTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

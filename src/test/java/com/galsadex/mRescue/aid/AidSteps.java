/*
 * Helpers shared by the aid screen tests for reaching data rows, taps, pulls, dialogs and results.
 * They work on fresh row views that the list's own adapter builds, not on the rows on screen. They
 * index those rows so that 0 is the first row below the headers. Every action idles the main
 * looper afterwards, so the app's posted work has run before the test checks anything.
 */
package com.galsadex.mRescue.aid;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.widgets.TextDialog;

/** Steps on the aid screens shared by the centre, map, route and doctor tests. */
public final class AidSteps {

	private AidSteps() {
	}

	/** The nearby-centres screen, opened with the plain intent the home tile sends. */
	public static AidActivity_updated openAid() {
		// setup takes the screen through create, start and resume.
		return Robolectric.buildActivity(AidActivity_updated.class,
				new Intent(RuntimeEnvironment.getApplication(), AidActivity_updated.class)).setup().get();
	}

	/** The rows the list's own adapter binds (headers and footers left out). */
	public static View row(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		// Unwrapped because addHeaderView wraps the adapter; without this, index 0 would be the
		// pull header.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// A fresh view each call, so clicks on it run the listeners getView set, not those of the
		// row on screen.
		return adapter.getView(i, null, list);
	}

	public static int count(ListView list) {
		// Example: 12 adapter positions with one header and one footer give 10 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of one view of a row. */
	public static String cell(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	/** The centre names shown, in order, without the "n." the rows put before them. */
	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			// Strips a leading number and dot, for example "3.Name" becomes "Name".
			names.add(cell(list, i, R.id.hospital_name).replaceFirst("^\\d+\\.", ""));
		}
		return names;
	}

	/** Taps a view inside a data row. */
	public static void tapIn(ListView list, int i, int id) {
		row(list, i).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a data row (0 = the first below the headers). */
	public static void tapRow(ListView list, int i) {
		// With XListView's single header, i = 0 becomes position 1; the id passed is always 0.
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the "more" footer. */
	public static void tapFooter(ListView list) {
		// The last adapter position is the footer only while one is attached; on an XListView its
		// click calls startLoadMore.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down by 400 px and lets go. */
	public static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Traced through XListView: the two 200 px moves add 100 px each, so the header is 200 px
		// high at the release. That starts a refresh when mHeaderMax is smaller, that is, below
		// about density 3.3.
		float[] ys = {10, 210, 410, 410};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// Events are 20 ms apart at x = 50.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0);
			list.onTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The title of the confirm dialog now showing; then presses its positive button. */
	public static String confirm() {
		// The latest dialog must be a TextDialog, or the cast fails.
		TextDialog dialog = (TextDialog) ShadowDialog.getLatestDialog();
		String title = ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString();
		// Presses the positive button after the title has been read.
		dialog.positive.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return title;
	}

	/** Presses Back on a screen that set a result, and hands the result to the screen that asked. */
	public static void backWithResult(Activity from, Activity to, Intent request) {
		// Back must make the screen set its result and finish before that result is read.
		from.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_BACK));
		// request must be an intent that the receiving screen started, so the result can be
		// matched to it.
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}

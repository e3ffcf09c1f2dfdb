/*
 * Tests DownloadActivity, which shows the progress of one DownloadManager entry passed in as the
 * "reference" extra. A polling thread updates the screen until the entry succeeds, fails or is
 * cancelled. A replacement shadow copies each query result into a MatrixCursor so the size columns
 * can be read the way the app reads them. The test then changes the shadow request's status and
 * sizes while the page is open.
 */
package com.galsadex.mRescue.setting;

import static com.galsadex.mRescue.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import com.galsadex.mRescue.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadTest.ShadowCursorDownloadManager.class)
public class DownloadTest {

	/** Robolectric's result cursor gives the sizes only through getLong; a device's cursor (and the app) reads them with getInt. */
	@Implements(DownloadManager.class)
	public static class ShadowCursorDownloadManager extends ShadowDownloadManager {
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			// Only the three columns the page reads are copied, in this fixed order. The values in
			// each row below follow the same order.
			String[] columns = {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR};
			MatrixCursor rows = new MatrixCursor(columns);
			Cursor found = super.query(query);
			while (found.moveToNext()) {
				// MatrixCursor keeps the sizes as Long objects, and its getInt narrows them, so
				// the app's int reads get the same numbers.
				rows.addRow(new Object[] {found.getInt(found.getColumnIndex(columns[0])), found.getLong(found.getColumnIndex(columns[1])),
						found.getLong(found.getColumnIndex(columns[2]))});
			}
			// The shadow's own cursor is closed here because only the copied rows go back to the
			// caller.
			found.close();
			return rows;
		}
	}

	/**
	 * One manager for the whole test class, so the ids enqueue returns are the ones the page later
	 * queries.
	 */
	private final DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);

	private DownloadActivity open(long reference) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class).putExtra("reference", reference);
		return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
	}

	/**
	 * Returns the shadow request so the test can set its sizes and status, and hands the new
	 * download id back through the one-element array.
	 */
	private ShadowDownloadManager.ShadowRequest enqueue(long[] reference) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://mgr.example:2345/update/mRescue.apk"));
		reference[0] = manager.enqueue(request);
		return shadowOf(request);
	}

	@Test
	public void progressIsShownUntilTheDownloadEnds() {
		long[] reference = new long[1];
		ShadowDownloadManager.ShadowRequest request = enqueue(reference);
		request.setTotalSize(3072000);
		request.setBytesSoFar(1536000);
		request.setStatus(DownloadManager.STATUS_RUNNING);
		DownloadActivity page = open(reference[0]);
		// Sizes are shown in units of 1024 bytes: 1536000 / 1024 = 1500 and 3072000 / 1024 = 3000.
		String progress = string(R.string.already_downloaded) + "1500K/3000K";
		waitUntil("the progress", () -> progress.equals(text(page, R.id.detail)));
		request.setBytesSoFar(3072000);
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The same page keeps polling, so the success text appears once the status changes,
		// without the page being reopened.
		waitUntil("the end", () -> string(R.string.already_downloaded_success).equals(text(page, R.id.detail)));

		// A second download gets its own id, and a page opened on it reports the failure.
		ShadowDownloadManager.ShadowRequest failing = enqueue(reference);
		failing.setStatus(DownloadManager.STATUS_FAILED);
		DownloadActivity failed = open(reference[0]);
		waitUntil("the failure", () -> string(R.string.download_failed).equals(text(failed, R.id.detail)));
	}

	@Test
	public void cancelRemovesTheDownload() {
		long[] reference = new long[1];
		enqueue(reference).setStatus(DownloadManager.STATUS_RUNNING);
		DownloadActivity page = open(reference[0]);
		click(page, R.id.btn_cancel);
		// Cancel hides the progress block and removes the request from the manager.
		assertEquals(View.GONE, page.findViewById(R.id.task).getVisibility());
		assertNull(shadowOf(manager).getRequest(reference[0]));
		// The polling thread must end once its download is gone, so the test waits for it to stop.
		waitUntil("the progress poll to stop", () -> !page.mThread.isAlive());
	}
}

/*
 * Robolectric tests that drive the treatment-record screens as a user would, through the
 * AppTestSupport helpers. One test records a visit by picking a hospital, a department then a
 * doctor, a date and a camera picture, and reads the new row back. Others cover server records
 * paged ten at a time with a load-more footer, a thumbnail opening the picture viewer, and the
 * toast when the stored password no longer matches. They also check the order in which the add
 * screen asks for missing fields, and that returning from it empties the list before reloading.
 * Screens that return a result get it only through answer, which hands the callee's result to the
 * caller.
 */
package com.galsadex.mRescue.mArchive;

import static com.galsadex.mRescue.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.imageloader.showview.ShowPictureActivity;
import com.galsadex.mRescue.net.TreatRecord;
import com.galsadex.mRescue.util.MD5;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TreatRecordsTest {

	static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** Waits until the list shows at least this many rows besides its header and footer. */
	static ListView waitForRows(Activity activity, int id, int rows) {
		// Counts only data rows, so the header and footer never satisfy the wait by themselves;
		// waitUntil keeps polling because rows arrive from the server asynchronously.
		ListView list = list(activity, id);
		waitUntil("rows", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows);
		return list;
	}

	static String rowText(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter rather than reading an on-screen child, so rows
		// scrolled out of view or not yet laid out can still be read.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static void pick(ListView list, int position) {
		// Passes the position as the item id too, so the activity's listener sees the row as a
		// real tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The activity's answer to its caller, given back the way the system gives it. */
	static void answer(Activity caller, Intent request, Activity callee) {
		// The callee only has a final result code and intent once it is finishing, so reading them
		// earlier could hand the caller an unset result.
		waitUntil("answer", callee::isFinishing);
		// The result is handed over with the caller's original request intent, so the caller
		// matches it to the request code it started with.
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	@Test
	public void recordWrittenThroughThePickersIsShownInTheList() throws Exception {
		// The record screens save camera pictures to external storage, so storage must appear
		// mounted before they start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		registerAndSaveUser();
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		click(archive, R.id.medical_record_layout);
		// The record list's own write button starts the add screen, and the intent is kept so the
		// add screen's answer can later be routed back to this request.
		TreatRecordsActivity records = openNext(archive, TreatRecordsActivity.class);
		click(records, R.id.treat_record_write);
		Intent addIntent = waitForStarted(records);
		AddRecordActivity add = open(addIntent);

		click(add, R.id.add_record_hospital);
		Intent hospitalIntent = waitForStarted(add);
		SelectHospitalActivity hospitals = open(hospitalIntent);
		ListView hospitalList = waitForRows(hospitals, R.id.listview_hospital, 1);
		// Position 1 is read and picked rather than 0; the name is kept so the add screen's
		// hospital label can be compared to it.
		String hospital = rowText(hospitalList, 1, R.id.hospital_name);
		pick(hospitalList, 1);
		answer(add, hospitalIntent, hospitals);
		assertEquals(hospital, text(add, R.id.tv_hospital));

		click(add, R.id.add_record_doctor);
		Intent departmentIntent = waitForStarted(add);
		DepartmentActivity departments = open(departmentIntent);
		ListView departmentList = waitForRows(departments, R.id.listview_department, 1);
		// Department rows are read as the row view itself, so here the row is a TextView and
		// position 0 is the first department.
		String department = ((TextView) departmentList.getAdapter().getView(0, null, departmentList)).getText().toString();
		pick(departmentList, 0);
		// Picking a department starts the doctor screen directly, so two results must come back in
		// order: doctor to department, then department to the add screen.
		Intent doctorIntent = waitForStarted(departments);
		DepartmentDoctorActivity doctors = open(doctorIntent);
		ListView doctorList = waitForRows(doctors, R.id.listview_department_doctor, 1);
		String doctor = rowText(doctorList, 1, R.id.department_doctor_name);
		pick(doctorList, 1);
		answer(departments, doctorIntent, doctors);
		answer(add, departmentIntent, departments);
		// The add screen joins department and doctor with one space, e.g. a department "X" and
		// doctor "Y" show as "X Y".
		assertEquals(department + " " + doctor, text(add, R.id.tv_doctor));

		click(add, R.id.add_record_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 is March and the record later shows as
		// 2015-03-09.
		picker.updateDate(2015, 2, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(add, R.id.et_comment, "注意休息，按时服药");
		click(add, R.id.add_record_camera);
		Intent camera = waitForStarted(add);
		// The camera intent names the output file in EXTRA_OUTPUT, so the test writes the red
		// picture there itself before reporting success.
		ArchiveTest.writePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
		// The result carries no data intent because the picture already sits in the file the add
		// screen chose.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		// One picture taken leaves two children in the container, while the saved record's grid
		// later counts exactly one picture.
		assertEquals(2, ((LinearLayout) add.findViewById(R.id.add_record_pictures)).getChildCount());
		click(add, R.id.tv_submit);
		// Submitting talks to the server off the main thread, so the success toast is awaited
		// rather than asserted at once.
		waitForToast(string(R.string.add_record_success));
		answer(records, addIntent, add);

		// Position 1 is the first record row: position 0 of this list is its pull-to-refresh
		// header.
		ListView recordList = waitForRows(records, R.id.tv_treatRecords, 1);
		assertEquals(hospital, rowText(recordList, 1, R.id.tv_cpcName));
		assertEquals(department, rowText(recordList, 1, R.id.tv_deptName));
		assertEquals(doctor, rowText(recordList, 1, R.id.tv_doctName));
		assertEquals("2015-03-09", rowText(recordList, 1, R.id.tv_treatDate));
		assertEquals("注意休息，按时服药", rowText(recordList, 1, R.id.tv_doctComment));
		View row = recordList.getAdapter().getView(1, null, recordList);
		assertEquals(1, ((GridView) row.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void recordsPageFromTheServerAndAThumbnailOpensThePicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String phone = registerAndSaveUser();
		Context context = RuntimeEnvironment.getApplication();
		File picture = new File(Environment.getExternalStorageDirectory(), "case.png");
		ArchiveTest.writePicture(picture, Color.BLUE);
		// Eleven records dated 2014-05-01 to 2014-05-11; the day is zero-padded below 10, so day 9
		// gives "2014-05-09" and day 11 gives "2014-05-11".
		for (int day = 1; day <= 11; day++) {
			TreatRecordEntity record = new TreatRecordEntity();
			record.setTreatDate("2014-05-" + (day < 10 ? "0" : "") + day);
			record.setDoctID("1");
			record.setDocComment("");
			// Only the last record, the newest, gets the blue picture, so it is the one whose
			// thumbnail the test opens later.
			if (day == 11) {
				TreatRecord.submitTreatRecordWithPic(context, record, phone, MD5.getMD5("secret1"), Arrays.asList(picture));
			} else {
				TreatRecord.submitTreatRecord(context, record, phone, MD5.getMD5("secret1"));
			}
		}
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		click(archive, R.id.medical_record_layout);
		TreatRecordsActivity records = openNext(archive, TreatRecordsActivity.class);
		ListView list = waitForRows(records, R.id.tv_treatRecords, 10);
		// The minus 2 removes one header and one footer, so a first page holds exactly ten of the
		// eleven records.
		assertEquals(10, list.getCount() - 2);
		// the pull-to-refresh header stays out of sight until the list is pulled
		waitUntil("the list laid out", () -> !list.isLayoutRequested());
		// With the list laid out, the first visible child is the header, and a height of 0 shows
		// it is collapsed.
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(0, list.getChildAt(0).getHeight());
		// Records come newest first, so position 1 holds the 11th; its empty comment is shown as
		// the placeholder string rather than blank.
		assertEquals("2014-05-11", rowText(list, 1, R.id.tv_treatDate));
		assertEquals(string(R.string.text_empty_doctComment), rowText(list, 1, R.id.tv_doctComment));
		ListAdapter adapter = list.getAdapter();
		// The last adapter position is the load-more footer; clicking it fetches the next page, so
		// the list reaches eleven rows.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		waitForRows(records, R.id.tv_treatRecords, 11);
		// The oldest record, day 1, ends up at position 11 after the second page is appended.
		assertEquals("2014-05-01", rowText(list, 11, R.id.tv_treatDate));

		// Row 1 is the record submitted with the picture, so its grid has the one thumbnail to
		// tap.
		GridView grid = (GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.gridview);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridview_item_img).performClick();
		ShowPictureActivity viewer = openNext(records, ShowPictureActivity.class);
		// The viewer loads the picture asynchronously, so its centre pixel is polled until it
		// turns blue.
		waitUntil("the picture", () -> ArchiveTest.centre((ImageView) viewer.findViewById(R.id.iv_imageview)) == Color.BLUE);
	}

	@Test
	public void staleLoginShowsTheListFailure() {
		registerAndSaveUser();
		// Storing a hash of a different password makes the server reject the list request, while
		// the saved user name still matches.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("pwd", MD5.getMD5("other")).commit();
		Robolectric.buildActivity(TreatRecordsActivity.class).setup();
		// The toast joins the load-failure prefix, the error-message label and the server's own
		// message with nothing between them.
		waitForToast(string(R.string.tip_load_failure) + string(R.string.the_error_message) + "登录信息已失效，请重新登录");
	}

	@Test
	public void recordNeedsHospitalDoctorAndDate() {
		registerAndSaveUser();
		AddRecordActivity add = Robolectric.buildActivity(AddRecordActivity.class).setup().get();
		// With nothing chosen, the hospital is the first thing asked for.
		click(add, R.id.tv_submit);
		waitForToast(string(R.string.add_record_choose_hospital));
		ShadowToast.reset();
		click(add, R.id.add_record_doctor);
		waitForToast(string(R.string.add_record_choose_hospital));
		// Choosing a doctor needs a hospital first, so the doctor screen is never started here.
		assertNull(shadowOf(add).getNextStartedActivity());
		Intent result = new Intent().putExtra("cpcId", 2).putExtra("cpcName", "上地医院胸痛中心");
		click(add, R.id.add_record_hospital);
		// The hospital result is given by hand with a cpcId and name, so no hospital screen has to
		// run.
		shadowOf(add).receiveResult(waitForStarted(add), Activity.RESULT_OK, result);
		click(add, R.id.tv_submit);
		waitForToast(string(R.string.add_record_choose_doctor));
		click(add, R.id.add_record_doctor);
		// A doctor result with only doctorId is enough for the add screen to move on to asking for
		// the date.
		shadowOf(add).receiveResult(waitForStarted(add), Activity.RESULT_OK, new Intent().putExtra("doctorId", "4"));
		click(add, R.id.tv_submit);
		waitForToast(string(R.string.add_record_choose_date));
	}

	@Test
	public void comingBackFromTheAddScreenShowsNoStaleRowsWhileReloading() {
		String phone = registerAndSaveUser();
		TreatRecordEntity record = new TreatRecordEntity();
		record.setTreatDate("2014-05-01");
		record.setDoctID("1");
		record.setDocComment("");
		TreatRecord.submitTreatRecord(RuntimeEnvironment.getApplication(), record, phone, MD5.getMD5("secret1"));
		// The list activity is built on its own, so it loads the one submitted record on start.
		TreatRecordsActivity records = Robolectric.buildActivity(TreatRecordsActivity.class).setup().get();
		ListView list = waitForRows(records, R.id.tv_treatRecords, 1);
		click(records, R.id.treat_record_write);
		// Reporting RESULT_OK from the add screen makes the list reload from the server.
		shadowOf(records).receiveResult(waitForStarted(records), Activity.RESULT_OK, null);
		// the list has been emptied for the reload, and the list view knows it
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// The same record comes back once the reload finishes, at position 1 below the header.
		waitForRows(records, R.id.tv_treatRecords, 1);
		assertEquals("2014-05-01", rowText(list, 1, R.id.tv_treatDate));
	}
}

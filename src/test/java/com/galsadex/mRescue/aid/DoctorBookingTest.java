/*
 * Robolectric tests of the doctors tab on the reservations screen and the doctor detail screen.
 * They cover the week of working slots, booking a slot and booking it twice, making a doctor the
 * default and cancelling it, the login prompts when logged out, and a reused row whose blank slot
 * must not react. `reservations` builds the screen, `doctors` switches to the doctors tab and
 * waits for the first page, and `openDoctor` opens a detail screen from a row. The detail screen's
 * default button reorders the list that is still held on the reservations screen, so the tests
 * watch that list while the detail screen stays open. Native graphics mode gives real text layout,
 * which the slot height check needs.
 */
package com.galsadex.mRescue.aid;

import static com.galsadex.mRescue.AppTestSupport.click;
import static com.galsadex.mRescue.AppTestSupport.openNext;
import static com.galsadex.mRescue.AppTestSupport.registerAndSaveUser;
import static com.galsadex.mRescue.AppTestSupport.string;
import static com.galsadex.mRescue.AppTestSupport.text;
import static com.galsadex.mRescue.AppTestSupport.waitForToast;
import static com.galsadex.mRescue.AppTestSupport.waitUntil;
import static com.galsadex.mRescue.aid.AidSteps.cell;
import static com.galsadex.mRescue.aid.AidSteps.confirm;
import static com.galsadex.mRescue.aid.AidSteps.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.LoginActivity;
import com.galsadex.mRescue.reservation.ReservationActivity;
import com.galsadex.mRescue.util.Constant;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoctorBookingTest {

	/** The doctors tab of the reservations screen, once its first page shows. */
	static ListView doctors(ReservationActivity reservations) {
		click(reservations, R.id.nav_tv_doctor);
		ListView list = reservations.findViewById(R.id.listview_res_doctor);
		waitUntil("the doctors", () -> count(list) == 10 && "张建国".equals(cell(list, 0, R.id.res_doctor_name)));
		return list;
	}

	static DoctorDetailActivity openDoctor(ReservationActivity reservations, ListView list, int row) {
		// `openNext` takes the activity the reservations screen just started, as a
		// `DoctorDetailActivity`.
		AidSteps.tapRow(list, row);
		DoctorDetailActivity detail = openNext(reservations, DoctorDetailActivity.class);
		waitUntil("the doctor's detail", () -> detail.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		return detail;
	}

	/**
	 * Builds the screen with an explicit intent to its own class and runs it up to resumed.
	 */
	static ReservationActivity reservations() {
		return Robolectric.buildActivity(ReservationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReservationActivity.class)).setup().get();
	}

	/**
	 * Checks that the login screen was started for a result with the login request code. The same
	 * start is also recorded as a plain start, so it is dropped here and later checks see only
	 * later starts.
	 */
	static void assertAsksForLogin(Activity from) {
		IntentForResult login = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(Constant.ACTION_REQUEST_CODE_LOGIN, login.requestCode);
		shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void aDoctorShowsTheWeekBooksATappedSlotAndBecomesThenStopsBeingMyDefault() {
		registerAndSaveUser();
		ReservationActivity reservations = reservations();
		ListView list = doctors(reservations);
		DoctorDetailActivity detail = openDoctor(reservations, list, 1);
		assertEquals("李秀兰", text(detail, R.id.doctor_detail_name));
		assertEquals("海淀区第一医院胸痛中心", text(detail, R.id.doctor_detail_hospital));
		assertEquals("副主任医师", text(detail, R.id.doctor_detail_role));

		// Tuesdays 08:00-11:30, Thursdays also 14:00-17:00: two days in the coming week
		ListView week = detail.findViewById(R.id.listview_doctor_work);
		// Only days with slots are listed: one Tuesday and one Thursday in the coming week.
		assertEquals(2, week.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			DayOfWeek day = LocalDate.parse(cell(week, i, R.id.work_date)).getDayOfWeek();
			// The weekday name is built from `getValue` minus 1; for example Thursday has value 4,
			// giving index 3 of the string.
			assertEquals("星期" + "一二三四五六日".charAt(day.getValue() - 1), cell(week, i, R.id.work_week));
			assertEquals("08:00-11:30", cell(week, i, R.id.work_time1));
			// Only Thursday has a second slot; on Tuesday that cell is blank.
			assertEquals(day == DayOfWeek.THURSDAY ? "14:00-17:00" : "", cell(week, i, R.id.work_time2));
		}
		// a slot shows its time whole, its lines within its height
		waitUntil("the week laid out", () -> week.getChildCount() == 2 && !week.isLayoutRequested());
		TextView slot = week.getChildAt(0).findViewById(R.id.work_time1);
		// The text's laid-out height must fit in the view's height minus its top and bottom
		// padding, so no line is cut off.
		assertTrue(slot.getLayout().getHeight() <= slot.getHeight() - slot.getTotalPaddingTop() - slot.getTotalPaddingBottom());

		AidSteps.tapIn(week, 0, R.id.work_time1);
		assertEquals(string(R.string.res_dialog_title), confirm());
		waitForToast(string(R.string.make_an_appointment_success));
		// A second booking of the same slot is rejected with the already-booked toast.
		AidSteps.tapIn(week, 0, R.id.work_time1);
		confirm();
		waitForToast("您已预约该时段");

		click(detail, R.id.set_default_btn);
		assertEquals(string(R.string.add_doctor_dialog_title), confirm());
		waitForToast(string(R.string.set_default_doctor_success));
		// The hint switches to the cancel text, and the button's next tap cancels.
		assertEquals(string(R.string.cancle_default), text(detail, R.id.set_default_hint));
		// The list on the reservations screen moves the default doctor to row 0 while the detail
		// screen is still open.
		waitUntil("my default doctor first", () -> "李秀兰".equals(cell(list, 0, R.id.res_doctor_name)));

		click(detail, R.id.set_default_btn);
		assertEquals(string(R.string.cancle_doctor_dialog_title), confirm());
		waitForToast(string(R.string.cancle_default_doctor_success));
		assertEquals(string(R.string.set_default), text(detail, R.id.set_default_hint));
		// With no default left, the list returns to id order.
		waitUntil("the doctors by id again", () -> "张建国".equals(cell(list, 0, R.id.res_doctor_name)));
	}

	@Test
	public void loggedOutASlotAndTheDefaultButtonAskForLogin() {
		ReservationActivity reservations = reservations();
		DoctorDetailActivity detail = openDoctor(reservations, doctors(reservations), 0);
		ListView week = detail.findViewById(R.id.listview_doctor_work);
		AidSteps.tapIn(week, 0, R.id.work_time1);
		assertAsksForLogin(detail);
		click(detail, R.id.set_default_btn);
		assertAsksForLogin(detail);
	}

	@Test
	public void aRowReusedForADayWithFewerSlotsLeavesItsBlankSlotsUntappable() {
		ReservationActivity reservations = reservations();
		DoctorDetailActivity detail = openDoctor(reservations, doctors(reservations), 1);
		ListView week = detail.findViewById(R.id.listview_doctor_work);
		ListAdapter days = week.getAdapter();
		// Tuesdays one slot, Thursdays two: the Thursday row is shown again for the Tuesday
		int thursday = cell(week, 0, R.id.work_time2).isEmpty() ? 1 : 0;
		// The Thursday row is built first and then passed as the convert view for the other day,
		// as a `ListView` does when recycling rows.
		View row = days.getView(1 - thursday, days.getView(thursday, null, week), week);
		assertEquals("", ((TextView) row.findViewById(R.id.work_time2)).getText().toString());
		row.findViewById(R.id.work_time2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No screen was started, so the blank second slot ignored the click.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}

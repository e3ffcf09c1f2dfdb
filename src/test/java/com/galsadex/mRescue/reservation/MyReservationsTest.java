/*
 * Tests the "my reservations" list of ReservationActivity against the server. Bookings are made
 * and cancelled directly through the app's net calls, standing in for other screens or devices,
 * and the list is then checked by state filter, after a cancel, after a stale login or a logout,
 * and after a pull to refresh. The worker pool and main looper are drained where replies could
 * arrive out of order, so only the reply for the current state may remain shown.
 */
package com.galsadex.mRescue.reservation;

import static com.galsadex.mRescue.AppTestSupport.click;
import static com.galsadex.mRescue.AppTestSupport.openNext;
import static com.galsadex.mRescue.AppTestSupport.registerAndSaveUser;
import static com.galsadex.mRescue.AppTestSupport.string;
import static com.galsadex.mRescue.AppTestSupport.text;
import static com.galsadex.mRescue.AppTestSupport.type;
import static com.galsadex.mRescue.AppTestSupport.waitForToast;
import static com.galsadex.mRescue.AppTestSupport.waitUntil;
import static com.galsadex.mRescue.reservation.Lists.pullDown;
import static com.galsadex.mRescue.reservation.Lists.rows;
import static com.galsadex.mRescue.reservation.ReservationTest.filter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.LoginActivity;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.aid.DoctorEntity;
import com.galsadex.mRescue.entity.ScheduleEntity;
import com.galsadex.mRescue.net.Doctor;
import com.galsadex.mRescue.net.Reservation;
import com.galsadex.mRescue.util.MD5;
import com.galsadex.mRescue.widgets.TextDialog;

@RunWith(RobolectricTestRunner.class)
public class MyReservationsTest {

	private static final String PWD = MD5.getMD5("secret1");

	/** The schedule ids of a doctor's week, read by the app's own getDoctorInfo. */
	@SuppressWarnings("unchecked")
	private static List<Integer> slots(String phone, int doctorId) throws Exception {
		// Takes the schedule ids day by day and then time by time, so index 0 is the doctor's
		// first listed slot.
		DoctorEntity doctor = Doctor.getDoctorInfo(RuntimeEnvironment.getApplication(), phone, PWD, doctorId);
		Field field = DoctorEntity.class.getDeclaredField("scheduleList"); // no getter in this branch
		field.setAccessible(true);
		List<Integer> ids = new ArrayList<Integer>();
		for (ScheduleEntity day : (List<ScheduleEntity>) field.get(doctor)) {
			for (ScheduleEntity.TimeEntity time : day.getTimeList()) {
				ids.add(time.getScheduleId());
			}
		}
		return ids;
	}

	private static void book(String phone, int scheduleId) {
		Map<String, Object> result = Reservation.submitAppointment(RuntimeEnvironment.getApplication(), phone, PWD, scheduleId);
		// The result map is the failure message, so a refused booking shows the server's full
		// reply.
		assertEquals(result.toString(), 0, result.get("errorCode"));
	}

	/** Cancels the first not-yet-visited booking on the server, as another device would. */
	@SuppressWarnings("unchecked")
	private static void cancelFirstBooked(String phone) {
		Context app = RuntimeEnvironment.getApplication();
		// Takes the first entry of the list the server returns for these arguments and cancels it
		// by its id.
		String id = ((List<MyReservationEntity>) Reservation.getAppointmentList(app, phone, PWD, 1, 1).get("recordList")).get(0).getId();
		assertEquals(0, Reservation.cancelAppointment(app, phone, PWD, id).get("errorCode"));
	}

	/** True once the app's worker threads have finished and their replies are handled. */
	private static boolean repliesHandled() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) MRescueApplication.getThreadPool();
		// Returns false without running the main looper while any task runs or waits, so waitUntil
		// keeps polling until every reply is in.
		if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
			return false;
		}
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	private static View row(ListView list, int row) {
		// Bypasses the header wrapper, so row is an index into the data rows alone.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list);
	}

	@Test
	public void bookedOnesAreListedByStateAndOneCanBeCancelled() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String phone = registerAndSaveUser();
		List<Integer> slots = slots(phone, 7);
		book(phone, slots.get(0));
		ReservationActivity reservations = ReservationTest.open();
		click(reservations, R.id.nav_tv_mReservation);
		assertEquals("我的预约-未就诊", text(reservations, R.id.title_text));
		ListView mine = (ListView) reservations.findViewById(R.id.xlv_myReservation);
		waitUntil("the booked one", () -> rows(mine).size() == 1 && rows(mine).get(0).contains("赵国华|"));

		// a booking made on a doctor's screen, which then sends its success broadcast
		book(phone, slots.get(1));
		// The success broadcast alone makes the open list reload and pick up the second booking.
		app.sendBroadcast(new Intent("com.galsadex.mRescue.reservation.success"));
		waitUntil("both booked ones", () -> rows(mine).size() == 2);

		row(mine, 1).findViewById(R.id.reservation_cancel).performClick();
		((TextDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		waitForToast("取消预约成功");
		assertEquals(1, rows(mine).size());

		// cancelled meanwhile elsewhere: the server's refusal shows and the row stays
		cancelFirstBooked(phone);
		row(mine, 0).findViewById(R.id.reservation_cancel).performClick();
		((TextDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		waitForToast("该预约不能取消");
		assertEquals(1, rows(mine).size());

		filter(reservations, 3);
		assertEquals("我的预约-已取消", text(reservations, R.id.title_text));
		waitUntil("the cancelled ones", () -> rows(mine).size() == 2);
		// Rows in the cancelled state show no cancel button text.
		assertTrue(!rows(mine).get(0).contains(string(R.string.res_cancel_btn)));
		filter(reservations, 1);
		// The empty list shows a different hint string here than the one used when nothing is
		// booked.
		waitUntil("none finished", () -> rows(mine).isEmpty()
				&& string(R.string.no_res2).equals(text(reservations, R.id.reservation_hint)));
	}

	@Test
	public void aStaleLoginShowsTheServersMessageAndLoggedOutAsksForLogin() {
		String phone = registerAndSaveUser();
		ReservationActivity reservations = ReservationTest.open();
		click(reservations, R.id.nav_tv_mReservation);
		waitUntil("none booked", () -> string(R.string.no_res1).equals(text(reservations, R.id.reservation_hint)));
		User stale = new User();
		stale.setName(phone);
		stale.setPwd(MD5.getMD5("changed"));
		// Saving a user with a different password hash makes the next list request fail with the
		// server's stale-login message.
		AccountManage.saveUser(RuntimeEnvironment.getApplication(), stale);
		filter(reservations, 0);
		waitForToast("登录信息已失效，请重新登录");

		AccountManage.clearUser(RuntimeEnvironment.getApplication());
		// With no saved user, choosing a filter shows the login panel in place of the list.
		filter(reservations, 0);
		assertEquals(View.VISIBLE, reservations.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, reservations.findViewById(R.id.xlv_myReservation).getVisibility());
		click(reservations, R.id.login_btn);
		LoginActivity login = openNext(reservations, LoginActivity.class);
		type(login, R.id.user_name, phone);
		type(login, R.id.user_pwd, "secret1");
		click(login, R.id.user_login);
		waitUntil("logged in", login::isFinishing);
		// The login screen's result is handed back with its own starting intent as the request, as
		// the system would do.
		shadowOf(reservations).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(View.GONE, reservations.findViewById(R.id.login_layout).getVisibility());
		waitUntil("the list again", () -> reservations.findViewById(R.id.xlv_myReservation).getVisibility() == View.VISIBLE
				&& reservations.findViewById(R.id.reservation_hint).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aStateLeftBeforeItsListCameShowsNothingInTheNextOne() throws Exception {
		String phone = registerAndSaveUser();
		List<Integer> slots = slots(phone, 7);
		book(phone, slots.get(0));
		book(phone, slots.get(1));
		cancelFirstBooked(phone);
		ReservationActivity reservations = ReservationTest.open();
		click(reservations, R.id.nav_tv_mReservation);
		ListView mine = (ListView) reservations.findViewById(R.id.xlv_myReservation);
		waitUntil("the one still booked", () -> rows(mine).size() == 1);

		// cancelled ones picked, then not-yet-visited ones again before the cancelled list came
		for (int state : new int[] {3, 0}) {
			reservations.findViewById(R.id.title_filter_img).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView states = (ListView) popup.getContentView().findViewById(R.id.lv_filter_reservation);
			states.performItemClick(states.getAdapter().getView(state, null, states), state, 0);
		}
		waitUntil("a list", () -> !rows(mine).isEmpty());
		// Waits for every pending reply, so a late cancelled-list reply would have had its chance
		// to replace the rows.
		waitUntil("every list answered", MyReservationsTest::repliesHandled);
		assertEquals(1, rows(mine).size());
		// The row still shows a cancel button, so it is the remaining booking, not the cancelled
		// one.
		assertTrue(rows(mine).get(0).contains(string(R.string.res_cancel_btn)));
	}

	@Test
	public void aPullAfterTheLastOneWasCancelledElsewhereEmptiesTheList() throws Exception {
		String phone = registerAndSaveUser();
		book(phone, slots(phone, 7).get(0));
		ReservationActivity reservations = ReservationTest.open();
		click(reservations, R.id.nav_tv_mReservation);
		ListView mine = (ListView) reservations.findViewById(R.id.xlv_myReservation);
		waitUntil("the booked one", () -> rows(mine).size() == 1);
		// The booking is cancelled on the server only after the list shows it, so just a refresh
		// can reveal the change.
		cancelFirstBooked(phone);

		pullDown(mine);
		waitUntil("none booked", () -> reservations.findViewById(R.id.reservation_hint).getVisibility() == View.VISIBLE
				&& string(R.string.no_res1).equals(text(reservations, R.id.reservation_hint)));
		// The hint being shown is not enough: the old row must also be gone from the adapter.
		assertTrue(rows(mine).isEmpty());
	}
}

/*
 * Drives the reservation screens end to end under Robolectric. Each test opens ReservationActivity
 * and waits for its lists to fill from the server. It then taps rows or tabs and follows each
 * started activity with openNext, checking what the next screen shows. The filter helper works the
 * state popup on the my-reservations tab. It is shared with the recreate test, which runs after
 * registerAndSaveUser so that a user is signed in for that tab.
 */
package com.galsadex.mRescue.reservation;

import static com.galsadex.mRescue.AppTestSupport.click;
import static com.galsadex.mRescue.AppTestSupport.openNext;
import static com.galsadex.mRescue.AppTestSupport.registerAndSaveUser;
import static com.galsadex.mRescue.AppTestSupport.string;
import static com.galsadex.mRescue.AppTestSupport.text;
import static com.galsadex.mRescue.AppTestSupport.waitUntil;
import static com.galsadex.mRescue.reservation.Lists.pullDown;
import static com.galsadex.mRescue.reservation.Lists.rows;
import static com.galsadex.mRescue.reservation.Lists.tap;
import static com.galsadex.mRescue.reservation.Lists.tapFooter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.aid.DoctorDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

	/**
	 * Builds the activity with an explicit intent for its own class and runs it through create,
	 * start and resume, so its lists begin loading before the caller reads them.
	 */
	static ReservationActivity open() {
		return Robolectric.buildActivity(ReservationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReservationActivity.class)).setup().get();
	}

	/** Picks a row of the state filter on the my-reservations tab. */
	static void filter(ReservationActivity reservations, int row) {
		click(reservations, R.id.title_filter_img);
		// The popup is not part of the activity's view tree, so the only way to reach its list is
		// the latest popup window the shadow application recorded after the filter icon was
		// clicked.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap((ListView) popup.getContentView().findViewById(R.id.lv_filter_reservation), row);
		// Picking a row must also close the popup; a still-showing popup would mean the row's
		// click handler never ran.
		assertTrue(!popup.isShowing());
	}

	@Test
	public void hospitalsLeadToDepartmentsDoctorsAndADoctorsDetailAndTheTabsSwitch() {
		ReservationActivity reservations = open();
		ListView hospitals = (ListView) reservations.findViewById(R.id.listview_hospital);
		// The rows arrive asynchronously, so waitUntil polls until the first page holds ten rows
		// and the nearest centre comes first; a single read right after setup would see an empty
		// list.
		waitUntil("hospitals by distance", () -> rows(hospitals).size() == 10 && rows(hospitals).get(0).startsWith("上地医院胸痛中心|"));
		tap(hospitals, 0);
		DepartmentActivity departments = openNext(reservations, DepartmentActivity.class);
		ListView deptList = (ListView) departments.findViewById(R.id.listview_department);
		waitUntil("its departments", () -> rows(deptList).equals(Arrays.asList("心血管内科|", "急诊科|")));
		tap(deptList, 1);
		DepartmentDoctorActivity doctors = openNext(departments, DepartmentDoctorActivity.class);
		ListView doctorList = (ListView) doctors.findViewById(R.id.listview_department_doctor);
		waitUntil("the department's doctor", () -> rows(doctorList).size() == 1 && rows(doctorList).get(0).startsWith("杨丽|"));
		tap(doctorList, 0);
		DoctorDetailActivity detail = openNext(doctors, DoctorDetailActivity.class);
		waitUntil("the doctor's detail", () -> "杨丽".equals(text(detail, R.id.doctor_detail_name))
				&& "上地医院胸痛中心".equals(text(detail, R.id.doctor_detail_hospital)));

		// The doctor tab drives the same ViewPager as the hospital list, moving it to page 1
		// rather than starting another activity.
		click(reservations, R.id.nav_tv_doctor);
		assertEquals(1, ((ViewPager) reservations.findViewById(R.id.viewpager_reservation)).getCurrentItem());
		ListView allDoctors = (ListView) reservations.findViewById(R.id.listview_res_doctor);
		waitUntil("all doctors", () -> rows(allDoctors).size() == 10 && rows(allDoctors).get(0).startsWith("张建国|"));
		tap(allDoctors, 1);
		// A row on the all-doctors page starts the same detail screen as the department path, and
		// the second row (index 1) gives the second doctor.
		DoctorDetailActivity second = openNext(reservations, DoctorDetailActivity.class);
		waitUntil("the second doctor's detail", () -> "李秀兰".equals(text(second, R.id.doctor_detail_name)));

		click(reservations, R.id.nav_tv_mReservation);
		// The search icon is hidden on the my-reservations tab, so only the filter icon is left in
		// the title bar there.
		assertEquals(View.GONE, reservations.findViewById(R.id.title_search_img).getVisibility());
		filter(reservations, 2);
		// Row 2 of the filter list sets the title to the my-reservations text followed by that
		// state's name.
		assertEquals("我的预约-违约", text(reservations, R.id.title_text));
	}

	@Test
	public void moreHospitalsLoadEachTimeTheFooterIsTapped() {
		ReservationActivity reservations = open();
		ListView hospitals = (ListView) reservations.findViewById(R.id.listview_hospital);
		waitUntil("the first page", () -> rows(hospitals).size() == 10);
		// tapFooter returns whether a footer was there to tap, so the assertion also proves the
		// first page left paging switched on.
		assertTrue(tapFooter(hospitals));
		// The second page adds only four rows, giving 14 in all, and that stops at fourteen rather
		// than at a full twenty.
		waitUntil("the second page", () -> rows(hospitals).size() == 14);
		// Pulling down reloads from the first page and drops the second, so the count falls back
		// to ten; the next footer tap must again reach 14, which proves the refresh reset the page
		// counter.
		pullDown(hospitals);
		waitUntil("the first page again", () -> rows(hospitals).size() == 10);
		assertTrue(tapFooter(hospitals));
		waitUntil("the second page again", () -> rows(hospitals).size() == 14);
	}

	@Test
	public void afterTheScreenIsRecreatedTheStateFilterStillChangesMyReservations() {
		registerAndSaveUser();
		// recreate() destroys the activity and builds a new one, so the filter click handling
		// checked below has to be wired up again on the new instance.
		ReservationActivity reservations = Robolectric.buildActivity(ReservationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReservationActivity.class)).setup().recreate().get();
		click(reservations, R.id.nav_tv_mReservation);
		filter(reservations, 1);
		assertEquals("我的预约-已就诊", text(reservations, R.id.title_text));
		// For a signed-in user with no finished visits, the list stays empty and the hint view
		// shows the no_res2 text.
		waitUntil("none finished", () -> string(R.string.no_res2).equals(text(reservations, R.id.reservation_hint)));
	}
}

/*
 * Exercises SearchActivity as opened from the reservation and aid screens and as started directly
 * with pageTag and fromTag extras. The tests type a term, press the search icon and wait for the
 * hit lists to fill. Where a tapped hit leads depends on the origin: from reservations a centre
 * opens its departments, and from the aid screen a centre or doctor opens its detail screen.
 * Rejected input and empty results each show a toast, and leaving with back reports a failure
 * result code.
 */
package com.galsadex.mRescue.search;

import static com.galsadex.mRescue.AppTestSupport.click;
import static com.galsadex.mRescue.AppTestSupport.openNext;
import static com.galsadex.mRescue.AppTestSupport.string;
import static com.galsadex.mRescue.AppTestSupport.text;
import static com.galsadex.mRescue.AppTestSupport.type;
import static com.galsadex.mRescue.AppTestSupport.waitForToast;
import static com.galsadex.mRescue.AppTestSupport.waitUntil;
import static com.galsadex.mRescue.reservation.Lists.pullDown;
import static com.galsadex.mRescue.reservation.Lists.rows;
import static com.galsadex.mRescue.reservation.Lists.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.aid.AidActivity;
import com.galsadex.mRescue.aid.CpcDetailActivity;
import com.galsadex.mRescue.aid.DoctorDetailActivity;
import com.galsadex.mRescue.reservation.DepartmentActivity;
import com.galsadex.mRescue.reservation.ReservationActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Same create-start-resume setup as elsewhere, with an explicit intent so the activity sees
	 * its own component.
	 */
	private static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/**
	 * Typing alone does not search; the title bar's search icon starts the query with whatever the
	 * edit text holds.
	 */
	private static void search(SearchActivity search, String what) {
		type(search, R.id.title_search_et, what);
		click(search, R.id.title_search_img);
	}

	@Test
	public void aCentreFoundByNameFromReservationsOpensItsDepartments() {
		ReservationActivity reservations = start(ReservationActivity.class);
		// From reservations, the title search icon starts SearchActivity, which openNext picks up
		// from the started intents.
		click(reservations, R.id.title_search_img);
		SearchActivity search = openNext(reservations, SearchActivity.class);
		search(search, "回龙观");
		ListView hits = (ListView) search.findViewById(R.id.listview_hospital);
		// A partial name matches exactly one centre, and the wait polls until the asynchronous
		// result replaces the empty list.
		waitUntil("the centre found", () -> rows(hits).size() == 1 && rows(hits).get(0).startsWith("回龙观中心医院胸痛中心|"));

		tap(hits, 0);
		DepartmentActivity departments = openNext(search, DepartmentActivity.class);
		ListView list = (ListView) departments.findViewById(R.id.listview_department);
		waitUntil("its departments", () -> rows(list).equals(Arrays.asList("心血管内科|", "急诊科|")));
	}

	@Test
	public void aCentreAndADoctorFoundFromTheAidScreenOpenTheirDetails() {
		AidActivity aid = start(AidActivity.class);
		click(aid, R.id.title_search_img);
		SearchActivity search = openNext(aid, SearchActivity.class);
		search(search, "上地");
		ListView centres = (ListView) search.findViewById(R.id.listview_hospital);
		waitUntil("the centre found", () -> rows(centres).size() == 1);
		// Opened from the aid screen, a centre hit starts CpcDetailActivity rather than the
		// department list.
		tap(centres, 0);
		CpcDetailActivity centre = openNext(search, CpcDetailActivity.class);
		waitUntil("its detail", () -> "上地医院胸痛中心".equals(text(centre, R.id.cpc_detail_title)));

		// Switching to the doctor tab first makes the next search run on the doctor page, so its
		// hits appear in listview_doctor.
		click(aid, R.id.nav_tv_doctor);
		click(aid, R.id.title_search_img);
		search = openNext(aid, SearchActivity.class);
		search(search, "秀兰");
		ListView doctors = (ListView) search.findViewById(R.id.listview_doctor);
		waitUntil("the doctor found", () -> rows(doctors).size() == 1);
		tap(doctors, 0);
		DoctorDetailActivity doctor = openNext(search, DoctorDetailActivity.class);
		waitUntil("its detail", () -> "李秀兰".equals(text(doctor, R.id.doctor_detail_name))
				&& "海淀区第一医院胸痛中心".equals(text(doctor, R.id.doctor_detail_hospital)));
	}

	@Test
	public void refusedTextAndSearchesWithoutHitsShowTheirMessages() {
		// The same checks run once for each page tag, with the origin set to aid.
		for (String page : new String[] {"hospital", "doctor"}) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
					.putExtra("pageTag", page).putExtra("fromTag", "aid");
			SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
			// A term containing a space is refused with search_tag_error before any hit list is
			// shown.
			search(search, "胸痛 中心");
			waitForToast(string(R.string.search_tag_error));
			// Clears the recorded toasts so the next wait can only match the no-hit message, not
			// the earlier refusal still on record.
			ShadowToast.reset();
			search(search, "没有这个名字");
			// The no-hit message differs by page: hospitals and doctors each have their own
			// string.
			waitForToast(string(page.equals("hospital") ? R.string.no_hospital_hit : R.string.no_doctor_hit));
			click(search, R.id.title_back_img);
			// Leaving with back after no successful pick sets CODE_RESULT_FAIL as the activity's
			// result.
			assertEquals(SearchActivity.CODE_RESULT_FAIL, shadowOf(search).getResultCode());
		}
	}

	@Test
	public void aCentrePulledInBeforeAnySearchOpensItsDepartments() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("pageTag", "hospital").putExtra("fromTag", "reservation");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView centres = (ListView) search.findViewById(R.id.listview_hospital);
		// Before any term is entered, pulling the centre list down still loads centres. With
		// fromTag set to reservation, tapping one opens departments as in the searched case.
		pullDown(centres);
		waitUntil("the centres", () -> !rows(centres).isEmpty());
		tap(centres, 0);
		DepartmentActivity departments = openNext(search, DepartmentActivity.class);
		ListView list = (ListView) departments.findViewById(R.id.listview_department);
		waitUntil("its departments", () -> !rows(list).isEmpty());
	}
}

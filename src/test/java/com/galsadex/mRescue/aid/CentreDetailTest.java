/*
 * Robolectric tests of the centre detail screen opened from the aid list. They check the fields it
 * shows, making a centre the default and cancelling it again, and what the buttons do when nobody
 * is logged in. `located` waits for the first page of centres. `openDetail` taps a row and
 * captures the intent that started the detail screen into `request[0]`. `AidSteps.backWithResult`
 * needs that same intent later to carry the detail screen's result back to the aid list, so each
 * detail visit must run `openDetail` before its own `backWithResult`. The list is then expected to
 * reorder: the default centre goes first, and without a default the list returns to distance
 * order.
 */
package com.galsadex.mRescue.aid;

import static com.galsadex.mRescue.AppTestSupport.click;
import static com.galsadex.mRescue.AppTestSupport.open;
import static com.galsadex.mRescue.AppTestSupport.registerAndSaveUser;
import static com.galsadex.mRescue.AppTestSupport.string;
import static com.galsadex.mRescue.AppTestSupport.text;
import static com.galsadex.mRescue.AppTestSupport.waitForStarted;
import static com.galsadex.mRescue.AppTestSupport.waitForToast;
import static com.galsadex.mRescue.AppTestSupport.waitUntil;
import static com.galsadex.mRescue.aid.AidSteps.cell;
import static com.galsadex.mRescue.aid.AidSteps.confirm;
import static com.galsadex.mRescue.aid.AidSteps.count;
import static com.galsadex.mRescue.aid.AidSteps.openAid;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.LoginActivity;
import com.galsadex.mRescue.map.MapActivity;
import com.galsadex.mRescue.util.Constant;

@RunWith(RobolectricTestRunner.class)
public class CentreDetailTest {

	/** Taps a centre row and opens its detail screen once the server's details show. */
	static CpcDetailActivity openDetail(AidActivity_updated aid, ListView list, int row, Intent[] request) {
		// The tap goes to the row's info area, not the whole row, because the call and route areas
		// of a row start other screens.
		AidSteps.tapIn(list, row, R.id.layout_cpc_info);
		// The intent is stored through the one-element array so the caller gets both the opened
		// screen and the intent that started it.
		request[0] = waitForStarted(aid);
		CpcDetailActivity detail = open(request[0]);
		// The details arrive asynchronously, so any assertion made before the content view shows
		// would read empty fields.
		waitUntil("the centre's details", () -> detail.findViewById(R.id.content_view).getVisibility() == View.VISIBLE);
		return detail;
	}

	/**
	 * Waits for a full page of 10 rows with the nearest centre ranked first; the rank prefix "1."
	 * is part of the name cell. It returns the same list the later steps tap into.
	 */
	static ListView located(AidActivity_updated aid) {
		ListView list = aid.findViewById(R.id.listview_cpc);
		// Both conditions are needed: a full count alone could still be an earlier, differently
		// ordered list.
		waitUntil("the located centres", () -> count(list) == 10 && "1.上地医院胸痛中心".equals(cell(list, 0, R.id.hospital_name)));
		return list;
	}

	@Test
	public void aCentreShowsItsDetailsAndBecomesThenStopsBeingMyDefault() {
		registerAndSaveUser();
		AidActivity_updated aid = openAid();
		ListView list = located(aid);
		Intent[] request = new Intent[1];
		// Row 1 is the second-nearest centre; its parent centre makes the father row visible.
		CpcDetailActivity detail = openDetail(aid, list, 1, request);
		assertEquals("清河社区医院急救站", text(detail, R.id.cpc_detail_title));
		assertEquals("联系电话：010-62170003", text(detail, R.id.cpc_detail_phone));
		assertEquals("1级医院", text(detail, R.id.aid_cpclevel));
		assertEquals("海淀区清河中街18号", text(detail, R.id.cpc_detail_address));
		assertEquals("http://www.example.com/qh", text(detail, R.id.cpc_detail_url));
		assertEquals("海淀区第一医院胸痛中心", text(detail, R.id.cpc_detail_father_arrow));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.cpc_detail_father_layout).getVisibility());

		// `confirm` answers the dialog and returns its title, which tells whether the button
		// offered to set or to cancel the default.
		click(detail, R.id.set_default_btn);
		assertEquals(string(R.string.add_hospital_dialog_title), confirm());
		waitForToast("设为默认成功");
		// Returning the result makes the aid list reload with this centre at row 0.
		AidSteps.backWithResult(detail, aid, request[0]);
		waitUntil("my default centre first", () -> "1.清河社区医院急救站".equals(cell(list, 0, R.id.hospital_name)));

		// opened again, my default centre offers to cancel it
		CpcDetailActivity mine = openDetail(aid, list, 0, request);
		click(mine, R.id.set_default_btn);
		assertEquals(string(R.string.cancle_hospital_dialog_title), confirm());
		waitForToast("取消默认成功");
		AidSteps.backWithResult(mine, aid, request[0]);
		waitUntil("the centres by distance", () -> "1.上地医院胸痛中心".equals(cell(list, 0, R.id.hospital_name)));

		// another centre set and cancelled in one visit leaves no default: the list is by distance again
		CpcDetailActivity other = openDetail(aid, list, 2, request);
		assertEquals("回龙观中心医院胸痛中心", text(other, R.id.cpc_detail_title));
		click(other, R.id.set_default_btn);
		// Clears the toasts shown so far, including the identical success toasts from the first
		// round, so the waits below are met only by this visit's toasts.
		ShadowToast.reset();
		confirm();
		waitForToast("设为默认成功");
		// Same visit and same button: once set, it now cancels.
		click(other, R.id.set_default_btn);
		assertEquals(string(R.string.cancle_hospital_dialog_title), confirm());
		waitForToast("取消默认成功");
		AidSteps.backWithResult(other, aid, request[0]);
		waitUntil("the centres by distance again", () -> "1.上地医院胸痛中心".equals(cell(list, 0, R.id.hospital_name)));
	}

	@Test
	public void loggedOutTheDefaultButtonAsksForLoginWhileWebsiteAndAddressOpenTheirPages() {
		AidActivity_updated aid = openAid();
		CpcDetailActivity detail = openDetail(aid, located(aid), 0, new Intent[1]);
		// The nearest centre has no parent centre, so its father row stays hidden.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.cpc_detail_father_layout).getVisibility());

		click(detail, R.id.set_default_btn);
		// The login screen is started for a result with the login request code, so the detail
		// screen can react when the user comes back.
		IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(Constant.ACTION_REQUEST_CODE_LOGIN, login.requestCode);
		// A start for result is also recorded as a plain start; this drops it so the next
		// `getNextStartedActivity` returns the website intent.
		shadowOf(detail).getNextStartedActivity();

		click(detail, R.id.cpc_detail_url_layout);
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/sd", web.getDataString());

		click(detail, R.id.cpc_detail_address_layout);
		Intent route = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), route.getComponent().getClassName());
		// The address opens the map at this centre's coordinates, compared to within 1e-9.
		assertEquals(40.0398, route.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(116.3087, route.getDoubleExtra("longitude", 0), 1e-9);
	}
}

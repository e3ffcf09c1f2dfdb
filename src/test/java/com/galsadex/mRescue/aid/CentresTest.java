/*
 * Robolectric tests of the aid screen's list of nearby centres. The list first shows 10 centres
 * sorted by distance. Tapping the footer replaces them with the next page, and a pull down brings
 * the first page back. Each row can call the centre or route to it. The tests also cover a later
 * visit that shows the cached centres, offline use in which a GPS fix sorts the cache, a rejected
 * saved login, the time spent on the screen being reported, and key handling. `setNetwork` changes
 * connectivity and broadcasts the change as the system would. The GPS tests clear
 * `MLocationManager`'s static instance first, so a fresh one binds to this test's shadowed
 * `LocationManager`.
 */
package com.galsadex.mRescue.aid;

import static com.galsadex.mRescue.AppTestSupport.registerAndSaveUser;
import static com.galsadex.mRescue.AppTestSupport.serverLog;
import static com.galsadex.mRescue.AppTestSupport.string;
import static com.galsadex.mRescue.AppTestSupport.waitForToast;
import static com.galsadex.mRescue.AppTestSupport.waitUntil;
import static com.galsadex.mRescue.aid.AidSteps.cell;
import static com.galsadex.mRescue.aid.AidSteps.count;
import static com.galsadex.mRescue.aid.AidSteps.names;
import static com.galsadex.mRescue.aid.AidSteps.openAid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;

import com.galsadex.mRescue.AppTestSupport;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.map.MLocationManager;
import com.galsadex.mRescue.map.MapActivity;

@RunWith(RobolectricTestRunner.class)
public class CentresTest {

	@Test
	public void nearbyCentresComeByDistancePageByPullAndEachRowCallsAndRoutes() {
		AidActivity_updated aid = openAid();
		// Every check reads the rows through `AidSteps.cell`; rows are indexed from the top of the
		// list.
		ListView list = aid.findViewById(R.id.listview_cpc);
		waitUntil("the located centres", () -> count(list) == 10 && "1.上地医院胸痛中心".equals(cell(list, 0, R.id.hospital_name)));
		List<String> firstPage = names(list);
		List<Double> km = new ArrayList<Double>();
		for (int i = 0; i < 10; i++) {
			// Strips the unit from each distance cell, so "0.1km" becomes 0.1.
			km.add(Double.valueOf(cell(list, i, R.id.hospital_distance).replace("km", "")));
		}
		assertEquals("0.1km", cell(list, 0, R.id.hospital_distance));
		assertEquals("2级医院", cell(list, 0, R.id.aid_level));
		for (int i = 1; i < 10; i++) {
			// Distances must not decrease down the page; on failure the message shows the whole
			// list.
			assertTrue(km.toString(), km.get(i - 1) <= km.get(i));
		}

		AidSteps.tapFooter(list);
		// A count of 4 rather than 14 shows that the second page replaces the first instead of
		// being appended to it.
		waitUntil("the second page in place of the first", () -> count(list) == 4);
		// Ranks restart at "1." on every page.
		assertEquals("1.", cell(list, 0, R.id.hospital_name).substring(0, 2));
		for (String name : names(list)) {
			assertFalse(firstPage.contains(name));
		}
		AidSteps.pullDown(list);
		// The pull down must restore exactly the first page, in the same order.
		waitUntil("the first page again", () -> names(list).equals(firstPage));

		AidSteps.tapIn(list, 1, R.id.layout_open_telephone);
		// The call is placed only after the dialog is confirmed; the dialog's title is checked
		// first.
		assertEquals(string(R.string.phone_dialog_title), AidSteps.confirm());
		Intent call = shadowOf(aid).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Row 1's phone number goes into a `tel:` URI for `ACTION_CALL`.
		assertEquals("tel:010-62170003", call.getDataString());

		AidSteps.tapIn(list, 1, R.id.layout_open_route);
		Intent route = shadowOf(aid).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), route.getComponent().getClassName());
		assertEquals(40.0335, route.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(116.3356, route.getDoubleExtra("longitude", 0), 1e-9);

		// the next visit shows the cached centres once created; the located page then takes their place
		ActivityController<AidActivity_updated> next = Robolectric.buildActivity(AidActivity_updated.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		ListView cached = next.get().findViewById(R.id.listview_cpc);
		assertTrue(count(cached) > 0);
		// Completing the lifecycle starts locating; the footer appearing shows that the located
		// page has replaced the cached rows.
		next.start().postCreate(null).resume().visible();
		waitUntil("the located page", () -> cached.getFooterViewsCount() == 1);
		assertEquals(firstPage, names(cached));
	}

	/** Sets the active network (null: none) and tells the app, as the system does. */
	static void setNetwork(NetworkInfo network) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, network == null));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void offlineTheCachedCentresShowAndTheFirstGpsFixSortsThem() throws Exception {
		// a new process: MLocationManager keeps its LocationManager in a static instance
		java.lang.reflect.Field instance = MLocationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field lets the next aid screen build a new `MLocationManager` on
		// this test's `LocationManager`.
		instance.set(null, null);
		Context app = RuntimeEnvironment.getApplication();
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		registerAndSaveUser();
		// The original network is kept so the second visit can go back online.
		NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		setNetwork(null);
		// With no network, no cache and GPS off, the screen shows the network error and the GPS
		// toast, and starts the location settings for a result.
		ActivityController<AidActivity_updated> first = Robolectric.buildActivity(AidActivity_updated.class).setup();
		AidActivity_updated empty = first.get();
		waitForToast(string(R.string.code_network_error));
		assertTrue(ShadowToast.showedToast("请开启GPS"));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(empty).getNextStartedActivityForResult().intent.getAction());
		// The first screen is destroyed so it does not react to the later connectivity broadcasts.
		first.pause().stop().destroy();

		setNetwork(network);
		ActivityController<AidActivity_updated> second = Robolectric.buildActivity(AidActivity_updated.class).setup();
		AidActivity_updated online = second.get();
		ListView located = online.findViewById(R.id.listview_cpc);
		waitUntil("the located centres", () -> count(located) == 10 && "1.上地医院胸痛中心".equals(cell(located, 0, R.id.hospital_name)));
		// The online order is kept as the distance order the offline cache must reach later.
		List<String> byDistance = names(located);
		second.pause().stop().destroy();

		setNetwork(null);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AidActivity_updated offline = openAid();
		ListView list = offline.findViewById(R.id.listview_cpc);
		waitUntil("the cached centres", () -> count(list) == 10);
		// Before any fix, the cache is not in distance order: a different centre comes first.
		assertEquals("1.海淀区第一医院胸痛中心", cell(list, 0, R.id.hospital_name));
		// The fix is near the nearest centre's coordinates, so sorting by it must give the same
		// order as the online list.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.0403);
		fix.setLongitude(116.3087);
		shadowOf(gps).simulateLocation(fix);
		waitUntil("the cache sorted by distance", () -> names(list).equals(byDistance));
	}

	@Test
	public void aRejectedLoginIsForgottenWithTheServersMessage() {
		User user = new User();
		// `registerAndSaveUser` returns the registered name; only the password is replaced.
		user.setName(registerAndSaveUser());
		user.setPwd("wrong");
		AccountManage.saveUser(RuntimeEnvironment.getApplication(), user);
		openAid();
		waitForToast("登录信息已失效，请重新登录");
		assertFalse(AccountManage.isLogin(RuntimeEnvironment.getApplication()));
	}

	/** Leaving the aid screen (back icon or Back key) sends module 1 and the seconds spent. */
	@Test
	public void leavingTheAidScreenRecordsItsTime() {
		AidActivity_updated aid = openAid();
		// Advancing the main looper's clock by 4242 s makes that the time reported on leaving.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4242));
		AppTestSupport.click(aid, R.id.title_back_img);
		assertTrue(aid.isFinishing());
		waitUntil("the statistic", () -> serverLog().contains("statistic: module 1 time 4242"));

		AidActivity_updated again = openAid();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4343));
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		// The Back key path must report the time just as the back icon does, here 4343 s.
		waitUntil("the statistic", () -> serverLog().contains("statistic: module 1 time 4343"));
	}

	@Test
	public void aVolumeKeyIsLeftToTheSystemWhileBackStillLeaves() {
		AidActivity_updated aid = openAid();
		// Returning false leaves the volume key to the system, and the screen stays open.
		assertFalse(aid.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(aid.isFinishing());
		assertTrue(aid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(aid.isFinishing());
	}

	@Test
	public void offlineTheGpsIsReleasedOnceItsFirstFixSortedTheCentres() throws Exception {
		java.lang.reflect.Field instance = MLocationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Context app = RuntimeEnvironment.getApplication();
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		setNetwork(null);
		openAid();
		// Exactly one GPS request is registered when the screen opens offline with GPS on.
		assertEquals(1, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.0403);
		fix.setLongitude(116.3087);
		shadowOf(gps).simulateLocation(fix);
		// The idle runs the handling of the fix; only after that must the request list be empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}
}

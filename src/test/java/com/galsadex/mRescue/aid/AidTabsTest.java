/*
 * Aid screen with centre and doctor tabs. The first test waits for each tab's first page, switches
 * tabs, and checks which page the search icon names. The second starts from an idle thread pool
 * and makes a connectivity broadcast and a pull-down reload at the same moment. It then checks
 * that each tab's footer still loads the second page and is removed after the last rows.
 */
package com.galsadex.mRescue.aid;

import static com.galsadex.mRescue.AppTestSupport.click;
import static com.galsadex.mRescue.AppTestSupport.waitForStarted;
import static com.galsadex.mRescue.AppTestSupport.waitUntil;
import static com.galsadex.mRescue.reservation.Lists.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.search.SearchActivity;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class AidTabsTest {

	@Test
	public void centresAndDoctorsTabsLoadAndSearchOpensForTheShownTab() {
		AidActivity aid = Robolectric.buildActivity(AidActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AidActivity.class)).setup().get();
		ListView centres = (ListView) aid.findViewById(R.id.listview_cpc);
		// the stand-in location is beside 上地医院, so it comes first
		waitUntil("centres by distance", () -> rows(centres).size() == 10 && rows(centres).get(0).contains("上地医院胸痛中心"));

		click(aid, R.id.nav_tv_doctor);
		// The doctor tab is page 1 of the pager.
		assertEquals(1, ((ViewPager) aid.findViewById(R.id.viewpager_aid)).getCurrentItem());
		ListView doctors = (ListView) aid.findViewById(R.id.listview_aid_doctor);
		waitUntil("doctors", () -> rows(doctors).size() == 10 && rows(doctors).get(0).contains("张建国"));

		click(aid, R.id.title_search_img);
		Intent search = waitForStarted(aid);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The search screen is told which tab was shown and which screen opened it.
		assertEquals("doctor", search.getStringExtra("pageTag"));
		assertEquals("aid", search.getStringExtra("fromTag"));

		click(aid, R.id.nav_tv_cpc);
		assertEquals(0, ((ViewPager) aid.findViewById(R.id.viewpager_aid)).getCurrentItem());
		click(aid, R.id.title_search_img);
		assertEquals("hospital", waitForStarted(aid).getStringExtra("pageTag"));
		// The progress bar is hidden once both tabs have loaded.
		assertTrue(aid.findViewById(R.id.aid_probar).getVisibility() != View.VISIBLE);
	}

	@Test
	public void twoReloadsAtOnceStillLeaveTheSecondPageToEachTabsMore() {
		AidActivity aid = Robolectric.buildActivity(AidActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AidActivity.class)).setup().get();
		ListView centres = (ListView) aid.findViewById(R.id.listview_cpc);
		ListView doctors = (ListView) aid.findViewById(R.id.listview_aid_doctor);
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) MRescueApplication.getThreadPool();
		// Waits until the pool has no pending tasks, so the counts taken later start from a quiet
		// pool.
		waitUntil("both first pages", () -> rows(centres).size() == 10 && rows(doctors).size() == 10
				&& tasks.getCompletedTaskCount() == tasks.getTaskCount());

		pullDownAsTheNetworkReturns(centres);
		AidSteps.tapFooter(centres);
		// The footer is removed once the last page has arrived.
		waitUntil("the last centres", () -> centres.getFooterViewsCount() == 0);
		// 10 rows from the first page plus 4 from the second.
		assertEquals(14, rows(centres).size());

		// The doctor list is pulled only once its tab is shown.
		click(aid, R.id.nav_tv_doctor);
		pullDownAsTheNetworkReturns(doctors);
		AidSteps.tapFooter(doctors);
		waitUntil("the last doctors", () -> doctors.getFooterViewsCount() == 0);
		assertEquals(14, rows(doctors).size());
	}

	/** The network returns as the list is pulled down: its first page is asked twice at once (and the other tab's once). */
	static void pullDownAsTheNetworkReturns(ListView list) {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) MRescueApplication.getThreadPool();
		// Tasks are counted from here, so the three reloads are measured apart from earlier work.
		long done = tasks.getCompletedTaskCount();
		// Sent just before the pull so the broadcast's reloads and the pull's reload run at the
		// same time.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AidSteps.pullDown(list);
		// Completed tasks must rise by at least three: two for the pulled list and one for the
		// other tab.
		waitUntil("the three reloads", () -> tasks.getCompletedTaskCount() >= done + 3);
		// Runs what the finished tasks posted, so the lists show the reloaded rows.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

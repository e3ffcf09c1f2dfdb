/*
 * Tests route planning from the user's position to a centre in MapActivity, and the step list in
 * MapListActivity. The route page shows total distance and duration for car, bus or walking,
 * switched by the route icons; tapping the page opens the step list. Durations of an hour or more
 * are shown as hours and minutes. A page-change event before any icon is tapped searches the first
 * route again and leaves it shown.
 */
package com.galsadex.mRescue.map;

import static com.galsadex.mRescue.AppTestSupport.click;
import static com.galsadex.mRescue.AppTestSupport.openNext;
import static com.galsadex.mRescue.AppTestSupport.text;
import static com.galsadex.mRescue.AppTestSupport.waitUntil;
import static com.galsadex.mRescue.aid.AidSteps.cell;
import static com.galsadex.mRescue.aid.AidSteps.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.aid.AidActivity_updated;
import com.galsadex.mRescue.aid.AidSteps;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	static String page(MapActivity map) {
		// Reads the route summary from the pager's first page as its two TextViews joined by "|",
		// or "" while no page exists, so waits can poll it before a route arrives.
		ViewPager pager = map.findViewById(R.id.map_pager);
		ViewGroup page = (ViewGroup) pager.getChildAt(0);
		return page == null ? "" : ((TextView) page.getChildAt(0)).getText() + "|" + ((TextView) page.getChildAt(1)).getText();
	}

	@Test
	public void carBusAndWalkRoutesRunFromMyPositionToTheCentreAndAPageListsTheSteps() {
		AidActivity_updated aid = AidSteps.openAid();
		ListView list = aid.findViewById(R.id.listview_cpc);
		waitUntil("the located centres", () -> count(list) == 10 && "2.4km".equals(cell(list, 1, R.id.hospital_distance)));
		AidSteps.tapIn(list, 1, R.id.layout_open_route);
		MapActivity map = openNext(aid, MapActivity.class);
		// 2.4 km to the centre: 3 min by car (40 km/h), 7 by bus (20 km/h), 28 on foot (5 km/h)
		waitUntil("the car route", () -> map.findViewById(R.id.map_frame).getVisibility() == View.VISIBLE);
		// Minutes are cut, not rounded: 2.4 km at 40 km/h is 3.6 minutes and shows as 3, at 20
		// km/h 7.2 shows as 7, and at 5 km/h 28.8 shows as 28.
		assertEquals("全程共：2.4公里  时长：3分|驾车前往终点...", page(map));
		click(map, R.id.iv_route_bus);
		waitUntil("the bus route", () -> page(map).equals("全程共：2.4公里  时长：7分|乘公交前往终点..."));
		click(map, R.id.iv_route_walk);
		waitUntil("the walking route", () -> page(map).equals("全程共：2.4公里  时长：28分|步行前往终点..."));

		((ViewPager) map.findViewById(R.id.map_pager)).getChildAt(0).performClick();
		MapListActivity steps = openNext(map, MapListActivity.class);
		assertEquals("全长共:2.4公里", text(steps, R.id.map_distance));
		assertEquals("时长:28分", text(steps, R.id.map_durtion));
		ListView stepList = steps.findViewById(R.id.map_list);
		assertEquals(1, stepList.getAdapter().getCount());
		// The walking route has a single step, and the list shows its text without the trailing
		// dots of the summary page.
		assertEquals("步行前往终点", ((TextView) stepList.getAdapter().getView(0, null, stepList).findViewById(R.id.map_item)).getText().toString());
	}

	@Test
	public void aRouteOfAnHourAndFiveMinutesShowsItsMinutesWhole() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapListActivity.class)
				.putStringArrayListExtra("list", new ArrayList<String>(Arrays.asList("驾车前往终点")))
				.putExtra("distance", 43333).putExtra("duration", 3900);
		MapListActivity steps = Robolectric.buildActivity(MapListActivity.class, intent).setup().get();
		assertEquals("时长:1小时5分", text(steps, R.id.map_durtion));

		Intent far = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
				.putExtra("latitude", 40.0903).putExtra("longitude", 116.3087);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, far).setup().get();
		click(map, R.id.iv_route_walk);
		// The walk to this farther centre takes over an hour, so the summary switches to the
		// hours-and-minutes form too.
		waitUntil("the walking route", () -> page(map).startsWith("全程共：5.6公里  时长："));
		assertEquals("全程共：5.6公里  时长：1小时6分|步行前往终点...", page(map));
	}

	@Test
	public void aSwipeBeforeAnyRouteIconSearchesTheFirstRoutesAgain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
				.putExtra("latitude", 40.0335).putExtra("longitude", 116.3356);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		waitUntil("the car route", () -> map.findViewById(R.id.map_frame).getVisibility() == View.VISIBLE);
		// the page change a swipe makes
		ViewPager pager = map.findViewById(R.id.map_pager);
		// ViewPager offers no getter for its page-change listener, so the field is read by
		// reflection and called as a swipe would call it.
		ViewPager.OnPageChangeListener swipe = ReflectionHelpers.getField(pager, "mOnPageChangeListener");
		swipe.onPageSelected(0);
		// Running the main looper lets any search started by the page change finish before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowToast.showedToast("抱歉，未找到结果"));
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_frame).getVisibility());
		assertEquals("全程共：2.4公里  时长：3分|驾车前往终点...", page(map));
	}
}

/*
 * Tests the centre map opened from the aid screen's list of ten located centres. Each centre gets
 * one marker; tapping one opens an info panel holding that centre's name, address and distance.
 * The panel's phone button asks for confirmation before an ACTION_CALL intent, and its route
 * button starts MapActivity with the centre's coordinates.
 */
package com.galsadex.mRescue.map;

import static com.galsadex.mRescue.AppTestSupport.click;
import static com.galsadex.mRescue.AppTestSupport.openNext;
import static com.galsadex.mRescue.AppTestSupport.string;
import static com.galsadex.mRescue.AppTestSupport.text;
import static com.galsadex.mRescue.AppTestSupport.waitUntil;
import static com.galsadex.mRescue.aid.AidSteps.cell;
import static com.galsadex.mRescue.aid.AidSteps.confirm;
import static com.galsadex.mRescue.aid.AidSteps.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.aid.AidActivity_updated;
import com.galsadex.mRescue.aid.AidSteps;

@RunWith(RobolectricTestRunner.class)
public class CentreMapTest {

	@Test
	public void theMapMarksEachCentreAndATappedMarkerShowsItsPanelWithCallAndRoute() {
		AidActivity_updated aid = AidSteps.openAid();
		ListView list = aid.findViewById(R.id.listview_cpc);
		// The map takes its centres from the aid list, so the list must hold all ten located
		// centres before the map opens.
		waitUntil("the located centres", () -> count(list) == 10 && "1.上地医院胸痛中心".equals(cell(list, 0, R.id.hospital_name)));
		click(aid, R.id.title_map_img);
		DistributeMapActivity map = openNext(aid, DistributeMapActivity.class);
		// The map activity's content root holds the MapView as its first child, and the markers
		// are read from its BaiduMap.
		BaiduMap baiduMap = ((MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0)).getMap();
		List<Marker> markers = baiduMap.getMarkers();
		assertEquals(10, markers.size());
		// Marker index 1 is the second centre, titled "2", at latitude 40.0335; the same
		// coordinates reappear in the route intent below.
		assertEquals("2", markers.get(1).getTitle());
		assertEquals(40.0335, markers.get(1).getPosition().latitude, 1e-9);
		// The info panel stays hidden until a marker is tapped.
		assertEquals(View.GONE, map.findViewById(R.id.layout_markerInfo).getVisibility());

		baiduMap.performMarkerClick(markers.get(1));
		assertEquals(View.VISIBLE, map.findViewById(R.id.layout_markerInfo).getVisibility());
		assertEquals("2.清河社区医院急救站", text(map, R.id.hospital_name));
		assertEquals("海淀区清河中街18号", text(map, R.id.hospital_address));
		assertEquals("2.4km", text(map, R.id.hospital_distance));
		// Tapping a marker neither adds nor removes markers.
		assertEquals(10, baiduMap.getMarkers().size());

		click(map, R.id.layout_open_telephone);
		// confirm answers the phone dialog and returns its title, so the call is only started
		// after this confirmation.
		assertEquals(string(R.string.phone_dialog_title), confirm());
		Intent call = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-62170003", call.getDataString());

		click(map, R.id.layout_open_route);
		Intent route = shadowOf(map).getNextStartedActivity();
		// The route button opens MapActivity with the tapped centre's latitude and longitude as
		// double extras.
		assertEquals(MapActivity.class.getName(), route.getComponent().getClassName());
		assertEquals(40.0335, route.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(116.3356, route.getDoubleExtra("longitude", 0), 1e-9);
	}
}

/*
 * Shows a Baidu map with numbered, lettered markers for up to ten centers taken from the "list"
 * intent extra, and lets the user pick one to open navigation or place a phone call. On the first
 * resume, markLocations adds one MarkerOptions per center to both mMarkerList and the map, and
 * each marker's title holds its 1-based position. A marker click recovers the list index from that
 * title, swaps the icon to its focus variant, redraws all markers through lostFocus and fills the
 * bottom info panel. In parallel, the location client takes one valid fix, and mHandler turns it
 * into a reverse-geocode request whose result fills userAddress and userCity. Route-plan callbacks
 * draw the first returned route line as an overlay and make that overlay the marker click
 * listener.
 */
package com.galsadex.mRescue.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.aid.CpcEntity;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.TextDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the map click listener and as the route-plan result listener in onCreate, so both
 * sets of callbacks arrive on this activity.
 */
public class DistributeMapActivity extends BaseActivity implements
		BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {

	/**
	 * Set back to -1 whenever a walking, transit or driving route result is drawn.
	 */
	int nodeIndex = -1; // 节点索引,供浏览节点时使用
	RouteLine route = null;
	/**
	 * Holds the last drawn route overlay; it stays null until the first successful route result,
	 * and changeRouteIcon does nothing while it is null.
	 */
	OverlayManager routeOverlay = null;
	/**
	 * When true the custom route overlays return icon_st and icon_en as start and end icons; when
	 * false they return null and leave the icon to the overlay base class.
	 */
	boolean useDefaultIcon = false;
	private TextView popupText = null; // 泡泡view

	// 地图相关
	MapView mMapView = null; // 地图View
	BaiduMap mBaiduMap = null;

	// 搜索相关
	RoutePlanSearch mSearch = null; // 搜索模块

	LocationClient mLocationClient;
	GeoCoder mGeoCoder;
	String userAddress;
	String userCity;
	/**
	 * userLatLng is written by the location listener and read by mHandler to build the
	 * reverse-geocode request.
	 */
	LatLng userLatLng, hosLatLng;

	private static final int MESSAGE_RECEIVE_LOCATION = 0;
	/**
	 * Sent after a successful reverse geocode; mHandler's switch has no case for it, so it falls
	 * to default.
	 */
	private static final int MESSAGE_RECEIVE_USER_ADDRESS = 1;
	/**
	 * Applied as an animated zoom on every resume.
	 */
	private static final float ZOOM_LEVEL_DISTRIBUTE = 6;// 地图显示，覆盖所有点

	/**
	 * Reassigned from the intent on every resume; element i belongs to the marker titled i+1.
	 */
	private List<CpcEntity> mCpcList;
	/**
	 * Part of the layout that onCreate adds with addContentView; only showInfoWindow changes its
	 * visibility, setting it to VISIBLE.
	 */
	private View markerInfoView;// marker点击后，显示的视图
	/**
	 * 0-based index into mCpcList, derived from the clicked marker's title minus one: title "3" gives
	 * 2.
	 */
	private int selectedIndex;

	/**
	 * Stays null until the first marker click; the route button in onClick reads its position.
	 */
	private Marker selectedMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化定位服务
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(mLocationListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll coordinates match what the Baidu map expects, so the fix can be used directly as
		// a LatLng.
		option.setCoorType("bd09ll");
		// Asks for a fix every 1000 ms, but the listener stops the client after the first valid
		// one, so in practice one fix is kept.
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);

		mLocationClient.start();
		// 初始化Geocoder服务
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(mGetGeoCoderResultListener);

		// 创建BaiduMapOption对象，设置zoom按键不出现
		BaiduMapOptions mapOptions = new BaiduMapOptions();
		mapOptions.zoomControlsEnabled(false);
		// The map is built from code, not from a layout, so the zoom buttons can be switched off
		// through the options.
		mMapView = new MapView(this, mapOptions);
		setContentView(mMapView);
		// 获取treatment布局对象，并添加在界面下方
		View layoutTreatment = LayoutInflater.from(this).inflate(
				R.layout.activity_map_distribute, null);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Pins the inflated panel to the bottom of the window, over the map; setMargins takes
		// pixels.
		lp.gravity = Gravity.BOTTOM;
		lp.setMargins(10, 10, 10, 10);
		addContentView(layoutTreatment, lp);

		// 获取百度地图地图对象
		mBaiduMap = mMapView.getMap();

		// Only resolvable after addContentView above, because the view lives in the inflated panel
		// and not in the map view.
		markerInfoView = findViewById(R.id.layout_markerInfo);
		// 实现地图事件监听接口
		mBaiduMap.setOnMapClickListener(this);
		// Stays the marker listener only until a route result arrives; each route callback
		// replaces it with its overlay.
		mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());

		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		// Has to exist before onResume, which calls markLocations and therefore mark on the first
		// resume.
		mMarkerList = new ArrayList<MarkerOptions>();

	}

	@Override
	protected void onDestroy() {
		// Releases the location client, geocoder, route search and map view before the base class
		// tears the activity down.
		mLocationClient.stop();
		mGeoCoder.destroy();
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 打开选中点的导航，或拨打选中中心的电话
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_open_route:
			MapImple mImple = new MapImple();
			// Relies on a marker having been clicked first, since selectedMarker is set only in
			// onMarkerClick.
			LatLng position = selectedMarker.getPosition();
			mImple.startMap(this, position.latitude, position.longitude);

			break;
		case R.id.layout_open_telephone:
			// 弹出对话框，并发出打电话请求
			onPhoneClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a confirm dialog; its positive button calls the phone number of the center at
	 * selectedIndex, and its negative button only closes the dialog.
	 */
	private void onPhoneClick() {
		final TextDialog mDialog = new TextDialog(this,
				getResources().getString(R.string.phone_dialog_title),
				getResources().getString(R.string.phone_dialog_message));
		mDialog.show();
		
		mDialog.positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// An empty or missing phone shows a hint instead of placing a call.
					if (mCpcList.get(selectedIndex).getPhone() != null && !mCpcList.get(selectedIndex).getPhone().equals("")) {
						// ACTION_CALL dials at once, without the dialer confirmation step, and
						// needs the CALL_PHONE permission; without it startActivity throws and the
						// catch shows a hint.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
										+ mCpcList.get(selectedIndex).getPhone()));
						startActivity(intent);
					} else {
						HintToast.makeText(DistributeMapActivity.this,
								"该胸痛中心暂无电话", false).show();
					}
					mDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					HintToast.makeText(DistributeMapActivity.this, "无法拨打电话", false).show();
				} finally {
					// The finally block closes the dialog on both the success and the exception
					// path.
					mDialog.dismiss();
				}
			}
		});
		mDialog.negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * 切换路线图标，刷新地图使其生效
	 */
	public void changeRouteIcon(View v) {
		if (routeOverlay == null) {
			return;
		}
		if (useDefaultIcon) {
			((Button) v).setText("自定义起终点图标");
			HintToast.makeText(this, "将使用系统起终点图标", false).show();
		} else {
			((Button) v).setText("系统起终点图标");
			HintToast.makeText(this, "将使用自定义起终点图标", false).show();
		}
		// The flag flips before the overlay is removed and added again, so the re-added overlay
		// asks getStartMarker and getTerminalMarker with the new value. The button text names the
		// option the next tap would switch to.
		useDefaultIcon = !useDefaultIcon;
		routeOverlay.removeFromMap();
		routeOverlay.addToMap();
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Any result that is null or carries an error code ends here with a hint, so only NO_ERROR
		// results reach the drawing code below.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			HintToast.makeText(this, "抱歉，未找到结果", false).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;

			// 直接显示
			route = result.getRouteLines().get(0);
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
			// From now on marker clicks go to the route overlay instead of
			// MyOnMarkerClickListener, so the center markers no longer open the info panel.
			mBaiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			// A failure while adding shows the same hint, but zoomToSpan below still runs.
			try {
				overlay.addToMap();
			} catch (Exception e) {
				HintToast.makeText(this, "抱歉，未找到结果", false).show();
			}

			overlay.zoomToSpan();

		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			HintToast.makeText(this, "抱歉，未找到结果", false).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;

			// 直接显示
			route = result.getRouteLines().get(0);
			// Unlike the walking case, addToMap here is not wrapped, so an exception from it
			// reaches the caller.
			TransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();

		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {

		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			HintToast.makeText(this, "抱歉，未找到结果", false).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;

			// 直接显示
			route = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			routeOverlay = overlay;
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();

		}
	}

	// 定制RouteOverly
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		/**
		 * All three custom overlays share this rule: icons come from the resources only while
		 * useDefaultIcon is true.
		 */
		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	private class MyTransitRouteOverlay extends TransitRouteOverlay {

		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		// Hides the map's own info window; the bottom panel shown by showInfoWindow keeps its
		// visibility.
		mBaiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		// Returning false leaves the POI click unhandled here.
		return false;
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Runs on every resume, after mMapView.onResume, so the child views it removes are gone
		// each time the screen comes back.
		hideZoomController();
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(ZOOM_LEVEL_DISTRIBUTE);
		mBaiduMap.animateMapStatus(u);
		
		// Expects the intent to carry a serializable List of CpcEntity under "list"; the cast is
		// unchecked.
		mCpcList = (List<CpcEntity>) getIntent().getExtras().getSerializable("list");
		// The list is read again on every resume, but markers are added only once, so returning to
		// the screen adds no duplicate markers.
		if (needMarkLocations) {
			markLocations(mCpcList);
			needMarkLocations = false;
		}
	}

	// 隐藏缩放控件
	private void hideZoomController() {
		// Stops at 1 so the first child of the MapView is never removed; it runs on every resume.
		// Removing from the last child down leaves no child skipped.
		for (int i = mMapView.getChildCount() - 1; i >= 1; i--) {
			Log.d("test", "i==" + i);
			mMapView.removeViewAt(i);
		}
	}

	/**
	 * Built in a field initializer, so it binds to the thread that creates the activity; the
	 * location callback posts here so the reverse geocode starts from that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_RECEIVE_LOCATION:
				mGeoCoder
						.reverseGeoCode(new ReverseGeoCodeOption().location(userLatLng));

				break;

			default:
				break;
			}
		};

	};

	/**
	 * Kept in step with mCpcList by index, and holds options, not Marker objects, so lostFocus can
	 * clear the map and add every marker again with changed icons.
	 */
	private List<MarkerOptions> mMarkerList;

	Boolean needMarkLocations = true;// 只在第一次显示时标点

	// 标点
	// 显示a,b,c,d,e,f,g,h,i,j标志的点
	private void markLocations(List<CpcEntity> list) {
		// Only the first ten entries get a marker; with twelve centers, items 11 and 12 fall to
		// default and are not drawn, so titles always stay between "1" and "10".
		for (int i = 0; i < list.size(); i++) {
			CpcEntity item = list.get(i);
			switch (i + 1) {
			case 1:
				mark(item.getLat(), item.getLng(), R.drawable.icon_marka,
						String.valueOf((i + 1)));
				break;
			case 2:
				mark(item.getLat(), item.getLng(), R.drawable.icon_markb,
						String.valueOf((i + 1)));
				break;
			case 3:
				mark(item.getLat(), item.getLng(), R.drawable.icon_markc,
						String.valueOf((i + 1)));
				break;
			case 4:
				mark(item.getLat(), item.getLng(), R.drawable.icon_markd,
						String.valueOf((i + 1)));
				break;
			case 5:
				mark(item.getLat(), item.getLng(), R.drawable.icon_marke,
						String.valueOf((i + 1)));
				break;
			case 6:
				mark(item.getLat(), item.getLng(), R.drawable.icon_markf,
						String.valueOf((i + 1)));
				break;
			case 7:
				mark(item.getLat(), item.getLng(), R.drawable.icon_markg,
						String.valueOf((i + 1)));
				break;
			case 8:
				mark(item.getLat(), item.getLng(), R.drawable.icon_markh,
						String.valueOf((i + 1)));
				break;
			case 9:
				mark(item.getLat(), item.getLng(), R.drawable.icon_marki,
						String.valueOf((i + 1)));
				break;
			case 10:
				mark(item.getLat(), item.getLng(), R.drawable.icon_markj,
						String.valueOf((i + 1)));
				break;
			default:
				break;
			}
		}
	}

	// 添加overlay
	public void mark(double lat, double lng, int incoId, String idx) {
		LatLng llA = new LatLng(lat, lng);
		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(incoId);
		MarkerOptions ooA = new MarkerOptions().position(llA).icon(bd)
				.title(idx);
		mMarkerList.add(ooA);
		mBaiduMap.addOverlay(ooA);
	}

	// 地图移动到中心点
	void toCenter(LatLng loc) {
		MapStatus mMapStatus = new MapStatus.Builder().target(loc).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// setMapStatus moves the map at once, without the animation that onResume uses for zoom.
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker mMarker) {
			selectedMarker = mMarker;
			toCenter(mMarker.getPosition());

			String selectedMarkerTxt = mMarker.getTitle();
			selectedIndex = Integer.parseInt(selectedMarkerTxt) - 1;
			if ("1".equals(selectedMarkerTxt)) {
				Log.d("test", "name of selected marker:" + mCpcList.get(0).getName());
				// Changing the icon on the stored options does not change the marker already
				// drawn; lostFocus, called next, clears the map and adds the options again so the
				// focus icon shows.
				mMarkerList.get(0).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_focus_marka));
				lostFocus(0);
				showInfoWindow(0, mMarker.getPosition());
			} else if ("2".equals(selectedMarkerTxt)) {
				Log.d("test", "name of selected marker:" + mCpcList.get(1).getName());
				mMarkerList.get(1).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_focus_markb));
				lostFocus(1);
				showInfoWindow(1, mMarker.getPosition());
			} else if ("3".equals(selectedMarkerTxt)) {
				Log.d("test", "name of selected marker:" + mCpcList.get(2).getName());
				mMarkerList.get(2).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_focus_markc));
				lostFocus(2);
				showInfoWindow(2, mMarker.getPosition());
			} else if ("4".equals(selectedMarkerTxt)) {
				Log.d("test", "name of selected marker:" + mCpcList.get(3).getName());
				mMarkerList.get(3).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_focus_markd));
				lostFocus(3);
				showInfoWindow(3, mMarker.getPosition());
			} else if ("5".equals(selectedMarkerTxt)) {
				Log.d("test", "name of selected marker:" + mCpcList.get(4).getName());
				mMarkerList.get(4).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_focus_marke));
				lostFocus(4);
				showInfoWindow(4, mMarker.getPosition());
			} else if ("6".equals(selectedMarkerTxt)) {
				Log.d("test", "name of selected marker:" + mCpcList.get(5).getName());
				mMarkerList.get(5).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_focus_markf));
				lostFocus(5);
				showInfoWindow(5, mMarker.getPosition());
			} else if ("7".equals(selectedMarkerTxt)) {
				Log.d("test", "name of selected marker:" + mCpcList.get(6).getName());
				mMarkerList.get(6).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_focus_markg));
				lostFocus(6);
				showInfoWindow(6, mMarker.getPosition());
			} else if ("8".equals(selectedMarkerTxt)) {
				Log.d("test", "name of selected marker:" + mCpcList.get(7).getName());
				mMarkerList.get(7).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_focus_markh));
				lostFocus(7);
				showInfoWindow(7, mMarker.getPosition());
			} else if ("9".equals(selectedMarkerTxt)) {
				Log.d("test", "name of selected marker:" + mCpcList.get(8).getName());
				mMarkerList.get(8).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_focus_marki));
				lostFocus(8);
				showInfoWindow(8, mMarker.getPosition());
			} else if ("10".equals(selectedMarkerTxt)) {
				Log.d("test", "name of selected marker:" + mCpcList.get(9).getName());
				mMarkerList.get(9).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_focus_markj));
				lostFocus(9);
				showInfoWindow(9, mMarker.getPosition());
			}
			// Returning true marks the click as handled here.
			return true;
		}

		void showInfoWindow(int targetIndex, LatLng latlng) {
			// These views belong to the bottom panel added in onCreate, which the activity's
			// findViewById can reach.
			TextView nameTV = (TextView) findViewById(R.id.hospital_name);
			TextView addressTV = (TextView) findViewById(R.id.hospital_address);
			TextView distanceTV = (TextView) findViewById(R.id.hospital_distance);

			CpcEntity base = mCpcList.get(targetIndex);
			nameTV.setText(String.valueOf((targetIndex + 1)) + "." + base.getName());
			addressTV.setText(base.getAddress());
			distanceTV.setText(base.getDistance());

			markerInfoView.setVisibility(View.VISIBLE);
		}

		// 除了被点击的图标变成和原来不同的颜色以示区分外
		// 约定被点击的图标序号不变
		void lostFocus(int targetIndex) {
			// clear removes every overlay on the map, including any route overlay drawn earlier,
			// before the markers are added again.
			mBaiduMap.clear();
			for (int i = 0; i < mMarkerList.size(); i++) {
				// The clicked marker keeps the focus icon its caller has just set, while every
				// other marker gets its normal letter icon back.
				if (i != targetIndex) {// 不是当前被点击的marker
					switch (i) {
					case 0:
						mMarkerList.get(0).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka));
						break;
					case 1:
						mMarkerList.get(1).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_markb));
						break;
					case 2:
						mMarkerList.get(2).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_markc));
						break;
					case 3:
						mMarkerList.get(3).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_markd));
						break;
					case 4:
						mMarkerList.get(4).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marke));
						break;
					case 5:
						mMarkerList.get(5).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_markf));
						break;
					case 6:
						mMarkerList.get(6).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_markg));
						break;
					case 7:
						mMarkerList.get(7).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_markh));
						break;
					case 8:
						mMarkerList.get(8).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marki));
						break;
					case 9:
						mMarkerList.get(9).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_markj));
						break;
					}
				}
				// Every marker, including the clicked one, is added back in list order.
				mBaiduMap.addOverlay(mMarkerList.get(i));
			}
		}
	}

	private BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location == null) {
				return;
			}
			// A fix whose latitude and longitude both equal Double.MIN_VALUE is ignored; the
			// client keeps running and tries again on the next scan.
			if (location.getLatitude() == Double.MIN_VALUE
					&& location.getLongitude() == Double.MIN_VALUE) {
				return;
			}

			userLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			mHandler.sendEmptyMessage(MESSAGE_RECEIVE_LOCATION);
			// Stopping after the first valid fix means one reverse-geocode request per client
			// start.
			mLocationClient.stop();
		}
	};

	private OnGetGeoCoderResultListener mGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A failed or empty reverse geocode leaves userAddress and userCity as they were, and
			// no message is sent.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			userAddress = result.getAddress();
			// Only the city part of the address detail is kept, next to the full address string.
			userCity = result.getAddressDetail().city;
			mHandler.sendEmptyMessage(MESSAGE_RECEIVE_USER_ADDRESS);
		}
	};
}

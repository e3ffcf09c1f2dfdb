/*
 * Shows routes by car, public transport or on foot from the user's located position to a
 * destination coordinate taken from the launching intent. The location client reports one valid
 * fix. The handler then starts a driving search and a reverse geocode, and the geocode supplies
 * the city that transit searches pass. Each route-plan callback refills its mode's route list and
 * a parallel list of summary pages shown in the view pager, and draws the route at index current
 * on the map. The mode buttons clear the other two lists before searching, so the adapter and the
 * page listener find the active mode as the one non-empty list. Tapping a page opens a list of
 * that drawn route's step instructions.
 */
package com.galsadex.mRescue.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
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
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.net.NetworkStateObserver;
import com.galsadex.mRescue.widgets.HintToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线规划、公交路线规划、步行路线规划
 */
public class MapActivity extends BaseActivity implements BaiduMap.OnMapClickListener,
		OnGetRoutePlanResultListener {

	/**
	 * Message codes posted to mHandler, one by the location listener and one by the
	 * reverse-geocode listener.
	 */
	private static final int MESSAGE_RECEIVE_LOCATION = 0;
    private static final int MESSAGE_RECEIVE_USER_ADDRESS = 1;
    /**
     * Request interval handed to setScanSpan. The location listener stops the client after the
     * first usable fix, so later scans do not start new searches.
     */
    private static final int SCAN_SPAN=2000; 
	private static final String TAG = "MapActivity";
    private static final String TAG1 = "Activity";
    private static final String TAG2 = "tivity";


	
	/**
	 * The fields declared from here to the lists are shared between onClick, the search callbacks,
	 * the pager listener and the adapter.
	 */
	private Button btIV; 	
	private ImageView busRouteIV;
	private ImageView carRouteIV;
	private ImageView walkRouteIV;
	private FrameLayout fram;
	private MyViewPager mypager;
	private PlanNode stNode;
	private PlanNode enNode;
	private ViewPager pager;
	private FrameLayout pro_frame;
	private int flag = 0;
	int nodeIndex = -1;
	Button mBtnPre = null;// 上一个节点
	Button mBtnNext = null;// 下一个节点
	/**
	 * The line drawn on the map most recently, set by each successful result callback. The page
	 * click handler reads its steps, distance and duration.
	 */
	RouteLine route = null;
	/**
	 * The last overlay added to the map, kept so changeRouteIcon can remove it and add it again.
	 */
	OverlayManager routeOverlay = null;
	/**
	 * Read by all three overlay subclasses: when true they return the icon_st and icon_en markers,
	 * otherwise null.
	 */
	boolean useDefaultIcon = false;
	private TextView popupText = null; // 泡泡view
    MapView mMapView = null; 
	BaiduMap mBaidumap = null; 
	RoutePlanSearch mSearch = null;    // 搜索模块
	int index = 0;
	/**
	 * Index of the selected pager page. onPageSelected sets it, onClick resets it to 0, and each
	 * result callback draws the route at this index.
	 */
	private int current = 0; //记录当前可以滑动子项索引
	/**
	 * Destination, built from the "latitude" and "longitude" extras in onCreate.
	 */
	LatLng hosLatLng;
	/**
	 * Null until the first accepted fix arrives. onClick builds the start node from it.
	 */
	LatLng userLatLng;
	LocationClient mLocationClient;
	/**
	 * Set only by a successful reverse geocode. onClick does nothing while it is still null.
	 */
	String userCity;
	String userAddress;
	GeoCoder mGeoCoder;
	/**
	 * Accepts a fix only when it is non-null and not the pair where both coordinates equal
	 * Double.MIN_VALUE. It stores the fix, wakes the handler and stops the client.
	 */
	private BDLocationListener mLocationListener=new BDLocationListener() {
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
					
		}
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(  location != null&&!(location.getLatitude() == Double.MIN_VALUE && location.getLongitude() == Double.MIN_VALUE)){
				userLatLng = new LatLng(location.getLatitude() ,
						location.getLongitude());
				mHandler.sendEmptyMessage(MESSAGE_RECEIVE_LOCATION);
				mLocationClient.stop();
			}	
		}
	};
	/**
	 * Only a result with NO_ERROR stores the address and city and posts the address message. Null
	 * or failed results are dropped, so userCity stays null.
	 */
	private OnGetGeoCoderResultListener mGetGeoCoderResultListener=new OnGetGeoCoderResultListener() {
		
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if(result != null){
                if(result.error == SearchResult.ERRORNO.NO_ERROR){
                    userAddress = result.getAddress();
                    userCity = result.getAddressDetail().city;
                    mHandler.sendEmptyMessage(MESSAGE_RECEIVE_USER_ADDRESS);
                }
            }
		}
		
		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
			
		}
	};
	/**
	 * The no-argument Handler is created during field initialisation on the activity's thread, so
	 * the searches and view changes below run on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// First fix: driving is the default mode, so a driving search starts at once and the
			// car icon is shown pressed. The reverse geocode runs alongside to fetch the city.
			case MESSAGE_RECEIVE_LOCATION: {
				// The fields hold the nodes for the searches that a pager swipe runs again.
				stNode = PlanNode.withLocation(userLatLng);
				enNode = PlanNode.withLocation(hosLatLng);
				mSearch.drivingSearch((new DrivingRoutePlanOption())
						.from(stNode).to(enNode));
				mGeoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(userLatLng));
				carRouteIV.setImageDrawable(getResources().getDrawable(
						R.drawable.common_topbar_route_car_pressed));
				break;
			}
			// The bus icon becomes clickable only once userCity is known, because the transit
			// search passes it.
			case MESSAGE_RECEIVE_USER_ADDRESS:
				busRouteIV.setClickable(true);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Only the list of the mode last searched is filled, because onClick clears the other two
	 * before searching.
	 */
	private List<DrivingRouteLine> drivingRouteList=new ArrayList<DrivingRouteLine>();  //获取路线集合
	private List<TransitRouteLine> transitRouteList=new ArrayList<TransitRouteLine>();  //获取路线集合
	private List<WalkingRouteLine> walkingRouteList=new ArrayList<WalkingRouteLine>();  //获取路线集合
	/**
	 * One summary page per route in the active list, in the same order, so pager position i shows
	 * route i.
	 */
	private List<LinearLayout> pageList=new ArrayList<LinearLayout>();   ///装内容集合
	int duration = 0;
	int distance = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//不显示程序的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map);
		
		// A missing network only shows a toast. Setup continues either way.
		if(!isNetworkAvailable()){
			Toast.makeText(this, "网络连接错误，请查看网络是否连接",
					Toast.LENGTH_SHORT).show();
		}
		
		initView();
		// The route panel stays hidden until a result callback makes it visible.
		fram.setVisibility(View.INVISIBLE);
		// The adapter starts with empty lists, so the pager shows no pages until the first result.
		mypager = new MyViewPager();
		pager.setAdapter(mypager);
		
		Bundle values = getIntent().getExtras();
		// Bundle.getDouble returns 0.0 for a missing key, so absent extras put the destination at
		// latitude 0, longitude 0.
		hosLatLng=new LatLng(values.getDouble("latitude"), values.getDouble("longitude"));
		mLocationClient=new LocationClient(this);
		mLocationClient.registerLocationListener(mLocationListener);
		// This toast fires 3 seconds after creation whether or not a fix has arrived, because
		// nothing removes the posted runnable.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(MapActivity.this, "请查看定位权限是否被禁止", Toast.LENGTH_SHORT).show();
			}
		}, 3000);
		// GPS on, bd09ll coordinates, and a request every SCAN_SPAN. start() begins delivery to
		// mLocationListener.
		LocationClientOption option=new LocationClientOption();
		option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(SCAN_SPAN); // 设置定位间隔
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        
		mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(mGetGeoCoderResultListener);
        mMapView = (MapView) findViewById(R.id.map);
		mBaidumap = mMapView.getMap();
		mBaidumap.setOnMapClickListener(this);
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		// Scans the map view's direct children and stops at the first ZoomControls, which is then
		// hidden.
		int count = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child; // 地图缩放按钮
				break;
			}
		}
		zoom.setVisibility(View.GONE);
		
		// A swipe only records the index and repeats the active mode's search. The callback then
		// redraws the map with the route at the new current.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// current must be set before the search starts, since the result callback reads it
				// to choose which route to draw.
				current=position;
				Log.i(TAG, position+"==================");
				// Re-runs the search for whichever mode's list is non-empty, using the
				// stNode/enNode fields set on the first fix and in onClick.
				if(drivingRouteList.size()!=0){
					mSearch.drivingSearch((new DrivingRoutePlanOption())
							.from(stNode).to(enNode));
				}else if(transitRouteList.size()!=0){
					mSearch.transitSearch((new TransitRoutePlanOption()).from(stNode).city(userCity).to(enNode));
				}else if(walkingRouteList.size()!=0){				
					mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		busRouteIV = (ImageView) findViewById(R.id.iv_route_bus);
		carRouteIV=(ImageView) findViewById(R.id.iv_route_car);
		walkRouteIV = (ImageView) findViewById(R.id.iv_route_walk);
		fram = (FrameLayout) findViewById(R.id.map_frame);
		pager=(ViewPager) findViewById(R.id.map_pager);	
		pro_frame=(FrameLayout) findViewById(R.id.pro_frame);
	}
    private boolean isNetworkAvailable(){
		return NetworkStateObserver.getInstance(this).isNetworkAvailable();
	}

    /**
     * Stops location updates and releases the geocoder, the route search and the map view before
     * the base class tears down.
     */
    @Override
	protected void onDestroy() {
    	mLocationClient.stop();
        mGeoCoder.destroy();
		mSearch.destroy();
		
		mMapView.onDestroy();
		super.onDestroy();
	}
	/**
	 * Back is always consumed (true is returned): the activity is removed from the app manager and
	 * finished. Every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MRescueApplication.getAppManager().finishActivity(this);
			this.finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	/**
	 * 开启三种路线事件   规划  
	 * @param v
	 */
	public void onClick(View v) {
		route = null;
		mBaidumap.clear();
		stNode=PlanNode.withLocation(userLatLng);
		enNode=PlanNode.withLocation(hosLatLng);
		fram.setVisibility(View.INVISIBLE);
		pro_frame.setVisibility(View.VISIBLE);
		current=0;
		if(userCity!=null){
			if (v.getId() == R.id.iv_route_car) { // 驾车
				if (transitRouteList != null && transitRouteList.size() > 0) {
					transitRouteList.clear();
				}
				if (walkingRouteList != null && walkingRouteList.size() > 0) {
					walkingRouteList.clear();
				}
				mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
	            carRouteIV.setImageDrawable(getResources().getDrawable(R.drawable.common_topbar_route_car_pressed));
	            busRouteIV.setImageDrawable(getResources().getDrawable(R.drawable.common_topbar_route_bus_normal));
	            walkRouteIV.setImageDrawable(getResources().getDrawable(R.drawable.common_topbar_route_foot_normal));
	            // Setting the adapter again makes the pager drop its pages and ask the adapter
	            // afresh, now that the other mode's lists are empty.
	            pager.setAdapter(mypager);
	        } else if (v.getId() == R.id.iv_route_bus) { // 公交 
	        	if (drivingRouteList != null && drivingRouteList.size() > 0) {
					drivingRouteList.clear();
				}
	        	if (walkingRouteList != null && walkingRouteList.size() > 0) {
					walkingRouteList.clear();
				}
	            Log.d("test", "stNode:" + (stNode == null ? "true" : "false") + "|enNode:" + (enNode == null ? "true" : "false") + "userCity:" + (userCity == null ? "true" : false));
	        	mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city(userCity).to(enNode));
	            busRouteIV.setImageDrawable(getResources().getDrawable(R.drawable.common_topbar_route_bus_pressed));
	            carRouteIV.setImageDrawable(getResources().getDrawable(R.drawable.common_topbar_route_car_normal));
	            walkRouteIV.setImageDrawable(getResources().getDrawable(R.drawable.common_topbar_route_foot_normal));
	            pager.setAdapter(mypager);
	        } else if (v.getId() == R.id.iv_route_walk) { // 步行 
	        	if (transitRouteList != null && transitRouteList.size() > 0) {
					transitRouteList.clear();
				}
	        	if (drivingRouteList != null && drivingRouteList.size() > 0) {
					drivingRouteList.clear();
				}
	        	mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
	            walkRouteIV.setImageDrawable(getResources().getDrawable(R.drawable.common_topbar_route_foot_pressed));
	            busRouteIV.setImageDrawable(getResources().getDrawable(R.drawable.common_topbar_route_bus_normal));
	            carRouteIV.setImageDrawable(getResources().getDrawable(R.drawable.common_topbar_route_car_normal));
	            pager.setAdapter(mypager);
	        }
	    }
		
	}

	/**
	 * 切换起终点图标
	 *
	 * @param v
	 */
	public void changeRouteIcon(View v) {
		if (routeOverlay == null) {
			return;
		}
		if (useDefaultIcon) {
			((Button) v).setText("自定义起终点图标");
			HintToast.makeText(this,"将使用系统起终点图标", false).show();

		} else {
			((Button) v).setText("系统起终点图标");
			HintToast.makeText(this,"将使用自定义起终点图标", false).show();

		}
		useDefaultIcon = !useDefaultIcon;
		routeOverlay.removeFromMap();
		routeOverlay.addToMap();
	}



	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Null or failed results show a "no result" toast and hide the panel. Null and
	 * AMBIGUOUS_ROURE_ADDR then return without touching the lists, so the previous lists and pages
	 * remain.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			HintToast.makeText(this,"抱歉，未找到结果", false).show();
			fram.setVisibility(View.INVISIBLE);
		}
		if (result == null) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			mBaidumap.clear();
			walkingRouteList.clear();
			// pageList is rebuilt in step with walkingRouteList, so pager position i describes route i.
			pageList.clear();
			// When getRouteLines is null the list stays empty after the clears, and no overlay is
			// drawn.
			if (result.getRouteLines() != null){
				walkingRouteList.addAll(result.getRouteLines());
			    for(int i=0;i<walkingRouteList.size();i++){
			    	LinearLayout linear = new LinearLayout(this);
					linear.setGravity(Gravity.CENTER_HORIZONTAL);
					linear.setOrientation(LinearLayout.VERTICAL);
				    TextView tv=new TextView(this);
					tv.setPadding(0, 5, 0, 0);
					tv.setGravity(Gravity.CENTER_HORIZONTAL );
					// Distance is shown rounded to one decimal: 12345 gives 123.45, which rounds
					// to 123, then 12.3. The duration is formatted by cal.
					tv.setText("全程共："+ (Math.round(walkingRouteList.get(i).getDistance()/100.0)/10.0) +"公里"
							+"  时长："+cal(walkingRouteList.get(i).getDuration()));
					TextView stepTV=new TextView(this);
					stepTV.setGravity(Gravity.CENTER_HORIZONTAL );
					// The page preview is the first step's instruction, cut to at most 10
					// characters, with "..." always appended. A 4-character instruction is shown
					// in full, followed by "...".
					String instructions = walkingRouteList.get(i).getAllStep().get(0).getInstructions();
					stepTV.setText(instructions.substring(0, Math.min(10, instructions.length()))+"...");
					stepTV.setTextColor(getResources().getColor(R.color.color_gray));		
					linear.addView(tv);
					linear.addView(stepTV);		
					pageList.add(linear);
			    }				
				// Used only in the log call below.
				int routeCount = result.getRouteLines().size();
				WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(
						mBaidumap);
				// The drawn route follows current, so after a swipe the re-run search draws the
				// page just selected.
				route = walkingRouteList.get(current);
				// The overlay also becomes the map's marker click listener, replacing the one from
				// any earlier result.
				mBaidumap.setOnMarkerClickListener(overlay);
				routeOverlay = overlay;
				overlay.setData(walkingRouteList.get(current));
				Log.i(TAG, "qqqqqqqqqq");
				// If adding the overlay throws, the toast and hidden panel from the error path are
				// shown instead of letting the exception escape.
				try {
					overlay.addToMap();
				} catch (Exception e) {
					HintToast.makeText(this,"抱歉，未找到结果", false).show();
					fram.setVisibility(View.INVISIBLE);
				}
				overlay.zoomToSpan();
				MRescueApplication.log(TAG,String.valueOf(current));
				fram.setVisibility(View.VISIBLE);
				pro_frame.setVisibility(View.GONE);
				// The pages were rebuilt above, so the adapter must be told to refresh its count
				// and views.
				mypager.notifyDataSetChanged();
				MRescueApplication.log(TAG2,String.valueOf(routeCount) + "                                           ");
				return;
			}
		}
	}

	/**
	 * Same flow as the walking callback, but it fills transitRouteList and draws a transit
	 * overlay. It uses slightly different padding and gravity on the summary text.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			HintToast.makeText(this,"抱歉，未找到结果", false).show();
			fram.setVisibility(View.INVISIBLE);
		}
		if (result == null) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			mBaidumap.clear();
			transitRouteList.clear();
			// pageList is cleared together with transitRouteList so its indexes match the route list.
			pageList.clear();
			if (result.getRouteLines() != null){
				transitRouteList.addAll(result.getRouteLines());	    
			    for(int i=0;i<transitRouteList.size();i++){
			    	LinearLayout linear = new LinearLayout(this);
					linear.setGravity(Gravity.CENTER_HORIZONTAL);
					linear.setOrientation(LinearLayout.VERTICAL);
				    TextView tv=new TextView(this);
					tv.setPadding(0, 2, 0, 0);
					tv.setGravity(Gravity.CENTER);
					tv.setText("全程共："+ (Math.round(transitRouteList.get(i).getDistance()/100.0)/10.0) +"公里"
							+"  时长："+cal(transitRouteList.get(i).getDuration()));
					TextView stepTV=new TextView(this);
					stepTV.setGravity(Gravity.CENTER_HORIZONTAL );
					String instructions = transitRouteList.get(i).getAllStep().get(0).getInstructions();
					stepTV.setText(instructions.substring(0, Math.min(10, instructions.length()))+"...");
					stepTV.setTextColor(getResources().getColor(R.color.color_gray));		
					linear.addView(tv);
					linear.addView(stepTV);		
					pageList.add(linear);
			    }
				TransitRouteOverlay overlay = new MyTransitRouteOverlay(
						mBaidumap);
				route = transitRouteList.get(current);
				int routeCount = result.getRouteLines().size();
				mBaidumap.setOnMarkerClickListener(overlay);
				routeOverlay = overlay;
				overlay.setData(transitRouteList.get(current));
				Log.i(TAG, "qqqqqqqqqq");
				// Unlike the walking callback, addToMap is not wrapped here, so an exception from
				// it propagates.
				overlay.addToMap();
				overlay.zoomToSpan();
				MRescueApplication.log(TAG,String.valueOf(current));
				fram.setVisibility(View.VISIBLE);
				pro_frame.setVisibility(View.GONE);
				mypager.notifyDataSetChanged();
				MRescueApplication.log(TAG1,String.valueOf(routeCount) + "                                           ");
				return;
			}
			
		}
	}

	/**
	 * Same flow as the other two callbacks, for driving results. This is also what the first
	 * location fix triggers through the handler.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			HintToast.makeText(this,"抱歉，未找到结果", false).show();
			fram.setVisibility(View.INVISIBLE);
			Log.i(TAG, "111111111111111");
		}
		if (result == null) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			Log.i(TAG, "222222222222222222222");
			return;
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			Log.i(TAG, "3333333333333333333");
			mBaidumap.clear();
			nodeIndex = -1;
			drivingRouteList.clear();
			// pageList is cleared together with drivingRouteList so its indexes match the route list.
			pageList.clear();
			if(result.getRouteLines()!=null){
				drivingRouteList.addAll(result.getRouteLines());
				for(int i=0;i<drivingRouteList.size();i++){
					LinearLayout linear = new LinearLayout(this);
					linear.setGravity(Gravity.CENTER_HORIZONTAL);
					linear.setOrientation(LinearLayout.VERTICAL);
				    TextView tv=new TextView(this);
					tv.setPadding(0, 5, 0, 0);
					tv.setGravity(Gravity.CENTER_HORIZONTAL );
					tv.setText("全程共："+ (Math.round(drivingRouteList.get(i).getDistance()/100.0)/10.0) +"公里"
							+"  时长："+cal(drivingRouteList.get(i).getDuration()));
					TextView stepTV=new TextView(this);
					stepTV.setGravity(Gravity.CENTER_HORIZONTAL );
					String instructions = drivingRouteList.get(i).getAllStep().get(0).getInstructions();
					stepTV.setText(instructions.substring(0, Math.min(10, instructions.length()))+"...");
					stepTV.setTextColor(getResources().getColor(R.color.color_gray));		
					linear.addView(tv);
					linear.addView(stepTV);		
					pageList.add(linear);
				}			
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
						mBaidumap);
				route = drivingRouteList.get(current);
				routeOverlay = overlay;
				mBaidumap.setOnMarkerClickListener(overlay);
				overlay.setData(drivingRouteList.get(current));
				overlay.addToMap(); // 加载到overlay
				overlay.zoomToSpan(); // 加载完成后进行地图缩小
				fram.setVisibility(View.VISIBLE);
				pro_frame.setVisibility(View.GONE);
				mypager.notifyDataSetChanged();
				MRescueApplication.log(TAG,String.valueOf(current));
				return;
			}

		}
	}

	// 定制RouteOverly
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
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

	/**
	 * Tapping the map hides any info window opened from a marker.
	 */
	@Override
	public void onMapClick(LatLng point) {
		mBaidumap.hideInfoWindow();
	}

	
	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		// Returning false leaves POI taps unhandled here.
		return false;
	}

	/**
	 * The map view is paused and resumed together with the activity, as the map SDK expects.
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	/**
	 * Serves the prebuilt views in pageList. The callbacks rebuild them and call
	 * notifyDataSetChanged.
	 */
	class MyViewPager extends PagerAdapter{
		@Override
		public int getCount() {
			// Checks transit, then driving, then walking, and returns the size of the first
			// non-empty list. Because onClick clears the other lists, this is the active mode's
			// route count, or 0 before any result.
			return transitRouteList!=null&&transitRouteList.size()>0?transitRouteList.size():(drivingRouteList!=null&&drivingRouteList.size()>0?drivingRouteList.size():(walkingRouteList!=null&&walkingRouteList.size()>0?walkingRouteList.size():0));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity comparison is enough.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
		// Only detaches the view. It stays in pageList until the next result clears it.
		container.removeView((LinearLayout)object);
		}		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {	
			if(drivingRouteList!=null &&drivingRouteList.size()>0){
				// The page view is pageList.get(position) for every mode. The branches only decide
				// whether it is added.
				container.addView(pageList.get(position));
			}else if(transitRouteList!=null &&transitRouteList.size()>0){
				container.addView(pageList.get(position));
			}else if(walkingRouteList!=null &&walkingRouteList.size()>0){
				container.addView(pageList.get(position));
			}	
			// Every page gets a listener that reads the field route, the route last drawn, rather
			// than the route behind the tapped page.
			pageList.get(position).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		        	List<String>  list = new ArrayList<String>();
		        	if (route == null) {
		        		return;
		        	}
		        	// Collects each step's instruction by checking its type. A step of none of the
		        	// three types adds null.
		        	for(int i=0;i<route.getAllStep().size();i++){
		        		Object step = route.getAllStep().get(i);
		        		String nodeTitle = null;
		        		if (step instanceof DrivingRouteLine.DrivingStep) {
		        			nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
		        		} else if (step instanceof WalkingRouteLine.WalkingStep) {
		        			nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
		        		} else if (step instanceof TransitRouteLine.TransitStep) {
                        	nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
		        		}
		        		list.add(nodeTitle);
		        	}
		        	Intent intent=new Intent(MapActivity.this,MapListActivity.class);
		        	// The cast holds because list was created as an ArrayList just above.
		        	intent.putStringArrayListExtra("list", (ArrayList<String>) list);
		        	// Distance and duration are passed as the raw values from the route line,
		        	// unformatted.
		        	intent.putExtra("distance", route.getDistance());
		        	intent.putExtra("duration", route.getDuration());
		        	startActivity(intent);
		        	overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
		        	MRescueApplication.log(TAG, route+"==============");

				}
			});
			return pageList.get(position);
		}
	}
	/**
	 * Turns a duration in seconds into hour and minute text, always dropping leftover seconds.
	 */
	public static String cal(int time) {
	        int units;
	        int minutes = 0;
	        // Used only on the over-one-hour branch. A remainder under 60 leaves minutes at 0:
	        // 3630 gives "1小时".
	        int restSeconds= time%3600;
	        // Over an hour uses the "h小时m分" form, where m is the leftover minutes, left out when
	        // none. For example, 5400 gives "1小时30分", 3720 gives "1小时2分" and 7200 gives
	        // "2小时". A value of exactly 3600 falls through to minutes and gives "60分".
	        if(time>3600){  //是否大于3600秒
	            units=time/3600;
	            if (restSeconds!=0){
	                if (restSeconds>=60) {
	                    minutes = restSeconds/60;
	                }
	            } 
	            return units+"小时"+(minutes>0?minutes+"分":"");
	        } else{
	            // One hour or less is shown in whole minutes, rounded down: 125 gives "2分", and 59
	            // gives "0分".
	            units= time/60;
	            return units+"分";
	        }  
	        
	    }
}

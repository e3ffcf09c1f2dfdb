/*
 * Gets the device position either through the Baidu LocationClient (network, GPS off) or through
 * Android's GPS provider, and reports it by broadcasting an Intent with "lat" and "lng" double
 * extras. One shared instance holds the requesting Activity and the invoker tag from the latest
 * call. Both callbacks read those fields when they fire, so a newer request redirects a result
 * that is still pending. The invoker picks one of three broadcast actions per path. A static
 * great-circle formula turns two coordinate pairs into a distance in kilometres.
 */
package com.galsadex.mRescue.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 此类提供获取基站定位和GPS定位
 */
public class MLocationManager {			
	/**
	 * Radius in kilometres, which is what makes GetDistance return kilometres.
	 */
	private static double EARTH_RADIUS = 6378.137;							
	/**
	 * Created by the first getInstance call and kept in this static field from then on.
	 */
	private static MLocationManager instance = null;
	/**
	 * Last network fix, written by the Baidu callback; the GPS listener uses its own locals and
	 * leaves these unchanged.
	 */
	private double lat;
	private double lng;
	/**
	 * Tag from the latest request, compared with the INVOKER_ constants to pick the broadcast
	 * action. With an unmatched tag the network path sends nothing, while the GPS path still
	 * broadcasts an intent that has no action.
	 */
	private String invoker;
	public static String INVOKER_CPC  = "CPC";
	public static String INVOKER_RESERVATION = "RESERVATION";
	public static String INVOKER_SEARCH = "SEARCH";
	
	/**
	 * Activity from the latest request, used as the context for the location clients, for sending
	 * broadcasts and for opening settings.
	 */
	private Activity mActivity;
	private LocationClient mLocationClient;
	private LocationListener locationListener;
	private LocationManager locationManager;
	
	private MLocationManager(){}
	
	public static MLocationManager getInstance(){
		if(instance == null){
			instance = new MLocationManager();
		}
		return instance;
	}

//=============获取基站定位====================================================
	public void getLocationViaNet(Activity activity , String invoker){
		this.invoker = invoker;
		mActivity = activity;
		initNet();
		mLocationClient.start();
		
	}

	/**
	 * Replaces any earlier client with a fresh one bound to the current Activity and the shared
	 * listener, so options are reset on every request.
	 */
	private void initNet(){
		// 上一次网络定位还没有结果时先停掉它，否则回调只会停掉最新的那个
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(mActivity);
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();		
		option.setOpenGps(false);//是否打开GPS
		option.setCoorType("bd09ll");//设置返回值的坐标类型。
		// Repeat requests are spaced far apart, and the listener stops the client after the first
		// accepted fix anyway.
		option.setScanSpan(1000000);//设置发起定位请求的间隔时间为1000000ms
		mLocationClient.setLocOption(option);
		
	}
	
	/**
	 * Shared by every network client; it reads invoker and mActivity when a fix is delivered, not
	 * when the request was made.
	 */
	private BDLocationListener mLocationListener = new BDLocationListener() {
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location == null){
				return;
			}
			// A fix is skipped only when both coordinates equal Double.MIN_VALUE.
			if(location.getLatitude() != Double.MIN_VALUE || location.getLongitude() != Double.MIN_VALUE){
				lat = location.getLatitude();
				lng = location.getLongitude();
				Intent intent = new Intent();
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				
				if(INVOKER_CPC.equals(invoker)){
					if(mActivity != null){
						intent.setAction("com.galsadex.mRescue.aid.net_lng_lat");
						mActivity.sendBroadcast(intent);
					}
				}else if(INVOKER_RESERVATION.equals(invoker)){
					if(mActivity != null){
						intent.setAction("com.galsadex.mRescue.reservation.net_lng_lat");
						mActivity.sendBroadcast(intent);
					}
				}else if(INVOKER_SEARCH.equals(invoker)){
					if(mActivity != null){
						intent.setAction("com.galsadex.mRescue.search.net_lng_lat");
						mActivity.sendBroadcast(intent);
					}
				}
				
				// Stopping here means each getLocationViaNet call yields at most one accepted fix.
				mLocationClient.stop();
				
			}
		
		}
	};

//=========================获取卫星定位===========================================
	public void getLocationViaGps(Activity activity , String invoker){
		mActivity = activity;
		this.invoker = invoker;
		initGps();
	}
	
	
	/**
	 * mActivity must already be set (getLocationViaGps does this), because getSystemService is
	 * called on it when locationManager is still null.
	 */
	public void initGps(){
			//得到定位管理器对象
			if(locationManager == null) {
				locationManager = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE);//获取定位管理器
			}
			
			// When GPS is off, the user gets a toast and is sent to the system location settings,
			// but updates are still requested below either way.
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				Toast.makeText(mActivity, "请开启GPS", Toast.LENGTH_LONG).show();
		        openGps();
		    }
		    
			// 只保留一个监听：上一次的监听不移除时，一次定位会发出多次广播
			if (locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
			locationListener = new LocationListener() {
				// Counts fixes for this listener only, so only its first fix (count 0) is
				// broadcast.
				int count = 0;
		    	
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					
				}
				
				@Override
				public void onProviderEnabled(String provider) {
					
				}
				
				@Override
				public void onProviderDisabled(String provider) {
					
				}
				
				@Override
				public void onLocationChanged(Location location) {
					// These locals shadow the lat and lng fields.
					double lat = location.getLatitude();
					double lng = location.getLongitude();
					if(count++ == 0){
						Intent intent = new Intent();
						intent.putExtra("lat", lat);
						intent.putExtra("lng", lng);
						if(INVOKER_CPC.equals(invoker)){
							intent.setAction("com.galsadex.mRescue.aid.gps_lng_lat");
						}else if(INVOKER_RESERVATION.equals(invoker)){
							intent.setAction("com.galsadex.mRescue.reservation.gps_lng_lat");
						}else if(INVOKER_SEARCH.equals(invoker)){
							intent.setAction("com.galsadex.mRescue.search.gps_lng_lat");
						}
						if(mActivity != null){
							mActivity.sendBroadcast(intent);
						}
						// 只用第一次定位结果，之后关闭GPS监听
						locationManager.removeUpdates(this);
					}
					
				}
			};
			
			// Minimum interval 1000 ms and minimum distance 0 m, so every GPS update is delivered
			// until the listener removes itself.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,locationListener);
	
	}
	
	/**
	 * Request code 1 is what the Activity will see in onActivityResult when the user returns from
	 * settings.
	 */
	private void openGps(){
	    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    mActivity.startActivityForResult(intent, 1);
	}

	
//=====================计算两坐标之间的实际距离============================================
	private static double rad(double d){
		return  d * Math.PI / 180.0;
	}
	
	/**通过经纬度计算两地间的实际距离 (公里)*/
	public static double GetDistance(double lat1, double lng1, double lat2,double lng2){
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2), 2) + 
				Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b/2), 2)));
		s = s * EARTH_RADIUS;
		return s;
	}
	
	
}

/*
 * Lists hospital entries in pages: onCreate first fills the list from the local cache, then asks
 * MLocationManager for a position by network if the network is up and by GPS otherwise. Location
 * and refresh broadcasts arrive at mReceiver, which stores lat/lng and either fetches a page on
 * the shared thread pool (NetCpcTask) or sorts the list by distance. Worker tasks post their
 * results to the main-thread handler, keyed by the action codes. The handler sets the footer and
 * load-more state, caches fetched pages in CpcDao, replaces mList and notifies the adapter. pageNo
 * is shared: the pull gestures change it, and NetCpcTask reads it when it runs.
 */
package com.galsadex.mRescue.aid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.db.CpcDao;
import com.galsadex.mRescue.db.LoadLocalFile;
import com.galsadex.mRescue.map.DistributeMapActivity;
import com.galsadex.mRescue.map.MLocationManager;
import com.galsadex.mRescue.net.Hospital;
import com.galsadex.mRescue.net.NetworkStateObserver;
import com.galsadex.mRescue.net.Statistic;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 描述：整个求助界面的主Activity
 * 
 */
public class AidActivity_updated extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {

	protected static final String TAG = "AidActivity_updated";
	public static final String MESSAGE_START_LOADING_NET = "message.start.loading.net";
	public static final String MESSAGE_START_LOADING_GPS = "message.start.loading.gps";
	/** GPS设置完成后的广播*/
	public static final String MESSAGE_START_LOADING_AFTER_GPS_SETTING_FINISHED = "message.start.loading";
	/** 联网请求数据*/
	private final int ACTION_HOSPITAL_NET_LOAD = 1;
	/** 联网请求刷新数据*/
	private final int ACTION_HOSPITAL_NET_REFRESH = 2;
	/** 缓存请求*/
	private final int ACTION_HOSPITAL_CACHE_LOAD = 3;
	/** 缓存数据排序*/
	private final int ACTION_HOSPITAL_CACHE_SORT = 5;
	/** 加载上一页*/
	private final int ACTION_HOSPITAL_LOAD_PRE_PAGE = 6;
	/** 进入时间戳*/
	private long enterTime;
	/** 地图视图*/
	private ImageView mapIV = null;
	/** 列表显示数据*/
	private XListView mListView = null;
	/** 适配器*/
	private CpcAdapter mAdapter;
	/** 列表项*/
	private List<CpcEntity> mList = new ArrayList<CpcEntity>();
	/** 数据库操作对象*/
	private CpcDao cpcDao;
	/** 经与纬度*/
	private double lng, lat;
	/** 当前页码*/
	private int pageNo = 1;
	/**
	 * The handler is created on the main thread, so handleMessage runs there, and it is the only
	 * place where the results change mList and the list view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ACTION_HOSPITAL_NET_LOAD
					|| msg.what == ACTION_HOSPITAL_LOAD_PRE_PAGE) {
				@SuppressWarnings("unchecked")
				Map<String, Object> cpcMap = (Map<String, Object>) msg.obj;
				// errorCode must be present in the map, because unboxing a null would throw; when
				// errorCode is 0, hasMore must be non-null for the equals calls below.
				int errorCode = (Integer) cpcMap.get("errorCode");
				String hasMore = (String) cpcMap.get("hasMore");
				@SuppressWarnings("unchecked")
				List<CpcEntity> cpcList = (List<CpcEntity>) cpcMap.get("cpcList");
				
				// Both indicators are stopped because this branch serves both the pull-down
				// (previous page) and the pull-up (next page) results.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// A pull-up that failed or brought an empty page goes back to the page shown.
				if (msg.what == ACTION_HOSPITAL_NET_LOAD && (errorCode != 0 || cpcList == null || cpcList.size() == 0)) {
					// For example, on page 2 a pull-up raises pageNo to 3; if page 3 comes back
					// empty, pageNo returns to 2.
					pageNo--;
				}
				
				// Only 0 and -1 are handled for these two actions; any other code just stops the
				// indicators.
				if (errorCode == 0) {
					mListView.setVisibility(View.VISIBLE);
					// Values other than "1" and "0" leave the footer and load-more state
					// unchanged.
					if (hasMore.equals("1")) {
						// 有更多的数据 就有Foot
						mListView.addFoot();
						mListView.setPullLoadEnable(true);
					} else if (hasMore.equals("0")) {
						// 无数据 不需要Foot
						mListView.setPullLoadEnable(false);
						mListView.removeFoot();
					}
					
					if (cpcList != null && cpcList.size() > 0) {
						if (cpcDao == null) {
							cpcDao = new CpcDao(AidActivity_updated.this);
						}
						// The page is cached before it is shown, and mList is replaced rather than
						// extended, so the list holds one page at a time.
						cpcDao.addCpc(cpcList);
						mList.clear();
						mList.addAll(cpcList);
						mAdapter.notifyDataSetChanged();
						// 让list重新获得焦点
						mListView.requestFocusFromTouch();
						// 让list到第一个item
						mListView.setSelection(0);
					}else{
						// An empty page removes the footer and keeps the rows already shown.
						mListView.removeFoot();
					}
				} else if (-1 == errorCode) {
					// 网络异常
					HintToast .makeText(AidActivity_updated.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
				}
			} else if (msg.what == ACTION_HOSPITAL_NET_REFRESH) {
				@SuppressWarnings("unchecked")
				Map<String, Object> cpcMap = (Map<String, Object>) msg.obj;
				int errorCode = (Integer) cpcMap.get("errorCode");// 网络获取错误码
				String errorMsg = (String) cpcMap.get("errorMsg");// 网络错误
				String hasMore = (String) cpcMap.get("hasMore");
				@SuppressWarnings("unchecked")
				List<CpcEntity> cpcList = (List<CpcEntity>) cpcMap.get("cpcList");
				mListView.stopRefresh();
				// Ends the progress that loadCpcList started.
				sendDismissProgressBroadcast();
				if (errorCode == 0) {
					// 网络获取成功
					mListView.setVisibility(View.VISIBLE);
					if (hasMore.equals("1")) {
						// 有更多的数据 就有Foot
						mListView.addFoot();
						mListView.setPullLoadEnable(true);
					} else if(hasMore.equals("0")) {
						// 无数据 不需要Foot
						mListView.setPullLoadEnable(false);
						mListView.removeFoot();
					}
					
					if (cpcList!= null && cpcList.size() > 0) {
						if (cpcDao == null) {
							cpcDao = new CpcDao(AidActivity_updated.this);
						}
						cpcDao.addCpc(cpcList);
						mList.clear();
						mList.addAll(cpcList);
						mAdapter.notifyDataSetChanged();
						mListView.requestFocusFromTouch();
						mListView.setSelection(0);
					} else{
						//第一页刷新无返回数据
						mListView.removeFoot();
					}
				} else if (-1 == errorCode) {
					HintToast .makeText(AidActivity_updated.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
				} else if(101 == errorCode){
					//Token失效，需要用户再次登陆
					AccountManage.clearUser(AidActivity_updated.this);
					HintToast.makeText(AidActivity_updated.this, errorMsg, false).show();
				} else {
					//其他错误，直接提示
					HintToast.makeText(AidActivity_updated.this, errorMsg, false).show();
				}
			} else if (msg.what == ACTION_HOSPITAL_CACHE_LOAD) {
				// 数据库缓存加载完成时的操作
				@SuppressWarnings("unchecked")
				List<CpcEntity> cpcList = (List<CpcEntity>) msg.obj;
				// 则将从本地缓存里面查询的数据添加至列表中
				if (cpcList != null && cpcList.size() > 0) {
					// Cache rows are appended; a later successful network page clears them.
					mList.addAll(cpcList);
					mAdapter.notifyDataSetChanged();
					mListView.requestFocusFromTouch();
					mListView.setSelection(0);
				} else {// 无缓存且网络不可用时提示
					// The toast appears only when there is no cache and the network is also down.
					if (!isNetworkAvailable()) {
						HintToast .makeText(AidActivity_updated.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
					}
				}
			} else if (msg.what == ACTION_HOSPITAL_CACHE_SORT) {
				// mList is sorted in place here on the main thread, just before the adapter is
				// told.
				sendDismissProgressBroadcast();
				// The sort reorders mList in place; notifyDataSetChanged must follow it so the
				// list shows the new order.
				new LoadLocalFile(AidActivity_updated.this, handler).sortByDistance(mList);
				mAdapter.notifyDataSetChanged();
				mListView.requestFocusFromTouch();
				mListView.setSelection(0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cpc);

		mapIV = (ImageView) findViewById(R.id.title_map_img);

		mListView = (XListView) findViewById(R.id.listview_cpc);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setRefreshTime();
		// Id 1 is the only id that onLoadMore acts on.
		mListView.setXListViewListener(this, 1);
		mListView.setOnItemClickListener(this);
		mAdapter = new CpcAdapter(AidActivity_updated.this, mList);
		mListView.setAdapter(mAdapter);

		// The footer stays hidden until a response with hasMore "1" adds it back.
		mListView.removeFoot();

		// Runs after the adapter is set, so that cache results have a list to land in.
		loadCpcList();
		registerReceiver();
		enterTime = SystemClock.elapsedRealtime();
	}

	/**
	 * 从数据库中把缓存取出来，并且开始定位
	 */
	private void loadCpcList() {
		sendShowProgressBroadcast();
		// 从本地数据库中获取缓存
		loadCacheHospital();
		
		// 请求数据之前如果网络可用,定位方式为网络定位
		if (isNetworkAvailable()) {
			// The receiver answers net_lng_lat with a server refresh and gps_lng_lat with a local
			// sort by distance.
			MLocationManager.getInstance().getLocationViaNet(this,
					MLocationManager.INVOKER_CPC);
		} else {// 否则定位方式为GPS定位
			MLocationManager.getInstance().getLocationViaGps(this,
					MLocationManager.INVOKER_CPC);
		}
	}

	/**
	 *  重新网络获取列表，默认第一页数据
	 */
	private void reFreshNetHospital() {
		// NetCpcTask reads pageNo when it runs; this path does not change pageNo.
		MRescueApplication.getThreadPool().submit(new NetCpcTask(ACTION_HOSPITAL_NET_REFRESH));
	}

	/**
	 * 加载上一页数据
	 */
	private void loadPrePage() {
		// On page 1 a pull-down refetches page 1; otherwise it steps back first, for example from
		// pageNo 3 to 2, and fetches page 2 as LOAD_PRE_PAGE.
		if (pageNo == 1) {
			MRescueApplication.getThreadPool().submit(new NetCpcTask(ACTION_HOSPITAL_NET_REFRESH));
		} else {
			pageNo--;
			MRescueApplication.getThreadPool().submit(new NetCpcTask(ACTION_HOSPITAL_LOAD_PRE_PAGE));
		}
	}

	/**
	 * 从网络请求数据
	 */
	private void loadNetHospital() {
		MRescueApplication.getThreadPool().submit(new NetCpcTask(ACTION_HOSPITAL_NET_LOAD));
	}

	/**
	 * 从数据库查询缓存
	 */
	private void loadCacheHospital() {
		// LoadLocalFile posts ACTION_HOSPITAL_CACHE_LOAD back to this handler with the cached
		// list.
		new LoadLocalFile(AidActivity_updated.this,handler).loadLocalCache(ACTION_HOSPITAL_CACHE_LOAD);
	}

	/**
	 * 按距离排序数据
	 */
	private void sortCacheHospital(double lat, double lng) {
		// The task posts CACHE_SORT, and the Handler sorts mList on the main thread.
		MRescueApplication.getThreadPool().submit(new SortCacheCpcTask(ACTION_HOSPITAL_CACHE_SORT));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only requestCode is ignored here: any screen that returns this result code triggers a
		// refresh.
		if (resultCode == CpcDetailActivity.ADD_CPC_SUCCEED_CODE) {
			reFreshNetHospital();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		if (R.id.title_back_img == v.getId()) {
			statisticRemainTime();// 统计求助模块用的时间
			MRescueApplication.getAppManager().finishActivity(AidActivity_updated.this);
			finish();
		} else if (R.id.title_map_img == v.getId()) {
			Intent intent = new Intent(this, DistributeMapActivity.class);
			// mList is an ArrayList, so the cast to Serializable succeeds.
			intent.putExtra("list", (Serializable) mList);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			statisticRemainTime();
			MRescueApplication.getAppManager().finishActivity(AidActivity_updated.this);
			finish();
		}

		// As with the back button, the app manager drops this activity before finish(), and the
		// back key is consumed.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		pageNo = 1;
		// Clears any result messages still queued on the handler before the receiver goes.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onRefresh(int id) {
		loadPrePage();
	}

	@Override
	public void onLoadMore(int id) {
		if (1 == id) {
			// pageNo is raised before the task is submitted, so the task fetches the next page;
			// the handler lowers it again if that page fails or is empty.
			pageNo++;
			loadNetHospital();
		}
	}

	/**
	 * 统计求助模块用的时间
	 */
	private void statisticRemainTime() {
		final long remainTime = (SystemClock.elapsedRealtime() - enterTime) / 1000;
		new Thread() {
			public void run() {
				Statistic.statisticModuleCountAndTime(AidActivity_updated.this,
						1, remainTime);
			}
		}.start();
	}

	class NetCpcTask implements Runnable {
		int taskType;

		public NetCpcTask(int taskType) {
			this.taskType = taskType;
		}

		@Override
		public void run() {
			// The stored credentials and the lat/lng fields written by mReceiver go with each
			// request, along with two empty strings.
			User user = AccountManage.getUser(AidActivity_updated.this);
			String userName = user.getName();
			String userPwd = user.getPwd();
			Map<String, Object> cpcMap = Hospital.getCPCList(AidActivity_updated.this,
					userName, userPwd, "", "", lng, lat, pageNo);

			Message msg = handler.obtainMessage();

			// Each of the three known codes is passed through; any other taskType leaves what at
			// 0, which no handler branch matches.
			if (taskType == ACTION_HOSPITAL_NET_REFRESH) {
				msg.what = taskType;
			} else if (taskType == ACTION_HOSPITAL_NET_LOAD) {
				msg.what = taskType;
			} else if (taskType == ACTION_HOSPITAL_LOAD_PRE_PAGE) {
				msg.what = taskType;
			}

			msg.obj = cpcMap;

			handler.sendMessage(msg);
		}
	}

	class CacheCpcTask implements Runnable {

		@Override
		public void run() {
			if(cpcDao == null){
				cpcDao = new CpcDao(AidActivity_updated.this);
			}
			// The database query runs on the worker thread; only the message reaches the main
			// thread.
			List<CpcEntity> cpcList = cpcDao.queryCpc();					
			Message msg = handler.obtainMessage();
			msg.what = ACTION_HOSPITAL_CACHE_LOAD;
			msg.obj = cpcList;
			handler.sendMessage(msg);
		}
	}

	class SortCacheCpcTask implements Runnable {
		int taskType;

		public SortCacheCpcTask(int taskType) {
			this.taskType = taskType;
		}

		@Override
		public void run() {	
			// The message carries no data; its code alone selects the sort branch in the handler.
			Message msg = handler.obtainMessage();
			msg.what = taskType;
			handler.sendMessage(msg);
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The end of GPS setup only shows a toast here and starts no load.
			if (intent.getAction().equals(MESSAGE_START_LOADING_AFTER_GPS_SETTING_FINISHED)) {
				HintToast.makeText(AidActivity_updated.this, "GPS已开启", false).show();
			} else if (intent.getAction().equals("com.galsadex.mRescue.aid.net_lng_lat")) {
				
				//获取返回经纬度
				lat = intent.getDoubleExtra("lat", 0);
				// A missing extra gives 0.
				lng = intent.getDoubleExtra("lng", 0);
				reFreshNetHospital();
			} else if (intent.getAction().equals("com.galsadex.mRescue.aid.gps_lng_lat")) {

				//获取返回经纬度
				lat = intent.getDoubleExtra("lat", 0);
				lng = intent.getDoubleExtra("lng", 0);
				// The coordinates stay in the fields; the sort task posts only its action code.
				sortCacheHospital(lat, lng);
			} else if (intent.getAction().equals("com.galsadex.mRescue.aid.cpc_refresh")) {
				reFreshNetHospital();
			} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// A connectivity change triggers a refetch only when the network is now available.
				if (isNetworkAvailable()) {
					reFreshNetHospital();
				}
			}
		}
	};
	
	/**
	 * 注册广播接收者
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MESSAGE_START_LOADING_AFTER_GPS_SETTING_FINISHED);
		intentFilter.addAction("com.galsadex.mRescue.aid.net_lng_lat");
		intentFilter.addAction("com.galsadex.mRescue.aid.gps_lng_lat");
		intentFilter.addAction("com.galsadex.mRescue.aid.cpc_refresh");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, intentFilter);
	}

	private void sendShowProgressBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.galsadex.mRescue.aid.progress.show");
		sendBroadcast(intent);
	}
	
	private void sendDismissProgressBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.galsadex.mRescue.aid.progress.dismiss");
		sendBroadcast(intent);
	}
	
	/**
	 * 判断网络是否可用
	 */
	private boolean isNetworkAvailable() {
		return NetworkStateObserver.getInstance(this).isNetworkAvailable();
	}
}

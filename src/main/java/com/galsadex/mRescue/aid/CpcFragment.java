/*
 * Shows a pull-to-refresh, paged list of CPC hospital entries, filled first from the local CpcDao
 * cache and then from the server by location. onCreateView starts it: a cache read runs on the
 * shared thread pool while a location request goes out over the network or GPS, chosen by
 * connectivity. The broadcast receiver takes the coordinates that come back and either fetches
 * page 1 from the server or re-sorts the cached list by distance. Every background task posts its
 * result to one Handler keyed by the ACTION_ codes, so mList and the adapter are changed only
 * there. Progress is shown and hidden by broadcasts to the host.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.db.CpcDao;
import com.galsadex.mRescue.map.MLocationManager;
import com.galsadex.mRescue.net.Hospital;
import com.galsadex.mRescue.net.NetworkStateObserver;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CpcFragment extends Fragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	
	/**
	 * These what-codes are shared by the Handler and the tasks.
	 */
	private final int ACTION_HOSPITAL_NET_LOAD = 1;
	private final int ACTION_HOSPITAL_NET_REFRESH = 2;
	private final int ACTION_HOSPITAL_CACHE_LOAD = 3;
	private final int ACTION_HOSPITAL_CACHE_SORT = 5;

	
	private final int ACTION_REQUEST_CODE = 272;

	private XListView mListView;
	/**
	 * The adapter holds this same list, so every change here must be followed by
	 * notifyDataSetChanged, which the Handler does.
	 */
	private List<CpcEntity> mList = new ArrayList<CpcEntity>();
	private CpcAdapter mAdapter;

	public static final String MESSAGE_START_LOADING_GPS = "message.start.loading.gps";
	public static final String MESSAGE_START_LOADING_NET = "message.start.loading.net";
	public static final String MESSAGE_START_LOADING_AFTER_GPS_SETTING_FINISHED = "message.start.loading";
	/**
	 * The page to request next. It is reset to 1 on refresh and when the view is destroyed, and
	 * moves forward only when a reply reports more pages.
	 */
	private int pageNo = 1;
	/**
	 * These are the latest coordinates from the location broadcasts, read by NetCpcTask and
	 * sortByDistance. Both stay 0 until the first broadcast arrives.
	 */
	private double lat;
	private double lng;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered before loading starts so the receiver is already listening when loadCpcList
		// requests a location; it is unregistered in onDestroyView.
		registerReceiver();
		View rootView = inflater.inflate(R.layout.fragment_cpc_aid, container,
				false);
		mListView = (XListView) rootView.findViewById(R.id.listview_cpc);  
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setRefreshTime();
		// Id 1 is the value onLoadMore checks before it fetches the next page.
		mListView.setXListViewListener(this, 1);
		mListView.setOnItemClickListener(this);
		mAdapter = new CpcAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		// The footer stays hidden until a network reply reports more pages.
		mListView.removeFoot();
		loadCpcList();

		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the detail screen's add-succeeded result reloads the list from page 1.
		if(CpcDetailActivity.ADD_CPC_SUCCEED_CODE == resultCode){
			reFreshNetHospital();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resetting pageNo makes a recreated view start from page 1, and clearing queued messages
		// drops replies that have not yet been handled.
		pageNo = 1;
		handler.removeCallbacksAndMessages(null);
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onRefresh(int id) {
		reFreshNetHospital();
	}

	@Override
	public void onLoadMore(int id) {
		if (1 == id) {
			loadNetHospital();
		}
	}

	
	private void loadCpcList() {
		sendShowProgressBroadcast();
		loadCacheHospital();
		// The receiver answers network coordinates with a server fetch but answers GPS coordinates
		// only by re-sorting the cache, so with no network nothing is requested from the server.
		if (isNetworkAvailable()) {
			MLocationManager.getInstance().getLocationViaNet(getActivity(), MLocationManager.INVOKER_CPC);
		} else {
			MLocationManager.getInstance().getLocationViaGps(getActivity(), MLocationManager.INVOKER_CPC);
		}
	}
	
	/**
	 * 刷新重新从网络加载医院数据
	 */
	private void reFreshNetHospital() {
		// Reset before the task is submitted so that it reads page 1; the reply then replaces
		// mList instead of appending to it.
		pageNo = 1;
		MRescueApplication.getThreadPool().submit(new NetCpcTask(ACTION_HOSPITAL_NET_REFRESH));
	}

	/**
	 * 异步加载联网数据
	 */
	private void loadNetHospital() {
		// Requests the current pageNo, which the previous reply moved forward, and the reply is
		// appended to the list.
		MRescueApplication.getThreadPool().submit(new NetCpcTask(ACTION_HOSPITAL_NET_LOAD));
	}
	
	/**
	 * 从缓存读取医院数据
	 */
	private void loadCacheHospital() {
		MRescueApplication.getThreadPool().submit(new CacheCpcTask());
	}

	/**
	 * 根据经纬度对缓存医院数据排序
	 */
	private void sortCacheHospital() {
		// The task only posts a message; the distance work itself runs in the Handler.
		MRescueApplication.getThreadPool().submit(
				new SortCacheCpcTask(ACTION_HOSPITAL_CACHE_SORT));
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MESSAGE_START_LOADING_AFTER_GPS_SETTING_FINISHED);
		intentFilter.addAction("com.galsadex.mRescue.aid.net_lng_lat");// 网络返回的经纬度
		intentFilter.addAction("com.galsadex.mRescue.aid.gps_lng_lat");// GPS
																		// 返回的经纬度
		intentFilter.addAction("com.galsadex.mRescue.aid.cpc_refresh");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					MESSAGE_START_LOADING_AFTER_GPS_SETTING_FINISHED)) {
				HintToast.makeText(getActivity(), "GPS已开启", false).show();
			} else if (intent.getAction().equals(
					"com.galsadex.mRescue.aid.net_lng_lat")) {
				// If an extra is missing, its coordinate falls back to 0.
				lat = intent.getDoubleExtra("lat", 0);
				lng = intent.getDoubleExtra("lng", 0);
				reFreshNetHospital();
			} else if (intent.getAction().equals(
					"com.galsadex.mRescue.aid.gps_lng_lat")) {
				lat = intent.getDoubleExtra("lat", 0);
				lng = intent.getDoubleExtra("lng", 0);
				sortCacheHospital();
			} else if (intent.getAction().equals("com.galsadex.mRescue.aid.cpc_refresh")) {
				reFreshNetHospital();
			} else if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Only a change to connected triggers a fetch; losing the connection leaves the
				// list as it is.
				if (isNetworkAvailable()) {
					reFreshNetHospital();
				}
			}
		}
	};

	/**********************************
	 * 根据经纬度对加载的数据进行从近到远进行排序
	 **********************************/
	@SuppressWarnings("rawtypes")
	private class ComparatorCpc implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			CpcEntity left = (CpcEntity) lhs;
			CpcEntity right = (CpcEntity) rhs;
			// Sorts ascending by the distance that sortByDistance stored, so the nearest entry
			// comes first; entries at equal distance keep their order because Collections.sort is
			// stable.
			return Double.compare(left.getDistance_num(), right.getDistance_num());
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the view is gone is dropped.
			if (getActivity() == null || getView() == null) return;
			// 联网返回
			if (msg.what == ACTION_HOSPITAL_NET_LOAD) {
				@SuppressWarnings("unchecked")
				Map<String, Object> cpcMap = (Map<String, Object>) msg.obj;
				// errorCode, hasMore and cpcList are read from the map that Hospital.getCPCList
				// returned in NetCpcTask.
				int errorCode = (Integer) cpcMap.get("errorCode");
				String hasMore = (String) cpcMap.get("hasMore");
				@SuppressWarnings("unchecked")
				List<CpcEntity> cpcList = (List<CpcEntity>) cpcMap
						.get("cpcList");

				// Both spinners are stopped whatever the outcome.
				mListView.stopRefresh();
				mListView.stopLoadMore();

				if (0 == errorCode) {
					mListView.setVisibility(View.VISIBLE);
					// "1" sets pageNo to the page after the one this reply answered: after page 1
					// reports more, pageNo becomes 2. Any other value leaves paging as it was.
					if (hasMore.equals("1")) {
						pageNo = msg.arg1 + 1;
						mListView.addFoot();
						mListView.setPullLoadEnable(true);
					} else if (hasMore.equals("0")) {
						mListView.setPullLoadEnable(false);
						mListView.removeFoot();
					}
					// Each non-empty page is written to the cache and appended to the entries
					// already shown; an empty page hides the footer.
					if (null != cpcList && cpcList.size() > 0) {
						CpcDao cpcDao = new CpcDao(getActivity());
						cpcDao.addCpc(cpcList);
						mList.addAll(cpcList);
						mAdapter.notifyDataSetChanged();
					} else {
						mListView.removeFoot();
					}
				} else {
					// Only -1 shows the network error here; other codes show nothing on load-more,
					// while refresh shows the server message for them.
					if (-1 == errorCode) {
						HintToast.makeText(getActivity(),MRescueApplication.mRes.getString(R.string.code_network_error) , false).show();
					}
				}

			} else if (msg.what == ACTION_HOSPITAL_NET_REFRESH) {
				@SuppressWarnings("unchecked")
				Map<String, Object> cpcMap = (Map<String, Object>) msg.obj;
				int errorCode = (Integer) cpcMap.get("errorCode");
				String errorMsg = (String) cpcMap.get("errorMsg");
				String hasMore = (String) cpcMap.get("hasMore");
				@SuppressWarnings("unchecked")
				List<CpcEntity> cpcList = (List<CpcEntity>) cpcMap.get("cpcList");
				
				mListView.stopRefresh();
				
				// Refresh is the path that loadCpcList starts with network coordinates, so it also
				// ends the progress shown there.
				sendDismissProgressBroadcast();
				if (errorCode == 0) {
					mListView.setVisibility(View.VISIBLE);

					if (hasMore.equals("1")) {
						pageNo = msg.arg1 + 1;
						mListView.addFoot();
						mListView.setPullLoadEnable(true);
					} else if (hasMore.equals("0")) {
						mListView.setPullLoadEnable(false);
						mListView.removeFoot();
					}
					if (null != cpcList && cpcList.size() > 0) {
						CpcDao cpcDao = new CpcDao(MRescueApplication.getInstance());
						cpcDao.addCpc(cpcList);
						// The list is cleared only when the reply has entries, so a failed or
						// empty refresh leaves the cached rows on screen.
						mList.clear();
						mList.addAll(cpcList);
						mAdapter.notifyDataSetChanged();
					} else {
						mListView.removeFoot();
					}
				} else {
					if(-1 == errorCode){
						HintToast.makeText(getActivity(), MRescueApplication.mRes.getString(R.string.code_network_error) , false).show();
					}else if(101 == errorCode){
						AccountManage.clearUser(getActivity());
						HintToast.makeText(getActivity(), errorMsg, false).show();
					}else{
						HintToast.makeText(getActivity(), errorMsg, false).show();
					}
				}
			} else if (msg.what == ACTION_HOSPITAL_CACHE_LOAD) {
				@SuppressWarnings("unchecked")
				List<CpcEntity> cpcList = (List<CpcEntity>) msg.obj;
				// The cached rows are appended without clearing; a later refresh that has entries
				// replaces them.
				if (null != cpcList && cpcList.size() > 0) {
					mList.addAll(cpcList);
					mAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == ACTION_HOSPITAL_CACHE_SORT) {
				// The GPS path ends the progress here, since it never reaches the refresh branch.
				sendDismissProgressBroadcast();
				sortByDistance(mList);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	class CacheCpcTask implements Runnable {
		@Override
		public void run() {
			// Runs on a pool thread and hands the query result to the Handler as msg.obj.
			CpcDao cpcDao = new CpcDao(getActivity());
			List<CpcEntity> cpcList = cpcDao.queryCpc();
			Message msg = handler.obtainMessage();
			msg.what = ACTION_HOSPITAL_CACHE_LOAD;
			msg.obj = cpcList;
			handler.sendMessage(msg);
		}
	}

	class NetCpcTask implements Runnable {
		int taskType;

		public NetCpcTask(int taskType) {
			this.taskType = taskType;
		}

		@Override
		public void run() {
			User user = AccountManage.getUser(getActivity());
			String userName = user.getName();
			String userPwd = user.getPwd();
			// pageNo is read once, so the page sent and the page returned in arg1 match even if
			// pageNo changes meanwhile.
			int page = pageNo;
			// Empty strings fill two request arguments, and longitude is passed before latitude.
			Map<String, Object> cpcMap = Hospital.getCPCList(getActivity(),
					userName, userPwd, "", "", lng, lat, page);
			Message msg = handler.obtainMessage();
			// The reply carries the page it answers.
			msg.arg1 = page;
			if (taskType == ACTION_HOSPITAL_NET_REFRESH) {
				msg.what = taskType;
			} else if (taskType == ACTION_HOSPITAL_NET_LOAD) {
				msg.what = taskType;
			}
			msg.obj = cpcMap;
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
			// mList is sorted on the main thread when the Handler receives the message, just
			// before the adapter is told.
			Message msg = handler.obtainMessage();
			msg.what = taskType;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Does nothing while detached, because sending needs the Activity.
	 */
	private void sendShowProgressBroadcast(){
		if(null != getActivity()){
			Intent intent = new Intent();
			intent.setAction("com.galsadex.mRescue.aid.progress.show");
			getActivity().sendBroadcast(intent);
		}	  
	}
	
	private void sendDismissProgressBroadcast(){
		if(null != getActivity()){
			Intent intent = new Intent();
			intent.setAction("com.galsadex.mRescue.aid.progress.dismiss");
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * Answers from the shared NetworkStateObserver.
	 */
	private boolean isNetworkAvailable() {
		return NetworkStateObserver.getInstance(getActivity())
				.isNetworkAvailable();
	}
	
	
	/**
	 * Stores on each entry its distance from the last received lat/lng, then sorts the list in
	 * place with the nearest first. Before any coordinates arrive, distances are measured from
	 * 0,0.
	 */
	private void sortByDistance(List<CpcEntity> tmpList) {
		for (CpcEntity cpc : tmpList) {
			double distance = MLocationManager.GetDistance(lat, lng,
					cpc.getLat(), cpc.getLng());
			cpc.setDistance_num(distance);
		}

		Collections.sort(tmpList, new ComparatorCpc());
	}
}

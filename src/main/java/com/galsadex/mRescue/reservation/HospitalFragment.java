/*
 * Shows a list of hospital entries (CpcEntity) that is first filled from the local cache and then
 * replaced or extended by paged network results fetched for the user's location. Fetches and cache
 * reads run on the application thread pool and post their results to a Handler, so mList and the
 * adapter are changed only on the main thread. A broadcast receiver connects location and
 * connectivity to the list: a network-derived location or restored connectivity starts a fresh
 * page-1 fetch, while a GPS location only re-sorts the rows already held by distance. pageNo is
 * shared by the fetch tasks and the handler, which advances it when the server reports more pages.
 */
package com.galsadex.mRescue.reservation;

import android.annotation.SuppressLint;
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
import com.galsadex.mRescue.aid.CpcEntity;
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

public class HospitalFragment extends Fragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	/**
	 * Message.what codes for results posted back to the handler; the two network codes also tell a
	 * NetHospitalTask which handler branch its result goes to.
	 */
	private final int ACTION_HOSPITAL_NET_LOAD = 1;
	private final int ACTION_HOSPITAL_NET_REFRESH = 2;

	private final int ACTION_HOSPITAL_CACHE_LOAD = 3;
	private final int ACTION_HOSPITAL_CACHE_REFRESH = 4;
	private final int ACTION_HOSPITAL_CACHE_SORT = 5;

	private XListView mListView;
	private HospitalAdapter mAdapter;
	private List<CpcEntity> mList = new ArrayList<CpcEntity>();
	/**
	 * Next page to request: reset to 1 by a refresh and by onDestroyView, and advanced only when a
	 * result has hasMore "1". For example, a refresh returning page 1 with hasMore "1" sets it to
	 * 2, so the next load-more asks for page 2.
	 */
	private int pageNo = 1;
	/**
	 * Last coordinates received by broadcast, defaulting to 0 when an extra is missing; read by
	 * the fetch tasks on pool threads and by sortByDistance.
	 */
	private double lat;
	private double lng;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A network-derived location reloads from page 1 over the network, while a GPS
			// location only re-sorts the rows already in mList and makes no request.
			if (intent.getAction().equals(
					"com.galsadex.mRescue.reservation.net_lng_lat")) {
				lat = intent.getDoubleExtra("lat", 0);
				lng = intent.getDoubleExtra("lng", 0);

				reFreshNetHospital();
			} else if (intent.getAction().equals(
					"com.galsadex.mRescue.reservation.gps_lng_lat")) {
				lat = intent.getDoubleExtra("lat", 0);
				lng = intent.getDoubleExtra("lng", 0);
				sortCacheHospital();
			} else if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// The connectivity broadcast also arrives when the connection drops, so a refresh
				// is started only if a network is available.
				if (isNetworkAvailable()) {
					reFreshNetHospital();
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case ACTION_HOSPITAL_NET_LOAD:
				// The result map carries errorCode as an Integer, errorMsg, hasMore as "1" or "0",
				// and cpcList; a missing errorCode fails on unboxing.
				Map<String, Object> loadMap = (Map<String, Object>) msg.obj;
				int loadErrorCode = (Integer) loadMap.get("errorCode");
				String loadErrorMsg = (String) loadMap.get("errorMsg");
				String loadHasMore = (String) loadMap.get("hasMore");
				List<CpcEntity> loadList = (List<CpcEntity>) loadMap
						.get("cpcList");

				// Stopped before any branch so the footer's loading state also ends when the
				// request failed.
				mListView.stopLoadMore();

				if (loadErrorCode == 0) {

					// A hasMore value other than "1" or "0" leaves pageNo and the footer as they
					// were.
					if (loadHasMore.equals("1")) {
						pageNo++;
						mListView.addFoot();
						mListView.setPullLoadEnable(true);
					} else if (loadHasMore.equals("0")) {
						mListView.setPullLoadEnable(false);
						mListView.removeFoot();
					}

					if (loadList != null && loadList.size() > 0) {
						// Load-more appends the next page to the rows already shown, whereas a
						// refresh clears them first.
						mList.addAll(loadList);
						mAdapter.notifyDataSetChanged();
					} else {
						mListView.removeFoot();
					}
				} else if (-1 == loadErrorCode) {
					HintToast.makeText(
							getActivity(),
							MRescueApplication.mRes
									.getString(R.string.code_network_error),
							false).show();
				} else {
					HintToast.makeText(getActivity(), loadErrorMsg, false)
							.show();
				}

				break;

			case ACTION_HOSPITAL_NET_REFRESH:
				Map<String, Object> hospitalMap = (Map<String, Object>) msg.obj;
				int errorCode = (Integer) hospitalMap.get("errorCode");
				String errorMsg = (String) hospitalMap.get("errorMsg");
				String hasMore = (String) hospitalMap.get("hasMore");
				List<CpcEntity> hospitalList = (List<CpcEntity>) hospitalMap
						.get("cpcList");

				// Ends the progress indicator started by loadHospitalList, on success or failure
				// alike.
				sendDismissProgressBroadcast();
				mListView.stopRefresh();

				if (errorCode == 0) {

					if (hasMore.equals("1")) {
						pageNo++;
						mListView.addFoot();
						mListView.setPullLoadEnable(true);
					} else if (hasMore.equals("0")) {
						mListView.setPullLoadEnable(false);
						mListView.removeFoot();
					}

					if (hospitalList != null && hospitalList.size() > 0) {
						// Clearing only when rows came back keeps the cached rows visible if the
						// server returns an empty list.
						mList.clear();
						mList.addAll(hospitalList);
						mAdapter.notifyDataSetChanged();
					} else {
						mListView.removeFoot();
					}
				} else if (-1 == errorCode) {
					HintToast.makeText(
							getActivity(),
							MRescueApplication.mRes
									.getString(R.string.code_network_error),
							false).show();
				} else if (101 == errorCode) {
					// Code 101 also clears the stored user before the message is shown.
					AccountManage.clearUser(getActivity());
					HintToast.makeText(getActivity(), errorMsg, false).show();
				} else {
					HintToast.makeText(getActivity(), errorMsg, false).show();
				}

				break;

			case ACTION_HOSPITAL_CACHE_LOAD:
				List<CpcEntity> cacheList = (List<CpcEntity>) msg.obj;

				// Cache rows are appended, not swapped in, so their place in mList depends on
				// whether a network refresh was handled before them.
				if (cacheList != null && cacheList.size() > 0) {
					mList.addAll(cacheList);
					mAdapter.notifyDataSetChanged();
				}
				
				break;
				
			case ACTION_HOSPITAL_CACHE_SORT:
				sendDismissProgressBroadcast();
				// Sorting runs here on the main thread because the adapter reads mList from this
				// thread.
				sortByDistance(mList);
				mAdapter.notifyDataSetChanged();
				
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galsadex.mRescue.reservation.gps_lng_lat");
		intentFilter.addAction("com.galsadex.mRescue.reservation.net_lng_lat");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered for the life of the view and unregistered in onDestroyView, so location and
		// connectivity events reach the fragment only while its list exists.
		getActivity().registerReceiver(mReceiver, intentFilter);

		View rootView = inflater.inflate(
				R.layout.fragment_hospital_reservation, container, false);
		mListView = (XListView) rootView.findViewById(R.id.listview_hospital);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setRefreshTime();
		// The id passed here comes back to onRefresh and onLoadMore, which ignore it.
		mListView.setXListViewListener(this, 1);

		mAdapter = new HospitalAdapter(getActivity(), mList);

		mListView.setAdapter(mAdapter);
		// The footer stays hidden until a network result reports more pages.
		mListView.removeFoot();
		mListView.setOnItemClickListener(this);

		loadHospitalList();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resets paging and rows so a recreated view starts again at page 1 with no old rows.
		pageNo = 1;
		mList.clear();

		// Drops results already queued so they are not applied after the view is gone.
		handler.removeCallbacksAndMessages(null);

		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onRefresh(int id) {
		reFreshNetHospital();
	}

	@Override
	public void onLoadMore(int id) {
		loadNetHospital();
	}

	/**
	 * @方法说明：[加载用户选择地点的数据]
	 */
	private void loadHospitalList() {

		// The progress shown here is dismissed by the network refresh or cache sort handling.
		sendShowProgressBroadcast();
		loadCacheHospital();

		// A network location fix leads to the net_lng_lat broadcast and a refresh; a GPS fix leads
		// to gps_lng_lat and only a re-sort of the cached rows.
		if (isNetworkAvailable()) {// 获取网络地址成功后再加载列表
			MLocationManager.getInstance().getLocationViaNet(getActivity(),
					MLocationManager.INVOKER_RESERVATION);
		} else {
			MLocationManager.getInstance().getLocationViaGps(getActivity(),
					MLocationManager.INVOKER_RESERVATION);
		}
	}

	/**
	 * @方法说明：[加载网络用户选择地点的数据]
	 */
	private void reFreshNetHospital() {
		// Reset before submitting so the task, which reads pageNo when it runs, requests page 1.
		pageNo = 1;
		MRescueApplication.getThreadPool().submit(
				new NetHospitalTask(ACTION_HOSPITAL_NET_REFRESH));
	}

	/**
	 * @方法说明：[加载网络用户选择地点的数据]
	 */
	private void loadNetHospital() {
		MRescueApplication.getThreadPool().submit(
				new NetHospitalTask(ACTION_HOSPITAL_NET_LOAD));
	}

	/**
	 * @方法说明：[加载本地用户选择地点的数据]
	 */
	private void loadCacheHospital() {
		MRescueApplication.getThreadPool().submit(new CacheHospitalTask());
	}
	
	/**
	 * @方法说明：[本地缓存列表排序]
	 */
	private void sortCacheHospital(){
		MRescueApplication.getThreadPool().submit(
				new SortCacheHospitalTask(ACTION_HOSPITAL_CACHE_SORT));
	}

	/**
	 * @方法说明：[发送显示进度条的广播]
	 */
	private void sendShowProgressBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.galsadex.mRescue.reservation.progress.show");
		if (getActivity() != null) {
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * @方法说明：[发送隐藏进度条的广播]
	 */
	private void sendDismissProgressBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.galsadex.mRescue.reservation.progress.dismiss");
		if (getActivity() != null) {
			getActivity().sendBroadcast(intent);
		}
	}

	private boolean isNetworkAvailable() {
		return NetworkStateObserver.getInstance(getActivity())
				.isNetworkAvailable();
	}

	/**
	 * @方法说明：[获取网络医院]
	 */
	class NetHospitalTask implements Runnable {
		int taskType;

		public NetHospitalTask(int taskType) {
			this.taskType = taskType;
		}

		@Override
		public void run() {
			// Runs on a pool thread and reads pageNo, lat and lng as they are when it runs, not as
			// they were at submission.
			User user = AccountManage.getUser(getActivity());
			// 获取网络医院
			Map<String, Object> hospitalMap = Hospital.getCPCList(
					getActivity(), user.getName(), user.getPwd(), "", "", lng,
					lat, pageNo);

			Message msg = handler.obtainMessage();
			if (taskType == ACTION_HOSPITAL_NET_LOAD) {
				msg.what = ACTION_HOSPITAL_NET_LOAD;
			} else if (taskType == ACTION_HOSPITAL_NET_REFRESH) {
				msg.what = ACTION_HOSPITAL_NET_REFRESH;
			}
			msg.obj = hospitalMap;

			handler.sendMessage(msg);
		}
	}

	/**
	 * @方法说明：[获取本地缓存医院]
	 */
	class CacheHospitalTask implements Runnable {
		@Override
		public void run() {
			CpcDao cpcDao = new CpcDao(getActivity());
			List<CpcEntity> cpcList = cpcDao.queryCpc();

			Message msg = handler.obtainMessage();
			msg.what = ACTION_HOSPITAL_CACHE_LOAD;
			msg.obj = cpcList;

			handler.sendMessage(msg);
		}
	}
	
	/**
	 * @方法说明：[列表排序]
	 */
	class SortCacheHospitalTask implements Runnable {
		int taskType;
		
		public SortCacheHospitalTask(int taskType){
			this.taskType = taskType;
		}
		
		@Override
		public void run() {
			// Only sends the message: the handler sorts mList on the main thread, where the list is
			// read and changed, and then notifies the adapter.
			Message msg = handler.obtainMessage();
			msg.what = taskType;

			handler.sendMessage(msg);
		}
	}

	/**
	 * @方法说明：[根据距离排序]
	 */
	private void sortByDistance(List<CpcEntity> tmpList) {
		// Each entity stores its distance from the current lat and lng, so the comparator only
		// reads a precomputed value.
		for (CpcEntity cpc : tmpList) {
			double distance = MLocationManager.GetDistance(lat, lng,
					cpc.getLat(), cpc.getLng());
			cpc.setDistance_num(distance);
		}

		Collections.sort(tmpList, new ComparatorCpc());
	}

	private class ComparatorCpc implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			CpcEntity cpc0 = (CpcEntity) object1;
			CpcEntity cpc1 = (CpcEntity) object2;
			// Ascending order puts the nearest hospital first, e.g. a row at 1.2 comes before one
			// at 3.5.
			return Double.compare(cpc0.getDistance_num(), cpc1.getDistance_num());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 启动科室列表界面
		Intent intent = new Intent(getActivity(), DepartmentActivity.class);
		// List positions are one ahead of mList indexes: position 1 maps to mList index 0.
		intent.putExtra("cpcId", mList.get(position - 1).getId());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.move_next_in,
				R.anim.move_next_out);
	}
}

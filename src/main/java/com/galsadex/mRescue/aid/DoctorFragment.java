/*
 * Shows a paged list of doctors, filling it first from the local DoctorDao cache and then from the
 * server, and opens DoctorDetailActivity when a row is tapped. Each load runs as a Runnable on the
 * application thread pool. It reads the shared pageNo, fetches one page and posts the result,
 * tagged with that page number, to the handler. The handler then updates mList, the adapter, and
 * the list's footer and pull-to-load state. Pull-to-refresh, a successful return from the detail
 * screen, the refresh broadcast and regained connectivity all restart at page 1, while pulling up
 * loads the page after the last one answered.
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
import com.galsadex.mRescue.db.DoctorDao;
import com.galsadex.mRescue.net.Doctor;
import com.galsadex.mRescue.net.NetworkStateObserver;
import com.galsadex.mRescue.util.Constant;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoctorFragment extends Fragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	/**
	 * These are the `what` values of the handler's replies; the network task also uses the first
	 * two as its own task type.
	 */
	private final int ACTION_DOCTOR_NET_LOAD = 1;
	private final int ACTION_DOCTOR_NET_REFRESH = 2;
	private final int ACTION_DOCTOR_CACHE_LOAD = 3;

	/**
	 * Sent with startActivityForResult in onItemClick and matched again in onActivityResult.
	 */
	public final int ACTION_REQUEST_CODE = 0x200;
	private DoctorAdapter mAdapter;
	private XListView mListView;
	/**
	 * Backing list handed to DoctorAdapter; it is changed only inside handleMessage, followed by
	 * notifyDataSetChanged.
	 */
	private List<DoctorEntity> mList = new ArrayList<DoctorEntity>();
	/**
	 * Next page to request, shared by the cache and network tasks. When a response reports more
	 * data it becomes the page after the one that response answered. Refresh and onDestroyView
	 * reset it to 1.
	 */
	private int pageNo = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered once per created view and unregistered in onDestroyView, so the two calls
		// stay paired.
		registerReceiver();
		View doctorView = inflater.inflate(R.layout.fragment_doctor_aid,
				container, false);
		mListView = (XListView) doctorView.findViewById(R.id.listview_aid_doctor);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off, with the footer removed, until a reply reports that more pages
		// exist.
		mListView.setPullLoadEnable(false);
		mListView.setRefreshTime();
		// The id 1 given here is the only id onRefresh and onLoadMore act on.
		mListView.setXListViewListener(this, 1);
		mAdapter = new DoctorAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		mListView.removeFoot();
		mListView.setOnItemClickListener(this);
		// Runs after the adapter is attached, so the first replies have a list to update.
		loadDoctorList();
		return doctorView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从医生详情界面返回且结果码为200时，刷新界面，重新获取数据
		if (ACTION_REQUEST_CODE == requestCode && resultCode == DoctorDetailActivity.ADD_DOCTOR_SUCCEED_CODE) {
			reFreshNetDoctorList();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resetting the page and dropping queued replies keeps a later view from starting mid-list
		// or receiving results meant for this one.
		this.pageNo = 1;
		handler.removeCallbacksAndMessages(null);
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onRefresh(int id) {
		if (1 == id) {
			reFreshNetDoctorList();
		}
	}

	@Override
	public void onLoadMore(int id) {
		if (1 == id) {
			loadNetDoctor();
		}
	}

	/**
	 * 开始加载医生列表，首先从本地缓存中获取，然后判断网络链接请求服务器端刷新数据
	 */
	private void loadDoctorList() {
		// The cache reply appends rows, and a later refresh reply replaces them with the server's
		// page 1.
		this.loadCacheDoctor();
		if (isNetworkAvailable()) {
			reFreshNetDoctorList();
		}
	}

	/**
	 * 刷新网络医生列表
	 */
	private void reFreshNetDoctorList() {
		// Reset before submitting, because the task reads pageNo when it runs.
		pageNo = 1;
		MRescueApplication.getThreadPool().submit(
				new NetDoctorTask(ACTION_DOCTOR_NET_REFRESH));
	}

	/**
	 * 加载更多医生列表
	 */
	private void loadNetDoctor() {
		// Uses pageNo as the previous reply left it, e.g. 2 after a refresh whose hasMore was "1".
		MRescueApplication.getThreadPool().submit(
				new NetDoctorTask(ACTION_DOCTOR_NET_LOAD));
	}

	/**
	 * 获取缓存中的医生列表
	 */
	private void loadCacheDoctor() {
		MRescueApplication.getThreadPool().submit(new CacheDoctorTask());
	}

	/**
	 * 接受刷新请求
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galsadex.mRescue.aid.doctor_refresh");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mReceiver, intentFilter);
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any broadcast with the custom action refreshes at once; a connectivity change
			// refreshes only if a network is available.
			if (action.equals("com.galsadex.mRescue.aid.doctor_refresh")) {
				reFreshNetDoctorList();
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (isNetworkAvailable()) {
					reFreshNetDoctorList();
				}
			}
		}

	};

	private boolean isNetworkAvailable() {
		return NetworkStateObserver.getInstance(getActivity())
				.isNetworkAvailable();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
		// The row position is shifted down by one to index mList, so position 1 opens
		// mList.get(0).
		intent.putExtra("dEntity", mList.get(position - 1));
		this.startActivityForResult(intent, ACTION_REQUEST_CODE);
		getActivity().overridePendingTransition(R.anim.move_next_in,
				R.anim.move_next_out);
	}

	class CacheDoctorTask implements Runnable {
		@Override
		public void run() {
			// Runs on a pool thread; pageNo is copied once so the reply names the page actually
			// queried.
			DoctorDao doctorDao = new DoctorDao(getActivity());
			int page = pageNo;
			List<DoctorEntity> dList = doctorDao.queryDoctor(page, Constant.PAGE_SIZE);
			Message msg = handler.obtainMessage();
			// The reply carries the page it answers.
			msg.arg1 = page;
			msg.what = ACTION_DOCTOR_CACHE_LOAD;
			msg.obj = dList;
			handler.sendMessage(msg);
		}

	}

	class NetDoctorTask implements Runnable {
		int taskType;

		public NetDoctorTask(int taskType) {
			this.taskType = taskType;
		}

		@Override
		public void run() {
			// The current account's name and password are sent with an empty doctor-name argument,
			// which asks for page `page` of the list.
			User user = AccountManage.getUser(getActivity());
			String userName = user.getName();
			String userPwd = user.getPwd();
			int page = pageNo;
			Map<String, Object> doctorMap = Doctor.getDoctorListByDoctorName(
					getActivity(), userName, userPwd, "", page);
			Message msg = handler.obtainMessage();
			// The reply carries the page it answers.
			msg.arg1 = page;
			// Any other task type leaves what at 0, which handleMessage ignores.
			if (ACTION_DOCTOR_NET_LOAD == taskType) {
				msg.what = ACTION_DOCTOR_NET_LOAD;
			} else if (ACTION_DOCTOR_NET_REFRESH == taskType) {
				msg.what = ACTION_DOCTOR_NET_REFRESH;
			}
			msg.obj = doctorMap;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so replies from pool threads
	 * are applied there.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the view is gone is dropped.
			if (getActivity() == null || getView() == null) return;
			if (msg.what == ACTION_DOCTOR_NET_REFRESH) {
				Map<String, Object> doctorMap = (Map<String, Object>) msg.obj;
				// The reply map must hold an Integer "errorCode", a String "hasMore" of "1" or
				// "0", and a "doctorList".
				int errorCode = (Integer) doctorMap.get("errorCode");
				String hasMore = (String) doctorMap.get("hasMore");
				List<DoctorEntity> doctorList = (List<DoctorEntity>) doctorMap
						.get("doctorList");
				// The refresh indicator stops whatever the outcome.
				mListView.stopRefresh();
				if (errorCode == 0) {
					// "1" moves to the page after the one answered, so after a refresh pageNo is 2
					// for the following load-more.
					if (hasMore.equals("1")) {
						pageNo = msg.arg1 + 1;
						mListView.addFoot();
						mListView.setPullLoadEnable(true);
					} else if (hasMore.equals("0")) {
						mListView.setPullLoadEnable(false);
						mListView.removeFoot();
					}
					if (null != doctorList && doctorList.size() > 0) {
						// A refresh replaces the whole list, including rows that came from the
						// cache.
						mList.clear();
						mList.addAll(doctorList);
						mAdapter.notifyDataSetChanged();
					} else {
						// An empty page removes the footer even when hasMore was "1".
						mListView.removeFoot();
					}
				} else if (-1 == errorCode) {
					HintToast.makeText(
							getActivity(),
							MRescueApplication.mRes
									.getString(R.string.code_network_error),
							true).show();
				} 
			} else if (msg.what == ACTION_DOCTOR_NET_LOAD) {
				Map<String, Object> doctorMap = (Map<String, Object>) msg.obj;
				int errorCode = (Integer) doctorMap.get("errorCode");
				String hasMore = (String) doctorMap.get("hasMore");
				List<DoctorEntity> doctorList = (List<DoctorEntity>) doctorMap
						.get("doctorList");
				mListView.stopLoadMore();
				if (errorCode == 0) {
					if (hasMore.equals("1")) {
						pageNo = msg.arg1 + 1;
						mListView.addFoot();
						mListView.setPullLoadEnable(true);
					} else if (hasMore.equals("0")) {
						mListView.setPullLoadEnable(false);
						mListView.removeFoot();
					}
					if (null != doctorList && doctorList.size() > 0) {
						DoctorDao doctorDao = new DoctorDao(getActivity());
						// Pages from load-more are saved to the local cache before they are
						// appended; refreshed pages are not saved.
						doctorDao.addDoctor(doctorList);
						mList.addAll(doctorList);
						mAdapter.notifyDataSetChanged();
					} else {
						mListView.removeFoot();
					}
				} else if (-1 == errorCode) {
					HintToast.makeText(
							getActivity(),
							MRescueApplication.mRes
									.getString(R.string.code_network_error),
							true).show();
				}
			} else if (msg.what == ACTION_DOCTOR_CACHE_LOAD) {
				List<DoctorEntity> dList = (List<DoctorEntity>) msg.obj;
				mListView.stopLoadMore();
				// An empty or null cache page changes nothing, and pageNo keeps its value.
				if (null != dList && dList.size() > 0) {
					// A full page means more may exist, and a short page means the end.
					if (dList.size() >= Constant.PAGE_SIZE) {
						pageNo = msg.arg1 + 1;
						mListView.addFoot();
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
						mListView.removeFoot();
					}
					// Cache rows are appended after whatever is already in mList.
					mList.addAll(dList);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

}

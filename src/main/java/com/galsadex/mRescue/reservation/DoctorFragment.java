/*
 * Shows a paged list of doctors, first filling it from the local DoctorDao cache and then
 * replacing it with the first page fetched from the network. Loading work runs as Runnables on the
 * application thread pool, and each task posts a Message to handler, which updates mList, pageNo,
 * the list footer and the adapter. pageNo is shared state: tasks read it when they are built, and
 * handler advances it after each page it shows. A refresh resets it to 1 and comes from pull-down,
 * a successful result from DoctorDetailActivity, a refresh broadcast or regained connectivity,
 * while pull-up appends the next page.
 */
package com.galsadex.mRescue.reservation;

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
import com.galsadex.mRescue.aid.DoctorDetailActivity;
import com.galsadex.mRescue.aid.DoctorEntity;
import com.galsadex.mRescue.db.DoctorDao;
import com.galsadex.mRescue.net.Doctor;
import com.galsadex.mRescue.net.NetworkStateObserver;
import com.galsadex.mRescue.util.Constant;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoctorFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
	/**
	 * Backs the adapter; refresh results replace its contents, while cache and load-more results
	 * are appended.
	 */
	private List<DoctorEntity> mList = new ArrayList<DoctorEntity>();
	private DoctorAdapter mAdapter;
	/**
	 * Message codes for handler: CACHE_LOAD comes from CacheDoctorTask, and the other two come
	 * from NetDoctorTask according to its taskType.
	 */
	private final int ACTION_DOCTOR_NET_LOAD = 1;
	private final int ACTION_DOCTOR_NET_REFRESH = 2;
	private final int ACTION_DOCTOR_CACHE_LOAD = 3;
	
	/**
	 * Sent with the detail-screen request; onActivityResult checks only the result code, not this
	 * value.
	 */
	public final int ACTION_REQUEST_CODE = 512;
	/**
	 * Next page to request, starting at 1; it moves past the page just shown whenever that page
	 * reports more rows.
	 */
	private int pageNo = 1;
	
	private XListView mListView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, so each view lifetime holds one
		// registration.
		registerReceiver();
		View rootView = inflater.inflate(R.layout.fragment_doctor_reservation, container, false);
		mListView = (XListView) rootView.findViewById(R.id.listview_res_doctor);
		mListView.setPullRefreshEnable(true);
		// Pull-up loading stays off until a loaded page reports more rows.
		mListView.setPullLoadEnable(false);
		mListView.setRefreshTime();
		// The id 1 is handed back to onRefresh and onLoadMore, which both ignore it.
		mListView.setXListViewListener(this, 1);
		mAdapter = new DoctorAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		loadDoctorList();
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying ADD_DOCTOR_SUCCEED_CODE reloads from page 1, whatever the request
		// code was.
		if (resultCode == DoctorDetailActivity.ADD_DOCTOR_SUCCEED_CODE) {
			reFreshNetDoctorList();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		pageNo = 1;
		// The rows go with the view, so the recreated view's cached page is not added to them.
		mList.clear();
		// Drops results not yet handled, so task messages that arrive late do not reach the views
		// of the destroyed view.
		handler.removeCallbacksAndMessages(null);
		getActivity().unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onRefresh(int id) {
		reFreshNetDoctorList();
	}
	
	@Override
	public void onLoadMore(int id) {
		loadNetDoctorList();
	}
	
	/**
	 * The cache task is submitted first, but both tasks run on the pool, so either result can
	 * arrive first; a refresh result replaces the list and a cache result adds to it.
	 */
	private void loadDoctorList(){
		loadCacheDoctor();
		if (isNetworkAvailable()) {
			reFreshNetDoctorList();
		}
	}
	
	private void reFreshNetDoctorList() {
		// The task takes pageNo when it is made, so the reset must come before it or the refresh
		// would fetch a later page.
		pageNo = 1;
		MRescueApplication.getThreadPool().submit(new NetDoctorTask(ACTION_DOCTOR_NET_REFRESH));
	}
	
	private void loadNetDoctorList() {
		MRescueApplication.getThreadPool().submit(new NetDoctorTask(ACTION_DOCTOR_NET_LOAD));
	}
	
	private void loadCacheDoctor() {
		MRescueApplication.getThreadPool().submit(new CacheDoctorTask());
	}
	
	class CacheDoctorTask implements Runnable{
		@Override
		public void run() {
			// Reads the page at the current pageNo, which is 1 on a first load.
			DoctorDao doctorDao = new DoctorDao(getActivity());
			List<DoctorEntity> dList = doctorDao.queryDoctor(pageNo, Constant.PAGE_SIZE);
			Message msg = handler.obtainMessage();
			msg.what = ACTION_DOCTOR_CACHE_LOAD;
			msg.obj = dList;
			handler.sendMessage(msg);
		}
	}
	
	class NetDoctorTask implements  Runnable {
		int taskType;
		/**
		 * Also sent back in arg1, so handler works out the next page from the page that was
		 * actually fetched.
		 */
		int page = pageNo;
		public NetDoctorTask(int taskType) {
			this.taskType = taskType;
		}
		
		@Override
		public void run() {
			User user = AccountManage.getUser(getActivity());
			String userName = user.getName();
			String userPwd = user.getPwd();
			Map<String , Object> doctorMap = Doctor.getDoctorListByDoctorName(getActivity(), userName, userPwd,"",page);
			Message msg = handler.obtainMessage();
			if (ACTION_DOCTOR_NET_LOAD == taskType) {
				msg.what = ACTION_DOCTOR_NET_LOAD;
			}else if (ACTION_DOCTOR_NET_REFRESH == taskType) {
				msg.what = ACTION_DOCTOR_NET_REFRESH;
			}
			msg.arg1 = page;
			msg.obj = doctorMap;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Built with the no-argument constructor, so messages are delivered on the thread whose Looper
	 * was current when the fragment was created, and the view calls below run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ACTION_DOCTOR_NET_REFRESH) {
				@SuppressWarnings("unchecked")
				Map<String, Object> doctorMap = (Map<String, Object>) msg.obj;
				// An errorCode of 0 applies the page, -1 shows a network error toast, and any
				// other value only stops the refresh indicator.
				int errorCode = (Integer) (doctorMap.get("errorCode"));
				String hasMore = (String) doctorMap.get("hasMore");
				List<DoctorEntity> doctorList = (List<DoctorEntity>) doctorMap.get("doctorList");
				mListView.stopRefresh();
				if (errorCode == 0) {
					if (hasMore.equals("1")) {
						// Example: refreshing page 1 with hasMore "1" sets pageNo to 2, so the
						// next pull-up asks for page 2.
						pageNo = msg.arg1 + 1;
						// 添加页脚
						mListView.addFoot();
						mListView.setPullLoadEnable(true);
					}else if (hasMore.equals("0")) {
						// 删除页脚
						mListView.setPullLoadEnable(false);
						mListView.removeFoot();
					}
					// An empty successful page hides the footer and keeps the rows already shown.
					if (doctorList != null && doctorList.size()>0) {
						mList.clear();
						mList.addAll(doctorList);
						mAdapter.notifyDataSetChanged();
					} else {
						mListView.removeFoot();
					}
				} else if (-1 == errorCode) {
					HintToast.makeText(getActivity(),
							MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
				}
			}else if (msg.what == ACTION_DOCTOR_NET_LOAD) {
				@SuppressWarnings("unchecked")
				Map<String, Object> doctorMap = (Map<String, Object>) msg.obj;
				int errorCode = (Integer) (doctorMap.get("errorCode"));
				String hasMore = (String) doctorMap.get("hasMore");
				List<DoctorEntity> doctorList = (List<DoctorEntity>) doctorMap.get("doctorList");
				mListView.stopLoadMore();
				if (errorCode == 0) {
					if (hasMore.equals("1")) {
						pageNo = msg.arg1 + 1;
						// 添加页脚
						mListView.addFoot();
						mListView.setPullLoadEnable(true);
					}else if (hasMore.equals("0")) {
						// 删除页脚
						mListView.setPullLoadEnable(false);
						mListView.removeFoot();
					}
					if (doctorList != null && doctorList.size() > 0) {
						// Load-more appends rather than replaces, so earlier pages stay in the
						// list.
						mList.addAll(doctorList);
						mAdapter.notifyDataSetChanged();
					} else {
						mListView.removeFoot();
					}
				} else if (-1 == errorCode) {
					HintToast.makeText(getActivity(),
							MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
				}
			}else if (msg.what == ACTION_DOCTOR_CACHE_LOAD) {
				@SuppressWarnings("unchecked")
				List<DoctorEntity> dList = (List<DoctorEntity>) msg.obj;
				mListView.stopLoadMore();
				if (dList != null && dList.size()>0) {
					// With PAGE_SIZE rows read from page 1, pageNo becomes 2 and pull-up is
					// enabled; fewer rows turn pull-up off.
					if (dList.size() >= Constant.PAGE_SIZE) {
						pageNo++;
						// 添加页脚
						mListView.addFoot();
						mListView.setPullLoadEnable(true);
					}else {
						// 删除页脚
						mListView.setPullLoadEnable(false);
						mListView.removeFoot();
					}
					mList.addAll(dList);
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	};
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A refresh broadcast always reloads; a connectivity change reloads only when the
			// network is available again.
			if(action.equals("com.galsadex.mRescue.reservation.doctor_refresh")){
				reFreshNetDoctorList();
			}else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (isNetworkAvailable()) {
					reFreshNetDoctorList();
				}
			}
		}
	};
	
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galsadex.mRescue.reservation.doctor_refresh");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mReceiver, intentFilter);
	}
	private boolean isNetworkAvailable() {
		return NetworkStateObserver.getInstance(getActivity()).isNetworkAvailable();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),DoctorDetailActivity.class);
		// The click position runs one ahead of the mList index, so position 1 opens the first
		// doctor.
		intent.putExtra("dEntity", mList.get(position-1));
		startActivityForResult(intent,ACTION_REQUEST_CODE);
		// Called after startActivityForResult so the slide animation applies to the screen just
		// started.
		getActivity().overridePendingTransition(R.anim.move_next_in,R.anim.move_next_out);
	}
}

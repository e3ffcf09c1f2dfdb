/*
 * Shows hospital search results in a paged pull-to-refresh list driven by broadcasts. A search
 * broadcast validates the text, clears the list and asks for a network location. A coordinate
 * broadcast stores lat/lng and refreshes page 1, and a result broadcast from the host activity
 * refreshes too. Each fetch runs as NetCpcTask on the app thread pool, reading the shared
 * searchTag, lng, lat and pageNo, and posts its result map to the handler. On the main thread the
 * handler updates paging, the footer and mList, and tapping a row opens a department or detail
 * screen depending on fromTag.
 */
package com.galsadex.mRescue.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.galsadex.mRescue.aid.CpcDetailActivity;
import com.galsadex.mRescue.aid.CpcEntity;
import com.galsadex.mRescue.map.MLocationManager;
import com.galsadex.mRescue.net.Hospital;
import com.galsadex.mRescue.net.NetworkStateObserver;
import com.galsadex.mRescue.reservation.DepartmentActivity;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;
import com.galsadex.mRescue.widgets.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class HospitalFragment extends Fragment implements
	AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView mListView;
    private HospitalAdapter mAdapter;
    private String fromTag;
    private MProgressDialog loadDialog;
    private String searchTag;
    private double lng;
    private double lat;
    
    /**
     * Message codes: LOAD appends the returned page to mList, while REFRESH replaces its contents.
     */
    private final int ACTION_HOSPITAL_NET_LOAD = 1;
    private final int ACTION_HOSPITAL_NET_REFRESH = 2;


    private List<CpcEntity> mList = new ArrayList<CpcEntity>();
    /**
     * Next page to request. Refresh and new searches reset it to 1, and the handler advances it
     * only when the server reports hasMore "1".
     */
    private int pageNo = 1;
    
    /**
     * The progress dialog shown here stays up until the handler dismisses it after a fetch, so it
     * relies on a fetch following the location request.
     */
    private void loadCpcViaNet(){
	
	if (!isNetworkAvailable()) {
	    // 网络不可用
	    HintToast.makeText(getActivity(), "网络不可用", false).show();
	    return;
	}
	loadDialog.show();
	MLocationManager.getInstance().getLocationViaNet(getActivity(), MLocationManager.INVOKER_SEARCH);
	
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	
	// Registered as the view is built and unregistered in onDestroyView, so broadcasts are handled
	// only while the view exists.
	registerReceiver();
	
	View rootView = inflater.inflate(R.layout.fragment_hospital_search,
		null);

	mListView = (XListView) rootView.findViewById(R.id.listview_hospital);
	// Known before any search, so a row loaded by a pull-to-refresh opens the right screen.
	fromTag = getActivity().getIntent().getStringExtra("fromTag");
	// 设置上拉 刷新的禁止与允许
	mListView.setPullLoadEnable(false);
	mListView.setPullRefreshEnable(true);
	// 设置点击某个条目的监听
	mListView.setOnItemClickListener(this);
	// 设置pull to refresh 和load more的监听
	mListView.setXListViewListener(this, 1);
	mAdapter = new HospitalAdapter(getActivity(), mList);
	mListView.setAdapter(mAdapter);
	// The footer stays hidden until the handler adds it for a multi-page result.
	mListView.removeFoot();
	loadDialog = new MProgressDialog(getActivity(), getResources().getString(
		R.string.load_dialog));
	return rootView;
    }
    
    @Override
    public void onDestroyView() {
	super.onDestroyView();
	// 设置页数为1
	pageNo = 1;
	// Drops pending results so handleMessage does not run against a destroyed view.
	handler.removeCallbacksAndMessages(null);
	getActivity().unregisterReceiver(mReceiver);
    }
    
    private void registerReceiver() {
	IntentFilter filter = new IntentFilter();
	filter.addAction("com.galsadex.mRescue.search.hospital");
	filter.addAction("com.galsadex.mRescue.search.hospital_result");
	filter.addAction("com.galsadex.mRescue.search.net_lng_lat");
	getActivity().registerReceiver(mReceiver, filter);
    }
    
    private boolean isNetworkAvailable() {
	return NetworkStateObserver.getInstance(getActivity()).isNetworkAvailable();
    }
    
    @Override
    public void onRefresh(int id) {
	reFreshHospitalList();
    }
    
    @Override
    public void onLoadMore(int id) {
	loadHospitalList();

    }
    
    private void reFreshHospitalList() {

	// A refresh always restarts at page 1, and the handler then replaces mList instead of
	// appending to it.
	pageNo = 1;
	MRescueApplication.getThreadPool().submit(new NetCpcTask(ACTION_HOSPITAL_NET_REFRESH));

	
    }

    private void loadHospitalList() {
	
	MRescueApplication.getThreadPool().submit(new NetCpcTask(ACTION_HOSPITAL_NET_LOAD));
	
    }
    
    class NetCpcTask implements Runnable {
	
	int taskType;
	
	public NetCpcTask(int taskType) {
	    this.taskType = taskType;
	}

	@Override
	public void run() {
	    // Runs off the main thread, so it touches no views and hands the result map to the
	    // handler.
	    User user = AccountManage.getUser(getActivity());

	    Map<String, Object> hospitalMap = Hospital.getCPCList(getActivity(),
		    user.getName(), user.getPwd(), "", searchTag, lng, lat,pageNo);
	    
	    Message msg = handler.obtainMessage();
	    if (this.taskType == ACTION_HOSPITAL_NET_LOAD) {
		msg.what = ACTION_HOSPITAL_NET_LOAD;
	    } else if (this.taskType == ACTION_HOSPITAL_NET_REFRESH) {
		msg.what = ACTION_HOSPITAL_NET_REFRESH;
	    }
	    msg.obj = hospitalMap;
	    handler.sendMessage(msg);
	}
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
    	if(fromTag.equals("reservation")){
            Intent intent = new Intent(getActivity(), DepartmentActivity.class);
        	// List positions are one ahead of mList indices, so a tap at position 1 opens mList
        	// entry 0.
        	intent.putExtra("cpcId", mList.get(position-1).getId());
        	startActivity(intent);
        	getActivity().overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
    	}else if(fromTag.equals("aid")){
    		Intent intent = new Intent(getActivity(),CpcDetailActivity.class);
    		intent.putExtra("cpcDetail", mList.get(position - 1));
    		// Started through the activity so that SearchActivity.onActivityResult receives
    		// CODE_REQUEST_HOSPITAL and can broadcast a refresh back to this fragment.
    		getActivity().startActivityForResult(intent, SearchActivity.CODE_REQUEST_HOSPITAL);
    		getActivity().overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
    	}
    }

    
    private Handler handler = new Handler() {
	public void handleMessage(android.os.Message msg) {
	    super.handleMessage(msg);
	    // A result that arrives after the view is gone is ignored.
	    if (getActivity() == null || getView() == null) return;
	    if (loadDialog != null) {
		loadDialog.dismiss();
	    }
	    
	    Map<String, Object> hospitalMap = (Map<String, Object>) msg.obj;
	    int errorCode = (Integer) hospitalMap.get("errorCode");
	    String hasMore = (String) hospitalMap.get("hasMore");
	    List<CpcEntity> hospitalList = (List<CpcEntity>) hospitalMap
		    .get("cpcList");
	    mListView.stopRefresh();
	    mListView.stopLoadMore();
	    
	    if (0 == errorCode) {
		mListView.setVisibility(View.VISIBLE);
		// Example: page 1 answered with hasMore "1" sets pageNo to 2, so the next load-more asks
		// for page 2 and appends it.
		if (hasMore.equals("1")) {
		    // 下一页还有数据，给pageNo加1
		    pageNo++;
		    // 添加listView底部的视图
		    mListView.addFoot();
		    mListView.setPullLoadEnable(true);
		} else if (hasMore.equals("0")) {
		    mListView.setPullLoadEnable(false);
		    // 除去listView底部的视图
		    mListView.removeFoot();
		}
		
		// An empty page leaves the current rows in place; it only hides the footer and shows a
		// hint.
		if (hospitalList == null || hospitalList.size() <= 0) {
			mListView.removeFoot();
		    HintToast.makeText(getActivity(),
			    getResources().getString(R.string.no_hospital_hit),
			    false).show();

		}
		else {
		    if (msg.what == ACTION_HOSPITAL_NET_LOAD) {
			mList.addAll(hospitalList);
			mAdapter.notifyDataSetChanged();
		    }
		    // 下拉刷新
		    else if (msg.what == ACTION_HOSPITAL_NET_REFRESH) {
			mList.clear();
			mList.addAll(hospitalList);
			mAdapter.notifyDataSetChanged();
		    }
		}
	    } else {
		// Only -1 shows a network error; other nonzero codes show nothing.
		if (-1 == errorCode) {
		    HintToast.makeText(getActivity(),
			    MRescueApplication.mRes.getString(R.string.code_network_error), false)
			    .show();
		}
	    }
	    
	}
	
    };

    
    // 搜索条件BroadcastReceiver
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    // 通过action辨别不同的广播
		
	    if ("com.galsadex.mRescue.search.hospital".equals(intent.getAction())) {
	    	
		searchTag = intent.getStringExtra("searchContent").trim();
		fromTag = intent.getStringExtra("fromTag");
		if(fromTag.equals("aid")){
			mAdapter.setShowPhone(true);
		}else if(fromTag.equals("reservation")){
			mAdapter.setShowPhone(false);

		}
		mList.clear();
	    mAdapter.notifyDataSetChanged();
		// Accepts only word characters, CJK ideographs and hyphens, and the * also lets an empty
		// search through. A rejected search still leaves the list cleared.
		Pattern pattern = Pattern.compile("^[\\w\\u4e00-\\u9fa5\\-]*$");
		if(pattern.matcher(searchTag).matches()){
		    pageNo = 1;
		    loadCpcViaNet();
		}else{
			HintToast.makeText(getActivity(),
				    getResources().getString(R.string.search_tag_error),
				    false).show();
		}
	    } else if ("com.galsadex.mRescue.search.hospital_result".equals(intent
		    .getAction())) {
		reFreshHospitalList();
	    } else if (intent.getAction().equals("com.galsadex.mRescue.search.net_lng_lat")) {
		// 定位更新后重新加载医院列表
		lat = intent.getDoubleExtra("lat", 0);
		lng = intent.getDoubleExtra("lng", 0);
		reFreshHospitalList();
	    }
	    
	}
    };
    
}

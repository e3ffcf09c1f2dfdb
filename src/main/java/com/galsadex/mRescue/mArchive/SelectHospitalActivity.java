/*
 * Lets the user pick a hospital from a paged, pull-to-refresh list and returns the choice to the
 * calling activity as a result. Loads run on a worker thread that calls Hospital.getCPCList with
 * the current user's credentials and pageNo. The worker posts the response map to the main-thread
 * handler, tagged as a load or a refresh. The handler appends loads to mList and replaces mList on
 * refreshes, and advances pageNo when the server reports more pages.
 */
package com.galsadex.mRescue.mArchive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.aid.CpcEntity;
import com.galsadex.mRescue.net.Hospital;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectHospitalActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	
	/**
	 * The next page to request. The worker thread reads it when the fetch starts, and the handler
	 * increments it only when hasMore is "1".
	 */
	private int pageNo = 1;
	private final int ACTION_RESPONSE_HOSPITAL_LOAD = 1;
	private final int ACTION_RESPONSE_HOSPITAL_REFRESH = 2;
	private XListView mListView;
	private List<CpcEntity> mList = new ArrayList<CpcEntity>();
	private HospitalAdapter mAdapter;
	public static final int REQUEST_CODE_LIST_DOCTOR = 1;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hospital_archive);
		
		mListView = (XListView)findViewById(R.id.listview_hospital);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setRefreshTime();
		mListView.setXListViewListener(this, 1);
		mAdapter = new HospitalAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		loadHospital();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A doctor chosen in a child screen is forwarded as this activity's own result under the
		// same four keys. This activity then closes, so the pick reaches the original caller.
		if(REQUEST_CODE_LIST_DOCTOR == requestCode) {
			if(RESULT_OK==resultCode) {
				Intent it = new Intent();
				Log.d("test", "cpcdoctid:"+data.getStringExtra("doctorId"));
				it.putExtra("doctorId", data.getStringExtra("doctorId"));
				it.putExtra("doctorName", data.getStringExtra("doctorName"));
				it.putExtra("deptName", data.getStringExtra("deptName"));
				it.putExtra("cpcName", data.getStringExtra("cpcName"));
				setResult(RESULT_OK, it);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageNo = 1;
		// Drops any queued response messages so the handler does not touch the list after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onRefresh(int id) {
		// Resets to page 1 before fetching. The refresh response then clears mList and starts
		// paging over.
		pageNo = 1;
		refreshHospital();							
	}

	@Override
	public void onLoadMore(int id) {
		loadHospital();
	}
	
	
	public void refreshHospital() {
		// Refresh and load use the same fixed coordinates. They differ only in the message type
		// that tells the handler to replace or append.
		loadHospital(ACTION_RESPONSE_HOSPITAL_REFRESH, 116.308693, 40.040305);
	}
	
	
	private void loadHospital() {
		loadHospital(ACTION_RESPONSE_HOSPITAL_LOAD, 116.308693, 40.040305);
	}
	
	
	private void loadHospital(final int type, final double lng, final double lat) {
		new Thread(new Runnable() {
			@Override
			public void run() {
			
				User user = AccountManage.getUser();
				Map<String, Object> hospitalMap = Hospital.getCPCList(SelectHospitalActivity.this, user.getName(), user.getPwd(), "", "", lng, lat, pageNo);
				Message msg = handler.obtainMessage();
				// Copies the caller's type into msg.what. A type other than the two constants
				// leaves what at its default, and the handler then neither appends nor replaces.
				if (type == ACTION_RESPONSE_HOSPITAL_LOAD)
					msg.what = ACTION_RESPONSE_HOSPITAL_LOAD;
				else if (type == ACTION_RESPONSE_HOSPITAL_REFRESH)
					msg.what = ACTION_RESPONSE_HOSPITAL_REFRESH;
				msg.obj = hospitalMap;
				handler.sendMessage(msg);		
			}
		}).start();
	}
	
	
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> hospitalMap = (Map<String, Object>)msg.obj;
			// Unboxes errorCode directly, so the map is expected to always carry it.
			int errorCode = (Integer)hospitalMap.get("errorCode");
			String hasMore = (String)hospitalMap.get("hasMore");
			List<CpcEntity> localList = (List<CpcEntity>)hospitalMap.get("cpcList");
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if (errorCode == 0) {
				// Example: the first load asks for page 1. hasMore "1" makes pageNo 2, so the next
				// pull-up fetches page 2. If that reply says "0", pageNo stays 2 and pull-to-load
				// is switched off.
				if (hasMore.equals("1")) {
					pageNo++;
					mListView.addFoot();
					mListView.setPullLoadEnable(true);
				} else if (hasMore.equals("0")) {
					mListView.setPullLoadEnable(false);
					mListView.removeFoot();
				}
				if (localList != null && localList.size() > 0) {
					if (msg.what == ACTION_RESPONSE_HOSPITAL_LOAD) {
						mList.addAll(localList);
						mAdapter.notifyDataSetChanged();
					} else if (msg.what == ACTION_RESPONSE_HOSPITAL_REFRESH) {
						mList.clear();
						mList.addAll(localList);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// An empty or missing list on success hides the footer, and mList is left as
					// it was.
					mListView.removeFoot();
				}
			} else if (-1 == errorCode) {
				//网络连接异常
				HintToast.makeText(SelectHospitalActivity.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
			}
		}
	};


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, DepartmentActivity.class);
		Intent it = new Intent();
		// Reads mList at position-1 to map the clicked row to its entry. The result carries empty
		// doctor fields plus the hospital's name and id.
		Log.d("test", "cpcdoctid:"+mList.get(position-1).getId());
		it.putExtra("doctorId","");
		it.putExtra("doctorName","");
		it.putExtra("deptName","");
		it.putExtra("cpcName",mList.get(position-1).getName());
		it.putExtra("cpcId",mList.get(position-1).getId());
		setResult(RESULT_OK, it);
		finish();
	}


	public void onClick(View v){
		switch(v.getId()){
		case R.id.title_back_img: 
			finish();
			break;
		}
	}
}

/*
 * Shows a paged list of doctors for the department id passed in the launching intent, and hands
 * the tapped doctor's id, name and cpc name back to the caller with RESULT_OK. Each fetch calls
 * Doctor.getDoctorListByDepartmentName on a new thread and posts the result map to the main-thread
 * handler, tagged as either a load-more or a refresh. The handler adds one to pageNo when the
 * reply says more pages exist, appends or replaces rows, and shows or hides the list footer. mList
 * is shared by reference with the adapter, so it is changed only inside the handler, and each
 * change is followed by notifyDataSetChanged.
 */
package com.galsadex.mRescue.mArchive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.aid.DoctorEntity;
import com.galsadex.mRescue.net.Doctor;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;
import com.galsadex.mRescue.widgets.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DepartmentDoctorActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private XListView mListView;
	private DepartmentDoctorAdapter mAdapter;
	private int departmentId;
	private ImageView backIV;
	private MProgressDialog loadDialog;
	private User user;
	
	/**
	 * Values for Message.what that tell the handler whether to append a page or replace the whole
	 * list.
	 */
	private final int ACTION_DEPARTMENT_DOCTOR_LOAD = 1;
	private final int ACTION_DEPARTMENT_DOCTOR_REFRESH= 2;
	
	private List<DoctorEntity> mList = new ArrayList<DoctorEntity>();
	
	/**
	 * Page the next fetch asks for. It starts at 1 and a refresh resets it to 1. Only a successful
	 * reply with hasMore "1" adds one to it, so after the first page loads, a load-more asks for
	 * page 2.
	 */
	private int pageNo = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_doctor_archive);
		
		backIV = (ImageView) findViewById(R.id.title_back_img);
		backIV.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.listview_department_doctor);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setRefreshTime();
		mListView.setXListViewListener(this,1);
		mAdapter = new DepartmentDoctorAdapter(this,mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		// Falls back to 0 when the launching intent has no such extra.
		departmentId = getIntent().getIntExtra("departmentId", 0);
		loadDialog = new MProgressDialog(this,getResources().getString(R.string.load_dialog));
		
		user = AccountManage.getUser(this);
		
		loadDoctors();
	}
	
	@Override
	public void onRefresh(int id) {
		refreshDoctors();
	}

	@Override
	public void onLoadMore(int id) {
		loadDoctors();
	}
	
	private void refreshDoctors() {
		pageNo = 1;
		loadDoctorList(this,ACTION_DEPARTMENT_DOCTOR_REFRESH,user.getName(),user.getPwd(),departmentId);
	}
	
	private void loadDoctors() {
		loadDoctorList(this,ACTION_DEPARTMENT_DOCTOR_LOAD,user.getName(),user.getPwd(),departmentId);
	}
	
	private void loadDoctorList(final Context context,final int type,final String userName,final String userPwd,final int departmentId) {
		loadDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// pageNo is read when the thread runs, not when the fetch was requested.
				Map<String, Object> doctorMap = Doctor.getDoctorListByDepartmentName(context, userName, userPwd, departmentId, pageNo);
				Message msg = handler.obtainMessage();
				if (ACTION_DEPARTMENT_DOCTOR_LOAD==type) {
					msg.what = type;
				}else if (ACTION_DEPARTMENT_DOCTOR_REFRESH==type) {
					msg.what = type;
				}
				msg.obj = doctorMap;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> doctorMap = (Map<String, Object>) msg.obj;
			// Expects errorCode to be present in every reply; on success hasMore must also be
			// non-null, because equals is called on it.
			int errorCode = (Integer) doctorMap.get("errorCode");
			String hasMore = (String) doctorMap.get("hasMore");
			List<DoctorEntity> dList = (List<DoctorEntity>) doctorMap.get("doctorList");
			// The dialog and both pull indicators are stopped whatever the outcome.
			loadDialog.dismiss();
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if (0 == errorCode) {
				if (hasMore.equals("1")) {
					pageNo = pageNo+1;
					mListView.addFoot();
					mListView.setPullLoadEnable(true);
				}else if (hasMore.equals("0")) {
					mListView.setPullLoadEnable(false);
					mListView.removeFoot();
				}
				// A successful but empty page removes the footer even if hasMore was "1".
				if (dList!=null&&dList.size()>0) {
					if (ACTION_DEPARTMENT_DOCTOR_LOAD == msg.what) {
						mList.addAll(dList);
						mAdapter.notifyDataSetChanged();
					}else if (ACTION_DEPARTMENT_DOCTOR_REFRESH == msg.what) {
						// The list is cleared only when the refresh returned rows, so an empty
						// refresh keeps the old list on screen.
						mList.clear();
						mList.addAll(dList);	
						mAdapter.notifyDataSetChanged();
					}
				}else {
					mListView.removeFoot();
				}
			}else if (-1 == errorCode) {
				HintToast.makeText(DepartmentDoctorActivity.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
			}
		};
	};

	@Override
	public void onClick(View v) {
		if (R.id.title_back_img == v.getId()) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent();
		// The list position is one ahead of mList, so the row at position 1 maps to entry 0.
		it.putExtra("doctorId", String.valueOf(mList.get(position-1).getId()));
		it.putExtra("doctorName", mList.get(position-1).getName());
		it.putExtra("cpcName", mList.get(position-1).getCpcName());
		setResult(Activity.RESULT_OK, it);
		finish();
	}
}

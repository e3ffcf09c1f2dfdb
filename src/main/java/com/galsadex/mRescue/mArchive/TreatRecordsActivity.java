/*
 * Shows the signed-in user's treatment records in a paged list that supports pull-to-refresh and
 * pull-to-load-more. Each load calls TreatRecord.getTreatRecordList on a background thread with
 * the user's name, password and the current pageNo, then posts the result map to mHandler, which
 * updates the views on the main thread. A load message appends the returned page, and a refresh
 * message replaces the list. In both cases a hasMore of "1" advances pageNo and keeps load-more
 * enabled, while "0" disables it. Pull-to-refresh and an accepted add-record result both reset
 * pageNo to 1 before loading.
 */
package com.galsadex.mRescue.mArchive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.net.NetworkStateObserver;
import com.galsadex.mRescue.net.TreatRecord;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;
import com.galsadex.mRescue.widgets.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreatRecordsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private ImageView backIV,recordIV;
	
	/**
	 * Shown instead of the list when there is no network at start; tapping it retries the first
	 * load.
	 */
	private RelativeLayout noNetWorkView;
	private XListView mListView;
	private TreatRecordsAdapter mAdapter;
	
	private User user;
	private MProgressDialog loadDialog;
	
	/**
	 * Codes passed to loadRecordList and echoed back as msg.what: LOAD appends to recordList,
	 * REFRESH replaces its contents.
	 */
	private final int MESSAGE_TREAT_RECORD_LOAD = 0;
	private final int MESSAGE_TREAT_RECORD_REFRESH = 1;
	
	/**
	 * Request code for AddRecordActivity; a RESULT_OK reply under this code reloads the list from
	 * page 1.
	 */
	private final int REQUEST_CODE_ADD_RECORD = 0;
	
	/**
	 * The same list object is handed to mAdapter, so it is only changed in place and followed by
	 * notifyDataSetChanged, never reassigned.
	 */
	private List<TreatRecordEntity> recordList = new ArrayList<TreatRecordEntity>();
	
	/**
	 * Next page to request; starts at 1 and is incremented only when a successful response reports
	 * hasMore as "1".
	 */
	private int pageNo = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_treat_records);
		
		backIV = (ImageView)findViewById(R.id.title_back_img);
		backIV.setOnClickListener(this);
		
		recordIV = (ImageView)findViewById(R.id.treat_record_write);
		recordIV.setOnClickListener(this);
		
		noNetWorkView = (RelativeLayout)findViewById(R.id.no_network);
		noNetWorkView.setOnClickListener(this);
		
		mListView = (XListView)findViewById(R.id.tv_treatRecords);
		
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setRefreshTime();
		// The id 1 comes back in onRefresh and onLoadMore, which ignore it.
		mListView.setXListViewListener(this,1);
		
		mAdapter = new TreatRecordsAdapter(this,recordList);
		mListView.setAdapter(mAdapter);
		// The footer stays hidden until a response reports that more pages exist.
		mListView.removeFoot();
		
		loadDialog = new MProgressDialog(this,
				getResources().getString(R.string.load_dialog));
		
		user = AccountManage.getUser(this);
		
		// Without a network no request is made; the user retries by tapping noNetWorkView.
		if (isNetworkAvailable()) {
			loadDialog.show();
			loadRecordList(MESSAGE_TREAT_RECORD_LOAD);
		} else {
			mListView.setVisibility(View.GONE);
			noNetWorkView.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a record is added, the list is emptied and the adapter notified at once so old
		// rows disappear, then page 1 is fetched as a refresh.
		if (requestCode == REQUEST_CODE_ADD_RECORD
				&& Activity.RESULT_OK == resultCode) {
			mListView.setPullLoadEnable(true);
			recordList.clear();
			mAdapter.notifyDataSetChanged();
			resetPageNo();
			loadRecordList(MESSAGE_TREAT_RECORD_REFRESH);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageNo = 1;
		// Drops pending result messages so handleMessage does not touch the views of a destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MRescueApplication.getAppManager().finishActivity(this);
			this.finish();
		}
		// Back is consumed (returns true) after finishing; all other keys fall through to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	private boolean isNetworkAvailable() {
		return NetworkStateObserver.getInstance(this).isNetworkAvailable();
	}
	
	@Override
	public void onRefresh(int id) {
		// Restarts at page 1; the REFRESH branch of the handler then replaces recordList instead
		// of appending to it.
		resetPageNo();
		loadRecordList(MESSAGE_TREAT_RECORD_REFRESH);
	}
	@Override
	public void onLoadMore(int id) {
		// Requests the current pageNo, which the last response with hasMore "1" already advanced.
		loadRecordList(MESSAGE_TREAT_RECORD_LOAD);
	}
	
	/**
	 * 此方法网络调用就绝对不能放在UI线程中
	 */
	private void loadRecordList(int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The user is re-read on the worker thread, so the request uses the account
				// current at load time.
				user = AccountManage.getUser();
				Map<String, Object> recordMap = TreatRecord.getTreatRecordList(
						TreatRecordsActivity.this, user.getName(),
						user.getPwd(), pageNo);
				Message msg = mHandler.obtainMessage();
				if(type == MESSAGE_TREAT_RECORD_LOAD){
					msg.what = MESSAGE_TREAT_RECORD_LOAD;
				}else if(type == MESSAGE_TREAT_RECORD_REFRESH){
					msg.what = MESSAGE_TREAT_RECORD_REFRESH;
				}
				msg.obj = recordMap;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
	}
	
	@Override
	public void onClick(View v) {
		if (R.id.title_back_img == v.getId()) {
			MRescueApplication.getAppManager().finishActivity(this);
			this.finish();
		} else if (R.id.treat_record_write == v.getId()) {
			if(!isFastClick()){
				Intent intent_add = new Intent(this,AddRecordActivity.class);
				startActivityForResult(intent_add,REQUEST_CODE_ADD_RECORD);
			}
		}else if (R.id.no_network == v.getId()) {
			loadDialog.show();
			loadRecordList(MESSAGE_TREAT_RECORD_LOAD);
		}
	}
	
	long lastClick;
	/**
	 * Returns true when under 700 ms have passed since the last accepted click; lastClick updates
	 * only on accepted clicks. For clicks at 0, 500 and 800 ms, the 500 ms click is rejected and
	 * the 800 ms click is accepted, because 800 - 0 ≥ 700.
	 */
	public boolean isFastClick() {
		long time = System.currentTimeMillis();   
		 if ( time - lastClick < 700) {   
		 return true;
		 }   
		 lastClick = time;   
		 return false;
	}
	

	private void resetPageNo(){
		pageNo = 1;
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views posted from the
	 * loader thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_TREAT_RECORD_LOAD) {
				@SuppressWarnings("unchecked")
				Map<String, Object> recordMap = (Map<String, Object>) msg.obj;
				// errorCode 0 means success, -1 shows the network-error toast, and any other value
				// shows the failure text with errorMsg appended.
				int errorCode = (Integer) recordMap.get("errorCode");
				String errorMsg = String.valueOf(recordMap.get("errorMsg"));
				// Both refresh and load-more indicators are stopped whichever gesture started the
				// request.
				loadDialog.dismiss();
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (errorCode == 0) {
					String hasMore = (String) recordMap.get("hasMore");
					@SuppressWarnings("unchecked")
					List<TreatRecordEntity> tempList = (List<TreatRecordEntity>) recordMap
							.get("recordList");
					mListView.setVisibility(View.VISIBLE);
					noNetWorkView.setVisibility(View.GONE);
					// "1" shows the footer and moves to the next page; "0" hides it. Any other
					// value leaves pageNo and the footer unchanged.
					if (hasMore.equals("1")) {
						pageNo++;
						mListView.addFoot();
						mListView.setPullLoadEnable(true);
					} else if (hasMore.equals("0")) {
						mListView.setPullLoadEnable(false);
						mListView.removeFoot();
					}
					// An empty page hides the footer even when hasMore was "1".
					if (tempList != null && tempList.size() > 0) {
						recordList.addAll(tempList);
						mAdapter.notifyDataSetChanged();
					}else{
						mListView.removeFoot();
					}
				} else {
					if (-1 == errorCode) {
						HintToast.makeText(
								TreatRecordsActivity.this,
								MRescueApplication.mRes
										.getString(R.string.code_network_error),
								false).show();
					} else {
						HintToast.makeText(
								TreatRecordsActivity.this,
								MRescueApplication.mRes.getString(R.string.tip_load_failure)+getResources().getString(R.string.the_error_message) + errorMsg, false).show();
					}
				}
			}else if (msg.what == MESSAGE_TREAT_RECORD_REFRESH) {
				// Same handling as LOAD except that recordList is replaced rather than appended
				// to.
				@SuppressWarnings("unchecked")
				Map<String, Object> recordMap = (Map<String, Object>) msg.obj;
				int errorCode = (Integer) recordMap.get("errorCode");
				String errorMsg = String.valueOf(recordMap.get("errorMsg"));
				loadDialog.dismiss();
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (errorCode == 0) {
					String hasMore = (String) recordMap.get("hasMore");
					@SuppressWarnings("unchecked")
					List<TreatRecordEntity> tempList = (List<TreatRecordEntity>) recordMap
							.get("recordList");
					mListView.setVisibility(View.VISIBLE);
					noNetWorkView.setVisibility(View.GONE);
					if (hasMore.equals("1")) {
						pageNo++;
						mListView.addFoot();
						mListView.setPullLoadEnable(true);
					} else if (hasMore.equals("0")) {
						mListView.setPullLoadEnable(false);
						mListView.removeFoot();
					}
					if (tempList != null && tempList.size() > 0) {
						// The list is cleared only when the new page has rows, so an empty refresh
						// keeps the previous rows on screen.
						recordList.clear();
						recordList.addAll(tempList);
						mAdapter.notifyDataSetChanged();
					}else{
						mListView.removeFoot();
					}
				} else {
					if (-1 == errorCode) {
						HintToast.makeText(
								TreatRecordsActivity.this,
								MRescueApplication.mRes
										.getString(R.string.code_network_error),
								false).show();
					} else {
						HintToast.makeText(
								TreatRecordsActivity.this,
								MRescueApplication.mRes.getString(R.string.tip_load_failure)+getResources().getString(R.string.the_error_message) + errorMsg, false).show();
					}
				}
			}
		}
	};
}

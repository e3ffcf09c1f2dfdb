/*
 * Hosts a hospital or doctor search screen, chosen by the pageTag extra, and relays user actions
 * to that fragment by broadcast. The search button sends the typed text along with fromTag. When a
 * detail screen started from the fragment returns OK, a result broadcast tells the fragment to
 * refresh and codeIsOk is set. Leaving by back then reports CODE_RESULT_OK to the caller instead
 * of CODE_RESULT_FAIL.
 */
package com.galsadex.mRescue.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.galsadex.mRescue.BaseFragmentActivity;
import com.galsadex.mRescue.R;

/**
 *         搜索页面
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView backIV, searchIV;
	private EditText searchET;

	/**
	 * Both are read from the launching intent in initView, and fromTag is passed on with every
	 * search broadcast.
	 */
	private String pageTag;
	private String fromTag;
	
	// exit状态(200-关闭，404-错误)
	public final static int CODE_RESULT_OK = 200;
	public final static int CODE_RESULT_FAIL = 404;
	
	// 回调码
	public final static int CODE_REQUEST_HOSPITAL = 101;
	public final static int CODE_REQUEST_DOCTOR = 102;
	
	// 是否释放关闭
	private boolean codeIsOk=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置窗口内容无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);

		backIV = (ImageView) findViewById(R.id.title_back_img);
		backIV.setOnClickListener(this);

		searchET = (EditText) findViewById(R.id.title_search_et);
		searchIV = (ImageView) findViewById(R.id.title_search_img);
		searchIV.setOnClickListener(this);

		initView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回成功时，通知刷新列表
		if(CODE_REQUEST_HOSPITAL == requestCode && resultCode == CODE_RESULT_OK){
			if(pageTag.equals("hospital")){
				codeIsOk=true;
				Intent intent = new Intent();
				intent.setAction("com.galsadex.mRescue.search.hospital_result");
				sendBroadcast(intent);
			}
		}else if(CODE_REQUEST_DOCTOR == requestCode && resultCode == CODE_RESULT_OK){
			if(pageTag.equals("doctor")){
				codeIsOk=true;
				Intent intent = new Intent();
				intent.setAction("com.galsadex.mRescue.search.doctor_result");
				sendBroadcast(intent);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		codeIsOk=false;
	}

	private void initView() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		pageTag = getIntent().getStringExtra("pageTag");
		fromTag = getIntent().getStringExtra("fromTag");
		// 搜索医院
		if (pageTag.equals("hospital")) {
			codeIsOk=false;
			searchET.setHint(getResources().getString(
					R.string.search_hospital_hit));
			ft.add(R.id.fragment_parent, new HospitalFragment());
			ft.commit();
		}
		// 搜索医生
		else if (pageTag.equals("doctor")) {
			codeIsOk=false;
			searchET.setHint(getResources().getString(
					R.string.search_doctor_hit));
			ft.add(R.id.fragment_parent, new DoctorFragment());
			ft.commit();
		}

	}

	@Override
	public void onClick(View v) {
		// 返回上页
		if (R.id.title_back_img == v.getId()) {
			// Uses the same result logic as the back key in onKeyDown, so both exits report to the
			// caller alike.
			if(codeIsOk){
				setResult(CODE_RESULT_OK);
			}else{
				setResult(CODE_RESULT_FAIL);
			}
			SearchActivity.this.finish();
		}
		// 点击确定按钮，进行搜索
		else if (R.id.title_search_img == v.getId()) {
			if (pageTag.equals("hospital")) {
				Intent intent = new Intent();
				intent.setAction("com.galsadex.mRescue.search.hospital");
				intent.putExtra("fromTag", fromTag);
				intent.putExtra("searchContent", searchET
						.getText().toString());
				sendBroadcast(intent);
			}else if (pageTag.equals("doctor")) {
				Intent intent = new Intent();
				intent.setAction("com.galsadex.mRescue.search.doctor");
				intent.putExtra("fromTag", fromTag);

				intent.putExtra("searchContent", searchET
						.getText().toString());
				sendBroadcast(intent);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(codeIsOk){
				setResult(CODE_RESULT_OK);
			}else{
				setResult(CODE_RESULT_FAIL);
			}
			this.finish();
		}
		// Returning true for back consumes the key, since finish has already been called; other
		// keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}

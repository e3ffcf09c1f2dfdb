/*
 * Shows one doctor's details and lets the user mark or unmark that doctor as their default, or
 * book a slot from the doctor's work schedule. The DoctorEntity passed in the launching Intent
 * sets the initial state of the default button, and its id starts a background fetch whose result
 * fills the visible fields. Each network action runs as a Runnable on the application thread pool
 * and posts a Message with its own what code to the single handler. The handler updates the flags,
 * widgets and toasts on the main thread. Two of those flags decide the result code returned when
 * the user leaves by back.
 */
package com.galsadex.mRescue.aid;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.LoginActivity;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.aid.DoctorWorkAdapter.OnReservationListener;
import com.galsadex.mRescue.net.Doctor;
import com.galsadex.mRescue.net.Reservation;
import com.galsadex.mRescue.util.Constant;
import com.galsadex.mRescue.util.StringUtil;
import com.galsadex.mRescue.widgets.CustomTextView;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;
import com.galsadex.mRescue.widgets.TextDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Map;

/**
 * 医生详情页面，展示医生的详细信息
 */
public class DoctorDetailActivity extends BaseActivity implements
		OnClickListener, OnReservationListener {

	/**
	 * Message what codes: each worker task sets exactly one of them and handleMessage switches on
	 * it, so the four values must stay distinct.
	 */
	private final int ACTION_DOCTOR_DETAIL_NET_LOAD = 0x001;// 医生基本信息获取
	private final int ACTION_DOCTOR_DEFAULT_SET = 0x002;// 设置默认医生
	private final int ACTION_DOCTOR_DEFAULT_CANCLE = 0x003;// 取消默认医生
	private final int ACTION_RESERVATION_SUBMIT = 0x004;// 提交预约

	/**
	 * Result codes for the caller. Leaving by back returns 200 if a set, cancel or reservation
	 * succeeded during this visit, otherwise 404.
	 */
	public static final int ADD_DOCTOR_FAIL_CODE = 404; // 操作失败
	public static final int ADD_DOCTOR_SUCCEED_CODE = 200;// 操作成功

	private ImageView backIV;
	private ImageView homeIV;
	private LinearLayout contentView;
	private ScrollView parentView;
	private ImageView doctorHeadIV;// 头像
	private TextView doctorNameTV;// 姓名
	private TextView doctorHospitalTV;// 医院
	private TextView doctorRoleTV;// 职务
	private ImageView setDefaultIcon;// 设置标记图标
	private TextView setDefaultHint;// 设置默认标记
	private CustomTextView doctorExplainTV;// 医生介绍

	private LinearLayout setDefaultBtn;// 添加默认医生按钮

	private DoctorEntity dEntity;

	private MProgressDialog loadingDialog;

	/**
	 * isHaveDocotor tracks whether the doctor is shown as default and picks which dialog the
	 * button opens. The other two flags record a successful change and are read only when leaving.
	 */
	private boolean isHaveDocotor = false;
	private boolean isSetDoctor = false;
	private boolean isCancleDoctor = false;

	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_doctor_detail_aid);

		parentView = (ScrollView) findViewById(R.id.scrollview);
		backIV = (ImageView) findViewById(R.id.title_back_img);
		backIV.setOnClickListener(this);
		homeIV = (ImageView) findViewById(R.id.title_home_img);
		homeIV.setOnClickListener(this);

		contentView = (LinearLayout) findViewById(R.id.content_layout);

		doctorHeadIV = (ImageView) findViewById(R.id.doctor_detail_head);
		doctorNameTV = (TextView) findViewById(R.id.doctor_detail_name);
		doctorHospitalTV = (TextView) findViewById(R.id.doctor_detail_hospital);
		doctorRoleTV = (TextView) findViewById(R.id.doctor_detail_role);

		// 设置默认医生
		setDefaultBtn = (LinearLayout) findViewById(R.id.set_default_btn);
		setDefaultBtn.setOnClickListener(this);
		setDefaultIcon = (ImageView) findViewById(R.id.set_default_icon);
		setDefaultHint = (TextView) findViewById(R.id.set_default_hint);

		doctorExplainTV = (CustomTextView) findViewById(R.id.doctor_detail_explain);

		// The same placeholder image is used while loading, for an empty URI and on failure.
		// Loaded images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.picreviewre_fresh_bg).showImageForEmptyUri(R.drawable.picreviewre_fresh_bg)
				.showImageOnFail(R.drawable.picreviewre_fresh_bg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Dismissed when the detail-load message arrives in the handler.
		loadingDialog = new MProgressDialog(this, MRescueApplication.mRes.getString(R.string.load_dialog));

		// Requires a serializable "dEntity" extra; without it dEntity is null and the next line
		// throws a NullPointerException.
		dEntity = (DoctorEntity) getIntent().getSerializableExtra("dEntity");
		// 根据isDefault判断该医生是否已经设置为默认医生
		if (dEntity.getIsDefault() == 1) {
			isHaveDocotor = true;
			setDefaultIcon.setImageResource(R.drawable.icon_cancel_hospital);
			setDefaultHint.setText(getResources().getString(R.string.cancle_default));
		} else {
			isHaveDocotor = false;
			setDefaultIcon.setImageResource(R.drawable.icon_add_hospital);
			setDefaultHint.setText(getResources().getString(R.string.set_default));
		}

		// 获取医生基本信息
		loadDoctorDetail(dEntity.getId());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isHaveDocotor = false;
		isSetDoctor = false;
		isCancleDoctor = false;

		handler.removeCallbacksAndMessages(null);

	}

	/**
	 * The icon name is appended to the image query as a parameter. A new schedule adapter is built
	 * on each call, so the list always shows the latest fetched schedule.
	 */
	private void reFreshUI(DoctorEntity dEntity) {
		ImageLoader.getInstance().displayImage(
				"http://server.example:2345/bqfjapp.aspx?method=getImage&imageName=" + dEntity.getIcon(),
				doctorHeadIV, options, null);
		doctorNameTV.setText(dEntity.getName());
		doctorHospitalTV.setText(dEntity.getCpcName());
		doctorRoleTV.setText(dEntity.getLevel());
		doctorExplainTV.setText(StringUtil.half2Fullchange(dEntity.getAbout()));
		// 出诊时间表：点击时段回到onReservation预约
		DoctorWorkAdapter workAdapter = new DoctorWorkAdapter(this, dEntity.getScheduleList());
		workAdapter.setOnReservationListener(this);
		((ListView) findViewById(R.id.listview_doctor_work)).setAdapter(workAdapter);
		// Returns the scroll view to the top once the header and list are filled.
		parentView.smoothScrollTo(0, 0);
	}

	@Override
	public void onReservation(int scheduleId) {
		// Copied into a final local so the anonymous listeners below can capture it.
		final int mScheduleId = scheduleId;
		// A logged-out user is sent to the login screen instead of seeing the confirm dialog.
		if (isLogin()) {
			final TextDialog hintDialog = new TextDialog(this,
					MRescueApplication.mRes
							.getString(R.string.res_dialog_title),
					MRescueApplication.mRes
							.getString(R.string.res_dialog_message));
			hintDialog.show();
			hintDialog.positive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The request is only queued on the pool, so the dialog is dismissed at once
					// and the result arrives later through the handler.
					submitReservation(mScheduleId);
					hintDialog.dismiss();
				}

			});
			hintDialog.negative.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hintDialog.dismiss();
				}

			});

		} else {
			redirectToLogin();
		}
	}

	/**
	 * These four helpers only submit tasks. None of them blocks, and each result comes back as a
	 * Message to the handler.
	 */
	private void loadDoctorDetail(int doctorId) {
		MRescueApplication.getThreadPool().submit(
				new NetDoctorDetailTask(doctorId));
	}

	private void setDefaultDoctor(int doctorId) {
		MRescueApplication.getThreadPool().submit(
				new SetDoctorTask(doctorId));
	}

	private void cancelDefaultDoctor(int doctorId) {
		MRescueApplication.getThreadPool().submit(
				new CancelDoctorTask(doctorId));
	}

	private void submitReservation(int scheduleId) {
		MRescueApplication.getThreadPool().submit(
				new SubmitReservationTask(scheduleId));
	}

	private boolean isLogin() {
		return AccountManage.isLogin(this);
	}

	@Override
	public void onClick(View v) {
		if (R.id.title_back_img == v.getId()) {
			// Same rule as the key handler: any success during this visit returns 200 so the
			// caller knows to refresh.
			if(isSetDoctor || isCancleDoctor){
				setResult(ADD_DOCTOR_SUCCEED_CODE);
			}else{
				setResult(ADD_DOCTOR_FAIL_CODE);
			}
			finish();
		} else if (R.id.title_home_img == v.getId()) {
			Intent mIntent = new Intent(this, MainActivity.class);
			startActivity(mIntent);
			finish();
		} else if (R.id.set_default_btn == v.getId()) {
			// The cancel branch asks for confirmation without a login check. The add branch below
			// requires login before showing its dialog.
			if (isHaveDocotor) {
				final Resources aResources = this.getResources();
				final TextDialog aDialog = new TextDialog(this,
						aResources.getString(R.string.cancle_doctor_dialog_title),
						aResources.getString(R.string.cancle_doctor_dialog_message));
				aDialog.show();
				aDialog.positive.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelDefaultDoctor(dEntity.getId());
						aDialog.dismiss();
					}
				});
				aDialog.negative.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						aDialog.dismiss();
					}
				});
			} else {
				if (isLogin()) {
					final Resources aResources = this.getResources();
					final TextDialog aDialog = new TextDialog(this,
							aResources.getString(R.string.add_doctor_dialog_title),
							aResources.getString(R.string.add_doctor_dialog_message));
					aDialog.show();
					aDialog.positive.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setDefaultDoctor(dEntity.getId());
							aDialog.dismiss();
						}
					});
					aDialog.negative.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							aDialog.dismiss();
						}
					});
				} else {
					// Opens login for a result, like redirectToLogin, but without the slide
					// animation.
					Intent intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, Constant.ACTION_REQUEST_CODE_LOGIN);
				}
			}
		} 
	}

	/**
	 * 跳转到登录页面
	 */
	private void redirectToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, Constant.ACTION_REQUEST_CODE_LOGIN);
		overridePendingTransition(R.anim.push_buttom_in,
				R.anim.push_buttom_out);
	}

	/**
	 * Consumes back, and leaves every other key to the default handling. Back sets the same
	 * result code as the title back button before finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isSetDoctor || isCancleDoctor){
				setResult(ADD_DOCTOR_SUCCEED_CODE);
			}else{
				setResult(ADD_DOCTOR_FAIL_CODE);
			}
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// 信息获取
	class NetDoctorDetailTask implements Runnable {

		int doctorId;

		public NetDoctorDetailTask(int doctorId) {
			this.doctorId = doctorId;
		}

		@Override
		public void run() {
			// Runs on a pool thread. It reads the stored credentials and makes a blocking network
			// call, then hands the result to the handler because views may only be changed on the
			// main thread.
			User user = AccountManage.getUser(DoctorDetailActivity.this);
			DoctorEntity mEntity = Doctor.getDoctorInfo(
					DoctorDetailActivity.this, user.getName(), user.getPwd(),
					doctorId);
			// obtainMessage takes a recycled Message already targeted at this handler.
			Message msg = handler.obtainMessage();
			msg.what = ACTION_DOCTOR_DETAIL_NET_LOAD;
			msg.obj = mEntity;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Same pattern as the detail task. The handler reads the returned map's "errorCode" and
	 * "errorMsg" entries.
	 */
	class SetDoctorTask implements Runnable {

		int doctorId;

		public SetDoctorTask(int doctorId) {
			this.doctorId = doctorId;
		}

		@Override
		public void run() {
			User user = AccountManage.getUser(DoctorDetailActivity.this);
			Map<String, Object> resultMap = Doctor.setDefaultDoctor(
					DoctorDetailActivity.this, user.getName(), user.getPwd(),
					doctorId);
			Message msg = handler.obtainMessage();
			msg.what = ACTION_DOCTOR_DEFAULT_SET;
			msg.obj = resultMap;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Mirrors SetDoctorTask with the cancel call and its own what code.
	 */
	class CancelDoctorTask implements Runnable {

		int doctorId;

		public CancelDoctorTask(int doctorId) {
			this.doctorId = doctorId;
		}

		@Override
		public void run() {
			User user = AccountManage.getUser(DoctorDetailActivity.this);
			Map<String, Object> resultMap = Doctor.cancelDefaultDoctor(
					DoctorDetailActivity.this, user.getName(), user.getPwd(),
					doctorId);
			Message msg = handler.obtainMessage();
			msg.what = ACTION_DOCTOR_DEFAULT_CANCLE;
			msg.obj = resultMap;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Uses the schedule id chosen in the work list, not the doctor id, and posts
	 * ACTION_RESERVATION_SUBMIT.
	 */
	class SubmitReservationTask implements Runnable {

		int scheduleId;

		public SubmitReservationTask(int scheduleId) {
			this.scheduleId = scheduleId;
		}

		@Override
		public void run() {
			User user = AccountManage.getUser(DoctorDetailActivity.this);
			Map<String, Object> resultMap = Reservation.submitAppointment(
					DoctorDetailActivity.this, user.getName(), user.getPwd(),
					scheduleId);
			Message msg = handler.obtainMessage();
			msg.what = ACTION_RESERVATION_SUBMIT;
			msg.obj = resultMap;
			handler.sendMessage(msg);
		}
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ACTION_DOCTOR_DETAIL_NET_LOAD:
				// Dismissed whatever the outcome. A null entity leaves contentView at the
				// visibility set in the layout.
				loadingDialog.dismiss();
				// This local shadows the field, so the field still holds the intent copy after a
				// refresh.
				DoctorEntity dEntity = (DoctorEntity) msg.obj;
				if (dEntity != null) {
					reFreshUI(dEntity);
					contentView.setVisibility(View.VISIBLE);
				}
				break;
			case ACTION_DOCTOR_DEFAULT_SET :
				Map<String, Object> addMap = (Map<String, Object>) msg.obj;
				// errorCode must be present as an Integer, because unboxing a missing value
				// throws. 0 means success, -1 shows the generic network-error text, and any other
				// code shows the server's errorMsg.
				int addCode = (Integer) addMap.get("errorCode");
				String addMsg = (String) addMap.get("errorMsg");
				if (addCode == 0) {
					// After a successful set, the next button tap opens the cancel dialog.
					// isCancleDoctor is cleared because the latest change is now a set.
					isHaveDocotor = true;
					isSetDoctor = true;
					isCancleDoctor = false;
					//发送设置默认医生广播
					sendBroadcast(new Intent("com.galsadex.mRescue.reservation.doctor_refresh"));
					setDefaultIcon.setImageResource(R.drawable.icon_cancel_hospital);
					setDefaultHint.setText(getResources().getString(R.string.cancle_default));
					HintToast.makeText(DoctorDetailActivity.this,
							getResources().getString(R.string.set_default_doctor_success), false).show();
				} else if (-1 == addCode) {
					HintToast.makeText(DoctorDetailActivity.this,
							MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
				} else {
					HintToast.makeText(DoctorDetailActivity.this, addMsg, false).show();
				}
				break;
			case ACTION_DOCTOR_DEFAULT_CANCLE :
				Map<String, Object> cancelMap = (Map<String, Object>) msg.obj;
				int cancelCode = (Integer) cancelMap.get("errorCode");
				String cancelMsg = (String) cancelMap.get("errorMsg");
				if(cancelCode == 0){
					// The reverse of the set case: the next tap offers to add again, and leaving
					// by back still returns 200.
					isHaveDocotor = false;
					isSetDoctor = false;
					isCancleDoctor = true;
					//发送默认医生刷新广播
					sendBroadcast(new Intent("com.galsadex.mRescue.reservation.doctor_refresh"));
					setDefaultIcon.setImageResource(R.drawable.icon_add_hospital);
					setDefaultHint.setText(getResources().getString(R.string.set_default));
					HintToast.makeText(DoctorDetailActivity.this,
							getResources().getString(R.string.cancle_default_doctor_success), false).show();
				}else if(-1 == cancelCode){
					HintToast.makeText(DoctorDetailActivity.this,
							MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
				}else{
					HintToast.makeText(DoctorDetailActivity.this, cancelMsg, false).show();
				}
				break;
			case ACTION_RESERVATION_SUBMIT:
				Map<String, Object> reservationMap = (Map<String, Object>) msg.obj;
				int reservationCode = (Integer) reservationMap.get("errorCode");
				String reservationMsg = (String) reservationMap.get("errorMsg");
				if (reservationCode == 0) {
					// A successful booking also sets isSetDoctor, so leaving by back returns 200
					// even though the default state is unchanged.
					isSetDoctor = true;
					// A separate broadcast action from the default-doctor refresh, sent only when
					// a booking succeeds.
					sendBroadcast(new Intent("com.galsadex.mRescue.reservation.success"));
					HintToast.makeText(DoctorDetailActivity.this,
							getResources().getString(R.string.make_an_appointment_success), false).show();
				} else if (-1 == reservationCode) {
					HintToast.makeText(DoctorDetailActivity.this,
							MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
				} else {
					HintToast.makeText(DoctorDetailActivity.this, reservationMsg, false).show();
				}
				break;
			default:
				break;
			}
		}
	};
}

/*
 * Shows the details of one centre received in the "cpcDetail" extra, and lets the user open its
 * map location or website, or set or cancel it as the default centre. Network work runs on the
 * application thread pool in three Runnable tasks. Each task posts a Message carrying a result map
 * to handler, which runs on the main thread and updates views and flags. The detail task passes
 * cEntity to Hospital.getCPCInfo, and the handler then reads every displayed value from that same
 * object. Leaving by the back button or the back key returns ADD_CPC_SUCCEED_CODE if a set or
 * cancel succeeded here, and ADD_CPC_FAIL_CODE otherwise.
 */
package com.galsadex.mRescue.aid;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.LoginActivity;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.map.MapImple;
import com.galsadex.mRescue.net.Hospital;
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
 * 急救中心详情
 * 
 */
public class CpcDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "CpcDetailActivity";

	private ImageView backIV, homeIV, cpcIconIV;
	private TextView cpcTitleTV, cpc_father, cpc_father_address, cpc_aidlevel,
			cpcPhoneTV, cpcAddressTV, cpcUrlTV;
	private RelativeLayout cpcPhoneView, cpcAddressView, cpcUrlView, layout;
	private CustomTextView cpcSpecialityTV;
	private View contentView;

	/**
	 * Entity received from the launching screen. The detail load, the map, website and default
	 * actions, and the handler all read it.
	 */
	private CpcEntity cEntity;
	/**
	 * Progress dialog shown while the detail load runs. Every handler case dismisses it.
	 */
	private MProgressDialog mDialog;
	
	private ImageView cpc_image;

	private DisplayImageOptions options;

	/**
	 * Message "what" codes, one per background task, which handler switches on to choose how it
	 * reads msg.obj.
	 */
	private final int ACTION_CPC_DETAIL_NET_LOAD = 1;
	private final int ACTION_CPC_DEFAULT_SET = 2;
	private final int ACTION_CPC_DEFAULT_CANCLE = 3;

	/**
	 * Result codes given to the caller on back: 200 when a set or cancel succeeded during this
	 * visit, 404 otherwise.
	 */
	public static final int ADD_CPC_SUCCEED_CODE = 200;
	public static final int ADD_CPC_FAIL_CODE = 404;

	/**
	 * isHaveCpc picks whether the default button offers cancel or set. It starts from the centre's
	 * isDefault and follows each set or cancel that succeeds here.
	 */
	private boolean isHaveCpc = false;
	/**
	 * isSetCpc and isCancleCpc record the last successful action. Each success sets one flag and
	 * clears the other, and either flag being true makes back report success.
	 */
	private boolean isSetCpc = false;
	private boolean isCancleCpc = false;
	/**
	 * Copy of cEntity's father value, taken on the worker thread after the detail request returns.
	 * The handler tests it to decide whether the father row is shown.
	 */
	String father;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cpc_detail);

		backIV = (ImageView) findViewById(R.id.title_back_img);
		backIV.setOnClickListener(this);
		homeIV = (ImageView) findViewById(R.id.title_home_img);
		homeIV.setOnClickListener(this);
		contentView = findViewById(R.id.content_view);
		cpcIconIV = (ImageView) findViewById(R.id.cpc_detail_icon);
		cpcTitleTV = (TextView) findViewById(R.id.cpc_detail_title);
		layout = (RelativeLayout) findViewById(R.id.cpc_detail_father_layout);
		cpc_father=(TextView) findViewById(R.id.cpc_detail_father_arrow);
		cpc_father_address=(TextView) findViewById(R.id.cpc_detail_father_address);
		cpc_aidlevel=(TextView) findViewById(R.id.aid_cpclevel);
		cpcPhoneView = (RelativeLayout) findViewById(R.id.cpc_detail_phone_layout);
		cpcPhoneTV = (TextView) findViewById(R.id.cpc_detail_phone);
		cpcPhoneView.setOnClickListener(this);
		cpcAddressView = (RelativeLayout) findViewById(R.id.cpc_detail_address_layout);
		cpcAddressTV = (TextView) findViewById(R.id.cpc_detail_address);
		cpcAddressView.setOnClickListener(this);
		cpcSpecialityTV = (CustomTextView) findViewById(R.id.cpc_detail_speciality);
		cpcUrlView = (RelativeLayout) findViewById(R.id.cpc_detail_url_layout);
		cpcUrlTV = (TextView) findViewById(R.id.cpc_detail_url);
		cpcUrlView.setOnClickListener(this);

		
		
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.picreviewre_fresh_bg) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.picreviewre_fresh_bg) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.picreviewre_fresh_bg) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new SimpleBitmapDisplayer()) // 直接显示图片
				.build(); // 创建配置过得DisplayImageOption对象

		mDialog = new MProgressDialog(CpcDetailActivity.this, getResources()
				.getString(R.string.load_dialog));

		// The extra must be present, since cEntity is dereferenced on the next line.
		cEntity = (CpcEntity) getIntent().getSerializableExtra("cpcDetail");
		// 根据isDefault判断该急救中心是否已经设置为默认急救中心
		isHaveCpc = cEntity.getIsDefault() == 1;
		// An id of -1 skips the network load, so the handler never runs the success branch that
		// makes contentView visible.
		if (cEntity.getId() != -1) {
			mDialog.show();
			loadCpcDetail(cEntity.getId());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isSetCpc = false;
		// Drops messages still queued for handler, so none of them is handled after the screen is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	private void loadCpcDetail(int cpcId) {
		// The task runs off the main thread, and its result reaches the views only through
		// handler.
		MRescueApplication.getThreadPool().submit(new NetCpcDetailTask(cpcId));
	}

	private void setCpc(int cpcId) {
		MRescueApplication.getThreadPool().submit(new SetCpcTask(cpcId));
	}

	private void cancleCpc(int cpcId) {
		MRescueApplication.getThreadPool().submit(new CancleCpcTask(cpcId));
	}

	private boolean isLogin() {
		return AccountManage.isLogin(CpcDetailActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 通过首页跳转回来
		case R.id.title_home_img:
			Intent mIntent = new Intent(CpcDetailActivity.this,
					MainActivity.class);
			startActivity(mIntent);
			finish();
			break;
		case R.id.title_back_img:
			// Either flag being true means the default changed during this visit, whether it ended
			// as set or as cancelled.
			if (isSetCpc || isCancleCpc) {
				setResult(ADD_CPC_SUCCEED_CODE);
			} else {
				setResult(ADD_CPC_FAIL_CODE);
			}
			finish();
			break;

		// 地址
		case R.id.cpc_detail_address_layout:
			MapImple mImple = new MapImple();
			mImple.startMap(CpcDetailActivity.this, cEntity.getLat(),
					cEntity.getLng());
			break;

		// 官网
		case R.id.cpc_detail_url_layout:
			String mUrl = cEntity.getWebsite();
			// A null or empty website does nothing. Otherwise the URL is opened with ACTION_VIEW.
			if (mUrl != null && !mUrl.equals("")) {
				Uri uri = Uri.parse(mUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			break;

		// 设为默认急救中心
		case R.id.set_default_btn:
			// A center that is the default offers cancel instead of set.
			if (isHaveCpc) {
				Resources resources = getResources();
				final TextDialog dialog = new TextDialog(
						CpcDetailActivity.this,
						resources
								.getString(R.string.cancle_hospital_dialog_title),
						resources
								.getString(R.string.cancle_hospital_dialog_message));
				dialog.show();
				dialog.positive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This only queues the request. isHaveCpc flips when the handler sees
						// errorCode 0, so a failed request leaves the button offering cancel.
						cancleCpc(cEntity.getId());
						dialog.dismiss();
					}
				});
				dialog.negative.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			} else {
				// Setting needs a logged-in user, because SetCpcTask sends the stored name and
				// password. Without one, the login screen opens for a result instead of the
				// dialog.
				if (isLogin()) {
					Resources resources = getResources();
					final TextDialog dialog = new TextDialog(
							CpcDetailActivity.this,
							resources
									.getString(R.string.add_hospital_dialog_title),
							resources
									.getString(R.string.add_hospital_dialog_message));
					dialog.show();
					dialog.positive.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setCpc(cEntity.getId());
							dialog.dismiss();
						}
					});
					dialog.negative.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} else {
					Intent intent = new Intent(CpcDetailActivity.this,
							LoginActivity.class);
					startActivityForResult(intent,
							Constant.ACTION_REQUEST_CODE_LOGIN);
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isSetCpc || isCancleCpc) {
				setResult(ADD_CPC_SUCCEED_CODE);
			} else {
				setResult(ADD_CPC_FAIL_CODE);
			}
			finish();
		}
		// Only back is consumed here, and only back finishes the screen.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	class NetCpcDetailTask implements Runnable {

		int cpcId;

		public NetCpcDetailTask(int cpcId) {
			this.cpcId = cpcId;
		}

		@Override
		public void run() {
			// Runs on a pool thread. The map must hold an Integer under "errorCode" and a String
			// under "errorMsg", because the handler casts both.
			Map<String, Object> resultMap = Hospital.getCPCInfo(
					CpcDetailActivity.this, cpcId, cEntity);
			Message msg = handler.obtainMessage();
			msg.what = ACTION_CPC_DETAIL_NET_LOAD;
			msg.obj = resultMap;
			// Read after the request returns and before the message is sent, so the handler sees
			// the value as it stood at that point.
			father=cEntity.getFather();
			Log.i(TAG, father+"111111111111");
			handler.sendMessage(msg);
		}

	}

	class SetCpcTask implements Runnable {
		int cpcId;

		public SetCpcTask(int cpcId) {
			this.cpcId = cpcId;
		}

		@Override
		public void run() {
			// Credentials are read from the stored user when the task runs, not when it is queued.
			User user = AccountManage.getUser(CpcDetailActivity.this);
			Map<String, Object> resultMap = Hospital.setDefaultCPC(
					CpcDetailActivity.this, user.getName(), user.getPwd(),
					cpcId);
			Message msg = handler.obtainMessage();
			msg.what = ACTION_CPC_DEFAULT_SET;
			msg.obj = resultMap;
			handler.sendMessage(msg);
		}

	}

	class CancleCpcTask implements Runnable {
		int cpcId;

		public CancleCpcTask(int cpcId) {
			this.cpcId = cpcId;
		}

		@Override
		public void run() {
			User user = AccountManage.getUser(CpcDetailActivity.this);
			Map<String, Object> resultMap = Hospital.cancelDefaultCPC(
					CpcDetailActivity.this, user.getName(), user.getPwd(),
					cpcId);
			Message msg = handler.obtainMessage();
			msg.what = ACTION_CPC_DEFAULT_CANCLE;
			msg.obj = resultMap;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and handleMessage may update views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ACTION_CPC_DETAIL_NET_LOAD:
				mDialog.dismiss();
				Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
				// errorCode 0 means success, -1 shows the network error string, and any other
				// value shows the server's errorMsg. The set and cancel cases follow the same
				// scheme.
				int errorCode = (Integer) resultMap.get("errorCode");
				String errorMsg = (String) resultMap.get("errorMsg");
				if (errorCode == 0) {
					 ImageLoader.getInstance().displayImage("http://img.example:2345/bqfjapp.aspx?method=getImage&imageName="+cEntity.getBigIcon(),cpcIconIV,options,null);
					cpcTitleTV.setText(cEntity.getName());
					cpcPhoneTV.setText("联系电话：" + cEntity.getPhone());
					cpc_aidlevel.setText(cpcLevelMethod(cEntity.getLevel()));
					cpcAddressTV.setText(cEntity.getAddress());
					cpcSpecialityTV.setText(StringUtil.half2Fullchange(cEntity.getAbout()));
					cpcUrlTV.setText(cEntity.getWebsite());
					// A non-empty father shows the father row with cEntity's current value. An
					// empty one hides the row with INVISIBLE, which keeps its space in the layout.
					if (!father.isEmpty()) {
						cpc_father.setText(cEntity.getFather());
						layout.setVisibility(View.VISIBLE);
						Log.i(TAG, "aaaaaaaaaaaaaaaaaaaaaa");
					} else {
						layout.setVisibility(View.INVISIBLE);
					}
					// The content is revealed only on success. On an error only a toast appears.
					contentView.setVisibility(View.VISIBLE);
				} else if (-1 == errorCode) {
					HintToast
							.makeText(
									CpcDetailActivity.this,
									MRescueApplication.mRes
											.getString(R.string.code_network_error),
									false).show();
				} else {
					HintToast.makeText(CpcDetailActivity.this, errorMsg, false)
							.show();
				}
				break;

			case ACTION_CPC_DEFAULT_SET:
				mDialog.dismiss();
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				int code = (Integer) map.get("errorCode");
				String error = (String) map.get("errorMsg");
				if (code == 0) {
					// After a successful set, the next button tap offers cancel and back reports
					// success.
					isHaveCpc = true;
					isSetCpc = true;
					isCancleCpc = false;
					HintToast.makeText(CpcDetailActivity.this, "设为默认成功",
							false).show();
				} else if (-1 == code) {
					HintToast
							.makeText(
									CpcDetailActivity.this,
									MRescueApplication.mRes
											.getString(R.string.code_network_error),
									false).show();
				} else {
					HintToast.makeText(CpcDetailActivity.this, error, false)
							.show();
				}
				break;

			case ACTION_CPC_DEFAULT_CANCLE:
				mDialog.dismiss();
				Map<String, Object> cancelMap = (Map<String, Object>) msg.obj;
				int cancelCode = (Integer) cancelMap.get("errorCode");
				String cancelError = (String) cancelMap.get("errorMsg");
				if (cancelCode == 0) {
					// Mirrors the set case: the next tap offers set again, and back still reports
					// success through isCancleCpc.
					isHaveCpc = false;
					isSetCpc = false;
					isCancleCpc = true;
					HintToast.makeText(CpcDetailActivity.this, "取消默认成功",
							false).show();
				} else if (-1 == cancelCode) {
					HintToast
							.makeText(
									CpcDetailActivity.this,
									MRescueApplication.mRes
											.getString(R.string.code_network_error),
									false).show();
				} else {
					HintToast.makeText(CpcDetailActivity.this, cancelError, false)
							.show();
				}

			default:
				break;
			}
		}
		
		// Same labels as the adapter's level mapping: 1 to 3 give a label, and any other value
		// gives null, which the TextView shows as empty.
		private String cpcLevelMethod(int level) {
			if (1 == level) {
				return "1级医院";
			} else if (2 == level) {
				return "2级医院";
			} else if (3 == level) {
				return "3级医院";
			} else {
				return null;
			}
		}

	};
}

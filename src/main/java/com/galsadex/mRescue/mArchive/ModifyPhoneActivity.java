/*
 * Changes the account's phone number, which is also its login name, in two steps: request a
 * verification code for the new number, then submit the number together with the six-digit code.
 * Both requests run on the application thread pool, while a separate thread counts down a
 * 120-second resend delay. All three post to one handler that routes on msg.what. On a successful
 * change the stored user's name becomes the new number, and the number is returned to the caller
 * under result code 20 before the screen closes.
 */
package com.galsadex.mRescue.mArchive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.net.Account;
import com.galsadex.mRescue.util.Constant;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改用户手机号，登录名是手机号，其实修改手机号就是修改登录名，修改登录名，需获取手机验证码
 */
public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {
	private ImageView titleBackBtn;
	private EditText newPhone;// 新手机号，登录名
	private EditText phoneCodeET;
	private Button phoneCodeBtn;//获取验证码的按钮
	private Button submitBtn;	// 提交
	
	private MProgressDialog loadDialog;
	
	/**
	 * Message.what values that let the handler tell code requests, countdown ticks and change
	 * results apart.
	 */
	private final int ACTION_PHONECODE_GET = 22;
	private final int ACTION_PHONECODE_TIME = 23;
	private final int ACTION_PHONE_MODIFY = 24;
	
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			int errorCode;
			String errorMsg;
			if (what == ACTION_PHONECODE_GET) {
				Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
				errorCode = (Integer) resultMap.get("errorCode");
				errorMsg = (String) resultMap.get("errorMsg");
				// A successful code request shows nothing. -1 means a network failure, and any
				// other code shows the server's errorMsg.
				if (errorCode != 0) {
					if (-1 == errorCode) {
						HintToast.makeText(ModifyPhoneActivity.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
					} else {
						HintToast.makeText(ModifyPhoneActivity.this, errorMsg, false).show();
					}
				}
			} else if (what == ACTION_PHONECODE_TIME) {
				int time = msg.arg1;
				// Pads the seconds to three digits: 119 shows as (119), 45 as (045) and 7 as
				// (007). At 0 the button becomes clickable again with a plain label.
				if (100 > time && 10 <= time) {
					phoneCodeBtn.setText("(0" + msg.arg1+ ")重发验证码");
				} else if (10 > time) {
					if (time != 0) {
						phoneCodeBtn.setText("(00" + msg.arg1+ ")重发验证码");
					} else {
						phoneCodeBtn.setClickable(true);
						phoneCodeBtn.setText("重发验证码");
					}
				} else {
					phoneCodeBtn.setText("(" + msg.arg1 + ")重发验证码");
				}
			} else if (what == ACTION_PHONE_MODIFY) {
				Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
				errorCode = (Integer) resultMap.get("errorCode");
				errorMsg = (String) resultMap.get("errorMsg");
				// The progress dialog is shown only for a change request, so only this branch
				// dismisses it.
				loadDialog.dismiss();
				if (errorCode == 0) {
					HintToast.makeText(ModifyPhoneActivity.this, "手机号码修改成功", false).show();
					// 登录名随手机号改变
					User user = AccountManage.getUser(ModifyPhoneActivity.this);
					// Uses the number that ModifyPhoneTask put into the map, which is the number
					// the user submitted.
					user.setName((String) resultMap.get("phoneNum"));
					AccountManage.saveUser(ModifyPhoneActivity.this, user);
					Intent intent = new Intent();
					// Returns the number that was submitted, under result code 20.
					intent.putExtra("phoneNum", (String) resultMap.get("phoneNum"));
					setResult(20, intent);
					finish();
				} else if (-1 == errorCode) {
					HintToast.makeText(ModifyPhoneActivity.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
				} else {
					HintToast.makeText(ModifyPhoneActivity.this, errorMsg, false).show();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_user_phone);
		titleBackBtn = (ImageView) findViewById(R.id.title_back_img);
		titleBackBtn.setOnClickListener(this);

		newPhone = (EditText) findViewById(R.id.new_phone_num);
		phoneCodeET = (EditText) findViewById(R.id.phone_code);
		phoneCodeBtn = (Button) findViewById(R.id.get_phone_code);
		phoneCodeBtn.setOnClickListener(this);

		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);

		loadDialog = new MProgressDialog(this, getResources().getString(R.string.load_dialog));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back_img) {
			finish();
		} else if (v.getId() == R.id.get_phone_code) {
			String phoneNum = newPhone.getText().toString().trim();
			// The countdown starts and the button is disabled before the request is sent, so even
			// a failed request keeps the button locked until the count reaches 0.
			if (isPhoneFormatRight(phoneNum)) {
				startTimer();
				phoneCodeBtn.setClickable(false);
				getPhoneCode(phoneNum);
			}
		} else if (v.getId() == R.id.submit_btn) {
			String phoneNum = newPhone.getText().toString().trim();
			String checkCode = phoneCodeET.getText().toString().trim();
			if (isPhoneFormatRight(phoneNum) && isPhoneCodeFormatRight(checkCode)) {
				modifyPhoneNum(phoneNum, checkCode);
			}
		}
	}
	
	/**
	 * 手机号码格式检查
	 */
	public boolean isPhoneFormatRight(String phoneNum) {
		boolean result = false;
		if (phoneNum.equals("")) {
			HintToast.makeText(this, "手机号码不能为空", false).show();
		} else {
			// Accepts 5 to 20 digits and nothing else: "12345" passes, while "1234" or a number
			// with a plus sign or spaces fails.
			String pattern = "^([0-9]){5,20}$";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(phoneNum);
			if (!m.matches()) {
				HintToast.makeText(this, "手机号码格式不正确", false).show();
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 手机验证码格式检查
	 */
	public boolean isPhoneCodeFormatRight(String phoneCode) {
		boolean result = false;
		if (phoneCode.equals("")) {
			HintToast.makeText(this, "手机验证码不能为空", false).show();
		} else {
			// Requires exactly six digits, so "123456" passes and "12345" fails.
			String pattern = "^([0-9]){6}$";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(phoneCode);
			if (!m.matches()) {
				HintToast.makeText(this, "手机验证码格式不正确", false).show();
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 调用后端接口--根据手机号码发送验证码
	 */
	public void getPhoneCode(String phoneNum) {
		MRescueApplication.getThreadPool().submit(new PhoneCodeTask(Constant.TYPE_MODIFY_PHONE, phoneNum));
	}

	/**
	 * 获取手机验证码
	 */
	class PhoneCodeTask implements Runnable {
		int codeType;
		String phoneNum;

		public PhoneCodeTask(int codeType, String phoneNum) {
			this.codeType = codeType;
			this.phoneNum = phoneNum;
		}

		public void run() {
			Map<String, Object> resultMap = Account.getCheckCode(
					ModifyPhoneActivity.this, codeType, phoneNum);
			Message msg = handler.obtainMessage();
			msg.what = ACTION_PHONECODE_GET;
			msg.obj = resultMap;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 重置手机号，即修改登录名，需验证码
	 */
	private void modifyPhoneNum(String phoneNum, String checkCode) {
		loadDialog.show();
		MRescueApplication.getThreadPool().submit(new ModifyPhoneTask(phoneNum, checkCode));
	}

	class ModifyPhoneTask implements Runnable {
		String phoneNum;
		String checkCode;

		public ModifyPhoneTask(String phoneNum, String checkCode) {
			this.phoneNum = phoneNum;
			this.checkCode = checkCode;
		}

		public void run() {
			// Reads the stored credentials when the task runs, so the current login name, not the
			// new number, authenticates the request.
			User user = AccountManage.getUser(ModifyPhoneActivity.this);
			Map<String, Object> resultMap = Account.resetPhoneNum(
					ModifyPhoneActivity.this, user.getName(), user.getPwd(),
					phoneNum, checkCode);
			// Adds the submitted number to the result map so the handler can save and return it;
			// this needs the returned map to accept new keys.
			resultMap.put("phoneNum", phoneNum);
			Message msg = handler.obtainMessage();
			msg.what = ACTION_PHONE_MODIFY;
			msg.obj = resultMap;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 验证码重发计时器
	 */
	private void startTimer() {
		new Thread(new Runnable() {
			// Counts down from 120 with one message per second. The first tick carries 119 and the
			// last carries 0, about two minutes later, unless the screen is destroyed first.
			int time = 120;
			public void run() {
				while (time != 0 && !isDestroyed()) {
					try {
						time--;
						// time is decremented before the sleep, so each message carries the
						// seconds left after that second has passed.
						Thread.sleep(1000);
						Message msg = handler.obtainMessage();
						msg.what = ACTION_PHONECODE_TIME;
						msg.arg1 = time;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}

/*
 * Second step of password recovery: the user enters the SMS verification code and a new password
 * twice, and the activity sends the reset request. Three what-codes share one main-thread handler:
 * the check-code result from a resend, a once-per-second countdown that keeps the resend button
 * disabled, and the reset result. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, copies the code from an SMS sent by the expected sender into the code field. On a
 * successful reset the saved account is replaced with the phone number and new password, and the
 * screen closes.
 */
package com.galsadex.mRescue.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.net.Account;
import com.galsadex.mRescue.util.Constant;
import com.galsadex.mRescue.util.MD5;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *重置密码
 */
public class ForgetPwd02Activity extends BaseActivity implements View.OnClickListener {

    private static final int ACTION_PHONECODE_GET = 0x01;

    /**
     * Countdown tick; arg1 carries the seconds left.
     */
    private static final int ACTION_PHONECODE_COUNT = 0x02;

    private static final int ACTION_PWD_RESET = 0x03;

    private final String TAG = "ForgetPwd02Activity";

    private MProgressDialog loadDialog;

    private String phoneNum;//手机号码

    private ImageView titleBackIV;//titlebar中返回按钮

    private EditText phoneCodeET;//手机验证码

    private Button againSendBtn;//重新发送按钮

    private EditText pwdET;//新密码

    private EditText pwdAgainEt;//再此输入密码

    private Button submitBtn;//提交按钮

    private SMSBroadcastReceiver smsReceiver;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_PHONECODE_GET:
                    loadDialog.dismiss();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                    int errorCode = (int) resultMap.get("errorCode");
                    String errorMsg = (String) resultMap.get("errorMsg");
                    // A resend success only shows a hint; the screen stays open, and the countdown
                    // already running keeps the button disabled.
                    if (errorCode == 0) {
                        HintToast.makeText(ForgetPwd02Activity.this, getResources().getString(R.string.get_phone_code_success), false).show();
                    }
                    else if (-1 == errorCode) {
                        HintToast.makeText(ForgetPwd02Activity.this,
                                MRescueApplication.mRes
                                        .getString(R.string.code_network_error),
                                false).show();
                    }
                    else {
                        HintToast.makeText(ForgetPwd02Activity.this, errorMsg, false).show();
                    }
                    break;

                // Pads the seconds to three digits: 119 shows "(119)", 45 shows "(045)" and 7
                // shows "(007)". At 0 the button becomes clickable again and the count is dropped
                // from its label.
                case ACTION_PHONECODE_COUNT:
                    int count = msg.arg1;
                    if (100 > count && 10 <= count) {
                        againSendBtn.setText("(0" + msg.arg1 + ")重发验证码");
                    } else if (10 > count) {
                        if (count != 0) {
                            againSendBtn.setText("(00" + msg.arg1 + ")重发验证码");
                        } else {
                            againSendBtn.setClickable(true);
                            againSendBtn.setText("重发验证码");
                        }
                    } else {
                        againSendBtn.setText("(" + msg.arg1 + ")重发验证码");
                    }
                    break;
                case ACTION_PWD_RESET:
                    loadDialog.dismiss();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> resultMap2 = (Map<String, Object>) msg.obj;
                    int errorCode2 = (int) resultMap2.get("errorCode");
                    String errorMsg2 = (String) resultMap2.get("errorMsg");
                    // On success the stored record is rebuilt from the phone number and the new
                    // password passed through MD5.getMD5, the same form LoginActivity saves after
                    // a login.
                    if (errorCode2 == 0) {
                        HintToast.makeText(ForgetPwd02Activity.this, getResources().getString(R.string.modify_pwd_success), false).show();
                        User user = new User();
                        user.setName(phoneNum);
                        user.setPwd(MD5.getMD5(pwdET.getText().toString().trim()));
                        // Clearing first drops the old isLogin flag and values. saveUser then
                        // writes all three keys again, so the user ends up marked as logged in
                        // with the new password.
                        AccountManage.clearUser(ForgetPwd02Activity.this);//清除之前的登录信息
                        AccountManage.saveUser(ForgetPwd02Activity.this, user);//保存新密码
                        finish();
                    }
                    else if (-1 == errorCode2) {
                        HintToast.makeText(ForgetPwd02Activity.this,
                                MRescueApplication.mRes
                                        .getString(R.string.code_network_error),
                                false).show();
                    }
                    else {
                        HintToast.makeText(ForgetPwd02Activity.this, errorMsg2, false).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver stays registered for the life of the activity and is unregistered in
        // onDestroy; onReceive runs on the main thread, so it may set the code field directly.
        smsReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1000);
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, intentFilter);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_pwd02);

        titleBackIV = (ImageView) findViewById(R.id.title_back_img);
        titleBackIV.setOnClickListener(this);

        againSendBtn = (Button) findViewById(R.id.again_send);
        againSendBtn.setOnClickListener(this);
        // Stays disabled until the countdown started at the end of onCreate reaches 0.
        againSendBtn.setClickable(false);
        phoneCodeET = (EditText) findViewById(R.id.phone_code);
        pwdET = (EditText) findViewById(R.id.user_pwd);
        pwdAgainEt = (EditText) findViewById(R.id.user_pwd_again);

        // Drops a single typed space: a one-character insert equal to ' ' is replaced by "", while
        // longer pasted text passes through unchanged. Submit also trims both passwords.
        pwdET.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() == 1 && source.charAt(start) == ' ')
                    return "";
                return source;
            }
        }});
        pwdAgainEt.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() == 1 && source.charAt(start) == ' ')
                    return "";
                return source;
            }
        }});

        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        loadDialog = new MProgressDialog(this, getResources().getString(R.string.load_dialog));

        // Set by ForgetPwd01Activity; it serves as both the login name in the reset request and
        // the number for a resend.
        phoneNum = this.getIntent().getStringExtra("phoneNum");

        // Starts the first 120-second wait at once, because ForgetPwd01Activity has already
        // requested a code.
        startTimer();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears messages still queued, so ticks or results posted before destruction do not reach
        // the handler afterwards.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(smsReceiver);
    }

    @Override
    public void onClick(View v) {
        if (R.id.title_back_img == v.getId()) {
            finish();
        } else if (R.id.again_send == v.getId()) {
            // Restarts the 120-second wait and disables the button again before asking the server
            // for a new code.
            startTimer();
            againSendBtn.setClickable(false);
            loadCheckCode(this, 2, phoneNum);
        } else if (R.id.submit_btn == v.getId()) {
            String phoneCode = phoneCodeET.getText().toString().trim();
            String pwd = pwdET.getText().toString().trim();
            String pwdAgain = pwdAgainEt.getText().toString().trim();
            // Checks run in order: any empty field, then a code that is not exactly six digits,
            // then a password mismatch. The reset request is sent only when all of them pass.
            if (phoneCode.equals("") || pwd.equals("") || pwdAgain.equals("")) {
                HintToast.makeText(this, getResources().getString(R.string.signup_info_error), false).show();
            } else {//输入不为空
                //检测验证码6位数字
                Pattern pattern = Pattern.compile("\\d{6}");
                Matcher ma = pattern.matcher(phoneCode);
                if (ma.matches()) {//验证码6位数字
                    if (pwd.equals(pwdAgain)) {
                        //调用重置密码接口
                        resetPassword(this, phoneNum, phoneCode, pwd);
                    } else {
                        HintToast.makeText(this, getResources().getString(R.string.two_pwd_different), false).show();
                    }
                } else {//验证码不是6位数字
                    HintToast.makeText(this, getResources().getString(R.string.phone_code_error), false).show();
                }
            }
        }
    }


    /**
     *
     * 调用获取验证码接口
     *
     * @param context
     * @param phoneNum
     */
    private void loadCheckCode(final Context context, final int type, final String phoneNum) {
        // The ACTION_PHONECODE_GET branch of the handler dismisses this dialog when the worker
        // thread posts the result.
        loadDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, Object> resultMap = Account.getCheckCode(context, type, phoneNum);
                Message msg = handler.obtainMessage();
                msg.what = ACTION_PHONECODE_GET;
                msg.obj = resultMap;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * @param context
     * @param loginName
     * @param checkCode 验证码
     * @param newPwd
     */
    private void resetPassword(final Context context, final String loginName, final String checkCode, final String newPwd) {
        loadDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The new password goes through MD5.getMD5 before it is sent, the same treatment
                // LoginActivity gives the password on login.
                Map<String, Object> resultMap = Account.resetPwd(context,
                        loginName, checkCode, MD5.getMD5(newPwd));
                Message msg = handler.obtainMessage();
                msg.what = ACTION_PWD_RESET;
                msg.obj = resultMap;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * 重新发送短信计时器
     */
    private void startTimer() {
        new Thread(new Runnable() {
            // Each runnable has its own counter, so every call starts a fresh count from 120.
            int count = 120;

            @Override
            public void run() {
                // Each pass decrements, then sleeps one second before the tick, so the handler
                // receives 119, 118 and so on down to 0. The loop also stops once the activity is
                // destroyed. If sleep is interrupted, that tick's message is skipped but the count
                // still falls.
                while (count != 0 && !isDestroyed()) {
                    try {
                        count--;
                        Thread.sleep(1000);
                        Message msg = handler.obtainMessage();
                        msg.what = ACTION_PHONECODE_COUNT;
                        msg.arg1 = count;
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 接收短信广播
     */
    private class SMSBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Each pdus entry is a raw PDU byte array, and each entry becomes one
                    // SmsMessage.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < messages.length; i++) {
                        byte[] pdu = (byte[]) pdus[i];
                        messages[i] = SmsMessage.createFromPdu(pdu);
                    }
                    for (SmsMessage message : messages) {
                        String content = message.getMessageBody();
                        String sender = message.getOriginatingAddress();
                        // Only messages whose originating address equals Constant.SMS_CODE_SENDER
                        // are used. The characters at indices 6 to 11 of the body are taken as the
                        // six-digit code that submit later checks.
                        if (sender.equals(Constant.SMS_CODE_SENDER)) {
                            phoneCodeET.setText(content.substring(6, 12));
                        }
                    }
                }
            }
        }
    }
}

/*
 * Second registration step: the user enters the SMS check code, a display name and a password
 * twice, and submits them together with the phone number from the phoneNum extra. A countdown
 * thread, started in onCreate and again on each resend, posts one ACTION_PHONECODE_COUNT message
 * per second to the main-thread handler, which relabels the resend button and re-enables it at
 * zero. Resend and register each run their network call on a new thread and post the result map
 * back as ACTION_PHONECODE_GET or ACTION_USER_REGISTER. A receiver registered in onCreate and
 * unregistered in onDestroy fills in the code from SMS sent by Constant.SMS_CODE_SENDER.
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
 * 注册
 * <p/>
 * 输入验证码 和 用户名 进行注册
 */
public class Register02Activity extends BaseActivity implements View.OnClickListener {

    /**
     * These what values are private to this handler, so they need not match Register01Activity's
     * ACTION_PHONECODE_GET.
     */
    private static final int ACTION_PHONECODE_GET = 1;//验证码获得
    private static final int ACTION_PHONECODE_COUNT = 2;//验证码重发计时
    private static final int ACTION_USER_REGISTER = 3;//注册



    private ImageView titleBackIV;
    private Button againSendBtn;
    private EditText phoneCodeET, userNameET, userPwdET, userPawdAgainET;
    private Button signupBtn;


    /**
     * Runs on the main thread and is the only place where worker results and countdown ticks touch
     * the dialog and views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops results and ticks that arrive after destroy, since the dialog and buttons then
            // belong to a closed window.
            if (isDestroyed()) return;
            switch (msg.what) {
                case ACTION_PHONECODE_GET:
                    loadDialog.dismiss();
                    Map<String, Object> resultMap1 = (Map<String, Object>) msg.obj;
                    int errorCode1 = (int) resultMap1.get("errorCode");
                    String errorMsg1 = (String) resultMap1.get("errorMsg");
                    if (errorCode1 == 0) {
                        HintToast.makeText(Register02Activity.this, getResources().getString(R.string.get_phone_code_success), false).show();
                    } else if (-1 == errorCode1) {
                        HintToast.makeText(Register02Activity.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
                    } else {
                        HintToast.makeText(Register02Activity.this, errorMsg1, false).show();
                    }
                    break;
                case ACTION_PHONECODE_COUNT:
                    // Pads the remaining seconds to three digits: 119 shows as (119), 45 as (045)
                    // and 7 as (007). At 0 the number disappears and the button becomes clickable
                    // again.
                    int count = msg.arg1;
                    if (100 > count && 10 <= count) {
                        againSendBtn.setText("(0" + msg.arg1 + ")重发验证码");
                    } else if (10 > count) {
                        if (0 != count)
                            againSendBtn.setText("(00" + msg.arg1 + ")重发验证码");
                        else {
                            againSendBtn.setClickable(true);//当前倒计时为0,才能重新发送验证码
                            againSendBtn.setText("重发验证码");
                        }
                    } else {
                        againSendBtn.setText("(" + msg.arg1 + ")重发验证码");
                    }
                    break;
                case ACTION_USER_REGISTER:
                    loadDialog.dismiss();
                    Map<String, Object> resultMap2 = (Map<String, Object>) msg.obj;
                    int errorCode2 = (int) resultMap2.get("errorCode");
                    String errorMsg2 = (String) resultMap2.get("errorMsg");
                    // On success the screen closes after the toast; on failure it stays open so
                    // the user can correct the input and submit again.
                    if (errorCode2 == 0) {
                        HintToast.makeText(Register02Activity.this, getResources().getString(R.string.signup_success), false).show();
                        finish();
                    } else if (-1 == errorCode2) {
                        HintToast.makeText(Register02Activity.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
                    } else {
                        HintToast.makeText(Register02Activity.this, errorMsg2, false).show();
                    }
                    break;
            }
        }
    };
    /**
     * Shared by both network requests; each result case dismisses it.
     */
    private MProgressDialog loadDialog;
    private SMSBroadcastReceiver smsReceiver;
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A receiver registered this way is called on the main thread, so onReceive cannot run
        // before onCreate returns and phoneCodeET has been assigned.
        smsReceiver = new SMSBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // A higher priority places this receiver earlier when the SMS broadcast is delivered in
        // order.
        filter.setPriority(1000);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup02);
        titleBackIV = (ImageView) findViewById(R.id.title_back_img);
        titleBackIV.setOnClickListener(this);
        againSendBtn = (Button) findViewById(R.id.again_send);
        againSendBtn.setOnClickListener(this);
        againSendBtn.setClickable(false);//开启定时器的时候不能点击
        phoneCodeET = (EditText) findViewById(R.id.phone_code_et);
        userNameET = (EditText) findViewById(R.id.user_name);
        userPwdET = (EditText) findViewById(R.id.user_pwd);
        // Returns "" only when the insertion is exactly one space, which blocks typed spaces;
        // longer inserted text is kept as it is, even if it contains spaces.
        userNameET.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        if (source.length() == 1 && source.charAt(start) == ' ') {
                            return "";
                        }
                        return source;
                    }
                }
        });
        // Same single-space filter as the user name field.
        userPwdET.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        if (source.length() == 1 && source.charAt(start) == ' ') {
                            return "";
                        }
                        return source;
                    }
                }
        });
        userPawdAgainET = (EditText) findViewById(R.id.user_pwd_again);
        signupBtn = (Button) findViewById(R.id.signup_btn);
        signupBtn.setOnClickListener(this);
        loadDialog = new MProgressDialog(this, getResources().getString(R.string.load_dialog));
        // Used as the target for resends and as the login name in register.
        phoneNum = getIntent().getStringExtra("phoneNum");
        // Starts counting at once because the previous screen has just requested a code.
        startTimer();
    }

    private class SMSBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Each element is the raw PDU of one SMS part, parsed into an SmsMessage
                    // before the sender is checked.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < messages.length; i++) {
                        byte[] pdu = (byte[]) pdus[i];
                        messages[i] = SmsMessage.createFromPdu(pdu);
                    }

                    for (SmsMessage message : messages) {
                        String content = message.getMessageBody();
                        String sender = message.getOriginatingAddress();
                        // Each part is checked on its own, and a later matching part overwrites
                        // the field. The characters at indices 6 to 11 are six characters, the
                        // same length that the \d{6} check in onClick requires.
                        if (sender.equals(Constant.SMS_CODE_SENDER)) {
                            phoneCodeET.setText(content.substring(6, 12));
                        }
                    }
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops queued ticks and results from being handled after
        // destroy; the unregister call pairs with the register call in onCreate.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(smsReceiver);
    }


    /**
     * Receives the phone number as loginName and the password already hashed by the caller; the
     * result comes back as ACTION_USER_REGISTER.
     */
    private void register(final Context context, final String loginName, final String realName, final String checkCode, final String userPwd) {
        loadDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> resultMap = Account.register(context, loginName, realName, checkCode, userPwd);
                Message msg = handler.obtainMessage();
                msg.what = ACTION_USER_REGISTER;
                msg.obj = resultMap;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void loadCheckCode(final Context context, final int type, final String phoneNum) {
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
     * Each call starts its own thread with its own count of 120. It decrements before sleeping, so
     * the first message after one second carries 119 and the last one carries 0. The loop ends at
     * 0 or when the activity is destroyed.
     */
    private void startTimer() {

        new Thread(new Runnable() {
            int count = 120;

            @Override
            public void run() {
                while (0 != count && !isDestroyed()) {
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

    @Override
    public void onClick(View v) {
        if (R.id.title_back_img == v.getId()) {//返回上级界面
            finish();
        } else if (R.id.again_send == v.getId()) {//重新发送请求短信
            // The countdown and disabling happen before the request, so the button cannot be
            // tapped again while a code is being fetched; it becomes clickable only when a
            // countdown reaches 0.
            startTimer();
            againSendBtn.setClickable(false);
            loadCheckCode(this, 1, phoneNum);

        } else if (R.id.signup_btn == v.getId()) {//注册
            String checkCode = phoneCodeET.getText().toString();
            String realName = userNameET.getText().toString();
            String userPwd = userPwdET.getText().toString();
            String userPwdAgain = userPawdAgainET.getText().toString();
            // The fields are compared untrimmed, so a field holding only text the filters let
            // through still counts as filled.
            if (checkCode.equals("") || realName.equals("") || userPwd.equals("") || userPwdAgain.equals("")) {
                HintToast.makeText(this, getResources().getString(R.string.signup_info_error), false).show();
            } else {//输入完整
                // Allows 2 to 10 letters, digits, underscores, hyphens or CJK ideographs in U+4E00
                // to U+9FA5, where \w covers ASCII letters, digits and underscore. For example
                // "ab-1" passes, while "a" and "a.b" fail.
                Pattern pattern1 = Pattern.compile("^[0-9a-zA-Z_\\w\\u4e00-\\u9fa5\\-]{2,10}$"); //用户名格式校验
                Matcher matcher1 = pattern1.matcher(realName);
                if (!matcher1.matches()) {
                    HintToast.makeText(this, getResources().getString(R.string.user_name_type), false).show();
                } else if (!userPwd.equals(userPwdAgain)) {
                    HintToast.makeText(this, getResources().getString(R.string.two_pwd_different), false).show();
                } else {
                    // Requires exactly six digits: "012345" passes, while "12345" and "12345a"
                    // fail.
                    Pattern pattern2 = Pattern.compile("\\d{6}");
                    Matcher matcher2 = pattern2.matcher(checkCode);
                    if (!matcher2.matches()) {
                        HintToast.makeText(this, getResources().getString(R.string.phone_code_error), false).show();
                    } else {
                        // The password is hashed on the UI thread before the request starts, and
                        // the phone number from the previous step serves as the login name.
                        register(this, phoneNum, realName, checkCode, MD5.getMD5(userPwd));
                    }
                }
            }
        }
    }


}

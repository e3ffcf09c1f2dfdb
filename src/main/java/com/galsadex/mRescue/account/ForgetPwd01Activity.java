/*
 * First step of password recovery: takes a phone number, checks that it is 5 to 20 digits, and
 * asks the server for a verification code on a worker thread. The thread posts the result map to
 * the handler, which runs on the main thread. The handler closes the progress dialog and either
 * moves on to ForgetPwd02Activity with the number or shows an error. A logged-in user gets the
 * saved account name filled in and locked.
 */
package com.galsadex.mRescue.account;

import android.content.Context;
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
import com.galsadex.mRescue.net.Account;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPwd01Activity extends BaseActivity implements View.OnClickListener {

    /**
     * What-code the worker thread uses to hand the check-code result back to the handler.
     */
    public static final int ACTION_PHONECODE_GET = 0x01;

    private MProgressDialog loadDialog;

    private ImageView titleBackIV;//titlebar中返回按钮

    private EditText phoneNumET;//手机号码

    private Button phoneCodeBtn;//获取验证码按键

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views and dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_PHONECODE_GET://获取验证码的请求
                    loadDialog.dismiss();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                    // The result map must hold an Integer errorCode: 0 means success, -1 is shown
                    // as a network error, and any other value shows the server's errorMsg.
                    int errorCode = (int) resultMap.get("errorCode");
                    String errorMsg = (String) resultMap.get("errorMsg");
                    if (errorCode == 0) {
                        HintToast.makeText(ForgetPwd01Activity.this, getResources().getString(R.string.get_phone_code_success), false).show();
                        //保存手机号码,并跳转
                        Intent intent = new Intent(ForgetPwd01Activity.this, ForgetPwd02Activity.class);
                        // The number is read from the field when the response arrives and passed
                        // as the phoneNum extra that ForgetPwd02Activity reads in onCreate.
                        intent.putExtra("phoneNum", phoneNumET.getText().toString().trim());
                        // Finishing before starting the next screen removes this step from the
                        // back stack, so pressing back on step two does not return here.
                        finish();
                        startActivity(intent);
                    } else if (-1 == errorCode) {
                        HintToast.makeText(
                                ForgetPwd01Activity.this,
                                MRescueApplication.mRes
                                        .getString(R.string.code_network_error),
                                false).show();
                    } else {
                        HintToast.makeText(ForgetPwd01Activity.this, errorMsg, false).show();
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_pwd01);

        User user = AccountManage.getUser(this);
        String name = user.getName();

        titleBackIV = (ImageView) findViewById(R.id.title_back_img);
        titleBackIV.setOnClickListener(this);
        phoneNumET = (EditText) findViewById(R.id.phone_num);

        // For a logged-in user the field is locked, so a code can only be requested for the saved
        // account name set below.
        if (AccountManage.isLogin(this)) {
            phoneNumET.setFocusable(false);
            phoneNumET.setEnabled(false);
        }

        phoneCodeBtn = (Button) findViewById(R.id.phone_code_get);
        phoneNumET.setText(name);
        phoneCodeBtn.setOnClickListener(this);

        loadDialog = new MProgressDialog(this, getResources().getString(R.string.load_dialog));
    }

    /**
     *
     * 调用获取验证码接口
     *
     * @param context
     * @param phoneNum
     */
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

    @Override
    public void onClick(View v) {
        if (R.id.title_back_img == v.getId()) {
            finish();
        } else if (R.id.phone_code_get == v.getId()) {
            //获取手机验证码
            String phoneNum = phoneNumET.getText().toString().trim();
            // Only a whole-string match passes: "12345" is accepted, while "1234" or "12a45" gets
            // the phone_num_type hint.
            Pattern pattern = Pattern.compile("\\d{5,20}", 0);
            Matcher ma = pattern.matcher(phoneNum);
            if (ma.matches()) {//手机号码检测通过
                // Type 2 is the same value ForgetPwd02Activity sends when the user asks for a
                // resend.
                loadCheckCode(this, 2, phoneNum);
            } else {
                HintToast.makeText(this, getResources().getString(R.string.phone_num_type), false).show();
            }

        }
    }

}

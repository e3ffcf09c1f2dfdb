/*
 * Collects a phone number, checks that it is 5 to 20 digits, and asks the server for an SMS check
 * code of type 1 on a background thread. The worker posts the result map to the main-thread
 * handler under ACTION_PHONECODE_GET. On errorCode 0 the handler closes this screen and opens
 * Register02Activity with the trimmed number in the phoneNum extra; otherwise it shows a toast and
 * the user may try again.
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
import com.galsadex.mRescue.net.NetworkStateObserver;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面
 * <p/>
 * 获得短信验证码
 */
public class Register01Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Message what value shared by the worker in loadCheckCode and the handler that reads its
     * result.
     */
    public static final int ACTION_PHONECODE_GET = 2;//验证码获得

    private ImageView titleBackBtn;
    private EditText phoneNumET;
    private Button phoneCodeBtn;
    private MProgressDialog loadDialog;

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
     * thread, where the dialog and views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_PHONECODE_GET:
                    loadDialog.dismiss();
                    Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                    // The map from Account.getCheckCode carries errorCode as an Integer; 0 means
                    // success and -1 is shown as a network error, while any other value shows the
                    // server's errorMsg.
                    int errorCode = (int) resultMap.get("errorCode");
                    String errorMsg = (String) resultMap.get("errorMsg");
                    if (errorCode == 0) {
                        finish();
                        // finish() only schedules the close, so the EditText is still readable
                        // here; trimming again yields the same number that was validated and sent.
                        redirectTo(phoneNumET.getText().toString().trim());
                    } else if (-1 == errorCode) {
                        HintToast.makeText(Register01Activity.this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
                    } else {
                        HintToast.makeText(Register01Activity.this, errorMsg, false).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup01);
        titleBackBtn = (ImageView) findViewById(R.id.title_back_img);
        titleBackBtn.setOnClickListener(this);
        phoneNumET = (EditText) findViewById(R.id.phone_num);
        phoneCodeBtn = (Button) findViewById(R.id.phone_code_get);
        phoneCodeBtn.setOnClickListener(this);
        loadDialog = new MProgressDialog(this, getResources().getString(R.string.load_dialog));
    }

    /**
     * Shows the dialog on the UI thread, then runs the blocking network call on a new thread and
     * passes the result back through handler, because views may only be changed on the main
     * thread.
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
        } else if (R.id.phone_code_get == v.getId()) {//获取验证码
            // Checking the network first means no dialog and no request appear when offline.
            if (NetworkStateObserver.getInstance(this).isNetworkAvailable()) {
                String phoneNum = phoneNumET.getText().toString().trim();
                // The whole trimmed input must be digits: "12345" passes, while "1234", "12-345"
                // and a leading "+" fail.
                Pattern pattern = Pattern.compile("\\d{5,20}");
                Matcher matcher = pattern.matcher(phoneNum);
                if (matcher.matches()) {
                    // Type 1 is the same value Register02Activity sends when the user asks for the
                    // code again.
                    loadCheckCode(this, 1, phoneNum);
                } else {
                    HintToast.makeText(this, getResources().getString(R.string.phone_num_type), false).show();
                }
            } else {
                HintToast.makeText(this, MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
            }
        }

    }

    /**
     * 获取验证码成功，进入下一注册步骤
     */
    private void redirectTo(String phoneNum) {
        // The number travels as the phoneNum extra; Register02Activity reads it back under that
        // key for resends and as the login name.
        Intent intent = new Intent(this, Register02Activity.class);
        intent.putExtra("phoneNum", phoneNum);
        startActivity(intent);
    }

}

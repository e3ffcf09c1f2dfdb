/*
 * Login screen: checks that name and password are non-empty, sends the name and the password
 * passed through MD5.getMD5 to the server on a worker thread, and handles the result on the
 * main-thread handler. On success it saves the account through AccountManage, sets a result code
 * for the caller, closes itself and opens MainActivity; on failure it shows a hint. Links lead to
 * registration and password recovery, and the back key shows a dialog instead of leaving.
 */
package com.galsadex.mRescue.account;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.net.Account;
import com.galsadex.mRescue.util.Constant;
import com.galsadex.mRescue.util.DialogUtil;
import com.galsadex.mRescue.util.MD5;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The only what-code this handler acts on; any other code falls through to default.
     */
    public static final int ACTION_RESPONSE_LOGIN = 0x08;

    private EditText userNameET;//用户名

    private EditText userPwdET;//密码

    private Button userLoginBT;//登录按钮

    private TextView registerTV;//注册

    private TextView forgetPwdTV;//忘记密码

    private ImageView titleBackBT;//返回button

    private MProgressDialog mDialog;

    private String fromWhere;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_RESPONSE_LOGIN:
                    mDialog.dismiss();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                    // As on the recovery screens, -1 means a network error, 0 means success, and
                    // any other code shows the server's errorMsg.
                    int errorCode = (int) resultMap.get("errorCode");
                    String errorMsg = (String) resultMap.get("errorMsg");
                    if (-1 == errorCode) {
                        HintToast.makeText(
                                LoginActivity.this,
                                MRescueApplication.mRes
                                        .getString(R.string.code_network_error),
                                false).show();
                    }
                    else if (errorCode == 0) {
                        User user = new User();
                        // Values are read back from the fields when the response arrives and
                        // stored with the password passed through MD5.getMD5, the same form
                        // ForgetPwd02Activity saves.
                        user.setName(userNameET.getText().toString().trim());
                        user.setPwd(MD5.getMD5(userPwdET.getText().toString().trim()));

                        AccountManage.saveUser(LoginActivity.this, user);
                        // setResult before finish hands Constant.ACTION_RESULT_CODE_LOGIN to any
                        // activity that started this one for a result; MainActivity is then
                        // started with a login extra.
                        setResult(Constant.ACTION_RESULT_CODE_LOGIN);
                        LoginActivity.this.finish();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.putExtra("login", "login");
                        startActivity(intent);
                        HintToast.makeText(LoginActivity.this,
                                MRescueApplication.mRes.getString(R.string.code_login),
                                false).show();
                    }
                    else {
                        HintToast.makeText(LoginActivity.this, errorMsg, false).show();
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
        setContentView(R.layout.activity_login);

        userNameET = (EditText) findViewById(R.id.user_name);
        userPwdET = (EditText) findViewById(R.id.user_pwd);
        // Same filter as the reset screen: a single typed space is dropped, and longer insertions
        // pass unchanged.
        userPwdET.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() == 1 && source.charAt(start) == ' ')
                    return "";
                return source;
            }
        }});

        userLoginBT = (Button) findViewById(R.id.user_login);
        userLoginBT.setOnClickListener(this);

        registerTV = (TextView) findViewById(R.id.user_signup);
        registerTV.setOnClickListener(this);

        forgetPwdTV = (TextView) findViewById(R.id.user_forget_pwd);
        forgetPwdTV.setOnClickListener(this);

        titleBackBT = (ImageView) findViewById(R.id.title_back_img);
        titleBackBT.setOnClickListener(this);

        // Shown in onClick before the login thread starts, and dismissed first thing in the
        // handler's login branch.
        mDialog = new MProgressDialog(this, getResources().getString(R.string.login_loading));
        fromWhere = getIntent().getStringExtra("fromWhere");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens a DialogUtil dialog, built with AlertDialogBuilder below Ice Cream
        // Sandwich and with MDialogBuild otherwise. It never closes the screen on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                new DialogUtil().AlertDialogBuilder(this);
            } else {
                new DialogUtil().MDialogBuild(this);
            }
        }
        // Returning true for the back key marks the event as consumed, so the default back
        // behaviour does not run; other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued login result so the handler does not act on views after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     *
     * 用户登录
     *
     * @param context
     * @param userName
     * @param userPwd
     */
    private void login(final Context context, final String userName, final String userPwd) {
        // The network call runs off the main thread, and its result map travels back as an
        // ACTION_RESPONSE_LOGIN message.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, Object> resultMap = Account.login(context,
                        userName, userPwd);
                Message msg = handler.obtainMessage();
                msg.what = ACTION_RESPONSE_LOGIN;
                msg.obj = resultMap;
                handler.sendMessage(msg);
            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_img:
                finish();
                break;
            case R.id.user_login:
                //用户点击登录按钮的相应
                String userNameStr = userNameET.getText().toString();
                String userPwdStr = userPwdET.getText().toString();
                // An empty name or password shows the login_info_error hint and sends nothing.
                // Otherwise the dialog is shown before the thread starts, so it stays up while the
                // request runs.
                if ("".equals(userNameStr) || "".equals(userPwdStr)) {//账号和密码有一个为空
                    HintToast.makeText(this, getResources().getString(R.string.login_info_error), false).show();
                } else {//账号和密码都不为空
                    mDialog.show();
                    login(this, userNameStr, MD5.getMD5(userPwdStr));
                }
                break;
            case R.id.user_signup:
                //用户点击注册按钮页面的相应
                redirectTo(Register01Activity.class);
                break;
            case R.id.user_forget_pwd:
                //用户点击忘记密码页面的相应
                redirectTo(ForgetPwd01Activity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the target screen without finishing this one, so pressing back from registration or
     * recovery returns to login.
     */
    private void redirectTo(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

}

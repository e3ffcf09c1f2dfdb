/*
 * Shows the account screen, where the user can go back, open the password reset flow, or log out
 * after confirming in a dialog. onCreate makes this activity the click listener for three views,
 * and onClick picks an action by view id. Confirming the dialog runs logout and then
 * redirectToLoginPage, which starts the login screen with a fromWhere extra and closes this one.
 */
package com.galsadex.mRescue.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.ForgetPwd01Activity;
import com.galsadex.mRescue.account.LoginActivity;

/**
 * 账号管理-主界面
 *
 */
public class AccountManageActivity extends BaseActivity implements OnClickListener{
	
	
	private ImageView titleBackBtn;
	private RelativeLayout resetPwd;
	private Button logoutAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the framework rejects
		// window features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_manage);
		
		titleBackBtn = (ImageView) findViewById(R.id.title_back_img);
		titleBackBtn.setOnClickListener(this);
		
		resetPwd = (RelativeLayout) findViewById(R.id.reset_pwd);
		resetPwd.setOnClickListener(this);
		
		logoutAccount = (Button) findViewById(R.id.logout_account);
		logoutAccount.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if(R.id.title_back_img == v.getId()) {
			finishActivity();
		}
		else if(R.id.title_home_img == v.getId()) {
			redirectToMain();
		}
		else if(R.id.reset_pwd == v.getId()) {
			// The password reset screen is started without finishing this one, so going back from
			// it returns here.
			redirectTo(ForgetPwd01Activity.class);
		}
		else if(R.id.logout_account == v.getId()) {
			//注销账号
			new AlertDialog.Builder(this)
            .setTitle(MRescueApplication.mRes.getString(R.string.dialog_title_notify))
            .setMessage(MRescueApplication.mRes.getString(R.string.dialog_content_quit_account))
            .setPositiveButton(MRescueApplication.mRes.getString(R.string.dialog_ensure),
                new DialogInterface.OnClickListener() {

                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                	   // The stored user is cleared before the login screen is started and this
                	   // screen finishes, so nothing after this point sees the old user.
                	   logout();
                       redirectToLoginPage();
                   }
                }).setNegativeButton(MRescueApplication.mRes.getString(R.string.dialog_cancel), 
              new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      // Cancel only closes the dialog and leaves the account untouched.
                      dialog.dismiss();
                  }
              }).create().show();
		}
	}

	/**
	 * 注销账号
	 */
	private void logout() {
		AccountManage.clearUser(this);
	}
	
	private void redirectTo(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	/** 跳转到登录页 **/
	private void redirectToLoginPage() {
		Intent intent = new Intent(this, LoginActivity.class);
		// The login screen is told it was opened with fromWhere set to launchPage, which is the
		// only value this class sends.
		intent.putExtra("fromWhere", "launchPage");
		startActivity(intent);
		// Finishing removes the account screen from the back stack, so pressing back on the login
		// screen does not return to it.
		finishActivity();
	}
	
	/** 跳转到主页 **/
	private void redirectToMain() {
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		// Unlike redirectTo, this closes the current screen after starting MainActivity.
		finish();
	}
	
	/**
	 * The back button and the logout path both close the screen through this method.
	 */
	private void finishActivity() {
		finish();
	}
	

}

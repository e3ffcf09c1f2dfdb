/*
 * Main settings menu: taps on its rows open other screens, the account row first checks the login
 * state, and one row clears cached data. onCreate makes this activity the click listener for each
 * row, and onClick picks an action by view id. Cache clearing first asks for confirmation in a
 * TextDialog. It then runs three ClearCache steps on a worker thread and sends an empty message to
 * handler, which shows the success toast on the main thread.
 */
package com.galsadex.mRescue.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.LoginActivity;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.TextDialog;

/**
 * 系统设置
 *
 */
public class SettingActivity extends BaseActivity implements OnClickListener{
    
	private ImageView titleBackBtn;
	private RelativeLayout navAccountManage;//账号管理
	private RelativeLayout navClearCache;//清理缓存
	private RelativeLayout navFunctionBrief;//功能简介
	private RelativeLayout navUseProtocol;//用户协议
	private RelativeLayout navVersionBrief;//版本简介
	private RelativeLayout navFeedBack;//意见反馈
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        
        //返回上级界面
        titleBackBtn = (ImageView) findViewById(R.id.title_back_img);
        titleBackBtn.setOnClickListener(this);
        
        //账号管理
        navAccountManage = (RelativeLayout) findViewById(R.id.account_manage_rl);
        navAccountManage.setOnClickListener(this);
        
        //清理缓存
        navClearCache = (RelativeLayout) findViewById(R.id.clear_cache_rl);
        navClearCache.setOnClickListener(this);
        
        //用户协议
        navUseProtocol = (RelativeLayout) findViewById(R.id.use_protocol_rl);
        navUseProtocol.setOnClickListener(this);
        
        //版本简介
        navVersionBrief = (RelativeLayout) findViewById(R.id.version_brief_rl);
        navVersionBrief.setOnClickListener(this);
        
        //意见反馈
        navFeedBack = (RelativeLayout) findViewById(R.id.feed_back_rl);
        navFeedBack.setOnClickListener(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * 点击键盘中的返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key removes this activity through the app manager, and because true is returned
    	// for every key, no key press reaches the default activity handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		MRescueApplication.getAppManager().finishActivity(this);
        }
    	return true;
    }
    
    /**
     * 响应系统设置页面的单击事件
     */
    @Override
	public void onClick(View v) {
		if(R.id.title_back_img == v.getId()) {
			finish();
		}
		else if(R.id.account_manage_rl == v.getId()) {
			//判断是否已经登录，若没登录，跳转到登录界面，否则跳转到账号管理界面
			if(AccountManage.isLogin(this)) {
				redirectTo(AccountManageActivity.class);
			} else {
				//跳转到登录界面
				redirectTo(LoginActivity.class);
			}
		}
		else if(R.id.clear_cache_rl == v.getId()) {
			//清理缓存
			clearCache();
		}
		else if(R.id.use_protocol_rl == v.getId()) {
			//跳转到用户协议界面
			redirectTo(UseProtocolActivity.class);
		}
		else if(R.id.version_brief_rl == v.getId()) {
			//跳转到版本简介界面
			redirectTo(VersionBriefActivity.class);
		}
		else if(R.id.feed_back_rl == v.getId()) {
			//跳转到意见反馈界面
			redirectTo(FeedBackActivity.class);
		}
	}
    
    /**
     * The handler is bound to the main looper when it is created, so the toast appears on the UI
     * thread, and any message it receives means that clearing has finished.
     */
    private Handler handler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		HintToast.makeText(SettingActivity.this, getResources().getString(R.string.clear_cache_success), false).show();
    	};
    };
	
	/**
	 * 清理缓存
	 */
	private void clearCache() {

		final TextDialog hintDialog = new TextDialog(SettingActivity.this, 
				MRescueApplication.mRes.getString(R.string.clear_cache_title), 
				MRescueApplication.mRes.getString(R.string.clear_cache_message));
		// The dialog is shown before its buttons get listeners; positive and negative are fields
		// of TextDialog.
		hintDialog.show();
		
		//点击事件
		hintDialog.positive.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog is closed first, so it is gone while clearing runs in the background.
				hintDialog.dismiss();

				new Thread(new Runnable() {
					public void run() {
						// The database, the files and the image update data are cleared in that
						// order, all off the main thread, and the message is sent only after all
						// three calls return.
						ClearCache.clearDataBase(SettingActivity.this);
						ClearCache.clearFile();
						ClearCache.clearImgUpdateDate();
						// obtainMessage binds the message to handler, so sendToTarget delivers it
						// there without further setup.
						handler.obtainMessage().sendToTarget();
					}
				}).start();
			}
			
		});
		
		hintDialog.negative.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hintDialog.dismiss();
			}
		});
	}
	
	/**
	 * 界面跳转
	 * 
	 * @param cls
	 */
	private void redirectTo(Class<?> cls) {
	
		// Each call starts a new screen on top of this one without finishing it, so pressing back
		// returns to the menu.
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
}

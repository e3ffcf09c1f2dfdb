/*
 * Settings screen that handles two title buttons: back finishes it, and home starts MainActivity.
 */
package com.galsadex.mRescue.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;

/**
 * 系统设置-主界面
 *
 */
public class SystemSettingActivity extends BaseActivity implements OnClickListener{
	
	private ImageView titleBackBtn;
	private ImageView titleHomeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_system_setting);
		
		titleBackBtn = (ImageView) findViewById(R.id.title_back_img);
		titleBackBtn.setOnClickListener(this);
		
		titleHomeBtn = (ImageView) findViewById(R.id.title_home_img);
		titleHomeBtn.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if(R.id.title_back_img == v.getId()) {
			finish();
		}
		else if(R.id.title_home_img == v.getId()) {
			// This screen is not finished when going home, so it stays on the back stack under
			// MainActivity.
			redirectToMain();
		}
	}
	
	/**
	 * Starts any screen by its class and, like redirectToMain, leaves this screen open.
	 */
	private void redirectTo(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	/** 跳转到主页 **/
	private void redirectToMain() {
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
	}
}

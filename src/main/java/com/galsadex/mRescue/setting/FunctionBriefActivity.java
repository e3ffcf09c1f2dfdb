/*
 * Shows a bundled HTML page of feature notes in a WebView, with title buttons that go back or open
 * the main screen.
 */
package com.galsadex.mRescue.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;

/**
 * 版本简介-功能简介
 *
 */
public class FunctionBriefActivity extends BaseActivity implements OnClickListener{
	
	private WebView webview;
	private ImageView titleBackBtn;
	private ImageView titleHomeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_function_brief);
		
		titleBackBtn = (ImageView) findViewById(R.id.title_back_img);
		titleBackBtn.setOnClickListener(this);
		
		titleHomeBtn = (ImageView) findViewById(R.id.title_home_img);
		titleHomeBtn.setOnClickListener(this);
		
		webview = (WebView) findViewById(R.id.webview_function);
		webview.loadUrl("file:///android_asset/settings/function_brief.html");
	}


	@Override
	public void onClick(View v) {
		if(R.id.title_back_img == v.getId()) {
			finish();
		}
		else if(R.id.title_home_img == v.getId()) {
			// Unlike the back button, the home button starts MainActivity without finishing this
			// screen, so this screen stays on the back stack.
			redirectToMain();
		}
	}
	
	/**
	 * Starts any activity by its class and leaves this screen open.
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

/*
 * Shows the user agreement from a bundled HTML asset in a WebView, with back and home buttons in
 * the title bar. The back key closes the screen through the app manager rather than calling finish
 * directly.
 */
package com.galsadex.mRescue.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;

/**                                                         
 * 用户协议
 *
 */
public class UseProtocolActivity extends BaseActivity implements OnClickListener{

	private WebView webview;
	private ImageView titleBackBtn;
	private ImageView titleHomeBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_use_protocol);
		
		titleBackBtn = (ImageView) findViewById(R.id.title_back_img);
		titleBackBtn.setOnClickListener(this);
		
		titleHomeBtn = (ImageView) findViewById(R.id.title_home_img);
		titleHomeBtn.setOnClickListener(this);
		
		webview = (WebView) findViewById(R.id.webview_useProtocol);
		// The asset path has to match settings/use_protocol.html inside the app's assets folder.
		webview.loadUrl("file:///android_asset/settings/use_protocol.html");
	}


	@Override
	public void onClick(View v) {
		if(R.id.title_back_img == v.getId()) {
			finish();
		}
		else if(R.id.title_home_img == v.getId()) {
			redirectToMain();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only KEYCODE_BACK closes the screen, through the app manager, but true is returned for
		// every key, so the default activity handling never runs for any key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
    		MRescueApplication.getAppManager().finishActivity(this);
        }
		return true;
	}
	
	private void redirectTo(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	/** 跳转到主页 **/
	private void redirectToMain() {
		// MainActivity starts on top, and this screen stays on the back stack.
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
	}
}

/*
 * Shows a splash screen that fades in over three seconds, then closes itself and opens the main
 * screen if the user was marked as logged in before, or the login screen otherwise. While the
 * splash runs it fetches the advertisement list when the network is up. It uses launch_bg.png from
 * the app's external ad-picture folder as the background if that file decodes, and falls back to
 * the bundled image if it does not.
 */
package com.galsadex.mRescue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.galsadex.mRescue.account.LoginActivity;
import com.galsadex.mRescue.net.NetworkStateObserver;
import com.galsadex.mRescue.net.PictureDownload;

import java.io.File;

public class LaunchActivity extends BaseActivity {
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.activity_launch, null);
		if (NetworkStateObserver.getInstance(this).isNetworkAvailable()) {
			PictureDownload download = new PictureDownload(this);
			download.getAdvertisementList();
		}

		// 设置启动页面的背景图片
		File file = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/mRescue/adPictures");
		if (!file.exists()) {
			file.mkdirs();
		}

		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath()
				+ "/launch_bg.png", null);
		if (bitmap != null) {
			// setBackground exists only from Jelly Bean on, which is why NewApi is suppressed;
			// older releases take the deprecated setBackgroundDrawable path.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				Drawable backgroundDrawable = new BitmapDrawable(bitmap);
				view.setBackgroundDrawable(backgroundDrawable);
			} else {
				Drawable backgroundDrawable = new BitmapDrawable(
						getResources(), bitmap);
				view.setBackground(backgroundDrawable);
			}
		} else {
			view.setBackgroundResource(R.drawable.launch_bg);
		}

		setContentView(view);

		// 添加alpha由0.1-1的渐变效果
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		// Starts at 10% opacity and reaches full opacity after 3000 ms.
		aa.setDuration(3000);
		view.setAnimation(aa);

		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				finish();
				toLoginPage();
			}

		});

	}

	/**
	 * 登陆过一次则直接显示服务首页面
	 */
	private void toLoginPage() {

		// A missing preference reads as false, so a fresh install goes to login.
		boolean isLogin = getSharedPreferences("user",
				MODE_PRIVATE).getBoolean("isLogin", false);
		if (isLogin) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("form", "launc");
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

}

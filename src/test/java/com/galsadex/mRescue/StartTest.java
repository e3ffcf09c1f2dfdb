/*
 * Checks that a first launch shows the splash screen and then opens the login screen.
 */
package com.galsadex.mRescue;

import static org.junit.Assert.assertEquals;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;

import com.galsadex.mRescue.account.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunGoesFromTheSplashToLogin() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
		// Moves the paused clock 4 s ahead so the splash screen's delayed start can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		LoginActivity login = AppTestSupport.openNext(splash, LoginActivity.class);
		// The login button's text identifies the screen.
		assertEquals(login.getString(R.string.login_btn), AppTestSupport.text(login, R.id.user_login));
	}
}

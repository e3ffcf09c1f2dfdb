/*
 * Covers the account row of the settings screen: password reset, log-out with confirm and cancel,
 * and what the next app start does afterwards. Each test reaches SettingActivity through the home
 * screen's settings icon. Login state is read back through AccountManage.isLogin, and a user is
 * set up with registerAndSaveUser.
 */
package com.galsadex.mRescue.setting;

import static com.galsadex.mRescue.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.galsadex.mRescue.LaunchActivity;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.ForgetPwd01Activity;
import com.galsadex.mRescue.account.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountManageTest {

	/**
	 * Starts from MainActivity so the settings screen is reached the way a user would reach it.
	 */
	private static SettingActivity settings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.home_seeting_img);
		return openNext(main, SettingActivity.class);
	}

	@Test
	public void logOutThenTheNextStartAsksForLogin() {
		String phone = registerAndSaveUser();
		SettingActivity settings = settings();
		click(settings, R.id.account_manage_rl);
		AccountManageActivity account = openNext(settings, AccountManageActivity.class);

		click(account, R.id.reset_pwd);
		ForgetPwd01Activity reset = openNext(account, ForgetPwd01Activity.class);
		// The reset screen receives the signed-in user's phone number and locks that field so it
		// can't be edited.
		assertEquals(phone, text(reset, R.id.phone_num));
		assertFalse(reset.findViewById(R.id.phone_num).isEnabled());

		click(account, R.id.logout_account);
		// Log-out only happens once the confirm dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LoginActivity login = openNext(account, LoginActivity.class);
		// The login screen is told it came from the launch page, and the account screen finishes
		// behind it.
		assertEquals("launchPage", login.getIntent().getStringExtra("fromWhere"));
		assertTrue(account.isFinishing());
		assertFalse(AccountManage.isLogin(RuntimeEnvironment.getApplication()));

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
		// The splash screen waits before moving on. Four seconds of idle time passes that wait,
		// and with no saved login it then starts LoginActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		openNext(splash, LoginActivity.class);
	}

	@Test
	public void accountRowNeedsALoginAndLogoutCanBeCancelled() {
		SettingActivity settings = settings();
		click(settings, R.id.account_manage_rl);
		// Without a signed-in user, the account row sends the user to log in instead of opening
		// account management.
		openNext(settings, LoginActivity.class);

		registerAndSaveUser();
		click(settings, R.id.account_manage_rl);
		AccountManageActivity account = openNext(settings, AccountManageActivity.class);
		click(account, R.id.logout_account);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(AccountManage.isLogin(RuntimeEnvironment.getApplication()));
		// Cancelling closes the dialog but keeps the login and starts no other screen.
		assertNull(shadowOf(account).getNextStartedActivity());
	}
}

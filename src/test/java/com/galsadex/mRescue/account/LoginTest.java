/*
 * Login screen against the running server. A good login saves the account, including the
 * password's MD5, and opens the main screen. Empty fields are refused by the app and a wrong
 * password by the server, with nothing saved and no screen started.
 */
package com.galsadex.mRescue.account;

import static com.galsadex.mRescue.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.util.MD5;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Logs out first, because the account was saved when it was registered, then opens a fresh
	 * login screen with the name typed.
	 */
	private static LoginActivity loggedOutLogin(String phone) {
		AccountManage.clearUser(RuntimeEnvironment.getApplication());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_name, phone);
		return login;
	}

	@Test
	public void loginSavesTheAccountAndOpensMain() {
		String phone = registerAndSaveUser();
		LoginActivity login = loggedOutLogin(phone);
		type(login, R.id.user_pwd, "secret1");
		click(login, R.id.user_login);
		MainActivity main = openNext(login, MainActivity.class);
		// The toast shows once the main screen has opened.
		waitForToast(string(R.string.code_login));
		assertTrue(login.isFinishing());
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(AccountManage.isLogin(context));
		assertEquals(phone, AccountManage.getUser(context).getName());
		assertEquals(MD5.getMD5("secret1"), AccountManage.getUser(context).getPwd());
		// The main screen's navigation view shows that its layout was inflated.
		assertNotNull(main.findViewById(R.id.navigation_aid));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() {
		String phone = registerAndSaveUser();
		// An empty name with a password is refused before any request.
		LoginActivity login = loggedOutLogin("");
		type(login, R.id.user_pwd, "secret1");
		click(login, R.id.user_login);
		waitForToast(string(R.string.login_info_error));
		type(login, R.id.user_name, phone);
		// The reverse: a name with an empty password.
		type(login, R.id.user_pwd, "");
		click(login, R.id.user_login);
		waitForToast(string(R.string.login_info_error));

		// Both fields are filled, so this request reaches the server, which refuses it.
		type(login, R.id.user_pwd, "secret2");
		click(login, R.id.user_login);
		waitForToast("用户名或密码错误");
		assertFalse(AccountManage.isLogin(RuntimeEnvironment.getApplication()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		// The title bar's back icon closes the screen.
		click(login, R.id.title_back_img);
		assertTrue(login.isFinishing());
	}
}

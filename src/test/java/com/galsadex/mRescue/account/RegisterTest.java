/*
 * Registration over the running server. The full flow opens step 1 from the login screen and fills
 * step 2's code field from a delivered SMS. It then registers and logs in with the new account.
 * The other tests open the screens directly and, for each field check in turn, change one input
 * and wait for its toast. Each test ends with a server refusal or a local one that keeps the
 * screen open.
 */
package com.galsadex.mRescue.account;

import static com.galsadex.mRescue.AppTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.util.Constant;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		// A number not yet registered, so step 1 accepts it.
		String phone = newPhone();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.user_signup);
		Register01Activity step1 = openNext(login, Register01Activity.class);
		type(step1, R.id.phone_num, phone);
		click(step1, R.id.phone_code_get);
		Register02Activity step2 = openNext(step1, Register02Activity.class);
		// Step 1 closes once it has started step 2.
		assertTrue(step1.isFinishing());

		// Delivers the server's SMS as if from the app's code sender; the app's receiver copies
		// the code into the field.
		deliverSms(Constant.SMS_CODE_SENDER, lastSms(phone));
		assertEquals(lastCode(phone), text(step2, R.id.phone_code_et));
		type(step2, R.id.user_name, "张三");
		type(step2, R.id.user_pwd, "pass123");
		type(step2, R.id.user_pwd_again, "pass123");
		click(step2, R.id.signup_btn);
		waitForToast(string(R.string.signup_success));
		assertTrue(step2.isFinishing());

		type(login, R.id.user_name, phone);
		type(login, R.id.user_pwd, "pass123");
		click(login, R.id.user_login);
		openNext(login, MainActivity.class);
		assertTrue(AccountManage.isLogin(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void phoneIsCheckedBeforeTheCodeIsSent() {
		Register01Activity step1 = Robolectric.buildActivity(Register01Activity.class).setup().get();
		// A letter in the number is refused by the app before any request.
		type(step1, R.id.phone_num, "1390a");
		click(step1, R.id.phone_code_get);
		waitForToast(string(R.string.phone_num_type));
		// An already registered number passes the local check and is refused by the server.
		type(step1, R.id.phone_num, registerAndSaveUser());
		click(step1, R.id.phone_code_get);
		waitForToast("该手机号已注册");
		assertFalse(step1.isFinishing());
	}

	@Test
	public void registrationFormIsCheckedByTheAppAndTheServer() {
		String phone = newPhone();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Register02Activity.class).putExtra("phoneNum", phone);
		Register02Activity step2 = Robolectric.buildActivity(Register02Activity.class, intent).setup().get();
		// An SMS from another sender leaves the code field empty, even though its text contains
		// six digits.
		deliverSms("+8613900000000", "【其他】123456是别的验证码");
		assertEquals("", text(step2, R.id.phone_code_et));

		type(step2, R.id.user_name, "张三");
		type(step2, R.id.user_pwd, "pass123");
		type(step2, R.id.user_pwd_again, "pass123");
		// The code is still empty, so the form is refused as incomplete.
		click(step2, R.id.signup_btn);
		waitForToast(string(R.string.signup_info_error));

		// Five digits fail the app's code check.
		type(step2, R.id.phone_code_et, "12345");
		click(step2, R.id.signup_btn);
		waitForToast(string(R.string.phone_code_error));

		type(step2, R.id.phone_code_et, "123456");
		// A one-character name is refused.
		type(step2, R.id.user_name, "张");
		click(step2, R.id.signup_btn);
		waitForToast(string(R.string.user_name_type));

		type(step2, R.id.user_name, "张三");
		// Everything else is valid, so the password mismatch is what is refused.
		type(step2, R.id.user_pwd_again, "pass124");
		click(step2, R.id.signup_btn);
		waitForToast(string(R.string.two_pwd_different));

		type(step2, R.id.user_pwd_again, "pass123");
		click(step2, R.id.signup_btn);
		// The form passes every local check; the server refuses because it never sent this code.
		waitForToast("验证码错误");
		assertFalse(step2.isFinishing());
	}

	@Test
	public void aNameOverTenCharactersIsRefused() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Register02Activity.class).putExtra("phoneNum", newPhone());
		Register02Activity step2 = Robolectric.buildActivity(Register02Activity.class, intent).setup().get();
		type(step2, R.id.phone_code_et, "123456");
		type(step2, R.id.user_name, "张三李四王五赵六孙七周");
		type(step2, R.id.user_pwd, "pass123");
		type(step2, R.id.user_pwd_again, "pass123");
		click(step2, R.id.signup_btn);
		waitForToast(string(R.string.user_name_type));
		assertFalse(step2.isFinishing());
	}
}

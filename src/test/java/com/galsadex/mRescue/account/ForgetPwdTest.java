/*
 * Password-reset flow over the running server. One test goes from the login screen through both
 * reset steps: the SMS code is fed back as a device SMS, and login then fails with the old
 * password and succeeds with the new one. The other test walks each check the two screens make, in
 * turn, before any request and on the server's answer.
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
public class ForgetPwdTest {

	@Test
	public void resetThePasswordWithTheSmsCodeThenLogInWithIt() {
		String phone = registerAndSaveUser();
		// Clears the account registerAndSaveUser saved, so the login screen starts logged out.
		AccountManage.clearUser(RuntimeEnvironment.getApplication());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.user_forget_pwd);
		ForgetPwd01Activity step1 = openNext(login, ForgetPwd01Activity.class);
		type(step1, R.id.phone_num, phone);
		click(step1, R.id.phone_code_get);
		ForgetPwd02Activity step2 = openNext(step1, ForgetPwd02Activity.class);
		// The code request must have succeeded before the SMS is read from the outbox.
		waitForToast(string(R.string.get_phone_code_success));

		// Feeds the server's text back as an SMS from the app's code sender, so the app's receiver
		// fills the code field.
		deliverSms(Constant.SMS_CODE_SENDER, lastSms(phone));
		assertEquals(lastCode(phone), text(step2, R.id.phone_code));
		type(step2, R.id.user_pwd, "newpass9");
		type(step2, R.id.user_pwd_again, "newpass9");
		click(step2, R.id.submit_btn);
		waitForToast(string(R.string.modify_pwd_success));
		assertTrue(step2.isFinishing());

		// The same login screen stays open underneath after the reset screens finish.
		type(login, R.id.user_name, phone);
		type(login, R.id.user_pwd, "secret1");
		click(login, R.id.user_login);
		waitForToast("用户名或密码错误");
		type(login, R.id.user_pwd, "newpass9");
		click(login, R.id.user_login);
		openNext(login, MainActivity.class);
	}

	@Test
	public void phoneAndFormAreCheckedByTheAppAndTheServer() {
		AccountManage.clearUser(RuntimeEnvironment.getApplication());
		ForgetPwd01Activity step1 = Robolectric.buildActivity(ForgetPwd01Activity.class).setup().get();
		// A malformed number is refused by the app before any request.
		type(step1, R.id.phone_num, "139-1");
		click(step1, R.id.phone_code_get);
		waitForToast(string(R.string.phone_num_type));
		type(step1, R.id.phone_num, newPhone());
		click(step1, R.id.phone_code_get);
		// A well-formed number never registered is refused by the server.
		waitForToast("该手机号未注册");
		assertFalse(step1.isFinishing());

		String phone = registerAndSaveUser();
		// Opens step 2 directly with the phoneNum extra that step 1 passes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPwd02Activity.class).putExtra("phoneNum", phone);
		ForgetPwd02Activity step2 = Robolectric.buildActivity(ForgetPwd02Activity.class, intent).setup().get();
		type(step2, R.id.user_pwd, "newpass9");
		type(step2, R.id.user_pwd_again, "newpass9");
		click(step2, R.id.submit_btn);
		// The code field is still empty here.
		waitForToast(string(R.string.signup_info_error));
		// Seven digits fail the app's code check.
		type(step2, R.id.phone_code, "1234567");
		click(step2, R.id.submit_btn);
		waitForToast(string(R.string.phone_code_error));
		type(step2, R.id.phone_code, "123456");
		// A six-digit code passes locally, so the two different passwords are what is refused.
		type(step2, R.id.user_pwd_again, "newpass8");
		click(step2, R.id.submit_btn);
		waitForToast(string(R.string.two_pwd_different));
		type(step2, R.id.user_pwd_again, "newpass9");
		click(step2, R.id.submit_btn);
		// The form passes every local check; the server refuses the code because none was sent for
		// this number.
		waitForToast("验证码错误");
		assertFalse(step2.isFinishing());
	}
}

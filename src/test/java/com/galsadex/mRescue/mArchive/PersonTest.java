/*
 * Robolectric tests of the profile screen opened from the archive's base-info row and of the
 * screen that changes the phone. openProfile waits until the login name shows the phone, so fields
 * are compared only after the stored profile has loaded. The tests cover an edit, save and reload
 * round trip, one wrong value per field with its message, a stale saved password sending the
 * archive to login, and a phone change confirmed by a code sent to the new number, with its local
 * and server-side errors.
 */
package com.galsadex.mRescue.mArchive;

import static com.galsadex.mRescue.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.LoginActivity;
import com.galsadex.mRescue.util.MD5;

@RunWith(RobolectricTestRunner.class)
public class PersonTest {

	static PersonActivity openProfile(ArchiveActivity archive, String phone) {
		click(archive, R.id.base_info_layout);
		PersonActivity person = openNext(archive, PersonActivity.class);
		waitUntil("profile loaded", () -> phone.equals(text(person, R.id.user_login_name)));
		return person;
	}

	@Test
	public void profileIsEditedSavedAndLoadedBack() {
		String phone = registerAndSaveUser();
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		PersonActivity person = openProfile(archive, phone);
		// The profile first shows the name the registered user was given.
		assertEquals("测试用户", text(person, R.id.user_name));
		type(person, R.id.user_name, "李四");
		click(person, R.id.user_sex_woman);
		click(person, R.id.birthday_choice);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so 6 is July and the date reads back as 1985-07-03.
		picker.updateDate(1985, 6, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(person, R.id.user_marital_married);
		type(person, R.id.user_height, "175.5");
		type(person, R.id.user_weight, "60");
		type(person, R.id.user_email, "kong.linghui@example.cn");
		((Spinner) person.findViewById(R.id.user_bloodtype)).setSelection(4);
		click(person, R.id.submit_btn);
		waitForToast(string(R.string.tip_submit_success));

		PersonActivity again = openProfile(archive, phone);
		assertEquals("李四", text(again, R.id.user_name));
		assertTrue(((RadioButton) again.findViewById(R.id.user_sex_woman)).isChecked());
		assertEquals("1985-07-03", text(again, R.id.birthday_year) + "-" + text(again, R.id.birthday_month) + "-" + text(again, R.id.birthday_day));
		assertTrue(((RadioButton) again.findViewById(R.id.user_marital_married)).isChecked());
		assertEquals("175.5", text(again, R.id.user_height));
		// Weight typed as 60 reads back with one decimal as 60.0, while 175.5 keeps its form.
		assertEquals("60.0", text(again, R.id.user_weight));
		assertEquals("kong.linghui@example.cn", text(again, R.id.user_email));
		assertEquals("O型", ((Spinner) again.findViewById(R.id.user_bloodtype)).getSelectedItem());
	}

	@Test
	public void wrongProfileValuesShowTheirMessages() {
		String phone = registerAndSaveUser();
		PersonActivity person = openProfile(Robolectric.buildActivity(ArchiveActivity.class).setup().get(), phone);
		String wrong = string(R.string.archive_wrong_format);
		assertRejected(person, R.id.user_health_id, "12", "保健证号格式有误，英文或数字，5-20个字符");
		assertRejected(person, R.id.user_name, "李", "姓名应由汉字、字母、数字、下划线，2-20个字符组成");
		// 175.25 has too many decimals and gets the size message, while 1000 gets the wrong-format
		// one.
		assertRejected(person, R.id.user_height, "175.25", string(R.string.archive_height) + string(R.string.archive_wrong_size));
		assertRejected(person, R.id.user_height, "1000", string(R.string.archive_height) + wrong);
		assertRejected(person, R.id.user_weight, "0", string(R.string.archive_weight) + wrong);
		assertRejected(person, R.id.user_papers_num, "A-1", string(R.string.user_papers_num) + wrong);
		assertRejected(person, R.id.user_email, "li.example@com", string(R.string.user_email) + wrong);
		assertRejected(person, R.id.user_kinsfolk_name, "王", "亲属姓名应由汉字、字母、数字、下划线，2-20个字符组成");
		assertRejected(person, R.id.user_kinsfolk_phone, "010-1234", string(R.string.user_kinsfolk_phone) + wrong);
		// With month and day empty, a year alone is a bad birth date; once both are 1, a year of
		// 2999 fails only for being after today.
		assertRejected(person, R.id.birthday_year, "1985", "出生日期" + wrong);
		type(person, R.id.birthday_month, "1");
		type(person, R.id.birthday_day, "1");
		assertRejected(person, R.id.birthday_year, "2999", string(R.string.archive_birth_surpass_current));
	}

	/** Types a wrong value into a field whose others are right, submits, sees the message, puts the old value back. */
	static void assertRejected(PersonActivity person, int field, String value, String message) {
		// Unlike the history helper, this one puts the old value back, since the other fields must
		// stay valid for each later check to reach its own field.
		String old = text(person, field);
		type(person, field, value);
		click(person, R.id.submit_btn);
		waitForToast(message);
		type(person, field, old);
	}

	@Test
	public void staleLoginOnTheProfileSendsTheArchiveToLogin() {
		registerAndSaveUser();
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		// The stale hash is written after the archive opened, so the profile fetch fails and the
		// archive starts login.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("pwd", MD5.getMD5("other")).commit();
		click(archive, R.id.base_info_layout);
		openNext(archive, PersonActivity.class);
		waitForToast("登录信息已失效，请重新登录");
		openNext(archive, LoginActivity.class);
	}

	@Test
	public void phoneIsChangedWithACodeSentToTheNewPhone() {
		String phone = registerAndSaveUser();
		PersonActivity person = openProfile(Robolectric.buildActivity(ArchiveActivity.class).setup().get(), phone);
		click(person, R.id.modify_user_phone);
		Intent modifyIntent = waitForStarted(person);
		ModifyPhoneActivity modify = open(modifyIntent);
		String newPhone = newPhone();
		type(modify, R.id.new_phone_num, newPhone);
		// The code is requested for the new phone and read back with lastCode for that same phone.
		click(modify, R.id.get_phone_code);
		type(modify, R.id.phone_code, lastCode(newPhone));
		click(modify, R.id.submit_btn);
		waitForToast("手机号码修改成功");
		// The modify screen's result is handed to the profile by hand; the profile then shows the
		// new phone.
		shadowOf(person).receiveResult(modifyIntent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertEquals(newPhone, text(person, R.id.user_phone_num));
		// the saved login follows it: the profile saves on the same screen
		assertEquals(newPhone, AccountManage.getUser(RuntimeEnvironment.getApplication()).getName());
		click(person, R.id.submit_btn);
		waitForToast(string(R.string.tip_submit_success));
		// the server took it as the login name
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_name, newPhone);
		type(login, R.id.user_pwd, "secret1");
		click(login, R.id.user_login);
		waitForToast(string(R.string.code_login));
	}

	@Test
	public void wrongPhoneOrCodeShowsItsMessage() {
		String phone = registerAndSaveUser();
		ModifyPhoneActivity modify = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
		// Order of local checks: empty phone, a too-short phone when asking for a code, an empty
		// code, then a five-digit code.
		click(modify, R.id.submit_btn);
		waitForToast("手机号码不能为空");
		type(modify, R.id.new_phone_num, "1390");
		click(modify, R.id.get_phone_code);
		waitForToast("手机号码格式不正确");
		String newPhone = newPhone();
		type(modify, R.id.new_phone_num, newPhone);
		click(modify, R.id.submit_btn);
		waitForToast("手机验证码不能为空");
		type(modify, R.id.phone_code, "12345");
		click(modify, R.id.submit_btn);
		waitForToast("手机验证码格式不正确");
		// the server's answers: a phone already registered, a wrong code
		type(modify, R.id.new_phone_num, phone);
		click(modify, R.id.get_phone_code);
		waitForToast("该手机号已注册");
		type(modify, R.id.new_phone_num, newPhone);
		type(modify, R.id.phone_code, "000000");
		click(modify, R.id.submit_btn);
		waitForToast("验证码错误");
	}
}

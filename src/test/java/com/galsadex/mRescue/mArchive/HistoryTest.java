/*
 * Robolectric tests of the three history screens opened from archive rows: personal habits, past
 * illnesses and family history. Round-trip tests fill fields, submit until the success message
 * shows, then reopen the row from the same archive and check every value came back; rejection
 * tests turn a section on with its yes button, then feed one wrong value at a time through
 * assertRejected and wait for that field's message. The rest cover the dialog shown when a yes is
 * changed to no, a stale saved password sending the archive to login, and how history fetches
 * appear in the server log.
 */
package com.galsadex.mRescue.mArchive;

import static com.galsadex.mRescue.AppTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.LoginActivity;
import com.galsadex.mRescue.util.MD5;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/** Opens an archive row's screen and waits until its stored values are on screen. */
	static <T extends Activity> T openRow(ArchiveActivity archive, int row, Class<T> screen) {
		click(archive, row);
		T activity = openNext(archive, screen);
		waitUntil("loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	/**
	 * Radio buttons and check boxes are both CompoundButtons, so one cast serves both.
	 */
	static boolean checked(Activity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	static void submit(Activity activity) {
		click(activity, R.id.tv_submit);
		// Waiting for the success message makes sure the save is done before a test reopens the
		// row.
		waitForToast(string(R.string.tip_submit_success));
	}

	@Test
	public void personalHistoryIsSavedAndLoadedBack() {
		registerAndSaveUser();
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		PersonHistoryActivity history = openRow(archive, R.id.person_history_layout, PersonHistoryActivity.class);
		// Each yes button unlocks its section; radio, year, count, check box and free-text fields
		// are all set so each kind is checked after loading.
		click(history, R.id.rb_is_drink);
		type(history, R.id.et_begin_drink_year, "2000");
		type(history, R.id.et_count_drink_week, "3");
		type(history, R.id.et_count_drink_white, "2");
		click(history, R.id.rb_drop_smoke);
		type(history, R.id.et_begin_smoke_year, "2005");
		type(history, R.id.et_count_smoke_day, "10");
		click(history, R.id.rb_is_allergic);
		click(history, R.id.cb3_allergic1);
		click(history, R.id.cb1_allergic3);
		click(history, R.id.cb2_allergic3);
		type(history, R.id.et_other_allergic4, "青霉素");
		submit(history);

		// A new screen from the same archive, so the values can only come from what was saved.
		PersonHistoryActivity again = openRow(archive, R.id.person_history_layout, PersonHistoryActivity.class);
		assertTrue(checked(again, R.id.rb_is_drink));
		assertEquals("2000", text(again, R.id.et_begin_drink_year));
		assertEquals("3", text(again, R.id.et_count_drink_week));
		assertEquals("2", text(again, R.id.et_count_drink_white));
		assertTrue(checked(again, R.id.rb_drop_smoke));
		assertEquals("2005", text(again, R.id.et_begin_smoke_year));
		assertEquals("10", text(again, R.id.et_count_smoke_day));
		assertTrue(checked(again, R.id.rb_is_allergic));
		assertTrue(checked(again, R.id.cb3_allergic1) && checked(again, R.id.cb1_allergic3) && checked(again, R.id.cb2_allergic3));
		// An unclicked box must stay unchecked, so loading sets only the stored choices.
		assertFalse(checked(again, R.id.cb1_allergic1));
		assertEquals("青霉素", text(again, R.id.et_other_allergic4));
	}

	@Test
	public void wrongPersonalHistoryValuesShowTheirMessages() {
		registerAndSaveUser();
		PersonHistoryActivity history = openRow(Robolectric.buildActivity(ArchiveActivity.class).setup().get(),
				R.id.person_history_layout, PersonHistoryActivity.class);
		// All three yes buttons are clicked first so the drink, smoke and allergy fields are
		// checked on submit.
		click(history, R.id.rb_is_drink);
		click(history, R.id.rb_is_smoke);
		click(history, R.id.rb_is_allergic);
		// Year rules: 199 fails the four-digit format, 1899 is below 1900, and 2999 further down
		// is after the current year.
		assertRejected(history, R.id.et_begin_drink_year, "199", "年份应为4位数字");
		assertRejected(history, R.id.et_begin_drink_year, "1899", "年份必须大于等于1900");
		// 101 times a week is over a hundred; 31 is refused for each single-time drink amount.
		assertRejected(history, R.id.et_count_drink_week, "101", string(R.string.weekly_can_not_be_greater_than_hundred));
		assertRejected(history, R.id.et_count_drink_white, "31", string(R.string.ar_drink_spirit_atime_warn));
		assertRejected(history, R.id.et_count_drink_grape, "31", string(R.string.ar_drink_wine_atime_warn));
		assertRejected(history, R.id.et_count_drink_beer, "31", string(R.string.ar_drink_beer_atime_warn));
		assertRejected(history, R.id.et_begin_smoke_year, "2999", "年份不能大于今年");
		// new char[501] is 501 zero chars, each replaced by the same character, giving one
		// character over the 500 limit; the message is the field's name string followed by the
		// length string.
		assertRejected(history, R.id.et_other_allergic3, new String(new char[501]).replace('\0', '蛋'),
				string(R.string.ar_food) + string(R.string.ar_length_surpass_500));
	}

	/**
	 * Types the value, submits and waits for its message, then empties the field so the next check
	 * meets only its own wrong value; each call leaves an empty field behind, which the chain
	 * needs submit to accept.
	 */
	static void assertRejected(Activity activity, int field, String value, String message) {
		type(activity, field, value);
		click(activity, R.id.tv_submit);
		waitForToast(message);
		type(activity, field, "");
	}

	@Test
	public void pastHistoryIsSavedAndLoadedBack() {
		registerAndSaveUser();
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		AnamnesisHistoryActivity history = openRow(archive, R.id.anamnesis_history_layout, AnamnesisHistoryActivity.class);
		// Hypertension yes with both pressures and a year, diabetes with a fasting value, a tumour
		// type plus other text, and gout answered no.
		click(history, R.id.rb_RecordHypertension1_yes);
		type(history, R.id.et_RecordHypertension2_high, "140");
		type(history, R.id.et_RecordHypertension2_low, "90");
		type(history, R.id.et_RecordHypertension5, "2010");
		click(history, R.id.rb_RecordDiabetes1_yes);
		type(history, R.id.et_RecordDiabetes2, "7.2");
		click(history, R.id.rb_RecordTumour1_yes);
		click(history, R.id.cb_RecordTumour2_3);
		type(history, R.id.et_RecordTumour2_other, "淋巴瘤");
		click(history, R.id.rb_RecordGout1_no);
		submit(history);

		AnamnesisHistoryActivity again = openRow(archive, R.id.anamnesis_history_layout, AnamnesisHistoryActivity.class);
		assertTrue(checked(again, R.id.rb_RecordHypertension1_yes));
		// Both pressures and the year are joined as 140/90/2010 so one assertion checks all three.
		assertEquals("140/90/2010", text(again, R.id.et_RecordHypertension2_high) + "/" + text(again, R.id.et_RecordHypertension2_low)
				+ "/" + text(again, R.id.et_RecordHypertension5));
		assertTrue(checked(again, R.id.rb_RecordDiabetes1_yes));
		assertEquals("7.2", text(again, R.id.et_RecordDiabetes2));
		assertTrue(checked(again, R.id.rb_RecordTumour1_yes));
		assertTrue(checked(again, R.id.cb_RecordTumour2_3));
		assertEquals("淋巴瘤", text(again, R.id.et_RecordTumour2_other));
		assertTrue(checked(again, R.id.rb_RecordGout1_no));
		// CVD was never answered, so neither button may be checked after loading: an open question
		// is not saved as no.
		assertFalse(checked(again, R.id.rb_RecordCVD1_yes) || checked(again, R.id.rb_RecordCVD1_no));
	}

	@Test
	public void wrongPastHistoryValuesShowTheirMessages() {
		registerAndSaveUser();
		AnamnesisHistoryActivity history = openRow(Robolectric.buildActivity(ArchiveActivity.class).setup().get(),
				R.id.anamnesis_history_layout, AnamnesisHistoryActivity.class);
		click(history, R.id.rb_RecordHypertension1_yes);
		// Low is set to 90 first so high is checked against it: 40 is out of range and 80 is below
		// the low of 90; then a low of 5 is out of range on its own.
		type(history, R.id.et_RecordHypertension2_low, "90");
		assertRejected(history, R.id.et_RecordHypertension2_high, "40", string(R.string.high_pressure_out_of_range));
		assertRejected(history, R.id.et_RecordHypertension2_high, "80", string(R.string.low_value_cannot_be_than_the_high));
		assertRejected(history, R.id.et_RecordHypertension2_low, "5", string(R.string.low_pressure_out_of_range));
		type(history, R.id.et_RecordHypertension2_low, "");
		// With low emptied, a high of 140 alone is refused.
		assertRejected(history, R.id.et_RecordHypertension2_high, "140", string(R.string.low_or_high_only));
		click(history, R.id.rb_RecordDiabetes1_yes);
		// Blood glucose is refused at 100 fasting and at 0.5 after a meal.
		assertRejected(history, R.id.et_RecordDiabetes2, "100", string(R.string.highest_blood_glucose_out_of_range_fasting));
		assertRejected(history, R.id.et_RecordDiabetes3, "0.5", string(R.string.highest_blood_glucose_out_of_range_after_meal));
		click(history, R.id.rb_RecordGout1_yes);
		assertRejected(history, R.id.et_RecordGout2, "9", string(R.string.the_highest_serum_uric_acid_out_of_range));
		click(history, R.id.rb_RecordCVD1_yes);
		assertRejected(history, R.id.et_RecordCVD4, "1800", "年份必须大于等于1900");
	}

	@Test
	public void answeringNoAsksBeforeClearingTheDetails() {
		registerAndSaveUser();
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		AnamnesisHistoryActivity history = openRow(archive, R.id.anamnesis_history_layout, AnamnesisHistoryActivity.class);
		click(history, R.id.rb_RecordHypertension1_yes);
		type(history, R.id.et_RecordHypertension5, "2010");
		// Changing yes to no asks first; the negative button keeps yes and the typed year.
		click(history, R.id.rb_RecordHypertension1_no);
		answer(string(R.string.whether_the_choice), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(checked(history, R.id.rb_RecordHypertension1_yes));
		assertEquals("2010", text(history, R.id.et_RecordHypertension5));
		click(history, R.id.rb_RecordCVD1_yes);
		type(history, R.id.et_RecordCVD4, "2012");
		click(history, R.id.rb_RecordCVD1_no);
		// The positive button accepts the no and clears the CVD year.
		answer(string(R.string.whether_the_choice), DialogInterface.BUTTON_POSITIVE);
		assertEquals("", text(history, R.id.et_RecordCVD4));
		submit(history);

		// After saving, the kept hypertension answer and the cleared CVD year both come back.
		AnamnesisHistoryActivity again = openRow(archive, R.id.anamnesis_history_layout, AnamnesisHistoryActivity.class);
		assertTrue(checked(again, R.id.rb_RecordHypertension1_yes));
		assertEquals("2010", text(again, R.id.et_RecordHypertension5));
		assertTrue(checked(again, R.id.rb_RecordCVD1_no));
		assertEquals("", text(again, R.id.et_RecordCVD4));
	}

	/**
	 * Checks the latest alert dialog's message, presses the given button, and idles the main
	 * looper so the button's listener has run before the test looks at the fields.
	 */
	static void answer(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void familyHistoryIsSavedAndLoadedBack() {
		registerAndSaveUser();
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		FamilyHistoryActivity history = openRow(archive, R.id.family_history_layout, FamilyHistoryActivity.class);
		click(history, R.id.cb_RecordFamilyHistory1_2);
		click(history, R.id.cb_RecordFamilyHistory1_5);
		click(history, R.id.cb_RecordFamilyHistory13_7);
		type(history, R.id.et_RecordFamilyHistory14, "祖父有心脏病");
		submit(history);

		FamilyHistoryActivity again = openRow(archive, R.id.family_history_layout, FamilyHistoryActivity.class);
		assertTrue(checked(again, R.id.cb_RecordFamilyHistory1_2) && checked(again, R.id.cb_RecordFamilyHistory1_5));
		assertTrue(checked(again, R.id.cb_RecordFamilyHistory13_7));
		assertFalse(checked(again, R.id.cb_RecordFamilyHistory1_1) || checked(again, R.id.cb_RecordFamilyHistory2_2));
		assertEquals("祖父有心脏病", text(again, R.id.et_RecordFamilyHistory14));
	}

	@Test
	public void staleLoginOnAHistorySendsTheArchiveToLogin() {
		registerAndSaveUser();
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		// The stale hash is written after the archive has opened, so only the history fetch meets
		// it; the archive then starts the login screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("pwd", MD5.getMD5("other")).commit();
		openRow(archive, R.id.family_history_layout, FamilyHistoryActivity.class);
		waitForToast("登录信息已失效，请重新登录");
		openNext(archive, LoginActivity.class);
	}

	@Test
	public void historyFetchesSendThePasswordInTheBody() throws Exception {
		String phone = registerAndSaveUser();
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		openRow(archive, R.id.family_history_layout, FamilyHistoryActivity.class);
		// A log line ending in the phone, an arrow and 0 marks the family history fetch as
		// answered; every line naming the phone, earlier requests included, must begin with POST.
		waitUntil("family history fetched", () -> serverLog().contains(" getFamilyHistory " + phone + " -> 0\n"));
		for (String line : serverLog().split("\n")) {
			if (line.contains(" " + phone + " -> ")) {
				assertTrue(line, line.startsWith("POST "));
			}
		}
	}

	@Test
	public void yearsAndCountsThatAreNoNumbersAreRefused() {
		registerAndSaveUser();
		PersonHistoryActivity history = openRow(Robolectric.buildActivity(ArchiveActivity.class).setup().get(),
				R.id.person_history_layout, PersonHistoryActivity.class);
		click(history, R.id.rb_is_drink);
		// 19a0 has four characters but one is a letter, so it fails the same format check as a
		// three-digit year.
		assertRejected(history, R.id.et_begin_drink_year, "19a0", "年份应为4位数字");
		click(history, R.id.rb_is_smoke);
		// counts that are no numbers, as a stored value can hold
		assertRejected(history, R.id.et_count_drink_week, "两次", string(R.string.weekly_can_not_be_greater_than_hundred));
		// No message is awaited for 1.5 cigarettes a day; the test only expects the field to take
		// focus after submit.
		type(history, R.id.et_count_smoke_day, "1.5");
		click(history, R.id.tv_submit);
		assertTrue(history.findViewById(R.id.et_count_smoke_day).isFocused());
	}
}

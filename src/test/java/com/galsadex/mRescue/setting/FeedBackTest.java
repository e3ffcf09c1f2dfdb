/*
 * Checks the feedback form reached from settings: a chosen type, content and contact are sent to
 * the server, and too-short content or too-long contact is refused with a toast. Sent feedback is
 * found by matching whole lines of the server log.
 */
package com.galsadex.mRescue.setting;

import static com.galsadex.mRescue.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.galsadex.mRescue.R;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	/**
	 * Matches a whole log line, so a record that only contains the expected text does not count.
	 */
	private static boolean serverStored(String feedback) {
		return serverLog().lines().anyMatch(("feedback: " + feedback)::equals);
	}

	@Test
	public void feedbackReachesTheServer() {
		String phone = registerAndSaveUser();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.feed_back_rl);
		FeedBackActivity feedback = openNext(settings, FeedBackActivity.class);
		click(feedback, R.id.feedback_type_arrow);
		// Item 2 in the type list is sent as type 3 in the stored record below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("程序出错", text(feedback, R.id.feedback_type_hint));
		String content = "打开地图时程序退出了，请修复 " + phone;
		type(feedback, R.id.feedback_content, content);
		type(feedback, R.id.feedback_contact, "user@mail.example");
		click(feedback, R.id.feedback_submit);
		waitForToast(string(R.string.submit_feedback_infor_success));
		assertTrue(feedback.isFinishing());
		// Fields are stored tab-separated: phone, type, content, contact.
		waitUntil("the stored feedback", () -> serverStored(phone + "\t3\t" + content + "\tuser@mail.example"));
	}

	@Test
	public void contentAndContactLengthsAreChecked() {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Eight characters of content are refused with the ten-character minimum message.
		type(feedback, R.id.feedback_content, "太短了一二三四五");
		click(feedback, R.id.feedback_submit);
		waitForToast(string(R.string.feedback_context_should_low_ten));
		type(feedback, R.id.feedback_content, "一二三四五六七八九十");
		// Ten characters of content now pass, but a 51-character contact is refused, and the form
		// stays open.
		type(feedback, R.id.feedback_contact, new String(new char[51]).replace('\0', '1'));
		click(feedback, R.id.feedback_submit);
		waitForToast(string(R.string.contact_infor_should_low_fifty));
		assertFalse(feedback.isFinishing());
	}
}

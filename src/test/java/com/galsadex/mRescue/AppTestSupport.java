/*
 * Test helpers that drive the app through Robolectric. The main looper is idled while real worker
 * threads and the local server under target/stub-server are given time to answer. waitUntil is the
 * loop the other waits build on. Screens the app starts are read back from the starting activity's
 * shadow and then built and set up as the system would. SMS codes are read from the server's
 * outbox file and can be delivered back to the app as a broadcast PDU.
 */
package com.galsadex.mRescue;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.net.Account;
import com.galsadex.mRescue.util.Constant;
import com.galsadex.mRescue.util.MD5;

/**
 * Shared steps of the job tests: waiting for the app's worker threads and the stand-in server,
 * following the screens the app starts, the stand-in server's log, and the outbox where it
 * "sends" SMS.
 */
public final class AppTestSupport {

	/**
	 * Shared counter that newPhone increments, so numbers from one JVM differ in their last five
	 * digits until it wraps.
	 */
	private static final AtomicInteger PHONE = new AtomicInteger((int) (System.nanoTime() % 100000));

	private AppTestSupport() {
	}

	/** Runs the main looper (and lets real threads work) until the condition holds; fails after 20 s. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The condition is checked after each idle, so it is always checked at least once before
		// the 20 s deadline is looked at.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Running the main looper's queued messages is what lets replies posted by worker
			// threads reach the screens.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// Gives real threads, and the server, time to progress between checks.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until a toast shows this text. */
	public static void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the activity starts another one, and returns its intent. */
	public static Intent waitForStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitUntil("a screen started by " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the screen of an intent the app started, as the system would. */
	public static <T extends Activity> T open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the next screen the activity starts, and checks its class. */
	public static <T extends Activity> T openNext(Activity from, Class<T> expected) {
		Intent intent = waitForStarted(from);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getName() + " but " + intent.getComponent());
		}
		return open(intent);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		}
		view.performClick();
		// Idling afterwards runs what the click handler posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** A phone number no other test has used against this server. */
	public static String newPhone() {
		// Example: 123 for the seconds modulo 1000 and 4567 for the counter give 12304567, so the
		// number is 13912304567; the eight digits never exceed 99999999.
		return "139" + String.format("%08d", (System.currentTimeMillis() / 1000 % 1000) * 100000 + PHONE.incrementAndGet() % 100000);
	}

	/** The stand-in server's log: the requests it answered and what it stored, a line each. */
	public static String serverLog() {
		try {
			// The relative path resolves against the working directory; a missing file fails the
			// test at once.
			return new String(Files.readAllBytes(Paths.get("target/stub-server/server.log")), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The last SMS text the stand-in server sent to this phone, waiting for it to arrive. */
	public static String lastSms(String phone) {
		String[] sms = new String[1];
		waitUntil("an SMS to " + phone, () -> {
			try {
				List<String> lines = Files.readAllLines(Paths.get("target/stub-server/outbox.txt"), StandardCharsets.UTF_8);
				for (String line : lines) {
					// The tab after the phone keeps a number from matching a longer number that
					// starts with it. Later lines overwrite earlier ones, so the last SMS wins.
					if (line.startsWith(phone + "\t")) {
						sms[0] = line.substring(phone.length() + 1);
					}
				}
			} catch (java.io.IOException e) {
				// A missing or unreadable outbox counts as not yet arrived, so the wait goes on.
				return false;
			}
			return sms[0] != null;
		});
		return sms[0];
	}

	/** The six-digit code of the last SMS to this phone (where the app's SMS receiver reads it). */
	public static String lastCode(String phone) {
		// Takes characters 6 to 11 of that text; a shorter text throws.
		return lastSms(phone).substring(6, 12);
	}

	/**
	 * An account made through the app's own net calls (check code, register), saved as logged in
	 * the way LoginActivity saves it. Returns the phone (the login name); the password is "secret1".
	 */
	public static String registerAndSaveUser() {
		String phone = newPhone();
		android.content.Context context = RuntimeEnvironment.getApplication();
		// The check-code request makes the server write the SMS that lastCode waits for.
		Account.getCheckCode(context, Constant.TYPE_REGISTER, phone);
		Map<String, Object> result = Account.register(context, phone, "测试用户", lastCode(phone), MD5.getMD5("secret1"));
		// Both a missing errorCode and a non-Integer value fail here, not only a non-zero code.
		if (!Integer.valueOf(0).equals(result.get("errorCode"))) {
			throw new AssertionError("register failed: " + result);
		}
		User user = new User();
		user.setName(phone);
		// The password is stored as its MD5, matching what the login assertions compare.
		user.setPwd(MD5.getMD5("secret1"));
		AccountManage.saveUser(context, user);
		return phone;
	}

	/** Delivers an SMS (an SMS-DELIVER PDU in UCS2) to the receivers the app registered. */
	public static void deliverSms(String sender, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		String digits = sender.replace("+", "");
		// The address length counts digits, not bytes.
		pdu.write(digits.length());
		pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			// Digits are swapped in pairs; for example, "13900" is padded to "13900F" and written
			// as 0x31, 0x09, 0xF0.
			pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x08); // UCS2
		byte[] time = {0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00};
		pdu.write(time, 0, time.length);
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// Byte count of the UTF-16BE text, two per character: a 10-character body gives 20.
		pdu.write(text.length);
		pdu.write(text, 0, text.length);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		Bundle extras = new Bundle();
		extras.putSerializable("pdus", new Object[] {pdu.toByteArray()});
		extras.putString("format", "3gpp");
		intent.putExtras(extras);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idled so that what the receivers post runs before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

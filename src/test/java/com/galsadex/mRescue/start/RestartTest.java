/*
 * The launch() helper builds LaunchActivity from the launcher intent and advances main-looper time
 * so the splash hands over; each test then follows the intent it started. The saved-account test
 * swaps in a Handler callback on MainActivity by reflection to learn when the login reply arrives,
 * then checks the server log. The ad-picture test compares downloaded files in external storage
 * with the server's pictures and the "updateDatePre" preferences. It then alters files and dates
 * and launches again to see which pictures are fetched.
 */
package com.galsadex.mRescue.start;

import static com.galsadex.mRescue.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galsadex.mRescue.LaunchActivity;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.LoginActivity;
import com.galsadex.mRescue.account.User;

/** Starting the app after the first run (StartTest covers that): a saved account, a refused one, and the ad pictures. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {

	private static LaunchActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
		// Runs main-thread tasks due within 4 s of virtual time; a splash delay longer than that
		// would leave no activity started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return splash;
	}

	private static boolean serverLogged(String line) {
		// A whole-line match, so a log line with any extra text does not count.
		return serverLog().lines().anyMatch(line::equals);
	}

	@Test
	public void savedAccountStartsOnMainAndLogsInAgain() {
		// The returned phone number is the login name the server log line must contain.
		String phone = registerAndSaveUser();
		Intent toMain = waitForStarted(launch());
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// get() before setup() gives the constructed activity before onCreate, so the callback can
		// be swapped before any message is sent; this works only if mHandler is assigned when the
		// activity is constructed.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, toMain);
		MainActivity main = controller.get();
		assertEquals("launc", main.getIntent().getStringExtra("form"));
		// MainActivity's handler notes the re-login reply, then acts on it
		int checkLogin = ReflectionHelpers.getStaticField(MainActivity.class, "ACTION_ChECK_LOGIN");
		boolean[] replied = {false};
		// Handler.dispatchMessage calls mCallback first, and because the callback returns false
		// the activity's own handleMessage still runs, so the app's behaviour is unchanged.
		ReflectionHelpers.setField(ReflectionHelpers.getField(main, "mHandler"), "mCallback",
				(Handler.Callback) msg -> {
					// The |= keeps the flag true once the reply is seen, even if other messages
					// follow.
					replied[0] |= msg.what == checkLogin;
					return false;
				});
		controller.setup();
		waitUntil("the re-login reply", () -> replied[0]);
		// The line must read exactly "POST login <phone> -> 0".
		assertTrue(serverLogged("POST login " + phone + " -> 0"));
		// An accepted re-login starts nothing further and leaves MainActivity open.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	@Test
	public void refusedReloginGoesBackToLogin() {
		User stale = new User();
		stale.setName(newPhone());
		stale.setPwd("0");
		// A fresh number with password "0" is saved on the device but, unlike in
		// registerAndSaveUser, is never registered, so the re-login is expected to be refused.
		AccountManage.saveUser(RuntimeEnvironment.getApplication(), stale);
		MainActivity main = openNext(launch(), MainActivity.class);
		LoginActivity login = openNext(main, LoginActivity.class);
		// The login page must receive "launchPage" under the key "fromWhere", and MainActivity
		// must finish.
		assertEquals("launchPage", login.getIntent().getStringExtra("fromWhere"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void splashFetchesNewOrMissingAdPictures() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "mRescue/adPictures");
		String[] names = {"launch_bg.png", "advertising_default_1.png", "advertising_default_2.png", "advertising_default_3.png", "advertising_default_4.png"};
		String[] served = {"launch.png", "banner_1.png", "banner_2.png", "banner_3.png", "banner_4.png"};
		// On the first launch no picture has been downloaded yet, so the bundled launch picture is
		// shown while the downloads start.
		assertFalse(showsServed(launch()));
		for (int i = 0; i < names.length; i++) {
			File file = new File(dir, names[i]);
			// Relative path: the test must run from the project root.
			byte[] expected = Files.readAllBytes(Paths.get("stubs/server/pics", served[i]));
			// Waits for the full length first because the file may still be partly written; only
			// then are the bytes compared.
			waitUntil(names[i], () -> file.length() == expected.length);
			assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
		}
		SharedPreferences dates = RuntimeEnvironment.getApplication().getSharedPreferences("updateDatePre", Context.MODE_PRIVATE);
		// After waiting for the last banner's date, the startup date is read without waiting, so
		// it must be saved no later than updateDate_4.
		waitUntil("the dates", () -> dates.getString("updateDate_4", "").equals("2024-05-01"));
		assertEquals("2024-05-01", dates.getString("updateDate_startup", ""));

		// same date and file present: kept; file missing or date changed: fetched again
		byte[] old = "old".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(dir, names[1]).toPath(), old);
		// Index 1 keeps its date and gets wrong contents, index 2 is deleted, and index 3 gets
		// wrong contents and an older date in updateDate_3.
		Files.write(new File(dir, names[3]).toPath(), old);
		new File(dir, names[2]).delete();
		dates.edit().putString("updateDate_3", "2024-01-01").commit();
		// launch_bg.png is now on disk, so the second splash must show the server's picture.
		assertTrue(showsServed(launch()));
		byte[] banner3 = Files.readAllBytes(Paths.get("stubs/server/pics", served[3]));
		// readQuietly returns an empty array while the file is missing or unreadable, so the wait
		// keeps polling instead of throwing.
		waitUntil("the changed picture", () -> Arrays.equals(banner3, readQuietly(new File(dir, names[3]))));
		assertTrue(new File(dir, names[2]).exists());
		// The "old" bytes survive, proving that a file whose date did not change is not fetched
		// again even when its contents differ.
		assertArrayEquals(old, Files.readAllBytes(new File(dir, names[1]).toPath()));
		waitUntil("the new date", () -> dates.getString("updateDate_3", "").equals("2024-05-01"));
	}

	/** Whether the splash shows the launch picture the server gave (not the bundled one). */
	private static boolean showsServed(LaunchActivity splash) {
		// The background is read from the first child of the content view; any other layout root
		// would break this lookup.
		View view = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		// sameAs compares size, configuration and pixels; the cast throws if the background is not
		// a BitmapDrawable.
		return ((BitmapDrawable) view.getBackground()).getBitmap().sameAs(BitmapFactory.decodeFile("stubs/server/pics/launch.png"));
	}

	private static byte[] readQuietly(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			// An empty array equals no expected picture, so callers simply wait longer.
			return new byte[0];
		}
	}
}

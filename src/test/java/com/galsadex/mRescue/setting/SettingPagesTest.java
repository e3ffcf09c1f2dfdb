/*
 * Robolectric tests for four settings pages. The user-agreement and function-brief pages must load
 * a bundled HTML asset into their WebView. The version page must show its version text and answer
 * the "check for new version" button with a toast, both while online and after a no-connectivity
 * broadcast. Every page must start MainActivity from its home icon and close from its back icon.
 * showsAssetPage covers the asset pages and then calls homeAndBackWork, which all four tests end
 * with.
 */
package com.galsadex.mRescue.setting;

import static com.galsadex.mRescue.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;

@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

	/** The page loads its asset, which exists; home opens Main, back closes the page. */
	private static void showsAssetPage(Activity page, int webView, String asset) throws IOException {
		// Only the WebView's last load is checked, and it must be exactly the android_asset URL of
		// this path, so renaming or moving the asset breaks the test.
		assertEquals("file:///android_asset/" + asset, shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl());
		try (InputStream in = page.getAssets().open(asset)) {
			// read() returns -1 on an empty file, so this proves the asset exists and holds at
			// least one byte.
			assertTrue(in.read() >= 0);
		}
		homeAndBackWork(page);
	}

	private static void homeAndBackWork(Activity page) {
		// Home is tried first, while the page is still open; back comes last because it is
		// expected to finish the page.
		click(page, R.id.title_home_img);
		assertEquals(MainActivity.class.getName(), waitForStarted(page).getComponent().getClassName());
		click(page, R.id.title_back_img);
		assertTrue(page.isFinishing());
	}

	@Test
	public void userAgreementShowsFromSettings() throws IOException {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.use_protocol_rl);
		showsAssetPage(openNext(settings, UseProtocolActivity.class), R.id.webview_useProtocol, "settings/use_protocol.html");
	}

	@Test
	public void versionPageShowsTheVersionAndAnswersTheCheck() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.version_brief_rl);
		VersionBriefActivity version = openNext(settings, VersionBriefActivity.class);
		// The text is compared exactly, including the double space.
		assertEquals("Version  1.0", text(version, R.id.tv_version));
		click(version, R.id.btn_checknewversion);
		// The first check runs with the network up and expects the "not available" version reply.
		waitForToast(string(R.string.version_not_available));

		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		// Idling the main looper delivers the broadcast before the second click; without it the
		// broadcast would still be queued when the button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		click(version, R.id.btn_checknewversion);
		// After the no-connectivity broadcast, the same button must give the network toast
		// instead.
		waitForToast(string(R.string.net_not_available));
		homeAndBackWork(version);
	}

	@Test
	public void functionBriefShowsFromAnIntent() throws IOException {
		FunctionBriefActivity page = Robolectric.buildActivity(FunctionBriefActivity.class).setup().get();
		showsAssetPage(page, R.id.webview_function, "settings/function_brief.html");
	}

	@Test
	public void systemSettingsPageGoesHomeAndBack() {
		homeAndBackWork(Robolectric.buildActivity(SystemSettingActivity.class).setup().get());
	}
}

/*
 * Robolectric tests of the home screen. They check the banner built from a downloaded picture plus
 * bundled ones, the tiles that open each module, the exit dialog on Back, key handling, and that
 * the banner's thread ends after the screen is destroyed. The first test writes a picture into
 * external storage before `MainActivity` is built, because the banner reads from there during
 * setup.
 */
package com.galsadex.mRescue.home;

import static com.galsadex.mRescue.AppTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.aid.AidActivity_updated;
import com.galsadex.mRescue.knowledge.KOutlineActivity;
import com.galsadex.mRescue.mArchive.ArchiveActivity;
import com.galsadex.mRescue.riskassessment.RiskAssessmentActivity;
import com.galsadex.mRescue.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeShowsTheBannerAndOpensEachModule() throws IOException {
		// The picture goes into the `mRescue/adPictures` folder under the name the banner's first
		// page reads.
		File dir = new File(Environment.getExternalStorageDirectory(), "mRescue/adPictures");
		dir.mkdirs();
		Files.copy(Paths.get("stubs/server/pics/banner_1.png"), new File(dir, "advertising_default_1.png").toPath());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// page 1 from the downloaded picture (160x60), pages 2-4 the bundled ones (the banner turns on its own)
		ViewPager pager = main.findViewById(R.id.adv_pager);
		List<Integer> heights = new ArrayList<>();
		for (int page = 0; page < 4; page++) {
			// Each of the 4 pages is built through the adapter and its background bitmap height is
			// recorded; the downloaded picture is 60 high.
			View view = (View) pager.getAdapter().instantiateItem(pager, page);
			heights.add(((BitmapDrawable) view.getBackground()).getBitmap().getHeight());
		}
		assertEquals(60, (int) heights.get(0));
		// Exactly one page is 60 high, so pages 2 to 4 do not reuse the downloaded picture.
		assertEquals(1, heights.stream().filter(h -> h == 60).count());
		// One indicator child for each of the 4 pages.
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());

		int[] tiles = {R.id.navigation_aid, R.id.navigation_mArchive, R.id.navigation_knowledge, R.id.navigation_riskassessment,
				R.id.home_seeting_img};
		Class<?>[] screens = {AidActivity_updated.class, ArchiveActivity.class, KOutlineActivity.class, RiskAssessmentActivity.class,
				SettingActivity.class};
		// `tiles` and `screens` pair up by index; each click must start the screen at the same
		// index.
		for (int i = 0; i < tiles.length; i++) {
			click(main, tiles[i]);
			assertEquals(screens[i].getName(), waitForStarted(main).getComponent().getClassName());
		}
	}

	@Test
	public void backAsksBeforeTheAppExits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("退出", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aVolumeKeyOnHomeIsLeftToTheSystem() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theBannerThreadEndsWhenHomeIsDestroyed() {
		// Threads that already exist are recorded so that only a thread started by the home screen
		// can match.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		Thread[] banner = new Thread[1];
		// The new thread is the one whose stack shows a `MainActivity` inner class, matched by the
		// `$` suffix. It is stored in the array because the lambda cannot assign a local.
		waitUntil("the banner thread", () -> (banner[0] = Thread.getAllStackTraces().entrySet().stream()
				.filter(t -> !before.contains(t.getKey()) && Arrays.toString(t.getValue()).contains(MainActivity.class.getName() + "$"))
				.map(Map.Entry::getKey).findFirst().orElse(null)) != null);
		// Destroying the screen must make the loop stop; the interrupt below only cuts its wait
		// short.
		home.pause().stop().destroy();
		// wakes it from its 4 s pause between pages
		banner[0].interrupt();
		waitUntil("the banner thread to end", () -> !banner[0].isAlive());
	}
}

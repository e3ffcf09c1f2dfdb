/*
 * JUnit and the Robolectric runner serve only to boot the app. The single method alternates real
 * sleeps with main-looper time, so background threads and timed main-thread work both progress. It
 * follows at most one started activity, then walks the visible view tree for its texts and draws
 * the decor view into a bitmap. Native graphics mode is what makes that drawing produce real
 * pixels.
 */
package com.galsadex.mRescue;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Starts the app in Robolectric, its host, as the launcher does: the Application, then LaunchActivity
 * from the MAIN/LAUNCHER intent; lets the splash finish, then prints the screen it reaches (activity
 * name and visible texts) and writes a PNG of it to target/start-screen.png. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
		// Fifty rounds give about 5 s of wall time for worker threads and 5 s of virtual time for
		// the splash timers and for results they post to the main thread.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Only the first started activity is followed; if the splash started none, the splash
		// itself is printed and drawn.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			// asSubclass throws ClassCastException if the named class is not an Activity.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen: " + activity.getClass().getName());
		System.out.println("Texts: " + texts);
		// Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
		// still yields a 1×1 picture.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory; if target does not exist, FileOutputStream throws
		// FileNotFoundException.
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Subclasses such as Button count as TextView; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

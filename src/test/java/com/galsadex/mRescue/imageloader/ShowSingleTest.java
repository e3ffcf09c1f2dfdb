/*
 * Robolectric test of the single-picture screen. It shows the bitmap passed in the intent and uses
 * a tick that toggles the result it returns. The result is `RESULT_OK` with `flag_select` set to 0
 * when ticked and 1 when unticked, and the `size` extra is handed back unchanged.
 */
package com.galsadex.mRescue.imageloader;

import static com.galsadex.mRescue.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.imageloader.showview.ShowSingleActivity;

@RunWith(RobolectricTestRunner.class)
public class ShowSingleTest {

	/**
	 * Checks the result code, both extras (with -1 as the missing-extra default) and the resource
	 * the tick image was created from.
	 */
	private static void assertTick(ShowSingleActivity screen, int flag, int drawable) {
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(flag, shadowOf(screen).getResultIntent().getIntExtra("flag_select", -1));
		assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("size", -1));
		assertEquals(drawable, shadowOf(((ImageView) screen.findViewById(R.id.iv_select)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void showsThePictureAndTheTickDecidesTheResult() {
		Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowSingleActivity.class)
				.putExtra("bitmap", picture).putExtra("size", 3);
		ShowSingleActivity screen = Robolectric.buildActivity(ShowSingleActivity.class, intent).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_picure)).getDrawable()).getBitmap();
		assertEquals(8, shown.getWidth());
		assertEquals(6, shown.getHeight());
		// The screen opens ticked, with flag 0.
		assertTick(screen, 0, R.drawable.gou_selected);

		// Each click flips both the flag and the tick image.
		click(screen, R.id.iv_select);
		assertTick(screen, 1, R.drawable.gou_normal);
		click(screen, R.id.iv_select);
		assertTick(screen, 0, R.drawable.gou_selected);
	}
}

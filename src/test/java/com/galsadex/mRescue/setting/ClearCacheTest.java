/*
 * Checks that clearing the cache from settings wipes the cached centre and doctor rows in the
 * local database. It also wipes the app's directory on external storage and the update-date
 * preferences. The data is seeded first, so each store is known to be non-empty before the clear
 * runs. The first dialog is cancelled to show that nothing is cleared without confirming.
 */
package com.galsadex.mRescue.setting;

import static com.galsadex.mRescue.AppTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.aid.CpcEntity;
import com.galsadex.mRescue.aid.DoctorEntity;
import com.galsadex.mRescue.db.CpcDao;
import com.galsadex.mRescue.db.DoctorDao;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {

	@Test
	public void confirmedClearEmptiesTheCaches() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		// One row in each DAO table, one file under the mRescue directory on external storage and
		// one update-date preference, so each store the clear touches has something in it.
		CpcEntity cpc = new CpcEntity();
		cpc.setId(7);
		cpc.setName("缓存中心");
		new CpcDao(context).addCpc(Collections.singletonList(cpc));
		DoctorEntity doctor = new DoctorEntity();
		doctor.setId(8);
		doctor.setName("缓存医生");
		new DoctorDao(context).addDoctor(Collections.singletonList(doctor));
		File root = new File(Environment.getExternalStorageDirectory(), "mRescue");
		File picture = new File(root, "adPictures/advertising_default_1.png");
		picture.getParentFile().mkdirs();
		assertTrue(picture.createNewFile());
		SharedPreferences dates = context.getSharedPreferences("updateDatePre", Context.MODE_PRIVATE);
		dates.edit().putString("updateDate_1", "2024-05-01").commit();

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.clear_cache_rl);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		// After cancel, the centre row is still there, which shows the clear runs only on the ok
		// button.
		assertEquals(1, new CpcDao(context).queryCpc().size());

		click(settings, R.id.clear_cache_rl);
		// Each click of the row builds a new dialog, so the ok button is looked up on the latest
		// one.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitForToast(string(R.string.clear_cache_success));
		assertTrue(new CpcDao(context).queryCpc().isEmpty());
		assertTrue(new DoctorDao(context).queryDoctor(1, 10).isEmpty());
		assertFalse(picture.exists());
		// The directory itself stays, but nothing is left inside it, including the adPictures
		// subdirectory.
		assertEquals(0, root.list().length);
		assertTrue(dates.getAll().isEmpty());
	}
}

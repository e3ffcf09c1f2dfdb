/*
 * Robolectric tests that drive the archive screen through login, changing and viewing the head
 * picture, error messages and time statistics, each starting from a user that registerAndSaveUser
 * puts on the server and in the saved login. Robolectric only records the intents an activity
 * starts, so every test chains screens by hand: it takes the started intent, opens it as the next
 * activity, acts there, and hands that activity's result code back to its caller with
 * receiveResult. Media is registered under the MediaStore authority so the album screen finds the
 * test's pictures, and centre and shows judge what an ImageView displays by its pixels.
 */
package com.galsadex.mRescue.mArchive;

import static com.galsadex.mRescue.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.widget.GridView;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.LoginActivity;
import com.galsadex.mRescue.imageloader.album.AlbumSingleActivity;
import com.galsadex.mRescue.imageloader.showview.CropImageActivity;
import com.galsadex.mRescue.net.Account;
import com.galsadex.mRescue.util.MD5;

/**
 * NATIVE graphics give bitmaps real pixels, which centre, shows and the PNG files from
 * writePicture all depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchiveTest {

	@Test
	public void archiveTileAsksForLoginThenShowsTheUser() {
		String phone = registerAndSaveUser();
		// The saved login is cleared after registering, so the archive opens with no user and must
		// start the login screen, while the phone and password secret1 still work on the server.
		AccountManage.clearUser(RuntimeEnvironment.getApplication());
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		Intent loginIntent = waitForStarted(archive);
		LoginActivity login = open(loginIntent);
		type(login, R.id.user_name, phone);
		type(login, R.id.user_pwd, "secret1");
		click(login, R.id.user_login);
		waitUntil("login finished", login::isFinishing);
		// The login's result code and intent are handed back by hand; only after this does the
		// archive show the phone.
		shadowOf(archive).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(phone, text(archive, R.id.user_state));
	}

	@Test
	public void cameraPhotoIsCroppedUploadedAndShownAsHead() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		registerAndSaveUser();
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		click(archive, R.id.user_head);
		popupClick(R.id.item_popupwindows_changehead);
		popupClick(R.id.item_popupwindows_camera);
		Intent camera = waitForStarted(archive);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs: the test writes a red picture to the path the archive put in
		// EXTRA_OUTPUT and returns RESULT_OK with no data, so the archive must find the photo by
		// the path it chose itself.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(out.getPath()), Color.RED);
		shadowOf(archive).receiveResult(camera, Activity.RESULT_OK, null);
		Intent cropIntent = waitForStarted(archive);
		CropImageActivity crop = open(cropIntent);
		click(crop, R.id.tool_positive);
		// Waiting for isFinishing makes sure the upload is done and the result code set before it
		// is read.
		waitUntil("upload finished", crop::isFinishing);
		shadowOf(archive).receiveResult(cropIntent, shadowOf(crop).getResultCode(), null);
		// The head may not change at once, so the test polls until the centre pixel snaps to pure
		// red.
		waitUntil("red head", () -> centre((ImageView) archive.findViewById(R.id.user_head)) == Color.RED);
	}

	@Test
	public void albumPictureIsCroppedUploadedAndShownAsHead() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		registerAndSaveUser();
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/blue.png");
		writePicture(picture, Color.BLUE);
		// The provider is set up before the archive opens so the album screen's query reaches
		// Media; the inserted row carries the file path and the DCIM bucket name.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, picture.getPath());
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "DCIM");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		click(archive, R.id.user_head);
		popupClick(R.id.item_popupwindows_changehead);
		popupClick(R.id.item_popupwindows_Photo);
		Intent albumIntent = waitForStarted(archive);
		AlbumSingleActivity album = open(albumIntent);
		GridView grid = (GridView) album.findViewById(R.id.album_gridview);
		// The only inserted picture is the first grid cell; clicking it starts the crop from the
		// album, not from the archive.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent cropIntent = waitForStarted(album);
		CropImageActivity crop = open(cropIntent);
		click(crop, R.id.tool_positive);
		waitUntil("upload finished", crop::isFinishing);
		// Two hops: the crop's result goes to the album, which must then finish, and the album's
		// result goes to the archive that started it.
		shadowOf(album).receiveResult(cropIntent, shadowOf(crop).getResultCode(), null);
		assertTrue(album.isFinishing());
		shadowOf(archive).receiveResult(albumIntent, shadowOf(album).getResultCode(), null);
		waitUntil("blue head", () -> centre((ImageView) archive.findViewById(R.id.user_head)) == Color.BLUE);
	}

	/** The device's picture store, as the album screen queries it. */
	public static class Media extends ContentProvider {
		/**
		 * Each row holds _ID, DATA and BUCKET_DISPLAY_NAME in the column order of the cursor built
		 * in query; the id is the row's 1-based position, so the first insert gets id 1 and its
		 * returned URI ends in /1.
		 */
		private final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			rows.add(new Object[] {rows.size() + 1, v.get(MediaStore.Images.Media.DATA), v.get(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)});
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection, arguments and order are ignored: every query returns every
			// row, so the album lists each inserted picture.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
			for (Object[] row : rows) {
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void lookHeadShowsTheFullPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String phone = registerAndSaveUser();
		File picture = new File(Environment.getExternalStorageDirectory(), "green.png");
		writePicture(picture, Color.GREEN);
		// The green head is uploaded through Account with the MD5 of the password before the
		// archive opens, so the archive loads it when it starts.
		Account.submitMemberPic(RuntimeEnvironment.getApplication(), phone, MD5.getMD5("secret1"), Arrays.asList(picture));
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		waitUntil("head loaded", () -> centre((ImageView) archive.findViewById(R.id.user_head)) == Color.GREEN);
		click(archive, R.id.user_head);
		popupClick(R.id.item_popupwindows_lookhead);
		BigPicActivity big = openNext(archive, BigPicActivity.class);
		waitUntil("big picture", () -> centre((ImageView) big.findViewById(R.id.big_imageview)) == Color.GREEN);
	}

	@Test
	public void headErrorsShowTheirMessages() {
		// no head picture yet: the big picture fails with its message
		registerAndSaveUser();
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		// The placeholder drawable shows the head load has ended with no picture before the
		// full-size view is asked for.
		waitUntil("no head", () -> shows((ImageView) archive.findViewById(R.id.user_head), R.drawable.picreviewre_fresh_bg));
		click(archive, R.id.user_head);
		popupClick(R.id.item_popupwindows_lookhead);
		openNext(archive, BigPicActivity.class);
		waitForToast("图片加载失败,请稍候重试!");
		// no storage for the camera
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(archive, R.id.user_head);
		popupClick(R.id.item_popupwindows_changehead);
		popupClick(R.id.item_popupwindows_camera);
		waitForToast(string(R.string.no_external_storage));
		assertNull(shadowOf(archive).getNextStartedActivity());
		// a saved password the server no longer takes: its 101 message
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("pwd", MD5.getMD5("other")).commit();
		Robolectric.buildActivity(ArchiveActivity.class).setup();
		waitForToast("登录信息已失效，请重新登录");
	}

	@Test
	public void leavingTheArchiveRecordsItsTime() throws Exception {
		registerAndSaveUser();
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		// The main looper clock moves 73 seconds while the archive is open, so the time recorded
		// on leaving is exactly 73, as the server log line expects.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(73));
		click(archive, R.id.title_back_img);
		assertTrue(archive.isFinishing());
		waitUntil("module 2 time recorded", () -> serverLog().contains("statistic: module 2 time 73\n"));
	}

	/**
	 * Clicks a view in the most recently shown popup, then idles the main looper so the click's
	 * posted work runs; after changehead the latest popup is the second one, so the next call
	 * clicks in that.
	 */
	static void popupClick(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes a 300x300 picture of one colour as PNG, creating missing parent folders; PNG is
	 * lossless, so the colour comes back unchanged.
	 */
	static void writePicture(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * True only if the view shows a bitmap whose pixels equal those of the given drawable
	 * resource; any other kind of drawable gives false.
	 */
	static boolean shows(ImageView view, int drawable) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap()
				.sameAs(((BitmapDrawable) view.getResources().getDrawable(drawable, null)).getBitmap());
	}

	/**
	 * Returns 0 when the view shows no bitmap, which matches none of the tested colours, so a
	 * waitUntil keeps polling.
	 */
	static int centre(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Each channel is snapped: above 200 becomes 255, below 50 becomes 0, anything between
		// gives -1. A pixel of 230,20,10 comes back as Color.RED with alpha 255, while 128,0,0 has
		// a middle channel and is returned raw, equal to no test colour.
		int r = Color.red(c) > 200 ? 255 : Color.red(c) < 50 ? 0 : -1, g = Color.green(c) > 200 ? 255 : Color.green(c) < 50 ? 0 : -1,
				bl = Color.blue(c) > 200 ? 255 : Color.blue(c) < 50 ? 0 : -1;
		return r < 0 || g < 0 || bl < 0 ? c : Color.rgb(r, g, bl);
	}

	@Test
	public void cameraPhotoIsFoundWhenTheArchiveWasRecreatedMeanwhile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		registerAndSaveUser();
		// The controller is kept so the archive can be recreated while the camera is out; the new
		// instance gets the result and must still start the crop with the path the first instance
		// chose.
		ActivityController<ArchiveActivity> controller = Robolectric.buildActivity(ArchiveActivity.class).setup();
		click(controller.get(), R.id.user_head);
		popupClick(R.id.item_popupwindows_changehead);
		popupClick(R.id.item_popupwindows_camera);
		Intent camera = waitForStarted(controller.get());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(out.getPath()), Color.RED);
		ArchiveActivity archive = controller.recreate().get();
		shadowOf(archive).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(out.getPath(), waitForStarted(archive).getStringExtra("photoPath"));
	}

	@Test
	public void aCropThatCannotBeSavedIsNotUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		registerAndSaveUser();
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
		writePicture(photo, Color.RED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("photoPath", photo.getPath());
		// The crop opens directly with a photoPath extra, and storage is removed only after setup,
		// so the picture loads but saving the cropped copy fails.
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(crop, R.id.tool_positive);
		waitForToast(string(R.string.tip_submit_failure));
		// The crop stays open after the failure message, so no result goes back to a caller.
		assertFalse(crop.isFinishing());
	}
}

/*
 * Lets the user crop a photo and upload the crop as the account's avatar. onCreate loads the image
 * named by the "photoPath" extra into the clip view. The confirm button clips it, writes it as a
 * JPEG under the external mRescue/temp folder, and submits an upload task to the application
 * thread pool. The task runs Account.submitMemberPic off the UI thread and posts its result map to
 * mHandler. On errorCode 0 the handler deletes the temp files, sets UPLOAD_USER_PIC_OK as the
 * result and finishes; -1 shows a network error toast, and any other code shows the returned
 * errorMsg.
 */
package com.galsadex.mRescue.imageloader.showview;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.net.Account;
import com.galsadex.mRescue.util.BitmapUtil;
import com.galsadex.mRescue.widgets.ClipImageView;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CropImageActivity";
	/**
	 * Result code the caller receives through setResult when the upload returns errorCode 0.
	 */
	public static final int UPLOAD_USER_PIC_OK = 7;
	/**
	 * The what value on the message the upload task posts to mHandler; handleMessage reads only
	 * msg.obj.
	 */
	public static final int UPLOAD_USER_PIC = 8;
	private Button cancelBt;// 取消按钮
	private ClipImageView cricleImageView;// 圆形图片

	private Button toolPositiveBtn;// 确认按钮
	private Bitmap bitmap_back;
	private MProgressDialog loadDialog;
	private boolean isStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_crop);
		cancelBt = (Button) findViewById(R.id.cancel_btn);
		cancelBt.setOnClickListener(this);
		cricleImageView = (ClipImageView) findViewById(R.id.clip_imageview);
		toolPositiveBtn = (Button) findViewById(R.id.tool_positive);
		toolPositiveBtn.setOnClickListener(this);
		loadDialog = new MProgressDialog(this, "头像上传中...");
		String path = getIntent().getStringExtra("photoPath");
		Log.d("file", "CropImageActivity+++" + path);
		bitmap_back = BitmapUtil.revisionImage(path);

		cricleImageView.setImageBitmap(bitmap_back);
	}

	@Override
	public void onClick(View v) {
		isStop = true;
		if (v.getId() == R.id.cancel_btn) {
			finish();
		} else if (v.getId() == R.id.tool_positive) {
			// clip() returns the bitmap of the area chosen in the clip view; saveImg2TempFile
			// recycles it after a successful write.
			Bitmap bitmap = cricleImageView.clip();

			String path = saveImg2TempFile(bitmap);
			// A null path means external storage is not mounted or the write failed; the user sees
			// a failure toast and stays on this screen.
			if (path == null) {
				HintToast.makeText(this, getResources().getString(R.string.tip_submit_failure), false).show();
				return;
			}

			Log.d("file", "裁剪后的path+++" + path);
			upLoadUserPic(path);

		}

	}

	// 临时文件的名字
	// Returns null when storage is not mounted or the file cannot be written.
	private String saveImg2TempFile(Bitmap bitmap) {
		String path = null;
		String name = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory() + "/mRescue/temp/";
			// The millisecond clock gives each save a new file name, so earlier crops in the
			// folder are not overwritten.
			name = System.currentTimeMillis() + ".jpg";// 使用时间当名字
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, name);
			try {
				FileOutputStream fout = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				fout.flush();
				fout.close();
				// The bitmap is recycled only after the write succeeds; on an exception it is left
				// as is and null is returned.
				bitmap.recycle();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

		}
		// name stays null when storage is not mounted, so that case also returns null; otherwise
		// the result is the folder path plus the file name.
		return name == null ? null : path + name;

	}

	// 上传用户头像
	private void upLoadUserPic(String path) {
		// The dialog stays up until mHandler receives the task's result map and dismisses it.
		loadDialog.show();
		List<File> files = new ArrayList<File>();
		files.add(new File(path));

		// The stored user's name and password are handed to the task as the login for the upload
		// request.
		User user = AccountManage.getUser(this);
		Log.d("file", "上传头像+++" + user.getName());
		// 开启任务，上传用户头像
		MRescueApplication.getThreadPool().submit(new UserPicUpLoadTask(user.getName(), user.getPwd(), files));
	}

	// 清除临时裁剪过的头像
	private void clearTempFileWithPath() {
		String status = Environment.getExternalStorageState();
		// 检验是否存在SD卡
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			// Same folder saveImg2TempFile writes to; every file in it is deleted, not only the
			// current crop.
			String dirpath = Environment.getExternalStorageDirectory() + "/mRescue/temp";

			File fileDir = new File(dirpath);
			if (fileDir.exists()) {
				File[] files = fileDir.listFiles();
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	/**
	 * 监察Configuration变化
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views and finish the
	 * activity.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The task's map must hold an Integer under errorCode; unboxing a missing value throws
			// here.
			Map<String, Object> headMap = (Map<String, Object>) msg.obj;
			int errorCode = (Integer) headMap.get("errorCode");
			String errorMsg = String.valueOf(headMap.get("errorMsg"));
			loadDialog.dismiss();

			// 0 means success, -1 a network failure, and any other code a server error whose
			// errorMsg is shown as is.
			if (errorCode == 0) {
				clearTempFileWithPath();
				// The result is set before finish so the calling screen sees UPLOAD_USER_PIC_OK.
				setResult(UPLOAD_USER_PIC_OK);
				finish();
				overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);
			} else if (-1 == errorCode) {
				HintToast.makeText(CropImageActivity.this,
						MRescueApplication.mRes.getString(R.string.code_network_error), false).show();
			} else {

				HintToast.makeText(CropImageActivity.this, errorMsg, false).show();
			}

		}
	};

	/**
	 * 用户头像上传线程
	 *
	 */
	class UserPicUpLoadTask implements Runnable {
		String loginName;
		String password;
		List<File> files;

		public UserPicUpLoadTask(String loginName, String password, List<File> files) {
			this.loginName = loginName;
			this.password = password;
			this.files = files;
		}

		@Override
		public void run() {

			// Runs on a pool thread, so the blocking network call stays off the UI thread; its
			// result reaches the UI only through mHandler.
			Map<String, Object> resultMap = Account.submitMemberPic(CropImageActivity.this, loginName, password, files);
			Message msg = mHandler.obtainMessage();
			msg.what = UPLOAD_USER_PIC;
			msg.obj = resultMap;
			Log.d("file", "UserPicUpLoadTask");
			mHandler.sendMessage(msg);

		}

	}
}

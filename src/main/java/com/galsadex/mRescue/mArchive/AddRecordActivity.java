/*
 * Screen for adding a treatment record: hospital, then a doctor of that hospital, visit date,
 * optional comment and any number of camera photos. Choices come back through onActivityResult
 * into fields that submit checks. The upload runs on the application thread pool, and its result
 * returns to mHandler on the main thread, which reports the outcome and closes the screen on
 * success. Each photo is kept twice: as a thumbnail in the shared Bimp.bmp and as a file for
 * upload.
 */
package com.galsadex.mRescue.mArchive;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.account.AccountManage;
import com.galsadex.mRescue.account.User;
import com.galsadex.mRescue.imageloader.album.Bimp;
import com.galsadex.mRescue.net.TreatRecord;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.MProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 添加就诊记录：医院、科室医生、就诊日期、医生评语和可选的照片
 */
public class AddRecordActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CODE_HOSPITAL = 1;
	private static final int REQUEST_CODE_DOCTOR = 2;
	private static final int REQUEST_CODE_CAMERA = 3;
	private static final int MESSAGE_SUBMIT = 1;

	private TextView hospitalTV;
	private TextView doctorTV;
	private TextView dateTV;
	private EditText commentET;
	private LinearLayout picturesLayout;
	private MProgressDialog submitDialog;

	/**
	 * -1 means no hospital chosen yet; the doctor picker and submit both refuse to continue until
	 * a hospital result sets it.
	 */
	private int cpcId = -1;
	private String doctorId;
	/**
	 * Stays null until a date is picked, and submit requires it. year, month and day only seed the
	 * picker, with month zero-based as in Calendar.
	 */
	private String treatDate;
	private int year, month, day;
	/**
	 * Target file of the pending camera request. The capture result carries no path, so
	 * onActivityResult reads it from here.
	 */
	private File cameraFile;
	/**
	 * Kept in step with Bimp.bmp: addPicture adds to both lists or to neither.
	 */
	private List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_record);
		findViewById(R.id.title_back_img).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		findViewById(R.id.add_record_hospital).setOnClickListener(this);
		findViewById(R.id.add_record_doctor).setOnClickListener(this);
		findViewById(R.id.add_record_date).setOnClickListener(this);
		findViewById(R.id.add_record_camera).setOnClickListener(this);
		hospitalTV = (TextView) findViewById(R.id.tv_hospital);
		doctorTV = (TextView) findViewById(R.id.tv_doctor);
		dateTV = (TextView) findViewById(R.id.tv_date);
		commentET = (EditText) findViewById(R.id.et_comment);
		picturesLayout = (LinearLayout) findViewById(R.id.add_record_pictures);
		submitDialog = new MProgressDialog(this, getResources().getString(R.string.add_record_submitting));

		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a submit result still waiting in the queue, so it is not handled after the screen
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
		// Bimp.bmp is static, so without this the thumbnails would remain for the next screen that
		// reads it.
		Bimp.bmp.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_img:
			finish();
			break;
		case R.id.tv_submit:
			submit();
			break;
		case R.id.add_record_hospital:
			startActivityForResult(new Intent(this, SelectHospitalActivity.class), REQUEST_CODE_HOSPITAL);
			break;
		case R.id.add_record_doctor:
			if (cpcId == -1) {
				showToast(R.string.add_record_choose_hospital);
			} else {
				Intent intent = new Intent(this, DepartmentActivity.class);
				intent.putExtra("cpcId", cpcId);
				startActivityForResult(intent, REQUEST_CODE_DOCTOR);
			}
			break;
		case R.id.add_record_date: {
			DatePickerDialog dialog = new DatePickerDialog(this, mOnDateSetListener, year, month, day);
			// Caps the picker at today, so a visit date cannot lie in the future.
			dialog.getDatePicker().setMaxDate(new Date().getTime());
			dialog.show();
		}
			break;
		case R.id.add_record_camera:
			callCamera();
			break;
		default:
			break;
		}
	}

	private DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			AddRecordActivity.this.year = year;
			AddRecordActivity.this.month = month;
			AddRecordActivity.this.day = dayOfMonth;
			// Calendar months start at 0, hence month + 1: month 0 and day 5 format as -01-05
			// after the year.
			treatDate = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth);
			dateTV.setText(treatDate);
		}
	};

	private void callCamera() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showToast(R.string.add_record_no_storage);
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + "/mRescue/temp/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A millisecond timestamp gives each capture its own file, so earlier photos are not
		// overwritten.
		cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to cameraFile instead of returning it
		// in the result Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and cameras have nothing to apply. For the camera, this also avoids
		// adding a file that was never written.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_HOSPITAL) {
			cpcId = data.getIntExtra("cpcId", -1);
			hospitalTV.setText(data.getStringExtra("cpcName"));
			// 换了医院，之前选的医生作废
			doctorId = null;
			doctorTV.setText("");
		} else if (requestCode == REQUEST_CODE_DOCTOR) {
			doctorId = data.getStringExtra("doctorId");
			doctorTV.setText(data.getStringExtra("deptName") + " " + data.getStringExtra("doctorName"));
		} else if (requestCode == REQUEST_CODE_CAMERA) {
			addPicture(cameraFile);
		}
	}

	/**
	 * 照片缩小后加入Bimp.bmp并显示，文件留作上传
	 */
	private void addPicture(File file) {
		// Thumbnails are 64 dp square, which is 192 px at density 3. The loop picks the largest
		// power-of-two sample that keeps both sides at least that size, for example 8 for a
		// 4000x3000 photo, giving about 500x375.
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		// A missing or undecodable file stops here, before either list is touched.
		if (bitmap == null) {
			return;
		}
		Bimp.bmp.add(bitmap);
		files.add(file);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bitmap);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = size / 8;
		// Inserts before the layout's last child, so that child stays at the end as photos are
		// added.
		picturesLayout.addView(imageView, picturesLayout.getChildCount() - 1, params);
	}

	private void submit() {
		if (cpcId == -1) {
			showToast(R.string.add_record_choose_hospital);
			return;
		}
		if (doctorId == null || doctorId.equals("")) {
			showToast(R.string.add_record_choose_doctor);
			return;
		}
		if (treatDate == null) {
			showToast(R.string.add_record_choose_date);
			return;
		}
		final TreatRecordEntity entity = new TreatRecordEntity();
		entity.setTreatDate(treatDate);
		entity.setDoctID(doctorId);
		entity.setDocComment(commentET.getText().toString().trim());
		// Copy taken on the main thread, so photos added while the upload runs do not change the
		// list being sent.
		final List<File> upFiles = new ArrayList<File>(files);
		submitDialog.show();
		MRescueApplication.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				User user = AccountManage.getUser(AddRecordActivity.this);
				Object result;
				if (upFiles.isEmpty()) {
					result = TreatRecord.submitTreatRecord(AddRecordActivity.this, entity,
							user.getName(), user.getPwd());
				} else {
					result = TreatRecord.submitTreatRecordWithPic(AddRecordActivity.this, entity,
							user.getName(), user.getPwd(), upFiles);
				}
				mHandler.obtainMessage(MESSAGE_SUBMIT, result).sendToTarget();
			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MESSAGE_SUBMIT) {
				return;
			}
			submitDialog.dismiss();
			int errorCode;
			Object errorMsg = null;
			// The result is either a map holding errorCode and an optional errorMsg, or a bare
			// Integer code. 0 means success, -1 a network error, and any other code a failure
			// shown with its message when present.
			if (msg.obj instanceof Map) {
				Map<?, ?> map = (Map<?, ?>) msg.obj;
				errorCode = (Integer) map.get("errorCode");
				errorMsg = map.get("errorMsg");
			} else {
				errorCode = (Integer) msg.obj;
			}
			if (errorCode == 0) {
				showToast(R.string.add_record_success);
				setResult(RESULT_OK);
				finish();
			} else if (errorCode == -1) {
				showToast(R.string.code_network_error);
			} else {
				HintToast.makeText(AddRecordActivity.this,
						getResources().getString(R.string.add_record_failure)
								+ (errorMsg == null ? "" : String.valueOf(errorMsg)), false).show();
			}
		}
	};

	private void showToast(int resId) {
		HintToast.makeText(this, getResources().getString(resId), false).show();
	}
}

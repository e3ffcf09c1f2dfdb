/*
 * Shows the app's current version and the last recorded update time, and holds the update flow. A
 * background check fetches an XML descriptor from the configured server and parses it into an
 * UpdateInfo. It stores the descriptor's date and, when the version is newer, posts a message to
 * mHandler so the dialog opens on the main thread. On confirm, older platforms download the APK on
 * a worker thread behind a progress dialog, and newer ones hand the download to the system
 * DownloadManager. mUpdateInfo, InstallUtil.apkFile, BASE_URL_UPDATE and preferences are shared
 * between these threads, and onCreate must set them before any check or download builds a URL.
 */
package com.galsadex.mRescue.setting;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.wheel.widget.VersionDialog;
import com.galsadex.mRescue.widgets.HintToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 版本简介
 */
public class VersionBriefActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each code selects one branch of mHandler.handleMessage. Worker threads send them with
	 * sendEmptyMessage so that dialog and toast work runs on the thread that owns the handler.
	 */
	private static final int SUCCESS_GET_UPDATEINFO = 0;
	private static final int FAILURE_GET_UPDATEINFO = 1;
	private static final int SUCCESS_DOWNLOAD_APK = 2;
	private static final int FAILURE_DOWNLOAD_APK = 3;
	private static final int CONN_SERVER_ERROR = 5;
	
	/**
	 * Assigned by CheckVersionTask on a worker thread and read later by the handler and
	 * DownloadApkTask; it stays null until a check parses a descriptor.
	 */
	InstallUtil.UpdateInfo mUpdateInfo;
	/**
	 * Created only on the pre-ICE_CREAM_SANDWICH path; the download thread sets its max and
	 * progress, and both download result messages dismiss it.
	 */
	ProgressDialog mpd;
	// 远程服务器地址
	private String BASE_URL_UPDATE;
	
	/**
	 * Holds the date from the last fetched descriptor under the key "mUpdateInfo", which onCreate
	 * displays.
	 */
	private SharedPreferences sp;
	DownloadManager downloadManager;
	/**
	 * Id returned by DownloadManager.enqueue, also persisted under "reference" in preferences.
	 */
	private long reference;
	SharedPreferences preferences;
	private ImageView titleBackBtn, titleHomeBtn;  //返回, 主菜单
	private TextView tv_version, tv_updateTime;
	
	/**
	 * The no-argument constructor binds to the looper of the thread creating the activity, so
	 * messages from the worker threads are handled there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_UPDATEINFO:
				if (!InstallUtil.apkDir.exists()) {
					InstallUtil.apkDir.mkdirs();
				}
				
				// The file is named after the descriptor's url value inside apkDir, and its path
				// is persisted under "apkFileName".
				InstallUtil.apkFile = new File(InstallUtil.apkDir, mUpdateInfo.getUrl());
				preferences.edit().putString("apkFileName", InstallUtil.apkFile.getPath()).commit();
				
				VersionDialog.build(
						VersionBriefActivity.this,
						getResources().getString(R.string.version_upgrade_reminder),
						mUpdateInfo.getDescription(),
						getResources().getString(
								R.string.found_latest_version)
								+ mUpdateInfo.getVersion())
						.setPositiveButton(getResources()
								.getString(R.string.update_now),
								new VersionDialog.MOnClickListener() {

									@Override
									public void onClick(View v) {
										super.onClick(v);
										// Below ICE_CREAM_SANDWICH the app streams the file itself
										// with a progress dialog; otherwise DownloadManager writes
										// directly to apkFile.
										if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
											mpd = new ProgressDialog(
													VersionBriefActivity.this);
											mpd.setCancelable(true);
											mpd.setCanceledOnTouchOutside(true);
											mpd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
											mpd.setMessage(getResources()
													.getString(
															R.string.downloading_the_latest_apk));
											// This button only dismisses the dialog; the download
											// thread keeps running and still updates mpd.
											mpd.setButton(
													AlertDialog.BUTTON_POSITIVE,
													getResources()
													.getString(
															R.string.go_behind_the_scenes),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});
											mpd.show();

											// 新线程下载安装包
											new Thread(new DownloadApkTask())
											.start();
										} else {
											// 通过系统下载APK
											HintToast.makeText(
													VersionBriefActivity.this,
													getResources()
													.getString(
															R.string.apk_to_start_the_download_info),
															false).show();
											// Same URL that DownloadApkTask builds: base "B" and
											// url "a.apk" give "B/a.apk".
											Uri uri = Uri.parse(BASE_URL_UPDATE + "/"
													+ mUpdateInfo.getUrl());
											
											DownloadManager.Request request = new DownloadManager.Request(uri);
											request.setDestinationUri(Uri.fromFile(InstallUtil.apkFile));
											request.setTitle(getResources()
													.getString(R.string.app_name));
											request.setDescription(mUpdateInfo
													.getUrl());
											reference = downloadManager
													.enqueue(request);
											//保存reference，供点击通知时使用
											preferences.edit().putLong("reference", reference).commit();
										}
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.later),
								new VersionDialog.MOnClickListener() {
									@Override
									public void onClick(View v) {
										super.onClick(v);
									}
								}).show();

				break;

			case FAILURE_GET_UPDATEINFO:
				HintToast.makeText(
						VersionBriefActivity.this,
						getResources().getString(
								R.string.access_to_updated_information_failure),
						false).show();
				break;

			// Sent only after DownloadApkTask has written and closed apkFile, so the installer
			// gets the complete file.
			case SUCCESS_DOWNLOAD_APK:
				mpd.dismiss();
				InstallUtil.installApk(VersionBriefActivity.this, InstallUtil.apkFile);
				break;

			case FAILURE_DOWNLOAD_APK:
				mpd.dismiss();
				break;
				
			case CONN_SERVER_ERROR:
				Toast.makeText(VersionBriefActivity.this, "更新服务器连接异常，请稍后再试！", Toast.LENGTH_LONG).show();
				
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_version_brief);
	
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		
		sp = getSharedPreferences("mUpdateInfo", Context.MODE_PRIVATE);
		
		titleBackBtn = (ImageView)findViewById(R.id.title_back_img);
		titleBackBtn.setOnClickListener(this);
		
		titleHomeBtn = (ImageView)findViewById(R.id.title_home_img);
		titleHomeBtn.setOnClickListener(this);
		
        tv_version = (TextView)findViewById(R.id.tv_version);
        
        tv_updateTime = (TextView)findViewById(R.id.tv_update_time);
        // A missing key yields "", which leaves the update-time view untouched.
        if(!sp.getString("mUpdateInfo","").isEmpty()){
        	tv_updateTime.setVisibility(View.VISIBLE);
        	tv_updateTime.setText("版本跟新时间" + sp.getString("mUpdateInfo", ""));
        }
        tv_version.setText("Version  " + InstallUtil.getCurrentVersion(this));
        
		// Must be assigned before any task builds a request URL from it.
		BASE_URL_UPDATE = getResources().getString(R.string.base_url_update);
		preferences = getSharedPreferences(getResources().getString(R.string.version_preferences), Context.MODE_PRIVATE);
		
	}
	
	

	@Override
	public void onClick(View v) {
		// The check button does not start a version check here; it only toasts either a
		// network-unavailable or a version-not-available message.
		if(R.id.title_back_img == v.getId()){
			this.finish();
		}else if(R.id.title_home_img == v.getId()){
			redirectToMain();
		}else if (R.id.btn_checknewversion == v.getId()) {
			if (!MRescueApplication.getInstance().isNetAvailable()) {
				HintToast.makeText(this, getResources().getString(R.string.net_not_available), false).show();
			} else {
				HintToast.makeText(this, getResources().getString(R.string.version_not_available), false).show();
			}
		}
	}
	
	/**
	 * Starts MainActivity without finishing this activity, so it stays on the back stack.
	 */
	private void redirectToMain() {

		Intent intent = new Intent(this, MainActivity.class);

		startActivity(intent);
	}

	/**
	 * 获得服务器包内升级信息.
	 * 
	 * @param urlPath
	 *            升级信息包的URL链接地址.
	 * @return 升级信息对象 UpdateInfo.
	 */
	private InstallUtil.UpdateInfo getUpdateInfo(String urlPath) {
		// Returns null in two ways: a non-200 response also posts CONN_SERVER_ERROR, while a
		// malformed URL, an I/O error or a parse error only print a stack trace. The updateInfo
		// start tag must precede version, url and description, because those branches write into
		// the object it creates.
		InstallUtil.UpdateInfo updateInfo = null;
		try {
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect phase has a 5000 ms limit; reads have no timeout set here.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			Log.d("test", "responseCode:"+conn.getResponseCode());
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();// 从网络获取输入流.
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				
				int event_type = parser.getEventType();
				// 升级信息包都有哪些信息.都在xml文件里设置.
				while (event_type != XmlPullParser.END_DOCUMENT) {
					switch (event_type) {
					case XmlPullParser.START_TAG:
						if ("updateInfo".equals(parser.getName())) {
							updateInfo = new InstallUtil.UpdateInfo();
						} else if ("version".equals(parser.getName())) {
							updateInfo.setVersion(parser.nextText());
						} else if ("url".equals(parser.getName())) {
							updateInfo.setUrl(parser.nextText());
						} else if ("description".equals(parser.getName())) {
							updateInfo.setDescription(parser.nextText());
						}
						break;
					}
					// nextText leaves the parser on the matching END_TAG, so next() moves on to
					// the following sibling.
					event_type = parser.next();
				}
				
				in.close();
				return updateInfo;
			}else {
				mHandler.sendEmptyMessage(CONN_SERVER_ERROR);
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从服务器下载apk安装包.
	 */
	private class DownloadApkTask implements Runnable {
		/**
		 * Runs on its own thread, and mpd must already exist because progress is pushed into it
		 * directly.
		 */
		public void run() {
			FileOutputStream fos = null;
			try {
				URL url = new URL(BASE_URL_UPDATE + "/" + mUpdateInfo.getUrl());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// getContentLength returns -1 when the server sends no length, leaving the bar
					// without a usable maximum.
					mpd.setMax(conn.getContentLength());
					InputStream in = conn.getInputStream();// 从网络获取输入流.

					fos = new FileOutputStream(InstallUtil.apkFile);
					byte[] buffer = new byte[1024];
					int len = 0;
					int total = 0;
					while (true) {
						len = in.read(buffer);
						if (len == -1) {
							break;
						}
						fos.write(buffer, 0, len);
						total += len;
						// Progress is the running byte count: reads of 1024, 1024 and 500 bytes
						// give 2548.
						mpd.setProgress(total);
					}
					fos.close();
					in.close();
					// Posted only after both streams are closed, so the file is complete before
					// installation starts.
					mHandler.sendEmptyMessage(SUCCESS_DOWNLOAD_APK);
				} else {
					mHandler.sendEmptyMessage(FAILURE_DOWNLOAD_APK);
				}
			} catch (Exception e) {
				// Any exception, including a failure to open apkFile, dismisses the dialog through
				// the failure message.
				mHandler.sendEmptyMessage(FAILURE_DOWNLOAD_APK);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检测新版本
	 */
	private class CheckVersionTask implements Runnable {
		@Override
		public void run() {
			// 从资源文件获取服务器 地址
			mUpdateInfo = getUpdateInfo(BASE_URL_UPDATE
					+ "/updateinfo.xml");
			if (mUpdateInfo==null) {
				Log.d("test", "mUpdateInfo == null");
			}
			if (mUpdateInfo != null) {
				// The date is saved before the version comparison, so the update time is recorded
				// even when no update is needed.
				sp.edit().putString("mUpdateInfo", mUpdateInfo.getDate()).commit();
				Log.d("test", "before if (mUpdateInfo.needUpdate");
				// Deleting old APKs runs on a separate thread, concurrently with the dialog being
				// shown.
				if (mUpdateInfo.needUpdate(InstallUtil.getCurrentVersion(VersionBriefActivity.this))) {
					// 启动一个线程来删除之前存在的历史版本
					new Thread() {
						@Override
						public void run() {
							InstallUtil.deleteOldApk(InstallUtil.apkDir);
						}
					}.start();
					mHandler.sendEmptyMessage(SUCCESS_GET_UPDATEINFO);
				} else {
					// prepare gives this worker thread a message queue so the toast can be shown
					// from it, and loop then runs that queue.
					Looper.prepare();
					HintToast.makeText(
							VersionBriefActivity.this,
							getResources().getString(
									R.string.already_is_latest_version), false)
									.show();
					Looper.loop();
					Looper.myLooper().quit();
				}
			}
		}
	}

	
}

/*
 * Static helpers for app updates. apkDir names the download folder, deleteOldApk removes earlier
 * packages there, installApk hands a file to the system installer, and UpdateInfo decides from
 * getCurrentVersion whether the server offers a newer version.
 */
package com.galsadex.mRescue.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 版本升级：APK的下载目录、安装和版本号
 */
public class InstallUtil {
	public static File apkDir = new File(Environment.getExternalStorageDirectory(), "mRescue/download");
	/**
	 * Static and mutable; nothing in this class assigns it.
	 */
	public static File apkFile;

	/**
	 * 删除目录中以前下载的APK
	 */
	public static void deleteOldApk(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Only names ending in .apk are deleted. Other files and subdirectories stay.
				if (file.getName().endsWith(".apk")) {
					file.delete();
				}
			}
		}
	}

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets the install screen start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 当前应用的版本名（versionName），取不到时为null
	 */
	public static String getCurrentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 服务器updateinfo.xml中的升级信息
	 */
	public static class UpdateInfo {
		private String version;
		private String url;
		private String description;
		private String date;

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getDate() {
			return date;
		}

		/**
		 * 按"."分段逐段比较数字，服务器版本更高时需要升级，例如1.10比1.9新
		 */
		public boolean needUpdate(String currentVersion) {
			// A missing version on either side never triggers an update.
			if (version == null || currentVersion == null) {
				return false;
			}
			String[] server = version.trim().split("\\.");
			String[] current = currentVersion.trim().split("\\.");
			try {
				// The shorter version is padded with zeros. Server 1.2.1 against current 1.2
				// compares 1 with 0 at the third part, so it is an update, while 1.2.0 against 1.2
				// is equal and is not.
				for (int i = 0; i < Math.max(server.length, current.length); i++) {
					int s = i < server.length ? Integer.parseInt(server[i]) : 0;
					int c = i < current.length ? Integer.parseInt(current[i]) : 0;
					if (s != c) {
						return s > c;
					}
				}
				return false;
			} catch (NumberFormatException e) {
				// If either version has a non-numeric part, such as 1.2b, the comparison falls
				// back to plain text inequality, so any difference counts as an update.
				return !version.equals(currentVersion);
			}
		}
	}
}

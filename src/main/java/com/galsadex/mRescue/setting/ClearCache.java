/*
 * Static helpers that each clear one kind of cached data: database rows, files on external
 * storage, or stored preferences. They are independent of each other and can be called in any
 * order.
 */
package com.galsadex.mRescue.setting;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.db.DBHelper;

import java.io.File;

/**
 * 清理缓存：本地数据库、SD卡mRescue目录下的文件、广告图片的更新日期
 */
public class ClearCache {

	public static void clearDataBase(Context context) {
		// Deleting with a null where clause removes every row of the two tables; the tables
		// themselves remain.
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		db.delete(DBHelper.TABLE_CPC, null, null);
		db.delete(DBHelper.TABLE_DOCTOR, null, null);
	}

	/**
	 * 删除<SD卡>/mRescue下的所有文件（adPictures、temp、imgCache、download、日志），目录本身保留
	 */
	public static void clearFile() {
		deleteContents(new File(Environment.getExternalStorageDirectory(), "mRescue"));
	}

	/**
	 * 清除广告图片的更新日期，下次启动时重新下载
	 */
	public static void clearImgUpdateDate() {
		MRescueApplication.getInstance().getSharedPreferences("updateDatePre", Context.MODE_PRIVATE).edit().clear()
				.commit();
	}

	/**
	 * Depth first: a subdirectory is emptied before its own delete, because File.delete does not
	 * remove a non-empty directory. A missing or unreadable directory gives null and nothing
	 * happens. Individual delete failures are ignored.
	 */
	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteContents(file);
				}
				file.delete();
			}
		}
	}
}

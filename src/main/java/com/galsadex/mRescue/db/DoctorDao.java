/*
 * Caches doctors in the doctor table through the shared DBHelper and reads them back one page at a
 * time. addDoctor upserts by server id in a single transaction, the same way CpcDao stores
 * centres.
 */
package com.galsadex.mRescue.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsadex.mRescue.aid.DoctorEntity;

import java.util.ArrayList;
import java.util.List;

public class DoctorDao {
	private DBHelper helper;

	public DoctorDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	public void addDoctor(List<DoctorEntity> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (DoctorEntity doctor : list) {
				ContentValues values = new ContentValues();
				values.put("id", doctor.getId());
				values.put("name", doctor.getName());
				values.put("level", doctor.getLevel());
				values.put("cpcName", doctor.getCpcName());
				values.put("isDefault", doctor.getIsDefault());
				values.put("icon", doctor.getIcon());
				// Replacing on a repeated id keeps one row per doctor, so saving an overlapping or
				// repeated page does not duplicate anyone.
				db.insertWithOnConflict(DBHelper.TABLE_DOCTOR, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @param pageNo 从1开始
	 */
	public List<DoctorEntity> queryDoctor(int pageNo, int pageSize) {
		List<DoctorEntity> list = new ArrayList<DoctorEntity>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// OFFSET is (pageNo - 1) * pageSize: pageNo 3 with pageSize 10 skips 30 rows and returns
		// at most the next 10, and a page past the end gives an empty list. There is no ORDER BY,
		// so page contents follow SQLite's row order.
		Cursor c = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_DOCTOR + " LIMIT ? OFFSET ?",
				new String[] { String.valueOf(pageSize), String.valueOf((pageNo - 1) * pageSize) });
		while (c.moveToNext()) {
			DoctorEntity doctor = new DoctorEntity();
			doctor.setId(c.getInt(c.getColumnIndex("id")));
			doctor.setName(c.getString(c.getColumnIndex("name")));
			doctor.setLevel(c.getString(c.getColumnIndex("level")));
			doctor.setCpcName(c.getString(c.getColumnIndex("cpcName")));
			doctor.setIsDefault(c.getInt(c.getColumnIndex("isDefault")));
			doctor.setIcon(c.getString(c.getColumnIndex("icon")));
			list.add(doctor);
		}
		c.close();
		return list;
	}
}

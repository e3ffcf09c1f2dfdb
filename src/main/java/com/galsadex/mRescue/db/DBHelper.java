/*
 * Owns the local SQLite file with two cache tables, cpc and doctor, whose columns match what
 * CpcDao and DoctorDao write. Both DAOs reach it through getInstance. An upgrade drops and
 * recreates both tables, so all cached rows are discarded whenever VERSION rises.
 */
package com.galsadex.mRescue.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地缓存数据库：胸痛中心(cpc)和医生(doctor)列表。id为服务器id，再次保存时覆盖。
 * One shared instance per application; its database stays open (SQLiteDatabase is thread-safe).
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mRescue.db";
	private static final int VERSION = 1;
	public static final String TABLE_CPC = "cpc";
	public static final String TABLE_DOCTOR = "doctor";

	private static DBHelper instance;
	private Context context;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	public static synchronized DBHelper getInstance(Context context) {
		// The instance always stores the application context, so calls from any activity of the
		// app return the same helper. The identity check rebuilds it only when a different
		// application context is seen.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CPC + " (id INTEGER PRIMARY KEY, name TEXT, address TEXT, lng REAL, lat REAL,"
				+ " phone TEXT, distance TEXT, isDefault INTEGER, smallIcon TEXT, level INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_DOCTOR + " (id INTEGER PRIMARY KEY, name TEXT, level TEXT,"
				+ " cpcName TEXT, isDefault INTEGER, icon TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CPC);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCTOR);
		onCreate(db);
	}
}

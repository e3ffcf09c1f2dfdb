/*
 * Writes and reads the cached centre list in the cpc table through the shared DBHelper. addCpc
 * upserts by server id inside one transaction. queryCpc rebuilds an entity from every row,
 * unordered, so that callers such as LoadLocalFile can sort them.
 */
package com.galsadex.mRescue.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsadex.mRescue.aid.CpcEntity;

import java.util.ArrayList;
import java.util.List;

public class CpcDao {
	private DBHelper helper;

	public CpcDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	public void addCpc(List<CpcEntity> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// One transaction for the whole list makes the rows appear together. If anything in the
		// loop throws, endTransaction runs without setTransactionSuccessful and none of the rows
		// are kept.
		db.beginTransaction();
		try {
			for (CpcEntity cpc : list) {
				ContentValues values = new ContentValues();
				values.put("id", cpc.getId());
				values.put("name", cpc.getName());
				values.put("address", cpc.getAddress());
				values.put("lng", cpc.getLng());
				values.put("lat", cpc.getLat());
				values.put("phone", cpc.getPhone());
				values.put("distance", cpc.getDistance());
				values.put("isDefault", cpc.getIsDefault());
				values.put("smallIcon", cpc.getSmallIcon());
				values.put("level", cpc.getLevel());
				// CONFLICT_REPLACE turns a repeated id into an overwrite, so refreshing the list
				// never duplicates a centre. An empty list commits nothing.
				db.insertWithOnConflict(DBHelper.TABLE_CPC, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<CpcEntity> queryCpc() {
		List<CpcEntity> list = new ArrayList<CpcEntity>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// All columns with no selection or ORDER BY, so rows come back in SQLite's own storage
		// order.
		Cursor c = db.query(DBHelper.TABLE_CPC, null, null, null, null, null, null);
		while (c.moveToNext()) {
			CpcEntity cpc = new CpcEntity();
			cpc.setId(c.getInt(c.getColumnIndex("id")));
			cpc.setName(c.getString(c.getColumnIndex("name")));
			cpc.setAddress(c.getString(c.getColumnIndex("address")));
			cpc.setLng(c.getDouble(c.getColumnIndex("lng")));
			cpc.setLat(c.getDouble(c.getColumnIndex("lat")));
			cpc.setPhone(c.getString(c.getColumnIndex("phone")));
			cpc.setDistance(c.getString(c.getColumnIndex("distance")));
			cpc.setIsDefault(c.getInt(c.getColumnIndex("isDefault")));
			cpc.setSmallIcon(c.getString(c.getColumnIndex("smallIcon")));
			cpc.setLevel(c.getInt(c.getColumnIndex("level")));
			list.add(cpc);
		}
		c.close();
		return list;
	}
}

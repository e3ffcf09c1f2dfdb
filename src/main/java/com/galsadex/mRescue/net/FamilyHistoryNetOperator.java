/*
 * Sends and fetches a user's family-history record, which is fourteen string fields named
 * RecordFamilyHistory1 to RecordFamilyHistory14. Submitting reads the credentials from the "user"
 * shared preferences and copies the entity into the form through assignValue. Fetching takes the
 * credentials from the caller and rebuilds an entity through assembleData. Both post to the shared
 * base URL and return a map with errorCode (-1 when no reply) and errorMsg, plus "entity" on a
 * fetch that found data. assignValue and assembleData use the same key names, so a key renamed in
 * one must be renamed in the other.
 */
package com.galsadex.mRescue.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.mArchive.FamilyHistoryEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家族史相关的网络操作
 */
public class FamilyHistoryNetOperator
{
	/**
	 * 提交家族史信息
	 * 
	 * @param context
	 * @param entity
	 *            实体
	 * @return Map errorCode-错误码
	 */
	public static Map<String, Object> submitFamilyHistory(Context context,
			FamilyHistoryEntity entity)
	{
		// When no credentials have been stored, both fall back to empty strings, and those are
		// still sent.
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		String loginName = sp.getString("name", "");
		String password = sp.getString("pwd", "");

		Resources res = context.getResources();
		String url = res.getString(R.string.base_url);
		String method = res.getString(R.string.method_submit_family_history);
		Map<String, String> params = new HashMap<String, String>();

		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		// Runs after method and credentials are in place, adding the fourteen family-history
		// fields to the same form map.
		assignValue(params, entity);

		Map<String, Object> map = new HashMap<String, Object>();
		String result = HttpUtil.http_post(url, params);
		if (result != null)
		{
			try
			{
				JSONObject mObject = new JSONObject(result);
				map.put("errorCode", mObject.getInt("errorCode"));
				// errorMsg is stored with get, so its value keeps whatever JSON type the server
				// sent.
				map.put("errorMsg", mObject.get("errorMsg"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// A null reply gives a map holding only errorCode -1.
			map.put("errorCode", -1);
		}
		return map;
	}

	/**
	 * 赋值
	 * 
	 * @param params
	 * @param entity
	 */
	static void assignValue(Map<String, String> params,
			FamilyHistoryEntity entity)
	{
		// Each getter's value is put as is, so a null field becomes a null value in the form map.
		params.put("RecordFamilyHistory1", entity.getRecordFamilyHistory1());
		params.put("RecordFamilyHistory2", entity.getRecordFamilyHistory2());
		params.put("RecordFamilyHistory3", entity.getRecordFamilyHistory3());
		params.put("RecordFamilyHistory4", entity.getRecordFamilyHistory4());
		params.put("RecordFamilyHistory5", entity.getRecordFamilyHistory5());
		params.put("RecordFamilyHistory6", entity.getRecordFamilyHistory6());
		params.put("RecordFamilyHistory7", entity.getRecordFamilyHistory7());
		params.put("RecordFamilyHistory8", entity.getRecordFamilyHistory8());
		params.put("RecordFamilyHistory9", entity.getRecordFamilyHistory9());
		params.put("RecordFamilyHistory10", entity.getRecordFamilyHistory10());
		params.put("RecordFamilyHistory11", entity.getRecordFamilyHistory11());
		params.put("RecordFamilyHistory12", entity.getRecordFamilyHistory12());
		params.put("RecordFamilyHistory13", entity.getRecordFamilyHistory13());
		params.put("RecordFamilyHistory14", entity.getRecordFamilyHistory14());

	}

	/**
	 * 从服务器获取家族史信息
	 * 
	 * @param context
	 * @param loginName
	 * @param password
	 * @return
	 */
	public static Map<String, Object> getFamilyHistory(Context context,
			String loginName, String password)
	{
		Resources res = context.getResources();
		String url = res.getString(R.string.base_url);
		String method = res.getString(R.string.method_get_family_history);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);

		String result = HttpUtil.http_post(url, params);
		Map<String, Object> map = new HashMap<String, Object>();
		if (result != null)
		{
			try
			{
				JSONObject mObject = new JSONObject(result);
				// optJSONObject returns null when familyInfo is absent or not an object, so the
				// map then lacks "entity" instead of the call failing.
				JSONObject cObject = mObject.optJSONObject("familyInfo");
				// familyInfo is looked up first, but nothing is stored until this line; a missing
				// errorCode throws here and leaves the map empty.
				map.put("errorCode", mObject.getInt("errorCode"));
				map.put("errorMsg", mObject.get("errorMsg"));
				if (cObject != null)
				{
					FamilyHistoryEntity entity = new FamilyHistoryEntity();
					// assembleData catches its own JSONException, so the entity is put in the map
					// even when some fields could not be read.
					assembleData(entity, cObject);
					map.put("entity", entity);
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			map.put("errorCode", -1);
		}
		return map;
	}

	/**
	 * 组装数据
	 * 
	 * @param entity
	 * @param cObject
	 */
	static void assembleData(FamilyHistoryEntity entity, JSONObject cObject)
	{
		// Fields are read in order, and the first missing key throws, leaving that field and every
		// later one at the entity's initial values.
		try
		{
			entity.setRecordFamilyHistory1(cObject
					.getString("RecordFamilyHistory1"));
			entity.setRecordFamilyHistory2(cObject
					.getString("RecordFamilyHistory2"));
			entity.setRecordFamilyHistory3(cObject
					.getString("RecordFamilyHistory3"));
			entity.setRecordFamilyHistory4(cObject
					.getString("RecordFamilyHistory4"));
			entity.setRecordFamilyHistory5(cObject
					.getString("RecordFamilyHistory5"));
			entity.setRecordFamilyHistory6(cObject
					.getString("RecordFamilyHistory6"));
			entity.setRecordFamilyHistory7(cObject
					.getString("RecordFamilyHistory7"));
			entity.setRecordFamilyHistory8(cObject
					.getString("RecordFamilyHistory8"));
			entity.setRecordFamilyHistory9(cObject
					.getString("RecordFamilyHistory9"));
			entity.setRecordFamilyHistory10(cObject
					.getString("RecordFamilyHistory10"));
			entity.setRecordFamilyHistory11(cObject
					.getString("RecordFamilyHistory11"));
			entity.setRecordFamilyHistory12(cObject
					.getString("RecordFamilyHistory12"));
			entity.setRecordFamilyHistory13(cObject
					.getString("RecordFamilyHistory13"));
			entity.setRecordFamilyHistory14(cObject
					.getString("RecordFamilyHistory14"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}

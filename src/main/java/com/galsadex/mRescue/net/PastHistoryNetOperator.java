/*
 * Sends and fetches one user's past medical history record. submitPastHistory reads the stored
 * login from the "user" SharedPreferences, flattens a PastHistoryEntity into form fields with
 * assignValue and posts them. getPastHistory takes the login as arguments, posts it, and rebuilds
 * an entity from the reply's historyInfo object with assembleData. The two helpers use the same
 * key names, so a field added to one must be added to the other for a record to survive a round
 * trip. Both public methods return a map whose errorCode is -1 when no reply arrived.
 */
package com.galsadex.mRescue.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.mArchive.PastHistoryEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PastHistoryNetOperator {

	/**
	 * 提交既往病史
	 */
	public static Map<String, Object> submitPastHistory(Context context,
			PastHistoryEntity entity) {
		// 获取用户名和密码
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// If nothing is stored, both values fall back to empty strings, and the request is still
		// sent with an empty loginName and password.
		String loginName = sp.getString("name", "");
		String password = sp.getString("pwd", "");
		Resources res = context.getResources();
		String url = res.getString(R.string.base_url);
		String method = res.getString(R.string.method_submit_past_history);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		// The entity keys never match method, loginName or password, so this step cannot overwrite
		// the login entries put above.
		assignValue(params, entity);
		Map<String, Object> map = new HashMap<String, Object>();
		String result = HttpUtil.http_post(url, params);
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				map.put("errorCode", mObject.getInt("errorCode"));
				// errorMsg is read with get, so it keeps whatever JSON type the reply used instead
				// of being turned into a String.
				map.put("errorMsg", mObject.get("errorMsg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			map.put("errorCode", -1);
		}
		return map;
	}

	/**
	 * 将既往病史各项赋值到参数集合
	 */
	static void assignValue(Map<String, String> params,
			PastHistoryEntity entity) {
		// Values are put exactly as the getters return them, with no trimming or checking; HashMap
		// accepts null, so an unset field becomes a null entry.
		params.put("RecordHypertension1", entity.getRecordHypertension1());
		params.put("RecordHypertension2", entity.getRecordHypertension2());
		params.put("RecordHypertension3", entity.getRecordHypertension3());
		params.put("RecordHypertension4", entity.getRecordHypertension4());
		params.put("RecordHypertension5", entity.getRecordHypertension5());
		params.put("RecordCoronaryDisease1",
				entity.getRecordCoronaryDisease1());
		params.put("RecordCoronaryDisease2",
				entity.getRecordCoronaryDisease2());
		params.put("RecordCoronaryDisease3",
				entity.getRecordCoronaryDisease3());
		params.put("RecordCoronaryDisease4",
				entity.getRecordCoronaryDisease4());
		params.put("RecordCoronaryDisease5",
				entity.getRecordCoronaryDisease5());
		params.put("RecordCoronaryDisease6",
				entity.getRecordCoronaryDisease6());
		params.put("RecordCoronaryDisease7",
				entity.getRecordCoronaryDisease7());
		params.put("RecordDiabetes1", entity.getRecordDiabetes1());
		params.put("RecordDiabetes2", entity.getRecordDiabetes2());
		params.put("RecordDiabetes3", entity.getRecordDiabetes3());
		params.put("RecordDiabetes4", entity.getRecordDiabetes4());
		params.put("RecordDiabetes5", entity.getRecordDiabetes5());
		params.put("RecordDiabetes6", entity.getRecordDiabetes6());
		// The XinShuai and XinLv groups have a different shape from the numbered groups: one flag
		// plus a Year and a Desc field each.
		params.put("XinShuai1", entity.getXinShuai1());
		params.put("XinShuaiYear", entity.getXinShuaiYear());
		params.put("XinShuaiDesc", entity.getXinShuaiDesc());
		params.put("XinLv1", entity.getXinLv1());
		params.put("XinLvYear", entity.getXinLvYear());
		params.put("XinLvDesc", entity.getXinLvDesc());
		params.put("RecordCVD1", entity.getRecordCVD1());
		params.put("RecordCVD2", entity.getRecordCVD2());
		params.put("RecordCVD3", entity.getRecordCVD3());
		params.put("RecordCVD4", entity.getRecordCVD4());
		params.put("RecordGout1", entity.getRecordGout1());
		params.put("RecordGout2", entity.getRecordGout2());
		params.put("RecordGout3", entity.getRecordGout3());
		params.put("RecordGout4", entity.getRecordGout4());
		params.put("RecordGout5", entity.getRecordGout5());
		params.put("RecordGout6", entity.getRecordGout6());
		params.put("RecordTumour1", entity.getRecordTumour1());
		params.put("RecordTumour2", entity.getRecordTumour2());
		params.put("RecordTumour3", entity.getRecordTumour3());
		params.put("RecordTumour4", entity.getRecordTumour4());
		params.put("RecordRespiratoryIllness1",
				entity.getRecordRespiratoryIllness1());
		params.put("RecordRespiratoryIllness2",
				entity.getRecordRespiratoryIllness2());
		params.put("RecordRespiratoryIllness3",
				entity.getRecordRespiratoryIllness3());
		params.put("RecordRespiratoryIllness4",
				entity.getRecordRespiratoryIllness4());
		params.put("RecordDigestiveDiseases1",
				entity.getRecordDigestiveDiseases1());
		params.put("RecordDigestiveDiseases2",
				entity.getRecordDigestiveDiseases2());
		params.put("RecordDigestiveDiseases3",
				entity.getRecordDigestiveDiseases3());
		params.put("RecordDigestiveDiseases4",
				entity.getRecordDigestiveDiseases4());
		// This key list must stay in step with assembleData, which reads the same names back from
		// historyInfo.
		params.put("RecordOtherDisorders1", entity.getRecordOtherDisorders1());
		params.put("RecordOtherDisorders2", entity.getRecordOtherDisorders2());
		params.put("RecordOtherDisorders3", entity.getRecordOtherDisorders3());
		params.put("RecordOtherDisorders4", entity.getRecordOtherDisorders4());
	}

	/**
	 * 获取既往病史
	 * 
	 * @return 保存在Map中的JSON数据，包含服务器响应状态信息和既往病史记录
	 */
	public static Map<String, Object> getPastHistory(Context context,
			String loginName, String password) {
		// Unlike submitPastHistory, the login comes from the caller and is not read from
		// preferences.
		Resources res = context.getResources();
		String url = res.getString(R.string.base_url);
		String method = res.getString(R.string.method_get_past_history);

		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);

		String result = HttpUtil.http_post(url, params);
		Map<String, Object> map = new HashMap<String, Object>();
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				int errorCode = mObject.getInt("errorCode");
				map.put("errorCode", errorCode);
				map.put("errorMsg", mObject.get("errorMsg"));
				// getJSONObject throws when historyInfo is missing or not an object. The catch
				// then leaves only errorCode and errorMsg in the map, so the entity key appears
				// only when historyInfo is an object.
				JSONObject cObject = mObject.getJSONObject("historyInfo");
				if (cObject != null) {
					PastHistoryEntity entity = new PastHistoryEntity();
					// assembleData catches its own JSONException, so a missing field never reaches
					// the catch here; the entity is stored with only the fields set before that
					// key.
					assembleData(entity, mObject.getJSONObject("historyInfo"));
					map.put("entity", entity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			map.put("errorCode", -1);
		}

		return map;
	}

	/**
	 * 将JSON数据解析成既往病史信息
	 */
	static void assembleData(PastHistoryEntity entity, JSONObject cObject) {
		// Every field is read with getString, which throws on a missing key. One try block covers
		// all setters, so the first missing key stops the rest: earlier fields are set and later
		// ones keep their defaults.
		try {
			entity.setRecordHypertension1(cObject
					.getString("RecordHypertension1"));
			entity.setRecordHypertension2(cObject
					.getString("RecordHypertension2"));
			entity.setRecordHypertension3(cObject
					.getString("RecordHypertension3"));
			entity.setRecordHypertension4(cObject
					.getString("RecordHypertension4"));
			entity.setRecordHypertension5(cObject
					.getString("RecordHypertension5"));
			entity.setRecordCoronaryDisease1(cObject
					.getString("RecordCoronaryDisease1"));
			entity.setRecordCoronaryDisease2(cObject
					.getString("RecordCoronaryDisease2"));
			entity.setRecordCoronaryDisease3(cObject
					.getString("RecordCoronaryDisease3"));
			entity.setRecordCoronaryDisease4(cObject
					.getString("RecordCoronaryDisease4"));
			entity.setRecordCoronaryDisease5(cObject
					.getString("RecordCoronaryDisease5"));
			entity.setRecordCoronaryDisease6(cObject
					.getString("RecordCoronaryDisease6"));
			entity.setRecordCoronaryDisease7(cObject
					.getString("RecordCoronaryDisease7"));
			entity.setRecordDiabetes1(cObject.getString("RecordDiabetes1"));
			entity.setRecordDiabetes2(cObject.getString("RecordDiabetes2"));
			entity.setRecordDiabetes3(cObject.getString("RecordDiabetes3"));
			entity.setRecordDiabetes4(cObject.getString("RecordDiabetes4"));
			entity.setRecordDiabetes5(cObject.getString("RecordDiabetes5"));
			entity.setRecordDiabetes6(cObject.getString("RecordDiabetes6"));
			// Desc is read before Year here, the reverse of assignValue, which has no effect
			// because each key is looked up by name.
			entity.setXinShuai1(cObject.getString("XinShuai1"));
			entity.setXinShuaiDesc(cObject.getString("XinShuaiDesc"));
			entity.setXinShuaiYear(cObject.getString("XinShuaiYear"));
			entity.setXinLv1(cObject.getString("XinLv1"));
			entity.setXinLvDesc(cObject.getString("XinLvDesc"));
			entity.setXinLvYear(cObject.getString("XinLvYear"));
			entity.setRecordCVD1(cObject.getString("RecordCVD1"));
			entity.setRecordCVD2(cObject.getString("RecordCVD2"));
			entity.setRecordCVD3(cObject.getString("RecordCVD3"));
			entity.setRecordCVD4(cObject.getString("RecordCVD4"));
			entity.setRecordGout1(cObject.getString("RecordGout1"));
			entity.setRecordGout2(cObject.getString("RecordGout2"));
			entity.setRecordGout3(cObject.getString("RecordGout3"));
			entity.setRecordGout4(cObject.getString("RecordGout4"));
			entity.setRecordGout5(cObject.getString("RecordGout5"));
			entity.setRecordGout6(cObject.getString("RecordGout6"));
			entity.setRecordTumour1(cObject.getString("RecordTumour1"));
			entity.setRecordTumour2(cObject.getString("RecordTumour2"));
			entity.setRecordTumour3(cObject.getString("RecordTumour3"));
			entity.setRecordTumour4(cObject.getString("RecordTumour4"));
			entity.setRecordRespiratoryIllness1(cObject
					.getString("RecordRespiratoryIllness1"));
			entity.setRecordRespiratoryIllness2(cObject
					.getString("RecordRespiratoryIllness2"));
			entity.setRecordRespiratoryIllness3(cObject
					.getString("RecordRespiratoryIllness3"));
			entity.setRecordRespiratoryIllness4(cObject
					.getString("RecordRespiratoryIllness4"));
			entity.setRecordDigestiveDiseases1(cObject
					.getString("RecordDigestiveDiseases1"));
			entity.setRecordDigestiveDiseases2(cObject
					.getString("RecordDigestiveDiseases2"));
			entity.setRecordDigestiveDiseases3(cObject
					.getString("RecordDigestiveDiseases3"));
			entity.setRecordDigestiveDiseases4(cObject
					.getString("RecordDigestiveDiseases4"));
			entity.setRecordOtherDisorders1(cObject
					.getString("RecordOtherDisorders1"));
			entity.setRecordOtherDisorders2(cObject
					.getString("RecordOtherDisorders2"));
			entity.setRecordOtherDisorders3(cObject
					.getString("RecordOtherDisorders3"));
			entity.setRecordOtherDisorders4(cObject
					.getString("RecordOtherDisorders4"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

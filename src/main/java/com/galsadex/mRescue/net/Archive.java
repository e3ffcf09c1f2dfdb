/*
 * Static wrappers for personal profile requests: the credential type list, and fetching or
 * updating basic and health information. Each builds parameters with a "method" name from string
 * resources, sends them synchronously through HttpUtil and parses the JSON reply. Fetches also
 * build a PersonEntity or PersonHistoryEntity and put it under "entity". errorCode is -1 when no
 * response came back. A JSONException is only logged, so the map can come back partial.
 */
package com.galsadex.mRescue.net;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.mArchive.PersonEntity;
import com.galsadex.mRescue.mArchive.PersonHistoryEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:电子档案类，此类提供获取各类证件的类表、>获取基本资料、>更新基本资料、
 *     >获取健康信息、>更新健康信息、等网络请求的底层网络请求，并且把服
 *     务器返回的JSON结构转化成map提供给业务层。
 *  
 */
public class Archive {
	
	/*获取证件名称*/
	public static String getCredentialsType(Context context) {
		// Returns the credentialsTypeList array re-serialized as JSON text, or "" when there is no
		// response, the key is missing or the JSON is malformed, so callers must parse it
		// themselves and handle "".
		String types = "";
		Resources res = context.getResources();
		String baseUrl = res.getString(R.string.base_url);
		String method = res.getString(R.string.get_credential_type);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		
		 String result = HttpUtil.http_get(baseUrl, params);
		 // Logs the full response under the tag "test".
		 Log.d("test", "result---" + result);
			try {
				JSONArray mArr = null;
				 if (result != null) {
					JSONObject mObject = new JSONObject(result);
					mArr = mObject.getJSONArray("credentialsTypeList");

					}
				 if (mArr != null) {
						types =  mArr.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 Log.d("test", "types---" + types);
		 return types; 
	}
	
	/**
	 * 获取基本资料
	 * @param context
	 * @param loginName
	 * @param password	登录密码
	 * @return	map{errorCode,errorMsg,entity}
	 */
	public static Map<String , Object> getBaseInfo(Context context, String loginName,String password) {
		String baseUrl = "";
		String method = "";
		
		Resources res = context.getResources();
		baseUrl = res.getString(R.string.base_url);
		method = res.getString(R.string.get_baseinfo);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		
		String result = HttpUtil.http_post(baseUrl, params);
		Map<String , Object> map = new HashMap<String, Object>();
		if (result != null) {
			try {
				 JSONObject mObject = new JSONObject(result);
				 map.put("errorCode", mObject.getInt("errorCode"));
				 map.put("errorMsg", mObject.get("errorMsg"));
				 // optJSONObject returns null when baseInfo is missing or is not an object, so the
				 // map then simply lacks "entity" instead of failing.
				 JSONObject bObject = mObject.optJSONObject("baseInfo");
				 if (bObject != null) {
					 PersonEntity pEntity = new PersonEntity();
					 // Every field is read with getInt or getString, so a single missing field
					 // throws; the entity is stored only after all setters succeed, so it is
					 // either complete or absent.
					 pEntity.setId(bObject.getInt("id"));
					 pEntity.setHealthCard(bObject.getString("healthCard"));
					 pEntity.setLoginName(bObject.getString("loginName"));
					 pEntity.setRealName(bObject.getString("realName"));
					 pEntity.setSex(bObject.getString("sex"));
					 pEntity.setBirthday(bObject.getString("birthday"));
					 pEntity.setMaritalStatus(bObject.getString("maritalStatus"));
					 pEntity.setCredentialsTypeId(bObject.getString("credentialsTypeId"));
					 pEntity.setCredentialsNumber(bObject.getString("credentialsNumber"));
					 pEntity.setPhone(bObject.getString("phone"));
					 pEntity.setEmail(bObject.getString("email"));
					 pEntity.setRelativeName(bObject.getString("relativeName"));
					 pEntity.setRelativePhone(bObject.getString("relativePhone"));
					 pEntity.setRegisterDate(bObject.getString("registerDate"));
					 pEntity.setHeight(bObject.getString("height"));
					 pEntity.setWeight(bObject.getString("weight"));
					 pEntity.setBloodType(bObject.getString("bloodType"));
					 map.put("entity", pEntity); 
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			map.put("errorCode", -1);
		}
		
		return map;
	}
	/**
	 * 更新基本资料
	 * @param context
	 * @param nameValuePairList
	 * @return
	 */
	public static Map<String, Object> updateBaseInfo(Context context,Map<String, String> nameValuePairList) {
		String url = "";
		String method = "";
		Resources resources = context.getResources();
		url = resources.getString(R.string.base_url);
		method = resources.getString(R.string.update_baseinfo);
		// Adds the method key directly to the caller's map, so that map must be mutable and is
		// changed by this call; every other entry is posted as given.
		nameValuePairList.put("method", method);
		String result = HttpUtil.http_post(url ,nameValuePairList);
		Map<String, Object> map = new HashMap<String	, Object>();
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				map.put("errorCode", mObject.getInt("errorCode"));
				map.put("errorMsg", mObject.get("errorMsg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			map.put("errorCode", -1);
		}
		return map;
	}
	
	/**
	 * 获取健康信息
	 * @param context
	 * @param loginName
	 * @param password		登录密码
	 * @return
	 */
	public static Map<String , Object> getHealthInfo(Context context, String loginName,String password) {
		String baseUrl = "";
		String method = "";
		Resources res = context.getResources();
		baseUrl = res.getString(R.string.base_url);
		method = res.getString(R.string.get_healthinfo);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		
		String result = HttpUtil.http_post(baseUrl, params);
		Map<String , Object> map = new HashMap<String, Object>();
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				map.put("errorCode", mObject.getInt("errorCode"));
				map.put("errorMsg", mObject.get("errorMsg"));
				// Same rule as baseInfo: a missing or non-object healthInfo leaves "entity" out of
				// the result.
				JSONObject pObject = mObject.optJSONObject("healthInfo");
				if(pObject != null) {
					 PersonHistoryEntity mEntity = new PersonHistoryEntity();
					 mEntity.setId(pObject.getInt("id"));
					 mEntity.setName(pObject.getString("name"));
					 // JSON keys are case-sensitive and must match the server's field names
					 // exactly; one missing key leaves the whole entity out of the map.
					 mEntity.setRecordDrink1(pObject.getString("RecordDrink1"));
					 mEntity.setRecordDrink2(pObject.getString("RecordDrink2"));
					 mEntity.setRecordDrink3(pObject.getString("RecordDrink3"));
					 mEntity.setRecordDrink4(pObject.getString("RecordDrink4"));
					 mEntity.setRecordDrink5(pObject.getString("RecordDrink5"));
					 mEntity.setRecordDrink6(pObject.getString("RecordDrink6"));
					 mEntity.setRecordSomke1(pObject.getString("RecordSomke1"));
					 mEntity.setRecordSomke2(pObject.getString("RecordSomke2"));
					 mEntity.setRecordSomke3(pObject.getString("RecordSomke3"));
					 mEntity.setRecordAllergicHistory(pObject.getString("RecordAllergicHistory"));
					 mEntity.setRecordAllergicHistory1(pObject.getString("RecordAllergicHistory1"));
					 mEntity.setRecordAllergicHistory2(pObject.getString("RecordAllergicHistory2"));
					 mEntity.setRecordAllergicHistory3(pObject.getString("RecordAllergicHistory3"));
					 mEntity.setRecordAllergicHistory4(pObject.getString("RecordAllergicHistory4"));
					 
					 map.put("entity", mEntity); 
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			map.put("errorCode", -1);
		}
		
		return map;
	}
	
	/**
	 * 更新个人健康档案
	 * @param context
	 * @param nameValuePairList
	 * @return
	 */
	public static Map<String, Object> updateHealthInfo(Context context, Map<String, String> nameValuePairList) {
		String url = "";
		String method = "";
		
		Resources resources = context.getResources();
		url = resources.getString(R.string.base_url);
		method = resources.getString(R.string.update_healthinfo);
		// Writes the method into the caller's map as updateBaseInfo does, so the same mutability
		// rule applies.
		nameValuePairList.put("method", method);
		String result = HttpUtil.http_post(url, nameValuePairList);
		Map<String, Object> map  = new HashMap<String, Object>();
		if (result != null) {
			try {
				JSONObject mObject= new JSONObject(result);
				map.put("errorCode", mObject.getInt("errorCode"));
				map.put("errorMsg", mObject.get("errorMsg"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			map.put("errorCode", -1);
		}
		return map;
	}
}

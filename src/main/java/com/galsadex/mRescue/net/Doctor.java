/*
 * Wraps the doctor-related server calls: search by name, list by department, fetch one doctor with
 * their schedule, and set or clear the default doctor. Every method reads the base URL and a
 * method name from string resources, builds a form map with the login name and password, posts it
 * through HttpUtil.http_post and parses the JSON reply with org.json. The list and default-doctor
 * calls return a map keyed by "errorCode" and related keys, using -1 when no reply came back,
 * while getDoctorInfo returns a DoctorEntity or null. The class holds no state, so each call
 * stands alone and calls can come in any order.
 */
package com.galsadex.mRescue.net;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.aid.DoctorEntity;
import com.galsadex.mRescue.entity.ScheduleEntity;
import com.galsadex.mRescue.util.Constant;
import com.galsadex.mRescue.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生相关网络接口
 */
public class Doctor {

	/**
	 * 依据关键字搜索医生列表
	 * 
	 * @param context
	 * @param userName
	 * @param userPwd
	 * @param doctorName
	 * @param pageNo
	 * @return
	 */
	public static Map<String, Object> getDoctorListByDoctorName(Context context, String userName, String userPwd,
			String doctorName, int pageNo) {
		// All operations share one endpoint; the "method" parameter, read from a string resource,
		// tells the server which operation to run.
		Resources res = context.getResources();
		String url = res.getString(R.string.base_url);
		String method = res.getString(R.string.get_doctor_bydoctorname);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", userName);
		params.put("password", userPwd);
		params.put("doctorName", doctorName);
		// Paging values are sent as decimal strings, and pageSize always comes from
		// Constant.PAGE_SIZE, so the caller only chooses the page number.
		params.put("pageNo", StringUtil.int2String(pageNo));
		params.put("pageSize", StringUtil.int2String(Constant.PAGE_SIZE));
		String result = HttpUtil.http_post(url, params);
		Map<String, Object> doctorMap = new HashMap<String, Object>();
		List<DoctorEntity> dList = null;
		// A null reply is reported as errorCode -1 alone, with no errorMsg, hasMore or doctorList
		// keys.
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				// If any key read in this block throws, the catch leaves only the keys stored
				// before it, so a caller can find errorCode absent as well as -1.
				doctorMap.put("errorCode", mObject.getInt("errorCode"));
				doctorMap.put("errorMsg", mObject.get("errorMsg"));
				// hasMore is kept as the string getString returns, not parsed to a boolean.
				doctorMap.put("hasMore", mObject.getString("hasMore"));
				JSONArray mArray = mObject.getJSONArray("doctorList");
				// An empty doctorList array leaves dList null, so the "doctorList" key is present
				// but maps to null rather than to an empty list.
				if (mArray != null && mArray.length() > 0) {
					dList = new ArrayList<DoctorEntity>();
					for (int i = 0; i < mArray.length(); i++) {
						// Each field is read with a getX call, so one doctor missing a field
						// throws and the whole list is left out of the map.
						JSONObject cObject = (JSONObject) mArray.opt(i);
						DoctorEntity dEntity = new DoctorEntity();
						dEntity.setId(cObject.getInt("id"));
						dEntity.setName(cObject.getString("name"));
						dEntity.setLevel(cObject.getString("level"));
						dEntity.setPhone(cObject.getString("phone"));
						dEntity.setCpcName(cObject.getString("cpcName"));
						dEntity.setIsDefault(cObject.getInt("isDefault"));
						dEntity.setIcon(cObject.getString("icon"));
						dList.add(dEntity);
					}
				}
				doctorMap.put("doctorList", dList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			doctorMap.put("errorCode", -1);
		}
		return doctorMap;
	}

	/**
	 * 依据科室获取医生列表
	 * 
	 * @param context
	 * @param userName
	 * @param userPwd
	 * @param departmentId
	 * @param pageNo
	 * @return
	 */
	public static Map<String, Object> getDoctorListByDepartmentName(Context context, String userName, String userPwd,
			int departmentId, int pageNo) {
		Resources res = context.getResources();
		String url = res.getString(R.string.base_url);
		String method = res.getString(R.string.get_doctor_byDepartmentId);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", userName);
		params.put("password", userPwd);
		// The department id is converted with String.valueOf while pageNo uses
		// StringUtil.int2String; for departmentId 12 the parameter is the text "12".
		params.put("departmentId", String.valueOf(departmentId));
		params.put("pageNo", StringUtil.int2String(pageNo));
		params.put("pageSize", StringUtil.int2String(Constant.PAGE_SIZE));

		// Only the endpoint and method name are logged; the params holding the credentials are
		// not.
		Log.d("doctor", "url:" + url + "|method:" + method);
		String result = HttpUtil.http_post(url, params);
		Map<String, Object> doctorMap = new HashMap<String, Object>();
		List<DoctorEntity> dList = null;
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				// Unlike the name search, no "errorMsg" key is stored, so callers of this method
				// get only errorCode, hasMore and doctorList.
				doctorMap.put("errorCode", mObject.getInt("errorCode"));
				doctorMap.put("hasMore", mObject.getString("hasMore"));
				JSONArray mArray = mObject.getJSONArray("doctorList");
				if (mArray != null && mArray.length() > 0) {
					dList = new ArrayList<DoctorEntity>();
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject cObject = (JSONObject) mArray.opt(i);
						DoctorEntity dEntity = new DoctorEntity();
						dEntity.setId(cObject.getInt("id"));
						dEntity.setName(cObject.getString("name"));
						dEntity.setLevel(cObject.getString("level"));
						dEntity.setPhone(cObject.getString("phone"));
						dEntity.setCpcName(cObject.getString("cpcName"));
						dEntity.setIsDefault(cObject.getInt("isDefault"));
						dEntity.setIcon(cObject.getString("icon"));
						dList.add(dEntity);
					}
				}
				// As in the name search, the key maps to null when the server sent an empty list.
				doctorMap.put("doctorList", dList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			doctorMap.put("errorCode", -1);
		}
		return doctorMap;
	}

	/**
	 * 获取医生信息
	 * 
	 * @param context
	 * @param loginName
	 * @param password
	 * @param doctorId
	 * @return
	 */
	public static DoctorEntity getDoctorInfo(Context context, String loginName, String password, int doctorId) {
		Resources res = context.getResources();
		String url = res.getString(R.string.base_url);
		String method = res.getString(R.string.get_doctorinfo);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		params.put("doctorId", StringUtil.int2String(doctorId));
		String result = HttpUtil.http_post(url, params);
		// Stays null when the post returns null or when parsing fails before doctorInfo is read.
		DoctorEntity dEntity = null;
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				Log.d("doctor", "<-----请求doctor返回结果----->");
				// errorCode and errorMsg are only logged, never checked; a reply missing either,
				// or one without doctorInfo, throws before the entity exists and the method
				// returns null.
				Log.d("doctor", "------errorCode--------->" + " " + mObject.getString("errorCode"));
				Log.d("doctor", "------errorMsg---------->" + " " + mObject.getString("errorMsg"));
				JSONObject dObject = mObject.getJSONObject("doctorInfo");
				// The entity is created only once doctorInfo is found, so a field missing after
				// this point returns a partly filled entity, because the catch does not reset it.
				dEntity = new DoctorEntity();
				dEntity.setId(dObject.getInt("id"));
				dEntity.setName(dObject.getString("name"));
				dEntity.setLevel(dObject.getString("level"));
				dEntity.setPhone(dObject.getString("phone"));
				dEntity.setCpcName(dObject.getString("cpcName"));
				dEntity.setIsDefault(dObject.getInt("isDefault"));
				dEntity.setAbout(dObject.getString("about"));
				dEntity.setIcon(dObject.getString("icon"));

				// Each schedule entry is one day, with its date and dayOfWeek and a timeList of
				// bookable slots.
				JSONArray scheduleArray = dObject.getJSONArray("scheduleList");
				List<ScheduleEntity> scheduleList = null;
				if (scheduleArray != null) {
					scheduleList = new ArrayList<ScheduleEntity>();
					for (int i = 0; i < scheduleArray.length(); i++) {
						JSONObject scheduleObject = (JSONObject) scheduleArray.opt(i);
						ScheduleEntity scheduleEntity = new ScheduleEntity();
						scheduleEntity.setDate(scheduleObject.getString("date"));
						scheduleEntity.setDayOfWeek(scheduleObject.getString("dayOfWeek"));
						JSONArray timeArray = scheduleObject.getJSONArray("timeList");
						// An empty timeList leaves that day's time list unset rather than set to
						// an empty list.
						if (timeArray != null && timeArray.length() > 0) {
							List<ScheduleEntity.TimeEntity> timeList = new ArrayList<ScheduleEntity.TimeEntity>();
							Log.d("time", "--------------timeArray.length()-------------" + timeArray.length());
							for (int j = 0; j < timeArray.length(); j++) {
								// optJSONObject yields null for elements that are not objects, so
								// such slots are skipped instead of throwing.
								JSONObject timeObject = timeArray.optJSONObject(j);
								if (timeObject != null) {
									ScheduleEntity.TimeEntity timeEntity = new ScheduleEntity.TimeEntity();
									timeEntity.setScheduleId(timeObject.getInt("scheduleId"));
									timeEntity.setFrom(timeObject.getString("from"));
									timeEntity.setTo(timeObject.getString("to"));
									// getString also accepts numeric JSON values, so a count sent
									// as 20 is stored as the text "20".
									timeEntity.setMaxNumber(timeObject.getString("maxNumber"));
									timeEntity.setRemainNumber(timeObject.getString("remainNumber"));
									timeList.add(timeEntity);
								}
							}
							Log.d("time", "--------------timeList.size()-------------" + timeList.size());
							scheduleEntity.setTimeList(timeList);
						}
						scheduleList.add(scheduleEntity);
					}
				}
				// Reached only if every day parsed; if any schedule field throws, the entity is
				// returned with no schedule list set.
				dEntity.setScheduleList(scheduleList);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return dEntity;
	}

	/**
	 * 设置默认医生
	 * 
	 * @param context
	 * @param loginName
	 * @param password
	 * @param doctorId
	 * @return
	 */
	public static Map<String, Object> setDefaultDoctor(Context context, String loginName, String password, int doctorId) {
		Resources res = context.getResources();
		String url = res.getString(R.string.base_url);
		String method = res.getString(R.string.set_defaultdoctor);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		params.put("doctorId", StringUtil.int2String(doctorId));
		String result = HttpUtil.http_post(url, params);
		// The reply carries only errorCode and errorMsg; -1 in errorCode marks that no reply came
		// back.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				resultMap.put("errorCode", mObject.getInt("errorCode"));
				resultMap.put("errorMsg", mObject.getString("errorMsg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			resultMap.put("errorCode", -1);
		}
		return resultMap;
	}

	/**
	 * 取消设置默认医生
	 * 
	 * @param context
	 * @param loginName
	 * @param password
	 * @param doctorId
	 * @return
	 */
	public static Map<String, Object> cancelDefaultDoctor(Context context, String loginName, String password,
			int doctorId) {
		// Same request and reply shape as setDefaultDoctor; only the method resource differs.
		Resources res = context.getResources();
		String url = res.getString(R.string.base_url);
		String method = res.getString(R.string.cancle_defaultdoctor);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		params.put("doctorId", StringUtil.int2String(doctorId));
		String result = HttpUtil.http_post(url, params);
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				resultMap.put("errorCode", mObject.getInt("errorCode"));
				resultMap.put("errorMsg", mObject.getString("errorMsg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			resultMap.put("errorCode", -1);
		}
		return resultMap;
	}
}

/*
 * Static wrappers for the appointment endpoints: list appointments, submit one and cancel one.
 * Each method reads the base URL and the method name from string resources and posts the login
 * name, password and call-specific fields through HttpUtil.http_post. It then turns the JSON reply
 * into a Map. "errorCode" is the server's code, or -1 when the post returns null. If the reply
 * cannot be parsed, the map keeps only the keys stored before the failing read, and may be empty.
 * The list call also fills "hasMore" and "recordList".
 */
package com.galsadex.mRescue.net;

import android.content.Context;
import android.content.res.Resources;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.reservation.MyReservationEntity;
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
 * 预约在线接口
 * 
 * @Package com.galsadex.mRescue.net
 */
public class Reservation {

	/**
	 * getAppointmentList 获取预约列表
	 * 
	 * @param context
	 * @param loginName
	 * @param password
	 * @param state
	 * @param pageNo
	 * @Returns Map<String,Object>
	 */
	public static Map<String, Object> getAppointmentList(Context context,
			String loginName, String password, int state, int pageNo) {
		Resources resources = context.getResources();
		String url = resources.getString(R.string.base_url);
		// The endpoint name comes from a string resource, not a literal, so it can change without
		// touching this code.
		String method = resources.getString(R.string.get_appointmentlist);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		params.put("state", StringUtil.int2String(state));
		params.put("pageNo", StringUtil.int2String(pageNo));
		// The page size is always Constant.PAGE_SIZE; only pageNo varies between calls.
		params.put("pageSize", StringUtil.int2String(Constant.PAGE_SIZE));
		String result = HttpUtil.http_post(url, params); // post请求

		Map<String, Object> recordMap = new HashMap<String, Object>();
		// Stays null when the array is empty, so callers receive a null "recordList" rather than
		// an empty list.
		List<MyReservationEntity> recordList = null;
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);

				// Keys are stored one by one as they are read. If a later read throws, the earlier
				// keys stay, so a map can hold "errorCode" without "recordList".
				recordMap.put("errorCode", mObject.getInt("errorCode"));
				recordMap.put("errorMsg", mObject.getString("errorMsg"));
				// "hasMore" is kept as the server's string, not converted to a boolean.
				recordMap.put("hasMore", mObject.getString("hasMore"));
				JSONArray mArray = mObject.getJSONArray("appointmentList");

				if (mArray != null && mArray.length() > 0) {
					recordList = new ArrayList<MyReservationEntity>();
					for (int i = 0; i < mArray.length(); i++) {
						// opt returns null for a slot that is not present, and the cast assumes
						// every element is a JSON object.
						JSONObject cObject = (JSONObject) mArray.opt(i);
						MyReservationEntity entity = new MyReservationEntity();
						// Every field below is required. One missing key throws, abandons the
						// whole list, and leaves "recordList" absent from the map.
						entity.setId(cObject.getString("id"));
						entity.setDate(cObject.getString("date"));
						entity.setFromTime(cObject.getString("from"));
						entity.setToTime(cObject.getString("to"));
						entity.setCpcName(cObject.getString("cpcName"));
						entity.setName(cObject.getString("name"));
						entity.setLevel(cObject.getString("level"));
						entity.setIsDefaultDoct(cObject.getString("isDefault"));
						entity.setPhone(cObject.getString("phone"));
						entity.setIcon(cObject.getString("icon"));
						entity.setState(cObject.getString("state"));
						recordList.add(entity);
					}

				}
				recordMap.put("recordList", recordList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// -1 marks "no response" as distinct from any code the server sends; "errorMsg" is not
			// set in this case.
			recordMap.put("errorCode", -1);
		}
		return recordMap;

	}

	/**
	 * submitAppointment 提交预约
	 * 
	 * @param context
	 * @param loginName
	 * @param password
	 * @param scheduleId
	 * @Returns Map<String,Object>
	 */
	public static Map<String, Object> submitAppointment(Context context,
			String loginName, String password, int scheduleId) {
		Resources resources = context.getResources();
		String url = resources.getString(R.string.base_url);
		String method = resources.getString(R.string.submit_appointment);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		// The schedule id is sent as text under "scheduleId"; the reply carries only errorCode and
		// errorMsg.
		params.put("scheduleId", StringUtil.int2String(scheduleId));
		String result = HttpUtil.http_post(url, params); // post请求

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
	 * cancelAppointment 取消预约
	 * 
	 * @param context
	 * @param loginName
	 * @param password
	 * @param reservationId
	 * @Returns Map<String,Object>
	 */
	public static Map<String, Object> cancelAppointment(Context context,
			String loginName, String password, String reservationId) {
		Resources resources = context.getResources();
		String url = resources.getString(R.string.base_url);
		String method = resources.getString(R.string.cancel_appointment);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		// The reservation id is sent under the key "appointmentId".
		params.put("appointmentId", reservationId);
		String result = HttpUtil.http_post(url, params); // post请求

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
			// As in the other calls, a null post result gives errorCode -1 with no message.
			resultMap.put("errorCode", -1);
		}
		return resultMap;
	}
}

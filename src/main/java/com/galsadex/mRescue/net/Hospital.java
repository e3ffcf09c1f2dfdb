/*
 * Wraps the CPC and department requests to one backend. Each static method reads the base URL and
 * an operation name from string resources, puts the name under "method" with its own arguments in
 * a flat string map, sends it with HttpUtil by POST or GET, and turns the JSON reply into entities
 * or a result map. Result maps get errorCode -1 when HttpUtil returns null and otherwise the
 * server's errorCode, so a lost request can be told apart from a server-side error. The methods
 * share no state and need no call order.
 */
package com.galsadex.mRescue.net;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.aid.CpcEntity;
import com.galsadex.mRescue.reservation.DepartmentEntity;
import com.galsadex.mRescue.util.Constant;
import com.galsadex.mRescue.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hospital {

	private static final String TAG = "Hospital";

	/**
	 * 获取CPC列表
	 */
	public static Map<String, Object> getCPCList(Context context,
			String userName, String userPwd, String cpcId, String cpcName,
			double lng, double lat, int pageNo) {
		// Returns errorCode, errorMsg, hasMore (kept as a string) and cpcList. cpcList holds one
		// CpcEntity per array element, or is null when the array is empty. Only pageNo comes from
		// the caller; the page size is always Constant.PAGE_SIZE.
		Resources res = context.getResources();
		String base_url = res.getString(R.string.base_url);
		String method = res.getString(R.string.get_cpcList);
		List<CpcEntity> cpcList = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", userName);
		params.put("password", userPwd);
		params.put("cpcid", cpcId);
		params.put("cpcName", cpcName);
		// Both coordinates must be exactly 0.0 to count as no location, which is then sent as two
		// empty strings. A pair such as lng 121.5 with lat 0.0 is still sent as numbers.
		if (lng == 0.0 && lat == 0.0) {
			params.put("lng", "");
			params.put("lat", "");
		} else {
			params.put("lng", StringUtil.double2String(lng));
			params.put("lat", StringUtil.double2String(lat));
		}
		params.put("pageNo", StringUtil.int2String(pageNo));
		params.put("pageSize", StringUtil.int2String(Constant.PAGE_SIZE));
		String result = HttpUtil.http_post(base_url, params);
		// 日志中不输出密码
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("password");
		Log.e(TAG, base_url + "?" + logParams.toString());
		Map<String, Object> cpcMap = new HashMap<String, Object>();
		// On a null result only errorCode -1 is set, with no errorMsg, hasMore or cpcList keys.
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				// Each getInt or getString throws JSONException on a missing key, which skips
				// every later step of the try block; keys already put stay in the map.
				cpcMap.put("errorCode", mObject.getInt("errorCode"));
				cpcMap.put("errorMsg", mObject.get("errorMsg"));
				// 根据hasMore字段判断是否还有更多数据
				String hasMore = mObject.getString("hasMore");
				cpcMap.put("hasMore", hasMore);
				JSONArray mArray = mObject.getJSONArray("cpcList");
				if (mArray != null && mArray.length() > 0) {
					cpcList = new ArrayList<CpcEntity>();
					for (int i = 0; i < mArray.length(); i++) {
						// Each element is cast straight to JSONObject and every field is required.
						// One missing key ends the loop, leaving cpcList with only the entities
						// added before it.
						JSONObject cObject = (JSONObject) mArray.opt(i);
						CpcEntity cEntity = new CpcEntity();
						cEntity.setId(cObject.getInt("id"));
						cEntity.setName(cObject.getString("name"));
						MRescueApplication.log("list", cObject.getInt("id")
								+ "::" + cObject.getString("name"));
						cEntity.setAddress(cObject.getString("address"));
						cEntity.setLng(cObject.getDouble("lng"));
						cEntity.setLat(cObject.getDouble("lat"));
						cEntity.setPhone(cObject.getString("phone"));
						cEntity.setDistance(cObject.getString("distance"));
						cEntity.setIsDefault(cObject.getInt("isDefault"));
						cEntity.setSmallIcon(cObject.getString("icon"));
						cEntity.setLevel(cObject.getInt("level"));
						cEntity.setXiashu(cObject.getInt("xiashu"));
						cpcList.add(cEntity);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This runs after a parse failure too, so on this path the cpcList key is always
			// present but may be null or partial.
			cpcMap.put("cpcList", cpcList);
		} else {
			cpcMap.put("errorCode", -1);
		}

		return cpcMap;
	}

	public static List<CpcEntity> getCPCList_archive(Context context,
			String userName, String userPwd, String cpcName, double lng,
			double lat, int pageNo) {
		// Unlike getCPCList, this always posts lng and lat, even 0.0, sends no cpcid, and returns
		// the list itself. The list starts empty, so a null reply, a parse failure or an empty
		// array all give an empty list and errorCode is only logged.
		Resources res = context.getResources();
		String base_url = res.getString(R.string.base_url);
		String method = res.getString(R.string.get_cpcList);
		List<CpcEntity> cpcList = new ArrayList<CpcEntity>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", userName);
		params.put("password", userPwd);
		params.put("cpcName", cpcName);
		params.put("lng", StringUtil.double2String(lng));
		params.put("lat", StringUtil.double2String(lat));
		params.put("pageNo", StringUtil.int2String(pageNo));
		params.put("pageSize", StringUtil.int2String(Constant.PAGE_SIZE));

		String result = HttpUtil.http_post(base_url, params);
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				Log.d("cpc", "<-----请求CPC返回结果----->");
				Log.d("cpc", "------errorCode------> "
						+ mObject.getString("errorCode"));
				Log.d("cpc",
						"------errorMsg-------> "
								+ mObject.getString("errorMsg"));

				JSONArray mArray = mObject.getJSONArray("cpcList");
				if (mArray != null && mArray.length() > 0) {
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject cObject = (JSONObject) mArray.opt(i);
						CpcEntity cEntity = new CpcEntity();
						// Only id, name, address, phone, distance, isDefault and icon are read
						// here; lng, lat, level and xiashu keep whatever a new CpcEntity holds.
						cEntity.setId(cObject.getInt("id"));
						cEntity.setName(cObject.getString("name"));
						cEntity.setAddress(cObject.getString("address"));
						cEntity.setPhone(cObject.getString("phone"));
						cEntity.setDistance(cObject.getString("distance"));
						cEntity.setIsDefault(cObject.getInt("isDefault"));
						cEntity.setSmallIcon(cObject.getString("icon"));
						cpcList.add(cEntity);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cpcList;
	}

	// getCPCInfo
	public static Map<String, Object> getCPCInfo(Context context, int cpcId,
			CpcEntity cEntity) {
		// The detail fields are written into the caller's cEntity rather than a new object; the
		// returned map carries only errorCode and errorMsg. The request is a GET with cpcId alone,
		// without login fields.
		Resources res = context.getResources();
		String base_url = res.getString(R.string.base_url);
		String method = res.getString(R.string.get_cpcinfo);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("cpcId", StringUtil.int2String(cpcId));
		String result = HttpUtil.http_get(base_url, params);
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				resultMap.put("errorCode", mObject.getInt("errorCode"));
				resultMap.put("errorMsg", mObject.getString("errorMsg"));
				// optJSONObject gives null when cpcInfo is absent or not an object, and cEntity is
				// then left unchanged. A missing inner key stops filling partway, so the fields
				// set before it remain.
				JSONObject cObject = mObject.optJSONObject("cpcInfo");
				if (cObject != null) {
					cEntity.setLng(cObject.getDouble("lng"));
					cEntity.setLat(cObject.getDouble("lat"));
					cEntity.setAbout(cObject.getString("about"));
					cEntity.setWebsite(cObject.getString("website"));
					// The detail icon goes to bigIcon, while getCPCList stores its icon in
					// smallIcon, so one entity can hold both.
					cEntity.setBigIcon(cObject.getString("icon"));
					cEntity.setFather(cObject.getString("father"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			resultMap.put("errorCode", -1);
		}
		return resultMap;
	}

	public static Map<String, Object> setDefaultCPC(Context context,
			String loginName, String password, int cpcId) {
		// Posts the login and cpcId. The map mirrors the reply's errorCode and errorMsg, or holds
		// errorCode -1 when no reply arrived.
		Resources res = context.getResources();
		String base_url = res.getString(R.string.base_url);
		String method = res.getString(R.string.set_defaultcpc);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		params.put("cpcId", StringUtil.int2String(cpcId));
		String result = HttpUtil.http_post(base_url, params);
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

	public static Map<String, Object> cancelDefaultCPC(Context context,
			String loginName, String password, int cpcId) {
		// The request shape is the same as in setDefaultCPC; only the method name resource
		// differs.
		Resources res = context.getResources();
		String base_url = res.getString(R.string.base_url);
		String method = res.getString(R.string.cancle_defaultcpc);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		params.put("cpcId", StringUtil.int2String(cpcId));
		String result = HttpUtil.http_post(base_url, params);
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

	public static List<DepartmentEntity> getDepartmentList(Context context,
			int cpcId) {
		// Returns null when no reply came back or when parsing fails before departmentList is
		// read. An empty array gives an empty list, and a bad element leaves a partial list.
		Resources res = context.getResources();
		String base_url = res.getString(R.string.base_url);
		String method = res.getString(R.string.get_departmentlist);
		List<DepartmentEntity> dList = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("cpcId", StringUtil.int2String(cpcId));

		String result = HttpUtil.http_get(base_url, params);
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				Log.d("department", "<-----请求department返回结果----->");
				Log.d("department", "------errorCode------> "
						+ mObject.getString("errorCode"));
				Log.d("department", "------errorMsg-------> "
						+ mObject.getString("errorMsg"));

				JSONArray mArray = mObject.getJSONArray("departmentList");
				if (mArray != null) {
					dList = new ArrayList<DepartmentEntity>();
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject dObject = (JSONObject) mArray.opt(i);
						DepartmentEntity dEntity = new DepartmentEntity();
						dEntity.setId(dObject.getInt("id"));
						dEntity.setName(dObject.getString("name"));
						dList.add(dEntity);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dList;
	}
}

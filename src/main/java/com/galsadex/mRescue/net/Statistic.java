/*
 * Reports usage statistics to the server: how often a home-page module is visited, and the inputs
 * of each risk evaluation. Both methods post form parameters through HttpUtil.http_post and turn
 * the reply into a Map with "errorCode" and "errorMsg". errorCode is -1 when the post returns
 * null, and the map may be partial if the reply cannot be parsed. The result is also written to
 * the debug log.
 */
package com.galsadex.mRescue.net;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页各个模块统计接口
 * 
 * @Package com.galsadex.mRescue.net
 */
public class Statistic {
	/**
	 * The MODULE_* values are sent as text in the "name" parameter to say which module was used.
	 */
	public static final int MODULE_CPC = 1;
	// 在线建档
	public static final int MODULE_ARCHIVE = 2;
	public static final int MODULE_KNOWLEDGE = 3;
	// 重疾风险评估
	public static final int MODULE_RISKASSESSMENT = 4;

	// 首页各个模块的访问次数
	public static Map<String, Object> statisticModuleCountAndTime(
			Context context, int module, long time) {
		Resources resources = context.getResources();
		String url = resources.getString(R.string.base_url);
		String method = resources.getString(R.string.HTTP_METHOD_MODULE_STATISTICS);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("name", StringUtil.int2String(module));
		// time is a long, so it is turned into text with String.valueOf.
		params.put("time", String.valueOf(time));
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
		// Logs "null" for a key that was never stored, e.g. errorMsg after a null response.
		Log.d("test", "errorCode:"+resultMap.get("errorCode")+"|errorMsg:"+resultMap.get("errorMsg"));
		return resultMap;
	}

	// 健康管理中重疾风险评估模块每次访问的参数
	public static Map<String, Object> statisticRiskEvaluate(Context context,
			int age, int sex, int score) {
		// Posts one evaluation's age, sex and score as text parameters; the reply is handled as in
		// statisticModuleCountAndTime.
		Resources resources = context.getResources();
		String url = resources.getString(R.string.base_url);
		String method = resources.getString(R.string.HTTP_METHOD_RISK_EVALUATE_STATISTICS);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("age", StringUtil.int2String(age));
		params.put("sex", StringUtil.int2String(sex));
		params.put("score", StringUtil.int2String(score));
		Log.d("test", "age:"+age+"|sex:"+sex+"|score:"+score);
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
			// A null post result gives -1 and leaves errorMsg unset.
			resultMap.put("errorCode", -1);
		}
		Log.d("test", "errorCode:"+resultMap.get("errorCode")+"|errorMsg:"+resultMap.get("errorMsg"));
		return resultMap;
	}

}

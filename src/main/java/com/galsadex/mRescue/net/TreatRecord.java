/*
 * Client calls for treatment records. One call adds a record without pictures and returns only an
 * int code. A second fetches a page of records, each with its case images. A third adds a record
 * with picture files through a multipart upload to a separate URL. All three send the login name
 * and password with the request. Replies are read as JSON with an "errorCode", and -1 stands for
 * no response or a failed upload.
 */
package com.galsadex.mRescue.net;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.galsadex.mRescue.MRescueApplication;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.imageloader.album.Bimp;
import com.galsadex.mRescue.mArchive.TreatRecordEntity;
import com.galsadex.mRescue.util.Constant;
import com.galsadex.mRescue.util.StringUtil;
import com.galsadex.mRescue.util.UUIDUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就诊记录接口
 * 
 * @Package com.galsadex.mRescue.net
 */
public class TreatRecord {
	/**
	 * submitTreatRecord 添加就诊记录
	 * 
	 * @param context
	 * @param entity
	 * @param loginName
	 * @param password
	 * @Returns int
	 */
	public static int submitTreatRecord(Context context,
			TreatRecordEntity entity, String loginName, String password) {
		// Returns the server's errorCode, or -1 when the post returns null or the reply has no
		// readable errorCode.
		Resources resources = context.getResources();
		String url = resources.getString(R.string.base_url);
		String method = resources.getString(R.string.method_submit_treat_record);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		// The date, doctor id and comment come straight from the entity's getters; the doctor id
		// is sent as "docId".
		params.put("date", entity.getTreatDate());
		params.put("docId", entity.getDoctID());
		params.put("docDesc", entity.getDocComment());
		Log.e("TreatRecord", "\u63d0\u4ea4\u65f6\u7684id:" + entity.getDoctID());
		Log.d("test","loginName\uff1a"+loginName+
				"|date:"+entity.getTreatDate()+"|docId:"+entity.getDoctID()+
				"|docDesc:"+entity.getDocComment());
		
		String result = HttpUtil.http_post(url, params); // post请求

		int errorCode = -1;
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				errorCode = mObject.getInt("errorCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		return errorCode;
	}

	/**
	 * getTreatRecordList 获取诊疗记录列表
	 * 
	 * @param context
	 * @param loginName
	 * @param password
	 * @param pageNo
	 * @Returns Map<String,Object>
	 */
	public static Map<String, Object> getTreatRecordList(Context context,
			String loginName, String password, int pageNo) {
		// Returns the same map shape as the appointment list: "errorCode", "errorMsg", "hasMore"
		// and "recordList". "recordList" is null when the page is empty. A missing field in any
		// entry throws and leaves "recordList" out of the map.
		Resources resources = context.getResources();
		String url = resources.getString(R.string.base_url);
		String method = resources.getString(R.string.method_get_treat_record_list);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		params.put("pageNo", StringUtil.int2String(pageNo));
		params.put("pageSize", StringUtil.int2String(Constant.PAGE_SIZE));
		String result = HttpUtil.http_post(url, params); // post请求

		Map<String, Object> recordMap = new HashMap<String, Object>();
		List<TreatRecordEntity> recordList = null;
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);

				recordMap.put("errorCode", mObject.getInt("errorCode"));
				// Uses get, so errorMsg is stored as whatever JSON type the server sent.
				recordMap.put("errorMsg", mObject.get("errorMsg"));
				recordMap.put("hasMore", mObject.getString("hasMore"));
				JSONArray mArray = mObject.getJSONArray("diagnosisList");

				if (mArray != null && mArray.length() > 0) {
					recordList = new ArrayList<TreatRecordEntity>();
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject cObject = (JSONObject) mArray.opt(i);
						TreatRecordEntity entity = new TreatRecordEntity();
						entity.setTreatId(cObject.getString("id"));
						entity.setCpcName(cObject.getString("cpcName"));
						MRescueApplication.log("TreatRecord",
								cObject.getString("id") +"::"+
								cObject.getString("cpcName"));
						entity.setDeptName(cObject.getString("deptName"));
						entity.setDoctName(cObject.getString("docName"));
						entity.setDocComment(cObject.getString("docDesc"));
						entity.setTreatDate(cObject.getString("date"));
						List<String> imageUrlList = new ArrayList<String>();
						List<String> imageUrlList_raw = new ArrayList<String>();
						// getJSONArray throws when "caseImg" is missing, which abandons the whole
						// list. An empty array leaves both image lists empty.
						JSONArray mArray_image = cObject
								.getJSONArray("caseImg");
						if (mArray_image != null) {
							for (int j = 0; j < mArray_image.length(); j++) {
								JSONObject cObject_image = (JSONObject) mArray_image
										.opt(j);
								// iconName and imgName are added together, so position j in
								// imageUrlList and imageUrlList_raw refers to the same case image.
								imageUrlList.add(cObject_image
										.getString("iconName"));
								imageUrlList_raw.add(cObject_image
										.getString("imgName"));
							}
						}
						entity.setImageUrlList(imageUrlList);
						entity.setImageUrlList_raw(imageUrlList_raw);

						recordList.add(entity);
					}

				}
				recordMap.put("recordList", recordList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			recordMap.put("errorCode", -1);
		}
		return recordMap;
	}

	/**
	 * submitTreatRecordWithPic 用于添加诊疗记录+图片
	 * 
	 * @param context
	 * @param entity
	 * @param loginName
	 * @param password
	 * @param files
	 * @Returns Map<String,Object>
	 */
	public static Map<String, Object> submitTreatRecordWithPic(Context context,
			TreatRecordEntity entity, String loginName, String password,
			List<File> files) {
		// Empties the shared static Bimp.bmp collection before the upload starts, whether or not
		// the upload then succeeds.
		Bimp.bmp.clear();
		Resources resources = context.getResources();
		// Posts to the addrecord_img_url resource instead of base_url, with the same method name
		// as submitTreatRecord.
		String url = context.getString(R.string.addrecord_img_url);
		String method = resources.getString(R.string.method_submit_treat_record);
		// A new UUID is generated on every call and sent as "UploadID".
		String UploadID = UUIDUtil.getMyUUID();
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		params.put("date", entity.getTreatDate());
		params.put("docId", entity.getDoctID());
		params.put("docDesc", entity.getDocComment());
		// 上传ID使用UUID
		params.put("UploadID", UploadID);

		Map<String, Object> map = new HashMap<String, Object>();
		String result = null;
		try {
			// Any exception from the upload is logged and leaves result null, which maps to
			// errorCode -1 below.
			result = FileUpload.post(url, params, files);
			MRescueApplication.log("TreatRecord", "\u8fd4\u56de\u7801:" + result);
		} catch (Exception e) {
			MRescueApplication.log("TreatRecord", e.getMessage());
		}
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				map.put("errorCode", mObject.getInt("errorCode"));
				map.put("errorMsg", mObject.get("errorMsg"));
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not JSON is still read. The plain text "success" maps to
				// errorCode 0, and any other text maps to -1.
				if (result.equals("success")) {
					map.put("errorCode", 0);
				} else {
					map.put("errorCode", -1);
				}
			}
		} else {
			map.put("errorCode", -1);
		}
		return map;
	}

}

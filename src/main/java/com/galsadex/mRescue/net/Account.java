/*
 * Static wrappers for account requests. Each one builds a parameter map, usually with a "method"
 * name from string resources, sends it synchronously through HttpUtil or FileUpload, and turns the
 * JSON reply into a Map. Every result follows one contract: errorCode -1 when no response text
 * came back, and the server's errorCode and errorMsg when parsing succeeds. A malformed reply or a
 * missing key leaves the map empty or partial, because JSONException is only logged.
 */
package com.galsadex.mRescue.net;

import android.content.Context;
import android.content.res.Resources;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.util.Constant;
import com.galsadex.mRescue.util.StringUtil;
import com.galsadex.mRescue.util.UUIDUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:账号类，此类提供网络请求的>获取验证码、>注册、>登录、>重设密码、>
 *     获取改头像、>提交修改头像、>重置手机号的底层网络请求，并且把服
 *     务器返回的JSON结构转化成map提供给业务层。
 *  
 */
public class Account {
	 /**   
	  * 获取验证码
	  *   
	  */
	public static Map<String , Object> getCheckCode(Context context ,int type ,String phoneNum){
		String url ="";
		String method = "";
		Resources resources = context.getResources();
		url = resources.getString(R.string.base_url);
		method = resources.getString(R.string.get_checkcode);
		 Map<String, String> params = new HashMap<String, String>();
		 params.put("method", method);
		 params.put("type", StringUtil.int2String(type));
		 params.put("phoneNumber", phoneNum);
		 // Sent as a GET; every other request in this class is a POST.
		 String result = HttpUtil.http_get(url, params);
		 Map<String , Object> resultMap = new HashMap<String, Object>();
		 if (result != null) {
			 try{
				 JSONObject mObject = new JSONObject(result);
				 // getInt throws when errorCode is missing or not numeric, and in that case the
				 // map comes back with no errorCode at all, not -1.
				 resultMap.put("errorCode", mObject.getInt("errorCode"));
				 resultMap.put("errorMsg", mObject.getString("errorMsg"));
			 }catch (JSONException e) {
				e.printStackTrace();
			}
		 }else {
			// -1 is the local marker for "no response", distinct from any code parsed from the
			// server.
			resultMap.put("errorCode", -1);
		}
		 return resultMap;
	}
	
	/**
	 * 账号注册
	 * @param context
	 * @param loginName
	 * @param realName
	 * @param checkCode
	 * @param userPwd
	 * @return
	 */
	public static Map<String , Object> register(Context context, String loginName , String realName , String checkCode , String userPwd) {
		String url ="";
		String method = "";
		Resources resources = context.getResources();
		url = resources.getString(R.string.base_url);
		method = resources.getString(R.string.register_method);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("realName", realName);
		params.put("checkCode", checkCode);
		params.put("password", userPwd);
		// The registration password is sent under the "password" key, next to the check code
		// obtained through getCheckCode.
		String result = HttpUtil.http_post(url, params);
		Map<String , Object> resultMap = new HashMap<String, Object>();
		if (result != null) {
			 try{
				 JSONObject mObject = new JSONObject(result);
				 resultMap.put("errorCode", mObject.getInt("errorCode"));
				 resultMap.put("errorMsg", mObject.getString("errorMsg"));
			 }catch (JSONException e) {
				e.printStackTrace();
			}
		 }else {
			resultMap.put("errorCode", -1);
		}
		return resultMap;
	}
	
	/**
	 * 登录
	 * @param context
	 * @param userName
	 * @param userPwd
	 * @return
	 */
	public static Map<String , Object> login(Context context, String userName, String userPwd){
		String url ="";
		String method = "";
		Resources resources = context.getResources();
		url = resources.getString(R.string.base_url);
		method = resources.getString(R.string.login_method);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", userName);
		params.put("password", userPwd);
		// Credentials go in the POST body on every call; nothing here keeps a session.
		String result = HttpUtil.http_post(url, params);
		Map<String , Object> resultMap = new HashMap<String, Object>();
		if (result != null) {
			 try{
				 JSONObject mObject = new JSONObject(result);
				 resultMap.put("errorCode", mObject.getInt("errorCode"));
				 resultMap.put("errorMsg", mObject.getString("errorMsg"));
			 }catch (JSONException e) {
				e.printStackTrace();
			}
		 }else {
			resultMap.put("errorCode", -1);
		}
		return resultMap;
	}
	/**
	 * 重置密码
	 * @param context
	 * @param loginName
	 * @param checkCode
	 * @param newPwd
	 * @return
	 */
	public static Map<String , Object> resetPwd(Context context, String loginName, String checkCode, String newPwd){
		String url ="";
		String method = "";
		Resources resources = context.getResources();
		url = resources.getString(R.string.base_url);
		method = resources.getString(R.string.resetpwd_method);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("checkCode", checkCode);
		// The new password goes under "newPassword"; the request is identified by loginName and
		// the check code, not by the old password.
		params.put("newPassword", newPwd);
		String result = HttpUtil.http_post(url, params);
		Map<String , Object> resultMap = new HashMap<String, Object>();
		if (result != null) {
			 try{
				 JSONObject mObject = new JSONObject(result);
				 resultMap.put("errorCode", mObject.getInt("errorCode"));
				 resultMap.put("errorMsg", mObject.getString("errorMsg"));
			 }catch (JSONException e) {
				e.printStackTrace();
			}
		 }else {
			resultMap.put("errorCode", -1);
		}
		return resultMap;
		
	}
	
	/**
	 * Unlike the other requests, this one needs no Context: the method comes from Constant and the
	 * URL is fixed in code.
	 */
	public static Map<String, Object> getMemberPic(String loginName, String password){
		String method = Constant.METHOD_MEMBER_PIC;
		String url = "http://api.example:2345/bqfjapp.aspx";
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		String result = HttpUtil.http_post(url, params);
		Map<String , Object> resultMap = new HashMap<String, Object>();
		if (result != null) {
			 try{
				 JSONObject mObject = new JSONObject(result);
				 resultMap.put("errorCode", mObject.getInt("errorCode"));
				 resultMap.put("errorMsg", mObject.getString("errorMsg"));
				 // A missing PicInfo object throws after errorCode and errorMsg are already
				 // stored, so the caller gets those two keys without icon or image.
				 JSONObject imgObject = mObject.getJSONObject("PicInfo");
				 resultMap.put("icon", imgObject.getString("icon"));
				 resultMap.put("image", imgObject.getString("image"));
				
			 }catch (JSONException e) {
				e.printStackTrace();
			 }
		 }else {
			resultMap.put("errorCode", -1);
		}
		return resultMap;
	}
	
	/**
	 * 提交头像到服务器
	 * @param context
	 * @param loginName
	 * @param password
	 * @param photoList
	 * @return
	 */
	public static Map<String, Object> submitMemberPic(Context context, String loginName, String password, List<File> photoList){
		String url ="";
		String method = "";
		Resources resources = context.getResources();
		url = resources.getString(R.string.addrecord_img_url2);
		method = resources.getString(R.string.method_submit_member_pic);
		// A fresh UploadID is generated for every call, so a repeated submission is sent as a new
		// upload.
		String UploadID = UUIDUtil.getMyUUID();
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		params.put("UploadID", UploadID);
		Map<String , Object> map = new HashMap<String, Object>();
		String result = null;
		try {
			// Any exception from FileUpload is logged and leaves result null, which then becomes
			// errorCode -1.
			result = FileUpload.post(url, params, photoList);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Prints the raw response to standard output, including null.
		System.out.println("result" + result);
		if (result != null) {
			try{
				JSONObject mObject = new JSONObject(result);
				map.put("errorCode", mObject.getInt("errorCode"));
				// Uses get rather than getString, so errorMsg keeps whatever JSON type the server
				// sent.
				map.put("errorMsg", mObject.get("errorMsg"));
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			map.put("errorCode", -1);
		}
		return map;
	}
	
	/**
	 * @param context
	 * @param loginName
	 * @param password
	 * @param phonenum
	 * @param checkCode
	 * @return
	 */
	public static Map<String, Object> resetPhoneNum(Context context, String loginName, String password, String phonenum, String checkCode){
		// Sends the current credentials together with the new number and its check code in one
		// POST.
		String baseUrl = "";
		String method = "";
		
		Resources res = context.getResources();
		baseUrl = res.getString(R.string.base_url);
		method = res.getString(R.string.reset_phone_num);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("loginName", loginName);
		params.put("password", password);
		params.put("phonenum", phonenum);
		params.put("checkCode", checkCode);
		
		String result = HttpUtil.http_post(baseUrl, params);
		Map<String , Object> resultMap = new HashMap<String, Object>();
		if (result != null) {
			 try{
				 JSONObject mObject = new JSONObject(result);
				 resultMap.put("errorCode", mObject.getInt("errorCode"));
				 resultMap.put("errorMsg", mObject.getString("errorMsg"));
			 }catch (JSONException e) {
				e.printStackTrace();
			}
		 }else {
			resultMap.put("errorCode", -1);
		}
		return resultMap; 
	}
	
}

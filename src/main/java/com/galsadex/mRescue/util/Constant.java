/*
 * Holds app-wide constants: reservation state codes, server addresses, broadcast action strings,
 * settings values and the integer codes passed between screens for requests, responses and
 * verification-code purposes.
 */
package com.galsadex.mRescue.util;

public class Constant {
	
	//病情咨询相关参数
	public static final int RESERVATION_STATE_NO = 1 ;	//网上预约状态：预约
	public static final int RESERVATION_STATE_YES = 2 ;	//网上预约状态：悔约
	public static final int RESERVATION_STATE_VIOLATED = 3 ;	//网上预约状态：爽约
	public static final int RESERVATION_STATE_CANCELED = 4 ;	//网上预约状态：取消
	public static final int PAGE_SIZE = 10;
	
	//登录界面
	public static int ACTION_REQUEST_CODE_LOGIN = 1;
	public static int ACTION_RESULT_CODE_LOGIN = 2;
	/**
	 * Zero is the success result code; like the two codes above, it is not final.
	 */
	public static int ERROR_CODE_SUCCESS = 0;
	
	
	public static final String BASE_URL = "http://mgr.example:2345/bqfjapp.aspx";
	
	public static final String ADDRECORD_IMG_URL = "http://mgr.example:2345/BianqueService/UploadAppImage.asmx/UploadappPic";
	
	/**
	 * Ends with the imageName query parameter left empty, so the image name is appended to this
	 * string.
	 */
	public static final String IMG_URL = "http://mgr.example:2345/bqfjapp.aspx?method=getImage&imageName=";

	public static final String METHOD_MEMBER_PIC = "getMemberPic";
	public static String SMS_CODE_SENDER = "+8613800000000";
	//ime相同的广播action
	public static final String ACTION_REFRESH_CPC = "com.galsadex.mRescue.aid.cpc_refresh";
	public static final String ACTION_SEARCH_DOCTOR = "com.galsadex.mRescue.search.doctor";
	public static final String ACTION_SEARCH_DOCTOR_RESULT = "com.galsadex.mRescue.search.doctor_result";
	public static final String ACTION_SEARCH_HOSPITAL = "com.galsadex.mRescue.search.hospital";
	public static final String ACTION_SEARCH_HOSPITAL_RESULT = "com.galsadex.mRescue.search.hospital_result";
	public static final String ACTION_REFRESH_RES_DOCTOR = "com.galsadex.mRescue.reservation.doctor_refresh";
	public static final String BROADCAST_REFRESH_AID_DOCTOR = "com.galsadex.mRescue.aid.doctor_refresh";
	
	public static final String BROADCAST_CPC_SETTING_FINISHED = "com.galsadex.mRescue.gps_setting_finish" ;
	
	public static final String BROADCAST_AID_PROGRESS_SHOW = "com.galsadex.mRescue.aid.progress.show" ;
	public static final String BROADCAST_AID_PROGRESS_DISMISS = "com.galsadex.mRescue.aid.progress.dismiss" ;
	public static final String BROADCAST_AID_GPS_LNG_LAT = "com.galsadex.mRescue.aid.gps_lng_lat" ;
	public static final String BROADCAST_AID_NET_LNG_LAT = "com.galsadex.mRescue.aid.net_lng_lat" ;
	
	public static final String BROADCAST_SEARCH_GPS_LNG_LAT = "com.galsadex.mRescue.search.gps_lng_lat" ;
	public static final String BROADCAST_SEARCH_NET_LNG_LAT = "com.galsadex.mRescue.search.net_lng_lat" ;
	
	public static final String BROADCAST_RESERVATION_PROGRESS_SHOW = "com.galsadex.mRescue.reservation.progress.show" ;
	public static final String BROADCAST_RESERVATION_PROGRESS_DISMISS = "com.galsadex.mRescue.reservation.progress.dismiss" ;
	public static final String BROADCAST_RESERVATION_GPS_LNG_LAT = "com.galsadex.mRescue.reservation.gps_lng_lat" ;
	public static final String BROADCAST_RESERVATION_NET_LNG_LAT = "com.galsadex.mRescue.reservation.net_lng_lat" ;
	/**
	 * Setting states are the strings "0", "1" and "2", not integers, so they are compared with
	 * equals.
	 */
	public static final String RADIO_BUTTON_WITHOUT_SETTTING = "0" ;
	public static final String RADIO_BUTTON_SETTTING_YES = "1" ;
	public static final String RADIO_BUTTON_SETTTING_NO = "2" ;
	
	/**
	 * Written as 5*1000, giving 5000; it is not final.
	 */
	public static int TIME_OUT_LOAD_CPC = 5*1000 ;
	//预约成功
	public static final String ACTION_RESERVATION_SUCCESS = "com.galsadex.mRescue.reservation.success" ;
	//响应登陆
	public static final int ACTION_REQUEST_LOGIN = 7;
	public static final int ACTION_RESPONSE_LOGIN = 8;
	
	/**
	 * Request codes are odd and each matching response code is the next even number, from 1 and 2
	 * up to 7 and 8 for login.
	 */
	public static final int ACTION_REQUEST_CPC = 1;
	public static final int ACTION_RESPONSE_CPC = 2;
	public static final int ACTION_REQUEST_CPC_DETAIL = 3;
	public static final int ACTION_RESPONSE_CPC_DETAIL = 4;
	public static final int ACTION_REQUEST_DOCTOR = 5;
	public static final int ACTION_RESPONSE_DOCTOR = 6;

	//注册进行验证码获取
	public static final int TYPE_REGISTER = 1;
	//重置密码，找回密码界面获取验证码
	public static final int TYPE_FOUND_PWD = 2;
	//修改注册手机号获取验证码
	public static final int TYPE_MODIFY_PHONE = 3;
}

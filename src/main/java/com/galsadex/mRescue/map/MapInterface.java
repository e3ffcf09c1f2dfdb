package com.galsadex.mRescue.map;

import android.content.Context;

/**
 * 此接口声明启动第三方导航程序的方法
 *  
 */
public interface MapInterface {
	
	/**启动第三方导航程序*/
	public void startMap(Context context,double destLat , double destLng);
	
}

/*
 * Serves the cached centre list to a Handler and orders a list of centres by the number in their
 * server distance text.
 */
package com.galsadex.mRescue.db;

import android.content.Context;
import android.os.Handler;

import com.galsadex.mRescue.aid.CpcEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取本地缓存的胸痛中心列表，按距离排序
 */
public class LoadLocalFile {
	/**
	 * Matches the first unsigned decimal, so text such as "about 2.5 km" yields 2.5; a leading
	 * sign is not part of the match.
	 */
	private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");
	private Context context;
	private Handler handler;

	public LoadLocalFile(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 查询缓存，结果（List<CpcEntity>）以what发给handler。在调用线程上查询，消息排在其后的网络结果之前
	 */
	public void loadLocalCache(int what) {
		List<CpcEntity> list = new CpcDao(context).queryCpc();
		handler.obtainMessage(what, list).sendToTarget();
	}

	/**
	 * 按服务器给的距离文本（取其中的数字）由近到远排序，直接修改list；没有数字的排在最后
	 */
	public void sortByDistance(List<CpcEntity> list) {
		Collections.sort(list, new Comparator<CpcEntity>() {
			@Override
			public int compare(CpcEntity lhs, CpcEntity rhs) {
				return Double.compare(distance(lhs), distance(rhs));
			}
		});
	}

	private static double distance(CpcEntity cpc) {
		Matcher m = NUMBER.matcher(cpc.getDistance() == null ? "" : cpc.getDistance());
		// Null or number-free text maps to Double.MAX_VALUE, which Double.compare places after
		// every real distance. Collections.sort is stable, so equal distances keep their input
		// order.
		return m.find() ? Double.parseDouble(m.group()) : Double.MAX_VALUE;
	}
}

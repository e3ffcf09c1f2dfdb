/*
 * Lazily builds and caches one map from each sheet name in the knowledge assets folder to the
 * sorted set of its deeper files; later calls return the cached map, even if an IOException left
 * it partly filled.
 */
package com.galsadex.mRescue.knowledge;

import android.content.Context;

import java.io.IOException;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class Data {

	private static TreeMap<String, SortedSet<String>> mData;

	public static TreeMap<String, SortedSet<String>> getData(Context context) {
		if (mData == null) {
			mData = new TreeMap<String, SortedSet<String>>(
					new StringComparator());
			String data[];
			try {
				data = context.getAssets().list("knowledge");
				for (int i = 0; i < data.length; i++) {
					// Names with two or more dots go under the key made of the first part and the
					// last extension, so "3.1.html" and "3.1.2.html" both join "3.html".
					if (data[i].indexOf('.') != data[i].lastIndexOf('.')) {
						String key = data[i].substring(0, data[i].indexOf('.'))
								+ data[i].substring(data[i].lastIndexOf('.'));
						if (mData.get(key) == null) {
							mData.put(key,
									new TreeSet<String>(new StringComparator()));
						}
						mData.get(key).add(data[i]);
					} else if (!data[i].equals("pic")) {
						String key = data[i].substring(0, data[i].indexOf('.'))
								+ data[i].substring(data[i].lastIndexOf('.'));
						if (mData.get(key) == null) {
							mData.put(key,
									new TreeSet<String>(new StringComparator()));
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mData;
	}
}

/*
 * Sets up process-wide services when the app starts: crash reporting, the Baidu map SDK, the image
 * loader and a network connectivity listener. It also keeps static access points to the
 * application instance and its resources. Activities reach a lazily created AppManager and a
 * five-thread pool through static getters, and the logging helpers prefix a caller tag onto
 * messages under one common tag.
 */
package com.galsadex.mRescue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.baidu.mapapi.SDKInitializer;
import com.galsadex.mRescue.util.BqfjNetworkConnectivityListener;
import com.galsadex.mRescue.util.Log;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", mailTo = "crashreports@mail.example", mode = ReportingInteractionMode.TOAST,
		resToastText = R.string.crash_report)
public class MRescueApplication extends Application {
	private static final String TAG = "mRescue";

	private static final boolean D = false;
	private static final boolean DF = false;

	private static AppManager appManager;

	private BqfjNetworkConnectivityListener mNetworkListener;

	private static MRescueApplication instance;
	private static ExecutorService threadPool;

	public static Resources mRes;

	public static boolean isFirstStartup;
	
	public boolean needShow = true;

	private boolean isCheckUpdate = true;

	public void onCreate() {
		super.onCreate();
		// ACRA is initialised first so that crashes during the rest of startup are reported.
		ACRA.init(this);
		SDKInitializer.initialize(this);
		// instance and mRes stay null until this runs, so static callers must not use them before
		// the application is created.
		instance = this;
		mRes = getResources();

		initImageLoader(getApplicationContext());
		mNetworkListener = new BqfjNetworkConnectivityListener(this);
		if (mNetworkListener != null) {
			mNetworkListener.startListening();
		}
	}

	public static void initImageLoader(Context context) {
		// Image tasks run newest-first (LIFO), and images of the same URI at several sizes are not
		// kept in memory together; disk file names are MD5 hashes of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(3)
				// 解决widthandheight不一致的情况
				.denyCacheImageMultipleSizesInMemory()
				// 将保存的时候的URI名称用MD5 加密
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				// 不限制存放图片的总容量大小
				.diskCache(new UnlimitedDiscCache(StorageUtils.getOwnCacheDirectory(context, TAG + "/imgCache")))
				.diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);
	}

	public static MRescueApplication getInstance() {
		return instance;
	}

	/**
	 * 单例模式中获取AppManager实例
	 */
	public static AppManager getAppManager() {
		// Created on first call and then reused for the life of the process.
		if (appManager == null) {
			appManager = new AppManager();
		}
		return appManager;
	}

	public static ExecutorService getThreadPool() {
		if (threadPool == null) {
			// At most five tasks run at once; further submissions wait in the queue.
			threadPool = Executors.newFixedThreadPool(5);
		}

		return threadPool;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		mNetworkListener.stopListening();
	}

	public boolean isNetAvailable() {
		return mNetworkListener.networkIsAvailable();
	}

	public static void log(String Tag, String content) {
	}

	public static void log(String Tag, String content, boolean force) {
		// A null Tag becomes an empty string, so log("Net", "ok", false) writes verbose "Net
		// ------ ok" under tag mRescue, while force routes the message through Log.logf.
		if (force) {
			Log.logf(TAG, (Tag == null ? "" : Tag) + " ------ " + content);
		} else {
			android.util.Log.v(TAG, (Tag == null ? "" : Tag) + " ------ " + content);
		}
	}

	public static void log(String Tag, String content, Exception e) {
	}

	public boolean getCheckUpdate() {
		// Returns true only on the first call; every later call returns false, so an update check
		// runs once per process.
		boolean result = isCheckUpdate;
		isCheckUpdate = false;
		return result;
	}
}

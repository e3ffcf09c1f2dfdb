/*
 * Singleton whose availability check simply reads the application's current network flag.
 */
package com.galsadex.mRescue.net;

import android.content.Context;

import com.galsadex.mRescue.MRescueApplication;

/**
 * Answers from the application's BqfjNetworkConnectivityListener (started in
 * MRescueApplication.onCreate), so there is one connectivity listener in the app.
 */
public class NetworkStateObserver {
	private static final NetworkStateObserver instance = new NetworkStateObserver();

	/**
	 * The context argument is ignored. Every caller gets the same instance, created when the class
	 * loads.
	 */
	public static NetworkStateObserver getInstance(Context context) {
		return instance;
	}

	public boolean isNetworkAvailable() {
		return MRescueApplication.getInstance().isNetAvailable();
	}
}

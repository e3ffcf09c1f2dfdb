/*
 * Tracks whether the device has an active connection. It reads ConnectivityManager once at
 * construction, then again on each connectivity broadcast while startListening has registered the
 * receiver. Handlers registered with their own message code get a message each time the state goes
 * from disconnected to connected. A separate internal Handler, driven by startNetworkStateListener
 * and stopNetworkStateListener, sends the UPDATE_NETWORK_STATE broadcast on a timer. The cached
 * flags are read without locking, while receiver registration and the handler map are
 * synchronized.
 */
package com.galsadex.mRescue.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;

public class BqfjNetworkConnectivityListener {
	private static final String TAG = BqfjNetworkConnectivityListener.class.getSimpleName() ;
	private Context mContext;
	private ConnectivityManager mConnectivityManager;
	/**
	 * Maps each target Handler to the what code it should receive; registering the same Handler
	 * again replaces its code rather than adding a second entry.
	 */
	private HashMap<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();
	private boolean mIsConnected;
	private String mApnName;
	private ConnectivityBroadcastReceiver mReceiver;
	private boolean mListening;
	private static final boolean DBG = false;
	public static final String UPDATE_NETWORK_STATE = "update.network.state";

	/**
	 * Takes one snapshot of the active network; with a null context or no active network the
	 * listener starts as disconnected with no APN name.
	 */
	public BqfjNetworkConnectivityListener(Context context) {
		mContext = context;
		mIsConnected = false;
		mListening = false;
		mReceiver = new ConnectivityBroadcastReceiver();
		if (mContext != null) {
			mConnectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnectivityManager != null) {
				NetworkInfo networkInfo = mConnectivityManager
						.getActiveNetworkInfo();
				if (networkInfo != null) {
					mIsConnected = networkInfo.getState() == NetworkInfo.State.CONNECTED ? true
							: false;
					mApnName = networkInfo.getExtraInfo();
				}
			}
		}
	}

	public boolean networkIsAvailable() {
		return mIsConnected;
	}

	public boolean networkIsCmwap() {
		// Compares case-insensitively, so an extra-info value of "CMWAP" also counts; after a
		// disconnect broadcast the name is an empty string and this returns false.
		if (mApnName != null && mApnName.toLowerCase().equals("cmwap")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The mListening flag makes repeated calls register the receiver only once, and onReceive
	 * ignores broadcasts once the flag is cleared.
	 */
	public synchronized void startListening() {
		if (!mListening && mContext != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(mReceiver, filter);
			mListening = true;
		}
	}

	public synchronized void stopListening() {
		if (mListening) {
			mContext.unregisterReceiver(mReceiver);
			mListening = false;
		}
	}

	public void registerHandler(Handler target, int what) {
		synchronized (mHandlers) {
			mHandlers.put(target, what);
		}
	}

	public void unregisterHandler(Handler target) {
		synchronized (mHandlers) {
			mHandlers.remove(target);
		}
	}
	
	private static final int START_POLLING = 1 ;
	private static final int UPDATE_POLLING = 2 ;
	private static final int STOP_POLLING = 3 ;
	
	public void startNetworkStateListener(){
		mListenerHandler.sendEmptyMessage(START_POLLING) ;
	}
	
	public void stopNetworkStateListener(){
		mListenerHandler.sendEmptyMessage(STOP_POLLING) ;
	}

	// Broadcasts UPDATE_NETWORK_STATE every 10 seconds while polling is active
	private final Handler mListenerHandler = new Handler() {
		// Cleared by STOP_POLLING, but an UPDATE_POLLING already queued still fires once,
		// broadcasts, and then does not reschedule; stopping 3 s after a start still yields one
		// broadcast at the 10 s mark.
		private boolean start = false ;
		Intent intent = new Intent(UPDATE_NETWORK_STATE) ;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_POLLING:
				start = true ;
				// Dropping any queued update first keeps repeated starts from running two timer
				// chains side by side.
				removeMessages(UPDATE_POLLING) ;
				sendEmptyMessageDelayed(UPDATE_POLLING, 10 * 1000) ;
				break;
			case UPDATE_POLLING:
				mContext.sendBroadcast(intent) ;
				if(start) {
					sendEmptyMessageDelayed(UPDATE_POLLING, 10 * 1000) ;
				}
				break;
			case STOP_POLLING:
				start = false ;
				break ;
			default:
				break;
			}

		}
	};

	private class ConnectivityBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
					|| mListening == false) {
				return;
			}

			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			// Remembered before the refresh so the change from disconnected to connected can be
			// detected below.
			boolean oldConnected = mIsConnected;
			if (mConnectivityManager != null) {
				NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
				if (!noConnectivity && info != null) {
					mIsConnected = (info.getState() == NetworkInfo.State.CONNECTED);
					mApnName = info.getExtraInfo();
				} else {
					mIsConnected = false;
					mApnName = "";
				}
			}

			// Notify registered handlers only when the connection has just come up
			if (!oldConnected && mIsConnected) {
				synchronized (mHandlers) {
					Iterator<Handler> iter = mHandlers.keySet().iterator();
					while (iter.hasNext()) {
						Handler target = iter.next();
						// Message.obtain sets the target, so each Handler receives its own
						// registered code.
						Message message = Message.obtain(target, mHandlers
								.get(target));
						target.sendMessage(message);
					}
				}

			}
		}
	}

}

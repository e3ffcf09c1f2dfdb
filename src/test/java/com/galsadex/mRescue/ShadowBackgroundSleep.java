/*
 * Shadow of SystemClock that picks its sleep by the calling thread and, through
 * ShadowLeftoverThreads.ENDED, keeps marked threads parked after their sleep.
 */
package com.galsadex.mRescue;

import java.util.concurrent.locks.LockSupport;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host fix (set in robolectric.properties): Robolectric's SystemClock.sleep only moves its fake clock
 * forward and returns at once, so the app's worker loops that pace themselves with it (MainActivity's
 * banner, DownloadActivity's progress poll) spin and flood the main looper. Off the main thread this
 * sleeps for real, as on a device; on the main thread it keeps Robolectric's behaviour. A thread whose
 * test has ended (ShadowLeftoverThreads) does not wake from it.
 */
@Implements(SystemClock.class)
public class ShadowBackgroundSleep extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller's loop can still see it.
			Thread.currentThread().interrupt();
		}
		// Parks in a loop because park can return without an unpark; a marked thread stays parked
		// for the rest of the run.
		while (ShadowLeftoverThreads.ENDED.contains(Thread.currentThread())) {
			LockSupport.park();
		}
	}
}

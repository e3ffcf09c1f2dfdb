/*
 * Shadow of MessageQueue with two roles. When Robolectric resets the main looper's queue, it first
 * sorts the threads still alive. Each later enqueue checks whether the calling thread was marked.
 * ShadowBackgroundSleep reads the same ENDED set, so a marked thread can neither post nor wake
 * from SystemClock.sleep.
 */
package com.galsadex.mRescue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

/**
 * Host fix (set in robolectric.properties): one JVM runs every test on the same main looper, and the
 * app's threads outlive the test that started them (MainActivity's banner loop, the code countdowns,
 * late network replies). Their messages would run in the next test, against screens of an
 * application that is gone. When Robolectric resets the main looper after a test, this waits until
 * the thread pools have finished their tasks, then marks every other thread left running as ended:
 * its messages are dropped, and ShadowBackgroundSleep keeps it from waking. The app is unchanged.
 */
@Implements(MessageQueue.class)
public class ShadowLeftoverThreads extends ShadowPausedMessageQueue {

	/**
	 * Weak keys let marked threads be collected; the set is synchronized because worker threads
	 * read it while the resetting thread writes it.
	 */
	static final Set<Thread> ENDED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>()));

	@Implementation
	protected boolean enqueueMessage(Message msg, long when) {
		// Checked first, so a marked thread's message is dropped and the send reports failure
		// without reaching the queue.
		return !ENDED.contains(Thread.currentThread()) && super.enqueueMessage(msg, when);
	}

	@Override
	public void reset() {
		// Only the main looper's queue waits and marks threads; other queues reset at once.
		if (this == Shadow.extract(Looper.getMainLooper().getQueue())) {
			long end = System.currentTimeMillis() + 20000;
			// Repeats every 20 ms while a pool worker is busy, at most 20 s, so threads started by
			// a finishing task are marked on a later round.
			while (markEnded() && System.currentTimeMillis() < end) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		super.reset();
	}

	/** Marks the threads left running as ended; true while a pool worker still runs a task. */
	private static boolean markEnded() {
		boolean busy = false;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			String frames = Arrays.toString(thread.getValue());
			// Skips the resetting thread and any thread running a Looper loop.
			if (thread.getKey() == Thread.currentThread() || frames.contains("android.os.Looper.loop(")) {
				continue;
			}
			// Example: a plain thread is marked; a pool worker idle in getTask is left alone; a
			// pool worker in runWorker but not in getTask is running a task and makes the result
			// true.
			if (!frames.contains("ThreadPoolExecutor.runWorker(")) {
				ENDED.add(thread.getKey());
			} else if (!frames.contains("ThreadPoolExecutor.getTask(")) {
				busy = true;
			}
		}
		return busy;
	}
}

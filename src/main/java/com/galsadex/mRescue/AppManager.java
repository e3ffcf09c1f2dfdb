/*
 * Tracks the app's open activities in a stack. Screens are pushed when added and leave through
 * finishActivity, which removes them and finishes them if needed. The FragmentActivity variants
 * only forward to those same two methods. AppExit finishes whatever is left and then kills the
 * process.
 */
package com.galsadex.mRescue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {
	private Stack<Activity> activityStack = new Stack<Activity>();

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Removes the activity and finishes it. From onDestroy it is already finishing, or being
	 * recreated for a configuration change, so finish() is not called again.
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
				activity.finish();
			}
		}
	}

	public void addFragmentActivity(FragmentActivity activity) {
		addActivity(activity);
	}

	public void finishFragmentActivity(FragmentActivity activity) {
		finishActivity(activity);
	}

	/**
	 * 结束当前（最后压入的）Activity
	 */
	public void finishSpecileActivity() {
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/**
	 * 退出应用程序：结束所有Activity后结束进程
	 */
	public void AppExit() {
		// Iterates over a copy because finishActivity removes each entry from activityStack, and a
		// for-each directly over the stack would then throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

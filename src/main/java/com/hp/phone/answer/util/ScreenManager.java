/*
 * Holds one shared Stack of live activities, created on the first getInstance call.
 */
package com.hp.phone.answer.util;

import android.app.Activity;

import java.util.Collections;
import java.util.Stack;

/**
 * The live activities, pushed in onCreate and taken off in onDestroy.
 */
public class ScreenManager {

	private static ScreenManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized ScreenManager getInstance() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	//移出栈(界面已在销毁,不再 finish)
	public void popActivity(Activity activity) {
		// remove drops only the first matching entry, so an activity pushed twice keeps one.
		activityStack.remove(activity);
	}

	//移除栈中该界面的其余引用
	public void clearCurrentActvitiy(Activity activity) {
		// removeAll with a singleton set drops every entry equal to activity.
		activityStack.removeAll(Collections.singleton(activity));
	}
}

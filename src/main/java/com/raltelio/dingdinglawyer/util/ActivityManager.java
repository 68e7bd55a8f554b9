package com.raltelio.dingdinglawyer.util;

import android.app.Activity;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the opened activities so that they can all be closed at once.
 */
public class ActivityManager {
	private static ActivityManager instance = new ActivityManager();
	private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static ActivityManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	/** 关闭所有页面 */
	public void removeAllActivity() {
		for (WeakReference<Activity> ref : activities) {
			Activity a = ref.get();
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
	}

	/** 退出应用 */
	public void exit() {
		removeAllActivity();
		Process.killProcess(Process.myPid());
	}
}

/*
 * Holds one process-wide list of activities behind a lazily created singleton; addActivity only
 * appends, so an activity added twice appears twice.
 */
package com.fenvevia.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's open screens.
 */
public class MainApplication {
	private static MainApplication instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	private MainApplication() {
	}

	/**
	 * Synchronized so two threads arriving first cannot each create an instance.
	 */
	public static synchronized MainApplication getInstance() {
		if (instance == null) {
			instance = new MainApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}

package com.allalio.hlsdk.payment.jyoupay;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open payment screens, so that a paid order closes the whole payment flow.
 */
public class PayActivityCollector {
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}

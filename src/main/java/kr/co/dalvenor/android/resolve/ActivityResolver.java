/*
 * Answers whether the PackageManager can resolve an intent to an enabled activity, optionally only
 * in one package. A single instance is created lazily and rechecks for null under the class lock
 * before creating it.
 */
package kr.co.dalvenor.android.resolve;

import java.util.List;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ActivityResolver {
	private static ActivityResolver instance;

	private ActivityResolver() {}

	public static ActivityResolver getInstance() {
		if (ActivityResolver.instance == null) {
			synchronized (ActivityResolver.class) {
				if (ActivityResolver.instance == null) {
					ActivityResolver.instance = new ActivityResolver();
				}
			}
		}
		return ActivityResolver.instance;
	}

	private final Logger logger = LoggerFactory.getLogger(ActivityResolver.class);

	private String packageName = null;
	private final Object lock = new Object();

	public boolean isActivityAvailable(PackageManager packageManager, String packageName, Intent intent) {
		boolean isAvailable = false;
		try {
			// GET_RESOLVED_FILTER asks for the matching intent filter along with each result.
			List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

			for (ResolveInfo availableActivity : availableActivities) {
				// Package names compare case-insensitively, and the loop stops at the first
				// enabled match. For example, with "com.android.packageinstaller" and only
				// "com.vendor.installer" resolving, the result is false; with a null package it is
				// true if that activity is enabled.
				if (packageName == null ||
					availableActivity.activityInfo.packageName.equalsIgnoreCase(packageName)) {
					if (availableActivity.activityInfo.enabled) {
						isAvailable = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a null PackageManager or intent, is logged and reported as not
			// available.
			logger.error(e.getMessage(), e);
		}

		return isAvailable;
	}
}

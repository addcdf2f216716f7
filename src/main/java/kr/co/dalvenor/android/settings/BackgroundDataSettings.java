/*
 * Builds the action that opens the background-data-restriction settings for the calling app. It
 * falls back to the data usage screen only on API level M. Each candidate is built, given the
 * caller's params, and checked twice: first as built, then after clearPackageName. The first
 * candidate that passes is returned. The single instance is created lazily and rechecks for null
 * under the class lock.
 */
package kr.co.dalvenor.android.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import kr.co.dalvenor.android.settings.intent.ActionParams;
import kr.co.dalvenor.android.settings.intent.ActionRunner;
import kr.co.dalvenor.android.settings.intent.PackageIntent;
import kr.co.dalvenor.android.settings.intent.SettingsAction;
import kr.co.dalvenor.android.settings.intent.SettingsActionDispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.M)
public class BackgroundDataSettings extends ActionRunner {
	private static BackgroundDataSettings instance;

	private BackgroundDataSettings() {}

	public static BackgroundDataSettings getInstance() {
		if (BackgroundDataSettings.instance == null) {
			synchronized (BackgroundDataSettings.class) {
				if (BackgroundDataSettings.instance == null) {
					BackgroundDataSettings.instance = new BackgroundDataSettings();
				}
			}
		}

		return BackgroundDataSettings.instance;
	}

	private final Logger logger = LoggerFactory.getLogger(BackgroundDataSettings.class);

	@Override
	protected SettingsAction createAction(Context context, ActionParams... params) {
		// The primary candidate uses ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS with the
		// app's own package attached.
		SettingsAction ignoreBackgroundIntent = new IgnoreBackgroundIntent(context);
		ignoreBackgroundIntent.perform(params);
		if (ignoreBackgroundIntent.isAvailable(context)) {
			return ignoreBackgroundIntent;
		} else {
			// retry with any package that handles the intent
			ignoreBackgroundIntent.clearPackageName();
			if (ignoreBackgroundIntent.isAvailable(context)) {
				return ignoreBackgroundIntent;
			}
		}

		// The test is equality, not a minimum. On API 24, for example, this branch is skipped and
		// null is returned once both primary checks fail.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
			SettingsAction dataUsageIntent = new DataUsageIntent(context);
			dataUsageIntent.perform(params);
			if (dataUsageIntent.isAvailable(context)) {
				return dataUsageIntent;
			} else {
				dataUsageIntent.clearPackageName();
				if (dataUsageIntent.isAvailable(context)) {
					return dataUsageIntent;
				}
			}
		}

		// Null when no candidate resolves to an enabled handler.
		return null;
	}

	@Deprecated
	@TargetApi(Build.VERSION_CODES.M)
	private static class DataUsageIntent extends SettingsActionDispatcher {
		/**
		 * Views the data usage summary activity by its full class name and also attaches the app's
		 * own package through a PackageIntent.
		 */
		private DataUsageIntent(Context context) {
			super.setAction(Intent.ACTION_VIEW);
			// The name has no leading dot, so no package prefix is added to it.
			super.setRelativeClassName("com.android.settings.Settings$DataUsageSummaryActivity");
			PackageIntent packageIntent = new PackageIntent(super.getIntent());
			PackageIntent.PackageParams packageParams = new PackageIntent.PackageParams();
			packageParams.setPackageName(context.getPackageName());
			packageIntent.apply(packageParams);
		}

		/**
		 * Replaces the inherited perform: only PackageParams entries are used, and the others are
		 * skipped.
		 */
		@Override
		public void perform(ActionParams... params) {
			// Null params leave the intent unchanged.
			if (params == null) {
				return;
			}

			for (ActionParams actionParams : params) {
				if (actionParams instanceof PackageIntent.PackageParams) {
					// Each package entry writes the same extra key, so with several entries the
					// last one wins.
					super.putStringExtra("showAppImmediatePkg", ((PackageIntent.PackageParams)actionParams).getPackageName());
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.N)
	public class IgnoreBackgroundIntent extends SettingsActionDispatcher {
		/**
		 * Same setup as the app-details intent: the action is set first, then the app's own
		 * package is applied through a PackageIntent.
		 */
		private IgnoreBackgroundIntent(Context context) {
			super.setAction(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
			PackageIntent packageIntent = new PackageIntent(super.getIntent());
			PackageIntent.PackageParams packageParams = new PackageIntent.PackageParams();
			packageParams.setPackageName(context.getPackageName());
			packageIntent.apply(packageParams);
		}
	}
}

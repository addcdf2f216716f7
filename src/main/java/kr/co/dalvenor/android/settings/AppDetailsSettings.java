/*
 * Builds the action that opens the system app-details screen for the calling app. createAction
 * builds an AppDetailsIntent, applies the caller's params, then checks availability. The first
 * check keeps the intent's package restriction, and the second runs after clearPackageName. The
 * single instance is created lazily and rechecks for null under the class lock.
 */
package kr.co.dalvenor.android.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import kr.co.dalvenor.android.settings.intent.ActionParams;
import kr.co.dalvenor.android.settings.intent.ActionRunner;
import kr.co.dalvenor.android.settings.intent.PackageIntent;
import kr.co.dalvenor.android.settings.intent.SettingsAction;
import kr.co.dalvenor.android.settings.intent.SettingsActionDispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AppDetailsSettings extends ActionRunner {
	private static AppDetailsSettings instance;

	private AppDetailsSettings() {}

	public static AppDetailsSettings getInstance() {
		if (AppDetailsSettings.instance == null) {
			synchronized (AppDetailsSettings.class) {
				if (AppDetailsSettings.instance == null) {
					AppDetailsSettings.instance = new AppDetailsSettings();
				}
			}
		}

		return AppDetailsSettings.instance;
	}

	private final Logger logger = LoggerFactory.getLogger(AppDetailsSettings.class);

	@Override
	protected SettingsAction createAction(Context context, ActionParams... params) {
		// The constructor has already set the action and the app's own package; the caller's
		// params are applied after it.
		SettingsAction appDetailsIntent = new AppDetailsIntent(context);
		appDetailsIntent.perform(params);
		if (appDetailsIntent.isAvailable(context)) {
			return appDetailsIntent;
		} else {
			// retry with any package that handles the intent
			appDetailsIntent.clearPackageName();
			if (appDetailsIntent.isAvailable(context)) {
				return appDetailsIntent;
			}
		}

		// Null when neither the restricted nor the unrestricted check finds a handler.
		return null;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public class AppDetailsIntent extends SettingsActionDispatcher {
		/**
		 * Sets the action first, then hands this dispatcher's intent to a PackageIntent, which
		 * applies PackageParams carrying the calling app's own package name taken from the
		 * context.
		 */
		private AppDetailsIntent(Context context) {
			super.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			PackageIntent packageIntent = new PackageIntent(super.getIntent());
			PackageIntent.PackageParams packageParams = new PackageIntent.PackageParams();
			packageParams.setPackageName(context.getPackageName());
			packageIntent.apply(packageParams);
		}
	}
}

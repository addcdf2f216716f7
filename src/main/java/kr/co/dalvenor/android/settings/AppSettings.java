/*
 * Builds the action that opens the system application settings screen. createAction builds an
 * AppSettingsIntent, applies the params, and checks availability twice: first as built, then after
 * clearPackageName. It returns null if both checks fail. The single instance is created lazily and
 * rechecks for null under the class lock.
 */
package kr.co.dalvenor.android.settings;

import android.content.Context;
import android.provider.Settings;

import kr.co.dalvenor.android.settings.intent.ActionParams;
import kr.co.dalvenor.android.settings.intent.ActionRunner;
import kr.co.dalvenor.android.settings.intent.SettingsAction;
import kr.co.dalvenor.android.settings.intent.SettingsActionDispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppSettings extends ActionRunner {
	private static AppSettings instance;

	private AppSettings() {}

	public static AppSettings getInstance() {
		if (AppSettings.instance == null) {
			synchronized (AppSettings.class) {
				if (AppSettings.instance == null) {
					AppSettings.instance = new AppSettings();
				}
			}
		}

		return AppSettings.instance;
	}

	private final Logger logger = LoggerFactory.getLogger(AppSettings.class);

	@Override
	protected SettingsAction createAction(Context context, ActionParams... params) {
		// Unlike the app-details action, no package is attached here, so only the caller's params
		// add data.
		SettingsAction appSettingsIntent = new AppSettingsIntent(context);
		appSettingsIntent.perform(params);
		if (appSettingsIntent.isAvailable(context)) {
			return appSettingsIntent;
		} else {
			// retry with any package that handles the intent
			appSettingsIntent.clearPackageName();
			if (appSettingsIntent.isAvailable(context)) {
				return appSettingsIntent;
			}
		}

		return null;
	}

	public class AppSettingsIntent extends SettingsActionDispatcher {
		/**
		 * Only the action is set; the context is not used.
		 */
		private AppSettingsIntent(Context context) {
			super.setAction(Settings.ACTION_APPLICATION_SETTINGS);
		}
	}
}

/*
 * Base for uninstall intents: a fresh Intent limited to the installer package until
 * clearPackageName runs.
 */
package kr.co.dalvenor.android.uninstall.base;

import kr.co.dalvenor.android.intent.ActivityIntent;

public abstract class UninstallStep extends ActivityIntent {
	protected UninstallStep() {
		// Null makes IntentBuilder create a new empty Intent.
		super(null);
		super.setPackageName("com.android.packageinstaller");
	}

	public abstract void applyOptions(UninstallOption... options);
}

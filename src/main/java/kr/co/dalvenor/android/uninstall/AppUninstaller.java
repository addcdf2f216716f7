package kr.co.dalvenor.android.uninstall;

import android.content.Context;
import android.content.Intent;

import kr.co.dalvenor.android.uninstall.base.DefaultUninstallStep;
import kr.co.dalvenor.android.uninstall.base.UninstallBase;
import kr.co.dalvenor.android.uninstall.base.UninstallOption;
import kr.co.dalvenor.android.uninstall.base.UninstallStep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppUninstaller extends UninstallBase {
	private static AppUninstaller instance;

	private AppUninstaller() {}

	public static AppUninstaller getInstance() {
		if (AppUninstaller.instance == null) {
			synchronized (AppUninstaller.class) {
				if (AppUninstaller.instance == null) {
					AppUninstaller.instance = new AppUninstaller();
				}
			}
		}
		return AppUninstaller.instance;
	}

	private final Logger logger = LoggerFactory.getLogger(AppUninstaller.class);

	@Override
	protected UninstallStep createStep(Context context, UninstallOption... options) {
		UninstallStep step = new AppUninstallStep();
		step.applyOptions(options);

		// The first check is limited to the installer package set by UninstallStep. The second
		// accepts any package. Null means neither resolved, and open then returns false.
		if (step.isAvailable(context)) {
			return step;
		} else {
			// retry with any package that handles the intent
			step.clearPackageName();
			if (step.isAvailable(context)) {
				return step;
			}
		}

		return null;
	}

	private class AppUninstallStep extends DefaultUninstallStep {
		private AppUninstallStep() {
			super.setAction(Intent.ACTION_DELETE);
		}
	}
}

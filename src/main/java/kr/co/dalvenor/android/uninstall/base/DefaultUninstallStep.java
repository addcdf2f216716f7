/*
 * Applies uninstall options to the step's own intent.
 */
package kr.co.dalvenor.android.uninstall.base;

public class DefaultUninstallStep extends UninstallStep {
	@Override
	public void applyOptions(UninstallOption... options) {
		if (options == null) {
			return;
		}

		// Only PackageNameOption is acted on; other option types are ignored. Each match writes
		// the data URI again, so the last non-null name wins.
		for (UninstallOption option : options) {
			if (option instanceof PackageUninstallIntent.PackageNameOption) {
				// The wrapper shares this step's Intent, so the data lands on the step.
				new PackageUninstallIntent(getIntent()).applyOption((PackageUninstallIntent.PackageNameOption)option);
			}
		}
	}
}

/*
 * Turns a package name into the "package:" data URI of a shared uninstall intent. Because the
 * builder edits the Intent it was given, applyOption changes the caller's intent directly.
 */
package kr.co.dalvenor.android.uninstall.base;

import android.content.Intent;

import kr.co.dalvenor.android.intent.IntentBuilder;

public class PackageUninstallIntent extends IntentBuilder implements UninstallOption {
	public PackageUninstallIntent(Intent intent) {
		super(intent);
	}

	/**
	 * For example, "com.example.app" becomes "package:com.example.app".
	 */
	public void setPackageData(String packageName) {
		super.setDataUri(String.format("%s:%s", "package", packageName));
	}

	public void applyOption(PackageNameOption packageNameOption) {
		// A null option or a null name leaves the existing data untouched.
		if (packageNameOption == null) {
			return;
		}

		if (packageNameOption.getPackageName() != null) {
			this.setPackageData(packageNameOption.getPackageName());
		}
	}

	public static class PackageNameOption implements UninstallOption {
		private String packageName;

		public String getPackageName() {
			return this.packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
	}
}

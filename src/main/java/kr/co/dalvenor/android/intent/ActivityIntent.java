/*
 * Wraps an Intent that starts an activity and adds an optional target package. isAvailable asks
 * ActivityResolver, using the PackageManager from PackageManagerProvider, whether an enabled
 * activity matches the intent. The stored package narrows that check, and clearPackageName widens
 * it to any package. launch starts the activity without checking first.
 */
package kr.co.dalvenor.android.intent;

import android.content.Context;
import android.content.Intent;

import kr.co.dalvenor.android.util.PackageManagerProvider;
import kr.co.dalvenor.android.resolve.ActivityResolver;

public abstract class ActivityIntent extends IntentBuilder {
	/**
	 * Null means any package may handle the intent; it is also the prefix for relative class
	 * names.
	 */
	private String packageName;

	protected ActivityIntent(Intent intent) {
		super(intent);
	}

	public void clearPackageName() {
		this.packageName = null;
	}

	public void launch(Context context) {
		context.startActivity(super.getIntent());
	}

	protected void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Does nothing while no package has been set or when className is null, so setPackageName must
	 * run first.
	 */
	protected void setRelativeClassName(String className) {
		if (packageName == null) {
			return;
		}

		if (className == null) {
			return;
		}

		// For example, package "com.example" and ".Main" give "com.example.Main"; a name without a
		// leading dot is used unchanged.
		if (className.startsWith(".")) {
			className = String.format("%s%s", packageName, className);
		}

		super.setClassName(this.packageName, className);
	}

	public boolean isAvailable(Context context) {
		return ActivityResolver.getInstance().isActivityAvailable(PackageManagerProvider.getInstance().getPackageManager(context),
																  packageName,
																  super.getIntent());
	}
}

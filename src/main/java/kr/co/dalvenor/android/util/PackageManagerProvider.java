/*
 * Supplies the context's PackageManager through a lazily created single instance.
 * ActivityIntent.isAvailable uses it to get the manager it passes to ActivityResolver.
 */
package kr.co.dalvenor.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageManagerProvider {
	private static PackageManagerProvider instance;

	private PackageManagerProvider() {}

	public static PackageManagerProvider getInstance() {
		if (PackageManagerProvider.instance == null) {
			synchronized (PackageManagerProvider.class) {
				if (PackageManagerProvider.instance == null) {
					PackageManagerProvider.instance = new PackageManagerProvider();
				}
			}
		}

		return PackageManagerProvider.instance;
	}

	public PackageManager getPackageManager(Context context) {
		return context.getPackageManager();
	}
}

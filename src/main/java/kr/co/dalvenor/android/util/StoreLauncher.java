/*
 * Opens an app store's listing for a package by starting an ACTION_VIEW intent with a market
 * details URI, through a lazily created singleton.
 */
package kr.co.dalvenor.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class StoreLauncher {
	private static StoreLauncher instance;

	private StoreLauncher() {}

	public static StoreLauncher getInstance() {
		if (StoreLauncher.instance == null) {
			synchronized (StoreLauncher.class) {
				if (StoreLauncher.instance == null) {
					StoreLauncher.instance = new StoreLauncher();
				}
			}
		}
		return StoreLauncher.instance;
	}

	/**
	 * Opens the store's page of the package. Throws ActivityNotFoundException when no store app
	 * handles it.
	 */
	public void open(Context context, String packageName) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s%s", "market://details?id=", packageName))));
	}
}

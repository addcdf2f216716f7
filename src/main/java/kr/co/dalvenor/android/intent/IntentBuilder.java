/*
 * Holds one Intent and edits it in place. Each setter writes straight into that Intent, and
 * getIntent returns the same object, so a second builder made from it edits the same Intent.
 */
package kr.co.dalvenor.android.intent;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

public abstract class IntentBuilder {
	private Intent intent;

	protected IntentBuilder() {
		this(null);
	}

	/**
	 * A null argument gets a fresh empty Intent, so the field is never null.
	 */
	protected IntentBuilder(Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		this.intent = intent;
	}

	public void putComponentExtra(String key, ComponentName component) {
		this.intent.putExtra(key, component);
	}

	public void putStringExtra(String key, String value) {
		this.intent.putExtra(key, value);
	}

	public void putBooleanExtra(String key, boolean value) {
		this.intent.putExtra(key, value);
	}

	public Intent getIntent() {
		return this.intent;
	}

	public void setClassName(String packageName, String className) {
		this.intent.setClassName(packageName, className);
	}

	protected void setAction(String action) {
		this.intent.setAction(action);
	}

	/**
	 * The string is parsed as given, for example "package:com.example.app".
	 */
	public void setDataUri(String data) {
		this.intent.setData(Uri.parse(data));
	}
}

/*
 * Opens an uninstall step that a subclass builds. open returns false when createStep yields null,
 * and otherwise launches the step.
 */
package kr.co.dalvenor.android.uninstall.base;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UninstallBase {
	private final Logger logger = LoggerFactory.getLogger(UninstallBase.class);

	protected abstract UninstallStep createStep(Context context, UninstallOption... options);

	public boolean open(Context context, UninstallOption... options) {
		try {
			UninstallStep step = createStep(context, options);
			if (step == null) {
				return false;
			}

			step.launch(context);
			return true;
		} catch (Exception e) {
			// Exceptions are logged at debug level and rethrown unchanged to the caller.
			logger.debug(e.getMessage(), e);
			throw e;
		}
	}
}

/*
 * Base for objects that open a settings screen: subclasses build a SettingsAction from the params,
 * and open launches it. A null action makes open return false, and any exception is logged at
 * debug level and rethrown to the caller.
 */
package kr.co.dalvenor.android.settings.intent;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ActionRunner {

    private final Logger log = LoggerFactory.getLogger(ActionRunner.class);

    abstract protected SettingsAction createAction(Context context, ActionParams... params);

    public boolean open(Context context, ActionParams... params)
    {
        try {

            SettingsAction act = createAction(context, params);
            if (act == null) return false;
            act.launch(context);
            return true;

        }
        catch (Exception e){
            log.debug(e.getMessage(), e);
            throw e;
        }
    }
}

/*
 * Base for intents aimed at the com.android.settings package; subclasses fill the intent from
 * ActionParams in perform.
 */
package kr.co.dalvenor.android.settings.intent;

import kr.co.dalvenor.android.intent.ActivityIntent;

public abstract class SettingsAction extends ActivityIntent {

    protected SettingsAction()
    {
        super(null);
        setPackageName("com.android.settings");
    }

    /**
     * 전달된 파라미터를 이 액션의 인텐트에 적용한다.
     */
    public abstract void perform(ActionParams ...params);


}

/*
 * Applies each parameter to this action's intent by handing getIntent() to the builder that
 * matches its type: fragment, package or device-admin. A null array, null elements and unknown
 * parameter types are ignored.
 */
package kr.co.dalvenor.android.settings.intent;

public class SettingsActionDispatcher extends SettingsAction {

    @Override
    public void perform(ActionParams... params) {

        if (params == null) return;

        for (ActionParams param : params){
            if (param instanceof FragmentIntent.FragmentParams) {
                new FragmentIntent(getIntent()).apply((FragmentIntent.FragmentParams)param);
            }
            else if (param instanceof PackageIntent.PackageParams) {
                new PackageIntent(getIntent()).apply((PackageIntent.PackageParams) param);
            }
            else if (param instanceof DeviceAdminIntent.DeviceAdminParams) {
                new DeviceAdminIntent(getIntent()).apply((DeviceAdminIntent.DeviceAdminParams) param);
            }
        }
    }
}

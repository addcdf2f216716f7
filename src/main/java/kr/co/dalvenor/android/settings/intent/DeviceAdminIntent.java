/*
 * Writes device-admin extras onto an intent: the admin component under
 * DevicePolicyManager.EXTRA_DEVICE_ADMIN and the explanation text under EXTRA_ADD_EXPLANATION.
 * apply copies only the non-null fields of a DeviceAdminParams, so unset values add no extra.
 */
package kr.co.dalvenor.android.settings.intent;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import kr.co.dalvenor.android.intent.IntentBuilder;

import lombok.Getter;
import lombok.Setter;

@TargetApi(Build.VERSION_CODES.FROYO)
public class DeviceAdminIntent extends IntentBuilder implements ActionParams {

    public DeviceAdminIntent(Intent intent) {super(intent);}

    public void putAdminComponent(ComponentName componentName)
    {
        putComponentExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
    }

    public void putAddExplanation(String explanation)
    {
        putStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
    }

    public void apply(DeviceAdminParams params)
    {
        if (params == null) return;
        if (params.getComponent() != null) {
            putAdminComponent(params.getComponent());
        }
        if (params.getExplanation() != null) {
            putAddExplanation(params.getExplanation());
        }
    }

    /**
     * Plain holder whose accessors Lombok generates; both fields start null, meaning "not set" to
     * apply.
     */
    public static class DeviceAdminParams implements ActionParams {
        @Getter @Setter private ComponentName component;
        @Getter @Setter private String explanation;
    }
}

/*
 * Checks that the settings and uninstall helpers fall back to any handler for their intent when
 * one exists, report false when none does, and start nothing in that case.
 */
package kr.co.dalvenor.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.dalvenor.android.appmanager.TestApps;
import kr.co.dalvenor.android.settings.intent.PackageIntent;
import kr.co.dalvenor.android.uninstall.AppUninstaller;
import kr.co.dalvenor.android.uninstall.base.PackageUninstallIntent;

@RunWith(RobolectricTestRunner.class)
public class ActionFallbackTest {

    /**
     * A plain Activity serves as the context, so the started intents can be read from its shadow.
     */
    private final Activity context = Robolectric.buildActivity(Activity.class).setup().get();

    private PackageIntent.PackageParams params(String packageName) {
        PackageIntent.PackageParams params = new PackageIntent.PackageParams();
        params.setPackageName(packageName);
        return params;
    }

    @Test
    public void settingsFallBackToAnyEnabledHandlerAndElseReturnFalse() {
        // With no handler registered, open reports false rather than throwing.
        assertFalse(AppDetailsSettings.getInstance().open(context, params("org.example.a")));
        // A disabled handler does not count, so the result stays false and nothing is started.
        TestApps.registerHost("org.example.disabled", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package").enabled = false;
        assertFalse(AppDetailsSettings.getInstance().open(context, params("org.example.a")));
        assertNull(shadowOf(context).getNextStartedActivity());

        // Any enabled package answering the action is enough; it need not be the system settings
        // package.
        TestApps.registerHost("org.example.othersettings", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package");
        assertTrue(AppDetailsSettings.getInstance().open(context, params("org.example.a")));
        // The data is the package: URI built from the params' package name.
        assertEquals("package:org.example.a", shadowOf(context).getNextStartedActivity().getDataString());
    }

    @Test
    public void uninstallFallsBackToAnyInstaller() {
        PackageUninstallIntent.PackageNameOption option = new PackageUninstallIntent.PackageNameOption();
        option.setPackageName("org.example.b");
        // Uninstall follows the same rule: false with no installer, true once any handler for the
        // package scheme exists.
        assertFalse(AppUninstaller.getInstance().open(context, option));
        TestApps.registerHost("org.example.installer", Intent.ACTION_DELETE, "package");
        assertTrue(AppUninstaller.getInstance().open(context, option));
        assertEquals("package:org.example.b", shadowOf(context).getNextStartedActivity().getDataString());
    }
}

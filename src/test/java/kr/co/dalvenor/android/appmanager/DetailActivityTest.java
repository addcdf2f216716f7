/*
 * Drives the detail screen of one installed package under Robolectric. Each test installs two fake
 * packages, opens the activity for one of them by its packageName extra, and checks either the
 * attribute rows it shows or the intent that a tapped command row starts. Commands are found by
 * their label text and clicked through the row's button, and the started intent is read from the
 * activity's shadow, so an action is only seen when a registered host resolves it. Sharing also
 * goes through a storage permission request and copy work that needs the main looper idled.
 */
package kr.co.dalvenor.android.appmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import kr.co.dalvenor.android.appmanager.appinfo.AppInfoCache;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PackageManager packageManager;

    @Before
    public void setUp() throws Exception {
        TestApps.reset();
        // Install and update times are formatted in the default zone, so UTC pins BASE_TIME to
        // 2024-01-01 00:00:00 and the five-minute update to 00:05:00.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        for (String name : new String[] { "org.example.alpha", "org.example.beta" }) {
            // Update minute 5 gives version name 1.5, version code 15 and a last update five
            // minutes after the first install.
            PackageInfo info = TestApps.install(name, "Label " + name, 5, 0);
            File apk = folder.newFile(name + ".apk");
            // Fixed three-byte content gives each APK a known SHA-256, which the attribute test
            // asserts, and a known text for the shared copy.
            Files.write(apk.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
            info.applicationInfo.sourceDir = apk.getPath();
            // These levels come out as 14 UpsideDownCake (API 34) and 7.0 Nougat (API 24),
            // matching the SdkVersionInfo tables.
            info.applicationInfo.targetSdkVersion = 34;
            info.applicationInfo.minSdkVersion = 24;
        }
    }

    private DetailActivity open(String packageName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("packageName", packageName);
        // setup() takes the activity through create, start and resume, so its lists are filled
        // when it returns.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /** Taps the command row that reads as the given label. */
    private void tap(DetailActivity activity, int labelId) {
        // The row view is built fresh from the adapter and its button1 is clicked, so the tap does
        // not depend on which rows the ListView has laid out.
        ListView commands = activity.findViewById(R.id.app_cmd_list);
        for (int i = 0; i < commands.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) commands.getAdapter().getItem(i);
            if (activity.getString(labelId).equals(row.get("text1"))) {
                commands.getAdapter().getView(i, null, commands).findViewById(android.R.id.button1).performClick();
                return;
            }
        }
        // A missing label fails the test here instead of silently tapping nothing.
        throw new AssertionError("no command " + activity.getString(labelId));
    }

    private Intent tapAndGetStarted(String packageName, int labelId) {
        DetailActivity activity = open(packageName);
        tap(activity, labelId);
        // Gives null when the tap started nothing, which the run test relies on for a package
        // without a launcher.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void attributeRowsDescribeThePackage() {
        ListView attributes = open("org.example.beta").findViewById(R.id.app_att_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < attributes.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) attributes.getAdapter().getItem(i);
            // Rows are flattened to label=value strings so containsAll can check them regardless
            // of order.
            rows.add(row.get("text1") + "=" + row.get("text2"));
        }
        assertTrue(rows.containsAll(List.of("Package Name=org.example.beta", "Version Name=1.5",
                "Version Code=15", "First Install Time=2024-01-01 00:00:00",
                "Last Update Time=2024-01-01 00:05:00", "Target Sdk Version=14 UpsideDownCake (API 34)",
                "Min Sdk Version=7.0 Nougat (API 24)", "Enabled=true",
                "APK Path=" + new File(folder.getRoot(), "org.example.beta.apk").getPath(),
                "Apk Hash SHA256=ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad")));
        // Fourteen rows in all, so four rows beyond the ten checked must also be present; adding
        // or removing an attribute changes this count.
        assertEquals(14, rows.size());
    }

    @Test
    public void uninstalledPackageClosesTheScreen() {
        AppInfoCache cache = AppInfoCache.getInstance();
        // The cache still returns an entry for an unknown package, with null icon and label,
        // rather than null.
        assertNull(cache.getFromPackageName(RuntimeEnvironment.getApplication(), "org.example.gone", true).getIcon());
        assertNull(cache.getFromPackageName(RuntimeEnvironment.getApplication(), "org.example.gone", true).getLabel());
        assertTrue(open("org.example.gone").isFinishing());
    }

    @Test
    public void runStartsLauncherActivityOrNothingWithoutOne() {
        ComponentName launcher = new ComponentName("org.example.alpha", "org.example.alpha.Main");
        // Only alpha gets a MAIN and LAUNCHER activity, so beta is the case with nothing to start.
        shadowOf(packageManager).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(launcher, filter);

        assertEquals(launcher, tapAndGetStarted("org.example.alpha", R.string.detail_button_app_run).getComponent());
        assertNull(tapAndGetStarted("org.example.beta", R.string.detail_button_app_run));
    }

    @Test
    public void systemSettingsOpensAppDetailsOfThePackage() {
        // A handler is registered so the settings intent resolves; the package scheme lets the
        // filter match the package: data URI.
        TestApps.registerHost("com.android.settings", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package");
        Intent started = tapAndGetStarted("org.example.beta", R.string.detail_button_app_syssettings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals(Uri.parse("package:org.example.beta"), started.getData());
    }

    @Test
    public void dataUsageOpensBackgroundDataSettingsOfThePackage() {
        TestApps.registerHost("com.android.settings", Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, "package");
        Intent started = tapAndGetStarted("org.example.alpha", R.string.detail_button_app_datausage);
        assertEquals(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, started.getAction());
        assertEquals(Uri.parse("package:org.example.alpha"), started.getData());
    }

    @Test
    public void deleteOpensUninstallScreen() {
        // Same pattern for uninstall: the ACTION_DELETE intent needs a handler for the package
        // scheme.
        TestApps.registerHost("com.android.packageinstaller", Intent.ACTION_DELETE, "package");
        Intent started = tapAndGetStarted("org.example.beta", R.string.detail_button_app_delete);
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals(Uri.parse("package:org.example.beta"), started.getData());
    }

    @Test
    public void shareCopiesApkAndSendsItOnceStorageIsGranted() throws Exception {
        File storage = folder.newFolder("storage");
        // The storage root and the public directories both point at the temporary folder, so the
        // copy lands there and is removed with it.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        DetailActivity activity = open("org.example.alpha");
        // The copy is named after the package name, an underscore and version code 15, under
        // Download/apks.
        File copy = new File(storage, "Download/apks/org.example.alpha_15.apk");

        tap(activity, R.string.detail_button_app_share);
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Drains the permission dialog's intent so that later getNextStartedActivity calls see
        // only what the screen itself starts.
        shadowOf(activity).getNextStartedActivity(); // the host's permission dialog
        // A denial with the same request code must start nothing and copy nothing.
        activity.onRequestPermissionsResult(123, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(copy.exists());

        // The grant is recorded before the result is delivered, so the permission is held when the
        // screen acts on it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(123, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        // The copy and the send are posted work; idling the main looper lets both finish before
        // the file is read.
        TestApps.idle();
        assertEquals("abc", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("application/vnd.android.package-archive", sent.getType());
        // The subject is the label, the package in parentheses, then ver and the version name.
        assertEquals("Label org.example.alpha(org.example.alpha) ver 1.5", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text carries the original APK path, not the path of the copy.
        assertEquals(new File(folder.getRoot(), "org.example.alpha.apk").getPath(), sent.getStringExtra(Intent.EXTRA_TEXT));
        // The stream URI uses the app's fileprovider authority and ends in apks plus the copy's
        // file name.
        assertEquals(Uri.parse("content://kr.co.dalvenor.android.appmanager.fileprovider/apks/org.example.alpha_15.apk"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void storeOpensThePackagePage() {
        // A handler for the market scheme is registered so the view intent resolves.
        TestApps.registerHost("org.example.store", Intent.ACTION_VIEW, "market");
        Intent started = tapAndGetStarted("org.example.beta", R.string.detail_button_app_store);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=org.example.beta"), started.getData());
    }

    @Test
    public void upArrowGoesBack() {
        DetailActivity activity = open("org.example.alpha");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The up arrow has no lookup here; it is found by type among the toolbar's children and
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }
}

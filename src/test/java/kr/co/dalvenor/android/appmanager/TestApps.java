/*
 * Test fixture shared by the Robolectric tests. reset clears the app's singletons and makes
 * AsyncTask work run on the calling thread. install puts a package into the shadow package
 * manager, with times and versions derived from one number. registerHost adds an activity that
 * resolves an intent action, and idle drains the main looper. Tests call reset first, then
 * install, then build the code under test.
 */
package kr.co.dalvenor.android.appmanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import kr.co.dalvenor.android.appmanager.appinfo.AppInfoCache;
import kr.co.dalvenor.android.appmanager.appinfo.InstalledAppsLoader;
import kr.co.dalvenor.android.appmanager.applist.AppListState;
import kr.co.dalvenor.android.appmanager.applist.SearchIndex;

/**
 * Installs packages in Robolectric's package manager and clears the app's singletons, which
 * otherwise keep one test's packages for the next.
 */
public final class TestApps {
    /** 2024-01-01 00:00:00 UTC; times in tests are this plus minutes. */
    public static final long BASE_TIME = 1704067200000L;

    private TestApps() {}

    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[] { AppListState.class, InstalledAppsLoader.class,
                AppInfoCache.class, SearchIndex.class }) {
            // Each listed class must declare a static field named instance; otherwise reflection
            // throws NoSuchFieldException and setup fails.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Runnable::run executes background work at once on the calling thread; results posted
        // back to the main looper still need idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static PackageInfo install(String packageName, String label, int updateMinute, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // One number drives every derived value: minute 5 gives version 1.5, code 15 and a last
        // update at BASE_TIME plus 300000 ms.
        info.versionName = "1." + updateMinute;
        info.versionCode = 10 + updateMinute;
        info.firstInstallTime = BASE_TIME;
        info.lastUpdateTime = BASE_TIME + updateMinute * 60000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** Registers a host app's activity that answers the action (for data of the scheme, when given). */
    public static ActivityInfo registerHost(String hostPackage, String action, String scheme) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName host = new ComponentName(hostPackage, hostPackage + ".Host");
        // The ActivityInfo is returned so a caller can change it, as ActionFallbackTest does to
        // disable a handler.
        ActivityInfo info = packageManager.addActivityIfNotPresent(host);
        IntentFilter filter = new IntentFilter(action);
        // Intents passed to startActivity are matched with CATEGORY_DEFAULT, so a filter without
        // it would not resolve them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(host, filter);
        return info;
    }

    /** Runs what the main thread has posted, including the list and search index loads. */
    public static void idle() {
        // Advances simulated time by 500 ms and runs everything due in that window; work posted
        // further ahead stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}

/*
 * Tests the app list's filtering, query matching, sorting and staleness against four packages
 * under Robolectric. Each sort field is given a distinct order, so every assertion pins down which
 * field and direction were used. Filter bits 1, 2 and 4 hide system apps, com.android packages and
 * com.google packages. refreshed() reloads the list and drops the app's own package.
 */
package kr.co.dalvenor.android.appmanager.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.dalvenor.android.appmanager.TestApps;
import kr.co.dalvenor.android.appmanager.appinfo.AppInfoCache.AppEntry;

@RunWith(RobolectricTestRunner.class)
public class AppListStateTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppListState state;

    @Before
    public void setUp() throws Exception {
        TestApps.reset();
        // Install offsets c+1, b+3, d+4, a+5 and update minutes a1, c2, b3, d4 give different
        // orders for each field, and the lowercase label alpha checks that name sorting ignores
        // case.
        TestApps.install("org.example.b", "Beta", 3, 0).firstInstallTime = TestApps.BASE_TIME + 3;
        TestApps.install("org.example.a", "alpha", 1, ApplicationInfo.FLAG_SYSTEM).firstInstallTime = TestApps.BASE_TIME + 5;
        TestApps.install("com.android.c", "Charlie", 2, 0).firstInstallTime = TestApps.BASE_TIME + 1;
        TestApps.install("com.google.d", "Delta", 4, 0).firstInstallTime = TestApps.BASE_TIME + 4;
        state = AppListState.getInstance();
    }

    private List<String> refreshed() {
        state.refresh(context);
        List<String> packages = new ArrayList<>();
        for (AppEntry app : state.getApps()) {
            if (!app.getPackageName().equals(context.getPackageName())) packages.add(app.getPackageName());
        }
        return packages;
    }

    @Test
    public void eachFilterFlagHidesOnlyItsGroup() {
        state.setSortField(2);
        // Sort field 2 orders by package name ascending, so com.android.c comes before
        // com.google.d, which comes before the org packages.
        assertEquals(List.of("org.example.b"), refreshed());
        state.setFlag(1, false);
        assertEquals(List.of("org.example.a", "org.example.b"), refreshed());
        state.setFlag(4, false);
        assertEquals(List.of("com.google.d", "org.example.a", "org.example.b"), refreshed());
        state.setFlag(1, true);
        state.setFlag(2, false);
        assertEquals(List.of("com.android.c", "com.google.d", "org.example.b"), refreshed());
    }

    @Test
    public void queryMatchesPackageOrLabelWithoutCaseAndIgnoresFlags() {
        state.setSortField(2);
        state.setQuery("ALPHA");
        assertEquals(List.of("org.example.a"), refreshed());
        state.setQuery("Com.");
        // Com. matches both com packages in any case, including com.android.c, which the default
        // filters would hide.
        assertEquals(List.of("com.android.c", "com.google.d"), refreshed());
        state.setQuery("");
        assertEquals(List.of("org.example.b"), refreshed());
    }

    @Test
    public void sortFollowsFieldAndOrder() {
        refreshed();
        // Mask 7 clears all three filter bits at once, so every package shows.
        state.setFlag(7, false);
        state.setSortField(1);
        // Field 1 sorts by label ignoring case: alpha, Beta, Charlie, Delta.
        assertEquals(List.of("org.example.a", "org.example.b", "com.android.c", "com.google.d"), refreshed());
        state.setSortField(3);
        state.setSortOrder(2);
        // Field 3 with order 2 is first install descending: a at +5, d at +4, b at +3, c at +1.
        assertEquals(List.of("org.example.a", "com.google.d", "org.example.b", "com.android.c"), refreshed());
        state.setSortField(4);
        state.setSortOrder(1);
        // Field 4 with order 1 is last update ascending: a at 1, c at 2, b at 3, d at 4.
        assertEquals(List.of("org.example.a", "com.android.c", "org.example.b", "com.google.d"), refreshed());
    }

    @Test
    public void outdatedUntilRefreshedWithTheCurrentSettings() {
        // Nothing has been loaded yet, so stamp 0 counts as outdated.
        assertTrue(state.isOutdated(0));
        long loaded = state.refresh(context);
        assertFalse(state.isOutdated(loaded));
        state.setFlag(2, false);
        assertTrue(state.isOutdated(loaded));
        state.setFlag(2, true);
        // Turning the flag back on makes the stamp current again, so staleness compares the
        // current settings with those loaded, not a change count.
        assertFalse(state.isOutdated(loaded));
        state.setSortOrder(2);
        assertTrue(state.isOutdated(loaded));
        loaded = state.refresh(context);
        state.setQuery("beta");
        assertTrue(state.isOutdated(loaded));
        loaded = state.refresh(context);
        state.setQuery("BETA");
        // A query that differs only in case counts as the same.
        assertFalse(state.isOutdated(loaded));
        state.setQuery("");
        assertTrue(state.isOutdated(loaded));
    }
}

/*
 * Drives the main app list under Robolectric. Setup installs six packages whose update minutes,
 * system flags and package prefixes exercise the default filters and sort. Each test then changes
 * the drawer, the filter switches or the search field, and reads the list back as package names.
 * Drawer changes are read only after the drawer's slide has finished, so the helpers advance the
 * main looper and the drawer's scroller by hand, and the initial list load needs the looper idled
 * after setup.
 */
package kr.co.dalvenor.android.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.Switch;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApps.reset();
        TestApps.install("org.example.old", "Old Notes", 1, 0);
        TestApps.install("org.example.new", "New Maps", 30, 0);
        // A plain system app and the com.android and com.google packages are hidden by default,
        // while the updated system app stays visible, so only new, updated and old appear at
        // first.
        TestApps.install("org.example.system", "Sys Core", 20, ApplicationInfo.FLAG_SYSTEM);
        TestApps.install("org.example.updated", "Sys Camera", 10,
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        TestApps.install("com.android.example", "Android Part", 40, 0);
        TestApps.install("com.google.example", "Google Part", 50, 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the list load that the activity posted at start finish before any test reads rows.
        TestApps.idle();
    }

    /** Package names of the rows, as the list shows them, leaving out the app's own package. */
    private List<String> rows() {
        ListView list = activity.findViewById(R.id.listView1);
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.app_package);
            // The app's own package is also listed and is left out of every comparison.
            if (!name.getText().toString().equals(activity.getPackageName())) packages.add(name.getText().toString());
        }
        return packages;
    }

    /** Selects a drawer item as a tap does; the drawer then closes and the list refreshes. */
    private void selectInDrawer(int itemId) {
        drawer().openDrawer(GravityCompat.START);
        settle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** Lets the drawer's slide finish: Robolectric draws no frames, which drive it on a device. */
    private void settle() {
        // Thirty steps of 20 ms give the drawer 600 ms of looper time, with computeScroll moving
        // its scroller on each step.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer().computeScroll();
        }
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    private SearchView searchView() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    @Test
    public void startListsFilteredAppsNewestUpdateFirst() {
        // Newest update first gives minutes 30, 10 and 1; Sys Core at 20 is hidden as a plain
        // system app.
        assertEquals(List.of("org.example.new", "org.example.updated", "org.example.old"), rows());
        ListView list = activity.findViewById(R.id.listView1);
        TextView label = list.getAdapter().getView(0, null, list).findViewById(R.id.app_name);
        assertEquals("New Maps", label.getText().toString());
    }

    @Test
    public void drawerSortsByEachField() {
        // By label the order is New Maps, Old Notes, Sys Camera.
        selectInDrawer(R.id.nav_order_appname);
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertEquals(List.of("org.example.new", "org.example.old", "org.example.updated"), rows());
        selectInDrawer(R.id.nav_order_pkgname);
        // By package name the order is again new, old, updated.
        assertEquals(List.of("org.example.new", "org.example.old", "org.example.updated"), rows());
    }

    @Test
    public void filterSwitchesShowHiddenAppsWhenTurnedOff() {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        drawer().openDrawer(GravityCompat.START);
        settle();
        for (int id : new int[] { R.id.nav_filter_system, R.id.nav_filter_android, R.id.nav_filter_google }) {
            Switch toggle = (Switch) nav.getMenu().findItem(id).getActionView();
            // All three filters start switched on.
            assertTrue(toggle.isChecked());
            toggle.setChecked(false);
        }
        drawer().closeDrawer(GravityCompat.START);
        // The list is read only after the drawer has fully closed.
        settle();
        // With no filters all six show, newest update first: minutes 50, 40, 30, 20, 10 and 1.
        assertEquals(List.of("com.google.example", "com.android.example", "org.example.new",
                "org.example.system", "org.example.updated", "org.example.old"), rows());
    }

    @Test
    public void searchKeepsMatchesAndEmptyFieldRestoresList() {
        searchView().setIconified(false);
        // Sys matches both system labels, and the query ignores the filters, so the hidden Sys
        // Core shows, ahead of Sys Camera by update time.
        searchView().setQuery("Sys", true);
        settle();
        assertEquals(List.of("org.example.system", "org.example.updated"), rows());
        // Clearing the field without submitting is enough to bring back the filtered list.
        searchView().setQuery("", false);
        settle();
        assertEquals(List.of("org.example.new", "org.example.updated", "org.example.old"), rows());
    }

    @Test
    public void searchOffersIndexTokensAndPickingOneSubmitsIt() throws Exception {
        searchView().setIconified(false);
        AutoCompleteTextView field = searchView().findViewById(R.id.search_src_text);
        ListAdapter suggestions = field.getAdapter();
        List<String> tokens = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) tokens.add((String) suggestions.getItem(i));
        // Offered tokens include package names, their lowercased parts, labels and their
        // lowercased words.
        assertTrue(tokens.containsAll(List.of("org.example.old", "example", "Old Notes", "notes")));
        field.showDropDown();
        settle();
        // A tap on the drop-down's row: the popup's list is private to AutoCompleteTextView.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView dropDown = ((ListPopupWindow) popup.get(field)).getListView();
        int position = tokens.indexOf("notes");
        // Picking notes submits it as the query; only Old Notes matches it.
        dropDown.performItemClick(dropDown.getAdapter().getView(position, null, dropDown), position, position);
        settle();
        assertEquals(List.of("org.example.old"), rows());
    }

    @Test
    public void settingsItemOpensApplicationSettings() {
        // A null scheme gives a filter with no data, which matches the settings intent that
        // carries none.
        TestApps.registerHost("com.android.settings", Settings.ACTION_APPLICATION_SETTINGS, null);
        selectInDrawer(R.id.nav_settings_app);
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backClosesOpenDrawerFirst() {
        drawer().openDrawer(GravityCompat.START);
        settle();
        // The first back only closes the drawer; the second finishes the activity.
        activity.onBackPressed();
        settle();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

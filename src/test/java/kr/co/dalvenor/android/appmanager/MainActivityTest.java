package kr.co.dalvenor.android.appmanager;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.widget.ListView;
import android.widget.TextView;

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
        TestApps.install("org.example.system", "Sys Core", 20, ApplicationInfo.FLAG_SYSTEM);
        TestApps.install("org.example.updated", "Sys Camera", 10,
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        TestApps.install("com.android.example", "Android Part", 40, 0);
        TestApps.install("com.google.example", "Google Part", 50, 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApps.idle();
    }

    /** Package names of the rows, as the list shows them, leaving out the app's own package. */
    private List<String> rows() {
        ListView list = activity.findViewById(R.id.listView1);
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.app_package);
            if (name.getText().toString().startsWith("org.example")) packages.add(name.getText().toString());
        }
        return packages;
    }

    @Test
    public void startListsFilteredAppsNewestUpdateFirst() {
        assertEquals(List.of("org.example.new", "org.example.updated", "org.example.old"), rows());
    }
}

/*
 * Checks the search index's token list: per app, the package name as written, its dot parts
 * lowercased, then the label and its words lowercased, with any token already listed skipped.
 */
package kr.co.dalvenor.android.appmanager.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.dalvenor.android.appmanager.TestApps;

@RunWith(RobolectricTestRunner.class)
public class SearchIndexTest {

    @Test
    public void tokensAreNamesAndTheirLowercasedPartsOnce() throws Exception {
        TestApps.reset();
        TestApps.install("org.Example.maps", "City Maps", 1, 0);
        TestApps.install("org.example.notes", "Notes", 2, 0);
        SearchIndex index = SearchIndex.getInstance();
        index.build(RuntimeEnvironment.getApplication());
        // build finishes on the main looper, so it must be idled before isReady.
        TestApps.idle();
        assertTrue(index.isReady());
        // The app's own package is installed too; its tokens come first.
        List<String> tokens = index.getTokens();
        // Example gives example; maps, org and example are not repeated; and the label Notes stays
        // because its case differs from the package part notes.
        assertEquals(List.of("org.Example.maps", "org", "example", "maps", "City Maps", "city",
                "org.example.notes", "notes", "Notes"), tokens.subList(tokens.indexOf("org.Example.maps"), tokens.size()));
    }
}

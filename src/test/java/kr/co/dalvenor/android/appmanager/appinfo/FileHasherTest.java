/*
 * Checks that the hasher gives lowercase hex SHA-256 for an empty file, and an empty string when
 * the file is missing or the algorithm name is unknown.
 */
package kr.co.dalvenor.android.appmanager.appinfo;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHasherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void emptyFileHashesAndUnreadableInputGivesEmpty() throws Exception {
        FileHasher hasher = FileHasher.getInstance();
        File empty = folder.newFile("empty.apk");
        // This is the standard SHA-256 digest of zero bytes, so an empty file still hashes rather
        // than failing.
        assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", hasher.hashFile(empty, "SHA-256"));
        assertEquals("", hasher.hashFile(new File(folder.getRoot(), "missing.apk"), "SHA-256"));
        assertEquals("", hasher.hashFile(empty, "NO-SUCH-HASH"));
    }
}

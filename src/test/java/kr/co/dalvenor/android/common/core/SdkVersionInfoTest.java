/*
 * Checks that levels sharing a code name each resolve to it, that both ends of the table resolve,
 * and that unknown levels give empty strings.
 */
package kr.co.dalvenor.android.common.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SdkVersionInfoTest {

    @Test
    public void sharedLevelsKeepTheirNameAndUnknownLevelsGiveEmpty() {
        SdkVersionInfo info = SdkVersionInfo.getInstance();
        assertEquals("2.3.3 Gingerbread", info.getReleaseName(10) + " " + info.getCodeName(10));
        assertEquals("1.0 Base", info.getReleaseName(1) + " " + info.getCodeName(1));
        assertEquals("15 VanillaIceCream", info.getReleaseName(35) + " " + info.getCodeName(35));
        // Zero, a negative and the level just past the table's end each give an empty string.
        for (int unknown : new int[] { 0, -1, 36 }) {
            assertEquals("", info.getReleaseName(unknown) + info.getCodeName(unknown));
        }
    }
}

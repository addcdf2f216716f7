/*
 * Checks FlagSet bit-mask behaviour: set and clear change only the given bits, and a flag counts
 * only when all its bits are set.
 */
package kr.co.dalvenor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlagSetTest {

    @Test
    public void settingAndClearingTouchesOnlyThoseBits() {
        FlagSet flags = new FlagSet(7);
        flags.setFlag(2, false);
        // 7 is 0b111, so clearing 2 leaves 0b101.
        assertEquals(5, flags.getState());
        assertFalse(flags.hasFlag(2));
        // 3 also needs the cleared bit 2.
        assertFalse(flags.hasFlag(3));
        assertTrue(flags.hasFlag(5));
        flags.setFlag(8, true);
        assertEquals(13, flags.getState());
    }

    @Test
    public void testFlagNeedsEveryBitOfTheFlag() {
        assertTrue(FlagSet.testFlag(0b1010, 0b0010));
        assertFalse(FlagSet.testFlag(0b1010, 0b0110));
        // A zero mask has no bits to miss.
        assertTrue(FlagSet.testFlag(0, 0));
    }
}

/*
 * Keeps an int as a set of bit flags that callers switch on and off one mask at a time and test
 * against. The bits print in binary for reading.
 */
package kr.co.dalvenor.common.util;

public final class FlagSet {
	private int flags;

	public FlagSet(int flags) {
		setFlags(flags);
	}

	/**
	 * True only when every bit of flags is also set in base. Zero flags always match. For example,
	 * base 1010 with flags 0010 gives true, and base 1010 with flags 0110 gives false.
	 */
	public static boolean testFlag(int base, int flags) {
		return (base & flags) == flags;
	}

	public int getState() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setFlag(int flag, boolean enabled) {
		// Enabling ORs the bits in. Disabling ANDs with the complement, which clears only those
		// bits.
		this.flags = (enabled) ? flag | this.flags : ~flag & this.flags;
	}

	public boolean hasFlag(int flag) {
		// A mask of several bits counts only when all of them are set, and hasFlag(0) is always
		// true.
		return FlagSet.testFlag(this.flags, flag);
	}

	public String toString() {
		// Leading zeros are dropped, so flags 5 prints as 101; a negative value prints all 32
		// bits.
		return Integer.toBinaryString(this.flags);
	}
}

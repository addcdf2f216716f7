package kr.co.dalvenor.file;

public final class BitFlags {
	private int flags;

	public BitFlags(int flags) {
		setFlags(flags);
	}

	/**
	 * True only when every bit of flags is also set in base. Zero flags always match. For example,
	 * base 1010 with flags 0010 gives true, and base 1010 with flags 0110 gives false.
	 */
	public static boolean matches(int base, int flags) {
		return (base & flags) == flags;
	}

	public int getFlags() {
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

	public boolean isSet(int flag) {
		return BitFlags.matches(this.flags, flag);
	}

	public String toString() {
		return Integer.toBinaryString(this.flags);
	}
}

/*
 * Maps an API level to its Android release number and code name through two parallel arrays
 * indexed by level. A lazily created singleton serves both lookups, and both share one bounds
 * check that turns any level outside the tables into an empty string.
 */
package kr.co.dalvenor.android.common.core;

/**
 * Android release and code name of each API level, e.g. 34 gives "14" and "UpsideDownCake".
 */
public final class SdkVersionInfo {
	private static SdkVersionInfo instance;

	/**
	 * Indexed by API level. Index 0 is no level, so it holds "".
	 */
	private static final String[] RELEASE_NAMES = {
			"", "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1", "2.2", "2.3", "2.3.3",
			"3.0", "3.1", "3.2", "4.0", "4.0.3", "4.1", "4.2", "4.3", "4.4", "4.4W",
			"5.0", "5.1", "6.0", "7.0", "7.1", "8.0", "8.1", "9", "10", "11",
			"12", "12L", "13", "14", "15" };

	/**
	 * Parallel to RELEASE_NAMES, so both arrays must keep the same length and order, and a new
	 * level is appended to each. Levels that share a code name repeat it: 9 and 10 both give
	 * Gingerbread.
	 */
	private static final String[] CODE_NAMES = {
			"", "Base", "Base", "Cupcake", "Donut", "Eclair", "Eclair", "Eclair", "Froyo", "Gingerbread", "Gingerbread",
			"Honeycomb", "Honeycomb", "Honeycomb", "IceCreamSandwich", "IceCreamSandwich", "JellyBean", "JellyBean", "JellyBean", "KitKat", "KitKat",
			"Lollipop", "Lollipop", "Marshmallow", "Nougat", "Nougat", "Oreo", "Oreo", "Pie", "QuinceTart", "RedVelvetCake",
			"SnowCone", "SnowCone", "Tiramisu", "UpsideDownCake", "VanillaIceCream" };

	private SdkVersionInfo() {}

	/**
	 * The second null check, made while holding the lock, keeps two threads that both saw null
	 * from each building an instance.
	 */
	public static SdkVersionInfo getInstance() {
		if (SdkVersionInfo.instance == null) {
			synchronized (SdkVersionInfo.class) {
				if (SdkVersionInfo.instance == null) {
					SdkVersionInfo.instance = new SdkVersionInfo();
				}
			}
		}
		return SdkVersionInfo.instance;
	}

	/**
	 * An unknown level (0, negative or newer than the table) gives "".
	 */
	public String getReleaseName(int apiLevel) {
		return nameAt(RELEASE_NAMES, apiLevel);
	}

	public String getCodeName(int apiLevel) {
		return nameAt(CODE_NAMES, apiLevel);
	}

	private String nameAt(String[] names, int apiLevel) {
		// The check rejects zero and negatives, and the upper bound uses the array passed in. With
		// 36 entries, level 35 is the last that resolves and 36 gives an empty string.
		return (apiLevel > 0 && apiLevel < names.length) ? names[apiLevel] : "";
	}
}

/*
 * Application-wide constants and helpers kept in one static place. collectGarbage is what every
 * catch of an Error calls to free memory. The four licence values stay null: cachedInfo non-null
 * would start every new install licensed (AppSettings), and each of the three key values would
 * unlock the licence for that exact key text (KeyValidator). getAboutText is the message the
 * licence key form shows, built from the descriptor fields Minuet read at start-up.
 */
package unnamed;

import Main.Minuet;

public final class AppInfo
{
	/**
	 * Appended to Minuet.version after a space when non-null; null means no extra version info and
	 * a trial clock that starts on first run.
	 */
	public static final String cachedInfo = null;
	/**
	 * Key texts that KeyValidator accepts outright. Null matches no key.
	 */
	public static final String versionTag = null;
	public static final String codeValue = null;
	public static final String emptyValue = null;

	// Prevents objects from getting instantiated
	private AppInfo() {
	}

	public static void collectGarbage() {
		System.gc();
	}

	/**
	 * Example: "Minuet Browser (A mobile web browser) 1.2.0". Either field may be null when the
	 * descriptor lacks it.
	 */
	public static String getAboutText() {
		return "Minuet Browser (" + Minuet.description + ") " + Minuet.version;
	}
}

/*
 * Appends or removes the fixed suffix "apndroid" on a name; `addSuffix` returns just the suffix
 * for null.
 */
package net.dorveria.netprotecter.manager;

public final class NameUtil {

	public static final String SUFFIX = "apndroid";

	static String addSuffix(String currentName) {
		if (currentName == null) {
			return SUFFIX;
		} else {
			return currentName + SUFFIX;
		}
	}

	static String removeSuffix(String currentName) {
		// A null name throws here, and a name without the suffix is returned unchanged.
		if (currentName.endsWith(SUFFIX)) {
			return currentName
					.substring(0, currentName.length() - SUFFIX.length());
		}
		return currentName;
	}

}

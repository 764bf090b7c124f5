package com.welrarel.auth;

import java.util.Hashtable;

/**
 * The Class AuthErrorCodes.
 */
public final class AuthErrorCodes {

	/** The names. */
	public static String[] names = {
			"WrongOpCode", "backdated", "inactive", "expired", "exceed",
			"No Operator Code", "Authenticating..", "Initializing..",
			"Network Error", "PermissionDenied" };

	/** The code by name. */
	private static Hashtable<String, Integer> codeByName = new Hashtable<String, Integer>();

	/** The name by code. */
	private static Hashtable<Integer, String> nameByCode = new Hashtable<Integer, String>();

	// codes start at 1 in the order of names
	static {
		// Codes follow the order of names starting at 1: "WrongOpCode" is 1, "expired" is 4 and
		// "Network Error" is 9.
		int i = 1;
		for (String name : names) {
			codeByName.put(name, i);
			nameByCode.put(i, name);
			i++;
		}
	}

	/**
	 * Gets the error message.
	 *
	 * @param code the code
	 * @return the error message
	 */
	public static String getErrorMessage(int code) {
		// An unknown code returns null.
		return nameByCode.get(code);
	}

	/**
	 * Gets the error code of.
	 *
	 * @param name the name
	 * @return the error code of
	 */
	public static int getErrorCodeOf(String name) {
		return name == null || !codeByName.containsKey(name) ? -1 : codeByName.get(name);
	}

	/**
	 * Checks if is known error.
	 *
	 * @param errorName the error name
	 * @return true, if is known error
	 */
	public static boolean isKnownError(String errorName) {
		// Null counts as a known error.
		return errorName == null || codeByName.containsKey(errorName);
	}
}

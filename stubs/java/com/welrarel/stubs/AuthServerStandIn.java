package com.welrarel.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stands in for the sign-in service that the native getauth asks: answers from
 * stubs/auth-accounts.properties in the "*a|b|...#" form AuthResponse parses. A known account gets
 * its reply fields, an account whose entry is an error word (such as "expired") gets that word,
 * and an unknown account gets "WrongOpCode"; a refused account never passes.
 */
public final class AuthServerStandIn {

	private AuthServerStandIn() {
	}

	/** The reply for the account number index. */
	public static String answer(int index) {
		String entry = load("auth-accounts.properties").getProperty(Integer.toString(index));
		if (entry == null || entry.trim().isEmpty()) {
			return "*WrongOpCode#";
		}
		return "*" + entry.trim() + "#";
	}

	/** Reads a settings file from stubs/ (the project directory), or from the class path. */
	static Properties load(String name) {
		Properties p = new Properties();
		try {
			File f = new File(System.getProperty("user.dir"), "stubs/" + name);
			InputStream in = f.exists() ? new FileInputStream(f) : AuthServerStandIn.class.getResourceAsStream("/" + name);
			if (in != null) {
				try {
					p.load(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
		}
		return p;
	}
}

package com.welrarel.platform;

import android.content.Context;

import java.security.MessageDigest;

/**
 * The codec key handed to the native library: the MD5 digest of the app's package name.
 */
public final class KeyUtils {
	public static byte[] getKey(Context context) {
		try {
			return MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"));
		} catch (Exception e) {
			return new byte[16];
		}
	}
}

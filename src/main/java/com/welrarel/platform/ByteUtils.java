package com.welrarel.platform;

import android.content.Context;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class ByteUtils {

	/** Text of the native token bytes, up to the first 0 byte, trimmed. */
	public static String bytesToString(byte[] data) {
		if (data == null) {
			return "";
		}
		int end = 0;
		while (end < data.length && data[end] != 0) {
			end++;
		}
		return new String(data, 0, end).trim();
	}

	public static String toText(byte[] data) {
		return bytesToString(data);
	}

	/** Bytes from index from (inclusive) to to (exclusive). */
	public static byte[] copyRange(byte[] data, int from, int to) {
		byte[] out = new byte[to - from];
		System.arraycopy(data, from, out, 0, to - from);
		return out;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Dotted IPv4 address of the device's first non-loopback interface, or "". */
	public static String getIpAddress(Context context) {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * The device family: 3 for a Samsung device (audio mode "2" suits its audio path), 1 otherwise.
	 */
	public static int getDeviceType() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER) ? 3 : 1;
	}
}
